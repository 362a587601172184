/*
 * Drives the real game in the emulator to check boss fights, event dialogue, swimming and the
 * per-stage tables. continueWith seeds a save and continues into the town, defeat fights a boss by
 * keys until state 16 opens, and pageThrough pages that event with FIRE, comparing each page with
 * what drawnText captures from one paint. The table tests set stage, progress and bossEnabled on
 * the event thread through load or onUi, call startStage, advanceEvent or loadStage directly, and
 * compare the results with the stage-data classes. tearDown stops the MIDlet after every test, so
 * each test launches afresh.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.After;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Boss events, the "nothing new" event, diving, and the stage tables. */
public class BossTest {

    /**
     * MIDP key codes as the emulator's buttons carry them; STAR (42, the * key) opens the bag,
     * which these tests see as state 14.
     */
    static final int UP = -1, LEFT = -3, RIGHT = -4, FIRE = -5, RSK = -7, STAR = 42;

    /**
     * Without stopping, the next test's launch would find the previous MIDlet still running.
     */
    @After
    public void tearDown() {
        Emulator.stop();
    }

    /** Main menu, seeded save (exp, progress, consumables), Continue: the town. */
    static GameCanvas continueWith(int exp, int progress, int[] items) {
        // Money is 0 and no treasures are held; Emulator.saveRecord also writes sound on.
        return Emulator.continueFrom(Emulator.saveRecord(exp, 0, progress, new int[6], items));
    }


    /** The strings one paint of the current screen draws with drawString. */
    static List<String> drawnText(GameCanvas c) {
        // The list keeps the order of drawString calls, so get(0) is the first line drawn.
        List<String> text = new ArrayList<>();
        // An offscreen image of the canvas's own size stands in for the screen, so nothing reaches
        // the emulated display.
        J2SEMutableImage image = new J2SEMutableImage(c.screenWidth, c.screenHeight);
        Graphics2D awt = ((BufferedImage) image.getImage()).createGraphics();
        // The subclass records each string in place of drawing it; the paint runs through onUi so
        // it cannot overlap a frame of the game.
        Emulator.onUi(() -> c.paint(new J2SEDisplayGraphics(awt, image) {
            @Override
            public void drawString(String s, int x, int y, int anchor) {
                text.add(s);
            }
        }));
        return text;
    }

