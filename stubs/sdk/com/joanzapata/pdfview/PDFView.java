/*
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview). It is a PDF renderer built on
 * native code and not served as a plain jar, so this tree carries only what the app
 * (PdfShowActivity) calls.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * Shows a PDF file. The stand-in renders no pages: once loaded it draws the file's name.
 */
public class PDFView extends View {

	private File mFile;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFile != null) {
			canvas.drawText(mFile.getName(), getPaddingLeft(), getPaddingTop() + mPaint.getTextSize() * 2, mPaint);
		}
	}

	/**
	 * Options for one file; load() shows it.
	 */
	public class Configurator {

		private File file;

		private Configurator(File file) {
			this.file = file;
		}

		/**
		 * These options are ignored here; android-pdfview applies them when loading.
		 */
		public Configurator defaultPage(int defaultPage) {
			return this;
		}

		public Configurator showMinimap(boolean showMinimap) {
			return this;
		}

		public Configurator enableSwipe(boolean enableSwipe) {
			return this;
		}

		public void load() {
			mFile = file;
			invalidate();
		}
	}
}
