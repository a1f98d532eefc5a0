// Stand-in for the AdColony SDK: told when a shown video starts and finishes.
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
	void onAdColonyVideoStarted();
	void onAdColonyVideoFinished();
}
