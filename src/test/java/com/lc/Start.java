package com.lc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.syneVel.LaunchActivity;
import com.syneVel.MainActivity;
import com.syneVel.TabHostActivity;
import com.syneVel.ecom.WersternTraActivity;
import com.syneVel.home_page.HomePageMainActivity;
import com.syneVel.main.MainPageActivity;
import com.syneVel.personCenter.PersonCenterActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see the README): starts the stand-in backend, runs App and the launcher
 * (MainActivity) under Robolectric, follows the splash (and, on a first launch, the guide) to the
 * tab screen and prints the texts of the visible views of each screen it passes.
 *
 *   mvn -q -o test -Dtest=Start                          the start, ending on the first tab
 *   mvn -q -o test -Dtest=Start -Dscreen=life            then one named screen: a tab (home, life,
 *                                                        shop, person) or an activity's class name
 *   mvn -q -o test -Dtest=Start -Duser=13800000001       logged in as that stand-in user
 *
 * Not a test: it asserts nothing, and the suite's default pattern (*Test) leaves it out.
 */
@RunWith(TestEnv.Runner.class)
public class Start {

	/**
	 * Each row holds the name for -Dscreen, the tab index sent as "flag", and the tab's activity.
	 */
	private static final String[][] TABS = {
		{ "home", "0", HomePageMainActivity.class.getName() },
		{ "life", "1", MainPageActivity.class.getName() },
		{ "shop", "2", WersternTraActivity.class.getName() },
		{ "person", "3", PersonCenterActivity.class.getName() },
	};

	@Test
	public void start() throws Exception {
		TestEnv.reset();
		String user = System.getProperty("user");
		if (user != null && !user.isEmpty()) {
			TestEnv.signIn(user);
		}
		String screen = System.getProperty("screen", "");

		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
		print("MainActivity (启动页)", splash.get());
		// This runs a second of the splash's queued work, so the splash starts its next screen.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();

		// The guide appears only on a first launch. Otherwise the splash goes straight to the tab
		// screen.
		if (next != null && LaunchActivity.class.getName().equals(next.getComponent().getClassName())) {
			LaunchActivity guide = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
			ViewPager pager = (ViewPager) guide.findViewById(R.id.launch_viewpager);
			String[] pages = guide.getResources().getStringArray(R.array.launch_texts);
			for (int k = 0; k < pages.length; k++) {
				// Each page is shown in turn, so the start button's visibility is the one for that
				// page.
				pager.setCurrentItem(k);
				TextView start = (TextView) guide.findViewById(R.id.launch_start_button);
				System.out.println("==== LaunchActivity (引导页 " + (k + 1) + ") ====\n  " + pages[k]
						+ (start.getVisibility() == View.VISIBLE ? "\n  " + start.getText() : ""));
			}
			guide.findViewById(R.id.launch_start_button).performClick();
			next = shadowOf(guide).getNextStartedActivity();
		}

		String[] tab = tab(screen);
		if (tab != null) {
			// The "flag" extra makes the tab screen open on the named tab.
			next.putExtra("flag", Integer.parseInt(tab[1]));
		}
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
		settle();
		int current = host.getTabHost().getCurrentTab();
		// TabActivity's own activity group starts no child under Robolectric: the tab's activity is
		// started here with the frame as its parent, as the group would.
		Activity content = child(host, Class.forName(TABS[current][2]));
		print("TabHostActivity (" + host.getTabHost().getCurrentTabTag() + ")", host);
		print(content.getClass().getSimpleName(), content);

		// A name that is not a tab is opened as its own screen over the tab host.
		if (!screen.isEmpty() && tab == null) {
			Class<?> type = find(screen);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type.asSubclass(Activity.class));
			shadowOf(c.get()).setParent(host);
			Activity opened = c.setup().get();
			settle();
			print(type.getSimpleName(), opened);
		}
	}

	private static String[] tab(String name) {
		for (String[] t : TABS) {
			// This matches the short tab name, the full class name, or the simple class name.
			if (t[0].equals(name) || t[2].equals(name) || t[2].endsWith("." + name)) {
				return t;
			}
		}
		return null;
	}

	private static Class<?> find(String name) throws Exception {
		if (name.contains(".")) {
			return Class.forName(name);
		}
		// The packages are tried in order, and the first class found wins.
		String[] packages = { "com.syneVel", "com.login", "com.login.register", "com.login.getPassword" };
		for (String p : packages) {
			try {
				return Class.forName(p + "." + name);
			} catch (ClassNotFoundException e) {
				// next
			}
		}
		// any activity of the manifest with that simple name
		for (android.content.pm.ActivityInfo a : org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.lc", android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
			if (a.name.endsWith("." + name)) {
				return Class.forName(a.name);
			}
		}
		throw new ClassNotFoundException(name);
	}

	private static Activity child(Activity host, Class<?> type) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type.asSubclass(Activity.class));
		shadowOf(c.get()).setParent(host);
		Activity a = c.setup().get();
		settle();
		return a;
	}

	/** Lets the background calls to the stand-in answer and the main looper run them. */
	private static void settle() {
		// Fifteen rounds of 100 ms give the backend's replies about 1.5 s to arrive.
		for (int k = 0; k < 15; k++) {
			TestEnv.idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		TestEnv.idle();
	}

	private static void print(String title, Activity activity) {
		StringBuilder out = new StringBuilder();
		out.append("==== ").append(title).append(" ====\n");
		texts(activity.getWindow().getDecorView(), out);
		System.out.print(out);
		System.out.flush();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString().trim();
			String mark = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ")
					: v instanceof EditText ? "[输入] " : "";
			// An empty input shows its hint in parentheses.
			if (text.isEmpty() && t.getHint() != null && v instanceof EditText) {
				text = "(" + t.getHint() + ")";
			}
			if (!text.isEmpty()) {
				out.append("  ").append(mark).append(text.replace('\n', ' ')).append('\n');
			}
		}
		// An AdapterView that has not been laid out has no children, so its rows are built from
		// the adapter instead.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getChildCount() == 0) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int k = 0; a != null && k < a.getCount(); k++) {
				texts(a.getView(k, null, (ViewGroup) v), out);
			}
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				View c = g.getChildAt(k);
				// a pager shows only the page scrolled into view
				if (g instanceof ViewPager && g.getWidth() > 0 && c.getLeft() != g.getScrollX()) {
					continue;
				}
				texts(c, out);
			}
		}
	}
}
