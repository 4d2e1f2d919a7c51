// Stand-in for the app's own backend server: nearby service paths (main/offline/arroundservice).
package symeza.server;

public class ArroundRoutes implements Routes {
	public void register(BackendServer s) {
	}
}
