/*
 * Part of the backend stand-in (tests and start command only): the Mine endpoints of the settings
 * screens, answering from the backend's state and the request.
 */
package backend;

import static backend.Backend.envelope;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineEndpoints {

	static void install(final Backend b) {
		final JSONObject db = b.db;

		b.route("Mine/addfeedback", r -> {
			String content = r.get("content");
			if (content == null || content.trim().isEmpty()) {
				return envelope(0, "请输入反馈内容", "");
			}
			JSONArray feedback = db.getJSONArray("feedback");
			feedback.put(new JSONObject().put("id", feedback.length() + 1).put("uid", r.user.getInt("id"))
					.put("content", content).put("ctime", Endpoints.now()));
			return envelope(1, "感谢您的反馈", "");
		});
	}
}
