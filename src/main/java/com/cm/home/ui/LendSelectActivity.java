/*
 * Lets the user pick one spec of a book and place a borrow request for it. onCreate reads the spec
 * list, cover URL and book id from the intent, preselects the first spec and fills a grid. A grid
 * tap changes the chosen spec_id and spec_name and recolors the visible cells. The borrow button
 * calls getBorrow, which sends a signed request with book_id and spec_id and reacts to the
 * returned code.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description 借阅选择规格
 *
 */

public class LendSelectActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {

	@ViewInject(id = R.id.img_lendselect_pic)
	private ImageView img_lendselect_pic;

	@ViewInject(click = "onClick", id = R.id.ll_lendselect_x)
	private LinearLayout ll_lendselect_x;

	@ViewInject(id = R.id.gv_lendselect)
	private GridView gv_lendselect;

	@ViewInject(click = "onClick", id = R.id.tv_lendselect_borrow)
	private TextView tv_lendselect_borrow;

	private BaseDialog.OnFinishedListener finishedListener;

	ShopSpecAdapter adapter;
	List<GoodsSpec> listgs;
	/**
	 * Id and name of the spec currently chosen; the id is sent by getBorrow.
	 */
	String spec_id;
	String spec_name;

	String cover_pic;
	String book_id;

	List<ShopBook> listseltte = new ArrayList<ShopBook>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.lend_select_activity);

		Intent it = getIntent();
		listgs = (List<GoodsSpec>) it.getSerializableExtra("listgs");
		cover_pic = it.getStringExtra("cover_pic");
		book_id = it.getStringExtra("book_id");
		if (cover_pic != null) {
			AsynImageLoader.getInstance().showImgImmediately(cover_pic,
					img_lendselect_pic);
		}

		// The first spec is chosen by default, so the intent's list must hold at least one entry.
		spec_id = listgs.get(0).id + "";
		spec_name = listgs.get(0).spec_name;

		// The adapter receives the preselected spec name together with the specs.
		adapter = new ShopSpecAdapter(this, listgs, spec_name);
		gv_lendselect.setAdapter(adapter);
		gv_lendselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				spec_id = listgs.get(position).id + "";
				spec_name = listgs.get(position).spec_name;
				// Only on-screen cells exist as children, so child i is adapter position i plus
				// the first visible position; e.g. with position 4 first visible, child 2 is
				// position 6 and gets the green style if it was tapped, while all others turn
				// gray.
				for (int i = 0; i < gv_lendselect.getChildCount(); i++) {
					TextView tv_shop_spec = (TextView) gv_lendselect
							.getChildAt(i).findViewById(R.id.tv_shop_spec);

					if (i + gv_lendselect.getFirstVisiblePosition() == position) {
						tv_shop_spec.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.layer_codes));

						tv_shop_spec.setTextColor(tv_shop_spec.getResources()
								.getColor(R.color.green));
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

	// 借阅接口

	public void getBorrow() {
		// Signed entries are name plus value, e.g. "book_id" followed by the id; Sort.GetSign
		// turns them into the sign that the URL sends with the same values.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("book_id" + book_id);
		list.add("spec_id" + spec_id);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://library-api.example/api.php/Borrow/borrow?timestamp="
				+ Sort.UrlTime() + "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token + "&book_id=" + book_id
				+ "&spec_id=" + spec_id;

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.d("借阅", response);
						try {
							JSONObject obj = new JSONObject(response);

							int code = obj.getInt("code");
							// Code 1000 clears the "account" preferences, opens LoginActivity and
							// finishes this screen.
							if (obj.getInt("code") == 1000) {
								SharedPreferences.Editor editor = getSharedPreferences(
										"account", MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(LendSelectActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (code == 1) {
								
								// On success a long toast built from a custom layout appears
								// centered, and unlike the other-code branch this screen stays
								// open.
								LayoutInflater inflater = getLayoutInflater();
								View layout = inflater.inflate(R.layout.toast_custom_styles,
								                               (ViewGroup) findViewById(R.id.ll_Toast));
								
								TextView text = (TextView) layout.findViewById(R.id.tv_TextToast);
								text.setText("预借成功！"+"\n"+"请在两天之内去学校图书室取书");
								
								Toast toast = new Toast(LendSelectActivity.this);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.setDuration(Toast.LENGTH_LONG);
								toast.setView(layout);
								toast.show();

							} else {
								// Any other code shows the server's msg and closes the screen.
								Toast.makeText(LendSelectActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				});

		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_lendselect_x:
			finish();
			break;
		case R.id.tv_lendselect_borrow:
			getBorrow();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press closes the screen before the default key handling runs.
		finish();
		return super.onKeyDown(keyCode, event);

	}

}
