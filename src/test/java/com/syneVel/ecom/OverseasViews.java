package com.syneVel.ecom;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lc.R;
import com.lc.TestEnv;
import com.syneVel.ecom.goodsInfo.GoodsBuyActivity;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.ecom.search.SearchEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import utils.https.HttpHelper;

/** Small helpers for the overseas shop tests. */
final class OverseasViews {

	private OverseasViews() {
	}

	/** The text of a view of the activity. */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of a view inside the row the adapter draws for the position. */
	static String row(AdapterView<?> list, int position, int id) {
		Adapter adapter = ((android.widget.ListView) list).getAdapter();
		int first = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
		// With a null convertView, the adapter builds a new row, which shows what it would draw at
		// that position.
		View v = adapter.getView(position + first, null, new FrameLayout(list.getContext()));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows of a list, header and footer not counted. */
	static int rows(android.widget.ListView list) {
		// Before the first load the adapter is null. Returning 0 then lets waitFor poll this from
		// the start.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A tap on a row (index without the header). */
	static void tapRow(android.widget.ListView list, int index) {
		// The position includes the header, but the id passed is the bare index. Idling lets the
		// started activity be recorded.
		list.performItemClick(null, index + list.getHeaderViewsCount(), index);
		TestEnv.idle();
	}

	/** The message the screen's waiting layout shows. */
	static String waiting(Activity a) {
		return ((TextView) a.findViewById(R.id.wl_loading).findViewById(R.id.waiting_text)).getText().toString();
	}

	/** The product as GoodsShowActivity loads it (get_product_item through ScartUtil). */
	static SearchEntity product(String pid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pid", pid));
		// This goes through the same request and parser as the product page, so callers get the
		// entity that page would pass on.
		String json = HttpHelper.postData("http://www.shop.example/api/product.php?method=get_product_item&rsa=K", params);
		return (SearchEntity) ScartUtil.getInstance().getJsonToGoodsShowData(json).get("search_entity");
	}

	/** Through GoodsBuyActivity: one piece of the product, bought now (the order page's intent) or put in the cart. */
	static Intent buy(String title, String pid) throws Exception {
		Intent intent = new Intent().putExtra("title", title).putExtra("goodsInfo", product(pid));
		// Nothing is changed on the buy screen, so the order uses the default spec and a quantity
		// of 1.
		GoodsBuyActivity buy = Robolectric.buildActivity(GoodsBuyActivity.class, intent).setup().get();
		TestEnv.click(buy.findViewById(R.id.goods_attr_commit_button));
		// On the cart path the buy screen closes after adding, and callers here ignore the result.
		return Shadows.shadowOf(buy).getNextStartedActivity();
	}
}
