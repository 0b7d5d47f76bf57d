package io.esper.devicesdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "io.esper.devicesdk";
    public static final String BUILD_TYPE = "release";
    public static final String GIT_SHA = "af6c029";
    public static final String BUILD_DATE = "Wed Dec 02 12:53:34 GMT 2020";
    public static final String BUILD_EPOCH_TIMESTAMP = "1606913614730";
    public static final int VERSION_CODE = 20006404;
    public static final String VERSION_NAME = "v2.0.6404";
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
}
