/*
 * Lets the user choose a house and a start and end year-month, then hands them back to the
 * launching screen. getPrevData reads the initial times, the house list and the current house and
 * corp ids from the intent. initSpinner fills an address list from that house list and labels the
 * selector with the current house. Tapping the selector swaps the date row and search button for
 * the address list; picking an address updates houseId, corpId and houseName and restores the
 * form. Each date field opens ShowDateDialog at its current value, and the search button returns
 * all values as a RESULT_OK intent before finishing.
 */
package com.syneVel.property_fee;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.HouseEntity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

public class PropertyFeeSearchActivity extends BaseActivity {

	static final int DATE_DIALOG_ID = 1;

	private ArrayList<HouseEntity> list;
	private String[] addressList;
	ArrayAdapter<String> spinnerAdapter;
	private EditText edStartTime, edEndTime;
	private Button btnSearch;
	private TextView tvSpinner;
	private ImageView addressXiaLaImg;
	private RelativeLayout xialaLayout;
	private ListView addressListview;
	private LinearLayout dateLinearLayout;

	private AlertDialog dialog;

	/**
	 * Year and 1-based month parsed by getConfigTime from the tapped field. Both are 0 until a
	 * field containing a dash is parsed, and otherwise they keep the last parsed values.
	 */
	private int myear, month;

	private String startTime = "";
	private String endTime = "";
	private String houseId = "";
	private String corpId = "";
	private String houseName = "";

