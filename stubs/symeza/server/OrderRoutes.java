// Stand-in for the app's own backend server: taxi reservation paths (main/ordertaxi).
package symeza.server;

public class OrderRoutes implements Routes {
	public void register(BackendServer s) {
	}
}
