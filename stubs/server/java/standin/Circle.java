// The stand-in backend, area "circle": community services - property notices and
// services, common phones (rest_notice, rest_garden service lists), the business circle
// (rest_garden get_bussiness_*), the owner circle (owner.php owner_buss methods: listings,
// reports, publishing, my records), the communities of a city, and the Dianping open API of
// 惠生活 (v1/business, v1/metadata), which filters by position, radius and category.
//
// Seed keys: notices (per community; start_time in seconds), notice_reads (who read which
// notice), services (type "1" property services, "2" common phones), merchant_types, merchants,
// merchant_banners, owner_post_types, owner_posts (state 1 审核中, 2 已审核, 3 拒绝, 4 已删除),
// owner_reports, dianping_categories, dianping_businesses.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Store.obj;
import static standin.Store.pick;
import static standin.Store.same;
import static standin.Store.text;

public final class Circle implements Routes.Area {

	private static final String OWNER = "/api/owner.php?method=";

	private Store store() {
		return StandIn.store();
	}

	@Override
	public void register(Routes r) {
		r.on("/rest_notice/get_punotice_list", this::notices);
		r.on("/rest_notice/punotice_view", this::notice);
		r.on("/rest_garden/get_service_list", this::services);
		r.on("/rest_garden/get_service_detail", this::service);
		r.on("/rest_garden/get_bussiness_list", this::merchants);
		r.on("/rest_garden/get_bussiness_detail", this::merchant);
		r.on("/rest_garden/get_community_list", this::communities);
		r.on(OWNER + "get_owner_bussiness", this::posts);
		r.on(OWNER + "get_owner_buss_detail", this::post);
		r.on(OWNER + "add_report", this::report);
		r.on(OWNER + "owner_buss_page", this::publishPage);
		r.on(OWNER + "announce_owner_buss", this::publish);
		r.on(OWNER + "get_my_buss", this::myPosts);
		r.on(OWNER + "del_my_buss", this::deletePosts);
		r.on("/v1/metadata/get_categories_with_businesses", this::dianpingCategories);
		r.on("/v1/business/find_businesses", this::findBusinesses);
		r.on("/v1/business/get_single_business", this::business);
	}

	// ---- paging ----

	/** The rows of one page: from location_count, at most count (20 when not sent). */
	static <T> List<T> page(List<T> rows, Request req) {
		int from = number(req.get("location_count"), 0);
		int count = number(req.get("count"), 20);
		List<T> out = new ArrayList<>();
		for (int k = Math.max(from, 0); k < rows.size() && out.size() < count; k++) {
			out.add(rows.get(k));
		}
		return out;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static boolean inCommunity(Map<String, Object> row, Request req) {
		return same(row.get("corp_id"), req.get("corp_id")) && same(row.get("community_id"), req.get("community_id"));
	}

	// ---- property notices ----

	private Object notices(Request req) {
		if (store().user(req) == null) {
			return obj("bSession", false, "state", false, "msg", "请重新登录");
		}
		List<Object> data = new ArrayList<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> n : store().list("notices")) {
			if (inCommunity(n, req)) {
				rows.add(n);
			}
		}
		for (Map<String, Object> n : page(rows, req)) {
			Map<String, Object> row = pick(n, "row_id", "title", "content", "publisher");
			row.put("start_time", n.get("start_time"));
			data.add(row);
		}
		return obj("bSession", true, "state", true, "data", data);
	}

