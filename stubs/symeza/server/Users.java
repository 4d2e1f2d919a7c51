// Stand-in for the app's own backend server: the accounts and their session keys, shared by all routes.
package symeza.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Users {
	private final Map<String, User> byName = new LinkedHashMap<String, User>();
	private final Map<String, User> byKey = new HashMap<String, User>();
	private final Map<String, User> byId = new HashMap<String, User>();
	private int lastId = 10000;

	/** Creates an account for a user name (the phone); null when the name is taken. */
	public User add(String name) {
		if (byName.containsKey(name)) {
			return null;
		}
		User u = new User();
		u.id = String.valueOf(++lastId);
		u.phone = name;
		byName.put(name, u);
		byId.put(u.id, u);
		return u;
	}

	public User byName(String name) {
		return byName.get(name);
	}

	public User byKey(String key) {
		return key == null ? null : byKey.get(key);
	}

	public User byId(String id) {
		return byId.get(id);
	}

	public List<User> all() {
		return new ArrayList<User>(byName.values());
	}

	/** Gives the user a fresh session key; the old one stops working. */
	public String newKey(User u) {
		if (u.key != null) {
			byKey.remove(u.key);
		}
		u.key = UUID.randomUUID().toString().replace("-", "");
		byKey.put(u.key, u);
		return u.key;
	}

	/** Moves the account to a new user name (a changed phone); false when the name is taken. */
	public boolean rename(User u, String name) {
		if (byName.containsKey(name)) {
			return false;
		}
		byName.remove(u.phone);
		u.phone = name;
		byName.put(name, u);
		return true;
	}

	public void dropKey(User u) {
		if (u.key != null) {
			byKey.remove(u.key);
			u.key = null;
		}
	}
}
