// Stand-in for the app's own backend server: road event paths (main/taxi/event).
package symeza.server;

public class EventRoutes implements Routes {
	public void register(BackendServer s) {
	}
}
