/*
 * Checks that AspectMode's title and icon ids for the 16:9 mode resolve against the packaged
 * resources.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.virtualmediaplayer.aspect.AspectMode;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    /** The numeric ids of AspectStrings and AspectIcons reach the packaged resources. */
    @Test
    public void aspectModeReadsItsPinnedStringAndDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        // The 16:9 mode's title is expected to be exactly "16:9".
        assertEquals("16:9", AspectMode.titleOf(context, AspectMode.MODE_16_9));
        // Context.getDrawable throws Resources.NotFoundException for an id that is not in the
        // resources, so reaching assertNotNull already shows the id resolves.
        assertNotNull(context.getDrawable(AspectMode.iconIdOf(AspectMode.MODE_16_9)));
    }
}
