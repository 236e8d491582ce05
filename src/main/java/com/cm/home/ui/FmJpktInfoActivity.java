/*
 * Shows the details of one paid course item by its "jpkt_id": a signed request fills title,
 * author, price, publisher, cover image and a description page. The fetch runs from onCreate and
 * again on every onResume, so coming back from another screen reloads the details. The last
 * received price is kept for the pay button, which opens a JpktDialog with this item's id and that
 * price.
 */
package com.cm.home.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.dialog.JpktDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.ShopBook;
import com.cm.find.adapter.PostsPicAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FmJpktInfoActivity extends DGBaseActivity<ShopBook> implements View.OnClickListener {
    @ViewInject(click = "onClick", id = R.id.ll_jpkt_info_back)
    private LinearLayout ll_jpkt_info_back;//返回按钮
    @ViewInject(id = R.id.tv_jpkt_info_bookname)
    private TextView tv_jpkt_info_bookname;//书名
    @ViewInject(id = R.id.tv_sjpkt_info_bookouther)
    private TextView tv_sjpkt_info_bookouther;//作者
    @ViewInject(id = R.id.tv_jpkt_info_bookprice)
    private TextView tv_jpkt_info_bookprice;//价格
    @ViewInject(id = R.id.tv_jpkt_info_publisher)
    private TextView tv_jpkt_info_publisher;//出版社
    @ViewInject(id = R.id.img_jpkt_info_photo)
    private ImageView img_jpkt_info_photo;//图片
    @ViewInject(id = R.id.webView_jpkt_info)
    private WebView webView_jpkt_info;//简介
    @ViewInject(click = "onClick", id = R.id.btn_jpkt_info_now)
    private Button btn_jpkt_info_now;//立即支付
    @ViewInject(id = R.id.jpkt_info_scrollview)
    private ScrollView jpkt_info_scrollview;
    String id;
    /**
     * The "pay" extra is compared with "1" on every resume; when equal, a purchase-success toast
     * is shown each time the screen returns.
     */
    String pay;
    PostsPicAdapter adapterpic;
    /**
     * Holds the price string from the latest detail response; it stays null until one arrives, and
     * the pay dialog receives whatever value is held.
     */
    String price;
    List<String> picList = new ArrayList<>();

    private BaseDialog.OnFinishedListener finishedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleRl.setVisibility(View.GONE);
        setContentLayout(R.layout.fm_jpkt_info_activity);
        Intent it = getIntent();
        id = it.getStringExtra("id");
        pay = it.getStringExtra("pay");

        getGoodBook();
    }

    /**
     * Loads the description page; links inside it do not navigate, so the page stays on the item's
     * description.
     */
    private void init(String path) {
        webView_jpkt_info.loadUrl(path);
        webView_jpkt_info.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;// 屏蔽页面内超链接的跳转
            }
        });
    }

    /**
     * Each entry joins a parameter name directly with its value, and Sort.GetSign turns the list
     * into the signature sent as "sign" alongside those same values.
     */
    public void getGoodBook() {
        final List<String> list = new ArrayList<>();

        list.add("id" + CommonCache.getLoginInfo(FmJpktInfoActivity.this).id);
        list.add("token" + CommonCache.getLoginInfo(FmJpktInfoActivity.this).token);
        list.add("jpkt_id" + id);
        // Sort.UrlTime() is called again when building the URL, so the signed timestamp and the
        // sent one match only if both calls return the same value.
        list.add("timestamp" + Sort.UrlTime());
        String sign = Sort.GetSign(list);
        RequestQueue mQueue = RequestManager.getQueue(this);

        String url = "https://app.example/api.php/Fm/getJpktInfo?timestamp=" + Sort.UrlTime() + "&sign=" + sign + "&id=" + CommonCache.getLoginInfo(FmJpktInfoActivity.this).id +
                "&token=" + CommonCache.getLoginInfo(FmJpktInfoActivity.this).token + "&jpkt_id=" + id;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("精品课堂详情", s);
                try {
                    JSONObject ob = new JSONObject(s);
                    int code = ob.getInt("code");
                    // Code 1000 clears the stored "account" preferences and sends the user to the
                    // login screen on top of a cleared task; code 1 fills the views; any other
                    // code shows the server's msg.
                    if (ob.getInt("code") == 1000) {
                        SharedPreferences sp = getSharedPreferences("account", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.commit();
                        Intent it = new Intent(FmJpktInfoActivity.this, LoginActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                        finish();
                    } else {
                        if (code == 1) {
                            JSONObject obj = ob.getJSONObject("data");
                            // The cover and description are loaded only when their fields are not
                            // null; a missing key makes getString throw instead, which the catch
                            // below only prints.
                            if (obj.getString("clas_pic") != null) {
                                AsynImageLoader.getInstance().showImgImmediately(obj.getString("clas_pic"), img_jpkt_info_photo);
                            }//图片

                            tv_jpkt_info_bookname.setText(obj.getString("clas_title"));//书名
                            tv_sjpkt_info_bookouther.setText(obj.getString("author"));//作者
                            tv_jpkt_info_bookprice.setText("￥" + obj.getString("price"));//价格
                            price = obj.getString("price");
                            tv_jpkt_info_publisher.setText(obj.getString("publisher"));//出版社
                            if (obj.getString("clas_desc_url") != null) {
                                init(obj.getString("clas_desc_url"));//介绍
                            }
                        } else {
                            Toast.makeText(FmJpktInfoActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getGoodBook();
        if (pay.equals("1")) {
            Toast.makeText(FmJpktInfoActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_jpkt_info_now://立即支付
                // Opens the payment dialog with the fixed type "4", this item's id, an empty third
                // field and the last received price.
                JpktDialog dialog = new JpktDialog(FmJpktInfoActivity.this, "4", id, "", price, finishedListener);
                dialog.show();
                break;
            case R.id.ll_jpkt_info_back:
                finish();
                break;
        }
    }
}
