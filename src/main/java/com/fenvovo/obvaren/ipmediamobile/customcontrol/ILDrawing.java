/*
 * Static helpers that draw list-style cells, gradients and a highlight sweep onto an Android
 * Canvas. DrawItem clips to the margins and then calls DrawBitmap. DrawBitmap places the optional
 * image and shrinks the clip rectangle in place to the space left for text. DrawText then
 * measures, aligns, clips and draws each string, and its DrawItemStatus result lets the caller
 * advance or stop a scrolling offset. Every method changes the caller's Paint: color, typeface,
 * text size, flags, shader and text alignment stay set after a call, apart from shaders, which the
 * gradient helpers clear.
 */
package com.fenvovo.obvaren.ipmediamobile.customcontrol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

public final class ILDrawing {

    /**
     * VerticalAlign places content inside its box; Orientation chooses whether the image sits
     * beside the text (HORIZONTAL) or above it (VERTICAL).
     */
    public enum VerticalAlign { TOP, MIDDLE, BOTTOM }
    public enum Orientation { HORIZONTAL, VERTICAL }

    /**
     * Result of drawing one text run, which the caller reads to drive scrolling.
     */
    public static class DrawItemStatus {
        public DrawItemStatus(boolean bScrollIsFinish, float fTextLength, boolean bTextIsLarge) {
            m_bScrollIsFinish = bScrollIsFinish;
            m_fTextLength = fTextLength;
            m_bTextIsLarge = bTextIsLarge;

        }
        public DrawItemStatus() {
            m_bScrollIsFinish = false;
            m_fTextLength = 0;
            m_bTextIsLarge = false;
        }

        /**
         * Set by DrawText once the scroll offset exceeds the measured text width.
         */
        public boolean m_bScrollIsFinish;
        /**
         * Width of the whole string as measured by Paint.measureText, in pixels.
         */
        public float m_fTextLength;
        /**
         * True when the measured width, truncated to int, is wider than the text box.
         */
        public boolean m_bTextIsLarge;
    }

