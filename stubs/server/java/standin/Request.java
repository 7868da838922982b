// The stand-in backend: one request as a handler sees it. Query string, url-encoded form and
// multipart/form-data bodies (with files) are parsed into one parameter map (UTF-8).
package standin;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

	/** An uploaded file of a multipart body. */
	public static final class Upload {
		public final String name;
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Upload(String name, String filename, String contentType, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final String method;
	public final String host;
	public final String path;
	public final String query;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, Upload> files = new LinkedHashMap<>();
	/** The route this request was dispatched on (see {@link Routes#key}). */
	String key;

	Request(String method, String host, String path, String query, String contentType, byte[] body) {
		this.method = method;
		this.host = host;
		this.path = path == null || path.isEmpty() ? "/" : path;
		this.query = query;
		form(query);
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/form-data")) {
			multipart(contentType, body);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The parameter, or "" when it was not sent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	public String key() {
		return key;
	}

	private void form(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void multipart(String contentType, byte[] body) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring(9);
				if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return;
			}
			start = skipLine(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				return;
			}
			part(body, start, next);
			pos = next;
		}
	}

	private void part(byte[] body, int start, int end) {
		int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		if (headersEnd < 0 || headersEnd > end) {
			return;
		}
		String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
		int dataStart = headersEnd + 4;
		int dataEnd = end;
		// the part's data ends with CRLF before the next delimiter
		if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
			dataEnd -= 2;
		}
		String name = null, filename = null, type = null;
		for (String line : headers.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = attribute(line, "name");
				filename = attribute(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(body, dataStart, dataEnd - dataStart);
		if (filename != null) {
			files.put(name, new Upload(name, filename, type, data.toByteArray()));
		} else {
			params.put(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String header, String attr) {
		for (String piece : header.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(attr + "=")) {
				String v = piece.substring(attr.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLine(byte[] b, int from) {
		for (int k = from; k < b.length; k++) {
			if (b[k] == '\n') {
				return k + 1;
			}
		}
		return b.length;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int k = Math.max(from, 0); k <= b.length - what.length; k++) {
			for (int j = 0; j < what.length; j++) {
				if (b[k + j] != what[j]) {
					continue outer;
				}
			}
			return k;
		}
		return -1;
	}

	@Override
	public String toString() {
		return method + " " + host + path + (query == null ? "" : "?" + query) + " " + params
				+ (files.isEmpty() ? "" : " files=" + files.keySet());
	}
}
