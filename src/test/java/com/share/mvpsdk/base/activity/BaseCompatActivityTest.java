/*
 * Robolectric test of BaseCompatActivity together with PermissionUtils. ListActivity supplies a
 * framework layout and checks in initView that the content view is already set and mContext is the
 * activity itself. The test asks for permission code 4 and checks that a denied result does not
 * call the grant. In a fresh activity a granted result calls it with 4, and once the permission is
 * held a further request calls it straight away.
 */
package com.share.mvpsdk.base.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.share.mvpsdk.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseCompatActivityTest {

    /**
     * Built with setup(), so initView runs while the activity is created and its assertions fail
     * the test if the layout is not in place by then.
     */
    public static class ListActivity extends BaseCompatActivity {
        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView(Bundle savedInstanceState) {
            assertNotNull(findViewById(android.R.id.text1));
            assertEquals(this, mContext);
        }
    }

    @Test
    public void aPermissionGrantRunsOnceTheRequestedPermissionIsGranted() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        final List<Integer> granted = new ArrayList<>();
        PermissionUtils.PermissionGrant grant = new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                granted.add(requestCode);
            }
        };

        // Code 4 must map to the camera permission, which the shadow activity records as the last
        // request; the grant stays uncalled until a result arrives.
        PermissionUtils.requestPermission(activity, 4, grant);
        assertEquals(Arrays.<Integer>asList(), granted);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Calls the result callback directly with a denial, as the system would after the user
        // refuses; the grant must not be called.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.<Integer>asList(), granted);

        // a fresh activity: Android answers a second request while one is open with an empty result
        activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        PermissionUtils.requestPermission(activity, 4, grant);
        // Marks the permission held in the shadow application, so the later checks see it as
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(4), granted);
        // With the permission held, a request reports the grant at once, so the list gains a
        // second 4 without any result callback.
        PermissionUtils.requestPermission(activity, 4, grant);
        assertEquals(Arrays.asList(4, 4), granted);
    }
}
