// The stand-in backend, area "fees": property fees (rest_property/get_community_property,
// pu_charge selectFeeData, getFeeinfos, submit_property_fee), the fee messages (rest_user
// get_message_list, get_system_content), parking (rest_garden get_payment_car, get_car_pay_log,
// pu_charge/submit_order_car), the payment notice Alipay posts when an order is paid
// (/payment/mu_alipay/order_notify.php), and complaints/repairs (owner.php corp_feedback_list,
// corp_feedback_detail, request_send, temp_upload, get_file; rest_request/get_custom_detail,
// request_reply; rest_property/save_comment).
//
// Seed keys: fee_config (start_time/end_time of the fee query, property_fee_rate,
// parking_fee_rate, default_house: uid -> house_id), property_fees (one charge of a house and
// month; paid "0"/"1"), messages (a user's messages by type, e.g. "property"; isread "0"/"1"),
// parking_cards (a user's cards; periods = the renewal lengths in months it offers, rent = the
// monthly charge), parking_pay_log, fee_orders (orders made here: kind property/parking, status
// 0 unpaid, 1 paid), repairs (op 1 报修, 2 投诉; img/audio are JSON text of attachments),
// repair_comments (commentator 1 物业, 2 业主; attach_list JSON text), temp_uploads.
// A user's houses are the houses agreed for them in house_apply.
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Store.obj;
import static standin.Store.pick;
import static standin.Store.same;
import static standin.Store.text;

public final class Fees implements Routes.Area {

	private static final String OWNER = "/api/owner.php?method=";

	private Store store() {
		return StandIn.store();
	}

	@Override
	public void register(Routes r) {
		r.on("/rest_property/get_community_property", this::feeHouses);
		r.on("/pu_charge/selectFeeData", this::feeList);
		r.on("/pu_charge/getFeeinfos", this::feeDetail);
		r.on("/pu_charge/submit_property_fee", this::propertyOrder);
		r.on("/rest_user/get_message_list", this::messages);
		r.on("/rest_user/get_system_content", this::message);
		r.on("/rest_garden/get_payment_car", this::cards);
		r.on("/pu_charge/submit_order_car", this::parkingOrder);
		r.on("/rest_garden/get_car_pay_log", this::payLog);
		r.on("/payment/mu_alipay/order_notify.php", this::paid);
		r.on("/rest_request/get_custom_detail", this::customDetail);
		r.on(OWNER + "temp_upload", this::upload);
		r.on(OWNER + "get_file", this::file);
		r.on(OWNER + "request_send", this::send);
		r.on(OWNER + "corp_feedback_list", this::repairs);
		r.on(OWNER + "corp_feedback_detail", this::repair);
		r.on("/rest_request/request_reply", this::reply);
		r.on("/rest_property/save_comment", this::reply);
	}

	private static Map<String, Object> relogin() {
		return obj("bSession", false, "state", false, "msg", "登录已失效，请重新登录", "errMsg", "登录已失效，请重新登录");
	}

