/*
 * Opens the system gallery picker or the camera through the wrapped activity and turns a returned
 * image Uri into a file path. Results come back to that activity's onActivityResult with request
 * code 1007 for the gallery and 1008 for the camera. The camera always writes the same file, so
 * each new photo replaces the last one.
 */
package com.cm.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 相册/相机取图，结果回到Activity的onActivityResult（1007 相册，1008 拍照）
 */
public class GellyUtil {

	private Activity activity;

	public GellyUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 打开相册
	 */
	public void openGelly() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 1007);
	}

	/**
	 * 打开相机，照片存到 /mymy/imageTest.jpg
	 */
	public void openCamera() {
		String pathUrl = Environment.getExternalStorageDirectory() + "/mymy/";
		File file = new File(pathUrl);
		// mkdirs returns false when the folder already exists; that result is ignored, so a second
		// call still works.
		file.mkdirs();// 创建照片的存储目录
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathUrl + "imageTest.jpg")));
		activity.startActivityForResult(intent, 1008);
	}

	/**
	 * 图片Uri转文件路径
	 */
	public String getPath(Context context, Uri uri) {
		// A file Uri already holds the path; any other Uri is looked up in the media store DATA
		// column, giving null when the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
