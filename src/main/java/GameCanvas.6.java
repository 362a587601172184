/*
 * Draws one frame of a side-scrolling canvas. drawHud2 paints the scenery for the current stage
 * and subMode, and paintClouds adds a sky layer for stage 0. paintHud draws the status overlay,
 * and updatePlayerAnimation draws and moves the hero sprite. All of them read images from the
 * static arrays, which must be filled before painting. Several paint calls also change state
 * (bullets, blinkFrame, hero position and frame), so each call moves the animation forward one
 * step. Each method catches every exception and drops it, so an out-of-range index or a missing
 * image ends that method's drawing for the frame without stopping the others.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    static final byte STATE_OVER = 6;
    static final byte STATE_WIN = 12;
    Image backBuffer;
    DirectGraphics directGraphics;
    /**
     * Built when the canvas is constructed and given a reference to this canvas, so it exists
     * before any paint method runs.
     */
    private AnimationThread repaintThread = new AnimationThread(this);

    static final byte MODE_BATTLE = 5;

    /**
     * screenWidth and screenHeight size the black clear done by stage 3 subModes 2 to 6.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Stage 0 places the charImages[16] rows relative to mapHeight, so those rows move when
     * mapHeight changes.
     */
    public int mapHeight;
    public byte animFrame;
    /**
     * Read and changed by paintHud and updatePlayerAnimation. If it is null, both methods stop at
     * their first access inside the catch and draw nothing further.
     */
    public GameState hero;
    /**
     * Fixed sizes. Every index built by the paint code must stay inside them. For example, stage 0
     * uses charImages[20 + bullets[i][0]], so bullets[i][0] must be 0 or 1 to stay within 22
     * entries.
     */
    public static Image[] charImages = new Image[22];
    public static Image[] effectImages = new Image[30];
    public static Image[] digitImages = new Image[10];
    public static Image[] battleImages = new Image[13];
    /**
     * When altMode is 1 and the hero's state is already 1, state 1 survives the animation reset in
     * updatePlayerAnimation.
     */
    byte altMode;
    /**
     * When true, every animation reset in updatePlayerAnimation forces hero.state to 7, ahead of
     * any altMode rule.
     */
    boolean editMode = false;
    /**
     * Cycles 0, 1, 2, 3, 0 with one step per paintHud call. It picks the 13-pixel cell of
     * battleImages[4] that gets drawn.
     */
    int blinkFrame = 0;
    /**
     * Chooses which scenery block drawHud2 runs (0 to 3) and whether paintClouds draws anything
     * (only stage 0).
     */
    byte stage = 0;
    /**
     * Used only when stage is 3. It picks one of the backdrops 0 to 6, and 1 draws nothing.
     */
    byte subMode = 0;

    /**
     * Row of frameDataA used for the hero's animation.
     */
    int animSet = 0;
    /**
     * Number of frames in the current animation. Once hero.animFrame reaches it, the frame resets
     * to 0 and the state is chosen again.
     */
    int eventLimit = 0;

    /**
     * Number of heart icons paintHud draws before it draws the end cap.
     */
    byte heartCount;
    /**
     * drawX2 and drawY are the top-left corner of the hero sprite, recomputed on every
     * updatePlayerAnimation call.
     */
    int drawX2;
    int drawY;
    byte cursor = 0;

    public byte[] saveBuffer = new byte[23];
    public int[][] spawnTable = {
            {20, 200, 500, 100, 100},
            {800, 80, 1200, 100, 600, 150, 120, 40, 20, 20}
    };

    public int[][] areaSizes = {
            {20, 20},
            {120, 40},
            {600, 150},
            {1200, 100},
            {800, 80},
            {50, 200},
    };

    /**
     * 100 particles with 5 ints each, all starting at zero. As used by stage 0: [0] is an offset
     * into charImages from 20, [1] is x, [2] is y, [3] is the step size and [4] is a step counter
     * that grows each frame.
     */
    public int[][] bullets = new int[100][5];
    int[][] layoutTable = {
            {3200, 208, 524},
            {3500, 435},
            {3000, 740, 480},
            {704, 208},
            {352, 416},
            {704, 416},
            {352, 208},
            {528, 208},
            {176, 208},
            {352, 208}
    };

    /**
     * Each row is {image index, x, y, count}. Stage 3 subMode 3 draws count copies of that image
     * in a row, each one image-width apart. For example, {2, 0, 177, 24} puts 24 copies of
     * charImages[2] at x = 0, w, 2w, and so on, all at y 177.
     */
    int[][] decorPlacements = {
            {2, 0, 177, 24},
            {3, 40, 120, 2},
            {3, 271, 129, 5},
            {3, 271, 144, 5},
            {3, 271, 160, 5},
            {3, 239, 112, 7},
            {0, 302, 63, 1},
            {5, 255, 160, 1},
            {5, 271, 160, 1}
    };

    /**
     * Same row format as decorPlacements, drawn by stage 3 subMode 5.
     */
    int[][] signPlacements = {
            {2, 0, 176, 12},
            {3, 0, 125, 2},
            {3, 62, 108, 3},
            {3, 143, 125, 2}
    };

    /**
     * Paints the scenery for the current stage in world coordinates. drawImageIfVisible decides
     * what actually reaches the screen. Layers are painted back to front in call order, so a later
     * call covers an earlier one where they overlap.
     */
    public void drawHud2() {
        try {
            int counterA = 0;
            int counterB = 0;
            int counterC = 0;
            if (stage == 0) {
                // 19 copies spaced 176 pixels apart lay the first layer across the whole stage
                // width (the last copy starts at x 3168).
                for (int idx = 0; idx < 19; idx++) {
                    drawImageIfVisible(charImages[0], 0 + (idx * 176), 0, 0);
                }

                // A fixed group of six images repeats every 400 pixels, eight times.
                for (int idx = 0; idx < 8; idx++) {
                    drawImageIfVisible(charImages[5], 74 + (idx * 400), 63, 0);
                    drawImageIfVisible(charImages[5], 99 + (idx * 400), 79, 0);
                    drawImageIfVisible(charImages[5], 200 + (idx * 400), 52, 0);
                    drawImageIfVisible(charImages[5], 220 + (idx * 400), 62, 0);
                    drawImageIfVisible(charImages[5], 262 + (idx * 400), 57, 0);
                    drawImageIfVisible(charImages[5], 334 + (idx * 400), 65, 0);
                }

                drawImageIfVisible(charImages[1], 50, -51, 0);
                drawImageIfVisible(charImages[1], 830, -46, 0);
                drawImageIfVisible(charImages[1], 1210, 5, 0);
                drawImageIfVisible(charImages[1], 1226, -35, 0);
                drawImageIfVisible(charImages[1], 1185, -7, 0);
                drawImageIfVisible(charImages[1], 1260, -60, 0);
                drawImageIfVisible(charImages[1], 1580, 5, 0);
                drawImageIfVisible(charImages[1], 2000, 3, 0);
                drawImageIfVisible(charImages[1], 2348, 10, 0);
                drawImageIfVisible(charImages[1], 2350, 25, 0);
                drawImageIfVisible(charImages[1], 2324, -25, 0);
                drawImageIfVisible(charImages[1], 2796, -25, 0);
                drawImageIfVisible(charImages[1], 2850, -60, 0);
                drawImageIfVisible(charImages[1], 3000, 5, 0);
                drawImageIfVisible(charImages[1], 3120, -15, 0);
                drawImageIfVisible(charImages[2], 295, -60, 0);
                drawImageIfVisible(charImages[2], 330, -50, 0);
                drawImageIfVisible(charImages[2], 570, 0, 0);
                drawImageIfVisible(charImages[2], 590, -25, 0);
                drawImageIfVisible(charImages[2], 975, -100, 0);
                drawImageIfVisible(charImages[2], 1005, -50, 0);
                drawImageIfVisible(charImages[2], 1085, -30, 0);
                drawImageIfVisible(charImages[2], 1536, 12, 0);
                drawImageIfVisible(charImages[2], 1554, -60, 0);
                drawImageIfVisible(charImages[2], 1776, -94, 0);
                drawImageIfVisible(charImages[2], 1926, 12, 0);
                drawImageIfVisible(charImages[2], 2416, -70, 0);
                drawImageIfVisible(charImages[2], 2650, 10, 0);
                drawImageIfVisible(charImages[2], 2770, 10, 0);
                drawImageIfVisible(charImages[2], 2820, 0, 0);
                drawImageIfVisible(charImages[2], 2890, -25, 0);
                drawImageIfVisible(charImages[2], 3020, -100, 0);
                drawImageIfVisible(charImages[2], 3100, -50, 0);
                drawImageIfVisible(charImages[12], 490, 140, 0);
                drawImageIfVisible(charImages[12], 1795, 135, 0);
                drawImageIfVisible(charImages[12], 2394, 124, 0);
                // 54 copies spaced 59 pixels apart. Their y cycles 160, 165, 170 through idx % 3;
                // for example, idx 4 lands at x 236, y 165.
                for (int idx = 0; idx < 54; idx++) {
                    drawImageIfVisible(charImages[7], 0 + (59 * idx), 160 + (5 * (idx % 3)), 0);
                }

                // A group of six repeats every 500 pixels, seven times.
                for (int idx = 0; idx < 7; idx++) {
                    drawImageIfVisible(charImages[9], 26 + (500 * idx), 168, 0);
                    drawImageIfVisible(charImages[8], 116 + (500 * idx), 166, 0);
                    drawImageIfVisible(charImages[8], 121 + (500 * idx), 164, 0);
                    drawImageIfVisible(charImages[8], 123 + (500 * idx), 168, 0);
                    drawImageIfVisible(charImages[9], 180 + (500 * idx), 168, 0);
                    drawImageIfVisible(charImages[8], 475 + (500 * idx), 168, 0);
                }

                // 116 tiles spaced 13 pixels apart start at x 520, and the next loop adds 68 more
                // from x 2325. Both rows sit at y 210.
                for (int idx = 0; idx < 116; idx++) {
                    drawImageIfVisible(charImages[15], 520 + (13 * idx), 210, 0);
                }

                for (int idx = 0; idx < 68; idx++) {
                    drawImageIfVisible(charImages[15], 2325 + (13 * idx), 210, 0);
                }

                // Particle motion happens inside painting. A particle whose y has dropped below
                // 210 resets to y 500 with counter 0. Otherwise its counter grows and y falls by
                // counter times step. For example, with step 2 the y values go 500, 498, 494, 488,
                // and so on until y goes below 210 and the cycle restarts.
                for (int idx = 0; idx < bullets.length; idx++) {
                    if (bullets[idx][2] < 210) {
                        bullets[idx][4] = 0;
                        bullets[idx][2] = 500;
                    } else {
                        bullets[idx][4]++;
                    }

                    bullets[idx][2] -= bullets[idx][4] * bullets[idx][3];
                    drawImageIfVisible(charImages[20 + bullets[idx][0]], bullets[idx][1], bullets[idx][2], 0);
                }

                // The image variant is drawn from randomInt(0, 2) on each call, so these tiles can
                // change from frame to frame.
                for (int idx = 0; idx < 26; idx++) {
                    drawImageIfVisible(charImages[17 + randomInt(0, 2)], 520 + (58 * idx), 484, 0);
                    drawImageIfVisible(charImages[17 + randomInt(0, 2)], 2325 + (58 * idx), 484, 0);
                }

                // Two staggered rows sit 24 pixels apart horizontally and 8 pixels apart
                // vertically, measured up from mapHeight.
                for (int idx = 0; idx < 31; idx++) {
                    drawImageIfVisible(charImages[16], 520 + (48 * idx), mapHeight - 12, 0);
                    drawImageIfVisible(charImages[16], 544 + (48 * idx), mapHeight - 20, 0);
                }

                for (int idx = 0; idx < 31; idx++) {
                    drawImageIfVisible(charImages[16], 2325 + (48 * idx), mapHeight - 12, 0);
                    drawImageIfVisible(charImages[16], 2349 + (48 * idx), mapHeight - 20, 0);
                }

                // Two ground rows at y 188 and 204, with 189 columns spaced 17 pixels apart.
                for (int idx = 0; idx < 189; idx++) {
                    drawImageIfVisible(charImages[4], 0 + (17 * idx), 188, 0);
                    drawImageIfVisible(charImages[13], 0 + (17 * idx), 204, 0);
                }

                // This loop and the three below draw blocks of 17x16 tiles, with idx counting rows
                // down from y 204 and col counting columns. This block is 5 wide and 23 tall, so
                // its bottom row starts at y 204 + 22 * 16 = 556.
                for (int idx = 0; idx < 23; idx++) {
                    for (int col = 0; col < 5; col++) {
                        drawImageIfVisible(charImages[13], 442 + (col * 17), 204 + (idx * 16), 0);
                    }
                }

                for (int idx = 0; idx < 5; idx++) {
                    for (int col = 0; col < 62; col++) {
                        drawImageIfVisible(charImages[13], 783 + (col * 17), 204 + (idx * 16), 0);
                    }
                }

                for (int idx = 0; idx < 23; idx++) {
                    for (int col = 0; col < 18; col++) {
                        drawImageIfVisible(charImages[13], 2024 + (col * 17), 204 + (idx * 16), 0);
                    }
                }

                for (int idx = 0; idx < 6; idx++) {
                    for (int col = 0; col < 41; col++) {
                        drawImageIfVisible(charImages[13], 2519 + (col * 17), 204 + (idx * 16), 0);
                    }
                }

                // Rows of charImages[14] spaced 34 pixels apart, drawn over the blocks above.
                for (int idx = 0; idx < 31; idx++) {
                    drawImageIfVisible(charImages[14], 783 + (34 * idx), 275, 0);
                }

                for (int idx = 0; idx < 20; idx++) {
                    drawImageIfVisible(charImages[14], 2520 + (34 * idx), 290, 0);
                }

                for (int idx = 0; idx < 124; idx++) {
                    drawImageIfVisible(charImages[3], 0 + (26 * idx), 180, 0);
                }

                // Each group is one charImages[10] at y 172 with two charImages[11] below it at y
                // 204, the second 32 pixels to the right. Groups repeat every 64 pixels.
                for (int idx = 0; idx < 4; idx++) {
                    drawImageIfVisible(charImages[10], 526 + (64 * idx), 172, 0);
                    drawImageIfVisible(charImages[11], 526 + (64 * idx), 204, 0);
                    drawImageIfVisible(charImages[11], 526 + (64 * idx) + 32, 204, 0);
                }

                // The first group starts at 1837 and the rest at 1832 + 64 * idx, giving 1837,
                // 1896, 1960. The first group therefore sits 5 pixels right of the regular
                // spacing.
                for (int idx = 0; idx < 3; idx++) {
                    if (idx == 0) {
                        drawImageIfVisible(charImages[10], 1837 + (64 * idx), 172, 0);
                        drawImageIfVisible(charImages[11], 1837 + (64 * idx), 204, 0);
                        drawImageIfVisible(charImages[11], 1837 + (64 * idx) + 32, 204, 0);
                    } else {
                        drawImageIfVisible(charImages[10], 1832 + (64 * idx), 172, 0);
                        drawImageIfVisible(charImages[11], 1832 + (64 * idx), 204, 0);
                        drawImageIfVisible(charImages[11], 1832 + (64 * idx) + 32, 204, 0);
                    }
                }

                for (int idx = 0; idx < 3; idx++) {
                    drawImageIfVisible(charImages[10], 2329 + (64 * idx), 172, 0);
                    drawImageIfVisible(charImages[11], 2329 + (64 * idx), 204, 0);
                    drawImageIfVisible(charImages[11], 2329 + (64 * idx) + 32, 204, 0);
                }
            } else if (stage == 1) {
                for (int idx = 0; idx < 5; idx++) {
                    for (int row = 0; row < 6; row++) {
                        drawCenteredImage(charImages[2], 0 + (43 * idx), 0 + (41 * row), 0);
                    }
                }

                for (int idx = 0; idx < 54; idx++) {
                    drawImageIfVisible(charImages[1], 0 + (66 * idx), 0, 0);
                }

                for (int idx = 0; idx < waypoints.length; idx++) {
                    drawImageIfVisible(charImages[6], waypoints[idx][0], waypoints[idx][1], 0);
                }

                // hitBoxes rows read as {x, y, columns, rows}. Each row fills a rectangle with
                // 16-pixel charImages[0] tiles.
                for (int idx = 0; idx < hitBoxes.length; idx++) {
                    for (int col = 0; col < hitBoxes[idx][2]; col++) {
                        for (int row = 0; row < hitBoxes[idx][3]; row++) {
                            drawImageIfVisible(charImages[0], hitBoxes[idx][0] + col * 16, hitBoxes[idx][1] + row * 16, 0);
                        }
                    }
                }

                // collisionRects rows read as {x, y, count, spacing flag}. A flag of 0 spaces the
                // copies 26 pixels apart, and any other value spaces them 16 apart.
                for (int idx = 0; idx < collisionRects.length; idx++) {
                    for (int col = 0; col < collisionRects[idx][2]; col++) {
                        if (collisionRects[idx][3] == 0) {
                            drawImageIfVisible(charImages[7], collisionRects[idx][0] + col * 26, collisionRects[idx][1], 0);
                        } else {
                            drawImageIfVisible(charImages[7], collisionRects[idx][0] + col * 16, collisionRects[idx][1], 0);
                        }
                    }
                }

                // spriteFrames rows read as {x, y, image index}, one image per row.
                for (int idx = 0; idx < spriteFrames.length; idx++) {
                    drawImageIfVisible(charImages[spriteFrames[idx][2]], spriteFrames[idx][0], spriteFrames[idx][1], 0);
                }
            } else if (stage == 2) {
                // spawnData rows read as {image, x, y, horizontal count, vertical count, flag}.
                // The col loop counts vertically and the row loop counts horizontally. Vertical
                // steps always use the image height. Images 1 and 2 step 16 pixels horizontally.
                // Image 3 steps by its width when the flag is 0 and by 16 otherwise. All other
                // images step by their width.
                for (int idx = 0; idx < spawnData.length; idx++) {
                    for (int col = 0; col < spawnData[idx][4]; col++) {
                        for (int row = 0; row < spawnData[idx][3]; row++) {
                            if ((spawnData[idx][0] == 1) || (spawnData[idx][0] == 2)) {
                                drawImageIfVisible(charImages[spawnData[idx][0]], spawnData[idx][1] + row * 16, spawnData[idx][2] + col * (charImages[spawnData[idx][0]]).getHeight(), 0);
                            } else if (spawnData[idx][0] == 3) {
                                if (spawnData[idx][5] == 0) {
                                    drawImageIfVisible(charImages[3], spawnData[idx][1] + row * (charImages[spawnData[idx][0]]).getWidth(), spawnData[idx][2] + col * (charImages[spawnData[idx][0]]).getHeight(), 0);
                                } else {
                                    drawImageIfVisible(charImages[3], spawnData[idx][1] + row * 16, spawnData[idx][2] + col * (charImages[spawnData[idx][0]]).getHeight(), 0);
                                }
                            } else {
                                drawImageIfVisible(charImages[spawnData[idx][0]], spawnData[idx][1] + row * (charImages[spawnData[idx][0]]).getWidth(), spawnData[idx][2] + col * (charImages[spawnData[idx][0]]).getHeight(), 0);
                            }
                        }
                    }
                }

                // 17 tiles spaced 60 pixels apart, each image drawn from randomInt(12, 14) on
                // every call.
                for (int idx = 0; idx < 17; idx++) {
                    drawImageIfVisible(charImages[randomInt(12, 14)], 528 + (idx * 60), 720, 0);
                }
            } else if (stage == 3) {
                if (subMode == 0) {
                    for (int idx = 0; idx < 4; idx++) {
                        drawImageIfVisible(charImages[8], 0 + (idx * 176), 0, 0);
                    }
                    for (int idx = 0; idx < 4; idx++) {
                        drawImageIfVisible(charImages[9], 244 + (idx * 17), 159, 0);
                        drawImageIfVisible(charImages[9], 244 + (idx * 17), 175, 0);
                    }

                    for (int idx = 0; idx < 4; idx++) {
                        for (int col = 0; col < 10; col++) {
                            drawImageIfVisible(charImages[9], 309 + (col * 17), 129 + (idx * 16), 0);
                        }
                    }

                    for (int idx = 0; idx < 42; idx++) {
                        drawImageIfVisible(charImages[9], 0 + (idx * 17), 189, 0);
                        drawImageIfVisible(charImages[9], 0 + (idx * 17), 205, 0);
                    }

                    // 28 copies stacked upward 15 pixels apart from y 169, so the top one starts
                    // at 169 - 27 * 15 = -236.
                    for (int idx = 0; idx < 28; idx++) {
                        drawImageIfVisible(charImages[1], 625, 169 - (idx * 15), 0);
                    }

                    drawImageIfVisible(charImages[0], 655, 133, 0);
                    // A column three tiles wide (16 pixels apart) grows upward in 17-pixel steps
                    // from y 116.
                    for (int idx = 0; idx < 9; idx++) {
                        for (int col = 0; col < 3; col++) {
                            drawImageIfVisible(charImages[3], 655 + (col * 16), 116 - (idx * 17), 0);
                        }
                    }

                    drawImageIfVisible(charImages[5], 229, 165, 0);
                    drawImageIfVisible(charImages[5], 311, 134, 0);
                    drawImageIfVisible(charImages[5], 385, 165, 0);
                    drawImageIfVisible(charImages[5], 423, 105, 0);
                    drawImageIfVisible(charImages[5], 597, 166, 0);
                    drawImageIfVisible(charImages[5], 617, 165, 0);

                    for (int idx = 0; idx < 28; idx++) {
                        drawImageIfVisible(charImages[10], 0 + (26 * idx), 182, 0);
                    }

                    for (int idx = 0; idx < 7; idx++) {
                        drawImageIfVisible(charImages[10], 305 + (26 * idx), 120, 0);
                        drawImageIfVisible(charImages[10], 240 + (26 * idx), 150, 0);
                    }
                } else if (subMode == 1) {
                    // sub-mode 1 draws no backdrop
                } else if (subMode == 2) {
                    // SubModes 2 to 6 each clear the whole screen with color 0, then draw their
                    // own {image, x, y, count} table the same way decorPlacements is drawn.
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < spriteDataA.length; idx++) {
                        for (int col = 0; col < spriteDataA[idx][3]; col++) {
                            drawImageIfVisible(charImages[spriteDataA[idx][0]], spriteDataA[idx][1] + col * (charImages[spriteDataA[idx][0]]).getWidth(), spriteDataA[idx][2], 0);
                        }
                    }
                } else if (subMode == 3) {
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < decorPlacements.length; idx++) {
                        for (int col = 0; col < decorPlacements[idx][3]; col++) {
                            drawImageIfVisible(charImages[decorPlacements[idx][0]], decorPlacements[idx][1] + col * (charImages[decorPlacements[idx][0]]).getWidth(), decorPlacements[idx][2], 0);
                        }
                    }
                } else if (subMode == 4) {
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < spriteDataC.length; idx++) {
                        for (int col = 0; col < spriteDataC[idx][3]; col++) {
                            drawImageIfVisible(charImages[spriteDataC[idx][0]], spriteDataC[idx][1] + col * (charImages[spriteDataC[idx][0]]).getWidth(), spriteDataC[idx][2], 0);
                        }
                    }
                } else if (subMode == 5) {
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < signPlacements.length; idx++) {
                        for (int col = 0; col < signPlacements[idx][3]; col++) {
                            drawImageIfVisible(charImages[signPlacements[idx][0]], signPlacements[idx][1] + col * (charImages[signPlacements[idx][0]]).getWidth(), signPlacements[idx][2], 0);
                        }
                    }
                } else if (subMode == 6) {
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < spriteDataE.length; idx++) {
                        for (int col = 0; col < spriteDataE[idx][3]; col++) {
                            drawImageIfVisible(charImages[spriteDataE[idx][0]], spriteDataE[idx][1] + col * (charImages[spriteDataE[idx][0]]).getWidth(), spriteDataE[idx][2], 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Paints a second sky layer for stage 0 only; other stages get nothing. It adds fixed clouds
     * beyond those drawn in drawHud2.
     */
    public void paintClouds() {
        try {
            if (stage == 0) {
                drawImageIfVisible(charImages[1], 352, -5, 0);
                drawImageIfVisible(charImages[1], 694, 6, 0);
                drawImageIfVisible(charImages[1], 830, -46, 0);
                drawImageIfVisible(charImages[1], 1710, 3, 0);
                drawImageIfVisible(charImages[1], 1855, 3, 0);
                drawImageIfVisible(charImages[1], 1854, 66, 0);
                drawImageIfVisible(charImages[1], 1880, -30, 0);
                drawImageIfVisible(charImages[1], 2530, 10, 0);
                drawImageIfVisible(charImages[1], 2510, 10, 0);
                drawImageIfVisible(charImages[2], 240, 0, 0);
                drawImageIfVisible(charImages[2], 310, -10, 0);
                drawImageIfVisible(charImages[2], 615, 0, 0);
                drawImageIfVisible(charImages[2], 1195, -20, 0);
                drawImageIfVisible(charImages[2], 1250, 12, 0);
                drawImageIfVisible(charImages[2], 1495, -74, 0);
                drawImageIfVisible(charImages[2], 1660, -70, 0);
                drawImageIfVisible(charImages[2], 1827, -10, 0);
                drawImageIfVisible(charImages[2], 1916, -20, 0);
                drawImageIfVisible(charImages[2], 1990, -4, 0);
                drawImageIfVisible(charImages[2], 2350, -180, 0);
                drawImageIfVisible(charImages[2], 2383, 10, 0);
                drawImageIfVisible(charImages[2], 2416, -70, 0);
                drawImageIfVisible(charImages[2], 2685, -60, 0);
                drawImageIfVisible(charImages[2], 2705, -70, 0);

                // 73 copies spaced 44 pixels apart along y 0.
                for (int idx = 0; idx < 73; idx++) {
                    drawImageIfVisible(charImages[6], 0 + (44 * idx), 0, 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the status overlay at fixed screen positions from heartCount, the hero's ammo, bombs
     * and counters, and the blink cycle.
     */
    public void paintHud() {
        try {
            drawCenteredImage(battleImages[0], 6, 6, 0);

            // Hearts start at x 44, 5 pixels apart, and the cap goes right after the last one. For
            // example, heartCount 3 puts hearts at 44, 49 and 54 and the cap at 59. A heartCount
            // of 0 leaves only the cap at 44.
            for (int idx = 0; idx < heartCount; idx++) {
                drawCenteredImage(battleImages[2], 44 + (idx * 5), 25, 0);
            }

            drawCenteredImage(battleImages[1], 44 + (heartCount * 5), 25, 0);

            // One ammo icon per unit, 5 pixels apart from x 46. A zero or negative count draws
            // none.
            for (int idx = 0; idx < hero.ammo; idx++) {
                drawCenteredImage(battleImages[3], 46 + (idx * 5), 27, 0);
            }

            // Each bomb is two overlapping 2x3 rectangles, offset by one pixel, with 4 pixels
            // between bombs. The rectangles are drawn with direct fillRectColor calls, so no image
            // is needed.
            for (int idx = 0; idx < hero.bombs; idx++) {
                fillRectColor(15792385, 39 + (idx * 4), 38, 2, 3);
                fillRectColor(5791201, 38 + (idx * 4), 37, 2, 3);
            }

            // Advance the blink cycle before drawing, so the first call after blinkFrame reaches 3
            // shows cell 0.
            if (blinkFrame >= 3) {
                blinkFrame = 0;
            } else {
                blinkFrame++;
            }

            // The source x is blinkFrame * 13, which selects one 13x13 cell from a horizontal
            // strip; blinkFrame 3 reads from x 39.
            drawRegion(battleImages[4], 50, 5, 0 + blinkFrame * 13, 0, 13, 13);
            drawCenteredImage(digitImages[0], 122, 5, 0);

            drawCenteredImage(digitImages[3], 117, 20, 0);

            // Each counter is drawn with battleImages[5] digit glyphs (9x9) only when it is
            // nonzero, so a zero leaves that spot empty.
            if (hero.counters[0] != 0) {
                drawNumber(hero.counters[0], battleImages[5], 139, 8, 9, 9, 0, false);
            }

            if (hero.counters[1] != 0) {
                drawNumber(hero.counters[1], battleImages[5], 139, 25, 9, 9, 0, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays one frame of the hero animation from frameDataA[animSet]. Each frame holds four ints:
     * image index, x anchor, x step and y step. Entries 24 to 41 hold {image, x offset, y offset}
     * triples for attack effects. The method resets the frame at the end of the cycle, draws,
     * moves the hero, adds attack effects, then advances the frame.
     */
    public void updatePlayerAnimation() {
        try {
            // The reset runs before drawing, so the frame used below stays under eventLimit. For
            // example, with eventLimit 6, frames 0 to 5 play and the call that finds 6 starts
            // again at 0 with the new state.
            if (hero.animFrame > (eventLimit - 1)) {
                if (editMode) {
                    hero.state = 7;
                    hero.animFrame = 0;
                } else if (altMode == 1) {
                    if (hero.state == 1) {
                        hero.state = 1;
                        hero.animFrame = 0;
                    } else {
                        hero.state = 0;
                        hero.animFrame = 0;
                    }
                } else {
                    hero.state = 0;
                    hero.animFrame = 0;
                }
            }

            // When facing is 0 the sprite is placed from its x anchor. Otherwise the anchor is
            // mirrored across the image width. For example, width 20 and anchor 6 give posX - 6
            // facing one way and posX - 14 facing the other. The draw position uses posX before
            // this frame's step is applied.
            if (hero.facing == 0) {
                drawX2 = hero.posX - frameDataA[animSet][1 + (hero.animFrame * 4)];
                hero.posX = hero.posX + frameDataA[animSet][2 + (hero.animFrame * 4)];
            } else {
                drawX2 = hero.posX - ((effectImages[frameDataA[animSet][hero.animFrame * 4]].getWidth()) - (frameDataA[animSet][1 + (hero.animFrame * 4)]));
                hero.posX = hero.posX - frameDataA[animSet][2 + (hero.animFrame * 4)];
            }

            // The sprite's bottom edge lands 2 pixels below posY. The y step is applied after
            // drawY is taken, so it shows on the next frame.
            drawY = hero.posY - (effectImages[frameDataA[animSet][(hero.animFrame * 4)]].getHeight()) + 2;
            hero.posY = hero.posY + frameDataA[animSet][3 + (hero.animFrame * 4)];
            drawSprite(effectImages[frameDataA[animSet][hero.animFrame * 4]], drawX2, drawY, hero.facing);

            // Attack effects appear only in state 5 while attacking is 1, on frames 2 to 5. Each
            // of frames 2, 3 and 4 draws two triples (24 and 27, 30 and 33, 36 and 39), and frame
            // 5 draws one from 39. The positions use posX after this frame's step. When mirrored,
            // each one is shifted 6 more pixels left. hitX and hitY end up holding the last effect
            // drawn.
            if ((hero.state == 5) && (hero.attacking == 1)) {
                if (hero.animFrame == 2) {
                    for (int idx = 0; idx < 2; idx++) {
                        if (hero.facing == 0) {
                            hero.hitX = hero.posX + (frameDataA[animSet][25 + (idx * 3)]);
                        } else {
                            hero.hitX = hero.posX - (frameDataA[animSet][25 + (idx * 3)]) - 6;
                        }
                        hero.hitY = hero.posY + frameDataA[animSet][26 + (idx * 3)];
                        drawSprite(effectImages[frameDataA[animSet][24 + (idx * 3)]], hero.hitX, hero.hitY, hero.facing);
                    }
                } else if (hero.animFrame == 3) {
                    for (int idx = 0; idx < 2; idx++) {
                        if (hero.facing == 0) {
                            hero.hitX = hero.posX + (frameDataA[animSet][31 + (idx * 3)]);
                        } else {
                            hero.hitX = hero.posX - (frameDataA[animSet][31 + (idx * 3)]) - 6;
                        }
                        hero.hitY = hero.posY + frameDataA[animSet][32 + (idx * 3)];
                        drawSprite(effectImages[frameDataA[animSet][30 + (idx * 3)]], hero.hitX, hero.hitY, hero.facing);
                    }
                } else if (hero.animFrame == 4) {
                    for (int idx = 0; idx < 2; idx++) {
                        if (hero.facing == 0) {
                            hero.hitX = hero.posX + (frameDataA[animSet][37 + (idx * 3)]);
                        } else {
                            hero.hitX = hero.posX - (frameDataA[animSet][37 + (idx * 3)]) - 6;
                        }
                        hero.hitY = hero.posY + frameDataA[animSet][38 + (idx * 3)];
                        drawSprite(effectImages[frameDataA[animSet][36 + (idx * 3)]], hero.hitX, hero.hitY, hero.facing);
                    }
                } else if (hero.animFrame == 5) {
                    if (hero.facing == 0) {
                        hero.hitX = hero.posX + (frameDataA[animSet][40]);
                    } else {
                        hero.hitX = hero.posX - (frameDataA[animSet][40]) - 6;
                    }
                    hero.hitY = hero.posY + frameDataA[animSet][41];
                    drawSprite(effectImages[frameDataA[animSet][39]], hero.hitX, hero.hitY, hero.facing);
                    // Clearing the flag on the last effect frame means one attack shows its
                    // effects only once, even if the animation loops.
                    hero.attacking = 0;
                }
            }

            // Advancing last lets the next call's reset check see the frame just played plus one.
            hero.animFrame++;
        } catch (Exception e) {
        }
    }
}
