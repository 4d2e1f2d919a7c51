// Stand-in for the app's own backend server: handles one socket event sent by the app (user is null for an unknown key).
package symeza.server;

import org.json.JSONObject;

public interface EventHandler {
	void handle(String key, User user, JSONObject data) throws Exception;
}
