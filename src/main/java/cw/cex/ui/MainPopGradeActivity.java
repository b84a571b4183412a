/*
 * Popup that shows the monthly driving grade as stars and text, and the monthly fuel use formatted
 * to two decimals in the default locale, both read from static fields of MainActivity when it
 * opens; the close button finishes it.
 */
package cw.cex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.ui.custom.CustomRatingBar;

/**
 * 驾驶评分弹窗：显示主页算出的本月评分（MainActivity.DB_GRADE）和本月百公里油耗（MainActivity.MONTH_FUEL）
 */
public class MainPopGradeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_pop_grade);

		// Read once at creation, so later changes to the static grade are not shown until the
		// popup is opened again.
		int grade = MainActivity.DB_GRADE;
		CustomRatingBar ratingBar = (CustomRatingBar) findViewById(R.id.pop_ratingbar);
		TextView gradeText = (TextView) findViewById(R.id.pop_grade);
		// 负数表示本月没有评分
		if (grade < 0) {
			ratingBar.setGrade(0);
			gradeText.setText(getString(R.string.no_points));
		} else {
			ratingBar.setGrade(grade);
			gradeText.setText(grade + getString(R.string.pingfendanwei));
		}
		((TextView) findViewById(R.id.pop_fuel)).setText(
				String.format("%.2f %s", MainActivity.MONTH_FUEL, getString(R.string.fuel_unit)));

		findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
