package com.fenvovo.obvaren.ipmediamobile.customcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom-to-top: the measured width and height are swapped and the canvas is
 * turned by -90 degrees, so the maximum is at the top.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class gets the sizes swapped, so it lays out the track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The base measures with the specs swapped, and the result is swapped back so the view
		// stands upright.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// After rotating by -90 degrees, translating by -height brings the drawing back inside the
		// view, with the track running from the bottom to the top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	/**
	 * Sets the progress and moves the thumb with it; the thumb position is computed on the
	 * swapped size, which a plain setProgress does not do.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		// Running onSizeChanged again makes the base class place the thumb for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	/**
	 * The touch height maps to the progress: the bottom edge is 0 and the top edge is the maximum.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() <= 0) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// For example, with max 100, height 200 and y 50, the progress is 100 - 25 = 75.
			int iProgress = getMax() - (int) (getMax() * event.getY() / getHeight());
			// Touches above or below the view are clamped to the maximum or to 0.
			setProgressAndThumb(Math.max(0, Math.min(getMax(), iProgress)));
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Every event is consumed, including a cancel, which leaves the progress as it is.
		return true;
	}
}
