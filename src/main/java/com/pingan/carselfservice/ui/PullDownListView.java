/*
 * Wraps a ListView under a hidden header TextView and turns a downward drag at the top of the list
 * into a refresh request. onInterceptTouchEvent takes a gesture over only when the list is at its
 * top and the finger has moved down past the touch slop. onTouchEvent then updates the header text
 * and, on release, decides whether to refresh. mIsRefreshing and mDownY are shared by both
 * handlers, and pulls are ignored until onRefreshComplete or scrollToUpdate(false) clears the
 * refresh. Scroll callbacks from the list separately call onLoadMore at the bottom.
 */
package com.pingan.carselfservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.R;

/**
 * 下拉刷新列表：包着一个 ListView (mListView)，列表在顶部时下拉并松开即调用 onRefresh，
 * 滚动到最后一行时调用 onLoadMore。
 */
public class PullDownListView extends LinearLayout implements AbsListView.OnScrollListener
{
	public ListView mListView;
	private TextView mHeadTxt;
	private Context mContext;
	private OnRefreshListioner mRefreshListioner;
	private boolean mIsRefreshing = false;
	/**
	 * Y of the last down event; -1 means no gesture is being tracked, and the handlers check
	 * mDownY >= 0 before acting on a move or release.
	 */
	private float mDownY = -1;
	private int mTouchSlop;
	// 松开即刷新所需的下拉距离 (px)
	private int mPullDistance;

	public PullDownListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView()
	{
		setOrientation(LinearLayout.VERTICAL);
		// Movement smaller than this slop is treated as jitter and never shows the header.
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		// 60dp in pixels: at density 2.0 the release threshold is 120px, and the header padding
		// set below is 30px at top and bottom.
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);

		mHeadTxt = new TextView(mContext);
		mHeadTxt.setGravity(Gravity.CENTER);
		int padding = mPullDistance / 4;
		mHeadTxt.setPadding(0, padding, 0, padding);
		mHeadTxt.setVisibility(View.GONE);
		addView(mHeadTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mListView = new ListView(mContext);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setRefreshListioner(OnRefreshListioner listener)
	{
		mRefreshListioner = listener;
	}

	/**
	 * true：显示“正在刷新”的表头（调用者自己发起刷新）；false：收起表头
	 */
	public void scrollToUpdate(boolean update)
	{
		mIsRefreshing = update;
		if (update)
		{
			showHead(R.string.ui_pulldownlistview_refreshing);
		} else
		{
			mHeadTxt.setVisibility(View.GONE);
		}
	}

	/** 刷新结束，收起表头 */
	public void onRefreshComplete()
	{
		scrollToUpdate(false);
	}

	private void showHead(int textId)
	{
		mHeadTxt.setText(textId);
		mHeadTxt.setVisibility(View.VISIBLE);
	}

	private boolean isListAtTop()
	{
		// A hidden or empty list counts as being at the top, so pulling still works before any
		// rows exist.
		if (mListView.getVisibility() != View.VISIBLE || mListView.getChildCount() == 0)
		{
			return true;
		}
		// The list is at the top only when row 0 is shown and its top edge is not scrolled above
		// the padding, so the list cannot scroll up any further.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Only the start point is recorded; returning false lets the ListView receive the down
			// event and scroll normally.
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 列表已在顶部且向下拖动：由本视图接管手势
			return !mIsRefreshing && mDownY >= 0 && ev.getY() - mDownY > mTouchSlop && isListAtTop();
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Measured from the recorded down point; on a down event itself mDownY is replaced just
		// below.
		float distance = ev.getY() - mDownY;
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsRefreshing && mDownY >= 0 && distance > mTouchSlop)
			{
				// With a 120px threshold, an 80px pull shows the pull hint and a 130px pull shows
				// the release hint.
				showHead(distance >= mPullDistance ? R.string.ui_pulldownlistview_release
						: R.string.ui_pulldownlistview_pull);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsRefreshing && mDownY >= 0)
			{
				// Only a real up event past the threshold refreshes; a cancel or a short pull just
				// hides the header.
				if (ev.getAction() == MotionEvent.ACTION_UP && distance >= mPullDistance)
				{
					scrollToUpdate(true);
					if (mRefreshListioner != null)
					{
						mRefreshListioner.onRefresh();
					}
				} else
				{
					mHeadTxt.setVisibility(View.GONE);
				}
			}
			// Reset after every release so that a later move without a fresh down is ignored.
			mDownY = -1;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 停在最后一行时加载更多
		if (scrollState == SCROLL_STATE_IDLE && mRefreshListioner != null && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1)
		{
			// Fires each time scrolling comes to rest while the last row is visible.
			mRefreshListioner.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	public interface OnRefreshListioner
	{
		public void onRefresh();

		public void onLoadMore();
	}
}
