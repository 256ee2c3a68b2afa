/*
 * Also carries the app package's C2D_MESSAGE permission name, unchanged.
 */
package se.emilsjolander.stickylistheaders;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="au.com.solrotix.sanfl.permission.C2D_MESSAGE";
    }
}
