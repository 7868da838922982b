// The stand-in backend, area "start": the life tab's page (owner.php home_life_page:
// banners, logo and which services the property has opened) and the notice badges
// (owner.php notice_remind_page), whatever the host.
//
// Seed keys: life_pages (per community: banner [{image,url}], access {mutual, notice, bm, repair,
// property, park, report: "1" open}, logo ("" none)), remind_marks (per user and community: the
// comma lists of repair and complaint records with new replies, "repaire"/"feedback", and of
// house records with news, "house"). The notice count is the community's notices the user has
// not read (notices/notice_reads); the fee count is the user's unread property
// messages, listed per house of the corp.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Store.obj;
import static standin.Store.same;
import static standin.Store.text;

public final class Start implements Routes.Area {

	private static final String OWNER = "/api/owner.php?method=";

	private Store store() {
		return StandIn.store();
	}

	@Override
	public void register(Routes r) {
		r.on(OWNER + "home_life_page", this::lifePage);
		r.on(OWNER + "notice_remind_page", this::remind);
	}

	private Object lifePage(Request req) {
		Map<String, Object> page = null;
		for (Map<String, Object> p : store().list("life_pages")) {
			if (same(p.get("corp_id"), req.get("corp_id")) && same(p.get("community_id"), req.get("community_id"))) {
				page = p;
			}
		}
		if (page == null) {
			return obj("state", false, "errMsg", "该小区暂未开通");
		}
		Object banner = page.get("banner");
		boolean hasBanner = banner instanceof List && !((List<?>) banner).isEmpty();
		String logo = text(page, "logo");
		return obj("state", true, "errMsg", "", "data", obj(
				"exists_banner", hasBanner ? "Y" : "N",
				"banner", banner == null ? new ArrayList<>() : banner,
				"access", page.get("access"),
				"exists_logo", logo.isEmpty() ? "N" : "Y",
				"logo", logo));
	}

	private Object remind(Request req) {
		Map<String, Object> user = store().user(req);
		if (user == null) {
			return obj("state", false, "errCode", 8, "errMsg", "登录已失效");
		}
		String corp = req.get("corp_id"), community = req.get("community_id");
		// 未读公告
		List<String> noticeIds = new ArrayList<>();
		for (Map<String, Object> n : store().list("notices")) {
			if (same(n.get("corp_id"), corp) && same(n.get("community_id"), community) && !read(user, n)) {
				noticeIds.add(text(n, "row_id"));
			}
		}
		// 报修、投诉的新回复, 房屋消息
		Map<String, Object> marks = null;
		for (Map<String, Object> m : store().findAll("remind_marks", "uid", user.get("uid"))) {
			if (same(m.get("corp_id"), corp) && same(m.get("community_id"), community)) {
				marks = m;
			}
		}
		String repaire = text(marks, "repaire"), feedback = text(marks, "feedback"), house = text(marks, "house");
		// 未读物业费消息, 按房屋
		Object defaults = store().map("fee_config").get("default_house");
		String defaultHouse = defaults instanceof Map ? text((Map<String, Object>) defaults, text(user, "uid")) : "";
		List<Object> feeList = new ArrayList<>();
		int feeNum = 0;
		for (Map<String, Object> h : store().findAll("house_apply", "uid", user.get("uid"))) {
			if (!same(h.get("corp_id"), corp) || !same(h.get("is_verified"), "1")) {
				continue;
			}
			List<String> ids = new ArrayList<>();
			for (Map<String, Object> m : store().findAll("messages", "uid", user.get("uid"))) {
				if (same(m.get("type"), "property") && same(m.get("house_id"), h.get("house_id")) && same(m.get("isread"), "0")) {
					ids.add(text(m, "row_id"));
				}
			}
			feeNum += ids.size();
			feeList.add(obj("house_id", text(h, "house_id"),
					"default_addr", same(h.get("house_id"), defaultHouse) ? "1" : "0", "ids", String.join(",", ids)));
		}
		return obj("state", true, "errCode", 0, "data", obj(
				"notice", obj("num", noticeIds.size(), "ids", String.join(",", noticeIds)),
				"feedback_repaire", obj("num", count(repaire) + count(feedback), "feedback", feedback, "repaire", repaire),
				"house", obj("num", count(house), "ids", house),
				"property", obj("num", feeNum, "list", feeList)));
	}

	private boolean read(Map<String, Object> user, Map<String, Object> notice) {
		for (Map<String, Object> r : store().findAll("notice_reads", "row_id", notice.get("row_id"))) {
			if (same(r.get("uid"), user.get("uid"))) {
				return true;
			}
		}
		return false;
	}

	private static int count(String ids) {
		return ids.isEmpty() ? 0 : ids.split(",").length;
	}
}
