/*
 * Robolectric tests drive HomePageMainActivity's category grid against the backend served by
 * TestEnv's store. openTab hosts the tab under a bare parent activity whose layout carries the
 * bottom bar and done button ids, and the editing test reads edit mode from those two views. The
 * helpers cells and saved turn the DragAdapter's latest list and HomePageUtil's persisted list
 * into titles, so a test can compare what is shown with what was stored. Taps go through
 * performItemClick and are read back as the application's next started intent. Drags are
 * MotionEvents dispatched to the grid at the centres of its cells.
 */
package com.syneVel.home_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.entity.HomePageEntity;
import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.home_page.dragGrid.DragGrid;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The 知之 tab: its category grid, editing it, adding a category, the ad strip. */
@RunWith(TestEnv.Runner.class)
public class HomeGridTest {
	/**
	 * Store key of the category fetch; the first test counts recorded requests with this key to
	 * show that the second launch reads the saved grid instead of fetching again.
	 */
	private static final String CATEGORIES = "/api/owner.php?method=zhizhi_page_type";

	/**
	 * Replaced by every openTab call, so the editing test must look up the bar and done button
	 * only after opening the tab.
	 */
	private Activity tabs;

	@Before
	public void setUp() {
		// Runs before each test, so every test opens the tab on the state TestEnv.reset leaves,
		// and the first test can expect exactly one category fetch.
		TestEnv.reset();
	}

	/** The tab as the tab frame shows it: the frame holds the bottom bar and the "完成" button. */
	private HomePageMainActivity openTab() {
		// A fresh, fully set-up host per call; a second openTab in the same test gets its own
		// frame and does not reuse the earlier one.
		tabs = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout frame = new LinearLayout(tabs);
		LinearLayout bar = new LinearLayout(tabs);
		bar.setId(R.id.system_tab_bottom_layout);
		Button done = new Button(tabs);
		// The done button starts GONE, so the editing test can see a long press make it VISIBLE
		// and see the done tap hide it again.
		done.setId(R.id.system_tab_bottom_btn);
		done.setVisibility(View.GONE);
		frame.addView(bar);
		frame.addView(done);
		tabs.setContentView(frame);
		ActivityController<HomePageMainActivity> c = Robolectric.buildActivity(HomePageMainActivity.class);
		// The parent is attached to the shadow before setup() runs the lifecycle, so the tab
		// already has its parent during create and resume.
		shadowOf(c.get()).setParent(tabs);
		HomePageMainActivity tab = c.setup().get();
		// The adapter is checked instead of the cells because the categories load asynchronously;
		// cells would fail on a null adapter before the load finishes.
		TestEnv.waitFor(() -> grid(tab).getAdapter() != null);
		return tab;
	}

	private static DragGrid grid(Activity tab) {
		return (DragGrid) tab.findViewById(R.id.home_page_main_initgrid);
	}

	/** The titles of the grid's cells, "+" for the add cell. */
	private static List<String> cells(Activity tab) {
		// Reads the adapter's latest list rather than the child views, and the editing test
		// expects that list to reflect a drag or a delete right after it happens.
		return titles(((com.syneVel.home_page.dragGrid.DragAdapter) grid(tab).getAdapter()).getLatestCategoryList());
	}

	private static List<String> titles(List<HomePageEntity> list) {
		List<String> out = new ArrayList<>();
		for (HomePageEntity e : list) {
			// A type of "-1" marks the add cell, so the three default categories plus the add cell
			// read as their three titles followed by "+".
			out.add("-1".equals(e.getType()) ? "+" : e.getTitle());
		}
		return out;
	}

	private static List<String> saved() {
		// The persisted list never holds the add cell in these tests: every expected saved list is
		// the matching cells list without the trailing "+".
		return titles(HomePageUtil.getCategoryList(RuntimeEnvironment.getApplication()));
	}

	private static Intent tapCell(Activity tab, int position) {
		DragGrid grid = grid(tab);
		// The index serves as both position and row id; the result is null when the tap started
		// nothing.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void touch(View v, int action, View at) {
		int[] where = new int[2];
		at.getLocationInWindow(where);
		int[] mine = new int[2];
		v.getLocationInWindow(mine);
		// Turns the target's window position into coordinates local to v and aims at the target's
		// centre. For example, a cell at window x 120 inside a grid at window x 20, 100 wide,
		// gives x = 100 + 50 = 150.
		float x = where[0] - mine[0] + at.getWidth() / 2f;
		float y = where[1] - mine[1] + at.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both "now" and meta state is 0; the event is recycled once
		// dispatch returns, since it came from the MotionEvent pool.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void firstUseFetchesTheDefaultsThenReadsTheSavedGrid() {
		HomePageMainActivity tab = openTab();
		assertEquals(List.of("丽城资讯", "社区新闻", "健康生活", "+"), cells(tab));
		assertEquals(List.of("丽城资讯", "社区新闻", "健康生活"), saved());
		// A successful first fetch stores useCount 1 in "systemInfo"; the failure test expects 0,
		// which is what makes the next launch fetch again.
		assertEquals(1, tab.getSharedPreferences("systemInfo", 0).getInt("useCount", 0));

		HomePageMainActivity again = openTab();
		assertEquals(List.of("丽城资讯", "社区新闻", "健康生活", "+"), cells(again));
		// The second launch shows the same grid, yet only one category request was recorded, so it
		// read the saved list.
		assertEquals(1, TestEnv.store().requests().stream().filter(r -> CATEGORIES.equals(r.key())).count());
	}

