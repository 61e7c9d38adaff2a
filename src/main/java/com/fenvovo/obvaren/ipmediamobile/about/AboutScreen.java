/*
 * Shows the about screen: on creation it fills four logo images from PNG files cached on external
 * storage, named by a prefix plus CSettings.ServiceCenterID, and each start writes the app
 * version, tagged by the default service provider, into the version label. A tap on a logo opens
 * the site that obvaRenDB stores for it. Two other logos open a fixed vendor link, and any other
 * clicked view closes the screen.
 */
package com.fenvovo.obvaren.ipmediamobile.about;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovo.obvaren.ipmediamobile.BaseActivity;
import com.fenvovo.obvaren.ipmediamobile.R;
import com.fenvovo.obvaren.ipmediamobile.database.obvaRenDB;
import com.fenvovo.obvaren.ipmediamobile.registration.CServiceProvider;
import com.fenvovo.obvaren.ipmediamobile.settings.CSettings;

import java.io.File;

public class AboutScreen extends BaseActivity 
{

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        //---Set font for the title
        ((TextView)findViewById(R.id.lblAppTitle)).setTypeface(m_Font);
        LoadLogos();
    }
    
    /**
     * With ServiceCenterID 3 the regulator image is read from mobile_logo_regulator_3.png.
     */
    private void LoadLogos()
    {
    	((ImageView)findViewById(R.id.imgRegulator)).setImageBitmap(LoadImageCache("mobile_logo_regulator_" + CSettings.ServiceCenterID));
    	((ImageView)findViewById(R.id.imgServiceProvider)).setImageBitmap(LoadImageCache("mobile_logo_service_provider_" + CSettings.ServiceCenterID));
    	((ImageView)findViewById(R.id.imgAccessProvider)).setImageBitmap(LoadImageCache("mobile_logo_access_provider_" + CSettings.ServiceCenterID));
    	((ImageView)findViewById(R.id.imgContentProviderLogo)).setImageBitmap(LoadImageCache("mobile_logo_content_provider_" + CSettings.ServiceCenterID));
    }
    
    /**
     * BitmapFactory.decodeFile returns null rather than throwing when the file is absent or not an
     * image, so that logo is simply left empty.
     */
    private Bitmap LoadImageCache(String sImageKey)
    {
    	String imageAddress = Environment.getExternalStorageDirectory() + File.separator + CSettings.APP_FOLDER_NAME + File.separator + sImageKey + ".png";
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	return BitmapFactory.decodeFile(imageAddress, options);
    }
    
    @Override
    protected boolean AllowAddExtraContainer() 
    {
    	return false;
    }
    
    @Override
	protected void onStart() 
	{
		super.onStart();
		// Runs on every start rather than once in onCreate, so the label is rewritten each time
		// the screen becomes visible.
		SetVersion();
	}
    
    private void SetVersion()
    {
    	try 
    	{
	    	String sVersionName = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    	// Example: versionName 2.1 with provider 2 gives v2.1 for iseema, with provider 4
	    	// gives v2.1 for behseema, and any other provider leaves v2.1.
	    	switch (CServiceProvider.DEFAULT_SERVICE_PROVIDER)
	    	{
	    	case 2:
	    		sVersionName += " for iseema";
				break;
	    	case 4:
	    		sVersionName += " for behseema";
				break;
			default:
				break;
	    	}
	    	
			((TextView)findViewById(R.id.lblVersion)).setText(sVersionName);
		} 
    	catch (Exception e) 
		{
			// A failed package lookup is only logged, and the version label keeps its layout text.
			e.printStackTrace();
		}
    }

	public void OnButtonClick(View v) 
    {
    	obvaRenDB DB = new obvaRenDB(this);
    	
        int id = v.getId();
        // Any view id not matched below falls through to finish(), so that view acts as a close
        // button.
        if (id == R.id.imgRegulator)
        	OpenWebpage(DB.GetRegulatorSite());
        else if (id == R.id.imgContentProviderLogo)
        	OpenWebpage(DB.GetContentProviderSite());
        else if (id == R.id.imgServiceProvider)
        	OpenWebpage(DB.GetServiceProviderSite());
        else if (id == R.id.imgAccessProvider)
        	OpenWebpage(DB.GetAccessProviderSite());
        else if (id == R.id.imipMedia || id == R.id.imgIlaLogo)
        	OpenWebpage("http://vendor.example/");
        else
        	finish();
    }
    
    private void OpenWebpage(String sLink)
    {
    	// Null or empty links are skipped, so no intent is sent for a site the database has no
    	// value for.
    	if(sLink != null && sLink.length() > 0)
    	{
	        Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.addCategory(Intent.CATEGORY_BROWSABLE);
	        intent.setData(Uri.parse(sLink));
	        startActivity(intent);
        }
    }
}
