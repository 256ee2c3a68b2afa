/*
 * Holds the permission name string for cloud-to-device push messages.
 */
package au.com.solrotix.nowapps;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "au.com.solrotix.sanfl.permission.C2D_MESSAGE";
	}
}
