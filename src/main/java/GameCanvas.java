/*
 * Runs a 36-card memory pairs game on a 360 x 360 MIDP canvas. keyPressed and keyReleased only set
 * flag fields, update advances the current screen's state once per call, and paint draws that
 * state. All three share the fields of this class and the static images, texts and settings held
 * in RenderLoop. The byte field screen selects the active screen; changeScreen resets input,
 * prepares the target and starts a fade or panel animation that paint finishes by copying
 * nextScreen into screen. Modes are a versus game against a computer, a two-device game over a
 * BoardLink, and a solo time attack scored in penalty points into a ten-row table. Settings and
 * scores come from a record store, texts from a per-language resource, and images load step by
 * step during the intro.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * All game state lives in instance fields shared by update and paint, so the two must see the same
 * screen id and flags. The static instance field points to the last constructed canvas.
 */
public final class GameCanvas extends Canvas {

    /**
     * Width in pixels of the loading bar fill, set by loadImageStep as tick * 101 / 11, so it
     * reaches 101 at tick 11 and fits inside the 104 px inner frame drawn around it.
     */
    private byte loadProgress;

    /**
     * Pairs won by the side that plays while ownTurn is true. On a linked guest this is the
     * opponent's score, because the guest plays while ownTurn is false.
     */
    private int ownScore;
    /**
     * Pairs won by the side that plays while ownTurn is false. In time attack it counts missed
     * pairs instead and becomes missCount at the end of the game.
     */
    private int rivalScore;

    /**
     * Missed pairs carried into the time-attack summary, where screen 1 counts them down into
     * points at 10 each.
     */
    private int missCount;
    /**
     * Current screen id that update and paint switch on. 11 is the intro sequence, so the canvas
     * starts there with initStep 1.
     */
    private byte screen = 11;
    /**
     * Target of the running transition; paint copies it into screen once fadeCounter passes 7,
     * while the mask is fully closed.
     */
    private byte nextScreen = -1;
    /**
     * True while a transition runs. Most screens ignore fire while it is set, so a single press
     * cannot start two transitions.
     */
    private boolean bLoading = false;
    /**
     * Whether the running transition also draws the black closing and opening bars; changeScreen
     * leaves it false for switches that only swap panels.
     */
    private boolean fadeActive = false;
    /**
     * During play, bReveal is the second half of a card flip, when the black frame shrinks back
     * out of the cell. During the time-attack deal it marks the second pass, which paints backs
     * instead of faces.
     */
    private boolean bReveal = false;
    /**
     * First half of a card flip: a black frame grows inward over selectedCell until paint changes
     * the cell's state under it.
     */
    private boolean bHide = false;
    /**
     * Set while a matched pair blinks; the pair becomes state 2 when matchStep finishes.
     */
    private boolean bMatch = false;

    /**
     * Thickness in pixels of the flip frame, stepped by 6 per paint between 0 and 24.
     */
    private int offset = 0;
    /**
     * Updates spent on the linked game screen, used by paint to blink the waiting message every 18
     * frames.
     */
    private int waitCounter = 0;

    /**
     * Cell index (column * 6 + row) the flip animation works on. -1 means there is nothing to
     * draw, which happens when a timed-out turn closes an empty pick slot.
     */
    private byte selectedCell = 0;
    /**
     * Direction of the flip on selectedCell: true turns it face down (state 1), false turns it
     * face up (state 0).
     */
    private boolean bHideCard = true;
    /**
     * Which side is to move. The local player acts while ownTurn == localFirst; the computer or
     * the remote device acts otherwise.
     */
    private boolean ownTurn = true;
    /**
     * True on a device whose local player moves while ownTurn is true: the single player in modes
     * 1 and 3, and the host in a linked game.
     */
    private boolean localFirst = false;
    /**
     * Set once the board layout and the player names have been swapped with the other device, so
     * the swap runs once per game.
     */
    private boolean boardExchanged = false;
    /**
     * Raised when the second card of a mismatched pair has closed. The next update with no card
     * open consumes it and hands the turn over.
     */
    private boolean bTurnEnd = false;
    /**
     * Time in milliseconds from which the clock is measured. -1 makes updateTimer, or the
     * time-attack code, restart it from the current time on the next update.
     */
    private long timerStart = -1L;
    /**
     * Turn clock: seconds left out of 12 in versus play, elapsed seconds during time-attack play,
     * and the 12-second memorising countdown during the time-attack deal.
     */
    private int secondsLeft = 12;
    /**
     * Last secondsLeft sent to the other device, -1 before any send. In time attack it holds the
     * final elapsed time, which the summary counts down into points.
     */
    private int sentRemainingTime = -1;
    /**
     * Sent as byte 1 of the sync packet. It is 1 after a local pick, so the other device replays
     * the fire, and it drops back to 0 once sent.
     */
    private byte statusCode = -1;
    /**
     * -1 for a steady cursor. Otherwise it indexes blinkPattern, and cursor movement is frozen
     * until it returns to -1 when no card is open.
     */
    private int cursorBlinkStep = -1;

    /**
     * One entry per paint, with 1 drawing the cursor. The last entry is 0, so the cursor stays
     * hidden once the pattern has played until cursorBlinkStep is cleared.
     */
    private int[] blinkPattern = {0, 1, 0, 1, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 0};
    /**
     * Number of cells dealt so far on screen 6, 0 to 36; one cell is dealt per update.
     */
    private int startGameCounter = 0;
    // order in which the cells are uncovered while a game is being prepared
    private int[] dealOrder = {0, 6, 12, 18, 24, 30, 31, 32, 33, 34, 35, 29, 23, 17, 11, 5, 4, 3, 2, 1, 7, 13, 19, 25, 26, 27,
            28, 22, 16, 10, 9, 8, 14, 20, 21, 15};

    /**
     * Cell indices of the first and second card picked this turn; -1 marks an empty slot.
     */
    private byte[] pickedCells = {-1, -1};
    /**
     * Picks made this turn, 0 to 2. From 2 it keeps counting as a delay with both cards visible,
     * closing the first card at 21 and the second at 22.
     */
    private int selectedCard = 0;
    /**
     * Frame count of the match blink, 0 to 15; paint hides the face-up cards on odd steps.
     */
    private int matchStep = 0;

    /**
     * Menu cursors in four slots: 0 the main menu, 1 settings, 2 the small dialogs (link choice,
     * in-game menu, score reset, music), 3 the exit confirmation. Each slot is driven by
     * updateMenuSlider.
     */
    private byte[] menuIndex = new byte[4];
    /**
     * Selection bar offset in pixels per slot, 20 per item, so item n rests at n * 20.
     */
    private int[] menuSlide = new int[4];
    /**
     * Move in progress per slot: +1 toward a lower item, -1 toward a higher one, 0 at rest.
     */
    private byte[] menuDirection = new byte[4];
    /**
     * Updates to ignore input after a menu action, so a held key repeats every few updates instead
     * of on every one.
     */
    private byte keyDelay = 0;

    /**
     * Volume control of the current midiPlayer; it stays null until playMusic has created a
     * player.
     */
    private VolumeControl volumeControl;
    private Player midiPlayer;
    /**
     * Record store with the saved settings, name and high scores; loadRecords opens and closes it.
     */
    RecordStore recordStore;

    /**
     * Per-screen counter that drives blinking and timed steps. It is reset by changeScreen(1) and
     * by each intro step in paint.
     */
    private int tick;
    /**
     * Effective input for the current update on the game screens: copied from the key flags on the
     * local player's turn and from the queued flags on the other side's turn.
     */
    private byte firePressed = 0;
    private byte horizontalPressed = 0;
    private byte verticalPressed = 0;
    /**
     * Raw key state set by keyPressed and cleared by keyReleased: +1 or -1 per axis, and 1 for
     * fire.
     */
    private byte fireKeyPressed = 0;
    private byte horizontalKeyPressed = 0;
    private byte verticalKeyPressed = 0;
    /**
     * Input produced by the computer opponent or taken from the sync packet, used instead of the
     * key flags while the other side moves.
     */
    private byte fireQueued = 0;
    private byte horizontalQueued = 0;
    private byte verticalQueued = 0;

    // 6x6 board: [column][row][0 = picture, 1 = state, 2 = memory counter]
    private byte[][][] cardData = new byte[6][6][3];

    /**
     * Cursor position included in the last sync packet, -1 before any. A difference from the
     * current position triggers a new send.
     */
    private int sentCursorX = -1;
    private int sentCursorY = -1;

    /**
     * Cursor position in pixels. On the board it is relative to the board corner, with 53 x 45 px
     * cells; on the name keyboard it moves in 28 x 40 px key steps.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Slide in progress per axis, 0 at rest. cursorMoveY +1 moves up; cursorMoveX is the negated
     * key direction, so -1 moves right.
     */
    private byte cursorMoveX = 0;
    private byte cursorMoveY = 0;
    /**
     * Cell or key the cursor rests on, recomputed from the pixel position when a slide ends. The
     * start values 7 and 3 are key 31, the delete key of the name keyboard.
     */
    private byte cursorColumn = 7;
    private byte cursorRow = 3;

    /**
     * Local player's name, kept to 8 characters by the keyboard. PLAYER1 is the default that sends
     * a new player through name entry during the intro.
     */
    String playerName = "PLAYER1";
    /**
     * Name received from the other device, with its space padding trimmed.
     */
    private String opponentName = "";
    /**
     * Name being typed on the high-score entry screen; changeScreen(4) starts it as playerName.
     */
    private String inputName;
    /**
     * Dots drawn after the typed name, one per free character, so name plus dots stays 8 glyphs
     * wide.
     */
    private String namePostfix;
    /**
     * Final points as 6 digits with leading zeros, for example 1250 becomes 001250.
     */
    private String scoreStr;
    /**
     * Ten rows of {name padded to 8, score as 6 digits}, ascending by score because lower points
     * are better.
     */
    String[][] hiscore;
    /**
     * Two uses: the rank a new high score goes to on screens 1 and 4, and the scroll position of
     * the text list on screen 14.
     */
    private int scoreOffset;

    /**
     * Time-attack penalty total: 5 per elapsed second and 10 per missed pair, added by the summary
     * on screen 1.
     */
    private int points = 0;

    /**
     * Share of a cell covered after each slide step, so a one-cell move takes four updates.
     */
    private byte[] slidePercentsY = {25, 50, 75, 100};
    private byte slideStepY = 0;
    private byte[] slidePercentsX = {25, 50, 75, 100};
    private byte slideStepX = 0;

    /**
     * Cell the computer opponent walks toward; -1 when it must choose a new one.
     */
    private byte targetCell = -1;
    /**
     * Picture id of a pair the computer still remembers, -1 if none.
     */
    private byte rememberedPicture = -1;

    /**
     * Connection to the other device; null outside linked play and before the host or join choice.
     */
    private BoardLink link = null;

    /**
     * Cells in state 2 (matched); the game ends when it reaches 36.
     */
    private int pairedCount;

    /**
     * Scratch values shared across drawControlPanel, drawMenuSlider, paint, update and
     * changeScreen, so a value kept in them does not survive a call to another of these.
     */
    private int tmp;
    private int tmp2;

    /**
     * Set at the end of the constructor to the canvas just built.
     */
    public static GameCanvas instance;

    /**
     * In-game menu visible. While set, update on screens 0 and 7 runs the menu and nothing else.
     */
    private boolean pauseMenuOpen = false;
    /**
     * Set while the canvas is hidden. update then does nothing and paint shows a black screen with
     * text 25.
     */
    private boolean bPause = false;
    /**
     * Item chosen in the in-game menu; 1 leaves for the main menu and any other value resumes
     * play.
     */
    private byte pauseChoice = 0;
    /**
     * Item chosen in the link menu: 0 hosts, 1 joins as guest, 2 returns to the main menu.
     */
    private byte linkChoice = 0;
    /**
     * -1 while the score-reset confirmation is closed; any other value means it is open.
     */
    private byte resetChoice = -1;
    /**
     * Exit confirmation open on the main menu; while set, fire answers the dialog instead of the
     * menu.
     */
    private boolean exitMenu = false;

    /**
     * Ring of each cell, used to pick one of three back frames. The table is symmetric, so it
     * gives the same ring whether a cell index is read by column or by row.
     */
    private byte[] cellRings = {0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 1, 1, 1, 0, 0, 0,
            0, 0, 0, 0};
    /**
     * Four bytes sent when something changes during a linked game: [0] secondsLeft, [1]
     * statusCode, [2] and [3] the packed cursor column and row with their slide steps.
     */
    private byte[] syncPacket = new byte[4];
    /**
     * Vertical bob for the moving player's frame, one entry per paint over 8 paints.
     */
    private byte[] bobOffsets = {0, 1, 2, 1, 0, -1, -2, -1};
    /**
     * Paint count on the game screens, used to index bobOffsets.
     */
    private int counter = 0;

    /**
     * Set when the image download fails, so the download screen stops retrying and shows text 26.
     */
    private boolean downloadFailed = false;
    /**
     * Runs 0 to 35: the turn marker shows at one spot for 12 paints, at a second spot for 12, then
     * stays hidden for 12.
     */
    private int turnAnimCounter = 0;
    /**
     * -1 when idle; otherwise the frame, 0 to 10, of the star animation around a newly matched
     * pair.
     */
    private int starCounter = -1;
    /**
     * Frame of the transition, 0 to 15. The screen swaps at 8, when the mask is fully closed.
     */
    private int fadeCounter = 0;
    /**
     * Intro step: 2 title, 3 loading bar, 4 language choice, 5 music choice, 6 name entry.
     */
    private byte initStep = 1;

    /**
     * Left x of each visible menu item. paint fills it before drawMenuSlider reads it, so the bar
     * follows the current language's text widths.
     */
    private int[] menuItemX = new int[9];

    /**
     * Fireworks shown over the board after a win.
     */
    private boolean fireworksActive = false;
    /**
     * Frames left per burst; 0 means the burst is idle and may restart.
     */
    private int[] burstTimers = new int[4];
    /**
     * Per burst and particle: {x, y, x speed, y speed, 0 for a big star or 1 for a small one}.
     * Speeds are in sixths of a pixel per frame.
     */
    private int[][][] burstParticles = new int[4][16][5];
    /**
     * Draws the falling result letters in drawControlPanel; changeScreen(6) clears it and the end
     * of a versus game sets it.
     */
    private boolean resultTextActive = true;

    /**
     * Glyph indices of the result message copied from the text buffer.
     */
    private byte[] resultText;
    /**
     * {y, vertical speed} for each letter of resultText.
     */
    private int[][] letterMotion;
    /**
     * Top-left corner of each animated panel, indexed by panel number.
     */
    private int[] panelX = new int[20];
    private int[] panelY = new int[20];
    /**
     * Animation step per panel: 0 to 5 grow, 6 to 27 bounce. drawFallingPanel counts it up, or
     * down while panelClosing is set.
     */
    int[] panelStep = new int[20];
    /**
     * Index of the panel drawn last by drawFallingPanel. The transition and the in-game menu close
     * whichever panel this is, so the menu panel must be the last one drawn.
     */
    private int activePanel;
    boolean[] panelClosing = new boolean[20];

    /**
     * Last game action read from a key event.
     */
    private int gameAction;

    /**
     * Offsets applied to the panel corner after it reaches full size. They sum to 0, so the panel
     * ends at its full size after the bounce.
     */
    private int[] panelBounce = {3, 2, 1, -1, -2, -3, -3, -2, -1, 1, 2, 3, 2, 1, -1, -2, -2, -1, 1, 2, 1, -1};
    /**
     * Logo y position on the loading screen; it starts below the screen and moves up by 10 per
     * paint.
     */
    private int introY = 294;
    // flight paths of the stars shown around a matched pair
    private byte[][][] starPaths = {{{-10, -2}, {-16, -4}, {-21, -7}, {-28, -10}, {-36, -11}, {-43, -15}, {-52, -16},
            {-63, -19}, {-73, -18}, {-82, -14}, {-88, -13}},
            {{16, -1}, {25, -7}, {34, -11}, {46, -12}, {60, -13}, {72, -11}, {87, -7}, {99, -2}, {109, 4}, {117, 12},
            {121, 19}},
            {{16, 18}, {25, 15}, {31, 16}, {37, 15}, {46, 19}, {54, 22}, {61, 24}, {69, 31}, {75, 38}, {79, 43},
            {81, 48}},
            {{-3, 18}, {-9, 19}, {-18, 20}, {-28, 24}, {-40, 27}, {-49, 34}, {-57, 41}, {-64, 50}, {-69, 59}, {-78, 70},
            {-81, 78}},
            {{-6, -4}, {-7, -10}, {-12, -15}, {-19, -22}, {-30, -28}, {-40, -33}, {-49, -37}, {-58, -40}, {-69, -45},
            {-78, -47}, {-88, -50}},
            {{22, 0}, {25, -5}, {30, -11}, {37, -14}, {45, -18}, {54, -20}, {61, -21}, {70, -22}, {81, -23}, {90, -22},
            {97, -16}},
            {{15, 13}, {24, 18}, {34, 21}, {42, 25}, {46, 33}, {51, 42}, {55, 51}, {58, 58}, {61, 67}, {63, 76},
            {64, 86}},
            {{-4, 21}, {-6, 25}, {-9, 29}, {-13, 36}, {-13, 40}, {-13, 47}, {-12, 54}, {-10, 60}, {-7, 68}, {-4, 74},
            {0, 82}}};

    /**
     * The default table must exist before saved H: records overwrite rows, and texts load after
     * the records so the saved language is used.
     */
    public GameCanvas() {
        super();

        setFullScreenMode(true);

        initScoreTable();
        loadRecords();

        loadTexts();

        instance = this;
    }


