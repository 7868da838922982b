package com.lc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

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
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
			// The backend is started once and reused by later tests in this class loader.
			standIn = StandIn.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
		// Loopback addresses are reached directly, not through the proxy.
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		installHttpsFactory();
		StandIn.store().reset();
		// AppShare keeps the default preferences of the first App of this JVM: clear them
		if (App.getInstance() != null) {
			AppShare.clear();
		}
	}

	/**
	 * Robolectric's runner, with what a test started ended inside that test: a screen's timer, a
	 * thread or a late reply would reach the next test's start-up.
	 */
	public static class Runner extends RobolectricTestRunner {
		/**
		 * These are the threads alive before the test. end() interrupts only threads started
		 * later.
		 */
		private final Set<Thread> before = new HashSet<>();

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
			before.clear();
			before.addAll(Thread.getAllStackTraces().keySet());
			super.beforeTest(sandbox, method, bootstrappedMethod);
		}

		@Override
		protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
			try {
				// The sandbox loads its own copy of TestEnv. Calling end() through the test's
				// class loader reaches the statics the test used.
				bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(TestEnv.class.getName())
						.getMethod("end", Set.class).invoke(null, before);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			super.afterTest(method, bootstrappedMethod);
		}
	}

	/**
	 * After each test, as when the system ends the app: the open screens are paused, stopped and
	 * destroyed and their windows removed, the calls under way finish, and the threads the test
	 * started and left running are interrupted.
	 */
	public static void end(Set<Thread> before) throws ReflectiveOperationException {
		closeScreens();
		settle();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// a thread of the app's own (a pool's worker only waits for the pool's next task)
			if (!before.contains(t.getKey()) && !t.getKey().isDaemon()
					&& !Arrays.toString(t.getValue()).contains("ThreadPoolExecutor$Worker")) {
				t.getKey().interrupt();
				try {
					// This waits at most 1 s per thread, so one thread that ignores the interrupt
					// cannot hold up the run.
					t.getKey().join(1_000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		idle();
	}

	/**
	 * Images stop loading, and the calls under way finish (up to about 20 s): the pools must be
	 * seen idle on several checks in a row, since a task just taken from a queue is neither
	 * queued nor yet counted active.
	 */
	public static void settle() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
		}
		long end = System.currentTimeMillis() + 20_000;
		int quiet = 0;
		// This needs three idle checks in a row, 20 ms apart. Any busy check starts the count
		// over.
		while (quiet < 3 && System.currentTimeMillis() < end) {
			idle();
			boolean busy = busy(HttpUtils.EXECUTOR) || busy((ThreadPoolExecutor) Constant.THREAD_POOL_EXECUTOR);
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		idle();
	}

	/** Each open screen is paused, stopped and destroyed as far as it got, then every window goes. */
	private static void closeScreens() throws ReflectiveOperationException {
		Object monitor = Class.forName("androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry")
				.getMethod("getInstance").invoke(null);
		Class<? extends Enum> stage = Class.forName("androidx.test.runner.lifecycle.Stage").asSubclass(Enum.class);
		Method inStage = monitor.getClass().getMethod("getActivitiesInStage", stage);
		// The index sets the teardown. At 0 (resumed) the screen is also paused, below 4 it is
		// also stopped, and every screen is destroyed.
		List<String> open = Arrays.asList("RESUMED", "PAUSED", "STARTED", "RESTARTED", "STOPPED", "CREATED");
		Map<Activity, Integer> screens = new LinkedHashMap<>();
		for (int k = 0; k < open.size(); k++) {
			for (Object a : (Collection<?>) inStage.invoke(monitor, Enum.valueOf(stage, open.get(k)))) {
				// If a screen is listed in two stages, the later stage in this order wins.
				screens.put((Activity) a, k);
			}
		}
		for (Map.Entry<Activity, Integer> screen : screens.entrySet()) {
			Activity a = screen.getKey();
			Instrumentation instrumentation = ReflectionHelpers.getField(a, "mInstrumentation");
			if (screen.getValue() == 0) {
				instrumentation.callActivityOnPause(a);
			}
			if (screen.getValue() < 4) {
				ReflectionHelpers.callInstanceMethod(a, "performStop", ClassParameter.from(boolean.class, true),
						ClassParameter.from(String.class, "stop()"));
			}
			instrumentation.callActivityOnDestroy(a);
		}
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			// The window is removed at once rather than on a later looper pass.
			windows.removeView(windows.getRootView(name), true);
		}
	}

	private static boolean busy(ThreadPoolExecutor executor) {
		return !executor.getQueue().isEmpty() || executor.getActiveCount() > 0;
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
		forgetLastClick();
		view.performClick();
		idle();
	}

	private static void forgetLastClick() {
		try {
			Field f = Class.forName("com.landerex.Constant").getDeclaredField("lastClickTime");
			f.setAccessible(true);
			// A last click time of zero makes the double-click guard treat this tap as long after
			// the previous one.
			f.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A finger's tap on the view's centre, sent through its window: a view drawn over it takes the tap. */
	public static void touch(View view) {
		forgetLastClick();
		idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// This is the view's centre in window coordinates. Whatever is drawn topmost there gets
		// the tap.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = view.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// a list row's tap is told after the pressed state has shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Once per JVM: "https" URLs open as "http" to the same host and file (so through the proxy). */
	private static synchronized void installHttpsFactory() {
		// This is a system property, not a static, because each class loader has its own statics,
		// while the factory can be set only once per JVM.
		if (System.getProperty(FACTORY) != null) {
			return;
		}
		try {
			// Returning null for other protocols leaves their default handlers in place.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					// Port 443 becomes -1, the http default, so the request goes through the proxy
					// as plain http.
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
