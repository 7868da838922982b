/*
 * Shows one category page of goods in a pull-to-refresh grid and keeps a running total price in a
 * TextView supplied by the host. Creation and every pull start propertySubData on Constant's
 * thread pool, which fetches the page JSON through PropertyMainUtil and posts it to handler.
 * handler parses the JSON, builds a PropertyMainGridAdapter and attaches the show callback, which
 * stores the adapter's list in pageMap under this page's position. getPageTotalPrice then sums
 * every page in that map. The host must call setShowView, and may share a map through setMap,
 * before any totals are computed.
 */
package com.syneVel.property.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.data.AppShare;
import com.entity.GoodsEntity;
import com.lc.R;
import com.landerex.Constant;
import com.view.WaitingLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.ListUtils;
import utils.NumberUtil;
import utils.StringUtils;

import view.pulltorefresh.PullToRefreshBase;
import view.pulltorefresh.PullToRefreshGridView;

public class SuperAwesomeCardFragment extends Fragment {

	private static final String ARG_POSITION = "position";
	/**
	 * The page index read from the arguments; it is the key under which this fragment's goods are
	 * stored in pageMap.
	 */
	private int position;
	private GridView gridView;
	private boolean isRefresh = false;
	private WaitingLayout mWaiLyout;
	private String appId, corpId, communityId, cid;
	/**
	 * Maps each page position to its goods and may be shared with other pages through setMap;
	 * showTotalPrice creates it if it is still null.
	 */
	private HashMap<Integer, ArrayList<GoodsEntity>> pageMap;
	private TextView totalPriceText;
	/**
	 * The grid cell that was last clicked, kept so onActivityResult can update it.
	 */
	View view;

	PropertyMainGridAdapter adapter;

	private PullToRefreshGridView mPullRefreshGridView;