    /**
     * Renders the cell into an offscreen bitmap sized like rcBounds, then scales that bitmap into
     * rcBounds shrunk by the insets. For example, 200x100 bounds with 10-pixel insets on each side
     * give a 180x80 target, so the whole cell is drawn at 90% width and 80% height.
     */
    public static DrawItemStatus DrawItem(Canvas canvas,
                                          Paint paint, Rect rcBounds, String strText,
                                          int iFontSize, boolean bBoldText, boolean bItalicText, boolean bUnderlineText,
                                          boolean bUseScrollText, int iScrollOffset,
                                          int iTextColor,
                                          Bitmap bmpImage, int iMaxImageSize, boolean bReflectImage, int iTextImageIndent,
                                          Boolean bIsSelected, int iLeftMargin, int iRightMargin, int iTopMargin, int iBottomMargin,
                                          Orientation tiMode, Paint.Align align, VerticalAlign valign, boolean bRTL,
                                          String strSeperator, boolean bSubBoldText, boolean bSubItalicText, boolean bSubUnderlineText, int iSubFontSize, int iSubTextColor, int iSubTextPercent, Paint.Align subAlign, VerticalAlign subValign, int iInsetLeft, int iInsetRight, int iInsetTop, int iInsetBottom) {

        // Render the item into an offscreen bitmap, then blit it into the inset destination rectangle
        Rect rcNewItem = new Rect(0, 0, rcBounds.width(), rcBounds.height());
        // The bitmap starts fully transparent, so only what the inner DrawItem paints shows on the
        // target canvas.
        Bitmap bmpNewItem = Bitmap.createBitmap(rcNewItem.width(), rcNewItem.height(), Bitmap.Config.ARGB_8888);
        Canvas canvasNewItem = new Canvas(bmpNewItem);
        DrawItemStatus dis = ILDrawing.DrawItem(canvasNewItem, paint, rcNewItem, strText,
                iFontSize, bBoldText, bItalicText, bUnderlineText,
                bUseScrollText, iScrollOffset,
                iTextColor,
                bmpImage, iMaxImageSize, bReflectImage, iTextImageIndent,
                bIsSelected, iLeftMargin, iRightMargin, iTopMargin, iBottomMargin,
                tiMode, align, valign, bRTL,
                strSeperator, bSubBoldText, bSubItalicText, bSubUnderlineText, iSubFontSize, iSubTextColor, iSubTextPercent, subAlign, subValign);

        Rect rcDst = new Rect(rcBounds.left + iInsetLeft, rcBounds.top + iInsetTop, rcBounds.right - iInsetRight, rcBounds.bottom - iInsetBottom);

        // Drawing from the source rect into rcDst scales the image; the paint's filter flag, set
        // by the inner call, smooths that scaling.
        canvas.drawBitmap(bmpNewItem, rcNewItem, rcDst, paint);
        // The offscreen bitmap is needed only for this one draw, so its pixel memory is freed at
        // once.
        bmpNewItem.recycle();
        return dis;
    }
    /**
     * Draws one cell directly into rcBounds and returns the status of the text run that may
     * scroll. When the separator is found, that is the sub text.
     */
    public static DrawItemStatus DrawItem(Canvas canvas,
                                          Paint paint, Rect rcBounds, String strText,
                                          int iFontSize, boolean bBoldText, boolean bItalicText, boolean bUnderlineText,
                                          boolean bUseScrollText, int iScrollOffset,
                                          int iTextColor,
                                          Bitmap bmpImage, int iMaxImageSize, boolean bReflectImage, int iTextImageIndent,
                                          Boolean bIsSelected, int iLeftMargin, int iRightMargin, int iTopMargin, int iBottomMargin,
                                          Orientation tiMode, Paint.Align align, VerticalAlign valign, boolean bRTL,
                                          String strSeperator, boolean bSubBoldText, boolean bSubItalicText, boolean bSubUnderlineText, int iSubFontSize, int iSubTextColor, int iSubTextPercent, Paint.Align subAlign, VerticalAlign subValign) {

        // Margins shrink the area; everything drawn below is clipped to it until the matching
        // restore.
        Rect rcClip = new Rect(rcBounds.left+iLeftMargin, rcBounds.top+iTopMargin, rcBounds.right-iRightMargin, rcBounds.bottom-iBottomMargin);

        canvas.save();
        canvas.clipRect(rcClip);

        // These flags stay set on the shared paint after the call returns.
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // DrawBitmap moves rcClip's edges in place, so from here on rcClip is only the text area
        // beside or below the image.
        DrawBitmap(canvas, paint, rcClip, bmpImage, iMaxImageSize, bReflectImage, tiMode, iTextImageIndent, align, valign, bRTL);

        DrawItemStatus dis;
        // A null or empty separator means a single text run fills the area.
        if (strSeperator != null && !strSeperator.equals("")) {
            int iSepIndex = strText.indexOf(strSeperator);

            // The lower part of the area (iSubTextPercent) holds the sub text
            Rect rcText = new Rect(rcClip.left, rcClip.top + (rcClip.height() * (100-iSubTextPercent)/100), rcClip.right, rcClip.bottom);
            // Example: a 100-pixel-high area with iSubTextPercent 30 gives sub text rows 70..100
            // and main text rows 0..69. This runs before the index check, so the main text stays
            // in the upper part even when the separator is not found.
            rcClip.bottom = rcText.top - 1;

            // Only the sub text may scroll; the main text is drawn with no offset, and its status
            // is discarded.
            if (iSepIndex >= 0) {
                dis = DrawText(canvas, paint, rcText, bUseScrollText, iScrollOffset, strText.substring(iSepIndex + strSeperator.length()), iSubFontSize, bSubBoldText, bSubItalicText, bSubUnderlineText, subAlign, subValign, tiMode, iSubTextColor, bRTL);
                // The main text is everything before the separator; a separator at index 0
                // leaves it empty.
                DrawText(canvas, paint, rcClip, false, 0, strText.substring(0, iSepIndex), iFontSize, bBoldText, bItalicText, bUnderlineText, align, valign, tiMode, iTextColor, bRTL);
            } else {
                dis = DrawText(canvas, paint, rcClip, bUseScrollText, iScrollOffset, strText, iFontSize, bBoldText, bItalicText, bUnderlineText, align, valign, tiMode, iTextColor, bRTL);
            }
        } else {
            dis = DrawText(canvas, paint, rcClip, bUseScrollText, iScrollOffset, strText, iFontSize, bBoldText, bItalicText, bUnderlineText, align, valign, tiMode, iTextColor, bRTL);
        }

        canvas.restore();

        return dis;
    }

