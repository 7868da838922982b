// The stand-in backend, area "member": sign-in, registration, SMS codes, password reset,
// activation (rest_member, security), the version check (rest_system) and "my houses"
// (owner.php house methods, rest_garden/get_city_list).
//
// Seed keys: users, cities, communities, houses (the property's room register, with bind codes
// and the registered owner), house_apply (a user's records: is_verified -1 not applied,
// 0 pending, 1 agreed, 2 refused, 3 unbound), version.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Store.obj;
import static standin.Store.pick;
import static standin.Store.same;
import static standin.Store.text;

public final class Member implements Routes.Area {

	private static final String OWNER = "/api/owner.php?method=";

	private Store store() {
		return StandIn.store();
	}

	@Override
	public void register(Routes r) {
		r.on("/rest_member/zj_login", this::login);
		r.on("/rest_member/get_code", this::registerCode);
		r.on("/rest_member/zj_register", this::register);
		r.on("/rest_member/get_pwd_back_i", this::passwordCode);
		r.on("/rest_member/get_pwd_back_ii", this::resetPassword);
		r.on("/rest_system/lc_version_check", this::versionCheck);
		r.on("/security/id_active_i", this::activationCode);
		r.on("/security/id_active_ii", this::activate);
		r.on("/security/id_active_iii", this::bindCommunity);
		r.on("/security/id_active_iv", this::unbindCommunity);
		r.on("/rest_garden/get_city_list", this::cities);
		r.on(OWNER + "get_houseapply_list", this::houseList);
		r.on(OWNER + "get_apply_info", this::houseInfo);
		r.on(OWNER + "send_apply_to_corp", this::bindByCode);
		r.on(OWNER + "cancelBind", this::unbind);
		r.on(OWNER + "restore_house_blind", this::restore);
		r.on(OWNER + "house_blind", this::apply);
		r.on(OWNER + "house_by_level_i", this::communitiesOfCity);
		r.on(OWNER + "house_by_level_ii", this::roomsOfCommunity);
	}

	// ---- rest_member ----

	private Object login(Request req) {
		Map<String, Object> user = store().find("users", "mobile", req.get("userName"));
		if (user == null) {
			return obj("state", false, "errormsg", "用户不存在");
		}
		if (!text(user, "password").equals(req.get("password"))) {
			return obj("state", false, "errormsg", "密码错误");
		}
		String session = store().signIn(user);
		List<Object> houses = new ArrayList<>();
		for (Map<String, Object> row : rows(user)) {
			if (same(row.get("is_verified"), "1")) {
				houses.add(text(row, "house_id"));
			}
		}
		List<Map<String, Object>> joined = joined(user);
		Map<String, Object> current = joined.isEmpty() ? store().list("communities").get(0) : joined.get(0);
		Map<String, Object> reply = obj("state", true,
				"results", obj("active", text(user, "active").isEmpty() ? "1" : text(user, "active"),
						"house", houses, "session_id", session),
				"corp_id", text(current, "corp_id"),
				"community_id", text(current, "community_id"),
				"community_name", text(current, "community_name"),
				"app_id", text(current, "app_id"),
				"contact", text(current, "service_phone"));
		reply.put("join_list", corpInfos(joined));
		return reply;
	}

	private Object registerCode(Request req) {
		String mobile = req.get("mobile");
		if (!mobile(mobile)) {
			return obj("state", false, "message", "手机号码格式不正确");
		}
		if (store().find("users", "mobile", mobile) != null) {
			return obj("state", false, "message", "该手机号已注册");
		}
		store().newCode(mobile);
		return obj("state", true, "message", "验证码已发送，请注意查收");
	}

	private Object register(Request req) {
		String mobile = req.get("mobile");
		if (store().find("users", "mobile", mobile) != null) {
			return obj("state", false, "message", "该手机号已注册");
		}
		if (req.get("password").length() < 6) {
			return obj("state", false, "message", "密码不能少于6位");
		}
		if (!store().useCode(mobile, req.get("code"))) {
			return obj("state", false, "message", "验证码错误");
		}
		String uid = store().nextId("users", "uid");
		Map<String, Object> user = obj("uid", uid, "mobile", mobile, "password", req.get("password"), "name", "");
		store().list("users").add(user);
		if ("2".equals(req.get("op"))) {
			Map<String, Object> house = store().find("houses", "apply_code", req.get("apply_code"));
			if (house != null) {
				bind(user, house, "1", "邀请码绑定", "业主", text(user, "name"));
			}
		}
		return obj("state", true, "message", "注册成功", "uid", uid);
	}

	private Object passwordCode(Request req) {
		String mobile = req.get("mobile");
		if (store().find("users", "mobile", mobile) == null) {
			return obj("state", false, "msg", "该手机号未注册");
		}
		store().newCode(mobile);
		return obj("state", true, "msg", "验证码已发送");
	}

