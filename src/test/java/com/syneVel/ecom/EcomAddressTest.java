/*
 * Drives the overseas shop's delivery-address screens under Robolectric: the address list, the add
 * and edit form with its region wheels, and the form's field checks. Each test asserts what
 * reaches the toast, the result intent and the recorded store. The list and the form are built as
 * separate activities. The intent the list started is reused to build the form, and the form's
 * RESULT_OK is handed back to the list with receiveResult, which is what makes the list reload.
 * The last test edits an address while an order page is open and checks that the page shows the
 * new number.
 */
package com.syneVel.ecom;

import static com.syneVel.ecom.OverseasViews.row;
import static com.syneVel.ecom.OverseasViews.rows;
import static com.syneVel.ecom.OverseasViews.tapRow;
import static com.syneVel.ecom.OverseasViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.ecom.entity.PayAddressEntity;
import com.syneVel.ecom.payment.PaymentAddressActivity;
import com.syneVel.ecom.payment.PaymentAddressInfoActivity;
import com.syneVel.ecom.payment.PaymentDetailActivity;
import com.syneVel.ecom.payment.PaymentUtil;
import com.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 海外直供: the delivery addresses, their region wheels and checks. */
@RunWith(TestEnv.Runner.class)
public class EcomAddressTest {

	@Before
	public void setUp() {
		// Every test starts from a reset environment with a signed-in user; the list tests then
		// expect exactly one address to load.
		TestEnv.reset();
		session = TestEnv.signIn("13800000001");
	}

	/**
	 * Kept from the sign-in and passed as the session argument to PaymentUtil.getUserAddressList
	 * in the last test.
	 */
	private String session;
	/**
	 * Set by the two list tests and read by rowView, which has no list argument of its own.
	 */
	private ListView listView;

