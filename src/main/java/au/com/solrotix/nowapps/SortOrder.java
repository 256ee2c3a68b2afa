/*
 * The two sort directions, ascending or descending, for callers choosing an ordering.
 */
package au.com.solrotix.nowapps;

public enum SortOrder {
	ASCENDING,
	DESCENDING
}
