/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, copied into this tree as utils.xutils): HttpUtils.
 * Each request runs on a background thread of EXECUTOR with java.net.HttpURLConnection (so the
 * JVM proxy settings apply); every callback is posted to the main looper.
 */
package utils.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	/** background threads of all requests (a test can wait until it is idle) */
	public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 60L,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "HttpUtils");
					thread.setDaemon(true);
					return thread;
				}
			});

	private static final String BOUNDARY = "----HttpUtilsBoundary7d93b2a1";

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * This returns nothing, unlike xUtils, whose send returns an HttpHandler that the caller can
	 * use to cancel the request. Here a request cannot be cancelled once it has started.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(method, url, params);
					handler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							((RequestCallBack<Object>) callBack).onSuccess(new ResponseInfo<Object>(body));
						}
					});
				} catch (final HttpException e) {
					postFailure(handler, callBack, e);
				}
			}
		});
	}

	/**
	 * autoRename is ignored here, unlike xUtils, which renames the finished file after the file
	 * name the response gives. Like send, this returns no HttpHandler, so the download cannot be
	 * cancelled.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = download(url, new File(target), autoResume, handler, callBack);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (HttpException e) {
					postFailure(handler, callBack, e);
				}
			}
		});
	}

	private static void postFailure(Handler handler, final RequestCallBack<?> callBack,
			final HttpException e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	private static String request(HttpMethod method, String url, RequestParams params)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			// as xUtils' URIBuilder does, characters outside ASCII (e.g. a Chinese query value) go
			// out percent-encoded as UTF-8
			conn = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST && params != null) {
				conn.setDoOutput(true);
				if (params.hasFile()) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
							+ BOUNDARY);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					writeMultipart(body, params.getBodyParams());
					conn.setFixedLengthStreamingMode(body.size());
					OutputStream out = conn.getOutputStream();
					body.writeTo(out);
					out.close();
				} else {
					byte[] data = formBody(params.getBodyParams()).getBytes("UTF-8");
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String formBody(List<Object[]> bodyParams) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] param : bodyParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode((String) param[0], "UTF-8"));
			if (param[1] != null) {
				sb.append('=');
				sb.append(URLEncoder.encode((String) param[1], "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static void writeMultipart(OutputStream out, List<Object[]> bodyParams)
			throws IOException {
		for (Object[] param : bodyParams) {
			String name = (String) param[0];
			StringBuilder head = new StringBuilder();
			head.append("--").append(BOUNDARY).append("\r\n");
			if (param[1] instanceof File) {
				File file = (File) param[1];
				head.append("Content-Disposition: form-data; name=\"").append(name)
						.append("\"; filename=\"").append(file.getName()).append("\"\r\n");
				head.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
			} else {
				head.append("Content-Disposition: form-data; name=\"").append(name)
						.append("\"\r\n");
				head.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				if (param[1] != null) {
					head.append((String) param[1]);
				}
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static File download(String url, File target, boolean autoResume, Handler handler,
			final RequestCallBack<File> callBack) throws HttpException {
		HttpURLConnection conn = null;
		try {
			long start = autoResume && target.exists() ? target.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				start = 0;
			}
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			long length = conn.getContentLength();
			final long total = length < 0 ? -1 : start + length;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target, append);
			byte[] buf = new byte[4096];
			long current = start;
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				current += len;
				final long loaded = current;
				// onLoading is posted after every chunk read, while xUtils limits these calls to
				// one per callback rate (a second by default) plus the last one.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, loaded, false);
					}
				});
			}
			out.close();
			in.close();
			return target;
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
