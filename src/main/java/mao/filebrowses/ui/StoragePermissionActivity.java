package mao.filebrowses.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Activity that requests the storage write permission when it has not been granted.
 */
@SuppressLint("Registered")
public class StoragePermissionActivity extends BaseActivity {

	/**
	 * Asks for write access only on API 23 and above, where storage access is granted at run time;
	 * on older versions it is granted at install time.
	 */
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean granted = true;
        // request permission if we don't have
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result of the request is not handled in this class; granted only records the
            // state at creation.
            granted = (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            if (!granted) {
                // 77: the request code MainActivity.onRequestPermissionsResult checks
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
            }
        }
    }
}
