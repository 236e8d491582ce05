/*
 * Shows one shop item's details. onCreate reads the goods id from the intent, saves it through
 * CommonCache and requests the item info, and onResume requests it again each time the screen
 * comes back. Each successful GET response fills the title, the author block, the rating, the
 * embedded description page, the spec list, the price and the comment list. Only the first load
 * builds the image carousel and sets up the shared image loader. The parsed specs, name, price and
 * cover image are passed to the spec picker and buy-now screens, and the add-to-cart POST sends
 * the id of the first spec.
 */
package com.cm.shop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.Util.ViewFactory;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.ADInfo;
import com.cm.entity.GoodsComment;
import com.cm.entity.GoodsSpec;
import com.cm.entity.ShopBook;
import com.cm.find.adapter.PostsPicAdapter;
import com.cm.selfview.CycleViewPager1;
import com.cm.selfview.MyListView;
import com.cm.shop.adapter.GoodsCommentAdapter;
import com.cm.shop.view.RatingBar;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopClassInfoActivity extends DGBaseActivity<ShopBook> implements View.OnClickListener{
    @ViewInject(id=R.id.lv_shopclass)
	private MyListView lv_shopclass;
	@ViewInject(id=R.id.img_shopclass_info_photo)
	private ImageView img_shopclass_info_photo;
	@ViewInject(id=R.id.tv_shopclass_bookname)
	private TextView tv_shopclass_bookname;
	 @ViewInject(id=R.id.rb_shopclass)
	 private RatingBar rb_shopclass;
	 @ViewInject(id=R.id.tv_shopclass_bookouther)
	 private TextView tv_shopclass_bookouther;
	 @ViewInject(id=R.id.tv_shopclass_publisher)
		 private TextView tv_shopclass_publisher;
	@ViewInject(id=R.id.tv_shopclass_bookprice)
	 private TextView tv_shopclass_bookprice;
	@ViewInject(id=R.id.btn_shopclass_more,click="onClick")
    private Button btn_shopclass_more;
	@ViewInject(click="onClick",id=R.id.btn_add_shopping)
	 private Button btn_add_shopping;
	@ViewInject(id=R.id.btn_buy_now,click="onClick")
	private Button btn_buy_now;
	@ViewInject(id=R.id.ll_shopclass_info_back,click="onClick")
	private LinearLayout ll_shopclass_info_back;
	@ViewInject(id=R.id.img_shop_info_shooping,click="onClick")
	private ImageView img_shop_info_shooping;
	@ViewInject(id=R.id.tv_shopclassinfo_guige)
	private TextView tv_shopclassinfo_guige;
	@ViewInject(id=R.id.rl_shopclassinfo_guige,click="onClick")
	private RelativeLayout rl_shopclassinfo_guige;
	@ViewInject(id=R.id.shop_scrollview)
	private ScrollView shop_scrollview;
	@ViewInject(id=R.id.webView_shopclassinfo)
	private WebView webView_shopclassinfo;
	@ViewInject(id=R.id.view_shop_info)
	private	View  view_shop_info;
	@ViewInject(id=R.id.ll_shop_info)
	private LinearLayout ll_shop_info;
    /**
     * Created once in onCreate and reattached on every successful details load; each load replaces
     * its data with the freshly parsed comment list.
     */
    GoodsCommentAdapter adapter;
    /**
	 * 滚动图片
	 */
	private CycleViewPager1 cycleViewPager;
	/**
	 * Carousel data and its ImageViews; initialize only ever appends to them, so they are filled
	 * once, by the first-load response.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Both lists are rebuilt from scratch by each successful details load; listgs stays null until
	 * the first one arrives.
	 */
	List<GoodsComment> listg;
	List<GoodsSpec>  listgs;
	List<ShopBook> listseltte=new ArrayList<ShopBook>();
	private BaseDialog.OnFinishedListener finishedListener;
	String spec;
	Double price;
	String goods_name;
	String cover_pic;
	 private String status;
	 PostsPicAdapter adapterpic;
	 String id;
	 int borrow_count;
	List<String> picList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_class_info_activity);
		this.lv_shopclass.setFocusable(false);
		// The goods id is used in the request signature and the URL, and is also passed on to the
		// full-info screen and the cart request.
		id=getIntent().getStringExtra("id");
		rb_shopclass.setClickable(false);
		CommonCache.saveGoodsId(ShopClassInfoActivity.this, id);
	    adapter=new GoodsCommentAdapter(this);
	    picList=new ArrayList<String>();
	    // On a first start, both this call and the one in onResume run, so two requests are in
	    // flight at once; only this one, with firstLoad true, builds the carousel.
	    getGoodBook(true);
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Toast.makeText(ShopClassInfoActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				finish();
			}

		}

	};
	private CycleViewPager1.ImageCycleViewListener1 mAdCycleViewListener = new CycleViewPager1.ImageCycleViewListener1() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
				
			cycleViewPager.isCycle();
			
		}
		
	};
	/**
	 * Loads the item's details page into the embedded WebView; the client returns true from
	 * shouldOverrideUrlLoading, so links tapped inside the page are consumed and never navigate.
	 */
	private void init(String path){
	    webView_shopclassinfo.loadUrl(path);
	    webView_shopclassinfo.setWebViewClient(new WebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	   //拦截页面内的链接，点击后不跳转
		        return true;
		    }

		});
	}
	
	/**
	 * The sign is computed by Sort.GetSign over strings made by joining each parameter name
	 * directly to its value, for example goods_id and 42 give "goods_id42". The same values then
	 * go in the query string. A failed request does nothing because the error listener is empty.
	 */
	public void getGoodBook(final boolean firstLoad) {
		List<String> list=new ArrayList<String>();
		list.add("id"+CommonCache.getLoginInfo(ShopClassInfoActivity.this).id);
	    list.add("token"+CommonCache.getLoginInfo(ShopClassInfoActivity.this).token);
	    list.add("goods_id"+id);
	    list.add("timestamp"+Sort.UrlTime());
	    String sign=Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.edu-shop.example/api.php/Goods/getGoodsInfo?timestamp="+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(ShopClassInfoActivity.this).id+"&token="+CommonCache.getLoginInfo(ShopClassInfoActivity.this).token
                +"&goods_id="+id;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("商品详情", response);
						try {
							// Any key missing from the response makes the org.json getters throw
							// JSONException, which the catch below only logs, leaving the
							// remaining views unfilled.
							JSONObject ob=new JSONObject(response);
							// A code of 1000 clears the private "account" preferences, opens
							// LoginActivity and closes this screen; code 1 carries the item data;
							// any other code only shows the server's msg.
							if (ob.getInt("code") == 1000) {
		    					SharedPreferences sp = getSharedPreferences(
		    							"account", Context.MODE_PRIVATE);
		    					SharedPreferences.Editor editor = sp.edit();
		    					editor.clear();
		    					editor.commit();
		    					Intent it = new Intent(ShopClassInfoActivity.this,
		    							com.cm.common.ui.LoginActivity.class);
		    					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    					startActivity(it);
		    					finish();
		    				}
							else if (ob.getInt("code") == 1) {
								JSONObject obj=ob.getJSONObject("data");
									tv_shopclass_bookname.setText(obj.getString("goods_name"));	
									// When the author is empty, the author/publisher row and its
									// divider are hidden, so the publisher only appears alongside
									// a non-empty author.
									if(obj.getString("author")!=""&&obj.getString("author")!=null&&!obj.getString("author").equals("")){
										tv_shopclass_bookouther.setText(obj.getString("author"));	
									
										tv_shopclass_publisher.setText(obj.getString("publisher"));	
									}else {
										view_shop_info.setVisibility(View.GONE);
										ll_shop_info.setVisibility(View.GONE);
									}
									
									rb_shopclass.setStar(obj.getInt("grades"));	
									if (obj.getString("goods_details_url")!=null) {
										init(obj.getString("goods_details_url"));
									}
									
									goods_name=obj.getString("goods_name");
									price=obj.getDouble("price");
									// The carousel and the image loader are set up only on the
									// first load, because initialize appends to infos and views
									// and would duplicate the slides if it ran again on resume.
									if (firstLoad) {
										String path=obj.getString("slide_pic");
										// Splitting on commas turns "a.jpg,b.jpg" into two URLs;
										// an empty slide_pic still yields one empty entry, so the
										// carousel always gets at least one slide.
										picList= Arrays.asList(path.split(","));//指定分隔符
										configImageLoader();
										initialize();
									}
									cover_pic=obj.getString("cover_pic");
									// Each spec keeps its id, name, price, stock and card count;
									// the first entry's name becomes spec, the default shown in
									// the spec row.
									listgs=new ArrayList<GoodsSpec>();
									JSONArray  array=obj.getJSONArray("goods_spec");
									for (int i = 0; i < array.length(); i++) {
										GoodsSpec gs=new GoodsSpec();
										JSONObject objgs=array.getJSONObject(i);
										gs.id=objgs.getInt("id");
										gs.spec_name=objgs.getString("spec_name");
										gs.price=objgs.getDouble("price");
										gs.stock=objgs.getString("stock");
										gs.card_count=objgs.getInt("card_count");
										
										listgs.add(gs);
										if (i==0) {
											spec=objgs.getString("spec_name");
										}
									}
									// The displayed price and, later, the cart's spec_id come from
									// the first spec entry, so the goods_spec array is expected to
									// be non-empty; the top-level price is kept only for the
									// picker screens.
									tv_shopclassinfo_guige.setText(spec+"，  共1件");	
									tv_shopclass_bookprice.setText("￥"+listgs.get(0).price);	
									listg=new ArrayList<GoodsComment>();
									
										// Comments are parsed in server order and shown through
										// the adapter that is reattached on every load.
										JSONArray arr=obj.getJSONArray("commentsData");
										for (int i = 0; i < arr.length(); i++) {
											GoodsComment gc=new GoodsComment();
											JSONObject objgc=arr.getJSONObject(i);
											gc.user_id=objgc.getInt("user_id");
											gc.content=objgc.getString("content");
											gc.rank=objgc.getInt("rank");
											gc.ctime=objgc.getString("ctime");
											gc.nickname=objgc.getString("nickname");
											gc.avatar=objgc.getString("avatar");
											listg.add(gc);
										}
									
									lv_shopclass.setAdapter(adapter);
									 adapter.setData(listg);
									
							} else {
		    					Toast.makeText(ShopClassInfoActivity.this,
		    							ob.getString("msg"), Toast.LENGTH_SHORT)
		    							.show();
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
	 * 初始化轮播图
	 */
	@SuppressLint("NewApi")
	private void initialize() {
		// The carousel is a fragment declared in the layout, so it must exist before this runs,
		// which setContentLayout in onCreate ensures.
		cycleViewPager = (CycleViewPager1) getFragmentManager()
				.findFragmentById(R.id.shop_class_info_cycle_viewpager_content);

		// 根据图片地址生成轮播数据
		for (int i = 0; i < picList.size(); i++) {
			ADInfo advertisement = new ADInfo();
			advertisement.setUrl(picList.get(i));
			advertisement.setContent("图片-->" + i);
			infos.add(advertisement);
		}
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1)
				.getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
		}

		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);

		// 加载数据
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// A single image gets auto-rotation turned off, and cycling stays on.
		if(picList.size()==1){
			cycleViewPager.setWheel(false);
		}else {
		cycleViewPager.setWheel(true);
		}

		// 设置轮播时间
		cycleViewPager.setTime(3000);
		// 设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();
	}
	/**
	 * Sets up the global ImageLoader singleton with banner_book as the placeholder while loading,
	 * for empty URIs and on failure. Images are cached in memory and on disk under MD5-hashed file
	 * names. LIFO ordering loads the most recently requested images first, on threads two steps
	 * below normal priority.
	 */
	private void configImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.banner_book)
				.showImageForEmptyUri(R.drawable.banner_book)
				.showImageOnFail(R.drawable.banner_book).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	/**
	 * Posts the current goods to the cart as one unit of the first spec. Code 1000 sends the user
	 * back to login as in getGoodBook; every other code just shows the server's msg, and network
	 * errors are ignored.
	 */
	public void getAddCart() {
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.edu-shop.example/api.php/Order/addCart";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("添加商品到购物车", response);
						try {
							JSONObject ob = new JSONObject(response);
							if (ob.getInt("code") == 1000) {
		    					SharedPreferences sp = getSharedPreferences(
		    							"account", Context.MODE_PRIVATE);
		    					SharedPreferences.Editor editor = sp.edit();
		    					editor.clear();
		    					editor.commit();
		    					Intent it = new Intent(ShopClassInfoActivity.this,
		    							com.cm.common.ui.LoginActivity.class);
		    					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    					startActivity(it);
		    					finish();
		    				}
							 else if (ob.getInt("code") == 1) {
								Toast.makeText(ShopClassInfoActivity.this,
										ob.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}	 else {
								Toast.makeText(ShopClassInfoActivity.this ,ob.getString("msg"), Toast.LENGTH_SHORT)
			                    .show();
			        			
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
			Map<String,String> map=new HashMap<String, String>();
		    map.put("id", CommonCache.getLoginInfo(ShopClassInfoActivity.this).id+"");
		    map.put("token",CommonCache.getLoginInfo(ShopClassInfoActivity.this).token);
		    map.put("goods_id",id);   
		    map.put("spec_id",listgs.get(0).id+"");  
		    map.put("goods_number","1");  
		   
		    return map;
			}};
		mQueue.add(stringRequest);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles a result from any request code; the spec row changes only when the returned
		// intent carries spec_name, showing it together with the returned goods_number.
		if(data!=null&&data.getStringExtra("spec_name")!=null){
		tv_shopclassinfo_guige.setText("已选    "+data.getStringExtra("spec_name")+"，  第"+data.getStringExtra("goods_number")+"件");
		      }
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the details on every return to the screen, but with firstLoad false, so the
		// carousel is never rebuilt.
		getGoodBook(false);
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shopclass_info_back:
			finish();
		    break;
		case R.id.img_shop_info_shooping:
			Intent  its=new Intent(ShopClassInfoActivity.this,ShopCartActivity.class);
			startActivity(its);
			  break;
		 // Opens the spec picker with the parsed specs, name, price and cover; request code 1111
		 // brings the chosen spec back through onActivityResult.
		 case R.id.rl_shopclassinfo_guige: 
			  Intent  in=new Intent(ShopClassInfoActivity.this,ShopSelectActivity.class);
			in.putExtra("listgs", (Serializable) listgs);
			in.putExtra("goods_name", goods_name);
			in.putExtra("price", price);
			in.putExtra("cover_pic", cover_pic);
			in.putExtra("type", "shop");
			startActivityForResult(in, 1111);
			  break;
		case R.id.btn_shopclass_more:
			Intent it=new Intent(ShopClassInfoActivity.this,ShopClassAllInfoActivity.class);
			it.putExtra("id", id);
			startActivity(it);
				break;
		case R.id.btn_add_shopping:
			 getAddCart();	
				 break;
				 // Buy-now opens the same picker with the same extras but expects no result; the
				 // case has no break and continues into default, which just breaks.
				 case R.id.btn_buy_now:
					 Intent inte=new Intent(ShopClassInfoActivity.this,ShopSelectActivity.class);
					inte.putExtra("listgs", (Serializable) listgs);
					inte.putExtra("goods_name", goods_name);
					inte.putExtra("price", price);
					inte.putExtra("cover_pic", cover_pic);
					inte.putExtra("type", "shop");
					startActivity(inte);
							
		default:
			break;
		}	
		
	}

}
