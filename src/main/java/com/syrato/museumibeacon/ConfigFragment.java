/*
 * Supplies the app's starting screen: every call builds a new HomeFragment and returns it typed as
 * a BaseFragment.
 */
package com.syrato.museumibeacon;

import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.HomeFragment;

public class ConfigFragment {

    public static BaseFragment getHomeFragment()
    {
        return new HomeFragment();
    }
}
