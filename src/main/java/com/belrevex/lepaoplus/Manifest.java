/*
 * Holds the custom permission name used for JPush messages.
 */
package com.belrevex.lepaoplus;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.belrevex.lepaoplus.permission.JPUSH_MESSAGE";
    }
}
