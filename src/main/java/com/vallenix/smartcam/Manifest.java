/*
 * Declares the app's custom permission name string, grouped under a nested permission class.
 */
package com.vallenix.smartcam;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.vallenix.smartcam.permission.JPUSH_MESSAGE";
    }
}
