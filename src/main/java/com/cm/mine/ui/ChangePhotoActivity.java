/*
 * Lets the signed-in user pick a new avatar from the gallery or the camera, preview it, upload the
 * image file and then save the returned server path to the profile. onClick starts GellyUtil's
 * gallery or camera flow. onActivityResult decodes a small preview, builds a signed multipart
 * request and hands it to toUpoad, whose callback stores the server path in imgPath. Pressing save
 * passes that imgPath to editInfomation. A confirmed save reaches handler, which returns url and
 * imgPath to the caller with result code 1000 and closes the screen.
 */
package com.cm.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.Util.ActivityManagerUtil;
import com.cm.Util.GellyUtil;
import com.cm.account.biz.AccountBiz;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像
 */
public class ChangePhotoActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {

	/**
	 * Fields with a click attribute name onClick, which switches on the same view ids listed here.
	 */
	@ViewInject(id = R.id.img_photochange)
	private ImageView img_photochange;// 图片
	@ViewInject(id = R.id.ll_photochange_photo)
	private LinearLayout ll_photochange_photo;// 弹出相册背景
	@ViewInject(click = "onClick", id = R.id.btn_album)
	private Button btn_album;// 相册
	@ViewInject(click = "onClick", id = R.id.btn_photo)
	private Button btn_photo;// 照相
	@ViewInject(click = "onClick", id = R.id.btn_cancel)
	private Button btn_cancel;// 取消
	@ViewInject(click = "onClick", id = R.id.tv_changename_save)
	private TextView tv_changename_save;// 保存
	@ViewInject(click = "onClick", id = R.id.ll_changephoto_back)
	private LinearLayout ll_changephoto_back;// 返回
	/**
	 * Preview decoded from the chosen file; case 1008 decodes into a local of the same name and
	 * leaves this field as it was.
	 */
	private Bitmap bitmap;
	/**
	 * Server-side path from the last parsed upload response, written by toUpoad's callback and
	 * sent by editInfomation; it stays null until such a response arrives.
	 */
	private String imgPath;
	/**
	 * Local file path of the chosen picture, set in onActivityResult and handed back to the caller
	 * as the url extra.
	 */
	private String url;
	private GellyUtil gellyUtil;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there; only what 2,
	 * sent by editInfomation after a confirmed save, is acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				Toast.makeText(ChangePhotoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(ChangePhotoActivity.this,
						EditDataActivity.class);
				// Both extras are read from the fields at this moment, so they reflect the most
				// recent pick and upload.
				it.putExtra("url", url);
				it.putExtra("imgpath", imgPath);
				setResult(1000, it);
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.getInstance().addActivity(this);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.mine_changephoto_activity);
		gellyUtil = new GellyUtil(this);
		// Shows the current avatar from the photopath extra before any new picture is chosen.
		String photopath = getIntent().getStringExtra("photopath");
		AsynImageLoader.getInstance().showImgImmediately(photopath, img_photochange);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.ll_changephoto_back:
			finish();
			break;
		case R.id.tv_changename_save:
			// Sends imgPath as it stands, so the profile gets the new avatar only if an upload
			// response was parsed earlier; before that, null is passed.
			editInfomation(imgPath);
			break;
		case R.id.btn_album:
			gellyUtil.openGelly();
			break;
		case R.id.btn_photo:
			gellyUtil.openCamera();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the id, token and given avatar path to the profile edit endpoint; only when
	 * AccountBiz.saved accepts the response is handler messaged, otherwise the screen stays open
	 * with no message.
	 */
	public void editInfomation(String path) {
		AccountBiz biz = new AccountBiz();
		// This local url shadows the field, so the field still holds the picked file path that
		// handler returns.
		String url = "https://edu.example/api.php/Mine/editData";
		final Account ac = new Account();
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("id", CommonCache.getLoginInfo(this).id + "");
		keyMap.put("token", CommonCache.getLoginInfo(this).token);
		keyMap.put("avatar", path);
		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {
			@Override
			public void onSuccess(String result) {
				Log.d("login", "login success " + result);
				if (!AccountBiz.saved(ChangePhotoActivity.this, result)) {// 服务器没有保存
					return;
				}
				Message msg = new Message();
				msg.what = 2;
				// ac is a new, empty Account; handler does not read obj.
				msg.obj = ac;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailes(int stute) {
				Log.e("login", "login failes " + stute);
			}
		});
	}

