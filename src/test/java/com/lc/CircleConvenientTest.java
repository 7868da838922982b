/*
 * Drives the convenience screen's notices and services tabs, their detail screens, and the common
 * phone list under Robolectric. Tests add rows to TestEnv's store, open a screen with an intent,
 * and wait for the list to fill. They then page with loadMore and open rows, checking both the
 * screens and the requests the store recorded. A page holds 20 rows.
 */
package com.lc;

import static com.lc.CircleViews.count;
import static com.lc.CircleViews.loadMore;
import static com.lc.CircleViews.row;
import static com.lc.CircleViews.rowText;
import static com.lc.CircleViews.tap;
import static com.lc.CircleViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.entity.OnlineNoticeEntity;
import com.syneVel.common_tel.CommonTelActivity;
import com.syneVel.convenient.ConvenientDetailActivity;
import com.syneVel.convenient.ConvenientInfoActivity;
import com.syneVel.convenient.NoticeDetailActivity;
import com.syneVel.main.Receiver.IntefaceNoticeReceiver;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Request;
import standin.Store;

/** 便民信息 (property notices and services) and 常用电话. */
@RunWith(TestEnv.Runner.class)
public class CircleConvenientTest {

	@Before
	public void setUp() {
		TestEnv.reset();
	}

	/**
	 * Adds n rows under key, each with corp_id 281 and community_id 2, plus field/value pairs in
	 * which every "#" becomes the row index, so "10#" gives "100" through "1019".
	 */
	private static void addRows(String key, int n, String... fields) {
		for (int k = 0; k < n; k++) {
			Map<String, Object> row = Store.obj("corp_id", "281", "community_id", "2");
			// The f + 1 < length check ignores a trailing name that has no value.
			for (int f = 0; f + 1 < fields.length; f += 2) {
				row.put(fields[f], fields[f + 1].replace("#", String.valueOf(k)));
			}
			TestEnv.store().list(key).add(row);
		}
	}

