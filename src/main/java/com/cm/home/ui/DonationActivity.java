/*
 * Shows a paged list of donation entries with pull-down refresh and load-more, and opens the
 * detail screen for a tapped entry. onCreate and onDownPullRefresh request page 0 through
 * GitDonation(true), while onLoadingMore bumps the page number and calls GitDonation(false). Each
 * successful response appends the parsed entries to listdt and hands that list to the adapter. The
 * flag decides between two endings: attaching the adapter and closing the header, or notifying the
 * adapter and closing the footer. The page field is shared state and must be set before
 * GitDonation reads it to build the signed URL.
 */
package com.cm.home.ui;

import android.content.Context;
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
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Donations;
import com.cm.home.adapter.DonationAdapter;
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

public class DonationActivity extends DGBaseActivity<Donations> implements View.OnClickListener,AdapterView.OnItemClickListener,OnRefreshListener{
    @ViewInject(click = "onClick", id = R.id.ll_home_donation_back)
    private LinearLayout ll_home_donation_back;
    @ViewInject(click = "onItemClick", id = R.id.lv_home_donation)
    private RefreshListView lv_home_donation;
    
    DonationAdapter adapter;
    /**
     * Collects entries across pages in server order; a row position minus one indexes into it.
     */
    List<Donations> listdt;
    /**
     * Zero-based page number sent to the server; pull-down resets it and load-more increments it.
     */
    int page=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleRl.setVisibility(View.GONE);
        setContentView(R.layout.home_donation_activity);
        
        listdt=new ArrayList<Donations>();
        adapter=new DonationAdapter(this);
        // This activity receives the list's refresh and load-more callbacks.
        lv_home_donation.setOnRefreshListener(this);
        
        GitDonation(true);
        
     lv_home_donation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For example, tapping the first entry gives position 1 because of the header, which
            // reads listdt index 0.
            Intent it=new Intent(DonationActivity.this, DonationInfoActivity.class);
            // the list's header row shifts positions by one
            it.putExtra("id", listdt.get(position-1).id+"");
            startActivity(it);
        }
      });
    }

    @Override
    public void onDownPullRefresh() {
        // Refresh restarts from page 0 and empties the adapter before the first page is requested
        // again.
        page=0;
        adapter.clearData();
        GitDonation(true);
    }

    @Override
    public void onLoadingMore() {
        // For example, after two load-mores page is 2 and the request carries page=2.
        page++;
        GitDonation(false);
    }
    
    /**
     * f is true for a first page (initial load or refresh) and false for load-more. Signs id,
     * token, page and a timestamp via Sort.GetSign and sends them as query parameters; results
     * arrive later on the callback.
     */
    public void GitDonation(final Boolean f){
        List<String> list=new ArrayList<String>();
        list.add("id"+CommonCache.getLoginInfo(this).id);
        list.add("token"+CommonCache.getLoginInfo(this).token);
        list.add("page"+page);
        list.add("timestamp"+Sort.UrlTime());
        String sign=Sort.GetSign(list);
        RequestQueue mQueue = RequestManager.getQueue(this);
        String url2="https://api.example/api.php/Donations/getDonationsList?timestamp="+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&page="+page;
        StringRequest stringRequest = new StringRequest(url2,  
                new Response.Listener<String>() {  
                    @Override  
                    public void onResponse(String response) {
                        Log.d("TAG", response);
                        try {
                            JSONObject obj=new JSONObject(response);
                            int code=obj.getInt("code");
                            // 1000: login expired, back to the login screen
                            if (obj.getInt("code")==1000) {
                                SharedPreferences.Editor edit = getSharedPreferences("account", Context.MODE_PRIVATE).edit();
                                edit.clear().commit();
                                Intent it=new Intent(DonationActivity.this,LoginActivity.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);
                                finish();
                            }else if (code==1) {
                                // Entries are parsed when msg is not the no-data text or whenever
                                // f is true. So for a first page the else branch below is never
                                // taken, and only a load-more can end in the no-more-data toast.
                                if(!obj.getString("msg").equals("暂无数据")||f){

                                    JSONArray ja=obj.getJSONArray("data");
                                    for(int i=0;i<ja.length();i++){
                                        Donations dt=new Donations();
                                        JSONObject js=ja.getJSONObject(i);
                                        dt.id=js.getInt("id");
                                        dt.don_title=js.getString("don_title");
                                        dt.don_images=js.getString("don_images");
                                        dt.don_intro=js.getString("don_intro");
                                        listdt.add(dt);
                                    }
                                    // The whole accumulated list is handed over each time, not
                                    // just the new page.
                                    adapter.setData(listdt);
                                    // A first page attaches the adapter and closes the pull-down
                                    // header, returning before the footer handling; a load-more
                                    // refreshes the rows and closes the footer.
                                    if(f){
                                        lv_home_donation.setAdapter(adapter);
                                        lv_home_donation.hideHeaderView();
                                        return;
                                    }
                                    adapter.notifyDataSetChanged();
                                    lv_home_donation.hideFooterView();
                                }else {
                                    // Load-more reached the end: the footer is closed and the user
                                    // is told there is nothing more.
                                    lv_home_donation.hideFooterView();
                                    Toast.makeText(DonationActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();    
                                    return;
                                } 
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }  
                }, new Response.ErrorListener() {  
                    @Override  
                    public void onErrorResponse(VolleyError error) {  
                        // Errors are only logged; the header or footer is left open.
                        Log.e("TAG", error.getMessage(), error);  
                    }  
                });  
            mQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_home_donation_back:
            // Back only closes this screen, returning to whatever launched it.
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
}
