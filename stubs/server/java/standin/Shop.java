// The stand-in backend, area "shop": the community delivery shop 小区即送 (ks.php
// get_home_page, get_goods_list, get_goods_search, get_goods_info, get_goods_detail, submit_order,
// get_order_list, get_order_detail, confirm_receipt) and the home addresses it delivers to
// (rest_garden get_my_house_address, set_default_address).
//
// Seed keys: shop_categories (cid, cname per corp_id/community_id), shop_shipping (min_fee,
// shipping_fee per community), shop_goods (the goods of a category, with storage and the
// limited-sale fields xianshi_flag/xianshi_discount/goods_can_buy; img_more is JSON text),
// shop_orders (a user's orders with their goods; order_state 1 等待发货, 2 已发货, 4 交易完成,
// 8 订单取消), shop_default_address (uid → row_id of house_apply). A user's home addresses are the
// houses agreed for them in house_apply.
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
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

public final class Shop implements Routes.Area {

	private static final String KS = "/api/ks.php?method=";
	private static final String[] GOODS = { "pid", "pname", "price", "discount_price", "img", "img_more", "storage",
			"xianshi_flag", "xianshi_discount", "goods_can_buy" };

	private Store store() {
		return StandIn.store();
	}

	@Override
	public void register(Routes r) {
		r.on(KS + "get_home_page", this::homePage);
		r.on(KS + "get_goods_list", this::goodsList);
		r.on(KS + "get_goods_search", this::search);
		r.on(KS + "get_goods_info", this::goodsInfo);
		r.on(KS + "get_goods_detail", this::goodsDetail);
		r.on(KS + "submit_order", this::submitOrder);
		r.on(KS + "get_order_list", this::orderList);
		r.on(KS + "get_order_detail", this::orderDetail);
		r.on(KS + "confirm_receipt", this::confirmReceipt);
		r.on("/rest_garden/get_my_house_address", this::addresses);
		r.on("/rest_garden/set_default_address", this::setDefault);
	}

	// ---- goods ----

	private Object homePage(Request req) {
		List<Object> categories = new ArrayList<>();
		for (Map<String, Object> c : inCommunity("shop_categories", req)) {
			categories.add(pick(c, "cid", "cname"));
		}
		Map<String, Object> data = obj("category", categories);
		for (Map<String, Object> s : inCommunity("shop_shipping", req)) {
			data.put("shipping", obj("min_fee", text(s, "min_fee"), "shipping_fee", text(s, "shipping_fee")));
		}
		return ok(data);
	}

