/*
 * Shows a configured list of splash screens one after another as full-screen dialogs, timed by a
 * background thread. Callers build the static screen list with addToSequence before calling
 * startSequence, which runs a DisplaySequence on a new thread. That thread walks the list and
 * posts dialog creation to the UI thread. It polls elapsed time in steps of up to 100 ms to decide
 * when each screen ends. Touches on the dialog reach the current sequence through the static
 * s_xSequence. endSequence only raises a flag; the thread then posts a final dialog close and
 * clears the statics through onSequenceFinished.
 */
package com.velsatia.asura;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;

public class AsuraSplashScreen
{
    /**
     * Screens in display order; the running sequence thread iterates this list directly, so it is
     * not copied per sequence.
     */
    private static LinkedList<ScreenInfo>        s_xScreenList = new LinkedList<ScreenInfo>();
    private static DisplaySequence               s_xSequence = null;
    private static Thread                        s_xDisplayThread = null;
    /**
     * Milliseconds; replaces the time before canBeEnded may turn true when a screen's
     * input-disabled duration is -1.
     */
    private static long                          s_liDefaultMinimumDuration = 3000;
    
    
    public static boolean isSequenceActive()
    {
        return s_xSequence != null;
    }

    /**
     * With no sequence this is true; otherwise it stays false until the last screen has shown for
     * its input-disabled duration, or the default.
     */
    public static boolean canSequenceBeEnded()
    {
        return s_xSequence != null ? s_xSequence.canBeEnded() : true;
    }
    
    public static void addToSequence(String xImage, int iInputDisabledDuration, int iDisplayDuration, int iTextID, boolean bDisplaySpinner)
    {
        // An image name with no drawable resource gives -1, and that screen is left out without
        // any error.
        int iImageId = AsuraConfig.getResource("drawable", xImage);
        if (iImageId != -1)
        {
            s_xScreenList.add(new ScreenInfo(iImageId, iInputDisabledDuration, iDisplayDuration, iTextID, bDisplaySpinner));
        }
    }

    /**
     * endSequence only sets a flag, so the old thread may still be finishing when the list is
     * emptied.
     */
    public static void clearSequence()
    {
        if (isSequenceActive())
        {
            endSequence();
        }
        s_xScreenList.clear();
    }

    public static void setDefaultMinimumDuration(int iTime)
    {
        s_liDefaultMinimumDuration = iTime;
    }
    
    public static void startSequence()
    {
        // Captured before endSequence because the old thread's onSequenceFinished sets
        // s_xDisplayThread to null when it finishes.
        Thread xPreviousThread = s_xDisplayThread;
        if (isSequenceActive())
        {
            endSequence();
            // Wait for the previous sequence to post its dialog's close and finish, so that its
            // onSequenceFinished cannot clear the new sequence.
            try
            {
                xPreviousThread.join();
            }
            catch (InterruptedException e)
            {
            }
        }
        s_xSequence = new DisplaySequence();
        s_xDisplayThread = new Thread(s_xSequence);
        s_xDisplayThread.start();
    }

    public static void endSequence()
    {
        if (s_xSequence != null)
        {
            s_xSequence.forceEnd();
        }
    }

    /**
     * Runs on the display thread as the last step of run().
     */
    private static void onSequenceFinished()
    {
        s_xSequence = null;
        s_xDisplayThread = null;
    }

    private static class DisplaySequence implements Runnable
    {
        private Dialog             m_xSplashDialog;
        /**
         * Only set while the last screen is showing, and never reset for this instance.
         */
        private boolean            m_bCanBeEnded;
        private boolean            m_bForceEnd;
        /**
         * Milliseconds spent on the current screen, recomputed after each poll; onTouchInput reads
         * it from the UI thread.
         */
        private long               m_liCurrentTimer;
        /**
         * Cleared for each screen; set by an accepted touch, which ends the current screen at the
         * next poll.
         */
        private boolean            m_bTouchDetected;
        
        ScreenInfo                 m_xCurrentScreen;

        public DisplaySequence()
        {
            m_xSplashDialog = null;
            m_bCanBeEnded = false;
            m_bForceEnd = false;
            m_liCurrentTimer = 0;
            m_bTouchDetected = false;

            m_xCurrentScreen = null;
        }

