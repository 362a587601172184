import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Saves across launches, stage 3 with its board and the ending. */
public class BoardTest {

    private static final int LEFT = -3, RIGHT = -4, FIRE = -5, RSK = -7;

    /**
     * A phone starts each launch with freshly initialised classes, but in this JVM the static image
     * arrays outlive a launch: one stopped on the board leaves sceneryImages null, and the next
     * Continue's releaseImages would throw. Reset them as class initialisation does.
     */
    @Before
    public void freshStatics() {
        GameCanvas.sceneryImages = new Image[22];
        GameCanvas.enemyImages = new Image[95];
    }

    @After
    public void tearDown() {
        Emulator.stop();
    }

    /** A progress-9 save (exp 1500, sound as given), Continue, stage select row 3. */
    private static GameCanvas enterStage3(int sound) {
        byte[] save = Emulator.saveRecord(1500, 0, 9, new int[6], new int[5]);
        save[1] = (byte) sound;
        Emulator.continueFrom(save);
        return Emulator.enterStage(3);
    }

    /** Holds RIGHT from x (the hero placed there) until the stage-3 room is left for the board. */
    private static void walkOut(GameCanvas c, int x) {
        c.hero.posX = x;
        Emulator.press(RIGHT);
        Emulator.waitFor("the board", 15000, () -> c.subMode == 1);
        Emulator.release(RIGHT);
    }

    /** FIRE in phase 0 (the real roll), then wait for the marker to stop (phase 3). */
    private static void roll(GameCanvas c) {
        Emulator.waitFor("the board idle", 5000, () -> c.phase == 0);
        Emulator.tap(FIRE);
        Emulator.waitFor("the marker to stop", 15000, () -> c.phase == 3);
    }

