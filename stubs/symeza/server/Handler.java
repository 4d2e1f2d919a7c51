// Stand-in for the app's own backend server: answers one path ("x.do") with a response body.
package symeza.server;

public interface Handler {
	String handle(Request r) throws Exception;
}
