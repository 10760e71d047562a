/*
 * Drives the emulated game from launch to the main menu: it checks the title screen, moves the
 * language choice, answers the music question and enters a player name. It then confirms that the
 * menu shows the new name and that the MIDI player's sequencer is running. Each wait polls a game
 * field with a time limit in milliseconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

public class StartTest {

    @Test
    public void startGoesThroughLanguageMusicAndNameToTheMenu() throws Exception {
        Phone.start();
        assertNotNull(RenderLoop.background);
        assertEquals("PAIRS 1.0", RenderLoop.appTitle);

        // RIGHT then LEFT steps langIndex from 0 to 1 and back, so FIRE confirms the first
        // language.
        Phone.press(Phone.RIGHT);
        assertEquals(1, RenderLoop.langIndex);
        Phone.press(Phone.LEFT);
        assertEquals(0, RenderLoop.langIndex);

        Phone.press(Phone.FIRE);
        // initStep 5 together with idle means the music prompt is ready to take FIRE.
        Phone.waitUntil("the music question", () -> Phone.num("initStep") == 5 && Phone.idle(), 5000);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the name entry", () -> Phone.num("initStep") == 6 && Phone.idle(), 5000);
        Phone.renamePlayer1ToPlayerX();

        Phone.waitScreen(2);
        assertEquals("PLAYERX", Phone.canvas.playerName);
        assertEquals(true, RenderLoop.music);

        // the music plays: the MIDI player's sequencer runs through Java Sound
        Player player = (Player) Phone.get("midiPlayer");
        assertEquals(Player.STARTED, player.getState());
        // The sequencer is a private field of the player class, so it is read by reflection.
        Field sequencer = player.getClass().getDeclaredField("sequencer");
        sequencer.setAccessible(true);
        assertTrue(((Sequencer) sequencer.get(player)).isRunning());
    }
}
