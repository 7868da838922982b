/*
 * Holds the app's server endpoints as string constants and records which base address a corporate
 * app id uses. Most full URLs are one of the base addresses near the top joined to an API path, so
 * changing a base moves every endpoint built on it. Entries that are bare paths carry no host, so
 * whoever uses them has to join them to a base first. saveUrl is the only method: it writes the
 * given app id and the base address chosen for it into the "corpInfo" store through AppShare.
 */
package com.landerex;

import com.data.AppShare;

/**
 * Every member is static and there is no instance state; the class is used only for its constants
 * and saveUrl.
 */
public class Config {
    
    /**
     * Base addresses. Every full URL below is built from one of these, apart from the three fixed
     * external endpoints. All of these fields are constant expressions, so classes that read them
     * take in the values when those classes are built; after changing a base, rebuild its users
     * too.
     */
    public final static String pushAddress = "http://pushcenter.owner-site.example";
    public final static String pubAddress = "http://www.portal-site.example";
    public final static String euAddress = "http://euservice.portal-site.example";
    /**
     * Used only by saveUrl, which picks it for app id "100011".
     */
    public final static String cuucaaAddress = "http://euservice.partner-site.example";
    /**
     * Private, and read only by ALiPAY_NOTIFY_URL, so code outside this class reaches this host
     * only through that notify URL.
     */
    private final static String alipayAddress = "http://pay.shop-site.example";
    public final static String puAddress = "http://puservice.portal-site.example";
    /**
     * Base for the /api/owner.php and /api/ks.php endpoints, and for the questionnaire page and
     * download page.
     */
    public final static String puIpconfig =  "http://www.owner-site.example";
    public final static String ecomAddress = "http://www.shop-site.example";
    /**
     * The version check sits on pubAddress, while the version record and package names are plain
     * file names with no host.
     */
    public final static String UPDATA_SERVER = pubAddress + "/rest_system/lc_version_check";//检查版本
    public final static String UPDATA_VERSION = "ver.json";//版本记录文件
    /**
     * Holds the same file name as UPDATA_APKNAME, but the two are separate constants, so renaming
     * the package means changing both.
     */
    public final static String UPDATA_SAVENAME = "zhijia.apk";
    public final static String UPDATA_APKNAME = "zhijia.apk";
    /**
     * Differs from LOGIN_URL only in letter case but points at another endpoint,
     * /rest_member/zj_login. These rest_member and security paths have no query string of their
     * own.
     */
    public final static String LoginUrl =  pubAddress + "/rest_member/zj_login";//登录
    public final static String REGISTER_URL =  pubAddress + "/rest_member/zj_register";//注册
    public final static String GET_PASSWORD_URL =  pubAddress + "/rest_member/get_pwd_back_i";//找回密码
    public final static String POST_NEW_PASSWORD_URL =  pubAddress + "/rest_member/get_pwd_back_ii";//提交新密码
    public final static String MODIFY_PASSWORD =  pubAddress + "/rest_member/zj_modify_pwd";//修改密码
    /**
     * Both CDKEY endpoints use the /security/id_active path family, as do BIND_COMMUNITY and
     * UNBIND_COMMUNITY below.
     */
    public final static String COMMIT_CDKEY_URL =  pubAddress + "/security/id_active_ii";//验证并绑定cdkey
    public final static String GET_CDKEY_URL = pubAddress + "/security/id_active_i";//获取注册码
    public final static String GET_SAVE_STATE =  pubAddress + "/security/get_passport_security";//获取账号安全状态
    public final static String REGISTER_MSG_CODE =  pubAddress + "/rest_member/get_code";//获取短信验证码
    public final static String SEND_PHONE_MSG =  pubAddress + "/security/mobile_validate_i";//验证手机号码并发送验证码
    public final static String BIND_COMMUNITY =  pubAddress + "/security/id_active_iii";//多次绑定小区
    public final static String MODIFY_EMAIL_ADDRESS =  pubAddress + "/security/blind_email";//绑定或者修改邮箱
    public final static String MODIFY_PHONE_ADDRESS =  pubAddress + "/security/mobile_validate_ii";//修改或绑定手机(验证并发送验证码)
    public final static String UNBIND_COMMUNITY =  pubAddress + "/security/id_active_iv";//解除绑定小区
    /**
     * Saves through /rest_user/set_owner_config, which is the same rest_user family as
     * GET_PERSON_INFO.
     */
    public final static String SAVE_COMMUNITY =  pubAddress + "/rest_user/set_owner_config";//保存配置
    public final static String GET_PERSON_INFO =  pubAddress + "/rest_user/get_owner_detail";//获取业主详细信息

