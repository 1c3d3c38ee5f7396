/*
 * Hosts a PuzzleView for the PuzzleEntity passed in its arguments and acts as that view's result
 * listener. When the puzzle has instructions or a square image, an intro panel slides up from the
 * bottom and slides back down when start is tapped. Analytics events bracket the session:
 * PuzzleOpened when the view is created, PuzzleCompleted along with the congratulations page when
 * PuzzleView reports success, and PuzzleLeft when the view is destroyed, only if the puzzle was
 * never completed.
 */
package com.syrato.museumibeacon.fragments.games;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.PuzzleEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

public class PuzzleGameFragment extends BaseFragment implements PuzzleView.PuzzleViewResult
{
    private PuzzleEntity entity;

    /**
     * The entity travels as a Serializable argument under the key puzzle_entity, which onCreate
     * reads back.
     */
    public static PuzzleGameFragment newInstance(PuzzleEntity entity)
    {
        PuzzleGameFragment fragment = new PuzzleGameFragment();
        Bundle args = new Bundle();
        args.putSerializable("puzzle_entity", entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            entity = (PuzzleEntity)getArguments().getSerializable("puzzle_entity");
        }
    }

    private View intro_content;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_puzzle_game, container, false);
        PuzzleView puzzle = (PuzzleView)v.findViewById(R.id.puzzle);
        puzzle.setPuzzleViewResult(this);
        // The puzzle image is set only when the square image is non-empty.
        if ( (entity != null) && (entity.getImage() != null) && (!ResourceEntity.isEmpty(entity.getImage().getSquare())) )
        {
            puzzle.setImage(entity.getName(), entity.getImage().getSquare());
        }
        intro_content = v.findViewById(R.id.intro_content);
        // Unlike the check above, this needs entity to be non-null.
        if (
                ((entity.getInstruction() != null) && (entity.getInstruction().length() > 0))
                || ((entity.getImage() != null) && ResourceEntity.notEmpty(entity.getImage().getSquare()))
                )
        {
            // Each part of the intro is filled only if present; the panel still shows when just
            // one of them exists.
            if ((entity.getImage() != null) && ResourceEntity.notEmpty(entity.getImage().getSquare()))
            {
                ResImageView img = (ResImageView)intro_content.findViewById(R.id.intro_image);
                img.setImageResource(entity.getImage().getSquare());
            }
            TypefacedTextView text = (TypefacedTextView)intro_content.findViewById(R.id.intro_text);
            if (entity.getInstruction() != null)
            {
                text.setText(Html.fromHtml(entity.getInstruction()));
            }
            showFromBottom(intro_content);
            intro_content.findViewById(R.id.start_puzzle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideToBottom(intro_content);
                }
            });
        }
        // Logged each time the content view is created.
        EventLog.sendLog(getActivity(), EventLog.LogEventType.PuzzleOpened, EventLog.LogParamName.PuzzleId, entity.getId());

        return v;
    }

    /**
     * Set by showCongratulations so that onDestroyView skips the PuzzleLeft event after a success.
     */
    private boolean completed = false;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (!completed)
        {
            EventLog.sendLog(getActivity(), EventLog.LogEventType.PuzzleLeft, EventLog.LogParamName.PuzzleId, entity.getId());
        }
    }

    @Override
    public void stepCount(int count)
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void showCongratulations()
    {
        // completed is set before the page change is posted to the UI thread.
        completed = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addPageFromBottom(new PuzzleCongratulationFragment());
                EventLog.sendLog(getActivity(), EventLog.LogEventType.PuzzleCompleted, EventLog.LogParamName.PuzzleId, entity.getId());
            }
        });
    }
}
