/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, copied into this tree as utils.xutils):
 * only the HttpMethod names the callers pass.
 */
package utils.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST, GET
	}
}
