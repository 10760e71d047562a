/*
 * Uses a temporary home directory with file-based RMS, so the store outlives the MIDlet. The test
 * sets each saved value, exits through the menu, checks the raw records, and then reads the values
 * back in a second start in a JVM of its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit saves the settings, the name and the scores in the record store "Pairs"; a start reads them. */
public class RecordStoreTest {

    @Test
    public void exitWritesTheRecordStoreAndTheNextStartReadsIt() throws Exception {
        // The same directory is passed to NextStart, so both JVMs open one store.
        System.setProperty("user.home", Files.createTempDirectory("pairs").toString());
        Phone.startToMenu("--rms", "file");
        RenderLoop.volume = 55;
        RenderLoop.music = false;
        RenderLoop.langIndex = 2;
        RenderLoop.memorySize = 20;
        RenderLoop.gameMode = 3;
        Phone.canvas.playerName = "TESTER";
        Phone.canvas.hiscore[0] = new String[] {"TESTER  ", "000123"};

        // Menu item 7 asks to exit; UP then FIRE confirms, and the wait ends once the current
        // MIDlet is no longer Pairs.
        Phone.choose(0, 7);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the exit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Pairs), 5000);

        List<String> records = new ArrayList<>();
        RecordStore store = RecordStore.openRecordStore("Pairs", false);
        for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement();) {
            records.add(new String(e.nextRecord()));
        }
        store.closeRecordStore();
        // Each record is a key, a colon and a value: gameMode 3 gives P:3, music off gives M:0,
        // and langIndex 2 is stored by its code as L:ES. Score rows are H plus a two-digit row
        // number, the name and the score, and row 09 was left as it was.
        for (String record : new String[] {"P:3", "M:0", "V:55", "L:ES", "C:20", "N:TESTER", "H:00TESTER  000123", "H:09PAIRS   001900"}) {
            assertTrue(record + " in " + records, records.contains(record));
        }

        Process next = Phone.spawn("RecordStoreTest$NextStart", System.getProperty("user.home"));
        String read = Phone.read(next, "READ ");
        next.destroy();
        // The second start must read each value back, with the language turned back into index 2.
        assertEquals("V55 M0 L2 C20 P3 NTESTER HTESTER  000123", read);
    }

    /** The next start, in a JVM of its own: prints what the game read from the record store. */
    public static class NextStart {
        public static void main(String[] args) throws Exception {
            System.setProperty("user.home", args[0]);
            // The values are printed once the start reaches the language choice, after the store
            // has been read.
            Phone.start("--rms", "file");
            System.out.println("READ V" + RenderLoop.volume + " M" + (RenderLoop.music ? 1 : 0) + " L" + RenderLoop.langIndex + " C"
                    + RenderLoop.memorySize + " P" + RenderLoop.gameMode + " N" + Phone.canvas.playerName + " H"
                    + Phone.canvas.hiscore[0][0] + Phone.canvas.hiscore[0][1]);
            System.exit(0);
        }
    }
}
