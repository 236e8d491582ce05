/*
 * Lets the user pick a spec and a quantity for one goods item, then either add it to the cart or
 * go straight to checkout. The spec list, name, cover image and type come from the launching
 * Intent, and the first spec is preselected. Grid clicks copy the tapped spec's id, name, price,
 * card count and stock into fields that the quantity buttons, the cart request and the buy-now
 * step all read. The close button, a key press or a successful cart add returns the spec name and
 * count to the caller with result code 1111.
 */
package com.cm.shop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.GoodsSpec;
import com.cm.entity.ShopBook;
import com.cm.shop.adapter.ShopSpecAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详细信息选择界面
 */
public class ShopSelectActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {

	@ViewInject(click = "onClick", id = R.id.ll_shopselect_x)
	private LinearLayout ll_shopselect_x;
	@ViewInject(id = R.id.img_shopselect_pic)
	private ImageView img_shopselect_pic;
	String goods_name;// 商品名称
	String cover_pic;// 商品图片
	@ViewInject(id = R.id.gv_shopselect)
	private GridView gv_shopselect;
	ShopSpecAdapter adapter;
	List<GoodsSpec> listgs;// 商品规格对象
	@ViewInject(id = R.id.tv_shopselect_price)
	private TextView tv_shopselect_price;
	String spec_id;// 商品规格id
	/**
	 * Upper bound for goods_number, parsed from the selected spec's stock string.
	 */
	int stock;// 库存
	String spec_name;// 规格名称
	String type;
	@ViewInject(click = "onClick", id = R.id.btn_shopselect_add_shopping)
	private Button btn_shopselect_add_shopping;
	@ViewInject(click = "onClick", id = R.id.tv_shopselect_delect)
	private TextView tv_shopselect_delect;// 减
	@ViewInject(id = R.id.tv_shopselect_count)
	private TextView tv_shopselect_count;
	/**
	 * Starts at 1; the minus button never takes it below 1, and the plus button raises it only
	 * while it is below stock.
	 */
	int goods_number = 1;
	@ViewInject(click = "onClick", id = R.id.tv_shopselect_add)
	private TextView tv_shopselect_add;// 加
	@ViewInject(click = "onClick", id = R.id.btn_shopselect_buy_now)
	private Button btn_shopselect_buy_now;// 立即购买
	Double price;
	/**
	 * Holds the item built by buy-now; onResume empties it so each checkout carries only the
	 * newest entry.
	 */
	List<ShopBook> listseltte;
	int card_count;
	@ViewInject(id = R.id.tv_select_stoke)
	private TextView tv_select_stoke;
	@ViewInject(id = R.id.rl_select_count)
	private RelativeLayout rl_select_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_select_activity);
		Intent it = getIntent();
		listseltte = new ArrayList<ShopBook>();
		listseltte.clear();
		// The spec list comes as a Serializable extra and must be non-empty, since index 0 is read
		// below without a check.
		listgs = (List<GoodsSpec>) it.getSerializableExtra("listgs");
		goods_name = it.getStringExtra("goods_name");
		cover_pic = it.getStringExtra("cover_pic");
		type = it.getStringExtra("type");
		tv_select_stoke.setText("购买数量（库存" + listgs.get(0).stock + "件）");
		// For type "gdzl" the quantity row and the add-to-cart button are hidden, so only buy-now
		// remains and it uses the default count of 1.
		if (type.equals("gdzl")) {
			rl_select_count.setVisibility(View.GONE);
			btn_shopselect_add_shopping.setVisibility(View.GONE);
		}
		if (cover_pic != null) {
			AsynImageLoader.getInstance().showImgImmediately(cover_pic,
					img_shopselect_pic);
		}
		tv_shopselect_price.setText("￥" + listgs.get(0).price);
		spec_id = listgs.get(0).id + "";
		// Stock arrives as a string and is parsed; a non-numeric value throws
		// NumberFormatException.
		stock = Integer.parseInt(listgs.get(0).stock);
		spec_name = listgs.get(0).spec_name;
		price = listgs.get(0).price;
		card_count = listgs.get(0).card_count;
		adapter = new ShopSpecAdapter(ShopSelectActivity.this, listgs,
				spec_name);
		gv_shopselect.setAdapter(adapter);
		gv_shopselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				spec_id = listgs.get(position).id + "";
				spec_name = listgs.get(position).spec_name;
				price = listgs.get(position).price;
				card_count = listgs.get(position).card_count;
				tv_shopselect_price.setText("￥" + listgs.get(position).price);
				tv_select_stoke.setText("购买数量（库存" + listgs.get(position).stock
						+ "件）");
				stock = Integer.parseInt(listgs.get(position).stock);
				// getChildAt indexes only the rows on screen, so adding getFirstVisiblePosition
				// maps each row back to its adapter position; e.g. with item 4 first on screen,
				// child 2 is position 6 and gets the blue highlight if that item was tapped.
				for (int i = 0; i < gv_shopselect.getChildCount(); i++) {
					TextView tv_shop_spec = (TextView) gv_shopselect
							.getChildAt(i).findViewById(R.id.tv_shop_spec);
					if (i + gv_shopselect.getFirstVisiblePosition() == position) {
						tv_shop_spec.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.layer_codes));
						tv_shop_spec.setTextColor(tv_shop_spec.getResources()
								.getColor(R.color.c_1588d9));
					} else {
						tv_shop_spec.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.layer_gray));
						tv_shop_spec.setTextColor(tv_shop_spec.getResources()
								.getColor(R.color.gray));
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shopselect_x:
			Intent rIntent = new Intent();
			rIntent.putExtra("spec_name", spec_name);
			rIntent.putExtra("goods_number", "" + goods_number);
			// Returns the chosen spec name and the count, as a string, under result code 1111; the
			// key handler and a successful cart add return the same shape.
			this.setResult(1111, rIntent);
			finish();
			break;
		case R.id.tv_shopselect_delect:
			// A tap at a count of 1 only shows the minimum-quantity toast.
			if (goods_number > 1) {
				goods_number--;
				tv_shopselect_count.setText(goods_number + "");
			} else {
				Toast.makeText(ShopSelectActivity.this, "最少选择一件商品",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_shopselect_add:
			// With stock 3 the count goes 1, 2, 3, and a fourth tap shows the out-of-stock toast.
			if (goods_number < stock) {
				goods_number++;
				tv_shopselect_count.setText(goods_number + "");
			} else {
				Toast.makeText(ShopSelectActivity.this, "库存不足",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_shopselect_add_shopping:
			getAddCart();
			break;
		case R.id.btn_shopselect_buy_now:
			// Builds one checkout item from the currently selected spec and count and passes it,
			// together with type, in a single-element list.
			ShopBook sb = new ShopBook();
			sb.spec_id = spec_id;
			sb.goods_name = goods_name;
			sb.price = price;
			sb.cover_pic = cover_pic;
			sb.number = goods_number + "";
			sb.card_count = card_count;
			listseltte.add(sb);
			Intent inte = new Intent(ShopSelectActivity.this,
					ShopSeltteActivity.class);
			inte.putExtra("listseltte", (Serializable) listseltte);
			inte.putExtra("type", type);
			startActivity(inte);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key code reaches this path: it returns the same result as the close button and
		// finishes before passing the key on to the base class.
		Intent rIntent = new Intent();
		rIntent.putExtra("spec_name", spec_name);
		rIntent.putExtra("goods_number", "" + goods_number);
		this.setResult(1111, rIntent);
		finish();
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Runs whenever the screen is shown again, so returning from checkout and buying again
		// does not resend the earlier item.
		listseltte.clear();
	}

	/**
	 * 添加商品到购物车
	 */
	public void getAddCart() {
		RequestQueue mQueue = RequestManager.getQueue(this);
		// Sent as a POST whose form fields come from getParams below.
		String url = "https://shop.example/api.php/" + "Order/addCart";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("添加商品到购物车", response);
						try {
							JSONObject ob = new JSONObject(response);
							// As in the search screen, 1000 wipes the "account" preferences and
							// routes to login.
							if (ob.getInt("code") == 1000) {
								SharedPreferences sp6 = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor6 = sp6.edit();
								editor6.clear();
								editor6.commit();
								Intent it = new Intent(ShopSelectActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (ob.getInt("code") == 1) {
								// On code 1 the server message is shown and the screen closes with
								// the same 1111 result; other codes and network errors leave the
								// screen open with no message.
								Toast.makeText(ShopSelectActivity.this,
										ob.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								Intent rIntent = new Intent();
								rIntent.putExtra("spec_name", spec_name);
								rIntent.putExtra("goods_number", "" + goods_number);
								ShopSelectActivity.this.setResult(1111, rIntent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley reads these fields when it builds the request body, so spec_id and
				// goods_number reflect the selection at that moment. goods_id comes from
				// CommonCache rather than the Intent.
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", CommonCache.getLoginInfo(ShopSelectActivity.this).id
						+ "");
				map.put("token",
						CommonCache.getLoginInfo(ShopSelectActivity.this).token);
				map.put("goods_id", CommonCache.getGoodsId(ShopSelectActivity.this));
				map.put("spec_id", spec_id);
				map.put("goods_number", goods_number + "");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
}
