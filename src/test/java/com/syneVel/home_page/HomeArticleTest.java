/*
 * Tests a category's article list and the article page. openList starts HomePageListActivity with
 * cid and title extras and waits for an adapter; rows unwraps it from XListView's header and
 * footer. The tests cover pull to refresh, paging with load more, the empty-category message, and
 * the detail screen showing HTML content or loading a URL by its type extra.
 */
package com.syneVel.home_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lc.R;
import com.lc.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import view.pulltorefresh.XListView;

/** A category's article list (opened from the grid) and an article. */
@RunWith(TestEnv.Runner.class)
public class HomeArticleTest {
	/**
	 * Path of the article request; the store records it, so its parameters can be read back.
	 */
	private static final String ARTICLES = "/api/owner.php?method=get_article";

	@Before
	public void setUp() {
		TestEnv.reset();
	}

	/** The list as a grid cell opens it. */
	private HomePageListActivity openList(String cid, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageListActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("title", title);
		HomePageListActivity list = Robolectric.buildActivity(HomePageListActivity.class, intent).setup().get();
		// Waits until the list has an adapter, which is set only once the first page arrives.
		TestEnv.waitFor(() -> rows(list) != null);
		return list;
	}

	private static XListView listView(HomePageListActivity list) {
		return (XListView) list.findViewById(R.id.home_page_list_xlistview);
	}

	private static ListAdapter rows(HomePageListActivity list) {
		ListAdapter a = listView(list).getAdapter();
		// XListView wraps the data in a HeaderViewListAdapter, so the wrapped adapter gives counts
		// without header or footer.
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	private static String lastTitle(HomePageListActivity list) {
		ListAdapter rows = rows(list);
		return ((HomepageContentEntity) rows.getItem(rows.getCount() - 1)).getTitle();
	}

	/** Taps the list's footer "加载更多". */
	private static void loadMore(HomePageListActivity list, int expected) {
		XListView x = listView(list);
		// The wrapping adapter's last entry is the footer, whose first child is the load-more
		// text.
		ViewGroup footer = (ViewGroup) x.getAdapter().getView(x.getAdapter().getCount() - 1, null, x);
		int before = rows(list).getCount();
		TestEnv.click(footer.getChildAt(0));
		// Waits for any change in the count, then checks it is the expected one.
		TestEnv.waitFor(() -> rows(list).getCount() != before);
		assertEquals(expected, rows(list).getCount());
	}

	private static Intent tapRow(HomePageListActivity list, int row) {
		// One is added for the header, so row 0 is the first article.
		listView(list).performItemClick(null, row + 1, row + 1);
		// The start is read from the application's shadow, not from the list activity's.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pullToRefreshThenLoadMorePageByPage() {
		HomePageListActivity list = openList("3", "社区新闻");
		assertEquals("社区新闻", ((TextView) list.findViewById(R.id.pub_common_titlebar_center_txt)).getText().toString());
		// The first page holds 20 articles.
		assertEquals(20, rows(list).getCount());

		// pull the list down and let go
		XListView x = listView(list);
		ListAdapter before = rows(list);
		long t = SystemClock.uptimeMillis();
		// Down at y 10 and up at y 400: a 390-pixel pull, released.
		x.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		x.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		x.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		// A refresh sets a new adapter, so the wait compares object identity.
		TestEnv.waitFor(() -> rows(list) != before);
		assertEquals(20, rows(list).getCount());
		// A refresh asks for articles from offset 0.
		assertEquals("0", TestEnv.store().lastRequest(ARTICLES).get("location_count"));

		// The second page adds 20 more, 40 in all, the last being 第40期.
		loadMore(list, 40);
		assertEquals("社区新闻第40期", lastTitle(list));
		// the third page starts at 40 (it started at 20 again before)
		loadMore(list, 42);
		assertEquals("40", TestEnv.store().lastRequest(ARTICLES).get("location_count"));
		assertEquals("社区新闻第42期", lastTitle(list));
	}

	@Test
	public void anEmptyCategorySaysSo() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageListActivity.class);
		intent.putExtra("cid", "9");
		intent.putExtra("title", "空");
		HomePageListActivity list = Robolectric.buildActivity(HomePageListActivity.class, intent).setup().get();
		TextView message = (TextView) list.findViewById(R.id.waiting_text);
		// Category 9 has no articles, so the waiting view shows the empty message.
		TestEnv.waitFor(() -> "暂无数据".equals(message.getText().toString()));
	}

	@Test
	public void anArticleOfOurOwnShowsItsContent() {
		Intent open = tapRow(openList("3", "社区新闻"), 0);
		// An article with its own content opens with type content, and its HTML is loaded as data.
		assertEquals("content", open.getStringExtra("type"));
		HomePageDetailActivity page = Robolectric.buildActivity(HomePageDetailActivity.class, open).setup().get();
		// The title depends on the type: 知之详细 for content, 丽城详细 for url.
		assertEquals("知之详细", ((TextView) page.findViewById(R.id.pub_common_titlebar_center_txt)).getText().toString());
		WebView web = page.findViewById(R.id.home_page_detail_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>社区新闻第1期正文</p>"));
	}

	@Test
	public void aNewsArticleOpensItsWebPage() {
		Intent open = tapRow(openList("0", "丽城资讯"), 1);
		assertEquals("url", open.getStringExtra("type"));
		HomePageDetailActivity page = Robolectric.buildActivity(HomePageDetailActivity.class, open).setup().get();
		assertEquals("丽城详细", ((TextView) page.findViewById(R.id.pub_common_titlebar_center_txt)).getText().toString());
		WebView web = page.findViewById(R.id.home_page_detail_webview);
		// A url article loads its address straight into the web view.
		assertEquals("http://www.news-site.example/article/2002.html", shadowOf(web).getLastLoadedUrl());
	}
}
