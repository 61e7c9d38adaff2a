/*
 * Supplies the rows of a string list to an Android list or drop-down control, reusing each
 * inflated row through a ViewHolder tag so lookup and font setup happen once per row view. The
 * closed view shows item 0 in the unselected colour and others in black, with an error icon on the
 * right while HasError is true. Drop-down rows are always white, and all rows use a typeface
 * loaded from the assets at construction.
 */
package com.fenvovo.obvaren.ipmediamobile.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

import java.util.List;

public class SimpleStringAdapter extends ArrayAdapter<String> {

    /**
     * Read directly by add, getCount and both view methods, and may be null, which getCount treats
     * as zero rows.
     */
    private final List<String> m_Collections;
    private final Typeface m_tfFont;
    private final int m_iUnselectedColor;
    private final Drawable m_imgError;
    /**
     * Read on each getView call, so a change shows only when the closed view is next redrawn.
     */
    public boolean HasError;

    public SimpleStringAdapter(Context context, List<String> Collections) {
        super(context, R.layout.row_template_simple_text, android.R.id.text1, Collections);
        m_Collections = Collections;
        // The asset path is taken from the font string resource.
        m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
        m_iUnselectedColor = context.getResources().getColor(R.color.unselected_color);
        m_imgError = context.getResources().getDrawable(R.drawable.error);
    }

    /**
     * Inserts at iPosition in the backing list and does nothing when the list is null, so an index
     * past the list size throws as List.add does.
     */
    public void add(int iPosition, String item) {
        if(m_Collections != null) {
            m_Collections.add(iPosition, item);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_simple_text, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblText = (TextView)convertView.findViewById(android.R.id.text1);
            viewHolder.lblText.setTypeface(m_tfFont);
            convertView.setTag(viewHolder);
        }

        String Item = m_Collections.get(position);

        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.lblText.setText(Item);
        holder.lblText.setTextColor(Color.WHITE);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_simple_text, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblText = (TextView)convertView.findViewById(android.R.id.text1);
            viewHolder.lblText.setTypeface(m_tfFont);
            convertView.setTag(viewHolder);
        }

        String Item = m_Collections.get(position);

        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.lblText.setText(Item);
        // Position 0 gets the unselected colour so the first entry reads as a placeholder; in a
        // list of three, rows 1 and 2 show black.
        holder.lblText.setTextColor(position==0?m_iUnselectedColor:Color.BLACK);
        if(HasError) {
            // Both branches set the right-hand drawable because a recycled row may still carry the
            // icon from an earlier call.
            holder.lblText.setCompoundDrawablesWithIntrinsicBounds(null, null, m_imgError, null);
        } else {
            holder.lblText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return m_Collections != null?m_Collections.size():0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    static class ViewHolder {
        public TextView lblText;
    }
}
