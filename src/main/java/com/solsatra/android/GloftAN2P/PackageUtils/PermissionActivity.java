package com.solsatra.android.GloftAN2P.PackageUtils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks the system for the one permission named by the "permissionType" extra, for
 * PermissionPlugin.askSystemForPermission (request code 700). It finishes with 1 when the
 * permission is granted and 2 when it is refused, never 0, since 0 means "still waiting" there.
 */
public class PermissionActivity extends Activity
{
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        String permission = getIntent ().getStringExtra ("permissionType");
        if (checkSelfPermission (permission) == PackageManager.PERMISSION_GRANTED)
        {
            setResult (1);
            finish ();
            return;
        }
        requestPermissions (new String[] {permission}, 700);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        // An empty result means the request was interrupted: it counts as refused.
        setResult (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 2);
        finish ();
    }
}
