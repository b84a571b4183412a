/*
 * Holds permission-name string constants so code can refer to these permissions by name.
 */
package com.pingan.carselfservice;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.cwits.cex.pa.permission.MAPS_RECEIVE";
        public static final String WRITE_APN_SETTINGS="android.permission.WRITE_APN_SETTINGS";
    }
}
