/*
 * Part of the backend stand-in (tests and start command only): the endpoints the app calls, each
 * answering from the backend's state and the request, with the fields the app reads.
 */
package backend;

import static backend.Backend.envelope;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Endpoints {

	static final SecureRandom RANDOM = new SecureRandom();
	private static final String WX_APPID = "wx6e2c1a9d3b5f7e10", WX_PARTNER = "1490012345", WX_KEY = "campus-pay-key";

	/** The SMS codes sent, by phone number; a code is used up by a successful login. */
	public static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();

	static void install(final Backend b) {
		final JSONObject db = b.db;

		b.route("Register/sendCode", r -> {
			String phone = r.get("telphone");
			if (phone == null || phone.isEmpty()) {
				return envelope(0, "请输入手机号", "");
			}
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			smsCodes.put(phone, code);
			System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
			return envelope(1, "验证码已发送", "");
		});

		b.route("Register/telLogin", r -> {
			if (!AccountEndpoints.codeOk(r)) {
				return envelope(0, "验证码错误", "");
			}
			JSONObject u = find(db.getJSONArray("users"), "telphone", r.get("telphone"));
			if (u == null) {
				u = newUser(db, r.get("telphone"));
			}
			JSONObject data = AccountEndpoints.login(u)
					.put("sch_name", name(db.getJSONArray("schools"), u.getString("school_id"), "sch_name"));
			return envelope(1, "登录成功", data);
		});

		b.route("Users/getMajors", r -> envelope(1, "获取成功", db.getJSONArray("majors")));

		b.route("Index/banners", r -> envelope(1, "获取成功", db.getJSONArray("banners")));

		b.route("Index/getHomeList", r -> {
			JSONObject lists = db.getJSONObject("homeLists");
			JSONArray hot = new JSONArray();
			JSONArray posts = db.getJSONArray("posts");
			for (int i = 0; i < posts.length(); i++) {
				JSONObject p = posts.getJSONObject(i);
				if ("1".equals(p.getString("is_hot"))) {
					hot.put(new JSONObject().put("id", p.getInt("id")).put("post_title", p.getString("post_title")));
				}
			}
			JSONObject data = new JSONObject().put("hotData", hot);
			for (String key : new String[] { "fileData", "classData", "bookData" }) {
				data.put(key, goods(db, lists.getJSONArray(key)));
			}
			return envelope(1, "获取成功", data);
		});

		b.route("Msg/getNewMsg", r -> {
			int count = 0;
			JSONArray msgs = db.getJSONArray("messages");
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject m = msgs.getJSONObject(i);
				if (m.getInt("to_uid") == r.user.getInt("id") && "0".equals(m.getString("is_read"))) {
					count++;
				}
			}
			return envelope(1, "获取成功", new JSONObject().put("msgCount", count));
		});

		// newest first, from the reader's school; the class circle (5) only from the reader's class
		b.route("Find/postsList", r -> {
			String keyword = r.get("keyword"), type = r.get("post_type");
			return Backend.page(FindEndpoints.posts(db, p -> {
				JSONObject author = find(db.getJSONArray("users"), "id", p.getInt("cuid"));
				return p.getString("post_type").equals(type)
						&& (keyword == null || p.getString("post_title").contains(keyword))
						&& author.getString("school_id").equals(r.user.getString("school_id"))
						&& (!"5".equals(type) || author.getString("class_id").equals(r.user.getString("class_id")));
			}), r.getInt("page", 0), 10);
		});

		b.route("Find/addPosts", r -> {
			String title = r.get("post_title"), contents = r.get("post_contents");
			if (title == null || title.isEmpty() || contents == null || contents.isEmpty()) {
				return envelope(0, "标题和内容不能为空", "");
			}
			JSONArray posts = db.getJSONArray("posts");
			String password = r.get("view_password");
			posts.put(new JSONObject().put("id", posts.length() + 1).put("post_type", r.get("post_type"))
					.put("cuid", r.user.getInt("id")).put("post_title", title).put("post_contents", contents)
					.put("post_images", "").put("ctime", now())
					.put("comments_count", "0").put("is_top", "0").put("is_hot", "0")
					.put("view_password", password == null ? "" : password));
			return envelope(1, "发布成功", "");
		});

		b.route("Donations/getFrontCover", r -> envelope(1, "获取成功", db.getJSONObject("donationCover")));

		b.route("Goods/getCategories", r -> envelope(1, "获取成功", db.getJSONArray("categories")));

		b.route("Goods/getColumnsList", r -> {
			JSONArray out = new JSONArray();
			JSONArray columns = db.getJSONArray("columns");
			for (int i = 0; i < columns.length(); i++) {
				JSONObject c = columns.getJSONObject(i);
				out.put(new JSONObject().put("column_name", c.getString("column_name"))
						.put("column_desc", c.getString("column_desc")).put("goodsList", goods(db, c.getJSONArray("goods"))));
			}
			return envelope(1, "获取成功", out);
		});

		b.route("Mine/getInformation", r -> {
			JSONObject u = r.user;
			JSONObject data = new JSONObject();
			for (String key : new String[] { "nickname", "avatar", "sex", "school_id", "class_id", "class_name", "address" }) {
				data.put(key, u.getString(key));
			}
			data.put("school_name", name(db.getJSONArray("schools"), u.getString("school_id"), "sch_name"));
			data.put("major_name", name(db.getJSONArray("majors"), u.getString("major_id"), "major_name"));
			return envelope(1, "获取成功", data);
		});

		AccountEndpoints.install(b);
		MineEndpoints.install(b);
		CourseEndpoints.install(b);
		LendEndpoints.install(b);
		PostEndpoints.install(b);
		FindEndpoints.install(b);
		ShopEndpoints.install(b);
	}

	/** A new user with this phone, added to the users table: no major, school, password or deposit yet. */
	public static JSONObject newUser(JSONObject db, String phone) throws Exception {
		JSONArray users = db.getJSONArray("users");
		String now = now();
		JSONObject u = new JSONObject().put("id", users.length() + 1).put("token", "").put("telphone", phone)
				.put("user_type", 1).put("username", phone).put("nickname", phone).put("open_id", "").put("avatar", "")
				.put("sex", "0").put("school_id", "0").put("class_id", "0").put("class_name", "").put("reg_time", now)
				.put("last_login_time", now).put("major_id", "0").put("address", "").put("password", "")
				.put("deposit", "0.00").put("card_number", "");
		users.put(u);
		return u;
	}

	/**
	 * What a payment endpoint answers for a new unpaid order: WeChat's app pay parameters (signed as WeChat
	 * signs them) or Alipay's order string, as the app hands them to the pay SDK.
	 */
	static JSONObject payAnswer(boolean wx, String sn, String amount, String subject) throws Exception {
		if (!wx) {
			return envelope(1, "下单成功", "out_trade_no=" + sn + "&total_amount=" + amount + "&subject=" + subject);
		}
		String now = now();
		JSONObject pay = new JSONObject().put("appid", WX_APPID).put("partnerid", WX_PARTNER).put("prepayid", "wx" + sn)
				.put("noncestr", Long.toHexString(RANDOM.nextLong())).put("timestamp", now).put("order_sn", sn);
		String signed = "appid=" + WX_APPID + "&noncestr=" + pay.getString("noncestr") + "&package=Sign=WXPay&partnerid="
				+ WX_PARTNER + "&prepayid=" + pay.getString("prepayid") + "&timestamp=" + now + "&key=" + WX_KEY;
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
		return envelope(1, "下单成功", pay.put("sign", String.format(Locale.ROOT, "%032X", new BigInteger(1, md5))));
	}

	/** A new unpaid order of this user, added to the orders table; the caller adds what else it shows. */
	static JSONObject newOrder(JSONObject db, JSONObject user, String resType, Object dataId, String amount,
			String payType) throws Exception {
		JSONArray orders = db.getJSONArray("orders");
		int id = nextId(orders);
		JSONObject o = new JSONObject().put("id", id).put("order_sn", now() + String.format(Locale.ROOT, "%04d", id))
				.put("uid", user.getInt("id")).put("res_type", resType).put("data_id", dataId).put("amount", amount)
				.put("pay_type", payType).put("status", "0").put("ctime", now());
		orders.put(o);
		return o;
	}

	/** Now, in Unix seconds as the app's times are. */
	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The id after the largest in these rows. */
	static int nextId(JSONArray rows) throws Exception {
		int max = 0;
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, rows.getJSONObject(i).getInt("id"));
		}
		return max + 1;
	}

	/** The goods with these ids, with the fields the book lists read. */
	static JSONArray goods(JSONObject db, JSONArray ids) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject g = find(db.getJSONArray("goods"), "id", ids.getInt(i));
			out.put(new JSONObject().put("id", g.getInt("id")).put("cover_pic", g.getString("cover_pic"))
					.put("goods_name", g.getString("goods_name")).put("price", g.getDouble("price"))
					.put("author", g.getString("author")));
		}
		return out;
	}

	/** The first row whose key has this value (compared as text), or null. */
	public static JSONObject find(JSONArray rows, String key, Object value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.getString(key).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The name field of the row with this id, or "" when there is none. */
	static String name(JSONArray rows, String id, String field) throws Exception {
		JSONObject row = find(rows, "id", id);
		return row == null ? "" : row.getString(field);
	}
}
