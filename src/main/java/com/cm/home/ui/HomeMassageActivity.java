/*
 * Shows the user's message list in a pull-to-refresh list with paging, and opens the linked post
 * when a message is tapped. The page counter, the listms list and the one adapter are shared by
 * the refresh callbacks and by GitMsgList. A refresh resets the page to 0 and rebinds the adapter,
 * while load-more increments the page and appends. Failed loads go through pageFailed so the
 * header and footer spinners stop. Posts that carry a view password are opened through
 * PassWardDialog rather than directly.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.dialog.PassWardDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.Massage;
import com.cm.home.adapter.HomeMassageAdapter;
import com.cm.selfview.OnRefreshListener;
import com.cm.selfview.RefreshListView;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMassageActivity extends DGBaseActivity<Account> implements  OnRefreshListener {
    @ViewInject(id = R.id.ll_home_massage_back)
    private LinearLayout ll_home_massage_back;
	@ViewInject(id = R.id.lv_home_massage)
	private RefreshListView lv_home_massage;
	private HomeMassageAdapter adapter;
	List<Massage> listms;
	/**
	 * Zero-based page sent to the server. Load-more raises it before the request, and pageFailed
	 * lowers it again if that request fails.
	 */
	int page=0;
	private BaseDialog.OnFinishedListener finishedListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_massage_activity);
		listms=new ArrayList<Massage>();
		adapter=new HomeMassageAdapter(this);
		lv_home_massage.setOnRefreshListener(this);
		//获取消息列表
		GitMsgList(true);
		
		
		ll_home_massage_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//点击跳转到帖子详情
		lv_home_massage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are shifted by one before indexing listms, so row 1 maps to listms[0].
				// Messages with from_uid 0 are ignored on tap, and these are also the only ones
				// whose view_password is never read.
				if(listms.get(position-1).from_uid!=0){
					// A non-empty password sends the user to the password dialog. A null or empty
					// one opens the post directly.
					if(listms.get(position-1).view_password!=null&&listms.get(position-1).view_password!=""&&!listms.get(position-1).view_password.equals("")){
						PassWardDialog dialog = new PassWardDialog(HomeMassageActivity.this,listms.get(position-1).view_password,listms.get(position-1).post_id+"",finishedListener);
						dialog.show();
					}else{
						Intent it=new Intent(HomeMassageActivity.this,PostInfoActivity.class);
						it.putExtra("id", listms.get(position-1).post_id);
						it.putExtra("view_password", listms.get(position-1).view_password);
						startActivity(it);
					}
				}
			}
		});
	}
	@Override
	public void onDownPullRefresh() {
		page=0;
    	// The adapter is cleared before the request so that old rows vanish while page 0 reloads.
    	adapter.clearData();
    	GitMsgList(true);
	}
	@Override
	public void onLoadingMore() {
		page=page+1;
    	GitMsgList(false);
	}
	/** 这一页没有取到：收起刷新的头尾，加载更多时页数退回 */
	private void pageFailed(boolean refresh) {
		lv_home_massage.hideHeaderView();
		lv_home_massage.hideFooterView();
		if (!refresh) page--;
	}

	//获取消息列表
	public void GitMsgList(final Boolean f){
		List<String> list=new ArrayList<String>();
		list.add("id"+CommonCache.getLoginInfo(this).id);
		list.add("token"+CommonCache.getLoginInfo(this).token);
		list.add("page"+page);
		list.add("timestamp"+Sort.UrlTime());
		// The signature is computed by Sort.GetSign from the parameter names joined directly to
		// their values. The same values are then sent in the URL.
		String sign=Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url="https://edu.example/api.php/Msg/getMsgList?timestamp="+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&page="+page;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("消息列表", response);
						JSONObject obj;
						try {
							obj = new JSONObject(response);
							int code=obj.getInt("code");
							if(obj.getInt("code")==1000){
								SharedPreferences settings = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.clear();
								editor.commit();
								Intent it=new Intent(HomeMassageActivity.this, LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							}else if(code==1){
								// A "暂无数据" message on load-more means the end of the list: only
								// the footer is hidden and a toast is shown. On refresh the data
								// array is still parsed.
								if(!obj.getString("msg").equals("暂无数据")||f){
								JSONArray ja=obj.getJSONArray("data");
								for(int i=0;i<ja.length();i++){
									Massage ms= new Massage();
									JSONObject js=ja.getJSONObject(i);
									ms.id=js.getInt("id");
									ms.nickname=js.getString("nickname");
									// Each double backslash in the avatar path is replaced by a
									// forward slash.
									ms.avatar=js.getString("avatar").replace("\\\\", "/");
									ms.from_uid=js.getInt("from_uid");
									ms.send_time=js.getString("send_time");
									ms.post_title=js.getString("post_title");
									ms.msg_content=js.getString("msg_content");
									ms.post_id=js.getString("post_id");
									if(js.getInt("from_uid")!=0){
										ms.view_password=js.getString("view_password");
									}
									listms.add(ms);
								}
								// listms is appended to and never rebuilt here, so each page's
								// rows add onto the earlier ones held in the same list.
								adapter.setData(listms);
								if(f){
								lv_home_massage.setAdapter(adapter);
								lv_home_massage.hideHeaderView();
								}else{
								adapter.notifyDataSetChanged();
								lv_home_massage.hideFooterView();
								}
								}else{
									lv_home_massage.hideFooterView();
									Toast.makeText(HomeMassageActivity.this, "暂无更多数据",Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply is treated like a network failure, so the spinner
							// stops and the page rollback applies.
							pageFailed(f);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						pageFailed(f);
					}
				});
		mQueue.add(stringRequest);
		}
}
