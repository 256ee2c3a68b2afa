/*
 * Inherits every behaviour from the nowapps LaunchActivity and adds nothing.
 */
package au.com.solrotix.sanfl.activities;

public class LaunchActivity extends au.com.solrotix.nowapps.activities.LaunchActivity {
}
