// The stand-in backend, area "ecom": the overseas shop 海外直供.
//   product.php: get_product_category, get_product_list (by cid with action 1, by keyword k with
//     action 2), get_product_item, get_product_evaluate (grade ""/p/m/n), get_product_detail and
//     get_after_service (HTML);
//   user.php: addresses (get_user_default_address, get_user_address_list, add_user_address,
//     modify_user_address, del_user_address), favourites (add_user_fav, del_user_fav, get_user_fav),
//     my_account (order counts by status), identities (save_identity_info, get_identity_info), and
//     the HTML pages get_faq, get_policy_page, get_authorize_page;
//   order.php: submit_order_new, payment, get_order_list, express_track, temp_upload;
//   /mu_alipay/order_notify.php: a paid notice (TRADE_SUCCESS) moves the order to 待发货.
//
// Seed keys: ecom_categories (cid, name, second_name, parent_cid "0" at the top), ecom_stores
// (store_id, store_name, store_free_price), ecom_goods (a product with its images, evaluate counts
// come from ecom_reviews; spec [{name, value:[{id,name}]}], spec_price {"id-id": {spec_id, price,
// storage}}, price_range, promotion in unix seconds), ecom_reviews (pid, uid, username, grade 1-5:
// 4-5 好评 p, 3 中评 m, 1-2 差评 n), ecom_regions (region_id → name, as assets/provinces.txt),
// ecom_addresses (uid, address_id, ids of province/city/area, address = "region detail"),
// ecom_orders (uid, order_sn, status 0 待付款 1 待发货 2 待收货 3 待评价 4 已完成, stores with their
// goods, express and track), ecom_favs (fav_id, uid, pid), ecom_identities (uid, fullname, ...).
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static standin.Store.fail;
import static standin.Store.number;
import static standin.Store.obj;
import static standin.Store.ok;
import static standin.Store.page;
import static standin.Store.pick;
import static standin.Store.relogin;
import static standin.Store.same;
import static standin.Store.text;

public final class Ecom implements Routes.Area {

	private static final String PRODUCT = "/api/product.php";
	private static final String USER = "/api/user.php";
	private static final String ORDER = "/api/order.php";
	private static final String[] STATUS = { "待付款", "待发货", "待收货", "待评价", "已完成" };
	private static final String[] ADDRESS = { "address_id", "username", "province", "city", "area", "address",
			"zipcode", "mobile", "tel", "email", "is_default" };

	private Store store() {
		return StandIn.store();
	}

	@Override
	public void register(Routes r) {
		r.onMethods(PRODUCT, this::categories, "get_product_category");
		r.onMethods(PRODUCT, this::products, "get_product_list");
		r.onMethods(PRODUCT, this::product, "get_product_item");
		r.onMethods(PRODUCT, this::reviews, "get_product_evaluate");
		r.onMethods(PRODUCT, this::productPage, "get_product_detail");
		r.onMethods(PRODUCT, req -> html("售后服务", "海外直供商品支持七天无理由退货。"), "get_after_service");

		r.onMethods(USER, this::defaultAddress, "get_user_default_address");
		r.onMethods(USER, this::addresses, "get_user_address_list");
		r.onMethods(USER, this::saveAddress, "add_user_address", "modify_user_address");
		r.onMethods(USER, this::deleteAddress, "del_user_address");
		r.onMethods(USER, this::addFav, "add_user_fav");
		r.onMethods(USER, this::deleteFav, "del_user_fav");
		r.onMethods(USER, this::favs, "get_user_fav");
		r.onMethods(USER, this::account, "my_account");
		r.onMethods(USER, this::saveIdentity, "save_identity_info");
		r.onMethods(USER, this::identities, "get_identity_info");
		r.onMethods(USER, req -> html("常见问题", "海外直供商品由海外仓直接发货，一般7-15个工作日送达。"), "get_faq");
		r.onMethods(USER, req -> html("邮政身份通的技术条款", "您提交的身份信息仅用于个人快件报关。"), "get_policy_page");
		r.onMethods(USER, req -> html("个人快件报关授权书", "本人授权邮政身份通代为办理个人快件报关手续。"), "get_authorize_page");

		r.onMethods(ORDER, this::submitOrder, "submit_order_new");
		r.onMethods(ORDER, this::payment, "payment");
		r.onMethods(ORDER, this::orders, "get_order_list");
		r.onMethods(ORDER, this::track, "express_track");
		r.onMethods(ORDER, this::upload, "temp_upload");
		r.on("/mu_alipay/order_notify.php", this::paid);
	}