	/**
	 * Writes straight into the EditText with the given id on activity a; a view of another type
	 * with that id would throw ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void anAddressIsAddedWithTheRegionWheels() {
		// isBuy true with addressId "1" opens the list in choosing mode with address 1 as the
		// current one, so row 0 carries the current marker.
		Intent intent = new Intent().putExtra("isBuy", true).putExtra("addressId", "1");
		PaymentAddressActivity list = Robolectric.buildActivity(PaymentAddressActivity.class, intent).setup().get();
		listView = (ListView) list.findViewById(R.id.ecom_payment_address_listview);
		TestEnv.waitFor(() -> rows(listView) == 1);
		assertEquals("当前", row(listView, 0, R.id.ecom_address_item_default));
		// The title bar's right button starts the add form for a result; the intent it sent is
		// taken back so the form is built with the same extras.
		TestEnv.click(list.findViewById(R.id.pub_common_titlebar_right));
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;

		PaymentAddressInfoActivity info = Robolectric.buildActivity(PaymentAddressInfoActivity.class, add).setup().get();
		assertEquals("新增收货地址", text(info, R.id.title_text));
		type(info, R.id.property_payment_address_info_name_edit, "李雷");
		// Tapping the region field opens a dialog; the two wheels are set by index and the
		// dialog's right header button confirms, writing province and city into the field.
		TestEnv.click(info.findViewById(R.id.property_payment_address_info_address_edit));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.property_payment_address_info_region_wheel_1)).setCurrentItem(1);
		((WheelView) dialog.findViewById(R.id.property_payment_address_info_region_wheel_2)).setCurrentItem(2);
		TestEnv.click(dialog.findViewById(R.id.select_area_head_rightButton));
		assertEquals("广东省东莞市", text(info, R.id.property_payment_address_info_address_edit));
		type(info, R.id.property_payment_address_info_area_edit, "东城路1号");
		type(info, R.id.property_payment_address_info_mobile_edit, "13900000000");
		TestEnv.click(info.findViewById(R.id.property_payment_address_info_commit_button));
		TestEnv.waitFor(info::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The saved row is looked up by recipient name; city and area are stored as codes, not as
		// names.
		Map<String, Object> stored = TestEnv.store().find("ecom_addresses", "username", "李雷");
		assertEquals("23", stored.get("city"));
		assertEquals("0", stored.get("area")); // 东莞市 has no districts

		// Returning RESULT_OK with the same intent makes the list reload. Row 1 is the new
		// address, after the one already there, shown as the region, a space, then the street.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		TestEnv.waitFor(() -> rows(listView) == 2);
		assertEquals("广东省东莞市 东城路1号", row(listView, 1, R.id.ecom_address_item_address));
	}

	@Test
	public void anAddressIsEditedDeletedAndChosen() {
		Intent intent = new Intent().putExtra("isBuy", true).putExtra("addressId", "1");
		PaymentAddressActivity list = Robolectric.buildActivity(PaymentAddressActivity.class, intent).setup().get();
		listView = (ListView) list.findViewById(R.id.ecom_payment_address_listview);
		TestEnv.waitFor(() -> rows(listView) == 1);

		// edit: the form opens filled in, a landline replaces the mobile
		rowView(0).findViewById(R.id.ecom_address_item_edit).performClick();
		// The row's edit button starts the form for a result; built from that intent, the form
		// opens prefilled, and trim() allows for padding around the street.
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		PaymentAddressInfoActivity info = Robolectric.buildActivity(PaymentAddressInfoActivity.class, edit).setup().get();
		assertEquals("天河路100号", text(info, R.id.property_payment_address_info_area_edit).trim());
		// Clearing the mobile and filling the landline checks that one of the two is enough; the
		// stored tel column then holds the landline.
		type(info, R.id.property_payment_address_info_mobile_edit, "");
		type(info, R.id.property_payment_address_info_telephone_edit, "020-87654321");
		TestEnv.click(info.findViewById(R.id.property_payment_address_info_commit_button));
		TestEnv.waitFor(info::isFinishing);
		assertEquals("020-87654321", TestEnv.store().find("ecom_addresses", "address_id", "1").get("tel"));
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
		// The row count stays 1 after an edit, so the wait is on the phone column changing
		// instead.
		TestEnv.waitFor(() -> "020-87654321".equals(row(listView, 0, R.id.ecom_address_item_phone)));

		// choose: the order page gets the address, the landline as "telphone"
		tapRow(listView, 0);
		// In choosing mode a row tap finishes the list and returns the chosen addressId and phone
		// in the result intent.
		assertTrue(list.isFinishing());
		Intent chosen = shadowOf(list).getResultIntent();
		assertEquals("1", chosen.getStringExtra("addressId"));
		assertEquals("020-87654321", chosen.getStringExtra("telphone"));

		// delete, after the confirmation
		rowView(0).findViewById(R.id.ecom_address_item_delete).performClick();
		// Delete asks first; only the positive button of that dialog removes both the row and the
		// stored record.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.waitFor(() -> rows(listView) == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(TestEnv.store().find("ecom_addresses", "address_id", "1"));
	}

	/**
	 * Builds a fresh row view from the adapter instead of taking an on-screen child, so its
	 * buttons can be clicked without the ListView having laid out; the FrameLayout only serves as
	 * the parent.
	 */
	private View rowView(int position) {
		return listView.getAdapter().getView(position, null, new FrameLayout(listView.getContext()));
	}

