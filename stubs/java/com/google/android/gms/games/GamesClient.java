// Stand-in for Google Play games' GamesClient: the player's best score per leaderboard and
// achievement states per id, kept in memory. Achievements exist once a test defines them
// (defineAchievement, a test-only call). The show-screen calls return intents that an activity can
// start: the achievements screen lists the unlocked ids, a leaderboard screen its best score.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class GamesClient
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

	public static final String xACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String xACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String xACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

	// The player's data on the service, shared by every client
	private static final LinkedHashMap<String, Achievement>	s_xAchievements = new LinkedHashMap<String, Achievement>();
	private static final HashMap<String, Long>				s_xScores = new HashMap<String, Long>();

	private boolean m_bConnected = false;

	/** Test-only: the game's achievement, locked. */
	public static synchronized void defineAchievement(String xID, int iType, int iTotalSteps)
	{
		s_xAchievements.put(xID, new Achievement(xID, iType, iTotalSteps));
	}

	public void connect()
	{
		m_bConnected = true;
	}

	public void disconnect()
	{
		m_bConnected = false;
	}

	public boolean isConnected()
	{
		return m_bConnected;
	}

	public void submitScore(String xLeaderboardID, long liScore)
	{
		synchronized (GamesClient.class)
		{
			Long xBest = s_xScores.get(xLeaderboardID);
			if (xBest == null || liScore > xBest)
			{
				s_xScores.put(xLeaderboardID, liScore);
			}
		}
	}

	public void unlockAchievement(String xID)
	{
		synchronized (GamesClient.class)
		{
			Achievement xAchievement = s_xAchievements.get(xID);
			if (xAchievement != null)
			{
				xAchievement.unlock();
			}
		}
	}

	public void incrementAchievement(String xID, int iAmount)
	{
		synchronized (GamesClient.class)
		{
			Achievement xAchievement = s_xAchievements.get(xID);
			if (xAchievement != null)
			{
				xAchievement.increment(iAmount);
			}
		}
	}

	/** Answers on the main thread with a copy of every achievement held. */
	public void loadAchievements(final OnAchievementsLoadedListener xListener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				ArrayList<Achievement> xCopies = new ArrayList<Achievement>();
				synchronized (GamesClient.class)
				{
					for (Achievement xAchievement : s_xAchievements.values())
					{
						xCopies.add(xAchievement.copy());
					}
				}
				xListener.onAchievementsLoaded(m_bConnected ? STATUS_OK : STATUS_CLIENT_RECONNECT_REQUIRED, new AchievementBuffer(xCopies));
			}
		});
	}

	public Intent getAchievementsIntent()
	{
		ArrayList<String> xUnlocked = new ArrayList<String>();
		synchronized (GamesClient.class)
		{
			for (Achievement xAchievement : s_xAchievements.values())
			{
				if (xAchievement.getState() == Achievement.STATE_UNLOCKED)
				{
					xUnlocked.add(xAchievement.getAchievementId());
				}
			}
		}
		return new Intent(xACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra("unlocked", xUnlocked);
	}

	public Intent getAllLeaderboardsIntent()
	{
		return new Intent(xACTION_SHOW_LEADERBOARDS);
	}

	public Intent getLeaderboardIntent(String xLeaderboardID)
	{
		Intent xIntent = new Intent(xACTION_SHOW_LEADERBOARD).putExtra("leaderboard", xLeaderboardID);
		synchronized (GamesClient.class)
		{
			if (s_xScores.containsKey(xLeaderboardID))
			{
				xIntent.putExtra("score", s_xScores.get(xLeaderboardID).longValue());
			}
		}
		return xIntent;
	}
}
