/*
 * Part of the backend stand-in (tests and start command only): the account and profile endpoints
 * (registration, phone binding and change, passwords, majors, schools and classes, profile edits,
 * the avatar upload, the borrowing deposit and its refund), each answering from the backend's state
 * and the request, with the fields the app reads.
 */
package backend;

import static backend.Backend.envelope;
import static backend.Endpoints.find;
import static backend.Endpoints.smsCodes;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountEndpoints {

	/** The profile fields Mine/editData saves, whichever the request carries. */
	private static final String[] PROFILE = { "major_id", "school_id", "class_id", "sex", "nickname", "address",
			"avatar", "card_number" };

	static void install(final Backend b) {
		final JSONObject db = b.db;

		b.route("Register/register", r -> {
			String phone = r.get("telphone");
			if (!codeOk(r)) {
				return envelope(0, "验证码错误", "");
			}
			if (find(db.getJSONArray("users"), "telphone", phone) != null) {
				return envelope(0, "该手机号已注册", "");
			}
			JSONObject u = Endpoints.newUser(db, phone).put("password", r.get("password"));
			return envelope(1, "注册成功", login(u));
		});

		b.route("Register/BindTelphone", r -> {
			JSONObject u = find(db.getJSONArray("users"), "id", r.get("id"));
			JSONObject owner = find(db.getJSONArray("users"), "telphone", r.get("telphone"));
			if (!codeOk(r)) {
				return envelope(0, "验证码错误", "");
			}
			if (u == null || owner != null && owner != u) {
				return envelope(0, u == null ? "用户不存在" : "该手机号已绑定其他账号", "");
			}
			u.put("telphone", r.get("telphone"));
			return envelope(1, "绑定成功", login(u));
		});

		b.route("Register/forgotPassword", r -> {
			JSONObject u = find(db.getJSONArray("users"), "telphone", r.get("telphone"));
			if (!codeOk(r)) {
				return envelope(0, "验证码错误", "");
			}
			if (u == null) {
				return envelope(0, "该手机号未注册", "");
			}
			if (!r.get("password").equals(r.get("confirm"))) {
				return envelope(0, "两次密码不一致", "");
			}
			u.put("password", r.get("password"));
			return envelope(1, "密码重置成功", "");
		});

		b.route("Users/usersAdd", r -> {
			if (find(db.getJSONArray("majors"), "id", r.get("major_id")) == null) {
				return envelope(0, "请选择专业", "");
			}
			r.user.put("major_id", r.get("major_id"));
			return envelope(1, "专业添加成功", "");
		});

		b.route("Mine/getSchool", r -> envelope(1, "获取成功", db.getJSONArray("schools")));

		b.route("Mine/getClass", r -> {
			JSONArray out = new JSONArray();
			JSONArray classes = db.getJSONArray("schoolClasses");
			for (int i = 0; i < classes.length(); i++) {
				JSONObject c = classes.getJSONObject(i);
				if (c.getString("sch_id").equals(r.get("sch_id"))) {
					out.put(new JSONObject().put("id", c.getInt("id")).put("class_name", c.getString("class_name")));
				}
			}
			return out.length() == 0 ? envelope(0, "暂无数据", "") : envelope(1, "获取成功", out);
		});

		b.route("Mine/editData", r -> {
			for (String key : PROFILE) {
				if (r.get(key) != null) {
					r.user.put(key, r.get(key));
				}
			}
			if (r.get("class_id") != null) {
				r.user.put("class_name", Endpoints.name(db.getJSONArray("schoolClasses"), r.get("class_id"), "class_name"));
			}
			return envelope(1, "修改成功", "");
		});

		b.route("Users/editPassword", r -> {
			if (!r.user.getString("password").equals(r.get("oldPassword"))) {
				return envelope(0, "原密码错误", "");
			}
			if (!r.get("password").equals(r.get("confirm"))) {
				return envelope(0, "两次密码不一致", "");
			}
			r.user.put("password", r.get("password"));
			return envelope(1, "密码修改成功", "");
		});

		b.route("Users/upload", r -> {
			byte[] image = r.files.get("image");
			if (image == null) {
				return envelope(0, "请选择图片", "");
			}
			String path = "/img/upload/" + r.user.getInt("id") + "-" + System.nanoTime() + ".jpg";
			b.uploads.put(path, image);
			return envelope(1, "上传成功", "http://edu.example" + path);
		});

		b.route("Mine/editMobile", r -> {
			JSONObject owner = find(db.getJSONArray("users"), "telphone", r.get("telphone"));
			if (!codeOk(r)) {
				return envelope(0, "验证码错误", "");
			}
			if (owner != null && owner != r.user) {
				return envelope(0, "该手机号已被使用", "");
			}
			r.user.put("telphone", r.get("telphone"));
			return envelope(1, "手机号修改成功", "");
		});

		b.route("Users/depositRefund", r -> {
			String deposit = r.user.getString("deposit");
			if (Double.parseDouble(deposit) <= 0) {
				return envelope(0, "没有可退还的押金", "");
			}
			db.getJSONArray("refunds").put(new JSONObject().put("uid", r.user.getInt("id")).put("amount", deposit)
					.put("type", r.get("type")).put("account", r.get("account")).put("nickname", r.get("nickname"))
					.put("bank", r.get("bank") == null ? "" : r.get("bank")));
			r.user.put("deposit", "0.00");
			return envelope(1, "退押金申请已提交", "");
		});

		b.route("Borrow/borrowOrder", r -> {
			if (Double.parseDouble(r.user.getString("deposit")) > 0) {
				return envelope(0, "押金已缴纳", "");
			}
			JSONArray orders = db.getJSONArray("depositOrders");
			String sn = "D" + System.currentTimeMillis() + orders.length();
			String amount = db.getJSONObject("borrowRules").getString("borrow_deposit");
			orders.put(new JSONObject().put("order_sn", sn).put("uid", r.user.getInt("id")).put("amount", amount)
					.put("pay_type", r.get("pay_type")).put("paid", "0"));
			return Endpoints.payAnswer("1".equals(r.get("pay_type")), sn, amount, "借阅押金");
		});
	}

	/** Whether the request's verify is the SMS code sent to its telphone; a right code is used up. */
	static boolean codeOk(Backend.Request r) {
		String phone = r.get("telphone");
		String code = phone == null ? null : smsCodes.get(phone);
		if (code == null || !code.equals(r.get("verify"))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	/** Logs the user in (a new token) and answers the user's row as the app saves it. */
	static JSONObject login(JSONObject u) throws Exception {
		u.put("token", Long.toHexString(Endpoints.RANDOM.nextLong()))
				.put("last_login_time", Endpoints.now());
		return new JSONObject(u.toString());
	}
}
