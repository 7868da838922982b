/*
 * Shows one house-binding record passed in by the caller and lets the user unbind it or restore
 * it. initData reads the record and its ids from the Intent extras. showHouseInfo then fills the
 * text views, and through setButtonVisible it stores the verification status in dealStatus and
 * decides whether the action bar appears. The positive button calls bindOrUnbindHouse, which reads
 * dealStatus to choose the request and its parameters, and successForBindOrUnBind reads dealStatus
 * again to choose the parser for the reply. initData writes into the views, so findView must have
 * run before it.
 */
package com.syneVel.houseproperty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * 我的房产详细界面
 */
public class HousePropertyDetailActivity extends BaseActivity {
    private Button closeWindowBtn;
    private TextView nameTxt, contactTxt, applyStyleTxt, applyTimeTxt, dealTimeTxt;
    private Button actionButton, cancelButton;
    private RelativeLayout actionLayout;
    private ProgressDialog dialog;
    private String corpId = "";
    // 房屋id
    private String houseId = "";
    /**
     * corpId, houseId and appId are sent only with the unbind request.
     */
    private String appId = "";
    /**
     * Sent only with the restore request.
     */
    private String rowId = "";
    /**
     * Comes from the "houseEntity" extra; while it is null no fields are filled and the positive
     * button does nothing.
     */
    HouseEntity prevHouseEntity;
    // 审核状态
    private int dealStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_property_review_detail_layout);
    }

    @Override
    protected void findView() {
        closeWindowBtn = (Button) findViewById(R.id.house_property_review_close_btn);
        nameTxt = (TextView) findViewById(R.id.house_property_review_detail_name_txt);
        contactTxt = (TextView) findViewById(R.id.house_property_review_detail_contact_txt);
        applyStyleTxt = (TextView) findViewById(R.id.house_property_review_detail_style_txt);
        applyTimeTxt = (TextView) findViewById(R.id.house_property_review_detail_apply_time_txt);
        dealTimeTxt = (TextView) findViewById(R.id.house_property_review_detail_deal_time_txt);

        actionButton = (Button) findViewById(R.id.house_detail_positive_bt);
        cancelButton = (Button) findViewById(R.id.house_detail_negative_bt);
        actionLayout = (RelativeLayout) findViewById(R.id.house_property_review_detail_button_layout);
    }

    @Override
    protected void setListener() {
        closeWindowBtn.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // getSerializableExtra and getStringExtra return null for an absent extra, so a missing id
        // replaces the "" default with null.
        prevHouseEntity = (HouseEntity) intent.getSerializableExtra("houseEntity");
        houseId = intent.getStringExtra("houseId");
        corpId = intent.getStringExtra("corpId");
        appId = intent.getStringExtra("appId");
        rowId = intent.getStringExtra("rowId");
        showHouseInfo(prevHouseEntity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPageEnd in onPause so the start and end events pair up.
        StatService.onPageStart(this, "我的房产详细页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "我的房产详细页");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.house_property_review_close_btn:
                defaultFinish();
                break;
            case R.id.house_detail_positive_bt:
                // Without a record there is nothing to send, so the click is ignored.
                if (prevHouseEntity != null) {
                    bindOrUnbindHouse(prevHouseEntity);
                }
                break;
            case R.id.house_detail_negative_bt:
                defaultFinish();
                break;
        }
    }

    private void showHouseInfo(HouseEntity houseEntity) {
        if (houseEntity != null) {
            String name = houseEntity.getOwner_name();
            String contact = houseEntity.getOwner_mobile();
            String applyStyle = houseEntity.getApply_way();
            String applyTime = houseEntity.getPost_time();
            String dealTime = houseEntity.getDeal_time();

            nameTxt.setText(StringUtils.getNoEmpty(name));
            contactTxt.setText(StringUtils.getNoEmpty(contact));
            applyStyleTxt.setText(StringUtils.getNoEmpty(applyStyle));
            applyTimeTxt.setText(StringUtils.getNoEmpty(applyTime));
            // An empty deal time or "0" is shown as "----" instead of the raw value.
            if (StringUtils.isEmpty(dealTime) || dealTime.equals("0")) {
                dealTime = "----";
            }
            dealTimeTxt.setText(dealTime);
            // 设置按钮可见
            setButtonVisible(houseEntity);
        }
    }

    private void setButtonVisible(HouseEntity houseEntity) {
        // The status string comes from getIs_verified; an empty value hides the bar and leaves
        // dealStatus at its default 0.
        String dealTimet = houseEntity.getIs_verified();
        // 审核状态 1 可解除绑定，3 可恢复绑定，其余隐藏按钮
        if (StringUtils.isEmpty(dealTimet)) {
            // 隐藏按钮
            actionLayout.setVisibility(View.GONE);

        } else {
            // Integer.valueOf throws NumberFormatException for non-numeric text, so the status
            // must be a decimal integer. For example, "1" makes the bar visible with 解除绑定, "3"
            // makes it visible with 恢复绑定, and "2" falls to default and hides it.
            dealStatus = Integer.valueOf(dealTimet);
            cancelButton.setText("取消");
            switch (dealStatus) {
                case 0:
                    actionLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    actionButton.setText("解除绑定");
                    actionLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    actionButton.setText("恢复绑定");
                    actionLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    actionLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 绑定或解除绑定房屋信息
     */
    private void bindOrUnbindHouse(final HouseEntity houseEntity) {
        // 发送请求
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("session_id", Constant.getSessionId());
        String requestUrl = "";
        // Any status other than 1 takes the restore branch; setButtonVisible shows the button only
        // for 1 and 3, so this branch serves status 3.
        if (dealStatus == 1) {
            // The dialog is kept in a field so that either callback can dismiss it.
            dialog = Constant.showDialog(this, "", "正在解除绑定...");
            params.addBodyParameter("corp_id", corpId);
            params.addBodyParameter("house_id", houseId);
            params.addBodyParameter("app_id", appId);
            requestUrl = "http://api.homeapp.example/api/owner.php?method=cancelBind&rsa=YOUR_RSA_KEY";
        } else {
            dialog = Constant.showDialog(this, "", "正在恢复绑定...");
            requestUrl = "http://api.homeapp.example/api/owner.php?method=restore_house_blind&rsa=YOUR_RSA_KEY";
            params.addBodyParameter("row_id", rowId);
        }
        // Both callbacks dismiss the progress dialog before anything else, so it never stays on
        // screen once the request ends.
        RequestCallBack callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // dealStatus still holds the value used to build the request, so the parser that
                // successForBindOrUnBind picks matches the request that was sent.
                successForBindOrUnBind(result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Constant.showToast(getApplicationContext(), "网络连接失败,请重新尝试!", 1000);
            }
        };
        // send returns at once; the result arrives later in one of the callbacks.
        httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, callBack);
    }

    private void successForBindOrUnBind(String result) {
        Bundle bundle;
        if (dealStatus == 1) {
            // A null bundle is treated as failure and gets a fixed message; otherwise the server's
            // "state" and "message" decide the outcome.
            bundle = HousePropertyUtil.getUnbindHouseJsonResult(result);
            if (bundle != null) {
                boolean state = bundle.getBoolean("state");
                String message = bundle.getString("message");
                if (state) {
                    Constant.pubToastTrue(message, this);
                    // RESULT_OK tells the starting activity that the binding changed before this
                    // screen closes.
                    setResult(RESULT_OK);
                    defaultFinish();
                } else {
                    // On a false state the server's message is shown and the screen stays open, so
                    // the user can press the button again.
                    Constant.showToast(getApplicationContext(), message, 1000);
                }
            } else {
                Constant.showToast(getApplicationContext(), "解除绑定失败!", 1000);
            }
        } else {
            bundle = HousePropertyUtil.getRestoreBindHouseJsonResult(result);
            if (bundle != null) {
                boolean state = bundle.getBoolean("state");
                String message = bundle.getString("message");
                if (state) {
                    Constant.pubToastTrue(message, this);
                    setResult(RESULT_OK);
                    defaultFinish();
                } else {
                    Constant.showToast(getApplicationContext(), message, 1000);
                }
            } else {
                Constant.showToast(getApplicationContext(), "恢复绑定失败!", 1000);
            }

        }
    }
}
