/*
 * Drives the main menu of the emulated game by key taps and checks the fields the canvas exposes:
 * cursor, gameState, cursorPosition, soundOn and the hero. Each test starts from
 * Emulator.toMenu(), which reaches gameState 2, and tearDown stops the emulator after every test.
 * Several tests read the save back through Emulator.savedRecord(); byte 0 is 1 once a save has
 * been written, and byte 1 holds the sound choice. The last two tests call the canvas's save, load
 * and int-conversion methods directly instead of going through keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Main menu: browsing, exit, help, about, sound, and the save record they rest on. */
public class MenuTest {

    /**
     * Negative codes are the direction keys, FIRE and the soft keys; the plain codes 52 and 54
     * used later are the characters '4' and '6'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RSK = -7;

    @After
    public void tearDown() {
        Emulator.stop();
    }

    /** RIGHT/6 and LEFT/4 wrap over entries 0..5; UP and DOWN leave the cursor alone. */
    @Test
    public void browsingWrapsOverTheSixEntries() {
        // The cursor starts on entry 0, so the i-th RIGHT lands on i % 6, and the sixth press
        // wraps back to 0.
        GameCanvas c = Emulator.toMenu();
        for (int i = 1; i <= 6; i++) {
            Emulator.tap(RIGHT);
            assertEquals(i % 6, c.cursor);
        }
        // LEFT from entry 0 wraps to entry 5.
        Emulator.tap(LEFT);
        assertEquals(5, c.cursor);
        // '6' (54) acts like RIGHT and wraps 5 to 0; '4' (52) then acts like LEFT and goes back to
        // 5.
        Emulator.tap(54);
        assertEquals(0, c.cursor);
        Emulator.tap(52);
        assertEquals(5, c.cursor);
        // UP and DOWN must move neither the cursor nor the screen, so gameState is still 2
        // afterwards.
        Emulator.tap(UP);
        Emulator.tap(DOWN);
        assertEquals(5, c.cursor);
        assertEquals(2, c.gameState);
    }

    /** The first launch writes a save, so the next launch opens the menu on entry 1. */
    @Test
    public void aLaunchWithASaveStartsOnContinue() {
        // toMenu leaves a save behind, so record byte 0 is already 1.
        Emulator.toMenu();
        assertEquals(1, Emulator.savedRecord()[0]);
        // restart launches again over that save, and this time the menu must open on entry 1
        // instead of 0.
        Emulator.restart();
        Emulator.waitFor("the title", 10000, () -> Emulator.canvas().gameState == 1);
        Emulator.tap(FIRE);
        Emulator.waitFor("the main menu", 5000, () -> Emulator.canvas().gameState == 2);
        assertEquals(1, Emulator.canvas().cursor);
    }

    /** Exit ends the loop, frees the image sets and destroys the MIDlet. */
    @Test
    public void exitEndsTheGame() {
        // Both image sets are loaded before exit, so the null checks below prove that exit freed
        // them.
        GameCanvas c = Emulator.toMenu();
        assertNotNull(GameCanvas.menuImages[0]);
        assertNotNull(GameCanvas.heroImages[0]);
        // LEFT from entry 0 wraps to the last entry, 5, which is Exit.
        Emulator.tap(LEFT);
        assertEquals(5, c.cursor);
        Emulator.tap(FIRE);
        // FIRE on Exit switches to gameState 6 at once, but the MIDlet is destroyed and the loop
        // ends later, hence the waits.
        assertEquals(6, c.gameState);
        Emulator.waitFor("the MIDlet to be destroyed", 5000, () -> Emulator.midlet() == null);
        Emulator.waitFor("the game loop to end", 5000, () -> !c.gameThread.isAlive());
        // Every slot of all five static image arrays must be null after exit, and the hero must be
        // released too.
        for (Image[] set : new Image[][] {GameCanvas.menuImages, GameCanvas.heroImages,
                GameCanvas.itemImages, GameCanvas.battleImages, GameCanvas.toolImages}) {
            for (Image image : set) {
                assertNull(image);
            }
        }
        assertNull(c.hero);
    }

    /** Opens main-menu entry n from entry 0. */
    private static GameCanvas open(GameCanvas c, int entry, int state) {
        // Counts RIGHT presses from entry 0, so it relies on the cursor starting there, as it does
        // on a first launch.
        for (int i = 0; i < entry; i++) {
            Emulator.tap(RIGHT);
        }
        Emulator.tap(FIRE);
        // The FIRE must switch gameState at once to the state given for that entry.
        assertEquals(state, c.gameState);
        return c;
    }

