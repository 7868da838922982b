/*
 * Drives the personal-center screen. On each resume it checks the stored session id and shows
 * either the logged-out panel or the logged-in panel. For a logged-in user it posts the stored
 * corp and community ids to fetch the profile, then fills in the avatar, name, time-of-day
 * greeting and push switch. Row clicks go through one onClick to other screens, the update check,
 * the share popup, logout or the push-setting request. Screens opened for a result may lead
 * onActivityResult to re-run the login with credentials saved in preferences. The isOpen flag is
 * written both by showData from the server's isopen value and by taps on the push switch, so
 * whichever ran last decides what the next tap does.
 */
package com.syneVel.personCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.chance.ads.MoreGameAd;
import com.data.AppShare;
import com.entity.CorpInfo;
import com.google.zxing.CaptureActivity;
import com.syneVel.ecom.setting.SettingActivity;
import com.syneVel.home_page.AdUtil;
import com.syneVel.houseproperty.HousePropertyMainActivity;
import com.syneVel.main.Receiver.IntefaceNoticeReceiver;
import com.syneVel.personCenter.feedback_for_soft.FeedbackActivity;
import com.syneVel.personCenter.setting.AboutActivity;
import com.syneVel.personCenter.setting.PersonInfoActivity;
import com.syneVel.property.personInfo.order.AllOrderActivity;
import com.syneVel.property.personInfo.safeApp.AccountSaveActivity;
import com.lc.R;
import com.login.LoginActivity;
import com.login.LoginUtil;
import com.login.register.RegisterActivity;
import com.login.update.AppsUpdate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.landerex.Constant;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.view.CircularImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidpn.client.ServiceManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import utils.IntentUtil;
import utils.NetState;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * findView, initData and setListener override BaseActivity hooks and are not called from this
 * class; every view field below stays null until findView has run.
 */
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private RelativeLayout loginLayout;
	private RelativeLayout noLoginLayout;
	private RelativeLayout orderLayout;
	private RelativeLayout ecomOrderLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout qrCodeLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout suggestLayout;
	private RelativeLayout houseLayout;
	private RelativeLayout aboutLayout;
	private Button loginBtn;
	private Button registerBtn;
	private Button exitBtn;
	
	private RelativeLayout messageLayout;
	private CheckBox personInfoBox;
	
	/**个人头像**/
	private CircularImage headImg;
	private ImageView usersafeImg;//账号安全
	private ImageView shareImg;//分享
	
	private TextView usernameTv; /**user's name**/
	private Button haoBtn;//"好"
	private TextView addressTv;//现住地址
	private TextView updateNumText;//版本号
	
	//页面跳转请求码
	private static final int LOGIN_FLAG = 100;
	/**
	 * Request code shared by the register button and the avatar (profile) screen, so a RESULT_OK
	 * from either one re-runs loadLoginData.
	 */
	public static final int REGISTER_FLAG = 101;
	private static final int PERSON_INFO_FLAG = 102;
	
	/**
	 * Read fresh from the "corpInfo" preferences by updateView on each logged-in resume and sent
	 * with the profile request.
	 */
	private String corpId;
	private String communityId;
	private ScrollView scrollview;
	/**
	 * Package info of this app, used only for its versionName in initData.
	 */
	private PackageInfo version;
	/**
	 * Raw push flag from the profile response; showData maps "Y" and "N" onto isOpen and leaves
	 * the switch untouched for any other value.
	 */
	private String isopen;//判断消息推送是否打开
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	private RelativeLayout recommendLayout;//推荐游戏
	private PopupWindow pop;//分享窗体
	/**
	 * Formats only the hour as two digits, "00" to "23", which showData parses to pick the
	 * greeting.
	 */
	SimpleDateFormat format = new SimpleDateFormat("HH", Locale.CHINESE);//时间格式
	MoreGameAd ad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_person_center_layout);
		
	}

	@Override
	protected void findView() 
	{
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		
		scrollview = (ScrollView) findViewById(R.id.person_center_scrollview);
		loginLayout = (RelativeLayout) findViewById(R.id.person_center_app_login_layout);
		noLoginLayout = (RelativeLayout) findViewById(R.id.person_center_app_no_login_layout);
		orderLayout = (RelativeLayout) findViewById(R.id.person_center_app_order_layout);
		ecomOrderLayout = (RelativeLayout) findViewById(R.id.person_center_app_ecom_order_layout);
		
		shareLayout = (RelativeLayout) findViewById(R.id.person_center_app_share_layout);
		qrCodeLayout = (RelativeLayout) findViewById(R.id.person_center_app_scaner_layout);
		updateLayout = (RelativeLayout) findViewById(R.id.person_center_app_update_layout);
		suggestLayout = (RelativeLayout) findViewById(R.id.person_center_app_suggest_layout);
		houseLayout = (RelativeLayout) findViewById(R.id.person_center_house_of_mine_layout);
		loginBtn = (Button) findViewById(R.id.person_center_app_login_button);
		registerBtn = (Button) findViewById(R.id.person_center_app_register_button);
		exitBtn = (Button) findViewById(R.id.person_center_app_exit_btn);
		aboutLayout = (RelativeLayout) findViewById(R.id.person_center_app_about_layout);
		
		headImg = (CircularImage) findViewById(R.id.person_center_app_photo_image);
		usersafeImg = (ImageView) findViewById(R.id.person_center_app_safe_image);
		shareImg = (ImageView) findViewById(R.id.person_center_app_share_img);
		
		usernameTv = (TextView) findViewById(R.id.person_center_app_username_text);
		addressTv = (TextView) findViewById(R.id.person_center_app_address_text);
		updateNumText = (TextView) findViewById(R.id.person_center_app_update_num);
		haoBtn = (Button) findViewById(R.id.person_center_hao_btn);
		
		messageLayout = (RelativeLayout) findViewById(R.id.person_info_message_layout);
		personInfoBox = (CheckBox) findViewById(R.id.person_info_checkbox);
		
		recommendLayout = (RelativeLayout) findViewById(R.id.person_center_recommend_layout);
	}

	@Override
	protected void initData() 
	{
		comebackLayout.setVisibility(View.GONE);
		titleText.setText("个人中心");
		
		ad=new MoreGameAd(getApplicationContext());
		
		// Images with no URL or that fail to load show the default person logo, so an empty avatar
		// field still gives a picture.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.person_info_log)
		.showImageOnFail(R.drawable.person_info_log)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)	//设置采用直接拉伸方式加载的图片
		.bitmapConfig(Bitmap.Config.RGB_565)//加载图像的解码类型。RGB_565 消耗的内存是ARGB_8888类型的一半。
		.build();

		// The shared ImageLoader singleton must be initialised before showData calls displayImage
		// on it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		
		// Builds the label as "V" plus versionName, e.g. versionName 2.3.1 gives "V2.3.1"; if the
		// package lookup fails the label keeps its layout text.
		StringBuilder sb = new StringBuilder();
		sb.append("V");
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0);
			sb.append(version.versionName);
			updateNumText.setText(sb.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**校验登录状态**/
	private void validateLoginStatus(){
		// An empty or missing session id means logged out; only the logged-in branch makes a
		// network request.
		if(StringUtils.isEmpty(Constant.getSessionId())){
			showNoLoginView();
		}else{
			showLoginView();
			//加载数据
			updateView();
		}
	}
	
	@Override
	protected void onResume() 
	{	
		super.onResume();
		// Runs on every resume, so coming back from login, registration or other screens refreshes
		// the panels and re-fetches the profile.
		validateLoginStatus();
		// Baidu page statistics start here and end in onPause under the same page name, so the two
		// names must match.
		StatService.onPageStart(this, "个人中心页");	
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		StatService.onPageEnd(this, "个人中心页");
	}
	
	
	private void updateView(){
		// Both ids default to "" when missing and are then sent as empty form fields.
		corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		communityId = AppShare.getSp("corpInfo").getString("communityId","");
		loadData(corpId, communityId); //加载个人资料
	}
	
	private void showLoginView(){
		noLoginLayout.setVisibility(View.GONE);
		loginLayout.setVisibility(View.VISIBLE);
		exitBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Also hides the exit button, so logout cannot be tapped while logged out.
	 */
	private void showNoLoginView(){
		noLoginLayout.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
		exitBtn.setVisibility(View.GONE);
	}
	@Override
	protected void setListener() 
	{
		// Every clickable row and button routes to this activity's onClick; the share image is not
		// registered and only serves as the popup anchor.
		orderLayout.setOnClickListener(this);
		ecomOrderLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		qrCodeLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		suggestLayout.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		headImg.setOnClickListener(this);
		usersafeImg.setOnClickListener(this);
		addressTv.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		personInfoBox.setOnClickListener(this);
		houseLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		// The first branches compare ids with if/else rather than the switch below; only the
		// switch path and the offline update path go on to BaseActivity's onClick.
		if(v.getId() == R.id.person_center_app_share_layout){
			showPopWindow(shareImg);
		}else if(v.getId() == R.id.person_center_app_scaner_layout){
			IntentUtil.startActivity(PersonCenterActivity.this, CaptureActivity.class);
		}else if(v.getId() == R.id.person_center_app_register_button){
			IntentUtil.startActivityForResult(PersonCenterActivity.this, RegisterActivity.class, REGISTER_FLAG);
		}else if(v.getId() == R.id.person_center_recommend_layout){
			AdUtil.getInstance().moregame(this);
		}else if(v.getId() == R.id.person_center_app_about_layout){
			IntentUtil.startActivity(PersonCenterActivity.this, AboutActivity.class);
		}else if(v.getId() == R.id.person_center_app_update_layout)
		{
			// Constant.isFastDoubleClick filters repeated taps before the update check runs.
			if(Constant.isFastDoubleClick()){  //快速点击
				return;
			}else{ //单击行为
				if(NetState.isConnectInternet(getApplicationContext())){
					// The APK path is only built when the external storage state is "mounted";
					// otherwise apkFilePath keeps any earlier value or stays null.
					boolean sdCardExist=Environment.getExternalStorageState().equals("mounted");
					if(sdCardExist){
						apkFilePath = new StringBuilder(
								Environment.getExternalStorageDirectory().getAbsolutePath())
								.append(File.separator).append(DOWNLOAD_FOLDER_NAME)
								.append(File.separator).append(DOWNLOAD_FILE_NAME)
								.toString();
					}
					// A null path becomes "", whose File has length 0, so with no SD card the
					// check below goes straight to a new AppsUpdate.
					File file=new File(apkFilePath == null ? "" : apkFilePath);
					
					// downloadSize is the expected size stored under "downloadConfig", defaulting
					// to 0.
					long appSize = AppShare.getSp("downloadConfig").getLong("downloadSize", 0);
					
					// A file equal to the stored size counts as complete and an empty file as
					// absent; in both cases AppsUpdate starts a fresh check. Example: stored
					// 5,000,000 bytes and a 2,000,000-byte file is a partial download and takes
					// the else branch.
					if(file.length() == appSize || file.length() == 0){
						new AppsUpdate(PersonCenterActivity.this, false);
					}else{
						// For a partial file, a running DownloadService means a download is in
						// progress, so only a toast is shown; otherwise the update is restarted.
						if(isServiceRunning(getApplicationContext(), "com.login.update.DownloadService")){
							Constant.showToast(getApplicationContext(), "主人，我已在努力下载了>_<!", 1000);
						}else{
							new AppsUpdate(PersonCenterActivity.this, false);
						}
					}
				}else{
					Constant.showToast(getApplicationContext(), "请检查网络连接", 1000);
					super.onClick(v);
				}
			}	
		}else{
			switch (v.getId()) 
			{
			case R.id.person_center_app_login_button:
				// Passes the extra prev with value setting; the result comes back to
				// onActivityResult under LOGIN_FLAG.
				IntentUtil.startActivityForResult(PersonCenterActivity.this, LoginActivity.class, LOGIN_FLAG,
						  new BasicNameValuePair("prev", "setting") );
				break;
			case R.id.person_center_app_photo_image:
				// The profile screen reuses REGISTER_FLAG, so returning OK from it triggers
				// loadLoginData.
				IntentUtil.startActivityForResult(PersonCenterActivity.this, PersonInfoActivity.class, REGISTER_FLAG);
				break;
			case R.id.person_center_house_of_mine_layout:
				Intent intent = new Intent(getApplicationContext(), HousePropertyMainActivity.class);
				// Opens the property screen with flag 2 and a left-push transition instead of
				// going through IntentUtil.
				intent.putExtra("flag", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.person_center_app_address_text:
				IntentUtil.startActivity(PersonCenterActivity.this, MyAddressActivity.class);
				break;
				
			case R.id.person_center_app_safe_image:
				IntentUtil.startActivity(PersonCenterActivity.this, AccountSaveActivity.class);
				break;
			case R.id.person_center_app_order_layout:
				IntentUtil.startActivity(PersonCenterActivity.this, AllOrderActivity.class);
				break;
			case R.id.person_center_app_ecom_order_layout:
				IntentUtil.startActivity(PersonCenterActivity.this, SettingActivity.class);
				break;
			case R.id.person_center_app_suggest_layout:
				IntentUtil.startActivity(PersonCenterActivity.this, FeedbackActivity.class);
				break;
			case R.id.person_center_app_exit_btn:
				// Repeated exit taps within Constant's double-click window return early, skipping
				// BaseActivity's onClick as well.
				if(Constant.isFastDoubleClick()){  
					return;
				}else{ 
					exitLogin();
				}
				break;
				
			case R.id.person_info_checkbox:
				// isOpen false matches the "Y" state, so this tap asks for confirmation before
				// sending "N"; the else branch sends "Y" at once.
				if(!isOpen){
					// The dialog field is read inside the callback to dismiss it; the switch
					// image, isOpen and the "N" request only change when the dialog's listener
					// runs.
					dialog = Constant.showExitAlert(PersonCenterActivity.this, "提示", "关闭消息推送将无法接收消息？", "确定", "取消", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (dialog != null)
								dialog.dismiss();
							//设置按钮为默认（不可用）
							personInfoBox.setBackgroundResource(R.drawable.set_address_enable);
							isOpen = true;
							//推送状态设置为N关闭
							state = "N";
							loadStateData(state);
						}
					});
				}else{
					//设置按钮为可用
					personInfoBox.setBackgroundResource(R.drawable.set_address_checked);
					isOpen = false;
					state = "Y";
					loadStateData(state);
				}
				break;
			}
			// Runs after every switch case, including those that start another screen.
			super.onClick(v);
		}
	}
	
	/**
	 * Holds true after the push switch is set to N and false after Y, whether set by showData or
	 * by a tap.
	 */
	private boolean isOpen = false;
	private Dialog dialog;
	private String state;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	//控制双击 start
	private long lastClickTime;
	/**
	 * Returns true when called less than 1000 ms after the last accepted call; the timestamp only
	 * moves on accepted calls. Example: accepted at 0 ms, a call at 500 ms returns true, one at
	 * 1000 ms returns false and becomes the new reference.
	 */
	public boolean isFastDoubleClick() 
	{
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) 
			return true;
		else
		{
			lastClickTime = time;
			return false;
		}
	}
	//end

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context mContext, String className)
	{
		// Scans up to 500 running services and matches the full class name exactly; an empty list
		// returns false.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(500);
		if (!(serviceList.size() > 0)) 
			return false;
		
		for (int i = 0; i < serviceList.size(); i++)
		{
			if (serviceList.get(i).service.getClassName().equals(className))
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	//下载apk名称
	public static final String DOWNLOAD_FILE_NAME = "zhijia.apk";
	/**
	 * A partial download is looked for at the external storage root under Trinea/zhijia.apk.
	 */
	public static final String DOWNLOAD_FOLDER_NAME = "Trinea";
	private String apkFilePath; //下载APK路径
	
	/**
	 * 提交设置选项
	 * @param state
	 */
	private void loadStateData(String state){
		// Sends the session id with set_open Y or N as a form POST.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("set_open", state);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://pushcenter.estate.example/?ct=rest_push&action=set_isopen", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				boolean success = true;
				try {
					// setPush parses the reply; a false result or a JSONException clears success,
					// and the finally block, which still runs after the return, then skips the
					// toast, so only a confirmed change shows it.
					boolean messageResult = LoginUtil.getInstance().setPush(result);
					if(messageResult){
					}else{
						success = false;
						return;
					}
				} catch (JSONException e) {
					success = false;
				}finally{
					if(success){
						Constant.pubToastTrue("设置成功", PersonCenterActivity.this);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure only the loading progress is dismissed with a timeout
				// message; the switch keeps the state set by the tap.
				dissLoadingProgress(R.string.net_connect_outtime);
			}
		});
	}	
	
	
	/**
	 * 远程加载个人资料
	 * @param corpId
	 * @param communityId
	 */
	private void loadData(String corpId,String communityId){
		// Called from updateView on each logged-in resume with the ids read from preferences.
		HttpUtils httpUtils = new HttpUtils();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("community_id", communityId);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.portal.example/rest_user/owner_info_list", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A null bundle from parsing is treated as logged out.
				Bundle bundle = PersonCenterUtil.getInstance().getPersonCenterInfo(result);
				if(bundle == null){
					showNoLoginView();
				}else{
					showData(bundle);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}
	
	/**
	 * 显示个人资料
	 * @param bundle
	 */
	private void showData(Bundle bundle){
		// showData is only called from loadData with a non-null bundle, so the null branch here
		// just dismisses progress.
		if(bundle == null){
			dissLoadingProgress();
		}else{
			// A false state in the bundle shows the logged-out panel instead of the profile.
			boolean state = bundle.getBoolean("state");
			if(state){
				String avatar = bundle.getString("avatar");
				String owner_sort = bundle.getString("owner_sort");
				isopen = bundle.getString("isopen");
				
				//头像
				imageLoader.displayImage(avatar, headImg, options);
				//用户名
				if(StringUtils.isEmpty(owner_sort)){
					usernameTv.setText("请完善个人资料");
					haoBtn.setVisibility(View.GONE);
				}else{
					usernameTv.setText(owner_sort);
					// Picks the greeting from the current hour: 6 to 11 morning, 12 to 17
					// afternoon, any other hour evening; e.g. 14:30 gives hour 14 and the
					// afternoon greeting.
					int hour = Integer.parseInt(format.format(new Date()));
					if(hour >= 6 && hour < 12){
						haoBtn.setText("上午好");
					}else if(hour >= 12 && hour < 18){
						haoBtn.setText("下午好");
					}else if(hour >= 18 || hour < 6){
						haoBtn.setText("晚上好");
					}
					haoBtn.setVisibility(View.VISIBLE);
				}
				
				// Any isopen other than Y or N leaves the switch picture and isOpen as they were.
				if(isopen.equals("Y")){
					personInfoBox.setBackgroundResource(R.drawable.set_address_checked);
					isOpen = false;
				}else if(isopen.equals("N")){
					personInfoBox.setBackgroundResource(R.drawable.set_address_enable);
					isOpen = true;
				}
				showLoginView();
			}else{
				showNoLoginView();
			}
		}
	}
	
	/**
	 * 显示分享窗体
	 */
	private void showPopWindow(View v){
		// The item click compares the tapped text with these same strings, so the list labels and
		// the checks below must stay in step.
		final ArrayList<String> popList = new ArrayList<String>();
		popList.add("微信好友");
		popList.add("微信朋友圈");
		popList.add(getString(R.string.lc_ercode_txt));
		popList.add("复制下载链接");
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed before acting on the choice.
				if(pop != null && pop.isShowing()){
					pop.dismiss();
				}
				
				String content = popList.get(position); 
				if(content.equals("微信好友")){
					showShareWeiXiFriend();
				}else if(content.equals("微信朋友圈")){
					showShareWeiXiFriQuan();
				}else if(content.equals(getString(R.string.lc_ercode_txt))){
					IntentUtil.startActivity(PersonCenterActivity.this, QrCodeActivity.class);
				}else if(content.equals("复制下载链接")){
					setClipBoard("http://m.estate.example/download.php");
				}
			}
		};
		
		View convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.person_pop_list_layout, null);
		ListView listView = (ListView) convertView.findViewById(R.id.pop_listview);
		listView.setOnItemClickListener(itemClickListener);
		PersonPopAdapter adapter = new PersonPopAdapter(PersonCenterActivity.this, popList);
		listView.setAdapter(adapter);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Width is half the screen width in pixels and height a fixed 410 px; the empty
		// BitmapDrawable background with outside-touchable lets a tap outside close it.
		pop = new PopupWindow(convertView, dm.widthPixels*1/2, 410); 
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable()); 
		
		int[] location = new int[2];
		shareLayout.getLocationOnScreen(location);
		
		int[] loaction1 = new int[2];
		shareImg.getLocationOnScreen(loaction1);
		
		// Places the popup so its right edge meets the share icon's left edge and its bottom lines
		// up with the share row's bottom. Example: icon x 900 and width 540 give x 360; row top
		// 1200, row height 120 and popup 410 give y 910, bottom 1320.
		pop.showAtLocation(shareImg, Gravity.NO_GRAVITY, loaction1[0]-pop.getWidth(), location[1]-pop.getHeight()+shareLayout.getHeight());
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
	}
	
	private IWXAPI api ;
	
	/**
	 * Sends the download page as a web-page message to a WeChat chat; the Moments variant below
	 * differs in its scene and in skipping the API-support check.
	 */
	private void showShareWeiXiFriend() {	
		regToWx();
		
		// No share is sent when WeChat is missing or reports the API unsupported; a toast says
		// which.
		if (!api.isWXAppInstalled())
			Constant.pubToast("请先安装微信客户端", PersonCenterActivity.this);
		else if (!api.isWXAppSupportAPI()) 
			Constant.pubToast("不支持微信开发平台", PersonCenterActivity.this);
		else 
		{
			//图文分享
			WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.estate.example/li_city/download.php";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "丽城家园";
            msg.description = "丽城家园APP"+"  http://www.estate.example/li_city/download.php";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.fookii_log_2);
            msg.thumbData = Constant.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is the current time in milliseconds, giving each request its own id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
		}
	}
	
	
	/**
	 *微信朋友圈
	 *
	 * */
