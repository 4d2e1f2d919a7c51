// Stand-in for the app's own backend server: commuter carpool paths (main/offline).
package symeza.server;

public class OfflineRoutes implements Routes {
	public void register(BackendServer s) {
	}
}