	public void toUpoad(Context context, String url, RequestParams params) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {// 发送post请求

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						
						String response = null;
						try {
							response = new String(responseBody,"utf-8");
							JSONObject ob = new JSONObject(response);
							// The Java literal stands for two backslash characters and replace
							// matches literally, so each doubled backslash becomes one slash, e.g.
							// img, two backslashes, a.jpg gives img/a.jpg, while a single
							// backslash is left alone.
							imgPath = ob.getString("data");
							imgPath = imgPath.replace("\\\\", "/");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d("上传图片", response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed upload only logs the status; imgPath is not changed and the
						// user sees nothing.
						Log.i("上传图片", "failed" + statusCode);
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every case and also the super call below.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1005:// 本地资源的路径,照相
				if (data != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// inSampleSize 4 decodes at a quarter of each side, so a 4000x3000 photo
					// becomes a 1000x750 bitmap, one sixteenth of the pixels.
					opts.inSampleSize = 4;
					bitmap = BitmapFactory.decodeFile(data.getData().getPath(),
							opts);
					// The same path from the returned Uri is decoded, kept in url and uploaded
					// below.
					url = data.getData().getPath();
					img_photochange.setImageBitmap(bitmap);
					File f = new File(data.getData().getPath());
					RequestParams params = new RequestParams();

					// Each sign entry is the key name joined directly to its value with no
					// separator, e.g. id 42 gives id42; id, token and timestamp are listed in this
					// order, then the same three are sent again as plain params alongside the
					// sign.
					List<String> list = new ArrayList<String>();
					list.add("id" + CommonCache.getLoginInfo(this).id);
					list.add("token" + CommonCache.getLoginInfo(this).token);
					list.add("timestamp" + Sort.UrlTime());
					String sign = Sort.GetSign(list);
					params.put("id", CommonCache.getLoginInfo(this).id + "");
					
					params.put("token", CommonCache.getLoginInfo(this).token);
					params.put("timestamp", Sort.UrlTime());
					params.put("sign", sign);
					// A missing file is only printed; the request is still sent, without an image
					// part.
					try {
						params.put("image", f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// Hides the chooser panel before the upload starts.
					ll_photochange_photo.setVisibility(View.GONE);
					toUpoad(this, "https://edu.example/api.php/Users/upload", params);
				}
				break;

			case 1007:// 手机图库中的url
				if (null != data) {
					Uri uri = data.getData();
					// The path from GellyUtil is wrapped in a file Uri, and its path part is what
					// gets decoded, stored in url and uploaded.
					String path = gellyUtil.getPath(this, uri);
					Uri mUri = Uri.parse("file:///" + path);
					BitmapFactory.Options opts1 = new BitmapFactory.Options();
					opts1.inSampleSize = 4;
					bitmap = BitmapFactory.decodeFile(mUri.getPath(), opts1);
					url = mUri.getPath();
					img_photochange.setImageBitmap(bitmap);
					File f = new File(mUri.getPath());
					RequestParams params = new RequestParams();

					List<String> list = new ArrayList<String>();
					list.add("id" + CommonCache.getLoginInfo(this).id);
					list.add("token" + CommonCache.getLoginInfo(this).token);
					list.add("timestamp" + Sort.UrlTime());
					String sign = Sort.GetSign(list);
					params.put("id", CommonCache.getLoginInfo(this).id + "");
					params.put("token", CommonCache.getLoginInfo(this).token);
					params.put("timestamp", Sort.UrlTime());
					params.put("sign", sign);
					try {
						params.put("image", f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					ll_photochange_photo.setVisibility(View.GONE);
					toUpoad(this, "https://edu.example/api.php/Users/upload", params);
				}

				break;

			// This case reads no result data and always uses the fixed path from getPhotopath, so
			// the picture must already have been written there.
			case 1008:
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				// This local bitmap shadows the field, so the field keeps its earlier preview.
				Bitmap bitmap = BitmapFactory.decodeFile(getPhotopath(), opts);
				url = getPhotopath();
				img_photochange.setImageBitmap(bitmap);
				File f = new File(getPhotopath());
				RequestParams params = new RequestParams();

				List<String> list = new ArrayList<String>();
				list.add("id" + CommonCache.getLoginInfo(this).id);
				list.add("token" + CommonCache.getLoginInfo(this).token);
				list.add("timestamp" + Sort.UrlTime());
				String sign = Sort.GetSign(list);
				params.put("id", CommonCache.getLoginInfo(this).id + "");
				params.put("token", CommonCache.getLoginInfo(this).token);
				params.put("timestamp", Sort.UrlTime());
				params.put("sign", sign);
				try {
					params.put("image", f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				ll_photochange_photo.setVisibility(View.GONE);
				toUpoad(this, "https://edu.example/api.php/Users/upload", params);

				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns the same path on every call, a fixed file name inside a folder under external
	 * storage; mkdirs creates the folder when needed and its result is ignored, so an existing
	 * folder is fine.
	 */
	private String getPhotopath() {
		String pathUrl = Environment.getExternalStorageDirectory() + "/mymy/";
		String imageName = "imageTest.jpg";
		File file = new File(pathUrl);
		file.mkdirs();// 创建照片的存储目录
		return pathUrl + imageName;
	}
}
