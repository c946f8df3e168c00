/*
 * Holds the app's own permission name as a string constant, so code can refer to it without
 * repeating the literal.
 */
package com.bralevel.fullbackup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "appmaker.sample.fullbackup.permission.C2D_MESSAGE";
    }
}
