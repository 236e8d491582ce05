/*
 * Builds the profile tab. It opens a different screen from each of six rows and fills the header
 * from getInformation. That method runs from onCreateView and again from onResume, so the first
 * display sends two requests. It sends id and token without the signature used in
 * MainLendActivity. Code 1 fills name, major and avatar and caches profile fields in the "account"
 * preferences. Code 1000 clears those preferences, opens LoginActivity and finishes the host
 * activity.
 */
package com.cm.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.ui.LoginActivity;
import com.cm.home.ui.BookActivitysActivity;
import com.cm.selfview.CircleImageView;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {
	private TextView tv_class;
	private CircleImageView img_mine_head_photo;
	private TextView tv_name;
	private RelativeLayout rl_mine_photo;
	private RelativeLayout rl_mine_setting;
	private RelativeLayout rl_mine_sale;
	private RelativeLayout rl_mine_actions;
	private RelativeLayout rl_mine_order;
	private RelativeLayout rl_mine_sticks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.dg_mine_fragment, container,
				false);
		img_mine_head_photo = (CircleImageView) view
				.findViewById(R.id.img_mine_head_photo);
		rl_mine_photo = (RelativeLayout) view.findViewById(R.id.rl_mine_photo);
		rl_mine_setting = (RelativeLayout) view
				.findViewById(R.id.rl_mine_setting);
		rl_mine_sale = (RelativeLayout) view.findViewById(R.id.rl_mine_sale);
		rl_mine_actions = (RelativeLayout) view
				.findViewById(R.id.rl_mine_actions);
		rl_mine_order = (RelativeLayout) view.findViewById(R.id.rl_mine_order);
		rl_mine_sticks = (RelativeLayout) view
				.findViewById(R.id.rl_mine_sticks);
		tv_name = (TextView) view.findViewById(R.id.tv_mine_name);
		tv_class = (TextView) view.findViewById(R.id.tv_mine_class);

		rl_mine_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), EditDataActivity.class);
				startActivity(it);
			}
		});
		rl_mine_sticks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MinePostActivity.class);
				startActivity(it);
			}
		});
		rl_mine_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MineOrderActivity.class);
				startActivity(it);
			}
		});
		rl_mine_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SettingActivity.class);
				startActivity(it);
			}
		});

		rl_mine_actions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),
						BookActivitysActivity.class);
				// The extra "name" with the value "mine" is the only difference from the other row
				// handlers, which start their screens with no extras.
				it.putExtra("name", "mine");
				startActivity(it);
			}
		});
		rl_mine_sale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), AfterSaleActivity.class);
				startActivity(it);
			}
		});
		getInformation();
		return view;
	}

	public void getInformation() {
		RequestQueue mQueue = RequestManager.getQueue(getActivity());
		String url = "https://api.example/"
				+ "api.php/Mine/getInformation"
				+ "?id="
				+ CommonCache.getLoginInfo(getActivity()).id
				+ "&token="
				+ CommonCache.getLoginInfo(getActivity()).token;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("获取个人信息", response);
						// Replies can arrive after the fragment is detached. Every branch below
						// needs the activity for preferences, intents or toasts.
						if (getActivity() == null) return;//已离开本页
						JSONObject ob;
						try {
							ob = new JSONObject(response);
							if (ob.getInt("code") == 1000) {
								SharedPreferences sp = getActivity()
										.getSharedPreferences("account",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor et = sp.edit();
								et.clear();
								et.commit();
								Intent it = new Intent(getActivity(),
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								getActivity().finish();

							} else if (ob.getInt("code") == 1) {
								// If any key read from data is missing, a JSONException skips the
								// rest of this branch, including the cache write, even when the
								// labels were already set.
								JSONObject obj = ob.getJSONObject("data");
								tv_name.setText(obj.getString("nickname"));
								tv_class.setText(obj.getString("major_name"));
								if (obj.getString("avatar") != null) {
									AsynImageLoader
											.getInstance()
											.showImgImmediately(
													obj.getString("avatar"),
													img_mine_head_photo);
								}
								// class_name is cached here but not shown on this tab.
								SharedPreferences sp = getActivity()
										.getSharedPreferences("account",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor et = sp.edit();
								et.putString("nickname",
										obj.getString("nickname"));
								et.putString("class_name",
										obj.getString("class_name"));
								et.putString("avatar", obj.getString("avatar"));
								et.putString("major_name",
										obj.getString("major_name"));
								et.commit();
							} else {
								Toast.makeText(getActivity(),
										ob.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged; the header keeps its current values.
						Log.e("TAG", error.getMessage(), error);
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		getInformation();
	}
}
