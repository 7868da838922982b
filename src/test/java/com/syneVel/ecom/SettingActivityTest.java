/*
 * Tests the shop account screen. Order badges show counts per status, login gates the order lists
 * with request code 100, and each link row starts its screen with the expected extras. The first
 * test keeps its ActivityController, so it can take the screen through a stop and resume after
 * placing an order and see a new badge appear.
 */
package com.syneVel.ecom;

import static com.syneVel.ecom.OverseasViews.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.entity.UserInfoEntity;
import com.lc.R;
import com.lc.TestEnv;
import com.login.LoginActivity;
import com.syneVel.ecom.order.AllOrderActivity;
import com.syneVel.ecom.payment.PaymentDetailActivity;
import com.syneVel.ecom.setting.ProblemActivity;
import com.syneVel.ecom.setting.SettingActivity;
import com.syneVel.ecom.setting.collection.MyCollectionActivity;
import com.syneVel.ecom.setting.postal.PostalIdentityActivity;
import com.syneVel.ecom.setting.service.SettingInLineServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** 海外直供: my shop account, its order badges and links. */
@RunWith(TestEnv.Runner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		TestEnv.reset();
	}

	/**
	 * Returns a view's visibility; badges are checked through it because a zero count hides them.
	 */
	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void theBadgesCountTheOrdersByStatusAndANewOrderIsCounted() throws Exception {
		TestEnv.signIn("13800000001");
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = c.get();
		// The 待收货 badge showing means the order counts have loaded.
		TestEnv.waitFor(() -> shown(setting, R.id.number_3) == View.VISIBLE);
		assertEquals("1", text(setting, R.id.number_3)); // 待收货
		assertEquals("1", text(setting, R.id.number_5)); // 已完成
		// No unpaid order exists yet, so that badge is hidden.
		assertEquals(View.GONE, shown(setting, R.id.number_1));

		// A buy now intent leads straight to the payment page for one piece.
		Intent buyNow = OverseasViews.buy("立即购买", "1004");
		PaymentDetailActivity page = Robolectric.buildActivity(PaymentDetailActivity.class, buyNow).setup().get();
		TestEnv.waitFor(() -> text(page, R.id.setting_settle_acccounts_name).equals("张三"));
		TestEnv.click(page.findViewById(R.id.setting_settle_accounts_commit_button));
		TestEnv.waitFor(page::isFinishing);

		// The screen is taken through pause, stop, restart, start and resume, as when returning
		// from another screen. The wait below shows the counts are fetched again on that path.
		c.pause().stop().restart().start().resume();
		TestEnv.waitFor(() -> shown(setting, R.id.number_1) == View.VISIBLE);
		assertEquals("1", text(setting, R.id.number_1)); // 待付款
	}

	@Test
	public void theOrderListsAskForLoginThenOpenByStatus() {
		// Not signed in, so an order row must start login for a result.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TestEnv.click(setting.findViewById(R.id.state_3));
		IntentForResult login = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The screen asks for login with request code 100.
		assertEquals(100, login.requestCode);

		TestEnv.signIn("13800000001");
		// After signing in, an OK result for that login makes the screen load the counts.
		shadowOf(setting).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestEnv.waitFor(() -> shown(setting, R.id.number_3) == View.VISIBLE);
		int[] views = { R.id.state_1, R.id.state_2, R.id.state_3, R.id.state_4, R.id.state_5, R.id.person_info_dingdan_layout };
		// Each row maps to a status and title: 0 to 4 for the five states, and an empty status for
		// all orders.
		String[] status = { "0", "1", "2", "3", "4", "" };
		String[] titles = { "待付款", "待发货", "待收货", "待评价", "已完成", "全部订单" };
		for (int k = 0; k < views.length; k++) {
			TestEnv.click(setting.findViewById(views[k]));
			Intent list = shadowOf(setting).getNextStartedActivity();
			assertEquals(AllOrderActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(status[k], list.getStringExtra("status"));
			assertEquals(titles[k], list.getStringExtra("title"));
		}
	}

	@Test
	public void theFaqIdentityFavouritesAndOnlineServiceOpen() {
		TestEnv.signIn("13800000001");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TestEnv.waitFor(() -> shown(setting, R.id.number_3) == View.VISIBLE);
		int[] rows = { R.id.person_info_problem_layout, R.id.person_info_person_layout, R.id.person_info_shoucan_layout,
				R.id.person_info_online_layout };
		Class<?>[] screens = { ProblemActivity.class, PostalIdentityActivity.class, MyCollectionActivity.class,
				SettingInLineServiceActivity.class };
		Intent next = null;
		for (int k = 0; k < rows.length; k++) {
			TestEnv.click(setting.findViewById(rows[k]));
			next = shadowOf(setting).getNextStartedActivity();
			assertEquals(screens[k].getName(), next.getComponent().getClassName());
		}
		// The last start, online service, carries the user entity, whose state3 count matches the
		// 待收货 badge.
		assertEquals("1", ((UserInfoEntity) next.getSerializableExtra("entity")).getState3());

		// Tapping the special content row shows its first text.
		TestEnv.click(setting.findViewById(R.id.ecom_special_content_layout));
		assertEquals(View.VISIBLE, shown(setting, R.id.ecom_special_content_text1));
	}
}
