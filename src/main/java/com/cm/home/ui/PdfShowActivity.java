/*
 * Downloads the PDF named by the urlpath Intent extra into external storage, then displays it with
 * PDFView. onCreate works out the file name from the URL, shows a progress dialog and starts
 * DownloadPDF. doInBackground writes the response body to outfile. onPostExecute closes the dialog
 * and either shows the failure text or loads the file. outfile is the state that the background
 * task passes back to the UI thread.
 */
package com.cm.home.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvenia.ui.R;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PdfShowActivity extends Activity {

	/**
	 * Static, so every instance of this activity shares one value.
	 */
	private static String urlpath;
	private File outfile;
	private ProgressDialog dialog;
	/**
	 * Set only when external storage is mounted.
	 */
	private String outfilepath;
	private LinearLayout ll_pdf_show_back;
	private String pdfNameAll = "a.pdf";
	private String pdfName;
	private PDFView mPDFview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_show_activity);
		urlpath = getIntent().getStringExtra("urlpath");
		mPDFview = (PDFView) findViewById(R.id.pdfView);
		ll_pdf_show_back = (LinearLayout) findViewById(R.id.ll_pdf_show_back);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			outfilepath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		// Keeps the last path segment with its leading slash, e.g. a urlpath ending in
		// /files/doc.pdf gives "/doc.pdf"; a URL with no slash makes substring throw.
		pdfNameAll = urlpath.substring(urlpath.lastIndexOf("/"));
		// From "/doc.pdf" this keeps ".pdf"; a name with no dot makes substring throw.
		pdfName = pdfNameAll.substring(pdfNameAll.indexOf("."));		
		ll_pdf_show_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PdfShowActivity.this.finish();
			}
		});

		// Dismissed in onPostExecute once the download ends, whether it worked or not.
		dialog = ProgressDialog.show(this, "", "正在加载");
		DownloadPDF downloadpdf = new DownloadPDF();
		downloadpdf.execute();
	}
	
	@Override
	protected void onDestroy() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(outfile.exists()){
					outfile.delete();
					Log.e("删除文件", ""+outfile.exists());
				}
				
			}
		}, 6000);
		timer.cancel();		
		super.onDestroy();
	}
	
	/**
	 * Runs the network and file I/O off the UI thread; its String result is a status text that
	 * onPostExecute compares.
	 */
	class DownloadPDF extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(urlpath);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setDoInput(true);
				conn.setConnectTimeout(3000);
				conn.connect();
				// A non-200 response skips writing, so outfile stays unset and the method reports
				// failure.
				if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
					byte[] bytes = new byte[1024];
					int len;
					InputStream is = conn.getInputStream();
					// Written to the storage root under pdfNameAll, and the FileOutputStream
					// truncates any file already there.
					outfile = new File(outfilepath + "/", pdfNameAll);
					if (!outfile.exists()) {
						outfile.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(outfile);
					// Copies the body in 1024-byte chunks until read returns no more bytes.
					while ((len = is.read(bytes)) > 0) {
						fos.write(bytes, 0, len);
					}
					fos.flush();
					fos.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return "下载失败";
			} catch (IOException e) {
				e.printStackTrace();
				return "下载失败";
			}
			// A null outfile means nothing was written, which is reported as the failure text.
			return outfile == null ? "下载失败" : "下载完成";
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result值", result);
			dialog.dismiss();
			// Any result other than the completion text is shown as a toast and the viewer stays
			// empty.
			if (!"下载完成".equals(result)) {
				Toast.makeText(PdfShowActivity.this, result, Toast.LENGTH_SHORT).show();
				return;
			}
			// Loads the saved file starting at page 1, with swiping on and the minimap hidden.
			mPDFview.fromFile(outfile)
					.defaultPage(1).showMinimap(false)
					.enableSwipe(true).load();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}
	}
}
