import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Pairs in MicroEmulator's Headless, in this JVM, as the program joins it, and
 * plays it with keys on the live GameCanvas.
 */
final class Phone {

    /**
     * Keypad keys: 2, 8, 4 and 6 move, 5 fires, # pauses.
     */
    static final int FIRE = Canvas.KEY_NUM5;
    static final int UP = Canvas.KEY_NUM2;
    static final int DOWN = Canvas.KEY_NUM8;
    static final int LEFT = Canvas.KEY_NUM4;
    static final int RIGHT = Canvas.KEY_NUM6;
    static final int PAUSE = Canvas.KEY_POUND;

    static GameCanvas canvas;

    /** Starts the MIDlet and waits for the language choice of the start (screen 11, step 4). */
    static void start(String... extraArgs) throws Exception {
        // Extra arguments go first, then the fixed ones ending with the MIDlet class name.
        String[] args = new String[extraArgs.length + 4];
        System.arraycopy(extraArgs, 0, args, 0, extraArgs.length);
        System.arraycopy(new String[] {"--usesystemclassloader", "--propertiesjad", "Pairs.jad", "Pairs"}, 0, args,
                extraArgs.length, 4);
        // Cleared so the wait below sees the new start's canvas, not one left from an earlier
        // start.
        GameCanvas.instance = null;
        Headless.main(args);
        waitUntil("the canvas", () -> GameCanvas.instance != null, 10000);
        canvas = GameCanvas.instance;
        // The start is ready for keys at screen 11, init step 4, with nothing loading.
        waitUntil("the language choice", () -> num("screen") == 11 && num("initStep") == 4 && idle(), 20000);
    }

    /** Starts the MIDlet and takes the start to the main menu, keeping the name. */
    static void startToMenu(String... extraArgs) throws Exception {
        start(extraArgs);
        press(FIRE);
        waitUntil("the music question", () -> num("initStep") == 5 && idle(), 5000);
        press(FIRE);
        // Name entry appears only while the name is still PLAYER1; DOWN then FIRE keeps it.
        if ("PLAYER1".equals(canvas.playerName)) {
            waitUntil("the name entry", () -> num("initStep") == 6 && idle(), 5000);
            press(DOWN);
            press(FIRE);
        }
        waitScreen(2);
    }

    static Pairs midlet() {
        return (Pairs) MIDletBridge.getCurrentMIDlet();
    }

    static void press(int key) throws InterruptedException {
        // A 90 ms press; hold then waits 400 ms after release so the game handles each key before
        // the next one.
        hold(key, 90);
    }

