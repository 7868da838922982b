/*
 * Shows one goods item: a swipeable image banner with dot indicators, the name, price, stock, a
 * quantity stepper and an HTML description in a WebView. The intent extra "flag" picks the source.
 * When it is 0, the item is fetched from the server by "pid" and the submit button is hidden;
 * otherwise a GoodsEntity passed in the intent is used. Either way, initView and initWebView then
 * fill the views from the shared entity field. The stepper edits count, capped by stock and, for
 * promoted items, by a purchase limit; submit writes count back into entity and returns it as
 * RESULT_OK.
 */
package com.syneVel.property.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.GoodsEntity;
import com.syneVel.main.BannerAdapter;
import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.landerex.ChildViewPager;
import com.landerex.Constant;
import com.landerex.ScrollViewExtend;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest.HttpMethod;

public class PropertyGoodsDetailActivity extends BaseActivity {
	/* private variables */
	private RelativeLayout comebackLayout; // return back button
	private TextView titleText; // title text view

	private ImageView promotionLogImage; // promotion flag image
	private TextView goodsNameTxt; // goods name text view
	private TextView goodsCurrPriceTxt; // current price
	private TextView goodsPrevPriceTxt; // prev price
	private TextView storageTxt; // storage
	private Button reduceNumBtn;
	private Button increaceNumBtn;
	private TextView buyNumTxt;
	private Button submitGoodsBtn;

	private ChildViewPager viewPager; // img

	private LinearLayout dotLayout;
	private LinearLayout goodsNumLayout;
	private ScrollViewExtend scrollView;

	private WebView goodsWebView; // html web view
	/**
	 * Built once in initData and reused for every banner image; the property logo is shown while
	 * loading, for an empty URL and on failure, and the disk cache is on.
	 */
	private DisplayImageOptions options;

	/**
	 * Quantity shown in buyNumTxt. It starts from the entity's own count, never goes below 0
	 * through the reduce button, and is copied into the entity on submit.
	 */
	private int count = 0;
	/**
	 * Index of the dot currently drawn as focused; onPageSelected resets this dot to normal when
	 * another page is chosen.
	 */
	private int bannerPrevItemIndex = 0;
	
