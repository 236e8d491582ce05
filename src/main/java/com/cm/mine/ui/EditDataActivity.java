/*
 * Profile-editing screen that loads the logged-in user's profile from the server, fills the form,
 * and saves changes back. onCreate requests the school list and the profile in parallel. When the
 * profile arrives, the handler fills the fields and then requests the classes for the returned
 * school_id. Gender, school and class are picked from one shared dropdown popup, and each pick
 * saves at once through editInfomation. Name, address and photo are edited in child screens that
 * report back through onActivityResult. Any response with code 1000 wipes the "account"
 * preferences and sends the user to LoginActivity.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.Util.ActivityManagerUtil;
import com.cm.account.biz.AccountBiz;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.common.ui.PersonalDataAvtivity;
import com.cm.entity.Account;
import com.cm.selfview.CircleImageView;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDataActivity extends DGBaseActivity<Account> implements View.OnClickListener, PopupWindow.OnDismissListener,  AdapterView.OnItemClickListener{
	
	
	@ViewInject(id=R.id.img_head_circular_photo)
	private CircleImageView img_headphoto;
	@ViewInject(id=R.id.et_name)
	private EditText et_name;
	@ViewInject(id=R.id.rl_gender,click="showPopupwindow")
	private RelativeLayout rl_gender;
	@ViewInject(id=R.id.et_gender)
	private EditText et_gender;
	
	@ViewInject(id=R.id.rl_head_photo,click="headPhoto")
	private RelativeLayout rl_head_photo;
	@ViewInject(id=R.id.rl_school,click="showPopupwindow")
	private RelativeLayout rl_school;
	@ViewInject(id=R.id.rl_class,click="showPopupwindow")
	private RelativeLayout rl_class;
	@ViewInject(id=R.id.rl_adress,click="chengeAddress")
	private RelativeLayout rl_adress;
	@ViewInject(id=R.id.et_editdata_school)
	private EditText et_school;
	@ViewInject(id=R.id.et_editdata_major)
	private EditText et_major;
	@ViewInject(id=R.id.et_editdata_class)
	private EditText et_class;
	@ViewInject(id=R.id.et_editdata_adress)
	private EditText et_address;
	private Account account;
	/**
	 * Tells onItemClick which field the open popup edits: 1 is gender, 2 is school, 3 is class.
	 * Only showPopupwindow sets it, at the moment a popup is actually shown.
	 */
	private int type;
	private String imgpath;
	/**
	 * Local file path of a photo returned by ChangePhotoActivity. While it is non-null, setdata
	 * decodes this file instead of loading the server avatar.
	 */
	private String url;
	/**
	 * Avatar value from the last profile response, handed to ChangePhotoActivity as "photopath".
	 */
	private String photopath;
	@ViewInject(id=R.id.rl_major,click="chengCardNumber")
	private RelativeLayout rl_major;
	@ViewInject(id=R.id.tv_edit_cancel,click="onClick")
	private TextView tv_edit_cancel;
	@ViewInject(id=R.id.tv_home_save,click="onClick")
	private TextView tv_home_save;
	private ListView commonTypeLv;
	/**
	 * Blocks a second showAsDropDown while a popup is open. onDismiss clears it.
	 */
	private boolean isPopShow = false;
	private PopupWindow typePopupWindow;
	private TimeAdapter timeAdapter;
	/**
	 * Both ids are sent on save, and school_id is also the sch_id of the class query. school_id
	 * stays null until the profile loads, and the class popup refuses to open while it is null.
	 */
	private String school_id;
	private String class_id;
	@ViewInject(id=R.id.rl_name,click="chengeName")
	private RelativeLayout rl_name;
	/**
	 * Parallel lists: index i of a name list belongs with index i of the matching id list, so a
	 * popup row position maps directly to an id.
	 */
	private List<String> schoolList;
	private List<String> classList;
	private List<String> schoolidList;
	private List<String> classidList;
	private List<String> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.getInstance().addActivity(this);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.mine_editdata_activity);
		// One ListView serves all three popups. Its adapter data is swapped each time a popup
		// opens.
		commonTypeLv = new ListView(this);
		commonTypeLv.setOnItemClickListener(this);
		timeAdapter = new TimeAdapter(this);
		// The class list is not requested here because it needs school_id, which only the profile
		// response supplies.
		getSchoolList();
		getInfomation();
	}
	/**
	 * 显示关联的popupWindow
	 */
	public  void showPopupwindow(View v){
		switch (v.getId()) {
		case R.id.rl_gender:
			 List<String> genderList = new ArrayList<String>();
			 genderList.add("男");
			 genderList.add("女");
			
			timeAdapter.setData(genderList);
			// The gender list always holds two entries, so this branch always builds a popup.
			if(genderList.size() > 0){
				commonTypeLv.setAdapter(timeAdapter);
				initTypePopup(rl_gender.getWidth());
			}
			if (typePopupWindow != null && !isPopShow) {
				typePopupWindow.showAsDropDown(rl_gender, -2, 0);
				isPopShow = true;
				type=1;
			}
			break;
		case R.id.rl_school:
			timeAdapter.setData(schoolList);
			if(schoolList != null && schoolList.size() > 0){
				commonTypeLv.setAdapter(timeAdapter);
				initTypePopup(rl_school.getWidth());
			}
			if (typePopupWindow != null && !isPopShow) {
				typePopupWindow.showAsDropDown(rl_school, -2, 0);
				isPopShow = true;
				type=2;
			}
			break;
		case R.id.rl_class:
			// A class can only be chosen after a school id is known, from the profile or from a
			// school pick.
			if(school_id==null){
				Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
				
			}else{
			
			timeAdapter.setData(classList);
			if(classidList != null && classidList.size() > 0){
				commonTypeLv.setAdapter(timeAdapter);
				initTypePopup(rl_class.getWidth());
			}
			if (typePopupWindow != null && !isPopShow) {
				typePopupWindow.showAsDropDown(rl_class, -2, 0);
				isPopShow = true;
				type=3;
			}}
			break;
		}
	}
	
	/**
	 * Receives results from the network callbacks. Message 1 carries the loaded Account and
	 * message 2 carries the Account that was just saved.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what ==1) {
				Account info =(Account) msg.obj;
				setdata(info);
				// Runs only after setdata, so school_id is already set from the profile response.
				getClassList();
			}
			if (msg.what ==2) {
				Account ac =(Account) msg.obj;
				// Writes the saved values into the same "account" preferences file that
				// getInfomation fills.
				SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("nickname",ac.nickname );
				editor.putString("sex", ac.sex);
				editor.putString("school_id", ac.school_id);
				editor.putString("class_id", ac.class_id);
				editor.putString("card_number", ac.card_number);
				editor.commit();
				Toast.makeText(EditDataActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
			}
			if (msg.what ==3) {
				
			}
		};
	};
	/**
	 * 请求网络数据
	 */
	public void getInfomation() {
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.example/api.php/Mine/getInformation?id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token;
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("TAG", response);
				JSONObject ob;
				try {
					ob = new JSONObject(response);
					if (ob.getInt("code")==1000) {
						SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						Intent it = new Intent(EditDataActivity.this,LoginActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
					}else if(ob.getInt("code")==1){
						JSONObject js = ob.getJSONObject("data");
						account = new Account();
						account.nickname=js.getString("nickname");
						account.avatar=js.getString("avatar");
						account.sex=js.getString("sex");
						account.school_name=js.getString("school_name");
						account.class_name=js.getString("class_name");
						// The ids are kept in fields rather than on account because the save call
						// and the class query read them from there.
						school_id=js.getString("school_id");
						class_id=js.getString("class_id");
						account.address=js.getString("address");
						account.major_name=js.getString("major_name");
						
						SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("nickname",js.getString("nickname") );
						editor.putString("class_name",js.getString("class_name") );
						editor.putString("avatar", js.getString("avatar"));
						photopath=js.getString("avatar");
						editor.putString("major_name", js.getString("major_name"));
						editor.putString("sex", js.getString("sex"));
						editor.putString("school_name", js.getString("school_name"));
						editor.putString("avatar", js.getString("avatar"));
						editor.putString("address", js.getString("address"));
						editor.commit();
						
						Message msg = new Message();
						msg.what = 1;
						msg.obj = account;
						handler.sendMessage(msg);
					}else{
						Toast.makeText(EditDataActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}
	
	/**
	 * A sex of "1" shows 男 and any other value shows 女.
	 */
	private void setdata(Account ac){
		et_name.setText(ac.nickname);
		if(ac.sex.equals("1")){
		et_gender.setText("男");}
		else{et_gender.setText("女");}
		et_school.setText(ac.school_name);
		et_major.setText(ac.major_name);
		et_class.setText(ac.class_name);
		et_address.setText(ac.address);
		// A locally chosen photo takes priority over the server avatar.
		if (url!=null) {
			Bitmap bt = BitmapFactory.decodeFile(url);
			img_headphoto.setImageBitmap(bt);
		}else {
			AsynImageLoader.getInstance().showImgImmediately(ac.avatar,img_headphoto);}
	}
	
	/**
	 * Builds the save request from the current form. The key map carries id, token, sex, school_id
	 * and class_id, while ac keeps the same values for the message 2 handler. Example: with the
	 * gender field set to 女 and school_id "7", it posts sex "2" and school_id "7".
	 */
	public void editInfomation() {

		AccountBiz biz = new AccountBiz();
		String url = "https://api.example/api.php/Mine/editData";
		final Account ac = new Account();
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("id", CommonCache.getLoginInfo(this).id+"");
		keyMap.put("token", CommonCache.getLoginInfo(this).token);
		ac.nickname=et_name.getText().toString();
		if (et_gender.getText().toString().equals("男")) {
			keyMap.put("sex", "1");
			ac.sex="1";
		}else{
			keyMap.put("sex", "2");
			ac.sex="2";
		}
		keyMap.put("school_id", school_id);
		ac.school_id=school_id;
		keyMap.put("class_id", class_id);
		ac.class_id=class_id;
		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {

			@Override
			public void onSuccess(String result) {
				Log.d("login", "login success " + result);
				// If AccountBiz.saved rejects the result, nothing is written to preferences and no
				// success toast is shown.
				if (!AccountBiz.saved(EditDataActivity.this, result)) {// 服务器没有保存
					return;
				}
				
				Message msg = new Message();
				msg.what = 2;
				msg.obj = ac;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailes(int stute) {
				Log.e("login", "login failes " + stute);
			}
		});
	}
	
	/**
	 * Fetches the schools and replaces schoolList and schoolidList on a code 1 response. Until
	 * this succeeds, the school branch of showPopupwindow does not build a new popup.
	 */
	public void getSchoolList() {
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.example/api.php/Mine/getSchool?id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token;
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("获取学校列表", response);
				JSONObject ob;
				try {
					ob = new JSONObject(response);
					if (ob.getInt("code")==1000) {
						SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						Intent it = new Intent(EditDataActivity.this,LoginActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
					}else if (ob.getInt("code")==1){
						schoolList = new ArrayList<String>();
						schoolidList = new ArrayList<String>();
						JSONArray array = ob.getJSONArray("data");
						// Each entry contributes its sch_name and id at the same index, which
						// keeps the two lists aligned.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String name = obj.getString("sch_name");
							String id = obj.getString("id");
							schoolList.add(name);
							schoolidList.add(id);
						}
						
					}else{
						Toast.makeText(EditDataActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}
	
	/**
	 * Fetches the classes of the school in school_id and replaces classList and classidList on a
	 * code 1 response. It is called after the profile loads and after every school pick.
	 */
	public void getClassList() {
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.example/api.php/Mine/getClass?id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&sch_id="+school_id;
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("获取班级列表", response);
				JSONObject ob;
				try {
					ob = new JSONObject(response);
					if (ob.getInt("code")==1000) {
						SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						Intent it = new Intent(EditDataActivity.this,LoginActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
					}else if (ob.getInt("code") == 1) {
						classList = new ArrayList<String>();
						classidList = new ArrayList<String>();
						JSONArray array = ob.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String name = obj.getString("class_name");
							classList.add(name);
							String id = obj.getString("id");
							classidList.add(id);
						}
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}else{
						Toast.makeText(EditDataActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}
	
	/**
	 * A new window is built on each call and wraps the shared ListView.
	 */
	@SuppressWarnings("deprecation")
	private void initTypePopup(int width){
		typePopupWindow = new PopupWindow(commonTypeLv, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Drawable drawable = getResources().getDrawable(R.drawable.bg_pupwindow);
		typePopupWindow.setBackgroundDrawable(drawable);
		typePopupWindow.setFocusable(true);
		// Together with the background drawable, this lets a tap outside close the popup, which
		// fires onDismiss and resets isPopShow.
		typePopupWindow.setOutsideTouchable(true);
		typePopupWindow.setOnDismissListener(this);
	}
	/**
	 * 修改头像
	 * @param v
	 */
	public void headPhoto(View v){
		Intent intent = new Intent(EditDataActivity.this,ChangePhotoActivity.class);
		intent.putExtra("photopath", photopath);
		startActivityForResult(intent,1000);
	}
	/**
	 * 修改姓名
	 */
	public void chengeName(View v){
		Intent intent = new Intent(EditDataActivity.this,ChangeNameActivity.class);
		startActivityForResult(intent,1002);
	}
	/**
	 * 修改住址
	 */
	public void chengeAddress(View v){
		Intent intent = new Intent(EditDataActivity.this,ChangeAddressActivity.class);
		startActivityForResult(intent,1003);
	}
	/**
	 * 修改学号
	 * @param v
	 */
	public void chengCardNumber(View v){
		Intent intent = new Intent(EditDataActivity.this,PersonalDataAvtivity.class);
		intent.putExtra("from", "1");
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getInfomation();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit_cancel:
			finish();
			break;
		case R.id.tv_home_save:
			editInfomation();
			break;
		default:
			break;
		}
	}
	/**
	 * 接受修改后的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1000&&resultCode==1000) {
			imgpath=data.getStringExtra("imgpath");
			url=data.getStringExtra("url");
			Bitmap bt = BitmapFactory.decodeFile(url);
			img_headphoto.setImageBitmap(bt);
		}
		if (requestCode==1002&&resultCode==1002) {
			String name=data.getStringExtra("name");
			et_name.setText(name);
		}
		if (requestCode==1003&&resultCode==1003) {
			String adress=data.getStringExtra("address");
			et_address.setText(adress);
		}
	}

	@Override
	public void onDismiss() {
		isPopShow = false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (type) {
		case 1:
			et_gender.setText(timeAdapter.getItem(position));
			typePopupWindow.dismiss();
			editInfomation();
			break;
		case 2:
			et_school.setText(timeAdapter.getItem(position));
			school_id=schoolidList.get(position);
			getClassList();
			typePopupWindow.dismiss();
			editInfomation();
			break;
		case 3:
			et_class.setText(timeAdapter.getItem(position));
			class_id=classidList.get(position);
			typePopupWindow.dismiss();
			editInfomation();
			break;
		}
	}
}
