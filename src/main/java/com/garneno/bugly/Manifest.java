/*
 * Holds one permission name string, exposed as Manifest.permission.C2D_MESSAGE.
 */
package com.garneno.bugly;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.wfadx.jcbjvz.whxig.lhnraf.permission.C2D_MESSAGE";
    }
}
