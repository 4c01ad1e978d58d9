package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.time.SntpClient;
import team.anterra.virtualmediaplayer.aspect.AspectMode;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    /** The numeric ids of AspectStrings and AspectIcons reach the packaged resources. */
    @Test
    public void aspectModeReadsItsPinnedStringAndDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("16:9", AspectMode.titleOf(context, AspectMode.MODE_16_9));
        assertNotNull(context.getDrawable(AspectMode.iconIdOf(AspectMode.MODE_16_9)));
    }

    /** Clock sync: the app's SNTP client reads the time server's clock. */
    @Test
    public void sntpClientReadsTheServersTime() throws Exception {
        StandInServer.base();
        SntpClient client = new SntpClient();
        assertTrue(client.requestTime("127.0.0.1", 5000));
        assertTrue(Math.abs(client.getNtpTime() - System.currentTimeMillis()) < 2000);
    }
}
