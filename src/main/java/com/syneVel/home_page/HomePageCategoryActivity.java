/*
 * Lists the categories the server offers that the home page does not already show, so the user can
 * add one. initData shows a progress indicator and posts the request. onSuccess filters the server
 * list against the categories from HomePageUtil.getCategoryList, then either fills the ListView or
 * dismisses the indicator with a message. Tapping a row sends the chosen HomePageEntity in a
 * HOME_PAGE_NOTICE broadcast and closes the screen.
 */
package com.syneVel.home_page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.entity.HomePageEntity;
import com.lc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 
 * 描述：添加知之分类, 列出主页还没有的分类, 选中后发广播home.page.notice
 * 
 */
public class HomePageCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_category_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		listView = (ListView) findViewById(R.id.home_page_category_listview);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		titleText.setText("添加分类");
		// The progress indicator stays up until one of the request callbacks calls
		// dissLoadingProgress.
		showLoadingProgress();
		getCategoryList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.pub_common_titlebar_left) {
			finish();
		}
	}

	/** 获取全部分类, 去掉主页已有的 */
	private void getCategoryList() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/api/owner.php?method=zhizhi_page_type&rsa=YOUR_RSA_KEY", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both lists are built inside the callback, so the home page's current categories
				// are read when the response arrives, not when the request is sent.
				ArrayList<HomePageEntity> categoryList = HomePageUtil.getCategoryForHomePage(responseInfo.result);
				ArrayList<HomePageEntity> homeList = HomePageUtil.getCategoryList(getApplicationContext());
				ArrayList<HomePageEntity> otherList = new ArrayList<HomePageEntity>();
				// A null or empty server list leaves otherList empty, which is reported the same
				// way as every category already being present.
				if (!ListUtils.isEmpty(categoryList)) {
					for (HomePageEntity entity : categoryList) {
						if (!hasCategory(homeList, entity)) {
							otherList.add(entity);
						}
					}
				}
				if (ListUtils.isEmpty(otherList)) {
					dissLoadingProgress("暂无可添加的分类");
				} else {
					listView.setAdapter(new CategoryAdapter(getApplicationContext(), otherList));
					dissLoadingProgress();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Any request failure ends with the timeout message and leaves the ListView
				// without an adapter.
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}

	/** 主页是否已有该分类(按标题) */
	private boolean hasCategory(ArrayList<HomePageEntity> homeList, HomePageEntity entity) {
		// Matches by title only, and a home entry whose type is "-1" never counts. If the home
		// page holds title A only with type "-1", a server category titled A is still offered.
		for (HomePageEntity homeEntity : homeList) {
			if (StringUtils.getNoEmpty(homeEntity.getTitle()).equals(StringUtils.getNoEmpty(entity.getTitle()))
					&& !"-1".equals(homeEntity.getType())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition reads through CategoryAdapter.getItem, so the position maps straight
		// into the filtered otherList.
		HomePageEntity entity = (HomePageEntity) parent.getItemAtPosition(position);
		Intent intent = new Intent(HomePageMainActivity.HOME_PAGE_NOTICE);
		intent.putExtra("homepageEntity", entity);
		// The entity goes out as a Serializable extra under "homepageEntity", and finish follows
		// right away.
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Adapter over the filtered categories. Each row shows the title and loads the picture URL
	 * through the ImageLoader singleton; views are recycled, but the two child views are looked up
	 * on every call.
	 */
	class CategoryAdapter extends BaseAdapter {
		private ArrayList<HomePageEntity> list;
		private LayoutInflater inflater;

		public CategoryAdapter(Context context, ArrayList<HomePageEntity> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.home_page_category_item, null);
			}
			HomePageEntity entity = list.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.home_page_category_item_text);
			ImageView image = (ImageView) convertView.findViewById(R.id.home_page_category_item_image);
			text.setText(StringUtils.getNoEmpty(entity.getTitle()));
			ImageLoader.getInstance().displayImage(entity.getPic(), image);
			return convertView;
		}
	}
}
