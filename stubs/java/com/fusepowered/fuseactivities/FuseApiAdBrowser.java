// Stand-in for the Fuse SDK: the activity showing an ad. Opening it tells FuseAPI.fuseAdCallback the
// ad is displayed; a tap on the ad tells it the ad was clicked and closes the browser.
package com.fusepowered.fuseactivities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fusepowered.fuseapi.FuseAPI;

public class FuseApiAdBrowser extends Activity
{
	@Override
	protected void onCreate( Bundle xSavedState )
	{
		super.onCreate( xSavedState );
		TextView xAdView = new TextView( this );
		xAdView.setText( "Ad" );
		xAdView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View xView )
			{
				if( FuseAPI.fuseAdCallback != null )
				{
					FuseAPI.fuseAdCallback.adClicked();
				}
				finish();
			}
		} );
		setContentView( xAdView );
		if( FuseAPI.fuseAdCallback != null )
		{
			FuseAPI.fuseAdCallback.adDisplayed();
		}
	}
}