	@Test
	public void noticesPageWithNewMarksAndOpenOne() {
		// Notices are shown to a signed-in user; the services test shows the signed-out message
		// instead.
		TestEnv.signIn("13800000001");
		addRows("notices", 20, "row_id", "10#", "title", "通知#", "content", "内容", "publisher", "丽城物业");
		// Marks notices 2 and 3 as unread; the entity is passed as the noticeEntity extra.
		OnlineNoticeEntity unread = new OnlineNoticeEntity();
		unread.setNum(2);
		unread.setIds("2,3");
		ConvenientInfoActivity screen = Robolectric.buildActivity(ConvenientInfoActivity.class,
				new Intent().putExtra("noticeEntity", unread)).setup().get();
		ListView list = screen.findViewById(R.id.convenient_list_mylistview);
		TestEnv.waitFor(() -> count(list) == 20);
		// The first row is the default store's 停水通知, dated 2014/10/08, not one of the rows added
		// above.
		assertTrue(rowText(list, 0).startsWith("停水通知|10月8日"));
		assertTrue(rowText(list, 0).contains("2014/10/08"));
		// Row 0 is not among the unread ids and shows no new mark, while row 1 is and shows one.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.fookiiapp_notice_item_new_image).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.fookiiapp_notice_item_new_image).getVisibility());

		loadMore(list);
		// The 20 added notices plus 3 default ones make 23, so loadMore fetches the last 3.
		TestEnv.waitFor(() -> count(list) == 23);
		// location_count carries how many rows are already shown.
		assertEquals("20", TestEnv.store().lastRequest("/rest_notice/get_punotice_list").get("location_count"));

		boolean[] badgesRefreshed = { false };
		// Set before the tap so that the badge refresh triggered by opening the notice can be
		// observed.
		IntefaceNoticeReceiver.getInstance().setCallBack(() -> badgesRefreshed[0] = true);
		tap(list, 1);
		// The tap clears row 1's new mark at once, before the detail screen opens.
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.fookiiapp_notice_item_new_image).getVisibility());
		Intent open = shadowOf(screen).getNextStartedActivity();
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
		View title = detail.findViewById(R.id.fookiiapp_notice_detail_title_text);
		TestEnv.waitFor(() -> text(title).equals("电梯年检|"));
		assertEquals("来源: 丽城物业 2014-10-11|", text(detail.findViewById(R.id.fookiiapp_notice_detail_second_title)));
		assertTrue(badgesRefreshed[0]);
		// Opening the notice records exactly one read for row_id 2.
		assertEquals(1, TestEnv.store().findAll("notice_reads", "row_id", "2").size());
	}

	@Test
	public void aSessionTheServerNoLongerKnowsIsTold() {
		// A session id the server does not know must end in the expired-login toast.
		com.data.AppShare.getShare("userInfo").putString("sessionId", "gone").commit();
		Robolectric.buildActivity(ConvenientInfoActivity.class).setup();
		TestEnv.waitFor(() -> "身份已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void servicesPageAndOpenOne() {
		addRows("services", 20, "service_id", "9#", "type", "1", "service_name", "服务#", "corp_name", "丽城物业");
		ConvenientInfoActivity screen = Robolectric.buildActivity(ConvenientInfoActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.convenient_list_mylistview);
		// signed out: the login message stands over the notices, not over the tabs
		assertEquals("您还没有登录,请登录后进行查看!|点击刷新|", text(screen.findViewById(R.id.wl_loading)));
		// a finger comes after the notices' load that the screen posts 100 ms on, so one services page is asked for
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		TestEnv.touch(screen.findViewById(R.id.convenient_service_btn));
		TestEnv.waitFor(() -> count(list) == 20);
		// The first row is a default service, shown with its source and date.
		assertEquals("家政保洁|来源：丽城物业   2014-09-01|", rowText(list, 0));

		// the page loaded later is told to the list (ConvenientAdapter.setData)
		loadMore(list);
		// The 20 added services plus 2 default ones make 22.
		TestEnv.waitFor(() -> count(list) == 22);
		// The ListView counts two views beyond the 22 items.
		assertEquals(22 + 2, list.getCount());
		list.measure(0, 0);
		// Gives the list a size so that the tap on row 0 finds laid-out rows.
		list.layout(0, 0, 480, 800);

		tap(list, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		// Row 0's service id, 11, is passed as serviceId.
		assertEquals("11", open.getStringExtra("serviceId"));
		ConvenientDetailActivity detail = Robolectric.buildActivity(ConvenientDetailActivity.class, open).setup().get();
		View head = detail.findViewById(R.id.convenient_head_title);
		TestEnv.waitFor(() -> text(head).equals("家政保洁|"));
		assertEquals("来源:丽城物业2014-09-01|", text(detail.findViewById(R.id.convenient_head_down_tv)));
		Request sent = TestEnv.store().lastRequest("/rest_garden/get_service_detail");
		// The detail request is made for the community's corp_id, 281.
		assertEquals("281", sent.get("corp_id"));
	}

	@Test
	public void commonPhonesListAndATapDials() {
		// contact is the property's number, dialed from the header row.
		CommonTelActivity screen = Robolectric.buildActivity(CommonTelActivity.class,
				new Intent().putExtra("contact", "0571-88880000")).setup().get();
		ListView list = screen.findViewById(R.id.common_tel_listview);
		TestEnv.waitFor(() -> count(list) == 2);
		// Row 1 is the gate duty room, and tapping it dials that room's number.
		assertEquals("门卫值班室|0571-88880001|", rowText(list, 1));
		tap(list, 1);
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88880001", dial.getDataString());

		TestEnv.click(screen.findViewById(R.id.common_tel_contact_layout));
		assertEquals("tel:0571-88880000", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void noCommonPhonesLeaveThePropertysNumberAtHand() {
		// The phone rows come from the store's "services" list, so clearing it leaves no rows.
		TestEnv.store().list("services").clear();
		CommonTelActivity screen = Robolectric.buildActivity(CommonTelActivity.class,
				new Intent().putExtra("contact", "0571-88880000")).setup().get();
		TestEnv.waitFor(() -> text(screen.findViewById(R.id.wl_loading)).startsWith("暂无内容"));
		// The property's number still dials while the empty cover is showing.
		TestEnv.touch(screen.findViewById(R.id.common_tel_contact_layout));
		assertEquals("tel:0571-88880000", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
