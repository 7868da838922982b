/*
 * Adds a new delivery address or edits an existing one, then submits it to the server. initData
 * reads the intent extras and, when editing, fills the form from the passed entity. Tapping the
 * region field opens a bottom dialog with three linked wheels for province, city and town;
 * scrolling them writes the selected ids and names into shared fields. Commit checks the inputs in
 * order, packs them into a Bundle and runs AddressData on the thread pool. AddressData posts the
 * outcome to handler, which closes the progress dialog and finishes with RESULT_OK on success.
 */
package com.syneVel.ecom.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.ProvinceEntity;
import com.syneVel.ecom.entity.PayAddressEntity;
import com.lc.R;
import com.landerex.Constant;
import com.view.wheel.ObjectWheelAdapter;
import com.view.wheel.OnWheelChangedListener;
import com.view.wheel.ScreenInfo;
import com.view.wheel.WheelView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 收货地址新增/编辑页面
 */
public class PaymentAddressInfoActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	/**
	 * Action of the broadcast sent on commit when the address being edited is the one the purchase
	 * flow passed in as addressId.
	 */
	public final String ACTION_NAME="发送广播";
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private EditText nameEdit;
	private EditText regionEdit;
	private EditText addressEdit;
	private EditText mobileEdit;
	private EditText telephoneEdit;
	private EditText zipEdit;
	private EditText emailEdit;
	private CheckBox defaultCheckBox;
	private Button commitButton;

	/**
	 * isModify selects edit mode, which needs the "entity" extra; isBuy marks an opening from the
	 * purchase flow and enables the broadcast on commit.
	 */
	private boolean isModify = false;
	private boolean isBuy = false;
	private boolean isFirst = true;

	private String defaultCityId;
	private String defaulttownId;
	/**
	 * Id passed in by the caller; on commit it is compared with the entity's id, and it must be
	 * non-null when isBuy and isModify are both set.
	 */
	private String addressId;

	// three data set to server
	String provinceId;
	/**
	 * Set from the wheels and sent to the server as "city" and "area"; townId becomes "0" when the
	 * chosen city has no towns.
	 */
	String cityId;
	String townId;
	/**
	 * Names of the current wheel selection, joined into regionEdit on confirm; they start as "" so
	 * trim() and concatenation work before any wheel sets them.
	 */
	private String provinceText="";
	private String cityText="";
	private String townText="";


	/**
	 * Only set in edit mode; initView and getCommitData dereference it only when isModify is true.
	 */
	PayAddressEntity entity;

	/**
	 * Holds whichever dialog was created last, the region picker or the progress dialog; the
	 * handler dismisses whatever it holds.
	 */
	AlertDialog dialog;


	// 省、市、区三级
	ArrayList<ProvinceEntity> provinceList;
	/**
	 * Current contents of the city and town wheels, rebuilt by updateCity and updateTown;
	 * onChanged indexes them by wheel position, so they must match the adapters.
	 */
	ArrayList<ProvinceEntity> cityList;
	ArrayList<ProvinceEntity> townList;
	WheelView provinceWheel;
	WheelView cityWheel;
	WheelView townWheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_payment_address_info_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.comebackLayout);
		titleText = (TextView) findViewById(R.id.title_text);
		nameEdit = (EditText) findViewById(R.id.property_payment_address_info_name_edit);
		regionEdit = (EditText) findViewById(R.id.property_payment_address_info_address_edit);
		addressEdit = (EditText) findViewById(R.id.property_payment_address_info_area_edit);
		mobileEdit = (EditText) findViewById(R.id.property_payment_address_info_mobile_edit);
		telephoneEdit = (EditText) findViewById(R.id.property_payment_address_info_telephone_edit);
		zipEdit = (EditText) findViewById(R.id.property_payment_address_info_zip_edit);
		emailEdit = (EditText) findViewById(R.id.property_payment_address_info_email_edit);
		defaultCheckBox = (CheckBox) findViewById(R.id.property_payment_address_info_default_checkbox);
		commitButton = (Button) findViewById(R.id.property_payment_address_info_commit_button);

	}

	@Override
	protected void initData() {

		// The edit title is set first; initView replaces it with the add title when not modifying.
		titleText.setText("修改收货地址");
		Intent intent = getIntent();
		isModify = intent.getBooleanExtra("isModify", false);
		isBuy = intent.getBooleanExtra("isBuy", false);
		addressId = intent.getStringExtra("addressId");
		if(isModify){
			entity = (PayAddressEntity) intent.getSerializableExtra("entity");
		}
		initView();
	}

	private void initView() {

		// Loaded for both modes because the region picker in onClick indexes this list directly.
		provinceList = PaymentUtil.getInstance().getProvinceList(this);
		if(isModify){
			String region="";
			String details="";
			String name=entity.getUsername();
			String address=entity.getAddress();
			String mobile=entity.getMobile();
			String telephone=entity.getTel();
			String zipCode=entity.getZipcode();
			String isDefault=entity.getIs_default();
			String email=entity.getEmail();
			provinceId=entity.getProvince();
			cityId=entity.getCity();
			townId=entity.getArea();

			// address is "region detail", split at the first space
			if(address!=null && address.contains(" ")) {
				// For "RegionX Road 5" the region is "RegionX" and details is " Road 5", keeping
				// the leading space because the substring starts at the space itself.
				int position = address.indexOf(" ");
				details = address.substring(position, address.length());
				region = address.substring(0, position);
			}

			nameEdit.setText(StringUtils.getNoEmpty(name));
			regionEdit.setText(StringUtils.getNoEmpty(region));
			addressEdit.setText(StringUtils.getNoEmpty(details));
			mobileEdit.setText(StringUtils.getNoEmpty(mobile));
			telephoneEdit.setText(StringUtils.getNoEmpty(telephone));
			zipEdit.setText(StringUtils.getNoEmpty(zipCode));
			emailEdit.setText(StringUtils.getNoEmpty(email));
			// Any stored value other than "0" checks the box.
			defaultCheckBox.setChecked(isDefault(isDefault));
		}else{
			titleText.setText("新增收货地址");
		}

	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		regionEdit.setOnClickListener(this);
	}




	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供修改收货地址页");
	}





	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供修改收货地址页");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.comebackLayout) {
			finish();

		} else if (id == R.id.property_payment_address_info_address_edit) {// choose area
			// default
			int province = 0;
			// Searches the province list for the saved provinceId; the index stays 0 when the id
			// is empty or not found, and a later match overwrites an earlier one, e.g. a match on
			// the third entry gives 2.
			if(!StringUtils.isEmpty(provinceId)){
				for (ProvinceEntity entity : provinceList) {
					String id1=entity.getRegion_id();
					if(provinceId.equals(id1)){
						province = provinceList.indexOf(entity);
					}
				}
			}

			// The chosen province's child key loads its cities, and the saved cityId is searched
			// the same way.
			String provinceChildId = provinceList.get(province).getRegion_child();
			ArrayList<ProvinceEntity> tempCityList = PaymentUtil.getInstance().getCityList(provinceChildId);
			int city = 0;
			if(!StringUtils.isEmpty(cityId)){
				for (ProvinceEntity entity : tempCityList) {
					String id2=entity.getRegion_id();
					if(cityId.equals(id2)){
						city = tempCityList.indexOf(entity);
					}
				}
			}
			// Reads the first city when nothing matched, so the chosen province's city list needs
			// at least one entry.
			String cityChildId = tempCityList.get(city).getRegion_child();
			// The town list may be empty; town then stays 0 and updateTown handles the empty case.
			ArrayList<ProvinceEntity> tempTownList = PaymentUtil.getInstance().getCityList(cityChildId);
			int town = 0;
			if(!StringUtils.isEmpty(townId)){
				for (ProvinceEntity entity : tempTownList) {
					String id3=entity.getRegion_id();
					if(townId.equals(id3)){
						town = tempTownList.indexOf(entity);
					}
				}
			}


			// The picker opens on the saved province, city and town, or on the first entries in
			// add mode.
			showAlertDialog(province,city,town);


		} else if (id == R.id.property_payment_address_info_commit_button) {// commit

			getCommitData();
		}

	}

	/**
	 * Creates and shows the dialog, stores it in dialog, stretches its window across the bottom of
	 * the screen and swaps in the picker layout; the window is returned so the caller can find the
	 * wheels in it.
	 */
	private Window getDialog() {
		dialog = new AlertDialog.Builder(this).create();
		View view = getLayoutInflater().inflate(R.layout.select_area_layout, null);
		dialog.setView(view);
		dialog.show();

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.select_area_layout);
		window.setBackgroundDrawable(new BitmapDrawable());
		return window;
	}
	private void showAlertDialog(int province,int city,int town) {
		Window window = getDialog();
		RelativeLayout leftLayout = (RelativeLayout) window.findViewById(R.id.select_area_head_leftButton);
		RelativeLayout rightLayout = (RelativeLayout) window.findViewById(R.id.select_area_head_rightButton);


		provinceWheel = (WheelView) window.findViewById(R.id.property_payment_address_info_region_wheel_1);
		cityWheel = (WheelView) window.findViewById(R.id.property_payment_address_info_region_wheel_2);
		townWheel = (WheelView) window.findViewById(R.id.property_payment_address_info_region_wheel_3);

		provinceWheel.setVisibleItems(3);
		provinceWheel.setAdapter(new ObjectWheelAdapter<ProvinceEntity>(provinceList));
		provinceWheel.addChangingListener(this);
		provinceWheel.setCurrentItem(province);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// Integer division runs first, so a 1920-pixel height gives 19*3 = 57 and 1280 gives 12*3
		// = 36.
		provinceWheel.TEXT_SIZE = screenInfo.getHeight()/100*3;
		// Seeded from the start position so confirming without scrolling still has a province id
		// and name.
		provinceId=provinceList.get(province).getRegion_id();
		provinceText=provinceList.get(province).getRegion_name();

		cityWheel.setVisibleItems(3);
		cityWheel.addChangingListener(this);
		cityWheel.TEXT_SIZE = screenInfo.getHeight()/100*3;

		townWheel.setVisibleItems(3);
		townWheel.addChangingListener(this);
		townWheel.TEXT_SIZE = screenInfo.getHeight()/100*3;

		// Fills the city and town wheels for the current province and sets their ids and names
		// from the given positions.
		updateCity(city,town);
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel only dismisses; ids and names already changed by scrolling are not
				// restored.
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});


		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String proText=provinceText.toString().trim();
				String cityTextNew=cityText.toString().trim();
				// When the province and city names are equal, the province is left out, so
				// province "A", city "A", town "B" shows "AB" rather than "AAB".
				if(proText.equals(cityTextNew)){
					regionEdit.setText(StringUtils.getNoEmpty(cityText+townText));
				}
				else{
					regionEdit.setText(StringUtils.getNoEmpty(provinceText+cityText+townText));
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * Maps the server flag to the checkbox: "0" is unchecked, anything else is checked.
	 */
	private boolean isDefault(String str){
		// "0" means not the default address
		boolean b=!str.equals("0");
		return b;
	}


	/**
	 * Each check stops at the first failure with a toast; only input that passes every check is
	 * sent.
	 */
	private void getCommitData() {
		String username = nameEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		String mobile = mobileEdit.getText().toString().trim();
		String telephone = telephoneEdit.getText().toString().trim();
		String zipcode=zipEdit.getText().toString().trim();
		String email=emailEdit.getText().toString().trim();
		String isDefault=isDefault(defaultCheckBox.isChecked());


		// string is empty
		if(StringUtils.isEmpty(username)){
			Constant.showToast(this, "收货人不能为空", 0);		
		}
		else if(username.length()<2||username.length()>15){
			Constant.showToast(this, "收货人姓名长度在2-15位字符之间!", 0);	
		}
		else if(StringUtils.isEmpty(address)){
			Constant.showToast(this, "地址不能为空", 0);			
		}

		// mobile
		else if(StringUtils.isEmpty(mobile)&&StringUtils.isEmpty(telephone)){
			// Mobile and telephone are each optional, but one must be filled; each is
			// format-checked only when non-empty.
			Constant.showToast(this, "手机号码和电话号码至少填写一个", 0);
		}

		else if(!StringUtils.isEmpty(mobile)&&!Constant.telMatcher(mobile)){
			Constant.showToast(this, "手机号码格式不正确", 0);
		}
		else if(!StringUtils.isEmpty(telephone)&&!Constant.mobileMatcher(telephone)){
			Constant.showToast(this, "固定电话号码格式不正确", 0);
		}


		else if(!StringUtils.isEmpty(zipcode)&&!isZipCodeNO(zipcode)){
			Constant.showToast(this, "邮政编码格式不正确", 0);
		}

		else if(!StringUtils.isEmpty(email)&&!Constant.emailMatcher(email)){
			Constant.showToast(this, "邮箱地址格式不正确", 0);
		}
		else{

			// three data set to server
			Bundle bundle=new Bundle();
			bundle.putString("session",Constant.getSessionId());
			bundle.putString("username", username);
			// The region goes to the server as ids; regionEdit's text is not sent, and "address"
			// carries only the detail line.
			bundle.putString("province", provinceId);
			bundle.putString("city", cityId);
			bundle.putString("area", townId);

			bundle.putString("address", address);
			bundle.putString("zipcode", zipcode);
			bundle.putString("email", email);
			bundle.putString("mobile", mobile);
			bundle.putString("tel", telephone);
			bundle.putString("is_default", isDefault);
			if(isModify){
				// Only edits send address_id.
				bundle.putString("address_id", entity.getAddress_id());
				if(isBuy && addressId.equals(entity.getAddress_id())) {
					Intent intent = new Intent(ACTION_NAME);
					intent.putExtra("username",username);
					intent.putExtra("mobile",mobile);
					intent.putExtra("telphone",telephone);
					StringBuilder sb=new StringBuilder();

					  if(entity.getArea()==null){
					  	entity.setArea("");
					  }
					// The broadcast address is the region text followed directly by the detail
					// text, with no separator.
					sb.append(regionEdit.getText().toString().trim());
					sb.append(address);
					intent.putExtra("address",sb.toString());
					intent.putExtra("addressId",addressId);
					sendBroadcast(intent);
				}
			}



			// Replaces the dialog field with a progress dialog that the handler dismisses when the
			// result arrives.
			dialog=Constant.showDialog(this, "", "正在提交数据...");
			// The request runs off the main thread, and its result comes back through handler.
			Constant.THREAD_POOL_EXECUTOR.execute(new AddressData(bundle,isModify));
		}
	}

	/**
	 * Needs exactly six digits with a nonzero first digit, because matches() must cover the whole
	 * string: "100080" passes, while "012345" and "1000800" fail.
	 */
	public boolean isZipCodeNO(String zipcode){ 
		// 邮政编码验证 
		Pattern p = Pattern.compile("[1-9]\\d{5}(?!\\d)");  
		Matcher m = p.matcher(zipcode);  
		return m.matches();  
	} 

	/**
	 * Turns the checkbox state into the "1"/"0" flag the form sends as is_default.
	 */
	private String isDefault(boolean isCheck) {
		return isCheck ? "1" : "0";
	}



	/**
	 * Gets its Message from handler when constructed. arg1 is 0 with the result in obj, or 1, 2 or
	 * 3 for a protocol, I/O or JSON exception; the message is always sent in finally.
	 */
	private class AddressData implements Runnable{
		private Message msg=handler.obtainMessage();
		private boolean isModify;
		private Bundle bundle;


		public AddressData(Bundle bundle,boolean isModify) {
			super();
			this.bundle = bundle;
			this.isModify = isModify;
		}
		@Override
		public void run() {
			try {

				Object obj=PaymentUtil.getInstance().updateUserAddress(bundle,isModify);
				msg.obj=obj;
				msg.arg1=0;
			} catch (ClientProtocolException e) {
				msg.arg1=1;
			} catch (IOException e) {
				msg.arg1=2;
			} catch (JSONException e) {
				msg.arg1=3;
			}
			finally{
				handler.sendMessage(msg);
				// The Message now belongs to the handler, so each instance must run only once.
				msg=null;
			}

		}				
	}


	/**
	 * Runs on the thread that created the activity. It always dismisses the current dialog, but
	 * shows a toast only when arg1 is 0. On success it shows "data", sets RESULT_OK and finishes;
	 * otherwise it shows "message".
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
			}
			if(msg.arg1==0){
				Bundle bundle=(Bundle) msg.obj;
				String message;
				boolean state=bundle.getBoolean("state");
				if(state){
					message=bundle.getString("data");
					setResult(RESULT_OK);
					PaymentAddressInfoActivity.this.finish();
				}
				else{
					message=bundle.getString("message");
				}
				Constant.showToast(PaymentAddressInfoActivity.this, message, 0);
			}
		};
	};


	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads the wheel's current item rather than newValue.
		int cur=wheel.getCurrentItem();
		if(wheel == provinceWheel){
			provinceId=provinceList.get(cur).getRegion_id();
			provinceText=provinceList.get(cur).getRegion_name();
			// A new province resets the city and town wheels to their first entries.
			updateCity(0,0);
		}
		else if (wheel == cityWheel) {
			// city
			cityId=cityList.get(cur).getRegion_id();
			cityText=cityList.get(cur).getRegion_name();
			// A new city resets the town wheel to its first entry.
			updateTown(cityList,0);
		}
		else {
			// town
			townId=townList.get(cur).getRegion_id();
			townText=townList.get(cur).getRegion_name();
		}


	}

	/**
	 * Loads the cities of the province now shown on the wheel, selects tempCity and updates the
	 * town wheel; tempCity must be a valid index into the new list.
	 */
	private void updateCity(int tempCity,int tempTown) {
		int cur=provinceWheel.getCurrentItem();
		cityList = PaymentUtil.getInstance().getCityList(provinceList.get(cur).getRegion_child());
		cityWheel.setAdapter(new ObjectWheelAdapter<ProvinceEntity>(cityList));
		cityWheel.setCurrentItem(tempCity);
		cityId=cityList.get(tempCity).getRegion_id();
		cityText=cityList.get(tempCity).getRegion_name();
		updateTown(cityList,tempTown);
	}

	/**
	 * Loads towns for the city at the city wheel's current position, which updateCity has just set
	 * to tempCity.
	 */
	private void updateTown(ArrayList<ProvinceEntity> cityList_,int tempTown) {
		int cur=cityWheel.getCurrentItem();
		townList = PaymentUtil.getInstance().getCityList(cityList_.get(cur).getRegion_child());
		townWheel.setAdapter(new ObjectWheelAdapter<ProvinceEntity>(townList));
		townWheel.setCurrentItem(tempTown);
		if(ListUtils.isEmpty(townList)) {
			// A city without towns clears the name and sends "0" as the area id.
			townId = "0" ;
			townText="";
		}else{
			townId=townList.get(tempTown).getRegion_id();
			townText=townList.get(tempTown).getRegion_name();
		}
	}

}
