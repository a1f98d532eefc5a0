package com.velsatia.asura.adcolony;

import com.jirbo.adcolony.AdColonyVideoListener;

/**
 * Wraps an Ad Colony video listener and provides a convenient method getAdZone() for using the ad zone ID to look up
 * old Ads which can be discarded.
 */
abstract class AsuraAdColonyVideoListener implements AdColonyVideoListener
{
  /**
   * Constructor init the Zone.
   */
  AsuraAdColonyVideoListener(String xAdZone)
  {
    m_xZone = xAdZone;
  }

  /**
   * Returns the Ad Zone for this video.
   */
  public String getAdZone()
  {
    return m_xZone;
  }

  /**
   * The zone for the video.
   */
  private String m_xZone;
}
