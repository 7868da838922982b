/*
 * Shares a web page link to the WeChat moments timeline through the WeChat SDK. The constructor
 * stores the activity and registers the API. The share method then builds a webpage message with a
 * title, a description and a thumbnail decoded from a drawable resource, and sends it. If the
 * WeChat client is not installed, it shows a toast instead.
 */
package com.landerex.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.landerex.Constant;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享
 */
public class WeixinShareApi {

    public final static int MSG_TOAST = 1;
    public final static int MSG_ACTION_CCALLBACK = 2;
    private final static int MSG_CANCEL_NOTIFY = 3;
    private final static String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    private Activity activity;

    private IWXAPI api;

    public WeixinShareApi(Activity ac) {
        activity = ac;
        registerWXApi(activity);
    }

    /**
     * 首次调用时创建并注册api接口
     */
    public IWXAPI registerWXApi(Activity context) {
        // The API is created and registered only on the first call. Later calls return the same
        // instance, even if a different context is passed.
        if(api == null) {
            api = WXAPIFactory.createWXAPI(context, WEIXIN_APPID, true);
            api.registerApp(WEIXIN_APPID);
        }
        return api;
    }


    //******************************网页分享********************************************************
    public void showShareWeiXiFriQuan(String title, String shareUrl, String discribe, int icon) {
        // Depends on api having been set by the constructor, which always calls registerWXApi.
        if (api.isWXAppInstalled()) {
            WXWebpageObject web = new WXWebpageObject();
            web.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(web);
            msg.title = title;
            msg.description = discribe;
            // icon must be a drawable resource id in this activity's resources.
            Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), icon);
            // 设置缩略图
            msg.thumbData = Constant.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标识一个请求
            // The timeline scene posts to moments rather than to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            Constant.pubToast("请先安装微信客户端", activity);
        }
    }

}
