/*
 * Posts form requests to shop and mall endpoints through HttpHelper.postData and turns the JSON
 * replies into Bundles for callers. Each method builds name/value parameters, posts them and
 * parses the reply with org.json. Network and JSON failures surface as checked exceptions.
 * getOrderList, getOrderDetail and getMyFav return null for an empty reply or one without a
 * "state" key, and otherwise return "state" and "errCode" plus parsed entities or an error
 * message. confirmReceipt returns null only for an empty reply. The class is a lazily created
 * singleton with no other state.
 */
package com.syneVel.property.personInfo.order;

import android.os.Bundle;

import com.entity.GoodsEntity;
import com.entity.OrderEntity;
import com.entity.UserInfoEntity;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.StringUtils;
import utils.https.HttpHelper;

public class OrderUtil {
    private static OrderUtil util;

    private OrderUtil() {
    }

    /**
     * Creates the single instance on first call and returns the same one afterwards.
     */
    public static OrderUtil getInstance() {
        if (util == null)
            util = new OrderUtil();
        return util;
    }

    /**
     * Fetches a page of orders with a given status; location_count and count go out as decimal
     * strings, e.g. 20 becomes "20". The Bundle holds "state", "errCode" and "list", an ArrayList
     * of OrderEntity.
     */
    public Bundle getOrderList(String session_id, String appId,
                               String corp_id, String status, int location_count, int count)
            throws ClientProtocolException, IOException, JSONException {
        Bundle bundle;
        ArrayList<OrderEntity> list = new ArrayList<OrderEntity>();
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("session_id", session_id));
        nameValuePair.add(new BasicNameValuePair("app_id", appId));
        nameValuePair.add(new BasicNameValuePair("corp_id", corp_id));
        nameValuePair.add(new BasicNameValuePair("status", status));
        nameValuePair.add(new BasicNameValuePair("location_count", String
                .valueOf(location_count)));
        nameValuePair.add(new BasicNameValuePair("count", String
                .valueOf(count)));
        String result = HttpHelper.postData("http://www.shop.example/api/ks.php?method=get_order_list&rsa="
                + "YOUR_SHOP_API_KEY", nameValuePair);
        // An empty reply string is reported to the caller as a null Bundle.
        if (result.equals("")) {
            bundle = null;
        } else {
            JSONObject json = new JSONObject(result);
            bundle = new Bundle();
            if (json.has("state")) {
                boolean state = json.getBoolean("state");
                // errCode is read with getInt, so a reply that has "state" but no "errCode" throws
                // JSONException.
                int errCode = json.getInt("errCode");
                if (state) {
                    JSONArray arr = json.getJSONArray("data");
                    if (arr != null) {
                        // Each element of data becomes one OrderEntity. Every field read with
                        // getString must be present, or the whole call throws.
                        for (int i = 0; i < arr.length(); i++) {
                            OrderEntity entity = new OrderEntity();
                            // Elements are cast to JSONObject, so a non-object entry fails with
                            // ClassCastException.
                            JSONObject obj = (JSONObject) arr.get(i);
                            entity.setOrder_id(obj.getString("order_id"));
                            entity.setOrder_sn(obj.getString("order_sn"));
                            entity.setOrder_amount(obj
                                    .getString("order_amount"));
                            entity.setOrder_status(obj.getString("order_state"));
                            entity.setOrder_time(obj.getString("order_time"));
                            entity.setStatus_desc(obj.getString("status_desc"));
                            entity.setCount(obj.getString("count"));
                            entity.setRefund_id(obj.getString("refund_id"));
                            JSONArray arr1 = obj.getJSONArray("img_list");
                            if (arr1 != null) {

                                // img_list is copied in order into a String array, e.g.
                                // ["a.jpg","b.jpg"] gives a two-element array with the same order.
                                String[] imgs = new String[arr1.length()];
                                for (int j = 0; j < arr1.length(); j++) {
                                    imgs[j] = arr1.getString(j);
                                }
                                entity.setImgs(imgs);
                            }

                            list.add(entity);
                        }
                    }
                }
                // These keys are put even when state is false; the caller then gets the errCode
                // and an empty list.
                bundle.putBoolean("state", state);
                bundle.putInt("errCode", errCode);
                bundle.putSerializable("list", list);
            } else {
                bundle = null;
            }
        }
        return bundle;
    }

    /**
     * Loads one order by order_sn. On success the Bundle carries "entity", an OrderEntity holding
     * its address and goods; on failure it carries "errMsg". Both cases also carry "state" and
     * "errCode".
     */
    public Bundle getOrderDetail(String session_id, String appId, String order_sn)
            throws ClientProtocolException, IOException, JSONException {
        Bundle bundle;
        ArrayList<OrderEntity> list = new ArrayList<OrderEntity>();
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("session_id", session_id));
        nameValuePair.add(new BasicNameValuePair("app_id", appId));
        nameValuePair.add(new BasicNameValuePair("order_sn", order_sn));
        String result = HttpHelper.postData("http://www.shop.example/api/ks.php?method=get_order_detail&rsa="
                + "YOUR_SHOP_API_KEY", nameValuePair);
        if (result.equals("")) {
            bundle = null;
        } else {
            JSONObject json = new JSONObject(result);
            bundle = new Bundle();
            if (json.has("state")) {
                boolean state = json.getBoolean("state");
                int errCode = json.getInt("errCode");
                if (state) {
                    OrderEntity entity = new OrderEntity();
                    // data must be an object; order_id, order_amount, order_state, status_desc,
                    // pay_type, order_delivery and order_discount are all required.
                    JSONObject jsonObject = json.getJSONObject("data");

                    entity.setOrder_id(jsonObject.getString("order_id"));
                    entity.setOrder_amount(jsonObject
                            .getString("order_amount"));
                    entity.setOrder_status(jsonObject
                            .getString("order_state"));
                    entity.setStatus_desc(jsonObject.getString("status_desc"));
                    entity.setPayType(jsonObject.getString("pay_type"));
                    entity.setOrder_delivery(jsonObject.getString("order_delivery"));
                    entity.setOrder_discount(jsonObject.getString("order_discount"));
                    // The address object and its username and address are required; zipcode,
                    // mobile and tel are set only when present, otherwise left unset.
                    JSONObject obj = (JSONObject) jsonObject.get("user_address_info");
                    UserInfoEntity infoEntity = new UserInfoEntity();
                    infoEntity.setUsername(obj.getString("username"));
                    infoEntity.setAddress(obj.getString("address"));
                    if(obj.has("zipcode")){
                        infoEntity.setZipcode(obj.getString("zipcode"));
                    }
                    if(obj.has("mobile")) {
                        infoEntity.setMobile(obj.getString("mobile"));
                    }
                    if(obj.has("tel")) {
                        infoEntity.setTel(obj.getString("tel"));
                    }
                    entity.setUserInfoEntity(infoEntity);

                    // goods_list is required, and an empty array gives an empty goods list instead
                    // of null. Each item maps pid to goods id, pname to name, number to amount and
                    // price to unit price.
                    JSONArray arr = jsonObject
                            .getJSONArray("goods_list");
                    ArrayList<GoodsEntity> arrayList = new ArrayList<GoodsEntity>();
                    if (arr != null && arr.length() != 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject object = (JSONObject) arr.get(i);
                            GoodsEntity goodsEntity = new GoodsEntity();
                            goodsEntity.setId(object.getString("id"));
                            goodsEntity.setGoodsId(object.getString("pid"));
                            goodsEntity.setGoodsName(object.getString("pname"));
                            goodsEntity.setGoodsAmount(object.getString("number"));
                            goodsEntity.setUnitPrice(object.getString("price"));
                            // spec is optional, so goodsAttr is left unset for items without it,
                            // which the adapter's attribute check allows for.
                            if (object.has("spec")) {
                                goodsEntity.setGoodsAttr(object.getString("spec"));
                            }
                            // img and is_evaluate are required for every item.
                            goodsEntity.setImageUrl(object.getString("img"));
                            goodsEntity.setIsEvaluate(object.getString("is_evaluate"));
                            arrayList.add(goodsEntity);
                        }
                    }
                    entity.setProd_list(arrayList);
                    bundle.putSerializable("entity", entity);
                } else {
                    // On failure errMsg is required and no "entity" key is put.
                    String errMsg = json.getString("errMsg");
                    bundle.putString("errMsg", errMsg);
                }
                bundle.putBoolean("state", state);
                bundle.putInt("errCode", errCode);
            } else {
                bundle = null;
            }
        }
        return bundle;
    }


    /**
     * Fetches a page of the user's favourites; unlike the order calls it sends no app_id and posts
     * to the mall endpoint. The Bundle holds "state", "errCode" and "list", an ArrayList of
     * GoodsEntity.
     */
    public Bundle getMyFav(String session_id, int location_count, int count)
            throws ClientProtocolException, IOException, JSONException {
        Bundle bundle;
        ArrayList<GoodsEntity> list = new ArrayList<GoodsEntity>();
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("session_id", session_id));
        nameValuePair.add(new BasicNameValuePair("location_count", String
                .valueOf(location_count)));
        nameValuePair.add(new BasicNameValuePair("count", String
                .valueOf(count)));
        String result = HttpHelper.postData("http://www.mall.example/api/user.php?method=get_user_fav&rsa="
                + "YOUR_MALL_API_KEY", nameValuePair);
        if (result.equals("")) {
            bundle = null;
        } else {
            JSONObject json = new JSONObject(result);
            bundle = new Bundle();
            if (json.has("state")) {
                boolean state = json.getBoolean("state");
                int errCode = json.getInt("errCode");
                if (state) {
                    JSONArray arr = json.getJSONArray("data");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = (JSONObject) arr.get(i);
                            GoodsEntity entity = new GoodsEntity();
                            // pname, pid, fav_id and price are required for each favourite; img is
                            // optional.
                            entity.setGoodsName(obj.getString("pname"));
                            entity.setGoodsId(obj.getString("pid"));
                            entity.setFavId(obj.getString("fav_id"));
                            entity.setUnitPrice(obj.getString("price"));
                            if (obj.has("img")) {
                                entity.setImageUrl(obj.getString("img"));
                            }

                            list.add(entity);
                        }
                    }
                }
                bundle.putBoolean("state", state);
                bundle.putInt("errCode", errCode);
                bundle.putSerializable("list", list);
            } else {
                bundle = null;
            }
        }
        return bundle;
    }

    /**
     * Confirms receipt of an order. Unlike the other calls, the Bundle carries no errCode, only
     * "state" plus "data" on success or "errMsg" on failure.
     */
    public Bundle confirmReceipt(String sessionId, String appId, String orderSn)
            throws ClientProtocolException, IOException, JSONException {
        Bundle bundle;
        ArrayList<OrderEntity> list = new ArrayList<OrderEntity>();
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
        nameValuePair.add(new BasicNameValuePair("app_id", appId));
        nameValuePair.add(new BasicNameValuePair("order_sn", orderSn));
        String result = HttpHelper.postData("http://www.shop.example/api/ks.php?method=confirm_receipt&rsa="
                + "YOUR_SHOP_API_KEY", nameValuePair);
        // StringUtils.isEmpty decides the null return here instead of equals("").
        if (StringUtils.isEmpty(result)) {
            bundle = null;
        } else {
            JSONObject json = new JSONObject(result);
            bundle = new Bundle();
            // A reply without "state" gives an empty but non-null Bundle, so callers must check
            // for the "state" key and not only for null.
            if (json.has("state")) {
                boolean state = json.getBoolean("state");
                bundle.putBoolean("state", state);
                if (state) {
                    // data is read as a string with getString.
                    String data = json.getString("data");
                    bundle.putString("data", data);
                } else {
                    String errMsg = json.getString("errMsg");
                    bundle.putString("errMsg", errMsg);
                }
            }
        }
        return bundle;
    }


}