    /**
     * Replaces any current player with a new one that loops the MIDI resource with loop count -1
     * at the saved volume. Nothing happens with music off, and a failure is printed and leaves the
     * game silent.
     */
    private void playMusic(String filename) {
        try {
            if (!RenderLoop.music)
                return;

            if (midiPlayer != null) {
                midiPlayer.close();
            }

            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream(filename), "audio/midi");
            midiPlayer.realize();
            midiPlayer.prefetch();
            midiPlayer.setLoopCount(-1);
            volumeControl = (VolumeControl) midiPlayer.getControl("VolumeControl");
            volumeControl.setLevel(RenderLoop.volume);
            midiPlayer.start();
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * verticalKeyPressed is +1 for up and -1 for down, horizontalKeyPressed +1 for right and -1 for
     * left. Keypad corners set both.
     */
    public final void keyPressed(int keyCode) {
        // Game actions are checked first, so keys the platform maps to an action take that branch.
        // The remaining keypad digits give eight directions plus fire, and star does nothing.
        gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case UP:
                verticalKeyPressed = 1;
                return;
            case LEFT:
                horizontalKeyPressed = -1;
                return;
            case RIGHT:
                horizontalKeyPressed = 1;
                return;
            case DOWN:
                verticalKeyPressed = -1;
                return;
            case FIRE:
                fireKeyPressed = 1;
                return;
            default:
                switch (keyCode) {
                    case KEY_STAR:
                        return;
                    case KEY_NUM1:
                        verticalKeyPressed = 1;
                        horizontalKeyPressed = -1;
                        return;
                    case KEY_NUM2:
                        verticalKeyPressed = 1;
                        return;
                    case KEY_NUM3:
                        verticalKeyPressed = 1;
                        horizontalKeyPressed = 1;
                        return;
                    case KEY_NUM4:
                        horizontalKeyPressed = -1;
                        return;
                    case KEY_NUM5:
                        fireKeyPressed = 1;
                        return;
                    case KEY_NUM6:
                        horizontalKeyPressed = 1;
                        return;
                    case KEY_NUM7:
                        verticalKeyPressed = -1;
                        horizontalKeyPressed = -1;
                        return;
                    case KEY_NUM8:
                        verticalKeyPressed = -1;
                        return;
                    case KEY_NUM9:
                        verticalKeyPressed = -1;
                        horizontalKeyPressed = 1;
                        return;
                    default:
                        // any other key opens the in-game menu
                        pauseMenuOpen = true;
                        menuSlide[2] = 0;
                        panelClosing[6] = false;
                        return;
                }
        }
    }

