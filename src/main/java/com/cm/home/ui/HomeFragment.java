/*
 * Builds the home screen of book lists, a ticker of hot posts, a banner carousel and a message
 * icon, and routes taps on each of them to other activities. onCreateView binds the views, reads
 * the login id and token, and queues three Volley requests (banners, home lists, message count).
 * Their responses fill the shared lists pathList, data, listbook, listc and listgb, which the
 * click handlers later index by tapped position, so a list must be loaded before its items can be
 * tapped. Banner loading runs getPhoto, then configImageLoader, then initialize. The carousel's
 * click listener maps each page back to pathList with an offset of one.
 */
package com.cm.home.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.cm.Util.ViewFactory;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.dialog.PassWardDialog;
import com.cm.entity.ADInfo;
import com.cm.entity.AutoVerticalViewDataData;
import com.cm.entity.Banner;
import com.cm.entity.ShopBook;
import com.cm.find.ui.FindInfoActivity;
import com.cm.find.view.HorizontalListView;
import com.cm.home.adapter.HomeFmAdapter;
import com.cm.home.adapter.HomeRecommentAdapter;
import com.cm.home.adapter.MyGridView;
import com.cm.home.adapter.PostsAdapter;
import com.cm.selfview.AutoVerticalViewView;
import com.cm.selfview.CycleViewPager;
import com.cm.shop.adapter.GoodBookAdapter;
import com.cm.shop.ui.ShopClassInfoActivity;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页书籍
 */
public class HomeFragment extends Fragment {
    /**
     * Four entry labels, each opening a separate activity from a click handler set in
     * onCreateView.
     */
    private TextView tv_lend ;
    private TextView tv_sub ;
    private TextView tv_fm ;
    private TextView tv_activity ;
    private AutoVerticalViewView autoVerticalViewView;
    /**
     * Items shown by the vertical ticker. getHomeAll appends to it and hands this same list to the
     * ticker, so the index a ticker click reports points straight into it.
     */
    List<AutoVerticalViewDataData> data = new ArrayList<>();
    private MyGridView gv_home_book ;
    private ImageView img_home_image ;
    //最新推荐
    private LinearLayout ll_home_recommend;
    private HorizontalListView  hl_home_recomment;
    private TextView tv_home__recomment_title;
    private TextView tv_home__recomment_content ;
    /**
     * Reassigned three times in getHomeAll, one fresh adapter per list, so after a load it refers
     * to the grid's adapter only.
     */
    GoodBookAdapter adaptergb;
    HomeRecommentAdapter adapterbook;
    HomeFmAdapter adapterfm;
    PostsAdapter adapter;
    /**
     * Filled from fileData by getHomeAll and replaced by getBookRecoment; it stays null until a
     * response arrives, and the recommendation row's item click indexes it by position.
     */
    List<ShopBook> listbook ;
    /**
     * Filled from bookData and indexed by the grid's item click.
     */
    List<ShopBook> listgb ;
    /**
     * Filled from classData and indexed by the FM row's item click.
     */
    List<ShopBook> listc ;
    /**
     * Login id as text, set in onCreateView before getPhoto and getMessage read it.
     */
    String id ;
    String type;
    String type_id;
    String token ;
    private LinearLayout ll_home_fm;
    private LinearLayout ll_home_hot_book;
    private HorizontalListView  hl_home_fm;
    private BaseDialog.OnFinishedListener finishedListener;
    /**
     * Scroll view that wraps the home content; its touch listener is set at the end of
     * onCreateView.
     */
    private ScrollView mScrollView;

