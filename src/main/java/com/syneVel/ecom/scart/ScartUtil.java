/*
 * Talks to the shop's HTTP API and turns its JSON replies into entities, maps and Bundles for
 * product details, reviews, favourites, refunds and order submission. It also keeps the cart and
 * the shipping configuration in SharedPreferences as Base64 text of Java-serialised lists. Most
 * network methods post form pairs through HttpHelper.postData and hand the reply to a parser that
 * reads state, errCode and errMsg first and fills the payload only when state is true.
 * getCarriage(Context) fetches the shipping tiers and limits and stores them through setEcomConfig
 * and setGoodsConfig; readGoodConfig and getCarriage(list, totalPrice) later read them back to
 * price shipping.
 */
package com.syneVel.ecom.scart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.entity.GoodsEntity;
import com.syneVel.ecom.entity.GoodsAttrEntity;
import com.syneVel.ecom.entity.PriceRangeEntity;
import com.syneVel.ecom.entity.SpecPriceEntity;
import com.syneVel.ecom.search.SearchEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.StringUtils;
import utils.https.HttpHelper;

/**
 * 商品详情工具
 */
public class ScartUtil {

    private static ScartUtil util = null;
    /**
     * Returns the util field when it is set; otherwise it returns a newly built ScartUtil.
     */
    public static ScartUtil getInstance() {
        if(util == null) {
            return new ScartUtil();
        }
        return util;
    }

    /**
     * Fetches one product by pid for the given session and parses a smaller field set than
     * getJsonToGoodsShowData. The result map always carries state, errCode and errMsg, and carries
     * a SearchEntity under "search_entity" only when state is true. Network and JSON failures are
     * thrown to the caller.
     */
    public HashMap<String, Object> getGoodsShowData(String session_id, String pid) throws ClientProtocolException, IOException, JSONException {

        HashMap<String, Object> map = new HashMap<String, Object>();
        // 获取商品详情
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
        nameValuePairs.add(new BasicNameValuePair("pid", pid));
        String result = HttpHelper.postData("http://www.shop.example/api/product.php?method=get_product_item&rsa=RSA_KEY_PLACEHOLDER", nameValuePairs);
        // Drops a leading byte order mark, which would otherwise make the JSONObject constructor
        // reject the text.
        if (result!=null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        JSONObject json = new JSONObject(result);
        boolean state = json.getBoolean("state");
        int errCode = json.getInt("errCode");
        String errMsg = json.getString("errMsg");
        map.put("state", state);
        map.put("errCode", errCode);
        map.put("errMsg", errMsg);

        if (state) {
            SearchEntity entity = new SearchEntity();

            JSONObject data = json.getJSONObject("data");
            JSONArray arr = data.getJSONArray("img");
            // Images are stored only when the array has entries, so a product with no images keeps
            // whatever imgs value SearchEntity starts with.
            if (arr != null && arr.length() != 0) {
                ArrayList<String> imgs = new ArrayList<String>();
                for(int i=0; i< arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    String img = obj.getString("img");
                    imgs.add(img);
                }
                entity.setImgs(imgs);
            }

            // The review counts come from the nested evaluate object and are kept as strings, not
            // numbers.
            JSONObject jsonObject = data.getJSONObject("evaluate");
            entity.setP_count(jsonObject.getString("p_count"));
            entity.setM_count(jsonObject.getString("m_count"));
            entity.setN_count(jsonObject.getString("n_count"));
            entity.setAll_count(jsonObject.getString("all_count"));

            entity.setFav_id(data.getString("fav_id"));

            JSONObject prod = data.getJSONObject("prod");
            entity.setPid(prod.getString("pid"));
            entity.setPname(prod.getString("pname"));
            entity.setPrice(prod.getString("price"));
            entity.setMarket_price(prod.getString("market_price"));
            entity.setSell_num(prod.getString("sell_num"));
            entity.setPromote_start_date(prod.getString("promote_start_date"));
            entity.setPromote_end_date(prod.getString("promote_end_date"));
            entity.setIs_promote(prod.getString("is_promote"));

            // prod_attr is read as raw text because the server may send either an empty JSON array
            // or an object keyed by attribute group. The literal "[]" check skips the empty case,
            // since new JSONObject("[]") would throw.
            String prod_attr = data.getString("prod_attr");
            if (!prod_attr.equals("[]")) {
                JSONObject prodAttr = new JSONObject(prod_attr);
                if(prod_attr!=null) {
                    // Each key of the attribute object becomes a map key whose value is that key's
                    // array, parsed into GoodShapeEntity items.
                    Iterator iterator = prodAttr.keys();
                    HashMap<String, ArrayList<GoodShapeEntity>> shapeMap = new HashMap<String, ArrayList<GoodShapeEntity>>();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        JSONArray keyArray = prodAttr.getJSONArray(key);
                        ArrayList<GoodShapeEntity> shapeList = JSONHelper.parseList(keyArray, GoodShapeEntity.class);
                        shapeMap.put(key, shapeList);
                    }
                    entity.setProd_attr(shapeMap);
                }
            }
            map.put("search_entity", entity);
        }
        return map;
    }

