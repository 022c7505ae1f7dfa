/*
 * Checks the static MzLog buffer and the version line AdConfig writes to the Android log. MzLog's
 * flags and accumulated LOG are static and outlive a test, so the @After method clears them after
 * every test. The first test checks the HTML form of LOG. The second gives the host app a styled
 * label and reads the result back from Robolectric's ShadowLog under MzLog.TAG.
 */
package com.velviria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.SpannedString;

import com.velviria.man.AdConfig;
import com.velviria.man.data.AdData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MzLogTest {

    @After
    public void reset() {
        // Clearing both flags and calling DESTROY keeps one test's log lines and switches from
        // leaking into the next test that runs in the same process.
        MzLog.ISLOG = false;
        MzLog.ISUPDATELOG = false;
        MzLog.DESTROY();
    }

    @Test
    public void logLinesAreNumberedHtmlOnlyWhenLoggingIsOn() {
        MzLog.ISUPDATELOG = true;
        MzLog.e("off");
        // ISUPDATELOG on its own adds nothing to LOG, so LOG stays empty until ISLOG is also set.
        assertEquals("", MzLog.LOG);

        MzLog.ISLOG = true;
        MzLog.e("x");
        MzLog.d("y");
        // Lines are numbered from 1 across calls. The number is in a white font, and each
        // message's colour follows the level it was logged at, e then d.
        assertEquals("<font color='#FFFFFF'>1. </font><font color='#CD0000'>x</font><br>"
                + "<font color='#FFFFFF'>2. </font><font color='#EF8B47'>y</font><br>", MzLog.LOG);
    }

    @Test
    public void showVersionWritesTheVersionLine() {
        AdData adData = new AdData();
        // The three ints 10, 20, 30 reappear in the logged line joined as "10_20_30".
        adData.major("banner", "1", 10, 20, 30, "s", "a", "n", 320, 50);
        // the host app's label is styled text, not a String
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.nonLocalizedLabel = new SpannedString("Host");
        AdConfig.showVersion(app, "unit1", adData, "1", "-1");
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MzLog.TAG)) {
            // Only the start and end of the message are matched, so any text between the label and
            // " 23 34" is left unchecked.
            found |= item.msg.startsWith("unit1 3.0.0 10_20_30 Host ") && item.msg.endsWith(" 23 34 B B_CHECK");
        }
        assertTrue(found);
    }
}
