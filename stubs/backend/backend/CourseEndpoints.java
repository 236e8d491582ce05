/*
 * Part of the backend stand-in (tests and start command only): the video lessons, the courses
 * (reading columns and premium classes) and the course orders, each answering from the backend's
 * state and the request, with the fields the app reads.
 */
package backend;

import static backend.Backend.envelope;
import static backend.Endpoints.find;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class CourseEndpoints {


	static void install(final Backend b) {
		final JSONObject db = b.db;

		b.route("MyFm/getLessonList", r -> {
			String uid = r.user.getString("id");
			JSONArray free = new JSONArray(), bought = new JSONArray();
			JSONArray lessons = db.getJSONArray("lessons");
			for (int i = 0; i < lessons.length(); i++) {
				JSONObject l = lessons.getJSONObject(i);
				JSONObject row = new JSONObject().put("id", l.getInt("id")).put("clas_title", l.getString("clas_title"))
						.put("clas_pic", l.getString("clas_pic")).put("reader", l.getString("reader"))
						.put("time", l.getString("time")).put("watch_time", l.getJSONObject("watch_times").optInt(uid, 0));
				if ("1".equals(l.getString("free"))) {
					free.put(row);
				}
				if (bought(l, uid)) {
					bought.put(row);
				}
			}
			int page = r.getInt("page", 0);
			JSONObject data = new JSONObject().put("free_data", slice(free, page)).put("buy_data", slice(bought, page));
			boolean empty = data.getJSONArray("free_data").length() == 0 && data.getJSONArray("buy_data").length() == 0;
			return envelope(1, empty ? "暂无数据" : "获取成功", data);
		});

		b.route("MyFm/getLessonSub", r -> {
			JSONObject l = find(db.getJSONArray("lessons"), "id", r.get("fm_id"));
			if (l == null) {
				return envelope(0, "课程不存在", "");
			}
			JSONArray out = new JSONArray();
			JSONArray videos = l.getJSONArray("videos");
			boolean bought = bought(l, r.user.getString("id"));
			for (int i = 0; i < videos.length(); i++) {
				JSONObject v = new JSONObject(videos.getJSONObject(i).toString());
				// "0": the user has to buy this video first
				v.put("is_charge", "1".equals(v.remove("charge")) && !bought ? "0" : "1");
				out.put(v.put("clas_pic", l.getString("clas_pic")).put("clas_desc", l.getString("clas_desc")));
			}
			JSONArray page = slice(out, r.getInt("page", 0));
			return envelope(1, page.length() == 0 ? "暂无数据" : "获取成功", page);
		});

		b.route("MyFm/updateWatchTime", r -> {
			JSONObject l = find(db.getJSONArray("lessons"), "id", r.get("fm_id"));
			if (l == null) {
				return envelope(0, "课程不存在", "");
			}
			// the furthest point watched, in seconds
			JSONObject times = l.getJSONObject("watch_times");
			String uid = r.user.getString("id");
			times.put(uid, Math.max(times.optInt(uid, 0), r.getInt("time", 0)));
			return envelope(1, "已记录", "");
		});

		b.route("Fm/getJpktInfo", r -> {
			JSONObject c = course(db, r.get("jpkt_id"), 2);
			if (c == null) {
				return envelope(0, "课程不存在", "");
			}
			JSONObject data = new JSONObject();
			for (String key : new String[] { "clas_pic", "clas_title", "author", "price", "publisher", "clas_desc_url" }) {
				data.put(key, c.getString(key));
			}
			return envelope(1, "获取成功", data);
		});

		b.route("Fm/getGdzlInfo", r -> {
			JSONObject c = course(db, r.get("gdzl_id"), 1);
			if (c == null) {
				return envelope(0, "专栏不存在", "");
			}
			return envelope(1, "获取成功", new JSONObject().put("cover_pic", c.getString("clas_pic"))
					.put("goods_name", c.getString("clas_title")).put("author", c.getString("author"))
					.put("publisher", c.getString("publisher")).put("read_plan_url", c.getString("read_plan_url"))
					.put("goods_space", find(db.getJSONArray("goods"), "id", c.getInt("goods_id")).getJSONArray("goods_spec")));
		});

		b.route("Order/createOrder", r -> {
			String type = r.get("res_type"), amount;
			String subject;
			JSONObject c; // what is bought, as My orders shows it
			if ("4".equals(type)) { // a premium class, at its own price
				c = course(db, r.get("data_id"), 2);
				if (c == null) {
					return envelope(0, "课程不存在", "");
				}
				amount = c.getString("price");
				subject = c.getString("clas_title");
			} else if ("5".equals(type)) { // a tip for a lesson, of the amount given
				c = find(db.getJSONArray("lessons"), "id", r.get("data_id"));
				if (c == null) {
					return envelope(0, "课程不存在", "");
				}
				double tip;
				try {
					tip = Double.parseDouble(r.get("amount"));
				} catch (RuntimeException e) {
					tip = 0;
				}
				if (!(tip > 0)) {
					return envelope(0, "金额不正确", "");
				}
				amount = String.format(Locale.ROOT, "%.2f", tip);
				subject = "赞赏 " + c.getString("clas_title");
			} else {
				return envelope(0, "订单类型错误", "");
			}
			boolean wx = !"2".equals(r.get("pay_type"));
			JSONObject o = Endpoints.newOrder(db, r.user, type, r.get("data_id"), amount, wx ? "wxpay" : "alipay")
					.put("spec_id", r.get("spec_id")).put("title", subject).put("pic", c.getString("clas_pic"))
					.put("reader", c.getString("reader"));
			return Endpoints.payAnswer(wx, o.getString("order_sn"), amount, subject);
		});

		b.route("Order/getContactIndo", r -> {
			String sn = r.get("order_sn");
			JSONObject o = sn == null || sn.isEmpty() ? null : find(db.getJSONArray("orders"), "order_sn", sn);
			if (o == null || !o.getString("uid").equals(r.user.getString("id")) || !readingColumn(db, o)) {
				return envelope(0, "订单不存在", "");
			}
			if ("0".equals(o.getString("status"))) {
				return envelope(0, "订单未支付", "");
			}
			return envelope(1, "获取成功", db.getJSONObject("courseContact"));
		});
	}

	private static boolean bought(JSONObject lesson, String uid) throws Exception {
		JSONArray buyers = lesson.getJSONArray("buyers");
		for (int i = 0; i < buyers.length(); i++) {
			if (buyers.getString(i).equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** The course of this type with this id, or null. */
	private static JSONObject course(JSONObject db, String id, int type) throws Exception {
		JSONObject c = find(db.getJSONArray("classes"), "id", id);
		return c != null && c.getInt("clas_type") == type ? c : null;
	}

	/** One page of ten rows. */
	private static JSONArray slice(JSONArray all, int page) throws Exception {
		return Backend.page(all, page, 10).getJSONArray("data");
	}

	/** Whether the order buys a reading column's goods. */
	private static boolean readingColumn(JSONObject db, JSONObject order) throws Exception {
		JSONArray items = order.optJSONArray("goods");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject g = ShopEndpoints.goodsOf(db, items.getJSONObject(i).getString("spec_id"));
			if (g != null && find(db.getJSONArray("classes"), "goods_id", g.getInt("id")) != null) {
				return true;
			}
		}
		return false;
	}
}
