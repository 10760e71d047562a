/*
 * Drives the Bluetooth mode end to end. A one-time setup selects BlueCove's emulator stack, starts
 * its RMI server in this JVM and checks that the menu is in mode 2. Each test then deals a game
 * and picks HOST or JOIN through playAndLink. Tests run in name order: the lone join, then the
 * queue worker, then the two-phone game. The two-phone game spawns Host in a JVM of its own, and
 * the two sides keep in step only through the lines that Host prints and this test reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.rmi.Server;

/**
 * Bluetooth games (mode 2) on BlueCove's emulated radios, which meet through the RMI registry that
 * this JVM starts on localhost. This JVM is the guest; the host is a phone in a JVM of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest {

    @BeforeClass
    public static void startRadios() throws Exception {
        // Both properties are set before the server and the MIDlet start; Phone.spawn copies them
        // to the host JVM, so both phones use the registry on localhost.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        Server.main(new String[0]);
        // Choosing item 1 of menu slot 0 advances the game mode, and the assertion makes sure
        // every test here runs in mode 2.
        Phone.startToMenu();
        Phone.choose(0, 1);
        assertEquals(2, RenderLoop.gameMode);
    }

    /** PLAY in the Bluetooth mode, then HOST (choice 0) or JOIN (choice 1) when the board is dealt. */
    static BoardLink playAndLink(int choice) throws Exception {
        Phone.choose(0, 0);
        // Screen 6 with startGameCounter at 36 is taken as the dealt board showing the
        // host-or-join choice; the extra second lets that panel settle before slot 2 is moved.
        Phone.waitUntil("the host or join choice", () -> Phone.num("screen") == 6 && Phone.num("startGameCounter") == 36, 10000);
        Thread.sleep(1000);
        Phone.choose(2, choice);
        // The BoardLink constructor has already started its connect thread, so the link may still
        // be searching when it is returned.
        return (BoardLink) Phone.get("link");
    }

    @Test
    public void joinWithNoHostEndsOnMessage47() throws Exception {
        BoardLink link = playAndLink(1);
        assertFalse(link.isHost);
        // Right after JOIN the message is still 46 from the constructor; with no host the service
        // search returns null, and fail sets 47 because no stop was requested.
        assertEquals(46, link.messageId);
        Phone.waitUntil("message 47", () -> link.messageId == 47, 60000);
        assertFalse(link.connected);

        // PAUSE, then item 1 of pause slot 2, quits to the main menu, which stays in mode 2 for
        // the next test.
        Phone.press(Phone.PAUSE);
        Phone.choose(2, 1);
        Phone.waitScreen(2);
    }

    @Test
    public void twoDevicesPlayOneGame() throws Exception {
        Process host = Phone.spawn("BluetoothTest$Host");
        try {
            // HOSTING is printed only after the host chose HOST, so the service is advertised
            // before this phone starts its search.
            Phone.read(host, "HOSTING");
            BoardLink link = playAndLink(1);
            Phone.waitUntil("the link", () -> Phone.flag("boardExchanged"), 60000);
            assertTrue(link.connected);
            assertTrue("the waiting panel closes", Phone.canvas.panelClosing[7]);

            // The host prints its board as 36 letters and its opponent's name: both phones must
            // show the same deal, and each must know the other as HOST and PLAYER1.
            String[] hostSide = Phone.read(host, "GAME ").split(" ");
            assertEquals(hostSide[0], board());
            assertEquals("HOST", Phone.get("opponentName"));
            assertEquals("PLAYER1", hostSide[1]);

            Phone.read(host, "PICKED");
            // The host opened column 0, row 0; state 0 here proves that its pick reached this
            // phone.
            Phone.waitUntil("the host's card open here", () -> Phone.board()[0][0][1] == 0, 5000);

            Phone.read(host, "QUIT");
            // When the host quits, the failed link calls fail here, which sets 47 because this
            // game asked for no stop, and the waiting panel opens again.
            Phone.waitUntil("the lost link", () -> !link.connected, 10000);
            assertEquals(47, link.messageId);
            Thread.sleep(500);
            assertFalse("the waiting panel opens again", Phone.canvas.panelClosing[7]);
        } finally {
            // This ends the host even when an assertion fails; otherwise it sleeps for a minute
            // before it exits.
            host.destroy();
        }
    }

    @Test
    public void queueWorkerEndsWhenInterrupted() throws Exception {
        // Building a guest BoardLink also starts its connect thread; only the queue's private
        // worker is checked: it must park in WAITING and end after an interrupt.
        ConnectionQueue queue = new ConnectionQueue(new BoardLink(false));
        Field field = ConnectionQueue.class.getDeclaredField("worker");
        field.setAccessible(true);
        Thread worker = (Thread) field.get(queue);
        Phone.waitUntil("the worker waiting", () -> worker.getState() == Thread.State.WAITING, 5000);
        worker.interrupt();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    /**
     * Cell c is column c / 6, row c % 6, and picture 0 is written as A, so the same deal gives the
     * same string on both phones.
     */
    static String board() {
        StringBuilder pictures = new StringBuilder();
        for (int cell = 0; cell < 36; cell++) {
            pictures.append((char) ('A' + Phone.board()[cell / 6][cell % 6][0]));
        }
        return pictures.toString();
    }

    /** The host, in a JVM of its own: hosts a game, prints the board and its opponent, picks a card. */
    public static class Host {
        /**
         * The host side, named HOST, in mode 2; each printed line marks a step that the guest test
         * waits for.
         */
        public static void main(String[] args) throws Exception {
            Phone.startToMenu();
            Phone.canvas.playerName = "HOST";
            Phone.choose(0, 1);
            playAndLink(0);
            System.out.println("HOSTING");
            Phone.waitUntil("the guest", () -> Phone.flag("boardExchanged"), 120000);
            System.out.println("GAME " + board() + " " + Phone.get("opponentName"));
            Phone.pick(0, 0);
            System.out.println("PICKED");
            // a miss passes the turn to the guest; then the host quits
            int other = 1;
            // This walks from cell 1 to the first picture that differs from the one at 0,0, so the
            // second pick is a miss and the turn passes.
            while (Phone.board()[other / 6][other % 6][0] == Phone.board()[0][0][0]) {
                other++;
            }
            Phone.pick(other / 6, other % 6);
            Phone.waitUntil("the guest's turn", () -> !Phone.flag("ownTurn"), 10000);
            Phone.press(Phone.PAUSE);
            Phone.choose(2, 1);
            System.out.println("QUIT");
            // The sleep keeps this JVM alive after the quit, so the guest sees the lost link.
            Thread.sleep(60000);
            System.exit(0);
        }
    }
}
