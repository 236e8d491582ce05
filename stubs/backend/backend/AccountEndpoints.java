/*
 * Part of the backend stand-in (tests and start command only): the account and profile endpoints
 * (registration, phone binding, passwords, majors, schools, profile edits), each answering from the
 * backend's state and the request, with the fields the app reads.
 */
package backend;

import static backend.Backend.envelope;
import static backend.Endpoints.find;
import static backend.Endpoints.smsCodes;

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

		b.route("Mine/editData", r -> {
			for (String key : PROFILE) {
				if (r.get(key) != null) {
					r.user.put(key, r.get(key));
				}
			}
			return envelope(1, "修改成功", "");
		});
	}

	/** Whether the request's verify is the SMS code sent to its telphone; a right code is used up. */
	private static boolean codeOk(Backend.Request r) {
		String phone = r.get("telphone");
		String code = phone == null ? null : smsCodes.get(phone);
		if (code == null || !code.equals(r.get("verify"))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	/** Logs the user in (a new token) and answers the user's row as the app saves it. */
	private static JSONObject login(JSONObject u) throws Exception {
		u.put("token", Long.toHexString(Endpoints.RANDOM.nextLong()))
				.put("last_login_time", String.valueOf(System.currentTimeMillis() / 1000));
		return new JSONObject(u.toString());
	}
}
