/*
 * Checks the storage permission round trip of the main screen. With write access denied, the
 * activity asks for it when it starts. Only a grant that answers that same request code makes it
 * list the folder again. Once access is granted, a new activity asks for nothing.
 */
package mao.filebrowses.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class StoragePermissionTest extends ScreenTest {

    @Test
    public void askedOnStartAndTheGrantReloads() throws Exception {
        file("first.txt", "1");
        // Denied before the activity is built, so its start finds no write access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(77, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));

        // the answer for another request leaves the list; the grant for 77 reloads it
        file("second.txt", "2");
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // A grant under code 76: the list keeps its first listing, without second.txt, which was
        // written after it.
        activity.onRequestPermissionsResult(76, asked.requestedPermissions, granted);
        idle();
        assertEquals(Arrays.asList("first.txt"), listed());
        // The shadow grant comes before the answer for 77, so the permission is in place when that
        // answer reloads the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(77, asked.requestedPermissions, granted);
        idle();
        assertEquals(Arrays.asList("first.txt", "second.txt"), listed());

        // granted, it is not asked again
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }
}
