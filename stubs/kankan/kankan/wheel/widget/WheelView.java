/*
 * Stand-in for the kankan wheel widget library (kankan.wheel.widget.WheelView), written for this
 * project with only the members the app calls.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A small vertical wheel: the current item in the middle, highlighted, with the neighbouring
 * items above and below it (setVisibleItems / 2 of them on each side, at least one). Dragging
 * moves one item per row height, a fling keeps moving for a while, and a tap on a row above or
 * below the middle one moves to it. Every change of the current item, by touch or by
 * setCurrentItem, is told to the changing listeners; a drag, a fling or an animated
 * setCurrentItem is framed by the scrolling listeners' started and finished calls.
 */
public class WheelView extends LinearLayout {
	private static final float OTHER_ITEMS_ALPHA = 0.4f;
	private static final int FLING_STEP_DELAY = 50;
	// A fling moves one item for each this many row heights per second of speed.
	private static final int FLING_ROWS_PER_STEP = 4;

	private AbstractWheelTextAdapter m_Adapter;
	private int m_iVisibleItems = 1;
	private int m_iCurrentItem = 0;

	private ArrayList<OnWheelChangedListener> m_ChangingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> m_ScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private boolean m_bScrolling = false;
	private float m_fDownY;
	private float m_fLastStepY;
	private VelocityTracker m_VelocityTracker;
	private int m_iTouchSlop;
	private int m_iMinFlingVelocity;

