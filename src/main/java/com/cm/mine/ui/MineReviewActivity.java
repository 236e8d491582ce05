/*
 * Shows the signed-in user's own review posts in a list and opens a post's detail screen when a
 * row is tapped. onCreate hides the base title bar, sets the layout, calls getReview and wires the
 * item click. getReview builds a signed GET request from the cached login id and token, and its
 * Volley listener parses the reply into posts, which both the adapter and the click listener read.
 * A reply code of 1000 wipes the stored account and sends the user to login, 1 fills the list, and
 * any other code shows the server's msg.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Posts;
import com.cm.find.adapter.FindAdapter;
import com.cm.find.ui.FindInfoActivity;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *我的书评
 */
public class MineReviewActivity extends DGBaseActivity<Posts>implements
View.OnClickListener{
	@ViewInject(id=R.id.ll_minereview_back,click="onClick")
	private LinearLayout ll_minereview_back;
	@ViewInject(id=R.id.lv_minereview_book)
	private ListView lv_minereview_book;
	/**
	 * Filled only by a code-1 reply; the click listener indexes it by row position, which lines up
	 * because this same list is passed to the adapter.
	 */
	List<Posts> posts;
	FindAdapter adapter;
    /**
     * Sent as the page parameter and included in the signature; nothing here changes it, so only
     * page 0 is ever requested.
     */
    private String page="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.mine_review_activity);
		getReview();
		lv_minereview_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it=new Intent(MineReviewActivity.this,FindInfoActivity.class);
				// The detail screen receives the post id as a string extra under the key id.
				it.putExtra("id", String.valueOf(posts.get(position).id));
				startActivity(it);
				
			}
		});
	}
	/**
	 * Each signature entry is the parameter name joined to its value with no separator, e.g. id 42
	 * becomes id42 and page 0 becomes page0; Sort.GetSign turns the list into the sign value that
	 * is sent alongside the same parameters in the query string.
	 */
	public void getReview(){
		List<String> list=new ArrayList<String>();
		list.add("id"+CommonCache.getLoginInfo(MineReviewActivity.this).id);
		list.add("token"+CommonCache.getLoginInfo(MineReviewActivity.this).token);
		list.add("page"+page);
		list.add("timestamp"+Sort.UrlTime());
		String sign=Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url="https://app-backend.example/api.php/Mine/myReviewList?timestamp="+Sort.UrlTime()+"&"+"sign="
				+sign+"&id="+CommonCache.getLoginInfo(MineReviewActivity.this).id+"&token="+CommonCache.getLoginInfo(MineReviewActivity.this).token+"&page="+page;
		StringRequest stringRequest = new StringRequest(url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	Log.d("我的书评列表", response);
		            	try {
		        			JSONObject ob=new JSONObject(response);
		        			// Code 1000 ends the session: the account preferences are cleared with
		        			// a synchronous commit before the login screen starts, and this screen
		        			// finishes.
		        			if(ob.getInt("code")==1000){
								SharedPreferences sp=getSharedPreferences("account", MODE_PRIVATE);
								SharedPreferences.Editor editor=sp.edit();
								editor.clear();
								editor.commit();
		        				Intent it=new Intent(MineReviewActivity.this,LoginActivity.class);
		        				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		        			    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		        				startActivity(it);
		        				finish();
		        			}else if(ob.getInt("code")==1){
		        				JSONArray array=ob.getJSONArray("data");
		        				// A fresh list and adapter are built on every successful reply, so
		        				// a reload replaces the rows rather than appending to them.
		        				posts=new ArrayList<Posts>();
		        				for(int i=0;i<array.length();i++){
		        					JSONObject obj=array.getJSONObject(i);
		        					Posts ps=new Posts();
		        					ps.id=obj.getInt("id");
		        					ps.post_title=obj.getString("post_title");//标题
		        					ps.post_contents=obj.getString("post_contents");//内容
		        					ps.post_images=obj.getString("post_images");//图片
		        					ps.ctime=obj.getString("ctime");//时间
		        					ps.nickname=obj.getString("nickname");
		        					ps.avatar=obj.getString("avatar");
		        					posts.add(ps);
		        				}
		        				adapter=new FindAdapter(MineReviewActivity.this);
		        				lv_minereview_book.setAdapter(adapter);
		        				adapter.setData(posts);
		        			}else{
		        				Toast.makeText(MineReviewActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
		        			}
		        		} catch (JSONException e) {
		        			// A reply that is not JSON or lacks any field read above is only
		        			// logged, and the user sees no message.
		        			e.printStackTrace();
		        		}
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		               
		            }
		        });
		mQueue.add(stringRequest);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_minereview_back:
			finish();
			break;

		default:
			break;
		}
	}
	
}
