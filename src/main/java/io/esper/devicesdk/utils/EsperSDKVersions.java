/*
 * Maps integer release codes 1 through 10 to their release-name strings. The lookup table is built
 * lazily on the first name request and kept in a static field, so later lookups reuse it.
 */
package io.esper.devicesdk.utils;

import android.util.SparseArray;

public class EsperSDKVersions {

    /**
     * Stays null until the first name lookup fills it.
     */
    private static SparseArray<String> supportedSdkVersions;

    /**
     * Zero is never put in the table, so its name lookup yields the text "null".
     */
    public static final int INVALID_VERSION = 0;
    public static final int TESSARION = 1;
    public static final int TESSARION_MR1 = 2;
    public static final int TESSARION_MR2 = 3;
    public static final int TESSARION_MR3 = 4;
    public static final int TESSARION_MR4 = 5;
    public static final int TESSARION_MR5 = 6;
    public static final int TESSARION_MR6 = 7;
    public static final int TESSARION_MR7 = 8;
    public static final int TESSARION_MR8 = 9;
    public static final int TESSARION_MR9 = 10;



    /**
     * A code missing from the table, such as 0 or 11, returns the four-letter string "null",
     * because String.valueOf gets a null Object; 3 returns "TESSARION_MR2".
     */
    public static String getSDKReleaseName(int esperVersion){
        return String.valueOf(getSupportedSdkVersions().get(esperVersion));
    }

    private static SparseArray getSupportedSdkVersions(){

        // Filled only once, and later calls return the same instance.
        if(supportedSdkVersions == null){
            supportedSdkVersions = new SparseArray<>();
            supportedSdkVersions.put(TESSARION, "TESSARION");
            supportedSdkVersions.put(TESSARION_MR1, "TESSARION_MR1");
            supportedSdkVersions.put(TESSARION_MR2, "TESSARION_MR2");
            supportedSdkVersions.put(TESSARION_MR3, "TESSARION_MR3");
            supportedSdkVersions.put(TESSARION_MR4, "TESSARION_MR4");
            supportedSdkVersions.put(TESSARION_MR5, "TESSARION_MR5");
            supportedSdkVersions.put(TESSARION_MR6, "TESSARION_MR6");
            supportedSdkVersions.put(TESSARION_MR7, "TESSARION_MR7");
            supportedSdkVersions.put(TESSARION_MR8, "TESSARION_MR8");
            supportedSdkVersions.put(TESSARION_MR9, "TESSARION_MR9");
        }

        return supportedSdkVersions;
    }

}
