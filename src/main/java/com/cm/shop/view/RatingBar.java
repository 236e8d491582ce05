/*
 * Builds five star images in a row and lights them from a rating kept in mRating. A click on a
 * star counts only after setClickable(true): it sets the rating to that star's number or, in
 * half-step mode, to half a star less when the rating already equals that number, then reports it
 * to the listener.
 */
package com.cm.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvenia.ui.R;

/**
 * 五星评分条：只有可点击时才响应点击
 * 
 */
public class RatingBar extends LinearLayout {

	/** 评分步长：半星或整星 */
	public enum StepSize {
		Half, Full
	}

	/** 评分改变的回调 */
	public interface OnRatingChangeListener {
		void onRatingChange(float ratingCount);
	}

	private static final int STAR_COUNT = 5;

	/**
	 * Changed only through setClickable; the star listeners check it on each click.
	 */
	private boolean mClickable;

	private float mRating;

	private StepSize stepSize = StepSize.Full;

	private OnRatingChangeListener onRatingChangeListener;

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// 16 dp stars with 2 dp gaps, converted to pixels.
		int size = (int) (16 * getResources().getDisplayMetrics().density);
		int padding = (int) (2 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < STAR_COUNT; i++) {
			ImageView star = new ImageView(context);
			LayoutParams lp = new LayoutParams(size, size);
			lp.rightMargin = padding;
			star.setLayoutParams(lp);
			star.setImageResource(R.drawable.rating_star_off);
			star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickable) {
						// Star index 2 gives rating 3; clicking it again at rating 3 in half mode
						// gives 2.5, and a third click gives 3 again.
						int index = indexOfChild(v);
						// 半星模式下再点一次已点亮的星变为半星
						float rating = index + 1;
						if (stepSize == StepSize.Half && mRating == rating) {
							rating = index + 0.5f;
						}
						setStar(rating);
						if (onRatingChangeListener != null) {
							onRatingChangeListener.onRatingChange(rating);
						}
					}
				}
			});
			addView(star);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		this.mClickable = clickable;
	}

	public void setStepSize(StepSize stepSize) {
		this.stepSize = stepSize;
	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.onRatingChangeListener = onRatingChangeListener;
	}

	/**
	 * Lights the first rating stars; a value outside 0..5 is clamped. A half star shows lit.
	 */
	public void setStar(float rating) {
		rating = rating > STAR_COUNT ? STAR_COUNT : rating;
		rating = rating < 0 ? 0 : rating;
		mRating = rating;
		for (int i = 0; i < STAR_COUNT; i++) {
			((ImageView) getChildAt(i)).setImageResource(i < rating ? R.drawable.rating_star_on
					: R.drawable.rating_star_off);
		}
	}
}
