// Stand-in for the app's own backend server: rider real-time paths (main/realtime).
package symeza.server;

public class RealtimeRoutes implements Routes {
	public void register(BackendServer s) {
	}
}
