/*
 * Holds the app's custom messaging permission name as a string constant.
 */
package it.codebase.spectre;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.codebase.spectre.permission.C2D_MESSAGE";
    }
}
