/*
 * Shows the content categories under one parent category as a list or a grid and hands a tapped
 * item to the listener set through setClickListener. The layout decides the mode: a list view
 * means the small layout, otherwise a grid. Each onStart runs a CategoryListLoader in the
 * background, and each onPause or onStop cancels it. The loader then calls back with the finished
 * list, with each logo or image that arrives, or with a failure, which opens a retry-or-exit
 * dialog. The last tapped row is kept in saved state so the list can scroll back to it after a
 * reload.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.contentcategory;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseFragment;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.common.CNetworkChecker;
import com.fenvovo.obvaren.ipmediamobile.common.LoadingDialog;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		CategoryListLoader.DownloadCategoryListHandler, LoadingDialog.TryAgainConnectHandler,
		LoadingDialog.NetworkHandler {
	private static final String TAG = "CategoryFragment***";
	private ListView                     m_lstCategoryList;
	private GridView                     m_gvCategoryList;
	private CategoryListAdapter          m_CategoryListAdapter;
	private TextView                     m_lblLoading, m_lblEmptyCategory;
	private ProgressBar                  m_prgLoading;
	private ImageView                    m_imgEmptyCategory;
	/**
	 * m_bisSmallLayout picks the list or the grid in every later method, so only one of the two
	 * view fields is non-null. m_bSetPosition makes the scroll to the last selected row happen
	 * once per resume.
	 */
	private boolean                      m_bLoadVOD, m_bisSmallLayout, m_bSetPosition;
	/**
	 * m_iLastSelectedCategory stays 0 unless a tap or saved state sets it; with saved state but no
	 * stored value it becomes -1.
	 */
	private int                          m_iCategoryID, m_iLastSelectedCategory;
	public boolean                       isLoadedCategory;
	private CategoryListLoader           m_CategoryListLoader;
	private OnCategoryClickListener      m_OnCategoryClick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View RootView = inflater.inflate(R.layout.fragment_category_list, container, false);

		// Without arguments the fragment loads video categories at category 0.
		m_bLoadVOD     = getArguments().getBoolean("LoadVOD", true);
		m_iCategoryID  = getArguments().getInt("CategoryID", 0);


		// The saved LoadVOD flag replaces the argument, but the category ID is still read from the
		// arguments.
		if (savedInstanceState != null) {
			m_bLoadVOD                = savedInstanceState.getBoolean("LoadVOD", true);
			m_iCategoryID             = getArguments().getInt("CategoryID", 0);
			m_iLastSelectedCategory   = savedInstanceState.getInt("LastSelectedCategory", -1);
		}
		InitControls(RootView);
		return RootView;
	}


	private void InitControls(View RootView) {


		m_lblLoading         = (TextView)  RootView.findViewById(R.id.lblLoading);
		m_prgLoading         = (ProgressBar) RootView.findViewById(R.id.prgLoading);
		m_lblEmptyCategory   = (TextView)  RootView.findViewById(R.id.lblEmptyCategory);
		m_imgEmptyCategory   = (ImageView) RootView.findViewById(R.id.imgEmptyCategory);


		m_lblLoading.setTypeface(m_Font);
		m_lblEmptyCategory.setTypeface(m_Font);

		m_lstCategoryList = (ListView) RootView.findViewById(R.id.lstCategoryList);
		// The same fragment serves two layouts: only the small one has lstCategoryList, and
		// without it gvCategoryList must exist or the next line throws.
		if ( m_lstCategoryList != null )
		{
			m_lstCategoryList.setOnItemClickListener(this);
			m_lstCategoryList.setClickable(true);
			m_lstCategoryList.setChoiceMode(ListView.CHOICE_MODE_NONE);
			m_bisSmallLayout = true;
		}
		else
		{
			m_gvCategoryList = (GridView) RootView.findViewById(R.id.gvCategoryList);
			m_gvCategoryList.setOnItemClickListener(this);
			m_gvCategoryList.setClickable(true);
			m_bisSmallLayout = false;
		}
	}





	@Override
	public void onStart() {
		super.onStart();

		LoadCategoryList();
		Log.i("LC", "Load Again in CategoryFragment : " + m_iCategoryID);

	}


	@Override
	public void onResume() {
		super.onResume();

		// The one-time scroll is re-armed here so the first logo or image download after this
		// resume can apply it.
		m_bSetPosition = false;

		if ( m_CategoryListLoader != null && m_lstCategoryList != null ) {
			// This keeps two rows above the last tapped row in view, e.g. a tap on row 5 scrolls
			// to row 3.
			m_lstCategoryList.setSelection(m_iLastSelectedCategory - 2);
			Log.i(TAG, "Last Selected Category : " + m_iLastSelectedCategory);
		}

	}



	/**
	 * Each reload starts from a blank state: a running loader is cancelled first so its callbacks
	 * cannot overwrite the new list, the spinner is shown, the empty message is hidden and the old
	 * adapter is dropped.
	 */
	private void LoadCategoryList() {


		if (m_CategoryListLoader != null)
			m_CategoryListLoader.CancelThread();

		SetLoadingVisibility(View.VISIBLE);
		SetEmptyCategoryMessageVisibility(false);
		ClearCategoryList();

		m_CategoryListLoader = new CategoryListLoader(getActivity()
				, m_iCategoryID, (m_bisSmallLayout)? 128 : 128 ,(m_bisSmallLayout)? 128 : 128, m_bLoadVOD, m_bisSmallLayout);
		m_CategoryListLoader.SetEventListener(this);
		// The thread pool executor lets this load run alongside other AsyncTasks instead of
		// waiting behind them in the serial queue.
		m_CategoryListLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	private void ClearCategoryList() {
		if (m_bisSmallLayout)
			m_lstCategoryList.setAdapter(null);
		else
			m_gvCategoryList.setAdapter(null);
		// OpenCategory and the download callbacks test this field, so clearing it stops a tap or a
		// refresh from reaching the old list.
		m_CategoryListAdapter = null;
	}


	private void SetLoadingVisibility(int Visibility) {
		m_lblLoading.setVisibility(Visibility);
		m_prgLoading.setVisibility(Visibility);
	}


	private void SetEmptyCategoryMessageVisibility(boolean bVisible) {
		m_lblEmptyCategory.setVisibility((bVisible)? View.VISIBLE : View.GONE);
		m_imgEmptyCategory.setVisibility((bVisible)? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPause() {

		// Any load is stopped when the fragment leaves the foreground; onStart starts a fresh one
		// later.
		if (m_CategoryListLoader != null)
			m_CategoryListLoader.CancelThread();

		super.onPause();
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OpenCategory(position);
		// The position is stored after the open call, so a tap that throws and forces a reload is
		// still remembered.
		m_iLastSelectedCategory = position;
	}



	private void OpenCategory(int position) {

		try {
			// A tap that arrives before the list has loaded, or an invalid position, is ignored.
			if (m_CategoryListAdapter != null && position > -1) {

				ContentCategoryItem Category = m_CategoryListAdapter.getItem(position);
				if (Category != null)
					m_OnCategoryClick.OnCategoryClicked(Category, m_bLoadVOD);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception while getting or dispatching the item, including a missing click
			// listener, makes the whole list reload.
			LoadCategoryList();
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("LoadVOD", m_bLoadVOD);
		// Only the flag and the last tapped row are saved; the list is downloaded again after
		// recreation.
		outState.putInt("LastSelectedCategory", m_iLastSelectedCategory);
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onStop() {

		if (m_CategoryListLoader != null)
			m_CategoryListLoader.CancelThread();
		super.onStop();
	}


    @Override
    public void OnDownloadCompleted(ArrayList<ContentCategoryItem> ContentCategoryList) {
        Log.i("rr","-------- OnDownloadCompleted");
        m_CategoryListAdapter = new CategoryListAdapter(getActivity(), ContentCategoryList, m_bLoadVOD, m_bisSmallLayout);
        SetLoadingVisibility(View.GONE);
        // The empty message is shown only for a non-null list with no items, so a null list just
        // gives an empty view.
        SetEmptyCategoryMessageVisibility(ContentCategoryList != null && ContentCategoryList.size() == 0);
        isLoadedCategory = true;
        SetAdapter();
    }

    private void SetAdapter()
    {
        if (m_bisSmallLayout) {
            m_lstCategoryList.setAdapter(m_CategoryListAdapter);
            // On the list the selection lands one row above the last tap, e.g. 4 for a tap on row
            // 5.
            m_lstCategoryList.setSelection(m_iLastSelectedCategory - 1);
        } else
            m_gvCategoryList.setAdapter(m_CategoryListAdapter);
    }
		



	public void setClickListener(OnCategoryClickListener listener) {
		m_OnCategoryClick = listener;
	}

    @Override
    public void OnCategoryLogoDownloaded() {
        Log.i("rr","-------- OnCategoryLogoDownloaded");

        // Logos and images arrive after the list, so the scroll is repeated once here, after rows
        // may have changed height; later downloads only refresh the rows.
        if ( !m_bSetPosition && m_lstCategoryList != null ) {
            m_lstCategoryList.setSelection(m_iLastSelectedCategory - 2);
            m_bSetPosition = true;
        }

        if ( m_CategoryListAdapter != null )
            m_CategoryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnCategoryImageDownloaded() {
        Log.i("rr","-------- OnCategoryImageDownloaded");

        if ( !m_bSetPosition && m_lstCategoryList != null ) {
            m_lstCategoryList.setSelection(m_iLastSelectedCategory - 2);
            m_bSetPosition = true;
        }

        if ( m_CategoryListAdapter != null )
            m_CategoryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnDownloadFailed() {
        // The device network state chooses the dialog: no network gives type 1, otherwise the
        // server could not be reached and type 2 is shown.
        if(!CNetworkChecker.isNetworkAvailable(getActivity()))
            ShowNetworkunAvailableDialog();
        else
            ShowConnectionUnavailableDialog();
    }

    private void ShowNetworkunAvailableDialog()
    {
        // dialog type 1: network unavailable
        LoadingDialog loadingDailog = new LoadingDialog(getActivity(), 1);
        loadingDailog.setNetworkHandler(this);
        // Neither dialog can be dismissed, so the user must choose between retrying and leaving.
        loadingDailog.setCancelable(false);
        loadingDailog.setCanceledOnTouchOutside(false);
        loadingDailog.show();
    }

    private void ShowConnectionUnavailableDialog()
    {
        // dialog type 2: connection unavailable
        LoadingDialog loadingDailog = new LoadingDialog(getActivity(), 2, this);
        loadingDailog.setCancelable(false);
        loadingDailog.setCanceledOnTouchOutside(false);
        loadingDailog.show();
    }

    @Override
    public void OnCoonectionErrorButtonClicked(boolean bTryAgain) {
        // Retry reloads from scratch; declining closes the whole activity, not just this fragment.
        if (bTryAgain) {
            LoadCategoryList();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void TryAgain() {
        LoadCategoryList();
    }

    @Override
    public void OnExit() {
        getActivity().finish();
    }

    /**
     * Implemented by the host, which receives the tapped item and the fragment's VOD flag.
     */
    public interface OnCategoryClickListener {
        public void OnCategoryClicked(ContentCategoryItem Category, boolean bLoadVOD);
    }
	

}