	private static final int START_TIME = 0;
	private static final int END_TIME = 1;
	int indexId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_propertycost_main_search);
	}

	/**
	 * Writes msg.obj into the start field when what is START_TIME and into the end field when it
	 * is END_TIME. Any other value of what is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String time = (String) msg.obj;
			switch (msg.what) {
			case START_TIME:
				edStartTime.setText(time);
				break;
			case END_TIME:
				edEndTime.setText(time);
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void findView() {
		btnSearch = (Button) findViewById(R.id.cost_query_main_search_btn);
		edStartTime = (EditText) findViewById(R.id.cost_query_main_edit01);
		edEndTime = (EditText) findViewById(R.id.cost_query_main_edit02);
		tvSpinner = (TextView) findViewById(R.id.feedback_report_msg_text);
		addressListview = (ListView) findViewById(R.id.propertyfee_listview);
		addressXiaLaImg = (ImageView) findViewById(R.id.feedback_report_msg_xiala_img);
		dateLinearLayout = (LinearLayout) findViewById(R.id.cost_query_main_relative01);
		xialaLayout = (RelativeLayout) findViewById(R.id.feedback_report_msg_xiala_layout);

	}

	@Override
	protected void initData() {
		getPrevData();
		edStartTime.setText(startTime);
		edEndTime.setText(endTime);
		initSpinner();
	}

	/**
	 * The incoming extras use the keys houseId and corpId, while onClick returns them as house_id
	 * and corp_id.
	 */
	private void getPrevData() {
		startTime = getIntent().getStringExtra("start_time");
		endTime = getIntent().getStringExtra("end_time");
		list = (ArrayList<HouseEntity>) getIntent().getSerializableExtra(
				"house_list");
		houseId = getIntent().getStringExtra("houseId");
		corpId = getIntent().getStringExtra("corpId");
	}

	@Override
	protected void setListener() {
		btnSearch.setOnClickListener(this);
		edStartTime.setOnClickListener(this);
		edEndTime.setOnClickListener(this);
		xialaLayout.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "缴物业费搜索页");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "缴物业费搜索页");
	}

	private void initSpinner() {

		// With a null or empty house list, no adapter is set and the selector text is never
		// assigned.
		if (!ListUtils.isEmpty(list)) {
			int size = ListUtils.getSize(list);
			addressList = new String[size];

			for (int i = 0; i < size; i++) {
				HouseEntity entity = list.get(i);
				addressList[i] = entity.getAddress();
				// An entry must match both the house id and the corp id. If several match, the
				// last one wins; if none match, houseName stays empty and the selector shows blank
				// text.
				if (houseId.equals(entity.getHouse_id())
						&& corpId.equals(entity.getCorp_id())) {
					indexId = i;
					houseName = entity.getAddress();
				}
			}
			tvSpinner.setText(houseName);
			// addressList is built in the same order as list, so a row position in the address
			// list indexes the matching HouseEntity in onItemClick.
			addressListview.setAdapter(new ArrayAdapter<String>(this,
					R.layout.propertyfee_address_adapter_list,
					R.id.preperty_address_text, addressList));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cost_query_main_search_btn) {
			if(!Constant.isFastDoubleClick()){
				// The values are re-read from the views at submit time, so both typed edits and
				// picker choices count. houseId and corpId come from the last address selection,
				// or from the intent if no address was picked.
				startTime = edStartTime.getText().toString().trim();
				endTime = edEndTime.getText().toString().trim();
				houseName = tvSpinner.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("house_id", houseId);
				intent.putExtra("corp_id", corpId);
				intent.putExtra("start_time", startTime);
				intent.putExtra("end_time", endTime);
				intent.putExtra("house_name", houseName);
				setResult(RESULT_OK, intent);
				defaultFinish();
			}
		} else if (id == R.id.cost_query_main_edit01) {
			startTime = edStartTime.getText().toString().trim();
			// Seeds myear and month from the field's text so the picker opens at that value. The
			// dialog takes a 0-based month, hence month - 1, and onDateSet adds 1 back, so picker
			// month 0 is written as 1. Only the year and month are written; the chosen day is
			// dropped.
			getConfigTime(startTime);
			ShowDateDialog dateDialog = new ShowDateDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							edStartTime.setText(new StringBuilder().append(year)
									.append("-").append(monthOfYear + 1));
						}

					}, myear, month - 1);// 月份默认为0~11，要减1
			dateDialog.show();
		} else if (id == R.id.cost_query_main_edit02) {
			endTime = edEndTime.getText().toString().trim();
			// The same seeding and month conversion as for the start field, applied to the end
			// field.
			getConfigTime(endTime);
			ShowDateDialog endDateDialog = new ShowDateDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							edEndTime.setText(new StringBuilder().append(year)
									.append("-").append(monthOfYear + 1));
						}

					}, myear, month - 1);// 月份默认为0~11，要减1
			endDateDialog.show();

		} else if (id == R.id.feedback_report_msg_xiala_layout) {
			// The arrow image is swapped here and restored in onItemClick, which also brings back
			// the date row and the search button. Each tap installs a fresh item listener that
			// replaces the previous one.
			addressXiaLaImg.setBackgroundResource(R.drawable.x_jd_b);
			btnSearch.setVisibility(View.GONE);
			dateLinearLayout.setVisibility(View.GONE);
			addressListview.setVisibility(View.VISIBLE);
			// 设置监听事件
			addressListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tvSpinner.setText(parent.getItemAtPosition(position)
							.toString());
					if (list != null) {
						HouseEntity entity = list.get(position);
						houseId = entity.getHouse_id();
						corpId = entity.getCorp_id();
						houseName = entity.getAddress();

					}
					addressListview.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);
					dateLinearLayout.setVisibility(View.VISIBLE);
					addressXiaLaImg.setBackgroundResource(R.drawable.x_jd_c);

				}
			});

		}

	}

	private Window getDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setView(getLayoutInflater().inflate(R.layout.select_house_layout,
				null));
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的属性
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.select_house_layout);
		window.setBackgroundDrawable(new BitmapDrawable());
		return window;

	}

	/**
	 * Empty text or text without a dash leaves myear and month unchanged. Otherwise the first two
	 * dash-separated parts are parsed as integers, and a non-numeric part throws
	 * NumberFormatException.
	 */
	private void getConfigTime(String time) {
		if (!StringUtils.isEmpty(time)) {
			if (time.contains("-")) {
				String[] times = time.split("-");
				myear = Integer.valueOf(times[0]);
				month = Integer.valueOf(times[1]);
			}
		}
	}
}