    /**
     * Parses an already fetched product-detail reply into the same map shape as getGoodsShowData,
     * with a wider field set: promotion price, weight, origin, store data, price tiers, spec
     * groups and per-spec prices. Null or empty input returns null rather than an empty map, so
     * callers must check for null before reading state; malformed JSON is thrown as JSONException.
     */
    public HashMap<String, Object> getJsonToGoodsShowData(String result) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if(StringUtils.isEmpty(result)) {
            map = null;
        } else {
            if (result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
            JSONObject json = new JSONObject(result);
            boolean state = json.getBoolean("state");
            int errCode = json.getInt("errCode");
            String errMsg = json.getString("errMsg");
            map.put("state", state);
            map.put("errCode", errCode);
            map.put("errMsg", errMsg);

            if (state) {
                SearchEntity entity = new SearchEntity();

                JSONObject data = json.getJSONObject("data");
                JSONArray arr = data.getJSONArray("img");
                if (arr != null && arr.length() != 0) {
                    ArrayList<String> imgs = new ArrayList<String>();
                    for(int i=0; i< arr.length(); i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        String img = obj.getString("img");
                        imgs.add(img);
                    }
                    entity.setImgs(imgs);
                }

                JSONObject jsonObject = data.getJSONObject("evaluate");
                entity.setP_count(jsonObject.getString("p_count"));
                entity.setM_count(jsonObject.getString("m_count"));
                entity.setN_count(jsonObject.getString("n_count"));
                entity.setAll_count(jsonObject.getString("all_count"));

                entity.setFav_id(data.getString("fav_id"));

                JSONObject prod = data.getJSONObject("prod");
                entity.setPid(prod.getString("pid"));
                entity.setPname(prod.getString("pname"));
                entity.setPrice(prod.getString("price"));
                entity.setMarket_price(prod.getString("market_price"));
                entity.setSell_num(prod.getString("sell_num"));
                entity.setPromote_price(prod.getString("promote_price"));
                entity.setProduct_weight(prod.getString("product_weight"));
                // optString returns an empty string when spec_id is absent, so a product without
                // specs still parses, unlike the getString fields around it, which throw on a
                // missing key.
                entity.setSpec_id(prod.optString("spec_id"));
                entity.setPromote_start_date(prod.getString("promote_start_date"));
                entity.setPromote_end_date(prod.getString("promote_end_date"));
                entity.setIs_promote(prod.getString("is_promote"));
                entity.setOrigin(prod.getString("origin"));
                entity.setIs_shipping(prod.getString("is_shipping"));
                entity.setType(prod.getString("type"));
                entity.setFee_id(prod.getString("fee_id"));
                entity.setStore_id(prod.getString("store_id"));
                entity.setStore_name(prod.getString("store_name"));
                entity.setStore_free_price(prod.getString("store_free_price"));

                // price_range must be present as an array, or getJSONArray throws; an empty array
                // leaves the price tier list unset.
                JSONArray priceRange = prod.getJSONArray("price_range");
                if (priceRange != null && priceRange.length() != 0) {
                    ArrayList<PriceRangeEntity> prList = JSONHelper.parseList(priceRange,
                            PriceRangeEntity.class);
                    entity.setpRangeList(prList);
                }

                entity.setSnum(prod.getString("snum"));
                entity.setSprice(prod.getString("sprice"));
                entity.setXnum(prod.getString("xnum"));
                entity.setXprice(prod.getString("xprice"));
                entity.setStorage(prod.getString("storage"));

                // Each spec entry becomes one GoodsAttrEntity holding the group name, with its
                // value array parsed into child GoodsAttrEntity items. For example, a group named
                // colour with two values gives one parent with a two-item value list.
                JSONArray spec = data.getJSONArray("spec");
                if (spec != null && spec.length() != 0) {
                    ArrayList<GoodsAttrEntity> gAttrList = new ArrayList<GoodsAttrEntity>();
                    for(int i=0; i<spec.length(); i++) {
                        GoodsAttrEntity gaEntity = new GoodsAttrEntity();
                        JSONObject obj = (JSONObject) spec.get(i);
                        gaEntity.setName(obj.getString("name"));
                        JSONArray value = obj.getJSONArray("value");
                        ArrayList<GoodsAttrEntity> valueList = JSONHelper.parseList(value,
                                GoodsAttrEntity.class);
                        gaEntity.setValue(valueList);
                        gAttrList.add(gaEntity);
                    }
                    entity.setgAttrList(gAttrList);
                }

                // spec_price is optional: optJSONObject gives null when it is missing or not an
                // object, and then specMap stays unset. When it is present, each key maps to one
                // parsed SpecPriceEntity.
                JSONObject specPrice = data.optJSONObject("spec_price");
                if(specPrice != null) {
                    Iterator iterator = specPrice.keys();
                    HashMap<String, SpecPriceEntity> specMap = new HashMap<String, SpecPriceEntity>();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        JSONObject keyJson = specPrice.getJSONObject(key);
                        SpecPriceEntity spEntity = JSONHelper.parseObject(keyJson, SpecPriceEntity.class);
                        specMap.put(key, spEntity);
                    }
                    entity.setSpecMap(specMap);
                }

                map.put("search_entity", entity);
            }
        }
        return map;
    }

    /**
     * 根据商品评价的JSON串，得到state，errCode，errMsg及评价数据
     * @param grade
     * @param result
     * @return
     */
    public HashMap<String, Object> getJsonToAppraiseData(String grade, String result) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if(StringUtils.isEmpty(result)) {
            map = null;
        } else {
            try{
                JSONObject json = new JSONObject(result);
                boolean state = json.getBoolean("state");
                int errCode = json.getInt("errCode");
                String errMsg = json.getString("errMsg");
                map.put("state", state);
                map.put("errCode", errCode);
                map.put("errMsg", errMsg);

                if (state) {
                    SearchEntity entity = new SearchEntity();
                    JSONObject data = json.getJSONObject("data");
                    if (grade.equals("")) {
                        entity.setP_count(data.getString("p_count"));
                        entity.setM_count(data.getString("m_count"));
                        entity.setN_count(data.getString("n_count"));
                    } else if (grade.equals("p")) {
                        entity.setP_count(data.getString("p_count"));
                    } else if (grade.equals("m")) {
                        entity.setM_count(data.getString("m_count"));
                    } else if (grade.equals("n")) {
                        entity.setN_count(data.getString("n_count"));
                    }

                    // Each review row becomes an AppraiseEntity holding uid, username, grade, msg
                    // and atime. A row missing any of these makes getString throw, so the whole
                    // map becomes null.
                    JSONArray arr = data.getJSONArray("results");
                    if(arr!=null) {
                        ArrayList<AppraiseEntity> lists = new ArrayList<AppraiseEntity>();
                        for(int i=0; i<arr.length(); i++) {
                            JSONObject object = (JSONObject) arr.get(i);
                            AppraiseEntity appraiseEntity = new AppraiseEntity();
                            appraiseEntity.setUid(object.getString("uid"));
                            appraiseEntity.setUsername(object.getString("username"));
                            appraiseEntity.setGrade(object.getString("grade"));
                            appraiseEntity.setMsg(object.getString("msg"));
                            appraiseEntity.setAtime(object.getString("atime"));
                            lists.add(appraiseEntity);
                        }
                        entity.setLists(lists);
                    }
                    map.put("entity", entity);
                }
            } catch (JSONException e) {
                map = null;
            }
        }
        return map;
    }

    /**
     * 存储购物车列表信息
     */
    public void setScartList(Context context, ArrayList<SellerInfo> list) {
        SharedPreferences scartInfo = context.getSharedPreferences("goodInfo", Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SharedPreferences.Editor editor = scartInfo.edit();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(list);
            String listBase64 = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            editor.putString("goodsInfo", listBase64);
            editor.commit();
        } catch (IOException e) {
            editor.putString("goodsInfo", "");
        }
    }

    /**
     * Reads the cart back from "goodsInfo". When nothing was saved, the default "" decodes to zero
     * bytes, and ObjectInputStream fails on the empty stream. The catch then returns the empty
     * list, so callers get an empty cart rather than null. Corrupt or incompatible stored data
     * also ends in that empty list.
     */
    public ArrayList<SellerInfo> readGoodsInfo(Context context){

        SharedPreferences SP=context.getSharedPreferences("goodInfo", Context.MODE_PRIVATE);
        String listBase64= SP.getString("goodsInfo","");
        ArrayList<SellerInfo> goodsList = new ArrayList<SellerInfo>();
        if(listBase64!=null){
            byte[] base64Bytes = Base64.decode(listBase64, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);
                if(ois!=null)
                {
                    goodsList = (ArrayList<SellerInfo>) ois.readObject();
                }
            } catch (Exception e) {
                return goodsList;
            }
        }
        return goodsList;
    }

    /**
     * 存储限制配置和物流
     */
    public void setGoodsConfig(Context context, ArrayList<CarriageEntity> list,
                               String limitCount, String styleCount, int cache) {
        SharedPreferences scartInfo = context.getSharedPreferences("goodConfig", Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SharedPreferences.Editor editor = scartInfo.edit();
        editor.putString("limitCount", limitCount);
        editor.putString("styleCount", styleCount);
        editor.putInt("cache", cache);
        try {
            // If any CarriageEntity is not Serializable, writeObject throws
            // NotSerializableException, which is an IOException, so the catch below stores an
            // empty string instead.
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(list);
            String listBase64 = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            editor.putString("goodConfig", listBase64);
        } catch (IOException e) {
            editor.putString("goodConfig", "");
        }
        editor.commit();
    }

    /**
     * Mirror of readGoodsInfo for the shipping tiers saved by setGoodsConfig. A missing or empty
     * entry gives an empty list, which makes getCarriage(list, totalPrice) fall back to its
     * default fee.
     */
    public ArrayList<CarriageEntity> readGoodConfig(Context context){

        SharedPreferences SP=context.getSharedPreferences("goodConfig", Context.MODE_PRIVATE);
        String listBase64= SP.getString("goodConfig","");
        ArrayList<CarriageEntity> goodsList = new ArrayList<CarriageEntity>();
        if(listBase64!=null){
            byte[] base64Bytes = Base64.decode(listBase64, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);
                if(ois!=null) {
                    goodsList = (ArrayList<CarriageEntity>) ois.readObject();
                }
            } catch (Exception e) {
                return goodsList;
            }
        }
        return goodsList;
    }

    /**
     * 添加收藏商品
     * @param result
     * @return
     */
    public HashMap<String,Object> getJsonToAddUserFav(String result) throws JSONException{
        HashMap<String,Object> map;

        if(StringUtils.isEmpty(result)){
            map=null;
        }else{

            map = new HashMap<String,Object>();
            JSONObject jsonObject = new JSONObject(result);
            boolean state = jsonObject.getBoolean("state");
            map.put("state", state);
            if (!state) {
                map.put("errCode", jsonObject.getString("errCode"));
                map.put("errMsg", jsonObject.getString("errMsg"));
            } else {
                map.put("errCode", jsonObject.getString("errCode"));
                map.put("errMsg", jsonObject.getString("errMsg"));
                JSONObject obj = (JSONObject) jsonObject.get("data");
                map.put("fav_id", obj.getString("fav_id"));
                map.put("msg", obj.getString("msg"));
            }
        }

        return map;
    }

    /**
     * 获取我的收藏
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public Bundle getMyFav(String session_id, int location_count,int count) throws ClientProtocolException, IOException, JSONException{
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("session_id", session_id));
        nameValuePair.add(new BasicNameValuePair("location_count", String.valueOf(location_count)));
        nameValuePair.add(new BasicNameValuePair("count", String.valueOf(count)));
        String result = HttpHelper.postData("http://www.shop.example/api/user.php?method=get_user_fav&rsa=RSA_KEY_PLACEHOLDER", nameValuePair);
        return getJsonForFavList(result);
    }

    /**
     * 根据我的收藏的JSON串，解析为该跟着调用者需要的数据字段集合
     * @param result
     * @return
     */
    public Bundle getJsonForFavList(String result) {
        Bundle bundle;
        if(StringUtils.isEmpty(result)){
            bundle = null;
        } else {
            try{
                JSONObject json = new JSONObject(result);
                bundle = new Bundle();
                if(json.has("state")){
                    ArrayList<GoodsEntity> list = new ArrayList<GoodsEntity>();
                    boolean state = json.getBoolean("state");
                    int errCode = json.getInt("errCode");
                    if(state){
                        JSONArray arr = json.getJSONArray("data");
                        if(arr!=null){
                            for(int i = 0; i < arr.length(); i++) {
                                JSONObject obj = (JSONObject) arr.get(i);
                                GoodsEntity entity = new GoodsEntity();
                                entity.setGoodsName(obj.getString("pname"));
                                entity.setGoodsId(obj.getString("pid"));
                                entity.setFavId(obj.getString("fav_id"));
                                entity.setUnitPrice(obj.getString("price"));
                                // img is optional per row; rows without it keep GoodsEntity's
                                // default image URL.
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
                } else{
                    bundle = null;
                }
            } catch (JSONException e) {
                bundle = null;
            }
        }
        return bundle;
    }

    /**
     * 取消收藏
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public HashMap<String,Object> cancelUserFav(String session_id, String fav_id) throws ClientProtocolException, IOException, JSONException{
        HashMap<String, Object> map = new HashMap<String, Object>();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
        nameValuePairs.add(new BasicNameValuePair("fav_id", fav_id));
        String result = HttpHelper.postData("http://www.shop.example/api/user.php?method=del_user_fav&rsa=RSA_KEY_PLACEHOLDER", nameValuePairs);
        JSONObject jsonObject = new JSONObject(result);
        boolean state = jsonObject.getBoolean("state");
        map.put("state", state);
        if (!state) {
            map.put("errCode", jsonObject.getString("errCode"));
            map.put("errMsg", jsonObject.getString("errMsg"));
        } else {
            map.put("errCode", jsonObject.getString("errCode"));
            map.put("errMsg", jsonObject.getString("errMsg"));
            map.put("msg", jsonObject.getString("data"));
        }
        return map;
    }

    /**
     * 取消收藏 JSOn
     * @param result
     * @return
     * @throws JSONException
     */
    public HashMap<String,Object> getJsonToCancelUserFav(String result) throws JSONException{
        HashMap<String, Object> map;
        if(StringUtils.isEmpty(result)){
            map=null;
        }else{
            map = new HashMap<String,Object>();
            JSONObject jsonObject = new JSONObject(result);
            boolean state = jsonObject.getBoolean("state");
            map.put("state", state);

            if (!state) {
                map.put("errCode", jsonObject.getString("errCode"));
                map.put("errMsg", jsonObject.getString("errMsg"));
            } else {
                map.put("errCode", jsonObject.getString("errCode"));
                map.put("errMsg", jsonObject.getString("errMsg"));
                map.put("msg", jsonObject.getString("data"));
            }
        }

        return map;
    }

    /**
     * Fixed shipping tiers that ignore the stored configuration. Below 288 the fee is "100", from
     * 288 up to 488 it is "50", and from 488 up to 100000000 it is "0"; for example, "300" gives
     * "50". Null or empty input and values outside the tiers, such as negatives, give "0".
     * Non-numeric text makes Double.parseDouble throw NumberFormatException.
     */
    public String  getCarriage(String totalPrice){
        String carriage = "0";
        if (totalPrice==null || totalPrice.equals("")) {
            carriage = "0";
        } else {
            double total = Double.parseDouble(totalPrice);
            if (total>=0 && total<288) {
                carriage = "100";
            } else if (total>=288 && total<488) {
                carriage = "50";
            } else if (total>=488 && total<100000000) {
                carriage = "0";
            }
        }
        return carriage;
    }

    /**
     * Picks a fee from the configured tiers, starting from "100" when no tier matches. Each range
     * is written like "[288,488]" and is tested half-open, from the lower bound inclusive up to
     * the upper bound exclusive. The loop does not stop at the first match, so the last matching
     * tier wins. For example, with totalPrice "300" and the tier "[288,488]" whose standard is
     * "50", the result is "50".
     */
    public String getCarriage(ArrayList<CarriageEntity> list, String totalPrice) {
        String carriage = "100";
        for(int i=0; i<list.size(); i++) {
            CarriageEntity entity = list.get(i);
            String range = entity.getRange();
            String standard = entity.getStandard();
            // Entries whose range lacks brackets are skipped. Otherwise the first and last
            // characters are dropped and the text is split on commas. A range with fewer than two
            // parts makes get(1) throw, and non-numeric bounds make parseDouble throw.
            if(range.contains("[") && range.contains("]")) {
                range = range.substring(1 ,range.length()-1);
                String s1 = Arrays.asList(range.split(",")).get(0);
                String s2 = Arrays.asList(range.split(",")).get(1);
                if (Double.parseDouble(totalPrice)>=Double.parseDouble(s1)
                        && Double.parseDouble(totalPrice)<Double.parseDouble(s2)){
                    carriage = standard;
                }
            }
        }
        return carriage;
    }

    /**
     * 运费
     */
    public void getCarriage(Context context) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String result = "";
        try {
            result = HttpHelper.postData("http://www.shop.example/api/order.php?method=get_config&rsa=RSA_KEY_PLACEHOLDER", nameValuePairs);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        setEcomConfig(result, context);
    }

    /**
     * Applies a configuration reply only when it is non-empty and its state is true; any JSON
     * error is swallowed, which likewise keeps the old stored values. The shipping array becomes
     * CarriageEntity items of standard and range, and limit.product_limit and limit.order_limit
     * become limitCount and styleCount. cache falls back to 0 through optInt when it is missing.
     */
    private void setEcomConfig(String result, Context context) {
        if(!StringUtils.isEmpty(result)) {
            String s =  result;
            if (result.startsWith("\ufeff")) {
                s = result.substring(1);   // 去除UTF8.
            }

            try {
                JSONObject json = new JSONObject(s);
                boolean state = json.getBoolean("state");
                if (state) {
                    JSONObject data = json.getJSONObject("data");
                    // 运费
                    JSONArray arr = data.getJSONArray("shipping");
                    ArrayList<CarriageEntity> carrList = new ArrayList<CarriageEntity>();
                    if (arr != null && arr.length() != 0) {
                        for(int i=0; i< arr.length(); i++) {
                            CarriageEntity entity1 = new CarriageEntity();
                            JSONObject obj = (JSONObject) arr.get(i);
                            String standard = obj.getString("standard");
                            entity1.setStandard(standard);
                            entity1.setRange(obj.getString("range"));
                            carrList.add(entity1);
                        }
                    }
                    // 限制
                    JSONObject jsonObject = data.getJSONObject("limit");
                    int cache = data.optInt("cache");
                    setGoodsConfig(context, carrList, jsonObject.getString("product_limit"),
                            jsonObject.getString("order_limit"), cache);
                }
            } catch (JSONException e) {}
        }
    }

    /**
     * 提交退货信息
     * @param sessionId
     * @param bundle
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public Bundle postReturnGoodsInfo(String sessionId, Bundle bundle)
            throws ClientProtocolException, IOException, JSONException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
        nameValuePairs.add(new BasicNameValuePair("order_sn", bundle.getString("order_sn")));
        nameValuePairs.add(new BasicNameValuePair("refund_reason", bundle.getString("refund_reason")));
        nameValuePairs.add(new BasicNameValuePair("ids", bundle.getString("ids")));
        nameValuePairs.add(new BasicNameValuePair("nums", bundle.getString("nums")));
        nameValuePairs.add(new BasicNameValuePair("prices", bundle.getString("prices")));
        nameValuePairs.add(new BasicNameValuePair("remark", bundle.getString("remark")));
        nameValuePairs.add(new BasicNameValuePair("imgs", bundle.getString("imgs")));
        String result = HttpHelper.postData("http://www.shop.example/api/order.php?method=apply_refund&rsa=RSA_KEY_PLACEHOLDER", nameValuePairs);
        Bundle bundles = new Bundle();
        if (!result.equals("")) {
            JSONObject json = new JSONObject(result);
            boolean state = json.getBoolean("state");
            int errcode = json.getInt("errCode");
            bundles.putBoolean("state", state);
            bundles.putInt("errCode", errcode);
            if (state) {
                String data = json.getString("data");
                bundles.putString("data", data);
            } else {
                String errMsg = json.getString("errMsg");
                bundles.putString("errMsg", errMsg);
            }
        }
        return bundles;
    }

    /**
     * 获得退款金额
     * @param session_id
     * @param order_sn    订单编号
     * @param ids         购买商品的packid
     * @param nums        购买商品的数量
     * @param prices      具体的价格
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public Bundle getReturnPrice(String session_id, String order_sn, String ids,  // 订单
                                 String nums, String prices)// 获得退款金额
            throws ClientProtocolException, IOException, JSONException {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
        nameValuePairs.add(new BasicNameValuePair("order_sn", order_sn));
        nameValuePairs.add(new BasicNameValuePair("ids", ids));
        nameValuePairs.add(new BasicNameValuePair("nums", nums));
        nameValuePairs.add(new BasicNameValuePair("prices", prices));
        String result = HttpHelper.postData("http://www.shop.example/api/order.php?method=get_refund_info&rsa=RSA_KEY_PLACEHOLDER", nameValuePairs);
        Bundle bundles = new Bundle();
        if (!result.equals("")) {
            JSONObject json = new JSONObject(result);
            boolean state = json.getBoolean("state");
            int errcode = json.getInt("errCode");
            bundles.putBoolean("state", state);
            bundles.putInt("errCode", errcode);
            if (state) {
                JSONObject data = json.getJSONObject("data");
                bundles.putString("bad_maccode", data.getString("bad_maccode"));
                bundles.putString("bad_fav", data.getString("bad_fav"));
                bundles.putString("no_maccode", data.getString("no_maccode"));
                bundles.putString("no_fav", data.getString("no_fav"));
                bundles.putString("bad_total", data.getString("bad_total"));
                bundles.putString("no_reason", data.getString("no_reason"));
                bundles.putString("no_yunfee", data.getString("no_yunfee"));
            } else {
                String errMsg = json.getString("errMsg");
                bundles.putString("errMsg", errMsg);
            }
        }
        return bundles;
    }

    /**
     * 退货商品列表
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     * @throws JSONException
     */
    public Bundle getReturnOrdlerList(String sessionId, String order_sn)
            throws ClientProtocolException, IOException, JSONException {
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
        nameValuePair.add(new BasicNameValuePair("order_id", order_sn));
        String result = HttpHelper.postData("http://www.shop.example/api/order.php?method=get_order_product&rsa=RSA_KEY_PLACEHOLDER", nameValuePair);
        Bundle bundle;
        if(result.equals("")) {
            bundle = null;
        } else {
            bundle = new Bundle();
            JSONObject json = new JSONObject(result);
            boolean state = json.getBoolean("state");
            bundle.putBoolean("state", state);
            bundle.putInt("errCode", json.getInt("errCode"));
            bundle.putString("errMsg", json.getString("errMsg"));
            if(state){
                JSONArray data = json.getJSONArray("data");
                if(data!=null){
                    ArrayList<GoodsEntity> arrayList = new ArrayList<GoodsEntity>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataJson = data.getJSONObject(i);
                        GoodsEntity goodsEntity = new GoodsEntity();
                        goodsEntity.setGoodsId(dataJson.getString("id"));
                        goodsEntity.setGoodsName(dataJson.getString("product_name"));
                        goodsEntity.setGoodsAmount(dataJson.getString("product_number"));
                        goodsEntity.setUnitPrice(dataJson.getString("product_price"));
                        goodsEntity.setGoodsAttr(dataJson.getString("product_attr"));
                        goodsEntity.setImageUrl(dataJson.getString("product_img"));
                        arrayList.add(goodsEntity);
                    }
                    bundle.putSerializable("list", arrayList);
                }
            }
        }
        return bundle;
    }

    /**
     * Joins the ids, quantities and total prices of the chosen items into three parallel
     * comma-separated strings, with the currency sign removed and spaces trimmed from each price.
     * For example, items with ids 12 and 34 and totals "￥ 20.00" and "￥5" give pids "12,34" and
     * prices "20.00,5". An empty list gives three empty strings.
     */
    public Bundle getReturnGoodsInfo(ArrayList<GoodsEntity> list) {
        Bundle bundle = new Bundle();
        StringBuffer pidsBuffer = new StringBuffer();
        StringBuffer numsBuffer = new StringBuffer();
        StringBuffer priceBuffer = new StringBuffer();

        int len = list.size();
        for (int i = 0; i < len; i++) {
            GoodsEntity entity = list.get(i);
            String packId = entity.getGoodsId();
            String price = entity.getTotalPrice();
            String num = entity.getNum();
            price = price.replace("￥", "").trim();
            pidsBuffer.append(packId);
            numsBuffer.append(num);
            priceBuffer.append(price);
            // The comma is added after every item except the last, so the strings carry no
            // trailing separator.
            if (i != len - 1) {
                pidsBuffer.append(",");
                numsBuffer.append(",");
                priceBuffer.append(",");
            }
        }

        bundle.putString("pids", pidsBuffer.toString());
        bundle.putString("nums", numsBuffer.toString());
        bundle.putString("prices", priceBuffer.toString());
        return bundle;
    }

    /**
     * 结算传输的参数
     * {"amount":"34","pay_amount":"34","coupon":"N","code":"","address_id":"58","delivery":"1","pay_type":"2",
     * "buy_list":[{"store_id":"4","note":"",
     *              "goods_list": [{"pid":"1212","spec_id":0,"price":"100","number":"1"}, {"pid":"966","spec_id":0,"price":"100","number":"1"}]
     *            }, {"store_id":"4","note":"",
     *              "goods_list":[{"pid":"934","spec_id":0,"price":"100","number":"1"}, {"pid":"936","spec_id":0,"price":"100","number":"1"}]
     *            }]
     * }
     * @return
     */
    public static String getJsonForOrder(ArrayList<SellerInfo> sellerInfoList, String amount, String coupon,
            String code, String addressId, String delivery, String payType) {
        String result = "";
        JSONObject json = new JSONObject();
        try {
            json.put("amount", amount);
            json.put("pay_amount", amount);
            json.put("coupon", coupon);
            json.put("code", code);
            json.put("address_id", addressId);
            json.put("delivery", delivery);
            json.put("pay_type", payType);
            JSONArray jsonArray = new JSONArray();

            for(SellerInfo sellerInfo: sellerInfoList) {
                JSONObject json1 = new JSONObject();
                json1.put("store_id", sellerInfo.getStore_id());
                json1.put("note", sellerInfo.getSellerMsg());

                JSONArray jsonArray1 = new JSONArray();
                // Each row takes pid, spec_id, price and number from the cart's SearchEntity.
                // These are the values that the product parsers and the cart store put there.
                for(SearchEntity entity: sellerInfo.getGoodsInfoList()) {
                    JSONObject json2 = new JSONObject();
                    json2.put("pid", entity.getPid());
                    json2.put("spec_id", entity.getSpec_id());
                    json2.put("price", entity.getPrice());
                    json2.put("number", entity.getNum());
                    jsonArray1.put(json2);
                }
                json1.put("goods_list", jsonArray1);
                jsonArray.put(json1);
            }
            json.put("buy_list", jsonArray);
            result = json.toString();
        } catch (JSONException e) {}
        return result;
    }
}
