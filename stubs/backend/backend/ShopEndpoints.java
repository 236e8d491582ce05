/*
 * Part of the backend stand-in (tests and start command only): the shop's endpoints (sub-categories,
 * goods, search, reviews, carts, addresses, paying an order, with the study card checked and charged
 * here) and the user's orders with their delivery steps, each answering from the backend's state and
 * the request, with the fields the app reads.
 */
package backend;

import static backend.Backend.envelope;
import static backend.Endpoints.find;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ShopEndpoints {


	static void install(final Backend b) {
		final JSONObject db = b.db;

		b.route("Goods/getCategoriesSub", r -> {
			JSONArray subs = select(db.getJSONArray("subCategories"), "cat_id", r.get("cat_id"));
			return subs.length() == 0 ? envelope(1, "暂无数据", "") : envelope(1, "获取成功", subs);
		});

		b.route("Goods/getGoodsList", r -> {
			JSONArray ids = new JSONArray();
			JSONArray goods = select(db.getJSONArray("goods"), "sub_id", r.get("cat_id"));
			for (int i = 0; i < goods.length(); i++) {
				ids.put(goods.getJSONObject(i).getInt("id"));
			}
			return page(Endpoints.goods(db, ids), r);
		});

		b.route("Goods/getHotKeywords", r -> {
			JSONArray hot = db.getJSONArray("hotKeywords");
			return hot.length() == 0 ? envelope(1, "暂无数据", new JSONArray()) : envelope(1, "获取成功", hot);
		});

		b.route("Goods/getKeywordsList", r -> {
			JSONArray ids = new JSONArray();
			JSONArray goods = db.getJSONArray("goods");
			String keyword = String.valueOf(r.get("keyword")).toLowerCase(Locale.ROOT);
			for (int i = 0; i < goods.length(); i++) {
				JSONObject g = goods.getJSONObject(i);
				if ((g.getString("goods_name") + " " + g.getString("author")).toLowerCase(Locale.ROOT).contains(keyword)) {
					ids.put(g.getInt("id"));
				}
			}
			return page(Endpoints.goods(db, ids), r);
		});

		b.route("Goods/getGoodsInfo", r -> {
			JSONObject g = find(db.getJSONArray("goods"), "id", r.get("goods_id"));
			if (g == null) {
				return envelope(0, "商品不存在", "");
			}
			JSONArray comments = comments(db, g.getString("id"));
			JSONArray latest = new JSONArray();
			int sum = 0;
			for (int i = 0; i < comments.length(); i++) {
				sum += comments.getJSONObject(i).getInt("rank");
				if (i < 3) {
					latest.put(comments.get(i));
				}
			}
			return envelope(1, "获取成功", new JSONObject(g.toString()).put("commentsData", latest)
					.put("grades", comments.length() == 0 ? 0 : Math.round((float) sum / comments.length())));
		});

		b.route("Goods/getCommentsInfo", r -> page(comments(db, r.get("goods_id")), r));

		b.route("Goods/addComment", r -> {
			if (find(db.getJSONArray("goods"), "id", r.get("goods_id")) == null) {
				return envelope(0, "商品不存在", "");
			}
			JSONArray reviews = db.getJSONArray("reviews");
			reviews.put(new JSONObject().put("id", Endpoints.nextId(reviews)).put("goods_id", r.get("goods_id"))
					.put("user_id", r.user.getInt("id")).put("content", r.get("content"))
					.put("rank", r.getInt("rank", 0)).put("ctime", Endpoints.now()));
			return envelope(1, "评论成功", "");
		});

		b.route("Goods/getAddressList", r -> {
			JSONArray mine = select(db.getJSONArray("addresses"), "uid", r.user.getString("id"));
			return mine.length() == 0 ? envelope(2, "暂无收货地址", "") : page(mine, r);
		});

		b.route("Goods/editAddress", r -> {
			JSONArray addresses = db.getJSONArray("addresses");
			JSONObject a = r.get("address_id") == null ? null : own(addresses, r.get("address_id"), r.user);
			if (a == null) {
				a = new JSONObject().put("id", Endpoints.nextId(addresses)).put("uid", r.user.getInt("id")).put("sex", "0");
				addresses.put(a);
			}
			for (String key : new String[] { "consignee", "sex", "tel", "address" }) {
				if (r.get(key) != null) {
					a.put(key, r.get(key));
				}
			}
			return envelope(1, "保存成功", "");
		});

		b.route("Goods/addressDel", r -> remove(db.getJSONArray("addresses"), r.get("address_ids"), r.user) == 0
				? envelope(0, "请选择要删除的地址", "") : envelope(1, "删除成功", ""));

		b.route("Order/addCart", r -> {
			String specId = r.get("spec_id");
			if (goodsOf(db, specId) == null) {
				return envelope(0, "商品规格不存在", "");
			}
			JSONArray carts = db.getJSONArray("carts");
			JSONArray mine = select(select(carts, "uid", r.user.getString("id")), "spec_id", specId);
			int n = r.getInt("goods_number", 1);
			if (mine.length() > 0) {
				JSONObject c = mine.getJSONObject(0);
				c.put("number", String.valueOf(c.getInt("number") + n));
			} else {
				carts.put(new JSONObject().put("id", Endpoints.nextId(carts)).put("uid", r.user.getInt("id")).put("spec_id", specId)
						.put("number", String.valueOf(n)));
			}
			return envelope(1, "加入购物车成功", "");
		});

		b.route("Order/cartList", r -> {
			JSONArray out = new JSONArray();
			JSONArray mine = select(db.getJSONArray("carts"), "uid", r.user.getString("id"));
			for (int i = 0; i < mine.length(); i++) {
				JSONObject c = mine.getJSONObject(i);
				out.put(item(db, c.getString("spec_id"), c.getString("number")).put("id", c.getInt("id")));
			}
			return page(out, r);
		});

		b.route("Order/editCart", r -> {
			JSONObject numbers = new JSONObject(r.get("cart_numbers"));
			for (Iterator<String> it = numbers.keys(); it.hasNext();) {
				String id = it.next();
				JSONObject c = own(db.getJSONArray("carts"), id, r.user);
				if (c != null) {
					c.put("number", String.valueOf(numbers.getInt(id)));
				}
			}
			return envelope(1, "修改成功", "");
		});

		b.route("Order/cartDel", r -> remove(db.getJSONArray("carts"), r.get("del_ids"), r.user) == 0
				? envelope(0, "请选择商品", "") : envelope(1, "删除成功", ""));

		b.route("Order/orderPay", r -> {
			String payType = r.get("pay_type");
			JSONObject specs = new JSONObject(r.get("specs"));
			JSONArray goods = new JSONArray();
			double amount = 0;
			int cards = 0;
			boolean byCard = true;
			for (Iterator<String> it = specs.keys(); it.hasNext();) {
				String specId = it.next();
				JSONObject g = goodsOf(db, specId);
				JSONObject s = g == null ? null : find(g.getJSONArray("goods_spec"), "id", specId);
				int n = specs.getInt(specId);
				if (s == null || n < 1 || n > s.getInt("stock")) {
					return envelope(0, "库存不足", "");
				}
				amount += s.getDouble("price") * n;
				cards += s.getInt("card_count") * n;
				byCard &= s.getInt("card_count") > 0;
				goods.put(new JSONObject().put("spec_id", specId).put("number", String.valueOf(n)));
			}
			boolean paid = "cardpay".equals(payType);
			if (paid) {
				JSONObject card = find(db.getJSONArray("studyCards"), "card_num", r.get("card_num"));
				if (card == null || !card.getString("card_psd").equals(r.get("card_psd"))) {
					return envelope(0, "学习卡号或密码错误", "");
				} else if (!byCard) {
					return envelope(0, "订单中有不支持学习卡支付的商品", "");
				} else if (card.getInt("card_count") < cards) {
					return envelope(0, "学习卡余额不足", "");
				}
				card.put("card_count", card.getInt("card_count") - cards);
				for (Iterator<String> it = specs.keys(); it.hasNext();) {
					String specId = it.next();
					JSONObject s = find(goodsOf(db, specId).getJSONArray("goods_spec"), "id", specId);
					s.put("stock", String.valueOf(s.getInt("stock") - specs.getInt(specId)));
				}
			}
			JSONObject o = Endpoints.newOrder(db, r.user, "3", "0", String.format(Locale.ROOT, "%.2f", amount), payType)
					.put("status", paid ? "1" : "0").put("card_count", paid ? cards : 0).put("goods", goods)
					.put("express_type", "0");
			for (String key : new String[] { "consignee", "tel", "address" }) {
				o.put(key, String.valueOf(r.get(key)));
			}
			if (paid) {
				return envelope(1, "支付成功", "");
			}
			return Endpoints.payAnswer("wxpay".equals(payType), o.getString("order_sn"), o.getString("amount"), "购买商品");
		});

		b.route("Mine/getMyOrderList", r -> {
			JSONArray out = new JSONArray();
			JSONArray mine = select(db.getJSONArray("orders"), "uid", r.user.getString("id"));
			// newest first
			for (int i = mine.length() - 1; i >= 0; i--) {
				JSONObject o = mine.getJSONObject(i);
				JSONArray goods = orderGoods(db, o);
				int count = 0;
				for (int j = 0; j < goods.length(); j++) {
					count += goods.getJSONObject(j).getInt("goods_number");
				}
				JSONObject row = new JSONObject().put("id", o.getInt("id")).put("order_status", o.getString("status"))
						.put("goods_amount", o.getString("amount")).put("order_sn", o.getString("order_sn"))
						.put("card_count", o.optInt("card_count")).put("goodsCount", String.valueOf(count))
						.put("express_type", o.optString("express_type", "0")).put("goodsData", goods);
				for (String key : new String[] { "expressage", "express_numbers", "proxy_name", "proxy_telphone" }) {
					row.put(key, o.optString(key));
				}
				out.put(row);
			}
			return page(out, r);
		});

		b.route("Mine/getMyOrderDetails", r -> {
			JSONObject o = own(db.getJSONArray("orders"), r.get("order_id"), r.user);
			if (o == null) {
				return envelope(0, "订单不存在", "");
			}
			JSONObject data = new JSONObject().put("order_sn", o.getString("order_sn")).put("add_time", o.getString("ctime"))
					.put("pay_type", o.getString("pay_type")).put("goodsData", orderGoods(db, o));
			for (String key : new String[] { "consignee", "tel", "address" }) {
				data.put(key, o.optString(key));
			}
			return envelope(1, "获取成功", data);
		});

		b.route("Mine/getExpressList", r -> {
			JSONArray mine = select(db.getJSONArray("orders"), "uid", r.user.getString("id"));
			String number = r.get("express_numbers");
			JSONArray steps = select(db.getJSONArray("deliverySteps"), "express_numbers", number);
			return select(mine, "express_numbers", number).length() == 0 || steps.length() == 0
					? envelope(0, "暂无物流信息", "") : envelope(1, "获取成功", steps);
		});

		b.route("Mine/myFmInfo", r -> {
			JSONArray mine = select(db.getJSONArray("orders"), "uid", r.user.getString("id"));
			JSONArray course = select(select(mine, "res_type", "4"), "data_id", r.get("fm_id"));
			if (course.length() == 0) {
				return envelope(0, "订单不存在", "");
			}
			JSONObject o = course.getJSONObject(0);
			JSONObject data = new JSONObject();
			for (String key : new String[] { "pic", "title", "reader", "amount", "order_sn", "pay_type" }) {
				data.put(key, o.optString(key));
			}
			// MineOrderInfoCourseActivity shows ctime as it comes, so it comes as text, as the other order screens show it
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(o.getLong("ctime") * 1000));
			return envelope(1, "获取成功", data.put("ctime", time));
		});
	}

	/** One page of 20 (the app's page size); an empty page answers "暂无数据" with data []. */
	private static JSONObject page(JSONArray all, Backend.Request r) throws Exception {
		JSONObject e = Backend.page(all, r.getInt("page", 0), 20);
		return e.getInt("code") == 1 ? e : envelope(1, "暂无数据", new JSONArray());
	}

	/** The rows whose key has this value (compared as text), in order. */
	private static JSONArray select(JSONArray rows, String key, Object value) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (row.has(key) && row.getString(key).equals(String.valueOf(value))) {
				out.put(row);
			}
		}
		return out;
	}

	/** The row with this id if it belongs to the user, or null. */
	private static JSONObject own(JSONArray rows, String id, JSONObject user) throws Exception {
		JSONObject row = find(rows, "id", id);
		return row != null && row.getString("uid").equals(user.getString("id")) ? row : null;
	}

	/** Removes the user's rows whose ids are in the comma list; answers how many went. */
	private static int remove(JSONArray rows, String ids, JSONObject user) throws Exception {
		List<String> wanted = Arrays.asList(String.valueOf(ids).split(","));
		int n = 0;
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject row = rows.getJSONObject(i);
			if (row.getString("uid").equals(user.getString("id")) && wanted.contains(row.getString("id"))) {
				rows.remove(i);
				n++;
			}
		}
		return n;
	}


	/** The goods that has the spec with this id, or null. */
	static JSONObject goodsOf(JSONObject db, String specId) throws Exception {
		JSONArray goods = db.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			if (find(goods.getJSONObject(i).getJSONArray("goods_spec"), "id", specId) != null) {
				return goods.getJSONObject(i);
			}
		}
		return null;
	}

	/** A spec of a goods with a number, with the fields the cart and order lists read. */
	private static JSONObject item(JSONObject db, String specId, String number) throws Exception {
		JSONObject g = goodsOf(db, specId);
		JSONObject s = find(g.getJSONArray("goods_spec"), "id", specId);
		return new JSONObject().put("spec_id", specId).put("cover_pic", g.getString("cover_pic"))
				.put("goods_name", g.getString("goods_name")).put("author", g.getString("author"))
				.put("spec_name", s.getString("spec_name")).put("price", s.getDouble("price"))
				.put("goods_price", s.getDouble("price")).put("card_count", s.getInt("card_count"))
				.put("number", number).put("goods_number", number);
	}

	/** The goods of an order; an order from outside the shop (a course, an event) is its one item. */
	private static JSONArray orderGoods(JSONObject db, JSONObject o) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray goods = o.optJSONArray("goods");
		for (int i = 0; goods != null && i < goods.length(); i++) {
			out.put(item(db, goods.getJSONObject(i).getString("spec_id"), goods.getJSONObject(i).getString("number")));
		}
		if (goods == null) {
			out.put(new JSONObject().put("goods_name", o.optString("title")).put("spec_name", "").put("goods_number", "1")
					.put("goods_price", o.getDouble("amount")).put("cover_pic", o.optString("pic"))
					.put("author", o.optString("reader")));
		}
		return out;
	}

	/** The reviews of a goods, newest first, with their writers' names and avatars. */
	private static JSONArray comments(JSONObject db, String goodsId) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray reviews = select(db.getJSONArray("reviews"), "goods_id", goodsId);
		for (int i = reviews.length() - 1; i >= 0; i--) {
			JSONObject c = reviews.getJSONObject(i);
			JSONObject u = find(db.getJSONArray("users"), "id", c.getInt("user_id"));
			out.put(new JSONObject(c.toString()).put("nickname", u.getString("nickname")).put("avatar", u.getString("avatar")));
		}
		return out;
	}
}
