/*
 * Plays one time-attack round alone against the clock. It checks that the faces stay shown for
 * about twelve seconds and that the points equal five per remaining second plus ten. It then types
 * a shortened name into the high score table and returns to the menu. Game state is read through
 * the Phone helper's field lookups.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Time attack (mode 3): memorise, play alone against the clock, enter the score. */
public class TimeAttackTest {

    @Test
    public void pointsCountTimeAndMissesIntoTheHighScoreTable() throws Exception {
        Phone.startToMenu();
        Phone.choose(0, 1);
        Phone.press(Phone.FIRE);
        assertEquals(3, RenderLoop.gameMode);
        Phone.choose(0, 0);

        // startGameCounter reaching 36 on screen 6 marks the moment the faces appear.
        Phone.waitUntil("the faces to memorise", () -> Phone.num("screen") == 6 && Phone.num("startGameCounter") == 36, 10000);
        long shown = System.currentTimeMillis();
        Phone.waitUntil("the faces turned down", () -> Phone.flag("bReveal"), 15000);
        // The delta of 1 allows for the whole-second truncation, so any value from 11 to 13
        // passes.
        assertEquals(12, (System.currentTimeMillis() - shown) / 1000, 1);
        Phone.waitUntil("the play", () -> Phone.num("screen") == 7, 10000);

        Phone.playOneMissThenPairs();
        // The remaining time is read before the count-down drains it to 0.
        int seconds = Phone.num("sentRemainingTime");
        assertEquals(1, Phone.num("missCount"));
        Phone.waitUntil("the points counted", () -> Phone.num("sentRemainingTime") == 0 && Phone.num("missCount") == 0, 20000);
        int points = Phone.num("points");
        // For example, 20 remaining seconds give 5 * 20 + 10 = 110 points.
        assertEquals(5 * seconds + 10, points);

        Phone.press(Phone.FIRE);
        Phone.waitScreen(4);
        // the cursor starts on the delete key: PLAYER1 becomes PLAYER, then DONE
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(5);
        // Adding a million and dropping the first digit zero-pads the score to six digits, so 110
        // becomes "001110".
        String score = String.valueOf(1000000 + points).substring(1);
        assertArrayEquals(new String[] {"PLAYER  ", score}, Phone.canvas.hiscore[0]);
        assertArrayEquals(new String[] {"PAIRS   ", "001000"}, Phone.canvas.hiscore[1]);
        assertArrayEquals(new String[] {"PAIRS   ", "001800"}, Phone.canvas.hiscore[9]);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(2);
    }
}
