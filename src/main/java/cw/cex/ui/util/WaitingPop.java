/*
 * Wraps a waiting layout in a full-width popup whose parts (spinner, horizontal bar, title, OK and
 * Cancel buttons) are shown or hidden by separate calls. Cancel dismisses the window by default.
 * The OK button gets its text and handler only through setButton.
 */
package cw.cex.ui.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cwits.cex.module.R;

/**
 * 等待/提示弹窗：转圈进度条、横向进度条、标题、确定按钮和取消按钮
 */
public class WaitingPop extends PopupWindow {

	private View mProgressBar;
	private View mProgressBarHorizontal;
	private TextView mTitle;
	private Button mBtnOK;
	private Button mBtnCancel;

	public WaitingPop(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.waiting_pop, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		mProgressBar = view.findViewById(R.id.progressBar);
		mProgressBarHorizontal = view.findViewById(R.id.progressBarHorizontal);
		mTitle = (TextView) view.findViewById(R.id.title);
		mBtnOK = (Button) view.findViewById(R.id.btnOK);
		mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
		// Cancel works with no setup by the caller; hiddenBtnCancel is the only call that takes it
		// away.
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setBackgroundDrawable(new ColorDrawable(0xCC000000));
	}

	public void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hiddenProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Only hiding is offered for the horizontal bar.
	 */
	public void hiddenProgressBarHorizontal() {
		mProgressBarHorizontal.setVisibility(View.GONE);
	}

	public void hiddenBtnCancel() {
		mBtnCancel.setVisibility(View.GONE);
	}

	/**
	 * Sets the text and handler, then shows the button; a second call replaces both.
	 */
	public void setButton(String text, View.OnClickListener listener) {
		mBtnOK.setText(text);
		mBtnOK.setOnClickListener(listener);
		mBtnOK.setVisibility(View.VISIBLE);
	}

	/**
	 * Also makes the title visible, so setting any title shows it.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	public void cancel() {
		dismiss();
	}
}
