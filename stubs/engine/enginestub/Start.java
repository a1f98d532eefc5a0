// Starts the app as a phone does, on Robolectric (the host here): `mvn -q test-compile exec:java`.
package enginestub;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] axArguments)
	{
		Result xResult = JUnitCore.runClasses(Start.class);
		xResult.getFailures().forEach(xFailure -> System.out.println(xFailure.getTrace()));
		System.exit(xResult.wasSuccessful() ? 0 : 1);
	}

	/** The manifest's MAIN/LAUNCHER activity, created, started and resumed, then paused, stopped and destroyed. */
	@Test
	public void launch() throws Exception
	{
		Intent xLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> xFound = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(xLauncher, 0);
		Class<? extends android.app.Activity> xClass = Class.forName(xFound.get(0).activityInfo.name).asSubclass(android.app.Activity.class);
		Robolectric.buildActivity(xClass, xLauncher).setup().pause().stop().destroy();
	}
}
