package com.syrato.museumibeacon;

import static com.syrato.museumibeacon.ExploreTest.explore;
import static com.syrato.museumibeacon.ExploreTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syrato.museumibeacon.fragments.explore.TreasureHuntCongratulationFragment;
import com.syrato.museumibeacon.fragments.explore.TreasureHuntFlowFragment;
import com.syrato.museumibeacon.fragments.explore.TreasureHuntFlowGame;
import com.syrato.museumibeacon.fragments.explore.TreasureHuntListFragment;
import com.syrato.museumibeacon.fragments.explore.TreasureHuntPuzzleView;
import com.syrato.museumibeacon.fragments.infos.CouponFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

// The scavenger hunt and the treasure hunt flow, with beacons from the Estimote stand-in.
@RunWith(RobolectricTestRunner.class)
public class HuntsTest {

    /** The right answer to each question of the hunts in the server's data. */
    private static final List<String> ANSWERS = Arrays.asList("Dawn", "Bronze", "A pocket watch", "Paper", "Three", "A fish");

    @After
    public void outside() {
        System.clearProperty("estimote.beacons");
    }

    @Test
    public void theScavengerHuntGivesHintsAndPointsForTheItemsFound() {
        AppDriver app = explore("scavenger");
        app.tap("Lantern Hunt");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Find the hidden lanterns.", "out of 20 points", "out of 2 items")));
        app.tap("start_hunt");
        assertTrue(app.texts().contains("Look where the boats leave at dawn."));
        // away from its beacon the item is not found, and the next hint is worth less
        app.tap("check_item");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Go to hint 2", "5 points")));
        app.tap("go_to_next_hint");
        assertTrue(app.texts().contains("It is in the North Gallery."));
        near(app, "Free coffee", "1:-60");
        app.tap("check_item");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("The first lantern", "Found after 2 hints", "5 points")));
        assertEquals(View.VISIBLE, app.find("chest_opened").getVisibility());
        app.tap("go_to_next_item");
        assertTrue(app.texts().contains("A bird keeps watch over it."));
        app.tap("skip_item");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("5 points", "25.0% of all", "1 item", "50.0% of all", "You found them all!")));
        // the progress is kept: leaving and starting again goes on with the item not yet found
        app.tap("back");
        app.tap("Lantern Hunt");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("5 points", "1 item")));
        app.tap("start_hunt");
        assertTrue(app.texts().contains("A bird keeps watch over it."));
    }

    static Fragment flowPage(AppDriver app) {
        Fragment flow = app.page();
        return flow.getChildFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps a puzzle piece (0 top left .. 5 bottom right) of the square hunt image as a finger would. */
    static void touchPiece(AppDriver app, int piece) {
        View puzzle = app.find("puzzle_view");
        int w = puzzle.getWidth(), h = puzzle.getHeight(), side = Math.min(w, h);
        float x = w / 2f + side / 4f * (piece % 2 == 0 ? -1 : 1), y = (h - side) / 2f + side * (piece / 2 + 0.5f) / 3;
        long now = SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        puzzle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    /** Draws the puzzle as the display would: its pieces move as it draws itself. */
    static void drawPuzzle(AppDriver app) {
        TreasureHuntPuzzleView puzzle;
        for (int i = 0; (puzzle = (TreasureHuntPuzzleView) app.find("puzzle_view")) != null
                && (i < 2 || puzzle.isAnimationInProgress() && i < 6); i++) {
            puzzle.draw(new Canvas(Bitmap.createBitmap(puzzle.getWidth(), puzzle.getHeight(), Bitmap.Config.ARGB_8888)));
            app.settle();
        }
    }

    /** Answers the questions of the pieces that the beacons reveal; returns how many. */
    static int solveRevealed(AppDriver app) {
        int solved = 0;
        for (int i = 0; i < 10 && app.find("solve_the_puzzle") != null; i++) {
            app.tap("solve_the_puzzle");
            for (String answer : ANSWERS) {
                if (app.find(answer) != null) {
                    app.tap(answer);
                }
            }
            app.tap("check_button");
            assertTrue(app.texts().toString(), app.texts().contains("Find next"));
            app.tap("check_button");
            solved++;
            drawPuzzle(app);
        }
        return solved;
    }

    @Test
    public void theTreasureHuntLeadsFromItsIntroThroughThePuzzleToTheCoupon() {
        AppDriver app = explore("treasure-hunter");
        app.tap("Treasure Hunt");
        assertTrue(app.page() instanceof TreasureHuntListFragment);
        app.tap("Harbor Treasure Hunt");
        assertTrue(app.page() instanceof TreasureHuntFlowFragment);
        // this hunt has a video: its intro offers it, and Skip starts the puzzle
        assertTrue(app.texts().toString(), app.texts().contains("Follow the clues through the museum."));
        app.tap("skip");
        drawPuzzle(app);
        assertTrue(flowPage(app) instanceof TreasureHuntFlowGame);
        assertTrue(app.texts().contains("0 of 6"));
        // a piece's hint shows where its item is; coming near it, the hint says so
        touchPiece(app, 0);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("North Gallery, by the windows", "Find this item")));
        near(app, "Found it!", "1:-60");
        app.tap("base_fragment_back");
        drawPuzzle(app);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("1 of 6", "Blue Harbor at Dawn")));
        // a wrong answer is marked and cleared; the right one lets the visitor go on
        app.tap("solve_the_puzzle");
        app.tap("Dusk");
        app.tap("check_button");
        assertFalse(app.texts().contains("Find next"));
        app.tap("Dawn");
        app.tap("check_button");
        app.tap("check_button");
        drawPuzzle(app);
        // the North Gallery's beacon also reveals its other two pieces, then the others' beacons
        assertEquals(2, solveRevealed(app));
        System.setProperty("estimote.beacons", ExploreTest.BEACON + "2:-60," + ExploreTest.BEACON + "3:-60");
        for (int i = 0; i < 10 && app.find("solve_the_puzzle") == null; i++) {
            drawPuzzle(app);
        }
        assertEquals(3, solveRevealed(app));
        assertTrue(flowPage(app) instanceof TreasureHuntCongratulationFragment);
        app.tap("see_your_coupon");
        assertTrue(app.texts().toString(), app.texts().contains("A paper lantern"));
        app.tap("go_to_my_coupons");
        assertTrue(flowPage(app) instanceof CouponFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Treasure hunter's lantern"));
        // the other hunt has no video: its image intro leads straight on, its items all found
        app.backTo(TreasureHuntListFragment.class);
        app.tap("Garden Treasure Hunt");
        assertTrue(app.texts().toString(), app.texts().contains("Follow the clues through the museum."));
        app.tap("start");
        assertTrue(flowPage(app) instanceof TreasureHuntCongratulationFragment);
    }
}