private void showShareWeiXiFriQuan() {	
		
		// Sets api again on every share, before the install check uses it.
		regToWx();
		
		if (!api.isWXAppInstalled())
			Constant.pubToast("请先安装微信客户端", PersonCenterActivity.this);
		else 
		{
			
			//图文分享
			WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.estate.example/li_city/download.php";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "丽城家园";
            msg.description = "丽城家园APP" + " http://www.estate.example/li_city/download.php";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.fookii_log_2);
            msg.thumbData = Constant.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = String.valueOf(System.currentTimeMillis());
            // WXSceneTimeline posts to Moments instead of a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
		}
	}
	
	/** 
	 * 注册微信
	 **/
	private void regToWx() {
		// Creates the API object and registers the app id each time a share runs.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**复制下载链接**/
	@SuppressLint("NewApi")
	private void setClipBoard(String content) {
		String  msg = null;
		// API 11 and above store the trimmed link as a URI clip labelled "URI"; older versions put
		// plain text on the legacy clipboard. Both paths show the same toast.
		if(Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData cData = ClipData.newUri(getContentResolver(), "URI", Uri.parse(content.trim()));
			clipboardManager.setPrimaryClip(cData);
			msg = "丽城家园下载链接复制成功!";
		} else {
			android.text.ClipboardManager cbManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cbManager.setText(content.trim());
			msg = "丽城家园下载链接复制成功!";
		}
		Constant.pubToastTrue(msg, this);
	}
	
	/**退出登录**/
	private void exitLogin(){
		// Clears the session first, so the next resume also sees the logged-out state; then stops
		// the push service, shows the logged-out panel, scrolls to the top and lets the notice
		// receiver react.
		Constant.clearSession();
		//停掉服务
		ServiceManager serviceManager = new ServiceManager(PersonCenterActivity.this);
		serviceManager.stopService();
		//显示未登录界面
		showNoLoginView();
		//将滚动条置于顶部
		if(scrollview != null){
			scrollview.scrollTo(0, 0);
		}
		IntefaceNoticeReceiver noticeReceiver = IntefaceNoticeReceiver.getInstance();
		noticeReceiver.doNoticeMethod();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results from any launched screen are ignored.
		if(resultCode == Activity.RESULT_OK)
		{
			switch (requestCode) 
			{
				case LOGIN_FLAG:
					if(data != null){
						String flag = data.getStringExtra("flag");
						// A returned flag of "register" triggers a fresh login with the saved
						// credentials.
						if(flag != null && flag.equals("register")){
							loadLoginData();
						}
						
						// Only on first use (useCount 0) is the returned corpInfo saved, after
						// which useCount becomes 1 so later logins skip this; a null corpInfo, as
						// after registration, leaves the corp to the re-login above.
						int useCount = AppShare.getSp("useCount").getInt("useCount", 0);
						if(useCount == 0){
							CorpInfo corpInfo = (CorpInfo) data.getSerializableExtra("corpInfo");
							// 注册后没有corpInfo, 由上面的重新登录保存小区
							if(corpInfo != null){
								LoginUtil.saveCorpInfo(corpInfo);
							}
							
							AppShare.getShare("useCount").putInt("useCount", 1).commit();
						}
						
					}
					break;
				// Reached from both the register button and the profile screen.
				case REGISTER_FLAG:
					loadLoginData();
					break;
			}
		}
	}
	
	private void loadLoginData(){
		// Logs in again with the userName and password saved under "userInfo", both "" when
		// missing.
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		final String userName = AppShare.getSp("userInfo").getString("userName", "");
		final String password = AppShare.getSp("userInfo").getString("password","");
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("password", password);
		
		
		util.send(HttpRequest.HttpMethod.POST, "http://www.portal.example/rest_member/zj_login", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Bundle bundle = LoginUtil.getJsonLoginResult(result);
				if(bundle != null){
					boolean state = bundle.getBoolean("state");
					// On success stores user and corp info, starts the notification service and
					// broadcasts action com.notice.name with login_flag true and the corpInfo for
					// other listeners.
					if(state){
						/**保存登录信息到本地**/
						LoginUtil.saveUserInfo(bundle, userName, password, true);
						
						CorpInfo corpInfo = (CorpInfo) bundle.getSerializable("corpInfo");
						
						LoginUtil.saveCorpInfo(corpInfo);
						
						//发起通知
						Constant.startNotificationService(getApplicationContext());
						//登录成功广播
						Intent intent = new Intent();
						intent.putExtra("corpInfo", corpInfo);
						intent.setAction("com.notice.name");
						intent.putExtra("login_flag", true);
						sendBroadcast(intent);
					}
					
				}
			}
			
			// Failures are ignored; the screen keeps whatever the last resume showed.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
}
