/*
 * Static helpers that keep app state in SharedPreferences, one named file per concern: the
 * logged-in account, one post, several search-history strings, a goods id, a pay value and an
 * order number. Each save opens its file, writes through an Editor and calls commit, which writes
 * synchronously before returning. Each get reopens the same file and reads the same keys, falling
 * back to -1 for ints and empty text for strings. The class holds no state of its own, so a save
 * and its get must agree on both file name and key.
 */
package com.cn.brisarex.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cm.entity.Account;
import com.cm.entity.Posts;

public class CommonCache
{


	/**
	 * Writes into the "account" file that getLoginInfo reads; info must be non-null because its
	 * fields are read directly.
	 */
	public static void saveLoginInfo(Context context, Account info)
	{
		// Every field but the password (which is not kept) is overwritten, and an Account with null
		// strings stores null, which later reads back as the default empty string.
		SharedPreferences sharedPre = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putInt("id", info.id);
		editor.putInt("user_type", info.user_type);
		editor.putString("username", info.username);
		editor.putString("nickname", info.nickname);
		editor.putString("telphone", info.telphone);
		editor.remove("password");// 密码不存本机
		editor.putString("token", info.token);
		editor.putString("open_id", info.open_id);
		editor.putString("avatar", info.avatar);
		editor.putString("sex", info.sex);
		editor.putString("school_id", info.school_id);
		editor.putString("class_id", info.class_id);
		editor.putString("reg_time", info.reg_time);
		editor.putString("last_login_time", info.last_login_time);
		editor.putString("major_name", info.major_name);
		editor.putString("address", info.address);
		editor.putString("major_id", info.major_id);

		editor.commit();
	}



	/**
	 * Rebuilds an Account from the "account" file and returns null when the token is missing or
	 * empty, which callers can use as the not-logged-in check. Example: before any saveLoginInfo
	 * every key is absent, token reads as empty and the result is null.
	 */
	public static Account getLoginInfo(Context context)
	{
		Account accountInfo = new Account();
		SharedPreferences sharedPre = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		accountInfo.id = sharedPre.getInt("id", -1);
		accountInfo.user_type = sharedPre.getInt("user_type", -1);
		accountInfo.username = sharedPre.getString("username", "");
		accountInfo.nickname = sharedPre.getString("nickname", "");
		accountInfo.telphone = sharedPre.getString("telphone", "");
		// saveLoginInfo removes this key, so after any save the password reads back as the
		// default.
		accountInfo.password = sharedPre.getString("password", "");
		accountInfo.token = sharedPre.getString("token", "");
		accountInfo.open_id = sharedPre.getString("open_id", "");
		accountInfo.avatar = sharedPre.getString("avatar", "");
		accountInfo.sex = sharedPre.getString("sex", "");
		accountInfo.school_id = sharedPre.getString("school_id", "");
		accountInfo.class_id = sharedPre.getString("class_id", "");
		accountInfo.reg_time = sharedPre.getString("reg_time", "");
		accountInfo.last_login_time = sharedPre.getString("last_login_time", "");
		accountInfo.major_name = sharedPre.getString("major_name", "");
		accountInfo.address = sharedPre.getString("address", "");
		accountInfo.major_id = sharedPre.getString("major_id", "");
		// TextUtils.isEmpty treats null and zero-length alike, so any other stored fields are
		// discarded when the token is absent.
		if (TextUtils.isEmpty(accountInfo.token))
		{
			accountInfo = null;
		}

		return accountInfo;
	}
	
