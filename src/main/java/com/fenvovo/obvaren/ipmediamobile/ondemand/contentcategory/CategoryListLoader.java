/*
 * Loads one level of a video or audio on-demand menu from the menu service and then fills in logos
 * and, when requested, larger category images. DoInThread connects and fetches the raw entries
 * through GetMediaContentAndCategory. It wraps each entry as a ContentCategoryItem and publishes
 * progress codes, which onProgressUpdate turns into DownloadCategoryListHandler calls. The list
 * object handed to OnDownloadCompleted is the same one the logo and image passes fill in later, so
 * the listener sees those updates through that reference when the later callbacks arrive.
 */
package com.fenvovo.obvaren.ipmediamobile.ondemand.contentcategory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvovo.obvaren.ipmediamobile.common.AsyncSocketTask;
import com.fenvovo.obvaren.ipmediamobile.common.CDateTime;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;

import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContentCategory;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaInfo;

import java.util.ArrayList;

public class CategoryListLoader extends AsyncSocketTask<Void, Integer, Void> {

    /**
     * Callbacks chosen by onProgressUpdate from the progress codes below. OnCategoryLogoDownloaded
     * can arrive many times: once per entry during the logo pass and once more after each attempt.
     */
    public interface DownloadCategoryListHandler {
        public void OnDownloadCompleted(ArrayList<ContentCategoryItem> result);

        public void OnCategoryLogoDownloaded();

        public void OnCategoryImageDownloaded();

        public void OnDownloadFailed();
    }

    /**
     * Pause before each entry in the logo pass, so a list of n entries spends at least n × 100 ms
     * in that pass.
     */
    private static final int THREAD_RELOAD_WAIT_MILLIS = 100;

    private boolean m_bLoadVideoCategory;

    private ArrayList<ContentCategoryItem> m_ContentCategoryList;

    private int m_iCategoryID;
    private int m_iCategoryLogoSize;
    private int m_iCategoryImageSize;
    private ArrayList<CILMediaContent> m_DownloadCategoryList;

    private DownloadCategoryListHandler m_DownloadCategoryEvent;
    private obvaRenDB m_obvaRenDB;
    private BitmapFactory.Options m_opt;

    private static final String TAG = "CategoryListLoader";
    /**
     * Progress codes published from DoInThread; each maps to one handler method in
     * onProgressUpdate.
     */
    private static final int DOWNLOAD_COMPLETED = 1;
    private static final int CATEGORY_LOGO_DOWNLOADED = 2;
    private static final int CATEGORY_IMAGE_DOWNLOADED = 3;
    private static final int DOWNLOAD_FAILED = 4;

    /**
     * Gates the second pass that fetches large images for category entries.
     */
    private boolean m_bLoadImage;
    /**
     * The attempt counter runs from this value down to 0 inclusive, so a list that never loads is
     * tried 11 times before OnDownloadFailed.
     */
    private static final int MAX_TRY_FOR_DOWNLOAD_Category = 10;
    private Context m_ctx;

    /**
     * Each size is used as both width and height in image queries and as part of the cache key.
     * bLoadVODCategory picks video over audio queries, both for the list and for per-item info.
     */
    public CategoryListLoader(Context context, int iCategoryID, int CategoryLogoSize, int CategoryImageSize,
                              boolean bLoadVODCategory, boolean bLoadImage) {
        super();
        m_iCategoryID = iCategoryID;
        m_iCategoryLogoSize = CategoryLogoSize;
        m_iCategoryImageSize = CategoryImageSize;
        m_bLoadVideoCategory = bLoadVODCategory;
        m_bLoadImage = bLoadImage;
        m_ctx = context;
        Init(context);
    }

    private void Init(Context context) {

        m_obvaRenDB = new obvaRenDB(context);

        m_opt = new BitmapFactory.Options();
        m_opt.inPurgeable = true;

        m_ContentCategoryList = new ArrayList<>();
    }

    /**
     * While no listener is set, every progress code is dropped.
     */
    public void SetEventListener(DownloadCategoryListHandler downloadCategoryEvent) {
        m_DownloadCategoryEvent = downloadCategoryEvent;
    }

