/*
 * Checks that Permissions.isCheckAll turns true only once both the storage group and the camera
 * group are granted. It starts with neither group granted, grants storage and then camera through
 * Robolectric's application shadow, and checks the result after each step.
 */
package ru.ixbeza.lib.Permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    @Test
    public void checkAllNeedsStorageAndCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // Both groups must be needed on this device. Otherwise isCheckAll could pass without them,
        // and the rest of the test would prove nothing.
        assertTrue(Permissions.Storage.isNeedByDevice() && Permissions.Camera.isNeedByDevice());
        assertFalse(Permissions.isCheckAll(app));
        // Storage needs both the read and the write permission. Granting the pair makes
        // Storage.isCheck true.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(Permissions.Storage.isCheck(app));
        // With storage alone granted, the missing camera permission still keeps isCheckAll false.
        assertFalse(Permissions.isCheckAll(app));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Permissions.isCheckAll(app));
    }
}
