/*
 * Robolectric tests for HomepageSearchResultActivity, built anew in setUp after TestEnv.reset. A
 * search starts either from an Enter key-down in the key field or from a tap on a hot word.
 * Because responses arrive asynchronously, the helpers wait for layouts to become visible and then
 * read SearchResultEntity names from the results ListView adapter. Stored history is read back
 * through HomePageUtil.getSearchHistory. An opened result is read as the application's next
 * started intent.
 */
package com.syneVel.home_page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.SearchResultEntity;
import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.businessCircle.BusinessCircleDetailActivity;
import com.syneVel.ownerCircle.OwnerCircleDetailActivity;
import com.syneVel.property.main.PropertyGoodsDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Searching from the 知之 tab: hot words, results, recommendations, history, opening a result. */
@RunWith(TestEnv.Runner.class)
public class HomeSearchTest {
	/**
	 * Store key of the search request; its last recorded parameters show which city name the
	 * screen sent.
	 */
	private static final String SEARCH = "/api/owner.php?method=search_msg";

	private HomepageSearchResultActivity screen;

	@Before
	public void setUp() {
		TestEnv.reset();
		// Built before any test stores a city, yet the hot-word test still expects its city in the
		// request, so the city is read when the search runs, not at creation.
		screen = Robolectric.buildActivity(HomepageSearchResultActivity.class).setup().get();
	}

	private View view(int id) {
		return screen.findViewById(id);
	}

	private ListView results() {
		return (ListView) view(R.id.home_page_search_result_listview);
	}

	private List<String> names() {
		List<String> out = new ArrayList<>();
		// Every adapter item is cast to SearchResultEntity, both for found results and for
		// recommendations.
		for (int i = 0; i < results().getAdapter().getCount(); i++) {
			out.add(((SearchResultEntity) results().getAdapter().getItem(i)).getName());
		}
		return out;
	}

	/** Types the word and presses Enter (its key-down: the key-up would search once more). */
	private void enter(String word) {
		EditText key = (EditText) view(R.id.home_page_search_result_key_edit);
		key.setText(word);
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Waits only for the result layout to become visible; a search that never shows it would
		// time out here, which is why the failed-recommendation test sends Enter itself.
		TestEnv.waitFor(() -> view(R.id.homepage_search_result_layout).getVisibility() == View.VISIBLE);
	}

	private List<String> history() {
		return HomePageUtil.getSearchHistory(RuntimeEnvironment.getApplication());
	}

