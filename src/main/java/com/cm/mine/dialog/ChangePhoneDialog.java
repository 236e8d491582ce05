/*
 * Confirmation dialog that, once the user accepts, asks the server to send an SMS code to the
 * given phone and then moves on to code entry. Cancel only dismisses; confirm queues a Volley POST
 * with the number as the telphone form field and dismisses at once. The reply is handled later by
 * the request's callbacks, which use the stored context. A JSON reply whose code is 1 opens
 * WriteCodeActivity with the phone as an extra and toasts the server's msg; any other code, a
 * parse error or a network error only ends in a log line.
 */
package com.cm.mine.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.dialog.BaseDialog;
import com.cm.mine.ui.WriteCodeActivity;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneDialog extends BaseDialog{
	
	private OnFinishedListener finishedListener;
	private TextView tv_dialog_hint_title;
	private TextView tv_dialog_hint_cancel;
	private TextView tv_dialog_hint_confirm;
	
	String phone;
	
	private Context context;
	
	/**
	 * The context must stay usable after the dialog closes, because the response callback starts
	 * an activity and shows a toast through it.
	 */
	public ChangePhoneDialog(Context context,String phone, OnFinishedListener listener) {
		super(context);
		finishedListener = listener;
		this.context = context;
		this.phone = phone;
	}

	@Override
	protected void setCustomView() {
		setContentView(R.layout.dialog_hint);
		tv_dialog_hint_title = (TextView) findViewById(R.id.tv_dialog_hint_title);
		tv_dialog_hint_cancel = (TextView) findViewById(R.id.tv_dialog_hint_cancel);
		tv_dialog_hint_confirm = (TextView) findViewById(R.id.tv_dialog_hint_confirm);
		tv_dialog_hint_title.setText("我们将发短信验证码到这个手机号");
		tv_dialog_hint_cancel.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				dismiss();
			}
		});
		
		tv_dialog_hint_confirm.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				// The request is only queued here, and nothing in this dialog cancels it, so
				// dismissing right after does not stop it.
				sendCode();
				dismiss();
			}
		});
		
		
		
	}

	private void sendCode() {
		
			RequestQueue mQueue= RequestManager.getQueue(context);  
	        String url="https://api.example/api.php/Register/sendCode";  
	        StringRequest stringRequest=new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {  
	            @Override  
	            public void onResponse(String response) {  
	            	
	            	 Log.d("验证码", response);
                     
                     JSONObject obj;
                     try {
                         obj = new JSONObject(response);
                       // getInt throws JSONException when code is missing or not numeric, which
                       // lands in the catch below and is only printed.
                       int code = obj.getInt("code");
                         if (code == 1) {
                             // 1 means the code was sent
                        	 
                        	 Intent it = new Intent(context, WriteCodeActivity.class);
         					 it.putExtra("phone", phone);
         					 context.startActivity(it);
                        	 
                             Toast.makeText(context, obj.getString("msg"),
                                     Toast.LENGTH_SHORT).show();
                         } 
                     } catch (JSONException e) {

                         e.printStackTrace();
                     }

	                
	            }  
	        },new Response.ErrorListener() {  

	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	                // Failures are only logged, so the user sees nothing and WriteCodeActivity is
	                // not opened.
	                Log.e("TAG", error.getMessage(), error);  
	            }  
	        }){ 
                @Override  
                protected Map<String,String> getParams() throws AuthFailureError {  
                    Map<String,String> map=new HashMap<String, String>();  
                    map.put("telphone", phone);  
                    return map;  
                }  
            };
	        mQueue.add(stringRequest); 
		
	}

	
}