	/** The user's agreed houses (house_apply rows), optionally of one corp and community. */
	private List<Map<String, Object>> houses(Map<String, Object> user, String corpId, String communityId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : store().findAll("house_apply", "uid", user.get("uid"))) {
			if (same(row.get("is_verified"), "1") && (corpId == null || same(row.get("corp_id"), corpId))
					&& (communityId == null || same(row.get("community_id"), communityId))) {
				out.add(row);
			}
		}
		return out;
	}

	private Map<String, Object> house(Map<String, Object> user, String houseId, String corpId) {
		for (Map<String, Object> row : houses(user, corpId, null)) {
			if (same(row.get("house_id"), houseId)) {
				return row;
			}
		}
		return null;
	}

	private Map<String, Object> config() {
		return store().map("fee_config");
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "yyyy-M" or "yyyy-MM" as year*12+month, or -1. */
	private static int month(String s) {
		String[] p = s.trim().split("-");
		try {
			return p.length < 2 ? -1 : Integer.parseInt(p[0]) * 12 + Integer.parseInt(p[1]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private String orderSn() {
		return "LC" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date())
				+ store().nextId("fee_orders", "row_id");
	}

	private Map<String, Object> newOrder(Map<String, Object> user, String kind, String amount) {
		Map<String, Object> order = obj("row_id", store().nextId("fee_orders", "row_id"), "uid", text(user, "uid"),
				"kind", kind, "amount", amount, "status", "0", "post_time", Store.now());
		order.put("order_sn", orderSn());
		store().list("fee_orders").add(order);
		return order;
	}

	// ---- property fees ----

	@SuppressWarnings("unchecked")
	private Object feeHouses(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Object defaults = config().get("default_house");
		String defaultHouse = defaults instanceof Map ? text((Map<String, Object>) defaults, text(user, "uid")) : "";
		List<Object> property = new ArrayList<>();
		for (Map<String, Object> row : houses(user, req.get("corp_id"), req.get("community_id"))) {
			Map<String, Object> h = pick(row, "corp_id", "community_id", "house_id", "address");
			h.put("default_addr", same(row.get("house_id"), defaultHouse) ? "1" : "0");
			property.add(h);
		}
		Map<String, Object> feeConfig = obj("corp_id", req.get("corp_id"), "house_id", defaultHouse,
				"start_time", text(config(), "start_time"), "end_time", text(config(), "end_time"));
		return obj("bSession", true, "state", true, "feeConfig", feeConfig, "property", property);
	}

	private Object feeList(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		if (house(user, req.get("house_id"), req.get("corp_id")) == null) {
			return obj("bSession", true, "state", false, "msg", "房屋不存在");
		}
		boolean unpaid = "notCharging".equals(req.get("type"));
		int from = month(req.get("start_time"));
		int to = month(req.get("end_time"));
		Map<String, Object> fee = new LinkedHashMap<>();
		for (Map<String, Object> f : store().findAll("property_fees", "house_id", req.get("house_id"))) {
			int m = month(text(f, "month"));
			if (same(f.get("paid"), unpaid ? "0" : "1") && (from < 0 || m >= from) && (to < 0 || m <= to)) {
				@SuppressWarnings("unchecked")
				List<Object> rows = (List<Object>) fee.computeIfAbsent(text(f, "month"), k -> new ArrayList<>());
				Map<String, Object> row = pick(f, "row_id", "type", "fee_name", "monthly");
				row.put("practical", f.get("practical"));
				rows.add(row);
			}
		}
		return obj("bSession", true, "state", true, "fee_rate", text(config(), "property_fee_rate"), "fee", fee);
	}

	private Object feeDetail(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> house = house(user, req.get("house_id"), req.get("corp_id"));
		if (house == null) {
			return obj("bSession", true, "state", false);
		}
		List<Object> data = new ArrayList<>();
		for (String id : req.get("row_ids").split(",")) {
			Map<String, Object> f = store().find("property_fees", "row_id", id.trim());
			if (f != null && same(f.get("house_id"), house.get("house_id"))) {
				Map<String, Object> row = pick(f, "row_id", "fee_name", "type", "type_num", "monthly", "price",
						"factcharge", "realcharge", "schd", "bchd", "yongliang");
				row.put("address", text(house, "address"));
				row.put("state", same(f.get("paid"), "1") ? "已缴" : "未缴");
				data.add(row);
			}
		}
		return obj("bSession", true, "state", !data.isEmpty(), "data", data);
	}

	private Object propertyOrder(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		if (house(user, req.get("house_id"), req.get("corp_id")) == null) {
			return obj("bSession", true, "state", false, "msg", "房屋不存在");
		}
		List<String> rowIds = new ArrayList<>();
		BigDecimal sum = BigDecimal.ZERO;
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> param = (Map<String, Object>) Json.parse(req.get("param"));
			for (Object m : (List<?>) param.get("fee_list")) {
				for (Object c : (List<?>) ((Map<?, ?>) m).get("charge_list")) {
					String id = String.valueOf(((Map<?, ?>) c).get("row_id"));
					Map<String, Object> f = store().find("property_fees", "row_id", id);
					if (f == null || !same(f.get("house_id"), req.get("house_id")) || !same(f.get("paid"), "0")) {
						return obj("bSession", true, "state", false, "msg", "费用已缴纳或不存在");
					}
					rowIds.add(id);
					sum = sum.add(new BigDecimal(text(f, "practical")));
				}
			}
		} catch (RuntimeException e) {
			return obj("bSession", true, "state", false, "msg", "缴费参数错误");
		}
		BigDecimal rate = money(text(config(), "property_fee_rate"));
		BigDecimal amount = money(req.get("amount"));
		BigDecimal due = sum.add(sum.multiply(rate == null ? BigDecimal.ZERO : rate));
		if (rowIds.isEmpty() || amount == null || amount.compareTo(due) != 0) {
			return obj("bSession", true, "state", false, "msg", "缴费金额不正确");
		}
		Map<String, Object> order = newOrder(user, "property", req.get("amount"));
		order.put("row_ids", String.join(",", rowIds));
		order.put("house_id", req.get("house_id"));
		order.put("address", req.get("address"));
		return obj("bSession", true, "state", true, "msg", "订单已提交", "order_sn", order.get("order_sn"));
	}

	// ---- messages ----

	private Object messages(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> m : store().findAll("messages", "uid", user.get("uid"))) {
			if (same(m.get("type"), req.get("type"))
					&& (!req.has("house_id") || same(m.get("house_id"), req.get("house_id")))
					&& (req.get("corp_id").isEmpty() || same(m.get("corp_id"), req.get("corp_id")))) {
				data.add(pick(m, "row_id", "title", "content", "posttime", "isread"));
			}
		}
		return obj("bSession", true, "state", true, "data", data);
	}

	private Object message(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> m = store().find("messages", "row_id", req.get("row_id"));
		if (m == null || !same(m.get("uid"), user.get("uid"))) {
			return obj("bSession", true, "state", false, "msg", "消息不存在");
		}
		m.put("isread", "1");
		Map<String, Object> data = pick(m, "row_id", "title", "content", "posttime", "isread");
		data.put("post_time", text(m, "posttime"));
		return obj("bSession", true, "state", true, "data", data);
	}

	// ---- parking ----

	private List<Map<String, Object>> cardsOf(Map<String, Object> user, String corpId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : store().findAll("parking_cards", "uid", user.get("uid"))) {
			if (same(c.get("corp_id"), corpId)) {
				out.add(c);
			}
		}
		return out;
	}

	/** "yyyy-MM-dd" plus months. */
	private static String addMonths(String date, int months) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(date));
			c.add(Calendar.MONTH, months);
			return f.format(c.getTime());
		} catch (java.text.ParseException e) {
			return date;
		}
	}

	private Object cards(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "登录已失效，请重新登录");
		}
		List<Map<String, Object>> cards = cardsOf(user, req.get("corp_id"));
		if (cards.isEmpty()) {
			return obj("state", false, "msg", "您还没有停车卡");
		}
		String rate = text(config(), "parking_fee_rate");
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> c : cards) {
			Map<String, Object> card = pick(c, "valid_time", "card_number", "plate_number", "rent", "card_type");
			card.put("fee_rate", rate);
			List<Object> renew = new ArrayList<>();
			for (String n : text(c, "periods").split(",")) {
				int months = Integer.parseInt(n.trim());
				renew.add(obj("time", months + "个月",
						"charge", new BigDecimal(text(c, "rent")).multiply(new BigDecimal(months)).toPlainString(),
						"renew_period", addMonths(text(c, "valid_time"), months)));
			}
			card.put("renew_period", renew);
			list.add(card);
		}
		return obj("state", true, "data", obj("fee_rate", rate, "card_list", list));
	}

	private Object parkingOrder(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "登录已失效，请重新登录");
		}
		Map<String, Object> card = null;
		for (Map<String, Object> c : cardsOf(user, req.get("corp_id"))) {
			if (same(c.get("card_number"), req.get("card_number"))) {
				card = c;
			}
		}
		if (card == null) {
			return obj("state", false, "msg", "停车卡不存在");
		}
		if (!("," + text(card, "periods").replace(" ", "") + ",").contains("," + req.get("period") + ",")) {
			return obj("state", false, "msg", "该卡没有此续费时间");
		}
		BigDecimal charge = new BigDecimal(text(card, "rent")).multiply(new BigDecimal(req.get("period")));
		BigDecimal rate = money(text(config(), "parking_fee_rate"));
		BigDecimal due = charge.add(charge.multiply(rate == null ? BigDecimal.ZERO : rate));
		BigDecimal amount = money(req.get("amount"));
		if (amount == null || amount.compareTo(due) != 0) {
			return obj("state", false, "msg", "缴费金额不正确");
		}
		Map<String, Object> order = newOrder(user, "parking", req.get("amount"));
		order.put("card_number", req.get("card_number"));
		order.put("period", req.get("period"));
		return obj("state", true, "msg", "订单已提交，请支付", "order_sn", order.get("order_sn"));
	}

	private Object payLog(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "登录已失效，请重新登录");
		}
		List<Map<String, Object>> rows = store().findAll("parking_pay_log", "uid", user.get("uid"));
		rows.sort(Comparator.comparing((Map<String, Object> m) -> text(m, "order_time")).reversed());
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> m : Circle.page(rows, req)) {
			data.add(pick(m, "order_status", "cart_type", "order_amount", "order_time"));
		}
		return obj("state", true, "data", data);
	}

	/** What Alipay posts when an order is paid: the order is marked paid and its effect applied. */
	private Object paid(Request req) {
		Map<String, Object> order = store().find("fee_orders", "order_sn", req.get("out_trade_no"));
		if (order == null || !"TRADE_SUCCESS".equals(req.get("trade_status"))
				|| money(req.get("total_fee")) == null
				|| money(req.get("total_fee")).compareTo(new BigDecimal(text(order, "amount"))) != 0) {
			return "fail";
		}
		if (same(order.get("status"), "1")) {
			return "success";
		}
		order.put("status", "1");
		if (same(order.get("kind"), "property")) {
			for (String id : text(order, "row_ids").split(",")) {
				store().find("property_fees", "row_id", id).put("paid", "1");
			}
		} else {
			Map<String, Object> card = store().find("parking_cards", "card_number", order.get("card_number"));
			card.put("valid_time", addMonths(text(card, "valid_time"), Integer.parseInt(text(order, "period"))));
			store().list("parking_pay_log").add(obj("uid", text(order, "uid"), "cart_type",
					text(card, "plate_number") + " " + text(card, "card_type"), "order_amount", text(order, "amount"),
					"order_time", Store.now(), "order_status", "已支付"));
		}
		return "success";
	}

	// ---- complaints and repairs ----

	private Object customDetail(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> row : houses(user, req.get("corp_id"), req.get("community_id"))) {
			list.add(pick(row, "address", "house_id", "corp_id", "community_id"));
		}
		return obj("bSession", true, "state", true, "contact", text(user, "mobile"), "owner_name", text(user, "name"),
				"list", list);
	}

	private Object upload(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "登录已失效，请重新登录");
		}
		Request.Upload f = req.files.get("tempFile");
		if (f == null || f.bytes.length == 0) {
			return obj("state", false, "msg", "请选择文件");
		}
		String type = req.get("type");
		if (!type.equals("img") && !type.equals("audio")) {
			return obj("state", false, "msg", "文件类型不正确");
		}
		String name = f.filename == null ? "" : f.filename;
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : (type.equals("img") ? "jpg" : "amr");
		String real = "tmp" + store().nextId("temp_uploads", "row_id") + "." + ext;
		Map<String, Object> up = obj("row_id", store().nextId("temp_uploads", "row_id"), "uid", text(user, "uid"),
				"type", type, "old_filename", name, "real_filename", real, "filesize", String.valueOf(f.bytes.length),
				"fileext", ext);
		up.put("bytes", f.bytes);
		store().list("temp_uploads").add(up);
		return obj("state", true, "msg", "上传成功",
				"data", pick(up, "old_filename", "real_filename", "filesize", "fileext"));
	}

	private Object file(Request req) {
		Map<String, Object> up = store().find("temp_uploads", "real_filename", req.get("name"));
		if (up == null) {
			return new Routes.Reply(404, "text/plain", new byte[0]);
		}
		return up.get("bytes");
	}

	/** The attachments (JSON text) of the user's uploads named in the app's file list, or null. */
	private String attachments(Map<String, Object> user, String files, String type) {
		List<Object> out = new ArrayList<>();
		try {
			for (Object o : (List<?>) Json.parse(files.isEmpty() ? "[]" : files)) {
				String real = String.valueOf(((Map<?, ?>) o).get("real_filename"));
				Map<String, Object> up = store().find("temp_uploads", "real_filename", real);
				if (up == null || !same(up.get("uid"), user.get("uid")) || !same(up.get("type"), type)) {
					return null;
				}
				String url = type.equals("img") ? "http://api.example/upload/" + real
						: "http://api.example/api/owner.php?method=get_file&name=" + real;
				out.add(obj("url", url, "size", text(up, "filesize"), "file_name", real));
			}
		} catch (RuntimeException e) {
			return null;
		}
		return Json.write(out);
	}

	private Object send(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "errMsg", "登录已失效，请重新登录");
		}
		String op = req.get("op");
		if (!op.equals("1") && !op.equals("2")) {
			return obj("state", false, "errMsg", "请选择报修或投诉");
		}
		if (req.get("request_content").trim().isEmpty()) {
			return obj("state", false, "errMsg", "内容不能为空");
		}
		Map<String, Object> house = house(user, req.get("house_id"), req.get("corp_id"));
		if (house == null) {
			return obj("state", false, "errMsg", "请选择房产");
		}
		String img = attachments(user, req.get("img"), "img");
		String audio = attachments(user, req.get("audio"), "audio");
		if (img == null || audio == null) {
			return obj("state", false, "errMsg", "附件不存在，请重新上传");
		}
		Map<String, Object> row = obj("row_id", store().nextId("repairs", "row_id"), "uid", text(user, "uid"),
				"op", op, "corp_id", text(house, "corp_id"), "community_id", text(house, "community_id"),
				"house_id", text(house, "house_id"), "address", req.get("address"),
				"owner_name", req.get("owner_name"), "owner_mobile", req.get("owner_mobile"),
				"content", req.get("request_content"), "is_anonymous", req.get("is_anonymous"),
				"starttime", req.get("starttime"), "end_time", req.get("end_time"),
				"img", img, "audio", audio, "apply", "", "post_time", Store.now());
		store().list("repairs").add(row);
		return obj("state", true, "data", op.equals("1") ? "报修已提交，请等待物业处理" : "投诉已提交，请等待物业处理", "errMsg", "");
	}

	private Object repairs(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "errMsg", "登录已失效，请重新登录", "data", new ArrayList<>());
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : store().findAll("repairs", "uid", user.get("uid"))) {
			if (same(r.get("op"), req.get("op")) && same(r.get("corp_id"), req.get("corp_id"))) {
				rows.add(r);
			}
		}
		rows.sort(Comparator.comparing((Map<String, Object> m) -> text(m, "post_time")).reversed());
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> r : Circle.page(rows, req)) {
			data.add(pick(r, "row_id", "corp_id", "content", "post_time", "apply", "is_anonymous"));
		}
		return obj("state", true, "errMsg", "", "data", data);
	}

	private Map<String, Object> ownRepair(Map<String, Object> user, String rowId) {
		Map<String, Object> r = store().find("repairs", "row_id", rowId);
		return r == null || !same(r.get("uid"), user.get("uid")) ? null : r;
	}

	private Object repair(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "errMsg", "登录已失效，请重新登录");
		}
		Map<String, Object> r = ownRepair(user, req.get("row_id"));
		if (r == null) {
			return obj("state", false, "errMsg", "记录不存在");
		}
		Map<String, Object> detail = pick(r, "content", "post_time");
		detail.put("attachment_pic", text(r, "img"));
		detail.put("attachment_audio", text(r, "audio"));
		List<Object> comment = new ArrayList<>();
		for (Map<String, Object> c : store().findAll("repair_comments", "request_id", r.get("row_id"))) {
			comment.add(pick(c, "row_id", "apply_name", "attach_list", "opinion", "post_time", "commentator"));
		}
		return obj("state", true, "errMsg", "", "data", obj("detail", detail, "comment", comment));
	}

	private Object reply(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> r = ownRepair(user, req.get("request_id"));
		// request_reply answers records of op 1 (报修), save_comment those of op 2 (投诉)
		String op = req.path.endsWith("request_reply") ? "1" : "2";
		String text = op.equals("1") ? req.get("opinion") : req.get("content");
		if (r == null || !same(r.get("op"), op)) {
			return obj("bSession", true, "state", false, "msg", "记录不存在");
		}
		if (text.trim().isEmpty()) {
			return obj("bSession", true, "state", false, "msg", "回复内容不能为空");
		}
		store().list("repair_comments").add(obj("row_id", store().nextId("repair_comments", "row_id"),
				"request_id", text(r, "row_id"), "commentator", "2",
				"apply_name", "Anonymity".equals(req.get("comment_type")) ? "匿名" : text(user, "name"),
				"attach_list", "", "opinion", text, "post_time", Store.now()));
		return obj("bSession", true, "state", true, "msg", "回复成功");
	}
}