    /*****
     * 图片广告启用
     *******/
    //图片广告的集合
    private List<Banner> pathList = new ArrayList<Banner>();
    /**
     * One ADInfo per banner, in pathList order, built by initialize.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    /**
     * Padded page images: the last banner, then every banner, then the first; three banners A, B,
     * C give the five pages C, A, B, C, A.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * Carousel fragment looked up from the activity's layout in initialize.
     */
    private CycleViewPager cycleViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.dg_home_fragment,container,false);
        tv_lend = (TextView) v.findViewById(R.id.tv_lend);
        tv_sub = (TextView) v.findViewById(R.id.tv_sub);
        tv_fm = (TextView) v.findViewById(R.id.tv_fm);
        tv_activity = (TextView) v.findViewById(R.id.tv_activity);
        autoVerticalViewView = (AutoVerticalViewView) v.findViewById(R.id.tb);
        gv_home_book = (MyGridView) v.findViewById(R.id.gv_home_book);
        ll_home_recommend= (LinearLayout) v.findViewById(R.id.ll_home_recommend);
        hl_home_recomment = (HorizontalListView) v.findViewById(R.id.hl_home_recomment);
        hl_home_fm = (HorizontalListView) v.findViewById(R.id.hl_home_fm);
        ll_home_fm  = (LinearLayout) v.findViewById(R.id.ll_home_fm);
        ll_home_hot_book = (LinearLayout) v.findViewById(R.id.ll_home_hot_book);
        tv_home__recomment_title = (TextView) v.findViewById(R.id.tv_home__recomment_title);
        tv_home__recomment_content = (TextView) v.findViewById(R.id.tv_home__recomment_content);
        mScrollView = (ScrollView) v. findViewById(R.id.mScrollView);
        adapter = new PostsAdapter(getActivity());
        // Concatenating with an empty string turns the id and token into text for the request
        // query strings.
        id = CommonCache.getLoginInfo(getActivity()).id + "";
        token = CommonCache.getLoginInfo(getActivity()).token + "";
        // Keeps the grid from taking focus, so filling it does not make the enclosing scroll view
        // jump to it.
        gv_home_book.setFocusable(false);
        // The three requests run independently and their responses can arrive in any order. Each
        // response handler first checks that the fragment is still attached.
        getPhoto();
        getHomeAll();
        getMessage(false);
        ll_home_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Positions here match listbook; getBookRecoment swaps in a different adapter over a new
        // listbook, so the mapping still holds after it runs.
        hl_home_recomment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The detail screen receives the book id as text under the key "id".
                Intent it = new Intent(getActivity(), ShopClassInfoActivity.class);
                it.putExtra("id", "" + listbook.get(position).id);
                startActivity(it);
            }
        });
        ll_home_hot_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Grid taps map by position onto listgb, the list loaded from bookData.
        gv_home_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(getActivity(), ShopClassInfoActivity.class);
                it.putExtra("id", "" + listgb.get(position).id);
                startActivity(it);
            }
        });
        // Chooses the screen by the tapped item's title. Items built in getHomeAll all carry "热议"
        // and a null url, so for them only the last branch applies.
        autoVerticalViewView.setOnItemClickListener(new AutoVerticalViewView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // For this post kind a non-empty url value acts as a view password: the dialog
                // receives it with the post id instead of opening the post directly.
                if (data.get(index).getTitle().equals("校友帖")) {
       if(data.get(index).getUrl()!=null&&data.get(index).getUrl()!=""&&!data.get(index).getUrl().equals("")) {
           PassWardDialog dialog = new PassWardDialog(getActivity(), data.get(index).getUrl(), data.get(index).getId(), finishedListener);
           dialog.show();
       }else{
           // With no password the post opens directly, and the url value is passed along as
           // view_password.
           Intent it = new Intent(getActivity(), PostInfoActivity.class);
           it.putExtra("id", data.get(index).getId());
           it.putExtra("view_password", data.get(index).getUrl());
           startActivity(it);
       }
                }
                // Same password handling as the branch above, for the second post kind.
                if (data.get(index).getTitle().equals("班级帖")) {
                    if(data.get(index).getUrl()!=null&&data.get(index).getUrl()!=""&&!data.get(index).getUrl().equals("")) {
                        PassWardDialog dialog = new PassWardDialog(getActivity(), data.get(index).getUrl(), data.get(index).getId(), finishedListener);
                        dialog.show();
                    }else{
                        Intent it = new Intent(getActivity(), PostInfoActivity.class);
                        it.putExtra("id", data.get(index).getId());
                        it.putExtra("view_password", data.get(index).getUrl());
                        startActivity(it);
                    }
                }
                // This kind and the next open the post by id alone, with no password step.
                if (data.get(index).getTitle().equals("置换帖")) {
                    Intent it = new Intent(getActivity(), PostInfoActivity.class);
                    it.putExtra("id", data.get(index).getId());
                    startActivity(it);

                }
                if (data.get(index).getTitle().equals("热议")) {
                    Intent it = new Intent(getActivity(), PostInfoActivity.class);
                    it.putExtra("id", data.get(index).getId());
                    startActivity(it);

                }
            }
        });
        // Bound after getMessage was queued above. This is safe because Volley delivers responses
        // later on the main thread, after onCreateView has returned.
        img_home_image = (ImageView) v.findViewById(R.id.img_home_image);
        img_home_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), HomeMassageActivity.class);
                startActivity(it);
            }
        });
        //fm
        ll_home_fm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // FM row taps map by position onto listc, the list loaded from classData.
        hl_home_fm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(getActivity(), ShopClassInfoActivity.class);
                it.putExtra("id", "" + listc.get(position).id);
                startActivity(it);
            }
        });
        //FM
        tv_fm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), FmActivitys.class);
                startActivity(it);

            }
        });
        //包月讲座
        tv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), BookSubActivity.class);
                startActivity(it);
            }
        });
