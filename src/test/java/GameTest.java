/*
 * Plays games against the phone by key presses on the live canvas. Before each test, PLAY is
 * chosen and the test waits for the local player's first ready turn. After each test, a game still
 * on screen 0 is quit through the pause menu, so the next test starts from the main menu. The
 * tests check the result of a whole game, scoring and the passing of the turn, the turn timeout,
 * and that the phone completes a pair that it has seen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Games against the phone (mode 1), played with keys. */
public class GameTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startToMenu();
    }

    @Before
    public void play() throws Exception {
        Phone.choose(0, 0);
        Phone.waitUntil("our first turn", Phone::ownTurnReady, 20000);
    }

    @After
    public void backToMenu() throws Exception {
        // A test that played to the end has already left screen 0, so only a game still running
        // needs the quit.
        if (Phone.num("screen") == 0) {
            Phone.press(Phone.PAUSE);
            Phone.choose(2, 1);
        }
        Phone.waitScreen(2);
    }

    private static boolean ownTurn() {
        // The turn is the local player's when ownTurn equals localFirst; ownTurn alone does not
        // say whose turn it is.
        return Phone.flag("ownTurn") == Phone.flag("localFirst");
    }

    @Test
    public void wholeGameEndsWithTheResultOfTheScores() throws Exception {
        Phone.playOneMissThenPairs();
        int own = Phone.num("ownScore");
        int rival = Phone.num("rivalScore");
        // The 36 cards make 18 pairs, all of which are expected to be scored by the end.
        assertEquals(18, own + rival);
        // Text 39 goes with a higher own score, 40 with a lower one and 41 with a tie: 10 to 8
        // gives 39, and only 39 expects fireworks. The result must be that text's slice of
        // textGlyphs, from its offset to the next.
        int text = own > rival ? 39 : own < rival ? 40 : 41;
        assertArrayEquals(Arrays.copyOfRange(RenderLoop.textGlyphs, RenderLoop.textOffsets[text], RenderLoop.textOffsets[text + 1]),
                (byte[]) Phone.get("resultText"));
        assertEquals(text == 39, Phone.flag("fireworksActive"));
        // FIRE is pressed only after the tick counter passes 30, so it reaches the prompt and not
        // the screen before it.
        Phone.waitUntil("the prompt", () -> Phone.num("tick") > 30, 5000);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void matchScoresAndKeepsTheTurnMissPassesIt() throws Exception {
        int[] pair = Phone.nearestPair();
        Phone.pickPair(pair);
        Phone.waitUntil("the point", () -> Phone.num("ownScore") == 1, 3000);
        // State 2 marks both cards paired, and a match keeps the turn.
        assertEquals(2, Phone.board()[pair[0]][pair[1]][1]);
        assertEquals(2, Phone.board()[pair[2]][pair[3]][1]);
        assertTrue(ownTurn());

        int[] miss = Phone.mismatch();
        Phone.pickPair(miss);
        // A miss turns both cards face down again (state 1), passes the turn and leaves the score
        // at 1.
        Phone.waitUntil("the phone's turn", () -> !ownTurn(), 5000);
        assertEquals(1, Phone.board()[miss[0]][miss[1]][1]);
        assertEquals(1, Phone.board()[miss[2]][miss[3]][1]);
        assertEquals(1, Phone.num("ownScore"));
    }

    @Test
    public void timeoutClosesTheOpenCardAndEndsTheTurn() throws Exception {
        int[] pair = Phone.nearestPair();
        Phone.pick(pair[0], pair[1]);
        // One open card and ten seconds of waiting: the turn is still ours, then within five more
        // seconds the card closes and passes the turn with no point.
        Thread.sleep(10000);
        assertTrue(ownTurn());
        Phone.waitUntil("the phone's turn", () -> !ownTurn(), 5000);
        assertEquals(1, Phone.board()[pair[0]][pair[1]][1]);
        assertEquals(0, Phone.num("ownScore"));
    }

    @Test
    public void phonePicksAPairThatItRemembers() throws Exception {
        // Our misses show the phone cards; within two turns it remembers both cards of a picture.
        Phone.pickPair(Phone.mismatch());
        Phone.waitUntil("our second turn", Phone::ownTurnReady, 60000);
        // A face-down card with a remembered partner (memory above 0) is paired with a face-down,
        // unremembered card of another picture, so this miss shows the phone the missing half; if
        // there is none, the plain mismatch is used.
        int[] known = rememberedHalf();
        int[] miss = Phone.mismatch();
        for (int c = 0; c < 36 && known != null; c++) {
            byte[] card = Phone.board()[c / 6][c % 6];
            if (card[1] == 1 && card[2] <= 0 && card[0] != Phone.board()[known[0]][known[1]][0]) {
                miss = new int[] {known[0], known[1], c / 6, c % 6};
                break;
            }
        }
        Phone.pickPair(miss);
        Phone.waitUntil("the phone's turn", () -> !ownTurn() && !Phone.flag("bTurnEnd"), 5000);

        // Indexed by picture number, a picture counts as remembered when both of its face-down
        // cards have memory above 0.
        boolean[] remembered = new boolean[19];
        for (int c = 0; c < 36; c++) {
            byte[] card = Phone.board()[c / 6][c % 6];
            for (int d = c + 1; d < 36; d++) {
                byte[] other = Phone.board()[d / 6][d % 6];
                if (card[1] == 1 && other[1] == 1 && card[2] > 0 && other[2] > 0 && card[0] == other[0]) {
                    remembered[card[0]] = true;
                }
            }
        }
        assertTrue("the phone remembers a pair", Arrays.toString(remembered).contains("true"));
        int rival = Phone.num("rivalScore");
        // This waits for the phone's first match or for our turn to come back. The match must come
        // before its point, and the first picked cell, split as c / 6 and c % 6, must hold a
        // remembered picture.
        Phone.waitUntil("the phone's first pair", () -> Phone.flag("bMatch") || ownTurn(), 30000);
        assertEquals(rival, Phone.num("rivalScore"));
        assertTrue("a match", Phone.flag("bMatch"));
        byte[] flags = (byte[]) Phone.get("pickedCells");
        assertTrue(remembered[Phone.board()[flags[0] / 6][flags[0] % 6][0]]);
        Phone.waitUntil("its point", () -> Phone.num("rivalScore") == rival + 1, 3000);
        // After the point the turn stays with the phone.
        assertNotEquals(Phone.flag("ownTurn"), Phone.flag("localFirst"));
    }

    /** A face-down card whose partner is also face down and remembered by the phone. */
    private static int[] rememberedHalf() {
        // Returns the first such card in cell order, as {column, row}, or null when the phone
        // remembers no half of a pair.
        for (int c = 0; c < 36; c++) {
            for (int d = 0; d < 36; d++) {
                byte[] card = Phone.board()[c / 6][c % 6];
                byte[] partner = Phone.board()[d / 6][d % 6];
                if (c != d && card[1] == 1 && partner[1] == 1 && partner[2] > 0 && card[0] == partner[0]) {
                    return new int[] {c / 6, c % 6};
                }
            }
        }
        return null;
    }
}
