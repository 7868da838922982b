// The stand-in backend: a plain JDK HTTP server on 127.0.0.1 that answers every endpoint the app
// calls, from an in-memory store seeded from stubs/server/seed.json.
//
// The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort; https URLs are opened as
// http by the test harness), so a request arrives with an absolute URI and the original Host.
// Dispatch is on the path and the "method" (or "ct"/"action") parameter, whatever the host.
// Any path ending .png/.jpg/.jpeg/.gif answers a small solid-colour PNG, any path ending .apk the
// bytes of a small archive.
//
// Standalone: java -cp <test classes> standin.StandIn [port]   (default port 8480)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandIn {

	/** The areas of the backend, each registering its own endpoints. */
	private static final Routes.Area[] AREAS = {
		new Member(),
		new Circle(),
		new Shop(),
		new Home(),
		new Ecom(),
		new Fees(),
		new Person(),
		new Start(),
	};

	private static StandIn running;

	private final HttpServer server;
	private final Store store = new Store();
	private final Routes routes = new Routes();
	private boolean verbose;

	private StandIn(int port) throws IOException {
		for (Routes.Area area : AREAS) {
			area.register(routes);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::exchange);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Starts the backend once (port 0: a free port) and returns it; later calls return the same. */
	public static synchronized StandIn start(int port) {
		if (running == null) {
			try {
				StandIn s = new StandIn(port);
				// started from a daemon thread, so the server's own thread is a daemon too
				Thread t = new Thread(s.server::start, "stand-in start");
				t.setDaemon(true);
				t.start();
				t.join();
				running = s;
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException("stand-in: cannot start: " + e, e);
			}
		}
		return running;
	}

	/** The store of the running backend. */
	public static Store store() {
		if (running == null) {
			throw new IllegalStateException("stand-in not started");
		}
		return running.store;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) {
		StandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
		s.verbose = true;
		System.out.println("stand-in backend on 127.0.0.1:" + s.port());
		// keep the process alive: the server's threads are daemons
		synchronized (StandIn.class) {
			try {
				StandIn.class.wait();
			} catch (InterruptedException e) {
				// ends
			}
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		Request req = null;
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') > 0) {
					host = host.substring(0, host.indexOf(':'));
				}
			}
			byte[] in = ex.getRequestBody().readAllBytes();
			req = new Request(ex.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), in);
			String lower = req.path.toLowerCase();
			Object out;
			if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
				req.key = "image";
				out = new Routes.Reply(200, "image/png", png(req.path.hashCode()));
			} else if (lower.endsWith(".apk")) {
				req.key = "apk";
				out = new Routes.Reply(200, "application/vnd.android.package-archive", apk());
			} else {
				Routes.Handler h = routes.find(req);
				Routes.Reply fault = store.takeFault(req.key);
				if (fault != null) {
					out = fault;
				} else if (h == null) {
					out = new Routes.Reply(404, type, Json.write(Store.obj("state", false, "msg", "no such endpoint"))
							.getBytes(StandardCharsets.UTF_8));
				} else {
					synchronized (store) {
						out = h.handle(req);
						if (out instanceof Map || out instanceof List) {
							out = Json.write(out);
						}
					}
				}
			}
			store.log(req);
			if (out instanceof Routes.Reply) {
				Routes.Reply r = (Routes.Reply) out;
				status = r.status;
				type = r.type;
				body = r.body;
			} else if (out instanceof byte[]) {
				type = "application/octet-stream";
				body = (byte[]) out;
			} else {
				body = String.valueOf(out == null ? "" : out).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = Json.write(Store.obj("state", false, "msg", "stand-in error: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		if (verbose) {
			System.out.println(status + " " + req);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** An 8x8 PNG of one colour. */
	static byte[] png(int seed) throws IOException {
		int rgb = 0x404040 | (seed & 0xbfbfbf);
		int w = 8, h = 8;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16 & 0xff);
		out.write(v >>> 8 & 0xff);
		out.write(v & 0xff);
	}

	/** The bytes the update URL answers: a small (unsigned) archive. */
	public static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry e = new ZipEntry("META-INF/MANIFEST.MF");
			e.setTime(0);
			zip.putNextEntry(e);
			zip.write("Manifest-Version: 1.0\r\nCreated-By: stand-in\r\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
