// Stand-in for the app's own backend server: location, news, version, log and contact paths.
package symeza.server;

public class BackgroundRoutes implements Routes {
	public void register(BackendServer s) {
	}
}
