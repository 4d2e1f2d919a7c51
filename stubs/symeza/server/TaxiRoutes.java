// Stand-in for the app's own backend server: taxi driver paths (main/taxi).
package symeza.server;

public class TaxiRoutes implements Routes {
	public void register(BackendServer s) {
	}
}
