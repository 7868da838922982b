// The stand-in backend: the in-memory store, seeded from one data file (stubs/server/seed.json).
// Each area keeps its data under its own top-level keys of the seed. reset() reloads the seed and
// forgets sessions, SMS codes, the request log and any fault a test set up.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

	private static final String SEED = "stubs/server/seed.json";

	private final SecureRandom random = new SecureRandom();
	private Map<String, Object> data;
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final List<Request> requests = new ArrayList<>();
	private final Map<String, Routes.Reply> faults = new HashMap<>();

	Store() {
		reset();
	}

	/** Reloads the seed and forgets everything the requests and tests did since. */
	@SuppressWarnings("unchecked")
	public synchronized void reset() {
		data = (Map<String, Object>) Json.parse(seedText());
		codes.clear();
		sessions.clear();
		requests.clear();
		faults.clear();
	}

	// ---- data ----

	/** The list under a top-level key (made empty when the seed has none). */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String key) {
		Object v = data.get(key);
		if (v == null) {
			v = new ArrayList<>();
			data.put(key, v);
		}
		return (List<Map<String, Object>>) v;
	}

	/** The object under a top-level key (made empty when the seed has none). */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> map(String key) {
		Object v = data.get(key);
		if (v == null) {
			v = new LinkedHashMap<>();
			data.put(key, v);
		}
		return (Map<String, Object>) v;
	}

	/** The first row of a list whose field equals the value (compared as text), or null. */
	public synchronized Map<String, Object> find(String key, String field, Object value) {
		for (Map<String, Object> row : list(key)) {
			if (same(row.get(field), value)) {
				return row;
			}
		}
		return null;
	}

	/** The rows of a list whose field equals the value (compared as text). */
	public synchronized List<Map<String, Object>> findAll(String key, String field, Object value) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : list(key)) {
			if (same(row.get(field), value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** One more than the largest numeric id of a list's field, as text. */
	public synchronized String nextId(String key, String field) {
		long max = 0;
		for (Map<String, Object> row : list(key)) {
			try {
				max = Math.max(max, Long.parseLong(String.valueOf(row.get(field))));
			} catch (NumberFormatException e) {
				// not a number: ignored
			}
		}
		return String.valueOf(max + 1);
	}

	public static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	/** A field as text ("" when absent). */
	public static String text(Map<String, Object> row, String field) {
		Object v = row == null ? null : row.get(field);
		return v == null ? "" : String.valueOf(v);
	}

	/** A new ordered map from name/value pairs. */
	public static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k + 1 < pairs.length; k += 2) {
			m.put(String.valueOf(pairs[k]), pairs[k + 1]);
		}
		return m;
	}

	/** A copy of a row with only the named fields (absent ones as ""). */
	public static Map<String, Object> pick(Map<String, Object> row, String... fields) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String f : fields) {
			m.put(f, text(row, f));
		}
		return m;
	}

	/** A whole number sent as text (0 when it is none). */
	public static int number(String s) {
		try {
			return new BigDecimal(s).intValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** One page of a list: location_count rows skipped, then count rows (all when no count is sent). */
	public static List<Object> page(List<Object> list, Request req) {
		int from = Math.min(number(req.get("location_count")), list.size());
		int count = req.get("count").isEmpty() ? list.size() : number(req.get("count"));
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
	}

	/** The shops' answers: {state, errCode, errMsg, data}. */
	public static Map<String, Object> ok(Object data) {
		return obj("state", true, "errCode", 0, "errMsg", "", "data", data);
	}

	public static Map<String, Object> fail(int code, String msg) {
		return obj("state", false, "errCode", code, "errMsg", msg, "data", new ArrayList<>());
	}

	public static Map<String, Object> relogin() {
		return fail(8, "登录已失效，请重新登录");
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	// ---- SMS codes ----

	/** Makes a new random 6-digit code for the mobile number and keeps it. */
	public synchronized String newCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		return code;
	}

	/** The last code made for the mobile number, or null. */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** True when the code is the last one made for the number; a matching code is used up. */
	public synchronized boolean useCode(String mobile, String code) {
		if (code == null || code.isEmpty() || !code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	// ---- sessions ----

	/** Opens a session for the user (a row of "users") and returns its id. */
	public synchronized String signIn(Map<String, Object> user) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder id = new StringBuilder();
		for (byte x : b) {
			id.append(String.format("%02x", x & 0xff));
		}
		sessions.put(id.toString(), text(user, "uid"));
		return id.toString();
	}

	/** Opens a session for the user with this mobile number (for tests). */
	public synchronized String signIn(String mobile) {
		Map<String, Object> user = find("users", "mobile", mobile);
		if (user == null) {
			throw new IllegalArgumentException("no user " + mobile);
		}
		return signIn(user);
	}

	/** The user of the request's session_id, or null. */
	public synchronized Map<String, Object> user(Request req) {
		String uid = sessions.get(req.get("session_id"));
		return uid == null ? null : find("users", "uid", uid);
	}

	// ---- request log and faults (for tests) ----

	synchronized void log(Request req) {
		requests.add(req);
	}

	/** Every request received since the last reset, oldest first. */
	public synchronized List<Request> requests() {
		return new ArrayList<>(requests);
	}

	/** The last request on the route key, or null. */
	public synchronized Request lastRequest(String key) {
		for (int k = requests.size() - 1; k >= 0; k--) {
			if (key.equals(requests.get(k).key)) {
				return requests.get(k);
			}
		}
		return null;
	}

	/** Makes the next request on the route key answer this status and body instead (once). */
	public synchronized void failNext(String key, int status, String body) {
		faults.put(key, new Routes.Reply(status, "text/html; charset=utf-8",
				body.getBytes(StandardCharsets.UTF_8)));
	}

	synchronized Routes.Reply takeFault(String key) {
		return faults.remove(key);
	}

	// ---- the seed file ----

	private static String seedText() {
		try {
			String prop = System.getProperty("standin.seed");
			if (prop != null) {
				return read(new File(prop));
			}
			try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
				if (in != null) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			File f = new File(SEED);
			if (f.isFile()) {
				return read(f);
			}
			// from the folder the classes were loaded from, look upwards for the project
			URL where = Store.class.getProtectionDomain().getCodeSource() == null ? null
					: Store.class.getProtectionDomain().getCodeSource().getLocation();
			if (where != null && "file".equals(where.getProtocol())) {
				for (File d = new File(where.toURI()); d != null; d = d.getParentFile()) {
					f = new File(d, SEED);
					if (f.isFile()) {
						return read(f);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in: cannot read the seed: " + e, e);
		}
		throw new IllegalStateException("stand-in: no " + SEED + " (run from the project folder or set -Dstandin.seed)");
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