    static void hold(int key, long millis) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(millis);
        canvas.keyReleased(key);
        Thread.sleep(400);
    }

    /** Moves the bar of menu slot to item and presses FIRE there. */
    static void choose(int slot, int item) throws Exception {
        while (((byte[]) get("menuIndex"))[slot] != item) {
            // The index is read again after every press, so the bar moves one item at a time
            // toward item.
            press(((byte[]) get("menuIndex"))[slot] < item ? DOWN : UP);
        }
        press(FIRE);
    }

    static boolean idle() {
        return !flag("bLoading");
    }

    static void waitScreen(int screen) throws Exception {
        waitUntil("screen " + screen, () -> num("screen") == screen && idle(), 30000);
        Thread.sleep(500);
    }

    static int playerState() {
        Player player = (Player) get("midiPlayer");
        // Reports a missing player as CLOSED.
        return player == null ? Player.CLOSED : player.getState();
    }

    // the board: [column][row][0 = picture, 1 = state (0 open, 1 face down, 2 paired), 2 memory]

    static byte[][][] board() {
        return (byte[][][]) get("cardData");
    }

    /** The local player's turn, with no card open and nothing moving. */
    static boolean ownTurnReady() {
        // On screen 7 the turn is not checked; on screen 0 it must be the local player's turn.
        return (num("screen") == 0 || num("screen") == 7) && idle() && (num("screen") == 7 || flag("ownTurn") == flag("localFirst"))
                && num("selectedCard") == 0 && !flag("bMatch") && !flag("bTurnEnd") && atRest();
    }

    static boolean atRest() {
        return num("cursorMoveX") == 0 && num("cursorMoveY") == 0 && !flag("bHide") && !flag("bReveal");
    }

    /** Moves the cursor cell by cell to the card in column x, row y, then picks it. */
    static void pick(int x, int y) throws Exception {
        while (true) {
            waitUntil("the cursor at rest", Phone::atRest, 5000);
            Thread.sleep(60);
            // One cell per step; the keys 1, 3, 7 and 9 move diagonally, so x and y change
            // together.
            int dx = Integer.signum(x - num("cursorColumn"));
            int dy = Integer.signum(y - num("cursorRow"));
            if (dx == 0 && dy == 0) {
                break;
            }
            int key = dy < 0 ? (dx < 0 ? Canvas.KEY_NUM1 : dx > 0 ? Canvas.KEY_NUM3 : UP)
                    : dy > 0 ? (dx < 0 ? Canvas.KEY_NUM7 : dx > 0 ? Canvas.KEY_NUM9 : DOWN) : (dx < 0 ? LEFT : RIGHT);
            canvas.keyPressed(key);
            // The key stays down only until the move starts, so each press moves exactly one cell.
            waitUntil("the cursor moving", () -> num("cursorMoveX") != 0 || num("cursorMoveY") != 0, 2000);
            canvas.keyReleased(key);
        }
        int picked = num("selectedCard");
        canvas.keyPressed(FIRE);
        // The second card of a pair may set bMatch without selectedCard changing, so either one
        // ends the wait.
        waitUntil("the pick", () -> num("selectedCard") != picked || flag("bMatch"), 2000);
        canvas.keyReleased(FIRE);
        waitUntil("the card open", Phone::atRest, 3000);
    }

    /** The two face-down cards of one picture nearest the cursor: {x1, y1, x2, y2}. */
    static int[] nearestPair() {
        byte[][][] b = board();
        int[] best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int c1 = 0; c1 < 36; c1++) {
            for (int c2 = c1 + 1; c2 < 36; c2++) {
                if (b[c1 / 6][c1 % 6][1] == 1 && b[c2 / 6][c2 % 6][1] == 1 && b[c1 / 6][c1 % 6][0] == b[c2 / 6][c2 % 6][0]) {
                    // Cursor moves, diagonals included, to the first card plus those from the
                    // first to the second. Example: cursor at 0,0 and cards at 2,1 and 3,3 give
                    // max(2,1) + max(1,2) = 4.
                    int d = Math.max(Math.abs(c1 / 6 - num("cursorColumn")), Math.abs(c1 % 6 - num("cursorRow")))
                            + Math.max(Math.abs(c1 / 6 - c2 / 6), Math.abs(c1 % 6 - c2 % 6));
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = new int[] {c1 / 6, c1 % 6, c2 / 6, c2 % 6};
                    }
                }
            }
        }
        // Null when no face-down pair is left.
        return best;
    }

    /** Plays to the end of the game: one miss, then on each own turn the nearest pair. */
    static void playOneMissThenPairs() throws Exception {
        int screen = num("screen");
        pickPair(mismatch());
        // Plays until the game leaves the screen it started on, which ends this loop.
        while (num("screen") == screen) {
            if (ownTurnReady() && nearestPair() != null) {
                pickPair(nearestPair());
            }
            Thread.sleep(20);
        }
    }

    /** On the name keyboard, whose cursor starts on the delete key for PLAYER1. */
    static void renamePlayer1ToPlayerX() throws Exception {
        press(FIRE); // deletes the 1
        press(UP);
        press(FIRE); // types X
        press(DOWN);
        press(DOWN);
        press(FIRE); // DONE
    }

    /** Two face-down cards of different pictures: {x1, y1, x2, y2}. */
    static int[] mismatch() {
        byte[][][] b = board();
        for (int c1 = 0; c1 < 36; c1++) {
            for (int c2 = c1 + 1; c2 < 36; c2++) {
                if (b[c1 / 6][c1 % 6][1] == 1 && b[c2 / 6][c2 % 6][1] == 1 && b[c1 / 6][c1 % 6][0] != b[c2 / 6][c2 % 6][0]) {
                    return new int[] {c1 / 6, c1 % 6, c2 / 6, c2 % 6};
                }
            }
        }
        // Null when every face-down card shows the same picture.
        return null;
    }

    static void pickPair(int[] cards) throws Exception {
        pick(cards[0], cards[1]);
        pick(cards[2], cards[3]);
    }

    /** Runs mainClass in a JVM of its own, another phone, with this JVM's classpath and settings. */
    static Process spawn(String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path")));
        // Copies the Bluetooth emulator settings so the other JVM joins the same registry.
        for (String property : new String[] {"bluecove.stack", "bluecove.emu.rmiRegistryHost"}) {
            if (System.getProperty(property) != null) {
                command.add("-D" + property + "=" + System.getProperty(property));
            }
        }
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        // stderr goes to this JVM's; stdout is left for read.
        return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    /** The next line that the other phone prints after prefix, without the prefix. */
    static String read(Process phone, String prefix) throws Exception {
        BufferedReader out = new BufferedReader(new InputStreamReader(phone.getInputStream()));
        // Lines before the first match are dropped, and readLine blocks until the other phone
        // prints or ends.
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length());
            }
        }
        throw new AssertionError("the other phone ended before " + prefix);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            // The time is checked only after the condition fails, so a condition that holds late
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Object get(String name) {
        try {
            // Reads a GameCanvas field by name, private ones included; an unknown name throws
            // IllegalStateException.
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int num(String name) {
        // Works for any numeric field type, byte and short included.
        return ((Number) get(name)).intValue();
    }

    static boolean flag(String name) {
        return (Boolean) get(name);
    }
}