	/**
	 * Keeps a single post in the "post" file; each call overwrites all four fields, so only the
	 * latest post is kept, and ps must be non-null.
	 */
	public static void savePostInfo(Context context, Posts ps){
		
		
		SharedPreferences sharedPre = context.getSharedPreferences("post", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("post_title", ps.post_title);
		editor.putString("post_contents", ps.post_contents);
		editor.putString("view_password", ps.view_password);
         editor.putString("post_type", ps.post_type);
		editor.commit();
		
	}
	/**
	 * Unlike getLoginInfo this never returns null: with nothing saved it returns a Posts whose
	 * four fields are empty.
	 */
	public static Posts getPostInfo(Context context){
		Posts ps=new Posts();
		SharedPreferences sharedPre = context.getSharedPreferences("post", Context.MODE_PRIVATE);
		ps.post_title=sharedPre.getString("post_title", "");
		ps.post_contents=sharedPre.getString("post_contents", "");
		ps.view_password=sharedPre.getString("view_password", "");
		ps.post_type=sharedPre.getString("post_type", "");
		return ps;
		
	}
	
	//搜索记录
	public static void saveLendSearch(Context context,String lend){
		// The whole history is one string under key "history"; each save replaces it rather than
		// appending, so callers must pass the full accumulated text.
		SharedPreferences sharedPre = context.getSharedPreferences("lendsearch", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("history", lend);
		editor.commit();
		
	}
	//获取搜索记录
	public static String getLendSearch(Context context){
		// Gives empty text when nothing has been saved.
		SharedPreferences sharedPre = context.getSharedPreferences("lendsearch", Context.MODE_PRIVATE);
		String history=sharedPre.getString("history", "");
		return history;
	}
	
	//搜索记录
	public static void saveHomeSearch(Context context,String home){
		// File "homesearch" but key "home"; getHomeSearch must use the same pair.
		SharedPreferences sharedPre = context.getSharedPreferences("homesearch", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("home", home);
		editor.commit();
		
	}
	//获取搜索记录
	public static String getHomeSearch(Context context){
		SharedPreferences sharedPre = context.getSharedPreferences("homesearch", Context.MODE_PRIVATE);
		String history=sharedPre.getString("home", "");
		return history;
	}
	
	//搜索记录
	public static void saveSubSearch(Context context,String sub){
		// File "subsearch", key "booksub"; each save replaces the previous value.
		SharedPreferences sharedPre = context.getSharedPreferences("subsearch", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("booksub", sub);
		editor.commit();
		
	}
	//获取搜索记录
	public static String getSubSearch(Context context){
		SharedPreferences sharedPre = context.getSharedPreferences("subsearch", Context.MODE_PRIVATE);
		String history=sharedPre.getString("booksub", "");
		return history;
	}
	
		//搜索记录
		public static void saveFindSearch(Context context,String f){
			// File "findsearch", key "find"; read back by getFindSearch.
			SharedPreferences sharedPre = context.getSharedPreferences("findsearch", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.putString("find", f);
			editor.commit();
			
		}
		//获取搜索记录
		public static String getFindSearch(Context context){
			SharedPreferences sharedPre = context.getSharedPreferences("findsearch", Context.MODE_PRIVATE);
			String history=sharedPre.getString("find", "");
			return history;
		}

	public static void saveShopSearch(Context context,String shop){
		// File and key are both named "shop"; a save replaces the previous value.
		SharedPreferences sharedPre = context.getSharedPreferences("shop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("shop", shop);
		editor.commit();

	}
	public static String getShopSearch(Context context){
		SharedPreferences sharedPre = context.getSharedPreferences("shop", Context.MODE_PRIVATE);
		String history=sharedPre.getString("shop", "");
		return history;
	}



	//保存商品的Id
	public static void saveGoodsId(Context context,String Goods_id){
		// Only one goods id is kept; saving another overwrites it.
		SharedPreferences sharedPre = context.getSharedPreferences("Goods_id", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("Goods_id", Goods_id);
		editor.commit();

	}
	public static String getGoodsId(Context context){
		SharedPreferences sharedPre = context.getSharedPreferences("Goods_id", Context.MODE_PRIVATE);
		String history=sharedPre.getString("Goods_id", "");
		return history;
	}
	/**
	 * getPayId returns -1 when nothing is stored, so a saved -1 cannot be told apart from no saved
	 * value.
	 */
	public static void savePayId(Context context,int pay){
		SharedPreferences sharedPre = context.getSharedPreferences("pay", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putInt("pay", pay);
		editor.commit();

	}
	public static int getPayId(Context context){
		SharedPreferences sharedPre = context.getSharedPreferences("pay", Context.MODE_PRIVATE);
		int history=sharedPre.getInt("pay", -1);
		return history;
	}

	//订单编号

	public static void saveOrderSn(Context context,String order_sn){
		// Only the latest order number is kept; getOrderSn gives empty text before the first save.
		SharedPreferences sharedPre = context.getSharedPreferences("order_sn", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("order_sn", order_sn);
		editor.commit();

	}
	public static String getOrderSn(Context context){
		SharedPreferences sharedPre = context.getSharedPreferences("order_sn", Context.MODE_PRIVATE);
		String order_sn=sharedPre.getString("order_sn", "");
		return order_sn;
	}
}