	private Intent open(int row) {
		// Passes no row view, and uses the row index as both position and id.
		results().performItemClick(null, row, row);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aHotWordSearchesInMyCity() {
		// commit writes the city synchronously; the request later carries "杭州", the stored "杭州市"
		// without its trailing "市".
		screen.getSharedPreferences("systemInfo", 0).edit().putString("city", "杭州市").commit();
		LinearLayout hot = (LinearLayout) view(R.id.home_page_search_result_hot_layout);
		// The hot-word row is hidden until its words arrive, so the test waits before reading
		// their texts.
		TestEnv.waitFor(() -> hot.getVisibility() == View.VISIBLE);
		TextView third = (TextView) view(R.id.home_page_search_result_hot_text2);
		assertEquals("苹果", ((TextView) view(R.id.home_page_search_result_hot_text)).getText().toString());
		assertEquals("丽城", third.getText().toString());

		TestEnv.click(third);
		TestEnv.waitFor(() -> results().getVisibility() == View.VISIBLE);
		assertEquals(List.of("丽城小厨", "丽城家园秋季运动会开幕", "丽城家园新增快递柜"), names());
		assertEquals(View.GONE, view(R.id.homepage_search_no_result_layout).getVisibility());
		assertEquals("杭州", TestEnv.store().lastRequest(SEARCH).get("city_name"));
		// A search that finds results stores its word in the history; the no-result test expects
		// the history to stay empty.
		assertEquals(List.of("丽城"), history());
	}

	@Test
	public void nothingFoundShowsTheRecommendations() {
		enter("火星");
		// With nothing found, the no-result layout is shown and the same ListView is filled with
		// four recommendations instead.
		assertEquals(View.VISIBLE, view(R.id.homepage_search_no_result_layout).getVisibility());
		assertEquals(List.of("丽城小厨", "钟点工上门保洁", "丽城家园秋季运动会开幕", "红富士苹果"), names());
		assertEquals(List.of(), history());
	}

	@Test
	public void theHistoryGrowsLosesOneRowAndIsCleared() {
		enter("苹果");
		enter("保洁");
		enter("苹果");
		// Searching a word that is already stored adds no second entry, so three searches leave
		// two entries.
		assertEquals(List.of("苹果", "保洁"), history());

		// touching the field after a search shows the history: two rows and "清除搜索记录"
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (5, 5), with no ACTION_UP, is enough to open the history panel.
		view(R.id.home_page_search_result_key_edit).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		LinearLayout rows = (LinearLayout) view(R.id.home_page_search_history_layout);
		assertEquals(View.VISIBLE, rows.getVisibility());
		// The panel holds one child per stored word plus the clear row as its last child.
		assertEquals(3, rows.getChildCount());

		// The delete frame of the first row removes "苹果" alone; the panel drops to two children
		// and "保洁" remains stored.
		TestEnv.click(rows.getChildAt(0).findViewById(R.id.homepage_history_search_item_framelayout));
		assertEquals(List.of("保洁"), history());
		assertEquals(2, rows.getChildCount());

		// After the delete, child 1 is the clear row; it asks for confirmation first, and the
		// positive button empties the history and hides the panel.
		TestEnv.click(rows.getChildAt(1));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TestEnv.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(List.of(), history());
		assertEquals(View.GONE, rows.getVisibility());
	}

	@Test
	public void eachKindOfResultOpensItsScreen() {
		// With nothing found, the list holds the four recommendations in the order opened below:
		// merchant, post, article, goods.
		enter("火星");
		Intent merchant = open(0);
		assertEquals(BusinessCircleDetailActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("101", merchant.getStringExtra("sq_id"));
		// Opening a merchant result also stores appId "100010" in the "corpInfo" preferences, and
		// the goods result then passes that value on.
		assertEquals("100010", screen.getSharedPreferences("corpInfo", 0).getString("appId", null));

		Intent post = open(1);
		assertEquals(OwnerCircleDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("501", post.getStringExtra("serviceId"));
		assertEquals("main", post.getStringExtra("flag"));

		Intent article = open(2);
		assertEquals(HomePageDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("content", article.getStringExtra("type"));
		assertEquals("<p>运动会设跳绳、拔河等项目，欢迎业主报名。</p>", article.getStringExtra("content"));

		// the goods page reads its app id from "appId" (it was not sent before)
		Intent goods = open(3);
		assertEquals(PropertyGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1001", goods.getStringExtra("pid"));
		// Defaults to -1 so that a missing flag cannot pass as the expected 0.
		assertEquals(0, goods.getIntExtra("flag", -1));
		assertEquals("100010", goods.getStringExtra("appId"));
	}

	@Test
	public void aFailedRecommendationLeavesOnlyTheTimeoutMessage() {
		// The word below finds nothing, so the screen must fall back on the recommendations, and
		// that request answers 500 with an empty body.
		TestEnv.store().failNext("/api/owner.php?method=recommend_content", 500, "");
		EditText key = (EditText) view(R.id.home_page_search_result_key_edit);
		key.setText("火星");
		// Enter is sent directly because enter() would wait for a result layout that stays hidden
		// in this case.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TextView message = (TextView) view(R.id.waiting_text);
		// Waits until the waiting text shows the out_time_error string, which is the only thing
		// this failure leaves on screen.
		TestEnv.waitFor(() -> screen.getString(R.string.out_time_error).equals(message.getText().toString()));
		assertEquals(View.GONE, view(R.id.homepage_search_result_layout).getVisibility());
	}
}