    /** Help pages 0..6; past either end, or the right soft key, back to the menu on entry 3. */
    @Test
    public void helpPagesAndWaysBack() {
        // Entry 3 opens gameState 3, the help, on page 0.
        GameCanvas c = open(Emulator.toMenu(), 3, 3);
        assertEquals(0, c.cursorPosition);
        for (int page = 1; page <= 6; page++) {
            Emulator.tap(RIGHT);
            assertEquals(page, c.cursorPosition);
        }
        // LEFT goes back one page, and FIRE does nothing on a help page.
        Emulator.tap(LEFT);
        assertEquals(5, c.cursorPosition);
        Emulator.tap(FIRE);
        assertEquals(3, c.gameState);
        assertEquals(5, c.cursorPosition);
        // The first RIGHT reaches page 6 and the second leaves the help, with the menu cursor kept
        // on entry 3.
        Emulator.tap(RIGHT);
        Emulator.tap(RIGHT);
        assertEquals(2, c.gameState);
        assertEquals(3, c.cursor);

        // Reopening starts again on page 0, and LEFT from page 0 leaves.
        Emulator.tap(FIRE);
        assertEquals(3, c.gameState);
        assertEquals(0, c.cursorPosition);
        Emulator.tap(LEFT);
        assertEquals(2, c.gameState);

        // RSK leaves from any page and resets cursorPosition to 0.
        Emulator.tap(FIRE);
        Emulator.tap(RIGHT);
        Emulator.tap(RSK);
        assertEquals(2, c.gameState);
        assertEquals(0, c.cursorPosition);
        assertEquals(3, c.cursor);
    }

    /** About pages 0..1; past either end, or the right soft key, back to the menu. */
    @Test
    public void aboutPagesAndWaysBack() {
        // Entry 4 opens gameState 5, the about screen; RIGHT past page 1 returns to the menu with
        // the cursor on entry 4.
        GameCanvas c = open(Emulator.toMenu(), 4, 5);
        assertEquals(0, c.cursorPosition);
        Emulator.tap(RIGHT);
        assertEquals(1, c.cursorPosition);
        Emulator.tap(RIGHT);
        assertEquals(2, c.gameState);
        assertEquals(4, c.cursor);

        // As with the help, reopening starts on page 0; LEFT from page 0, or RSK from page 1, goes
        // back to the menu.
        Emulator.tap(FIRE);
        assertEquals(5, c.gameState);
        assertEquals(0, c.cursorPosition);
        Emulator.tap(LEFT);
        assertEquals(2, c.gameState);

        Emulator.tap(FIRE);
        Emulator.tap(RIGHT);
        Emulator.tap(RSK);
        assertEquals(2, c.gameState);
        assertEquals(0, c.cursorPosition);
    }

    /**
     * The sound screen shows the saved choice; RSK keeps it, FIRE saves it in record byte 1;
     * the next launch reads it back and starts no music, neither on the title nor in the town.
     */
    @Test
    public void soundOffIsSavedAndSilencesTheNextLaunch() {
        // A first launch has sound on (soundOn 1).
        GameCanvas c = Emulator.toMenu();
        assertEquals(1, c.soundOn);
        // Entry 2 opens gameState 4, whose cursorPosition shows the saved choice: 1 for on, 0 for
        // off.
        open(c, 2, 4);
        assertEquals(1, c.cursorPosition);
        Emulator.tap(RIGHT);
        assertEquals(0, c.cursorPosition);
        // RSK throws the change away, so soundOn and record byte 1 stay 1.
        Emulator.tap(RSK);
        assertEquals(2, c.gameState);
        assertEquals(1, c.soundOn);
        assertEquals(1, Emulator.savedRecord()[1]);

        // The menu cursor is still on entry 2, so FIRE reopens the sound screen, again on 1.
        Emulator.tap(FIRE);
        assertEquals(4, c.gameState);
        assertEquals(1, c.cursorPosition);
        Emulator.tap(LEFT);
        assertEquals(0, c.cursorPosition);
        // FIRE commits the choice: soundOn becomes 0 and record byte 1 is written as 0 at once.
        Emulator.tap(FIRE);
        assertEquals(2, c.gameState);
        assertEquals(0, c.soundOn);
        assertEquals(0, Emulator.savedRecord()[1]);

        // On the next launch soundOn is read from the record, and no bgmPlayer is created on the
        // title.
        Emulator.restart();
        Emulator.waitFor("the title", 10000, () -> Emulator.canvas().gameState == 1);
        GameCanvas next = Emulator.canvas();
        assertEquals(0, next.soundOn);
        assertNull(next.bgmPlayer);
        Emulator.tap(FIRE);
        Emulator.waitFor("the main menu", 5000, () -> next.gameState == 2);
        // The menu opens on entry 1 because a save exists, so one RIGHT reaches the sound screen,
        // which shows 0. RSK and LEFT then return to entry 1 for continueGame, and the town starts
        // with no player and byte 1 still 0.
        Emulator.tap(RIGHT);
        Emulator.tap(FIRE);
        assertEquals(4, next.gameState);
        assertEquals(0, next.cursorPosition);
        Emulator.tap(RSK);
        Emulator.tap(LEFT);
        Emulator.continueGame();
        assertNull(next.bgmPlayer);
        assertEquals(0, Emulator.savedRecord()[1]);
    }

