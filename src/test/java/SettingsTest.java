/*
 * Opens the settings from main menu item 4 before each test and leaves through item 5 of slot 1
 * after it. The tests check music on and off, volume steps and limits, language cycling, renaming
 * and the reset confirmation.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The settings (screen 8), opened from the main menu. */
public class SettingsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startToMenu();
    }

    @Before
    public void openSettings() throws Exception {
        Phone.choose(0, 4);
        Phone.waitScreen(8);
    }

    @After
    public void back() throws Exception {
        Phone.choose(1, 5);
        Phone.waitScreen(2);
    }

    @Test
    public void musicTurnsOffAndOn() throws Exception {
        // Turning music back on must make a new player object and leave it playing; off must leave
        // the player not started.
        Object player = Phone.get("midiPlayer");
        Phone.press(Phone.FIRE);
        assertFalse(RenderLoop.music);
        assertTrue(Phone.playerState() != Player.STARTED);
        Phone.press(Phone.FIRE);
        assertTrue(RenderLoop.music);
        assertNotSame(player, Phone.get("midiPlayer"));
        assertEquals(Player.STARTED, Phone.playerState());
    }

    @Test
    public void volumeMovesInStepsOfFiveWithin0And100() throws Exception {
        Phone.choose(1, 1);
        // Each RIGHT adds 5. Holding for 3.5 and 4.5 seconds repeats the step past both ends, and
        // the volume must stop at 100 and at 0.
        int volume = RenderLoop.volume;
        Phone.press(Phone.RIGHT);
        assertEquals(volume + 5, RenderLoop.volume);
        Phone.hold(Phone.RIGHT, 3500);
        assertEquals(100, RenderLoop.volume);
        Phone.hold(Phone.LEFT, 4500);
        assertEquals(0, RenderLoop.volume);
    }

    @Test
    public void languageCyclesAndReloadsTheTexts() throws Exception {
        byte[] english = RenderLoop.textGlyphs;
        // Choosing the item already moves to language 1; the loop gives one fewer FIRE than there
        // are languages, so the index wraps to 0 and the English glyphs come back with the same
        // content.
        Phone.choose(1, 2);
        assertEquals(1, RenderLoop.langIndex);
        assertNotSame(english, RenderLoop.textGlyphs);
        for (int i = 2; i <= RenderLoop.languageCodes.length; i++) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(0, RenderLoop.langIndex);
        assertArrayEquals(english, RenderLoop.textGlyphs);
    }

    @Test
    public void changeNameOnTheKeyboard() throws Exception {
        Phone.choose(1, 3);
        Phone.waitScreen(12);
        // The name keyboard is screen 12; the rename turns PLAYER1 into PLAYERX and returns to the
        // settings.
        Phone.renamePlayer1ToPlayerX();
        Phone.waitScreen(8);
        assertEquals("PLAYERX", Phone.canvas.playerName);
    }

    @Test
    public void resetScoresOnlyAfterYes() throws Exception {
        Phone.canvas.hiscore[0][1] = "000005";
        Phone.choose(1, 4);
        // A single FIRE must not reset the scores. FIRE, then UP and FIRE to confirm, sets the
        // first row's score to 001000.
        Phone.press(Phone.FIRE);
        assertEquals("000005", Phone.canvas.hiscore[0][1]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("001000", Phone.canvas.hiscore[0][1]);
    }
}
