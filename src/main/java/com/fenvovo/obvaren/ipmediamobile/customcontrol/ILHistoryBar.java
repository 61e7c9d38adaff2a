/*
 * A horizontal Android view that draws a row of text entries, each drawn with an arrow bitmap, in
 * left-to-right or right-to-left order. Each add or remove rebuilds the paint, remeasures every
 * entry into a per-entry width list and a running total, then invalidates. onDraw lays the entries
 * out from those cached widths. When the total is wider than the clip, onDraw draws a "..." entry
 * followed by only the trailing entries that fit. Detaching frees the bitmap, paint and lists, and
 * attaching rebuilds them empty.
 */
package com.fenvovo.obvaren.ipmediamobile.customcontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.ILDrawing.DrawItemStatus;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.ILDrawing.Orientation;
import com.fenvovo.obvaren.ipmediamobile.customcontrol.ILDrawing.VerticalAlign;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ILHistoryBar extends View {
	/**
	 * m_iMoreItemSize is the width reserved for the "..." entry drawn when the entries overflow.
	 */
	private int m_iTextColor,m_iFontSize, m_iMaxImageSize, m_iTextIndent ,m_iItemSpace,m_iMoreItemSize;
	private boolean m_bRTL;
	private Typeface m_Font;
	private Bitmap m_bmpImage;
	private ArrayList<String> m_lItems;
	
	/**
	 * Runs parallel to m_lItems: index i holds the width of entry i, which is its text plus the
	 * capped image width plus the indent, without the spacing between entries.
	 */
	private ArrayList<Integer> m_ItemsSizeList;
	/**
	 * Adds m_iItemSpace once per entry, including after the last one, and onDraw compares it with
	 * the clip width to pick the overflow layout.
	 */
	private int m_iTotalItemsSize;
	/**
	 * Reused by every draw: getClipBounds overwrites it first, then the layout loops shrink it as
	 * entries are placed.
	 */
	private Rect m_rcBound = new Rect();

	private Paint m_paint;

	/**
	 * Calls only Init, so m_paint stays unset until a setter or an add/remove method runs
	 * InitPaint.
	 */
	public ILHistoryBar(Context context) {
		super(context);
		Init();
	}

	public ILHistoryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
		InitPaint();
	}

	public ILHistoryBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
		InitPaint();
	}

	private void Init() {
		this.setDrawingCacheEnabled(true);

		Resources Res = getResources();
		
		m_ItemsSizeList = new ArrayList<Integer>();

		m_iTextColor = Res.getColor(R.color.historybar_text_color);
		m_bRTL = Res.getBoolean(R.bool.rtl);
		
		m_iFontSize = (int) Res.getDimension(R.dimen.ondemand_historybar_text_size);
		m_iTextIndent = (int) Res.getDimension(R.dimen.ondemand_historybar_text_indent);
		m_iMaxImageSize = (int) Res.getDimension(R.dimen.ondemand_historybar_max_image_size);
		m_iItemSpace = (int) Res.getDimension(R.dimen.ondemand_historybar_item_space);
		
		m_lItems = new ArrayList<String>();
		m_iMoreItemSize = (int) Res.getDimension(R.dimen.ondemand_historybar_more_item_size);

		// The arrow bitmap depends on direction, and setRtlLayout repeats this choice when the
		// direction changes.
		if (m_bRTL)
			m_bmpImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.indent_left);
		else
			m_bmpImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.indent_right);
	}

	/**
	 * Builds a new Paint each time, so switching from RTL back to LTR also restores the default
	 * left alignment. Measuring reads m_paint, so callers run this before RecalculateItemSizes.
	 */
	private void InitPaint() {
		m_Font = Typeface.createFromAsset(getResources().getAssets(),
				getResources().getString(R.string.font));

		m_paint = new Paint();
		m_paint.setTypeface(m_Font);
		m_paint.setTextSize(m_iFontSize);
		m_paint.setColor(m_iTextColor);
		m_paint.setAntiAlias(true);
		if (m_bRTL)
			m_paint.setTextAlign(Align.RIGHT);
	}

	public void setTextColor(int Value) {
		if (Value != m_iTextColor) {
			this.m_iTextColor = Value;
			InitPaint();
			invalidate();
		}
	}

	public int getTextColor() {
		return m_iTextColor;
	}

	public void setRtlLayout(boolean bValue) {
		if (bValue != m_bRTL) {
			this.m_bRTL = bValue;
			if (m_bRTL)
				m_bmpImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.indent_left);
			else
				m_bmpImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.indent_right);
			InitPaint();
			invalidate();
		}
	}

	public boolean getRtlLayout() {
		return m_bRTL;
	}

	/**
	 * Init replaces both lists with new empty ones and reloads colour, direction and bitmap from
	 * resources, so earlier setTextColor or setRtlLayout values are lost.
	 */
	public void Reset() {
		Init();
		invalidate();
	}

	
	/**
	 * Each AddItem call remeasures and invalidates. AddItem also drops null or blank values, so
	 * with the flag false, blank strings are still not added.
	 */
	public void AddArray(String []saValues, boolean bIgnoreEmptyItems){
		if (saValues != null){
			for(String sItem:saValues)
				if (!bIgnoreEmptyItems ||sItem.trim().length()!=0)//ignore empty item
					AddItem(sItem);
		}
		InitPaint();
		RecalculateItemSizes();
		invalidate();
	}
	public void AddAllByCommaSeprate(String sValues){
		if (sValues != null){
			// String.split drops trailing empty pieces and AddItem drops blank ones, so "a,,b,"
			// adds "a" and "b". Pieces are not trimmed, so " b" keeps its space.
			String []saItems=sValues.split(",");
			for(String sItem:saItems){
				AddItem(sItem);
			}
		}
		InitPaint();
		RecalculateItemSizes();
		invalidate();
	}
	public void AddItem(String sText){
		// Null or whitespace-only text is skipped, but the paint is still rebuilt and sizes
		// recomputed.
		if (sText != null && sText.trim().length()!=0) {
			m_lItems.add(sText);
		}
		InitPaint();
		RecalculateItemSizes();
		invalidate();
	}
	public void AddItemIfNotExist(String sText){
		if (!hasItem(sText))
			AddItem(sText);
	}

	/**
	 * Uses exact, case-sensitive equals, so "News" and "news" count as different entries.
	 */
	public boolean hasItem(String sItem) {
		for(String item:m_lItems)
			if (item.equals(sItem))
				return true;
		return false;
	}
	
	/**
	 * Removes the most recently added entry, returning "" when the list is empty.
	 */
	public String RemoveItem(){
		
		if (m_lItems.isEmpty()) {
			return "";
		}

		String sRemoved = m_lItems.remove(m_lItems.size() - 1);

		InitPaint();

		RecalculateItemSizes();

		invalidate();
		return sRemoved;

	}
	
	private void RecalculateItemSizes() {
		if (m_lItems == null)
			return;
		m_ItemsSizeList.clear();
		m_iTotalItemsSize = 0;

		// measure each item's text on a throwaway 1x1 canvas
		WeakReference<Bitmap> bmpNewItem = new WeakReference<Bitmap>(
				Bitmap.createBitmap(1, 1, Config.ALPHA_8));
		Canvas canvasTemp = new Canvas(bmpNewItem.get());
		Rect rcBound = new Rect(0, 0, 90000, 90000);
		DrawItemStatus drwStatus=null;
		for (String str : m_lItems) {

			drwStatus = ILDrawing.DrawText(canvasTemp, m_paint, rcBound, false, 0, str,
					m_iFontSize, false, false, false, Align.LEFT,
					VerticalAlign.MIDDLE, Orientation.HORIZONTAL, m_iTextColor, m_bRTL);

			// Example: text length 40.6 rounds to 41, an image 24 wide capped at a max of 20 gives
			// 20, and indent 5 makes the entry width 66.
			m_ItemsSizeList.add(Math.round(drwStatus.m_fTextLength)
					+ (m_bmpImage.getWidth()>m_iMaxImageSize?m_iMaxImageSize:m_bmpImage.getWidth()) + m_iTextIndent);
			
			// With spacing 8, the same entry adds 74 to the total.
			m_iTotalItemsSize += Math.round(drwStatus.m_fTextLength) + m_iItemSpace
					+ (m_bmpImage.getWidth()>m_iMaxImageSize?m_iMaxImageSize:m_bmpImage.getWidth()) + m_iTextIndent;
		}
	}
	
	
	/**
	 * Joins entries with commas. An entry that itself contains a comma comes back as several
	 * entries if the string is passed to AddAllByCommaSeprate.
	 */
	public String GetAllItems() {
		if (m_lItems.isEmpty())
			return "";

		String sRes = "";
		for (int iIndex = 0; iIndex < m_lItems.size(); iIndex++) {
			sRes += (sRes.length() == 0 ? "" : ",");
			sRes += m_lItems.get(iIndex);
		}

		return sRes;
	}
	
	public int GetCount() {
		return m_lItems == null ? 0 : m_lItems.size();
	}
	
	/**
	 * Returns the live list, so a caller changing it bypasses RecalculateItemSizes and leaves the
	 * cached widths out of step.
	 */
	public ArrayList<String> GetItemsArray() {
		return m_lItems;
	}
	/**
	 * Size list and total are left stale, but onDraw returns early on an empty list and the next
	 * add recomputes both.
	 */
	public void ClearList() {
		m_lItems.clear();
		InitPaint();
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In the layout editor preview nothing is drawn.
		if (isInEditMode()) {
			return;
		}
		try {

			if (m_lItems == null || m_lItems.size()<=0) 
				return;
			
			canvas.getClipBounds(m_rcBound);
			
			if (m_iTotalItemsSize > m_rcBound.width()) {
				// find how many of the last items fit beside the "..." item
				Rect rcTemp = new Rect(m_rcBound);
				int iIndex=m_lItems.size()-1;
				// Walks back from the last entry while its width plus spacing plus the "..." width
				// fits the space left. Example: clip 300, "..." 30, spacing 8, widths 100/100/100
				// (total 324). Entry 2 fits (138<300, 192 left), entry 1 fits (138<192, 84 left),
				// entry 0 fails, so iIndex stops at 0.
				while (iIndex >= 0) {
					if (m_ItemsSizeList.get(iIndex)+m_iItemSpace+m_iMoreItemSize< rcTemp.width())
						rcTemp.left += m_ItemsSizeList.get(iIndex)+m_iItemSpace;
					else
						break;
					iIndex--;
				}
				

				if (m_bRTL) {

					ILDrawing.DrawItem(canvas, m_paint, m_rcBound, "...", m_iFontSize, false, false, false, false, 0, m_iTextColor, m_bmpImage, m_iMaxImageSize,
		    				false, m_iTextIndent, false, 0, 0, 2, 0, Orientation.HORIZONTAL, Align.LEFT, VerticalAlign.MIDDLE, m_bRTL,"", false, false, false, 0, 
		    				m_iTextColor, 0, Align.LEFT, VerticalAlign.MIDDLE);
					
					m_rcBound.right -= m_iMoreItemSize;
					// Steps past the entry that failed, so drawing starts at the first one that
					// fit, entry 1 in the example above.
					iIndex++;
					while (iIndex < m_lItems.size()) {
						m_rcBound.right -= m_iItemSpace;
						ILDrawing.DrawItem(canvas, m_paint, m_rcBound, m_lItems.get(iIndex), m_iFontSize, false, false, false, false, 0, m_iTextColor, m_bmpImage, m_iMaxImageSize,
			    				false, m_iTextIndent, false, 0, 0, 2, 0, Orientation.HORIZONTAL, Align.LEFT, VerticalAlign.MIDDLE, m_bRTL,"", false, false, false, 0, 
			    				m_iTextColor, 0, Align.LEFT, VerticalAlign.MIDDLE);
						
						m_rcBound.right -= m_ItemsSizeList.get(iIndex);
						iIndex++;
					}
				} else {

					ILDrawing.DrawItem(canvas, m_paint, m_rcBound, "...", m_iFontSize, false, false, false, false, 0, m_iTextColor, m_bmpImage, m_iMaxImageSize,
		    				false, m_iTextIndent, false, 0, 0, 2, 0, Orientation.HORIZONTAL, Align.LEFT, VerticalAlign.MIDDLE, m_bRTL,"", false, false, false, 0, 
		    				m_iTextColor, 0, Align.LEFT, VerticalAlign.MIDDLE);

					m_rcBound.left += m_iMoreItemSize;
					iIndex++;
					while (iIndex < m_lItems.size()) {
						m_rcBound.left += m_iItemSpace;
						
						ILDrawing.DrawItem(canvas, m_paint, m_rcBound, m_lItems.get(iIndex), m_iFontSize, false, false, false, false, 0, m_iTextColor, m_bmpImage, m_iMaxImageSize,
			    				false, m_iTextIndent, false, 0, 0, 2, 0, Orientation.HORIZONTAL, Align.LEFT, VerticalAlign.MIDDLE, m_bRTL,"", false, false, false, 0, 
			    				m_iTextColor, 0, Align.LEFT, VerticalAlign.MIDDLE);
						
						m_rcBound.left += m_ItemsSizeList.get(iIndex);
						iIndex++;
					}

				}
				return;
			}

			Rect rcTemp;
			int iHistoryCount=m_lItems.size();
			// Everything fits: entries are placed in list order from the start edge, each in a
			// rectangle as wide as its cached width.
			for (int iIndex = 0; iIndex < iHistoryCount; iIndex++) {
				String str = m_lItems.get(iIndex);
				if (m_bRTL) {
					// RTL places each entry against the current right edge, then moves that edge
					// left past it and the spacing.
					int iLeft = m_rcBound.right
							- (m_ItemsSizeList.get(iIndex)) - 1;
					rcTemp = new Rect(iLeft, m_rcBound.top, m_rcBound.right,
							m_rcBound.bottom);
					
					ILDrawing.DrawItem(canvas, m_paint, rcTemp, str, m_iFontSize, false, false, false, false, 0, m_iTextColor, m_bmpImage, m_iMaxImageSize,
		    				false, m_iTextIndent, false, 0, 0, 0, 0, Orientation.HORIZONTAL, Align.RIGHT, VerticalAlign.MIDDLE, m_bRTL,"", false, false, false, 0, 
		    				m_iTextColor, 0, Align.RIGHT, VerticalAlign.MIDDLE);
					
					
					m_rcBound.right = rcTemp.left - m_iItemSpace;
				} else {
					// LTR places each entry from the current left edge with one extra pixel, and
					// the next one starts after it plus the spacing.
					int iRight = m_rcBound.left + m_ItemsSizeList.get(iIndex)
							+ 1;
					rcTemp = new Rect(m_rcBound.left, m_rcBound.top, iRight,
							m_rcBound.bottom);
					
					ILDrawing.DrawItem(canvas, m_paint, rcTemp, str, m_iFontSize, false, false, false, false, 0, m_iTextColor, m_bmpImage, m_iMaxImageSize,
		    				false, m_iTextIndent, false, 0, 0, 2, 0, Orientation.HORIZONTAL, Align.LEFT, VerticalAlign.MIDDLE, m_bRTL,"", false, false, false, 0, 
		    				m_iTextColor, 0, Align.RIGHT, VerticalAlign.MIDDLE);
					
					m_rcBound.left = rcTemp.right + m_iItemSpace;
				}
			}
		} catch (Exception e) {
			// Any failure while drawing is printed and ends this frame only.
			e.printStackTrace();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// After a detach the lists are null, so attaching rebuilds resources and paint, starting
		// with no entries.
		if (m_lItems == null) {
			Init();
			InitPaint();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The arrow bitmap, paint and lists are released here; they are recreated when the view
		// is attached again.
		if (m_bmpImage != null && !m_bmpImage.isRecycled())
			m_bmpImage.recycle();
		m_bmpImage = null;
		m_paint=null;
		// The entries are cleared here, so a view that is detached and attached again shows an
		// empty bar.
		if (m_lItems != null)
			m_lItems.clear();
		m_lItems = null;
		if (m_ItemsSizeList != null)
			m_ItemsSizeList.clear();
		m_ItemsSizeList = null;

	}
}
