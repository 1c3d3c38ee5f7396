/*
 * Hosts two favorites tabs in a ViewPager tied to a TabLayout: position 0 shows the favorite items
 * list and position 1 the favorite tours. Pages are created through the child fragment manager, so
 * they belong to this fragment rather than to the activity.
 */
package com.syrato.museumibeacon.fragments.infos.favorities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.fragments.BaseFragment;

public class MyFavoritiesFragment extends BaseFragment {


    public static MyFavoritiesFragment newInstance() {
        return new MyFavoritiesFragment();
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.favorites);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The gallery layout is reused because it provides the viewpager and tabs views this
        // screen needs.
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // Called after the adapter is set so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 is the tours page; every other position, in practice 0, falls to the
            // items page.
            switch (position) {
                case 1:
                    return new MyFavoritiesTourFrag();
                default:
                    return new MyFavoritiesItemFrag();
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    // Titles follow the same position mapping as getItem, so each tab label
                    // matches its page.
                    return getString(R.string.favorite_tours);
                default:
                    return getString(R.string.my_gallery);
            }
        }
    }


}