	// ---- product.php ----

	private Object categories(Request req) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> c : store().findAll("ecom_categories", "parent_cid", "0")) {
			List<Object> child = new ArrayList<>();
			for (Map<String, Object> k : store().findAll("ecom_categories", "parent_cid", c.get("cid"))) {
				child.add(pick(k, "cid", "name", "second_name", "parent_cid"));
			}
			Map<String, Object> row = pick(c, "cid", "name", "second_name");
			row.put("child", child);
			data.add(row);
		}
		return ok(data);
	}

	private Object products(Request req) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> g : store().list("ecom_goods")) {
			boolean match;
			if ("2".equals(req.get("action"))) {
				match = !req.get("k").isEmpty() && text(g, "pname").contains(req.get("k"));
			} else {
				Map<String, Object> c = store().find("ecom_categories", "cid", g.get("cid"));
				match = same(g.get("cid"), req.get("cid")) || c != null && same(c.get("parent_cid"), req.get("cid"));
			}
			if (match) {
				list.add(pick(g, "pid", "pname", "img", "market_price", "price", "sell_num"));
			}
		}
		return ok(page(list, req));
	}

	@SuppressWarnings("unchecked")
	private Object product(Request req) {
		Map<String, Object> g = store().find("ecom_goods", "pid", req.get("pid"));
		if (g == null) {
			return fail(1, "该商品已下架");
		}
		Map<String, Object> s = store().find("ecom_stores", "store_id", g.get("store_id"));
		Map<String, Object> prod = pick(g, "pid", "pname", "price", "market_price", "sell_num", "promote_price",
				"product_weight", "spec_id", "promote_start_date", "promote_end_date", "is_promote", "origin",
				"is_shipping", "type", "fee_id", "store_id", "snum", "sprice", "xnum", "xprice", "storage");
		prod.put("store_name", text(s, "store_name"));
		prod.put("store_free_price", text(s, "store_free_price"));
		prod.put("price_range", g.get("price_range") == null ? new ArrayList<>() : g.get("price_range"));
		List<Object> imgs = new ArrayList<>();
		for (Object img : (List<Object>) g.get("imgs")) {
			imgs.add(obj("img", img));
		}
		int[] counts = gradeCounts(text(g, "pid"));
		Map<String, Object> user = store().user(req);
		Map<String, Object> fav = null;
		if (user != null) {
			for (Map<String, Object> f : store().findAll("ecom_favs", "uid", user.get("uid"))) {
				if (same(f.get("pid"), g.get("pid"))) {
					fav = f;
				}
			}
		}
		Map<String, Object> data = obj("img", imgs,
				"evaluate", obj("p_count", "" + counts[0], "m_count", "" + counts[1], "n_count", "" + counts[2],
						"all_count", "" + (counts[0] + counts[1] + counts[2])),
				"fav_id", text(fav, "fav_id"), "prod", prod,
				"spec", g.get("spec") == null ? new ArrayList<>() : g.get("spec"));
		if (g.get("spec_price") != null) {
			data.put("spec_price", g.get("spec_price"));
		}
		return ok(data);
	}

	private Object reviews(Request req) {
		String grade = req.get("grade");
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> r : store().findAll("ecom_reviews", "pid", req.get("pid"))) {
			if (grade.isEmpty() || grade.equals(gradeClass(text(r, "grade")))) {
				list.add(pick(r, "uid", "username", "grade", "msg", "atime"));
			}
		}
		int[] counts = gradeCounts(req.get("pid"));
		Map<String, Object> data = obj("results", page(list, req));
		if (grade.isEmpty() || grade.equals("p")) {
			data.put("p_count", "" + counts[0]);
		}
		if (grade.isEmpty() || grade.equals("m")) {
			data.put("m_count", "" + counts[1]);
		}
		if (grade.isEmpty() || grade.equals("n")) {
			data.put("n_count", "" + counts[2]);
		}
		return ok(data);
	}

	private Object productPage(Request req) {
		Map<String, Object> g = store().find("ecom_goods", "pid", req.get("pid"));
		return g == null ? html("商品详情", "暂无内容") : html(text(g, "pname"), text(g, "detail"));
	}

	private int[] gradeCounts(String pid) {
		int[] counts = new int[3];
		for (Map<String, Object> r : store().findAll("ecom_reviews", "pid", pid)) {
			counts["pmn".indexOf(gradeClass(text(r, "grade")))]++;
		}
		return counts;
	}

	private static String gradeClass(String grade) {
		int g = number(grade);
		return g >= 4 ? "p" : g == 3 ? "m" : "n";
	}

	// ---- user.php: addresses ----

	private Object defaultAddress(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<Map<String, Object>> rows = store().findAll("ecom_addresses", "uid", user.get("uid"));
		for (Map<String, Object> a : rows) {
			if ("1".equals(text(a, "is_default"))) {
				return ok(pick(a, ADDRESS));
			}
		}
		return rows.isEmpty() ? fail(1, "暂无收货地址") : ok(pick(rows.get(0), ADDRESS));
	}

	private Object addresses(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> a : store().findAll("ecom_addresses", "uid", user.get("uid"))) {
			list.add(pick(a, ADDRESS));
		}
		return ok(list);
	}

	private Object saveAddress(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		if (req.get("username").isEmpty() || req.get("address").isEmpty()) {
			return fail(2, "请填写收货人和详细地址");
		}
		Map<String, Object> regions = store().map("ecom_regions");
		if (!regions.containsKey(req.get("province")) || !regions.containsKey(req.get("city"))) {
			return fail(3, "请选择所在地区");
		}
		List<Map<String, Object>> mine = store().findAll("ecom_addresses", "uid", user.get("uid"));
		Map<String, Object> a;
		if ("modify_user_address".equals(req.get("method"))) {
			a = null;
			for (Map<String, Object> row : mine) {
				if (same(row.get("address_id"), req.get("address_id"))) {
					a = row;
				}
			}
			if (a == null) {
				return fail(4, "收货地址不存在");
			}
		} else {
			a = obj("address_id", store().nextId("ecom_addresses", "address_id"), "uid", text(user, "uid"));
			store().list("ecom_addresses").add(a);
		}
		boolean isDefault = "1".equals(req.get("is_default")) || mine.isEmpty();
		if (isDefault) {
			for (Map<String, Object> row : mine) {
				row.put("is_default", "0");
			}
		}
		String region = text(regions, req.get("province")) + text(regions, req.get("city"))
				+ text(regions, req.get("area"));
		a.put("username", req.get("username"));
		a.put("province", req.get("province"));
		a.put("city", req.get("city"));
		a.put("area", req.get("area"));
		a.put("address", region + " " + req.get("address"));
		a.put("zipcode", req.get("zipcode"));
		a.put("mobile", req.get("mobile"));
		a.put("tel", req.get("tel"));
		a.put("email", req.get("email"));
		a.put("is_default", isDefault ? "1" : "0");
		return ok("add_user_address".equals(req.get("method")) ? "添加成功" : "修改成功");
	}

	private Object deleteAddress(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Iterator<Map<String, Object>> it = store().list("ecom_addresses").iterator();
		while (it.hasNext()) {
			Map<String, Object> a = it.next();
			if (same(a.get("uid"), user.get("uid")) && same(a.get("address_id"), req.get("address_id"))) {
				it.remove();
				return ok("删除成功");
			}
		}
		return fail(4, "收货地址不存在");
	}

	// ---- user.php: favourites, account, identities ----

	private Object addFav(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		if (store().find("ecom_goods", "pid", req.get("pid")) == null) {
			return fail(1, "该商品已下架");
		}
		String favId = store().nextId("ecom_favs", "fav_id");
		store().list("ecom_favs").add(obj("fav_id", favId, "uid", text(user, "uid"), "pid", req.get("pid")));
		return ok(obj("fav_id", favId, "msg", "收藏成功"));
	}

	private Object deleteFav(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<String> ids = List.of(req.get("fav_id").split(","));
		store().list("ecom_favs").removeIf(f -> same(f.get("uid"), user.get("uid")) && ids.contains(text(f, "fav_id")));
		return ok("取消收藏成功");
	}

	private Object favs(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> f : store().findAll("ecom_favs", "uid", user.get("uid"))) {
			Map<String, Object> g = store().find("ecom_goods", "pid", f.get("pid"));
			if (g != null) {
				list.add(obj("pname", text(g, "pname"), "pid", text(g, "pid"), "fav_id", text(f, "fav_id"),
						"price", text(g, "price"), "img", text(g, "img")));
			}
		}
		return ok(page(list, req));
	}

	private Object account(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		int[] counts = new int[STATUS.length];
		for (Map<String, Object> o : store().findAll("ecom_orders", "uid", user.get("uid"))) {
			counts[number(text(o, "status"))]++;
		}
		Map<String, Object> data = obj("scores", "0");
		for (int k = 0; k < counts.length; k++) {
			data.put("state" + (k + 1), "" + counts[k]);
		}
		return ok(data);
	}

	private Object saveIdentity(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		for (String field : new String[] { "full_name", "id_name", "mobile", "id_num", "img1" }) {
			if (req.get(field).isEmpty()) {
				return fail(2, "身份信息不完整");
			}
		}
		store().list("ecom_identities").add(obj("uid", text(user, "uid"), "fullname", req.get("full_name"),
				"idname", req.get("id_name"), "cellphone", req.get("mobile"), "telphone", req.get("tel"),
				"email", req.get("email"), "id_type", req.get("id_type"), "card_type", req.get("card_type"),
				"id_num", req.get("id_num"), "card_valid", req.get("card_valid"),
				"is_longtime", req.get("is_longtime"), "img1", req.get("img1"), "img2", req.get("img2"),
				"is_authorize", req.get("is_authorize"), "is_ok", "0", "failreason", "", "uptime", Store.now()));
		return obj("state", true, "errCode", 0, "errMsg", "");
	}

	private Object identities(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> i : store().findAll("ecom_identities", "uid", user.get("uid"))) {
			list.add(0, pick(i, "fullname", "idname", "cellphone", "telphone", "is_ok", "failreason", "uptime"));
		}
		return ok(page(list, req));
	}

	// ---- order.php ----

	@SuppressWarnings("unchecked")
	private Object submitOrder(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> param;
		try {
			param = (Map<String, Object>) Json.parse(req.get("param"));
		} catch (RuntimeException e) {
			return fail(2, "订单数据有误");
		}
		Map<String, Object> address = null;
		for (Map<String, Object> a : store().findAll("ecom_addresses", "uid", user.get("uid"))) {
			if (same(a.get("address_id"), param.get("address_id"))) {
				address = a;
			}
		}
		if (address == null) {
			return fail(3, "请选择收货地址");
		}
		List<Object> buyList = param.get("buy_list") instanceof List ? (List<Object>) param.get("buy_list")
				: new ArrayList<>();
		if (buyList.isEmpty()) {
			return fail(4, "请选择商品");
		}
		// every good must exist with enough storage (of its spec when it has one)
		for (Object b : buyList) {
			for (Object l : (List<Object>) ((Map<String, Object>) b).get("goods_list")) {
				Map<String, Object> line = (Map<String, Object>) l;
				Map<String, Object> g = store().find("ecom_goods", "pid", line.get("pid"));
				if (g == null || number(stock(g, text(line, "spec_id"))) < number(text(line, "number"))) {
					return obj("state", false, "errCode", 6, "errMsg", "部分商品库存不足或已下架",
							"data", obj("illegal_prod", text(line, "pid")));
				}
			}
		}
		String id = store().nextId("ecom_orders", "order_id");
		String orderSn = "E" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Integer.parseInt(id));
		List<Object> stores = new ArrayList<>();
		int n = 0;
		for (Object b : buyList) {
			Map<String, Object> buy = (Map<String, Object>) b;
			Map<String, Object> s = store().find("ecom_stores", "store_id", buy.get("store_id"));
			List<Object> goods = new ArrayList<>();
			for (Object l : (List<Object>) buy.get("goods_list")) {
				Map<String, Object> line = (Map<String, Object>) l;
				Map<String, Object> g = store().find("ecom_goods", "pid", line.get("pid"));
				takeStock(g, text(line, "spec_id"), number(text(line, "number")));
				goods.add(obj("pid", text(line, "pid"), "pname", text(g, "pname"), "spec_id", text(line, "spec_id"),
						"price", text(line, "price"), "number", text(line, "number")));
			}
			stores.add(obj("order_sn", orderSn + "-" + (++n), "store_id", text(buy, "store_id"),
					"store_name", text(s, "store_name"), "note", text(buy, "note"), "goods", goods));
		}
		store().list("ecom_orders").add(obj("order_id", id, "order_sn", orderSn, "uid", text(user, "uid"),
				"status", "0", "order_time", Store.now(), "amount", text(param, "amount"),
				"pay_amount", text(param, "pay_amount"), "delivery", text(param, "delivery"),
				"pay_type", text(param, "pay_type"), "address", pick(address, ADDRESS), "stores", stores,
				"express_name", "", "express_code", "", "track", new ArrayList<>()));
		return ok(obj("msg", "订单提交成功", "order_sn", orderSn));
	}

	@SuppressWarnings("unchecked")
	private Object payment(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> o = order(user, req.get("order_sn"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		List<Object> detail = new ArrayList<>();
		for (Object s : (List<Object>) o.get("stores")) {
			detail.add(pick((Map<String, Object>) s, "order_sn", "store_name"));
		}
		Map<String, Object> a = (Map<String, Object>) o.get("address");
		return ok(obj("order_detail", detail, "order_delivery", text(o, "delivery"), "pay_type", text(o, "pay_type"),
				"status_desc", STATUS[number(text(o, "status"))], "pay_amount", text(o, "pay_amount"),
				"user_address_info", pick(a, "username", "address", "zipcode", "mobile", "tel")));
	}

	@SuppressWarnings("unchecked")
	private Object orders(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> o : store().findAll("ecom_orders", "uid", user.get("uid"))) {
			if (!req.get("status").isEmpty() && !same(o.get("status"), req.get("status"))) {
				continue;
			}
			int count = 0;
			StringBuilder names = new StringBuilder();
			for (Object s : (List<Object>) o.get("stores")) {
				Map<String, Object> store = (Map<String, Object>) s;
				names.append(names.length() == 0 ? "" : "、").append(text(store, "store_name"));
				for (Object g : (List<Object>) store.get("goods")) {
					count += number(text((Map<String, Object>) g, "number"));
				}
			}
			list.add(0, obj("order_id", text(o, "order_id"), "order_sn", text(o, "order_sn"),
					"order_amount", text(o, "pay_amount"), "order_state", text(o, "status"),
					"order_time", text(o, "order_time"), "status_desc", STATUS[number(text(o, "status"))],
					"count", "" + count, "store_name", names.toString(), "express_name", text(o, "express_name"),
					"express_code", text(o, "express_code")));
		}
		return ok(page(list, req));
	}

	private Object track(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> o = order(user, req.get("order_sn"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		return ok(o.get("track"));
	}

	private Object upload(Request req) {
		Map<String, Object> user = store().user(req);
		Request.Upload file = req.files.get("tempFile");
		if (user == null || file == null || file.bytes.length == 0) {
			return fail(1, "上传失败");
		}
		String id = store().nextId("ecom_uploads", "id");
		String ext = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.') + 1) : "";
		String real = "upload/temp/" + id + "." + ext;
		store().list("ecom_uploads").add(obj("id", id, "uid", text(user, "uid"), "real_filename", real,
				"old_filename", file.filename, "filesize", "" + file.bytes.length));
		return ok(obj("fileNum", id, "fileext", ext, "old_filename", file.filename, "real_filename", real,
				"filesize", "" + file.bytes.length, "filePath", "/" + real));
	}

	private Object paid(Request req) {
		Map<String, Object> o = store().find("ecom_orders", "order_sn", req.get("out_trade_no"));
		if (o != null && "TRADE_SUCCESS".equals(req.get("trade_status")) && "0".equals(text(o, "status"))) {
			o.put("status", "1");
		}
		return "success";
	}

	// ---- helpers ----

	/** The storage of a good, or of its spec when spec_id names one. */
	@SuppressWarnings("unchecked")
	private static String stock(Map<String, Object> g, String specId) {
		Map<String, Object> spec = specPrice(g, specId);
		return spec != null ? text(spec, "storage") : text(g, "storage");
	}

	private static void takeStock(Map<String, Object> g, String specId, int number) {
		Map<String, Object> spec = specPrice(g, specId);
		Map<String, Object> row = spec != null ? spec : g;
		row.put("storage", "" + (number(text(row, "storage")) - number));
		g.put("sell_num", "" + (number(text(g, "sell_num")) + number));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> specPrice(Map<String, Object> g, String specId) {
		if (specId.isEmpty() || !(g.get("spec_price") instanceof Map)) {
			return null;
		}
		for (Object v : ((Map<String, Object>) g.get("spec_price")).values()) {
			if (same(((Map<String, Object>) v).get("spec_id"), specId)) {
				return (Map<String, Object>) v;
			}
		}
		return null;
	}

	private Map<String, Object> order(Map<String, Object> user, String orderSn) {
		Map<String, Object> o = store().find("ecom_orders", "order_sn", orderSn);
		return o != null && same(o.get("uid"), user.get("uid")) ? o : null;
	}

	private static Routes.Reply html(String title, String body) {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + body + "</p></body></html>";
		return new Routes.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
