/*
 * Reports the app's permission grants and several device conditions as single bits of a long, each
 * at its enum constant's ordinal, so results can be combined into one mask. setContext must run
 * first: it keeps the application context and system services in static fields and runs four
 * one-time checks (system app flag, platform signature, /proc and file readability), whose bits
 * are cached. Constants with a permission string check the grant live, and isPermissionGranted
 * throws if the context is missing. Constants without a string override GetPermsBitFlag with their
 * own test, and ALL_BIT_FLAG adds up every other constant's bit.
 */
package com.bratenor.datapolling.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;

import com.bratenor.datapolling.factories.advertising.AdvertisingInfo;

import java.io.File;
import java.io.FileInputStream;

public enum PermissionType {
    READ_PHONE_STATE(0, "android.permission.READ_PHONE_STATE"),
    ACCESS_WIFI_STATE(1, "android.permission.ACCESS_WIFI_STATE"),
    ACCESS_NETWORK_STATE(2, "android.permission.ACCESS_NETWORK_STATE"),
    CHANGE_WIFI_STATE(3, "android.permission.CHANGE_WIFI_STATE"),
    ACCESS_COARSE_LOCATION(4, "android.permission.ACCESS_COARSE_LOCATION"),
    ACCESS_FINE_LOCATION(5, "android.permission.ACCESS_FINE_LOCATION"),
    PACKAGE_STATE(6, "android.permission.PACKAGE_USAGE_STATS"),
    GET_TASKS(7, "android.permission.GET_TASKS"),
    ACTIVITY_RECOGNITION(8, "com.google.android.gms.permission.ACTIVITY_RECOGNITION"),
    GET_ACCOUNTS(9, "android.permission.GET_ACCOUNTS"),
    MODIFY_PHONE_STATE(10, "android.permission.MODIFY_PHONE_STATE"),
    WRITE_APN_SETTINGS(11, "android.permission.WRITE_APN_SETTINGS"),
    WRITE_EXTERNAL_STORAGE(12, "android.permission.WRITE_EXTERNAL_STORAGE"),
    BROADCAST_STICKY(13, "android.permission.BROADCAST_STICKY"),
    CHANGE_NETWORK_STATE(14, "android.permission.CHANGE_NETWORK_STATE"),
    USE_SIP(15, "android.permission.USE_SIP"),
    READ_CALL_LOG(16, "android.permission.READ_CALL_LOG"),
    /**
     * With a null permission string the base GetPermsBitFlag would throw, so each constant built
     * with null overrides it.
     */
    IGNORING_BATTERY_OPTIMIZATIONS(17, null) {
        @Override
        public long GetPermsBitFlag() {
            if (isIgnoringBatteryOptimizations()) {
                // Ordinal 17, so this yields 1 << 17 = 131072 when the app is exempt from battery
                // optimizations.
                return ((long) 1) << ordinal();
            } else {
                return (long) 0;
            }
        }
    },
    IS_LIMIT_AD_TRACKING_ENABLED(18, null) {
        @Override
        public long GetPermsBitFlag() {
            if (isLimitedTrackingEnabled()) {
                return ((long) 1) << ordinal();
            } else {
                return (long) 0;
            }
        }
    },
    GPS_PROVIDER_ENABLED(19, null) {
        @Override
        public long GetPermsBitFlag() {
            if (isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return ((long) 1) << ordinal();
            } else {
                return (long) 0;
            }
        }
    },
    NETWORK_PROVIDER_ENABLED(20, null) {
        @Override
        public long GetPermsBitFlag() {
            if (isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return ((long) 1) << ordinal();
            } else {
                return (long) 0;
            }
        }
    },
    PASSIVE_PROVIDER_ENABLED(21, null) {
        @Override
        public long GetPermsBitFlag() {
            if (isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                return ((long) 1) << ordinal();
            } else {
                return (long) 0;
            }
        }
    },
    PROC_FOLDER_READABLE(22, null) {
        @Override
        public long GetPermsBitFlag() {
            // Cached by setContext as either 0 or 1 << 22, and not rechecked on later calls.
            return sIsProcFolderReadable;
        }
    },
    SYSTEM_FLAGGED(23, null) {
        @Override
        public long GetPermsBitFlag() {
            return sIsSystemFlagged;
        }
    },
    SYSTEM_SIGNED(24, null) {
        @Override
        public long GetPermsBitFlag() {
            return sIsSystemSigned;
        }
    },
    ROOT_READABLE(25, null) {
        @Override
        public long GetPermsBitFlag() {
            return sIsRootReadable;
        }
    },
    ACTIVITY_RECOGNITION_API29(26, "android.permission.ACTIVITY_RECOGNITION"),
    ACCESS_BACKGROUND_LOCATION(27, "android.permission.ACCESS_BACKGROUND_LOCATION") {
        @Override
        public long GetPermsBitFlag() {
            // Before Android Q the bit at ordinal 27 follows coarse location: with coarse granted
            // it is 1 << 27 = 134217728, otherwise 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return (ACCESS_COARSE_LOCATION.GetPermsBitFlag() != 0) ?
                        isPermissionGranted(ordinal(), Manifest.permission.ACCESS_COARSE_LOCATION) : 0;
            } else {
                return isPermissionGranted(ordinal(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }
    },
    /**
     * Bits come from ordinal(), not the first constructor argument, so the highest bit any other
     * constant can set is 1 << 27.
     */
    ALL_BIT_FLAG(63, null) {
        @Override
        public long GetPermsBitFlag() {
            return getAllFlags();
        }
    };

    private static final String SYSTEM_PACKAGE_NAME = "android";

    /**
     * Cached bits for the one-time checks; each stays 0 unless setContext finds its condition
     * true.
     */
    private static long sIsSystemSigned = 0;
    private static long sIsSystemFlagged = 0;
    private static long sIsProcFolderReadable = 0;
    private static long sIsRootReadable = 0;
    /**
     * Shared by every check; set once by the first non-null setContext call and never replaced.
     */
    private static Context sCtx;
    private static String sSelfPkgName;
    private static LocationManager sLocMgr;
    private static PowerManager sPM;

    /**
     * Stored by the constructor, but the bit positions below are taken from ordinal() instead.
     */
    private final int mIdx;
    private final String mStrVal;

    public static void setContext(Context ctx) {
        // Only the first non-null context takes effect; later calls return at once, so the cached
        // checks reflect the state at that first call.
        if (ctx != null && sCtx == null) {
            // The application context is kept rather than the one passed in, so an activity handed
            // in here is not held statically.
            sCtx = ctx.getApplicationContext();
            sSelfPkgName = sCtx.getPackageName();
            sLocMgr = (LocationManager) sCtx.getSystemService(Context.LOCATION_SERVICE);
            sPM = (PowerManager) sCtx.getSystemService(Context.POWER_SERVICE);

            // These checks read sCtx and sSelfPkgName, so they must run after those fields are
            // set.
            if (isSystemFlagged()) {
                PermissionType.sIsSystemFlagged = ((long) 1) << SYSTEM_FLAGGED.ordinal();
            }

            if (isSystemSigned()) {
                PermissionType.sIsSystemSigned = ((long) 1) << SYSTEM_SIGNED.ordinal();
            }

            if (isProcFolderReadable()) {
                PermissionType.sIsProcFolderReadable = ((long) 1) << PROC_FOLDER_READABLE.ordinal();
            }

            if (isRootReadable()) {
                PermissionType.sIsRootReadable = ((long) 1) << ROOT_READABLE.ordinal();
            }
        }
    }

    PermissionType(int idx, String strVal) {
        mIdx = idx;
        mStrVal = strVal;
    }

    /**
     * Default path for constants with a permission string: ACCESS_FINE_LOCATION (ordinal 5) gives
     * 32 when granted, else 0.
     */
    public long GetPermsBitFlag() {
        return isPermissionGranted(ordinal(), mStrVal);
    }

    public boolean enabled() {
        // Any set bit is positive because no constant reaches bit 63; for ALL_BIT_FLAG this is
        // true when any other check passes.
        return (GetPermsBitFlag() > 0);
    }

    public static boolean canReceiveScan() {
        if (ACCESS_FINE_LOCATION.enabled())
            return true;

        return false;
    }

    private static long isPermissionGranted(int idx, String permission) {
        long isGranted = (long) 0;
        if (sCtx == null) {
            throw new RuntimeException("PermissionType - Context not initialized, call init first");
        }

        if (permission == null) {
            throw new RuntimeException("PermissionType - permission not initialized, problem in enum constructor");
        }

        try {
            // Checks the calling process or this app; any exception thrown by the check is
            // swallowed and the result stays 0.
            if (sCtx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                isGranted = ((long) 1) << idx;
            }
        } catch (Throwable e) {
        }

        return isGranted;
    }

    public static boolean isSystemSigned() {
        boolean isSignedWithPlatformKey=false;
        try {
            PackageInfo packageInfo;
            PackageInfo packageInfoSys;
            // Up to Android 8.1 signatures come from GET_SIGNATURES, and later versions use
            // signing certificates. In both paths only the first signer of this app and of the
            // "android" package are compared, and any exception yields false.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                PackageManager packageManager = sCtx.getPackageManager();

                packageInfo = packageManager.getPackageInfo(sSelfPkgName,
                        PackageManager.GET_SIGNATURES);
                packageInfoSys = packageManager.getPackageInfo(
                        SYSTEM_PACKAGE_NAME, PackageManager.GET_SIGNATURES);

                isSignedWithPlatformKey = packageInfo != null && packageInfo.signatures != null && packageInfoSys.signatures[0].equals(packageInfo.signatures[0]);
            } else {
                PackageManager packageManager = sCtx.getPackageManager();
                packageInfo = packageManager.getPackageInfo(sSelfPkgName,
                        PackageManager.GET_SIGNING_CERTIFICATES);

                packageInfoSys = packageManager.getPackageInfo(
                        SYSTEM_PACKAGE_NAME, PackageManager.GET_SIGNING_CERTIFICATES);

                isSignedWithPlatformKey = packageInfo != null && packageInfo.signingInfo.getApkContentsSigners() != null && packageInfoSys.signingInfo.getApkContentsSigners()[0].equals(packageInfo.signingInfo.getApkContentsSigners()[0]);
            }

        } catch (Throwable e) {
        }
        return isSignedWithPlatformKey;
    }

    public static boolean isSystemFlagged() {
        try {
            PackageManager manager = sCtx.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(sSelfPkgName, 0);
            // Either flag counts, so an updated system app still qualifies.
            if (info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return true;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private static long getAllFlags() {
        long flags = (long) 0;
        PermissionType[] allTypes = PermissionType.values();
        for (PermissionType type : allTypes) {
            if (type != ALL_BIT_FLAG) {
                // Each constant contributes 0 or its own distinct bit, so summing equals OR-ing;
                // for example, fine location (32) plus phone state (1) gives 33.
                flags += type.GetPermsBitFlag();
            }
        }

        return flags;
    }

    private static boolean isIgnoringBatteryOptimizations() {
        // False below Android O or when the power service was unavailable at setContext.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (sPM != null) {
                return sPM.isIgnoringBatteryOptimizations(sSelfPkgName);
            }
        }
        return false;
    }

    private static boolean isProviderEnabled(String provider) {
        try {
            // Looks up the location service on each call; a missing context or manager throws,
            // which is caught and reported as not enabled.
            LocationManager mgr = (LocationManager) sCtx.getSystemService(Context.LOCATION_SERVICE);
            return mgr.isProviderEnabled(provider);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static boolean isLimitedTrackingEnabled() {
        try {
            // Any failure from the advertising lookup is treated as tracking not limited.
            return AdvertisingInfo.isLimitAdTrackingEnabled(sCtx);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static boolean isProcFolderReadable() {
        // True when at least 10 directories directly under /proc contain a status entry, or,
        // failing that, a misc entry.
        return isFolderReadable("/proc", "status", 10) ||
                isFolderReadable("/proc", "misc", 10);
    }

    private static boolean isRootReadable() {
        // Checked in this order; the first file that exists decides the result, and false is
        // returned if none exist.
        final String[] files = {
                "/system/bin/secilc",
                "/system/build.prop",
                "/system/etc/prop.default",
                "/sys/devices/virtual/usb_boost/cpu_core/raw",
                "/sys/devices/virtual/usb_boost/cpu_core/cmd"
        };

        try {
            for (String fileStr : files) {
                Boolean readable = isExistingFileReadable(new File(fileStr));

                if (readable != null) {
                    return readable;
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Three outcomes: null when the file is absent; true when it opens and one read succeeds,
     * which an empty file also passes since read returns -1; false when opening or reading throws.
     */
    private static Boolean isExistingFileReadable(File file) {
        FileInputStream is = null;
        try {
            if (file.exists()) {
                is = new FileInputStream(file);
                is.read();
                is.close();
                return true;
            }
        } catch (Throwable ignored) {
            // Closes the stream if it was opened before the failure.
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ignored2) {
                }
            }

            return false;
        }

        return null;
    }

    private static boolean isFolderReadable(String path, String subFolder, int thresh) {
        try {
            int foundFolders = 0;
            File folder = new File(path);
            // listFiles returns null when the folder cannot be listed; the loop then throws, and
            // the exception is caught and yields false.
            File files[] = folder.listFiles();
            for (File f : files) {
                if (f.isDirectory() && new File(f, subFolder).exists()) {
                    foundFolders++;
                }
            }

            // With thresh 10, nine matching subfolders give false and ten give true.
            return foundFolders >= thresh;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
