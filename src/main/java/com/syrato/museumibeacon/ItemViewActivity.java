/*
 * Hosts one content area that shows either an item's detail screen or a panorama screen, picked
 * from the launching intent's extras, and lets fragments push further pages onto it. setPage
 * clears the fragment back stack and installs a root page, while the public addPage overloads all
 * route to one private method that decides whether the new page is recorded on the back stack.
 * Back presses, from the hosted back button or the system, pop one page and finish the activity
 * once nothing is left to pop. Hint calls pass straight through to the HintView from the layout.
 */
package com.syrato.museumibeacon;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.infos.panorama.PanoramaDetailFragment;
import com.syrato.museumibeacon.fragments.items.ItemDetailsFragment;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.widgets.HintView;
import com.syrato.museumibeacon.widgets.ProgressView;

public class ItemViewActivity extends ARActivity implements View.OnClickListener {

    /**
     * Stays 0 unless a positive id arrives; 0 is what lets the panorama branch below run.
     */
    private long item_id = 0;

    private ProgressView progress = null;
    private HintView hint = null;
    private String panorama_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progress = (ProgressView) findViewById(R.id.progress);
        hint = (HintView) findViewById(R.id.hint);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("item_id")) {
            try {
                // The id travels as a string extra; a non-numeric value makes parsing throw, the
                // error is swallowed and item_id stays 0.
                item_id = Long.parseLong(getIntent().getExtras().getString("item_id"));
            } catch (Exception ignored) {
            }
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("panorama_url")) {
            panorama_url = getIntent().getExtras().getString("panorama_url");
        }

        // An item id takes precedence: when both extras are present, only the item screen is
        // shown, and the opening is logged before it.
        if (item_id > 0) {
            EventLog.sendLog(this, EventLog.LogEventType.ItemOpened, EventLog.LogParamName.ItemId, item_id);
            Bundle args = new Bundle();
            args.putLong("Id_item_entity_key", item_id);
            ItemDetailsFragment itemFragment = new ItemDetailsFragment();
            itemFragment.setArguments(args);
            setPage(itemFragment);
        } else if (panorama_url != null && panorama_url.length() > 0) {
            if ("mhm".contentEquals("bnc")) {
                setPage(PanoramaDetailFragment.newInstanceWithSound(panorama_url, "panorama_sound.mp3"));
            }
            else
            {
                setPage(PanoramaDetailFragment.newInstanceWithSound(panorama_url, null));
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_fragment_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Progress indicators are hidden before the page changes so none stay over the previous
        // page.
        getProgress().hideAll();
        // popBackStackImmediate returns false when nothing is on the stack, as for a root page set
        // by setPage, so the activity closes.
        if (!getFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }

    private void setPage(BaseFragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        // Popping every entry inclusively makes the new fragment the root; commitAllowingStateLoss
        // lets this run even after state was saved, accepting that the change may be lost if the
        // activity is recreated.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    public void addPage(BaseFragment newFragment) {
        addPage(newFragment, newFragment.getClass().getName(), true, true);
    }

    public void addPage(BaseFragment newFragment, boolean addToBackStack) {
        addPage(newFragment, newFragment.getClass().getName(), true, addToBackStack);
    }

    public void addPage(BaseFragment newFragment, String stackName, boolean supportAnimation) {
        addPage(newFragment, stackName, supportAnimation, true);
    }

    /**
     * With an empty back stack the page replaces the root without being recorded, so Back from it
     * finishes the activity. Otherwise, when addToBackStack is false, the top entry is popped
     * first so the new page takes its place: with a stack [A, B], adding C this way leaves [A, C].
     * The public overloads use the fragment's class name as the stack name.
     */
    private void addPage(BaseFragment fragment, String stackName, boolean supportAnimation, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction ts = fragmentManager.beginTransaction();
            if (supportAnimation) {
                ts.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, R.animator.slide_in_from_left, R.animator.slide_out_to_right);
            }
            ts.replace(R.id.content, fragment).commitAllowingStateLoss();
        } else {
            if (!addToBackStack) {
                fragmentManager.popBackStackImmediate();
            }
            FragmentTransaction ts = fragmentManager.beginTransaction();
            ts.addToBackStack(stackName);
            if (supportAnimation) {
                ts.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, R.animator.slide_in_from_left, R.animator.slide_out_to_right);
            }
            ts.replace(R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public ProgressView getProgress() {
        return progress;
    }

    public void cleanHintEntry() {
        hint.cleanEntry();
    }

    public boolean isHintShowed(String key) {
        return hint.isShowed(key);
    }

    public void setHintEntry(String key, int x, int y, String text, int pos_x, int pos_y) {
        hint.setEntry(key, x, y, text, pos_x, pos_y);
    }

    public void showHint() {
        hint.showHint();
    }
}
