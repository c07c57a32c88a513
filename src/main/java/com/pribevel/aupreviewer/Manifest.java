/*
 * Holds one permission name as a string constant for code to reference.
 */
package com.pribevel.aupreviewer;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.example.customerapp.permission.C2D_MESSAGE";
    }
}
