/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.lorlania.paotui;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lorlania.paotui.permission.JPUSH_MESSAGE";

    }

}
