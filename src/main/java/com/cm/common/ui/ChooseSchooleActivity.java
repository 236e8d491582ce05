/*
 * Lets the logged-in user pick a school from a server list and saves that choice. getList fetches
 * names and ids using the cached login id and token, and fills two parallel lists so that a row's
 * position indexes both. Tapping a row records its position in indext and highlights it through
 * the adapter. The confirm button calls Confirm, which posts the matching id. On a success reply
 * it stores the id under "school_id" in the "account" preferences and moves to the main screen.
 */
package com.cm.common.ui;

import android.content.Context;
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
import com.main.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSchooleActivity extends DGBaseActivity<Account> implements View.OnClickListener {
	@ViewInject(id = R.id.ll_persional_back, click = "onClick")
	private LinearLayout back;
	@ViewInject(id = R.id.tv_personal_data_confirm, click = "onClick")
	private TextView confirm;
	@ViewInject(id = R.id.tv_personal_title)
	private TextView tv_personal_title;
	@ViewInject(id = R.id.lv_perdongal_data)
	private ListView lv_perdongal_data;

	private MajorAdapter adapter;
	private List<String> list;
	private List<String> listId;
	/**
	 * Position of the tapped row in list and listId; -1 means nothing is chosen yet and makes
	 * Confirm show a toast instead of sending.
	 */
	int indext = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.getInstance().addActivity(this);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.dg_personal_data_activity);
		tv_personal_title.setText("选择学校");
		adapter = new MajorAdapter(this);
		list = new ArrayList<String>();
		listId = new ArrayList<String>();
		getList();
		lv_perdongal_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				indext = position;
				adapter.setSelectedPosition(position);
				// notifyDataSetInvalidated makes the list redraw so the newly selected row shows
				// its highlight.
				adapter.notifyDataSetInvalidated();
			}
		});

	}

	public void getList() {
		RequestQueue mQueue = RequestManager.getQueue(this);
		// This StringRequest constructor issues a GET, so id and token travel in the query string.
		// CommonCache.getLoginInfo is called once for each of the two values.
		String url = "https://edu-api.example/api.php/Mine/getSchool?id=" + CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token;
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("学校列表", response);
				try {
					JSONObject ob = new JSONObject(response);
					int code = ob.getInt("code");
					if (code == 1) {
						// Fresh lists are built on each successful reply, and the name and id are
						// appended in the same loop step, so list.get(i) and listId.get(i)
						// describe the same school.
						list = new ArrayList<String>();
						listId = new ArrayList<String>();
						JSONArray array = ob.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String name = obj.getString("sch_name");
							String id = obj.getString("id");
							list.add(name);
							listId.add(id);
						}
						adapter.setData(list);
						// The adapter is attached only once data arrives, so a failed, unparsable
						// or non-1 reply leaves the list view with no adapter and no rows.
						lv_perdongal_data.setAdapter(adapter);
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

	public void Confirm() {
		if (indext == -1) {
			Toast.makeText(this, "请选择您的意向专业", Toast.LENGTH_SHORT).show();
		} else {
			RequestQueue mQueue = RequestManager.getQueue(this);
			String url = "https://edu-api.example/api.php/Mine/editData";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.d("选择意向专业", response);
					try {
						JSONObject obj = new JSONObject(response);
						int code = obj.getInt("code");
						// Only code 1 counts as success; any other reply is logged but shows
						// nothing to the user.
						if (code == 1) {
							Toast.makeText(ChooseSchooleActivity.this, "学校添加成功", Toast.LENGTH_SHORT).show();
							SharedPreferences.Editor editor = getSharedPreferences("account", Context.MODE_PRIVATE).edit();
							editor.putString("school_id", listId.get(indext));
							// commit writes the preference synchronously, so the value is saved
							// before the main screen starts.
							editor.commit();
							Intent it = new Intent(ChooseSchooleActivity.this, MainActivity.class);
							startActivity(it);
							// finish removes this screen, so pressing back from the main screen
							// does not return here.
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
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", CommonCache.getLoginInfo(ChooseSchooleActivity.this).id + "");
					map.put("token", CommonCache.getLoginInfo(ChooseSchooleActivity.this).token);
					map.put("school_id", listId.get(indext));
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_persional_back:
			finish();
			break;
		case R.id.tv_personal_data_confirm:
			Confirm();
			break;

		default:
			break;
		}
	}

}
