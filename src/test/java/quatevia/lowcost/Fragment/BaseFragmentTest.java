/*
 * Starts ocrActivity and checks BaseFragment's helpers on the fragment in R.id.fragment. The
 * version name is 1.0.0. The uidx is ten letters or digits, returns the same value on a second
 * call, and is stored in the default shared preferences under "uidx". getOutputMediaFile picks a
 * file by its int type.
 */
package quatevia.lowcost.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quatevia.lowcost.Activity.ocrActivity;
import quatevia.lowcost.R;

/** BaseFragment's helpers, called on the camera screen's fragment. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    private final ocrActivity activity = Robolectric.buildActivity(ocrActivity.class).setup().get();
    /**
     * JUnit makes a new test instance per method, so each test gets its own freshly set-up
     * activity.
     */
    private final BaseFragment fragment = (BaseFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);

    @Test
    public void versionNameAndAUidxMadeOnceAndKept() {
        assertEquals("1.0.0", fragment.getVersionName());
        String uidx = fragment.getUidx();
        assertTrue(uidx, uidx.matches("[A-Za-z0-9]{10}"));
        assertEquals(uidx, fragment.getUidx());
        assertEquals(uidx, PreferenceManager.getDefaultSharedPreferences(activity).getString("uidx", null));
    }

    @Test
    public void outputMediaFilesByType() {
        // Type 1 gives the fixed name temp2.jpg in a low_price folder under the external cache
        // dir, and that folder exists afterwards. Type 3 gives a time-stamped VOD_ .mp4 name, and
        // type 2 gives null.
        File picture = fragment.getOutputMediaFile(1);
        assertEquals(new File(new File(activity.getExternalCacheDir(), "low_price"), "temp2.jpg"), picture);
        assertTrue(picture.getParentFile().isDirectory());
        assertTrue(fragment.getOutputMediaFile(3).getName().matches("VOD_\\d{8}_\\d{6}\\.mp4"));
        assertNull(fragment.getOutputMediaFile(2));
    }
}
