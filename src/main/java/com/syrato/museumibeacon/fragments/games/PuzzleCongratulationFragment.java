/*
 * Congratulations page that PuzzleGameFragment adds once a puzzle is solved; it clears the base
 * showHeader flag in onCreate and wires the restart button to call back().
 */
package com.syrato.museumibeacon.fragments.games;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.fragments.BaseFragment;

public class PuzzleCongratulationFragment extends BaseFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showHeader = false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.puzzle_congratulations, container, false);
        v.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        return v;
    }
}
