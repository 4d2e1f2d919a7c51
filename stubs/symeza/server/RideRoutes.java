// Stand-in for the app's own backend server: ride map, history and personal network paths (main/ride, main/history, main/psn).
package symeza.server;

public class RideRoutes implements Routes {
	public void register(BackendServer s) {
	}
}
