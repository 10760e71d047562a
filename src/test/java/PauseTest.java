/*
 * Tests the pause menu and the emulator pausing the MIDlet. Each test quits its own game, and the
 * Before waits for screen 2 first, since the class has no After.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pause menu of a game, and the emulator pausing the MIDlet. */
public class PauseTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startToMenu();
    }

    @Before
    public void play() throws Exception {
        Phone.waitScreen(2);
        Phone.choose(0, 0);
        Phone.waitUntil("our first turn", Phone::ownTurnReady, 20000);
    }

    @Test
    public void pauseMenuContinuesAndQuits() throws Exception {
        Phone.press(Phone.PAUSE);
        assertTrue(Phone.flag("pauseMenuOpen"));
        // The first FIRE in the pause menu continues the game on screen 0.
        Phone.press(Phone.FIRE);
        assertFalse(Phone.flag("pauseMenuOpen"));
        assertEquals(0, Phone.num("screen"));

        Phone.press(Phone.PAUSE);
        Phone.choose(2, 1);
        Phone.waitScreen(2);
    }

    @Test
    public void pauseAppFreezesTheGameAndStartAppResumesIt() throws Exception {
        // pauseApp is called straight on the MIDlet: the frame counter must stand still for a
        // second and the MIDI player must stop. startApp must restart both within half a second.
        Phone.midlet().pauseApp();
        int frame = Phone.num("counter");
        Thread.sleep(1000);
        assertEquals(frame, Phone.num("counter"));
        assertTrue(Phone.playerState() != Player.STARTED);

        Phone.midlet().startApp();
        Thread.sleep(500);
        assertTrue(Phone.num("counter") > frame);
        assertEquals(Player.STARTED, Phone.playerState());
        Phone.press(Phone.PAUSE);
        Phone.choose(2, 1);
    }
}
