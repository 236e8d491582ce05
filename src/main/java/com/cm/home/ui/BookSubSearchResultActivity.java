/*
 * Shows the results of a keyword search over book posts and lets the user search again or open one
 * post. onCreate takes the keyword from the launching intent, puts it in the search box and calls
 * getHeadlines. That method signs and sends a request through the shared Volley queue. Its
 * main-thread callback then shows the empty-result text, fills the list, returns to the login
 * screen or shows the server message. The posts field holds the last parsed result and is what row
 * taps index into, so it has to stay in step with the adapter. The search button records the new
 * keyword in the search history before it queries again.
 */
package com.cm.home.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.Posts;
import com.cm.find.adapter.FindAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSubSearchResultActivity extends DGBaseActivity<Account> implements View.OnClickListener,AdapterView.OnItemClickListener{
    @ViewInject(id = R.id.lv_booksub_book_result)
    private ListView lv_booksub_book_result;
    @ViewInject(click = "onClick", id = R.id.ll_home_boolsub_info_back_result)
    private LinearLayout ll_home_boolsub_info_back_result;
    @ViewInject(click = "onClick", id = R.id.ll_sub_search_result)
    private LinearLayout ll_sub_search_result;
    @ViewInject(id = R.id.et_sub_search_result)
    private EditText et_sub_search_result;
    @ViewInject(id = R.id.book_search_no_search)
    private TextView book_search_no_search;
    
    
    private String post_type;
    /**
     * Posts parsed from the latest response, in the same order as the list rows; null until the
     * first response with data arrives.
     */
    List<Posts> posts;
    FindAdapter adapter;
    /**
     * Keyword from the launching intent's "keywords" extra; only the first search uses it, and
     * later searches read the text box directly.
     */
    String keyword;
    private String page="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar supplied by the base activity; this layout has its own back and
        // search controls.
        titleRl.setVisibility(View.GONE);
        setContentView(R.layout.book_sub_search_result_activity);
        adapter = new FindAdapter(this);
        keyword=getIntent().getStringExtra("keywords");
        et_sub_search_result.setText(keyword);
        
        // UTF-8 is a charset every Java platform must support, so the checked exception from
        // URLEncoder is only logged here.
        try {
            getHeadlines(keyword);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        lv_booksub_book_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 Intent it=new Intent(BookSubSearchResultActivity.this,PostInfoActivity.class);
                 // Rows map one-to-one onto posts with no header offset; the post id goes to the
                 // detail screen as a string extra.
                 it.putExtra("id", posts.get(position).id+"");
                 startActivity(it);
            }
      });
    }
    
 /**
  * Builds name+value strings for id, token, post_type 6, the raw keyword and a timestamp, and
  * passes them to Sort.GetSign. It then sends the same values as query parameters, with the
  * keyword UTF-8 encoded. The response is handled asynchronously, so this method returns before
  * the list changes.
  */
 public void getHeadlines(String word) throws UnsupportedEncodingException {
        
        List<String> list=new ArrayList<String>();
        list.add("id"+CommonCache.getLoginInfo(this).id);
        list.add("token"+CommonCache.getLoginInfo(this).token);
        list.add("post_type"+"6");
        list.add("keyword"+word);
        list.add("timestamp"+Sort.UrlTime());
        String sign=Sort.GetSign(list);
        RequestQueue mQueue = RequestManager.getQueue(this);
        String url2="https://api.example/api.php/Find/bookPostsList?timestamp="+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&post_type=6&keyword="+URLEncoder.encode(word,"utf-8");
        StringRequest stringRequest = new StringRequest(url2,  
                new Response.Listener<String>() {  
                    @Override  
                    public void onResponse(String response) {  
                        Log.d("TAG", response);
                        try {
                            // A body that is not JSON, or that lacks code or msg, throws
                            // JSONException, which is only logged.
                            JSONObject ob=new JSONObject(response);
                            // 1000: login expired, back to the login screen
                            if (ob.getInt("code")==1000) {
                                SharedPreferences.Editor edit = getSharedPreferences("account", Context.MODE_PRIVATE).edit();
                                edit.clear().commit();
                                Intent it=new Intent(BookSubSearchResultActivity.this,LoginActivity.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);
                                finish();
                            }else if (ob.getInt("code")==1) {
                                // With code 1, the fixed no-data message switches the screen to
                                // the empty-result text and hides the list; returning here skips
                                // reading data, which such a response need not carry.
                                if(ob.getString("msg").equals("暂无数据")){
                                    book_search_no_search.setVisibility(View.VISIBLE);
                                    lv_booksub_book_result.setVisibility(View.GONE);
                                    return;
                                }else {
                                    book_search_no_search.setVisibility(View.GONE);
                                    lv_booksub_book_result.setVisibility(View.VISIBLE);
                                }
                                
                                JSONArray array=ob.getJSONArray("data");
                                // A fresh list for each response keeps results of a new search
                                // from mixing with older ones. Any field missing from an item
                                // throws JSONException, which skips setAdapter below.
                                posts=new ArrayList<Posts>();
                                for(int i=0;i<array.length();i++){
                                    JSONObject obj = array.getJSONObject(i);
                                    Posts ps=new Posts();
                                    ps.id=obj.getInt("id");
                                    ps.post_title=obj.getString("post_title");
                                    ps.post_contents=obj.getString("post_contents");
                                    ps.post_images=obj.getString("post_images");
                                    ps.comments_count=obj.getString("comments_count");
                                    ps.cuid=obj.getString("cuid");
                                    ps.ctime=obj.getString("ctime");
                                    // The row's class_name is filled from the server's major_name
                                    // field.
                                    ps.class_name=obj.getString("major_name");
                                    ps.nickname=obj.getString("nickname");
                                    ps.avatar=obj.getString("avatar");
                                    posts.add(ps);
                                }
                                lv_booksub_book_result.setAdapter(adapter);
                                adapter.setData(posts);
                                
                            }else {
                                // Any other code shows the server's msg as a toast and leaves the
                                // list as it is.
                                Toast.makeText(BookSubSearchResultActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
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
        case R.id.ll_home_boolsub_info_back_result:
            
          // Back opens BookSubActivity as a new screen and then closes this one.
          Intent its=new Intent(BookSubSearchResultActivity.this,BookSubActivity.class);
          startActivity(its);
          finish();
            break;
        case R.id.ll_sub_search_result:
            // An empty box only shows a prompt toast, with no request and no history change.
            if(et_sub_search_result.getText().toString()==null||et_sub_search_result.getText().toString()==""||et_sub_search_result.getText().toString().equals("")){
                Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            }else {
                String hist = CommonCache.getSubSearch(this);
                // History is a comma-joined string with the newest keyword first: with "a,b"
                // stored and a new search for "c", the saved value is "c,a,b".
                CommonCache.saveSubSearch(this, et_sub_search_result.getText().toString()+","+hist);
                // posts is null until the first data response, hence the check; the adapter is
                // cleared too, so old rows vanish before the new response arrives.
                if(posts!=null){
                    posts.clear();
                }
                adapter.clearData();
                        try {
                            getHeadlines(et_sub_search_result.getText().toString());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
            }
        default:
            break;
        }
    }

    /**
     * Required by the implemented interface; row taps are handled by the listener set in onCreate
     * instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }

}
