/*
 * Tests the main menu from one start: each test works from slot 0 and must end back on screen 2,
 * which the shared After waits for.
 */
import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu (screen 2) and the screens that it opens and that go straight back. */
public class MenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startToMenu();
    }

    @After
    public void backInMenu() throws Exception {
        Phone.waitScreen(2);
    }

    @Test
    public void fireCyclesTheModeAndMemoryWraps() throws Exception {
        // FIRE on the mode item goes from 2 to 3 and then to 1. With bluetoothAvailable false,
        // FIRE from 1 skips 2 and gives 3. The flag is set back so that later tests can use
        // Bluetooth.
        Phone.choose(0, 1);
        assertEquals(2, RenderLoop.gameMode);
        Phone.press(Phone.FIRE);
        assertEquals(3, RenderLoop.gameMode);
        Phone.press(Phone.FIRE);
        assertEquals(1, RenderLoop.gameMode);
        RenderLoop.bluetoothAvailable = false;
        Phone.press(Phone.FIRE);
        assertEquals(3, RenderLoop.gameMode);
        Phone.press(Phone.FIRE);
        RenderLoop.bluetoothAvailable = true;

        Phone.choose(0, 2);
        // Memory size wraps both ways: 37 plus one step gives 3, 3 less one step gives 37, and 37
        // less one gives 36.
        RenderLoop.memorySize = 37;
        Phone.press(Phone.RIGHT);
        assertEquals(3, RenderLoop.memorySize);
        Phone.press(Phone.LEFT);
        assertEquals(37, RenderLoop.memorySize);
        Phone.press(Phone.LEFT);
        assertEquals(36, RenderLoop.memorySize);
    }

    @Test
    public void highScoreTableOpensAndGoesBack() throws Exception {
        Phone.choose(0, 3);
        Phone.waitScreen(5);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void helpScrollsAndStopsAtBothEnds() throws Exception {
        Phone.choose(0, 5);
        Phone.waitScreen(14);
        // The last help offset is the number of texts less 8 and less 50. Holding DOWN for two
        // seconds must stop there, and holding UP must stop at 0.
        int last = RenderLoop.textOffsets.length - 8 - 50;
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.num("scoreOffset"));
        Phone.hold(Phone.DOWN, 2000);
        assertEquals(last, Phone.num("scoreOffset"));
        Phone.hold(Phone.UP, 2000);
        assertEquals(0, Phone.num("scoreOffset"));
        Phone.press(Phone.FIRE);
    }

    @Test
    public void aboutShowsTheDescriptorsNameAndVersion() throws Exception {
        Properties jad = new Properties();
        // Pairs.jad is read from the working directory, and the title must be the upper-case
        // MIDlet-Name, a space, and the MIDlet-Version.
        try (FileInputStream in = new FileInputStream("Pairs.jad")) {
            jad.load(in);
        }
        Phone.choose(0, 6);
        Phone.waitScreen(10);
        assertEquals(jad.getProperty("MIDlet-Name").toUpperCase() + " " + jad.getProperty("MIDlet-Version"), RenderLoop.appTitle);
        Phone.press(Phone.FIRE);
    }
}