        public void run()
        {
            Iterator<ScreenInfo> xIterator = s_xScreenList.iterator();
            while (xIterator.hasNext() && !m_bForceEnd)
            {
                m_xCurrentScreen = xIterator.next();
                // The dialog field is set on the UI thread, so it can still be null here;
                // displayDialog also closes any earlier dialog there.
                if (isDialogActive())
                {
                    closeCurrentDialog();
                }
                displayDialog(m_xCurrentScreen);
                long liStartTime = SystemClock.elapsedRealtime();
                
                // -1 means no duration was given
                long liTimeBeforeCanBeEnded;
                if (m_xCurrentScreen.m_liInputDisabledDuration == -1)
                {
                    liTimeBeforeCanBeEnded = s_liDefaultMinimumDuration;
                }
                else
                {
                    liTimeBeforeCanBeEnded = m_xCurrentScreen.m_liInputDisabledDuration;
                }
                m_liCurrentTimer = 0;
                m_bTouchDetected = false;
                boolean bFinished = false;
                while (!bFinished && !m_bForceEnd)
                {
                    try
                    {
                        // Sleeps at most 100 ms, and less near the end of the display time.
                        // Example: duration 250 and timer 200 give a 50 ms sleep.
                        long liTimeToSleep = Math.min(100, m_xCurrentScreen.m_liDisplayDuration - m_liCurrentTimer);
                        if (liTimeToSleep > 0)
                        {
                            Thread.sleep(liTimeToSleep);
                        }
                    }
                    catch (InterruptedException e)
                    {
                    }
                    m_liCurrentTimer = SystemClock.elapsedRealtime() - liStartTime;

                    // Only the final screen can make the sequence endable, and only once its time
                    // reaches liTimeBeforeCanBeEnded.
                    if (!m_bCanBeEnded && !xIterator.hasNext() && m_liCurrentTimer >= liTimeBeforeCanBeEnded)
                    {
                        m_bCanBeEnded = true;
                    }

                    // A display duration of -1 never times out, so such a screen waits for an
                    // accepted touch or forceEnd.
                    bFinished = m_bTouchDetected || (m_xCurrentScreen.m_liDisplayDuration != -1 && m_liCurrentTimer >= m_xCurrentScreen.m_liDisplayDuration);
                }
            }
            // Reached on normal completion and after forceEnd alike, so the dialog is always
            // closed and the statics cleared. The close is posted behind any dialog the UI thread
            // has yet to build, so that one is closed too.
            Asura.getMainActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    closeCurrentDialog();
                }
            });
            onSequenceFinished();
        }

        public boolean canBeEnded()
        {
            return m_bCanBeEnded;
        }

        public boolean isDialogActive()
        {
            return m_xSplashDialog != null;
        }

        public boolean onTouchInput()
        {
            // A negative input-disabled duration blocks all touches. Example: a duration of 1000
            // with a timer of 1200 accepts the touch and ends the screen.
            boolean bCanProcessTouches = (m_xCurrentScreen.m_liInputDisabledDuration >= 0 && m_liCurrentTimer >= m_xCurrentScreen.m_liInputDisabledDuration);
            if (bCanProcessTouches)
            {
                m_bTouchDetected = true;
            }
            return bCanProcessTouches;
        }

        public void forceEnd()
        {
            m_bForceEnd = true;
        }

        private void closeCurrentDialog()
        {
            if (m_xSplashDialog != null)
            {
                m_xSplashDialog.dismiss();
            }
            m_xSplashDialog = null;
        }

        class AsuraSplashDialog extends Dialog
        {
            public AsuraSplashDialog(Context context, int theme)
            {
                super(context, theme);
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt)
            {
                // Goes through the static field, so the touch reaches whichever sequence is
                // current; returning false leaves the event unconsumed.
                if (isSequenceActive())
                {
                    s_xSequence.onTouchInput();
                }
                return false;
            }
        }
        
        /**
         * Only posts the work; m_xSplashDialog is assigned later on the UI thread, so
         * isDialogActive may be false right after this returns.
         */
        private void displayDialog(final ScreenInfo xScreen)
        {
            Asura.getMainActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Ensure previous dialog is cleared
                    if (m_xSplashDialog != null)
                    {
                        closeCurrentDialog();
                    }
    
                    // Setup dialog
                    m_xSplashDialog = new AsuraSplashDialog(Asura.getMainActivity(), AsuraConfig.getResource("style", "splash_dialog"));
                    m_xSplashDialog.setContentView(AsuraConfig.getResource("layout", "splash_dialog"));
                    // With both disabled, the back key and outside touches cannot dismiss the
                    // dialog; only closeCurrentDialog does.
                    m_xSplashDialog.setCancelable(false);
                    m_xSplashDialog.setCanceledOnTouchOutside(false);
    
                    // Setup splash image in dialog
                    ImageView xImage = (ImageView) m_xSplashDialog.findViewById(AsuraConfig.getResource("id", "splash_image"));
                    if (xImage != null)
                    {
                        xImage.setImageResource(xScreen.m_iImageResourceID);
                    }
    
                    // Setup message in dialog
                    TextView xMessageTextBox = (TextView) m_xSplashDialog.findViewById(AsuraConfig.getResource("id", "splash_message"));
                    // A text ID of 0 shows an empty message; any other ID is looked up on the menu
                    // text page.
                    xMessageTextBox.setText(xScreen.m_iTextID == 0 ? "" : AsuraLib.getLocalisedString(Asura.s_iTEXTPAGE_MENU, xScreen.m_iTextID));

                    // Possibly display the spinner
                    View xView = m_xSplashDialog.findViewById(AsuraConfig.getResource("id", "splash_spinner"));
                    // INVISIBLE rather than GONE, so the spinner keeps its layout space.
                    xView.setVisibility(xScreen.m_bDisplaySpinner ? View.VISIBLE : View.INVISIBLE);
                    
                    // Show the dialog
                    m_xSplashDialog.show();

                }
            });
        }
    }
}