	/**
	 * Stays null until the intent or the server response supplies it, so click handling checks it
	 * before use.
	 */
	GoodsEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_goods_detail_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);

		goodsNameTxt = (TextView) findViewById(R.id.property_goods_detail_name);
		goodsCurrPriceTxt = (TextView) findViewById(R.id.property_goods_detail_current_price);
		goodsPrevPriceTxt = (TextView) findViewById(R.id.property_goods_detail_prev_price);
		storageTxt = (TextView) findViewById(R.id.property_goods_detail_storage_count);
		buyNumTxt = (TextView) findViewById(R.id.property_goods_detail_count);

		promotionLogImage = (ImageView) findViewById(R.id.property_goods_detail_prompt_log);

		reduceNumBtn = (Button) findViewById(R.id.property_goods_detail_reduce_button);
		increaceNumBtn = (Button) findViewById(R.id.property_goods_detail_increace_button);
		submitGoodsBtn = (Button) findViewById(R.id.property_goods_detail_submit_button);

		goodsNumLayout = (LinearLayout) findViewById(R.id.property_goods_detail_num_layout);
		scrollView = (ScrollViewExtend) findViewById(R.id.property_goods_detail_scrollview);
		goodsWebView = (WebView) findViewById(R.id.property_goods_detail_webView); // html
		viewPager = (ChildViewPager) findViewById(R.id.property_goods_detail_viewpager); // viewpager
		dotLayout = (LinearLayout) findViewById(R.id.property_goods_dot_linearlayout); // dot
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		reduceNumBtn.setOnClickListener(this);
		increaceNumBtn.setOnClickListener(this);
		submitGoodsBtn.setOnClickListener(this);
		viewPager.setOnPageChangeListener(viewPageChangeListener);
	}

	@Override
	protected void initData() {
		titleText.setText("商品详情");
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.property_logo)
				.showImageForEmptyUri(R.drawable.property_logo).showImageOnFail(R.drawable.property_logo)
				.cacheOnDisk(true).considerExifParams(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// With no "flag" extra the default 0 selects the server path, e.g. a caller that only
		// passes "appId" and "pid".
		int flag = getIntent().getIntExtra("flag", 0);
		final String appId;
		if (flag == 0) {
			submitGoodsBtn.setVisibility(View.GONE);
			appId = getIntent().getStringExtra("appId");
			// The progress shown here is dismissed in the request callback, on success or on
			// failure.
			showLoadingProgress();
			getGoodsInfo(appId);
		} else {
			entity = (GoodsEntity) getIntent().getSerializableExtra("entity");
			// In this mode the app id comes from Constant rather than the intent, and the entity
			// is used as passed, with no network request.
			appId = Constant.getAppId();
			initView(appId);
			initWebView();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "小区即送商品详情页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "小区即送商品详情页");
	}

	OnPageChangeListener viewPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			((ImageView) dotLayout.getChildAt(position)).setImageResource(R.drawable.dot_focused);
			ImageView oldImage = ((ImageView) dotLayout.getChildAt(bannerPrevItemIndex));
			if (oldImage != null) {
				((ImageView) dotLayout.getChildAt(bannerPrevItemIndex)).setImageResource(R.drawable.dot_normal);
				bannerPrevItemIndex = position;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * init goods detail view
	 * 
	 * @param appId
	 */
	private void initView(final String appId) {
		// With a null entity nothing is filled in and the page stays blank.
		if (entity != null) {
			String goodsName = entity.getPname();
			goodsNameTxt.setText(Html.fromHtml(StringUtils.getNoEmpty(goodsName)));

			count = entity.getCount();

			initGoodsImg(entity);
			buyNumTxt.setText(count + "");

			initStorage(entity);
			initGoodsPrice(entity);
			String pid = entity.getPid();
			// The description page is requested with the goods pid and the app id from whichever
			// mode set it; the WebView's loading callbacks then show or hide it.
			goodsWebView.loadUrl("http://www.shop-service.example/api/ks.php?method=get_goods_detail&rsa=YOUR_RSA_KEY&pid="
					+ pid + "&app_id=" + appId);
		}
	}

	/**
	 * get goods info by service
	 * 
	 * @param appId
	 */
	private void getGoodsInfo(final String appId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The goods id is read from the intent here, not from an entity, because no entity exists
		// yet in this mode.
		params.addBodyParameter("pid", getIntent().getStringExtra("pid"));

		params.addBodyParameter("sessionId", Constant.getSessionId());

		httpUtils.send(HttpMethod.POST, "http://www.shop-service.example/api/ks.php?method=get_goods_info&rsa=YOUR_RSA_KEY",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						dissLoadingProgress();
						// The response text is parsed into a new entity, which replaces the field
						// before the views are filled.
						entity = PropertyMainUtil.getJsonForPropertyGoodsDetail(result);

						initView(appId);
						initWebView();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only the progress is dismissed, with the timeout message, so entity
						// stays null and the page stays empty.
						dissLoadingProgress(R.string.out_time_error);
					}
				});
	}

	/**
	 * init view pager and adapter
	 * 
	 * @param entity
	 */
	private void initGoodsImg(GoodsEntity entity) {
		// One URL list drives both the pages and the dots, so the dot count equals the page count
		// and a page index can address its dot.
		ArrayList<String> imageUrls = PropertyMainUtil.getImageUrlByJson(entity.getImg_more());
		ArrayList<ImageView> imageViews = getImageViewsByUrl(imageUrls);

		BannerAdapter adapter = new BannerAdapter(getApplicationContext(), imageViews);
		// Dots are added before the adapter is set, so they exist by the time onPageSelected can
		// fire.
		initBannerIndicateImage(imageUrls);
		viewPager.setAdapter(adapter);
	}

	private ArrayList<ImageView> getImageViewsByUrl(ArrayList<String> imageUrls) {
		int size = ListUtils.getSize(imageUrls);
		ArrayList<ImageView> imageViews = new ArrayList<>();

		ImageLoader imageLoader = ImageLoader.getInstance();

		for (int i = 0; i < size; i++) {
			// Each URL gets its own ImageView, sized to fill its page, with the image loaded
			// asynchronously through the shared options.
			ImageView imageView = new ImageView(getApplicationContext());
			initBannerImageView(imageView, imageLoader, imageUrls.get(i));
			imageViews.add(imageView);
		}

		return imageViews;
	}

	/**
	 * init banner image view
	 * 
	 * @param imageView
	 * @param imageLoader
	 * @param url
	 */
	private void initBannerImageView(ImageView imageView, ImageLoader imageLoader, String url) {
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ScaleType.FIT_CENTER);

		imageLoader.displayImage(url, imageView, options);
	}

	private void initBannerIndicateImage(ArrayList<String> urls) {
		int size = ListUtils.getSize(urls);
		for (int i = 0; i < size; i++) {
			ImageView dotImage = new ImageView(getApplicationContext());
			// Each dot is 20 by 20 pixels with 5 pixels of horizontal padding; the first starts
			// focused to match page 0.
			dotImage.setLayoutParams(new LayoutParams(20, 20));
			dotImage.setPadding(5, 0, 5, 0);

			if (i == 0) {
				dotImage.setImageResource(R.drawable.dot_focused);
			} else {
				dotImage.setImageResource(R.drawable.dot_normal);
			}

			dotLayout.addView(dotImage);
		}
	}

	/**
	 * init goods price
	 * 
	 * @param entity
	 */
	private void initGoodsPrice(GoodsEntity entity) {
		String price = entity.getPrice();
		String discountPrice = entity.getDiscount_price();
		String promptFlag = entity.getXianshi_flag();
		// The promotion flag is parsed as a double and truncated, so "1" or "2.5" turns the
		// promotion on while "0.9" does not. The promotion price then becomes the current price.
		if (!StringUtils.isEmpty(promptFlag) && (Double.valueOf(promptFlag).intValue() >= 1)) {
			String promptPrice = entity.getXianshi_discount();
			goodsCurrPriceTxt.setText("￥" + promptPrice);

			// The regular price is shown struck through beside the promotion price unless it is
			// empty or zero, in which case the old-price view is hidden.
			if (StringUtils.isEmpty(price) || (Double.valueOf(price).doubleValue() == 0)) {
				goodsPrevPriceTxt.setVisibility(View.GONE);
			} else {
				goodsPrevPriceTxt.setText("￥" + price);
				goodsPrevPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				goodsPrevPriceTxt.setVisibility(View.VISIBLE);
			}
			promotionLogImage.setVisibility(View.VISIBLE);
		} else {
			// Without a promotion, a non-zero discount becomes the current price. Example: price
			// "20" and discount "15" show ¥15 and a struck-through ¥20; discount "0" shows only
			// ¥20.
			if (StringUtils.isEmpty(discountPrice) || Double.valueOf(discountPrice).doubleValue() == 0) {
				goodsCurrPriceTxt.setText("￥" + price);
				goodsPrevPriceTxt.setVisibility(View.GONE);
			} else {
				goodsCurrPriceTxt.setText("￥" + discountPrice);
				goodsPrevPriceTxt.setText("￥" + price);
				goodsPrevPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				goodsPrevPriceTxt.setVisibility(View.VISIBLE);
			}
			promotionLogImage.setVisibility(View.GONE);
		}
	}

	private void initStorage(GoodsEntity entity) {
		String storage = entity.getStorage();
		// Stock that is empty or truncates to 0 (e.g. "0.4") hides the stepper and the submit
		// button and shows the message in red.
		if (StringUtils.isEmpty(storage) || (Double.valueOf(storage).intValue() == 0)) {
			goodsNumLayout.setVisibility(View.GONE);
			submitGoodsBtn.setVisibility(View.GONE);
			storageTxt.setText("库存不足");
			storageTxt.setTextColor(getResources().getColor(R.color.red));
		} else {
			goodsNumLayout.setVisibility(View.VISIBLE);
			storageTxt.setText("库存量:" + storage);
			storageTxt.setTextColor(getResources().getColor(R.color.order_main_color));
			// Even with stock, the submit button appears only when the activity was opened with a
			// non-zero flag.
			submitGoodsBtn.setVisibility(getIntent().getIntExtra("flag", 0) == 0 ? View.GONE : View.VISIBLE);
		}
	}

	private void initWebView() {
		WebSettings mWebSettings = goodsWebView.getSettings();
		mWebSettings.setSupportZoom(false);
		mWebSettings.setBuiltInZoomControls(false);
		// JavaScript is enabled, and the wide viewport with overview mode fits the description
		// page to the screen width.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);

		// This client hides the WebView and shows the progress while a page loads.
		goodsWebView.setWebViewClient(new DetailWebChromeClient());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.property_goods_detail_reduce_button) {
			// The count never drops below 0, and increase is made clickable again because the
			// count is now below any limit that had stopped it.
			if (count > 0) {
				count--;
			}
			buyNumTxt.setText(count + "");
			increaceNumBtn.setClickable(true);
		} else if (id == R.id.property_goods_detail_increace_button) {
			if (entity != null) {
				String storage = entity.getStorage();
				// With empty stock nothing happens on increase: no toast and no change to the
				// count.
				if (!StringUtils.isEmpty(storage)) {
					int storageNum = Double.valueOf(storage).intValue();
					// Stock caps the count first. Example: stock "10" and count 10 shows the stock
					// toast and disables the button.
					if (count < storageNum) {
						String promptFlag = entity.getXianshi_flag();
						// For promoted goods the purchase limit also applies. Example: stock 10,
						// limit "3" and count 3 shows the limit toast and disables increase; an
						// empty limit leaves the count unchanged.
						if (!StringUtils.isEmpty(promptFlag) && (Double.valueOf(promptFlag).intValue() >= 1)) {
							String canBuy = entity.getGoods_can_buy();
							if (!StringUtils.isEmpty(canBuy)) {
								int promptNum = Double.valueOf(canBuy).intValue();
								if (count < promptNum) {
									count++;
									buyNumTxt.setText(count + "");
									increaceNumBtn.setClickable(true);
								} else {
									Constant.showToast(getApplicationContext(), "您购买的数量已超过限购数量!", 1000);
									increaceNumBtn.setClickable(false);
								}
							}
						} else {
							count++;
							buyNumTxt.setText(count + "");
							increaceNumBtn.setClickable(true);
						}
					} else {
						Constant.showToast(getApplicationContext(), "库存不足!", 1000);
						increaceNumBtn.setClickable(false);
					}
				}
			}
		} else if (id == R.id.property_goods_detail_submit_button) {
			if (entity != null) {
				// The chosen quantity is stored on the entity so the caller receives it with the
				// result.
				entity.setCount(count);
			}

			Intent intent = new Intent();
			intent.putExtra("goodsEntity", entity);
			// The caller's "position" extra is returned unchanged, defaulting to 0, so the caller
			// can tell which of its items the result belongs to.
			intent.putExtra("position", getIntent().getIntExtra("position", 0));

			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Ties the WebView's visibility and the loading progress to page loading: hidden with progress
	 * on start, shown with progress dismissed on finish, hidden with a message on error.
	 */
	class DetailWebChromeClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			goodsWebView.setVisibility(View.VISIBLE);
			dissLoadingProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoadingProgress();
			goodsWebView.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			goodsWebView.setVisibility(View.GONE);
			// On a load error the progress is dismissed with a fixed message and the description
			// area stays hidden.
			dissLoadingProgress("暂无内容");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