    /**
     * Draws one string inside rcBounds and reports its width, whether it overflows and whether
     * scrolling has finished. The string is clipped to a box tightened around the text, so a
     * scrolled string never spills outside it.
     */
    public static DrawItemStatus DrawText(Canvas canvas,
                                          Paint paint,
                                          Rect rcBounds, boolean bUseScrollText, int iScrollOffset,
                                          String strText,
                                          int iFontSize, boolean bBold, boolean bItalic, boolean bUnderline,
                                          Paint.Align align, VerticalAlign valign,
                                          Orientation tiMode, int iTextColor, boolean bRTL) {
        DrawItemStatus dis = new DrawItemStatus();
        Rect rcText = new Rect(rcBounds);

        // In RTL mode LEFT and RIGHT swap so that alignment follows reading direction; CENTER is
        // unchanged.
        if (bRTL) {
            if(align == Paint.Align.LEFT) {
                align = Paint.Align.RIGHT;
            } else if(align == Paint.Align.RIGHT) {
                align = Paint.Align.LEFT;
            }
        }

        canvas.save();

        paint.setColor(iTextColor);
        paint.setFakeBoldText(bBold);
        paint.setUnderlineText(bUnderline);
        paint.setTextSize(iFontSize);

        // The style is picked from the family of the paint's current typeface, and a call with
        // neither bold nor italic restores the normal style on the shared paint.
        if (bBold && bItalic) {
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD_ITALIC));
        } else if (bBold) {
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
        } else if (bItalic) {
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));
        }

        // Measuring happens after the size and typeface are set, so the width matches what will be
        // drawn.
        dis.m_fTextLength = paint.measureText(strText);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        int iOffsetX;
        if (bUseScrollText) {
            // Example: text 200 pixels wide, offset 50 gives a draw position 50 pixels left of the
            // start (LTR) or 50 right (RTL); an offset of 201 marks the scroll finished.
            iOffsetX = iScrollOffset;

            if (iOffsetX > (int)dis.m_fTextLength)
                dis.m_bScrollIsFinish =true;

            iOffsetX = (bRTL ? iOffsetX : -1 * iOffsetX);
        } else {
            iOffsetX = 0;
        }
        // Overflowing text always starts at the reading edge, left for LTR and right for RTL,
        // whatever was requested, so scrolling reveals it from the beginning.
        if ((int)dis.m_fTextLength > rcText.width()) {
            dis.m_bTextIsLarge = true;

            if (bRTL) {
                align = Paint.Align.RIGHT;
            } else {
                align = Paint.Align.LEFT;
            }
        }

        int iTextPosX;
        // Each case sets the left x of the text and narrows rcText horizontally so the later clip
        // hugs the text.
        switch (align) {
            case CENTER:
                // Example: box width 150 and text width 100 put the text 25 pixels in from the
                // left edge.
                iTextPosX = rcText.left + (rcText.width() - (int)dis.m_fTextLength) / 2;
                rcText.left = Math.max(rcText.left, iTextPosX);
                rcText.right = rcText.left + ((int)dis.m_fTextLength);
                break;
            case LEFT:
                iTextPosX = rcText.left;
                rcText.right = Math.min(rcText.right, rcText.left + (int)dis.m_fTextLength);
                break;
            case RIGHT:
                iTextPosX = rcText.right - (int)dis.m_fTextLength;
                rcText.left = Math.max(rcText.left, iTextPosX);
                break;
            default:
                return dis;
        }

        // Beside an image, text is always centred vertically; the requested valign applies only in
        // VERTICAL mode.
        valign = (tiMode == Orientation.HORIZONTAL ? VerticalAlign.MIDDLE : valign);

        // The line box spans from the font's top to its bottom extent, not just ascent to descent.
        int textHeight = (int)(fontMetrics.bottom - fontMetrics.top);
        switch (valign) {
            case TOP:
                rcText.bottom = rcText.top + textHeight;
                break;
            case MIDDLE:
                // Example: a 60-pixel box with 25-pixel text starts the text 17 pixels down
                // (integer division of 35 by 2).
                rcText.top    = rcText.top + (rcText.height() - textHeight) / 2;
                rcText.bottom = rcText.top + textHeight;
                break;
            case BOTTOM:
                rcText.top = rcText.bottom - textHeight;
                break;
            default:
                return dis;
        }

        // Positions above are computed as left edges, so the paint must draw from the left
        // regardless of align.
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.clipRect(rcText);
        // The baseline sits fontMetrics.bottom above rcText.bottom, so the font's lowest extent
        // touches the box bottom.
        canvas.drawText(strText, iTextPosX + iOffsetX, rcText.bottom - fontMetrics.bottom, paint);
        canvas.restore();

        return dis;
    }

    /**
     * Sizes and places the optional image inside rcBounds, draws it and moves rcBounds's edges in
     * place to leave the text area. With a null image the size is zero, but the text area is still
     * shifted by 1 plus the indent.
     */
    public static void DrawBitmap(Canvas canvas,
                                  Paint paint,
                                  Rect rcBounds, Bitmap bmpImage, int iMaxImageSize, boolean bReflect,
                                  Orientation tiMode, int iTextImageIndent,
                                  Paint.Align align, VerticalAlign valign, boolean bRTL) {
        Rect rcImage = new Rect(rcBounds);
        // The size limit can never exceed the box's width or height.
        if (rcBounds.width() < iMaxImageSize)
            iMaxImageSize = rcBounds.width();
        if (rcBounds.height() < iMaxImageSize)
            iMaxImageSize = rcBounds.height();

        int iImageHeight;
        int iImageWidth;

        if (bmpImage == null) {
            iImageWidth = 0;
            iImageHeight = 0;
        } else {
            iImageWidth = bmpImage.getWidth();
            iImageHeight = bmpImage.getHeight();

            // A reflection adds a third of the height: a 90-pixel image becomes 120 pixels tall.
            if (bReflect) {
                iImageHeight += iImageHeight / 3;
            }

            if (iImageWidth > iMaxImageSize) {
                iImageWidth = iMaxImageSize;
                // Scaling the height already worked out keeps the aspect ratio, including the
                // added third of a reflection.
                iImageHeight = iImageHeight * iImageWidth / bmpImage.getWidth();
            }
            // Example: 60x120 after reflection with limit 100 becomes 50x100.
            if (iImageHeight > iMaxImageSize) {
                iImageWidth = iImageWidth * iMaxImageSize / iImageHeight;
                iImageHeight = iMaxImageSize;
            }
        }

        // Place the image and shrink rcBounds to the space left for the text
        switch (tiMode) {
            case HORIZONTAL:
                // The image sits at the reading-start edge, and the text starts 1 pixel plus the
                // indent past it.
                if (bRTL) {
                    rcImage.left = rcImage.right - iImageWidth;
                    rcBounds.right = rcImage.left - 1 - iTextImageIndent;
                } else {
                    rcImage.right = rcImage.left + iImageWidth;
                    rcBounds.left = rcImage.right + 1 + iTextImageIndent;
                }

                // The text area's vertical extent is made to match the image's row only when an
                // image exists.
                if (bmpImage != null)
                switch (valign) {
                    case TOP:
                        rcBounds.bottom = rcImage.bottom = rcImage.top + iImageHeight;
                        break;
                    case MIDDLE:
                        rcImage.top = rcImage.top +                  (rcImage.height() - iImageHeight) / 2;
                        rcBounds.top = rcImage.top;
                        rcBounds.bottom = rcImage.bottom = rcImage.top + iImageHeight;
                        break;
                    case BOTTOM:
                        rcBounds.top = rcImage.top = rcImage.bottom - iImageHeight;
                        break;
                }
                break;
            // In VERTICAL mode the image goes on top and the text starts 1 pixel plus the indent
            // below it; align picks the image's horizontal position, with RTL swapping left and
            // right.
            case VERTICAL:
                if (bRTL) {
                    if(align == Paint.Align.LEFT) {
                        align = Paint.Align.RIGHT;
                    } else if(align == Paint.Align.RIGHT) {
                        align = Paint.Align.LEFT;
                    }
                }

                rcImage.bottom = rcImage.top + iImageHeight;
                rcBounds.top = rcImage.bottom + 1 + iTextImageIndent;

                switch (align) {
                    case CENTER:
                        rcImage.left = rcImage.left + (rcImage.width() - iImageWidth) / 2;
                        rcImage.right = rcImage.left + iImageWidth;
                        break;
                    case LEFT:
                        rcImage.right = rcImage.left + iImageWidth;
                        break;
                    case RIGHT:
                        rcImage.left = rcImage.right - iImageWidth;
                        break;
                }
                break;
        }

        if (bmpImage != null) {
            canvas.save();
            canvas.clipRect(rcImage);
            // The 3/4 and 1/4 split matches the extra third added to the height above, so the
            // image keeps its proportions.
            if (bReflect) {
                // Image in the upper 3/4, mirrored bottom third of the image faded out below it
                canvas.drawBitmap(bmpImage, new Rect(0, 0, bmpImage.getWidth(), bmpImage.getHeight()), new Rect(rcImage.left, rcImage.top, rcImage.right, rcImage.top + (rcImage.height() * 3/4)), paint);

                Matrix matrixReflect = new Matrix();
                matrixReflect.preScale(1, -1);
                // The bottom third of the source, flipped vertically by the negative y scale,
                // becomes the reflection.
                Bitmap bmpReflect = Bitmap.createBitmap(bmpImage, 0, bmpImage.getHeight() * 2/3, bmpImage.getWidth(), bmpImage.getHeight()/3, matrixReflect, false);

                // rcImage is reused as the bottom quarter where the reflection goes.
                rcImage.set(rcImage.left, rcImage.bottom - (rcImage.height()/4), rcImage.right, rcImage.bottom);

                canvas.drawBitmap(bmpReflect, new Rect(0, 0, bmpReflect.getWidth(), bmpReflect.getHeight()), rcImage, paint);
                // A vertical gradient overlay grows more opaque toward the bottom, so the
                // reflection fades out.
                ILDrawing.DrawGradient(canvas, paint, new RectF(rcImage.left, rcImage.top, rcImage.right, rcImage.bottom), 0x3C000000, 0xFF000000, Orientation.VERTICAL);
                bmpReflect.recycle();
            } else {
                canvas.drawBitmap(bmpImage, new Rect(0, 0, bmpImage.getWidth(), bmpImage.getHeight()), rcImage, paint);
            }
            canvas.restore();
        }
    }

    /**
     * Fills rc with a linear gradient from start color to end color, top to bottom or left to
     * right. The shader is removed afterwards so later draws with the paint are plain.
     */
    public static void DrawGradient(Canvas canvas, Paint paint, RectF rc, int iStartColor, int iEndColor, Orientation orientation) {
        if (orientation == Orientation.VERTICAL) {
            paint.setShader(new LinearGradient(rc.left, rc.top, rc.left, rc.bottom, iStartColor, iEndColor, Shader.TileMode.MIRROR));
        } else {
            paint.setShader(new LinearGradient(rc.left, rc.top, rc.right, rc.top, iStartColor, iEndColor, Shader.TileMode.MIRROR));
        }
        canvas.drawRect(rc, paint);
        paint.setShader(null);
    }

    /**
     * Draws a 40-pixel band centred iEndPos below rc.top. Example: iEndPos 50 spans top+30 to
     * top+70, shading from iStartColor at top+30 to iCenterColor at top+50. MIRROR tiling then
     * carries it back to iStartColor at top+70.
     */
    public static void DrawGradient(Canvas canvas, Paint paint, RectF rc, int iStartColor, int iCenterColor, int iEndPos) {
        paint.setShader(new LinearGradient(rc.left , rc.top+iEndPos-20, rc.left, rc.top+iEndPos, iStartColor, iCenterColor, Shader.TileMode.MIRROR));
        canvas.drawRect(rc.left, rc.top+iEndPos-20, rc.right, rc.top+iEndPos+20, paint);
        paint.setShader(null);
    }

    /**
     * Draws one frame of a white diagonal shine that sweeps down a 2-pixel rounded border as iStep
     * runs from 0 to iTotal. The border is clipped so only the ring shows.
     */
    public static void DrawHighlightBorder(Canvas canvas, Paint paint, RectF rc, int iStep, int iTotal) {
        int iInset = 2;

        // Clip to the ring between the outer and the inset rounded rectangle
        Path path = new Path();

        RectF rcfTmp = new RectF(rc.left+iInset, rc.top+iInset, rc.right-iInset, rc.bottom-iInset);
        // The two rounded rectangles wind in opposite directions, so under the path's default
        // winding fill the inner area cancels out and only the ring remains.
        path.addRoundRect(rcfTmp, 2, 2, Path.Direction.CCW);
        path.addRoundRect(rc, 2, 2, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);

        float fMax = rc.width();
        // A square as wide as rc moves its top from rc.top minus the width (step 0) to rc.bottom
        // (step iTotal). Example: width 100 and height 50 start it 100 above the top and finish at
        // the bottom.
        Rect rctmp2 = new Rect((int)rc.left, (int)(rc.top-fMax+(rc.height()+fMax) * iStep / iTotal), 0, 0);
        rctmp2.right = rctmp2.left+(int)fMax;
        rctmp2.bottom = rctmp2.top+(int)fMax;

        // Fifty diagonal lines, each one pixel higher than the last, fade in alpha from 255 to 10,
        // giving the shine a soft trailing edge.
        for(int iCounter = 0; iCounter < 50; iCounter++) {
            int iAlpha = (255 -(iCounter * 5));
            paint.setARGB(iAlpha, 255, 255, 255);
            canvas.drawLine(rctmp2.left, rctmp2.bottom - iCounter, rctmp2.right, rctmp2.top - iCounter, paint);
        }

        canvas.restore();
    }
}