    /** Taps the key until the condition holds. */
    private static void tapUntil(int key, String what, BooleanSupplier done) {
        Emulator.waitFor(what, 30000, () -> {
            if (!done.getAsBoolean()) {
                Emulator.tap(key);
            }
            return done.getAsBoolean();
        });
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** FIRE on the square the marker stands on, checked against that square's type. */
    private static void openSquare(GameCanvas c) {
        int point = c.cursor;
        int type = c.pathPoints[point][2];
        Emulator.tap(FIRE);
        Emulator.onUi(() -> { }); // the key is handled, with the room's startStage, before this returns
        switch (type) {
            case 0:
                assertTrue("type 0 rolls again", c.phase == 1 || c.phase == 2);
                break;
            case 1:
                assertTrue("type 1 opens room 4 or 5, not " + c.subMode, c.subMode == 4 || c.subMode == 5);
                break;
            case 2:
                assertEquals("type 2 opens room 2", 2, c.subMode);
                break;
            case 3:
                assertEquals("type 3 opens bonus room 6", 6, c.subMode);
                assertEquals("its 17 pickups", 17, c.pickups.length);
                break;
            case 4:
                assertEquals("type 4 sends the marker back to point 0", 0, c.cursor);
                assertEquals(0, c.phase);
                break;
            default:
                assertEquals("type 5 opens the final room", 3, c.subMode);
                assertEquals(16, c.gameState);
                assertEquals("event 1", 1, c.eventResult);
        }
        if (type >= 1 && type <= 3) {
            assertEquals("a room is played in state 8", 8, c.gameState);
            assertEquals("the room keeps the board point", point, c.cursor);
        }
    }

    @Test
    public void automaticSaveBringsTheSameHeroBackAfterARelaunch() {
        GameCanvas c = Emulator.toMenu();
        Emulator.newGame();
        Emulator.tap(RIGHT);
        Emulator.tap(RIGHT);
        Emulator.tap(FIRE); // the elder: money 500 and a save when the talk closes
        tapUntil(FIRE, "the elder's talk to close", () -> c.subState == 0);
        for (int i = 0; i < 4; i++) {
            Emulator.tap(RIGHT);
        }
        Emulator.tap(FIRE); // the shop
        Emulator.tap(FIRE); // buys row 0 (20) and saves
        assertEquals(480, c.hero.money);
        assertEquals(1, c.hero.items[0]);

        Emulator.restart();
        Emulator.waitFor("the title", 10000, () -> Emulator.canvas().gameState == 1);
        Emulator.tap(FIRE);
        Emulator.waitFor("the main menu", 5000, () -> Emulator.canvas().gameState == 2);
        assertEquals("a save exists: the menu opens on Continue", 1, Emulator.canvas().cursor);
        GameCanvas again = Emulator.continueGame();
        assertEquals(480, again.hero.money);
        assertEquals(1, again.hero.items[0]);
        assertEquals(0, again.hero.progress);
        byte[] r = Emulator.savedRecord();
        assertEquals(1, r[0]);
        assertEquals(480, ((r[8] & 0xFF) << 8) | (r[9] & 0xFF));
        assertEquals(1, r[17]);
    }

    @Test
    public void entranceLeadsToTheBoardWhereTheRollWalksTheMarker() {
        GameCanvas c = enterStage3(1);
        assertEquals(3, c.stage);
        assertEquals(0, c.subMode);
        assertEquals(704, c.mapWidth);
        assertEquals(208, c.mapHeight);
        assertEquals(30, c.hero.posX);
        assertEquals(183, c.hero.posY);

        walkOut(c, 640);
        assertEquals(8, c.gameState);
        assertEquals(352, c.mapWidth);
        assertEquals(416, c.mapHeight);
        assertEquals(0, c.cursor);
        assertEquals(0, c.phase);

        Emulator.tap(FIRE);
        assertEquals("FIRE shows the die", 1, c.phase);
        Emulator.waitFor("the walk", 5000, () -> c.phase == 2);
        int rolled = c.dieRoll;
        assertTrue("rolled " + rolled, rolled >= 1 && rolled <= 6);
        Emulator.waitFor("the marker to stop", 10000, () -> c.phase == 3);
        assertEquals("the marker walked the rolled count", rolled, c.cursor);
        openSquare(c);
    }

    @Test
    public void eachSquareTypeOpensItsRoomOrEffectAndRoomsLeadBack() {
        GameCanvas c = enterStage3(1);
        walkOut(c, 640);

        roll(c);
        c.cursor = 0;
        openSquare(c); // type 0
        Emulator.waitFor("the marker to stop", 15000, () -> c.phase == 3);
        c.cursor = 21;
        openSquare(c); // type 4

        roll(c);
        c.cursor = 5;
        openSquare(c); // type 2: room 2, start (30,385), exit x > 655
        assertEquals(385, c.hero.posY);
        walkOut(c, 640);
        assertEquals("back on the same point", 5, c.cursor);
        assertEquals(0, c.phase);

        roll(c);
        c.cursor = 8;
        openSquare(c); // type 3: bonus room 6, exit x > 305
        walkOut(c, 290);
        assertEquals(8, c.cursor);

        roll(c);
        c.cursor = 1;
        openSquare(c); // type 1: fight room 4 (exit x > 488 on the ground) or 5 (x > 144 at y 125)
        if (c.subMode == 5) {
            c.hero.posY = 125;
        }
        walkOut(c, c.subMode == 4 ? 470 : 144);
        assertEquals(1, c.cursor);
    }

    /** Rolls so that the real walk runs into the last point: the marker stops on point 30. */
    private static GameCanvas reachTheEnding(int sound) {
        GameCanvas c = enterStage3(sound);
        walkOut(c, 640);
        roll(c);
        c.cursor = 0;
        Emulator.tap(FIRE); // type 0: roll again
        Emulator.waitFor("the die to settle", 5000, () -> c.phase == 1 && c.frameCounter >= 6);
        c.cursor = (byte) (31 - c.dieRoll); // one point too far
        Emulator.waitFor("the marker to stop", 15000, () -> c.phase == 3);
        assertEquals("the walk never passes the last point", 30, c.cursor);
        openSquare(c); // type 5: the final room and event 1
        assertEquals(352, c.mapWidth);

        tapUntil(FIRE, "event 1 to end", () -> c.gameState == 8);
        GameCanvas.Actor green = c.enemies[4];
        assertEquals(13, green.kind);
        assertEquals(7, green.hits);
        Emulator.waitFor("the first boss to fall", 60000, () -> {
            if (c.gameState != 8) {
                return true;
            }
            int d = green.posX - c.hero.posX;
            if (Math.abs(d) < 20) {
                Emulator.tap(FIRE);
            } else {
                Emulator.press(d > 0 ? RIGHT : LEFT);
                sleep(150);
                Emulator.release(d > 0 ? RIGHT : LEFT);
            }
            return false;
        });
        assertEquals(16, c.gameState);
        assertEquals("first boss death: event 2", 2, c.eventResult);
        tapUntil(FIRE, "event 2 to end", () -> c.gameState == 8);
        assertEquals(3, c.eventResult);
        GameCanvas.Actor dragon = c.enemies[5];
        assertEquals(14, dragon.kind);
        assertTrue("event 2 took 50 from the dragon", dragon.hits <= -40);
        // The dragon flies at y 70 over x 100-200; the hero is put beside it in the air (standing
        // in for the climb) and FIRE strikes it.
        Emulator.waitFor("the second boss to fall", 20000, () -> {
            if (c.gameState != 8) {
                return true;
            }
            c.hero.posX = dragon.posX;
            c.hero.posY = dragon.posY;
            Emulator.tap(FIRE);
            return false;
        });
        assertEquals(16, c.gameState);
        assertEquals("second boss death: event 4", 4, c.eventResult);
        tapUntil(FIRE, "the ending", () -> c.gameState == 11);
        return c;
    }

    @Test
    public void finalBattleEndsInTheEndingWhichResetsTheSave() {
        GameCanvas c = reachTheEnding(0);
        Emulator.waitFor("the last lines", 10000, () -> c.gameState != 11 || c.frameCounter >= 32);
        int frame = c.frameCounter;
        assertEquals("still in the ending at frame " + frame, 11, c.gameState);
        assertEquals("the last line scrolled in", "全剧终", c.endingTexts[8 + frame / 8]);
        Emulator.waitFor("the main menu", 10000, () -> c.gameState == 2);
        assertEquals(0, c.cursor);
        assertEquals(0, c.hero.progress);
        byte[] reset = Emulator.saveRecord(100, 0, 0, new int[6], new int[5]); // sound back on
        assertArrayEquals("the save is a new game", reset, Emulator.savedRecord());
    }

    @Test
    public void rightSoftKeyLeavesTheEndingWithTheFinishedHeroSaved() {
        GameCanvas c = reachTheEnding(0);
        int exp = c.hero.exp;
        Emulator.tap(RSK);
        assertEquals(2, c.gameState);
        assertEquals(0, c.cursor);
        byte[] r = Emulator.savedRecord();
        assertEquals(9, r[10]);
        assertEquals("sound setting kept", 0, r[1]);
        assertEquals(exp, ((r[4] & 0xFF) << 8) | (r[5] & 0xFF));
    }
}