    @Override
    protected Void DoInThread() {

        int iTryLeft = MAX_TRY_FOR_DOWNLOAD_Category;
        while (!isCancelled() && iTryLeft >= 0) {
            try {
                boolean bSuccess = false;
                // The connect and the list fetch together count as one attempt. isCancel is
                // checked again after connecting, so a cancel during a slow connect skips the
                // fetch.
                if (!isCancel() && ConnectToMenuService() && !isCancel()) {
                    if (DownloadContentCategorylList()) {
                        bSuccess = true;
                    }
                }
                if (bSuccess && !isCancel()) {
                    publishProgress(DOWNLOAD_COMPLETED);

                    // The logo and image passes run only on a non-empty list; an empty level still
                    // reports completion above.
                    if (!isCancel() && m_ContentCategoryList != null && m_ContentCategoryList.size() > 0)
                        DownloadContentCategoryLogo();

                    if (!isCancel() && m_ContentCategoryList != null && m_ContentCategoryList.size() > 0) {
                        if (m_bLoadImage)
                            DownloadContentCategoryImage();
                    }

                    // Setting the counter to -1 ends the loop, which only runs while the counter
                    // is 0 or more.
                    iTryLeft = -1;
                } else {
                    // Failure trace: the counter goes 10 → 9 → … → 0 with a 200 ms pause at each
                    // step. A failure with the counter at 0 sets it to -1 and reports
                    // OnDownloadFailed once.
                    if (iTryLeft == 0) {
                        iTryLeft = -1;
                        publishProgress(DOWNLOAD_FAILED);
                    } else {
                        iTryLeft--;
                        Sleep(200);
                    }

                }
                // Sent after every attempt, whether it succeeded or failed. The socket is released
                // before the next attempt or before leaving the loop.
                publishProgress(CATEGORY_LOGO_DOWNLOADED);
                CleanSocket();
            } catch (Exception ex) {
                // An exception skips the 200 ms pause, and failure is reported only if it happens
                // with the counter at 0.
                ex.printStackTrace();
                CleanSocket();
                if (iTryLeft == 0)
                    publishProgress(DOWNLOAD_FAILED);
                iTryLeft--;
            }
        }

        return null;
    }

    /**
     * Returns true even for an empty level. A fresh list is built on each success, so entries from
     * an earlier attempt are not kept. Category entries keep the CILMediaContentCategory for its
     * image ID, title and page key. Other entries keep the plain CILMediaContent; their image ID
     * is filled later by GetMediaContentInfo.
     */
    private boolean DownloadContentCategorylList() throws Exception {
        boolean bSuccess = false;

        if (GetMediaContentAndCategory() && m_DownloadCategoryList != null && !isCancel()) {
            ContentCategoryItem CategoryItem;
            m_ContentCategoryList = new ArrayList<ContentCategoryItem>();
            for (CILMediaContent MediaItem : m_DownloadCategoryList) {
                if (MediaItem instanceof CILMediaContentCategory) {
                    CategoryItem = new ContentCategoryItem();
                    CategoryItem.isCategory = true;
                    CategoryItem.MediaContentCategory = (CILMediaContentCategory) MediaItem;
                    CategoryItem.ID = CategoryItem.MediaContentCategory.ID;
                    m_ContentCategoryList.add(CategoryItem);
                } else {
                    CategoryItem = new ContentCategoryItem();
                    CategoryItem.isCategory = false;
                    CategoryItem.MediaContent = MediaItem;
                    CategoryItem.ID = CategoryItem.MediaContent.ID;
                    m_ContentCategoryList.add(CategoryItem);
                }
            }
            bSuccess = true;
        }
        return bSuccess;
    }

    /**
     * Fills ContentCategoryLogo for each entry, taking the image cache in obvaRenDB first and the
     * menu service second; a failure on one entry leaves its logo null and goes on with the next.
     */
    private void DownloadContentCategoryLogo() {
        try {
            Bitmap image;

            for (ContentCategoryItem category : m_ContentCategoryList) {
                Sleep(THREAD_RELOAD_WAIT_MILLIS);
                // Progress is published before this entry's logo is fetched, so each callback
                // reflects logos finished on earlier entries.
                publishProgress(CATEGORY_LOGO_DOWNLOADED);

                // A dropped connection or a cancel makes the loop try to reconnect and skip this
                // entry, whose logo is not filled in this pass.
                if (!m_MenuClient.IsConnected() || isCancel()) {
                    ConnectToMenuService();
                    continue;
                }
                try {
                    // Download media content logo
                    if (!category.isCategory && !isCancel()) {
                        // Sets MediaContentImageID. If the info query fails the ID stays -1, and
                        // the logo is set to null below.
                        GetMediaContentInfo(category);
                        if (category.MediaContentImageID != -1) {
                            // The cache is keyed by image ID and size, so the same image at a
                            // different size is fetched again.
                            image = m_obvaRenDB.GetImageCache(category.MediaContentImageID, m_iCategoryLogoSize);
                            if (image != null) {
                                category.ContentCategoryLogo = image;
                                Sleep(10);
                            } else {
                                image = DownloadImage(category.MediaContentImageID, m_iCategoryLogoSize);

                                if (!isCancel())
                                    category.ContentCategoryLogo = image;

                                // Saved even after a cancel; SaveImageCache skips null results.
                                SaveImageCache(image, category.MediaContentImageID, m_iCategoryLogoSize);
                            }
                        } else {
                            category.ContentCategoryLogo = null;
                        }
                        continue;
                    }
                    // Download Category Logo
                    if (category.isCategory) {
                        image = m_obvaRenDB.GetImageCache(category.MediaContentCategory.ImageID, m_iCategoryLogoSize);
                        if (image != null) {
                            category.ContentCategoryLogo = image;
                            Sleep(50);
                        } else {
                            image = DownloadImage(category.MediaContentCategory.ImageID, m_iCategoryLogoSize);
                            if (!isCancel())
                                category.ContentCategoryLogo = image;

                            SaveImageCache(image, category.MediaContentCategory.ImageID, m_iCategoryLogoSize);
                        }
                    }
                    Sleep(20);
                } catch (Exception ex) {
                    category.ContentCategoryLogo = null;
                    ConnectToMenuService();
                }
            }
        } catch (Exception ex) {
            // Reached only by errors outside the per-entry try, such as the reconnect in the skip
            // branch. It ends the whole pass and releases the socket.
            CleanSocket();
            ex.printStackTrace();
        }

    }

