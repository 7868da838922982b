/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, copied into this tree as utils.xutils):
 * request callback, every method is called on the main thread.
 */
package utils.xutils.http.callback;

import utils.xutils.exception.HttpException;
import utils.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
