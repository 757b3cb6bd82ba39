/*
 * Stand-in for the QR scanner library eu.livotov.zxscan (not served by the registry this build
 * uses). There is no camera here: scan asks for an activity result under ACTION_SCAN, and the
 * scanned text comes back in that result's EXTRA_SCANNED_CODE, so a test hands a code in with
 * new Intent().putExtra(ZXScanHelper.EXTRA_SCANNED_CODE, text).
 */
package eu.livotov.zxscan;

import android.app.Activity;
import android.content.Intent;

public final class ZXScanHelper {

    public static final String ACTION_SCAN = "eu.livotov.zxscan.SCAN";
    public static final String EXTRA_SCANNED_CODE = "eu.livotov.zxscan.SCANNED_CODE";

    private ZXScanHelper() {
    }

    /**
     * Asks for a scan; the result arrives in the activity's onActivityResult under requestCode.
     */
    public static void scan(Activity activity, int requestCode) {
        // This throws ActivityNotFoundException unless this package declares an activity for
        // ACTION_SCAN; the library opens its own camera scanner instead.
        activity.startActivityForResult(new Intent(ACTION_SCAN).setPackage(activity.getPackageName()),
                requestCode);
    }

    /**
     * The scanned text carried by a scan result.
     */
    public static String getScannedCode(Intent data) {
        return data.getStringExtra(EXTRA_SCANNED_CODE);
    }
}