    /**
     * A release clears an axis only if it still holds the value this key set. For example, holding
     * LEFT, pressing RIGHT (horizontal 1) and then releasing LEFT keeps the cursor moving right.
     */
    public final void keyReleased(int keyCode) {
        gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case UP:
                if (verticalKeyPressed == 1) {
                    verticalKeyPressed = 0;
                    return;
                }
                break;
            case LEFT:
                if (horizontalKeyPressed == -1) {
                    horizontalKeyPressed = 0;
                    return;
                }
                break;
            case RIGHT:
                if (horizontalKeyPressed == 1) {
                    horizontalKeyPressed = 0;
                    return;
                }
                break;
            case DOWN:
                if (verticalKeyPressed == -1) {
                    verticalKeyPressed = 0;
                    return;
                }
                break;
            case FIRE:
                fireKeyPressed = 0;
                return;
            default:
                switch (keyCode) {
                    case KEY_NUM1:
                        if (verticalKeyPressed == 1) {
                            verticalKeyPressed = 0;
                        }
                        if (horizontalKeyPressed == -1) {
                            horizontalKeyPressed = 0;
                            return;
                        }
                        break;
                    case KEY_NUM2:
                        if (verticalKeyPressed == 1) {
                            verticalKeyPressed = 0;
                            return;
                        }
                        break;
                    case KEY_NUM3:
                        if (verticalKeyPressed == 1) {
                            verticalKeyPressed = 0;
                        }
                        if (horizontalKeyPressed == 1) {
                            horizontalKeyPressed = 0;
                            return;
                        }
                        break;
                    case KEY_NUM4:
                        if (horizontalKeyPressed == -1) {
                            horizontalKeyPressed = 0;
                            return;
                        }
                        break;
                    case KEY_NUM5:
                        fireKeyPressed = 0;
                        return;
                    case KEY_NUM6:
                        if (horizontalKeyPressed == 1) {
                            horizontalKeyPressed = 0;
                            return;
                        }
                        break;
                    case KEY_NUM7:
                        if (verticalKeyPressed == -1) {
                            verticalKeyPressed = 0;
                        }
                        if (horizontalKeyPressed == -1) {
                            horizontalKeyPressed = 0;
                            return;
                        }
                        break;
                    case KEY_NUM8:
                        if (verticalKeyPressed == -1) {
                            verticalKeyPressed = 0;
                            return;
                        }
                        break;
                    case KEY_NUM9:
                        if (verticalKeyPressed == -1) {
                            verticalKeyPressed = 0;
                        }
                        if (horizontalKeyPressed == 1) {
                            horizontalKeyPressed = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Draws the off-screen buffer, which holds the board as dealt with matched cells cleared, or
     * the high-score table built by changeScreen(5).
     */
    private static void drawBackground(Graphics g) {
        g.drawImage(RenderLoop.background, 0, 0, 0);
    }

    /**
     * Draws the bottom panel with player frames, clock, scores and names for the current mode,
     * then the overlays that belong to a game: the match stars, the fireworks and the falling
     * result text. It advances each of these animations by one frame per call, so it is called
     * once per paint.
     */
    private void drawControlPanel(Graphics g) {
        byte yOffP1 = 0;
        byte yOffP2 = 0;

        // Before the linked board swap both frames are shown idle, with no clock, names or scores.
        if (RenderLoop.gameMode == 2 && !boardExchanged) {
            g.drawImage(RenderLoop.playerFrames[1], 0, 290, 0);
            g.drawImage(RenderLoop.playerFrames[3], 208, 290, 0);
            return;
        }

        if (RenderLoop.gameMode == 3) {
            g.drawImage(RenderLoop.playerFrames[0], 0, 290, 0);
            g.drawImage(RenderLoop.playerFrames[3], 208, 290, 0);
            // Time attack shows elapsed time as mm:ss, for example 75 seconds becomes 01:15.
            tmp = secondsLeft / 60;
            tmp2 = secondsLeft % 60;
            drawText(new StringBuffer().append(tmp > 9 ? "" : "0").append(tmp).append(":").append(tmp2 > 9 ? "" : "0")
                    .append(tmp2).toString(), 145, 338, g);
        } else {
            if (screen == 0) {
                // The moving side's frame bobs by bobOffsets and carries the turn marker, which
                // uses turnFrames in 12-frame cycles.
                byte bobOff = bobOffsets[counter % 8];
                tmp2 = turnAnimCounter % 12;

                if (ownTurn) {
                    g.drawImage(RenderLoop.playerFrames[0], 0, bobOff + 290, 0);
                    g.drawImage(RenderLoop.playerFrames[3], 208, 290, 0);
                    if (turnAnimCounter < 12)
                        g.drawImage(RenderLoop.turnFrames[tmp2], 103, bobOff + 267, 0);
                    else if (turnAnimCounter < 24)
                        g.drawImage(RenderLoop.turnFrames[tmp2], 85, bobOff + 304, 0);
                    yOffP1 = bobOff;
                    yOffP2 = 0;
                } else {
                    g.drawImage(RenderLoop.playerFrames[1], 0, 290, 0);
                    g.drawImage(RenderLoop.playerFrames[2], 208, bobOff + 290, 0);
                    if (turnAnimCounter < 12)
                        g.drawImage(RenderLoop.turnFrames[tmp2], 189, bobOff + 267, 0);
                    else if (turnAnimCounter < 24)
                        g.drawImage(RenderLoop.turnFrames[tmp2], 203, bobOff + 304, 0);
                    yOffP1 = 0;
                    yOffP2 = bobOff;
                }
                // Wraps at 36, so the marker is hidden for the last 12 frames of each cycle.
                turnAnimCounter++;
                turnAnimCounter %= 36;
            } else if (screen == 1) {
                g.drawImage(RenderLoop.playerFrames[1], 0, 290, 0);
                g.drawImage(RenderLoop.playerFrames[3], 208, 290, 0);
            }

            // A negative clock is shown as 00; otherwise two digits with a leading zero.
            tmp = secondsLeft < 0 ? 0 : secondsLeft;
            drawText(new StringBuffer().append(tmp > 9 ? "" : "0").append(tmp).toString(), 166, 338, g);
        }

        // Scores are padded to two digits, so 7 is shown as 07.
        tmp = ownScore;
        drawText(new StringBuffer().append(tmp > 9 ? "" : "0").append(tmp).toString(), 42, yOffP1 + 321, g);

        if (RenderLoop.gameMode == 1) {
            drawText(playerName, 56 - playerName.length() * 14 / 2, yOffP1 + 304, g);

            // scaledTextWidth is 100 per character, so texts longer than 8 characters are
            // right-aligned instead of centred.
            if (scaledTextWidth((short) 33) > 800) {
                drawTextResource((short) 33, 360 - textWidth((short) 33), yOffP2 + 304, g);
            } else {
                drawTextResource((short) 33, 304 - textHalfWidth((short) 33), yOffP2 + 304, g);
            }
        } else if (RenderLoop.gameMode == 2) {
            // On the host's screen (localFirst true) the local name goes on the left, on the
            // guest's screen on the right. The scores follow the same sides.
            if (localFirst) {
                drawText(playerName, 56 - playerName.length() * 14 / 2, yOffP1 + 304, g);
                drawText(opponentName, 304 - opponentName.length() * 14 / 2, yOffP2 + 304, g);
            } else {
                drawText(playerName, 304 - playerName.length() * 14 / 2, yOffP2 + 304, g);
                drawText(opponentName, 56 - opponentName.length() * 14 / 2, yOffP1 + 304, g);
            }
        } else if (RenderLoop.gameMode == 3) {
            drawText(playerName, 56 - playerName.length() * 14 / 2, 304, g);
            drawTextResource((short) 22, 304 - textHalfWidth((short) 22), 304, g);
        }

        tmp = rivalScore;
        drawText(new StringBuffer().append(tmp > 9 ? "" : "0").append(tmp).toString(), 290, yOffP2 + 321, g);

        if (starCounter != -1) {
            // pickedCells holds cell indices: column = cell / 6 (53 px), row = cell % 6 (45 px),
            // plus the 20 px board margin.
            int cardXTop = 20 + 53 * (pickedCells[0] / 6);
            int cardYTop = 20 + 45 * (pickedCells[0] % 6);
            // From frame 2 on, a second copy follows two frames behind on the paths.
            if (starCounter > 1) {
                tmp = starCounter - 2;
                g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[0][tmp][0] + cardXTop, starPaths[0][tmp][1] + cardYTop, 0);
                g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[1][tmp][0] + cardXTop, starPaths[1][tmp][1] + cardYTop, 0);
                g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[2][tmp][0] + cardXTop, starPaths[2][tmp][1] + cardYTop, 0);
                g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[3][tmp][0] + cardXTop, starPaths[3][tmp][1] + cardYTop, 0);
                g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[4][tmp][0] + cardXTop, starPaths[0][tmp][1] + cardYTop, 0);
                g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[5][tmp][0] + cardXTop, starPaths[1][tmp][1] + cardYTop, 0);
                g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[6][tmp][0] + cardXTop, starPaths[2][tmp][1] + cardYTop, 0);
                g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[7][tmp][0] + cardXTop, starPaths[3][tmp][1] + cardYTop, 0);
            }
            tmp = starCounter;
            g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[0][tmp][0] + cardXTop, starPaths[0][tmp][1] + cardYTop, 0);
            g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[1][tmp][0] + cardXTop, starPaths[1][tmp][1] + cardYTop, 0);
            g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[2][tmp][0] + cardXTop, starPaths[2][tmp][1] + cardYTop, 0);
            g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[3][tmp][0] + cardXTop, starPaths[3][tmp][1] + cardYTop, 0);
            g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[4][tmp][0] + cardXTop, starPaths[0][tmp][1] + cardYTop, 0);
            g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[5][tmp][0] + cardXTop, starPaths[1][tmp][1] + cardYTop, 0);
            g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[6][tmp][0] + cardXTop, starPaths[2][tmp][1] + cardYTop, 0);
            g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[7][tmp][0] + cardXTop, starPaths[3][tmp][1] + cardYTop, 0);

            // The same stars are drawn around the second card of the pair.
            int cardXBot = 20 + 53 * (pickedCells[1] / 6);
            int cardYBot = 20 + 45 * (pickedCells[1] % 6);
            if (starCounter > 1) {
                tmp = starCounter - 2;
                g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[0][tmp][0] + cardXBot, starPaths[0][tmp][1] + cardYBot, 0);
                g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[1][tmp][0] + cardXBot, starPaths[1][tmp][1] + cardYBot, 0);
                g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[2][tmp][0] + cardXBot, starPaths[2][tmp][1] + cardYBot, 0);
                g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[3][tmp][0] + cardXBot, starPaths[3][tmp][1] + cardYBot, 0);
                g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[4][tmp][0] + cardXBot, starPaths[0][tmp][1] + cardYBot, 0);
                g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[5][tmp][0] + cardXBot, starPaths[1][tmp][1] + cardYBot, 0);
                g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[6][tmp][0] + cardXBot, starPaths[2][tmp][1] + cardYBot, 0);
                g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[7][tmp][0] + cardXBot, starPaths[3][tmp][1] + cardYBot, 0);
            }
            tmp = starCounter;
            g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[0][tmp][0] + cardXBot, starPaths[0][tmp][1] + cardYBot, 0);
            g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[1][tmp][0] + cardXBot, starPaths[1][tmp][1] + cardYBot, 0);
            g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[2][tmp][0] + cardXBot, starPaths[2][tmp][1] + cardYBot, 0);
            g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[3][tmp][0] + cardXBot, starPaths[3][tmp][1] + cardYBot, 0);
            g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[4][tmp][0] + cardXBot, starPaths[0][tmp][1] + cardYBot, 0);
            g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[5][tmp][0] + cardXBot, starPaths[1][tmp][1] + cardYBot, 0);
            g.drawImage(RenderLoop.bigStarFrames[tmp], starPaths[6][tmp][0] + cardXBot, starPaths[2][tmp][1] + cardYBot, 0);
            g.drawImage(RenderLoop.smallStarFrames[tmp], starPaths[7][tmp][0] + cardXBot, starPaths[3][tmp][1] + cardYBot, 0);
            // After frame 10 the animation stops, which matches the 11 images in each star strip.
            starCounter++;
            if (starCounter > 10) {
                starCounter = -1;
            }
        }

        // Each of the four bursts restarts at random while idle, so bursts overlap at different
        // stages.
        if (fireworksActive) {
            tmp = 0;
            for (int burst = 0; burst < burstTimers.length; burst++) {
                if (burstTimers[burst] == 0) {
                    // A new burst places 16 particles on one random spot with separate speeds and
                    // star sizes.
                    if (RenderLoop.rng.nextInt() % 3 == 1) {
                        burstTimers[burst] = 42;
                        for (int particle = 0; particle < burstParticles[burst].length; particle++) {
                            if (particle == 0) {
                                // The start is a multiple of 6 px from the board corner, x up to
                                // 312 and y up to 264, inside the 318 x 270 board.
                                burstParticles[burst][particle][0] = 20 + Math.abs(RenderLoop.rng.nextInt() % 53 * 6);
                                burstParticles[burst][particle][1] = 20 + Math.abs(RenderLoop.rng.nextInt() % 45 * 6);
                            } else {
                                burstParticles[burst][particle][0] = burstParticles[burst][0][0];
                                burstParticles[burst][particle][1] = burstParticles[burst][0][1];
                            }
                            // x speed -44 to 44 and y speed -16 to -48 in sixths of a pixel, so
                            // particles spread sideways and rise first.
                            burstParticles[burst][particle][2] = RenderLoop.rng.nextInt() % 45;
                            burstParticles[burst][particle][3] = -16 - Math.abs(RenderLoop.rng.nextInt() % 33);
                            burstParticles[burst][particle][4] = Math.abs(RenderLoop.rng.nextInt() % 2);
                        }
                    }
                } else {
                    for (int particle = 0; particle < burstParticles[burst].length; particle++) {
                        // burstTimers starts at 42, so the frame index 42 / 4 = 10 counts down
                        // through the 11 star images as the burst ages.
                        tmp2 = burstTimers[burst] / 4;
                        if (burstParticles[burst][particle][4] == 0)
                            g.drawImage(RenderLoop.bigStarFrames[tmp2], burstParticles[burst][particle][0], burstParticles[burst][particle][1], 0);
                        else
                            g.drawImage(RenderLoop.smallStarFrames[tmp2], burstParticles[burst][particle][0], burstParticles[burst][particle][1], 0);

                        burstParticles[burst][particle][0] += burstParticles[burst][particle][2] / 6;
                        burstParticles[burst][particle][1] += burstParticles[burst][particle][3] / 6;
                        // Gravity: the upward speed shrinks by 2 per frame until particles fall.
                        burstParticles[burst][particle][3] += 2;
                    }

                    burstTimers[burst]--;
                }
            }
        }

        if (resultTextActive) {
            boolean ok = true;
            // The result panel starts dropping after 50 ticks; before that only the letters fall.
            if (tick > 50) {
                ok = drawFallingPanel(g, 13, 180, 155);
            }
            if (ok && panelClosing[13] || !panelClosing[13]) {
                tmp = 0;
                while (tmp < resultText.length) {
                    // Letters are 14 px apart and centred on x 180.
                    g.drawImage(RenderLoop.glyphImages[resultText[tmp]], 180 - resultText.length * 14 / 2 + tmp * 14, letterMotion[tmp][0], 0);
                    letterMotion[tmp][0] += letterMotion[tmp][1] / 4;
                    letterMotion[tmp][1] += 2;
                    // Letters land at y 125. A landing faster than 15 bounces back at 70 percent,
                    // for example speed 20 becomes -14; a slower one stops.
                    if (letterMotion[tmp][0] > 125) {
                        letterMotion[tmp][0] = 125;

                        if (letterMotion[tmp][1] > 15)
                            letterMotion[tmp][1] = -(7 * letterMotion[tmp][1]) / 10;
                        else
                            letterMotion[tmp][1] = 0;
                    }
                    tmp++;
                }
                // After 110 ticks text 25 blinks, shown for 10 ticks and hidden for 10.
                if (tick > 110 && tick / 10 % 2 == 1) {
                    drawTextResource((short) 25, textCenterX((short) 25), 165, g);
                }
            }
        }
    }

    /**
     * Shows the host, join and back choice on menu slot 2 while a linked game has no link yet, and
     * keeps drawing while its panel (3) closes.
     */
    private void drawLinkMenu(Graphics g) {
        if ((RenderLoop.gameMode == 2 && link == null || panelStep[3] != 0) && drawFallingPanel(g, 3, 180, 155)) {
            menuItemX[0] = textCenterX((short) 34);
            menuItemX[1] = textCenterX((short) 35);
            menuItemX[2] = textCenterX((short) 18);
            drawMenuSlider(g, 2, 2, 125);
            drawTextResource((short) 34, menuItemX[0], 125, g);
            drawTextResource((short) 35, menuItemX[1], 145, g);
            drawTextResource((short) 18, menuItemX[2], 165, g);
            updateMenuSlider(2, (byte) 2);
            linkChoice = menuIndex[2];
        }
    }

    /**
     * Key layout matches handleNameInput: key pos = row * 8 + column, with A to Z at 0 to 25, the
     * five symbols at 26 to 30, the delete key at 31 and a single confirm key in the row below.
     */
    private void drawNameKeyboard(Graphics g) {
        drawTextResource((short) 16, textCenterX((short) 16), 89, g);
        drawText(new StringBuffer().append(playerName).append(namePostfix).toString(), 124, 129, g);
        drawText("A B C D E F G H", 75, 169, g);
        drawText("I J K L M N O P", 75, 209, g);
        drawText("Q R S T U V W X", 75, 250, g);
        drawText("Y Z", 75, 290, g);
        drawText("+ - $ ! * ", 132, 289, g);
        drawText("d", 271, 290, g);

        drawTextResource((short) 48, 194 - textHalfWidth((short) 48), 330, g);
        drawText("-", textCenterX((short) 48), 330, g);
        g.drawImage(RenderLoop.glyphImages[70], 166 - textHalfWidth((short) 48), 330, 0);

        g.drawImage(RenderLoop.keyCursor, cursorX + 82 - 38, cursorY - 1 + 219 - 40 - 38, 0);

        slideCursor();
    }

    /**
     * Draws the screen named by screen, then the transition mask. The line variable records the
     * last step reached, so a failure prints that position instead of ending the paint.
     */
    public final void paint(Graphics g) {

        int line = 0;

        if (bPause) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 360, 360);
            drawTextResource((short) 25, textCenterX((short) 25), 170, g);
            return;
        }

        try {
            switch (screen) {
                case 0:
                case 7:
                    line = 2;
                    drawBackground(g);
                    line = 3;

                    // Cell c is column c / 6, row c % 6; cell 16 is column 2, row 4, drawn at
                    // (126, 200). Only face-up cells (state 0) draw their picture; face-down backs
                    // are already in the background buffer.
                    for (int cell = 0; cell < 36; cell++) {
                        int x = cell / 6;
                        int y = cell % 6;

                        if (cardData[x][y][1] == 0 && (!bMatch || matchStep % 2 != 1)) {
                            g.drawImage(RenderLoop.pictureFrames[cardData[x][y][0] - 1], 20 + x * 53, 20 + y * 45, 0);
                        }
                    }

                    line = 5;
                    // The frame thickens from each edge of the 53 x 45 cell. At 24 px it covers
                    // the full height and all but 5 px of the width, which is when the cell's
                    // state changes.
                    if (bHide) {
                        if (selectedCell > -1) {
                            g.setColor(0, 0, 0);
                            g.fillRect(selectedCell / 6 * 53 + 20, selectedCell % 6 * 45 + 20, 53, offset);
                            g.fillRect(selectedCell / 6 * 53 + 20, selectedCell % 6 * 45 + 20 + 45 - offset, 53, offset);
                            g.fillRect(selectedCell / 6 * 53 + 20, selectedCell % 6 * 45 + 20, offset, 45);
                            g.fillRect(selectedCell / 6 * 53 + 20 + 53 - offset, selectedCell % 6 * 45 + 20, offset, 45);
                        }

                        // offset goes 0, 6, 12, 18, 24; at 24 the state flips and bReveal takes
                        // over in the same paint, shrinking the frame back.
                        if ((offset += 6) > 23) {
                            bHide = false;
                            bReveal = true;
                            if (selectedCell > -1)
                                cardData[selectedCell / 6][selectedCell % 6][1] = bHideCard ? (byte) 1 : (byte) 0;
                        }
                    }

                    line = 6;
                    if (bReveal) {
                        if (selectedCell > -1) {
                            g.setColor(0, 0, 0);
                            g.fillRect(selectedCell / 6 * 53 + 20, selectedCell % 6 * 45 + 20, 53, offset);
                            g.fillRect(selectedCell / 6 * 53 + 20, selectedCell % 6 * 45 + 20 + 45 - offset, 53, offset);
                            g.fillRect(selectedCell / 6 * 53 + 20, selectedCell % 6 * 45 + 20, offset, 45);
                            g.fillRect(selectedCell / 6 * 53 + 20 + 53 - offset, selectedCell % 6 * 45 + 20, offset, 45);
                        }

                        if ((offset -= 6) < 0) {
                            bReveal = false;
                            bHide = false;
                        }
                    }
                    line = 7;
                    // After a mismatch the cursor blinks by the 0/1 pattern in blinkPattern,
                    // then stays on the last entry.
                    if (cursorBlinkStep < 0) {
                        g.drawImage(RenderLoop.cursorFrames[ownTurn ? 0 : 1], cursorX + 20, cursorY + 20, 0);
                    } else {
                        if (blinkPattern[cursorBlinkStep] == 1) {
                            g.drawImage(RenderLoop.cursorFrames[ownTurn ? 0 : 1], cursorX + 20, cursorY + 20, 0);
                        }

                        if (cursorBlinkStep < blinkPattern.length - 1) {
                            cursorBlinkStep++;
                        }
                    }
                    line = 8;
                    g.setColor(0, 0, 255);
                    line = 10;
                    // panel shown while waiting for the other device
                    if (RenderLoop.gameMode == 2 && (link != null && !link.connected && panelStep[3] == 0 || panelStep[7] != 0)) {
                        // While connecting, the waiting panel (7) is shown; its message comes from
                        // the link.
                        if (waitCounter < 30) {
                            tmp = 135 - waitCounter;
                            tmp2 = waitCounter << 1;
                        } else {
                            tmp = 105;
                            tmp2 = 60;
                        }

                        // The link's message blinks every 18 frames once panel 7 is open.
                        if (drawFallingPanel(g, 7, 180, 155) && link != null && waitCounter / 18 % 2 == 1) {
                            drawTextResource(link.messageId, textCenterX(link.messageId), 145, g);
                        }
                    }
                    // counter drives the bob of the moving player's frame in drawControlPanel.
                    counter++;
                    drawControlPanel(g);
                    line = 11;
                    drawLinkMenu(g);
                    // The pause menu is drawn while pauseMenuOpen is set, and also while its panel
                    // (6) is still closing after it was cleared.
                    if (!pauseMenuOpen && panelStep[6] == 0 || !drawFallingPanel(g, 6, 180, 155)) {
                        break;
                    }
                    // Two-item in-game menu on slot 2.
                    menuItemX[0] = textCenterX((short) 42);
                    menuItemX[1] = textCenterX((short) 43);
                    drawMenuSlider(g, 2, 2, 135);
                    drawTextResource((short) 42, menuItemX[0], 135, g);
                    drawTextResource((short) 43, menuItemX[1], 155, g);
                    updateMenuSlider(2, (byte) 1);
                    pauseChoice = menuIndex[2];
                    break;

                case 1:
                    drawBackground(g);
                    if (RenderLoop.gameMode == 3 && drawFallingPanel(g, 14, 180, 155)) {
                        // x is the column of the colons, shared by the three summary lines so
                        // their values line up.
                        int x = 180 + textHalfWidth((short) 23) - textHalfWidth((short) 24) - 63;
                        drawTextResource((short) 21, x - textWidth((short) 21), 95, g);
                        drawText(":", x, 95, g);
                        int minutes = sentRemainingTime / 60;
                        int seconds = sentRemainingTime % 60;
                        drawText(new StringBuffer().append(minutes > 9 ? "" : "0").append(minutes).append(":")
                                .append(seconds > 9 ? "" : "0").append(seconds).toString(), x + 28, 95, g);
                        drawText("X5", x + 126, 95, g);

                        drawTextResource((short) 22, x - textWidth((short) 22), 115, g);
                        drawText(":", x, 115, g);
                        // Digits are drawn as glyph 26 + digit, the same index loadTexts and
                        // drawText give digit characters.
                        g.drawImage(RenderLoop.glyphImages[26 + missCount / 10 % 10], x + 28, 115, 0);
                        g.drawImage(RenderLoop.glyphImages[26 + missCount % 10], x + 42, 115, 0);
                        drawText("X10", x + 126, 115, g);

                        drawTextResource((short) 23, x - textWidth((short) 23), 155, g);
                        drawText(":", x, 155, g);
                        g.drawImage(RenderLoop.glyphImages[26 + points / 100000 % 10], x + 28, 155, 0);
                        g.drawImage(RenderLoop.glyphImages[26 + points / 10000 % 10], x + 42, 155, 0);
                        g.drawImage(RenderLoop.glyphImages[26 + points / 1000 % 10], x + 56, 155, 0);
                        g.drawImage(RenderLoop.glyphImages[26 + points / 100 % 10], x + 70, 155, 0);
                        g.drawImage(RenderLoop.glyphImages[26 + points / 10 % 10], x + 84, 155, 0);
                        g.drawImage(RenderLoop.glyphImages[26 + points % 10], x + 98, 155, 0);
                        drawTextResource((short) 24, x + 126, 155, g);

                        // Text 25 blinks once update has counted all time and misses into points.
                        if (sentRemainingTime == 0 && missCount == 0 && tick / 9 % 2 == 1) {
                            drawTextResource((short) 25, textCenterX((short) 25), 195, g);
                        }
                    }
                    drawControlPanel(g);
                    break;

                case 2:
                    g.drawImage(RenderLoop.menuBackground, 0, 0, 0);
                    if (drawFallingPanel(g, 0, 180, 219)) {
                        menuItemX[0] = textCenterX((short) 0);
                        menuItemX[1] = textCenterX(RenderLoop.modeTextIds[RenderLoop.gameMode - 1]);
                        // A one-digit memory size shifts the row by 7 px, half a glyph, so the
                        // text and number stay centred.
                        menuItemX[2] = textCenterX((short) 13) + (RenderLoop.memorySize - 1 > 9 ? 0 : 7) - 14 + 1;
                        menuItemX[3] = textCenterX((short) 8);
                        menuItemX[4] = textCenterX((short) 17);
                        menuItemX[5] = textCenterX((short) 12);
                        menuItemX[6] = textCenterX((short) 14);
                        menuItemX[7] = textCenterX((short) 10);
                        drawMenuSlider(g, 0, 7, 139);
                        drawTextResource((short) 0, menuItemX[0], 139, g);
                        drawTextResource(RenderLoop.modeTextIds[RenderLoop.gameMode - 1], menuItemX[1], 159, g);
                        drawTextResource((short) 13, menuItemX[2], 179, g);
                        // The number is placed after text 13, whose width in glyphs is
                        // textOffsets[14] - textOffsets[13].
                        drawText(new StringBuffer().append("").append(RenderLoop.memorySize - 1).toString(),
                                menuItemX[2] + (RenderLoop.textOffsets[14] - RenderLoop.textOffsets[13]) * 14, 179, g);
                        drawTextResource((short) 8, menuItemX[3], 199, g);
                        drawTextResource((short) 17, menuItemX[4], 219, g);
                        drawTextResource((short) 12, menuItemX[5], 239, g);
                        drawTextResource((short) 14, menuItemX[6], 259, g);
                        drawTextResource((short) 10, menuItemX[7], 279, g);
                        // With no exit dialog open or closing, the main menu slider takes the
                        // input; otherwise the exit dialog on slot 3 draws and takes it.
                        if (!exitMenu && panelStep[2] == 0) {
                            updateMenuSlider(0, (byte) 7);
                            break;
                        }
                        if (drawFallingPanel(g, 2, 180, 219)) {
                            menuItemX[0] = textCenterX((short) 31);
                            menuItemX[1] = textCenterX((short) 32);
                            drawMenuSlider(g, 3, 2, 219);
                            drawTextResource((short) 44, textCenterX((short) 44), 179, g);
                            drawTextResource((short) 31, menuItemX[0], 219, g);
                            drawTextResource((short) 32, menuItemX[1], 239, g);
                            updateMenuSlider(3, (byte) 1);
                        }
                    }
                    break;

                case 4:
                    g.drawImage(RenderLoop.scoreBackground, 0, 0, 0);
                    drawTextResource((short) 16, textCenterX((short) 16), 79, g);
                    drawText(new StringBuffer().append(inputName).append(namePostfix).toString(), 75, 129, g);
                    drawText(scoreStr, 201, 129, g);
                    drawText("A B C D E F G H", 75, 179, g);
                    drawText("I J K L M N O P", 75, 219, g);
                    drawText("Q R S T U V W X", 75, 259, g);
                    drawText("Y Z", 75, 299, g);
                    drawText("+ - $ ! * ", 132, 299, g);
                    drawText("d", 271, 300, g);

                    drawTextResource((short) 48, 194 - textHalfWidth((short) 48), 339, g);
                    drawText("-", textCenterX((short) 48), 339, g);
                    g.drawImage(RenderLoop.glyphImages[70], 166 - textHalfWidth((short) 48), 339, 0);

                    // Same keyboard as drawNameKeyboard, drawn 10 px lower on the score
                    // background.
                    g.drawImage(RenderLoop.keyCursor, cursorX + 82 - 38, cursorY - 1 + 219 - 30 - 38, 0);

                    slideCursor();
                    break;

                case 5:
                    // The high-score table was drawn into background once by changeScreen(5).
                    g.drawImage(RenderLoop.background, 0, 0, 0);
                    break;

                case 6:
                    drawBackground(g);
                    drawControlPanel(g);
                    drawLinkMenu(g);
                    break;

                case 8:
                    g.drawImage(RenderLoop.menuBackground, 0, 0, 0);
                    if (drawFallingPanel(g, 1, 180, 219)) {
                        menuItemX[0] = 180 - (textHalfWidth((short) 3) + textHalfWidth(RenderLoop.music ? (short) 5 : (short) 6));
                        // Room for the volume digits and the percent sign: 28, 42 or 56 px for 1,
                        // 2 or 3 digits; 50% is 3 glyphs, 42 px.
                        menuItemX[1] = 180 - (textWidth((short) 4) + (RenderLoop.volume < 10 ? 28 : RenderLoop.volume < 100 ? 42 : 56)) / 2;
                        menuItemX[2] = 180 - textHalfWidth((short) 7) - 14;
                        menuItemX[3] = textCenterX((short) 37);
                        menuItemX[4] = textCenterX((short) 38);
                        menuItemX[5] = textCenterX((short) 18);
                        drawMenuSlider(g, 1, 5, 159);
                        drawTextResource((short) 3, menuItemX[0], 159, g);
                        drawTextResource(RenderLoop.music ? (short) 5 : (short) 6, menuItemX[0] + textWidth((short) 3), 159, g);
                        drawTextResource((short) 4, menuItemX[1], 179, g);
                        drawText(new StringBuffer().append("").append(RenderLoop.volume).append("%").toString(),
                                menuItemX[1] + textWidth((short) 4), 179, g);
                        drawTextResource((short) 7, menuItemX[2], 199, g);
                        drawText(RenderLoop.languageCodes[RenderLoop.langIndex],
                                menuItemX[2] + textWidth((short) 7), 199, g);
                        drawTextResource((short) 37, menuItemX[3], 219, g);
                        drawTextResource((short) 38, menuItemX[4], 239, g);
                        drawTextResource((short) 18, menuItemX[5], 259, g);
                        // The reset confirmation on slot 2 replaces the settings slider while it
                        // is open or closing.
                        if (resetChoice == -1 && panelStep[5] == 0) {
                            updateMenuSlider(1, (byte) 5);
                            break;
                        }
                        if (drawFallingPanel(g, 5, 180, 219)) {
                            menuItemX[0] = textCenterX((short) 31);
                            menuItemX[1] = textCenterX((short) 32);
                            drawMenuSlider(g, 2, 1, 219);
                            drawTextResource((short) 36, textCenterX((short) 36), 179, g);
                            drawTextResource((short) 31, menuItemX[0], 219, g);
                            drawTextResource((short) 32, menuItemX[1], 239, g);
                            updateMenuSlider(2, (byte) 1);
                        }
                    }
                    break;

                case 9:
                    g.drawImage(RenderLoop.menuBackground, 0, 0, 0);
                    if (drawFallingPanel(g, 12, 180, 219)) {
                        // After a failed download, text 26 stays with text 25 blinking; otherwise
                        // text 20 is shown while waiting.
                        if (downloadFailed) {
                            drawTextResource((short) 26, textCenterX((short) 26), 189, g);
                            if (tick / 9 % 2 == 1) {
                                drawTextResource((short) 25, textCenterX((short) 25), 229, g);
                            }
                            tick++;
                            break;
                        }
                        drawTextResource((short) 20, textCenterX((short) 20), 209, g);
                    }
                    break;

                case 10:
                    g.drawImage(RenderLoop.menuBackground, 0, 0, 0);
                    if (drawFallingPanel(g, 4, 180, 219)) {
                        // Lines are centred with x = 180 - length * 7, half of 14 px per glyph.
                        drawText(RenderLoop.appTitle, 180 - RenderLoop.appTitle.length() * 14 / 2, 99, g);
                        drawTextResource((short) 27, textCenterX((short) 27), 139, g);
                        drawText("JOHN SMITH", 180 - "JOHN SMITH".length() * 14 / 2, 159, g);
                        drawTextResource((short) 28, textCenterX((short) 28), 199, g);
                        drawText("MARK JONES", 180 - "MARK JONES".length() * 14 / 2, 219, g);
                        drawTextResource((short) 49, textCenterX((short) 49), 259, g);
                        drawText("PAUL BROWN", 180 - "PAUL BROWN".length() * 14 / 2, 279, g);
                        drawText("WWW.STUDIO.EXAMPLE", 180 - "WWW.STUDIO.EXAMPLE".length() * 14 / 2, 319, g);
                    }
                    break;

                case 11:
                    switch (initStep) {
                        case 2:
                            g.setColor(255, 255, 255);
                            g.fillRect(0, 0, 360, 360);
                            g.drawImage(RenderLoop.titleImage, 79, 79, 0);
                            break;

                        case 3:
                            g.setColor(255, 255, 255);
                            g.fillRect(0, 0, 360, 360);
                            // introY falls from 294 by 10 per paint and stops at -16, the first
                            // value not above -7.
                            if (introY > -7)
                                introY -= 10;

                            // The logo holds at y 96 until introY passes below it, then rises with
                            // introY and settles at -18.
                            g.drawImage(RenderLoop.logoIcon, 0, introY > 96 ? 96 : introY > -7 ? introY : -18, 0);

                            g.setColor(0, 0, 0);
                            g.drawRect(127, 343, 106, 14);
                            g.drawRect(128, 344, 104, 12);
                            g.setColor(154, 154, 154);
                            // The grey fill grows with loadProgress, up to 101 px inside the 104
                            // px frame.
                            g.fillRect(130, 346, loadProgress, 9);
                            break;

                        case 4:
                            g.drawImage(RenderLoop.menuBackground, 0, 0, 0);
                            if (drawFallingPanel(g, 9, 180, 219)) {
                                drawTextResource((short) 29, textCenterX((short) 29), 189, g);
                                drawText(RenderLoop.languageCodes[RenderLoop.langIndex], 166, 229, g);
                                // The side arrows bob outward by 0 to 3 px, one step every 2
                                // ticks.
                                int bob = tick / 2 % 4;
                                g.drawImage(RenderLoop.glyphImages[68], 138 - bob, 230, 0);
                                g.drawImage(RenderLoop.arrowFrames[1], bob + 208, 230, 0);
                            }
                            break;

                        case 5:
                            g.drawImage(RenderLoop.menuBackground, 0, 0, 0);
                            if (drawFallingPanel(g, 10, 180, 219)) {
                                menuItemX[0] = textCenterX((short) 31);
                                menuItemX[1] = textCenterX((short) 32);
                                drawMenuSlider(g, 2, 1, 219);
                                drawTextResource((short) 30, textCenterX((short) 30), 179, g);
                                drawTextResource((short) 31, menuItemX[0], 219, g);
                                drawTextResource((short) 32, menuItemX[1], 239, g);
                                updateMenuSlider(2, (byte) 1);
                            }
                            break;

                        case 6:
                            g.drawImage(RenderLoop.menuBackground, 0, 0, 0);
                            if (drawFallingPanel(g, 8, 180, 219))
                                drawNameKeyboard(g);
                            break;

                        default:
                            break;
                    }
                    break;

                case 12:
                    g.drawImage(RenderLoop.menuBackground, 0, 0, 0);
                    if (drawFallingPanel(g, 8, 180, 219))
                        drawNameKeyboard(g);
                    break;

                case 13:
                    g.drawImage(RenderLoop.downloadedImage, 0, 0, 0);
                    break;

                case 14:
                    g.drawImage(RenderLoop.menuBackground, 0, 0, 0);
                    if (drawFallingPanel(g, 11, 180, 219)) {
                        drawTextResource((short) 12, textCenterX((short) 12), 89, g);
                        int bob = tick / 3 % 4;
                        if (scoreOffset != 0) {
                            g.drawImage(RenderLoop.arrowFrames[2], 173, 129 - bob, 0);
                        }
                        // Arrows show only when the list can scroll that way; the lower limit
                        // matches the clamp in update.
                        if (scoreOffset != RenderLoop.textOffsets.length - 8 - 50) {
                            g.drawImage(RenderLoop.arrowFrames[3], 173, bob + 329, 0);
                        }
                        tick++;
                        // Shows seven texts starting at 50 + scoreOffset, 20 px apart.
                        for (short s = (short) (50 + scoreOffset); s < 57 + scoreOffset; s++) {
                            drawTextResource(s, textCenterX(s), 169 + (s - 50 - scoreOffset) * 20, g);
                        }
                    }
                    break;

                default:
                    break;
            }

            // screen transition mask
            if (bLoading) {
                if (fadeActive) {
                    // tmp rises 0 to 7 over frames 0 to 7 and falls 7 to 0 over frames 8 to 15.
                    // Each bar is tmp * 360 / 14 px, so at 7 the four bars are 180 px and the
                    // screen is black.
                    if (fadeCounter < 8)
                        tmp = fadeCounter % 8;
                    else
                        tmp = (15 - fadeCounter) % 8;

                    g.setColor(0, 0, 0);

                    g.fillRect(0, 0, 360, tmp * 360 / 14);
                    g.fillRect(0, 360 - tmp * 360 / 14, 360, tmp * 360 / 14);
                    g.fillRect(0, 0, tmp * 360 / 14, 360);
                    g.fillRect(360 - tmp * 360 / 14, 0, tmp * 360 / 14, 360);
                }


                // The transition closes the panel drawn last at its start, then lets the new
                // screen's panel grow from step 0 after the swap.
                if (fadeCounter == 0) {
                    panelStep[activePanel] = 5;
                    panelClosing[activePanel] = true;
                } else if (fadeCounter == 8) {
                    panelStep[activePanel] = 0;
                    panelClosing[activePanel] = false;
                }

                fadeCounter++;
                if (fadeCounter > 7) {
                    // The swap happens from frame 8, while the mask is fully closed.
                    screen = nextScreen;
                }

                // Keeps the logo visible on top of the mask across the change from the loading
                // step to the language step.
                if (initStep == 3 && fadeCounter < 8 || initStep == 4 && fadeCounter > 7) {
                    g.drawImage(RenderLoop.logoIcon, 0, introY > 96 ? 96 : introY > -7 ? introY : -18, 0);
                }

                if (fadeCounter > 15) {
                    bLoading = false;
                    fadeActive = false;
                    fadeCounter = -1;
                }

                // Intro steps advance just before the swap, and only after update has run at least
                // once since the step began (tick != 0).
                if (screen == 11 && fadeCounter == 7 && tick != 0) {
                    initStep++;
                    tick = 0;
                }
            }
        } catch (Exception e) {
            g.drawString(new StringBuffer().append("Exception:").append(line).toString(), 0, 0, 0);
        }
    }

    /**
     * Advances the current screen by one step. Each screen block returns, so one block runs per
     * call, and an exception ends the call without any other effect.
     */
    public final void update() {
        if (bPause) {
            return;
        }
        try {
            if (screen == 6) {
                // Builds the board one cell per tick in the order of dealOrder, painting into
                // the off-screen background. This takes 36 ticks.
                if (startGameCounter < 36) {
                    int cell = dealOrder[startGameCounter];
                    // A dealt cell becomes face down (state 1), so the game logic treats it as
                    // pickable.
                    cardData[cell / 6][cell % 6][1] = 1;
                    Graphics g = RenderLoop.background.getGraphics();
                    // In time attack (timeAttack != 0) the first pass paints the faces for
                    // memorising. The second pass, after bReveal, paints backs from
                    // cardBackFrames.
                    if (RenderLoop.timeAttack != 0 && !bReveal) {
                        g.drawImage(RenderLoop.pictureFrames[cardData[cell / 6][cell % 6][0] - 1], 20 + cell / 6 * 53, 20 + cell % 6 * 45, 0);
                    } else {
                        // cellRings picks one of three back frames by ring, 0 outer to 2
                        // inner, using the same cell index.
                        g.drawImage(RenderLoop.cardBackFrames[cellRings[cell]], 20 + cell / 6 * 53, 20 + cell % 6 * 45, 0);
                    }


                    startGameCounter++;
                }

                if (startGameCounter == 36) {
                    // In versus play the deal ends by moving straight to screen 0, after the link
                    // choice when linked.
                    if (RenderLoop.timeAttack == 0) {
                        // A linked game waits here for the host or join choice. linkChoice 0
                        // makes this device the host and 2 cancels back to the menu.
                        if (RenderLoop.gameMode == 2 && link == null) {
                            if (keyDelay != 0) {
                                keyDelay--;
                                return;
                            }
                            if (fireKeyPressed == 1) {
                                if (linkChoice == 2) {
                                    changeScreen((byte) 2);
                                    return;
                                }
                                link = new BoardLink(linkChoice == 0);
                                // Switches to the board without a fade; the waiting panel (7)
                                // opens while the link panel (3) closes.
                                screen = 0;
                                fireKeyPressed = 0;
                                panelClosing[3] = true;
                                panelStep[3] = 5;
                                panelClosing[7] = false;
                                return;
                            }
                            return;
                        }
                        screen = 0;
                        return;
                    }
                    // In time attack the faces stay up for the 12-second memorising countdown.
                    updateTimer();
                    if (secondsLeft < 1) {
                        // First expiry: every cell goes back to state 0 and the deal restarts.
                        // bReveal makes this second pass paint backs.
                        if (!bReveal) {
                            bReveal = true;
                            startGameCounter = 0;
                            tmp = 0;
                            while (tmp < 36) {
                                cardData[tmp / 6][tmp % 6][1] = 0;
                                tmp++;
                            }
                            return;
                        }
                        // Clears the start time so that the time attack code restarts it for
                        // elapsed-time counting.
                        timerStart = -1L;
                        // Second expiry: play moves straight to the time-attack screen with the
                        // clock at 0.
                        screen = 7;
                        bReveal = false;
                        secondsLeft = 0;
                        return;
                    }
                }
                return;
            }

            if (screen == 0) {
                // The in-game menu in versus play; the board does not move while it is open.
                if (pauseMenuOpen) {
                    if (RenderLoop.gameMode == 1) {
                        if (ownTurn == localFirst) {
                            updateTimer();
                        } else {
                            // The computer's clock is held: setting timerStart (12 - secondsLeft)
                            // seconds back keeps elapsed time under updateTimer's (13 -
                            // secondsLeft) second limit. With 7 left, timerStart is 5 s back and
                            // the limit is 6 s.
                            timerStart = System.currentTimeMillis() - (12 - secondsLeft) * 1000;
                        }
                    }
                    if (keyDelay != 0) {
                        keyDelay--;
                        return;
                    }
                    // Fire acts only with no direction held; a direction press is handled after
                    // this block.
                    if (horizontalKeyPressed == 0 && verticalKeyPressed == 0) {
                        if (fireKeyPressed == 1 && !bLoading) {
                            fireKeyPressed = 0;
                            if (pauseChoice == 1) {
                                if (link != null) {
                                    link.stopRequested = true;
                                    link.close();
                                    link = null;
                                }
                                changeScreen((byte) 2);
                                panelClosing[7] = true;
                                panelStep[7] = 5;
                            } else {
                                pauseMenuOpen = false;
                            }
                            panelClosing[activePanel] = true;
                            panelStep[activePanel] = 5;
                        }
                        return;
                    }
                    // keyDelay is a key-repeat delay: 6 ticks must pass before the next choice
                    // is read.
                    pauseChoice = (byte) (pauseChoice++ % 2);
                    keyDelay = 6;
                    return;
                }

                // Linked play waits for the connection; every update returns here until
                // link.connected is set.
                if (RenderLoop.gameMode == 2) {
                    waitCounter++;
                    // The waiting panel (7) closes once the link is connected, and opens again
                    // with the link's message when the link fails.
                    if (!link.connected) {
                        panelClosing[7] = false;
                        return;
                    }
                    if (!panelClosing[7]) {
                        panelClosing[7] = true;
                        panelStep[7] = 5;
                    }
                    // The host sends the 36 picture ids and its name, then reads the guest's name.
                    // The guest reads in the same order and answers with its name, so each send
                    // meets a matching receive.
                    if (link.isHost) {
                        localFirst = true;
                        if (!boardExchanged) {
                            byte[] board = new byte[36];
                            tmp = 0;
                            while (tmp < 36) {
                                board[tmp] = cardData[tmp / 6][tmp % 6][0];
                                tmp++;
                            }
                            link.send(board);

                            // Names travel as 8 bytes padded with spaces; the receiver trims them.
                            byte[] nameBuf = "        ".getBytes();
                            byte[] nameBytes = playerName.getBytes();
                            tmp = 0;
                            while (tmp < nameBytes.length) {
                                nameBuf[tmp] = nameBytes[tmp];
                                tmp++;
                            }
                            link.send(nameBuf);

                            byte[] opponentBuf = new byte[8];
                            link.receive(opponentBuf);
                            opponentName = new String(opponentBuf).trim();
                            boardExchanged = true;
                        }
                    } else {
                        // The guest starts as the side whose turn is not local when ownTurn is
                        // true. The host is the side that plays while ownTurn == localFirst.
                        localFirst = false;
                        if (!boardExchanged) {
                            byte[] board = new byte[36];
                            link.receive(board);
                            for (int cell = 0; cell < 36; cell++) {
                                cardData[cell / 6][cell % 6][0] = board[cell];
                            }

                            byte[] opponentBuf = new byte[8];
                            link.receive(opponentBuf);
                            opponentName = new String(opponentBuf).trim();

                            byte[] nameBuf = "        ".getBytes();
                            byte[] nameBytes = playerName.getBytes();
                            tmp = 0;
                            while (tmp < nameBytes.length) {
                                nameBuf[tmp] = nameBytes[tmp];
                                tmp++;
                            }
                            link.send(nameBuf);

                            boardExchanged = true;
                        }
                    }

                    // Only the side whose turn it is sends, and only when time, status or cursor
                    // position changed; the other side polls and copies them.
                    if (ownTurn == localFirst) {
                        if (secondsLeft != sentRemainingTime || statusCode == 1 || cursorX != sentCursorX || cursorY != sentCursorY) {
                            // time, status and the packed cursor position and motion
                            syncPacket[0] = (byte) secondsLeft;
                            syncPacket[1] = statusCode;
                            // Packs the cursor for the other device: the high nibble holds
                            // cursorColumn (0..5), the low nibble the 1-based step into
                            // slidePercentsX while the cursor slides (0 when it is still), and bit
                            // 7 is set when cursorMoveX is negative. For example, cursorColumn 3,
                            // step 2 and cursorMoveX -1 give 48 + 2 + 128 = 178, which is sent as
                            // the byte -78.
                            syncPacket[2] = (byte) ((cursorColumn << 4) + slideStepX * (cursorMoveX == 0 ? 0 : 1) + (cursorMoveX < 0 ? 128 : 0));
                            // Same packing as byte 2, for the vertical axis: cursorRow, the
                            // slidePercentsY step, and bit 7 when cursorMoveY is negative.
                            syncPacket[3] = (byte) ((cursorRow << 4) + slideStepY * (cursorMoveY == 0 ? 0 : 1) + (cursorMoveY < 0 ? 128 : 0));

                            // Remembers what was sent, so an unchanged state sends nothing on the
                            // next update.
                            sentRemainingTime = (byte) secondsLeft;
                            statusCode = 0;

                            link.send(syncPacket);

                            sentCursorX = cursorX;
                            sentCursorY = cursorY;
                        }
                    } else if (link.poll(syncPacket) == 1) {
                        // The remote pick is replayed locally through fireQueued, so both boards
                        // flip the same card.
                        secondsLeft = syncPacket[0];
                        fireQueued = syncPacket[1];

                        tmp = (syncPacket[2] & 0x7f) % 16;
                        // Unpacks the cursor packed above. Masking with 0x7f drops the sign
                        // bit, the low nibble selects the slide step and the high nibble the cell.
                        // A packet that is still negative means the sender had cursorMoveX < 0, so
                        // the offset is added. For example, -78 gives 50, which is cell 3 at step
                        // 2: 3 * 53 + 50 * 53 / 100 = 159 + 26 = 185.
                        cursorX = ((syncPacket[2] & 0x7f) >> 4) * 53 + (tmp > 0 ? slidePercentsX[tmp - 1] * (syncPacket[2] > -1 ? -1 : 1) * 53 / 100 : 0);

                        tmp = (syncPacket[3] & 0x7f) % 16;
                        // Vertical counterpart of the cursorX line, with cells 45 px high instead
                        // of 53 px wide.
                        cursorY = ((syncPacket[3] & 0x7f) >> 4) * 45 + (tmp > 0 ? slidePercentsY[tmp - 1] * (syncPacket[3] > -1 ? -1 : 1) * 45 / 100 : 0);
                    }
                }

                // After 16 updates the pair becomes state 2, the clock restarts at 12 and the
                // mover scores. bTurnEnd stays clear, so the same side moves again.
                if (bMatch) {
                    if (matchStep < 15) {
                        matchStep++;
                    } else {
                        matchStep = 0;
                        bMatch = false;

                        cardData[pickedCells[0] / 6][pickedCells[0] % 6][1] = 2;
                        cardData[pickedCells[1] / 6][pickedCells[1] % 6][1] = 2;

                        secondsLeft = 12;
                        timerStart = -1L;
                        if (ownTurn) {
                            ownScore++;
                        } else {
                            rivalScore++;
                        }
                    }
                }

                // Counted on each update so that the end of the game is seen on the update after
                // the last match completes.
                pairedCount = 0;
                tmp = 0;
                while (tmp < 36) {
                    if (cardData[tmp / 6][tmp % 6][1] == 2) {
                        pairedCount++;
                    }
                    tmp++;
                }

                updateTimer();
                // Nothing else moves while a card flips.
                if (bHide || bReveal) {
                    return;
                }

                if (secondsLeft < 1 && !bTurnEnd) {
                    // time ran out: end the turn
                    secondsLeft = 0;
                    // With one card open, the empty second slot (-1) sends the turn into the
                    // closing delay; with none open both slots are cleared. The match test needs
                    // both slots, so the closing steps below run and end the turn.
                    if (selectedCard == 1) {
                        pickedCells[1] = -1;
                        selectedCard = 2;
                    } else if (selectedCard == 0 && !bMatch) {
                        pickedCells[0] = -1;
                        pickedCells[1] = -1;
                        selectedCard = 2;
                    }
                    cursorMoveX = 0;
                    cursorMoveY = 0;
                } else if (selectedCard == 0) {
                    cursorBlinkStep = -1;
                    // Hand-over: the other side gets a fresh 12 seconds, the cursor returns to
                    // cell 0 and all held and queued input is cleared.
                    if (bTurnEnd) {
                        cursorX = 0;
                        cursorY = 0;
                        ownTurn = !ownTurn;
                        bTurnEnd = false;
                        secondsLeft = 12;
                        timerStart = -1L;
                        horizontalKeyPressed = 0;
                        verticalKeyPressed = 0;
                        fireKeyPressed = 0;
                        horizontalQueued = 0;
                        verticalQueued = 0;
                        fireQueued = 0;
                        cursorColumn = 0;
                        cursorRow = 0;
                        turnAnimCounter = 0;
                    }
                }

                // After two picks the pair is checked once; a match starts the blink and the
                // stars.
                if (selectedCard > 1) {
                    if (pickedCells[0] != -1 && pickedCells[1] != -1
                            && cardData[pickedCells[0] / 6][pickedCells[0] % 6][0] == cardData[pickedCells[1] / 6][pickedCells[1] % 6][0]) {
                        bMatch = true;
                        selectedCard = 0;
                        starCounter = 0;

                        // Draws the game background straight into the off-screen buffer inside each
                        // cell's clip, so the matched cells stay permanently painted over.
                        Graphics g = RenderLoop.background.getGraphics();

                        g.setClip(20 + pickedCells[0] / 6 * 53, 20 + pickedCells[0] % 6 * 45, 53, 45);
                        g.drawImage(RenderLoop.gameBackground, 0, 0, 0);

                        g.setClip(20 + pickedCells[1] / 6 * 53, 20 + pickedCells[1] % 6 * 45, 53, 45);
                        g.drawImage(RenderLoop.gameBackground, 0, 0, 0);
                    } else {
                        // A mismatch keeps both cards visible while selectedCard counts from 3 to
                        // 20.
                        selectedCard++;

                        if (cursorBlinkStep == -1) {
                            cursorBlinkStep = 0;
                        }

                        // Using selectedCard - 21 selects pickedCells[0] on step 21 and
                        // pickedCells[1] on step 22, so the two cards close one after the other.
                        if (selectedCard > 20) {
                            bHide = true;
                            bHideCard = true;

                            selectedCell = pickedCells[selectedCard - 21];
                            if (selectedCard == 22) {
                                selectedCard = 0;
                                // bTurnEnd is consumed above once no card is open, which
                                // hands the turn over and resets the cursor and all queued input.
                                bTurnEnd = true;
                                timerStart = -1L;
                            }
                        }
                    }
                }

                // Picks the result text: 39, 40 or 41 for win, loss or draw as seen from this
                // device. In a linked game localFirst flips the comparison, because the guest's
                // own score is rivalScore.
                if (pairedCount == 36) {
                    // The result screen switches at once, and for versus play the message and its
                    // letter motion are set up here.
                    changeScreen((byte) 1);
                    if (RenderLoop.gameMode != 3) {
                        if (RenderLoop.gameMode == 1) {
                            if (ownScore > rivalScore) {
                                tmp2 = 39;
                                fireworksActive = true;
                            } else if (ownScore < rivalScore) {
                                tmp2 = 40;
                            } else {
                                tmp2 = 41;
                            }
                        } else if (RenderLoop.gameMode == 2) {
                            if (ownScore > rivalScore && localFirst || ownScore < rivalScore && !localFirst) {
                                tmp2 = 39;
                                fireworksActive = true;
                            } else if (ownScore < rivalScore && localFirst || ownScore > rivalScore && !localFirst) {
                                tmp2 = 40;
                            } else {
                                tmp2 = 41;
                            }
                        }

                        // Copies the chosen text out of the shared text buffer. textOffsets[n]
                        // .. textOffsets[n + 1] is the byte range of text n.
                        resultText = new byte[RenderLoop.textOffsets[tmp2 + 1] - RenderLoop.textOffsets[tmp2]];
                        letterMotion = new int[resultText.length][2];
                        int index = 0;
                        tmp = RenderLoop.textOffsets[tmp2];
                        while (tmp < RenderLoop.textOffsets[tmp2 + 1]) {
                            resultText[index] = RenderLoop.textGlyphs[tmp];
                            // Each letter starts at y -20 with a speed equal to its index, so
                            // letters further right fall faster.
                            letterMotion[index][0] = -20;
                            letterMotion[index][1] = index;
                            tmp++;
                            index++;
                        }
                        resultTextActive = true;
                    }
                    return;
                }

                // Opponent logic for gameMode 1. It runs only while neither a turn end nor a
                // match animation is pending.
                if (RenderLoop.gameMode == 1 && ownTurn != localFirst && !bTurnEnd && !bMatch) {
                    // computer opponent: pick a target cell, prefer a remembered pair
                    if (targetCell == -1 && selectedCard < 2) {
                        rememberedPicture = findRememberedPicture();
                        if (rememberedPicture == -1) {
                            // A random face-down cell that is not remembered; the loop retries
                            // until one is found.
                            targetCell = (byte) Math.abs(RenderLoop.rng.nextInt() % 36);
                            while (!(cardData[targetCell / 6][targetCell % 6][1] == 1
                                    && cardData[targetCell / 6][targetCell % 6][2] <= 0)) {
                                targetCell = (byte) Math.abs(RenderLoop.rng.nextInt() % 36);
                            }
                        } else {
                            // findRememberedPicture returns a picture id, not a cell, so this
                            // looks up the first remembered face-down cell showing that picture.
                            for (byte cell = 0; cell < 36; cell++) {
                                if (cardData[cell / 6][cell % 6][1] == 1 && cardData[cell / 6][cell % 6][2] > 0
                                        && cardData[cell / 6][cell % 6][0] == rememberedPicture) {
                                    targetCell = cell;
                                    break;
                                }
                            }
                        }
                    }
                    // The opponent moves one cell per step and only while the cursor is at rest.
                    // It finishes the horizontal axis (cursorColumn) first, then the vertical one,
                    // then fires.
                    if (cursorMoveY == 0 && cursorMoveX == 0) {
                        if (targetCell / 6 > cursorColumn) {
                            horizontalQueued = 1;
                        } else if (targetCell / 6 < cursorColumn) {
                            horizontalQueued = -1;
                        } else {
                            horizontalQueued = 0;
                            if (targetCell % 6 > cursorRow) {
                                // verticalQueued has the same sign sense as verticalKeyPressed,
                                // where +1 moves to a smaller cursorRow.
                                verticalQueued = -1;
                            } else if (targetCell % 6 < cursorRow) {
                                verticalQueued = 1;
                            } else {
                                verticalQueued = 0;
                                fireQueued = 1;
                                targetCell = -1;
                            }
                        }
                    } else {
                        // While the cursor slides, the queued input is cleared, so each queued
                        // step moves one cell.
                        horizontalQueued = 0;
                        verticalQueued = 0;
                        fireQueued = 0;
                    }
                } else if (RenderLoop.gameMode == 2 && ownTurn != localFirst && !bTurnEnd && !bMatch && selectedCard < 2
                        && targetCell != -1) {
                    // Same walk as the computer opponent, used in linked play when targetCell is
                    // set.
                    if (cursorMoveY == 0 && cursorMoveX == 0) {
                        if (targetCell / 6 > cursorColumn) {
                            horizontalQueued = 1;
                        } else if (targetCell / 6 < cursorColumn) {
                            horizontalQueued = -1;
                        } else {
                            horizontalQueued = 0;
                            if (targetCell % 6 > cursorRow) {
                                verticalQueued = -1;
                            } else if (targetCell % 6 < cursorRow) {
                                verticalQueued = 1;
                            } else {
                                verticalQueued = 0;
                                fireQueued = 1;
                                targetCell = -1;
                            }
                        }
                    } else {
                        horizontalQueued = 0;
                        verticalQueued = 0;
                        fireQueued = 0;
                    }
                }

                // Selects the input source for this update: the keys for the local mover, the
                // queued flags otherwise.
                if (ownTurn == localFirst) {
                    horizontalPressed = horizontalKeyPressed;
                    verticalPressed = verticalKeyPressed;
                    firePressed = fireKeyPressed;
                } else {
                    horizontalPressed = horizontalQueued;
                    verticalPressed = verticalQueued;
                    firePressed = fireQueued;
                }

                // A card can be picked only when the cursor is at rest on a face-down cell, fewer
                // than two cards are open, the turn timer has started and no match is animating.
                // cardData is indexed [cursorColumn][cursorRow].
                if (firePressed == 1 && cursorMoveY == 0 && cursorMoveX == 0 && cardData[cursorColumn][cursorRow][1] == 1
                        && selectedCard < 2 && timerStart != -1L && !bMatch) {
                    // cell = cursorColumn * 6 + cursorRow. For example, cursorColumn 2 and
                    // cursorRow 4 give 16, the same index that paint decodes with /6 and %6.
                    selectedCell = pickedCells[selectedCard] = (byte) (cursorColumn * 6 + cursorRow);
                    bHide = true;
                    bHideCard = false;
                    selectedCard++;

                    // Memory for the computer opponent: the picked cell gets memorySize, then every
                    // counter drops by one. A card is forgotten after memorySize - 1 later picks.
                    cardData[cursorColumn][cursorRow][2] = RenderLoop.memorySize;

                    // Marks the pick for the next sync packet, so the other device replays it.
                    if (RenderLoop.gameMode == 2 && ownTurn == localFirst && !bTurnEnd) {
                        statusCode = 1;
                    }
                    for (int cell = 0; cell < 36; cell++) {
                        if (cardData[cell / 6][cell % 6][2] > 0) {
                            cardData[cell / 6][cell % 6][2]--;
                        }
                    }
                }

                // The cursor moves only when it is not blinking after a mismatch.
                if (cursorBlinkStep == -1) {
                    // For example, moving up from row 2 (cursorY 90) to row 1 goes 79, 68, 57, 45:
                    // each step snaps back to 90, then subtracts 11, 22, 33 and 45.
                    if (cursorMoveY != 0 && cursorY != (cursorRow - cursorMoveY) * 45) {
                        // The first term snaps cursorY back onto the cell grid, then a growing
                        // share of a 45 px cell (25%, 50%, 75%, 100% from slidePercentsY) is added
                        // toward the target.
                        cursorY -= (cursorMoveY < 0 ? cursorY % 45 : -(45 - cursorY % 45) % 45) + slidePercentsY[slideStepY] * 45 / 100 * cursorMoveY;
                        slideStepY++;
                        if (slideStepY > slidePercentsY.length) {
                            slideStepY = 0;
                        }
                    } else {
                        slideStepY = 0;
                        cursorMoveY = 0;
                        cursorRow = (byte) (cursorY / 45);
                        // verticalPressed +1 moves toward a smaller cursorRow. The move starts only
                        // if the target stays within rows 0..5.
                        if (cursorRow - verticalPressed >= 0 && cursorRow - verticalPressed <= 5) {
                            cursorMoveY = verticalPressed;
                        }
                    }
                    // Moving right from column 0 (cursorMoveX -1) goes 13, 26, 39, 53, reaching (0
                    // + 1) * 53 after four steps.
                    if (cursorMoveX != 0 && cursorX != (cursorColumn - cursorMoveX) * 53) {
                        cursorX -= (cursorMoveX < 0 ? cursorX % 53 : -(53 - cursorX % 53) % 53) + slidePercentsX[slideStepX] * 53 / 100 * cursorMoveX;
                        slideStepX++;
                        if (slideStepX > slidePercentsX.length) {
                            slideStepX = 0;
                        }
                        // The rest of the update waits until the horizontal slide completes.
                        return;
                    }
                    slideStepX = 0;
                    cursorMoveX = 0;
                    // The column is taken from the pixel position once a slide completes. For
                    // example, cursorX 159 gives 159 / 53 = 3.
                    cursorColumn = (byte) (cursorX / 53);
                    if (cursorColumn + horizontalPressed >= 0 && cursorColumn + horizontalPressed <= 5) {
                        // The sign is inverted because cursorX -= ... * cursorMoveX, so a negative
                        // step moves right.
                        cursorMoveX = (byte) -horizontalPressed;
                    }
                }
                return;
            }

            if (screen == 2) {
                if (keyDelay != 0) {
                    keyDelay--;
                    return;
                }

                // Fire on item 0 exits. The dialog opens on item 1 (menuSlide[3] = 20), so a plain
                // fire closes it.
                if (exitMenu) {
                    if (fireKeyPressed == 1) {
                        if (menuIndex[3] == 0) {
                            Pairs.exit();
                        } else {
                            exitMenu = false;
                            fireKeyPressed = 0;
                            panelClosing[2] = true;
                            panelStep[2] = 5;
                        }
                    }
                } else if (fireKeyPressed == 1 && !bLoading && menuDirection[0] == 0) {
                    // Fire is read only while the main menu bar is at rest (menuDirection[0] ==
                    // 0).
                    if (menuIndex[0] == 0) {
                        if (RenderLoop.gameMode == 3) {
                            RenderLoop.timeAttack = 1;
                            panelClosing[14] = false;
                            panelStep[14] = 0;
                        } else {
                            RenderLoop.timeAttack = 0;
                        }
                        // changeScreen(6) clears localFirst, so it is set again after the call.
                        changeScreen((byte) 6);
                        if (RenderLoop.gameMode != 2) {
                            localFirst = true;
                        } else {
                            // The link menu opens on the last link choice, except that a previous
                            // back choice (2) reopens on host.
                            if (linkChoice == 2) {
                                linkChoice = 0;
                            }
                            menuSlide[2] = linkChoice * 20;
                        }
                    } else if (menuIndex[0] == 7) {
                        keyDelay = 3;
                        exitMenu = true;
                        menuSlide[3] = 20;
                        fireKeyPressed = 0;
                        panelClosing[2] = false;
                    } else if (menuIndex[0] == 1) {
                        // Mode changes wait 6 updates, so a held fire steps slowly through the
                        // modes.
                        keyDelay = 6;
                        // Cycles the game mode through 1..modeTextIds.length, skipping 2 when
                        // Bluetooth is absent.
                        RenderLoop.gameMode++;
                        if (!RenderLoop.bluetoothAvailable && RenderLoop.gameMode == 2) {
                            RenderLoop.gameMode++;
                        }
                        if (RenderLoop.gameMode > RenderLoop.modeTextIds.length) {
                            RenderLoop.gameMode = 1;
                        }
                    } else if (menuIndex[0] == 3) {
                        changeScreen((byte) 5);
                    } else if (menuIndex[0] == 6) {
                        changeScreen((byte) 10);
                    } else if (menuIndex[0] == -7) {
                        if (RenderLoop.downloadedImage != null) {
                            changeScreen((byte) 13);
                        } else {
                            downloadFailed = false;
                            changeScreen((byte) 9);
                        }
                    } else if (menuIndex[0] == 4) {
                        menuSlide[1] = 0;
                        menuIndex[1] = 0;
                        changeScreen((byte) 8);
                    } else if (menuIndex[0] == 5) {
                        scoreOffset = 0;
                        changeScreen((byte) 14);
                    }
                }

                // The shown value is memorySize - 1, from 2 to 36. One step past either end wraps:
                // 38 becomes 3 and 2 becomes 37.
                if (menuIndex[0] == 2 && horizontalKeyPressed != 0) {
                    RenderLoop.memorySize += horizontalKeyPressed;
                    keyDelay = 3;
                    if (RenderLoop.memorySize == 38) {
                        RenderLoop.memorySize = 3;
                    }
                    if (RenderLoop.memorySize == 2) {
                        RenderLoop.memorySize = 37;
                        return;
                    }
                }
                return;
            }

            if (screen == 8) {
                if (keyDelay != 0) {
                    keyDelay--;
                    return;
                }
                // Item 0 resets the table to the defaults; any other item just closes the dialog.
                if (resetChoice != -1) {
                    if (fireKeyPressed == 1 && !bLoading) {
                        if (menuIndex[2] == 0) {
                            initScoreTable();
                        }
                        resetChoice = -1;
                        fireKeyPressed = 0;
                        panelClosing[5] = true;
                        panelStep[5] = 5;
                    }
                } else if (fireKeyPressed == 1 && !bLoading && menuDirection[1] == 0) {
                    // Settings items: 0 music, 1 volume, 2 language, 3 name, 4 score reset, 5
                    // back.
                    if (menuIndex[1] == 0) {
                        RenderLoop.music = !RenderLoop.music;
                        keyDelay = 6;
                        if (!RenderLoop.music) {
                            // Turning music off releases the player's resources; turning it on
                            // builds a new player.
                            midiPlayer.deallocate();
                        } else {
                            playMusic("1.mid");
                        }
                    } else if (menuIndex[1] == 2) {
                        keyDelay = 6;
                        if (++RenderLoop.langIndex == RenderLoop.languageCodes.length) {
                            RenderLoop.langIndex = 0;
                        }
                        loadTexts();
                    } else if (menuIndex[1] == 5) {
                        changeScreen((byte) 2);
                    } else if (menuIndex[1] == 3) {
                        // The name editor shows one dot per free character, so a 4-letter name
                        // gets 4 dots.
                        namePostfix = "........".substring(playerName.length());
                        placeNameCursor();
                        changeScreen((byte) 12);
                    } else if (menuIndex[1] == 4) {
                        // The confirmation opens on item 1, so a plain fire keeps the scores.
                        resetChoice = 1;
                        menuSlide[2] = resetChoice * 20;
                        keyDelay = 3;
                        fireKeyPressed = 0;
                        panelClosing[5] = false;
                    }
                }
                // Volume moves in steps of 5 and stays within 0 to 100.
                if (menuIndex[1] == 1 && horizontalKeyPressed != 0 && RenderLoop.volume + horizontalKeyPressed * 5 >= 0
                        && RenderLoop.volume + horizontalKeyPressed * 5 <= 100) {
                    RenderLoop.volume += horizontalKeyPressed * 5;
                    keyDelay = 3;
                    volumeControl.setLevel(RenderLoop.volume);
                    return;
                }
                return;
            }

            if (screen == 1) {
                int qualified = 0;
                // After 30 updates each one moves up to 5 seconds (5 points each), then up to 5
                // misses (10 points each), into points, so the summary visibly counts up. Fire
                // continues only once both are 0.
                if (tick > 30) {
                    // count the remaining time and misses into the result, then continue
                    if (sentRemainingTime > 5) {
                        sentRemainingTime -= 5;
                        points += 25;
                    } else if (sentRemainingTime > 0) {
                        sentRemainingTime--;
                        points += 5;
                    } else if (missCount > 5) {
                        missCount -= 5;
                        points += 50;
                    } else if (missCount > 0) {
                        missCount--;
                        points += 10;
                    } else if (fireKeyPressed == 1) {
                        if (RenderLoop.timeAttack == 1) {
                            // A score qualifies at the first rank whose stored score is higher.
                            // 1250 against the default table goes to rank 3 (001300). Setting rank
                            // to hiscore.length ends the loop.
                            for (int rank = 0; rank < hiscore.length; rank++) {
                                if (points < Integer.parseInt(hiscore[rank][1])) {
                                    qualified = 1;
                                    scoreOffset = rank;
                                    rank = hiscore.length;
                                }
                            }
                            if (qualified != 0) {
                                changeScreen((byte) 4);
                            } else {
                                changeScreen((byte) 5);
                            }
                        } else {
                            changeScreen((byte) 2);
                        }
                    }
                }
                tick++;
                return;
            }

            // Screens that only wait for fire before returning to the main menu.
            if (screen == 5 || screen == 10 || screen == 13) {
                if (fireKeyPressed == 1 && !bLoading) {
                    changeScreen((byte) 2);
                }
                return;
            }

            if (screen == 11) {
                if (!bLoading) {
                    // The intro advances through initStep. Each changeScreen(11) runs a fade, and
                    // paint raises initStep halfway through it.
                    if (initStep == 0) {
                        changeScreen((byte) 11);
                    } else if (initStep == 1) {
                        changeScreen((byte) 11);
                    } else if (initStep == 2) {
                        // The logo and the menu background load before the loading step, which
                        // needs them.
                        RenderLoop.logoIcon = Image.createImage("/e.png");
                        RenderLoop.menuBackground = Image.createImage("/a.png");
                        changeScreen((byte) 11);
                    } else if (initStep == 3) {
                        // loadImageStep runs for ticks 0 to 11; the switch to the language step
                        // comes at tick 26.
                        if (tick < 12) {
                            loadImageStep();
                        }
                        if (tick == 26) {
                            changeScreen((byte) 11);
                        }
                    } else if (initStep == 4) {
                        if (keyDelay != 0) {
                            keyDelay--;
                        } else {
                            // Either axis cycles the language, and the texts reload at once so the
                            // panel shows the new language.
                            if (horizontalKeyPressed != 0 || verticalKeyPressed != 0) {
                                keyDelay = 6;
                                if (horizontalKeyPressed != 0) {
                                    RenderLoop.langIndex += horizontalKeyPressed;
                                } else if (verticalKeyPressed != 0) {
                                    RenderLoop.langIndex += verticalKeyPressed;
                                }

                                // Wraps in both directions over languageCodes.
                                if (RenderLoop.langIndex < 0)
                                    RenderLoop.langIndex = (byte) (RenderLoop.languageCodes.length - 1);
                                if (RenderLoop.langIndex == RenderLoop.languageCodes.length) {
                                    RenderLoop.langIndex = 0;
                                }
                                loadTexts();
                            }
                            if (fireKeyPressed == 1) {
                                namePostfix = "........".substring(playerName.length());
                                // The music dialog opens on item 0 when music is on and on item 1
                                // when it is off.
                                menuSlide[2] = RenderLoop.music ? 0 : 20;
                                placeNameCursor();
                                changeScreen((byte) 11);
                            }
                        }
                    } else if (initStep == 5) {
                        if (keyDelay != 0) {
                            keyDelay--;
                        } else {
                            // Music follows the dialog's highlighted item directly: item 0 turns
                            // it on.
                            RenderLoop.music = menuIndex[2] == 0;

                            if (fireKeyPressed == 1) {
                                // The default name leads to name entry; any other name goes
                                // straight to the main menu.
                                if ("PLAYER1".equals(playerName))
                                    changeScreen((byte) 11);
                                else
                                    changeScreen((byte) 2);
                            }
                        }
                    } else if (initStep == 6) {
                        handleNameInput();
                    }
                    tick++;
                }

                return;
            }

            if (screen == 9) {
                // Tries once per visit, since downloadFailed stops retries until the main menu
                // clears it. The request carries the current language code and the 360 x 360
                // screen size, and the reply is decoded straight into an image.
                if (RenderLoop.downloadedImage == null && !bLoading && !downloadFailed) {
                    StreamConnection httpConnection = null;
                    InputStream imageStream = null;
                    try {
                        httpConnection = (StreamConnection) Connector.open(new StringBuffer()
                                .append("http://studio.example/pairs_adv.php?l=").append(RenderLoop.languageCodes[RenderLoop.langIndex])
                                .append("&r=").append(360).append("x").append(360).toString());
                        imageStream = httpConnection.openInputStream();
                        RenderLoop.downloadedImage = Image.createImage(imageStream);
                        changeScreen((byte) 13);
                    } catch (Exception e) {
                        downloadFailed = true;
                    } finally {
                        if (httpConnection != null) {
                            try {
                                if (imageStream != null) {
                                    imageStream.close();
                                }
                                httpConnection.close();
                            } catch (Exception e) {
                                downloadFailed = true;
                            }
                        }
                    }
                }
                if (fireKeyPressed == 1 && !bLoading) {
                    changeScreen((byte) 2);
                }
                return;
            }

            if (screen == 14) {
                if (keyDelay != 0) {
                    keyDelay--;
                    return;
                }

                if (fireKeyPressed == 1 && !bLoading) {
                    changeScreen((byte) 2);
                }
                // Up moves back one text per press, with a 1-update delay between steps.
                if (verticalKeyPressed != 0) {
                    scoreOffset -= verticalKeyPressed;
                    keyDelay = 1;
                }
                if (scoreOffset < 0) {
                    scoreOffset = 0;
                }
                // With N separators the texts are 0 to N - 2. The highest offset N - 58 shows
                // texts up to 56 + N - 58 = N - 2, the last one.
                if (scoreOffset + 50 > RenderLoop.textOffsets.length - 8) {
                    scoreOffset = RenderLoop.textOffsets.length - 8 - 50;
                }
                return;
            }

            if (screen == 4) {
                if (keyDelay != 0) {
                    keyDelay--;
                    return;
                }
                if (fireKeyPressed == 1) {
                    // Same key numbering as handleNameInput, pos = row * 8 + column; the confirm
                    // row writes the high score.
                    byte[] pos = new byte[]{(byte) ((cursorRow << 3) + cursorColumn)};
                    if (pos[0] > 31) {
                        // Rows from the new rank down move one place lower, and the last row drops
                        // out.
                        for (int rank = 9; rank > scoreOffset; rank--) {
                            hiscore[rank][0] = hiscore[rank - 1][0];
                            hiscore[rank][1] = hiscore[rank - 1][1];
                        }

                        // The name is padded with spaces to 8 characters so rows line up in the
                        // table.
                        hiscore[scoreOffset][0] = new StringBuffer().append(inputName).append("        ".substring(inputName.length())).toString();
                        hiscore[scoreOffset][1] = scoreStr;

                        changeScreen((byte) 5);
                        return;
                    }
                    // Key 31 deletes the last character and gives back one dot.
                    if (pos[0] == 31) {
                        if (inputName.length() > 0) {
                            inputName = inputName.substring(0, inputName.length() - 1);
                            namePostfix = new StringBuffer().append(namePostfix).append(".").toString();
                            keyDelay = 6;
                        }
                        return;
                    }
                    if (inputName.length() < 8) {
                        if (pos[0] == 29) {
                            inputName = new StringBuffer().append(inputName).append("!").toString();
                        } else if (pos[0] == 28) {
                            inputName = new StringBuffer().append(inputName).append("$").toString();
                        } else if (pos[0] == 27) {
                            inputName = new StringBuffer().append(inputName).append("-").toString();
                        } else if (pos[0] == 26) {
                            inputName = new StringBuffer().append(inputName).append("+").toString();
                        } else if (pos[0] == 30) {
                            inputName = new StringBuffer().append(inputName).append("*").toString();
                        } else {
                            // Letters are pos + 65, so key 10 in row 1 gives K.
                            pos[0] += 65;
                            inputName = new StringBuffer().append(inputName).append(new String(pos)).toString();
                        }
                        namePostfix = namePostfix.substring(0, namePostfix.length() - 1);
                        keyDelay = 6;
                    }
                }
                return;
            }

            if (screen == 12) {
                handleNameInput();
                return;
            }

            if (screen != 7) {
                return;
            }

            // time attack game
            if (pauseMenuOpen) {
                if (keyDelay != 0) {
                    keyDelay--;
                    return;
                }
                if (horizontalKeyPressed == 0 && verticalKeyPressed == 0) {
                    if (fireKeyPressed == 1 && !bLoading) {
                        fireKeyPressed = 0;
                        if (pauseChoice == 1) {
                            changeScreen((byte) 2);
                        } else {
                            pauseMenuOpen = false;
                        }
                        panelClosing[activePanel] = true;
                        panelStep[activePanel] = 5;
                    }
                    return;
                }
                pauseChoice = (byte) (pauseChoice++ % 2);
                keyDelay = 6;
                return;
            }

            // In time attack a match only adds to ownScore; the clock keeps running.
            if (bMatch) {
                if (matchStep < 15) {
                    matchStep++;
                } else {
                    matchStep = 0;
                    bMatch = false;
                    cardData[pickedCells[0] / 6][pickedCells[0] % 6][1] = 2;
                    cardData[pickedCells[1] / 6][pickedCells[1] % 6][1] = 2;
                    ownScore++;
                }
            }

            pairedCount = 0;
            tmp = 0;
            while (tmp < 36) {
                if (cardData[tmp / 6][tmp % 6][1] == 2) {
                    pairedCount++;
                }
                tmp++;
            }

            // secondsLeft counts up from timerStart here, as elapsed seconds.
            if (timerStart == -1L) {
                timerStart = System.currentTimeMillis();
            }
            secondsLeft = (int) ((System.currentTimeMillis() - timerStart) / 1000L);
            if (bHide || bReveal) {
                return;
            }
            if (selectedCard == 0) {
                cursorBlinkStep = -1;
            }
            // Same pair check as versus play, but a match does not reset the clock.
            if (selectedCard > 1) {
                if (pickedCells[0] != -1 && pickedCells[1] != -1
                        && cardData[pickedCells[0] / 6][pickedCells[0] % 6][0] == cardData[pickedCells[1] / 6][pickedCells[1] % 6][0]) {
                    bMatch = true;
                    selectedCard = 0;
                    starCounter = 0;

                    Graphics g = RenderLoop.background.getGraphics();

                    g.setClip(20 + pickedCells[0] / 6 * 53, 20 + pickedCells[0] % 6 * 45, 53, 45);
                    g.drawImage(RenderLoop.gameBackground, 0, 0, 0);

                    g.setClip(20 + pickedCells[1] / 6 * 53, 20 + pickedCells[1] % 6 * 45, 53, 45);
                    g.drawImage(RenderLoop.gameBackground, 0, 0, 0);
                } else {
                    selectedCard++;
                    if (cursorBlinkStep == -1) {
                        cursorBlinkStep = 0;
                    }
                    if (selectedCard > 20) {
                        bHide = true;
                        bHideCard = true;
                        selectedCell = pickedCells[selectedCard - 21];
                        // A missed pair in time attack adds to rivalScore, which becomes
                        // missCount at the end of the game.
                        if (selectedCard == 22) {
                            selectedCard = 0;
                            rivalScore++;
                            turnAnimCounter = 0;
                        }
                    }
                }
            }
            // Same pick and cursor rules as versus play, with the keys as the only input.
            if (pairedCount != 36) {
                horizontalPressed = horizontalKeyPressed;
                verticalPressed = verticalKeyPressed;
                firePressed = fireKeyPressed;
                if (firePressed == 1 && cursorMoveY == 0 && cursorMoveX == 0 && cardData[cursorColumn][cursorRow][1] == 1
                        && selectedCard < 2 && timerStart != -1L && !bMatch) {
                    selectedCell = pickedCells[selectedCard] = (byte) (cursorColumn * 6 + cursorRow);
                    bHide = true;
                    bHideCard = false;
                    selectedCard++;
                    cardData[cursorColumn][cursorRow][2] = RenderLoop.memorySize;
                    for (int cell = 0; cell < 36; cell++) {
                        if (cardData[cell / 6][cell % 6][2] > 0) {
                            cardData[cell / 6][cell % 6][2]--;
                        }
                    }
                }
                if (cursorBlinkStep == -1) {
                    if (cursorMoveY != 0 && cursorY != (cursorRow - cursorMoveY) * 45) {
                        cursorY -= (cursorMoveY < 0 ? cursorY % 45 : -(45 - cursorY % 45) % 45) + slidePercentsY[slideStepY] * 45 / 100 * cursorMoveY;
                        slideStepY++;
                        if (slideStepY > slidePercentsY.length) {
                            slideStepY = 0;
                        }
                    } else {
                        slideStepY = 0;
                        cursorMoveY = 0;
                        cursorRow = (byte) (cursorY / 45);
                        if (cursorRow - verticalPressed >= 0 && cursorRow - verticalPressed <= 5) {
                            cursorMoveY = verticalPressed;
                        }
                    }
                    if (cursorMoveX != 0 && cursorX != (cursorColumn - cursorMoveX) * 53) {
                        cursorX -= (cursorMoveX < 0 ? cursorX % 53 : -(53 - cursorX % 53) % 53) + slidePercentsX[slideStepX] * 53 / 100 * cursorMoveX;
                        slideStepX++;
                        if (slideStepX > slidePercentsX.length) {
                            slideStepX = 0;
                        }
                        return;
                    }
                    slideStepX = 0;
                    cursorMoveX = 0;
                    cursorColumn = (byte) (cursorX / 53);
                    if (cursorColumn + horizontalPressed >= 0 && cursorColumn + horizontalPressed <= 5) {
                        cursorMoveX = (byte) -horizontalPressed;
                    }
                }
                return;
            }
            // All pairs found: elapsed time and misses go to the summary on screen 1.
            sentRemainingTime = secondsLeft;
            missCount = rivalScore;
            changeScreen((byte) 1);
        } catch (Exception e) {
        }
    }

    /**
     * Edits playerName from the keyboard key at (cursorRow, cursorColumn), with pos = row * 8 +
     * column. Rows 0 to 3 hold A to Z at 0 to 25, the symbols + - $ ! * at 26 to 30 and delete at
     * 31. A pos past 31 is the confirm row, which returns to settings from screen 12 and to the
     * main menu from the intro.
     */
    private void handleNameInput() {
        if (keyDelay != 0) {
            keyDelay--;
            return;
        }
        if (fireKeyPressed == 1 && !bLoading) {
            byte[] pos = new byte[]{(byte) ((cursorRow << 3) + cursorColumn)};
            if (pos[0] > 31) {
                if (screen == 12) {
                    changeScreen((byte) 8);
                    return;
                }
                changeScreen((byte) 2);
                return;
            }
            if (pos[0] == 31) {
                // delete the last character
                if (playerName.length() > 0) {
                    playerName = playerName.substring(0, playerName.length() - 1);
                    namePostfix = new StringBuffer().append(namePostfix).append(".").toString();
                    keyDelay = 6;
                }
            } else if (playerName.length() < 8) {
                // Names stop at 8 characters, and each added character removes one dot from
                // namePostfix.
                if (pos[0] == 29) {
                    playerName = new StringBuffer().append(playerName).append("!").toString();
                } else if (pos[0] == 28) {
                    playerName = new StringBuffer().append(playerName).append("$").toString();
                } else if (pos[0] == 27) {
                    playerName = new StringBuffer().append(playerName).append("-").toString();
                } else if (pos[0] == 26) {
                    playerName = new StringBuffer().append(playerName).append("+").toString();
                } else if (pos[0] == 30) {
                    playerName = new StringBuffer().append(playerName).append("*").toString();
                } else {
                    // Letters are pos + 65, so key 0 gives A and key 25 gives Z.
                    pos[0] += 65;
                    playerName = new StringBuffer().append(playerName).append(new String(pos)).toString();
                }
                namePostfix = namePostfix.substring(0, namePostfix.length() - 1);
                keyDelay = 6;
            }
        }
    }

    /**
     * Counts secondsLeft down by one when the elapsed time passes a limit that grows by 1000 ms
     * for each second already lost: with 12 left it drops after 1 s, with 11 left after 2 s. It
     * counts for the local mover and, against the computer, for both sides.
     */
    private void updateTimer() {
        if (timerStart == -1L) {
            timerStart = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - timerStart > (13 - secondsLeft) * 1000
                && (ownTurn == localFirst || RenderLoop.gameMode == 1)) {
            secondsLeft--;
        }
    }

    /**
     * Looks for two different cells with the same picture that are not matched (state below 2) and
     * still remembered (counter above 0), and returns that picture id, or -1. One of the two may
     * already be face up, which lets the computer complete a pair with its second pick.
     */
    private byte findRememberedPicture() {
        for (byte first = 0; first < 36; first++) {
            if (cardData[first / 6][first % 6][1] < 2 && cardData[first / 6][first % 6][2] > 0) {
                for (byte second = 0; second < 36; second++) {
                    if (cardData[second / 6][second % 6][1] < 2 && cardData[second / 6][second % 6][2] > 0
                            && cardData[second / 6][second % 6][0] == cardData[first / 6][first % 6][0] && first != second) {
                        return cardData[first / 6][first % 6][0];
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Starts a switch to toScreen: prepares the target's state, decides whether a black mask is
     * shown, and clears all input so a held key does not act on the new screen. paint performs the
     * swap itself.
     */
    private void changeScreen(byte toScreen) {
        System.gc();

        if (toScreen == 2) {
            // The logo is no longer needed once the main menu is reached.
            RenderLoop.logoIcon = null;

            // The main menu panel grows in again from step 0.
            panelStep[0] = 0;

            // Music begins when leaving the intro, if it was chosen.
            if (screen == 11 && RenderLoop.music)
                playMusic("1.mid");
        } else {
            // The result screen switches at once, with no transition, and ends any link.
            if (toScreen == 1) {
                tick = 0;
                screen = toScreen;
                if (link != null) {
                    link.stopRequested = true;
                    link.close();
                    link = null;
                }
                panelClosing[13] = false;
                return;
            }
            // New game: every turn, cursor, timer and animation field goes back to its start
            // value, then a board is dealt.
            if (toScreen == 6) {
                ownScore = 0;
                rivalScore = 0;
                bLoading = false;
                bReveal = false;
                bHide = false;
                bMatch = false;
                offset = 0;
                waitCounter = 0;
                selectedCell = 0;
                bHideCard = true;
                ownTurn = true;
                localFirst = false;
                boardExchanged = false;
                bTurnEnd = false;
                timerStart = -1L;
                secondsLeft = 12;
                sentRemainingTime = -1;
                statusCode = -1;
                cursorBlinkStep = -1;
                startGameCounter = 0;
                pickedCells[0] = -1;
                pickedCells[1] = -1;
                selectedCard = 0;
                matchStep = 0;
                sentCursorX = -1;
                sentCursorY = -1;
                cursorX = 0;
                cursorY = 0;
                cursorMoveX = 0;
                cursorMoveY = 0;
                cursorColumn = 0;
                cursorRow = 0;
                slideStepY = 0;
                slideStepX = 0;
                targetCell = -1;
                rememberedPicture = -1;
                link = null;
                pauseMenuOpen = false;
                pauseChoice = 0;
                counter = 0;
                turnAnimCounter = 0;
                starCounter = -1;
                points = 0;
                fireworksActive = false;
                resultTextActive = false;
                // Clears the whole board first, because placing tests for picture 0 to find free
                // cells.
                for (int cell = 0; cell < 36; cell++) {
                    cardData[cell / 6][cell % 6][0] = 0;
                    cardData[cell / 6][cell % 6][1] = 0;
                    cardData[cell / 6][cell % 6][2] = 0;
                }
                // place each of the 18 pictures on two random free cells
                for (byte picture = 1; picture < 19; picture++) {
                    // Picture ids start at 1 because 0 marks a free cell while placing; paint
                    // draws pictureFrames[id - 1].
                    int pos = Math.abs(RenderLoop.rng.nextInt() % 36);
                    while (cardData[pos / 6][pos % 6][0] != 0) {
                        pos = Math.abs(RenderLoop.rng.nextInt() % 36);
                    }
                    cardData[pos / 6][pos % 6][0] = picture;
                    int pos2 = Math.abs(RenderLoop.rng.nextInt() % 36);
                    while (cardData[pos2 / 6][pos2 % 6][0] != 0) {
                        pos2 = Math.abs(RenderLoop.rng.nextInt() % 36);
                    }
                    cardData[pos2 / 6][pos2 % 6][0] = picture;
                }

                Graphics g = RenderLoop.background.getGraphics();
                // The black area of 318 x 270 px is exactly 6 cells of 53 by 6 cells of 45, the
                // board that the deal paints into.
                g.drawImage(RenderLoop.gameBackground, 0, 0, 0);
                g.setColor(0, 0, 0);
                g.fillRect(20, 20, 318, 270);

                drawTextResource((short) 21, textCenterX((short) 21), 317, g);
            } else if (toScreen == 12) {
                // The name editor starts with the key cursor on key 31, the delete key.
                cursorRow = 3;
                cursorColumn = 7;
            } else if (toScreen == 4) {
                // Cursor, dots and typed name are prepared before the high-score keyboard opens.
                placeNameCursor();

                cursorRow = 3;
                cursorColumn = 7;
                cursorMoveX = 0;
                cursorMoveY = 0;

                namePostfix = "........".substring(playerName.length());
                inputName = playerName;

                // Points are capped at 999999 so the score fits 6 digits.
                if (points > 999999)
                    points = 999999;
                scoreStr = String.valueOf(points);
                // Pads with leading zeros: "1250" takes "00" from "000000".substring(4), giving
                // 001250.
                scoreStr = new StringBuffer().append("000000".substring(scoreStr.length())).append(scoreStr).toString();
            } else if (toScreen == 5) {
                // The table is drawn once into the background buffer, so screen 5 only has to copy
                // it.
                Graphics g = RenderLoop.background.getGraphics();

                g.drawImage(RenderLoop.scoreBackground, 0, 0, 0);

                drawTextResource((short) 15, textCenterX((short) 15), 104, g);
                tmp = 0;
                while (tmp < hiscore.length) {
                    // Rank numbers are right-aligned: " 1." to " 9." with a leading space, then
                    // "10.".
                    drawText(new StringBuffer().append(tmp < 9 ? " " : "").append(tmp + 1).append(".").toString(), 54, 144 + tmp * 20, g);

                    drawText(hiscore[tmp][0], 96, 144 + tmp * 20, g);
                    drawText(hiscore[tmp][1], 222, 144 + tmp * 20, g);
                    tmp++;
                }
            }
        }
        // No black mask for switches to or from settings (8), download (9), the info panel (10),
        // name edit (12) and the text list (14), nor within intro steps 4 to 6; those only close
        // one panel and open the next.
        if (toScreen != 14 && screen != 14 && toScreen != 9 && screen != 9 && toScreen != 8 && screen != 8
                && toScreen != 10 && screen != 10 && toScreen != 12 && screen != 12
                && (screen != 11 || initStep != 4 && initStep != 5 && initStep != 6)) {
            fadeActive = true;
        }

        // From here paint runs the transition: fadeCounter 0 closes the current panel and 8 swaps
        // in nextScreen.
        bLoading = true;
        nextScreen = toScreen;
        fadeCounter = 0;

        // Clears key, effective and queued input so nothing carries over to the next screen.
        firePressed = 0;
        horizontalPressed = 0;
        verticalPressed = 0;
        fireKeyPressed = 0;
        horizontalKeyPressed = 0;
        verticalKeyPressed = 0;
        fireQueued = 0;
        horizontalQueued = 0;
        verticalQueued = 0;
    }

    /**
     * Draws a runtime string glyph by glyph, 14 px apart. Digits map to glyphs 26 to 35 and A to Z
     * to 0 to 25, as in loadTexts; the other listed byte values map to fixed glyphs, and a byte
     * outside the glyph range is skipped by the check below.
     */
    private static void drawText(String text, int x, int y, Graphics g) {
        byte[] bytes = text.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte ch = bytes[i];
            if ((ch > 47) && (ch < 58))
                ch = (byte) (ch - 22);
            else if ((ch > 64) && (ch < 91))
                ch = (byte) (ch - 65);
            else if (ch == -91)
                ch = 59;
            else if (ch == -58)
                ch = 60;
            else if (ch == -54)
                ch = 61;
            else if (ch == -116)
                ch = 64;
            else if (ch == -93)
                ch = 62;
            else if (ch == -45)
                ch = 63;
            else if (ch == -81)
                ch = 65;
            else if (ch == -113)
                ch = 66;
            else if (ch == -47)
                ch = 67;
            else if (ch == 32)
                ch = 53;
            else if (ch == 58)
                ch = 49;
            else if (ch == 46)
                ch = 47;
            else if (ch == 37)
                ch = 41;
            else if (ch == 63)
                ch = 39;
            else if (ch == 100)
                ch = 68;
            else if (ch == 101)
                ch = 69;
            else if (ch == 43)
                ch = 42;
            else if (ch == 36)
                ch = 50;
            else if (ch == 33)
                ch = 52;
            else if (ch == 42)
                ch = 58;
            // Bytes without a mapping keep their value and are drawn only if that value is a valid
            // glyph index.
            if ((ch < RenderLoop.glyphImages.length) && (ch > -1)) {
                g.drawImage(RenderLoop.glyphImages[ch], i * 14 + x, y, 0);
            }
        }
    }

    /**
     * Text n spans textOffsets[n]..textOffsets[n + 1] in textGlyphs, and every character is 14 px
     * wide. This needs n + 1 < textOffsets.length.
     */
    private static int textWidth(short resIndex) {
        return (RenderLoop.textOffsets[resIndex + 1] - RenderLoop.textOffsets[resIndex]) * 14;
    }

    /**
     * Half the width of text n in pixels, 7 per glyph.
     */
    private static int textHalfWidth(short resIndex) {
        return (RenderLoop.textOffsets[resIndex + 1] - RenderLoop.textOffsets[resIndex]) * 14 / 2;
    }

    /**
     * x that centres text n on the 360 px screen; a 10-glyph text starts at 180 - 70 = 110.
     */
    private static int textCenterX(short resIndex) {
        return 180 - (RenderLoop.textOffsets[resIndex + 1] - RenderLoop.textOffsets[resIndex]) * 14 / 2;
    }

    /**
     * Draws text n from the preconverted glyph buffer, 14 px per glyph, without the range check
     * that drawText applies.
     */
    private static void drawTextResource(short resIndex, int x, int y, Graphics g) {
        int i = 0;
        for (int j = RenderLoop.textOffsets[resIndex]; j < RenderLoop.textOffsets[resIndex + 1]; j++) {
            byte ch = RenderLoop.textGlyphs[j];
            g.drawImage(RenderLoop.glyphImages[ch], i * 14 + x, y, 0);
            i++;
        }
    }

    /**
     * Reads the current language's resource, named by its language code, byte by byte. Each byte
     * becomes a glyph index, and the glyph count at each '|' separator is recorded. Text n runs
     * between separators n and n + 1, so bytes before the first '|' belong to no text. Room is
     * 2000 glyphs and 2000 separators. Panel widths are recomputed afterwards because they depend
     * on text lengths.
     */
    private void loadTexts() {
        byte[] allChars = new byte[2000];
        int[] sepOffsets = new int[2000];
        int count = 0;
        int length = 0;

        DataInputStream is = new DataInputStream(getClass().getResourceAsStream(RenderLoop.languageCodes[RenderLoop.langIndex]));
        try {
            while (is.available() > 0) {
                byte ch = is.readByte();
                // '|' separates the texts
                if (ch == 124) {
                    sepOffsets[count] = length;
                    count++;
                    continue;
                }
                // Files other than RU use the same mapping as drawText plus further byte values;
                // RU files use a separate mapping in which two byte ranges are shifted by fixed
                // amounts.
                if (!"RU".equals(RenderLoop.languageCodes[RenderLoop.langIndex])) {
                    if ((ch > 47) && (ch < 58))
                        ch -= 22;
                    else if ((ch > 64) && (ch < 91))
                        ch -= 65;
                    else if (ch == -91)
                        ch = 59;
                    else if (ch == -58)
                        ch = 60;
                    else if (ch == -54)
                        ch = 61;
                    else if (ch == -116)
                        ch = 64;
                    else if (ch == -93)
                        ch = 62;
                    else if (ch == -45)
                        ch = 63;
                    else if (ch == -81)
                        ch = 65;
                    else if (ch == -113)
                        ch = 66;
                    else if (ch == -47)
                        ch = 67;
                    else if (ch == 32)
                        ch = 53;
                    else if (ch == 58)
                        ch = 49;
                    else if (ch == 46)
                        ch = 47;
                    else if (ch == 37)
                        ch = 41;
                    else if (ch == 63)
                        ch = 39;
                    else if (ch == 33)
                        ch = 52;
                    else if (ch == 39)
                        ch = 51;
                    else if (ch == 44)
                        ch = 40;
                    else if (ch == 42)
                        ch = 58;
                    else if (ch == -60)
                        ch = 76;
                    else if (ch == -36)
                        ch = 78;
                    else if (ch == -42)
                        ch = 77;
                    else if (ch == -65)
                        ch = 72;
                    else if (ch == -38)
                        ch = 75;
                    else if (ch == -63)
                        ch = 73;
                    else if (ch == -55)
                        ch = 74;
                    else if (ch == -95)
                        ch = 71;
                    else if (ch == -61)
                        ch = 80;
                    else if (ch == -51)
                        ch = 81;
                    else if (ch == -57)
                        ch = 79;
                    else if (ch == -43)
                        ch = 82;
                } else if ((ch > -75) && (ch < -48))
                    ch += 164;
                else if ((ch > -81) && (ch < -74))
                    ch += 163;
                else if ((ch > 64) && (ch < 91))
                    ch -= 65;
                else if ((ch > 47) && (ch < 58))
                    ch -= 22;
                else if (ch == 32)
                    ch = 53;
                else if (ch == 58)
                    ch = 49;
                else if (ch == 46)
                    ch = 47;
                else if (ch == 37)
                    ch = 41;
                else if (ch == 63)
                    ch = 39;
                else if (ch == 33)
                    ch = 52;
                else if (ch == 39)
                    ch = 51;
                else if (ch == 44)
                    ch = 40;
                else if (ch == 42)
                    ch = 58;
                allChars[length] = ch;
                length++;
            }
            // Copies into exact-size arrays, which replace the previous language's texts.
            RenderLoop.textGlyphs = new byte[length];
            RenderLoop.textOffsets = new int[count];
            for (int j = 0; j < RenderLoop.textOffsets.length; j++) {
                RenderLoop.textOffsets[j] = sepOffsets[j];
            }
            for (int j = 0; j < RenderLoop.textGlyphs.length; j++) {
                RenderLoop.textGlyphs[j] = allChars[j];
            }
            is.close();
        } catch (IOException ioe) {
        }
        computePanelWidths();
    }

    /**
     * Length of text n in hundredths of a glyph (100 per glyph), the unit panel widths use.
     */
    private static short scaledTextWidth(short level) {
        return (short) (100 * (RenderLoop.textOffsets[level + 1] - RenderLoop.textOffsets[level]));
    }

    /**
     * Larger of two values as a short, for building panel widths.
     */
    private static short maxOf(int a, int b) {
        return (short) (a > b ? a : b);
    }

    /**
     * Sizes each panel (panelWidths[lang][panel]) from its widest text in hundredths of a
     * character, plus 600 for borders. The total is capped at 2400, which drawFallingPanel turns
     * into at most 168 px each side of centre.
     */
    private void computePanelWidths() {
        // The main menu is at least 10 glyphs wide, and the memory row gets extra room for its
        // number.
        short mainMenuWidth = maxOf(1000, scaledTextWidth((short) 0));
        mainMenuWidth = maxOf(mainMenuWidth, scaledTextWidth(RenderLoop.modeTextIds[RenderLoop.gameMode - 1]));
        mainMenuWidth = maxOf(mainMenuWidth, scaledTextWidth((short) 13) + (RenderLoop.memorySize - 1 > 9 ? 100 : 150));
        mainMenuWidth = maxOf(mainMenuWidth, scaledTextWidth((short) 8));
        mainMenuWidth = maxOf(mainMenuWidth, scaledTextWidth((short) 17));
        mainMenuWidth = maxOf(mainMenuWidth, scaledTextWidth((short) 12));
        mainMenuWidth = maxOf(mainMenuWidth, scaledTextWidth((short) 14));
        mainMenuWidth = maxOf(mainMenuWidth, scaledTextWidth((short) 10));
        // Capping at 1800 keeps each panel, with its 600 border, at 2400.
        if (mainMenuWidth + 600 > 2400)
            mainMenuWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][0] = (short) (mainMenuWidth + 600);

        short settingsWidth = 0;
        settingsWidth = maxOf(settingsWidth, scaledTextWidth((short) 3) + scaledTextWidth(RenderLoop.music ? (short) 5 : (short) 6));
        settingsWidth = maxOf(settingsWidth, scaledTextWidth((short) 4) + (RenderLoop.volume < 10 ? 200 : RenderLoop.volume < 100 ? 300 : 400));
        settingsWidth = maxOf(settingsWidth, scaledTextWidth((short) 7) + 200);
        settingsWidth = maxOf(settingsWidth, scaledTextWidth((short) 37));
        settingsWidth = maxOf(settingsWidth, scaledTextWidth((short) 38));
        settingsWidth = maxOf(settingsWidth, scaledTextWidth((short) 18));
        if (settingsWidth + 600 > 2400)
            settingsWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][1] = (short) (settingsWidth + 600);

        short exitWidth = 0;
        exitWidth = maxOf(exitWidth, scaledTextWidth((short) 44));
        exitWidth = maxOf(exitWidth, scaledTextWidth((short) 31));
        exitWidth = maxOf(exitWidth, scaledTextWidth((short) 32));
        if (exitWidth + 600 > 2400)
            exitWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][2] = (short) (exitWidth + 600);

        short linkWidth = 0;
        linkWidth = maxOf(linkWidth, scaledTextWidth((short) 34));
        linkWidth = maxOf(linkWidth, scaledTextWidth((short) 35));
        linkWidth = maxOf(linkWidth, scaledTextWidth((short) 18));
        if (linkWidth + 600 > 2400)
            linkWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][3] = (short) (linkWidth + 600);

        short resetWidth = 0;
        resetWidth = maxOf(resetWidth, scaledTextWidth((short) 36));
        resetWidth = maxOf(resetWidth, scaledTextWidth((short) 31));
        resetWidth = maxOf(resetWidth, scaledTextWidth((short) 32));
        if (resetWidth + 600 > 2400)
            resetWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][5] = (short) (resetWidth + 600);

        short pauseWidth = 0;
        pauseWidth = maxOf(pauseWidth, scaledTextWidth((short) 42));
        pauseWidth = maxOf(pauseWidth, scaledTextWidth((short) 43));
        if (pauseWidth + 600 > 2400)
            pauseWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][6] = (short) (pauseWidth + 600);

        short waitWidth = 0;
        waitWidth = maxOf(waitWidth, scaledTextWidth((short) 46));
        waitWidth = maxOf(waitWidth, scaledTextWidth((short) 47));
        waitWidth = maxOf(waitWidth, scaledTextWidth((short) 45));
        if (waitWidth + 600 > 2400)
            waitWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][7] = (short) (waitWidth + 600);

        short nameWidth = 0;
        nameWidth = maxOf(nameWidth, 1500);
        nameWidth = maxOf(nameWidth, scaledTextWidth((short) 16));
        nameWidth = maxOf(nameWidth, scaledTextWidth((short) 48) + 200);
        if (nameWidth + 600 > 2400)
            nameWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][8] = (short) (nameWidth + 600);

        short languageWidth = 0;
        languageWidth = maxOf(languageWidth, 600);
        languageWidth = maxOf(languageWidth, scaledTextWidth((short) 29));
        if (languageWidth + 600 > 2400)
            languageWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][9] = (short) (languageWidth + 600);

        short musicWidth = 0;
        musicWidth = maxOf(musicWidth, scaledTextWidth((short) 30));
        musicWidth = maxOf(musicWidth, scaledTextWidth((short) 31));
        musicWidth = maxOf(musicWidth, scaledTextWidth((short) 32));
        if (musicWidth + 600 > 2400)
            musicWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][10] = (short) (musicWidth + 600);

        short helpWidth = 0;
        // The text-list panel fits the widest text from 50 onward.
        for (short line = 50; line < RenderLoop.textOffsets.length - 1; line++)
            helpWidth = maxOf(helpWidth, scaledTextWidth(line));
        if (helpWidth + 600 > 2400)
            helpWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][11] = (short) (helpWidth + 600);

        short resultWidth = 0;
        resultWidth = maxOf(resultWidth, scaledTextWidth((short) 39));
        resultWidth = maxOf(resultWidth, scaledTextWidth((short) 40));
        resultWidth = maxOf(resultWidth, scaledTextWidth((short) 41));
        resultWidth = maxOf(resultWidth, scaledTextWidth((short) 25));
        if (resultWidth + 600 > 2400)
            resultWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][13] = (short) (resultWidth + 600);

        short summaryWidth = 0;
        summaryWidth = maxOf(summaryWidth, scaledTextWidth((short) 25));
        // Summary lines need the label, 8 glyphs for the colon and value, and the multiplier text.
        summaryWidth = maxOf(summaryWidth, scaledTextWidth((short) 23) + 800 + scaledTextWidth((short) 24));
        summaryWidth = maxOf(summaryWidth, scaledTextWidth((short) 21) + 800 + scaledTextWidth((short) 24));
        summaryWidth = maxOf(summaryWidth, scaledTextWidth((short) 22) + 800 + scaledTextWidth((short) 24));
        summaryWidth = maxOf(summaryWidth, scaledTextWidth((short) 41));
        if (summaryWidth + 600 > 2400)
            summaryWidth = 1800;
        RenderLoop.panelWidths[RenderLoop.langIndex][14] = (short) (summaryWidth + 600);

        // Resetting every panel step makes all panels grow in again at their new widths.
        for (int n = 0; n < panelStep.length; n++)
            panelStep[n] = 0;
    }

    /**
     * Reads saved settings from the record store Pairs. Each record is a two-character tag and a
     * value: V:50 sets the volume, and H:03 followed by an 8-character name and a score fills rank
     * 3. A record that fails to parse ends the loop, keeping what was read before it.
     */
    private void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("Pairs", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                String record = new String(re.nextRecord());
                // A record shorter than two characters fails in substring here, which also ends
                // the loop.
                if (record.substring(0, "P:".length()).equals("P:")) {
                    RenderLoop.gameMode = Byte.parseByte(record.substring("P:".length()));
                } else if (record.substring(0, "M:".length()).equals("M:")) {
                    RenderLoop.music = Byte.parseByte(record.substring("M:".length())) == 1;
                } else if (record.substring(0, "V:".length()).equals("V:")) {
                    RenderLoop.volume = Byte.parseByte(record.substring("V:".length()));
                } else if (record.substring(0, "L:".length()).equals("L:")) {
                    String lang = record.substring("L:".length());
                    for (int i = 0; i < RenderLoop.languageCodes.length; i++)
                        if (RenderLoop.languageCodes[i].equals(lang))
                            RenderLoop.langIndex = (byte) i;
                } else if (record.substring(0, "C:".length()).equals("C:")) {
                    RenderLoop.memorySize = Byte.parseByte(record.substring("C:".length()));
                } else if (record.substring(0, "N:".length()).equals("N:")) {
                    playerName = record.substring(2);
                } else {
                    int rank;
                    // The rank comes from characters 2 and 3 and must lie within the 10 table
                    // rows.
                    if (record.substring(0, "H:".length()).equals("H:")
                            && (rank = Integer.parseInt(record.substring(2, 4))) >= 0 && rank < hiscore.length) {
                        hiscore[rank][0] = record.substring(4, 12);
                        hiscore[rank][1] = record.substring(12);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // The store is closed whether or not reading succeeded.
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException rsnoe) {
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * Puts the keyboard cursor on the delete key for the default name, otherwise on the confirm
     * key.
     */
    private void placeNameCursor() {
        if ("PLAYER1".equals(playerName)) {
            // 196 / 28 = column 7 and 120 / 40 = row 3, which is key 31, the delete key.
            cursorX = 196;
            cursorY = 120;
            return;
        }
        if (playerName.length() > 0) {
            // The confirm key's x, the same value slideCursor blends toward when moving into the
            // confirm row.
            cursorX = 105 - textHalfWidth((short) 48) - 14;
            cursorY = 160;
        }
    }

    // moves the cursor over the on-screen keyboard
    private void slideCursor() {
        // Horizontal moves stop below row 3, because the confirm row has a single key.
        if (cursorY > 120)
            cursorMoveX = 0;
        // Rows are 40 px apart and the cursor moves 8 px per call, so a row change takes 5 calls.
        // Row 4 (y 160) is the confirm row, reachable only while no horizontal slide runs.
        if (cursorMoveY != 0 && cursorY != (cursorRow - cursorMoveY << 1) * 20) {
            cursorY -= 8 * cursorMoveY;
        } else {
            cursorMoveY = 0;
            cursorRow = (byte) (cursorY / 40);
            if (cursorRow - verticalKeyPressed >= 0
                    && (cursorRow - verticalKeyPressed <= 3 || cursorRow - verticalKeyPressed <= 4 && cursorMoveX == 0)) {
                cursorMoveY = verticalKeyPressed;
            }
        }
        // Between row 3 and the confirm row, x is blended from the column's key toward the confirm
        // key by how far y has passed 120, so at y 140 it is halfway.
        if (cursorY >= 120 && cursorMoveX == 0 && cursorMoveY != 0)
            cursorX = (cursorColumn << 1) * 14 - (cursorY - 120) * ((cursorColumn << 1) * 14 - (105 - textHalfWidth((short) 48) - 14)) / 40;
        if (cursorY <= 120) {
            // Columns are 28 px apart and the cursor moves 7 px per call, so a column change takes
            // 4 calls.
            if (cursorMoveX != 0 && cursorX != (cursorColumn - cursorMoveX << 1) * 14) {
                cursorX -= 7 * cursorMoveX;
                return;
            }
            cursorMoveX = 0;
            cursorColumn = (byte) (cursorX / 28);
            // The sign is inverted as on the board: cursorX -= 7 * cursorMoveX, so a negative move
            // goes right.
            if (cursorColumn + horizontalKeyPressed >= 0 && cursorColumn + horizontalKeyPressed <= 7)
                cursorMoveX = (byte) -horizontalKeyPressed;
        }
    }

    /**
     * Default table: ten rows named PAIRS with scores 1000 to 1900 in steps of 100, ascending
     * because lower is better.
     */
    private void initScoreTable() {
        hiscore = new String[][]{{"PAIRS   ", "001000"}, {"PAIRS   ", "001100"}, {"PAIRS   ", "001200"},
                {"PAIRS   ", "001300"}, {"PAIRS   ", "001400"}, {"PAIRS   ", "001500"}, {"PAIRS   ", "001600"},
                {"PAIRS   ", "001700"}, {"PAIRS   ", "001800"}, {"PAIRS   ", "001900"}};
    }

    /**
     * Draws the selection bar of a menu slot at y + menuSlide. Its x is blended between the item
     * at menuSlide / 20 and the next item (clamped to maxIndex) by (1 + menuSlide % 20) / 20; at
     * slide 10 it is 11/20 of the way from item 0's x - 28 toward item 1's. The bar is drawn
     * twice, each copy clipped to one side of x 180, so it is symmetric about the centre. It
     * overwrites tmp and tmp2.
     */
    private void drawMenuSlider(Graphics g, int slot, int maxIndex, int y) {
        if (menuDirection[slot] < 0) {
            tmp = -menuDirection[slot] + menuSlide[slot] / 20;
            if (tmp < 0)
                tmp = 0;
            if (tmp > maxIndex)
                tmp = maxIndex;
            tmp2 = menuItemX[menuSlide[slot] / 20] - 28 - (menuItemX[menuSlide[slot] / 20] - menuItemX[tmp]) * (1 + menuSlide[slot] % 20) / 20;
            g.setClip(tmp2, menuSlide[slot] + y, 180 - tmp2, 23);
            g.drawImage(RenderLoop.selectionBar, tmp2, menuSlide[slot] + y, 0);
            g.setClip(180, menuSlide[slot] + y, 180 - tmp2, 23);
            g.drawImage(RenderLoop.selectionBar, 360 - tmp2 - 253, menuSlide[slot] + y, 0);
        } else {
            tmp = menuDirection[slot] + menuSlide[slot] / 20;
            if (tmp < 0)
                tmp = 0;
            if (tmp > maxIndex)
                tmp = maxIndex;
            tmp2 = menuItemX[menuSlide[slot] / 20] - 28 - (menuItemX[menuSlide[slot] / 20] - menuItemX[tmp]) * (1 + menuSlide[slot] % 20) / 20;
            g.setClip(tmp2, menuSlide[slot] + y, 180 - tmp2, 23);
            g.drawImage(RenderLoop.selectionBar, tmp2, menuSlide[slot] + y, 0);
            g.setClip(180, menuSlide[slot] + y, 180 - tmp2, 23);
            g.drawImage(RenderLoop.selectionBar, 360 - tmp2 - 253, menuSlide[slot] + y, 0);
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * At rest it sets menuIndex from the bar and starts a move if the key keeps the index within 0
     * to maxIndex, with up (+1) lowering the index. While moving, the bar steps toward (menuIndex
     * - menuDirection) * 20, normally 5 px per call: from item 0 down it goes 5, 10, 15, 20.
     */
    private void updateMenuSlider(int slot, byte maxIndex) {
        if (menuDirection[slot] != 0 && menuSlide[slot] != (menuIndex[slot] - menuDirection[slot]) * 20) {
            if (menuIndex[slot] + (menuDirection[slot] > 0 ? -1 : 0) == (menuSlide[slot] - 4 * menuDirection[slot]) / 20) {
                menuSlide[slot] -= 5 * menuDirection[slot];
            } else {
                menuSlide[slot] -= menuDirection[slot];
            }
            if (menuSlide[slot] < 0)
                menuSlide[slot] = 0;
        } else {
            menuDirection[slot] = 0;
            menuIndex[slot] = (byte) (menuSlide[slot] / 20);
            if (menuIndex[slot] - verticalKeyPressed >= 0 && menuIndex[slot] - verticalKeyPressed <= maxIndex) {
                menuDirection[slot] = verticalKeyPressed;
            }
        }
    }

    /**
     * Animates panel index, centred on x 180 and y startY, and returns true once it is open far
     * enough (step above 4) to draw its content. Steps 0 to 5 grow it: half width = step * width *
     * 14 / 1000 px, so width 1600 (10 glyphs plus the 600 border) reaches 112 px at step 5, a 224
     * px panel. Steps 6 to 27 add the bounce, and panelClosing counts the step down.
     */
    private boolean drawFallingPanel(Graphics g, int index, int startX, int startY) {
        activePanel = index;

        // Past step 27 the panel stays still, and only the drawing below runs.
        if (panelStep[index] <= 5 + panelBounce.length) {
            if (panelStep[index] < 6) {
                panelX[index] = 180 - panelStep[index] * RenderLoop.panelWidths[RenderLoop.langIndex][index] * 14 / 1000;
                panelY[index] = startY - panelStep[index] * RenderLoop.panelHeights[index] * 20 / 1000;
            } else {
                panelX[index] -= panelBounce[panelStep[index] - 6];
                panelY[index] -= panelBounce[panelStep[index] - 6];
            }

            if (panelClosing[index]) {
                if (panelStep[index] > 0)
                    panelStep[index]--;
            } else
                panelStep[index]++;
        }
        // The image is drawn four times, each copy clipped to one quarter around (180, startY) and
        // placed symmetrically, so the panel opens out from its centre.
        g.setClip(panelX[index], panelY[index], 180 - panelX[index], startY - panelY[index]);
        g.drawImage(RenderLoop.panelImage, panelX[index], panelY[index], 0);
        g.setClip(180, panelY[index], 360 - panelX[index], startY - panelY[index]);
        g.drawImage(RenderLoop.panelImage, 360 - panelX[index] - 315, panelY[index], 0);
        g.setClip(panelX[index], startY, 180 - panelX[index], (startY << 1) - panelY[index]);
        g.drawImage(RenderLoop.panelImage, panelX[index], (startY << 1) - panelY[index] - 304, 0);
        g.setClip(180, startY, 360 - panelX[index], (startY << 1) - panelY[index]);
        g.drawImage(RenderLoop.panelImage, 360 - panelX[index] - 315, (startY << 1) - panelY[index] - 304, 0);
        g.setClip(0, 0, 360, 360);

        if (panelStep[index] > 4) {
            return true;
        }
        return false;
    }

    // loads one group of images per tick while the splash screen is shown
    private void loadImageStep() throws IOException {
        // Each intro tick loads one group, which spreads the loading over several frames while the
        // bar advances.
        switch (tick) {
            case 1:
                RenderLoop.gameBackground = Image.createImage("/b.png");
                break;
            case 2:
                RenderLoop.scoreBackground = Image.createImage("/h.png");
                break;
            case 3:
                RenderLoop.panelImage = Image.createImage("/z.png");
                break;
            case 4:
                RenderLoop.playerFrames = new Image[4];
                RenderLoop.playerFrames[0] = Image.createImage("/w1.png");
                RenderLoop.playerFrames[1] = Image.createImage("/w2.png");
                RenderLoop.playerFrames[2] = Image.createImage("/w3.png");
                // The mirrored frame is for the right-hand player.
                RenderLoop.playerFrames[3] = Image.createImage(RenderLoop.playerFrames[1], 0, 0, RenderLoop.playerFrames[1].getWidth(), RenderLoop.playerFrames[1].getHeight(), Sprite.TRANS_MIRROR);
                break;
            case 5:
                RenderLoop.cardSheet = Image.createImage("/c.png");
                RenderLoop.cardBackFrames = new Image[3];
                // The strip is cut into 53 x 45 cells: 0..2 are card backs, 3..20 the 18 pictures
                // (picture p uses pictureFrames[p - 1]), and 21..22 the two cursors.
                for (int i = 0; i < 3; i++)
                    RenderLoop.cardBackFrames[i] = Image.createImage(RenderLoop.cardSheet, i * 53, 0, 53, 45, Sprite.TRANS_NONE);
                RenderLoop.pictureFrames = new Image[18];
                for (int i = 0; i < 18; i++)
                    RenderLoop.pictureFrames[i] = Image.createImage(RenderLoop.cardSheet, (i + 3) * 53, 0, 53, 45, Sprite.TRANS_NONE);
                RenderLoop.cursorFrames = new Image[2];
                for (int i = 0; i < 2; i++)
                    RenderLoop.cursorFrames[i] = Image.createImage(RenderLoop.cardSheet, (i + 21) * 53, 0, 53, 45, Sprite.TRANS_NONE);
                break;
            case 6:
                RenderLoop.arrowFrames = new Image[4];
                // Glyph 68 in four orientations: as is, mirrored, rotated and mirrored-rotated.
                RenderLoop.arrowFrames[0] = RenderLoop.glyphImages[68];
                RenderLoop.arrowFrames[1] = Image.createImage(RenderLoop.glyphImages[68], 0, 0, 14, 20, Sprite.TRANS_MIRROR);
                RenderLoop.arrowFrames[2] = Image.createImage(RenderLoop.glyphImages[68], 0, 0, 14, 20, Sprite.TRANS_ROT90);
                RenderLoop.arrowFrames[3] = Image.createImage(RenderLoop.glyphImages[68], 0, 0, 14, 20, Sprite.TRANS_MIRROR_ROT90);
                break;
            case 7:
                // spriteSheet is reused for three strips in turn and released at tick 11.
                RenderLoop.spriteSheet = Image.createImage("/sh.png");
                RenderLoop.turnFrames = new Image[12];
                for (int i = 0; i < 12; i++)
                    RenderLoop.turnFrames[i] = Image.createImage(RenderLoop.spriteSheet, i * 70, 0, 70, 70, Sprite.TRANS_NONE);
                break;
            case 8:
                RenderLoop.spriteSheet = Image.createImage("/s1.png");
                RenderLoop.bigStarFrames = new Image[11];
                for (int i = 0; i < 11; i++)
                    RenderLoop.bigStarFrames[i] = Image.createImage(RenderLoop.spriteSheet, i * 45, 0, 45, 45, Sprite.TRANS_NONE);
                break;
            case 9:
                RenderLoop.spriteSheet = Image.createImage("/s2.png");
                RenderLoop.smallStarFrames = new Image[11];
                for (int i = 0; i < 11; i++)
                    RenderLoop.smallStarFrames[i] = Image.createImage(RenderLoop.spriteSheet, i * 23, 0, 23, 23, Sprite.TRANS_NONE);
                break;
            case 10:
                RenderLoop.keyCursor = Image.createImage("/p.png");
                break;
            case 11:
                RenderLoop.selectionBar = Image.createImage("/d.png");
                // background becomes the mutable 360 x 360 buffer that the deal, the match code
                // and changeScreen paint into; the source sheets are dropped.
                RenderLoop.background = Image.createImage(360, 360);
                RenderLoop.spriteSheet = null;
                RenderLoop.cardSheet = null;
                RenderLoop.titleImage = null;
                break;
            default:
                break;
        }

        // tick * 101 / 11 gives 9 px at tick 1 and 101 px at tick 11.
        loadProgress = (byte) (tick * 101 / 11);
    }

    /**
     * The platform calls showNotify when the canvas becomes visible and hideNotify when it is
     * hidden, so play and music pause with the canvas.
     */
    public final void showNotify() {
        resumeGame();
    }

    public final void hideNotify() {
        pauseGame();
    }

    /**
     * Stops music only while the player is running; update and paint see bPause on their next
     * call.
     */
    public final synchronized void pauseGame() {
        bPause = true;
        if (RenderLoop.music && midiPlayer != null && midiPlayer.getState() == Player.STARTED) {
            try {
                midiPlayer.stop();
            } catch (MediaException mediaException) {
            }
        }
    }

    /**
     * Restarts the player whenever music is on and a player exists, whatever state it was left in.
     */
    public final synchronized void resumeGame() {
        bPause = false;
        if (RenderLoop.music && midiPlayer != null) {
            try {
                midiPlayer.start();
            } catch (MediaException mediaException) {
            }
        }
    }
}
