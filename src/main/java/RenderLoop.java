/*
 * Holds the game's shared static state (images, language, mode, sound and memory settings) and
 * runs a frame thread that drives the canvas. The static initializer loads the font sheet, cuts it
 * into glyph images and loads the title image. The constructor checks at runtime whether the
 * Bluetooth API exists, then starts the thread. Each pass of run calls update and repaint on the
 * canvas and sleeps for whatever is left of a 45 ms frame, so the loop aims for about 22 frames
 * per second. stop sets a flag that ends the loop after the current pass.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RenderLoop implements Runnable
{

    public static String appTitle;
    static final int[] panelHeights =   
    {
        1000, 800, 600, 500, 1400, 600, 400, 300, 1400, 500, 600, 1400, 500, 500, 800
    };
    /**
     * Eight identical rows of fifteen values, each row the same length as panelHeights.
     */
    static final short[][] panelWidths = 
        {
            {1600, 2100, 1300, 1700, 2000, 1600, 1800, 2100, 1800, 2300, 1600, 2400, 2000, 1300, 2400},
            {1600, 2100, 1300, 1700, 2000, 1600, 1800, 2100, 1800, 2300, 1600, 2400, 2000, 1300, 2400},
            {1600, 2100, 1300, 1700, 2000, 1600, 1800, 2100, 1800, 2300, 1600, 2400, 2000, 1300, 2400},
            {1600, 2100, 1300, 1700, 2000, 1600, 1800, 2100, 1800, 2300, 1600, 2400, 2000, 1300, 2400},
            {1600, 2100, 1300, 1700, 2000, 1600, 1800, 2100, 1800, 2300, 1600, 2400, 2000, 1300, 2400},
            {1600, 2100, 1300, 1700, 2000, 1600, 1800, 2100, 1800, 2300, 1600, 2400, 2000, 1300, 2400},
            {1600, 2100, 1300, 1700, 2000, 1600, 1800, 2100, 1800, 2300, 1600, 2400, 2000, 1300, 2400},
            {1600, 2100, 1300, 1700, 2000, 1600, 1800, 2100, 1800, 2300, 1600, 2400, 2000, 1300, 2400}
        };
    
    static Image spriteSheet, cardSheet, keyCursor, downloadedImage, scoreBackground, selectionBar, panelImage, logoIcon, gameBackground, background, menuBackground, titleImage;
    static Image[] glyphImages,cursorFrames,cardBackFrames,pictureFrames,turnFrames,playerFrames,bigStarFrames,arrowFrames,smallStarFrames;
    static Random rng = new Random();
    private GameCanvas view;
    /**
     * Indexes languageCodes; Pairs saves the code string, not this index.
     */
    static byte langIndex = 0;
    static byte[] textGlyphs;
    static int[] textOffsets;
    static byte gameMode=1;
    static boolean bluetoothAvailable = true;
    static final short[] modeTextIds = {1,2,9};
    static final String[] languageCodes = {"EN", "DE", "ES", "FR", "IT", "PL", "PT", "RU"};
    public static byte volume=30;
    public static boolean music=true;
    public static byte memorySize=10;
    /**
     * Volatile because stop is called from another thread while run reads the flag.
     */
    private volatile boolean stopped;
    public static byte timeAttack=1;
    private long frameStart;
    private int frameTime;
    private int sleepTime;

    static 
    {
        try 
        {
            // 116 glyphs at 20 per row take six rows of the sheet, and the last row holds 16.
            glyphImages = new Image[116];
            spriteSheet = Image.createImage("/f.png");
            
            // 14x20 glyphs laid out 20 per row in the sheet
            for(int f=0; f<glyphImages.length;f++)
                glyphImages[f] = Image.createImage(spriteSheet, f*  14 % 280, f/20 * 20, 14, 20, Sprite.TRANS_NONE);   
           
            titleImage = Image.createImage("/m.png");
        } catch (IOException ei) {
        }
    }

    public RenderLoop(GameCanvas cv)
    {
        view = cv;
        
        try
        {
          // Loading the class by name finds out whether the optional Bluetooth API is present
          // without linking to it; any exception marks it missing.
          Class.forName("javax.bluetooth.LocalDevice");
         }
        catch(Exception e)
        {
          bluetoothAvailable=false;
        }
 
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void stop()
    {
        stopped = true;
    }

    public final void run()
    {
        while (!stopped)
        {
            this.frameStart = System.currentTimeMillis();
            
            try
            {
                // Exceptions from update or repaint are swallowed so that one failing frame does
                // not end the loop.
                this.view.update();
                view.repaint();
            }
            catch(Exception ex) 
            {
            }
            
         this.frameTime = (int)(System.currentTimeMillis() - this.frameStart);
            // A frame that took 30 ms sleeps 15 ms; one that took 60 ms would give -15, which the
            // next check raises to 1.
            this.sleepTime = 45 - this.frameTime;

            if(this.sleepTime < 1)
                this.sleepTime = 1;
            
            if(this.sleepTime > 0)
            {
                try 
                {
                    Thread.sleep(this.sleepTime);
                } 

                catch (Exception ex) 
                {
                }
            }
        }
    }
}
