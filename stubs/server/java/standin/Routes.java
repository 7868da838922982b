// The stand-in backend: the route registry. Each area registers its handlers in its own class
// (Member, ...); StandIn lists the area classes.
//
// A route key is the request path, followed by the "method" parameter or the "ct"/"action"
// parameters when the request has them, whatever the host:
//   "/rest_member/zj_login"
//   "/api/owner.php?method=get_houseapply_list"
//   "/?ct=rest_push&action=get_isopen"
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Routes {

	/** Answers one endpoint: returns a Map or List (sent as JSON), a String (sent as it is),
	 * byte[] or a {@link Reply}. */
	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** One area of the backend; registers its handlers. */
	public interface Area {
		void register(Routes routes);
	}

	/** A reply with its own status and content type. */
	public static final class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final Map<String, Handler> handlers = new LinkedHashMap<>();

	/** Registers the handler for a route key; a key registered twice is a mistake. */
	public void on(String key, Handler handler) {
		if (handlers.put(key, handler) != null) {
			throw new IllegalStateException("route registered twice: " + key);
		}
	}

	/** The same handler for several "method" values of one path. */
	public void onMethods(String path, Handler handler, String... methods) {
		for (String m : methods) {
			on(path + "?method=" + m, handler);
		}
	}

	public boolean has(String key) {
		return handlers.containsKey(key);
	}

	/** The route key for a request (the most specific one that is registered, else the most
	 * specific one it could have). */
	static String key(Request req, Map<String, Handler> handlers) {
		String path = req.path;
		String specific = path;
		if (req.has("method")) {
			specific = path + "?method=" + req.get("method");
		} else if (req.has("ct") || req.has("action")) {
			specific = path + "?ct=" + req.get("ct") + "&action=" + req.get("action");
		}
		if (handlers.containsKey(specific) || !handlers.containsKey(path)) {
			return specific;
		}
		return path;
	}

	Handler find(Request req) {
		req.key = key(req, handlers);
		return handlers.get(req.key);
	}
}
