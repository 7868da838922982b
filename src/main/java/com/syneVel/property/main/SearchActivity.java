/*
 * Shows the goods found for a search keyword within one corp and community, lets the user adjust
 * quantities and starts checkout. initData reads the keyword, ids and fee strings from the
 * launching Intent and runs GetSearchData on a shared thread pool. GetSearchData posts its outcome
 * to handler, which on the main thread builds a PropertyMainGridAdapter and gives it the show
 * callback. Each call of that callback replaces goodsList and recomputes the total price label.
 * The pay button saves the cart, fetches the user's house addresses and opens InventoryActivity
 * only when at least one address comes back.
 */
package com.syneVel.property.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.GoodsEntity;
import com.entity.ReceiverEntity;
import com.syneVel.main.MainPageUtil;
import com.lc.R;
import com.login.LoginActivity;
import com.landerex.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.ListUtils;
import utils.NetState;
import utils.NumberUtil;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView gridView;
	private TextView totalPriceText;
	private Button gotoPay;//去付款
	private TextView titleText;//标题
	private RelativeLayout comebackLayout;//返回按钮
	/**
	 * Stays null until a search returns a non-empty list, which is why onActivityResult checks it
	 * before use.
	 */
	PropertyMainGridAdapter adapter;
	private String keyword;//搜索关键字
	private String corpId;
	private String communityId;
	private ProgressDialog dialog;
	/**
	 * Both fee strings come unchanged from the launching Intent and are only forwarded to
	 * InventoryActivity.
	 */
	private String minFee="";
	private String deliveryFee="";
	/**
	 * Set only through the show callback, so it is null until the adapter first reports. The pay
	 * button refuses to continue when ListUtils.getSize gives zero for it.
	 */
	private ArrayList<GoodsEntity> goodsList;
	private Dialog feeDialog;
	/**
	 * The grid cell of the last item opened in the detail screen, kept so its result can be
	 * applied to that same cell.
	 */
	View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_goods_layout);
	}

	@Override
	protected void findView() {
		gridView=(GridView) findViewById(R.id.gridview);
		totalPriceText=(TextView) findViewById(R.id.total_price);
		gotoPay=(Button) findViewById(R.id.goto_pay);
		totalPriceText=(TextView) findViewById(R.id.total_price);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		
	}

	@Override
	protected void initData() {
		titleText.setText("搜索结果");
		Intent intent=getIntent();//获取搜索字符串
		keyword=intent.getStringExtra("key");//获取关键字
		corpId=intent.getStringExtra("corp_id");
		communityId=intent.getStringExtra("community_id");//获取小区ID
		minFee=intent.getStringExtra("minFee");
		deliveryFee=intent.getStringExtra("deliveryFee");
		
		//获取搜索的数据
		showLoadingProgress();
		// The network call runs off the main thread, and handler receives its result.
		Constant.THREAD_POOL_EXECUTOR.execute(new GetSearchData());
	}

	@Override
	protected void setListener() {
		gotoPay.setOnClickListener(this);
		comebackLayout.setOnClickListener(this);
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "小区即送搜索結果页");
    }
	@Override
	protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "小区即送搜索結果页");
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 22 is the request code used when the detail screen is opened from the grid. The
			// position extra falls back to 0 when absent.
			case 22:
				if(data !=null){
					GoodsEntity entity=(GoodsEntity) data.getSerializableExtra("goodsEntity");
					int position = data.getIntExtra("position", 0);
					if(adapter != null){
						adapter.validateGoods(entity, position, view);
					}
				}
				break;
			}
		}
	}

	//商品点击事件
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int poi, long id) {
			GoodsEntity entity=(GoodsEntity) parent.getItemAtPosition(poi);
			String limitFlag=entity.getXianshi_flag();
			String cuxiaoNum=entity.getGoods_can_buy();
			// Each flag is parsed as a double and truncated, so "1.0" counts as 1. Only a limited
			// item (flag 1) with zero purchasable left stays closed. For example, flag "1" with
			// goods_can_buy "0" does nothing, while flag "1" with "2" opens the detail.
			if(StringUtils.isEmpty(limitFlag) || (Double.valueOf(limitFlag).intValue()!=1) || StringUtils.isEmpty(cuxiaoNum) || (Double.valueOf(cuxiaoNum).intValue()!=0)){ // 没有限购则直接跳转;若有限购，但是cuxiaoCount!=0则跳转
				// getChildAt indexes only the visible children, so the first visible position is
				// subtracted. For example, position 10 with first visible 8 gives child 2.
				view = parent.getChildAt(poi - parent.getFirstVisiblePosition());
				Intent intent=new Intent(getApplicationContext(),PropertyGoodsDetailActivity.class);
				intent.putExtra("entity", entity);//将商品传到商品详情页面
				intent.putExtra("position", poi);
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 22);// 向下个页面传递值
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.goto_pay:
			if(!NetState.isConnectInternet(getApplicationContext())){
				Constant.showToast(getApplicationContext(),"没有检测到网络，请检查网络后重新操作!", 1000);
				return;
			}
			
			// Repeated quick taps are ignored, so one checkout does not start twice.
			if(!Constant.isFastDoubleClick()){
				String sessionId = Constant.getSessionId();
				if(StringUtils.isEmpty(sessionId)){//登录
					Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
				}else{
					// These locals come from the stored "corpInfo" preferences and shadow the
					// Intent-supplied fields, but only for the membership check.
					String corpId=AppShare.getSp("corpInfo").getString("corpId", "");
					String communityId=AppShare.getSp("corpInfo").getString("communityId", "");
					boolean isLimt=MainPageUtil.getLimit(corpId, communityId);
					if(!isLimt){
						Constant.showToast(getApplicationContext(), "您还没有加入该小区，不能下订单..",2000);
					}else{
						int size = ListUtils.getSize(goodsList);
						if(size == 0){
							Constant.showToast(getApplicationContext(),"你还未选择商品", 0);
						}else{
							stepToInventory(goodsList);
						}
					}
				}
			}
			break;
		case R.id.pub_common_titlebar_left:
			finish();
			break;
		}
	}
	
	/**跳转到确认订单页面**/
	private void stepToInventory(ArrayList<GoodsEntity> goodsList){
		// The cart is stored before the address request, so the order screen sees the current
		// selection.
		PropertyMainUtil.getInstance().setScartList(this, goodsList);//更新购物车信息
		// The dialog can be cancelled by the user, and both request callbacks dismiss it.
		dialog=ProgressDialog.show(this, "", "数据加载中，请稍后");
		dialog.setCancelable(true);
		getReiceverInfo();
	}
	
	/**获取收货地址**/
	private void getReiceverInfo(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("app_id",Constant.getAppId());
		params.addBodyParameter("corp_id",corpId);
		params.addBodyParameter("community_id",communityId);
		String url=AppShare.getSp("corpInfo").getString("url", "");
		// The endpoint is appended to the base URL held in the "corpInfo" preferences.
		url=url+"/rest_garden/get_my_house_address";
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> resp) {
					if(dialog !=null){
						dialog.dismiss();
					}
					String json = resp.result;
					// A null bundle, a false state and an empty receiver list all lead to the same
					// prompt to bind a house address. Only a non-empty list continues to the order
					// screen.
					Bundle bundle = PropertyMainUtil.getReceiverAddressJsonResult(json);
					if(bundle == null){
						Constant.showToast(getApplicationContext(), "绑定房产收货地址才能购买!", 1000);
					}else{
						boolean state = bundle.getBoolean("state");
						if(state){
							ArrayList<ReceiverEntity> receivers = (ArrayList<ReceiverEntity>) bundle.getSerializable("receivers");
							if(!ListUtils.isEmpty(receivers)){
								Intent newIntent=new Intent(getApplicationContext(),InventoryActivity.class);
								newIntent.putExtra("receivers", receivers);
								newIntent.putExtra("minFee", minFee);
								newIntent.putExtra("deliveryFee", deliveryFee);
								startActivityForResult(newIntent, 101);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}else{
								Constant.showToast(getApplicationContext(), "绑定房产收货地址才能购买!", 1000);
							}
						}else{
							Constant.showToast(getApplicationContext(), "绑定房产收货地址才能购买!", 1000);
						}
					}
				}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog !=null){
					dialog.dismiss();
				}
				Constant.showToast(getApplicationContext(), "网络连接失败,请重新尝试!", 1000);
			}
		});
	}


	//起送费点击确认事件
	class FeeOnClickListener implements android.view.View.OnClickListener{
		ArrayList<GoodsEntity> goodsList;

		public FeeOnClickListener(ArrayList<GoodsEntity> goodsList){
			this.goodsList=goodsList;
		}
		@Override
		public void onClick(View v) {
			if(feeDialog !=null){
				feeDialog.dismiss();
			}
			stepToInventory(goodsList);
		}
		
	}
	
	
	/**获取搜索产品数据**/
	private class GetSearchData implements Runnable{
		/**
		 * Obtained when the task is constructed. arg1 reports the outcome: 0 for success, 1 for a
		 * protocol error, 2 for an I/O error and 3 for a JSON error.
		 */
		private Message msg=handler.obtainMessage();
		public GetSearchData(){}

		@Override
		public void run() {
			try {
				msg.obj=PropertyMainUtil.getInstance().getSearchData(Constant.getSessionId(), Constant.getAppId(), corpId, communityId, keyword);
				msg.arg1 = 0;
			} catch (ClientProtocolException e) {
				msg.arg1=1;
			} catch (IOException e) {
				msg.arg1 = 2;
			} catch (JSONException e) {
				msg.arg1 = 3;
			}finally{
				// Sending from finally ensures the handler hears back, and so closes the loading
				// view, whichever branch ran. The reference is then cleared once the handler owns
				// the message.
				handler.sendMessage(msg);
				msg=null;
			}
		}
		
	}
	
	
	//处理搜索结果
	@SuppressWarnings("unchecked")
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every non-zero code gets the same "no content" ending. The adapter is built only
			// from a non-empty "goods_list".
			if(msg.arg1 == 0){
				HashMap<String, Object> map=(HashMap<String, Object>) msg.obj;
				ArrayList<GoodsEntity> arrayList=(ArrayList<GoodsEntity>) map.get("goods_list");//获取商品信息
				if(ListUtils.isEmpty(arrayList)){
					dissLoadingProgress("暂无内容");
				}else{
					adapter = new PropertyMainGridAdapter(SearchActivity.this, arrayList);
					// The callback is attached before the adapter reaches the grid, so total
					// updates flow back to this activity.
					adapter.setShow(show);
					gridView.setAdapter(adapter);
					dissLoadingProgress();
				}
			}else{
				dissLoadingProgress("暂无内容");
			}
		}
		
	};
	
	PropertyMainGridAdapter.Show show=new PropertyMainGridAdapter.Show() {
		@Override
		public void showTotalPrice(ArrayList<GoodsEntity> goodsList) {
			SearchActivity.this.goodsList=goodsList;
			// Amounts stay as decimal strings handled by NumberUtil, starting from "0.00", which
			// is also what an empty list displays.
			String totalPrice = "0.00";
			int size = ListUtils.getSize(SearchActivity.this.goodsList);
			for (int i = 0; i < size; i++) {
				GoodsEntity goodsEntity = SearchActivity.this.goodsList.get(i);
				String oneTotalPrice;
				String limitFlag=goodsEntity.getXianshi_flag();
				
				// Exact string "1" marks a time-limited item, and then its xianshi_discount is
				// multiplied by the count.
				if(!StringUtils.isEmpty(limitFlag) && limitFlag.equals("1")){//限时
					String limitPrice=goodsEntity.getXianshi_discount();
					oneTotalPrice = NumberUtil.multiply(limitPrice, "" + goodsEntity.getCount());
				}else{
					String disscountPrice=goodsEntity.getDiscount_price();
					// An empty discount or "0.00" falls back to the list price. For example,
					// discount "0.00", price "5.00" and count 3 multiplies "5.00" by "3".
					if(StringUtils.isEmpty(disscountPrice) || disscountPrice.equals("0.00")){
						oneTotalPrice = NumberUtil.multiply(goodsEntity.getPrice(), "" + goodsEntity.getCount());
					}else{
						oneTotalPrice = NumberUtil.multiply(disscountPrice, "" + goodsEntity.getCount());
					}
				}
				totalPrice = NumberUtil.add(totalPrice, oneTotalPrice);
			}
			totalPriceText.setText(totalPrice);
		}
	};
}