	private Object goodsList(Request req) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> g : inCommunity("shop_goods", req)) {
			if (same(g.get("cid"), req.get("cid"))) {
				list.add(pick(g, GOODS));
			}
		}
		return ok(page(list, req));
	}

	private Object search(Request req) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> g : inCommunity("shop_goods", req)) {
			if (text(g, "pname").contains(req.get("k"))) {
				list.add(pick(g, GOODS));
			}
		}
		return ok(page(list, req));
	}

	private Object goodsInfo(Request req) {
		Map<String, Object> g = store().find("shop_goods", "pid", req.get("pid"));
		if (g == null) {
			return fail(1, "商品不存在");
		}
		return ok(pick(g, GOODS));
	}

	private Object goodsDetail(Request req) {
		Map<String, Object> g = store().find("shop_goods", "pid", req.get("pid"));
		String html = "<html><head><meta charset=\"utf-8\"></head><body>"
				+ (g == null ? "商品不存在" : text(g, "pname") + "<p>" + text(g, "detail") + "</p>") + "</body></html>";
		return new Routes.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---- orders ----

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
		List<Object> prods = param.get("prod_list") instanceof List ? (List<Object>) param.get("prod_list")
				: new ArrayList<>();
		if (prods.isEmpty()) {
			return fail(3, "请选择商品");
		}
		List<Object> lines = new ArrayList<>();
		BigDecimal goodsTotal = BigDecimal.ZERO;
		for (Object o : prods) {
			Map<String, Object> p = (Map<String, Object>) o;
			Map<String, Object> g = store().find("shop_goods", "pid", text(p, "pid"));
			if (g == null || !same(g.get("corp_id"), req.get("corp_id"))) {
				return fail(4, "商品不存在");
			}
			int number = Integer.parseInt(text(p, "number"));
			if (number > number(text(g, "storage"))) {
				return fail(5, text(g, "pname") + "库存不足");
			}
			if ("1".equals(text(g, "xianshi_flag")) && number > number(text(g, "goods_can_buy"))) {
				return fail(6, text(g, "pname") + "超过限购数量");
			}
			goodsTotal = goodsTotal.add(money(text(p, "price")).multiply(BigDecimal.valueOf(number)));
			lines.add(obj("id", String.valueOf(lines.size() + 1), "pid", text(g, "pid"), "pname", text(g, "pname"),
					"number", String.valueOf(number), "price", text(p, "price"), "img", text(g, "img"),
					"is_evaluate", "0"));
		}
		for (Object o : lines) {
			Map<String, Object> line = (Map<String, Object>) o;
			Map<String, Object> g = store().find("shop_goods", "pid", line.get("pid"));
			int number = Integer.parseInt(text(line, "number"));
			g.put("storage", String.valueOf(number(text(g, "storage")) - number));
			if ("1".equals(text(g, "xianshi_flag"))) {
				g.put("goods_can_buy", String.valueOf(number(text(g, "goods_can_buy")) - number));
			}
		}
		String id = store().nextId("shop_orders", "order_id");
		String amount = text(param, "amount");
		Map<String, Object> order = obj("order_id", id, "order_sn", "KS" + System.currentTimeMillis() + id,
				"uid", text(user, "uid"), "app_id", req.get("app_id"), "corp_id", req.get("corp_id"),
				"community_id", req.get("community_id"), "order_amount", amount, "order_state", "1",
				"status_desc", status("1"), "order_time", Store.now(), "pay_type", "货到付款",
				"order_delivery", money(amount).subtract(goodsTotal).toPlainString(), "order_discount", "0.00",
				"refund_id", "0", "username", text(param, "owner"), "address", text(param, "address"),
				"tel", text(param, "tel"), "note", text(param, "note"), "goods", lines);
		store().list("shop_orders").add(order);
		return ok(obj("msg", "订单提交成功"));
	}

	@SuppressWarnings("unchecked")
	private Object orderList(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> o : store().findAll("shop_orders", "uid", user.get("uid"))) {
			if (!same(o.get("corp_id"), req.get("corp_id"))
					|| (!req.get("status").isEmpty() && !same(o.get("order_state"), req.get("status")))) {
				continue;
			}
			int count = 0;
			List<Object> imgs = new ArrayList<>();
			for (Object l : (List<Object>) o.get("goods")) {
				count += number(text((Map<String, Object>) l, "number"));
				imgs.add(text((Map<String, Object>) l, "img"));
			}
			Map<String, Object> row = pick(o, "order_id", "order_sn", "order_amount", "order_state", "order_time",
					"status_desc", "refund_id");
			row.put("count", String.valueOf(count));
			row.put("img_list", imgs);
			list.add(row);
		}
		Collections.reverse(list);
		return ok(page(list, req));
	}

	@SuppressWarnings("unchecked")
	private Object orderDetail(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> o = order(user, req.get("order_sn"));
		if (o == null) {
			return fail(7, "订单不存在");
		}
		Map<String, Object> data = pick(o, "order_id", "order_amount", "order_state", "status_desc", "pay_type",
				"order_delivery", "order_discount");
		data.put("user_address_info", obj("username", text(o, "username"), "address", text(o, "address"),
				"tel", text(o, "tel")));
		List<Object> goods = new ArrayList<>();
		for (Object l : (List<Object>) o.get("goods")) {
			goods.add(pick((Map<String, Object>) l, "id", "pid", "pname", "number", "price", "img", "is_evaluate"));
		}
		data.put("goods_list", goods);
		return ok(data);
	}

	private Object confirmReceipt(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> o = order(user, req.get("order_sn"));
		if (o == null) {
			return fail(7, "订单不存在");
		}
		if (!same(o.get("order_state"), "2")) {
			return fail(9, "该订单不能确认收货");
		}
		o.put("order_state", "4");
		o.put("status_desc", status("4"));
		return obj("state", true, "errCode", 0, "data", "确认收货成功");
	}

	// ---- home addresses ----

	private Object addresses(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "登录已失效，请重新登录");
		}
		List<Map<String, Object>> rows = homes(user);
		String def = defaultRow(user, rows);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> a = pick(row, "row_id", "owner_name", "owner_mobile", "address", "corp_id",
					"community_id", "house_id");
			a.put("default_addr", same(row.get("row_id"), def) ? "1" : "0");
			list.add(a);
		}
		return obj("state", true, "data", list);
	}

	private Object setDefault(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "登录已失效，请重新登录");
		}
		for (Map<String, Object> row : homes(user)) {
			if (same(row.get("row_id"), req.get("row_id"))) {
				Map<String, Object> d = store().find("shop_default_address", "uid", user.get("uid"));
				if (d == null) {
					store().list("shop_default_address").add(obj("uid", text(user, "uid"), "row_id", req.get("row_id")));
				} else {
					d.put("row_id", req.get("row_id"));
				}
				return obj("state", true, "msg", "设置默认地址成功");
			}
		}
		return obj("state", false, "msg", "地址不存在");
	}

	// ---- helpers ----

	/** The user's agreed houses (house_apply rows with is_verified 1). */
	private List<Map<String, Object>> homes(Map<String, Object> user) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : store().findAll("house_apply", "uid", user.get("uid"))) {
			if (same(row.get("is_verified"), "1")) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The row_id of the user's default address: the one set, else the first house. */
	private String defaultRow(Map<String, Object> user, List<Map<String, Object>> rows) {
		Map<String, Object> d = store().find("shop_default_address", "uid", user.get("uid"));
		if (d != null) {
			return text(d, "row_id");
		}
		return rows.isEmpty() ? "" : text(rows.get(0), "row_id");
	}

	private Map<String, Object> order(Map<String, Object> user, String orderSn) {
		Map<String, Object> o = store().find("shop_orders", "order_sn", orderSn);
		return o != null && same(o.get("uid"), user.get("uid")) ? o : null;
	}

	/** The rows of a seed list for the request's corp_id and community_id. */
	private List<Map<String, Object>> inCommunity(String key, Request req) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : store().list(key)) {
			if (same(row.get("corp_id"), req.get("corp_id")) && same(row.get("community_id"), req.get("community_id"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static String status(String state) {
		switch (state) {
		case "1":
			return "等待发货";
		case "2":
			return "已发货";
		case "4":
			return "交易完成";
		default:
			return "订单取消";
		}
	}


	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}




}
