package com.ObbeDex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * One fragment per action bar tab. It is created on first selection and then only attached and
 * detached, so its state is kept.
 */
class FragmentTabListener implements ActionBar.TabListener {
    /**
     * Constructor used each time a new tab is created.
     *
     * @param mainActivity  The main activity that tracks the current fragment
     * @param activity      The host Activity, used to instantiate the fragment
     * @param tag           The identifier tag for the fragment
     * @param fragmentClass The fragment's Class, used to instantiate the fragment
     */
    public FragmentTabListener(MainActivity mainActivity, Activity activity, String tag,
                               Class fragmentClass) {
        this.mainActivity = mainActivity;
        this.activity = activity;
        this.tag = tag;
        this.fragmentClass = fragmentClass;

        // Check to see if we already have a fragment for this tab, probably
        // from a previously saved state.  If so, deactivate it, because our
        // initial state is that a tab isn't shown.
        fragment = this.activity.getFragmentManager().findFragmentByTag(this.tag);
        if (fragment != null && !fragment.isDetached()) {
            FragmentTransaction ft = this.activity.getFragmentManager().beginTransaction();
            ft.detach(fragment);
            ft.commit();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        if (fragment == null) {
            // If not, instantiate and add it to the activity
            fragment = Fragment.instantiate(activity, fragmentClass.getName());
            ft.add(android.R.id.content, fragment, tag);
        } else {
            // If it exists, simply attach it in order to show it
            ft.attach(fragment);
        }
        // Tracks the tab shown last; it is not cleared when the tab is unselected.
        mainActivity.currentFragment = fragment;
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            // Detach the fragment, because another one is being attached
            ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    final MainActivity mainActivity;
    private final Activity activity;
    private final String tag;
    private final Class fragmentClass;
    private Fragment fragment;

}
