// Stand-in for the AdColony SDK: told the reward result of each V4VC video shown.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onV4VCResult(boolean bSuccess, String xZoneID, int iAmount);
}