	private Object resetPassword(Request req) {
		String mobile = req.get("mobile");
		Map<String, Object> user = store().find("users", "mobile", mobile);
		if (user == null) {
			return obj("state", false, "msg", "该手机号未注册");
		}
		if (!store().useCode(mobile, req.get("code"))) {
			return obj("state", false, "msg", "验证码错误");
		}
		if (req.get("pwd").length() < 6) {
			return obj("state", false, "msg", "密码不能少于6位");
		}
		user.put("password", req.get("pwd"));
		return obj("state", true, "msg", "密码已重置，请用新密码登录");
	}

	// ---- rest_system ----

	private Object versionCheck(Request req) {
		Map<String, Object> v = store().map("version");
		if (newer(text(v, "version_name"), req.get("client_version"))) {
			return obj("state", true, "clientVersionUrl", text(v, "clientVersionUrl"),
					"must", Boolean.TRUE.equals(v.get("must")), "msg", text(v, "msg"));
		}
		return obj("state", false, "msg", "当前为最新版");
	}

	/** True when version a is later than b (dotted numbers). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int p = k < x.length ? number(x[k]) : 0, q = k < y.length ? number(y[k]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- security (activation, community binding) ----

	private Object activationCode(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("bSession", false, "state", false, "msg", "请先登录");
		}
		store().newCode(text(user, "mobile"));
		return obj("bSession", true, "state", true, "msg", "激活码已发送");
	}

	private Object activate(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "请先登录");
		}
		if (!store().useCode(text(user, "mobile"), req.get("code"))) {
			return obj("state", false, "msg", "激活码错误");
		}
		user.put("active", "1");
		return obj("state", true, "msg", "激活成功");
	}

	private Object bindCommunity(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "请先登录");
		}
		if (!text(user, "password").equals(req.get("pwd"))) {
			return obj("state", false, "msg", "密码错误");
		}
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> c : joined(user)) {
			data.add(pick(c, "corp_id", "community_id"));
		}
		return obj("state", true, "msg", "绑定成功", "data", data);
	}

	private Object unbindCommunity(Request req) {
		return obj("state", store().user(req) != null);
	}

	// ---- my houses ----

	private Object cities(Request req) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> c : store().list("cities")) {
			data.add(pick(c, "city_id", "city_name"));
		}
		return obj("state", true, "data", data);
	}

	private Object communitiesOfCity(Request req) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> c : store().findAll("communities", "city_id", req.get("city_id"))) {
			data.add(pick(c, "community_id", "community_name", "corp_id", "app_id"));
		}
		return obj("state", true, "data", data);
	}

	private Object roomsOfCommunity(Request req) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> h : store().list("houses")) {
			if (same(h.get("corp_id"), req.get("corp_id")) && same(h.get("community_id"), req.get("community_id"))) {
				data.add(pick(h, "house_id", "house_name"));
			}
		}
		return obj("state", true, "data", data);
	}

	private Object houseList(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		List<Map<String, Object>> rows = rows(user);
		int from = number(req.get("location_count"));
		int count = req.has("count") ? number(req.get("count")) : rows.size();
		for (int k = Math.max(from, 0); k < rows.size() && list.size() < count; k++) {
			list.add(pick(rows.get(k), "row_id", "corp_id", "community_id", "app_id", "house_id", "address",
					"user_type", "is_verified"));
		}
		return obj("state", true, "data", obj("owner_name", text(user, "name"), "owner_mobile", text(user, "mobile"),
				"list", list, "join_list", corpInfos(joined(user))));
	}

	private Object houseInfo(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> row = row(user, req.get("house_id"));
		if (row == null) {
			return obj("state", false, "errCode", 1, "errMsg", "暂无房产信息");
		}
		return obj("state", true, "errCode", 0, "errMsg", "", "data", pick(row, "is_verified", "owner_name",
				"owner_mobile", "apply_way", "post_time", "deal_time", "feedback", "user_type", "address"));
	}

	private Object bindByCode(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		String code = req.get("apply_code");
		Map<String, Object> house = code.isEmpty() ? null : store().find("houses", "apply_code", code);
		if (house == null) {
			return obj("state", false, "errMsg", "邀请码无效");
		}
		Map<String, Object> row = row(user, text(house, "house_id"));
		if (row != null && same(row.get("is_verified"), "1")) {
			return obj("state", false, "errMsg", "您已绑定该房产");
		}
		bind(user, house, "1", "邀请码绑定", "业主", text(user, "name"));
		return obj("state", true, "data", "绑定成功");
	}

	private Object unbind(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> row = row(user, req.get("house_id"));
		if (row == null || !same(row.get("is_verified"), "1")) {
			return obj("state", false, "errMsg", "该房产未绑定");
		}
		row.put("is_verified", "3");
		row.put("deal_time", Store.now());
		return obj("state", true, "data", "解除绑定成功");
	}

	private Object restore(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> row = store().find("house_apply", "row_id", req.get("row_id"));
		if (row == null || !same(row.get("uid"), user.get("uid")) || !same(row.get("is_verified"), "3")) {
			return obj("state", false, "errMsg", "无法恢复绑定");
		}
		row.put("is_verified", "1");
		row.put("deal_time", Store.now());
		return obj("state", true, "data", "恢复绑定成功");
	}

	private Object apply(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> house = store().find("houses", "house_id", req.get("house_id"));
		if (house == null || !same(house.get("corp_id"), req.get("corp_id"))
				|| !same(house.get("community_id"), req.get("community_id"))) {
			return obj("state", false, "errMsg", "房屋不存在");
		}
		String name = req.get("owner_name").trim();
		if (name.isEmpty()) {
			return obj("state", false, "errMsg", "请输入姓名");
		}
		if ("1".equals(req.get("owner_type")) && !name.equals(text(house, "owner_name"))) {
			return obj("state", false, "errMsg", "业主姓名与物业登记不符");
		}
		Map<String, Object> row = row(user, text(house, "house_id"));
		if (row != null && (same(row.get("is_verified"), "0") || same(row.get("is_verified"), "1"))) {
			return obj("state", false, "errMsg", "该房产已申请，请勿重复提交");
		}
		row = bind(user, house, "0", "业主申请", "2".equals(req.get("owner_type")) ? "租户" : "业主", name);
		if (req.has("owner_mobile")) {
			row.put("owner_mobile", req.get("owner_mobile"));
		}
		return obj("state", true, "data", "申请已提交，请等待物业审核");
	}

	// ---- helpers ----

	private static Map<String, Object> relogin() {
		return obj("state", false, "errCode", 8, "errMsg", "登录已失效，请重新登录");
	}

	private static boolean mobile(String s) {
		return s.matches("1[3-9]\\d{9}");
	}

	/** The user's house records, in row order. */
	private List<Map<String, Object>> rows(Map<String, Object> user) {
		return store().findAll("house_apply", "uid", user.get("uid"));
	}

