// Stand-in for the Fuse SDK: the activity showing the "more games" page; back closes it.
package com.fusepowered.fuseactivities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FuseApiMoregamesBrowser extends Activity
{
	@Override
	protected void onCreate( Bundle xSavedState )
	{
		super.onCreate( xSavedState );
		TextView xPage = new TextView( this );
		xPage.setText( "More games" );
		setContentView( xPage );
	}
}
