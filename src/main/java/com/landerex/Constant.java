/*
 * Static helpers shared across the app: a fixed five-thread daemon pool, session and app id
 * lookups from AppShare, a double-click guard, toasts that move to the main thread, progress and
 * confirm dialogs, input validators, screen and keyboard helpers, list and byte conversions, a
 * serialization deep copy and the push service start. The only mutable state is the last accepted
 * click time, which isFastDoubleClick both reads and writes. Every toast helper goes through one
 * private method that checks the calling thread first.
 */
package com.landerex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.androidpn.client.ServiceManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.data.AppShare;

/**
 * 公共常量与工具方法
 */
public class Constant {

	/** 后台任务线程池 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 5, 60L,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				// Core and maximum size are both 5 and the queue is unbounded, so at most five
				// threads run and further tasks wait in the queue. The 60-second keep-alive covers
				// only threads beyond the core, so these five stay. Every thread is named
				// Constant-pool and marked daemon, so it does not keep the JVM from exiting.
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "Constant-pool");
					thread.setDaemon(true);
					return thread;
				}
			});

	/**
	 * Holds the time in milliseconds of the last click that isFastDoubleClick accepted. It starts
	 * at 0, so the first call always passes.
	 */
	private static long lastClickTime;

	/** 当前登录的sessionId, 未登录为"" */
	public static String getSessionId() {
		// Falls back to an empty string when nothing is stored, so callers should test for length
		// zero rather than null.
		return AppShare.getSp("userInfo").getString("sessionId", "");
	}

	/** 清空sessionId(退出登录或session失效) */
	public static void clearSession() {
		AppShare.getShare("userInfo").remove("sessionId").commit();
	}

	/** 当前小区的appId */
	public static String getAppId() {
		// Read from the corpInfo store; as with getSessionId, an empty string means no value is
		// stored.
		return AppShare.getSp("corpInfo").getString("appId", "");
	}

