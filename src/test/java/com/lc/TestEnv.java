package com.lc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.data.AppShare;
import com.landerex.App;
import com.landerex.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.Store;
import utils.xutils.HttpUtils;

/**
 * The tests' shared helper: starts the stand-in backend (once per class loader), points every
 * host the app names at it (http.proxyHost/http.proxyPort, and "https" URLs opened as "http"),
 * resets the backend and the app's cached preferences before each test, and waits for background
 * work. Call {@link #reset()} from @Before.
 */
public final class TestEnv {

	private static final String FACTORY = "standin.urlFactory";
	private static StandIn standIn;

	private TestEnv() {
	}

	/** Before each test: backend started and reseeded, network set, default preferences cleared. */
	public static void reset() {
		if (standIn == null) {
			standIn = StandIn.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		installHttpsFactory();
		StandIn.store().reset();
		// AppShare keeps the default preferences of the first App of this JVM: clear them
		if (App.getInstance() != null) {
			AppShare.clear();
		}
	}

	/**
	 * Robolectric's runner, with the app's background calls of a test let finish and delivered
	 * inside that test: a reply that came after it would reach the next test's start-up.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
			try {
				bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(TestEnv.class.getName())
						.getMethod("settle").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			super.afterTest(method, bootstrappedMethod);
		}
	}

	/** After each test: images stop loading, and the calls under way finish (up to about 5 s). */
	public static void settle() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
		}
		long end = System.currentTimeMillis() + 5_000;
		while (busy(HttpUtils.EXECUTOR) || busy((ThreadPoolExecutor) Constant.THREAD_POOL_EXECUTOR)) {
			if (System.currentTimeMillis() > end) {
				break;
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		idle();
	}

	private static boolean busy(ThreadPoolExecutor executor) {
		return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
	}

	/** The stand-in's store (data, SMS codes, request log). */
	public static Store store() {
		return StandIn.store();
	}

	/** Opens a session on the stand-in for the user and saves it as the app's login does. */
	public static String signIn(String mobile) {
		String session = store().signIn(mobile);
		AppShare.getShare("userInfo").putString("sessionId", session).putString("userName", mobile).commit();
		return session;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (up to about 20 s); fails otherwise. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A user's tap, a moment after the previous one (Constant's double-click guard forgets it). */
	public static void click(View view) {
		try {
			Field f = Class.forName("com.landerex.Constant").getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		view.performClick();
		idle();
	}

	/** Once per JVM: "https" URLs open as "http" to the same host and file (so through the proxy). */
	private static synchronized void installHttpsFactory() {
		if (System.getProperty(FACTORY) != null) {
			return;
		}
		try {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL("http", u.getHost(), u.getPort() == 443 ? -1 : u.getPort(), u.getFile()).openConnection();
				}

				@Override
				protected int getDefaultPort() {
					return 443;
				}
			});
		} catch (Error alreadyDefined) {
			// set by another class loader's copy of this helper
		}
		System.setProperty(FACTORY, "installed");
	}
}