	/**
	 * 构造方法
	 * 
	 * @param position
	 *            页数
	 * @param cid
	 *            子分类
	 * @param corpId
	 * @param communityId
	 * @param isRefresh
	 *            是否刷新
	 * @return
	 */
	public static SuperAwesomeCardFragment newInstance(int position,
			String cid, String corpId, String communityId, boolean isRefresh) {
		// The values travel in the arguments bundle so onCreate can read them back when the
		// fragment is recreated; the keys here must match the ones read there.
		SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString("cid", cid);
		b.putString("corpid", corpId);
		b.putString("communityid", communityId);
		b.putBoolean("isRefresh", isRefresh);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		isRefresh = getArguments().getBoolean("isRefresh");
		cid = getArguments().getString("cid");
		corpId = getArguments().getString("corpid");
		communityId = getArguments().getString("communityid");
		appId = AppShare.getSp("corpInfo").getString("appId", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.property_main_gridview, null);
		mPullRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.property_gridview);
		gridView = mPullRefreshGridView.getRefreshableView();
		gridView.setCacheColorHint(getResources()
				.getColor(R.color.transparent));
		gridView.setSelector(R.color.transparent);
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// A pull drops this page's entry before reloading, and the total is
						// recomputed at once so it no longer includes the old goods.
						showLoadingProgress();
						if (pageMap.containsKey(position)) {
							pageMap.remove(position);
						}
						getPageTotalPrice();
						isRefresh = true;
						Constant.THREAD_POOL_EXECUTOR.execute(new propertySubData(
								appId, corpId, communityId, cid));
					}
				});
		gridView.setOnItemClickListener(itemClickListener);
		mWaiLyout = (WaitingLayout) view.findViewById(R.id.wl_loading);
		// The inflated layout is wrapped in a full-size FrameLayout, which becomes the fragment's
		// root view.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		fl.addView(view);
		showLoadingProgress();
		// When the fragment is built with isRefresh set, every cached page is cleared, not only
		// this one, so the shared total restarts from whatever pages report again.
		if (isRefresh && pageMap != null) {
			pageMap.clear();
		}
		Constant.THREAD_POOL_EXECUTOR.execute(new propertySubData(appId, corpId,
				communityId, cid));
		return fl;
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The pull indicator is stopped for every reply, success or not. arg1 is not read
			// here, so the outcome depends on what the parser returns for obj.
			mPullRefreshGridView.onRefreshComplete();
			String result = (String) msg.obj;
			HashMap<String, Object> map = PropertyMainUtil
					.getPropertyMainSubJsonResult(result);
			if (map != null) {
				ArrayList<GoodsEntity> goodsList = (ArrayList<GoodsEntity>) map
						.get("goods_list");
				if (!ListUtils.isEmpty(goodsList)) {
					// A new adapter is built on each load, replacing the previous adapter and its
					// callback target.
					adapter = new PropertyMainGridAdapter(getActivity(),
							goodsList);
					adapter.setShow(show);
					gridView.setAdapter(adapter);
					dissLoadingProgress();
				} else {
					// An empty goods list and a null map both replace the spinner with the
					// no-goods message.
					dissLoadingProgress("该分类暂无商品!");
				}
			} else {
				dissLoadingProgress("该分类暂无商品!");
			}
		}

	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View views, int position,
				long id) {
			GoodsEntity entity = (GoodsEntity) parent.getItemAtPosition(position);
			// getChildAt counts only the visible children. The view is kept so onActivityResult can
			// update that cell.
			view = parent.getChildAt(position - parent.getFirstVisiblePosition());
			String limitFlag = entity.getXianshi_flag();
			String cuxiaoNum = entity.getGoods_can_buy();
			// Opens the details unless the item is a limited-time offer with nothing left. For
			// example, xianshi_flag "1" with goods_can_buy "0" blocks the tap, while flag "1" with
			// "3" left, or flag "0", opens it. The values are parsed as doubles first, so "1.0"
			// counts as 1.
			if (StringUtils.isEmpty(limitFlag)
					|| Double.valueOf(limitFlag).intValue() != 1
					|| StringUtils.isEmpty(cuxiaoNum)
					|| Double.valueOf(cuxiaoNum).intValue() != 0) {
				view = parent.getChildAt(position - parent.getFirstVisiblePosition());
				Intent intent = new Intent(getActivity(), PropertyGoodsDetailActivity.class);
				intent.putExtra("entity", entity);
				intent.putExtra("position", position);
				intent.putExtra("flag", 1);
				// onActivityResult matches request code 22. The flag value 1 and the position are
				// passed so the detail screen can return the row.
				startActivityForResult(intent, 22);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};

	PropertyMainGridAdapter.Show show = new PropertyMainGridAdapter.Show() {
		@Override
		public void showTotalPrice(ArrayList<GoodsEntity> list) {
			if (pageMap == null)
				pageMap = new HashMap<Integer, ArrayList<GoodsEntity>>();
			// Uses the outer field explicitly because the key must be the fragment's page index,
			// not an item position.
			pageMap.put(SuperAwesomeCardFragment.this.position, list);
			getPageTotalPrice();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 from the details screen reloads this page's data from the server.
		if (requestCode == 22 && resultCode == 100) {
			Constant.THREAD_POOL_EXECUTOR.execute(new propertySubData(appId, corpId,
					communityId, cid));
		}
		// RESULT_OK with data updates one cell in place: the returned entity and position go to
		// the adapter together with the cell view saved at click time.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 22:
				if (data != null) {
					GoodsEntity entity = (GoodsEntity) data
							.getSerializableExtra("goodsEntity");
					int position = data.getIntExtra("position", 0);
					if (adapter != null)
						adapter.validateGoods(entity, position, view);
				}
				break;

			default:
				break;
			}
		}
	}

	private class propertySubData implements Runnable {

		/**
		 * Obtained when the task is created; run fills it, sends it once and then drops the
		 * reference.
		 */
		private Message msg = handler.obtainMessage();
		private String corpId, appId, communityId, cid;

		public propertySubData(String appId, String corpId,
				String communityId, String cid) {
			super();
			this.corpId = corpId;
			this.appId = appId;
			this.communityId = communityId;
			this.cid = cid;
		}

		@Override
		public void run() {
			try {
				// arg1 records 0 for success and 1, 2 or 3 for a protocol, I/O or JSON error; on
				// error obj stays unset.
				String result = PropertyMainUtil.getInstance().getSubPageData(
						appId, corpId, communityId, cid);
				msg.obj = result;
				msg.arg1 = 0;
			} catch (ClientProtocolException e) {
				msg.arg1 = 1;
			} catch (IOException e) {
				msg.arg1 = 2;
			} catch (JSONException e) {
				msg.arg1 = 3;
			} finally {
				handler.sendMessage(msg);
				msg = null;
			}
		}

	}

	public WaitingLayout showLoadingProgress() {
		if (mWaiLyout != null) {
			mWaiLyout.show();
		}
		return mWaiLyout;
	}

	public void dissLoadingProgress() {
		if (mWaiLyout != null) {
			mWaiLyout.dissmis();
		}
	}

	/**
	 * An empty message only hides the spinner. Any other text keeps the loading view up, showing
	 * that text with the no-goods image.
	 */
	public void dissLoadingProgress(String msg) {
		if (TextUtils.isEmpty(msg)) {
			this.dissLoadingProgress();
		} else if (mWaiLyout != null) {
			mWaiLyout.showMessage(msg, R.drawable.btn_nogoods);
		}
	}

	/**
	 * 计算页总金额
	 */
	public void getPageTotalPrice() {
		// Starts from "0.00" and adds every item on every page in pageMap, with NumberUtil doing
		// the string arithmetic.
		String pageTotalPrice = "0.00";
		Iterator<Map.Entry<Integer, ArrayList<GoodsEntity>>> iterator = pageMap
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, ArrayList<GoodsEntity>> entry = iterator.next();
			ArrayList<GoodsEntity> goodsList = entry
					.getValue();

			for (int i = 0; i < goodsList.size(); i++) {
				GoodsEntity entity = goodsList.get(i);
				String limitFlag = entity.getXianshi_flag();
				String oneTotalPrice;
				// 1.如果限时抢购
				if (!StringUtils.isEmpty(limitFlag)
						&& limitFlag.equals("1")) {
					String limitPrice = entity.getXianshi_discount();
					oneTotalPrice = NumberUtil.multiply(limitPrice,
							entity.getCount() + "");
				}
				// 2.现在价钱
				else {
					String disscountPrice = entity.getDiscount_price();// 优惠价
					if (!StringUtils.isEmpty(disscountPrice)
							&& !disscountPrice.equals("0.00")) {
						oneTotalPrice = NumberUtil.multiply(disscountPrice,
								entity.getCount() + "");
					} else {
						oneTotalPrice = NumberUtil.multiply(entity.getPrice(),
								entity.getCount() + "");
					}
				}
				pageTotalPrice = NumberUtil.add(pageTotalPrice, oneTotalPrice);
			}
		}
		// Relies on setShowView having been called first; the TextView belongs to the host.
		totalPriceText.setText(pageTotalPrice);
	}

	public void setShowView(TextView totalPriceText) {
		this.totalPriceText = totalPriceText;
	}

	public void setMap(HashMap<Integer, ArrayList<GoodsEntity>> pageMap) {
		this.pageMap = pageMap;
	}

}