//讲座
        tv_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), BookActivitysActivity.class);
                // Passes name "home" to the activity list screen.
                it.putExtra("name","home");
                startActivity(it);

            }
        });
        //借阅
        tv_lend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), LendActivity.class);
                startActivity(it);

            }
        });
        // Every branch returns false, so the touch is never consumed and the scroll view keeps
        // scrolling as usual; the edge checks only detect the top and bottom.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:

                        // 判断是否滚动到顶部
                        if (mScrollView.getScrollY() <= 0) {
                            System.out.println("已经滑动到屏幕顶部");
                            return false;
                        }
                        // 判断是否滚动到底部

                        if (mScrollView.getChildAt(0).getMeasuredHeight() <= mScrollView
                                .getScrollY() + mScrollView.getHeight()) {
                            return false;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        return  v;
    }
    /**
     * Refreshes the message icon each time the fragment comes back to the foreground, with no
     * toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMessage(false);
    }
    /****
     * 首页所有的列表：热议、课程推荐、大分类、好书推荐
     **/
    public void  getHomeAll (){
        // Each signature entry is a parameter name joined to its value with no separator, for
        // example "id" followed by the user id. Sort.GetSign turns the list into the sign query
        // value.
        List<String> list = new ArrayList<String>();
        list.add("id"+CommonCache.getLoginInfo(getActivity()).id);
        list.add("token"+CommonCache.getLoginInfo(getActivity()).token);
        list.add("timestamp" + Sort.UrlTime());
        String sign = Sort.GetSign(list);
        RequestQueue mQueue = RequestManager.getQueue(getActivity());
        // A GET request carrying timestamp, sign, id and token as query parameters.
        String url = "https://api.example/api.php/Index/getHomeList?timestamp=" + Sort.UrlTime() + "&sign=" + sign + "&id=" + CommonCache.getLoginInfo(getActivity()).id + "&token=" + CommonCache.getLoginInfo(getActivity()).token;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("首页各类列表（睿图热点，好书推荐，课程推荐，热卖推荐）", response);
                        // getActivity is null once the fragment is detached; returning here avoids
                        // building adapters or toasts without a context.
                        if (getActivity() == null) return;//已离开本页
                        try {
                            JSONObject ob = new JSONObject(response);
                            // A code of 1 means success; any other code shows the server's msg
                            // text as a toast.
                            if(ob.getInt("code")==1){
                                JSONObject dataObj =  ob.getJSONObject("data");
                                JSONArray hotArray =  dataObj.getJSONArray("hotData");
                                // An empty hotData array adds nothing, but the ticker below is
                                // still given the list.
                                if(hotArray.length()>0) {
                                    for (int j = 0; j < hotArray.length(); j++) {
                                        JSONObject hotObj = hotArray.getJSONObject(j);
                                        AutoVerticalViewDataData autoItem = new AutoVerticalViewDataData(hotObj.getString("id"),
                                                "热议", hotObj.getString("post_title"), null);
                                        data.add(autoItem);
                                    }
                                }
                                autoVerticalViewView.setViews(data);
                                // Every item must carry id, cover_pic, goods_name, price and
                                // author. A missing key throws JSONException, which skips every
                                // later section of this reply.
                                JSONArray array =  dataObj.getJSONArray("fileData");
                                listbook = new ArrayList<>();
                                for(int i =0;i<array.length();i++){
                                    JSONObject obj = array.getJSONObject(i);
                                    ShopBook sb = new ShopBook();
                                    sb.id = obj.getInt("id");
                                    sb.cover_pic = obj.getString("cover_pic");
                                    sb.goods_name = obj.getString("goods_name");
                                    sb.price = obj.getDouble("price");
                                    sb.author = obj.getString("author");
                                    listbook.add(sb);
                                }
                                // Recommendation row, fed from fileData.
                                adaptergb = new GoodBookAdapter(getActivity());
                                hl_home_recomment.setAdapter(adaptergb);
                                adaptergb.setData(listbook);
                                //fm
                                JSONArray classArray =  dataObj.getJSONArray("classData");
                                listc = new ArrayList<>();
                                for(int i =0;i<classArray.length();i++){
                                    JSONObject obj = classArray.getJSONObject(i);
                                    ShopBook sb = new ShopBook();
                                    sb.id = obj.getInt("id");
                                    sb.cover_pic = obj.getString("cover_pic");
                                    sb.goods_name = obj.getString("goods_name");
                                    sb.price = obj.getDouble("price");
                                    sb.author = obj.getString("author");
                                    listc.add(sb);
                                }
                                // A new adapter instance, so the recommendation row keeps its own
                                // adapter.
                                adaptergb = new GoodBookAdapter(getActivity());
                                hl_home_fm.setAdapter(adaptergb);
                                adaptergb.setData(listc);
                                //好书推荐
                                JSONArray bookArray =  dataObj.getJSONArray("bookData");
                                listgb = new ArrayList<>();
                                for(int i =0;i<bookArray.length();i++){
                                    JSONObject obj = bookArray.getJSONObject(i);
                                    ShopBook sb = new ShopBook();
                                    sb.id = obj.getInt("id");
                                    sb.cover_pic = obj.getString("cover_pic");
                                    sb.goods_name = obj.getString("goods_name");
                                    sb.price = obj.getDouble("price");
                                    sb.author = obj.getString("author");
                                    listgb.add(sb);
                                }
                                adaptergb = new GoodBookAdapter(getActivity());
                                gv_home_book.setAdapter(adaptergb);
                                adaptergb.setData(listgb);
                            }else{
                                Toast.makeText(getActivity(),ob.getString("msg"),Toast.LENGTH_SHORT).show();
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
    /****
     * 首页好书推荐栏目
     **/
    public void  getBookRecoment(){
        List<String> list = new ArrayList<String>();
        list.add("id"+ CommonCache.getLoginInfo(getActivity()).id);
        list.add("token"+ CommonCache.getLoginInfo(getActivity()).token);
        System.out.println("id===="+ CommonCache.getLoginInfo(getActivity()).id);
        list.add("timestamp" + Sort.UrlTime());

        String sign = Sort.GetSign(list);
        RequestQueue mQueue = RequestManager.getQueue(getActivity());
        // Signed the same way as getHomeAll, with id, token and timestamp.
        String url = "https://api.example/api.php/Home/getColumnsList?timestamp="
                + Sort.UrlTime() + "&sign=" + sign + "&id=" + CommonCache.getLoginInfo(getActivity()).id + "&token=" + CommonCache.getLoginInfo(getActivity()).token;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("首页好书推荐）", response);
                        // Skips all view updates once the fragment is detached.
                        if (getActivity() == null) return;//已离开本页
                        try {
                            JSONObject ob = new JSONObject(response);
                            if(ob.getInt("code")==1){
                                JSONObject o =  ob.getJSONObject("data");
                                // column_name and column_desc fill the recommendation title and
                                // description.
                                tv_home__recomment_title.setText(o.getString("column_name"));
                                tv_home__recomment_content.setText(o.getString("column_desc"));
                                JSONArray array = o.getJSONArray("goodsList");
                                listbook = new ArrayList<>();
                                for(int i =0;i<array.length();i++){
                                    JSONObject obj = array.getJSONObject(i);
                                    ShopBook sb = new ShopBook();
                                    sb.id = obj.getInt("id");
                                    sb.cover_pic = obj.getString("cover_pic");
                                    sb.goods_name = obj.getString("goods_name");
                                    listbook.add(sb);
                                }
                                // The recommendation row switches to HomeRecommentAdapter built
                                // over the new listbook, so item clicks index the same list that
                                // is shown.
                                adapterbook = new HomeRecommentAdapter(getActivity(),listbook);
                                hl_home_recomment.setAdapter(adapterbook);
                            }else{
                                // Any code other than 1 shows the server's msg text as a toast.
                                Toast.makeText(getActivity(),ob.getString("msg"),Toast.LENGTH_SHORT).show();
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
    /**
     * Requests the banner list with only id and token, no timestamp or sign, then builds the
     * carousel from the reply.
     */
    private void getPhoto() {
        RequestQueue mQueue = RequestManager.getQueue(getActivity());
        StringRequest stringRequest = new StringRequest("https://api.example/api.php/Index/banners?id="+id+"&token=" + CommonCache.getLoginInfo(getActivity()).token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("轮播图路径", response);
                        if (getActivity() == null) return;//已离开本页
                        try {
                            JSONObject ob = new JSONObject(response);
                            // data is read before the check below, so a reply without that key
                            // throws and is only logged.
                            JSONArray array = ob.getJSONArray("data");
                            // A plain text check on the whole reply; a reply that never mentions
                            // pic_path builds no carousel.
                            if(response.contains("pic_path")) {
                                for(int i=0;i<array.length();i++){
                                    Banner b = new Banner();
                                    JSONObject obj = array.getJSONObject(i);
                                    String path = obj.getString("pic_path");
                                    // The Java literal is two backslash characters, replaced as
                                    // plain text, so a path holding a doubled backslash such as
                                    // a\\b becomes a/b.
                                    String path1=path.replace("\\\\","/");
                                    b.pic_path = path1;
                                    b.resource_type = obj.getString("resource_type");
                                    // Link banners (html or url) keep banners_url. Every other
                                    // type keeps resource_id, which the click listener passes on
                                    // as an id.
                                    if(obj.getString("resource_type").equals("html")||obj.getString("resource_type").equals("url")){
                                        b.banners_url = obj.getString("banners_url");
                                    }else{
                                        b.resource_id = obj.getString("resource_id");
                                    }
                                    // Banners are kept in reply order; the click listener relies
                                    // on this order when it maps a page back to its banner.
                                    pathList.add(b);
                                }
                                // The image loader is configured first, and only then does
                                // initialize build the page images.
                                configImageLoader();
                                initialize();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
        mQueue.add(stringRequest);
    }
    /**
     * Fetches the unread message count and switches the bell icon; showToast adds a completion
     * toast, and both callers here pass false.
     */
    private void getMessage(final boolean showToast) {
        List<String> list = new ArrayList<String>();
        list.add("id" + id);
        // The signed list holds only id and token, while the query below also sends a timestamp.
        list.add("token"+ CommonCache.getLoginInfo(getActivity()).token);
        System.out.println("id===="+ CommonCache.getLoginInfo(getActivity()).id);

        String sign = Sort.GetSign(list);
        RequestQueue mQueue = RequestManager.getQueue(getActivity());
        StringRequest stringRequest = new StringRequest("https://api.example/api.php/Msg/getNewMsg?timestamp=" + Sort.UrlTime() + "&sign=" + sign + "&id=" + id + "&token=" + CommonCache.getLoginInfo(getActivity()).token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Checked before logging, because the log line itself calls getActivity
                        // for the login info.
                        if (getActivity() == null) return;//已离开本页
                        Log.d("新消息条数", response+"id===="+ CommonCache.getLoginInfo(getActivity()).id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("code") == 1) {
                                JSONObject data = object.getJSONObject("data");
                                int count = data.getInt("msgCount");
                                // A count of 0 shows the plain icon; any other value, negative
                                // included, shows the new-message icon.
                                if (count == 0) {
                                    img_home_image.setBackground(getActivity().getResources().getDrawable
                                            (R.drawable.msg));
                                } else {
                                    img_home_image.setBackground(getActivity().getResources().getDrawable
                                            (R.drawable.msg_new));
                                }
                                // Success toast only when the caller asked for it.
                                if (showToast) {
                                    Toast.makeText(getActivity(), "刷新完成!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
        mQueue.add(stringRequest);
    }
    /**
     * 初始化广告条
     */
    @SuppressLint("NewApi")
    private void initialize() {
        // Looked up in the activity's platform fragment manager, not the support one, so the
        // layout must hold that fragment under this id.
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager().findFragmentById(
                R.id.home_cycle_viewpager_content);
        // Copies each banner's image path into an ADInfo, keeping pathList order.
        for (int i = 0; i < pathList.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrl(pathList.get(i).pic_path);
            // Label is the fixed prefix plus the banner index, for example index 2 gives that
            // prefix followed by 2.
            info.setContent("图片-->" + i);
            infos.add(info);
        }
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);
        // The padded views and the unpadded infos go in together, and the shared listener receives
        // page clicks.
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        //设置轮播
        cycleViewPager.setWheel(true);
        // 设置轮播时间
        cycleViewPager.setTime(3000);
        //设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();
    }
    /**
     * Maps a tapped page to its banner and opens the matching screen.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            // initialize always turns cycling on, so this check passes for carousels built here.
            // With the padded page list, position minus one is the banner index: with banners A,
            // B, C, position 3 gives index 2, banner C.
            if (cycleViewPager.isCycle()) {

                // Link banners open the shared web view with banners_url and the advertisement
                // link type.
                if (pathList.get(position - 1).resource_type.equals("html")||pathList.get(position - 1).resource_type.equals("url")) {
                    Intent intent = new Intent(getActivity(), CommonWebviewActivity.class);
                    intent.putExtra("CommonWebview.link.url", pathList.get(position - 1).banners_url);
                    intent.putExtra("commonwebview.webview.type", CommonWebviewActivity.ADVERTASE_LINK);
                    startActivity(intent);
                }
                // posts, act, don and book each open their own detail screen with resource_id. The
                // types are distinct, so at most one branch fires, and an unknown type does
                // nothing.
                if (pathList.get(position - 1).resource_type.equals("posts")) {
                    Intent intent = new Intent(getActivity(), FindInfoActivity.class);
                    intent.putExtra("id", pathList.get(position - 1).resource_id);
                    startActivity(intent);
                }
                if (pathList.get(position - 1).resource_type.equals("act")) {
                    Intent intent = new Intent(getActivity(), BookActivitysInfoActivity.class);
                    intent.putExtra("id", pathList.get(position - 1).resource_id);
                    startActivity(intent);
                }
                if (pathList.get(position - 1).resource_type.equals("don")) {
                    Intent intent = new Intent(getActivity(), DonationInfoActivity.class);
                    intent.putExtra("id", pathList.get(position - 1).resource_id);
                    startActivity(intent);
                }
                if (pathList.get(position - 1).resource_type.equals("book")) {
                    Intent it = new Intent(getActivity(), ShopClassInfoActivity.class);
                    it.putExtra("id", pathList.get(position - 1).resource_id);
                    startActivity(it);
                }
            }
        }
    };
    /**
     * 配置configImageLoader
     */
    private void configImageLoader() {
        // Every placeholder case (loading, empty URI, failed load) shows the same banner drawable;
        // images are cached both in memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.banner_book)
                .showImageForEmptyUri(R.drawable.banner_book)
                .showImageOnFail(R.drawable.banner_book)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // The singleton loader outlives this fragment, so it is given the application context
        // rather than the activity.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity().getApplicationContext())
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Installs the configuration on the shared ImageLoader instance; getPhoto calls this
        // before each carousel build.
        ImageLoader.getInstance().init(config);
    }
}
