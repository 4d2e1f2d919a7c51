// Stand-in for the app's own backend server: one area of server paths, registered by BackendServer.
package symeza.server;

public interface Routes {
	void register(BackendServer s);
}
