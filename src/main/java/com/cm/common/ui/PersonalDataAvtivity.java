/*
 * Lets the user pick an intended major from a server list and submit it. onCreate reads the "from"
 * extra and calls getList, which fetches majors with the cached id and token and fills the names
 * and ids into two lists with matching indexes. Tapping a row stores its index in indext and
 * highlights it. Confirm posts the chosen id: when from is "1" it edits the existing choice and
 * closes; otherwise it adds it, saves major_id to the "account" preferences and opens
 * ChooseSchooleActivity.
 */
package com.cm.common.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.Util.ActivityManagerUtil;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataAvtivity extends DGBaseActivity<Account> implements
		View.OnClickListener {
	@ViewInject(id = R.id.lv_perdongal_data)
	private ListView lv_perdongal_data;
	/**
	 * Parallel lists: entry i of list is the displayed major name and entry i of listId is its id,
	 * and indext indexes both.
	 */
	private List<String> list, listId;
	private MajorAdapter adapter;
	@ViewInject(click = "onClick", id = R.id.ll_persional_back)
	private LinearLayout back;
	@ViewInject(click = "onClick", id = R.id.tv_personal_data_confirm)
	private TextView confirm;
	/**
	 * "1" selects the edit request; any other value, null included, selects the add request.
	 */
	String form;
	/**
	 * -1 means no row chosen; Confirm refuses to send until a row is tapped.
	 */
	int indext = -1;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.getInstance().addActivity(this);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.dg_personal_data_activity);
		form = getIntent().getStringExtra("from");

		adapter = new MajorAdapter(this);
		list = new ArrayList<String>();
		listId = new ArrayList<String>();
		getList();

		lv_perdongal_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				indext = position;
				adapter.setSelectedPosition(position);
				// Invalidating the data set redraws the rows so the adapter's new selection shows.
				adapter.notifyDataSetInvalidated();
			}
		});

	}

	/**
	 * Called once from onCreate; the lists are only appended to, never cleared.
	 */
	public void getList() {
		RequestQueue mQueue = RequestManager.getQueue(this);
		// A cached login is required here, since id and token are read straight from
		// getLoginInfo's result.
		String url = "https://api.example/api.php/Users/getMajors?id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("意向专业列表", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							if (code == 1) {
								// A response without any "major_name" text, such as an empty data
								// array, leaves the adapter unattached and the list blank.
								if (response.contains("major_name")) {
									JSONArray array = obj.getJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										JSONObject jo = array.getJSONObject(i);
										list.add(jo.getString("major_name"));
										listId.add(jo.getString("id"));
									}
									adapter.setData(list);
									lv_perdongal_data.setAdapter(adapter);
								}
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

	/**
	 * Shows a toast while indext is -1; otherwise posts id, token and the chosen major id.
	 */
	public void Confirm() {
		if (indext == -1) {
			Toast.makeText(this, "请选择您的意向专业", Toast.LENGTH_SHORT).show();
		} else {
			RequestQueue mQueue = RequestManager.getQueue(this);
			if ("1".equals(form)) {
				url = "https://api.example/api.php/Mine/editData";// 进来修改意向专业
			} else {
				url = "https://api.example/api.php/Users/usersAdd";
			}
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("选择意向专业", response);
							try {
								JSONObject obj = new JSONObject(response);
								int code = obj.getInt("code");
								if (code == 1) {
									if ("1".equals(form)) {
										Toast.makeText(
												PersonalDataAvtivity.this,
												"修改成功", Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(
												PersonalDataAvtivity.this,
												obj.getString("msg"), Toast.LENGTH_SHORT).show();
										SharedPreferences.Editor editor = getSharedPreferences(
												"account", MODE_PRIVATE)
												.edit();
										// The saved value is the major's id from listId, not its
										// display name.
										editor.putString("major_id",
												listId.get(indext));
										editor.commit();
										Intent it = new Intent(
												PersonalDataAvtivity.this,
												ChooseSchooleActivity.class);
										startActivity(it);
										// Finished after starting the next screen so Back does not
										// return to this list.
										finish();
									}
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
					}) {
				// Built at send time from the cache and from listId at indext, so a selection
				// changed before sending is what goes out.
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id",
							CommonCache.getLoginInfo(
									PersonalDataAvtivity.this).id + "");
					map.put("token",
							CommonCache.getLoginInfo(PersonalDataAvtivity.this).token);
					map.put("major_id", listId.get(indext));
					return map;
				};
			};
			mQueue.add(stringRequest);
		}
	}

	@Override
	public void onClick(View v) {
		// Both injected views route here; the back row closes the screen and the confirm text
		// submits the choice.
		switch (v.getId()) {
		case R.id.ll_persional_back:
			finish();
			break;
		case R.id.tv_personal_data_confirm:
			Confirm();// 选择专业确定
			break;
		}
	}
}
