/*
 * Shows the user's total points, read once from PointsHelper when the view is built, and sets the
 * page title.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.PointsHelper;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

public class MyPointsFragment extends BaseFragment {

    public static MyPointsFragment newInstance(){
        return new MyPointsFragment();
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_points, container, false);
        TypefacedTextView points = (TypefacedTextView) rootView.findViewById(R.id.points);
        // The value is read only here, so a change made while this page is open shows only after
        // the view is rebuilt.
        points.setText(String.valueOf(PointsHelper.getAllPoints()));
        setTitle(R.string.my_points);
        return rootView;
    }
}
