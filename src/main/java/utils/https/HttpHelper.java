/*
 * Sends a URL-encoded form by POST through HttpURLConnection and returns the response body as a
 * UTF-8 string.
 */
package utils.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

/**
 * HTTP请求
 */
public class HttpHelper {

	/**
	 * POST表单(application/x-www-form-urlencoded, UTF-8), 返回响应内容; 请求失败抛出IOException
	 */
	public static String postData(String url, List<NameValuePair> params)
			throws ClientProtocolException, IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// Pairs are joined with '&' in list order; a null or empty list sends an empty
				// body.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				// A null value sends the name alone, so ("a","1 2"),("b",null) becomes "a=1+2&b".
				if (pair.getValue() != null) {
					body.append('=');
					body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		// Encoding to bytes first gives the exact length that fixed-length streaming mode needs.
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Declaring the length up front lets the body stream without being buffered by the
			// connection.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, is raised as an IOException
			// carrying the code and the URL.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + ": " + url);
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
		} finally {
			// Runs both on success and on any exception, releasing the connection.
			conn.disconnect();
		}
	}
}
