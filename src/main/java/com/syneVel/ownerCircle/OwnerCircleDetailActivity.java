/*
 * Shows one owner-circle entry, taken from one of two sources chosen by the intent's flag extra.
 * For "main", the entry is fetched by service id through OwnerCircleData on the thread pool, and
 * handler passes the returned Bundle to initView on the main thread. For "publish",
 * showPublishData reads a MyPublishEntity straight from the intent and hides the service time and
 * content rows. Both paths render the intro from HTML off the main thread through imageGetter. The
 * expand icon toggles the intro between two lines and full length.
 */
package com.syneVel.ownerCircle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.MyPublishEntity;
import com.lc.R;
import com.landerex.Constant;

import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utils.ListUtils;
import utils.StringUtils;
import utils.xutils.BitmapUtils;

public class OwnerCircleDetailActivity extends BaseActivity {
	private RelativeLayout comebackLayout;
	private TextView titleTv, jubaoTv;
	private LinearLayout nameLayout, telLayout, addressLayout,
			introduceLayout, headLayout, timeLayout, contentLayout,
			addImgLayout;
	private TextView nameTv, telTv, addressTv, serviceTimeTv, serviceContentTv;
	private TextView introduceTv;
	private ImageView expandImg, telImg;
	/**
	 * True means the intro is collapsed, so the next tap on the expand icon expands it.
	 */
	private boolean flag = true;

	private RotateAnimation animation, reverseAnimation;
	
	private String serviceId;
	/**
	 * Filled from the fetched Bundle, then overwritten from the displayed text when the dial icon
	 * is tapped.
	 */
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// struct() installs the StrictMode policies before the layout is set, so they cover
		// everything that runs on this thread afterwards.
		struct();
		setContentView(R.layout.fookiiapp_ownercircle_detail_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_long_title_head_left_layout);
		titleTv = (TextView) findViewById(R.id.pub_long_title_head_center_text);
		headLayout = (LinearLayout) findViewById(R.id.pub_long_title_linearlayout);

		nameLayout = (LinearLayout) findViewById(R.id.ownercircle_name_layout);
		telLayout = (LinearLayout) findViewById(R.id.ownercircle_tel_layout);
		addressLayout = (LinearLayout) findViewById(R.id.ownercircle_address_layout);
		introduceLayout = (LinearLayout) findViewById(R.id.ownercircle_introduce_layout);
		timeLayout = (LinearLayout) findViewById(R.id.ownercircle_service_time_layout);
		contentLayout = (LinearLayout) findViewById(R.id.ownercircle_service_content_layout);
		addImgLayout = (LinearLayout) findViewById(R.id.ownercircle_service_addimg_layout); 

		nameTv = (TextView) findViewById(R.id.ownercircle_name_text);
		telTv = (TextView) findViewById(R.id.ownercircle_tel_text);
		addressTv = (TextView) findViewById(R.id.ownercircle_address_text);

		introduceTv = (TextView) findViewById(R.id.ownercircle_introduce_content);

		serviceTimeTv = (TextView) findViewById(R.id.ownercircle_service_time);
		serviceContentTv = (TextView) findViewById(R.id.ownercircle_service_content);
		jubaoTv = (TextView) findViewById(R.id.ownercircle_jubao_text);