	@Test
	public void theFormChecksEachFieldInTurnAndTheRegionIsRequiredByTheServer() {
		// Built with no intent, so the form is in add mode with every field empty.
		PaymentAddressInfoActivity info = Robolectric.buildActivity(PaymentAddressInfoActivity.class).setup().get();
		View commit = info.findViewById(R.id.property_payment_address_info_commit_button);
		// Each step is "field:value" to type, or empty to type nothing; a non-empty second element
		// is the toast expected after commit. Traced: no name gives the missing-recipient toast,
		// one character the 2-15 length toast, then the address, then at least one phone, then
		// each format check in turn.
		String[][] steps = {
				{ "", "收货人不能为空" },
				{ "name:李", "收货人姓名长度在2-15位字符之间!" },
				{ "name:李雷", "地址不能为空" },
				{ "detail:东城路1号", "手机号码和电话号码至少填写一个" },
				{ "mobile:12345", "手机号码格式不正确" },
				{ "mobile:13900000000", "" },
				{ "tel:12", "固定电话号码格式不正确" },
				{ "tel:", "" },
				{ "zip:012345", "邮政编码格式不正确" },
				{ "zip:510000", "" },
				{ "email:li@", "邮箱地址格式不正确" } };
		for (String[] step : steps) {
			if (step[0].contains(":")) {
				// The name before the colon picks the EditText id, and any name not listed falls
				// to the email field; the value after the colon is typed, so "tel:" clears the
				// landline.
				String field = step[0].substring(0, step[0].indexOf(':'));
				int id = field.equals("name") ? R.id.property_payment_address_info_name_edit
						: field.equals("detail") ? R.id.property_payment_address_info_area_edit
						: field.equals("mobile") ? R.id.property_payment_address_info_mobile_edit
						: field.equals("tel") ? R.id.property_payment_address_info_telephone_edit
						: field.equals("zip") ? R.id.property_payment_address_info_zip_edit
						: R.id.property_payment_address_info_email_edit;
				type(info, id, step[0].substring(step[0].indexOf(':') + 1));
			}
			// Steps with an empty message skip the commit, so a now-valid value is only checked
			// implicitly, by the next failing step getting past it.
			if (!step[1].isEmpty()) {
				TestEnv.click(commit);
				assertEquals(step[1], ShadowToast.getTextOfLatestToast());
			}
		}
		// all filled in but no region chosen: the form sends none, the stand-in refuses
		type(info, R.id.property_payment_address_info_email_edit, "li@mail.example");
		// With every field valid but no region chosen, the request goes out and the refusal
		// arrives asynchronously as a toast, hence the wait.
		TestEnv.click(commit);
		TestEnv.waitFor(() -> "请选择所在地区".equals(ShadowToast.getTextOfLatestToast()));
		// The last add_user_address request carried province as an empty string, not left out.
		assertEquals("", TestEnv.store().lastRequest("/api/user.php?method=add_user_address").get("province"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void anEditedLandlineReachesTheOrderPage() throws Exception {
		// Opens the order page for a buy-now of product 1004 and waits until it shows the
		// signed-in user's mobile.
		Intent buy = OverseasViews.buy("立即购买", "1004");
		PaymentDetailActivity page = Robolectric.buildActivity(PaymentDetailActivity.class, buy).setup().get();
		TestEnv.waitFor(() -> text(page, R.id.setting_settle_acccounts_mobile).equals("13800000001"));

		// The first address comes from PaymentUtil with the session from setUp; passed as the
		// entity extra with isModify, it opens the form in edit mode without going through the
		// list.
		ArrayList<PayAddressEntity> mine = (ArrayList<PayAddressEntity>) PaymentUtil.getInstance()
				.getUserAddressList(session).getSerializable("addressList");
		PayAddressEntity entity = mine.get(0);
		Intent edit = new Intent().putExtra("isModify", true).putExtra("isBuy", true).putExtra("addressId", "1")
				.putExtra("entity", entity);
		PaymentAddressInfoActivity info = Robolectric.buildActivity(PaymentAddressInfoActivity.class, edit).setup().get();
		type(info, R.id.property_payment_address_info_mobile_edit, "");
		type(info, R.id.property_payment_address_info_telephone_edit, "020-87654321");
		TestEnv.click(info.findViewById(R.id.property_payment_address_info_commit_button));
		// Checked straight after the click with no wait, so the order page already shows the
		// landline by the time commit returns.
		assertEquals("020-87654321", text(page, R.id.setting_settle_acccounts_mobile));
	}
}
