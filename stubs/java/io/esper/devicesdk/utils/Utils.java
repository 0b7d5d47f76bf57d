// Stand-in of the device-management SDK's helpers (a device host no registry serves): integer
// meta-data of another installed package.
package io.esper.devicesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Utils {
    private Utils() {
    }

    public static int getMetaDataValue(Context context, String packageName, String key) {
        return getMetaDataValue(context, packageName, key, 0);
    }

    /**
     * The default when the package is not installed or has no such value.
     */
    public static int getMetaDataValue(Context context, String packageName, String key, int defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData == null ? defaultValue : info.metaData.getInt(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