		telImg = (ImageView) findViewById(R.id.ownercircle_tel_img);
		expandImg = (ImageView) findViewById(R.id.ownercircle_introduce_img);
	}

	@Override
	protected void initData() {

		headLayout.setBackgroundResource(R.drawable.head_title_bg);

		initAnimation();
		showLoadingProgress();
		// Any value other than "main" or "publish" loads nothing and leaves the loading indicator
		// showing.
		String flag = getIntent().getStringExtra("flag");
		if(flag.equals("main")){
			String title = getIntent().getStringExtra("title");
			titleTv.setText(title);
			jubaoTv.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			serviceId = getIntent().getStringExtra("serviceId");
			loadingData(serviceId);
		}else if(flag.equals("publish")){
			// The entity already comes in the intent, so the loading indicator is dismissed at
			// once.
			dissLoadingProgress();
			jubaoTv.setVisibility(View.GONE);
			MyPublishEntity entity = (MyPublishEntity)getIntent().getSerializableExtra("entity");
			showPublishData(entity);
		}
	}
	
	private void showPublishData(MyPublishEntity entity){
		timeLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		String title = entity.getTitle();
		String intro = entity.getIntro();
		String tel  = entity.getTel();
		String address = entity.getAddress();
		String ownerName = entity.getOwner_name();
		ArrayList<String> imgList = entity.getImgList();
		
		titleTv.setText(title);
		nameTv.setText(StringUtils.getNoEmpty(ownerName));
		telTv.setText(StringUtils.getNoEmpty(tel));
		addressTv.setText(StringUtils.getNoEmpty(address));
		if(!StringUtils.isEmpty(intro)){
			// Only the last movement method set stays in effect. LinkMovementMethod extends
			// ScrollingMovementMethod, so the intro both scrolls and follows links.
			introduceTv.setMovementMethod(ScrollingMovementMethod.getInstance());
			introduceTv.setMovementMethod(LinkMovementMethod.getInstance());
			showIntro(intro);
		}
		
		serviceTimeTv.setText("");
		serviceContentTv.setText("");
		
		if(ListUtils.isEmpty(imgList)){
			addImgLayout.setVisibility(View.GONE);
		}else{
			addImgLayout.setVisibility(View.VISIBLE);
			showImg(imgList);
		}
		
	}

	private void showImg(ArrayList<String> imgList){
		// Cleared first so that repeated calls replace the images instead of adding more.
		addImgLayout.removeAllViews();
		int size = ListUtils.getSize(imgList);
		BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
		// The same placeholder is shown while an image loads and when it fails to load.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.property_logo);
		bitmapUtils.configDefaultLoadingImage(R.drawable.property_logo);
		for(int i = 0; i < size; i++){
			ImageView img = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(params);
			// Each image fills the row's width, wraps its height and gets 10 px of padding on
			// every side.
			img.setPadding(10, 10, 10, 10);
			bitmapUtils.display(img, imgList.get(i));
			addImgLayout.addView(img);
		}
	}
	
	private void loadingData(String serviceId) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("session_id", Constant.getSessionId()));
		list.add(new BasicNameValuePair("app_id", Constant.getAppId()));
		list.add(new BasicNameValuePair("service_id", serviceId));
		// The reply comes back to handler with what set to GET_OWNERCIRCLE_DETAIL.
		Constant.THREAD_POOL_EXECUTOR.execute(new OwnerCircleData(
				OwnerCircleData.GET_OWNERCIRCLE_DETAIL, handler, list));
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismissed before arg1 is checked; the failure branch then dismisses again, this time
			// with the timeout message.
			dissLoadingProgress();
			if (msg.arg1 == 0) {
				// For this request obj is a Bundle; initView ignores a null one.
				Bundle bundle = (Bundle) msg.obj;
				initView(bundle);
			} else {
				dissLoadingProgress(R.string.out_time_error);
			}
		}
	};
	
	private void initView(Bundle bundle) {
		if (bundle != null) {
			boolean state = bundle.getBoolean("state");
			// A false state leaves the views as the layout defines them.
			if (state) {
				String ownerName = bundle.getString("ownerName");
				String intro = bundle.getString("intro");
				String address = bundle.getString("address");
				telephone = bundle.getString("telephone");
				String content = bundle.getString("content");
				String serviceTime = bundle.getString("serviceTime");
				
				nameTv.setText(StringUtils.getNoEmpty(ownerName));
				telTv.setText(StringUtils.getNoEmpty(telephone));
				addressTv.setText(StringUtils.getNoEmpty(address));
				if(!StringUtils.isEmpty(intro)){
					introduceTv.setMovementMethod(ScrollingMovementMethod.getInstance());
					introduceTv.setMovementMethod(LinkMovementMethod.getInstance());
					showIntro(intro);
				}
				serviceTimeTv.setText(StringUtils.getNoEmpty(serviceTime));
				serviceContentTv.setText(StringUtils.getNoEmpty(content));
				
				ArrayList<String> imgList = bundle.getStringArrayList("imgList");
				// Unlike the publish path, this path does not change the image row's visibility;
				// showImg only replaces its children.
				showImg(imgList);
			}
		}
	}
	
	/**
	 * imageGetter fetches each img tag of the intro over the network while fromHtml runs, so the
	 * HTML is parsed on the thread pool and the text is set on the main thread.
	 */
	private void showIntro(final String intro) {
		Constant.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// fromHtml calls imageGetter synchronously for each img tag, which is why this
				// runs on the pool.
				final Spanned text = Html.fromHtml(intro, imageGetter, null);
				// handler was created on the main thread, so the posted Runnable sets the text
				// there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						introduceTv.setText(text);
					}
				});
			}
		});
	}

	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片

			} catch (Exception e) {
				// Any exception, such as a malformed URL or a failed download, returns null for
				// that image.
				return drawable;
			}
			// Without bounds the drawable has an empty rectangle and draws nothing, so its
			// intrinsic size is used.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	@SuppressLint("NewApi")
	public static void struct() {

		// The thread policy only logs disk and network access on this thread. The VM policy logs
		// leaked SQLite objects and then ends the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
	}

	private void initAnimation() {

		// Turns the icon 180 degrees around its own centre in 250 ms. fillAfter keeps it flipped,
		// and reverseAnimation turns it back.
		animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		telImg.setOnClickListener(this);
		expandImg.setOnClickListener(this);
		jubaoTv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This page name must match the one passed to onPageEnd so StatService can pair the start
		// and end of the visit.
		StatService.onPageStart(this, "业主商圈详情页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "业主商圈详情页");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pub_long_title_head_left_layout:
			finish();
			break;
		case R.id.ownercircle_jubao_text:
			Intent intent1 = new Intent(OwnerCircleDetailActivity.this,
					OwnerCircleJubaoActivity.class);
			// serviceId is set only on the "main" path; the report text is hidden on the "publish"
			// path.
			intent1.putExtra("serviceId", serviceId);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ownercircle_tel_img:
			telephone = telTv.getText().toString().trim();
			Intent intent = new Intent();
			// The DIAL action opens the dialer with the number filled in but does not place the
			// call.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + telephone));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ownercircle_introduce_img:
			if (flag) {
				expandImg.startAnimation(animation);
				// Expanding removes the ellipsis and lifts the line limit; collapsing restores two
				// lines that end in an ellipsis.
				introduceTv.setEllipsize(null);
				introduceTv.setMaxLines(Integer.MAX_VALUE);
				flag = false;
			} else {
				expandImg.startAnimation(reverseAnimation);
				introduceTv.setEllipsize(TextUtils.TruncateAt.END);
				introduceTv.setMaxLines(2);
				flag = true;
			}
			break;
		}
	}
	
}