    /**
     * Scans only the first enemyCount slots and returns the first match; a missing kind fails the
     * test with an AssertionError.
     */
    static GameCanvas.Actor enemyOfKind(GameCanvas c, int kind) {
        for (int i = 0; i < c.enemyCount; i++) {
            if (c.enemies[i].kind == kind) {
                return c.enemies[i];
            }
        }
        throw new AssertionError("no enemy of kind " + kind);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Places the hero beside the boss, then fights it by keys (walk up to it, jump when it flies
     * higher, FIRE; MP refilled from the first consumable in the bag) until the event dialogue opens.
     */
    static void defeat(GameCanvas c, int kind) {
        GameCanvas.Actor boss = enemyOfKind(c, kind);
        c.hero.posX = boss.posX - 30;
        c.hero.posY = boss.posY;
        // Each pass reacts to one situation, so the loop stops as soon as play leaves state 8, the
        // boss's hits reach 0 or 150 s pass.
        long end = System.currentTimeMillis() + 150000;
        while (c.gameState == 8 && boss.hits > 0 && System.currentTimeMillis() < end) {
            int dx = boss.posX - c.hero.posX;
            // With no energy left, STAR opens the bag and FIRE uses its selected row, then the
            // fight resumes once state 8 returns.
            if (c.hero.energy <= 0) {
                Emulator.tap(STAR);
                Emulator.waitFor("the bag", 5000, () -> c.gameState == 14);
                Emulator.tap(FIRE);
                Emulator.waitFor("play", 5000, () -> c.gameState == 8);
            } else if (c.hero.state != 0 && c.hero.state != 1) {
                sleep(50);
            } else if (Math.abs(c.hero.posY - boss.posY) < 5) {
                if (Math.abs(dx) > 15) {
                    hold(dx > 0 ? RIGHT : LEFT, 50);
                } else {
                    Emulator.tap(FIRE);
                    sleep(300);
                }
            } else if (Math.abs(dx) > 60) {
                hold(dx > 0 ? RIGHT : LEFT, 50);
            } else if (Math.abs(dx) > 20 && Math.abs(dx) < 40 && (dx < 0) == (boss.dirX == 1)) {
                // a flying boss coming closer: jump, and attack once at its height
                Emulator.tap(UP);
                long top = System.currentTimeMillis() + 2000;
                // Waits at most 2 s for the jump to bring the hero within 20 of the boss's height
                // before striking.
                while (Math.abs(c.hero.posY - boss.posY) >= 20 && System.currentTimeMillis() < top) {
                    sleep(10);
                }
                Emulator.tap(FIRE);
                sleep(300);
            } else {
                sleep(20);
            }
        }
        // Math.max makes any overkill below zero count as 0; the message gives the hero's hearts
        // for a failed fight.
        assertEquals("fight over (hero health " + c.hero.hearts + ", boss hits " + boss.hits + ")", 0, Math.max(0, boss.hits));
        Emulator.waitFor("the event dialogue", 10000, () -> c.gameState == 16);
    }

    /**
     * The trailing 100 ms wait matches Emulator.tap, so the delayed release lands before the next
     * key.
     */
    static void hold(int key, long ms) {
        Emulator.press(key);
        sleep(ms);
        Emulator.release(key);
        sleep(100);
    }

    /**
     * Pages through the open event with FIRE, checking that each page shows the next three lines
     * of dialogues[slot] (slot 8 always shows its only three), and that the last FIRE returns to
     * the town's top row.
     */
    static void pageThrough(GameCanvas c, int slot, int pages) {
        for (int page = 0; page < pages; page++) {
            assertEquals("state on page " + page, 16, c.gameState);
            int line = slot == 8 ? 0 : page * 3;
            assertEquals("text of page " + page, Arrays.asList(c.dialogues[slot]).subList(line, line + 3), drawnText(c));
            Emulator.tap(FIRE);
        }
        Emulator.waitFor("the town", 10000, () -> c.gameState == 7);
        assertEquals(0, c.subState);
    }

    @Test
    public void stageZeroBossEventRaisesProgressToOne() {
        // Experience 1000 and five of the fifth consumable for defeat's energy refills.
        GameCanvas c = continueWith(1000, 0, new int[] {0, 0, 0, 0, 5});
        Emulator.enterStage(0);
        defeat(c, 6);
        assertEquals("……呼……呼！", drawnText(c).get(0));
        pageThrough(c, 0, 9);
        assertEquals(1, c.hero.progress);
        // Byte 10 of the record is progress in the saveRecord layout.
        assertEquals("saved progress", 1, Emulator.savedRecord()[10]);
    }

    @Test
    public void stageOneAndStageTwoBossEventsRaiseProgress() {
        GameCanvas c = continueWith(1000, 1, new int[] {0, 0, 0, 0, 5});
        Emulator.enterStage(1);
        defeat(c, 9);
        pageThrough(c, 1, 7);
        assertEquals(3, c.hero.progress);
        assertEquals("saved progress", 3, Emulator.savedRecord()[10]);

        // The soft key leaves to the main menu; the canvas c stays the one shown afterwards, so
        // the test keeps using it.
        Emulator.tap(RSK);
        Emulator.waitFor("the main menu", 5000, () -> c.gameState == 2);
        // Reseeding at progress 1 rather than the 3 just reached matches the event table's case of
        // stage 2 at progress 1, which ends at 5.
        Emulator.seed(Emulator.saveRecord(1000, 0, 1, new int[6], new int[] {0, 0, 0, 0, 5}));
        Emulator.continueGame();
        Emulator.enterStage(2);
        defeat(c, 12);
        pageThrough(c, 2, 8);
        assertEquals(5, c.hero.progress);
        assertEquals("saved progress", 5, Emulator.savedRecord()[10]);
    }

    @Test
    public void kindFourteenBossAtProgressSevenRaisesProgressToNine() {
        // Progress 7 on stage 0 enables the boss with a kind-14 goal, per the startStage table.
        GameCanvas c = continueWith(1000, 7, new int[] {0, 0, 9, 0, 0});
        Emulator.enterStage(0);
        defeat(c, 14);
        pageThrough(c, 3, 4);
        assertEquals(9, c.hero.progress);
        assertEquals("saved progress", 9, Emulator.savedRecord()[10]);
    }

    @Test
    public void clearedStageShowsNothingNewAndKeepsProgress() {
        GameCanvas c = continueWith(0, 1, new int[5]);
        Emulator.enterStage(0);
        // Stage 0 at progress 1 has the boss enabled and an empty goal row; walking past x 3112
        // opens the "nothing new" event of slot 8.
        c.hero.posX = 3060;
        Emulator.press(RIGHT);
        Emulator.waitFor("the event", 10000, () -> c.gameState == 16);
        Emulator.release(RIGHT);
        sleep(100);
        assertTrue(c.hero.posX > 3112);
        assertEquals("这里没有什么新发现", drawnText(c).get(0));
        pageThrough(c, 8, 2);
        assertEquals(1, c.hero.progress);
        assertEquals("saved progress", 1, Emulator.savedRecord()[10]);
    }

    @Test
    public void fallingIntoWaterSwimsAtProgressFive() {
        GameCanvas c = continueWith(0, 5, new int[5]);
        Emulator.enterStage(0);
        // Progress 5 extends stage 0 to 524 high, so the hero can fall below the 208 of earlier
        // progress and swim.
        assertEquals(524, c.mapHeight);
        c.hero.posX = 500;
        Emulator.press(RIGHT);
        Emulator.waitFor("the hero to swim", 10000, () -> c.inWater);
        Emulator.release(RIGHT);
        assertEquals(7, c.hero.state);
        // After 3 s the hero is still swimming (state 7) and the game still in play, so falling
        // into water does not end the run.
        sleep(3000);
        assertEquals("still playing", 8, c.gameState);
        assertEquals(7, c.hero.state);
        assertTrue(c.hero.posY > 208);
    }

    /**
     * startStage, per stage and progress 0/1/3/5/7/9: bossEnabled (B) or not (-), the map height,
     * and the kind of the goal enemy (last spawns row; 0 = an empty row).
     */
    @Test
    public void startStageSetsBossWaterAndGoalByProgress() {
        GameCanvas c = continueWith(0, 0, new int[5]);
        int[] progress = {0, 1, 3, 5, 7, 9};
        // Each entry is B or -, then mapHeight, then the goal row's fifth column: stage 1 at
        // progress 3 gives B435/0.
        String[] expected = {
            "-208/6 B208/0 B208/0 B524/0 B524/14 B524/14",
            "-435/9 -435/9 B435/0 -435/9 B435/14 B435/14",
            "-480/12 -480/12 -480/12 B740/0 B740/14 B740/14"};
        for (int stage = 0; stage < 3; stage++) {
            StringBuilder seen = new StringBuilder();
            for (int p : progress) {
                int s = stage;
                // Fields are set and startStage runs between two paints, so the game loop never
                // sees a half-changed stage.
                Emulator.onUi(() -> {
                    c.stage = (byte) s;
                    c.hero.progress = (byte) p;
                    c.startStage();
                });
                seen.append(seen.length() > 0 ? " " : "").append(c.bossEnabled ? "B" : "-").append(c.mapHeight)
                        .append('/').append(c.spawns[c.spawns.length - 1][4]);
            }
            assertEquals("stage " + stage, expected[stage], seen.toString());
        }
    }

    /** The page counts and progress changes of every event-0 case, with FIRE as the key. */
    @Test
    public void eventPagesAndProgressChanges() {
        GameCanvas c = continueWith(0, 0, new int[5]);
        // stage, progress, bossEnabled (1/0), pages, progress after
        int[][] cases = {
            {0, 0, 0, 9, 1}, {1, 1, 0, 7, 3}, {1, 5, 0, 7, 7}, {2, 1, 0, 8, 5}, {2, 3, 0, 8, 7},
            {0, 7, 1, 4, 9}, {1, 7, 1, 4, 9}, {2, 7, 1, 4, 9}, {0, 9, 1, 4, 9},
            {0, 1, 1, 2, 1}, {0, 3, 1, 2, 3}, {0, 5, 1, 2, 5}, {1, 3, 1, 2, 3}, {2, 5, 1, 2, 5}};
        for (int[] k : cases) {
            int[] pages = new int[1];
            Emulator.onUi(() -> {
                c.stage = (byte) k[0];
                c.hero.progress = (byte) k[1];
                c.bossEnabled = k[2] == 1;
                c.cursor = 0;
                c.gameState = 16;
                c.keyCode = FIRE;
                // pages counts advanceEvent calls until state 16 ends; the cap of 20 keeps a stuck
                // event from looping forever.
                while (c.gameState == 16 && pages[0] < 20) {
                    c.advanceEvent(0);
                    pages[0]++;
                }
            });
            String which = "stage " + k[0] + " progress " + k[1] + " bossEnabled " + k[2];
            assertEquals(which + ": pages", k[3], pages[0]);
            assertEquals(which + ": progress after", k[4], c.hero.progress);
            assertEquals(which + ": saved", k[4], Emulator.savedRecord()[10]);
        }
    }

    /** loadStage: each stage's tables copied from its stage-data class, by bossEnabled and progress. */
    @Test
    public void loadStageCopiesEachStagesTables() {
        GameCanvas c = continueWith(0, 0, new int[5]);
        GameCanvas.LevelTwo s0 = c.new LevelTwo();
        GameCanvas.LevelOne s1 = c.new LevelOne();
        GameCanvas.MapData s2 = c.new MapData();
        // stage, own blocks, pickups and spawns, extra pickups, goal rows
        Object[][] stages = {
            {0, s0.ground, s0.pickups, s0.spawns, s0.bonusPickups, s0.bosses},
            {1, s1.platforms, s1.coins, s1.enemies, s1.bonusItems, s1.bosses},
            {2, s2.blocks, s2.pickups, s2.spawns, s2.bonusPickups, s2.bosses}};
        for (Object[] t : stages) {
            for (int p : new int[] {0, 1, 7}) {
                // Progress 0 loads without the boss, progress 1 and 7 with it.
                boolean boss = p != 0;
                load(c, (Integer) t[0], 0, p, boss);
                String which = "stage " + t[0] + " progress " + p;
                // Only the first three columns of each stage block row end up in c.blocks.
                assertArrayEquals(which + " blocks", cut((int[][]) t[1], 3), c.blocks);
                int[][] goals = (int[][]) t[5];
                // Without the boss the goal row is goals[0]; at progress 7 it is goals[1]; at
                // progress 1 it is a row of five zeros.
                int[] goal = !boss ? goals[0] : p == 7 ? goals[1] : new int[5];
                assertArrayEquals(which + " spawns", join((int[][]) t[3], new int[][] {goal}), c.spawns);
                // Bonus pickups are appended only when the boss is off.
                int[][] extra = boss ? new int[0][] : (int[][]) t[4];
                assertArrayEquals(which + " pickups", join((int[][]) t[2], extra), c.pickups);
            }
        }
        // loaded reloads stage 0 at progress 0, and holes are checked right after that same load.
        assertArrayEquals(s0.waterWalls, loaded(c, 0).waterWalls);
        assertArrayEquals(s0.holes, c.holes);
        assertArrayEquals(s2.waterWalls, loaded(c, 2).waterWalls);
        assertArrayEquals(s2.holes, c.holes);

        GameCanvas.LevelData s3 = c.new LevelData();
        int[][][] rooms = {s3.blocks0, s3.spawns0, null, null, s3.blocks2, s3.spawns2, s3.blocks3,
            s3.spawns3, s3.blocks4, s3.spawns4, s3.blocks5, s3.spawns5, s3.blocks6, s3.spawns6};
        // Room 1's null pairs make assertArrayEquals require null blocks and spawns for that room.
        for (int sub = 0; sub <= 6; sub++) {
            load(c, 3, sub, 9, false);
            assertArrayEquals("room " + sub + " blocks", rooms[2 * sub], c.blocks);
            assertArrayEquals("room " + sub + " spawns", rooms[2 * sub + 1], c.spawns);
        }
        // This checks the pickups of the last load, room 6.
        assertArrayEquals(s3.pickups6, c.pickups);
    }

    /**
     * The four fields must be set before loadStage, which reads them; onUi runs all of it between
     * two paints.
     */
    static void load(GameCanvas c, int stage, int subMode, int progress, boolean boss) {
        Emulator.onUi(() -> {
            c.stage = (byte) stage;
            c.subMode = (byte) subMode;
            c.hero.progress = (byte) progress;
            c.bossEnabled = boss;
            c.loadStage();
        });
    }

    static GameCanvas loaded(GameCanvas c, int stage) {
        load(c, stage, 0, 0, false);
        return c;
    }

    /**
     * Copies each row truncated to cols, padding with zeros when a row is shorter.
     */
    static int[][] cut(int[][] rows, int cols) {
        int[][] out = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            out[i] = Arrays.copyOf(rows[i], cols);
        }
        return out;
    }

    /**
     * The result is a new outer array, but its rows are the same arrays as those of a and b.
     */
    static int[][] join(int[][] a, int[][] b) {
        int[][] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
