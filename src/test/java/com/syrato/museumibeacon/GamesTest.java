/*
 * Drives the app from its home page into the games menu, then plays each game the way a visitor
 * would, by tapping views and reading back the texts on screen. The trivia tests answer questions
 * and check the feedback and the score, and one of them checks the points page too. The replay
 * test first posts an earlier play with WSTriviaSet, so the trivia page sees the set as already
 * played. The puzzle test draws frames until the board is shuffled and reads the board's private
 * fields by reflection. It then finds the shortest series of taps with a breadth-first search and
 * taps those cells in order.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syrato.museumibeacon.fragments.HomeFragment;
import com.syrato.museumibeacon.fragments.games.PuzzleCongratulationFragment;
import com.syrato.museumibeacon.fragments.games.PuzzleCongratulationsView;
import com.syrato.museumibeacon.fragments.games.PuzzleGameFragment;
import com.syrato.museumibeacon.ws.WSTriviaSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// Games list, trivia with its points, the sliding photo puzzle.
@RunWith(RobolectricTestRunner.class)
public class GamesTest {


    /**
     * Relies on the current page having the side menu button, as the home page does.
     */
    static void games(AppDriver app) {
        app.tap("menu");
        app.tap("GAMES");
    }

    /** Taps the row of an answer. */
    static void answer(AppDriver app, String text) {
        ((View) app.find(text).getParent()).performClick();
        app.settle();
    }

    /**
     * Goes back to the home page first so that the side menu can be reached from any page the test
     * is on.
     */
    static List<String> myPoints(AppDriver app) {
        app.backTo(HomeFragment.class);
        app.tap("menu");
        app.tap("MY POINTS");
        return app.texts();
    }

    @Test
    public void theGamesListAndATriviaPlayedToItsPoints() {
        AppDriver app = AppDriver.start("trivia-player").home();
        games(app);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Harbor Trivia") && texts.contains("Harbor puzzle") && texts.contains("Heron puzzle"));
        assertFalse(texts.contains("Lantern Hunt"));
        app.tap("Harbor Trivia");
        assertTrue(app.texts().toString(), app.texts().contains("How to play"));
        app.tap("next");
        app.tap("Start game");
        answer(app, "Dawn");
        assertTrue(app.texts().contains("Correct!"));
        app.tap("Next question");
        answer(app, "The ferry");
        assertTrue(app.texts().contains("Incorrect"));
        app.tap("Finish");
        assertTrue(app.texts().toString(), app.texts().contains("You got\n10 out of 30 points\npossible!"));
        assertTrue(myPoints(app).contains("10"));
    }

    @Test
    public void aReplayedTriviaIsToldSoAndScoredOnTheDevice() throws Exception {
        AppDriver app = AppDriver.start("trivia-replayer").home();
        // the first play's answers, as the trivia page posts them
        new WSTriviaSet(app.activity(), new JSONObject("{\"triviaset_id\": 701, \"all_answers\": "
                + "[{\"trivia_id\": 711, \"correct\": 1, \"answers\": [7111]}]}")).async();
        app.settle();
        games(app);
        app.tap("Harbor Trivia");
        app.tap("next");
        app.tap("Start game");
        assertTrue(app.texts().toString(), app.texts().contains(app.activity().getString(R.string.replayed_trivia)));
        answer(app, "Dawn");
        app.tap("Next question");
        answer(app, "The harbor clock");
        app.tap("Finish");
        assertTrue(app.texts().toString(), app.texts().contains("You got\n30 out of 30 points\npossible!"));
    }

    @Test
    public void thePhotoPuzzleSolvedShowsItsCongratulations() throws Exception {
        // Starts with no device name, since nothing in this test depends on per-device state.
        AppDriver app = AppDriver.start().home();
        games(app);
        app.tap("Harbor puzzle");
        assertTrue(app.texts().contains("Slide the pieces to rebuild the painting."));
        app.tap("Start");
        solve(app);
        assertTrue(app.page() instanceof PuzzleCongratulationFragment);
        assertNotNull(AppDriver.findView(app.page().getView(), PuzzleCongratulationsView.class));
        app.tap("Restart");
        assertTrue(app.page() instanceof PuzzleGameFragment);
    }


    /** Slides the tiles of the board as shown, each tap drifting 2 px as a real finger does and each slide drawn to its end, until the picture is whole. */
    static void solve(AppDriver app) throws Exception {
        View view = app.find("puzzle");
        Canvas screen = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // The board must be read only after the shuffle has run its course, and it advances only
        // when the view is drawn, so six frames are drawn before reading.
        for (int i = 0; i < 6; i++) {
            view.draw(screen); // the shuffle makes 20 moves a frame
        }
        // Positions holds the tile shown in each of the nine cells, with a negative value for the
        // gap, and dstRect holds each cell's on-screen rectangle; path reads the first, the taps
        // aim at the centres of the second.
        int[] board = (int[]) field(view, "positions");
        Rect[] cells = (Rect[]) field(view, "dstRect");
        for (int cell : path(board)) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cells[cell].centerX(), cells[cell].centerY(), 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cells[cell].centerX() + 2, cells[cell].centerY() + 2, 0));
            // The wait lets the slide's animation time pass, so the next draw finishes the move
            // before the following tap.
            Thread.sleep(260);
            view.draw(screen);
        }
        app.settle();
    }

    /**
     * getDeclaredField only searches the object's exact class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The cells to tap, fewest first, that bring the board (gap = 8) to 0..7 with the gap last. */
    static List<Integer> path(int[] board) {
        // Encodes the board as a nine-character string, with the tiles as digits and the gap as
        // '8'; the tile values are assumed to be 0..7.
        StringBuilder start = new StringBuilder();
        for (int v : board) start.append(v < 0 ? '8' : (char) ('0' + v));
        // Maps each state already reached to the state it came from; the start maps to an empty
        // string, which ends the walk back below.
        Map<String, String> from = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        from.put(start.toString(), "");
        queue.add(start.toString());
        String goal = "012345678";
        // Precondition: the goal must be reachable from the shuffled board, because the search
        // stops only when the goal has been recorded.
        while (!from.containsKey(goal)) {
            String s = queue.poll();
            int gap = s.indexOf('8');
            for (int d : new int[]{-3, 3, -1, 1}) {
                int c = gap + d;
                // Skips moves off the 3x3 board and sideways moves that wrap to another row: a gap
                // at 3 with d = -1 gives c = 2, row 0 against row 1, so it is skipped.
                if (c < 0 || c > 8 || (Math.abs(d) == 1 && c / 3 != gap / 3)) continue;
                char[] n = s.toCharArray();
                n[gap] = n[c];
                n[c] = '8';
                // Only the first visit is recorded, so each parent lies on a shortest path from
                // the start.
                if (!from.containsKey(new String(n))) {
                    from.put(new String(n), s);
                    queue.add(new String(n));
                }
            }
        }
        LinkedList<Integer> taps = new LinkedList<>();
        // Walks back from the goal; the gap's index in each state is the cell tapped to reach it,
        // and addFirst puts the taps in playing order. For the start 012345687, the gap at 7 moves
        // to 8, giving the goal, so the taps are [8].
        for (String s = goal; !from.get(s).isEmpty(); s = from.get(s)) taps.addFirst(s.indexOf('8'));
        return taps;
    }
}
