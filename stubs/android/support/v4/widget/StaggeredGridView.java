// Stand-in for android.support.v4.widget.StaggeredGridView (a staggered grid that the code takes
// from a support library no registry serves): lays its adapter's views in columns, each new cell
// under the shortest column, scrolls vertically with a drag and reports the visible range to its
// listener.
package android.support.v4.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class StaggeredGridView extends ViewGroup {

	/** Told the visible range after each layout, data change and scroll. */
	public interface OnScrollListener {
		/** Never told: the grid keeps no scroll state. */
		void onScrollStateChanged(ViewGroup view, int scrollState);

		void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/** A cell's size; span is the number of columns it covers. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int span = 1;
		private int viewType = Adapter.IGNORE_ITEM_VIEW_TYPE;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private int mColumnCount = 2;
	private ListAdapter mAdapter;
	private OnScrollListener mOnScrollListener;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	private boolean mDataChanged;

	// The views on screen by position, spare views by view type, and each item's last measured
	// height (-1 before it is measured) and span.
	private SparseArray<View> mActiveViews = new SparseArray<View>();
	private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();
	private int[] mItemHeights = new int[0];
	private int[] mItemSpans = new int[0];
	private int mContentHeight;
	private int mLaidOutWidth;

	private final int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setColumnCount(int columnCount) {
		mColumnCount = Math.max(columnCount, 1);
		Arrays.fill(mItemHeights, -1);
		requestLayout();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		mActiveViews.clear();
		mScrapViews.clear();
		mItemHeights = new int[0];
		mItemSpans = new int[0];
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getWidth() != mLaidOutWidth) {
			// other column widths give other heights
			mLaidOutWidth = getWidth();
			Arrays.fill(mItemHeights, -1);
		}
		populate();
	}

	/**
	 * Places every item, top to bottom, under the shortest column(s) its span covers, and keeps
	 * views only for the items that show between the scroll position and the bottom edge.
	 */
	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (mDataChanged) {
			mDataChanged = false;
			for (int i = 0; i < mActiveViews.size(); i++) {
				removeViewInLayout(mActiveViews.valueAt(i));
				recycle(mActiveViews.valueAt(i));
			}
			mActiveViews.clear();
		}
		if (mItemHeights.length != count) {
			int old = mItemHeights.length;
			mItemHeights = Arrays.copyOf(mItemHeights, count);
			mItemSpans = Arrays.copyOf(mItemSpans, count);
			if (count > old) {
				Arrays.fill(mItemHeights, old, count, -1);
			}
		}

		int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / mColumnCount;
		int[] columnBottoms = new int[mColumnCount];
		Arrays.fill(columnBottoms, getPaddingTop());
		int viewTop = getScrollY();
		int viewBottom = viewTop + getHeight();
		int first = -1;
		int last = -1;
		SparseArray<View> previous = mActiveViews;
		mActiveViews = new SparseArray<View>();

		for (int position = 0; position < count && columnWidth > 0; position++) {
			View child = previous.get(position);
			previous.remove(position);
			if (child == null && mItemHeights[position] < 0) {
				child = obtainView(position);
			}
			if (child != null) {
				measureCell(child, columnWidth, position);
			}
			int span = mItemSpans[position];

			// the leftmost run of span columns whose lowest bottom is the highest
			int column = 0;
			int top = Integer.MAX_VALUE;
			for (int c = 0; c + span <= mColumnCount; c++) {
				int runBottom = 0;
				for (int k = c; k < c + span; k++) {
					runBottom = Math.max(runBottom, columnBottoms[k]);
				}
				if (runBottom < top) {
					top = runBottom;
					column = c;
				}
			}
			int bottom = top + mItemHeights[position];
			for (int k = column; k < column + span; k++) {
				columnBottoms[k] = bottom;
			}

			if (bottom > viewTop && top < viewBottom) {
				if (child == null) {
					child = obtainView(position);
					measureCell(child, columnWidth, position);
				}
				if (child.getParent() == null) {
					addViewInLayout(child, -1, child.getLayoutParams(), true);
				}
				int left = getPaddingLeft() + column * columnWidth;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				mActiveViews.put(position, child);
				if (first < 0) {
					first = position;
				}
				last = position;
			} else if (child != null) {
				if (child.getParent() == this) {
					removeViewInLayout(child);
				}
				recycle(child);
			}
		}
		for (int i = 0; i < previous.size(); i++) {
			removeViewInLayout(previous.valueAt(i));
			recycle(previous.valueAt(i));
		}

		mContentHeight = getPaddingTop() + getPaddingBottom();
		for (int columnBottom : columnBottoms) {
			mContentHeight = Math.max(mContentHeight, columnBottom + getPaddingBottom());
		}
		invalidate();

		// fewer items than before may leave the scroll position below the end
		int maxScroll = getMaxScrollY();
		if (getScrollY() > maxScroll) {
			scrollTo(0, maxScroll);
			populate();
			return;
		}

		if (mOnScrollListener != null) {
			if (first < 0) {
				mOnScrollListener.onScroll(this, 0, 0, count);
			} else {
				mOnScrollListener.onScroll(this, first, last - first + 1, count);
			}
		}
	}

	/** The adapter's view for position, given a spare view of its type when there is one. */
	private View obtainView(int position) {
		int viewType = mAdapter.getItemViewType(position);
		View convertView = null;
		ArrayList<View> scrap = viewType >= 0 ? mScrapViews.get(viewType) : null;
		if (scrap != null && !scrap.isEmpty()) {
			convertView = scrap.remove(scrap.size() - 1);
		}
		View child = mAdapter.getView(position, convertView, this);
		if (convertView != null && child != convertView) {
			recycle(convertView);
		}
		ViewGroup.LayoutParams params = child.getLayoutParams();
		LayoutParams lp;
		if (params instanceof LayoutParams) {
			lp = (LayoutParams) params;
		} else {
			lp = params == null ? (LayoutParams) generateDefaultLayoutParams() : new LayoutParams(params);
			child.setLayoutParams(lp);
		}
		lp.viewType = viewType;
		return child;
	}

	/** Measures child span columns wide; a fixed height is kept, any other grows to fit. */
	private void measureCell(View child, int columnWidth, int position) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int span = Math.min(Math.max(lp.span, 1), mColumnCount);
		int heightSpec = lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(span * columnWidth, MeasureSpec.EXACTLY), heightSpec);
		mItemSpans[position] = span;
		mItemHeights[position] = child.getMeasuredHeight();
	}

	private void recycle(View child) {
		int viewType = ((LayoutParams) child.getLayoutParams()).viewType;
		if (viewType < 0) {
			return;
		}
		ArrayList<View> scrap = mScrapViews.get(viewType);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mScrapViews.put(viewType, scrap);
		}
		scrap.add(child);
	}

	private int getMaxScrollY() {
		return Math.max(0, mContentHeight - getHeight());
	}

	/** Scrolls to y, kept within the content, and shows the items that come into view. */
	private void scrollToClamped(int y) {
		y = Math.max(0, Math.min(y, getMaxScrollY()));
		if (y != getScrollY()) {
			scrollTo(0, y);
			populate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a drag that starts on a cell scrolls the grid instead of pressing the cell
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDragIfMoved(ev.getY());
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfMoved(ev.getY());
				if (mDragging) {
					int dy = (int) (mLastY - ev.getY());
					mLastY = ev.getY();
					scrollToClamped(getScrollY() + dy);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		return true;
	}

	private void startDragIfMoved(float y) {
		if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
			mDragging = true;
			mLastY = y;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
}
