// Stand-in for Google Play games' OnAchievementsLoadedListener: answer of GamesClient.loadAchievements.
package com.google.android.gms.games.achievement;

public interface OnAchievementsLoadedListener
{
	void onAchievementsLoaded(int iStatusCode, AchievementBuffer xBuffer);
}
