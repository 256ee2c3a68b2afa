/*
 * Names the three kinds of score: goal, point and total.
 */
package au.com.solrotix.nowapps.models;

public enum ScoreType {

	GOAL, POINT, TOTAL;
}
