/*
 * Hosts a stack of ViewFragments in a FrameLayout through the child fragment manager, starting
 * from a root fragment. pushFragment replaces the shown fragment with animations, records it on
 * the back stack and in _fragmentStack, and turns off the drawer indicator. popFragment undoes the
 * last push and turns the indicator back on when only the root remains. _fragmentStack follows the
 * back stack plus the root, and its last entry sets the action bar title after each push or pop.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.activities.LaunchActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends Fragment {
    private ViewFragment _rootFragment;
    /**
     * The root sits at index 0 and the top fragment at the end; each push adds one entry and each
     * pop removes one.
     */
    private ArrayList<ViewFragment> _fragmentStack;
    private ViewGroup _container;

    public NavigationFragment(ViewFragment rootFragment) {
        _rootFragment = rootFragment;
        _fragmentStack = new ArrayList<ViewFragment>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _container = new FrameLayout(getActivity());
        // The container id is the root fragment class's hash code, and every transaction here
        // targets the container by that id.
        _container.setId(_rootFragment.getClass().hashCode());

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(_container.getId(), _rootFragment).commit();

        // Seeded only when the stack is empty. Recreating the view adds the root to the child
        // manager again but does not add a second root entry to the stack.
        if (_fragmentStack.size() == 0) {
            _fragmentStack.add(_rootFragment);
        }

        return _container;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the base Fragment class's private mChildFragmentManager field to null by
            // reflection, so the fragment no longer holds that manager after detach. A missing or
            // inaccessible field is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public ViewFragment getRootFragment() {
        return _rootFragment;
    }

    public List<ViewFragment> getFragmentStack() {
        return _fragmentStack;
    }

    public void pushFragment(ViewFragment fragment) {
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction transaction = childManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        transaction.replace(_container.getId(), fragment);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets a push go through even after the activity's state has been
        // saved.
        transaction.commitAllowingStateLoss();

        _fragmentStack.add(fragment);

        ((LaunchActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        setNewTitle();
    }

    public void popFragment() {
        _fragmentStack.remove(_fragmentStack.size() - 1);

        // Expects a back stack entry from an earlier push. The immediate pop runs synchronously,
        // before the drawer indicator and title are updated.
        getChildFragmentManager().popBackStackImmediate();

        if (_fragmentStack.size() == 1) {
            ActionBarDrawerToggle drawerToggle = ((LaunchActivity) getActivity()).getDrawerToggle();
            drawerToggle.setDrawerIndicatorEnabled(true);
        }

        setNewTitle();
    }

    private void setNewTitle() {
        ((LaunchActivity) getActivity()).getSupportActionBar().setTitle(_fragmentStack.get(_fragmentStack.size() - 1).getTitle());
    }

    public void popToRootFragment() {
        // Each pass removes one stack entry and one back stack transaction until only the root is
        // left; with a single entry the loop does nothing.
        while (_fragmentStack.size() > 1) {
            popFragment();
        }
    }
}
