/*
 * Shows the sub-items of one document, picked by the "id" and "type" extras from the launching
 * screen. getLendInfo requests getDocumentSub with the cached login id and token plus q_id. It
 * turns each entry of the data array into a Lend with title, file path, charge flag and sub id,
 * then sets the new list on the adapter. The request is sent in onCreate and again on every
 * onResume, and a code of 1000 clears the saved account and goes to login.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.cm.entity.Lend;
import com.cm.home.adapter.LendInfoAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LendInfoActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {

	@ViewInject(click = "onClick", id = R.id.ll_home_lend_info_back)
	private LinearLayout ll_home_lend_info_back;
	@ViewInject(click = "onClick", id = R.id.lv_lend_info)
	private ListView lv_lend_info;
	/**
	 * Document id taken from the "id" extra and sent as q_id.
	 */
	String q_id;
	LendInfoAdapter adapter;
	private BaseDialog.OnFinishedListener finishedListener;
	List<Lend> lendList;
	/**
	 * Tab type from the launcher; "2" forces every item's is_charge to "1".
	 */
	String type;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_lend_info_activity);
		q_id=getIntent().getStringExtra("id");
		type=getIntent().getStringExtra("type");
		adapter=new LendInfoAdapter(LendInfoActivity.this);
		getLendInfo();

	}

	public void getLendInfo() {
		
		// Each key is joined to its value with no separator, so "id" and 5 give "id5". The pairs,
		// plus a timestamp, are passed to Sort.GetSign.
		List<String> list = new ArrayList<String>();

		list.add("id" + CommonCache.getLoginInfo(LendInfoActivity.this).id);
		list.add("token" + CommonCache.getLoginInfo(LendInfoActivity.this).token);
		list.add("q_id" + q_id);
		list.add("timestamp" + Sort.UrlTime());
		Sort.GetSign(list);
		
		RequestQueue mQueue = RequestManager.getQueue(LendInfoActivity.this);

		String url = "https://edu-portal.example" + "/api.php/MyFm/getDocumentSub?"
				+ "id=" + CommonCache.getLoginInfo(LendInfoActivity.this).id + "&token="
				+ CommonCache.getLoginInfo(LendInfoActivity.this).token + "&q_id="
				+ q_id;

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("资料详情", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							// Code 1000 is handled as a lost login, exactly as on the list screen.
							if (obj.getInt("code") == 1000) {
								// 清除本地数据
								SharedPreferences.Editor editor = getSharedPreferences(
										"account", LendInfoActivity.this.MODE_PRIVATE)
										.edit();
								editor.clear();
								editor.commit();
								// 跳转登录页
								Intent it = new Intent(LendInfoActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (code == 1) {
								JSONArray array=obj.getJSONArray("data");
								// A fresh list is built for each reply and set on the adapter
								// again, so a refetch replaces the items instead of appending to
								// them.
								lendList=new ArrayList<Lend>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject ob=array.getJSONObject(i);
									Lend l=new Lend();
									l.title = ob.getString("title");
									l.url = ob.getString("file_path");
									// Items reached from tab "2" are marked charged without
									// reading is_charge from the reply.
									if(type.equals("2")){
										l.is_charge = "1";
									}else{
										l.is_charge = ob.getString("is_charge");
									}
									
									l.sub_id = ob.getString("id");
									lendList.add(l);
								}
								adapter.setData(lendList);
								lv_lend_info.setAdapter(adapter);
							}
						} catch (JSONException e) {
							// A malformed body or a missing key is only printed, and the list
							// keeps its previous contents.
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
	protected void onResume() {
		super.onResume();
		// Android calls onResume right after onCreate, so the first display sends two requests,
		// and each return to this screen refetches the list.
		getLendInfo();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_lend_info_back:
			finish();
			break;
		
		}
		
	}

}
