/*
 * Builds the shop screen: a grid of categories and a list of columns, each column holding goods,
 * both filled from signed HTTP GET requests sent through a shared Volley queue. onCreateView binds
 * the views, wires taps to the search, cart and category screens, then fires both requests;
 * pulling the header down fires them again. Each response handler first checks that the fragment
 * still has an activity. On code 1000 it clears the "account" preferences and opens login; on code
 * 1 it rebuilds its list and installs a new adapter; any other code toasts the server's msg. The
 * two requests have separate callbacks, so the grid and the list can update in either order.
 */
package com.cm.shop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.ClassBook;
import com.cm.entity.ShopBook;
import com.cm.entity.ShopClass;
import com.cm.home.adapter.MyGridView;
import com.cm.selfview.MyListView;
import com.cm.selfview.PullToRefreshViews;
import com.cm.shop.adapter.ShopClassAdapter;
import com.cm.shop.adapter.ShopClassBookAdapter;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城页面
 */
public class ShopFragment extends Fragment implements PullToRefreshViews.OnHeaderRefreshListener,PullToRefreshViews.OnFooterRefreshListener {
 
    private PullToRefreshViews mPullToRefreshView;//刷新控件
    ShopClassAdapter adapter;//分类适配器
    private MyListView lv_shop_listen;//按分类听书列表
    private ImageView img_shop_shooping;//购物车
    private LinearLayout tl_shop_search;//搜索栏
    private ScrollView shop_scrollview;
    private MyGridView hl_shop_class;//分类网格
    String page="0";//分页刷新的页数
    ShopClassBookAdapter adapterscb;//模块下书籍的适配器
    /**
     * Replaced only by a code-1 categories response; the grid's click handler indexes it by
     * position, so it must stay in step with the grid adapter's items.
     */
    List<ShopClass>listclass;//模块的集合
    /**
     * Reassigned for every column while parsing, so after getClassBook it holds only the last
     * column's goods.
     */
    List<ShopBook>listbook;//模块下书籍的集合
    List<ClassBook>listscb;//模块下书籍的总集合
   
