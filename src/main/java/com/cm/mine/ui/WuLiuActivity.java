/*
 * Shows the tracking history of one shipment. onCreate reads the express_numbers and expressage
 * extras, displays them, creates the adapter and calls getExpress, which sends a GET with the
 * cached id and token plus the tracking number. A code-1 reply becomes a list of WuLiu entries
 * handed to the adapter. Code 1000 clears the stored account and opens login, and any other code
 * shows the server's msg.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Order;
import com.cm.entity.WuLiu;
import com.cm.mine.adapter.WuLiuAdapter;
import com.cm.selfview.MyListView;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuLiuActivity extends DGBaseActivity<Order>implements
View.OnClickListener{
	@ViewInject(id=R.id.ll_wuliu_back,click="onClick")
	private LinearLayout ll_wuliu_back;
	@ViewInject(id=R.id.lv_wuliu)
	private MyListView lv_wuliu;
	@ViewInject(id=R.id.tv_wuliu_type)
	private TextView tv_wuliu_type;
	@ViewInject(id=R.id.tv_wuliu_orderid)
	private TextView tv_wuliu_orderid;
	/**
	 * Both values come from the starting intent; if an extra is absent the value is null, and
	 * string concatenation then puts the text null into the query string.
	 */
	String express_numbers;
	String expressage;
	WuLiuAdapter adapter;
	List<WuLiu> lsit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.wuliu_activity);
		Intent it=getIntent();
		express_numbers=it.getStringExtra("express_numbers");
		expressage=it.getStringExtra("expressage");
		tv_wuliu_type.setText(expressage);
		tv_wuliu_orderid.setText(express_numbers);
		// The adapter is created before the request so the response listener can fill it; it is
		// reused rather than rebuilt on each reply, unlike the review list.
		adapter=new WuLiuAdapter(WuLiuActivity.this);
		getExpress();
	}
	public void getExpress(){
		RequestQueue mQueue = RequestManager.getQueue(this);
		// Unlike the review list, this request carries no timestamp or sign, only id, token and
		// express_numbers.
		String url="https://app-backend.example/api.php/Mine/getExpressList?id="+CommonCache.getLoginInfo(WuLiuActivity.this).id
				+"&token="+CommonCache.getLoginInfo(WuLiuActivity.this).token+"&express_numbers="+express_numbers;
		StringRequest stringRequest = new StringRequest(url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	Log.d("订单列表", response);
		            	try {
		        			JSONObject ob=new JSONObject(response);
		        			if(ob.getInt("code")==1000){
								SharedPreferences sp=getSharedPreferences("account", MODE_PRIVATE);
								SharedPreferences.Editor editor=sp.edit();
								editor.clear();
								editor.commit();
		        				Intent it=new Intent(WuLiuActivity.this,LoginActivity.class);
		        				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		        			    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		        				startActivity(it);
		        				finish();
		        			}else if(ob.getInt("code")==1){
		        				JSONArray array=ob.getJSONArray("data");
		        				lsit=new ArrayList<WuLiu>();
		        				for(int i=0;i<array.length();i++){
		        					JSONObject obj=array.getJSONObject(i);
		        					WuLiu o=new WuLiu();
		        					o.time=obj.getString("time");
		        					// The entry's place field receives the server's status text;
		        					// time is copied as given.
		        					o.place=obj.getString("status");
		        					lsit.add(o);
		        				}
		        				// Data is set before the adapter is attached, and each successful
		        				// reply replaces lsit with a new list.
		        				adapter.setData(lsit);
		        				lv_wuliu.setAdapter(adapter);
		        			}else{
		        				Toast.makeText(WuLiuActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
		        			}
		        		} catch (JSONException e) {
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
		case R.id.ll_wuliu_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
