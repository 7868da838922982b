/*
 * Shows a house application form prefilled from a record passed in the Intent and submits a new or
 * a repeated application. initData reads the record and its ids, then showApplyHouseInfo fills the
 * name and contact fields, selects the role through initUserType, and either hides the history
 * section for status -1 or fills it with the apply method, times and feedback. Tapping either role
 * group calls initUserType, which recolors both groups and sets ownerType. The apply button checks
 * name and contact, shows a progress dialog, and requestApplyHouse posts the form together with
 * ownerType. On success the screen returns RESULT_OK and closes.
 */
package com.syneVel.houseproperty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.HouseEntity;
import com.lc.R;
import com.landerex.Constant;

import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 我的房产申请界面
 */
public class HousePropertyDetailForApply extends BaseActivity {
    private Button closeButton;
    private EditText userNameEdit, contactEdit;
    private RelativeLayout ownerLayout, lesseeLayout;
    private TextView ownerTxt, lesseeTxt;
    private ImageView ownerImage, lesseeImage;
    private TextView applyStyleTxt, applyTimeTxt, dealTimeTxt, feedbackTxt;
    private Button applyButton;
    // 房屋信息
    private HouseEntity prevHouseEntity;
    // 用户的角色类型
    private String ownerType = "1";
    // 审核状态，-1 代表提交按钮
    private int applyStatus;
    /**
     * Holds the apply method, times and feedback; it is hidden when the status is -1.
     */
    private LinearLayout bodyLayout;
    /**
     * Shown in onClick just before the request and dismissed in either callback of
     * requestApplyHouse.
     */
    private ProgressDialog dialog;
    // 房屋id
    private String houseId = "";
    /**
     * Read from the extras and sent only with the application.
     */
    private String communityId = "";
    private String appId = "";
    private String corpId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_property_detail_for_apply);
    }

    @Override
    protected void findView() {
        closeButton = (Button) findViewById(R.id.house_detail_for_apply_close_btn);
        userNameEdit = (EditText) findViewById(R.id.house_detail_for_apply_name_edit);
        contactEdit = (EditText) findViewById(R.id.house_detail_for_apply_contact_edit);

        ownerLayout = (RelativeLayout) findViewById(R.id.house_detail_for_apply_owner_group);
        ownerTxt = (TextView) findViewById(R.id.house_detail_for_apply_owner_txt);
        ownerImage = (ImageView) findViewById(R.id.house_detail_for_apply_owner_image);

        lesseeLayout = (RelativeLayout) findViewById(R.id.house_detail_for_apply_lessee_group);
        lesseeTxt = (TextView) findViewById(R.id.house_detail_for_apply_lessee_txt);
        lesseeImage = (ImageView) findViewById(R.id.house_detail_for_apply_lessee_image);

        bodyLayout = (LinearLayout) findViewById(R.id.house_detail_for_apply_body_layout);
        applyStyleTxt = (TextView) findViewById(R.id.house_detail_for_apply_style_txt);
        applyTimeTxt = (TextView) findViewById(R.id.house_detail_for_apply_post_time_txt);
        dealTimeTxt = (TextView) findViewById(R.id.house_detail_for_apply_deal_time_txt);
        feedbackTxt = (TextView) findViewById(R.id.house_detail_for_apply_feedback_txt);

        applyButton = (Button) findViewById(R.id.house_detail_for_apply_btn);
    }

    @Override
    protected void setListener() {
        closeButton.setOnClickListener(this);
        ownerLayout.setOnClickListener(this);
        lesseeLayout.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Absent extras come back as null and replace the "" defaults.
        prevHouseEntity = (HouseEntity) intent.getSerializableExtra("houseEntity");
        houseId = intent.getStringExtra("houseId");
        corpId = intent.getStringExtra("corpId");
        communityId = intent.getStringExtra("communityId");
        appId = intent.getStringExtra("appId");

        showApplyHouseInfo(prevHouseEntity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "我的房产申请页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "我的房产申请页");
    }
    private void showApplyHouseInfo(HouseEntity houseEntity) {
        if (houseEntity != null) {
            // An empty status leaves every field untouched and the apply button at the visibility
            // the layout gives it.
            String applyStatuString = houseEntity.getIs_verified();
            if (!StringUtils.isEmpty(applyStatuString)) {
                // A non-numeric status makes Integer.valueOf throw NumberFormatException.
                applyStatus = Integer.valueOf(applyStatuString);
                String applyStyle, applyTime, dealTime, feedback;
                String userName = houseEntity.getOwner_name();
                String contact = houseEntity.getOwner_mobile();
                userNameEdit.setText(StringUtils.getNoEmpty(userName));
                contactEdit.setText(StringUtils.getNoEmpty(contact));
                // The role text is passed as it is; initUserType treats empty text or "业主" as
                // owner and anything else as the second role.
                String ownerTye = houseEntity.getUser_type();
                initUserType(ownerTye);
                // Status -1 hides the history section and labels the button 申请; any other number
                // shows the earlier application's details and labels it 重新申请.
                if (applyStatus == -1) {
                    bodyLayout.setVisibility(View.GONE);
                    applyButton.setText("申请");
                } else {
                    applyStyle = houseEntity.getApply_way();
                    applyTime = houseEntity.getPost_time();
                    dealTime = houseEntity.getDeal_time();
                    feedback = houseEntity.getFeedback();
                    applyStyleTxt.setText(StringUtils.getNoEmpty(applyStyle));
                    applyTimeTxt.setText(StringUtils.getNoEmpty(applyTime));
                    // An empty deal time or "0" is shown as "----".
                    if (StringUtils.isEmpty(dealTime) || dealTime.equals("0")) {
                        dealTime = "----";
                    }
                    applyButton.setText("重新申请");
                    dealTimeTxt.setText(dealTime);
                    feedbackTxt.setText(StringUtils.getNoEmpty(feedback));
                    bodyLayout.setVisibility(View.VISIBLE);
                }
                applyButton.setVisibility(View.VISIBLE);
            }
        } else {
           // With no record there is nothing to apply for, so the button is hidden.
           applyButton.setVisibility(View.GONE);
        }
    }

    /**
     * 根据用户类型  初始化界面的UI
     *
     * @param tpye 本业主：业主，租户；
     */
    private void initUserType(String tpye) {
        // Both groups are set on every call, so exactly one looks selected: the selected one gets
        // #54c8f7 and the bt01 drawable, the other #969696 and bt02. For example, null, "" or "业主"
        // give ownerType "1", and any other text gives "2".
        if (StringUtils.isEmpty(tpye) || tpye.equals("业主")) {
            ownerTxt.setTextColor(Color.parseColor("#54c8f7"));
            ownerImage.setBackgroundResource(R.drawable.white_bule_round_bt01);
            lesseeTxt.setTextColor(Color.parseColor("#969696"));
            lesseeImage.setBackgroundResource(R.drawable.white_bule_round_bt02);
            ownerType = "1";
        } else {
            ownerTxt.setTextColor(Color.parseColor("#969696"));
            ownerImage.setBackgroundResource(R.drawable.white_bule_round_bt02);
            lesseeTxt.setTextColor(Color.parseColor("#54c8f7"));
            lesseeImage.setBackgroundResource(R.drawable.white_bule_round_bt01);
            ownerType = "2";
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.house_detail_for_apply_close_btn:
                defaultFinish();
                break;
            case R.id.house_detail_for_apply_owner_group:
                initUserType("业主");
                break;
            case R.id.house_detail_for_apply_lessee_group:
                // This literal is not "业主", so initUserType takes its else branch and sets
                // ownerType to "2".
                initUserType("\u79df\u6236");
                break;
            case R.id.house_detail_for_apply_btn:
                // Input is trimmed, so text of only spaces counts as empty; the name is checked
                // first and only the first missing field is reported, and the contact is checked
                // only for being non-empty.
                String userName = userNameEdit.getText().toString().trim();
                if (StringUtils.isEmpty(userName)) {
                    Constant.showToast(getApplicationContext(), "请输入姓名", 1000);
                } else {
                    String mobile = contactEdit.getText().toString().trim();
                    if (StringUtils.isEmpty(mobile)) {
                        Constant.showToast(getApplicationContext(), "请输入联系方式", 1000);
                    } else {
                        if (prevHouseEntity != null) {
                            // The dialog is shown only when a request will actually be sent, so a
                            // callback is always pending to dismiss it.
                            dialog = Constant.showDialog(this, "", "正在提交数据...");
                            requestApplyHouse(userName, ownerType, mobile, prevHouseEntity);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 申请房屋信息
     */
    private void requestApplyHouse(String userName, String ownerType, String mobile, HouseEntity houseEntity) {
        // 发送请求
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The session id comes from Constant, the address from the record, the ids from the Intent
        // extras, and the role, name and mobile from the form.
        params.addBodyParameter("session_id", Constant.getSessionId());
        params.addBodyParameter("app_id", appId);
        params.addBodyParameter("address", houseEntity.getAddress());
        params.addBodyParameter("house_id", houseId);
        params.addBodyParameter("corp_id", corpId);
        params.addBodyParameter("community_id", communityId);
        params.addBodyParameter("owner_type", ownerType);
        params.addBodyParameter("owner_name", userName);
        params.addBodyParameter("owner_mobile", mobile);
        RequestCallBack callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String result = responseInfo.result;
                // A null bundle counts as failure with a fixed message; the text is read from the
                // "errMsg" key, while the detail screen reads "message".
                Bundle bundle = HousePropertyUtil.getJsonForApplyHouseResult(result);
                if (bundle == null) {
                    Constant.showToast(getApplicationContext(), "申请失败!", 1000);
                } else {
                    boolean state = bundle.getBoolean("state");
                    String message = bundle.getString("errMsg");
                    if (state) {
                        Constant.pubToastTrue(message, HousePropertyDetailForApply.this);
                        // RESULT_OK tells the starting activity that an application was submitted
                        // before this screen closes.
                        setResult(RESULT_OK);
                        defaultFinish();
                    } else {
                        Constant.showToast(getApplicationContext(), message, 1000);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Constant.showToast(getApplicationContext(), "网络连接失败!", 1000);
            }
        };
        // The POST is asynchronous, so this method returns before either callback runs.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.homeapp.example/api/owner.php?method=house_blind&rsa=YOUR_RSA_KEY", params, callBack);

    }
}