    /**
     * Binds the views and listeners before the requests go out, so the response handlers always
     * find hl_shop_class and lv_shop_listen already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	    Bundle savedInstanceState)
    {
    	   View view = inflater.inflate(R.layout.dg_shop_fragment, container, false);
    	   //下拉刷新
    	   mPullToRefreshView = (PullToRefreshViews) view.findViewById(R.id.shop_pull_refresh_view);
    	   img_shop_shooping=(ImageView) view.findViewById(R.id.img_shop_shooping);
    	   hl_shop_class=(MyGridView) view.findViewById(R.id.hl_shop_class);
    	   lv_shop_listen=(MyListView) view.findViewById(R.id.lv_shop_listen);
    	   shop_scrollview=(ScrollView) view.findViewById(R.id.shop_scrollview);
    	   tl_shop_search=(LinearLayout) view.findViewById(R.id.tl_shop_search);
    	   lv_shop_listen.setFocusable(false);//listview中要加入居于自身
    	   mPullToRefreshView.setOnHeaderRefreshListener(this);
           mPullToRefreshView.setOnFooterRefreshListener(this);
           
           // Set once here; neither refresh callback updates this label, so it keeps showing when
           // the view was created.
           mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
           //搜索
           tl_shop_search.setOnClickListener(new View.OnClickListener()
           {
  				@Override
  				public void onClick(View v)
  				{
  					Intent it=new Intent(getActivity(), ShopSearchActivity.class);
  					startActivity(it);
  					
  				}
  		   });
           img_shop_shooping.setOnClickListener(new View.OnClickListener()
           {
   				@Override
   				public void onClick(View v)
   				{
   					Intent it=new Intent(getActivity(), ShopCartActivity.class);
   					startActivity(it);
   					
   				}
   		   });
           hl_shop_class.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					Intent it=new Intent(getActivity(),ShopClassActivity.class);
					// The int id is turned into a string extra, for example 12 becomes "12".
					it.putExtra("id", listclass.get(position).id+"");
					it.putExtra("title", listclass.get(position).cat_name);
					startActivity(it);
				}});
           // Both requests are asynchronous and return at once; the view is returned before any
           // data arrives.
           getHeadlines();//获取首页标题
           getClassBook();//获取模块下信息
   		   return view ;
    }
    
    /**
     * 获取首页标题
     */
    public void getHeadlines()
    {
    	// Each entry is a parameter name followed directly by its value, for example "id" plus 42
    	// gives "id42"; Sort.GetSign derives the sign from these strings, and the same values are
    	// repeated in the query string.
    	List<String>list=new ArrayList<String>();
    	list.add("id"+CommonCache.getLoginInfo(getActivity()).id); 
		list.add("token"+CommonCache.getLoginInfo(getActivity()).token);
		list.add("timestamp"+Sort.UrlTime());
		String sign=Sort.GetSign(list);
		RequestQueue mQueue=RequestManager.getQueue(getActivity());
		String httpUrl="https://api.shop.example/api.php/Goods/getCategories?timestamp="+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(getActivity()).id+"&token="+CommonCache.getLoginInfo(getActivity()).token;
		StringRequest stringRequest = new StringRequest(httpUrl,new Response.Listener<String>()
		{
		    @Override
			public void onResponse(String response)
		    {
		       Log.d("TAG", response);
		       // A response can arrive after the fragment has been detached, when getActivity() is
		       // null and the code below would fail.
		       if (getActivity() == null) return;//已离开本页
		       try
		       {
				JSONObject ob=new JSONObject(response);
				// Code 1000 is handled as a rejected session: the saved account is wiped with a
				// synchronous commit before login is started and the host activity is finished.
				if(ob.getInt("code")==1000)
				{
					 SharedPreferences shared=getActivity().getSharedPreferences("account",getActivity().MODE_PRIVATE);
					 shared.edit().clear().commit();//删除
					 Intent it=new Intent(getActivity(),LoginActivity.class);
		    		 //强求Activity都从一个实例启动,并且还能屏蔽掉自身以下的Activity
					 it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//只弹出重启
					 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//销毁本类和之前的类
					 startActivity(it);
		    		 getActivity().finish();
				}
				else if(ob.getInt("code")==1)
				{
					JSONArray array=ob.getJSONArray("data");
					// A new list on each success means a refresh replaces the categories instead
					// of appending to them.
					listclass=new ArrayList<ShopClass>();
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject obj=array.getJSONObject(i);
						ShopClass sc=new ShopClass();
						// A missing or mistyped field throws JSONException, which jumps to the
						// catch and skips installing the new adapter.
						sc.id=obj.getInt("id");
						sc.cat_ico=obj.getString("cat_ico");
						sc.cat_name=obj.getString("cat_name");
						listclass.add(sc);
					}
					
					adapter=new ShopClassAdapter(getActivity(), listclass);
					hl_shop_class.setAdapter(adapter);
				}
				else
				{
					Toast.makeText(getActivity(), ob.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e)
			{
				// Parse failures are only printed; the views keep whatever they showed before.
				e.printStackTrace();
			}
		    }
		} , new Response.ErrorListener()
		    {
		        @Override
		        public void onErrorResponse(VolleyError error)
		        {
		        }
		}) ;
		mQueue.add(stringRequest);
    }
    
    /**
     * 获取模块下信息
     */
    public void getClassBook()
    {
    	List<String>list=new ArrayList<String>();
    	list.add("id"+CommonCache.getLoginInfo(getActivity()).id); 
		list.add("token"+CommonCache.getLoginInfo(getActivity()).token);
		list.add("timestamp"+Sort.UrlTime());
		String sign=Sort.GetSign(list);
		RequestQueue mQueue=RequestManager.getQueue(getActivity());
		String httpUrl="https://api.shop.example/api.php/Goods/getColumnsList?timestamp="+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(getActivity()).id+"&token="+CommonCache.getLoginInfo(getActivity()).token;
		
		StringRequest stringRequest = new StringRequest(httpUrl,new Response.Listener<String>()
		{
		    @Override
			public void onResponse(String response)
		    {
		       Log.d("模块分类", response);
		       if (getActivity() == null) return;//已离开本页
		       try {
				JSONObject ob=new JSONObject(response);
				if(ob.getInt("code")==1000)
				{
					 SharedPreferences shared=getActivity().getSharedPreferences("account",getActivity().MODE_PRIVATE);
					 shared.edit().clear().commit();//删除
					 Intent it=new Intent(getActivity(),LoginActivity.class);
		    		 //强求Activity都从一个实例启动,并且还能屏蔽掉自身以下的Activity
					 it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//只弹出重启
					 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//销毁本类和之前的类
					 startActivity(it);
		    		 getActivity().finish();
				}
				else if(ob.getInt("code")==1)
				{
					// Expects data to be an array of columns, each with a goodsList array; for
					// example, one column with two goods becomes one ClassBook whose listbook has
					// two ShopBook entries.
					JSONArray jar=ob.getJSONArray("data");
					listscb=new ArrayList<ClassBook>();
					for (int i = 0; i < jar.length(); i++)
					{
						ClassBook cb=new ClassBook();
						JSONObject jso=jar.getJSONObject(i);
						cb.column_name=jso.getString("column_name");
						cb.column_desc=jso.getString("column_desc");
						JSONArray array=jso.getJSONArray("goodsList");
						// A fresh list per column keeps each ClassBook's goods separate; reusing
						// one list would give every column the same goods.
						listbook=new ArrayList<ShopBook>();
						for (int j = 0; j < array.length(); j++)
						{
							JSONObject obj=array.getJSONObject(j);
							ShopBook sb=new ShopBook();
							sb.id=obj.getInt("id");
							sb.cover_pic=obj.getString("cover_pic");
							sb.goods_name=obj.getString("goods_name");
							sb.price=obj.getDouble("price");
							sb.author=obj.getString("author");
							listbook.add(sb);
						}
						cb.listbook= listbook;
						listscb.add(cb);
					}
					adapterscb=new ShopClassBookAdapter(getActivity(), listscb);
					lv_shop_listen.setAdapter(adapterscb);
				}
				else
				{
					Toast.makeText(getActivity(), ob.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		    }
		} , new Response.ErrorListener()
		    {
		        @Override
		        public void onErrorResponse(VolleyError error)
		        {
		        }
		}) ;
		mQueue.add(stringRequest);
    }
	/**
	 * Loads nothing: after a fixed 2 s it stops the footer indicator and reports that there is no
	 * more data.
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshViews view) 
	{
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() 
            {
                mPullToRefreshView.onFooterRefreshComplete();
                // The indicator is stopped before the attachment check, so it ends even if the
                // user has left the page.
                if (getActivity() == null) return;//已离开本页
                Toast.makeText(getActivity(), "暂无更多数据!", Toast.LENGTH_SHORT).show();
            }
        }, 2000);
	}
	/**
	 * Re-sends both requests, but the header indicator ends after a fixed 3 s that is not tied to
	 * the responses, so the toast can appear before or after the new data.
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshViews view)
	{
		getHeadlines();
		getClassBook();
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mPullToRefreshView.onHeaderRefreshComplete();
            	if (getActivity() == null) return;//已离开本页
                Toast.makeText(getActivity(), "刷新完成!", Toast.LENGTH_SHORT).show();
            }
        }, 3000);
		
	}
  
		
}
