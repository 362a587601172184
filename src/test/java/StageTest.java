import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Stage select and play, pickups, pause and menu, damage, walking back. */
public class StageTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    @After
    public void tearDown() {
        Emulator.stop();
    }

    /** New game, stage select on row 0, stage 0 loaded. */
    private static GameCanvas stageZero() {
        Emulator.toMenu();
        Emulator.newGame();
        return Emulator.enterStage(0);
    }

    /** A seeded save (progress 1 opens stages 0-2) continued into the town. */
    private static GameCanvas continued(int progress, int[] items) {
        return Emulator.continueFrom(Emulator.saveRecord(0, 0, progress, new int[6], items));
    }

    /** Places the hero; again if a frame running at that moment overwrote the move. */
    private static void place(GameCanvas c, int x, int y) {
        do {
            c.hero.posY = y;
            c.hero.posX = x;
            frames(1);
        } while (Math.abs(c.hero.posX - x) > 12 || Math.abs(c.hero.posY - y) > 12);
    }

    /** Lets about n frames run. */
    private static void frames(int n) {
        try {
            Thread.sleep(100L * n);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Holds a key until the condition holds. */
    private static void holdUntil(int key, String what, java.util.function.BooleanSupplier done) {
        Emulator.press(key);
        try {
            Emulator.waitFor(what, 5000, done);
        } finally {
            Emulator.release(key);
        }
    }

    private static void waitIdle(GameCanvas c) {
        Emulator.waitFor("the hero idle on the ground", 5000, () -> c.hero.state == 0);
    }

    private static GameCanvas.Actor enemy(GameCanvas c, int kind) {
        for (int i = 0; i < c.enemyCount; i++) {
            if (c.enemies[i].kind == kind && c.enemies[i].step != -1) {
                return c.enemies[i];
            }
        }
        throw new AssertionError("no enemy of kind " + kind);
    }

    // New game, FIRE (stage select), FIRE: stage 0 with its size and start point.
    @Test
    public void newGameStartsStageZero() {
        Emulator.toMenu();
        GameCanvas c = Emulator.newGame();
        Emulator.tap(FIRE);
        assertEquals(8, c.subState);
        Emulator.tap(DOWN);
        assertEquals("only row 0 is selectable at progress 0", 0, c.cursorPosition);
        Emulator.tap(FIRE);
        Emulator.waitLoaded(8);
        assertEquals(0, c.stage);
        assertEquals(3200, c.mapWidth);
        assertEquals(208, c.mapHeight);
        assertEquals(30, c.hero.posX);
        assertEquals(180, c.hero.posY);
        assertEquals("level 1 health", 5, c.hero.hearts);
        assertEquals("level 1 magic", 5, c.hero.energy);
    }

    // Item 14: with progress 1 the stage select wraps over rows 0-2; stages 1 and 2 load.
    @Test
    public void progressOneOpensStagesOneAndTwo() {
        GameCanvas c = continued(1, new int[5]);
        assertEquals(2, c.maxStageCursor);
        Emulator.tap(FIRE);
        for (int row : new int[] {1, 2, 0, 1}) {
            Emulator.tap(DOWN);
            assertEquals(row, c.cursorPosition);
        }
        Emulator.tap(FIRE);
        Emulator.waitLoaded(8);
        assertEquals(1, c.stage);
        assertEquals(3500, c.mapWidth);
        assertEquals(435, c.mapHeight);
        assertEquals(30, c.hero.posX);
        assertEquals(248, c.hero.posY);
        frames(3);
        assertEquals("standing on stage 1's ground", 248, c.hero.posY);
        // The double jump needs progress 1 or more (see walkJumpAndAttack for progress 0).
        Emulator.tap('3');
        assertEquals(3, c.hero.state);
        Emulator.tap('3');
        assertEquals(10, c.hero.state);

        Emulator.restart();
        Emulator.waitFor("the title", 10000, () -> Emulator.canvas().gameState == 1);
        Emulator.tap(FIRE);
        Emulator.waitFor("the main menu", 5000, () -> Emulator.canvas().gameState == 2);
        Emulator.continueGame();
        c = Emulator.enterStage(2);
        assertEquals(2, c.stage);
        assertEquals(3000, c.mapWidth);
        assertEquals(480, c.mapHeight);
        assertEquals(30, c.hero.posX);
        assertEquals(462, c.hero.posY);
        frames(3);
        assertEquals("standing on stage 2's ground", 462, c.hero.posY);
    }

    // Walk 6 px a frame, jump, diagonal jump (no double jump at progress 0), attack.
    @Test
    public void walkJumpAndAttack() {
        GameCanvas c = stageZero();
        Emulator.tap('3');
        assertEquals("diagonal jump", 3, c.hero.state);
        Emulator.tap('3');
        assertEquals("no double jump at progress 0", 3, c.hero.state);
        Emulator.waitFor("the diagonal jump to land", 5000, () -> c.hero.state == 0 && c.hero.posY == 180);
        assertEquals("5 px a frame rising and falling", 110, c.hero.posX);

        Emulator.tap(LEFT);
        assertEquals("the first press turns", 1, c.hero.facing);
        holdUntil(LEFT, "a walk back to x 86", () -> c.hero.posX <= 86);
        waitIdle(c);
        assertEquals("6 px a frame", 0, (110 - c.hero.posX) % 6);

        int x = c.hero.posX;
        Emulator.tap(UP);
        assertEquals(2, c.hero.state);
        int top = 180;
        for (long end = System.currentTimeMillis() + 5000; c.hero.state != 0 || c.hero.posY != 180;) {
            top = Math.min(top, c.hero.posY);
            assertTrue("the jump lands", System.currentTimeMillis() < end);
            Thread.yield();
        }
        assertEquals("8 frames rising 10 px", 100, top);
        assertEquals("the fall drifts 5 px a frame", x - 40, c.hero.posX);

        Emulator.tap(FIRE);
        assertEquals("an attack into the air", 5, c.hero.state);
        waitIdle(c);
        assertEquals("a miss costs no magic", 5, c.hero.energy);

        GameCanvas.Actor guard = c.enemies[0];
        assertEquals(2, guard.kind);
        place(c, guard.posX - 35, 180);
        int onScreen = c.hero.posX - c.cameraX;
        assertTrue("the camera keeps the hero 60-100 px from the left", onScreen >= 60 && onScreen <= 100);
        Emulator.tap(RIGHT);
        Emulator.tap(FIRE);
        Emulator.waitFor("the guard to be hit", 3000, () -> guard.hits == 0);
        assertEquals("a hit costs one magic", 4, c.hero.energy);
        Emulator.waitFor("the guard to be removed", 3000, () -> guard.step == -1);
        assertEquals("2 experience a kill", 2, c.hero.exp);
        assertEquals(5, c.hero.hearts);
    }

    // A coin adds 1 money, a bag 100, a treasure fills a bag slot only while there is room.
    @Test
    public void pickupsAddMoneyAndTreasures() {
        GameCanvas c = continued(0, new int[] {5, 0, 0, 0, 0});
        c = Emulator.enterStage(0);
        final GameCanvas g = c;
        assertEquals("bag of 6 holds 5 items", 5, c.itemCount);
        // coins at x 2540, 2555, 2570 (y 167) before a crate at 2607
        place(c, 2524, 180);
        holdUntil(RIGHT, "three coins", () -> g.hero.money == 3);
        // a bag at (1043,175) between crates at 1019 and 1085
        place(c, 1058, 180);
        waitIdle(c);
        Emulator.tap(LEFT);
        holdUntil(LEFT, "the bag", () -> g.hero.money == 103);
        assertEquals(3, c.hero.counts[0]);
        assertEquals(1, c.hero.counts[1]);
        // treasure 1 at (1400,148) on a ledge, before a crate at 1436
        place(c, 1380, 148);
        waitIdle(c);
        Emulator.tap(RIGHT);
        holdUntil(RIGHT, "treasure 1", () -> g.hero.counts[2] == 1);
        // The bag count is refreshed by fillSlots (STAR opens the bag); now 6 of 6.
        Emulator.tap('*');
        assertEquals(14, c.gameState);
        Emulator.tap(RSK);
        assertEquals(8, c.gameState);
        assertEquals(6, c.itemCount);
        // treasure 3 at (2794,172) between crates at 2771 and 2837: no room, not taken
        int[] treasure = c.pickups[c.pickupCount - 1];
        assertEquals(5, treasure[2]);
        place(c, 2810, 180);
        waitIdle(c);
        Emulator.tap(LEFT);
        holdUntil(LEFT, "a walk onto treasure 3", () -> g.hero.posX <= 2800);
        frames(2);
        assertEquals(0, c.hero.counts[4]);
        assertEquals(1, treasure[3]);
        assertEquals(103, c.hero.money);
    }

    // RSK pauses (state 9, the world frozen), RSK resumes.
    @Test
    public void pauseFreezesAndResumes() {
        GameCanvas c = stageZero();
        Emulator.tap(UP);
        Emulator.waitFor("the jump to rise", 3000, () -> c.hero.posY <= 150);
        Emulator.tap(RSK);
        assertEquals(9, c.gameState);
        int y = c.hero.posY;
        frames(10);
        assertEquals("frozen in the air", y, c.hero.posY);
        assertEquals(9, c.gameState);
        Emulator.tap(RSK);
        assertEquals(8, c.gameState);
        Emulator.waitFor("the hero to land", 5000, () -> c.hero.state == 0 && c.hero.posY == 180);
    }

    // LSK menu: resume, settings, help, back to the main menu (saved).
    @Test
    public void inGameMenu() {
        GameCanvas c = stageZero();
        place(c, 2524, 180);
        holdUntil(RIGHT, "three coins", () -> c.hero.money == 3);
        waitIdle(c);
        Emulator.tap(LSK);
        assertEquals(13, c.gameState);
        assertEquals(0, c.cursor);
        assertEquals("entering the menu saves", 3, Emulator.savedInt(6));

        Emulator.tap(DOWN);
        Emulator.tap(FIRE);
        assertEquals("游戏设置 opens the sound screen", 4, c.gameState);
        Emulator.tap(RSK);
        Emulator.waitFor("the menu on 游戏设置", 3000, () -> c.gameState == 13);
        assertEquals(1, c.cursor);

        Emulator.tap(DOWN);
        Emulator.tap(FIRE);
        assertEquals("游戏说明 opens the help", 3, c.gameState);
        Emulator.tap(RSK);
        Emulator.waitFor("the menu on 游戏说明", 3000, () -> c.gameState == 13);
        assertEquals(2, c.cursor);

        Emulator.tap(UP);
        Emulator.tap(UP);
        Emulator.tap(FIRE);
        assertEquals("继续游戏 resumes", 8, c.gameState);
        Emulator.tap(LSK);
        Emulator.tap(RSK);
        assertEquals("RSK resumes", 8, c.gameState);

        Emulator.tap(LSK);
        Emulator.tap(UP);
        assertEquals(3, c.cursor);
        Emulator.tap(FIRE);
        assertEquals("返回菜单", 2, c.gameState);
        assertEquals(1, c.cursor);
        assertEquals(3, Emulator.savedInt(6));
    }

    // An enemy costs one health with 16 frames of immunity; a pit ends the game;
    // FIRE goes to the main menu with the hero saved.
    @Test
    public void damageThenGameOver() {
        GameCanvas c = stageZero();
        GameCanvas.Actor guard = c.enemies[0];
        place(c, guard.posX - 40, 180);
        holdUntil(RIGHT, "a touch", () -> c.hero.hearts < 5);
        assertEquals(6, c.hero.state);
        assertEquals(4, c.hero.hearts);
        Emulator.waitFor("the hurt animation", 2000, () -> c.hero.state != 6);
        place(c, guard.posX - 10, 180);
        assertTrue("immune for 16 frames", c.hitCooldown > 0);
        assertEquals("immune for 16 frames", 4, c.hero.hearts);
        Emulator.waitFor("a touch after the immunity", 3000, () -> c.hero.hearts == 3);
        // kill the guard so that the save has something new: 2 experience
        Emulator.waitFor("the hurt animation", 2000, () -> c.hero.state != 6);
        Emulator.tap(FIRE);
        Emulator.waitFor("the guard gone", 3000, () -> guard.step == -1);
        waitIdle(c);

        place(c, 515, 180);
        holdUntil(RIGHT, "a fall into the pit at 533", () -> c.gameState == 10);
        Emulator.tap(FIRE);
        assertEquals(2, c.gameState);
        assertEquals(1, c.cursor);
        assertEquals("experience saved", 2, Emulator.savedInt(2));
    }

    // Back at the left edge after passing the middle -> town; not before.
    @Test
    public void walkingBackToTheLeftEdgeReturnsToTown() {
        GameCanvas c = stageZero();
        Emulator.tap(LEFT);
        holdUntil(LEFT, "the left edge", () -> c.hero.posX < 20);
        waitIdle(c);
        Emulator.waitFor("the clamp at x 20", 2000, () -> c.hero.posX == 20);
        assertEquals("no return before the middle", 8, c.gameState);

        place(c, 1610, 180);
        Emulator.waitFor("the middle passed", 2000, () -> c.passedMiddle);
        place(c, 70, 180);
        waitIdle(c);
        holdUntil(LEFT, "the town", () -> c.gameState == 7);
        Emulator.waitFor("the town's top row", 2000, () -> c.subState == 0);
        assertEquals(c.screenWidth, c.loadingProgress);
    }

    // updateGame's death branch (called while paused): waits for the end of the animation, then
    // spends a consumable 3 to refill health and magic, or ends the game.
    @Test
    public void deathRevivesWithItemThreeElseEndsTheGame() {
        GameCanvas c = stageZero();
        Emulator.tap(RSK);
        assertEquals(9, c.gameState);
        c.hero.items[2] = 1;
        c.hero.energy = 2;
        c.hero.hearts = 0;
        c.hero.frame = 0;
        c.updateGame();
        assertEquals("not before the last frame", 1, c.hero.items[2]);
        assertEquals(9, c.gameState);

        c.hero.frame = (byte) (c.heroAnimLength - 1);
        c.updateGame();
        assertEquals(0, c.hero.items[2]);
        assertEquals(c.heartCount, c.hero.hearts);
        assertEquals(5, c.hero.hearts);
        assertEquals(c.maxEnergy, c.hero.energy);
        assertEquals(9, c.gameState);

        c.hero.hearts = 0;
        c.updateGame();
        assertEquals(10, c.gameState);
    }

    // Enemy hits: a boss (kind 6) has 5 hits and survives one; with no magic FIRE does nothing.
    @Test
    public void bossSurvivesOneHitAndNoMagicNoAttack() {
        GameCanvas c = stageZero();
        GameCanvas.Actor boss = enemy(c, 6);
        assertEquals(5, boss.hits);
        c.hero.energy = 0;
        Emulator.tap(FIRE);
        assertNotEquals("no magic, no attack", 5, c.hero.state);
        c.hero.energy = 5;

        Emulator.tap(RSK);
        place(c, boss.posX - 20, boss.posY);
        c.hero.state = 5;
        c.hero.frame = 0;
        c.hero.facing = 0;
        c.updateGame();
        assertEquals(4, boss.hits);
        assertEquals(1, boss.step);
        assertEquals(4, c.hero.energy);
        Emulator.tap(RSK);
        Emulator.waitFor("the attack and the hurt animation to end", 3000,
                () -> c.hero.state != 5 && boss.step != 1);
        assertFalse("a boss with hits left stays", boss.step == -1);
        assertTrue(boss.hits > 0);
    }
}
