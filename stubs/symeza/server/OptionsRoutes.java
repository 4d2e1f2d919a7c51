// Stand-in for the app's own backend server: More screen paths (main/options).
package symeza.server;

public class OptionsRoutes implements Routes {
	public void register(BackendServer s) {
	}
}
