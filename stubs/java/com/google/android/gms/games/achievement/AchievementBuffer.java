// Stand-in for Google Play games' AchievementBuffer: loaded achievements, emptied by close().
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement>
{
	private final List<Achievement> m_xAchievements;

	public AchievementBuffer(List<Achievement> xAchievements)
	{
		m_xAchievements = new ArrayList<Achievement>(xAchievements);
	}

	public Iterator<Achievement> iterator()
	{
		return m_xAchievements.iterator();
	}

	public void close()
	{
		m_xAchievements.clear();
	}
}
