package com.velsatia.asura.adcolony;

import android.content.pm.PackageManager;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.velsatia.asura.Asura;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the AdColony system.
 */
public class AsuraAdColony
{
  /**
   * Native callback for when Ad completes.
   */
  public static native void onVideoFinished(String xAdZone);

  /**
   * Native callback for when reward has been awarded.
   */
  public static native void onCurrencyAwarded(String xAdZone, int iAmount);

  /**
   * Initialise the AdColony Interface
   * 
   * @param xAppID
   *          App key.
   * @param axAdZones
   *          Zone keys.
   */
  public static void initialise(final String xAppID, final String[] axAdZones)
  {
    s_bIsInitialised = true;
    s_xAdZoneMap = new HashMap<String, AdColonyVideoAd>();

    Asura.getMainActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // Keys
        String[] axParams = new String[axAdZones.length + 1];
        axParams[0] = xAppID;
        System.arraycopy(axAdZones, 0, axParams, 1, axAdZones.length);

        // Get the version name
        String xVerNo = "0.0";
        try
        {
          xVerNo = Asura.getMainActivity().getPackageManager().getPackageInfo(Asura.getMainActivity().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        // Configure ad colony
        AdColony.configure(Asura.getMainActivity(), xVerNo, axParams);
        AdColony.setCustomID("zHQAd");

        // V4VC
        AdColony.addV4VCListener(new AdColonyV4VCListener()
        {
          @Override
          public void onV4VCResult(boolean bSuccess, String xAdZone, int iAmount)
          {
            if (bSuccess)
            {
              onCurrencyAwarded(xAdZone, iAmount);
            }
          }
        });

      }
    });
  }


  /**
   * True if AdColony has been initialised.
   */
  static boolean s_bIsInitialised = false;

  /**
   * On a pause event.
   */
  public static void onPause()
  {
    if (s_bIsInitialised)
    {
      AdColony.pause();
    }
  }

  /**
   * On a resume event.
   */
  public static void onResume()
  {
    if (s_bIsInitialised)
    {
      AdColony.resume(Asura.getMainActivity());
    }
  }

  /**
   * Any Ad Zones which need disposing.
   */
  private static Map<String, AdColonyVideoAd> s_xAdZoneMap = null;

  /**
   * Returns true if an Ad is ready for presentation.
   */
  public static boolean isAdReady(final String xAdZone)
  {

    // Is the ad ready?
    boolean bIsReady;
    if (!s_xAdZoneMap.containsKey(xAdZone))
    {
      // Create a Ad Video.
      AdColonyVideoAd xAd = new AdColonyVideoAd(xAdZone);

      // Add to our Ad zones.
      s_xAdZoneMap.put(xAdZone, xAd);

      // Ready?
      bIsReady = xAd.isReady();
    }
    else
    {
      AdColonyVideoAd xAd = s_xAdZoneMap.get(xAdZone);
      bIsReady = xAd.isReady();
    }

    // Remove if not ready.
    if (!bIsReady)
    {
      s_xAdZoneMap.remove(xAdZone);
    }
    return bIsReady;
  }

  /**
   * Display an Ad with a specific add zone ID.
   */
  public static void displayAd(final String xAdZone)
  {

    // Is the ad ready?
    final boolean bIsReady = isAdReady(xAdZone);

    if (bIsReady)
    {
      // Show the ad.
      Asura.getMainActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          AdColonyVideoAd xAd = s_xAdZoneMap.get(xAdZone);
          xAd.showV4VC(new AsuraAdColonyVideoListener(xAdZone)
          {
            @Override
            public void onAdColonyVideoFinished()
            {
              // Dispose.
              s_xAdZoneMap.remove(getAdZone());
              // Notify video has finished.
              onVideoFinished(getAdZone());
            }

            @Override
            public void onAdColonyVideoStarted()
            {
              // Do nothing.
            }
          });
        }
      });
    }
    else
    {
      // Dispose.
      s_xAdZoneMap.remove(xAdZone);
      // Notify video has finished.
      onVideoFinished(xAdZone);
    }
  }
}
