/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, copied into this tree as utils.xutils):
 * the result handed to RequestCallBack.onSuccess.
 */
package utils.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
