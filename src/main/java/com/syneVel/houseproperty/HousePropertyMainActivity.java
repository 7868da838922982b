/*
 * Shows the signed-in owner's houses and lets them bind a house by code, start an application
 * after picking a city, open a house's details, or make a house the current community. The "flag"
 * extra picks one of two modes. In registration mode there is a skip button and no list, and a
 * successful step returns RESULT_OK and closes the screen. In personal-centre mode the house list
 * is loaded over HTTP at start. getHouseList feeds showHouseList, which saves owner data and the
 * community list to shared preferences, fills the adapter and sizes the ListView; the adapter
 * calls back into findHouseInfo and setDefaultHouse, and results from the screens it opens come
 * back through onActivityResult, which reloads the list. One ProgressDialog field is shared by
 * every request and dismissed in onDestroy.
 */
package com.syneVel.houseproperty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.CorpInfo;
import com.entity.HouseEntity;
import com.entity.LocationEntity;
import com.syneVel.locationCity.LocationUtil;
import com.lc.R;
import com.login.LoginActivity;
import com.login.LoginUtil;
import com.landerex.Constant;
import com.landerex.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ListUtils;
import utils.MapUtils;
import utils.NetState;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 功能:我的房产首页
 * 
 * 
 */
public class HousePropertyMainActivity extends BaseActivity
{
    /**
     * Right header area; visible only in registration mode, where a click ends the screen through
     * stepToRegister.
     */
    private RelativeLayout jumpLayout;

    /**
     * Left header area; hidden in registration mode, and a click in personal-centre mode simply
     * finishes.
     */
    private RelativeLayout comebackLayout;

    private TextView titleText;

    private TextView jumpText;

    /**
     * Holds the house list; hidden when the list request fails, when its result is empty or has
     * state false, and when the house list is empty.
     */
    private LinearLayout houseBodyLayout;

    private EditText bindEdit;

    private Button bindHouseButton;

    private TextView addressTv;

    private CustomListView mListView;

    /**
     * Value of the "flag" extra meaning this screen was opened from registration.
     */
    public static final int REGISTER_FLAG = 1;

    /**
     * Default mode, used when the "flag" extra is absent.
     */
    public static final int PERSON_CENTER_FLAG = 2;

    /** 房产详情返回的flag */
    private static final int FIND_HOUSE_INFO = 3;

    /** 申请返回的flag */
    private static final int APPLY_HOUSE_FLAG = 4;
    
    /**
     * Request code for the login screen that bindHouseByCode opens when there is no session.
     */
    private static final int BIND_HOUSE_FLAG = 5;

    /**
     * Shared by findHouseInfo, bindHouseByCode and loadCityData; each request overwrites it, so
     * only the most recently shown dialog can be dismissed through it.
     */
    private ProgressDialog dialog;

    /** 判断该页面是否为注册页面 */
    private int flag;

    /** 房产列表Adapter */
    private HousePropertyMainAdapter adapter;

    /** 如果有房产数据，获取该数据下的用户所属的小区列表 */
    private ArrayList<CorpInfo> corpList;

