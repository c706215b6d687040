/*
 * Gives the absolute path of the shared external storage root.
 */
package util;

import android.os.Environment;

public class StoragePaths {

    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
