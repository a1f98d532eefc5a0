/*
 * Ad browser activity passed to FuseAPI.displayAd. It overrides the back button to close the ad
 * with an OK result and to tell FuseAPI's current ad callback that the ad is closing.
 */
package com.velsatia.asura.fusepowered;

import android.content.Intent;
import android.net.Uri;

import com.fusepowered.fuseactivities.FuseApiAdBrowser;
import com.fusepowered.fuseapi.FuseAPI;
import com.fusepowered.util.ActivityResults;
import com.fusepowered.util.FuseAdCallback;

public class AsuraFuseApiAdBrowser extends FuseApiAdBrowser
{
	
	@Override
	public void onBackPressed()
	{
		// Hide the activity and return to the application
        Intent returnIntent = new Intent();
        returnIntent.setData(Uri.parse(ActivityResults.AD_DISPLAYED.name()));
        setResult(RESULT_OK, returnIntent);
        
        // Skipped when no ad callback is registered; adWillClose is sent before finish so the
        // listener learns of the close first.
        if(FuseAPI.fuseAdCallback != null && FuseAPI.fuseAdCallback instanceof FuseAdCallback){
        	FuseAPI.fuseAdCallback.adWillClose();
        }
        
        finish();
	}

}