    /**
     * Requests a square image. Any error is printed and yields null, which callers store as a
     * missing logo.
     */
    private Bitmap DownloadImage(int ImageID, int ImageSize) {
        Bitmap image = null;
        try {
            image = m_MenuClient.QueryImage(ImageID, ImageSize, ImageSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return image;
    }

    private void SaveImageCache(Bitmap image, int ImageID, int ImageSize) {
        if (image != null) {
            m_obvaRenDB.AddImageCache(image, ImageID, ImageSize);
        }

    }

    /**
     * Fetches the large image of category entries only, by their page key; media entries are
     * passed over. Entries met while the client is missing or disconnected are skipped without a
     * reconnect. A query that throws clears that image and triggers a reconnect.
     */
    private void DownloadContentCategoryImage() {
        try {
            Bitmap image;
            for (ContentCategoryItem category : m_ContentCategoryList) {
                try {
                    if (m_MenuClient != null && m_MenuClient.IsConnected()) {

                        if (category.isCategory) {
                            image = m_MenuClient.QueryImage(category.MediaContentCategory.PageKey);
                            if (!isCancel())
                                category.ContentCategoryImage = image;

                            Sleep(100);
                            // Sent once per category entry, right after its image is stored.
                            publishProgress(CATEGORY_IMAGE_DOWNLOADED);
                        }
                    }
                    Sleep(70);
                } catch (Exception ex) {
                    category.ContentCategoryImage = null;
                    ConnectToMenuService();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        try {
            if (m_DownloadCategoryEvent != null && !isCancel()) {
                switch (values[0]) {
                    case DOWNLOAD_COMPLETED:
                        m_DownloadCategoryEvent.OnDownloadCompleted(m_ContentCategoryList);
                        break;
                    case CATEGORY_LOGO_DOWNLOADED:
                        m_DownloadCategoryEvent.OnCategoryLogoDownloaded();
                        break;
                    case CATEGORY_IMAGE_DOWNLOADED:
                        m_DownloadCategoryEvent.OnCategoryImageDownloaded();
                        break;
                    case DOWNLOAD_FAILED:
                        m_DownloadCategoryEvent.OnDownloadFailed();
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private boolean GetMediaContentAndCategory() throws Exception {
        boolean bSuccess;
        try {
            if (m_MenuClient == null || !m_MenuClient.IsConnected()) {
                ConnectToMenuService();
            }

            if (m_bLoadVideoCategory) {
                // A category ID of 0 or less is sent as 0; for example, -3 queries 0, the value
                // the activity uses for the root level.
                m_DownloadCategoryList = m_MenuClient
                        .QueryVideoGroups(m_iCategoryID > 0 ? m_iCategoryID : 0);
            } else {
                m_DownloadCategoryList = m_MenuClient
                        .QueryAudioGroups(m_iCategoryID > 0 ? m_iCategoryID : 0);
            }
            bSuccess = true;
        } catch (Exception ex) {
            // The exception is logged and turned into false. The socket is reset and reconnected
            // here so the next attempt in DoInThread starts on a new connection.
            bSuccess = false;
            Log.e(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            CleanSocket();
            ConnectToMenuService();
        }
        return bSuccess;
    }

    /**
     * Fills type, detail count, duration, ranking and first image ID from a video or audio info
     * query. On any error the item keeps its earlier values.
     */
    private void GetMediaContentInfo(ContentCategoryItem content) {
        CILMediaInfo info;
        try {
            if (m_bLoadVideoCategory)
                info = m_MenuClient.QueryVideoInfo(content.ID);
            else
                info = m_MenuClient.QueryAudioInfo(content.ID);

            content.ContentType = info.ContentType;
            content.DetailCount = info.DetailCount;
            if (info.Duration != null)
                content.Duration = CDateTime.GetHumanLanguageTime(CDateTime.GetSecsInDay(info.Duration), m_ctx.getResources());

            content.Ranking = info.Ranking;
            if (info.Images != null && info.Images.length > 0)
                content.MediaContentImageID = info.Images[0];

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
