/*
 * Wraps a notice layout in a full-width, content-high popup with a title, a message and two
 * buttons whose click handlers the caller supplies. The setters write straight into the views
 * found once in the constructor. Neither button closes the window unless its listener calls
 * cancelWindow.
 */
package cw.cex.ui.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cwits.cex.module.R;

/**
 * 提示弹窗：标题、内容、确定和取消按钮
 */
public class NoticePopupwindow extends PopupWindow {

	private TextView mTitle;
	private TextView mMessage;
	private Button mBtnOK;
	private Button mBtnCancle;

	public NoticePopupwindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.notice_pop, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		mTitle = (TextView) view.findViewById(R.id.tv_notice_title);
		mMessage = (TextView) view.findViewById(R.id.tv_notice_Message);
		mBtnOK = (Button) view.findViewById(R.id.btnOK);
		mBtnCancle = (Button) view.findViewById(R.id.btnCancel);
		// Translucent black backdrop drawn behind the inflated content.
		setBackgroundDrawable(new ColorDrawable(0xCC000000));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	/**
	 * Replaces any earlier listener; until one is set, clicking the button does nothing.
	 */
	public void btnOKOnClickListener(OnClickListener listener) {
		mBtnOK.setOnClickListener(listener);
	}

	public void btnCancleOnClickListener(OnClickListener listener) {
		mBtnCancle.setOnClickListener(listener);
	}

	/**
	 * Only dismisses; it calls no listener.
	 */
	public void cancelWindow() {
		dismiss();
	}
}
