/*
 * Binds a list of Table_Users to a row layout showing the user name, a service-provider logo, an
 * active mark and a login button. Rows are recycled through a ViewHolder kept in each view's tag.
 * SetSelectedUser marks one row at a time, and only that row shows the login button, wired to the
 * caller's listener. Count, item and ID lookups all read the list given to the constructor, and
 * item IDs come from Table_Users.ID.
 */
package com.fenvovo.obvaren.ipmediamobile.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.Table_Users;
import com.fenvovo.obvaren.ipmediamobile.registration.CServiceProvider;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<Table_Users>
{

	/**
	 * The same list object goes to the ArrayAdapter constructor, so add and the overridden lookups
	 * work on the same rows.
	 */
	private List<Table_Users> m_Collections;
	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder
	{
		public ImageView imgActive;
		public ImageView imgSpLogo;
		public TextView lblUserName;
		public TextView lblActive;
		public Button   btnLogin;
		
	}

	/**
	 * Set only by the three-argument constructor; the two-argument one leaves it false, so the
	 * active label and icon stay visible.
	 */
	private boolean m_bisLoginPage;
	private Typeface m_tfFont;
	/**
	 * -1 matches no position, so no login button shows until SetSelectedUser picks a row.
	 */
	private int      m_SelectedPosition = -1;
	private View.OnClickListener m_onLoginClick;
	
	public UserListAdapter(Context context, List<Table_Users> Collections)
	{
		super(context, R.layout.row_template_user_list, Collections);
		// The font is loaded once per adapter from the asset path in R.string.font, not once per
		// row.
		m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		m_Collections = Collections;

	}

	public UserListAdapter(Context context, List<Table_Users> Collections, boolean isLoginPage)
	{
		super(context, R.layout.row_template_user_list, Collections);
		m_tfFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		m_Collections = Collections;
		m_bisLoginPage = isLoginPage;
	}

	/**
	 * Inserts straight into the backing list without redrawing; the list shows the change only
	 * after notifyDataSetChanged. With a null list the call does nothing.
	 */
	public void add(int iPosition, Table_Users User)
	{
		if (m_Collections != null)
		{
			m_Collections.add(iPosition, User);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder Holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_template_user_list, parent, false);
			Holder = new ViewHolder();
			Holder.imgActive = (ImageView) convertView.findViewById(R.id.imgActive);
			Holder.imgSpLogo = (ImageView) convertView.findViewById(R.id.imgSpLogo);
			Holder.lblUserName = (TextView) convertView.findViewById(R.id.lblUserName);
			Holder.lblActive = (TextView) convertView.findViewById(R.id.lblActive);
			Holder.btnLogin = (Button)convertView.findViewById(R.id.btnActivate);
			
			Holder.lblUserName.setTypeface(m_tfFont);
			Holder.lblActive.setTypeface(m_tfFont);
			// Applied only when a row is inflated; recycled views keep the visibility set here.
			if(m_bisLoginPage)
			{
			   Holder.lblActive.setVisibility(View.INVISIBLE);
			   Holder.imgActive.setVisibility(View.INVISIBLE);
			}
			
			
			convertView.setTag(Holder);
		}
		else
		{
			Holder = (ViewHolder) convertView.getTag();
		}

		Table_Users User = m_Collections.get(position);
		if (User.IsActive)
		{
			Holder.imgActive.setImageResource(R.drawable.button_ok);
			Holder.lblActive.setText(getContext().getString(R.string.user_mgr_active_message));
		}
		else
		{
			// Clearing is needed because a recycled row may still show a previous active user's
			// mark.
			Holder.imgActive.setImageBitmap(null);
			Holder.lblActive.setText("");
		}
		
		// show the login button only on the selected row
		if(position == m_SelectedPosition)
		{
			 Holder.btnLogin.setOnClickListener(m_onLoginClick);
			Holder.btnLogin.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE hides the button and frees its space, including on a recycled view that was the
			// selected row before.
			Holder.btnLogin.setVisibility(View.GONE);
		}
		
		// The logo depends on the user's service ID; GetServiceProvider chooses the provider and
		// handles unknown IDs.
		CServiceProvider ServiceProvider = GetServiceProvider(User.ServiceID);
		Holder.imgSpLogo.setImageResource(ServiceProvider.LogoResID);
		Holder.lblUserName.setText(User.UserName);
		return convertView;
	}

	private CServiceProvider GetServiceProvider(int iServiceID)
	{
		CServiceProvider provider;
		// ID 4 picks the second provider; 2 and every other ID, such as 0 or an unknown value, get
		// the first provider.
		switch(iServiceID)
		{
		case 2 :
			provider = CServiceProvider.GetIseemaServiceProvider(getContext().getResources());
			break;
		case 4 :
			provider = CServiceProvider.GetBehseemaServiceProvider(getContext().getResources());
			break;
		default :
			provider = CServiceProvider.GetIseemaServiceProvider(getContext().getResources());
			break;
		}
		
		return provider;
	}
	@Override
	public int getCount()
	{
		return m_Collections != null ? m_Collections.size() : 0;
	}

	@Override
	public Table_Users getItem(int position)
	{
		// Negative positions, positions at or past the end, or a null list, return null instead of
		// throwing.
		return m_Collections != null && position >= 0 && position < m_Collections.size() ? m_Collections.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		Table_Users User = getItem(position);
		// An out-of-range position or a null list gives -1.
		return User != null ? User.ID : -1;
	}
	
	/**
	 * The caller must call notifyDataSetChanged afterwards so the login button moves to the new
	 * row; the list checks a tapped row without redrawing it.
	 */
	public void SetSelectedUser(int position ,View.OnClickListener onClick)
	{
		m_SelectedPosition = position;
		m_onLoginClick = onClick;
	}


	@Override
	public boolean hasStableIds()
	{
		// IDs come from Table_Users.ID, so a user keeps the same ID when rows are inserted before
		// it.
		return true;
	}

}
