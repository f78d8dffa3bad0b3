/*
 * Holds the app's custom permission name as a string constant.
 */
package com.training.programs;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.training.programs.permission.C2D_MESSAGE";
    }
}