	private Object notice(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("bSession", false, "state", false, "msg", "请重新登录");
		}
		Map<String, Object> n = store().find("notices", "row_id", req.get("uuid"));
		if (n == null || !inCommunity(n, req)) {
			return obj("bSession", true, "state", false, "msg", "该公告不存在");
		}
		if (store().findAll("notice_reads", "row_id", req.get("uuid")).stream()
				.noneMatch(r -> same(r.get("uid"), user.get("uid")))) {
			store().list("notice_reads").add(obj("uid", text(user, "uid"), "row_id", text(n, "row_id")));
		}
		Map<String, Object> notice = pick(n, "title", "content");
		notice.put("start_time", n.get("start_time"));
		return obj("bSession", true, "state", true, "publisher", text(n, "publisher"), "notice", notice);
	}

	// ---- property services and common phones ----

	private Object services(Request req) {
		String type = req.get("type").isEmpty() ? "1" : req.get("type");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> s : store().list("services")) {
			if (inCommunity(s, req) && same(s.get("type"), type)) {
				rows.add(s);
			}
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> s : page(rows, req)) {
			Map<String, Object> row = pick(s, "corp_id", "community_id", "service_tel", "service_id", "service_name",
					"corp_name", "update_time");
			row.put("bm_id", number(text(s, "bm_id"), 0));
			row.put("is_focus", number(text(s, "is_focus"), 0));
			list.add(row);
		}
		return obj("state", true, "msg", "", "data", obj("list", list));
	}

	private Object service(Request req) {
		Map<String, Object> s = store().find("services", "service_id", req.get("service_id"));
		if (s == null || !same(s.get("corp_id"), req.get("corp_id"))) {
			return obj("state", false, "data", obj());
		}
		return obj("state", true, "data", obj("title", text(s, "service_name"), "content", text(s, "content"),
				"up_time", text(s, "update_time"), "corp_name", text(s, "corp_name")));
	}

	// ---- business circle ----

	private Object merchants(Request req) {
		String type = req.get("type");
		String k = req.get("k").trim();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> m : store().list("merchants")) {
			if (!inCommunity(m, req)) {
				continue;
			}
			if (!type.isEmpty() && !type.equals("0") && !same(m.get("type_id"), type)) {
				continue;
			}
			if (!k.isEmpty() && !text(m, "name").contains(k) && !text(m, "bussiness").contains(k)) {
				continue;
			}
			rows.add(m);
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> m : page(rows, req)) {
			list.add(pick(m, "sq_id", "logo", "name", "tel", "address", "bussiness"));
		}
		List<Object> banners = new ArrayList<>();
		for (Map<String, Object> b : store().list("merchant_banners")) {
			if (inCommunity(b, req)) {
				banners.add(pick(b, "img", "url"));
			}
		}
		List<Object> types = new ArrayList<>();
		for (Map<String, Object> t : store().list("merchant_types")) {
			types.add(pick(t, "type_id", "type_name"));
		}
		return obj("state", true, "data", obj("list", list, "banner_list", banners, "type_list", types));
	}

	private Object merchant(Request req) {
		Map<String, Object> m = store().find("merchants", "sq_id", req.get("sq_id"));
		if (m == null) {
			return obj("state", false, "msg", "该商家不存在");
		}
		return obj("state", true, "data", pick(m, "name", "logo", "tel", "address", "bussiness", "bussiness_hour",
				"desc", "latitude", "longitude"));
	}

	// ---- the communities of a city ----

	private Object communities(Request req) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> c : store().findAll("communities", "city_id", req.get("city_id"))) {
			data.add(obj("corp_id", text(c, "corp_id"), "name", text(c, "community_name"),
					"community_id", text(c, "community_id"), "community_name", text(c, "community_name"),
					"service_phone", text(c, "service_phone"), "app_id", text(c, "app_id"),
					"post_time", text(c, "post_time"), "access", text(c, "access")));
		}
		return obj("state", true, "data", data);
	}

	// ---- owner circle ----

	private Object posts(Request req) {
		String type = req.get("type");
		String k = req.get("k").trim();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> p : store().list("owner_posts")) {
			if (!inCommunity(p, req) || !same(p.get("state"), "2")) {
				continue;
			}
			if (!type.isEmpty() && !same(p.get("type_id"), type)) {
				continue;
			}
			if (!k.isEmpty() && !text(p, "title").contains(k) && !text(p, "intro").contains(k)) {
				continue;
			}
			rows.add(p);
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> p : page(rows, req)) {
			list.add(pick(p, "sq_id", "title", "intro"));
		}
		List<Object> types = new ArrayList<>();
		for (Map<String, Object> t : store().list("owner_post_types")) {
			types.add(obj("type_id", text(t, "cid"), "type_name", text(t, "name")));
		}
		return obj("state", true, "data", obj("type_list", types, "list", list));
	}

	private Object post(Request req) {
		Map<String, Object> p = store().find("owner_posts", "sq_id", req.get("service_id"));
		if (p == null) {
			return obj("state", false, "errMsg", "该信息不存在");
		}
		Map<String, Object> data = pick(p, "owner_name", "title", "intro", "address", "tel", "content", "server_time");
		data.put("img_list", images(p));
		return obj("state", true, "data", data);
	}

	private static List<Object> images(Map<String, Object> p) {
		Object imgs = p.get("img_list");
		return imgs instanceof List ? new ArrayList<Object>((List<?>) imgs) : new ArrayList<Object>();
	}

	private Object report(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "errMsg", "请先登录");
		}
		if (store().find("owner_posts", "sq_id", req.get("sq_id")) == null) {
			return obj("state", false, "errMsg", "该信息不存在");
		}
		if (req.get("content").trim().isEmpty()) {
			return obj("state", false, "errMsg", "补充说明不能为空");
		}
		store().list("owner_reports").add(obj("report_id", store().nextId("owner_reports", "report_id"),
				"uid", text(user, "uid"), "corp_id", req.get("corp_id"), "sq_id", req.get("sq_id"),
				"report_type", req.get("report_type"), "content", req.get("content"),
				"contact", req.get("contact"), "post_time", Store.now()));
		return obj("state", true, "data", "举报成功，我们会尽快处理");
	}

	/** The user's agreed houses in the community of the request. */
	private List<Object> houses(Map<String, Object> user, Request req) {
		List<Object> houses = new ArrayList<>();
		for (Map<String, Object> h : store().findAll("house_apply", "uid", text(user, "uid"))) {
			if (inCommunity(h, req) && same(h.get("is_verified"), "1")) {
				houses.add(pick(h, "house_id", "address"));
			}
		}
		return houses;
	}

	private Object publishPage(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "errMsg", "请先登录");
		}
		List<Object> types = new ArrayList<>();
		for (Map<String, Object> t : store().list("owner_post_types")) {
			types.add(pick(t, "cid", "name"));
		}
		return obj("state", true, "errMsg", "", "data", obj("tel", text(user, "mobile"), "name", text(user, "name"),
				"house", houses(user, req), "type", types));
	}

	private Object publish(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null || req.get("title").trim().isEmpty()
				|| store().find("owner_post_types", "cid", req.get("type")) == null) {
			return obj("state", false);
		}
		String address = "";
		for (Object h : houses(user, req)) {
			if (same(((Map<?, ?>) h).get("house_id"), req.get("house_id"))) {
				address = String.valueOf(((Map<?, ?>) h).get("address"));
			}
		}
		List<Object> imgs = new ArrayList<>();
		for (String img : req.get("imgs").split(",")) {
			if (!img.trim().isEmpty()) {
				imgs.add(img.trim());
			}
		}
		store().list("owner_posts").add(obj("sq_id", store().nextId("owner_posts", "sq_id"), "uid", text(user, "uid"),
				"corp_id", req.get("corp_id"), "community_id", req.get("community_id"), "type_id", req.get("type"),
				"title", req.get("title"), "intro", req.get("intro"), "content", req.get("content"),
				"owner_name", req.get("name"), "tel", req.get("tel"), "house_id", req.get("house_id"),
				"address", address, "server_time", req.get("time"), "img_list", imgs, "state", "1",
				"up_time", Store.now()));
		return obj("state", true);
	}

	private Object myPosts(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "errMsg", "请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> p : store().findAll("owner_posts", "uid", text(user, "uid"))) {
			if (inCommunity(p, req)) {
				rows.add(p);
			}
		}
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> p : page(rows, req)) {
			Map<String, Object> row = pick(p, "sq_id", "title", "intro", "tel", "address", "owner_name", "up_time", "state");
			row.put("image", images(p));
			data.add(row);
		}
		return obj("state", true, "data", data);
	}

	private Object deletePosts(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "errMsg", "请先登录");
		}
		List<Map<String, Object>> mine = new ArrayList<>();
		for (String id : req.get("sq_id").split(",")) {
			Map<String, Object> p = store().find("owner_posts", "sq_id", id.trim());
			if (p == null || !same(p.get("uid"), user.get("uid"))) {
				return obj("state", false, "errMsg", "删除失败");
			}
			mine.add(p);
		}
		store().list("owner_posts").removeAll(mine);
		return obj("state", true, "data", "删除成功");
	}

	// ---- Dianping (惠生活) ----

	private Object dianpingCategories(Request req) {
		List<Object> categories = new ArrayList<>();
		for (Map<String, Object> c : store().list("dianping_categories")) {
			categories.add(pick(c, "category_name"));
		}
		return obj("status", "OK", "categories", categories);
	}

	/** Businesses within the radius (1000 m when not sent) of the position, nearest first. */
	private Object findBusinesses(Request req) {
		// No appkey or sign parameter is read or checked here, unlike the Dianping API, which
		// requires both on every request.
		double lat, lng;
		try {
			lat = Double.parseDouble(req.get("latitude"));
			lng = Double.parseDouble(req.get("longitude"));
		} catch (NumberFormatException e) {
			return obj("status", "ERROR", "error", obj("errorCode", 10004, "errorMessage", "缺少坐标参数"));
		}
		// No upper bound is applied, unlike the Dianping API, which caps radius at 5000 m. The
		// limit read below is likewise not held to the API's maximum of 40.
		int radius = number(req.get("radius"), 1000);
		String category = req.get("category");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> b : store().list("dianping_businesses")) {
			long d = Math.round(distance(lat, lng, Double.parseDouble(text(b, "latitude")),
					Double.parseDouble(text(b, "longitude"))));
			if (d > radius || !category.isEmpty() && !(b.get("categories") instanceof List && ((List<?>) b.get("categories")).contains(category))) {
				continue;
			}
			Map<String, Object> row = pick(b, "business_id", "name", "branch_name", "address", "telephone",
					"avg_price", "rating_img_url", "s_photo_url");
			row.put("regions", b.get("regions"));
			row.put("categories", b.get("categories"));
			row.put("distance", d);
			rows.add(row);
		}
		// This always sorts nearest first and reads no sort parameter. In the Dianping API, sort
		// picks the order, and only sort 7 orders by distance; the default (1) is not distance
		// order.
		rows.sort((a, b) -> Long.compare((Long) a.get("distance"), (Long) b.get("distance")));
		int limit = number(req.get("limit"), 20);
		int from = (Math.max(number(req.get("page"), 1), 1) - 1) * limit;
		List<Object> out = new ArrayList<>();
		for (int k = from; k < rows.size() && out.size() < limit; k++) {
			out.add(rows.get(k));
		}
		return obj("status", "OK", "total_count", rows.size(), "count", out.size(), "businesses", out);
	}

	private Object business(Request req) {
		Map<String, Object> b = store().find("dianping_businesses", "business_id", req.get("business_id"));
		if (b == null) {
			return obj("status", "ERROR", "error", obj("errorCode", 10008, "errorMessage", "商户不存在"));
		}
		List<Object> one = new ArrayList<>();
		one.add(pick(b, "business_id", "name", "branch_name", "address", "telephone", "latitude", "longitude",
				"hours", "product_score", "decoration_score", "service_score", "rating_img_url", "s_photo_url"));
		return obj("status", "OK", "count", 1, "businesses", one);
	}

	/** Metres between two positions (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