	private Map<String, Object> row(Map<String, Object> user, String houseId) {
		for (Map<String, Object> row : rows(user)) {
			if (same(row.get("house_id"), houseId)) {
				return row;
			}
		}
		return null;
	}

	/** Makes or updates the user's record of a house. */
	private Map<String, Object> bind(Map<String, Object> user, Map<String, Object> house, String status,
			String way, String userType, String ownerName) {
		Map<String, Object> row = row(user, text(house, "house_id"));
		if (row == null) {
			row = obj("row_id", store().nextId("house_apply", "row_id"), "uid", text(user, "uid"));
			store().list("house_apply").add(row);
		}
		Map<String, Object> community = community(text(house, "corp_id"), text(house, "community_id"));
		row.put("house_id", text(house, "house_id"));
		row.put("corp_id", text(house, "corp_id"));
		row.put("community_id", text(house, "community_id"));
		row.put("app_id", text(house, "app_id"));
		row.put("address", text(community, "community_name") + text(house, "house_name"));
		row.put("user_type", userType);
		row.put("is_verified", status);
		row.put("owner_name", ownerName);
		row.put("owner_mobile", text(user, "mobile"));
		row.put("apply_way", way);
		row.put("post_time", Store.now());
		row.put("deal_time", "1".equals(status) ? Store.now() : "0");
		row.put("feedback", "");
		return row;
	}

	private Map<String, Object> community(String corpId, String communityId) {
		for (Map<String, Object> c : store().list("communities")) {
			if (same(c.get("corp_id"), corpId) && same(c.get("community_id"), communityId)) {
				return c;
			}
		}
		return null;
	}

	/** The communities where the user has an agreed house, in row order. */
	private List<Map<String, Object>> joined(Map<String, Object> user) {
		Map<String, Map<String, Object>> seen = new LinkedHashMap<>();
		for (Map<String, Object> row : rows(user)) {
			if (same(row.get("is_verified"), "1")) {
				Map<String, Object> c = community(text(row, "corp_id"), text(row, "community_id"));
				if (c != null) {
					seen.put(text(c, "corp_id") + ":" + text(c, "community_id"), c);
				}
			}
		}
		return new ArrayList<>(seen.values());
	}

	/** Communities in the shape of the app's CorpInfo. */
	private static List<Object> corpInfos(List<Map<String, Object>> communities) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> c : communities) {
			list.add(obj("corp_id", text(c, "corp_id"), "name", text(c, "community_name"),
					"community_id", text(c, "community_id"), "community_name", text(c, "community_name"),
					"service_phone", text(c, "service_phone"), "app_id", text(c, "app_id"),
					"post_time", text(c, "post_time"), "access", text(c, "access")));
		}
		return list;
	}
}