    /**
     * From here on, most endpoints put the server action in the "method" query parameter and send
     * a fixed rsa value. Since the query string has already begun, any further parameter has to be
     * joined with "&" and not "?".
     */
    public final static String LOGIN_URL =  pubAddress + "/api/user.php?method=user_login&rsa=ECOM_RSA_PLACEHOLDER";//登录
    /**
     * Built on pubAddress, yet it follows the /api/user.php shape and rsa value of the ecomAddress
     * endpoints.
     */
    public final static String MY_INFO =  pubAddress + "/api/user.php?method=my_info&rsa=ECOM_RSA_PLACEHOLDER";//获取个人信息
    public final static String SAVE_MY_INFO =  pubAddress + "/api/user.php?method=save_my_info&rsa=ECOM_RSA_PLACEHOLDER";//保存个人信息
    public final static String CHECK_CODE =  ecomAddress + "/api/user.php?method=check_code&rsa=ECOM_RSA_PLACEHOLDER";//校验验证码
    public final static String GET_POLICY =  ecomAddress + "/api/user.php?method=get_policy_page&rsa=ECOM_RSA_PLACEHOLDER";//获取政策页面
    public final static String GET_PROBLEM =  ecomAddress + "/api/user.php?method=get_faq&rsa=ECOM_RSA_PLACEHOLDER";//获取常见问题
    public final static String GET_USER_DEFAULT_INFO =  ecomAddress + "/api/user.php?method=get_user_default_address&rsa=ECOM_RSA_PLACEHOLDER";//获取默认的配送地址
    /**
     * The puIpconfig endpoints carry a different rsa value from the ecomAddress ones, so a URL
     * cannot be moved between the two hosts by changing only its base.
     */
    public final static String SEND_ERROR_MSG =  puIpconfig + "/api/owner.php?method=system_error_log&rsa=OWNER_RSA_PLACEHOLDER";//发送错误信息
    /**
     * The ks.php endpoints on puIpconfig make up the property goods and order flow, which is kept
     * apart from the shop order.php endpoints on ecomAddress.
     */
    public final static String GET_MAIN_PAGE_DATA =  puIpconfig + "/api/ks.php?method=get_home_page&rsa=OWNER_RSA_PLACEHOLDER";//获取商城首页数据
    /**
     * Resolves to exactly the same string as GET_HOME_PAGE_DATA, so the server cannot tell the two
     * uses apart.
     */
    public final static String GET_MAIN_BANNER =  puIpconfig + "/api/owner.php?method=home_life_page&rsa=OWNER_RSA_PLACEHOLDER";//获取关怀首页广告信息
    public final static String GET_SUB_PAGE_DATA =  puIpconfig + "/api/ks.php?method=get_goods_list&rsa=OWNER_RSA_PLACEHOLDER";//获取二级页面数据
    public final static String GET_CLASSFY_LIST =  ecomAddress +"/api/product.php?method=get_product_category&rsa=ECOM_RSA_PLACEHOLDER";//获取分类列表
    public final static String GET_GOODS_SHOW_DATA =  ecomAddress + "/api/product.php?method=get_product_item&rsa=ECOM_RSA_PLACEHOLDER";//获取商品展示列表
    public final static String GET_ECOM_MAIN_PAGE_DATA_V2 =  ecomAddress +"/api/home_page.php?method=get_home_page_v2&rsa=ECOM_RSA_PLACEHOLDER";//获取商城首页版本号
    public final static String GET_PROPERTY_GOODSDETAIL =  puIpconfig + "/api/ks.php?method=get_goods_detail&rsa=OWNER_RSA_PLACEHOLDER";//获取物业商品详情
    /**
     * This is one of three order submission endpoints. This one uses ks.php on puIpconfig,
     * SUBMIT_ORDER uses order.php submit_order on ecomAddress, and SUBMIT_ORDER_NEW uses
     * submit_order_new.
     */
    public final static String SUBMIT_ORDER_INFO =  puIpconfig + "/api/ks.php?method=submit_order&rsa=OWNER_RSA_PLACEHOLDER";//提交订单
    /**
     * Calls the same my_account method as ECOM_GET_ORDER_STATE, but on pubAddress; only the host
     * differs.
     */
    public final static String GET_ORDER_STATE =  pubAddress + "/api/user.php?method=my_account&rsa=ECOM_RSA_PLACEHOLDER";//获取订单状态
    public final static String GET_ORDER_LIST =  puIpconfig + "/api/ks.php?method=get_order_list&rsa=OWNER_RSA_PLACEHOLDER";//获取订单列表
    public final static String GET_ORDER_DETAIL =  puIpconfig + "/api/ks.php?method=get_order_detail&rsa=OWNER_RSA_PLACEHOLDER";//获取订单详情
    /**
     * These pubAddress order.php endpoints have ECOM_ twins further down that share their method
     * names. The twins differ only in host, so the right server is picked by choosing the
     * constant.
     */
    public final static String GET_SEARCH_ORDER =  pubAddress + "/api/order.php?method=get_order_search&rsa=ECOM_RSA_PLACEHOLDER";//搜索订单
    /**
     * Confirms receipt through ks.php, which makes it separate from CONFIRM_RECEIPT and
     * ECOM_CONFIRM_RECEIPT, both on order.php.
     */
    public static final String RROP_CONFIRM_RECEIPT = puIpconfig + "/api/ks.php?method=confirm_receipt&rsa=OWNER_RSA_PLACEHOLDER";//确认收货
    public static final String CANCEL_ORDER = pubAddress + "/api/order.php?method=cancel_order&rsa=ECOM_RSA_PLACEHOLDER";//取消订单
    public static final String CONFIRM_RECEIPT = pubAddress + "/api/order.php?method=confirm_receipt&rsa=ECOM_RSA_PLACEHOLDER";//确认收货
    public static final String SUBMIT_ORDER = ecomAddress + "/api/order.php?method=submit_order&rsa=ECOM_RSA_PLACEHOLDER";//提交订单
    public static final String GET_HOME_PAGE_LIST =  puIpconfig + "/api/owner.php?method=get_article&rsa=OWNER_RSA_PLACEHOLDER";//获取公告列表
    /**
     * Has no method or rsa parameter, and is the same string as SAVE_COMMON_PHONE. The action for
     * either has to come from what the caller adds to the request.
     */
    public static final String POST_FEEDBACK =  puIpconfig+ "/api/owner.php";//投诉反馈
    public static final String GET_RECOMMEND_DATA =  puIpconfig + "/api/owner.php?method=recommend_content&rsa=OWNER_RSA_PLACEHOLDER";//获取热门推荐
    /**
     * Points at an HTML page, not an API method, so its response is a page and not data.
     */
    public static final String QUESTION_SURVEY =  puIpconfig + "/index/questionnaire_m.html";//问卷调查
    /**
     * Only a query fragment with no host and no leading "?" or "&", so the caller has to add the
     * right separator when attaching it.
     */
    public static final String UPDATE_MOBILE_TYPE =  "mobile_mode=android";//把移动端类型上传
    public static final String SAVE_COMMON_PHONE =  puIpconfig + "/api/owner.php";//保存常用电话
    public static final String ADD_GOODS_APPRAISE =  ecomAddress+"/api/product.php?method=add_product_evaluate&rsa=ECOM_RSA_PLACEHOLDER";//增加评价
    public static final String GET_APPRAISE_LIST = ecomAddress+"/api/product.php?method=get_product_evaluate&rsa=ECOM_RSA_PLACEHOLDER";//获取评价列表
    public static final String GET_MY_COLLECTION = ecomAddress +  "/api/user.php?method=get_user_fav&rsa=ECOM_RSA_PLACEHOLDER";//获取我的收藏列表
    public static final String CANCEL_COLLECTION = ecomAddress + "/api/user.php?method=del_user_fav&rsa=ECOM_RSA_PLACEHOLDER";//取消我的收藏
    public static final String ADD_COLLECTION = ecomAddress + "/api/user.php?method=add_user_fav&rsa=ECOM_RSA_PLACEHOLDER";//添加我的收藏
    public static final String GET_SEARCH_RESULT =  puIpconfig + "/api/owner.php?method=search_msg&rsa=OWNER_RSA_PLACEHOLDER";//获取搜索商家结果
    /**
     * Ends in "?" with no method set. The caller appends the whole query, including method and rsa
     * if the server needs them.
     */
    public static final String GET_SEARCH_RESULT_DATA = ecomAddress+"/api/product.php?";//获取搜索商品列表
    public static final String ECOM_GET_ORDER_LIST =  ecomAddress+"/api/order.php?method=get_order_list&rsa=ECOM_RSA_PLACEHOLDER";//获取商城订单列表
    public static final String ECOM_GET_ORDER_DETAIL =  ecomAddress+"/api/order.php?method=get_order_detail&rsa=ECOM_RSA_PLACEHOLDER";//获取商城订单详情
    public static final String ECOM_GET_SEARCH_ORDER =  ecomAddress+"/api/order.php?method=get_order_search&rsa=ECOM_RSA_PLACEHOLDER";//搜索商城订单
    public static final String ECOM_CANCEL_ORDER =  ecomAddress+"/api/order.php?method=cancel_order&rsa=ECOM_RSA_PLACEHOLDER";//取消商城订单
    public static final String ECOM_CONFIRM_RECEIPT =  ecomAddress+"/api/order.php?method=confirm_receipt&rsa=ECOM_RSA_PLACEHOLDER";//确认商城订单
    public static final String ECOM_GET_ORDER_STATE =  ecomAddress+"/api/user.php?method=my_account&rsa=ECOM_RSA_PLACEHOLDER";//获取商城订单状态
    public static final String GET_USER_ADDRESS =  ecomAddress+"/api/user.php?method=get_user_address_list&rsa=ECOM_RSA_PLACEHOLDER";//获取用户配送地址列表
    public static final String ADD_USER_ADDRESS =  ecomAddress+"/api/user.php?method=add_user_address&rsa=ECOM_RSA_PLACEHOLDER";//添加用户配送地址
    public static final String DELETE_USER_ADDRESS =  ecomAddress+"/api/user.php?method=del_user_address&rsa=ECOM_RSA_PLACEHOLDER";//删除用户配送地址
    public static final String MODIFY_USER_ADDRESS =  ecomAddress+"/api/user.php?method=modify_user_address&rsa=ECOM_RSA_PLACEHOLDER";//修改用户配送地址
    public static final String SUBMIT_ORDER_NEW =  ecomAddress+"/api/order.php?method=submit_order_new&rsa=ECOM_RSA_PLACEHOLDER";//提交订单
    /**
     * Fixed external endpoints outside the app's own hosts. Each ends in "?" so its query
     * parameters are appended directly.
     */
    public static final String GET_MUTUAL_LIFE_CLASSIFY = "http://api.dianping.com/v1/metadata/get_categories_with_businesses?";
    public static final String GET_MUTUAL_LIFE_IMFORMATION_LIST = "http://api.dianping.com/v1/business/find_businesses?";
    public static final String GET_MUTUAL_LIFE_IMFORMATION_DETAIL = "http://api.dianping.com/v1/business/get_single_business?";
    public static final String GET_VERTIFY_INFO = ecomAddress+"/api/user.php?method=check_coupon&rsa=ECOM_RSA_PLACEHOLDER";//查询代金券信息
    public static final String GET_LOGISTIC_INFO_NET = ecomAddress+"/api/order.php?method=express_track&rsa=ECOM_RSA_PLACEHOLDER";//获取物流详细信息
    public static final String GET_DISCOUNT_LIST = ecomAddress+"/api/user.php?method=exchange_list&rsa=ECOM_RSA_PLACEHOLDER";//获取优惠码
    public static final String GET_CARRIAGE = ecomAddress+"/api/order.php?method=get_config&rsa=ECOM_RSA_PLACEHOLDER";//获取配送费
    public static final String GET_HOME_PAGE_CATEGORY =  puIpconfig + "/api/owner.php?method=zhizhi_page_type&rsa=OWNER_RSA_PLACEHOLDER";//专区首页分类
    public static final String ORDER_UPLOAD_URL =  ecomAddress+"/api/order.php?method=temp_upload&rsa=ECOM_RSA_PLACEHOLDER";//微店订单，上传参与者的资料和头像
    /**
     * Bare path with no host, as are PU_NOTICE_UUID and the other entries that start with "/".
     * They only become full URLs once a base address is put in front of them.
     */
    public static final String PU_NOTICE_LIST =   "/rest_notice/get_punotice_list";//物业端获取公告列表
    public static final String PU_NOTICE_UUID =   "/rest_notice/punotice_view";//物业端获取某条公告的详细内容
    /**
     * GET_REQUEST_LIST and GUARANTEE_LIST already include puAddress, while their rest_request
     * neighbours GUATANTEE_DETAIL and GUARANTEE_STEP are bare paths.
     */
    public static final String GET_REQUEST_LIST =  puAddress + "/rest_request/request_list";//微店，获取物业报修列表
    /**
     * Equals puAddress joined to the same path held by GET_HOUSE_INFO.
     */
    public static final String HOUSE_INFO =  puAddress + "/rest_request/get_custom_detail";//获取业主个人信息
    public static final String GUARANTEE_LIST = puAddress + "/rest_request/request_data";//微店，物业维保申请提交
    /**
     * Holds the same path as GUARANTEE_REPLY_LIST.
     */
    public static final String GUATANTEE_DETAIL = "/rest_request/request_view";//详情
    public static final String GET_IDENTITY_INFO =  ecomAddress+"/api/user.php?method=get_identity_info&rsa=ECOM_RSA_PLACEHOLDER";//获取用户信息
    public static final String SAVE_IDENTITY_INFO =  ecomAddress+"/api/user.php?method=save_identity_info&rsa=ECOM_RSA_PLACEHOLDER";//保存用户信息
    public static final String GET_GOODS_DETAIL =  ecomAddress + "/api/product.php?method=get_product_detail&rsa=ECOM_RSA_PLACEHOLDER";//获取商品详情
    /**
     * The push endpoints pick their action with the "ct" and "action" query parameters rather than
     * "method" and rsa.
     */
    public static final String PUSH_REGISTER =   pushAddress +"/?ct=rest_push&action=android_register";//注册设备号
    public static final String GET_PUSH_INFO =   pushAddress +"/?ct=rest_push&action=get_isopen";//查询是否接受推送
    public static final String SET_PUSH_INFO =   pushAddress +"/?ct=rest_push&action=set_isopen";//设置是否接受推送
    public static final String GET_AUTHORIZE =  ecomAddress + "/api/user.php?method=get_authorize_page&rsa=ECOM_RSA_PLACEHOLDER";//获取授权和隐私政策
    public static final String GET_ONLINE_REPAIR_RECORD_LIST =  puIpconfig + "/api/owner.php?method=corp_feedback_list&rsa=OWNER_RSA_PLACEHOLDER";//获取在线报修记录
    public static final String GET_ONLINE_REPAIR_REPLY_DETAIL =  puIpconfig + "/api/owner.php?method=corp_feedback_detail&rsa=OWNER_RSA_PLACEHOLDER";//获取在线报修回复详情
    /**
     * The same string as GET_PROPERTY_MESSAGE and GET_PAY_FEES_LIST; all three reach
     * /rest_user/get_message_list.
     */
    public static final String GET_NOTIFY_LIST =  pubAddress + "/rest_user/get_message_list";//在线物业缴费，获取通知列表
    public static final String GET_NOTIFY_INFO =  pubAddress + "/rest_user/get_message_num";//用户中心获取通知数量
    public static final String UNBIND_HOUSE =  puIpconfig + "/api/owner.php?method=cancelBind&rsa=OWNER_RSA_PLACEHOLDER";//解除绑定房屋
    /**
     * Identical to BIND_HOUSE_BY_CODE (send_apply_to_corp). COMMIT_HOUSE_INFO_NEW uses house_blind
     * instead.
     */
    public static final String COMMIT_HOUSE_INFO =  puIpconfig + "/api/owner.php?method=send_apply_to_corp&rsa=OWNER_RSA_PLACEHOLDER";//提交房屋信息
    public static final String COMMIT_HOUSE_INFO_NEW =  puIpconfig + "/api/owner.php?method=house_blind&rsa=OWNER_RSA_PLACEHOLDER";//提交房屋信息
    public static final String BIND_HOUSE_BY_CODE =  puIpconfig + "/api/owner.php?method=send_apply_to_corp&rsa=OWNER_RSA_PLACEHOLDER";//根据验证码绑定房屋信息
    public static final String GET_HOUSEAPPLY_LIST =  puIpconfig + "/api/owner.php?method=get_houseapply_list&rsa=OWNER_RSA_PLACEHOLDER";//获取我的房屋申请列表
    public static final String GET_HOUSE_BY_ID =  puIpconfig + "/api/owner.php?method=houseid_by_key&rsa=OWNER_RSA_PLACEHOLDER";//获取我的房屋
    public static final String GET_HOUSE_INFO_DETAIL =  puIpconfig + "/api/owner.php?method=get_apply_info&rsa=OWNER_RSA_PLACEHOLDER";//获取房屋信息详情
    public static final String COMMIT_APPLY_HOUSE =  puIpconfig + "/api/owner.php?method=confirm_houseid&rsa=OWNER_RSA_PLACEHOLDER";//提交申请的房屋
    public static final String DELETE_HOUSE_INFO =  puIpconfig + "/api/owner.php?method=del_my_apply&rsa=OWNER_RSA_PLACEHOLDER";//删除不想要的房屋
    /**
     * These four rest_request paths have no host, and GUARANTEE_REPLY_LIST has the same value as
     * GUATANTEE_DETAIL.
     */
    public static final String GUARANTEE_STEP =  "/rest_request/request_proc";//维保申请进度
    public static final String GUARANTEE_OPINION =  "/rest_request/request_operate";//维保测评
    public static final String GUARANTEE_REPLY_LIST =  "/rest_request/request_view";//物业维保列表
    public static final String GUARANTEE_REPLY_CONTENT =  "/rest_request/request_reply";//物业维保详细
    public static final String RETURN_GOODS_LIST =  ecomAddress+"/api/order.php?method=get_order_product&rsa=ECOM_RSA_PLACEHOLDER";//获取申请退货列表
    /**
     * The string is split across two lines but forms a single bare pu_charge path. The same holds
     * for PARKING_RECORD_LIST, PAY_PROPERTY_FEE and PU_PREFEE_DETAIL.
     */
    public static final String PARKING_ORDER =
    "/pu_charge/submit_order_car";//提交停车费订单
    public static final String PARKING_RECORD_LIST =
    "/rest_garden/get_car_pay_log";//停车缴费记录
    public static final String GETPAYMENT_PARKINGFEE = "/rest_garden/get_payment_car";//获取停车缴费信息
    public static final String PAY_PROPERTY_FEE =
    "/pu_charge/submit_property_fee";//物业费缴费
    public static final String PU_PREFEE_DETAIL =
    "/pu_charge/getPrepayOne";//预交费用详细
    /**
     * RETURN_GOODS_PRICE gives the default refund amount and RETURN_GOODS_INFO submits the refund,
     * both through order.php on ecomAddress.
     */
    public static final String RETURN_GOODS_INFO =  ecomAddress+"/api/order.php?method=apply_refund&rsa=ECOM_RSA_PLACEHOLDER";//微店申请退货，提交退货内容
    public static final String RETURN_GOODS_PRICE =  ecomAddress+"/api/order.php?method=get_refund_info&rsa=ECOM_RSA_PLACEHOLDER";//微店申请退款，获取默认退款金额
    public static final String SAVE_PUBLISH_INFO =  puIpconfig + "/api/owner.php?method=announce_owner_buss&rsa=OWNER_RSA_PLACEHOLDER";//保存生活信息
    public static final String GET_PUBLISH_INFO =  puIpconfig + "/api/owner.php?method=owner_buss_page&rsa=OWNER_RSA_PLACEHOLDER";//获取生活信息
    /**
     * Bare rest_garden paths. HOME_MAIN_DATA and the other rest_garden entries further down
     * already include euAddress.
     */
    public static final String GET_BUSINESS_LIST = "/rest_garden/get_bussiness_list";//获取商家信息
    public static final String GET_BUSINESS_DETAIL =  "/rest_garden/get_bussiness_detail";//获取商家详细信息
    public static final String GET_NOTICE_NUM =  puIpconfig + "/api/owner.php?method=notice_remind_page&rsa=OWNER_RSA_PLACEHOLDER";//获取通知页信息
    public static final String GET_OWNER_BUSINESS_DETAIL =  puIpconfig + "/api/owner.php?method=get_owner_buss_detail&rsa=OWNER_RSA_PLACEHOLDER";//获取发布信息详情
    public static final String GET_OWNER_BUSSINESS_LIST =  puIpconfig + "/api/owner.php?method=get_owner_bussiness&rsa=OWNER_RSA_PLACEHOLDER";//获取发布信息列表
    public static final String GET_PAYMENT_INFO =  ecomAddress+"/api/order.php?method=payment&rsa=ECOM_RSA_PLACEHOLDER";//获取支付所需信息
    public static final String COMMIT_LEAVEMESSAGE =  puIpconfig + "/api/owner.php?method=leave_msg&rsa=OWNER_RSA_PLACEHOLDER";//提交留言信息
    /**
     * Uses restore_house_blind, the counterpart of UNBIND_HOUSE (cancelBind) on the same owner.php
     * host.
     */
    public static final String Bind_AGAIN =  puIpconfig + "/api/owner.php?method=restore_house_blind&rsa=OWNER_RSA_PLACEHOLDER";//恢复绑定
    /**
     * Uses house_by_level_i, while the next constant uses house_by_level_ii on the same host.
     */
    public static final String GET_COMMUNITY_LIST_BY_CITY =  puIpconfig + "/api/owner.php?method=house_by_level_i&rsa=OWNER_RSA_PLACEHOLDER";//绑定第一步
    public static final String GET_ROOM_LIST_BY_COMMUNITY =  puIpconfig + "/api/owner.php?method=house_by_level_ii&rsa=OWNER_RSA_PLACEHOLDER";//绑定第二步
    public static final String ADD_REPORT =  puIpconfig + "/api/owner.php?method=add_report&rsa=OWNER_RSA_PLACEHOLDER";//举报
    /**
     * Carries a method parameter but no rsa parameter, unlike the owner.php endpoints around it.
     */
    public static final String SAVE_PERSON_INFO =  puIpconfig + "/api/owner.php?method=save_owner_detail";//保存业主信息
    /**
     * Bare form of the path that HOUSE_INFO joins to puAddress.
     */
    public static final String GET_HOUSE_INFO =  "/rest_request/get_custom_detail";//获取业主基本信息
    public static final String GET_SALED_SERVICE =  ecomAddress + "/api/product.php?method=get_after_service&rsa=ECOM_RSA_PLACEHOLDER";//申请售后，
    public static final String GET_SYSTEM_CONTENT =  pubAddress + "/rest_user/get_system_content";//获取系统公告
    public static final String GET_MY_PUBLISH =  puIpconfig + "/api/owner.php?method=get_my_buss&rsa=OWNER_RSA_PLACEHOLDER";//获取我的发布
    public static final String DEL_MY_PUBLISH =  puIpconfig + "/api/owner.php?method=del_my_buss&rsa=OWNER_RSA_PLACEHOLDER";//删除我的发布
    public static final String HOT_SEARCH_URL =  puIpconfig + "/api/owner.php?method=get_nav_keyword&rsa=OWNER_RSA_PLACEHOLDER";//获取头部分类、热门搜索信息
    public static final String GET_HOME_PAGE_DATA =  puIpconfig + "/api/owner.php?method=home_life_page&rsa=OWNER_RSA_PLACEHOLDER";//获取关怀首页信息
    public static final String GET_PROPERTY_MESSAGE =  pubAddress + "/rest_user/get_message_list";//获取物业通知列表
    public static final String PUPERSONINFO =   pubAddress + "/rest_user/userinfo_pu_list";//获取物业端，小区业主信息
    public static final String GET_SERVICE_LIST =  "/rest_garden/get_service_list";//小区服务列表
    public static final String GET_SERVICE_DETAIL =  "/rest_garden/get_service_detail";//获取服务详情
    public static final String GET_PAY_FEES_LIST =  pubAddress + "/rest_user/get_message_list";//物业费描述列表
    public static final String GET_PERSON_CENTER_INFO =  pubAddress + "/rest_user/owner_info_list";//物业页面个人中心
    /**
     * These rest_garden endpoints, with GET_CITY_LIST and GET_COMMUNIT_LIST, are complete URLs on
     * euAddress.
     */
    public static final String HOME_MAIN_DATA =  euAddress + "/rest_garden/home_page_new";//微店首页
    public static final String HOME_CATEGORY_DATA =  euAddress + "/rest_garden/get_url_list";//微店首页列表分类
    public static final String HOME_SUB_DATA =  euAddress + "/rest_garden/home_page_list";//微店首页list列表
    public static final String GUARANTEE_ADD =  puIpconfig + "/api/owner.php?method=request_send&rsa=OWNER_RSA_PLACEHOLDER";//添加维保信息
    public static final String GET_SEARCH_GOODS_DATA =  puIpconfig + "/api/ks.php?method=get_goods_search&rsa=OWNER_RSA_PLACEHOLDER";//获取搜索商品数据
    public static final String GET_PROPERTY_GOODSInfo =  puIpconfig + "/api/ks.php?method=get_goods_info&rsa=OWNER_RSA_PLACEHOLDER";//获取物业商品信息
    public static final String GET_CITY_LIST = euAddress + "/rest_garden/get_city_list"; //获取用户city列表
    public static final String GET_COMMUNIT_LIST = euAddress + "/rest_garden/get_community_list"; //获取指定城市下的小区列表
    /**
     * Bare path, so a base has to be put in front before use.
     */
    public static final String GET_RECEIVER_PERSON_DATA = "/rest_garden/get_my_house_address"; //获取收货地址列表
    /**
     * The same temp_upload method as ORDER_UPLOAD_URL, but on puIpconfig with the owner rsa value.
     */
    public static final String PU_UPLOAD_FILE = puIpconfig + "/api/owner.php?method=temp_upload&rsa=OWNER_RSA_PLACEHOLDER";
    /**
     * Points at a download page instead of an API method.
     */
    public static final String DOWN_LOAD_URL = puIpconfig + "/li_city/download.php"; //跳转下载
    /**
     * From here to SET_DEFAULT_ADDRESS, every entry is a bare path under pu_property,
     * rest_property, pu_charge or rest_garden.
     */
    public static final String GET_OWNER_PROP = "/pu_property/get_owner_property";  //物业缴费首页
    public static final String PU_JOINED_PROPERTY = "/rest_property/pu_corp_list";  //获取已加入的物业列表
    public static final String PU_GET_HOUSEOFCOMPANY = "/rest_property/owner_property_under_corp";  //获取物业下的房屋信息
    public static final String PU_GET_HOUSE_COST = puAddress + "/rest_property/get_community_property";  //联网获取费用类型
    public static final String PU_SEND_FEEDBACK = "/rest_property/save_owner_feedback_under_corp";  //提交投诉信息
    public static final String PU_APPLY_FEEDBACK = "/rest_property/save_comment";  //提交申请
    public static final String VISITOR_FEEDBACK_LIST = "/rest_property/corp_feedback_list";  //我的投诉建议
    public static final String VISITOR_FEEDBACK_DETAIL = "/rest_property/corp_feedback_detail";  //我的投诉建议详情
    public static final String PU_FEEINFOS_DETAIL = "/pu_charge/getFeeinfos";  //在线物业缴费总金额详情
    public static final String PU_FEE_DETAIL = "/pu_charge/getFeeinfo";  //在线物业缴费详细
    public static final String SUBMIT_FEE_ORDER = "/pu_charge/submit_order_fee";  //提交在线缴物业费订单
    public static final String PU_PRECHARGING_LIST = "/pu_charge/getPrepay";  //预交金额记录
    public static final String PU_FEE_LIST = "/pu_charge/selectFeeData";  //已交费用表
    public static final String SET_DEFAULT_ADDRESS = "/rest_garden/set_default_address";  //设置默认收货地址

//----------------alipay---------------------------------
    public final static String ALiPAY_NOTIFY_URL =  Config.alipayAddress+"/mu_alipay/order_notify.php";//支付宝回调地址
    /**
     * Points at the same order_notify.php file name as ALiPAY_NOTIFY_URL, but under euAddress with
     * a /payment prefix.
     */
    public final static String EU_ALIPAY_NOTIFY_URL =  Config.euAddress+"/payment/mu_alipay/order_notify.php";//（生活）支付宝回调地址


    /**
     * Stores the app id and then a base address under the "url" key of the "corpInfo" store. appId
     * must not be null, because equals is called on it right after the first write. Each put has
     * its own commit, so the id is committed before the url.
     */
    public static void saveUrl(String appId) {
        // The id is written before any branch runs, so it is stored whatever value it holds.
        AppShare.getShare("corpInfo").putString("appId",appId).commit();
        // Id "100010" stores euAddress, which is the same result as the final else branch; only
        // "100011" selects a different base.
        if (appId.equals("100010")) {
            AppShare.getShare("corpInfo").putString("url",Config.euAddress).commit();
        } else if (appId.equals("100011")) {
            // Example: saveUrl("100011") commits appId "100011" and url cuucaaAddress.
            AppShare.getShare("corpInfo").putString("url",Config.cuucaaAddress).commit();
        } else {
            // Any other id, for example "100012", falls through here and stores euAddress, so the
            // "url" key is always written.
            AppShare.getShare("corpInfo").putString("url",Config.euAddress).commit();
        }
    }
}
