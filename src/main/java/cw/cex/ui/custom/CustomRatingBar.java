/*
 * Builds a horizontal row of five image views and sets their pictures from a grade counted in
 * half-star steps.
 */
package cw.cex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cwits.cex.module.R;

/**
 * 驾驶评分星级：5颗星，评分0~100，每20分一颗星，满10分显示半颗
 */
public class CustomRatingBar extends LinearLayout {

	private static final int STAR_COUNT = 5;

	private ImageView[] mStars = new ImageView[STAR_COUNT];

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < STAR_COUNT; i++) {
			mStars[i] = new ImageView(context);
			addView(mStars[i]);
		}
		setGrade(0);
	}

	public void setGrade(int grade) {
		// Clamped to 0..100, then divided by 10 with truncation: 87 gives 8 half-stars (four full
		// stars and one empty), 95 gives 9 (four full and one half), and -5 gives 0.
		int halves = Math.max(0, Math.min(100, grade)) / 10;
		for (int i = 0; i < STAR_COUNT; i++) {
			// Half-stars still left for star i after each earlier star has taken two.
			int left = halves - i * 2;
			if (left >= 2) {
				mStars[i].setImageResource(R.drawable.star_full);
			} else if (left == 1) {
				mStars[i].setImageResource(R.drawable.star_half);
			} else {
				mStars[i].setImageResource(R.drawable.star_null);
			}
		}
	}
}