    /** The save record: every saved field round trips; an empty store gives new-game defaults. */
    @Test
    public void saveRecordLayoutAndDefaults() throws Exception {
        // Each byte of the experience value differs, so a byte-order slip shows up. The low byte
        // 0x84 has its top bit set, which tests sign handling on reload.
        GameCanvas c = Emulator.toMenu();
        c.soundOn = 0;
        c.hero.exp = 0x01020384;
        c.hero.money = 12345;
        c.hero.progress = 9;
        // Treasure counts are held in counts[2..7] and consumables in items[0..4]; 127 is the
        // largest value a signed byte holds.
        int[] treasures = {1, 2, 3, 4, 5, 127};
        int[] items = {6, 7, 8, 9, 10};
        for (int i = 0; i < 6; i++) {
            c.hero.counts[2 + i] = treasures[i];
        }
        System.arraycopy(items, 0, c.hero.items, 0, 5);
        c.saveProgress();
        // Emulator.saveRecord builds the expected bytes with sound on, so byte 1 is cleared to
        // match soundOn 0.
        byte[] expected = Emulator.saveRecord(0x01020384, 12345, 9, treasures, items);
        expected[1] = 0;
        assertArrayEquals(expected, Emulator.savedRecord());

        // resetProgress, plus -1 in counts[0] and counts[1], makes sure loadProgress really
        // rewrites every field.
        c.resetProgress();
        c.hero.counts[0] = c.hero.counts[1] = -1;
        c.loadProgress();
        assertEquals(1, c.saveExists);
        assertEquals(0, c.soundOn);
        assertEquals(0x01020384, c.hero.exp);
        assertEquals(12345, c.hero.money);
        assertEquals(9, c.hero.progress);
        // counts[0] and counts[1] are not read from the record; they are derived from money: 12345
        // gives 12345 % 100 = 45 and 12345 / 100 = 123.
        assertArrayEquals(new int[] {45, 123, 1, 2, 3, 4, 5, 127}, c.hero.counts);
        assertArrayEquals(items, c.hero.items);

        // With the store deleted, loadProgress falls back to new-game defaults (100 experience,
        // sound on, nothing held), and the record then read back has byte 0 equal to 0.
        RecordStore.deleteRecordStore("Fuohuli");
        c.loadProgress();
        assertEquals(0, c.saveExists);
        assertEquals(1, c.soundOn);
        assertEquals(100, c.hero.exp);
        assertEquals(0, c.hero.money);
        assertEquals(0, c.hero.progress);
        assertArrayEquals(new int[8], c.hero.counts);
        assertArrayEquals(new int[5], c.hero.items);
        assertEquals(0, Emulator.savedRecord()[0]);
    }

    /** intToBytes / bytesToInt: big-endian, no sign extension from the low bytes. */
    @Test
    public void intBytesConversion() {
        GameCanvas c = Emulator.toMenu();
        // intToBytes fills the canvas's intBytes array in big-endian order, e.g. 300 = 0x0000012C
        // gives 0, 0, 1, 44. bytesToInt must mask each byte, so that a low -1 (0xFF) adds 255
        // rather than -1.
        int[] values = {0, 300, 255, 128, -1, Integer.MIN_VALUE, Integer.MAX_VALUE, 0x80FF7F01};
        byte[][] bytes = {{0, 0, 0, 0}, {0, 0, 1, 44}, {0, 0, 0, -1}, {0, 0, 0, -128},
                {-1, -1, -1, -1}, {-128, 0, 0, 0}, {127, -1, -1, -1}, {-128, -1, 127, 1}};
        for (int i = 0; i < values.length; i++) {
            c.intToBytes(values[i]);
            assertArrayEquals("intToBytes(" + values[i] + ")", bytes[i], c.intBytes);
            assertEquals(values[i], c.bytesToInt(bytes[i]));
        }
    }
}