	private int m_iFlingStepsLeft;
	private int m_iFlingDirection;
	private Runnable m_FlingStep = new Runnable() {
		@Override
		public void run() {
			if (m_iFlingStepsLeft > 0 && CanMove(m_iFlingDirection)) {
				m_iFlingStepsLeft--;
				setCurrentItem(m_iCurrentItem + m_iFlingDirection);
				postDelayed(m_FlingStep, FLING_STEP_DELAY);
			} else {
				m_iFlingStepsLeft = 0;
				FinishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		Init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	private void Init(Context context) {
		setOrientation(VERTICAL);
		ViewConfiguration Config = ViewConfiguration.get(context);
		m_iTouchSlop = Config.getScaledTouchSlop();
		m_iMinFlingVelocity = Config.getScaledMinimumFlingVelocity();
	}

	public void setVisibleItems(int count) {
		m_iVisibleItems = count;
		RebuildItems();
	}

	/**
	 * The current item index is kept; callers move it back into range when the new list is
	 * shorter.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		m_Adapter = adapter;
		RebuildItems();
	}

	public int getCurrentItem() {
		return m_iCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * The index is kept inside the list. The wheel moves at once either way; when the item really
	 * changes the changing listeners are told (wheel, old, new), and an animated move is framed by
	 * the scrolling listeners' started and finished calls, as a drag is.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int iCount = GetItemsCount();
		if (iCount > 0) {
			// An index outside the list is clamped to the nearest end in this stub; the library's
			// WheelView, unless cyclic, returns without moving.
			index = Math.max(0, Math.min(iCount - 1, index));
		} else {
			index = 0;
		}

		if (index == m_iCurrentItem) {
			return;
		}

		int iOldItem = m_iCurrentItem;
		// Even when animated, this stub changes the item at once; the library's WheelView scrolls
		// to it over a short animation instead.
		if (animated) {
			StartScrolling();
		}
		m_iCurrentItem = index;
		RebuildItems();

		for (OnWheelChangedListener Listener : new ArrayList<OnWheelChangedListener>(m_ChangingListeners)) {
			Listener.onChanged(this, iOldItem, index);
		}
		if (animated) {
			FinishScrolling();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		m_ChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		m_ScrollingListeners.add(listener);
	}

	private int GetItemsCount() {
		return m_Adapter != null ? m_Adapter.getItemsCount() : 0;
	}

	private int GetItemsAroundCurrent() {
		return Math.max(1, m_iVisibleItems / 2);
	}

	private float GetRowHeight() {
		int iRows = getChildCount();
		if (iRows > 0 && getHeight() > 0) {
			return (float) getHeight() / iRows;
		}
		return 1;
	}

	private boolean CanMove(int iStep) {
		int iNewItem = m_iCurrentItem + iStep;
		return iNewItem >= 0 && iNewItem < GetItemsCount();
	}

	/**
	 * One row per item from current - n to current + n; rows outside the list stay empty.
	 */
	private void RebuildItems() {
		removeAllViews();
		scrollTo(0, 0);
		if (m_Adapter == null) {
			return;
		}

		int iCount = m_Adapter.getItemsCount();
		int iAround = GetItemsAroundCurrent();
		for (int iIndex = m_iCurrentItem - iAround; iIndex <= m_iCurrentItem + iAround; iIndex++) {
			View Item;
			if (iIndex >= 0 && iIndex < iCount) {
				Item = m_Adapter.getItem(iIndex, this);
			} else {
				Item = m_Adapter.getEmptyItem(this);
			}
			boolean bCurrent = (iIndex == m_iCurrentItem);
			Item.setSelected(bCurrent);
			Item.setAlpha(bCurrent ? 1f : OTHER_ITEMS_ALPHA);
			addView(Item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	private void StartScrolling() {
		m_bScrolling = true;
		for (OnWheelScrollListener Listener : new ArrayList<OnWheelScrollListener>(m_ScrollingListeners)) {
			Listener.onScrollingStarted(this);
		}
	}

	private void FinishScrolling() {
		scrollTo(0, 0);
		if (!m_bScrolling) {
			return;
		}
		m_bScrolling = false;
		for (OnWheelScrollListener Listener : new ArrayList<OnWheelScrollListener>(m_ScrollingListeners)) {
			Listener.onScrollingFinished(this);
		}
	}

	private void StopFling() {
		if (m_iFlingStepsLeft > 0) {
			removeCallbacks(m_FlingStep);
			m_iFlingStepsLeft = 0;
			FinishScrolling();
		}
	}

	/**
	 * Dragging down by one row height shows the item before the current one, dragging up the one
	 * after it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || GetItemsCount() == 0) {
			return super.onTouchEvent(event);
		}

		if (m_VelocityTracker == null) {
			m_VelocityTracker = VelocityTracker.obtain();
		}
		m_VelocityTracker.addMovement(event);

		float fRowHeight = GetRowHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			StopFling();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			m_fDownY = event.getY();
			m_fLastStepY = m_fDownY;
			break;

		case MotionEvent.ACTION_MOVE:
			if (!m_bScrolling && Math.abs(event.getY() - m_fDownY) > m_iTouchSlop) {
				StartScrolling();
			}
			if (m_bScrolling) {
				float fDelta = event.getY() - m_fLastStepY;
				while (fDelta >= fRowHeight && CanMove(-1)) {
					setCurrentItem(m_iCurrentItem - 1);
					fDelta -= fRowHeight;
					m_fLastStepY += fRowHeight;
				}
				while (fDelta <= -fRowHeight && CanMove(1)) {
					setCurrentItem(m_iCurrentItem + 1);
					fDelta += fRowHeight;
					m_fLastStepY -= fRowHeight;
				}
				// The rows follow the finger by less than half a row, then snap on release.
				float fOffset = Math.max(-fRowHeight / 2, Math.min(fRowHeight / 2, fDelta));
				scrollTo(0, (int) -fOffset);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (m_bScrolling) {
				m_VelocityTracker.computeCurrentVelocity(1000);
				float fVelocity = m_VelocityTracker.getYVelocity();
				float fDelta = event.getY() - m_fLastStepY;
				if (fDelta > fRowHeight / 2 && CanMove(-1)) {
					setCurrentItem(m_iCurrentItem - 1);
				} else if (fDelta < -fRowHeight / 2 && CanMove(1)) {
					setCurrentItem(m_iCurrentItem + 1);
				}
				scrollTo(0, 0);

				int iSteps = (int) (Math.abs(fVelocity) / (fRowHeight * FLING_ROWS_PER_STEP));
				if (Math.abs(fVelocity) > m_iMinFlingVelocity && iSteps > 0) {
					m_iFlingDirection = fVelocity > 0 ? -1 : 1;
					m_iFlingStepsLeft = iSteps;
					postDelayed(m_FlingStep, FLING_STEP_DELAY);
				} else {
					FinishScrolling();
				}
			} else {
				// A tap on a row above or below the middle one moves the wheel to that row.
				int iRow = (int) (event.getY() / fRowHeight) - GetItemsAroundCurrent();
				if (iRow != 0) {
					setCurrentItem(m_iCurrentItem + iRow);
				}
			}
			RecycleVelocityTracker();
			break;

		case MotionEvent.ACTION_CANCEL:
			FinishScrolling();
			RecycleVelocityTracker();
			break;
		}
		return true;
	}

	private void RecycleVelocityTracker() {
		if (m_VelocityTracker != null) {
			m_VelocityTracker.recycle();
			m_VelocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(m_FlingStep);
		m_iFlingStepsLeft = 0;
		super.onDetachedFromWindow();
	}
}
