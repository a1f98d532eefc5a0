package com.velsatia.asura;

/**
 * A container class for the screen info.
 */
class ScreenInfo
{
  public ScreenInfo(int iImageResourceID, int iInputDisabledDuration, int iDisplayDuration, int iTextID, boolean bDisplaySpinner)
  {
    m_iImageResourceID = iImageResourceID;
    m_liInputDisabledDuration = iInputDisabledDuration;
    m_liDisplayDuration = iDisplayDuration;
    m_bDisplaySpinner = bDisplaySpinner;
    m_iTextID = iTextID; 
  }

  /**
   * The Android resource ID of the image to display.
   */
  public final int m_iImageResourceID;

  /**
   * Input disabled duration.
   */
  public final long m_liInputDisabledDuration;


  /**
   * The duration of time this screen (image) should be displayed.
   */
  public final long m_liDisplayDuration;

  /**
   * The resource file ID with our text.
   */
  public final int m_iTextID;
  
  /**
   * Whether to display the spinner (activity indicator) above the image or not.
   */
  public final boolean m_bDisplaySpinner;
}
