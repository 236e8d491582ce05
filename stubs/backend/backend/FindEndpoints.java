/*
 * Part of the backend stand-in (tests and start command only): the Find area's endpoints (recommended
 * posts, my reviews, book-donation campaigns), each answering from the backend's state and the request,
 * with the fields the app reads.
 */
package backend;

import static backend.Backend.envelope;
import static backend.Endpoints.find;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindEndpoints {

	/** The post type of reviews (读后感); 5 is the class circle, 6 book swaps, 7 the school circle. */
	static final String REVIEW = "4";

	static void install(final Backend b) {
		final JSONObject db = b.db;

		b.route("Find/getRecommendList", r -> Backend.page(posts(db, p -> "1".equals(p.getString("is_hot"))),
				r.getInt("page", 0), 10));

		b.route("Mine/myReviewList", r -> Backend.page(posts(db, p -> REVIEW.equals(p.getString("post_type"))
				&& p.getInt("cuid") == r.user.getInt("id")), r.getInt("page", 0), 10));

		// two campaigns a page, newest first
		b.route("Donations/getDonationsList", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = db.getJSONArray("donations");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject d = all.getJSONObject(i);
				out.put(new JSONObject().put("id", d.getInt("id")).put("don_title", d.getString("don_title"))
						.put("don_images", d.getString("don_images")).put("don_intro", d.getString("don_intro")));
			}
			return Backend.page(out, r.getInt("page", 0), 2);
		});

		b.route("Donations/getDonationsInfo", r -> {
			JSONObject d = find(db.getJSONArray("donations"), "id", r.get("donations_id"));
			if (d == null) {
				return envelope(0, "活动不存在", "");
			}
			return envelope(1, "获取成功", new JSONObject().put("don_title", d.getString("don_title"))
					.put("don_images", d.getString("don_images")).put("book_list_url", d.getString("book_list_url")));
		});

		b.route("Donations/addDonations", r -> {
			JSONObject d = find(db.getJSONArray("donations"), "id", r.get("donations_id"));
			String books = r.get("book_list");
			if (d == null) {
				return envelope(0, "活动不存在", "");
			}
			if (books == null || books.trim().isEmpty()) {
				return envelope(0, "请填写要捐赠的书单", "");
			}
			d.getJSONArray("gifts").put(new JSONObject().put("uid", r.user.getInt("id")).put("book_list", books)
					.put("ctime", Endpoints.now()));
			return envelope(1, "捐赠成功", "");
		});
	}

	/** Which posts a list holds. */
	interface Filter {
		boolean holds(JSONObject post) throws Exception;
	}

	/** The posts the filter holds, newest first, each with its author. */
	static JSONArray posts(JSONObject db, Filter f) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray posts = db.getJSONArray("posts");
		for (int i = posts.length() - 1; i >= 0; i--) {
			if (f.holds(posts.getJSONObject(i))) {
				out.put(withAuthor(db, posts.getJSONObject(i)));
			}
		}
		return out;
	}

	/** A copy of the post with its author's name, avatar, class and major, as the post lists read them. */
	static JSONObject withAuthor(JSONObject db, JSONObject p) throws Exception {
		JSONObject author = find(db.getJSONArray("users"), "id", p.getInt("cuid"));
		return new JSONObject(p.toString()).put("nickname", author.getString("nickname"))
				.put("avatar", author.getString("avatar")).put("class_name", author.getString("class_name"))
				.put("major_name", Endpoints.name(db.getJSONArray("majors"), author.getString("major_id"), "major_name"));
	}
}