    /**
     * Only the layout is set here; view lookup, listeners and loading live in the findView,
     * setListener and initData overrides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.houseproperty_main_layout);
    }

    @Override
    protected void findView()
    {
        jumpLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_right_layout);
        comebackLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_left_layout);
        titleText = (TextView) findViewById(R.id.pub_grey_head_center_text);
        jumpText = (TextView) findViewById(R.id.pub_grey_head_right_text);
        houseBodyLayout = (LinearLayout) findViewById(R.id.house_property_listview_layout);
        bindEdit = (EditText) findViewById(R.id.house_input_bind_code_edit);
        bindHouseButton = (Button) findViewById(R.id.house_bind_bt);
        addressTv = (TextView) findViewById(R.id.house_input_address_text);
        mListView = (CustomListView) findViewById(R.id.house_property_main_listview);
    }

    @Override
    protected void setListener()
    {
        comebackLayout.setOnClickListener(this);
        jumpLayout.setOnClickListener(this);
        bindHouseButton.setOnClickListener(this);
        addressTv.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
        titleText.setText(R.string.myhouse_title);
        // A missing extra gives PERSON_CENTER_FLAG, so any value other than 1 takes the
        // personal-centre branch.
        flag = getIntent().getIntExtra("flag", PERSON_CENTER_FLAG);
        if (flag == REGISTER_FLAG)
        {
            // 注册页面跳转过来的
            comebackLayout.setVisibility(View.GONE);
            jumpLayout.setVisibility(View.VISIBLE);
            jumpText.setText("跳过");
            // 隐藏房产列表
            houseBodyLayout.setVisibility(View.GONE);
        } else
        {
            // 从个人中心页面跳转过来的
            comebackLayout.setVisibility(View.VISIBLE);
            jumpLayout.setVisibility(View.GONE);
            // The list is loaded only in personal-centre mode; both callbacks of getHouseList
            // dismiss this loading indicator.
            showLoadingProgress();
            getHouseList();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause so the start and end calls of the
        // statistics service pair up.
        StatService.onPageStart(this, "我的房产主页");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPageEnd(this, "我的房产主页");
    }

    /**
     * 跳转注册页面
     */
    private void stepToRegister()
    {
        // The empty RESULT_OK intent tells the registration flow that started this screen to carry
        // on; finish then closes it.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press (repeat count 0) in registration mode reports RESULT_OK; in
        // personal-centre mode back falls through to the default handling with no result set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (flag == REGISTER_FLAG)
            {
                stepToRegister();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取房产列表数据
     */
    private void getHouseList()
    {
        // The list is fetched once per call with fixed parameters and no paging; each reload
        // repeats the whole request.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("session_id", Constant.getSessionId());
        params.addBodyParameter("location_count", "0");
        params.addBodyParameter("count", "100");
        httpUtils
                .send(HttpRequest.HttpMethod.POST,
                        "https://www.house-service.example/api/owner.php?method=get_houseapply_list&rsa=YOUR_API_KEY",
                        params, new RequestCallBack<String>()
                        {

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo)
                            {
                                String result = responseInfo.result;
                                // Dismissed before parsing so the indicator closes whatever the
                                // response holds.
                                dissLoadingProgress();
                                HashMap<String, Object> map = HousePropertyUtil
                                        .getInstance().getHouseListJsonResult(
                                                result);
                                // An empty map hides the list; a non-empty one goes to
                                // showHouseList, which still checks its "state" entry.
                                if (MapUtils.isEmpty(map))
                                {
                                    // 不展示房产列表
                                    houseBodyLayout.setVisibility(View.GONE);
                                } else
                                {
                                    showHouseList(map);
                                }
                            }

                            @Override
                            public void onFailure(HttpException error,
                                    String msg)
                            {
                                // A network failure hides the list without any toast.
                                houseBodyLayout.setVisibility(View.GONE);
                                dissLoadingProgress();
                            }
                        });
    }

    /**
     * 显示列表
     * 
     * @param map
     */
    @SuppressWarnings("unchecked")
    private void showHouseList(HashMap<String, Object> map)
    {
        // Precondition: the parsed map holds a Boolean under "state"; unboxing a missing value
        // would throw.
        boolean state = (Boolean) map.get("state");
        if (state)
        {
            String ownerName = (String) map.get("ownerName");
            String ownerMobile = (String) map.get("ownerMobile");
            // Owner name and mobile are saved before the house list is checked, so they are stored
            // even when the user has no houses.
            AppShare.getShare("userInfo")
                    .putString("ownerName", ownerName)
                    .commit();
            AppShare.getShare("userInfo").putString("ownerMobile", ownerMobile)
                    .commit();
            ArrayList<HouseEntity> list = (ArrayList<HouseEntity>) map
                    .get("houseList");
            // Kept in a field for getSameCorp, and also joined into one string by
            // LoginUtil.getCommunityStr and saved under "community_list".
            corpList = (ArrayList<CorpInfo>) map.get("corpList");
            String joinCorpStr = LoginUtil.getCommunityStr(corpList);
            AppShare.getShare("userInfo")
                    .putString("community_list", joinCorpStr).commit();
            if (ListUtils.isEmpty(list))
            {
                houseBodyLayout.setVisibility(View.GONE);
            } else
            {
                // The first load creates the adapter and sizes the ListView; later loads append
                // through addData and do not recompute the height. Reloads after binding or a
                // returned screen set adapter to null first, so a fresh adapter replaces the old
                // rows instead of appending duplicates.
                if (adapter == null)
                {
                    adapter = new HousePropertyMainAdapter(
                            HousePropertyMainActivity.this, list);
                    mListView.setAdapter(adapter);
                    setListViewHeightBasedOnChildren(mListView);
                } else
                {
                    adapter.addData(list);
                }
                houseBodyLayout.setVisibility(View.VISIBLE);
            }
        } else
        {
            // 不展示列表
            houseBodyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the ListView height to the sum of its measured rows plus the dividers between them, so
     * every row is shown at full height. Example: 3 rows of 120 px with a 2 px divider give 360 +
     * 2 * 2 = 364. It is only called after a non-empty list is set, so count - 1 is at least 0.
     */
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null)
        {
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++)
            { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports its
                // natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    /**
     * 获取房产详情
     * 
     * @param entity
     */
    public void findHouseInfo(HouseEntity entity)
    {
        // Called by the adapter when a row's "see" text is tapped; both callbacks of getHouseInfo
        // dismiss this dialog.
        dialog = ProgressDialog.show(this, "", "正在获取数据...");
        getHouseInfo(entity);
    }

    /**
     * 获取房产详情
     * 
     * @param entity
     */
    private void getHouseInfo(final HouseEntity entity)
    {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The ids are taken from the list entity and kept final for the callback. communityId and
        // rowId are not sent; they are only forwarded to the detail screen.
        final String corpId = entity.getCorp_id();
        final String houseId = entity.getHouse_id();
        final String appId = entity.getApp_id();
        final String rowId = entity.getRow_id();
        final String communityId = entity.getCommunity_id();
        // 用户登录session
        params.addBodyParameter("session_id", Constant.getSessionId());
        // 小区
        params.addBodyParameter("corp_id", corpId);
        // 房产id
        params.addBodyParameter("house_id", houseId);
        // 审核表id
        params.addBodyParameter("app_id", appId);
        httpUtils
                .send(HttpRequest.HttpMethod.POST,
                        "https://www.house-service.example/api/owner.php?method=get_apply_info&rsa=YOUR_API_KEY",
                        params,
                        new RequestCallBack<String>()
                        {

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo)
                            {
                                String result = responseInfo.result;
                                Bundle bundle = HousePropertyUtil
                                        .getHouseInfoJsonResult(result);
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                }
                                // A null bundle or a null entity shows a toast; a bundle with
                                // state false shows nothing beyond closing the dialog.
                                if (bundle == null)
                                {
                                    Constant.showToast(
                                            getApplicationContext(), "暂无房产信息",
                                            1000);
                                } else
                                {
                                    boolean state = bundle.getBoolean("state");
                                    if (state)
                                    {
                                        HouseEntity entity = (HouseEntity) bundle
                                                .getSerializable("houseEntity");
                                        if (entity == null)
                                        {
                                            Constant.showToast(
                                                    getApplicationContext(),
                                                    "暂无房产信息",
                                                    1000);
                                        } else
                                        {
                                            // The entity parsed from the response is passed on,
                                            // while the ids still come from the list entity
                                            // captured above.
                                            stepToHouseDetail(entity, houseId,
                                                    corpId, communityId, appId,
                                                    rowId);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException error,
                                    String msg)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                }
                                // 数据请求失败
                                Constant.showToast(getApplicationContext(),
                                        "网络连接超时!", 1000);
                            }
                        });
    }

    /**
     * 跳转具体的房产页面
     * 
     * @param houseId
     * @param corpId
     * @param communityId
     * @param appId
     * @param rowId
     */
    private void stepToHouseDetail(HouseEntity entity, String houseId,
            String corpId, String communityId, String appId, String rowId)
    {
        // An empty is_verified does nothing. A non-numeric value makes parseInt throw. Example:
        // "-1" or "2" opens the apply screen, while "0", "1" or "3" opens the detail screen.
        String verified = entity.getIs_verified();
        if (!StringUtils.isEmpty(verified))
        {
            Intent intent = null;
            int status = Integer.parseInt(verified);
            if (status == -1 || status == 2)
            {
                // 未申请或被拒绝
                intent = new Intent(getApplicationContext(),
                        HousePropertyDetailForApply.class);
            } else
            {
                // 已申请
                intent = new Intent(getApplicationContext(),
                        HousePropertyDetailActivity.class);
            }
            intent.putExtra("houseEntity", entity);
            intent.putExtra("houseId", houseId);
            intent.putExtra("corpId", corpId);
            intent.putExtra("communityId", communityId);
            intent.putExtra("appId", appId);
            intent.putExtra("rowId", rowId);
            // The detail or apply screen answers with FIND_HOUSE_INFO, which onActivityResult
            // handles by reloading the list or leaving registration mode.
            startActivityForResult(intent, FIND_HOUSE_INFO);
        }
    }

    /**
     * 设置当前登录的小区
     * 
     * @param entity
     */
    public void setDefaultHouse(HouseEntity entity)
    {
        // 设置当前默认小区数据
        CorpInfo corpInfo = getSameCorp(entity);
        // The broadcast carries login_flag true and the matching CorpInfo, which is null when
        // getSameCorp finds none; the screen closes right after sending it.
        Intent intent = new Intent("com.notice.name");
        intent.putExtra("login_flag", true);
        intent.putExtra("corpInfo", corpInfo);
        // 广播发出设置地址的消息
        sendBroadcast(intent);
        finish();
    }

    /**
     * 获取当前记录的小区信息
     * 
     * @param entity
     * @return
     */
    private CorpInfo getSameCorp(HouseEntity entity)
    {
        // Precondition: the entity's corp_id, community_id and app_id are non-null, since equals
        // is called on them.
        String corpId = entity.getCorp_id();
        String communityId = entity.getCommunity_id();
        String appId = entity.getApp_id();
        String houseId = entity.getHouse_id();
        // The house id is saved to the "corpInfo" preferences even when no community matches.
        AppShare.getShare("corpInfo").putString("houseId", houseId).commit();
        CorpInfo corpInfos = null;
        if (!ListUtils.isEmpty(corpList))
        {
            // A match needs all three ids to be equal; the loop does not break, so the last
            // matching entry wins, and the result is null when corpList is empty or nothing
            // matches.
            for (CorpInfo corpInfo : corpList)
            {
                if (corpId.equals(corpInfo.getCorp_id())
                        && communityId.equals(corpInfo.getCommunity_id())
                        && appId.equals(corpInfo.getApp_id()))
                {
                    corpInfos = corpInfo;
                }
            }
        }
        return corpInfos;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.pub_grey_head_left_layout)
        {
            finish();
        } else if (id == R.id.pub_grey_head_right_layout)
        {
            stepToRegister();
        } else if (id == R.id.house_bind_bt)
        {
            // The code is trimmed, so input made only of spaces counts as empty and gets the
            // prompt toast.
            String bindCode = bindEdit.getText().toString().trim();
            if (StringUtils.isEmpty(bindCode))
            {
                Constant.showToast(
                        getApplicationContext(),
                        getResources().getText(R.string.please_input_bind_code)
                                .toString(), 1000);
            } else
            {
                bindHouseByCode(bindCode);
            }
        } else if (id == R.id.house_input_address_text)
        {
            // 加载城市数据
            if (NetState.isConnectInternet(getApplicationContext()))
            {
                loadCityData();
            } else
            {
                Constant.showToast(getApplicationContext(), "没有检测到网络，请检查您的网络!",
                        1000);
            }
        }
    }

    /**
     * 通过邀请码来绑定房产
     * 
     * @param applyCode
     */
    private void bindHouseByCode(String applyCode)
    {
        String sessionId = Constant.getSessionId();
        // Without a session the login screen is opened instead. The typed code is not kept, so
        // after login onActivityResult reloads the list (or leaves registration mode) but does not
        // retry the bind.
        if(StringUtils.isEmpty(sessionId)){
            Intent intent = new Intent(getApplicationContext(),
                    LoginActivity.class);
            startActivityForResult(intent, BIND_HOUSE_FLAG);
        }else{
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("session_id", Constant.getSessionId());
            params.addBodyParameter("apply_code", applyCode);
            params.addBodyParameter("op", "2");
            httpUtils
                    .send(HttpRequest.HttpMethod.POST,
                            "https://www.house-service.example/api/owner.php?method=send_apply_to_corp&rsa=YOUR_API_KEY",
                            params,
                            new RequestCallBack<String>()
                            {

                                @Override
                                public void onStart()
                                {
                                    // The dialog is created in onStart, so it appears before the
                                    // request is sent and both result callbacks can dismiss it.
                                    dialog = Constant.showDialog(
                                            HousePropertyMainActivity.this, "",
                                            "正在绑定房产...");
                                    super.onStart();
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo)
                                {
                                    if (dialog != null)
                                    {
                                        dialog.dismiss();
                                    }
                                    String result = responseInfo.result;
                                    Bundle bundle = HousePropertyUtil
                                            .getJsonForBindCodeResult(result);
                                    if (bundle == null)
                                    {
                                        Constant.showToast(
                                                getApplicationContext(), "绑定失败!",
                                                1000);
                                    } else
                                    {
                                        boolean state = bundle
                                                .getBoolean("state");
                                        String message = bundle
                                                .getString("errMsg");
                                        if (state)
                                        {
                                            // 绑定成功，清空文本，并且弹框提示
                                            bindEdit.setText("");
                                            Constant.pubToastTrue(message,
                                                    HousePropertyMainActivity.this);
                                            if (flag == REGISTER_FLAG)
                                            {
                                                stepToRegister();
                                            } else
                                            {
                                                // Clearing the adapter makes showHouseList build a
                                                // new one instead of appending to the old rows.
                                                adapter = null;
                                                getHouseList();
                                            }
                                        } else
                                        {
                                            Constant.showToast(
                                                    getApplicationContext(),
                                                    message, 1000);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error,
                                        String msg)
                                {
                                    if (dialog != null)
                                    {
                                        dialog.dismiss();
                                    }
                                    Constant.showToast(
                                            getApplicationContext(),
                                            "网络连接失败,请检查网络后重新操作!",
                                            1000);
                                }
                            });
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and so are request codes not listed below.
        if (resultCode == RESULT_OK)
        {
            // The three request codes fall through to one branch. Example: the detail screen
            // returns RESULT_OK with FIND_HOUSE_INFO; in personal-centre mode the list is rebuilt,
            // and in registration mode the screen returns to registration.
            switch (requestCode)
            {
                // 房产详情返回
                case FIND_HOUSE_INFO:

                    // 申请返回
                case APPLY_HOUSE_FLAG:
                    
                    //绑定返回
                case BIND_HOUSE_FLAG:
                    // 如果是注册跳转进来的返回，直接跳转注册页面
                    if (flag == REGISTER_FLAG)
                    {
                        stepToRegister();
                    } else
                    {
                        adapter = null;
                        getHouseList();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 加载城市数据
     */
    private void loadCityData()
    {
        HttpUtils httpUtils = new HttpUtils();
        // The city list is requested with no body parameters.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://city.house-service.example/rest_garden/get_city_list",
                new RequestCallBack<String>()
                {

                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        dialog = ProgressDialog.show(
                                HousePropertyMainActivity.this, "", "数据加载中，请稍后");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        String result = responseInfo.result;
                        Bundle bundle = LocationUtil.getCityJsonResult(result);
                        if (bundle == null)
                        {
                            Constant.showToast(getApplicationContext(), "暂无内容",
                                    1000);
                        } else
                        {
                            boolean state = bundle.getBoolean("state");
                            // A null bundle, state false and an empty list all end in the same
                            // "暂无内容" toast.
                            if (state)
                            {
                                @SuppressWarnings("unchecked")
                                ArrayList<LocationEntity> list = (ArrayList<LocationEntity>) bundle
                                        .getSerializable("locationList");
                                if (ListUtils.isEmpty(list))
                                {
                                    Constant.showToast(getApplicationContext(),
                                            "暂无内容", 1000);
                                } else
                                {
                                    Intent intent = new Intent(
                                            getApplicationContext(),
                                            HousePropertyApply.class);
                                    // The mode is passed on to the apply screen, whose result
                                    // comes back under APPLY_HOUSE_FLAG.
                                    intent.putExtra("flag", flag);
                                    intent.putExtra("list", list);
                                    startActivityForResult(intent,
                                            APPLY_HOUSE_FLAG);
                                }
                            } else
                            {
                                Constant.showToast(getApplicationContext(),
                                        "暂无内容", 1000);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        Constant.showToast(getApplicationContext(),
                                "网络连接失败,请重新尝试!", 1000);
                    }
                });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A dialog still shown when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }
}
