/*
 * Shows one product's page. initData reads the product id from the launching intent and posts it
 * to the product-item endpoint. showGoodsShowData then fills the name, prices, promotion
 * countdown, review percentages, sales count, shipping terms and image pager from the parsed
 * SearchEntity. The favorite checkbox posts add or delete requests and keeps fav_id, which the
 * delete request needs, in step with the server's answers. The image pager holds one more page
 * than there are images, so swiping past the end wraps to the start, and a page listener keeps the
 * dot row and counter in step. Buttons open the buy, cart, detail and review screens, passing
 * either the entity or the product id.
 */
package com.syneVel.ecom.goodsInfo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.syneVel.ecom.entity.PriceRangeEntity;
import com.syneVel.ecom.scart.CarriageUtil;
import com.syneVel.ecom.scart.ScartActivity;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.ecom.search.SearchEntity;
import com.lc.R;
import com.login.LoginActivity;
import com.landerex.Constant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import utils.IntentUtil;
import utils.ListUtils;
import utils.MapUtils;
import utils.NumberUtil;
import utils.StringUtils;
import utils.xutils.BitmapUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class GoodsShowActivity extends BaseActivity
{
    /**
     * Intent extra key for the product id. It is read in initData and passed on under the same key
     * to the detail and review screens.
     */
    public static final String PID = "product_id";

    private TextView sellNum;
    private TextView showPage;
    private TextView carriageTv, weightMsgTv, originAreaTv, goodsWeightTv;
    private TextView goodsName;
    private TextView allAppraise;
    private CheckBox addCollect;
    private TextView badAppraise;
    private TextView badAppraiseText;
    private TextView goodAppraise;
    private TextView goodAppraiseText;
    private TextView middAppraise;
    private TextView middAppraiseText;
    private TextView originalPrice;
    private TextView titleText, xiangouTimeText, xiangouPriceText;
    private RelativeLayout backLayout;
    private TextView priceTv;
    private TextView goodsDetail;
    private ImageButton cartButton;
    private ViewPager viewPager;

    private BitmapUtils bitmapUtils;
    private Button addCart;
    private Button buy;
    private LinearLayout dotLayout;
    private LayoutInflater inflater;
    private ArrayList<View> imageViews;
    /**
     * Product id taken from the launching intent. The favorite-add request and the detail and
     * review screens reuse it.
     */
    private String pid;
    /**
     * Parsed product returned by the server. It stays null until the item request succeeds, and
     * the buy and add-to-cart buttons pass it on.
     */
    private SearchEntity entity;
    /**
     * Promotion countdown, created on the first in-promotion load and cancelled in onDestroy.
     */
    private MyCount myCount;
    /**
     * Server id of this product's favorite entry, where empty means not favorited. The add
     * response sets it, and the delete request sends it.
     */
    private String fav_id = "";
    /**
     * Value of is_promote that marks the product as on promotion; it is compared with equals.
     */
    private String isPromote = "1";
    /**
     * Pager index recorded when the extra wrap page is selected; the handler below moves the pager
     * to it.
     */
    private int currentItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_goods_layout);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts page-time statistics under a fixed page name. onPause ends the same name, so the
        // two strings must stay identical.
        StatService.onPageStart(this, "海外直供商品展示页");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPageEnd(this, "海外直供商品展示页");
    }

    /**
     * Binds every view and wires click listeners. It is reached through findView. The promotion
     * texts start hidden and only show while a promotion window is active.
     */
    private void initView()
    {
        inflater = getLayoutInflater();
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        goodsWeightTv = (TextView) findViewById(R.id.show_goods_weight_msg);
        originAreaTv = (TextView) findViewById(R.id.show_goods_address_msg);
        carriageTv = (TextView) findViewById(R.id.show_goods_carriage_price);
        weightMsgTv = (TextView) findViewById(R.id.show_goods_carriage_msg);
        allAppraise = (TextView) findViewById(R.id.all_appraise);
        goodAppraise = (TextView) findViewById(R.id.good_appraise);
        middAppraise = (TextView) findViewById(R.id.middle_appraise);
        badAppraise = (TextView) findViewById(R.id.bad_appraise);
        goodAppraiseText = (TextView) findViewById(R.id.good_appraise_text);
        middAppraiseText = (TextView) findViewById(R.id.middle_appraise_text);
        badAppraiseText = (TextView) findViewById(R.id.bad_appraise_text);
        xiangouTimeText = (TextView) findViewById(R.id.goods_xianshi);
        xiangouPriceText = (TextView) findViewById(R.id.goods_xianshi_price);
        xiangouTimeText.setVisibility(View.GONE);
        xiangouPriceText.setVisibility(View.GONE);
        backLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
        titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
        titleText.setText("商品展示");
        viewPager = (ViewPager) findViewById(R.id.main_page_viewpage);
        showPage = (TextView) findViewById(R.id.show_page);
        originalPrice = (TextView) findViewById(R.id.original_price);
        priceTv = (TextView) findViewById(R.id.price);
        goodsName = (TextView) findViewById(R.id.goods_name);
        buy = (Button) findViewById(R.id.buy);
        addCart = (Button) findViewById(R.id.add_cart);
        goodsDetail = (TextView) findViewById(R.id.goods_detail);
        sellNum = (TextView) findViewById(R.id.sell_num);
        // Draws the market price struck through, so it reads as the old price beside the current
        // one.
        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        addCollect = (CheckBox) findViewById(R.id.shoucang);
        cartButton = (ImageButton) findViewById(R.id.show_goods_shopping_button);
        cartButton.setOnClickListener(this);
        buy.setOnClickListener(this);
        addCart.setOnClickListener(this);
        goodsDetail.setOnClickListener(this);
        allAppraise.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Attached only after showGoodsShowData has set the box's initial state, so loading a product
     * does not itself send a favorite request.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            String sessionId = Constant.getSessionId();
            // Without a session the box is turned back off and the login screen opens, so the box
            // never stays checked for a user who is not logged in.
            if (StringUtils.isEmpty(sessionId))
            {
                buttonView.setChecked(false);
                IntentUtil.startActivity(GoodsShowActivity.this, LoginActivity.class);
            } else
            {
                // Adding a favorite sends the product id, while removing one sends the fav_id
                // saved from the server.
                if (isChecked)
                {
                    loadCollectData(sessionId, pid, isChecked);
                } else
                {
                    loadCollectData(sessionId, fav_id, isChecked);
                }
            }

        }
    };

    /**
     * Posts an add or a delete favorite request with the session id. When flag is true it goes to
     * the add method with "pid"; when false it goes to the delete method with "fav_id". The
     * response goes to the matching show method.
     */
    private void loadCollectData(String sessionId, String id, final boolean flag)
    {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("session_id", sessionId);
        String url = "";
        if (flag)
        {
            url = "http://shop.example/api/user.php?method=add_user_fav&rsa=RSA_KEY_PLACEHOLDER";
            params.addBodyParameter("pid", id);
        } else
        {
            url = "http://shop.example/api/user.php?method=del_user_fav&rsa=RSA_KEY_PLACEHOLDER";
            params.addBodyParameter("fav_id", id);
        }
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                String result = responseInfo.result;
                try
                {
                    if (flag)
                    {
                        HashMap<String, Object> map = ScartUtil.getInstance().getJsonToAddUserFav(result);
                        showAddCollect(map);
                    } else
                    {
                        HashMap<String, Object> map = ScartUtil.getInstance().getJsonToCancelUserFav(result);
                        showCancelCollect(map);
                    }
                } catch (JSONException e)
                {
                    dissLoadingProgress(R.string.net_connect_outtime);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Constant.showNetToast(R.string.net_connect_msg, GoodsShowActivity.this.getBaseContext());
                dissLoadingProgress(R.string.out_time_error);
            }
        });

    }

    /**
     * Handles the add-favorite reply. A null map only dismisses the progress. A false state shows
     * errMsg. A true state stores the returned fav_id, so a later uncheck can delete this entry.
     */
    private void showAddCollect(HashMap<String, Object> result)
    {
        dissLoadingProgress();
        if (result != null)
        {
            boolean isSucclss = (Boolean) result.get("state");
            if (!isSucclss)
            {
                String msg = (String) result.get("errMsg");
                Constant.pubToast(msg, this);
            } else
            {
                fav_id = (String) result.get("fav_id");
                String msg = (String) result.get("msg");
                Constant.pubToastTrue(msg, this);
            }
        }
    }

    /**
     * Handles the delete-favorite reply. It shows msg on success and errMsg otherwise, and fav_id
     * is left as it was.
     */
    private void showCancelCollect(HashMap<String, Object> result)
    {
        dissLoadingProgress();
        boolean isSucclss = (Boolean) result.get("state");
        if (isSucclss)
        {
            String msg = (String) result.get("msg");
            Constant.pubToastTrue(msg, this);
        } else
        {
            Constant.showToast(getApplicationContext(), (String) result.get("errMsg"), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Posts the session id and product id to the product-item method. The parsed reply goes to
     * showGoodsShowData on the UI callback.
     */
    private void loadGoodsShowData(String pid)
    {
        String url = "http://shop.example/api/product.php?method=get_product_item&rsa=RSA_KEY_PLACEHOLDER";
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("session_id", Constant.getSessionId());
        params.addBodyParameter("pid", pid);
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                String result = responseInfo.result;

                try
                {
                    HashMap<String, Object> map = ScartUtil.getInstance().getJsonToGoodsShowData(result);
                    showGoodsShowData(map);
                } catch (JSONException e)
                {
                    dissLoadingProgress(R.string.net_connect_outtime);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Constant.showNetToast(R.string.net_connect_msg, GoodsShowActivity.this.getBaseContext());
                dissLoadingProgress(R.string.out_time_error);
            }
        });

    }

    /**
     * Renders the product reply. An empty map or a false state only shows a message. Otherwise the
     * fields of the SearchEntity fill the page, and shipping terms and images are then handed to
     * their own methods.
     */
    private void showGoodsShowData(HashMap<String, Object> result)
    {
        dissLoadingProgress();
        if (MapUtils.isEmpty(result))
        {
            dissLoadingProgress("暂无内容");
        } else
        {
            boolean state = (Boolean) result.get("state");
            if (state)
            {
                entity = (SearchEntity) result.get("search_entity");
                fav_id = entity.getFav_id();
                // Set the initial checked state before the listener is attached on the next step.
                if (fav_id.equals(""))
                {
                    addCollect.setChecked(false);
                } else
                {
                    addCollect.setChecked(true);
                }
                addCollect.setOnCheckedChangeListener(onCheckedChangeListener);
                goodsName.setText(entity.getPname());
                String promote_start_date = entity.getPromote_start_date();
                String promote_end_date = entity.getPromote_end_date();
                String price = entity.getPrice();
                String is_promote = entity.getIs_promote();
                // Server promotion times are compared in seconds, so the clock is divided down
                // from milliseconds.
                long currentTime = System.currentTimeMillis() / 1000;
                if (isPromote.equals(is_promote))
                {
                    // The promotion shows only while now lies inside [start, end], both ends
                    // included.
                    if (currentTime >= Long.parseLong(promote_start_date) && currentTime <= Long.parseLong(promote_end_date))
                    {
                        xiangouTimeText.setVisibility(View.VISIBLE);
                        xiangouPriceText.setVisibility(View.VISIBLE);
                        xiangouPriceText.setText("限时价：¥" + entity.getPromote_price());
                        // Remaining promotion time in milliseconds: if end minus now is 3600
                        // seconds, the timer runs 3,600,000 ms and ticks once per second.
                        long time = (Long.parseLong(promote_end_date) - currentTime) * 1000;
                        // The timer is built once, with the first computed duration. A later load
                        // reuses it and only restarts it.
                        if (myCount == null)
                        {
                            myCount = new MyCount(time, 1000);
                        }

                        myCount.start();
                    } else
                    {
                        priceTv.setText("¥" + price);
                    }
                } else
                {
                    xiangouTimeText.setVisibility(View.GONE);
                    xiangouPriceText.setVisibility(View.GONE);
                }
                priceTv.setText("¥" + price);
                originalPrice.setText("¥" + entity.getMarket_price());
                goodAppraise.setText(entity.getP_count() + "");
                middAppraise.setText(entity.getM_count() + "");
                badAppraise.setText(entity.getN_count() + "");
                allAppraise.setText("累计评价(" + entity.getAll_count() + ")");
                // With no reviews at all, fixed labels (100% good, 0% middle, 0% bad) are shown,
                // which also avoids dividing by a zero total.
                if (entity.getAll_count().equals("0"))
                {
                    goodAppraiseText.setText(changTextColor("好评100%"));
                    middAppraiseText.setText(changTextColor("中评0%"));
                    badAppraiseText.setText(changTextColor("差评0%"));

                } else
                {
                    // Middle and bad shares are each count times 100 divided by the total. The
                    // good share is 100 minus both, so the three labels sum to 100. For example,
                    // total 4, middle 1 and bad 1 give 25, 25 and 50.
                    String midStr = NumberUtil.divide(NumberUtil.multiply(entity.getM_count(), "100"), entity.getAll_count(), 0);
                    String badStr = NumberUtil.divide(NumberUtil.multiply(entity.getN_count(), "100"), entity.getAll_count(), 0);
                    String goodStr = NumberUtil.subtract(NumberUtil.subtract("100", midStr), badStr);

                    goodAppraiseText.setText(changTextColor("好评" + goodStr + "%"));
                    middAppraiseText.setText(changTextColor("中评" + midStr + "%"));
                    badAppraiseText.setText(changTextColor("差评" + badStr + "%"));
                }

                sellNum.setText(entity.getSell_num());
                showGoodsOtherData(entity);
                ArrayList<String> imgs = entity.getImgs();
                showGoodsImgs(imgs);
            } else
            {
                String errMsg = (String) result.get("errMsg");
                dissLoadingProgress(errMsg);
            }
        }
    }

    /**
     * Fills origin and shipping text. Free shipping ("1") hides the weight and rule lines.
     * Otherwise type chooses the rule: 1 is per item count, 2 is per weight, and 3 is by order
     * price range. Any other or empty type leaves the fee text as it was.
     */
    private void showGoodsOtherData(SearchEntity entity)
    {
        String isShipping = entity.getIs_shipping();
        String origin = entity.getOrigin();
        String type = entity.getType();
        String productWeight = entity.getProduct_weight();
        String snum = entity.getSnum();
        String sprice = entity.getSprice();
        String xnum = entity.getXnum();
        String xprice = entity.getXprice();
        if ("1".equals(isShipping))
        {
            goodsWeightTv.setVisibility(View.GONE);
            weightMsgTv.setVisibility(View.GONE);
            originAreaTv.setText("原产地：" + origin);
            carriageTv.setText("运费：免运费");
        } else
        {
            goodsWeightTv.setVisibility(View.VISIBLE);
            weightMsgTv.setVisibility(View.VISIBLE);
            originAreaTv.setText("原产地：" + origin);
            goodsWeightTv.setText("重量：" + productWeight + "kg");
            if (!StringUtils.isEmpty(type))
            {
                if (type.equals("1"))
                {
                    carriageTv.setText("运费：￥" + sprice);
                    // snum and xnum are parsed as doubles and truncated to whole item counts, so
                    // "2.0" prints as 2.
                    int min = (int) Double.valueOf(snum).doubleValue();
                    weightMsgTv.setText(min + "件内," + sprice + "元;多出的件数,每增加" + (int) Double.valueOf(xnum).doubleValue() + "件数,运费增加" + xprice + "元");
                } else if (type.equals("2"))
                {
                    weightMsgTv.setText("首重" + snum + "千克," + sprice + "元;多出的重量,每增加" + xnum + "千克,运费增加" + xprice + "元");
                    // The fee shown is computed by CarriageUtil for a quantity of "1" from the
                    // entity's weight rule.
                    String carriageByWeight = CarriageUtil.getCarriageByWeight("1", entity);
                    carriageTv.setText("运费：￥" + carriageByWeight);
                } else if (type.equals("3"))
                {
                    // The fee shown is the price of the last range in the list. The rule text
                    // lists the ranges from last to first, one per line.
                    ArrayList<PriceRangeEntity> prList = entity.getpRangeList();
                    String prPrice = prList.get(prList.size() - 1).getPrice();
                    prPrice = StringUtils.getNoEmpty(prPrice);
                    carriageTv.setText("运费：￥" + prPrice);
                    int size = ListUtils.getSize(prList);
                    StringBuilder sb = new StringBuilder();
                    for (int i = size - 1; i >= 0; i--)
                    {
                        PriceRangeEntity prEntity = prList.get(i);
                        String start = prEntity.getStart();
                        String end = prEntity.getEnd();
                        String price = prEntity.getPrice();
                        start = StringUtils.getNoEmpty(start);
                        end = StringUtils.getNoEmpty(end);
                        price = StringUtils.getNoEmpty(price);
                        sb.append(start).append("-").append(end).append("元之间,运费为").append(price + "元").append(";\n");
                    }
                    String carrMsg = sb.toString();
                    // Cuts the text at the final ';', which drops the trailing separator and
                    // newline. With ranges "0-99" and "100-199", two lines remain and the last
                    // ends without ';'.
                    carrMsg = carrMsg.substring(0, carrMsg.lastIndexOf(";"));
                    weightMsgTv.setText(carrMsg);
                }
            }
        }

    }

    /**
     * Builds the pager pages and dots. It does nothing for a null or empty list. For n images it
     * inflates n+1 pages, and the last page repeats image 0 so the listener can wrap around.
     */
    private void showGoodsImgs(ArrayList<String> imgs)
    {
        if (!ListUtils.isEmpty(imgs))
        {
            dotLayout.removeAllViews();
            imageViews = new ArrayList<>();
            // Runs size+1 times. Each pass adds one page and one dot, so right after the loop
            // there are as many dots as pages.
            for (int i = 0, size = imgs.size(); i < size + 1; i++)
            {
                View view = inflater.inflate(R.layout.show_img_layout, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.show_img);
                if (i == size)
                {
                    bitmapUtils.display(imageView, imgs.get(0));
                } else
                {
                    bitmapUtils.display(imageView, imgs.get(i));
                }
                imageViews.add(view);
                ImageView imgDot = new ImageView(getBaseContext());
                imgDot.setImageResource(R.drawable.dot_normal);
                imgDot.setPadding(3, 0, 3, 0);
                dotLayout.addView(imgDot);
            }
            // Removes the extra dot, leaving exactly one dot per real image, then marks dot 0 as
            // focused.
            dotLayout.removeViewAt(imgs.size());
            ((ImageView) dotLayout.getChildAt(0)).setImageResource(R.drawable.dot_focused);
            viewPager.setAdapter(new MyAdapter());
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
            // The counter divides by the real image count (pages minus the wrap page). With 3
            // images it reads "1/3".
            showPage.setText(String.format("1/%s", imageViews.size() - 1));
        }

    }

    /**
     * Colors the text from index 2 to the end. The review labels begin with a two-character
     * prefix, so only the number and percent are colored: in "中评0%" the colored part is "0%".
     */
    public SpannableStringBuilder changTextColor(String text)
    {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(84, 200, 247));
        spannableString.setSpan(span, 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the countdown, so its ticks stop updating views after the activity is destroyed.
        if (myCount != null)
        {
            myCount.cancel();
            myCount = null;
        }
        super.onDestroy();
    }

    /**
     * Counts down to the promotion end, updating the remaining-time label every interval. When it
     * reaches zero, it hides both promotion texts.
     */
    class MyCount extends CountDownTimer
    {
        public MyCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {

            // onTick gets milliseconds, and getTime takes whole seconds.
            xiangouTimeText.setText("剩余" + getTime(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish()
        {
            xiangouTimeText.setVisibility(View.GONE);
            xiangouPriceText.setVisibility(View.GONE);
        }
    }

    /**
     * Splits a number of seconds into days, hours, minutes and seconds. For example, 90061 seconds
     * gives 1 day, 1 hour, 1 minute and 1 second, since 90061 = 86400 + 3600 + 60 + 1.
     */
    public String getTime(long time)
    {
        long day = 60 * 60 * 24;
        long hour = 60 * 60;
        long min = 60;
        long time1 = time / day;
        long time01 = time % day;
        long time2 = time01 / hour;
        long time02 = time01 % hour;
        long time3 = time02 / min;
        long time03 = time02 % min;
        return time1 + "天" + time2 + "时" + time3 + "分" + time03 + "秒";
    }

    /**
     * Dispatches clicks by view id. Buy and add-to-cart open GoodsBuyActivity, with isOnceBuy
     * telling apart an immediate purchase from adding to the cart. Detail and reviews get the
     * product id, and the title bar's left area acts as back.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.buy)
        {
            // Rapid repeated taps are ignored, so only one purchase screen opens.
            if (!Constant.isFastDoubleClick())
            {
                String sessionId = Constant.getSessionId();
                // Buying needs a session: without one, the login screen opens instead.
                if (StringUtils.isEmpty(sessionId))
                {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else
                {
                    Intent intent = new Intent(this, GoodsBuyActivity.class);
                    intent.putExtra("title", "立即购买");
                    intent.putExtra("isOnceBuy", true);
                    // entity is still null if the product request has not succeeded, so a toast is
                    // shown instead of opening the purchase screen.
                    if (entity == null)
                    {
                        Constant.showToast(this, "该商品已失效!", Toast.LENGTH_SHORT);
                    } else
                    {
                        intent.putExtra("goodsInfo", entity);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        } else if (id == R.id.show_goods_shopping_button)
        {
            Intent cartIntent = new Intent(this, ScartActivity.class);
            // Flag value passed to the cart screen under "scart_flag".
            cartIntent.putExtra("scart_flag", 1);
            startActivity(cartIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.add_cart)
        {
            if (!Constant.isFastDoubleClick())
            {
                Intent intent = new Intent(this, GoodsBuyActivity.class);
                intent.putExtra("title", "加入购物车");
                intent.putExtra("isOnceBuy", false);
                intent.putExtra("goodsInfo", entity);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else if (id == R.id.goods_detail)
        {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra(PID, pid);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.all_appraise)
        {
            Intent intent01 = new Intent(this, AppraiseActivity.class);
            intent01.putExtra(PID, pid);
            startActivity(intent01);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.pub_common_titlebar_left)
        {
            onBackPressed();
        }
    }

    /**
     * Pages are the views that showGoodsImgs already built. The adapter only attaches and detaches
     * them, so the page count always equals imageViews.size(), wrap page included.
     */
    private class MyAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page's key object is the view itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void startUpdate(View container)
        {
        }

        @Override
        public void finishUpdate(View container)
        {
        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

    }


    /**
     * Tracks the focused dot. Selecting the extra last page jumps to page 0 without animation, so
     * the user sees a loop back to the first image. Any other page updates the counter and moves
     * the focus dot.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener
    {

        /**
         * Index of the dot that is currently focused, so it can be reset when another page is
         * selected.
         */
        private int oldPosition = 0;

        @Override
        public void onPageSelected(int position)
        {
            // The last index is the copy of image 0. Jumping to 0 selects a real page, which then
            // updates the dots through the other branch.
            if (position == imageViews.size() - 1)
            {
                currentItem = position;
                viewPager.setCurrentItem(0,false);
            } else
            {
                // position is zero-based and the counter is one-based, so page 2 of 3 images shows
                // "3/3".
                showPage.setText(String.format("%s/%s", position + 1, imageViews.size() - 1));
                ((ImageView) dotLayout.getChildAt(oldPosition)).setImageResource(R.drawable.dot_normal);
                ((ImageView) dotLayout.getChildAt(position)).setImageResource(R.drawable.dot_focused);
                oldPosition = position;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

    }

    /**
     * On any message, moves the pager to the recorded currentItem.
     */
    private Handler handlers = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            viewPager.setCurrentItem(currentItem);
        }
    };

    @Override
    protected void findView()
    {
        initView();
    }

    @Override
    protected void setListener()
    {

    }

    /**
     * Creates the image loader, with the same placeholder shown while loading and on failure. It
     * then reads the product id and starts the item request. The loader exists before the request
     * completes, which is when showGoodsImgs uses it.
     */
    @Override
    protected void initData()
    {
        bitmapUtils = new BitmapUtils(getApplicationContext());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.property_logo);
        bitmapUtils.configDefaultLoadingImage(R.drawable.property_logo);
        pid = getIntent().getStringExtra(PID);
        showLoadingProgress();
        loadGoodsShowData(pid);
    }
}
