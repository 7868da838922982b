/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, copied into this tree as utils.xutils):
 * the exception handed to RequestCallBack.onFailure.
 */
package utils.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
