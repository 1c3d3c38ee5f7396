/*
 * Shows one page of a fixed sequence of flight-deck crew texts, picked by a page index passed in
 * through the arguments. newInstance stores the index in the arguments bundle. onCreate builds the
 * list of eight texts and reads the index back. onCreateView inflates the page and shows the
 * matching text. Pages in the middle also get a hint image, and the last page reveals the done
 * button.
 */
package com.syrato.museumibeacon.fragments.games;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

import java.util.ArrayList;

public class TriviaSlidePageFragment extends Fragment {

    TypefacedTextView textContainer;
    ImageView imageContainer;
    Button doneButton;

    /**
     * Key under which newInstance stores the page index and onCreate reads it back.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Filled by prepareData in onCreate; the page index selects one entry.
     */
    private ArrayList<String> triviaData = new ArrayList<>();
    /**
     * Stays 0 when there are no arguments, so the first text is shown.
     */
    private int triviaPage;

    /**
     * The index travels in the arguments bundle, so it is restored when the framework recreates
     * the fragment.
     */
    public static TriviaSlidePageFragment newInstance(int pageNumber) {

        TriviaSlidePageFragment fragment = new TriviaSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which indexes into the list.
        prepareData();
        if (getArguments() != null) {
            triviaPage = getArguments().getInt(ARG_PAGE);
        }

    }

    /**
     * Order matters: index 0 is the introduction, 1 to 6 cover one jacket colour each, and 7 is
     * the closing prompt; onCreateView treats the first and last positions specially.
     */
    private void prepareData() {

        triviaData.add("Before you can work on the flight deck of the USS Midway," +
                " you have to know how it operates. \n\n" +
                "It takes much more than just a pilot to get these aircraft in the air," +
                " in fact, there’s a whole network of teams performing very important jobs." +
                " How can you tell them apart? By their colored jackets!" +
                "  Those aren’t just for looks! Each color identifies who does what," +
                " helping keep the flight deck safe and organized.\n\n" +
                "Let’s get you up to snuff:");

        triviaData.add("Crew members in Brown maintain the aircraft. If you see someone washing," +
                " fixing or following a plane around, it’s probably a crew member in brown!");

        triviaData.add("Purple shirts or “Grapes” can be found fueling up the aircraft." +
                " Look for them hauling hoses to aircraft right after landing.");

        triviaData.add("Those in blue are often spotted driving the tractors that move the" +
                " aircraft where they need to go and chaining down planes so they don’t" +
                " slide off the ship! Sometimes their blue shirts are hard to spot, because" +
                " they are very often covered in chains!");

        triviaData.add("Crew members in red need strong muscles. They have to lift heavy " +
                "weapons like missiles onto aircraft and make sure they are properly armed.");

        triviaData.add("The green team is responsible for catapults and arresting gear. " +
                "They hook the aircraft to the catapult and get the hooks ready to catch" +
                " aircraft as they land. Another important job is verifying the aircraft’s" +
                " weight by holding up a sign to the pilot for a thumbs up or thumbs down.");

        triviaData.add("Some in Yellow are known as “shooters”. The shooter uses hand signals" +
                " to release the catapult and launch the planes.");

        triviaData.add("Now let’s test your flight deck knowledge. \n\nWatch each crew member" +
                " closely. Paint their shirts the correct color according to the job they are " +
                "doing. Good Luck Sailor!");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootPage = inflater
                .inflate(R.layout.fragment_trivia_slide_page, container, false);

        textContainer = (TypefacedTextView) rootPage.findViewById(R.id.partialTriviaSiteTextContainer);
        imageContainer = (ImageView) rootPage.findViewById(R.id.partialTriviaSiteImageContainer);
        doneButton = (Button) rootPage.findViewById(R.id.doneButton);

        // With eight entries, pages 1 to 6 get the hint image, while pages 0 and 7 keep whatever
        // the layout shows.
        if (triviaPage != 0 && triviaPage != triviaData.size() - 1)
            imageContainer.setImageResource(R.drawable.bluehint);
        // An index outside 0 to 7 throws IndexOutOfBoundsException here.
        textContainer.setText(triviaData.get(triviaPage));
        // Only page 7 reveals the done button; on other pages its visibility is left as the layout
        // sets it.
        if (triviaPage == triviaData.size() - 1) doneButton.setVisibility(View.VISIBLE);

        return rootPage;

    }
}
