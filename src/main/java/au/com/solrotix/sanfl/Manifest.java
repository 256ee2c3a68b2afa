/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package au.com.solrotix.sanfl;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="au.com.solrotix.sanfl.permission.C2D_MESSAGE";
    }
}
