/*
 * Shows the communities of one city as a searchable list and returns the user's pick to the
 * launching activity. initData reads the city name and id from the launching Intent and posts the
 * id to the server. LocationUtil.getCorpInfoByResult parses the response, and the resulting
 * CorpInfo list is kept in the list field. Pressing Enter filters that stored list by name and
 * sets a new adapter, and clearing the search box restores the full list. Tapping a row returns it
 * as the "corpInfo" extra with RESULT_OK, the right header button returns RESULT_OK with no data,
 * and the left one finishes without setting a result.
 */
package com.syneVel.locationCity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.CorpInfo;
import com.lc.R;
import com.landerex.App;

import java.util.ArrayList;

import utils.ListUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * @Description: 供城市下选择的单位列表页
 */
public class CityPropertyListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String ACTION = "location";
    private TextView titleText;
    public LinearLayout cityLayout;
    private RelativeLayout comebackLayout;
    private RelativeLayout commitLayout;
    private TextView titleRightText;
    private EditText searchEdit;
    private ListView listView;

    private CityCorpAdapter adapter;
    /**
     * The full list from the server. It stays null until a successful response arrives, and every
     * search filters this list rather than the rows currently shown.
     */
    private ArrayList<CorpInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_city_layout);
        App.getInstance().addActivity(this);
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.pub_white_head_center_text);
        comebackLayout = (RelativeLayout) findViewById(R.id.pub_white_head_left_layout);
        commitLayout = (RelativeLayout) findViewById(R.id.pub_white_head_right_layout);
        titleRightText = (TextView) findViewById(R.id.pub_white_head_right_text);

        searchEdit = (EditText) findViewById(R.id.location_city_search_edit);
        cityLayout = (LinearLayout) findViewById(R.id.location_city_linearlayout);
        // The city block is hidden and the right header button is shown. initData labels that
        // button "跳过", and onClick makes it finish with RESULT_OK and no extras.
        cityLayout.setVisibility(View.GONE);
        commitLayout.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.location_city_listview);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The caller must pass "cityName" for the title and "cityId" for the request, because
        // neither extra is checked before use.
        String cityName = intent.getStringExtra("cityName");
        String cityId = intent.getStringExtra("cityId");
        titleRightText.setText("跳过");
        searchEdit.setHint("请输入小区名称");
        titleText.setText(cityName);
        titleText.setTextColor(getResources().getColor(R.color.order_main_color));
        titleText.setTextSize(20);
        loadCommunityData(cityId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page statistic under the same page name that onPause ends, so the two calls
        // pair up.
        StatService.onPageStart(this, "选择小区列表页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "选择小区列表页");
    }

    /**
     * 取得小区相关列表信息
     */
    private void loadCommunityData(String cityId) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("city_id", cityId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/rest_garden/get_community_list", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showLoadingProgress();
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // A null Bundle means the response could not be parsed. It shows the same "暂无内容"
                // message as a false state or an empty list.
                Bundle bundle = LocationUtil.getCorpInfoByResult(result);
                if (bundle == null) {
                    dissLoadingProgress("暂无内容");
                } else {
                    boolean state = bundle.getBoolean("state");
                    if (state) {
                        // The list comes back through getSerializable under "communityList" and is
                        // cast unchecked to the element type the adapter expects.
                        list = (ArrayList<CorpInfo>) bundle.getSerializable("communityList");
                        if (ListUtils.isEmpty(list)) {
                            dissLoadingProgress("暂无内容");
                        } else {
                            adapter = new CityCorpAdapter(getApplicationContext(), list);
                            listView.setAdapter(adapter);
                            dissLoadingProgress();
                        }
                    } else {
                        dissLoadingProgress("暂无内容");
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure shows the timeout string resource in place of the list
                // message.
                dissLoadingProgress(R.string.out_time_error);
            }
        });
    }

    @Override
    protected void setListener() {
        comebackLayout.setOnClickListener(this);
        commitLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                // Clearing the search restores the full list; if loading has not finished, the
                // adapter is built over a null list. The message goes only when that list has rows.
                if (key.equals("")) {
                    adapter = new CityCorpAdapter(getApplicationContext(), list);
                    listView.setAdapter(adapter);
                    if (!ListUtils.isEmpty(list)) {
                        dissLoadingProgress();
                    }
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key code is checked, so both the down and the up event of Enter run the
                // search. Returning false at the end lets the EditText handle the key as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String key = searchEdit.getText().toString().trim();
                    // The search always runs over the full stored list, so a new key replaces the
                    // last search instead of narrowing its results.
                    ArrayList<CorpInfo> resultList = getSearchResult(key, list);
                    if (ListUtils.isEmpty(resultList)) {
                        // No match shows the message over the list; the previous adapter stays
                        // beneath it.
                        dissLoadingProgress("暂无内容");
                    } else {
                        adapter = new CityCorpAdapter(getApplicationContext(), resultList);
                        listView.setAdapter(adapter);
                        dissLoadingProgress();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 筛选名称包含关键字的单位
     */
    private ArrayList<CorpInfo> getSearchResult(String key, ArrayList<CorpInfo> totalList) {
        // The local list shadows the field of the same name. Matching is a case-sensitive
        // substring test, so the key "Garden" keeps "Green Garden" and drops "Lake View".
        int size = ListUtils.getSize(totalList);
        ArrayList<CorpInfo> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            CorpInfo entity = totalList.get(i);
            String communityName = entity.getName();
            if (communityName.contains(key)) {
                list.add(entity);
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_white_head_left_layout:
                finish();
                break;
            case R.id.pub_white_head_right_layout:
                // The skip path sets no Intent, so the caller gets RESULT_OK without a "corpInfo"
                // extra and must tell this case apart from a picked row.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition reads from whichever adapter is set at the moment, so after a search
        // the position points into the filtered list rather than the full one.
        CorpInfo corpInfo = (CorpInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // CorpInfo goes into the extra as a Serializable, the same form it had in the parsed
        // Bundle.
        intent.putExtra("corpInfo", corpInfo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
