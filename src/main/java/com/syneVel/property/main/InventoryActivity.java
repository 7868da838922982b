/*
 * Checkout screen for the goods saved earlier: it reads the cart, the receiver list and the fee
 * thresholds, shows the items through GoodsAdapter and keeps the total label current through the
 * Show callback the adapter calls after each change. A default receiver is picked from the stored
 * corp, community and house ids, and can be replaced by the result of the address selection
 * screen. On commit the input is checked, the order payload is built, a delivery-fee dialog may
 * ask for confirmation, and the order is posted; success opens the order list and closes this
 * screen.
 */
package com.syneVel.property.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.GoodsEntity;
import com.entity.ReceiverEntity;
import com.syneVel.property.main.GoodsAdapter.Show;
import com.syneVel.property.personInfo.order.AllOrderActivity;
import com.lc.R;
import com.landerex.Constant;
import com.landerex.CustomListView;
import com.landerex.ScrollViewExtend;

import java.util.ArrayList;

import utils.IntentUtil;
import utils.ListUtils;
import utils.NetState;
import utils.NumberUtil;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 项目名称：小区即送 </br>
 * 功能描述：小区即送结算 </br>
 */
public class InventoryActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code for the address selection screen; onActivityResult only accepts results
     * carrying it.
     */
    private static final int REQUESTCODE = 0;
    /**
     * Progress dialog shown while an order is posted; both request callbacks dismiss it.
     */
    private ProgressDialog dialog;
    private RelativeLayout comeBackLayout;
    private TextView receiverAddressInfo;
    private TextView receiverNameTxt;
    private TextView totalPriceText;
    private CustomListView listView;
    private Button commitButton;
    /**
     * The same list object is given to GoodsAdapter, so removals and count changes made in rows
     * are reflected here when the order is built.
     */
    private ArrayList<GoodsEntity> goodsList;
    /**
     * Order payload built at commit time and passed to submitInventory, directly or through the
     * fee dialog.
     */
    private String param = "";
    private TextView titleText;
    private Dialog feeDialog;
    private EditText buyMsg;
    /**
     * Free-delivery threshold and delivery fee as decimal strings; the defaults are replaced by
     * the starting intent's extras in initData.
     */
    private String minFee = "0.00";
    private String deliveryFee = "0.00";
    private EditText telEd;
    private ArrayList<ReceiverEntity> receivers;
    /**
     * Read from the corpInfo preferences and sent with the order.
     */
    private String communityId;
    private String corpId;
    /**
     * Hidden until a default receiver has been filled in.
     */
    private ScrollViewExtend scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_layout);
    }

    @Override
    protected void findView() {
        buyMsg = (EditText) findViewById(R.id.inventory_buy_msg);
        telEd = (EditText) findViewById(R.id.inventory_layout_tel);
        comeBackLayout = (RelativeLayout) findViewById(R.id.comebackLayout);
        titleText = (TextView) findViewById(R.id.title_text);
        receiverAddressInfo = (TextView) findViewById(R.id.receiver_address_info);
        receiverNameTxt = (TextView) findViewById(R.id.receiver_name);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        listView = (CustomListView) findViewById(R.id.goods_list);
        commitButton = (Button) findViewById(R.id.commit_button);
        scrollView = (ScrollViewExtend) findViewById(R.id.inventory_scroll);
    }

    @Override
    protected void setListener() {
        comeBackLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        findViewById(R.id.property_settle_modify_address).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleText.setText("清单");
        communityId = AppShare.getSp("corpInfo").getString("communityId", "");
        corpId = AppShare.getSp("corpInfo").getString("corpId", "");
        Intent intent = getIntent();
        receivers = (ArrayList<ReceiverEntity>) intent.getSerializableExtra("receivers");
        // The fees must be read before the first total is shown, since showTotalPrice uses them.
        minFee = intent.getStringExtra("minFee");
        deliveryFee = intent.getStringExtra("deliveryFee");
        goodsList = PropertyMainUtil.getInstance().readGoodsInfo(this);
        // Shows the initial total before the adapter exists; later updates come from the adapter's
        // row clicks.
        show.showTotalPrice(goodsList);
        // The form stays hidden and the loading indicator stays up unless initReceivers finds at
        // least one receiver.
        scrollView.setVisibility(View.GONE);
        GoodsAdapter adapter = new GoodsAdapter(this, goodsList);
        adapter.setShow(show);
        listView.setAdapter(adapter);
        showLoadingProgress();
        initReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "小区即送清单页");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "小区即送清单页");
    }

    /**
     * 默认地址设置
     */
    private void initReceivers() {
        // With an empty or missing receiver list nothing is filled in, so the scroll view stays
        // hidden and loading is not dismissed.
        if (!ListUtils.isEmpty(receivers)) {
            int index = getDefaultHouseIndex(receivers);
            ReceiverEntity entity = receivers.get(index);
            String name = entity.getOwner_name();
            String address = entity.getAddress();
            String tel = entity.getOwner_mobile();
            initEditData(address, name, tel);
            dissLoadingProgress();
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses which receiver to show by matching the stored corp and community ids; with no stored
     * house id the first match wins, otherwise the last match whose house id equals the stored one
     * wins, and with no match it returns 0. Example: no stored house id and matches at 2 and 4
     * gives 2; a stored house id matching entries 1 and 3 gives 3.
     */
    private int getDefaultHouseIndex(ArrayList<ReceiverEntity> receivers) {
        int index = 0;
        int size = ListUtils.getSize(receivers);
        SharedPreferences corpInfo = AppShare.getSp("corpInfo");
        String defaultCorpId = corpInfo.getString("corpId", "");
        String defaultHouseId = corpInfo.getString("houseId", "");
        String defaultCommunityId = corpInfo.getString("communityId", "");
        for (int i = 0; i < size; i++) {
            ReceiverEntity entity = receivers.get(i);
            String corpId = entity.getCorp_id();
            String communityId = entity.getCommunity_id();
            String tempHouseId = entity.getHouse_id();
            // The stored ids are the left operands and the preferences default to empty strings,
            // so a null id on a receiver simply fails to match.
            if (defaultCorpId.equals(corpId) && defaultCommunityId.equals(communityId)) {
                if (StringUtils.isEmpty(defaultHouseId)) {
                    index = i;
                    break;
                } else {
                    if (defaultHouseId.equals(tempHouseId)) {
                        index = i;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Empty values are written as an empty string so a value from an earlier receiver is cleared.
     */
    private void initEditData(String address, String name, String tel) {
        if (StringUtils.isEmpty(address)) {
            receiverAddressInfo.setText("");
        } else {
            receiverAddressInfo.setText(address);
        }
        if (StringUtils.isEmpty(name)) {
            receiverNameTxt.setText("");
        } else {
            receiverNameTxt.setText(name);
        }
        if (StringUtils.isEmpty(tel)) {
            telEd.setText("");
        } else {
            telEd.setText(tel);
        }
    }

    /**
     * 动态显示订单总额
     */
    Show show = new Show() {

        // Sums each line's unit price times its count, choosing the unit price in the same order
        // as the row display, then applies the delivery fee rule.
        @Override
        public void showTotalPrice(ArrayList<GoodsEntity> goodsList) {
            String totalPrice = "0.00";
            if (goodsList != null && !goodsList.isEmpty()) {
                for (int i = 0; i < goodsList.size(); i++) {
                    GoodsEntity entity = goodsList.get(i);
                    String xianshi_flag = entity.getXianshi_flag();
                    String perTotoalPrice = "";
                    if (!StringUtils.isEmpty(xianshi_flag) && xianshi_flag.equals("1")) {
                        String xianshi_discount = entity.getXianshi_discount();
                        perTotoalPrice = NumberUtil.multiply(xianshi_discount, entity.getCount() + "");
                    } else {
                        String discountPrice = entity.getDiscount_price();
                        if (!StringUtils.isEmpty(discountPrice) && !discountPrice.equals("0.00")) {
                            perTotoalPrice = NumberUtil.multiply(discountPrice, entity.getCount() + "");
                        } else {
                            perTotoalPrice = NumberUtil.multiply(entity.getPrice(), entity.getCount() + "");
                        }
                    }
                    // Amounts stay as decimal strings through NumberUtil; they are converted to
                    // doubles only to compare against the fee thresholds.
                    totalPrice = NumberUtil.add(totalPrice, perTotoalPrice);
                }
            }
            double totalPriceLong = PropertyMainUtil.str2Long(totalPrice);
            double minFeeLong = PropertyMainUtil.str2Long(minFee);
            double deliveryFeeLong = PropertyMainUtil.str2Long(deliveryFee);
            // Fee rule for a non-zero total: with no threshold the fee is added; with both set it
            // is added only below the threshold; with a threshold but zero fee nothing changes.
            // Example: minFee 20.00, deliveryFee 5.00, goods 15.00 shows ￥20.00, goods 25.00 shows
            // ￥25.00; an empty list shows ￥0.00 with no fee.
            if (totalPriceLong != 0.0) {
                if (minFeeLong == 0.0 || deliveryFeeLong == 0.0) {
                    if (minFeeLong == 0.0) {
                        totalPrice = NumberUtil.add(totalPrice, deliveryFee);
                    }
                } else {
                    if (totalPriceLong < minFeeLong) {
                        totalPrice = NumberUtil.add(totalPrice, deliveryFee);
                    }
                }
            }
            // The leading ￥ is stripped again on commit, so this label format is what submission
            // reads the total from.
            totalPriceText.setText("￥" + totalPrice);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The chosen address comes back in onActivityResult under REQUESTCODE.
            case R.id.property_settle_modify_address:
                Intent intent = new Intent(this, SelectAddressActivity.class);
                startActivityForResult(intent, REQUESTCODE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.comebackLayout:
                onBackPressed();
                break;
            case R.id.commit_button:
                // 提交订单
                if (!NetState.isConnectInternet(getApplicationContext())) {
                    Constant.showToast(this, "请连接网络，重新再试", Toast.LENGTH_SHORT);
                    return;
                }
                // The network is checked first, then repeated taps are dropped, then the form is
                // validated in order: address, phone present, phone format.
                if (Constant.isFastDoubleClick()) {
                    return;
                }
                String address = receiverAddressInfo.getText().toString();
                String name = receiverNameTxt.getText().toString();
                String textPrice = totalPriceText.getText().toString();
                // substring(1) drops the ￥ prefix written by showTotalPrice, so the submitted
                // total is the displayed one, delivery fee included.
                String totalPrice = textPrice.substring(1);
                String buyMsgStr = buyMsg.getText().toString();
                String tel = telEd.getText().toString().trim();
                if (StringUtils.isEmpty(address)) {
                    Constant.showToast(getApplicationContext(), "联系地址不能为空!", 1000);
                } else {
                    if (StringUtils.isEmpty(tel)) {
                        Constant.showToast(getApplicationContext(), "请输入联系方式!", 1000);
                    } else {
                        // The number is accepted if it matches either the landline or the mobile
                        // pattern.
                        if (!Constant.telMatcher(tel) && !Constant.mobileMatcher(tel)) {
                            Constant.showToast(getApplicationContext(), "请输入正确的联系方式!", 1000);
                        } else {
                            // The payload is built before the fee check so the same string goes to
                            // the direct path and to the dialog's submit button.
                            param = PropertyMainUtil.getInstance().getPayParamData(totalPrice, totalPrice, address, name, tel, buyMsgStr, goodsList);
                            double totalPriceLong = PropertyMainUtil.str2Long(totalPrice);
                            double minFeeLong = PropertyMainUtil.str2Long(minFee);
                            double deliveryFeeLong = PropertyMainUtil.str2Long(deliveryFee);
                            // A zero total submits nothing and shows no message.
                            if (totalPriceLong != 0.0) {
                                if (minFeeLong == 0.0 || deliveryFeeLong == 0.0) {
                                    // Only a fee with no threshold asks for confirmation; when the
                                    // fee is zero the order is posted at once.
                                    if (minFeeLong == 0.0 && deliveryFeeLong != 0.0) {
                                        String feeText = "每单需收取￥" + deliveryFee + "送货费";
                                        feeDialog = Constant.showExitDialog(this, "", feeText, "提交", "再逛逛", new SubmitOnClickListener(param));
                                    } else {
                                        dialog = ProgressDialog.show(InventoryActivity.this, "", "数据加载中，请稍后");
                                        submitInventory(param);
                                    }
                                } else {
                                    // With both values set, a total under the threshold asks the
                                    // user to accept the fee or keep shopping, otherwise it posts
                                    // directly; the compared total already includes any fee added
                                    // by showTotalPrice.
                                    if (totalPriceLong < minFeeLong) {
                                        String feeText = "送货费:" + deliveryFee + "元   购满" + minFee + "元即可享受免费送货上门服务";
                                        feeDialog = Constant.showExitDialog(this, "", feeText, "提交", "再逛逛", new SubmitOnClickListener(param));
                                    } else {
                                        dialog = ProgressDialog.show(InventoryActivity.this, "", "数据加载中，请稍后");
                                        submitInventory(param);
                                    }
                                }
                            }
                        }
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the current receiver in place.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK && data != null) {
            initEditData(data.getStringExtra("address"), data.getStringExtra("owner_name"), data.getStringExtra("tel"));
        }
    }

    /**
     * Submit button of the fee dialog; it closes that dialog and posts the payload captured when
     * commit was pressed.
     */
    class SubmitOnClickListener implements OnClickListener {
        private String params;

        public SubmitOnClickListener(String params) {
            this.params = params;
        }

        @Override
        public void onClick(View v) {
            if (feeDialog != null) {
                feeDialog.dismiss();
            }
            dialog = ProgressDialog.show(InventoryActivity.this, "", "数据加载中，请稍后");
            submitInventory(params);
        }
    }

    /**
     * Posts the order with the session, app, corp and community ids plus the built payload; the
     * caller shows the progress dialog first, since both callbacks dismiss it.
     */
    private void submitInventory(String param) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String sessionId = Constant.getSessionId();
        String appId = Constant.getAppId();
        params.addBodyParameter("session_id", sessionId);
        params.addBodyParameter("app_id", appId);
        params.addBodyParameter("corp_id", corpId);
        params.addBodyParameter("community_id", communityId);
        params.addBodyParameter("param", param);
        httpUtils.send(HttpMethod.POST, "http://www.shop.example/api/ks.php?method=submit_order&rsa=YOUR_RSA_KEY", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String result = responseInfo.result;
                // A null bundle is treated as a failed submission; otherwise state and msg decide
                // between success and showing the server message.
                Bundle bundle = PropertyMainUtil.getResultForSubmitInventory(result);
                if (bundle == null) {
                    Constant.showToast(getApplicationContext(), "提交失败!", 1000);
                } else {
                    boolean flag = bundle.getBoolean("state");
                    String msg = bundle.getString("msg");
                    if (flag) {
                        Constant.pubToastTrue(msg, InventoryActivity.this);
                        // On success the order list is opened, RESULT_OK tells the caller the
                        // order went through, and this screen closes.
                        IntentUtil.startActivity(InventoryActivity.this, AllOrderActivity.class);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Constant.showToast(getApplicationContext(), msg, 1000);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Any transport failure gets the same connect-and-retry message.
                Constant.showToast(InventoryActivity.this, "请连接网络，重新再试", Toast.LENGTH_SHORT);
            }
        });

    }
}
