// Stand-in for the native engine library "Asura_Android" (C++, not part of this project): the
// Robolectric shadows beside this file take every native call of the app's classes here. It keeps
// each call with its arguments, in order, and logs it; it routes nothing and draws nothing.
package enginestub;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine
{
	private static final List<String> s_xNames = new ArrayList<String>();
	private static final List<Object[]> s_xArguments = new ArrayList<Object[]>();

	/** Whether setKey reports keys as handled; only tests change it. */
	public static boolean s_bKeysHandled = true;

	/** What step answers; only tests change it. */
	public static boolean s_bStepSucceeds = true;

	static synchronized void record(String xName, Object... axArguments)
	{
		Log.i("AsuraEngine", xName + Arrays.deepToString(axArguments));
		s_xNames.add(xName);
		s_xArguments.add(axArguments);
	}

	/** @return the arguments of each call of "Class.method" received so far, in order. */
	public static synchronized List<Object[]> calls(String xName)
	{
		List<Object[]> xCalls = new ArrayList<Object[]>();
		for (int i = 0; i < s_xNames.size(); i++)
		{
			if (s_xNames.get(i).equals(xName))
			{
				xCalls.add(s_xArguments.get(i));
			}
		}
		return xCalls;
	}

	/** @return the names of all calls received so far, in order. */
	public static synchronized List<String> names()
	{
		return new ArrayList<String>(s_xNames);
	}

	public static synchronized void clear()
	{
		s_xNames.clear();
		s_xArguments.clear();
		s_bKeysHandled = true;
		s_bStepSucceeds = true;
	}
}
