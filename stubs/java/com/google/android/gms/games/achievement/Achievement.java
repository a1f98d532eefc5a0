// Stand-in for Google Play games' Achievement: one achievement's id, type, state and steps.
package com.google.android.gms.games.achievement;

public class Achievement
{
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String	m_xID;
	private final int		m_iType;
	private final int		m_iTotalSteps;
	/**
	 * Every achievement starts revealed in this stub, and nothing sets it hidden, unlike the
	 * service, which also has a hidden state.
	 */
	private int				m_iState = STATE_REVEALED;
	private int				m_iSteps = 0;

	public Achievement(String xID, int iType, int iTotalSteps)
	{
		m_xID = xID;
		m_iType = iType;
		m_iTotalSteps = iTotalSteps;
	}

	public String getAchievementId()
	{
		return m_xID;
	}

	public int getType()
	{
		return m_iType;
	}

	public int getState()
	{
		return m_iState;
	}

	public void unlock()
	{
		m_iState = STATE_UNLOCKED;
	}

	/** Incremental achievements unlock when their steps reach the total. */
	public void increment(int iAmount)
	{
		m_iSteps += iAmount;
		if (m_iType == TYPE_INCREMENTAL && m_iSteps >= m_iTotalSteps)
		{
			unlock();
		}
	}

	public Achievement copy()
	{
		Achievement xCopy = new Achievement(m_xID, m_iType, m_iTotalSteps);
		xCopy.m_iState = m_iState;
		xCopy.m_iSteps = m_iSteps;
		return xCopy;
	}
}
