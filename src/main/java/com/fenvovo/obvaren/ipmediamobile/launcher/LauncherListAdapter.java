/*
 * Adapter that fills each list row with an app's name and icon from a list of CAppInfo, using a
 * bundled default icon when an app has none. init loads the font, the default bitmap and the
 * layout inflater once, in the constructor. getView then either inflates a new row and caches its
 * two child views in a ViewHolder stored as the row's tag, or reuses a recycled row and its
 * holder. The same list object is handed to ArrayAdapter and kept here, so getView's position
 * lookups match the count the list view sees.
 */
package com.fenvovo.obvaren.ipmediamobile.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;

import java.util.List;

/**
 * Application Launcher List Adapter
 *
 * Each row of list contains App Title and Icon
 *
 */

public class LauncherListAdapter extends ArrayAdapter<CAppInfo> {

    /**
     * Kept for position lookups in getView; it is the same object given to super, so both see
     * every change made to it.
     */
    private final List<CAppInfo> m_AppList;

    private LayoutInflater m_Inflater;

    private Bitmap m_DefaultBitmap;
    private BitmapFactory.Options m_BitmapOPT;
    private Typeface m_tf;

    //region "Private Classes"

    private class ViewHolder {
        /**
         * Looked up once per inflated row and reused each time that row view is recycled.
         */
        TextView tvAppTitle = null;
        ImageView imgAppIcon = null;
    }

    //endregion

    //region "Constructor"

    public LauncherListAdapter(Context context, List<CAppInfo> values) {
        super(context, R.layout.row_template_launcher_list, values);
        m_AppList = values;
        init(context);
    }

    //endregion

    //region "Init"

    private void init(Context context)
    {
        // Font file name comes from a string resource; the typeface is built once and shared by
        // every row title.
        m_tf = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));

        m_BitmapOPT = new BitmapFactory.Options();
        m_BitmapOPT.inPurgeable = true;
        // Decoded once and shared by every row whose CAppInfo.AppIcon is null.
        m_DefaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                        R.drawable.icon,
                                                        m_BitmapOPT);

        m_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //endregion

    //region "Events"

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        ViewHolder Holder;

        // A non-null convertView was inflated earlier by this method, so its tag already holds a
        // ViewHolder and the findViewById calls are skipped.
        if (row == null) {
            row = m_Inflater.inflate(R.layout.row_template_launcher_list, null);

            Holder = new ViewHolder();

            Holder.tvAppTitle = (TextView)row.findViewById(R.id.tvAppTitle);
            Holder.imgAppIcon = (ImageView)row.findViewById(R.id.imgAppIcon);

            // Set only on creation because a recycled row keeps its typeface.
            Holder.tvAppTitle.setTypeface(m_tf);

            row.setTag(Holder);
        } else {
            Holder = (ViewHolder) row.getTag();
        }

        // Title and icon are set on every call, since a recycled row still shows the previous
        // app's data.
        Holder.tvAppTitle.setText(m_AppList.get(position).AppName);

        //Set app icon, or the default one if the app has none
        if(m_AppList.get(position).AppIcon != null)
            Holder.imgAppIcon.setImageBitmap(m_AppList.get(position).AppIcon);
        else
            Holder.imgAppIcon.setImageBitmap(m_DefaultBitmap);

        return row;
    }

    //endregion
}
