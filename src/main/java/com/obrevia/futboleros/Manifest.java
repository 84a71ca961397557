/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.obrevia.futboleros;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obrevia.futboleros.permission.C2D_MESSAGE";
    }
}
