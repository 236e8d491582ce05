/*
 * Part of the backend stand-in (tests and start command only): study materials (documents, their
 * chapters and the goods that unlock them) and the school library (books, their copies by edition,
 * and borrowings), each answering from the backend's state and the request, with the fields the app reads.
 */
package backend;

import static backend.Backend.envelope;

import org.json.JSONArray;
import org.json.JSONObject;

public class LendEndpoints {

	private static final String RETURNED = "已归还", RETURNING = "归还中";

	static void install(final Backend b) {
		final JSONObject db = b.db;

		// The materials screen sends only a page; the library search also sends school_id and keywords.
		b.route("MyFm/getDocumentList", r -> {
			int page = r.getInt("page", 0);
			if (r.get("keywords") == null) {
				JSONArray free = new JSONArray(), bought = new JSONArray();
				JSONArray docs = db.getJSONArray("documents");
				for (int i = 0; i < docs.length(); i++) {
					JSONObject d = docs.getJSONObject(i);
					JSONObject row = new JSONObject();
					for (String key : new String[] { "id", "title", "pic", "publisher" }) {
						row.put(key, d.get(key));
					}
					if ("1".equals(d.getString("is_free"))) {
						free.put(row);
					}
					if (owns(db, r.user, d.getInt("id"))) {
						bought.put(row);
					}
				}
				free = Backend.page(free, page, 2).getJSONArray("data");
				bought = Backend.page(bought, page, 2).getJSONArray("data");
				// the app takes a body without "id" for an empty page
				String msg = free.length() + bought.length() == 0 ? "暂无数据" : "获取成功";
				return envelope(1, msg, new JSONObject().put("free_data", free).put("buy_data", bought));
			}
			String keywords = r.get("keywords");
			JSONArray found = new JSONArray();
			JSONArray books = db.getJSONArray("libraryBooks");
			for (int i = 0; i < books.length(); i++) {
				JSONObject book = books.getJSONObject(i);
				if (book.getString("school_id").equals(r.get("school_id"))
						&& (book.getString("book_name").contains(keywords) || book.getString("author").contains(keywords))) {
					found.put(libraryBook(db, book));
				}
			}
			JSONObject rows = Backend.page(found, page, 10);
			if ("暂无数据".equals(rows.getString("msg"))) {
				return rows;
			}
			JSONObject rules = db.getJSONObject("borrowRules");
			return rows.put("data", new JSONObject().put("borrowData", rows.getJSONArray("data"))
					.put("borrow_deposit", rules.getString("borrow_deposit"))
					.put("deposit_status", Double.parseDouble(r.user.getString("deposit")) > 0 ? "1" : "0")
					.put("borrow_count", held(db, r.user.getInt("id"), "uid")).put("borrow_limit", rules.getInt("borrow_limit")));
		});

		b.route("MyFm/getDocumentSub", r -> {
			JSONArray out = new JSONArray();
			JSONArray subs = db.getJSONArray("documentSubs");
			for (int i = 0; i < subs.length(); i++) {
				JSONObject s = subs.getJSONObject(i);
				if (s.getString("doc_id").equals(r.get("q_id"))) {
					boolean open = "0".equals(s.getString("charge")) || owns(db, r.user, s.getInt("doc_id"));
					out.put(new JSONObject().put("id", s.getInt("id")).put("title", s.getString("title"))
							.put("file_path", s.getString("file_path")).put("is_charge", open ? "1" : "0"));
				}
			}
			return out.length() == 0 ? envelope(1, "暂无数据", out) : envelope(1, "获取成功", out);
		});

		// the goods that unlock a chapter (type 1) or a lesson (type 2)
		b.route("MyFm/goodsList", r -> {
			JSONArray rows = db.getJSONArray("subGoods");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getString("type").equals(r.get("type")) && row.getString("sub_id").equals(r.get("sub_id"))) {
					return envelope(1, "获取成功", Endpoints.goods(db, row.getJSONArray("goods")));
				}
			}
			return envelope(1, "暂无数据", new JSONArray());
		});

		b.route("Borrow/borrow", r -> {
			JSONObject copy = Endpoints.find(db.getJSONArray("bookCopies"), "spec_id", r.get("spec_id"));
			if (copy == null || !copy.getString("book_id").equals(r.get("book_id"))) {
				return envelope(0, "没有这本书", "");
			}
			if (available(db, copy) <= 0) {
				return envelope(0, "该版本已全部借出", "");
			}
			int uid = r.user.getInt("id");
			if (held(db, uid, "uid") >= db.getJSONObject("borrowRules").getInt("borrow_limit")) {
				return envelope(0, "已达到借阅上限", "");
			}
			JSONArray logs = db.getJSONArray("borrowings");
			logs.put(new JSONObject().put("log_id", logs.length() + 1).put("uid", uid).put("book_id", copy.getInt("book_id"))
					.put("spec_id", copy.getInt("spec_id")).put("status", "预借中"));
			return envelope(1, "预借成功", "");
		});

		b.route("Mine/myBorrow", r -> {
			JSONArray out = new JSONArray();
			JSONArray logs = db.getJSONArray("borrowings");
			// newest first
			for (int i = logs.length() - 1; i >= 0; i--) {
				JSONObject log = logs.getJSONObject(i);
				if (log.getInt("uid") == r.user.getInt("id")) {
					JSONObject book = Endpoints.find(db.getJSONArray("libraryBooks"), "id", log.getInt("book_id"));
					JSONObject row = new JSONObject().put("log_id", log.getInt("log_id")).put("status", log.getString("status"));
					for (String key : new String[] { "book_name", "book_cover", "author", "publisher" }) {
						row.put(key, book.getString(key));
					}
					out.put(row);
				}
			}
			return Backend.page(out, r.getInt("page", 0), 10);
		});

		// asks to return the checked books: each must be the user's, held and not yet asked for
		b.route("Mine/borrowStatus", r -> {
			String[] ids = String.valueOf(r.get("log_id")).split(",");
			JSONArray logs = db.getJSONArray("borrowings");
			for (String id : ids) {
				JSONObject log = Endpoints.find(logs, "log_id", id);
				if (log == null || log.getInt("uid") != r.user.getInt("id") || !holds(log) || RETURNING.equals(log.getString("status"))) {
					return envelope(0, "借阅记录不能归还", "");
				}
			}
			for (String id : ids) {
				Endpoints.find(logs, "log_id", id).put("status", RETURNING);
			}
			return envelope(1, "预还成功", "");
		});
	}

	/** A library book with its copies by edition and how many of each can be borrowed now. */
	private static JSONObject libraryBook(JSONObject db, JSONObject book) throws Exception {
		JSONArray specs = new JSONArray();
		int total = 0;
		JSONArray copies = db.getJSONArray("bookCopies");
		for (int i = 0; i < copies.length(); i++) {
			JSONObject c = copies.getJSONObject(i);
			if (c.getInt("book_id") == book.getInt("id")) {
				int free = available(db, c);
				total += free;
				specs.put(new JSONObject().put("spec_id", c.getInt("spec_id")).put("spec_name", c.getString("spec_name"))
						.put("price", c.getDouble("price")).put("stock", String.valueOf(c.getInt("stock")))
						.put("allow_borrow_count", String.valueOf(free)));
			}
		}
		JSONObject out = new JSONObject(book.toString()).put("allow_borrow_count", String.valueOf(total))
				.put("borrow_spec", specs);
		out.remove("school_id");
		return out;
	}

	private static int available(JSONObject db, JSONObject copy) throws Exception {
		return copy.getInt("stock") - held(db, copy.getInt("spec_id"), "spec_id");
	}

	/** How many borrowings with this uid or spec_id still hold a copy. */
	private static int held(JSONObject db, int value, String key) throws Exception {
		int n = 0;
		JSONArray logs = db.getJSONArray("borrowings");
		for (int i = 0; i < logs.length(); i++) {
			if (logs.getJSONObject(i).getInt(key) == value && holds(logs.getJSONObject(i))) {
				n++;
			}
		}
		return n;
	}

	/** A borrowing holds its copy until the library has it back. */
	private static boolean holds(JSONObject log) throws Exception {
		return !RETURNED.equals(log.getString("status"));
	}

	private static boolean owns(JSONObject db, JSONObject user, int docId) throws Exception {
		JSONArray owned = db.getJSONArray("documentOwners");
		for (int i = 0; i < owned.length(); i++) {
			JSONObject o = owned.getJSONObject(i);
			if (o.getInt("uid") == user.getInt("id") && o.getInt("doc_id") == docId) {
				return true;
			}
		}
		return false;
	}

}
