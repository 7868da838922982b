// The stand-in backend, area "home": the 知之 tab - its categories (owner.php
// zhizhi_page_type), the articles of a category (get_article), the hot search words
// (get_nav_keyword), the search over merchants, owner posts, articles and shop goods (search_msg)
// and the recommendations shown when a search finds nothing (recommend_content).
//
// Seed keys: zhizhi_categories (type "1" = on the grid by default; cid "" = a web page at url),
// articles (per cid; pic is JSON text of an array of urls; city "" = every city), hot_keywords,
// search_recommend (type and row_id of the rows to recommend). Search results come from the
// merchants and owner_posts (approved posts only, state "2") and the shop_goods; a merchant's,
// post's or good's city is its community's, its app_id the community's.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Store.obj;
import static standin.Store.pick;
import static standin.Store.same;
import static standin.Store.text;

public final class Home implements Routes.Area {

	private static final String OWNER = "/api/owner.php?method=";

	private Store store() {
		return StandIn.store();
	}

	@Override
	public void register(Routes r) {
		r.on(OWNER + "zhizhi_page_type", this::categories);
		r.on(OWNER + "get_article", this::articles);
		r.on(OWNER + "get_nav_keyword", this::hotKeywords);
		r.on(OWNER + "search_msg", this::search);
		r.on(OWNER + "recommend_content", this::recommend);
	}

	private Object categories(Request req) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> c : store().list("zhizhi_categories")) {
			data.add(pick(c, "type", "cid", "url", "title", "pic"));
		}
		return obj("state", true, "data", data);
	}

	private Object articles(Request req) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> a : store().findAll("articles", "cid", req.get("cid"))) {
			if (inCity(text(a, "city"), req.get("city"))) {
				rows.add(a);
			}
		}
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> a : Circle.page(rows, req)) {
			data.add(pick(a, "row_id", "show_type", "title", "desc", "is_spread", "pic", "content", "url"));
		}
		return obj("state", true, "data", data);
	}

	private Object hotKeywords(Request req) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> k : store().list("hot_keywords")) {
			data.add(pick(k, "row_id", "title"));
		}
		return obj("state", true, "data", data);
	}

	// ---- search ----

	/** Rows whose name holds the word k (nothing for an empty word), in the city sent. */
	private Object search(Request req) {
		String k = req.get("k").trim();
		String city = req.get("city_name");
		List<Object> data = new ArrayList<>();
		if (!k.isEmpty()) {
			for (String type : new String[] { "1", "2", "3", "4" }) {
				for (Map<String, Object> row : rows(type)) {
					Map<String, Object> hit = result(type, row, city);
					if (hit != null && text(hit, "name").contains(k)) {
						data.add(hit);
					}
				}
			}
		}
		return obj("state", true, "data", data);
	}

	private Object recommend(Request req) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> r : store().list("search_recommend")) {
			String type = text(r, "type");
			for (Map<String, Object> row : rows(type)) {
				if (same(row.get(idField(type)), r.get("row_id"))) {
					Map<String, Object> hit = result(type, row, req.get("city_name"));
					if (hit != null) {
						data.add(hit);
					}
				}
			}
		}
		return obj("state", true, "data", data);
	}

	/** type 1 商圈, 2 邻里买卖(业主圈), 3 新闻, 4 小区即送 */
	private List<Map<String, Object>> rows(String type) {
		switch (type) {
		case "1":
			return store().list("merchants");
		case "2":
			return store().findAll("owner_posts", "state", "2");
		case "3":
			return store().list("articles");
		case "4":
			return store().list("shop_goods");
		default:
			return new ArrayList<>();
		}
	}

	private static String idField(String type) {
		return "1".equals(type) || "2".equals(type) ? "sq_id" : "3".equals(type) ? "row_id" : "pid";
	}

	/** One result row as search_msg answers it, or null when the row is not in the city. */
	private Map<String, Object> result(String type, Map<String, Object> row, String city) {
		Map<String, Object> hit = obj("type", type, "row_id", text(row, idField(type)), "app_id", "",
				"name", "", "content", "", "desc", "", "price", "", "sell_num", "", "storage", "", "pic", "");
		if ("3".equals(type)) {
			if (!inCity(text(row, "city"), city)) {
				return null;
			}
			hit.put("name", text(row, "title"));
			hit.put("desc", text(row, "desc"));
			hit.put("content", text(row, "content"));
			return hit;
		}
		Map<String, Object> community = null;
		for (Map<String, Object> c : store().list("communities")) {
			if (same(c.get("corp_id"), row.get("corp_id")) && same(c.get("community_id"), row.get("community_id"))) {
				community = c;
			}
		}
		Map<String, Object> cityRow = community == null ? null : store().find("cities", "city_id", community.get("city_id"));
		if (!inCity(text(cityRow, "city_name"), city)) {
			return null;
		}
		hit.put("app_id", text(community, "app_id"));
		if ("1".equals(type)) {
			hit.put("name", text(row, "name"));
			hit.put("desc", text(row, "desc"));
		} else if ("2".equals(type)) {
			hit.put("name", text(row, "title"));
			hit.put("desc", text(row, "content"));
		} else {
			hit.put("name", text(row, "pname"));
			hit.put("price", text(row, "discount_price").isEmpty() ? text(row, "price") : text(row, "discount_price"));
			hit.put("storage", text(row, "storage"));
			hit.put("sell_num", String.valueOf(sold(text(row, "pid"))));
			hit.put("pic", Json.write(obj("value", text(row, "img"))));
		}
		return hit;
	}

	/** How many of the good the orders of the shop hold (cancelled ones, state 8, left out). */
	@SuppressWarnings("unchecked")
	private int sold(String pid) {
		int n = 0;
		for (Map<String, Object> o : store().list("shop_orders")) {
			if (same(o.get("order_state"), "8") || !(o.get("goods") instanceof List)) {
				continue;
			}
			for (Map<String, Object> g : (List<Map<String, Object>>) o.get("goods")) {
				if (same(g.get("pid"), pid)) {
					try {
						n += Integer.parseInt(text(g, "number"));
					} catch (NumberFormatException e) {
						// not a number: not counted
					}
				}
			}
		}
		return n;
	}

	/** A row's city matches when either is empty ("市" of the row's city is left out). */
	private static boolean inCity(String rowCity, String city) {
		rowCity = rowCity.replace("市", "").trim();
		city = city == null ? "" : city.replace("市", "").trim();
		return rowCity.isEmpty() || city.isEmpty() || rowCity.equals(city);
	}
}
