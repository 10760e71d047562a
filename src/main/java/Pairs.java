/*
 * Runs the game's MIDlet lifecycle. The first startApp builds the canvas and its RenderLoop, shows
 * the canvas and sets the title from the MIDlet-Name and MIDlet-Version properties; later calls
 * only resume the canvas. destroyApp writes the settings, player name and high scores as prefixed
 * text records into the "Pairs" store, then stops the render loop. exit lets game code quit
 * through the saved instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Pairs extends MIDlet {

    private GameCanvas canvas;
    private RenderLoop renderLoop;
    private static Pairs instance;

    public void startApp() {
        if (this.canvas == null) {
            // Stored before anything else so the static exit can reach this MIDlet.
            instance = this;
            this.canvas = new GameCanvas();
            this.renderLoop = new RenderLoop(canvas);
            Display.getDisplay(this).setCurrent(canvas);
            RenderLoop.appTitle = this.getAppProperty("MIDlet-Name").toUpperCase() + " " + this.getAppProperty("MIDlet-Version");
        } else {
            this.canvas.resumeGame();
        }

    }

    public void pauseApp() {
        this.canvas.pauseGame();

    }

    public void destroyApp(boolean unconditional) {
        try {

            // The store is deleted and recreated so each save starts empty and records don't pile
            // up from earlier runs.
            RecordStore.deleteRecordStore("Pairs");
            this.canvas.recordStore = RecordStore.openRecordStore("Pairs", true);

            String str = "P:" + RenderLoop.gameMode;
            byte[] bytes = str.getBytes();
            this.canvas.recordStore.addRecord(bytes, 0, bytes.length);

            str = "M:" + (RenderLoop.music ? 1 : 0);
            bytes = str.getBytes();
            this.canvas.recordStore.addRecord(bytes, 0, bytes.length);

            str = "V:" + RenderLoop.volume;
            bytes = str.getBytes();
            this.canvas.recordStore.addRecord(bytes, 0, bytes.length);

            // The language is saved as its code, such as "DE" for langIndex 1, not as the index.
            str = "L:" + RenderLoop.languageCodes[RenderLoop.langIndex];
            bytes = str.getBytes();
            this.canvas.recordStore.addRecord(bytes, 0, bytes.length);

            str = "C:" + RenderLoop.memorySize;
            bytes = str.getBytes();
            this.canvas.recordStore.addRecord(bytes, 0, bytes.length);

            str = "N:" + this.canvas.playerName;
            bytes = str.getBytes();
            this.canvas.recordStore.addRecord(bytes, 0, bytes.length);

            for (int i = 0; i < this.canvas.hiscore.length; i++) {
                // Indices below ten get a leading zero, so i = 3 gives "H:03" followed by both
                // score fields joined together.
                str = "H:" + (i < 10 ? "0" : "") + String.valueOf(i) + this.canvas.hiscore[i][0] + this.canvas.hiscore[i][1];
                bytes = str.getBytes();
                this.canvas.recordStore.addRecord(bytes, 0, bytes.length);
            }
            this.canvas.recordStore.closeRecordStore();
        } catch (Exception ex) {
        }

        // Runs even when saving failed, because the catch above swallows every exception.
        this.renderLoop.stop();
        Display.getDisplay(this).setCurrent(null);
    }

    public static void exit() {
        // destroyApp is called explicitly because notifyDestroyed does not call it.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