	/** 防止重复点击: 两次点击间隔小于500毫秒返回true */
	public static boolean isFastDoubleClick() {
		// A click counts as fast only when the gap since the last accepted click is strictly
		// between 0 and 500 ms. For example, with the last click at 10000, a click at 10300 gives
		// 300 and returns true, while a click at 10600 gives 600, is accepted and becomes the new
		// reference.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A gap of 0, or a negative gap such as after the clock is set back, counts as a normal
		// click and resets the reference time.
		if (0 < timeD && timeD < 500) {
			// Rejected clicks do not move lastClickTime, so taps every 400 ms are accepted at 0,
			// 800, 1600 and so on, rather than being blocked forever.
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 在主线程显示Toast, 其他线程调用时转到主线程 */
	private static void toast(final Context context, final CharSequence text, final int duration) {
		// On the main thread the toast shows at once. On any other thread it is posted to the main
		// looper, so the call returns before the toast appears.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			// The runnable captures the context and text and uses them later on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}

	/**
	 * @param duration 毫秒数或Toast.LENGTH_SHORT/LENGTH_LONG, 3500毫秒及以上按长时间显示
	 */
	public static void showToast(Context context, String text, int duration) {
		// The duration is only used to choose short or long: 2000 maps to short, while 3500 and
		// 5000 map to long.
		toast(context, text, duration == Toast.LENGTH_LONG || duration >= 3500 ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT);
	}

	public static void showToast(int resId, Activity activity) {
		// The string is resolved through the activity first, and an unknown resource id throws
		// from getString.
		toast(activity, activity.getString(resId), Toast.LENGTH_SHORT);
	}

	/** 提示信息(失败、校验) */
	public static void pubToast(String text, Activity activity) {
		toast(activity, text, Toast.LENGTH_SHORT);
	}

	/** 提示信息(成功) */
	public static void pubToastTrue(String text, Activity activity) {
		// Shows the same short toast as pubToast; the two differ only in name.
		toast(activity, text, Toast.LENGTH_SHORT);
	}

	/** 提示信息(成功), 长时间显示 */
	public static void pubToastTrueLongMessage(String text, Activity activity) {
		toast(activity, text, Toast.LENGTH_LONG);
	}

	/** 网络提示 */
	public static void showNetToast(int resId, Context context) {
		toast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	/** 显示等待对话框, 返回已显示的对话框 */
	public static ProgressDialog showDialog(Context context, String title, String msg) {
		// ProgressDialog.show creates and shows the dialog in one call. The caller owns the
		// returned dialog and must dismiss it.
		return ProgressDialog.show(context, title, msg);
	}

	/**
	 * 显示确认对话框, 点击"取消"按钮关闭对话框; "确定"按钮只调用ok, 由调用者关闭对话框
	 */
	public static AlertDialog showExitAlert(Context context, String title, String msg,
			String okText, String cancelText, View.OnClickListener ok) {
		// Passes a null cancel listener, so the negative button keeps its default dismiss
		// behaviour.
		return showExitAlert(context, title, msg, okText, cancelText, ok, null);
	}

	/**
	 * 显示确认对话框, 两个按钮只调用对应的监听, 由调用者关闭对话框; cancel为null时"取消"按钮关闭对话框
	 */
	public static AlertDialog showExitAlert(Context context, String title, String msg,
			String okText, String cancelText, View.OnClickListener ok,
			View.OnClickListener cancel) {
		// Both buttons are registered with null listeners and replaced after show, because
		// getButton only returns them once the dialog is shown. A listener set this way replaces
		// the default handling, so the dialog stays open after a tap until the caller dismisses
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null or empty title leaves the dialog without a title area.
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		builder.setPositiveButton(okText, null);
		builder.setNegativeButton(cancelText, null);
		AlertDialog dialog = builder.show();
		// If ok is null, the positive button ends up with no listener and a tap does nothing, not
		// even closing the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ok);
		// When cancel is null, the negative button keeps the default handler, which dismisses the
		// dialog.
		if (cancel != null) {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancel);
		}
		return dialog;
	}

	/**
	 * 显示确认对话框, "取消"按钮关闭对话框; "确定"按钮只调用ok, 由调用者关闭对话框
	 */
	public static AlertDialog showExitDialog(Context context, String title, String msg,
			String okText, String cancelText, View.OnClickListener ok) {
		// Makes the same call as the six-argument showExitAlert, so the two names behave
		// identically.
		return showExitAlert(context, title, msg, okText, cancelText, ok, null);
	}

	/** 手机号码 */
	public static boolean telMatcher(String tel) {
		// Accepts eleven digits that start with 1 and have a second digit from 3 to 9: 13812345678
		// passes and 12812345678 fails. A null argument throws from Pattern.matches.
		return Pattern.matches("^1[3-9]\\d{9}$", tel);
	}

	/** 固定电话号码, 区号可带"-" */
	public static boolean mobileMatcher(String mobile) {
		// Accepts an optional area code of 0 plus two or three digits with an optional dash, then
		// seven or eight digits that do not start with 0. For example, 010-12345678 and 1234567
		// pass, while 0123456 fails.
		return Pattern.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$", mobile);
	}

	/** 密码: 6-16位字母或数字 */
	public static boolean passwordMatcher(String password) {
		// For example, abc12 fails at five characters, and any symbol or space also makes it fail.
		return Pattern.matches("^[A-Za-z0-9]{6,16}$", password);
	}

	public static boolean emailMatcher(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before the int cast so the result rounds to the nearest pixel: 3 dp at density
		// 1.5 gives 4.5, plus 0.5 is 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		// Reads the current display metrics, so the value follows the present configuration.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 隐藏软键盘 */
	public static void hideSoftInput(Context context, IBinder windowToken) {
		// A flags value of 0 hides the keyboard whether it was shown implicitly or explicitly.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/** 隐藏输入框的软键盘 */
	public static void hintSoftKeyboard(Context context, EditText editText) {
		// Uses the field's window token, which is null until the view is attached to a window.
		hideSoftInput(context, editText.getWindowToken());
	}

	/** 图片转为PNG字节数组 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect. The bitmap is recycled only
		// after compressing, so the bytes are complete, but a recycled bitmap must not be drawn
		// again.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/** 按逗号拆分, null或""返回空列表 */
	public static ArrayList<String> spitDot(String str) {
		// Splits at every comma, but String.split drops trailing empty strings: a,,b gives three
		// items with an empty middle one, while a,b, gives two.
		ArrayList<String> list = new ArrayList<String>();
		if (str == null || str.length() == 0) {
			return list;
		}
		for (String s : str.split(",")) {
			list.add(s);
		}
		return list;
	}

	/** 用逗号连接 */
	public static String arrayToStr(ArrayList<String> list) {
		// Joins the items with commas, so [a, b] gives a,b and an empty list gives an empty
		// string. A null list throws at size. It reverses spitDot only when no item contains a
		// comma.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/** 序列化深拷贝 */
	public static Object deepClone(Object obj) throws IOException, ClassNotFoundException {
		// Works only when obj and everything it references are Serializable; otherwise writeObject
		// throws NotSerializableException. The entity classes, with their String and ArrayList
		// fields, meet this.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing flushes the object stream, so the byte array is complete before it is read back.
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		// The copy is returned as Object, so callers cast it back to the type they passed in.
		return ois.readObject();
	}

	/** 开启消息推送服务 */
	public static void startNotificationService(Context context) {
		// Each call builds a new ServiceManager and starts the service through it.
		new ServiceManager(context).startService();
	}
}
