/*
 * Drives a full-screen game canvas as a state machine keyed on gameState. Key presses arrive on
 * the UI thread, are stored in keyCode, and handleKey passes them to a handler for the current
 * state, which changes gameState, cursor fields and music. paint sends drawing to a per-state draw
 * method through drawState. A background thread started by the constructor loads image sets and
 * restores progress, then requests a repaint every 100 ms until gameState becomes 6, after which
 * it frees images and ends the midlet; a second thread performs a single locked repaint.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas takes no Commands, so soft keys reach this class only as raw key codes such as -6 and
 * -7 through keyPressed; implementing Runnable lets the same object serve as the game thread's
 * body.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    Fuohuli midlet;
    Thread gameThread;
    Image backBuffer;
    Graphics graphics;
    DirectGraphics directGraphics;
    /**
     * Created along with the canvas but started only at the end of the constructor; its run
     * performs one repaint and the thread then ends.
     */
    private RepaintThread repaintThread = new RepaintThread(this);
    /**
     * Raw key codes compared against keyCode: SOFT_KEY_LEFT is -6 and KEY_LEFT_SOFT is -7. Digit
     * keys elsewhere are matched by their character codes, for example 52 for '4', 53 for '5' and
     * 54 for '6'.
     */
    static final int SOFT_KEY_LEFT  = -6, KEY_LEFT_SOFT  = -7, KEY_DOWN  = -2;
    /**
     * The switches below mostly use bare numbers. STATE_OVER (6) is the value that ends the loop
     * in run, and STATE_GAME (9) is the state reached from 8 by key -7 or by hideNotify.
     */
    static final byte STATE_LOGO_FLAG = 0, STATE_MENU = 3, SLOT_TWO = 4,
            STATE_OVER = 6, STATE_GAME = 9, MODE_MENU = 0, MODE_BATTLE = 5;
    /**
     * Set to 1 on a key press and to 0 on release, except while inputLocked is true.
     */
    byte altMode;
    long startTime = System.currentTimeMillis();
    public byte lastDir, animFrame;
    int gameState, subState;
    int keyCode;
    /**
     * When true, both keyPressed and keyReleased are ignored. A key released while locked
     * therefore leaves keyCode at its last value until the next unlocked release.
     */
    boolean inputLocked = false;
    /**
     * cursorX acts as a gate. In state 8 the soft, '*' and '#' keys act only while cursorX equals
     * screenWidth, and showNotify and hideNotify check the same condition. updateMenu sets it to 0
     * on entering state 7.
     */
    int frameCounter = 0, cursorX;
    byte stage = 0, subMode = 0;
    int animSet = 0;
    public GameData hero;
    public int screenWidth, screenHeight;
    /**
     * cursor selects a main-menu entry, 0..5, in state 2. cursorPosition is the page or choice
     * index in states 3, 4 and 5, and it is reset to 0 when states 3 and 5 hand control back.
     */
    byte cursor = 0, cursorPosition = 0;
    boolean forceMenu = false;
    /**
     * nextScreen records whether keys last arrived in state 7 or 8, so that states 14 and 17 can
     * return there on key -7 and restart the matching music.
     */
    int nextScreen = 0, animIndex = 0;
    byte scrollPos = 0;
    public boolean firstRun = false;
    /**
     * Decides where states 3 and 4 return: 8 when true, 2 when false. It is set true when leaving
     * state 8 for 13 or 14, and false when the main menu opens 3 or 4.
     */
    public boolean fromPlay = false;
    /**
     * Read only when stage is 3. Values 1..4 pick both the panel and the event step in state 16;
     * any other value makes that state draw no panel and ignore keys.
     */
    public int eventResult = 0;
    public int[][] bounds;


    /**
     * These arrays are static, so loaded images are shared by every GameCanvas instance. Each
     * loadImageSet call uses a last index equal to the array's last slot, for example 5 for the
     * six menuImages entries and 29 for effectImages. Growing an image set means growing its array
     * as well.
     */
    public static Image[] menuImages = new Image[6];
    public static Image[] charImages = new Image[22];
    public static Image[] effectImages = new Image[30];
    public static Image[] fontImages = new Image[95];
    public static Image[] digitImages = new Image[10];
    public static Image[] battleImages = new Image[13];
    public static Image[] toolImages = new Image[9];
    public static Image[] deathImages = new Image[5];
    public static Image[] arrowImages = new Image[3];

    /**
     * The two rows have different lengths (5 and 10 entries), so code that indexes this table must
     * bound each row by its own length.
     */
    public int[][] spawnTable = {{20, 200, 500, 100, 100}, {800, 80, 1200, 100, 600, 150, 120, 40, 20, 20}};

    public int[][] areaSizes = {{20, 20}, {120, 40}, {600, 150}, {1200, 100}, {800, 80}, {50, 200}};


    /**
     * Holds the player's data. run creates it only after the first image sets load and sets it to
     * null once the loop ends, so code that reads hero must run between those two points.
     */
    class GameData {
        byte dir, alive, active, onGround, jumping, falling, direction, mode;
        int offset, count, hitPoints, animStep, actionTimer, scrollX;
        int[] pathX = new int[8], pathY = new int[5];
    }

    class Actor {
        int kindId, posX, posY, animFrame, attackTimer;
        byte animFrame2 = 0, animDelay = 0, hitFlag = 0, armor, active, age, alive, flags;
    }

    /**
     * A static nested class that keeps an explicit canvas reference. run holds canvas.lock, so its
     * full-screen repaint cannot overlap with other code synchronized on the same lock.
     */
    static class RepaintThread extends Thread {
        private final GameCanvas canvas;

        RepaintThread(GameCanvas gameCanvas) {
            this.canvas = gameCanvas;
        }

        public void run() {
            synchronized (canvas.lock) {
                canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
                // serviceRepaints blocks until the pending paint has finished, so the lock stays
                // held through the entire paint.
                canvas.serviceRepaints();
            }
        }

        /**
         * Calls drawHud2 directly on whichever thread calls this method, outside paint and without
         * taking the lock.
         */
        public void requestRepaint() {
            canvas.drawHud2();
        }
    }

    // scene tile rows: {kind, x, y, count}
    int[][] sceneTiles1 = {{2, 0, 385, 12}, {2, 600, 385, 7}, {3, 0, 311, 6}, {3, 0, 213, 5}, {3, 0, 132, 3}, {3, 44, 50, 3},
            {3, 98, 110, 2}, {3, 126, 175, 3}, {3, 123, 256, 4}, {3, 171, 75, 7}, {3, 255, 121, 4}, {3, 276, 305, 4},
            {3, 278, 213, 3}, {3, 341, 69, 4}, {3, 357, 171, 2}, {3, 357, 260, 2}, {3, 436, 99, 5}, {3, 460, 165, 2},
            {3, 460, 350, 2}, {3, 521, 41, 5}, {3, 562, 202, 3}, {3, 657, 69, 3}, {3, 640, 134, 4}, {3, 656, 220, 3},
            {3, 624, 302, 5}, {6, 54, 353, 1}, {6, 40, 179, 1}, {6, 60, 15, 1}, {6, 338, 34, 1}, {4, 71, 203, 1},
            {4, 84, 211, 1}, {4, 93, 222, 1}, {4, 105, 230, 1}, {4, 116, 238, 1}, {4, 281, 62, 1}, {4, 297, 61, 1},
            {4, 313, 58, 1}, {4, 329, 57, 1}, {4, 491, 155, 1}, {4, 505, 160, 1}, {4, 520, 167, 1}, {4, 534, 174, 1},
            {4, 549, 181, 1}, {5, 42, 368, 1}, {5, 50, 33, 1}, {5, 70, 368, 1}, {5, 37, 196, 1}, {5, 10, 114, 1},
            {5, 116, 238, 1}, {5, 240, 57, 1}, {5, 283, 195, 1}, {5, 330, 52, 1}, {5, 444, 81, 1}, {5, 455, 148, 1},
            {5, 550, 185, 1}, {5, 659, 51, 1}, {5, 664, 204, 1}, {5, 635, 369, 1}};
    int[][] sceneTiles2 = {{2, 0, 177, 24}, {3, 40, 120, 2}, {3, 271, 129, 5}, {3, 271, 144, 5}, {3, 271, 160, 5},
            {3, 239, 112, 7}, {0, 302, 63, 1}, {5, 255, 160, 1}, {5, 271, 160, 1}};
    int[][] sceneTiles3 = {{2, 0, 176, 36}, {3, 0, 50, 8}, {3, 128, 110, 4}, {3, 238, 48, 19}, {3, 464, 64, 4}, {3, 464, 80, 4},
            {3, 464, 96, 4}, {3, 464, 112, 4}, {3, 464, 128, 4}, {3, 464, 144, 4}, {3, 464, 160, 4}, {3, 464, 0, 1},
            {3, 464, 16, 1}, {3, 464, 32, 1}, {0, 479, 129, 1}, {0, 479, 0, 1}, {5, 17, 32, 1}, {5, 142, 93, 1},
            {5, 438, 158, 1}, {5, 420, 32, 1}, {5, 448, 32, 1}};
    int[][] sceneTiles4 = {{2, 0, 176, 12}, {3, 0, 125, 2}, {3, 62, 108, 3}, {3, 143, 125, 2}};
    int[][] sceneTiles5 = {{3, 0, 176, 4}, {3, 0, 192, 4}, {3, 160, 176, 2}, {3, 160, 192, 2}, {3, 288, 176, 4},
            {3, 288, 192, 4}, {3, 71, 138, 3}, {3, 240, 138, 3}, {3, 0, 102, 3}, {3, 304, 102, 3}, {3, 80, 60, 12},
            {5, 278, 156, 1}};
    /**
     * Rows differ in length, so each row must be walked using its own length rather than a fixed
     * row size.
     */
    byte[][] spriteParts = {{0, 35, 0, 0, 1, 25, 0, 0, 2, 32, 0, 0, 3, 35, 0, 0}, {4, 32, 6, 0, 5, 32, 6, 0, 6, 32, 6, 0},
            {9, 33, 0, -10, 10, 11, 0, -10, 10, 11, 0, -10, 10, 11, 0, -10, 10, 11, 0, -10, 10, 11, 0, -10, 10, 11, 0,
            -10, 11, 15, 0, -10},
            {9, 33, 5, -10, 10, 11, 5, -10, 10, 11, 5, -10, 10, 11, 5, -10, 10, 11, 5, -10, 10, 11, 5, -10, 10, 11, 5,
            -10, 11, 15, 5, -10},
            {14, 25, 0, 0, 15, 19, 0, 0, 16, 19, 0, 0, 17, 16, 0, 0, 18, 16, 0, 0, 19, 17, 0, 0, 20, 4, -18, 21, 17,
            -21, 20, 11, -20, 22, 18, -24, 20, 25, -21, 22, 14, -27, 23, 13, -34},
            {7, 25, -4, 0, 8, 25, -10, -11, 7, 25, -4, 11}, {12, 21, 5, 10},
            {10, 11, 2, -10, 10, 11, 1, -10, 11, 15, 1, -3}, {27, 28, 0, 0, 28, 35, 0, 0, 29, 32, 0, 0}};
    /**
     * Rows differ in length here too, so code that reads a sequence must stop at that row's
     * length.
     */
    byte[][] frameSequences = {{0, 16, 0}, {1, 16, 0}, {11, 9, 0, 12, 9, 0, 13, 9, 0}, {14, 9, 0, 15, 6, 0, 16, 28, 0},
            {5, 13, 0, 6, 13, 0, 7, 15, 0}, {18, 14, 0, 19, 13, 0, 18, 14, 0},
            {1, 16, 0, 2, 0, -5, 3, 26, -1, 4, 0, -1}, {8, 9, 0, 9, 12, 0, 10, 12, 0},
            {32, 14, 0, 33, 13, 0, 34, 16, 0, 35, 8, 0}, {36, 32, 0, 37, 40, 0, 38, 11, 0, 39, 21, 0},
            {40, 9, 0, 41, 11, 0, 42, 10, -20, 43, 10, -10, 44, 11, 20, 43, 9, 10}, {43, 11, 0},
            {20, 15, 0, 21, 13, 0, 22, 13, 0, 20, 13, 0}, {23, 11, 0, 24, 11, 0}, {45, 15, 0, 46, 15, 0, 47, 16, 0},
            {49, 14, 0, 50, 15, 0, 51, 21, 0}, {52, 16, -10, 53, 15, -20, 54, 17, 10, 55, 13, 20},
            {56, 16, 0, 57, 18, 0, 58, 11, 0, 59, 15, 0}, {26, 3, 0, 27, 3, 0, 28, 3, 0},
            {29, 3, 10, 30, 5, 0, 31, 5, -10}, {59, 11, 0, 60, 10, 0, 61, 10, 0},
            {62, 6, 0, 63, 0, -15, 64, 7, 10, 62, 6, 5}, {65, 3, 0, 66, 0, 0, 67, 3, 0}, {68, 3, 0, 69, 2, 0, 70, 3, 0},
            {71, 7, 0, 72, 7, 0, 73, 7, 0}, {74, 11, 0, 75, 7, 0, 76, 11, 0},
            {77, 10, 0, 78, 7, -15, 79, 10, -5, 80, 8, 15, 71, 7, 5}, {81, 13, 0, 82, 13, 0, 83, 38, 0},
            {84, 4, 0, 85, 4, 0}, {86, 9, 0, 87, 4, 0}, {88, 7, 0, 89, 0, 0, 90, 4, 0},
            {91, 4, 0, 92, 9, 0, 93, 4, 0, 94, 0, 0}};
    // sine of 0..358 degrees in 2-degree steps, scaled by 100000
    final int[] sinTable = {0, 3489, 6975, 10452, 13917, 17364, 20791, 24192, 27563, 30901, 34202, 37460, 40673, 43837, 46947,
            49999, 52991, 55919, 58778, 61566, 64278, 66913, 69465, 71933, 74314, 76604, 78801, 80901, 82903, 84804,
            86602, 88294, 89879, 91354, 92718, 93969, 95105, 96126, 97029, 97814, 98480, 99026, 99452, 99756, 99939,
            99999, 99939, 99756, 99452, 99026, 98480, 97814, 97029, 96126, 95105, 93969, 92718, 91354, 89879, 88294,
            86602, 84804, 82903, 80901, 78801, 76604, 74314, 71934, 69465, 66913, 64278, 61566, 58778, 55919, 52991,
            50000, 46947, 43837, 40673, 37460, 34202, 30901, 27563, 24192, 20791, 17364, 13917, 10452, 6975, 3490, 0,
            -3489, -6975, -10452, -13917, -17364, -20791, -24192, -27563, -30901, -34201, -37460, -40673, -43837,
            -46947, -49999, -52991, -55919, -58778, -61566, -64278, -66913, -69465, -71933, -74314, -76604, -78801,
            -80901, -82903, -84804, -86602, -88294, -89879, -91354, -92718, -93969, -95105, -96126, -97029, -97814,
            -98480, -99026, -99452, -99756, -99939, -99999, -99939, -99756, -99452, -99026, -98480, -97814, -97029,
            -96126, -95105, -93969, -92718, -91354, -89879, -88294, -86602, -84804, -82903, -80901, -78801, -76604,
            -74314, -71934, -69465, -66913, -64278, -61566, -58778, -55919, -52992, -50000, -46947, -43837, -40673,
            -37460, -34202, -30901, -27563, -24192, -20791, -17364, -13917, -10452, -6975, -3490};
    // cosine of 0..358 degrees in 2-degree steps, scaled by 100000
    final int[] cosTable = {100000, 99939, 99756, 99452, 99026, 98480, 97814, 97029, 96126, 95105, 93969, 92718, 91354, 89879,
            88294, 86602, 84804, 82903, 80901, 78801, 76604, 74314, 71933, 69465, 66913, 64278, 61566, 58778, 55919,
            52991, 50000, 46947, 43837, 40673, 37460, 34202, 30901, 27563, 24192, 20791, 17364, 13917, 10452, 6975,
            3489, 0, -3489, -6975, -10452, -13917, -17364, -20791, -24192, -27563, -30901, -34201, -37460, -40673,
            -43837, -46947, -49999, -52991, -55919, -58778, -61566, -64278, -66913, -69465, -71933, -74314, -76604,
            -78801, -80901, -82903, -84804, -86602, -88294, -89879, -91354, -92718, -93969, -95105, -96126, -97029,
            -97814, -98480, -99026, -99452, -99756, -99939, -99999, -99939, -99756, -99452, -99026, -98480, -97814,
            -97029, -96126, -95105, -93969, -92718, -91354, -89879, -88294, -86602, -84804, -82903, -80901, -78801,
            -76604, -74314, -71934, -69465, -66913, -64278, -61566, -58778, -55919, -52991, -50000, -46947, -43837,
            -40673, -37460, -34202, -30901, -27563, -24192, -20791, -17364, -13917, -10452, -6975, -3490, 0, 3489, 6975,
            10452, 13917, 17364, 20791, 24192, 27563, 30901, 34201, 37460, 40673, 43837, 46947, 49999, 52991, 55919,
            58778, 61566, 64278, 66912, 69465, 71933, 74314, 76604, 78800, 80901, 82903, 84804, 86602, 88294, 89879,
            91354, 92718, 93969, 95105, 96126, 97029, 97814, 98480, 99026, 99452, 99756, 99939};


    /**
     * midlet and the screen size are stored before either thread starts, because run reads midlet
     * when it finishes. The size is read only once, here, so a later change in canvas size is not
     * picked up.
     */
    public GameCanvas(Fuohuli midlet) {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();

        // The game thread may begin executing run before this constructor returns.
        startThread();
        repaintThread.start();
    }

    /**
     * The null check means repeated calls start no second thread. gameThread is never cleared,
     * though, so once run has returned this method will not start a new loop.
     */
    public void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    @Override
    protected void showNotify() {
        // When the canvas becomes visible again, music resumes with argument 0 in state 1. In
        // state 7 it resumes with argument 5, but only when subState is not 8 and cursorX has
        // reached screenWidth.
        if(gameState == 1) {
            playMusic(0, true);
        }
        else if(gameState == 7 && subState != 8 && cursorX == screenWidth) {
            playMusic(5, true);
        }else if(gameState == STATE_GAME){
            // repaint once in the running state, then stay paused
            gameState = 8;
            repaint();
            gameState = STATE_GAME;
        }
        else {
            repaint();
        }
    }

    @Override
    protected void hideNotify() {
        // Music always stops when the canvas is hidden. If play was in state 8 with cursorX at
        // screenWidth, the game moves to state 9, so on return the state-9 screen shows until key
        // -7 is pressed.
        stopMusic();
        if(gameState == 8 && cursorX == screenWidth) {
            gameState = STATE_GAME;
        }
    }

    public void run() {

        // Set first so that any system-triggered paint during the loads below goes to drawLogo.
        gameState = STATE_LOGO_FLAG;

        loadImageSet(menuImages, 0, "logo", 0, 2);
        loadImageSet(effectImages, 0, "Fox", 0, 29);
        loadImageSet(digitImages, 0, "item", 0, 9);
        loadImageSet(battleImages, 0, "hp", 0, 12);
        frameCounter = 0;

        hero = new GameData();
        // loadProgress runs before the lastDir test, and that test decides whether loadGame runs.
        // lastDir also chooses the starting menu entry in updateMenu.
        loadProgress();
        if (lastDir != 1)
            loadGame();

        playMusic();

        // The loop only requests repaints; every state change shown here comes from key handlers
        // on the UI thread. gameState reaches 6 only through the main menu's last entry (cursor
        // 5), and the loop notices within one 100 ms sleep.
        while (gameState != STATE_OVER) {
            repaint();

            try {
                // An interrupt is printed and the loop carries on, so interrupting this thread
                // does not stop the game.
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Frees the image sets loaded at start, plus toolImages. The character, font, arrow and
        // death sets are cleared only on the state-11 key path.
        clearImages(menuImages, 0, menuImages.length-1);
        clearImages(effectImages, 0, effectImages.length-1);
        clearImages(digitImages, 0, digitImages.length-1);
        clearImages(battleImages, 0, battleImages.length-1);
        clearImages(toolImages, 0, toolImages.length-1);
        hero = null;
        stopMusic();
        // notifyDestroyed is the last step, after music stops. It ends the midlet without the
        // system calling destroyApp.
        midlet.notifyDestroyed();
    }

    /**
     * Handles the key synchronously on the UI thread. Because keyRepeated is empty, handleKey runs
     * once per press, and holding a key does not repeat menu movement.
     */
    public void keyPressed(int keyCode) {
        if (!inputLocked) {
            altMode = 1;
            this.keyCode = keyCode;
            handleKey();
        }

    }

    public void keyRepeated(int i) {
    }

    /**
     * Zeroing keyCode makes handleKey return at once if it is ever called with no key held.
     */
    public void keyReleased(int i) {
        if (!inputLocked) {
            altMode = 0;
            keyCode = 0;
        }
    }

    /**
     * Dispatches on gameState alone. States 0 and 6, and any value not listed, ignore keys.
     */
    public void handleKey() {
        if (keyCode == 0) {
            return;
        }

        switch (gameState) {
            case 1:
            case 2:
                updateMenu();
                break;
            case 3:
                updateSub();
                break;
            case 4:
                updateExit();
                break;
            case 5:
                updateOptions();
                break;
            case 7:
                // nextScreen is recorded before handling so that states 14 and 17 can later return
                // to this state.
                nextScreen = 7;
                updateInput();
                break;
            case 8:
                nextScreen = 8;
                // handleItemKey always runs first, even when a key below then moves the game out
                // of state 8.
                handleItemKey();
                // soft keys do nothing in this sub-mode
                if(stage == 3 && subMode == 1) {}
                else if (keyCode == KEY_LEFT_SOFT){
                    if(cursorX == screenWidth) {
                        gameState = STATE_GAME;
                        stopMusic();
                    }
                }
                else if (keyCode == SOFT_KEY_LEFT){
                    if(cursorX == screenWidth) {
                        // Entering state 13 from play: the cursor starts at 0 and fromPlay is set,
                        // so later screens know they were opened from play.
                        gameState = 13;
                        cursor = 0;
                        fromPlay = true;
                        playMusic();
                        stopMusic();
                    }
                }
                else if (keyCode == 42){
                    if(cursorX == screenWidth) {
                        gameState = 14;
                        fromPlay = true;
                        fillSlots();
                        stopMusic();
                        cursor = 0;
                    }
                }
                else if (keyCode == 35) {
                    if(cursorX == screenWidth) {
                        gameState = 17;
                        stopMusic();
                    }
                }
                break;
            case 9:
                // State 9 is left only by key -7, which goes back to 8 and restarts music with
                // stage as the argument.
                if (keyCode == KEY_LEFT_SOFT){
                    gameState = 8;
                    playMusic(stage, true);
                }
                break;
            case 10:
                stopMusic();
                // Keys -5 and -6 leave state 10 for the main menu with cursor 1. Images are
                // released before the menu set is loaded into menuImages.
                if (keyCode == -5 || keyCode == SOFT_KEY_LEFT){
                    firstRun = false;
                    playMusic();
                    gameState = 2;
                    releaseImages();
                    cursor = 1;
                    loadImageSet(menuImages, 0, "menu", 0, 5);
                    stopMusic();
                }
                break;
            case 11:
                // Key -7 leaves state 11 for the main menu. It frees the four in-game image sets,
                // reloads the menu set and resets frameCounter, cursor and cursorPosition to 0.
                if (keyCode == KEY_LEFT_SOFT){
                    playMusic();
                    gameState = 2;
                    clearImages(charImages, 0, charImages.length-1);
                    clearImages(fontImages, 0, fontImages.length-1);
                    clearImages(arrowImages, 0, arrowImages.length-1);
                    clearImages(deathImages, 0, deathImages.length-1);
                    loadImageSet(menuImages, 0, "menu", 0, 5);
                    frameCounter = 0;
                    cursor = 0;
                    cursorPosition = 0;
                    stopMusic();
                }
                break;
            case 13:
                handleMenuKey();
                break;
            case 14:
                if (keyCode == KEY_LEFT_SOFT){
                    cursor = 0;
                    // nextScreen holds whichever of 7 or 8 last received keys before state 14, and
                    // music restarts only for those two values.
                    gameState = nextScreen;
                    if (nextScreen==8)
                        playMusic(stage, true);
                    else if(nextScreen == 7)
                        playMusic(5, true);
                }
                // handleConfirmKey is called even when -7 has just switched the state away from
                // 14.
                handleConfirmKey();
                break;
            case 16:
                // With stage 3 the step taken follows eventResult, and a value outside 1..4 does
                // nothing. Every other stage always uses step 0. drawState case 16 makes the same
                // choice to pick the panel.
                if(stage == 3) {
                    if (eventResult == 1) {
                        advanceEvent(1);
                    }
                    else if (eventResult == 2) {
                        advanceEvent(2);
                    }
                    else if (eventResult == 3) {
                        advanceEvent(3);
                    }
                    else if (eventResult == 4) {
                        advanceEvent(4);
                    }
                }else {
                    advanceEvent(0);
                }

                break;
            case 17:
                if (keyCode == KEY_LEFT_SOFT) {
                    gameState = nextScreen;
                    if (nextScreen == 8)
                        playMusic(stage, true);
                    else if(nextScreen == 7)
                        playMusic(5, true);
                }
                break;
        }

    }

    /**
     * Stores the Graphics and its DirectGraphics wrapper in fields for the draw helpers. A
     * Graphics passed to paint is valid only during that call, so the helpers must not draw
     * through these fields outside paint.
     */
    public void paint(Graphics g) {
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);

        drawState();
    }

    public void drawState() {
        switch (gameState){
            case STATE_LOGO_FLAG:
                drawLogo();
                break;
            case 1:
            case 2:
                drawMenu();
                break;
            case 3:
            case 5:
                drawOptions();
                break;
            case 4:
                drawExit();
                break;
            case 7:
                drawMenuPanel();
                break;
            case 8:
                drawTitle();
                break;
            case 9:
                fillRectColor(0, screenWidth/2-20, screenHeight/2-4, 40, 20);
                fillScreen(0xFFFFFF);
                drawText("暂停", screenWidth/2-13, screenHeight/2-2);
                break;
            case 10:
                // Centres the image by offsetting half the spare space. For example, on a
                // 176-pixel-wide screen a 100-pixel-wide image starts at (176 - 100) / 2 = 38.
                drawCenteredImage(battleImages[12], (screenWidth - battleImages[12].getWidth()) / 2, (screenHeight - battleImages[12].getHeight()) / 2, 0);
                break;
            case 11:
                // stopMusic is called on every paint while the game is in state 11.
                stopMusic();
                drawStageSprites();
                break;
            case 13:
                drawBonus();
                break;
            case 14:
                drawHud();
                break;
            case 16:
                drawHud2();
                if(stage == 3) {
                    if (eventResult == 1) {
                        drawPanel(1);
                    } else if (eventResult == 2) {
                        drawPanel(2);
                    } else if (eventResult == 3) {
                        drawPanel(3);
                    } else if (eventResult == 4) {
                        drawPanel(4);
                    }
                }else
                    drawPanel(0);
                break;
            case 17:
                drawPause();
                break;
        }
    }

    public void updateMenu() {
        // Any key moves state 1 to the menu (state 2). The highlighted entry starts at 0 when
        // lastDir is 0 and at 1 otherwise.
        if (gameState==1 && keyCode != 0) {
            gameState = 2;
            if(lastDir == 0)
                cursor = 0;
            else
                cursor = 1;
            stopMusic();
            frameCounter = 0;
        }else if(gameState == 2 ) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53:
                    // Confirm keys act on the highlighted entry. Entries 0 and 1 enter state 7
                    // with animIndex 18 or 19 and cursorX reset to 0. Entry 2 opens state 4 seeded
                    // with the stored animFrame, entries 3 and 4 open states 3 and 5 at position
                    // 0, and entry 5 sets state 6, which ends the loop in run.
                    switch (cursor)
                    {
                        case 0:
                            cursorX = 0;
                            animIndex = 18;
                            gameState = 7;
                            break;
                        case 1:
                            cursorX = 0;
                            animIndex = 19;
                            gameState = 7;
                            break;
                        case 2:
                            fromPlay = false;
                            gameState = 4;
                            cursorPosition = animFrame;
                            break;
                        case 3:
                            fromPlay = false;
                            gameState = 3;
                            cursorPosition = 0;
                            break;
                        case 4:
                            gameState = 5;
                            cursorPosition = 0;
                            break;
                        case 5:
                            gameState = 6;
                            break;
                    }
                    break;
                case -4:
                case 54:
                    // Entries wrap within 0..5: moving forward from 5 gives 0, and moving back
                    // from 0 gives 5. The pre-increment also writes cursor, but the outer
                    // assignment stores the same value.
                    cursor = ((cursor >= 5) ? 0 : ++cursor);
                    break;
                case -3:
                case 52:
                    cursor = ((cursor <= 0) ? 5 : --cursor);
                    break;
            }
        }

    }

    /**
     * Steps through pages 0..6. Stepping past either end, or pressing key -7, leaves the state (to
     * 8 when fromPlay is true, else to 2) and resets cursorPosition. For example, at page 6 key 54
     * returns instead of moving to page 7.
     */
    public void updateSub() {
        switch (keyCode) {
            case -7:
                if(fromPlay)
                    gameState=8;
                else
                    gameState = 2;
                cursorPosition = 0;
                break;
            case -4:
            case 54:
                if (cursorPosition < 6)
                    cursorPosition++;
                else {
                    if(fromPlay)
                        gameState=8;
                    else
                        gameState = 2;
                    cursorPosition = 0;
                }
                break;
            case -3:
            case 52:
                if (cursorPosition > 0)
                    cursorPosition--;
                else {
                    if(fromPlay)
                        gameState=8;
                    else
                        gameState = 2;
                    cursorPosition = 0;
                }
                break;
        }
    }

    /**
     * Same pattern with two positions, 0..1, but it always returns to state 2 and never checks
     * fromPlay.
     */
    public void updateOptions() {
        switch (keyCode) {
            case KEY_LEFT_SOFT:
                gameState=2;
                cursorPosition = 0;
                break;
            case -4:
            case 54:
                if (cursorPosition < 1)
                    cursorPosition++;
                else {
                    gameState = 2;
                    cursorPosition = 0;
                }
                break;
            case -3:
            case 52:
                if (cursorPosition > 0)
                    cursorPosition--;
                else {
                    gameState =2;
                    cursorPosition = 0;
                }
                break;
        }
    }

    /**
     * A two-choice toggle on cursorPosition, where both direction keys simply flip between 0 and
     * 1. Key -7 cancels without saving and clears fromPlay. Confirm keys copy the choice into
     * animFrame and call playMusic(), leaving fromPlay unchanged.
     */
    public void updateExit() {
        switch (keyCode) {
            case -7:
                if(fromPlay) {
                    gameState = 8;
                } else
                    gameState = 2;
                fromPlay = false;
                break;
            case -6:
            case -5:
            case 53:
                if(fromPlay) {
                    gameState = 8;
                } else
                    gameState = 2;
                animFrame = cursorPosition;
                playMusic();
                break;
            case -4:
            case 54:
                if (cursorPosition == 1)
                    cursorPosition = 0;
                else
                    cursorPosition = 1;
                break;
            case -3:
            case 52:
                if (cursorPosition == 0)
                    cursorPosition = 1;
                else
                    cursorPosition = 0;
                break;
        }
    }


}
