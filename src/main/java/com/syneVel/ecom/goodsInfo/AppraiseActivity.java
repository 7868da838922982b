/*
 * Shows one product's reviews in a paged pull-to-refresh list that can be filtered by grade.
 * initData reads the product id from the intent and starts the first load; pull-down, the four
 * filter tabs and pull-up all call loadData, which POSTs product id, grade, offset and page size
 * and hands the parsed map to showData. The shared fields firstLoad and locationCount tell
 * showData whether to replace the adapter or append to it, and which list indicator to stop.
 * initData uses views found in findView, so it needs findView to have run first.
 */
package com.syneVel.ecom.goodsInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.syneVel.ecom.scart.AppraiseEntity;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.ecom.search.SearchEntity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ListUtils;
import utils.MapUtils;
import utils.NumberUtil;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;

/**
 * 查看商品的评价
 */
public class AppraiseActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	
	/**
	 * Read from the "product_id" intent extra in initData and sent as "pid" with every request.
	 */
	private String pid;//产品id
	
	/**
	 * The tab handlers set this before each load; showData reads this field, not the request's
	 * grade, to pick which count labels to update.
	 */
	private String grade = "";//等级分类,空表示全部,p表示好评,m表示中评,n表示差评
	
	private Context context;
    TextView titleText;
    RelativeLayout comebackLayout;
    private XListView listView;
    private MyAdapter adapter;
    private LayoutInflater inflater;
    
    private TextView allAppraise;//全部评论
    private LinearLayout allAppraiseLayout;//全部评论布局
    private LinearLayout goodAppraise;//好评布局
    private LinearLayout middAppraise;//中评布局
    private LinearLayout badAppraise;//差评布局
    
    private TextView good_appraise_num;//好评数量
    private TextView middle_appraise_num;//中评数量
    private TextView bad_appraise_num;//差评数量
    
    private String allAppraiseNum;//总的评论数
    
    /**
     * Page size sent to the server; onLoadMore, onFailure and the last-page check in showData use
     * a literal 20, so all four must change together.
     */
    private String count = "20";
    private int locationCount = 0;//当前位置,表示从第几条数据开始取,默认为0

	/**
	 * True makes showData replace the list and stop the refresh header; false makes it append and
	 * stop the load-more footer.
	 */
	private boolean firstLoad = false;//是否为第一次加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appraise_goods_layout);
		
	}
	@Override
	protected void findView() {
		context = this;
		inflater = LayoutInflater.from(context);
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		listView = (XListView) findViewById(R.id.listView);
		
		allAppraise = (TextView) findViewById(R.id.all_appraise);
		allAppraiseLayout = (LinearLayout) findViewById(R.id.all_appraise_layout);
		goodAppraise = (LinearLayout) findViewById(R.id.good_appraise);
		middAppraise = (LinearLayout) findViewById(R.id.middle_appraise);
		badAppraise = (LinearLayout) findViewById(R.id.bad_appraise);
		
		good_appraise_num = (TextView) findViewById(R.id.good_appraise_num);
		middle_appraise_num = (TextView) findViewById(R.id.midd_appraise_num);
		bad_appraise_num = (TextView) findViewById(R.id.bad_appraise_num);
		
	}

	@Override
	protected void initData() {
		pid = getIntent().getStringExtra("product_id");
		
		titleText.setText("累计评价");
		
		// The append branch in showData uses the adapter a fresh load creates, so the first
		// request always runs with firstLoad true.
		firstLoad = true;
		showLoadingProgress();
		loadData(grade);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		allAppraiseLayout.setOnClickListener(this);
		goodAppraise.setOnClickListener(this);
		middAppraise.setOnClickListener(this);
		badAppraise.setOnClickListener(this);
		listView.setXListViewListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		StatService.onPageStart(this, "海外直供商品评价页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPageEnd(this, "海外直供商品评价页");
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		firstLoad = true;
		// Pull-down restarts from the first row while keeping the current grade filter.
		locationCount = 0;
		loadData(grade);
	}
	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		firstLoad = false;
		// Advances the offset one page: 0, 20, 40 and so on. An empty page leaves it advanced; a
		// failed one moves it back.
		locationCount += 20;
		loadData(grade);
	}
	/**
	 * 加载所有的评论,grade为空
	 * 加载所有的好评,grade为p
	 * 加载所有的中评,grade为m
	 * 加载所有的差评,grade为n
	 */
	private void loadData(final String grade){
		String url = "http://shop.example/api/product.php?method=get_product_evaluate&rsa=YOUR_RSA_KEY";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		// Together with location_count and count these page the results, e.g. offset 40 and count
		// 20 asks for rows 40 to 59.
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("grade", grade);
		params.addBodyParameter("location_count", String.valueOf(locationCount));
		params.addBodyParameter("count", count);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response is parsed with the grade captured at call time into a map that
				// showData reads by the keys "state", "entity" and "errMsg".
				String result = responseInfo.result;
				HashMap<String, Object> map =
						ScartUtil.getInstance().getJsonToAppraiseData(grade, result);
				showData(map);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Constant.showNetToast(R.string.net_connect_msg, getBaseContext());
				// A failed fresh load only stops the header; a failed page rolls the offset back,
				// e.g. 40 back to 20, so the next pull-up asks for the same page again.
				if(firstLoad){
					listView.stopRefresh();
				}else{
					locationCount -= 20;
					listView.stopLoadMore();
				}
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}
	private void showData(HashMap<String, Object> result){
		// A null or empty map ends a fresh load with the "暂无内容" message and ends paging by
		// disabling pull-up.
		if(MapUtils.isEmpty(result)){
			if(firstLoad){
				dissLoadingProgress("暂无内容");
			}else{
				listView.setPullLoadEnable(false);
			}
		}else{
			// Any non-empty map must carry a Boolean under "state", since it is unboxed here.
			boolean state = (Boolean) result.get("state");
			if(state){
				SearchEntity entity = (SearchEntity) result.get("entity");
				if(entity == null){
					if(firstLoad)
						dissLoadingProgress("暂无内容");
					else
						listView.setPullLoadEnable(false);
				}else{
					// The all-reviews load refreshes every count and sets the total from nested
					// NumberUtil.add calls over the good, middle and bad counts; a filtered load
					// only refreshes its own count and leaves the total from the last all-reviews
					// load.
					if(grade.equals("")){
						allAppraiseNum = NumberUtil.add(
							NumberUtil.add(entity.getP_count(), entity.getM_count()
						), entity.getN_count());
						
						allAppraise.setText(this.allAppraiseNum);
						good_appraise_num.setText(entity.getP_count());
						middle_appraise_num.setText(entity.getM_count());
						bad_appraise_num.setText(entity.getN_count());
					}else if(grade.equals("p")){
						good_appraise_num.setText(entity.getP_count());
					}else if(grade.equals("m")){
						middle_appraise_num.setText(entity.getM_count());
					}else if(grade.equals("n")){
						bad_appraise_num.setText(entity.getN_count());
					}

					ArrayList<AppraiseEntity> lists = entity.getLists();
					// A short page means the end: 13 rows disables pull-up, while exactly 20 keeps
					// it on, and a following empty page then adds nothing.
					if(ListUtils.getSize(lists) < 20){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					
					if(firstLoad){
						// On a fresh load with no rows, an empty adapter replaces the old one, so
						// only the "暂无内容" message is shown.
						if(ListUtils.isEmpty(lists)){
							adapter = new MyAdapter(new ArrayList<AppraiseEntity>());
							listView.setAdapter(adapter);
							dissLoadingProgress("暂无内容");
							listView.stopRefresh();
						}else{
							adapter = new MyAdapter(lists);
							listView.setAdapter(adapter);
							
							dissLoadingProgress();
							// An error leaves the pull-to-refresh header to the other calls.
							listView.stopRefresh();
						}
					}else{
						// An empty page appends nothing and the offset stays advanced.
						if(!ListUtils.isEmpty(lists)){
							adapter.setData(lists);
							adapter.notifyDataSetChanged();
						}
						listView.stopLoadMore();
					}
				}
			}else{
				// A failed state shows the server's "errMsg" only on a fresh load; during paging
				// it just stops further pull-up.
				if(firstLoad){
					String message = (String) result.get("errMsg");
					dissLoadingProgress(message);
				}else{
					listView.setPullLoadEnable(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			
			onBackPressed();
			
		} else if (id == R.id.all_appraise_layout) {
			// Each tab highlights itself with pingjia_button_b, resets the others to
			// pingjia_button_a, then restarts from offset 0 with firstLoad set so the list is
			// replaced, not appended to.
			allAppraiseLayout.setBackgroundResource(R.drawable.pingjia_button_b);
			goodAppraise.setBackgroundResource(R.drawable.pingjia_button_a);
			middAppraise.setBackgroundResource(R.drawable.pingjia_button_a);
			badAppraise.setBackgroundResource(R.drawable.pingjia_button_a);
			
			grade = "";
			firstLoad = true;
			locationCount = 0;
			loadData(grade);
		} else if (id == R.id.good_appraise) {
			allAppraiseLayout.setBackgroundResource(R.drawable.pingjia_button_a);
			goodAppraise.setBackgroundResource(R.drawable.pingjia_button_b);
			middAppraise.setBackgroundResource(R.drawable.pingjia_button_a);
			badAppraise.setBackgroundResource(R.drawable.pingjia_button_a);
			
			grade = "p";
			firstLoad = true;
			locationCount = 0;
			loadData(grade);
		} else if (id == R.id.middle_appraise) {
			allAppraiseLayout.setBackgroundResource(R.drawable.pingjia_button_a);
			goodAppraise.setBackgroundResource(R.drawable.pingjia_button_a);
			middAppraise.setBackgroundResource(R.drawable.pingjia_button_b);
			badAppraise.setBackgroundResource(R.drawable.pingjia_button_a);
			
			grade = "m";
			firstLoad = true;
			locationCount = 0;
			loadData(grade);
		} else if (id == R.id.bad_appraise) {
			allAppraiseLayout.setBackgroundResource(R.drawable.pingjia_button_a);
			goodAppraise.setBackgroundResource(R.drawable.pingjia_button_a);
			middAppraise.setBackgroundResource(R.drawable.pingjia_button_a);
			badAppraise.setBackgroundResource(R.drawable.pingjia_button_b);
			
			grade = "n";
			firstLoad = true;
			locationCount = 0;
			loadData(grade);
		}
	}
	
	
	/**
	 * Adapter over the list it is given: it keeps that list, and setData appends into it, so it
	 * owns and grows it.
	 */
	private class MyAdapter extends BaseAdapter{

		private ArrayList<AppraiseEntity> lists;
		
		public MyAdapter(ArrayList<AppraiseEntity> lists) {
			this.lists = lists;
		}
		public void setData(ArrayList<AppraiseEntity> list){
			// Appending keeps earlier pages, so rows build up in server order across load-more
			// calls.
			lists.addAll(list);
		}
		@Override
		public int getCount() {
			return lists.size();
		}
		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position is used.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag; a
			// reused row takes the cached views back from its tag.
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.appraise_item, null);
				holder.username = (TextView) convertView.findViewById(R.id.ecom_apprise_username_text);
				holder.msg = (TextView) convertView.findViewById(R.id.ecom_apprise_content_text);
				holder.date = (TextView) convertView.findViewById(R.id.ecom_apprise_time_text);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ecom_apprise_ratingbar);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			AppraiseEntity entity = (AppraiseEntity) getItem(position);
			holder.username.setText(entity.getUsername());
			holder.msg.setText(entity.getMsg());
			holder.date.setText(entity.getAtime());
			
			// The review grade string sets the stars: empty gives 0, otherwise it is parsed as a
			// float, e.g. "4" gives 4.0; a non-numeric value makes parseFloat throw
			// NumberFormatException.
			String grade = entity.getGrade();
			if(StringUtils.isEmpty(grade))
				holder.ratingBar.setRating(0);
			else
				holder.ratingBar.setRating(Float.parseFloat(grade));
			return convertView;
		}
		
	}
	/**
	 * Caches one row's four views so getView skips repeated findViewById calls on recycled rows.
	 */
	private class ViewHolder{
		private TextView username;
		private TextView msg;
		private TextView date;
		private RatingBar ratingBar;
	}
	
}
