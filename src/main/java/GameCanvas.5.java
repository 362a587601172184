/*
 * Draws the screens of a mobile game on a Nokia full-screen canvas: a dialogue panel along the
 * bottom edge, a two-row slot grid, a board of path points that is walked after a random roll, a
 * short-lived popup sprite, and the per-frame play update. drawTitle is the per-frame entry point:
 * it runs the menu slide until cursorX equals screenWidth, then either animates the board or runs
 * the play sequence in a fixed order. The byte cursor is shared and means something different on
 * each screen: dialogue page, slot index or board position. cameraX and cameraY turn world
 * positions into screen positions, and frameCounter and phase pace the board animation across
 * calls.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    
    /**
     * Built with this canvas; drawTitle calls requestRepaint on it during every play frame.
     */
    private AnimationThread repaintThread = new AnimationThread(this);

    static final int SOFT_KEY_LEFT = -6;
    static final byte STATE_LOGO_FLAG = 0;
    static final byte STATE_PLAY = 2;
    static final byte STATE_OVER = 6;
    static final byte STATE_WIN = 12;

    public int screenWidth;
    public int screenHeight;

    public int mapWidth;
    public int mapHeight;

    public int cameraX;
    public int cameraY;

    public GameState hero;
    public Effect dialogBox;

    /**
     * Shared by every instance; the code below uses glyphImages[94], arrowImages 0 to 2,
     * digitImages 4 to 9, toolImages 0, 1 and 3, and deathImages 0 to 2.
     */
    public static Image[] glyphImages = new Image[95];
    public static Image[] digitImages = new Image[10];
    public static Image[] toolImages = new Image[9];
    public static Image[] deathImages = new Image[5];
    public static Image[] arrowImages = new Image[3];

    int gameState;
    boolean inputLocked = false;
    int phase = 0;
    int count = 0;
    int frameCounter = 0;
    int cursorX;
    byte stage = 0;
    byte subMode = 0;
    byte heartCount;
    int enemyCount = 0;
    byte cursor = 0;
    byte gameState2 = 0;
    boolean forceMenu = false;
    boolean pendingRestart = false;
    byte bgOffsetX = 0;
    byte bgOffsetY = 0;
    byte scrollPos = 0;
    public boolean bossEnabled = false;
    public boolean fromPlay = false;
    /**
     * Each of the 12 entries is a kind and a value, matched by index to slotPositions; drawHud
     * draws only kind 1 with values 3 to 8, and kind 2 with values 1 to 5.
     */
    public byte[][] slots = new byte[12][2];
    
    class Actor {

        int posX;
        int posY;
        byte age;
        byte flags;
        int kindId;
        int animFrame;
        int attackTimer;
        byte alive;
        byte armor;
        byte active;
        byte animFrame2 = 0;
        byte animDelay = 0;
        byte hitFlag = 0;
    }

    public byte[] saveBuffer = new byte[23];
    public int[][] spawnTable = {{20, 200, 500, 100, 100}, {800, 80, 1200, 100, 600, 150, 120, 40, 20, 20}};
    /**
     * Centre points of the 12 grid slots, six per row, with rows at y 160 and 184.
     */
    public final int[][] slotPositions = {{28, 160}, {53, 160}, {76, 160}, {100, 160}, {124, 160}, {147, 160},
    {28, 184}, {53, 184}, {76, 184}, {100, 184}, {124, 184}, {147, 184}};
    public int[][] areaSizes = {{20, 20}, {120, 40}, {600, 150}, {1200, 100}, {800, 80}, {50, 200}};
    public int[][] bullets = new int[100][5];
    int[][] layoutTable = {{3200, 208, 524}, {3500, 435}, {3000, 740, 480}, {704, 208}, {352, 416}, {704, 416}, {352, 208}, {528, 208}, {176, 208}, {352, 208}};

    /**
     * Draws a 70-pixel panel on the bottom edge with three lines of a script and a side arrow.
     * index 0 picks script 0 to 3 or 8 from stage, bossEnabled and hero.kind, and indexes 1 to 4
     * use scripts 4 to 7. cursor is the page, so page 2 shows dialogues entries 6, 7 and 8.
     */
    public void drawPanel(int index) {
        // Any case that matches no branch keeps script 0; for example, bossEnabled on stage 0 with
        // hero.kind 2 shows script 0.
        int slot = 0;
        // The outer rounded rectangle spans the full width, and the second one is inset 2 pixels
        // on each side to leave a border.
        fillRoundRect(16777215, 0, screenHeight - 70, screenWidth, 70, 5);
        fillRoundRect(0, 2, screenHeight - 68, screenWidth - 4, 68, 5);
        fillScreen(16777215);
        if (index == 0) {
            if (!bossEnabled) {
                if (stage == 0) {
                    slot = 0;
                } else if (stage == 1) {
                    slot = 1;
                } else if (stage == 2) {
                    slot = 2;
                }
            } else {
                // slot 8 marks a fixed single-page dialogue
                if (stage == 0 && (hero.kind == 1 || hero.kind == 3 || hero.kind == 5)) {
                    slot = 8;
                } else if (stage == 1 && hero.kind == 3) {
                    slot = 8;
                } else if (stage == 2 && hero.kind == 5) {
                    slot = 8;
                } else if (hero.kind == 7 || hero.kind == 9) {
                    slot = 3;
                }
            }
            if (slot != 8) {
                // scriptSteps gives the arrow for the current page: 0 puts arrowImages[1] at the
                // left edge, and any other value puts arrowImages[0] at the right.
                if (scriptSteps[slot][cursor] == 0) {
                    drawCenteredImage(arrowImages[1], 0, screenHeight - 70 - arrowImages[1].getHeight(), 0);
                } else {
                    drawCenteredImage(arrowImages[0], screenWidth - arrowImages[0].getWidth(), screenHeight - 70 - arrowImages[0].getHeight(), 0);
                }
                for (int i = 0; i < 3; i++) {
                    // Lines start 67 pixels above the bottom and sit 22 apart, at 67, 45 and 23,
                    // so all three fit inside the 70-pixel panel.
                    drawText(dialogues[slot][cursor * 3 + i], 3, screenHeight - 67 + i * 22);
                }
            } else {
                // Script 8 ignores cursor and always shows its first three lines with the
                // right-hand arrow.
                drawCenteredImage(arrowImages[0], screenWidth - arrowImages[0].getWidth(), screenHeight - 70 - arrowImages[0].getHeight(), 0);
                for (int i = 0; i < 3; i++) {
                    drawText(dialogues[slot][i], 3, screenHeight - 67 + i * 22);
                }
            }
        } else if (index == 1) {
            int s = 4;
            // Script 4 swaps sides: step 0 puts arrowImages[1] at the right edge, and any other
            // value puts arrowImages[0] at the left.
            if (scriptSteps[s][cursor] == 0) {
                drawCenteredImage(arrowImages[1], screenWidth - arrowImages[1].getWidth(), screenHeight - 70 - arrowImages[1].getHeight(), 0);
            } else {
                drawCenteredImage(arrowImages[0], 0, screenHeight - 70 - arrowImages[0].getHeight(), 0);
            }
            for (int j = 0; j < 3; j++) {
                drawText(dialogues[s][cursor * 3 + j], 3, screenHeight - 67 + j * 22);
            }
        } else if (index == 2) {
            int s = 5;
            // In scripts 5 to 7, step 2 shows a third arrow, at the right for script 5 and at the
            // left for scripts 6 and 7; a step value other than 0, 1 or 2 draws no arrow.
            if (scriptSteps[s][cursor] == 0) {
                drawCenteredImage(arrowImages[1], 0, screenHeight - 70 - arrowImages[1].getHeight(), 0);
            } else if (scriptSteps[s][cursor] == 1) {
                drawCenteredImage(arrowImages[0], screenWidth - arrowImages[0].getWidth(), screenHeight - 70 - arrowImages[0].getHeight(), 0);
            } else if (scriptSteps[s][cursor] == 2) {
                drawCenteredImage(arrowImages[2], screenWidth - arrowImages[2].getWidth(), screenHeight - 70 - arrowImages[2].getHeight(), 0);
            }
            for (int j = 0; j < 3; j++) {
                drawText(dialogues[s][cursor * 3 + j], 3, screenHeight - 67 + j * 22);
            }
        } else if (index == 3) {
            int s = 6;
            if (scriptSteps[s][cursor] == 0) {
                drawCenteredImage(arrowImages[1], 0, screenHeight - 70 - arrowImages[1].getHeight(), 0);
            } else if (scriptSteps[s][cursor] == 1) {
                drawCenteredImage(arrowImages[0], screenWidth - arrowImages[0].getWidth(), screenHeight - 70 - arrowImages[0].getHeight(), 0);
            } else if (scriptSteps[s][cursor] == 2) {
                drawCenteredImage(arrowImages[2], 0, screenHeight - 70 - arrowImages[2].getHeight(), 0);
            }
            for (int j = 0; j < 3; j++) {
                drawText(dialogues[s][cursor * 3 + j], 3, screenHeight - 67 + j * 22);
            }
        } else if (index == 4) {
            int s = 7;
            if (scriptSteps[s][cursor] == 0) {
                drawCenteredImage(arrowImages[1], 0, screenHeight - 70 - arrowImages[1].getHeight(), 0);
            } else if (scriptSteps[s][cursor] == 1) {
                drawCenteredImage(arrowImages[0], screenWidth - arrowImages[0].getWidth(), screenHeight - 70 - arrowImages[0].getHeight(), 0);
            } else if (scriptSteps[s][cursor] == 2) {
                drawCenteredImage(arrowImages[2], 0, screenHeight - 70 - arrowImages[2].getHeight(), 0);
            }
            for (int j = 0; j < 3; j++) {
                drawText(dialogues[s][cursor * 3 + j], 3, screenHeight - 67 + j * 22);
            }
        }
    }

    /**
     * Draws the tool panel, then a 140 by 45 grid cut into two rows by a line at y 172 and into
     * six columns every 24 pixels from x 40. It then draws each slot's contents, shades the locked
     * cells of the lower row, and frames the selected slot.
     */
    public void drawHud() {
        int spareX = 0;
        int spareY = 0;
        drawImageRegion(toolImages[0], 4, 135, 170, 73);
        fillRectColor(6230035, 17, 149, 140, 45);
        fillRectColor(14968589, 17, 172, 140, 1);
        for (int i = 0; i < 5; i++) {
            fillRectColor(14968589, 40 + i * 24, 149, 1, 45);
        }
        for (int i = 0; i < 12; i++) {
            if (slots[i][0] == 1 && slots[i][1] == 3) {
                // The offsets of 9 and 8 centre the image on the slot point, and each value v from
                // 3 to 8 shows digitImages[v + 1].
                drawCenteredImage(digitImages[4], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 4) {
                drawCenteredImage(digitImages[5], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 5) {
                drawCenteredImage(digitImages[6], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 6) {
                drawCenteredImage(digitImages[7], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 7) {
                drawCenteredImage(digitImages[8], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 8) {
                drawCenteredImage(digitImages[9], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 2 && slots[i][1] == 1) {
                // toolImages[3] is a column of 14 by 13 frames, and value v selects the frame at y
                // (v - 1) * 13; for example, value 3 reads from y 26.
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 0, 14, 13);
            } else if (slots[i][0] == 2 && slots[i][1] == 2) {
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 13, 14, 13);
            } else if (slots[i][0] == 2 && slots[i][1] == 3) {
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 26, 14, 13);
            } else if (slots[i][0] == 2 && slots[i][1] == 4) {
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 39, 14, 13);
            } else if (slots[i][0] == 2 && slots[i][1] == 5) {
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 52, 14, 13);
            }
        }
        // grey out the slots that are still locked at the current level
        if (hero.level >= 4) {
            // The first shaded column is levelTable[hero.level - 2][3] - 6. An entry of 9 shades
            // columns 3 to 5, and an entry of 12 or more shades none. The last cell is 20 wide, so
            // it ends at x 157, the grid's right edge.
            for (int i = levelTable[hero.level - 2][3] - 6; i < 6; i++) {
                if (i < 5) {
                    fillRectColor(7104866, 17 + 24 * i, 173, 23, 21);
                } else {
                    fillRectColor(7104866, 17 + 24 * i, 173, 20, 21);
                }
            }
        } else {
            // Below level 4, all six cells of the lower row stay shaded.
            for (int i = 0; i < 6; i++) {
                if (i < 5) {
                    fillRectColor(7104866, 17 + 24 * i, 173, 23, 21);
                } else {
                    fillRectColor(7104866, 17 + 24 * i, 173, 20, 21);
                }
            }
        }
        // The selection frame is drawn only when fromPlay is set, with cursor used as a slot index
        // from 0 to 11.
        if (fromPlay) {
            drawCornerFrame(toolImages[1], slotPositions[cursor][0] - 11, slotPositions[cursor][1] - 11, 22, 22);
        }
    }

    /**
     * Animates the board through four phases held in phase: 0 idles with a blinking marker, 1
     * shows a die face and rolls count, 2 advances cursor one point at a time, and 3 waits. Phases
     * 1 to 3 move on by themselves.
     */
    public void drawMap() {
        int spareX = 0;
        int spareY = 0;
        try {
            if (phase != 1) {
                // keep the selected point inside the camera margins
                if (pathPoints[cursor][0] - cameraX < 60) {
                    cameraX = pathPoints[cursor][0] - 60;
                } else if (pathPoints[cursor][0] - cameraX > 100) {
                    cameraX = pathPoints[cursor][0] - 100;
                }
                if (pathPoints[cursor][1] - cameraY < 55) {
                    cameraY = pathPoints[cursor][1] - 55;
                } else if (pathPoints[cursor][1] - cameraY > 100) {
                    cameraY = pathPoints[cursor][1] - 100;
                }
                // The camera is clamped to the map bounds after the margin step, so the map edges
                // take priority over the margins.
                if (cameraX < 0) {
                    cameraX = 0;
                } else if (cameraX > mapWidth - screenWidth) {
                    cameraX = mapWidth - screenWidth;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                } else if (cameraY > mapHeight - screenHeight) {
                    cameraY = mapHeight - screenHeight;
                }
                fillRectColor(8289918, 0, 0, screenWidth, screenHeight);
                // A 4 by 4 tiling of deathImages[0] at 80-pixel spacing scrolls left and down; the
                // offsets wrap so the pattern repeats.
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {
                        drawImageIfVisible(deathImages[0], -42 + j * 80 - bgOffsetX, -68 + i * 80 + bgOffsetY, 0);
                    }
                }
                // Offsets grow 2 pixels on every other frame, and scrollPos cycles from 0 to 125.
                // The offsets take even values and reset to 0 on reaching 82.
                if (scrollPos % 2 == 0) {
                    bgOffsetX += 2;
                    bgOffsetY += 2;
                }
                if (bgOffsetX > 80) {
                    bgOffsetX = 0;
                }
                if (bgOffsetY > 80) {
                    bgOffsetY = 0;
                }
                scrollPos++;
                if (scrollPos > 125) {
                    scrollPos = 0;
                }
                for (int i = 0; i < pathPoints.length; i++) {
                    fillRectColor(16777215, pathPoints[i][0] - 2 - cameraX, pathPoints[i][1] - 2 - cameraY, 36, 39);
                    // Each point's frame row comes from pathPoints[i][2], in steps of 35 pixels
                    // down the strip.
                    drawRegionIfVisible(deathImages[2], pathPoints[i][0], pathPoints[i][1], 0, 0 + pathPoints[i][2] * 35, 32, 35);
                }
                // The selected point's marker is drawn only on even counter values, so it blinks.
                if (frameCounter % 2 == 0) {
                    drawImageIfVisible(deathImages[1], pathPoints[cursor][0] - 3, pathPoints[cursor][1] - 3, 0);
                }
            }
            if (phase == 0) {
                // frameCounter cycles from 0 to 11 while idle.
                if (frameCounter > 10) {
                    frameCounter = 0;
                } else {
                    frameCounter++;
                }
            } else if (phase == 1) {
                fillRectColor(0, 0, 0, screenWidth, screenHeight);
                drawRegion(deathImages[2], 71, 85, 0, 0, 32, 35);
                for (int i = 0; i < count; i++) {
                    // Row count - 1 of animFrames holds an image index followed by x, y pairs, one
                    // pair for each pip.
                    drawCenteredImage(deathImages[animFrames[count - 1][0]], animFrames[count - 1][1 + i * 2], animFrames[count - 1][2 + i * 2], 0);
                }
                if (frameCounter < 6) {
                    // The roll changes on each of the first six frames, so the die face flickers
                    // before it settles.
                    count = randomInt(1, 6);
                }
                if (frameCounter > 10) {
                    frameCounter = 0;
                    phase = 2;
                    // never move past the last point
                    if (cursor + count > 30) {
                        // For example, cursor 27 with count 5 becomes count 3, which lands on
                        // point 30.
                        count -= cursor + count - 30;
                    }
                } else {
                    frameCounter++;
                }
            } else if (phase == 2) {
                // cursor moves on frames 0, 5, 10 and so on, so count 3 takes 15 frames and then
                // switches to phase 3.
                if (frameCounter >= 5 * count) {
                    phase = 3;
                    frameCounter = 0;
                } else {
                    if (frameCounter % 5 == 0) {
                        cursor++;
                    }
                    frameCounter++;
                }
            } else if (phase == 3) {
                if (frameCounter > 10) {
                    frameCounter = 0;
                } else {
                    frameCounter++;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows glyphImages[94] at the popup position for kind + 1 frames counted from count 0, then
     * clears dialogBox; for example, kind 3 is drawn on four frames.
     */
    public void drawPopup() {
        try {
            if (dialogBox == null) {
                return;
            }
            drawSprite(glyphImages[94], dialogBox.posX, dialogBox.posY, dialogBox.cost);
            if (dialogBox.count >= dialogBox.kind) {
                dialogBox = null;
            } else {
                dialogBox.count++;
            }
        } catch (Exception e) {
        }
    }

    public void drawTitle() {
        try {
            // Until the slide has brought cursorX to screenWidth, only the menu slide is painted.
            if (cursorX != screenWidth) {
                paintMenuSlide();
                return;
            }
            // Stage 3 with subMode 1 swaps the play update for the board animation.
            if (stage == 3 && subMode == 1) {
                drawMap();
            } else {
                if (repaintThread != null) {
                    repaintThread.requestRepaint();
                }
                paintClouds();
                drawPickups();
                // Only the first enemyCount sprite indices are updated, moved and landed, in that
                // order.
                for (int i = 0; i < enemyCount; i++) {
                    updateSprite(i);
                    stepSprite(i);
                    landOnPlatform(i);
                }
                // The missile update and the popup run only while a popup exists; drawPopup may
                // clear it in the same frame.
                if (dialogBox != null) {
                    updateMissile();
                    drawPopup();
                }
                updateGame();
                updatePlayerAnimation();
                movePlayer();
                paintHud();
                drawEffects();
                // Both flags switch to state 13 and clear fromPlay. forceMenu is checked second,
                // so when both are set, cursor ends at 2.
                if (pendingRestart) {
                    gameState = 13;
                    fromPlay = false;
                    pendingRestart = false;
                    cursor = 1;
                }
                if (forceMenu) {
                    gameState = 13;
                    fromPlay = false;
                    forceMenu = false;
                    cursor = 2;
                }
                // The iris wipe is centred on the hero's screen position, found by subtracting the
                // camera offset.
                drawIrisWipe(hero.posX - cameraX, hero.posY - cameraY, 1);
            }
        } catch (Exception e) {
        }
    }
}
