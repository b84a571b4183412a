/*
 * Checks whether external storage is mounted read-write by comparing its state to MEDIA_MOUNTED.
 */
package com.pingan.carselfservice.global;

import android.os.Environment;

public class ExternalStorageState {
    
    
    private void getStorageState() {
        
    }
    
    public static boolean IsSdcardMounted() {
        return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
    }
}
