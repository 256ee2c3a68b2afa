package au.com.solrotix.nowapps.fragments;

// ------------------------------------------------------------------------------------------
//
//	Titled fragments that can be displayed at the root of the navigation container.
//
// ------------------------------------------------------------------------------------------
public abstract class RootViewFragment extends ViewFragment
{
}
