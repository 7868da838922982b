/*
 * Shows one business's details, fetched by id, and lets the user open a route screen or place a
 * phone call. initData shows the distance passed in the starting intent, builds the image options
 * and calls getBusinessInformation. That method blocks the screen with a progress dialog and
 * requests the signed detail URL; on success it fills the views and stores the address and
 * coordinates. The map and phone actions depend on that response: the route screen gets whatever
 * address and coordinates are stored at click time, and the phone action reads the number back
 * from its text view. StatService page tracking brackets each resumed period.
 */
package com.syneVel.mutualLife;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.MutualLifeEntity;
import com.syneVel.businessCircle.SeeRouteActivity;
import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.landerex.Constant;

import java.util.ArrayList;
import java.util.HashMap;

import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 惠生活商家详情页面
 */
public class MutualLifeDetailActivity extends BaseActivity {

    private RelativeLayout comebackLayout;
    private TextView titleText;

    private TextView businessTitleText;
    private TextView titleMoreText;
    private TextView tasteText;
    private TextView environmentText;
    private TextView serviceText;
    private TextView addressText;
    private TextView telText;
    private TextView hourText;
    private TextView distanceText;

    private ImageView businessImg;
    private ImageView starImg;

    /**
     * Assigned in initData before the request starts, so it is ready when the success callback
     * loads the images.
     */
    DisplayImageOptions options;

    /**
     * These stay null until a response succeeds, and they are read only when the map row is
     * clicked.
     */
    private String address;
    private String latitude;
    private String longitude;

    private RelativeLayout mapLayout;
    private RelativeLayout telLayout;

    /**
     * Kept in a field so the confirm listener created inside onClick can dismiss the dialog it
     * belongs to.
     */
    private Dialog hintDialog;
    /**
     * Shown when the request starts and dismissed in both the success and the failure callback.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mutual_life_detail_layout);
    }

    @Override
    protected void findView() {
        comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
        titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
        businessTitleText = (TextView) findViewById(R.id.mutual_life_detail_business_title);
        titleMoreText = (TextView) findViewById(R.id.mutual_life_detail_business_title_area);
        tasteText = (TextView) findViewById(R.id.mutual_life_detail_taste_feedback_text);
        environmentText = (TextView) findViewById(R.id.mutual_life_detail_environment_feedback_text);
        serviceText = (TextView) findViewById(R.id.mutual_life_detail_service_feedback_text);
        addressText = (TextView) findViewById(R.id.mutual_life_detail_address_text);
        telText = (TextView) findViewById(R.id.mutual_life_detail_tel_text);
        hourText = (TextView) findViewById(R.id.mutual_life_time_feedback_text);
        distanceText = (TextView) findViewById(R.id.mutual_life_distance_feedback_text);

        businessImg = (ImageView) findViewById(R.id.mutual_life_detail_business_img);
        starImg = (ImageView) findViewById(R.id.mutual_life_star);

        mapLayout = (RelativeLayout) findViewById(R.id.mutual_life_detail_map_layout);
        telLayout = (RelativeLayout) findViewById(R.id.mutual_life_detail_tel_layout);
    }

    @Override
    protected void initData() {
        titleText.setText("商家详情");

        // The distance comes from the caller, not from the detail response, so it appears before
        // the request returns.
        String distance = getIntent().getStringExtra("distance");
        distanceText.setText(distance);

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.property_logo) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.property_logo) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.property_logo) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        getBusinessInformation();
    }

    @Override
    protected void setListener() {
        comebackLayout.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        telLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "惠生活商家详细页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "惠生活商家详细页");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pub_common_titlebar_left) {
            finish();
        } else if (id == R.id.mutual_life_detail_map_layout) {
            // Returns early when Constant.isFastDoubleClick() reports true, before any intent is
            // built.
            if (Constant.isFastDoubleClick()) return;
            // Passes the stored address and coordinates as string extras. If the detail request
            // has not yet succeeded, all three are null.
            Intent intent = new Intent(this, SeeRouteActivity.class);
            intent.putExtra("address", address);
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.mutual_life_detail_tel_layout) {
            // The number is read from the text view, not from a field. An empty or whitespace-only
            // label, as before loading or when the response has no number, produces the toast
            // instead of a dialog.
            String telNumber = telText.getText().toString().trim();
            if (StringUtils.isEmpty(telNumber)) {
                Constant.showToast(getApplicationContext(), "此商家暂无提供号码", 1000);
            } else {
                if (Constant.isFastDoubleClick()) return;
                hintDialog = Constant.showExitDialog(MutualLifeDetailActivity.this, "", "您要呼叫" + telNumber + "吗？", "呼叫", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is read again at confirm time and prefixed with tel: to form
                        // the call URI, so 12345 becomes tel:12345. ACTION_CALL dials directly,
                        // which needs the CALL_PHONE permission.
                        String telNumber = telText.getText().toString().trim();
                        Intent telIntent = new Intent();
                        telIntent.setAction(Intent.ACTION_CALL);
                        telIntent.setData(Uri.parse("tel:" + telNumber));
                        startActivity(telIntent);
                        hintDialog.dismiss();
                    }
                });
            }
        }
        // Reached only when neither isFastDoubleClick check returned early; those two returns skip
        // the base handler.
        super.onClick(v);
    }

    private void getBusinessInformation() {
        // Each call shows a new progress dialog and stores it in dialog, and the callbacks dismiss
        // whichever one is stored.
        dialog = ProgressDialog.show(this, "", "数据加载中，请稍候");
        String businessId = getIntent().getStringExtra("businessId");
        HttpUtils utils = new HttpUtils();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("business_id", businessId);
        // business_id is the only parameter. MutualLifeUtil.getSignedUrl builds the request URL
        // from the base endpoint and this map.
        String url = MutualLifeUtil.getSignedUrl("http://api.dianping.com/v1/business/get_single_business?", paramMap);
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String result = responseInfo.result;
                // A null result from the parser produces the failure toast. Otherwise only the
                // first entity of the list is shown.
                ArrayList<MutualLifeEntity> list = MutualLifeUtil.getInstance().parseBussinessDetail(result);
                if (list == null) {
                    Constant.showToast(getApplicationContext(), "获取信息失败", 1000);
                } else {
                    MutualLifeEntity entity = list.get(0);
                    String name = entity.getName();
                    String branchName = entity.getBranchName();
                    String taste = entity.getProductScore();
                    String enviromment = entity.getDecorationScore();
                    String service = entity.getServiceScore();
                    String tel = entity.getTelephone();
                    String hour = entity.getHours();
                    String starUrl = entity.getRatingImgUrl();
                    String businessImageUrl = entity.getsPhotoUrl();
                    // These three are kept in fields as well as shown because the map click reads
                    // them later.
                    address = entity.getAddress();
                    latitude = entity.getLatitude();
                    longitude = entity.getLongitude();

                    businessTitleText.setText(name);
                    titleMoreText.setText(branchName);
                    tasteText.setText(taste);
                    environmentText.setText(enviromment);
                    serviceText.setText(service);
                    addressText.setText(address);
                    telText.setText(tel);
                    hourText.setText(hour);
                    ImageLoader.getInstance().displayImage(starUrl, starImg, options);
                    ImageLoader.getInstance().displayImage(businessImageUrl, businessImg, options);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failure path leaves every view, and the stored address and coordinates,
                // unchanged.
                Constant.showToast(getApplicationContext(), "获取信息失败", 1000);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

}
