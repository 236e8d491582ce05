/*
 * Part of the backend stand-in (tests and start command only): the endpoints of campus events,
 * messages, the home search, book swap and posts, and of the user's own posts and events, each
 * answering from the backend's state and the request, with the fields the app reads.
 */
package backend;

import static backend.Backend.envelope;
import static backend.Backend.page;
import static backend.Endpoints.find;
import static backend.Endpoints.name;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostEndpoints {

	static void install(final Backend b) {
		final JSONObject db = b.db;

		b.route("Index/getPostsType", r -> envelope(1, "获取成功", db.getJSONArray("postTypes")));

		b.route("Find/bookPostsList", r -> page(posts(db, r.get("post_type"), null, r.get("keyword")), r.getInt("page", 0), 10));

		b.route("Mine/getMyPostsList", r -> page(posts(db, r.get("post_type"), r.user.get("id"), null), r.getInt("page", 0), 10));

		b.route("Find/postsInfo", r -> {
			JSONObject p = find(db.getJSONArray("posts"), "id", r.get("post_id"));
			if (p == null) {
				return envelope(0, "帖子不存在", "");
			}
			JSONArray out = new JSONArray();
			JSONArray comments = db.getJSONArray("comments");
			for (int i = 0; i < comments.length(); i++) {
				JSONObject c = comments.getJSONObject(i);
				if (c.getInt("post_id") == p.getInt("id")) {
					JSONObject u = find(db.getJSONArray("users"), "id", c.get("user_id"));
					JSONObject to = find(db.getJSONArray("users"), "id", c.getString("parent_user_id"));
					out.put(new JSONObject(c.toString()).put("user_name", u.getString("nickname")).put("avatar", u.getString("avatar"))
							.put("major_name", name(db.getJSONArray("majors"), u.getString("major_id"), "major_name"))
							.put("parent_user_name", to == null ? "" : to.getString("nickname")));
				}
			}
			return envelope(1, "获取成功", FindEndpoints.withAuthor(db, p).put("commentData", out));
		});

		// a comment or a reply; the review screens send the same through Review/addComment
		Backend.Endpoint comment = r -> {
			JSONObject p = find(db.getJSONArray("posts"), "id", r.get("post_id"));
			String content = r.get("content"), toUser = r.get("parent_user_id");
			if (p == null || content == null || content.isEmpty()) {
				return envelope(0, "评论内容不能为空", "");
			}
			toUser = toUser == null ? "" : toUser;
			JSONArray comments = db.getJSONArray("comments");
			String now = Endpoints.now();
			comments.put(new JSONObject().put("id", comments.length() + 1).put("post_id", p.getInt("id"))
					.put("user_id", r.user.getInt("id")).put("parent_id", r.get("parent_id") == null ? "0" : r.get("parent_id"))
					.put("parent_user_id", toUser).put("content", content).put("ctime", now));
			p.put("comments_count", String.valueOf(p.getInt("comments_count") + 1));
			// the one answered hears of it: the comment's author for a reply, else the post's author
			String to = toUser.isEmpty() ? p.getString("cuid") : toUser;
			if (!to.equals(r.user.getString("id"))) {
				JSONArray msgs = db.getJSONArray("messages");
				msgs.put(new JSONObject().put("id", msgs.length() + 1).put("to_uid", Integer.parseInt(to))
						.put("from_uid", r.user.getInt("id")).put("post_id", p.getInt("id")).put("msg_content", content)
						.put("send_time", now).put("is_read", "0"));
			}
			return envelope(1, "评论成功", "");
		};
		b.route("Find/postsComment", comment);
		b.route("Review/addComment", comment);

		b.route("Msg/getMsgList", r -> {
			JSONArray out = new JSONArray();
			JSONArray msgs = db.getJSONArray("messages");
			// newest first
			for (int i = msgs.length() - 1; i >= 0; i--) {
				JSONObject m = msgs.getJSONObject(i);
				if (m.getInt("to_uid") != r.user.getInt("id")) {
					continue;
				}
				// from_uid 0 is the system; such a message refers to no post
				JSONObject from = find(db.getJSONArray("users"), "id", m.get("from_uid"));
				JSONObject p = find(db.getJSONArray("posts"), "id", m.get("post_id"));
				out.put(new JSONObject().put("id", m.getInt("id")).put("from_uid", m.getInt("from_uid"))
						.put("nickname", from == null ? "系统消息" : from.getString("nickname"))
						.put("avatar", from == null ? "" : from.getString("avatar")).put("send_time", m.getString("send_time"))
						.put("msg_content", m.getString("msg_content")).put("post_id", m.getString("post_id"))
						.put("post_title", p == null ? "" : p.getString("post_title"))
						.put("view_password", p == null ? "" : p.getString("view_password")));
			}
			JSONObject answer = page(out, r.getInt("page", 0), 10);
			// what a page shows is read
			JSONArray shown = answer.getJSONArray("data");
			for (int i = 0; i < shown.length(); i++) {
				find(msgs, "id", shown.getJSONObject(i).getInt("id")).put("is_read", "1");
			}
			return answer;
		});

		b.route("Activities/activitiesList", r -> page(events(db, r.user, false), r.getInt("page", 0), 10));

		b.route("Mine/getMyActivitiesList", r -> page(events(db, r.user, true), r.getInt("page", 0), 10));

		b.route("Activities/activitiesDetails", r -> {
			JSONObject e = find(db.getJSONArray("events"), "id", r.get("act_id"));
			return e == null ? envelope(0, "活动不存在", "") : envelope(1, "获取成功", event(e, r.user));
		});

		b.route("Activities/activitiesApplies", r -> signUp(db, r, false));

		// A paid sign-up: the order waits for its payment, so the event counts it only once paid.
		b.route("Activities/activitiesOrder", r -> signUp(db, r, true));

		b.route("Home/getSearchList", r -> {
			String k = r.get("keyword") == null ? "" : r.get("keyword");
			JSONArray goods = new JSONArray(), acts = new JSONArray(), classes = new JSONArray();
			JSONArray all = db.getJSONArray("goods");
			for (int i = 0; i < all.length(); i++) {
				JSONObject g = all.getJSONObject(i);
				if (g.getString("goods_name").contains(k)) {
					goods.put(new JSONObject().put("id", g.getInt("id")).put("goods_name", g.getString("goods_name"))
							.put("cover_pic", g.getString("cover_pic")));
				}
			}
			all = db.getJSONArray("events");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("act_title").contains(k)) {
					acts.put(event(all.getJSONObject(i), r.user));
				}
			}
			all = db.getJSONArray("classes");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("clas_title").contains(k)) {
					classes.put(all.getJSONObject(i));
				}
			}
			boolean none = goods.length() + acts.length() + classes.length() == 0;
			return envelope(1, none ? "暂无数据" : "获取成功",
					new JSONObject().put("goodsData", goods).put("activitiesData", acts).put("classesData", classes));
		});
	}

	/**
	 * The posts of this type, by this author and with this word in the title when those are given,
	 * newest first, each with its author's name, avatar and major.
	 */
	static JSONArray posts(JSONObject db, String type, Object cuid, String keyword) throws Exception {
		return FindEndpoints.posts(db, p -> p.getString("post_type").equals(type)
				&& (cuid == null || p.getString("cuid").equals(cuid.toString()))
				&& (keyword == null || p.getString("post_title").contains(keyword)));
	}

	/** The events (only those the user signed up for, when mine), as event() gives them. */
	private static JSONArray events(JSONObject db, JSONObject user, boolean mine) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray events = db.getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = event(events.getJSONObject(i), user);
			if (!mine || e.getInt("applies_status") == 1) {
				out.put(e);
			}
		}
		return out;
	}

	/** An event as the lists and the details read it, with its sign-ups counted, and the user's own. */
	private static JSONObject event(JSONObject e, JSONObject user) throws Exception {
		int registered = 0, mine = 0;
		JSONArray signups = e.getJSONArray("signups");
		for (int i = 0; i < signups.length(); i++) {
			JSONObject s = signups.getJSONObject(i);
			registered += s.getInt("buy_number");
			mine += s.getInt("uid") == user.getInt("id") ? s.getInt("buy_number") : 0;
		}
		JSONObject out = new JSONObject(e.toString());
		out.remove("signups");
		return out.put("number_registed", registered).put("is_join", mine > 0 ? "1" : "0").put("applies_status", mine > 0 ? 1 : 0)
				.put("buy_number", String.valueOf(mine));
	}

	/**
	 * Signs the user up for buy_number people: free events at once; paid ones (ordered) get an unpaid
	 * order and its payment request, WeChat's or Alipay's by pay_type.
	 */
	private static JSONObject signUp(JSONObject db, Backend.Request r, boolean ordered) throws Exception {
		JSONObject e = find(db.getJSONArray("events"), "id", r.get("act_id"));
		int n = r.getInt("buy_number", 1);
		String refused = refused(e, r.user, n);
		if (refused != null) {
			return envelope(0, refused, "");
		}
		if (!ordered) {
			if (!e.getString("apply_fee").equals("0.00")) {
				return envelope(0, "请先支付报名费", "");
			}
			e.getJSONArray("signups").put(new JSONObject().put("uid", r.user.getInt("id")).put("buy_number", n));
			return envelope(1, "报名成功", "");
		}
		String amount = String.format("%.2f", e.getDouble("apply_fee") * n);
		String payType = "2".equals(r.get("pay_type")) ? "2" : "1";
		JSONObject o = Endpoints.newOrder(db, r.user, "2", e.getInt("id"), amount, payType).put("buy_number", n);
		return Endpoints.payAnswer(payType.equals("1"), o.getString("order_sn"), amount, e.getString("act_title"));
	}

	/** Why this user may not sign up n people for the event, or null when they may. */
	private static String refused(JSONObject e, JSONObject user, int n) throws Exception {
		if (e == null) {
			return "活动不存在";
		}
		JSONObject ev = event(e, user);
		if (System.currentTimeMillis() / 1000 >= e.getLong("last_time")) {
			return "报名已截止";
		}
		if (ev.getInt("applies_status") == 1) {
			return "您已报名";
		}
		return n > ev.getInt("number_limit") - ev.getInt("number_registed") ? "活动人数已报满" : null;
	}
}
