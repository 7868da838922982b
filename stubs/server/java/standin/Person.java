// The stand-in backend, area "person": the person centre's header (rest_user
// owner_info_list), the push switch (rest_push get_isopen/set_isopen), the profile (rest_user
// get_owner_detail, owner.php save_owner_detail), feedback on the app (owner.php soft_feedback),
// account safety (security/get_passport_security) and binding the mobile number
// (security/mobile_validate_i sends a code, mobile_validate_ii binds).
//
// Seed keys: profiles (a user's profile by uid: img, nickname, real_name, sex, birthday, address,
// profession, fav, isopen "Y"/"N"; a user with no row has an empty profile and push on),
// soft_feedback (what users sent). The mobile number is the user's own (users.mobile), and
// "total" in the header counts the user's unread messages.
package standin;

import java.util.Map;

import static standin.Store.obj;
import static standin.Store.same;
import static standin.Store.text;

public final class Person implements Routes.Area {

	private static final String OWNER = "/api/owner.php?method=";

	private Store store() {
		return StandIn.store();
	}

	@Override
	public void register(Routes r) {
		r.on("/rest_user/owner_info_list", this::header);
		r.on("/?ct=rest_push&action=get_isopen", this::getPush);
		r.on("/?ct=rest_push&action=set_isopen", this::setPush);
		r.on("/rest_user/get_owner_detail", this::profile);
		r.on(OWNER + "save_owner_detail", this::saveProfile);
		r.on(OWNER + "soft_feedback", this::feedback);
		r.on("/security/get_passport_security", this::safety);
		r.on("/security/mobile_validate_i", this::mobileCode);
		r.on("/security/mobile_validate_ii", this::bindMobile);
	}

	private Object header(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("bSession", false, "state", false, "msg", "登录已失效，请重新登录");
		}
		Map<String, Object> p = profile(user);
		String name = text(p, "nickname").isEmpty() ? text(p, "real_name") : text(p, "nickname");
		int unread = 0;
		for (Map<String, Object> m : store().findAll("messages", "uid", user.get("uid"))) {
			if (same(m.get("isread"), "0")) {
				unread++;
			}
		}
		return obj("bSession", true, "state", true, "data", obj("avatar", text(p, "img"), "owner_sort", name,
				"total", String.valueOf(unread), "isopen", isopen(p)));
	}

	private Object getPush(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false);
		}
		return obj("state", true, "isopen", isopen(profile(user)));
	}

	private Object setPush(Request req) {
		Map<String, Object> user = store().user(req);
		String open = req.get("set_open");
		if (user == null || !("Y".equals(open) || "N".equals(open))) {
			return obj("state", false);
		}
		profile(user).put("isopen", open);
		return obj("state", true);
	}

	private Object profile(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "请先登录");
		}
		Map<String, Object> p = profile(user);
		Map<String, Object> data = obj("real_name", text(p, "real_name"), "account", text(user, "mobile"),
				"nickname", text(p, "nickname"), "sex", text(p, "sex"), "address", text(p, "address"),
				"birthday", text(p, "birthday"), "profession", text(p, "profession"), "fav", text(p, "fav"));
		if (!text(p, "img").isEmpty()) {
			data.put("img", text(p, "img"));
		}
		return obj("state", true, "msg", "", "data", data);
	}

	private Object saveProfile(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "data", "请先登录");
		}
		Map<String, Object> p = profile(user);
		for (String f : new String[] { "img", "nickname", "sex", "real_name", "address", "profession", "fav" }) {
			p.put(f, req.get(f));
		}
		p.put("birthday", req.get("birth"));
		return obj("state", true, "data", "个人资料保存成功");
	}

	private Object feedback(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "请先登录");
		}
		String content = req.get("content").trim();
		if (content.isEmpty()) {
			return obj("state", false, "msg", "反馈内容不能为空");
		}
		store().list("soft_feedback").add(obj("row_id", store().nextId("soft_feedback", "row_id"),
				"uid", text(user, "uid"), "app_id", req.get("app_id"), "content", content,
				"contact", req.get("contact"), "post_time", Store.now()));
		return obj("state", true, "msg", "感谢您的反馈！");
	}

	private Object safety(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "msg", "请先登录");
		}
		String mobile = text(user, "mobile");
		return obj("state", true, "data", obj("mobile_state", mobile.isEmpty() ? "0" : "1", "mobile", mobile));
	}

	private Object mobileCode(Request req) {
		Map<String, Object> user = store().user(req);
		String refused = checkMobile(user, req);
		if (refused != null) {
			return obj("state", false, "message", refused);
		}
		store().newCode(req.get("mobile"));
		return obj("state", true, "message", "验证码已发送，请注意查收");
	}

	private Object bindMobile(Request req) {
		Map<String, Object> user = store().user(req);
		String refused = checkMobile(user, req);
		if (refused == null && !store().useCode(req.get("mobile"), req.get("code"))) {
			refused = "校验码错误";
		}
		if (refused != null) {
			return obj("state", false, "msg", refused);
		}
		user.put("mobile", req.get("mobile"));
		return obj("state", true, "msg", "手机绑定成功");
	}

	/** Why a code or a binding for the number is refused, or null. */
	private String checkMobile(Map<String, Object> user, Request req) {
		String mobile = req.get("mobile");
		if (user == null) {
			return "请先登录";
		}
		if (!text(user, "password").equals(req.get("pwd"))) {
			return "登录密码错误";
		}
		if (!mobile.matches("1[3-9]\\d{9}")) {
			return "手机号码格式不正确";
		}
		if (mobile.equals(text(user, "mobile"))) {
			return "该手机号已是您的绑定手机";
		}
		if (store().find("users", "mobile", mobile) != null) {
			return "该手机号已被其他账号绑定";
		}
		return null;
	}

	// ---- helpers ----

	/** The user's profile row (made when the user has none). */
	private Map<String, Object> profile(Map<String, Object> user) {
		Map<String, Object> p = store().find("profiles", "uid", user.get("uid"));
		if (p == null) {
			p = obj("uid", text(user, "uid"));
			store().list("profiles").add(p);
		}
		return p;
	}

	private static String isopen(Map<String, Object> p) {
		return "N".equals(text(p, "isopen")) ? "N" : "Y";
	}
}