	@Test
	public void aFailedFirstFetchShowsOnlyTheAddCellAndIsRetriedNextLaunch() {
		// Only the first category request answers 500 with an empty body; the later openTab in
		// this test gets the normal response.
		TestEnv.store().failNext(CATEGORIES, 500, "");
		HomePageMainActivity tab = openTab();
		assertEquals(List.of("+"), cells(tab));
		assertEquals(0, tab.getSharedPreferences("systemInfo", 0).getInt("useCount", 0));

		// The retry happens on a new launch, not inside the failed tab, which keeps showing only
		// "+".
		assertEquals(List.of("丽城资讯", "社区新闻", "健康生活", "+"), cells(openTab()));
	}

	@Test
	public void aWebCategoryOpensThePageOthersTheirArticleList() {
		HomePageMainActivity tab = openTab();
		// Cell 2 is a web category: it opens the detail screen with type "url" and the page
		// address as content. Cell 1 instead opens the list screen with its cid "3".
		Intent page = tapCell(tab, 2);
		assertEquals(HomePageDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("url", page.getStringExtra("type"));
		assertEquals("http://www.news-site.example/zhizhi/health.html", page.getStringExtra("content"));
		assertEquals("健康生活", page.getStringExtra("title"));

		Intent list = tapCell(tab, 1);
		assertEquals(HomePageListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("3", list.getStringExtra("cid"));
		assertEquals("社区新闻", list.getStringExtra("title"));
	}

	@Test
	public void editingDeletesAndReordersCellsAndSavesTheOrder() {
		HomePageMainActivity tab = openTab();
		DragGrid grid = grid(tab);
		View bar = tabs.findViewById(R.id.system_tab_bottom_layout);
		View done = tabs.findViewById(R.id.system_tab_bottom_btn);

		// long-press 社区新闻: edit mode, then drag it onto 丽城资讯
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(1));
		// Moves the main looper past the long-press timeout with a 200 ms margin, so the grid's
		// long press fires and edit mode hides the bar and shows the done button.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, done.getVisibility());
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
		// Lets posted work after the drop run before the order is read; the dragged cell now comes
		// first and the former first cell second.
		TestEnv.idle();
		assertEquals(List.of("社区新闻", "丽城资讯", "健康生活", "+"), cells(tab));

		// the delete badge of 健康生活
		TestEnv.click(grid.getChildAt(2).findViewById(R.id.home_page_main_grid_delete_image));
		assertEquals(List.of("社区新闻", "丽城资讯", "+"), cells(tab));

		TestEnv.click(done);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, done.getVisibility());
		// The saved list changes only after the done tap, and it takes the edited order without
		// the deleted cell.
		assertEquals(List.of("社区新闻", "丽城资讯", "+"), saved());
	}

	@Test
	public void theAddCellOffersTheCategoriesNotOnTheGrid() {
		HomePageMainActivity tab = openTab();
		// Index 3 is the add cell that follows the three defaults; its intent is used unchanged to
		// build the picker.
		Intent add = tapCell(tab, 3);
		HomePageCategoryActivity picker = Robolectric.buildActivity(HomePageCategoryActivity.class, add).setup().get();
		ListView list = picker.findViewById(R.id.home_page_category_listview);
		TestEnv.waitFor(() -> list.getAdapter() != null);
		List<String> offered = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			offered.add(((HomePageEntity) list.getAdapter().getItem(i)).getTitle());
		}
		// The picker offers only the categories that are not already on the grid, in the order the
		// list adapter holds them.
		assertEquals(List.of("问卷抽奖", "美食天地", "天气预报"), offered);

		list.performItemClick(null, 1, 1);
		TestEnv.idle();
		assertEquals(true, picker.isFinishing());
		// Choosing row 1 finishes the picker, and the tab's grid gains that category just before
		// "+", as the saved list does.
		assertEquals(List.of("丽城资讯", "社区新闻", "健康生活", "美食天地", "+"), cells(tab));
		assertEquals(List.of("丽城资讯", "社区新闻", "健康生活", "美食天地"), saved());
	}

	@Test
	public void theSearchTextOpensTheSearch() {
		HomePageMainActivity tab = openTab();
		TestEnv.click(tab.findViewById(R.id.home_page_main_search_edit));
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomepageSearchResultActivity.class.getName(), search.getComponent().getClassName());
	}

	@Test
	public void theAdStripCloses() {
		HomePageMainActivity tab = openTab();
		View strip = tab.findViewById(R.id.home_page_main_ad_framelayout);
		assertEquals(View.VISIBLE, strip.getVisibility());
		TestEnv.click(tab.findViewById(R.id.home_page_main_adview_delete_image));
		assertEquals(View.GONE, strip.getVisibility());
		// Closing the ad strip only hides it; no screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
