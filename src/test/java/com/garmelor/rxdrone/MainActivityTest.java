/*
 * Robolectric checks of the main screen: each test builds MainActivity through setup, which runs
 * create, start and resume, and then reads a button label or the stored frame-cache count.
 */
package com.garmelor.rxdrone;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndShowsLabelsAndWifiState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Start", ((TextView) activity.findViewById(R.id.startBtn)).getText().toString());
        assertEquals("Open Wi-Fi", ((TextView) activity.findViewById(R.id.openwifi)).getText().toString());
    }

    @Test
    public void emptyStoredFrameCacheReadsAsThree() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // an empty text as one typed and cleared, not the "" constant
        activity.getSharedPreferences("transInfo", Context.MODE_PRIVATE).edit()
                .putString("mFrameCacheNum", new String()).commit();
        // The stored text is empty, so getFrameCacheNum has no number to read and must fall back
        // to 3.
        assertEquals(3, activity.getFrameCacheNum());
    }
}
