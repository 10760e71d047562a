import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet Pairs in MicroEmulator's Headless, in this JVM, as the program joins it, and
 * plays it with keys on the live GameCanvas.
 */
final class Phone {

    static final int FIRE = Canvas.KEY_NUM5;
    static final int UP = Canvas.KEY_NUM2;
    static final int DOWN = Canvas.KEY_NUM8;
    static final int LEFT = Canvas.KEY_NUM4;
    static final int RIGHT = Canvas.KEY_NUM6;
    static final int PAUSE = Canvas.KEY_POUND;

    static GameCanvas canvas;

    /** Starts the MIDlet and waits for the language choice of the start (screen 11, step 4). */
    static void start(String... extraArgs) throws Exception {
        String[] args = new String[extraArgs.length + 4];
        System.arraycopy(extraArgs, 0, args, 0, extraArgs.length);
        System.arraycopy(new String[] {"--usesystemclassloader", "--propertiesjad", "Pairs.jad", "Pairs"}, 0, args,
                extraArgs.length, 4);
        GameCanvas.instance = null;
        Headless.main(args);
        waitUntil("the canvas", () -> GameCanvas.instance != null, 10000);
        canvas = GameCanvas.instance;
        waitUntil("the language choice", () -> num("screen") == 11 && num("initStep") == 4 && idle(), 20000);
    }

    /** Takes the start from the language choice to the main menu, keeping the name. */
    static void toMenu() throws Exception {
        press(FIRE);
        waitUntil("the music question", () -> num("initStep") == 5 && idle(), 5000);
        press(FIRE);
        if ("PLAYER1".equals(canvas.playerName)) {
            waitUntil("the name entry", () -> num("initStep") == 6 && idle(), 5000);
            press(DOWN);
            press(FIRE);
        }
        waitScreen(2);
    }

    static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(90);
        canvas.keyReleased(key);
        Thread.sleep(400);
    }

    static boolean idle() {
        return !(Boolean) get("bLoading");
    }

    static void waitScreen(int screen) throws Exception {
        waitUntil("screen " + screen, () -> num("screen") == screen && idle(), 20000);
        Thread.sleep(500);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Object get(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int num(String name) {
        return ((Number) get(name)).intValue();
    }
}
