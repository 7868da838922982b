/*
 * Starts an activity of a given class, either plainly or for a result, and passes each name/value
 * pair as a string extra. Both entry points build the intent through getIntent.
 */
package utils;

import org.apache.http.NameValuePair;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动Activity, 参数以String extra传递
 */
public class IntentUtil {

	public static void startActivity(Activity activity, Class<?> cls, NameValuePair... params) {
		activity.startActivity(getIntent(activity, cls, params));
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode,
			NameValuePair... params) {
		activity.startActivityForResult(getIntent(activity, cls, params), requestCode);
	}

	private static Intent getIntent(Activity activity, Class<?> cls, NameValuePair... params) {
		Intent intent = new Intent(activity, cls);
		// Pairs are put in order, so a repeated name keeps its last value; passing no pairs adds
		// no extras.
		for (NameValuePair param : params) {
			intent.putExtra(param.getName(), param.getValue());
		}
		return intent;
	}
}
