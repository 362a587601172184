/*
 * Drives the town and its sub-screens by key taps on the emulated canvas, and also calls the
 * canvas's slot, shop, bar and player-reset methods directly while the town is live. Every test
 * reaches the main menu through menu(), which empties the captured stderr. It then either starts a
 * new game or continues from a seeded save into the town (gameState 7, with subState 0 for its top
 * row). watchStderr runs before each test and tees System.err into a buffer, so that
 * assertNoPaintErrors can fail on exceptions a paint printed; tearDown stops the emulator and
 * restores System.err. Key taps go through key(), which waits for the event thread to handle each
 * tap before the test asserts anything.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** New game, continue, the town and its sub-screens, bag and status. */
public class TownTest {

    /**
     * STAR (42) and POUND (35) are the characters '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RSK = -7, STAR = 42, POUND = 35;

    /**
     * Keeps the real stream so that tearDown can put it back.
     */
    private PrintStream stderr;
    /**
     * Collects a copy of every byte printed to stderr; it is guarded by its own lock because any
     * thread may print to it while the test thread reads it.
     */
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    /** Exceptions thrown inside paint are only printed; keep a copy of stderr to find them. */
    @Before
    public void watchStderr() {
        stderr = System.err;
        final PrintStream out = stderr;
        // Each byte goes to the real stderr first, so the output still shows, and is then appended
        // to errors; the PrintStream is created with autoflush on.
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (errors) {
                    errors.write(b);
                }
            }
        }, true));
    }

    @After
    public void tearDown() {
        Emulator.stop();
        // Putting the old stream back stops the next test's watchStderr from wrapping this tee
        // inside another one.
        System.setErr(stderr);
    }

    /** No exception other than the missing MIDI device was printed (e.g. by a paint that threw). */
    private void assertNoPaintErrors() {
        // The buffer is copied under the lock, then each line is checked: it fails the test if it
        // starts with "Exception in thread" or with a dotted class name ending in Exception or
        // Error, unless it mentions Midi.
        String text;
        synchronized (errors) {
            text = errors.toString();
        }
        for (String line : text.split("\n")) {
            assertFalse(line, line.matches("^(Exception in thread.*|[\\w.$]+(Exception|Error)\\b.*)") && !line.contains("Midi"));
        }
    }

    /** The main menu; paint errors are looked for from here on. */
    private GameCanvas menu() {
        GameCanvas c = Emulator.toMenu();
        // Clearing the buffer here drops whatever the launch printed, so only output from the menu
        // onwards counts.
        synchronized (errors) {
            errors.reset();
        }
        return c;
    }

    /** Main menu, a seeded save, then Continue into the town. */
    private GameCanvas town(int exp, int money, int progress, int[] treasures, int[] items) {
        menu();
        Emulator.seed(Emulator.saveRecord(exp, money, progress, treasures, items));
        return Emulator.continueGame();
    }

    /** A key tap, then waits until the emulator's event thread has handled it (it may lag behind a slow paint). */
    private static void key(int code) {
        Emulator.tap(code);
        Emulator.onUi(() -> { });
    }

    /** RIGHT until the town highlight is on the button. */
    private static void button(int n) {
        // Stops after at most 8 presses, one lap of the eight buttons, so a cursor that never
        // reaches n fails the assert instead of looping forever.
        for (int i = 0; i < 8 && Emulator.canvas().cursor != n; i++) {
            key(RIGHT);
        }
        assertEquals(n, Emulator.canvas().cursor);
    }

    private static int[] ints(int... v) {
        return v;
    }

    /** Pixels of exactly this colour in a rectangle of the emulated screen. */
    private static int pixels(int x0, int y0, int w, int h, int rgb) {
        // Reads the emulated display as packed ARGB ints in rows 176 pixels wide; the mask drops
        // the alpha byte before comparing colours.
        int[] p = ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getData();
        int n = 0;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                n += (p[y * 176 + x] & 0xFFFFFF) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void newGameResetsTheHeroAndSavesIt() {
        GameCanvas c = town(350, 1234, 9, ints(1, 0, 2, 0, 0, 1), ints(0, 1, 0, 0, 2));
        // The seeded save has progress 9 and holds money, treasures and items, all of which New
        // Game must wipe. RSK on the top row leaves for the main menu.
        key(RSK);
        Emulator.waitFor("the main menu", 5000, () -> c.gameState == 2);
        Emulator.newGame();
        assertEquals(7, c.gameState);
        assertEquals(0, c.subState);
        assertEquals(0, c.cursor);
        // newGame is 1 on this path and 0 after Continue.
        assertEquals(1, c.newGame);
        assertEquals(0, c.hero.exp);
        assertEquals(0, c.hero.money);
        assertEquals(0, c.hero.progress);
        assertArrayEquals(new int[8], c.hero.counts);
        assertArrayEquals(new int[5], c.hero.items);
        assertEquals(0, c.maxStageCursor);
        assertEquals(0, c.itemCount);
        // The new game is saved at once: byte 0 marks the save, and bytes 2..21 are all zero.
        // Those bytes hold experience (from byte 2), money (from byte 6) and items (bytes 17..21),
        // as read elsewhere in this class.
        byte[] saved = Emulator.savedRecord();
        assertEquals(1, saved[0]);
        assertArrayEquals(new byte[20], Arrays.copyOfRange(saved, 2, 22));
        assertNoPaintErrors();
    }

    @Test
    public void continueRestoresTheHeroAndTheStageLimit() {
        // counts[0] and counts[1] are rebuilt from money 1234 as 34 and 12. Progress 9 allows
        // stage rows 0..3, so maxStageCursor is 3. itemCount 7 counts the 4 treasures plus the 3
        // consumables.
        GameCanvas c = town(350, 1234, 9, ints(1, 0, 2, 0, 0, 1), ints(0, 1, 0, 0, 2));
        assertEquals(0, c.subState);
        assertEquals(0, c.newGame);
        assertEquals(350, c.hero.exp);
        assertEquals(1234, c.hero.money);
        assertEquals(9, c.hero.progress);
        assertArrayEquals(ints(34, 12, 1, 0, 2, 0, 0, 1), c.hero.counts);
        assertArrayEquals(ints(0, 1, 0, 0, 2), c.hero.items);
        assertEquals(3, c.maxStageCursor);
        assertEquals(7, c.itemCount);
        // FIRE on button 0 opens stage select (subState 8); UP from row 0 wraps to row 3, and DOWN
        // from 3 wraps back to 0.
        key(FIRE);
        assertEquals(8, c.subState);
        key(UP);
        assertEquals(3, c.cursorPosition);
        key(DOWN);
        assertEquals(0, c.cursorPosition);
        assertNoPaintErrors();
    }

    @Test
    public void townButtonsWrapAndTheRightSoftKeyLeaves() {
        // The eight town buttons wrap like the menu entries: i RIGHT presses from 0 give i % 8,
        // and UP and DOWN change nothing.
        GameCanvas c = menu();
        Emulator.newGame();
        for (int i = 1; i <= 8; i++) {
            key(RIGHT);
            assertEquals(i % 8, c.cursor);
        }
        key(LEFT);
        assertEquals(7, c.cursor);
        key(UP);
        key(DOWN);
        assertEquals(7, c.cursor);
        assertEquals(0, c.subState);
        // RSK goes to the main menu with the cursor on entry 1 and releases the town images (slot
        // 0 becomes null).
        key(RSK);
        assertEquals(2, c.gameState);
        assertEquals(1, c.cursor);
        assertEquals(null, GameCanvas.townImages[0]);
        assertNoPaintErrors();
    }

    /** FIRE through the elder's talk, checking the first line drawn on each page. */
    private static void elder(GameCanvas c, String[] group, int pages, String[] firstLines) {
        // Button 2 is the elder. Each FIRE turns a page, and a page's first line is entry
        // cursorPosition * 3 of the talk group, i.e. three lines per page.
        button(2);
        key(FIRE);
        for (int p = 0; p < pages; p++) {
            assertEquals(2, c.subState);
            assertEquals(p, c.cursorPosition);
            assertEquals(firstLines[p], group[c.cursorPosition * 3]);
            key(FIRE);
        }
        // The FIRE on the last page returns to the top row.
        assertEquals(0, c.subState);
    }

    /** Stage select from button 0: UP from row 0 wraps to the last selectable row. */
    private static int lastStageRow(GameCanvas c) {
        // Walks LEFT back to button 0 first, because the cursor may still be on another button
        // after a talk.
        while (c.cursor != 0) {
            key(LEFT);
        }
        key(FIRE);
        assertEquals(8, c.subState);
        // UP from row 0 wraps to the highest selectable row, which is what this returns; RSK then
        // closes the select.
        key(UP);
        int row = c.cursorPosition;
        key(RSK);
        assertEquals(0, c.subState);
        return row;
    }

    @Test
    public void elderTalksPayOnceThenUnlockStageRows() {
        GameCanvas c = menu();
        Emulator.newGame();
        // The first talk of a new game has 7 pages and pays 500 money, which shows as 5 in
        // counts[1] and is saved at once; only row 0 can be chosen afterwards.
        elder(c, c.elderTalk[0], 7, new String[] {"大长老，您好！", "是的，小火狐。", "被袭击的人好象", "天啊！",
                "先到村口外的关卡", "这些钱给你，", "谢谢大长老！"});
        assertEquals(500, c.hero.money);
        assertEquals(5, c.hero.counts[1]);
        assertEquals(500, Emulator.savedInt(6));
        assertEquals(0, lastStageRow(c));
        // Lowering the money by hand lets the next check show that the 500 is not paid twice.
        c.hero.money = 20; // spent at the shop
        button(2);
        key(FIRE);
        // After the first talk, and before any stage is cleared, the elder's talk is a single
        // page.
        key(FIRE); // before any stage the elder has one page
        assertEquals(0, c.subState);
        assertEquals("no second starting money", 20, c.hero.money);

        // Progress 1 switches to talk group 1 and opens rows up to 2; progress 9 later uses group
        // 2 and opens row 3.
        c.hero.progress = 1; // as the stage-0 boss talk leaves it
        elder(c, c.elderTalk[1], 5, new String[] {"大长老，我回来了。", "外面还有被控制的", "辛苦了，小火狐。", "继续去各个关卡，",
                "好的！"});
        assertEquals(20, c.hero.money);
        assertEquals(2, lastStageRow(c));

        c.hero.progress = 9; // as the progress-7 boss talk leaves it
        elder(c, c.elderTalk[2], 1, new String[] {"小火狐，村口外"});
        assertEquals(3, lastStageRow(c));
        assertNoPaintErrors();
    }

    @Test
    public void villagersPageThroughTheirTexts() {
        GameCanvas c = menu();
        Emulator.newGame();
        // Buttons 1, 3, 4 and 5 have 4, 4, 8 and 4 pages; after the last FIRE the top row returns
        // with the cursor still on that button.
        int[] buttons = {1, 3, 4, 5};
        int[] pages = {4, 4, 8, 4};
        for (int v = 0; v < 4; v++) {
            button(buttons[v]);
            key(FIRE);
            for (int p = 0; p < pages[v]; p++) {
                assertEquals(buttons[v], c.subState);
                assertEquals(p, c.cursorPosition);
                key(FIRE);
            }
            assertEquals(0, c.subState);
            assertEquals(buttons[v], c.cursor);
        }
        // Button 5 again: FIRE opens it and turns to page 1, then RSK leaves the talk early, back
        // to subState 0.
        key(FIRE);
        key(FIRE);
        key(RSK);
        assertEquals(0, c.subState);
        assertNoPaintErrors();
    }

    @Test
    public void shopSellsConsumablesOrRefuses() {
        // Money 120 and 4 treasures in a 6-slot bag leave room for two purchases.
        GameCanvas c = town(0, 120, 0, ints(4, 0, 0, 0, 0, 0), new int[5]);
        button(6);
        key(FIRE);
        assertEquals(6, c.subState);
        // Row 1 costs 200, more than the 120 held, so the buy is refused with messageCode 4 and
        // nothing changes.
        key(DOWN); // row 1: heal 6 for 200
        key(FIRE);
        assertTrue(c.isBuying);
        assertEquals(4, c.messageCode);
        assertEquals("你的钱不够，", c.townTexts[4][c.messageCode]);
        assertEquals(120, c.hero.money);
        assertArrayEquals(new int[5], c.hero.items);
        // FIRE dismisses the message, setting messageCode back to 0.
        key(FIRE);
        assertEquals(0, c.messageCode);
        // Row 0 costs 20. Each buy saves the money at byte 6 and the count of item 1 at byte 17,
        // and a FIRE clears the result before the next buy.
        key(UP); // row 0: heal 2 for 20
        for (int n = 1; n <= 2; n++) {
            key(FIRE);
            assertEquals(120 - 20 * n, c.hero.money);
            assertEquals(n, c.hero.items[0]);
            assertEquals(120 - 20 * n, Emulator.savedInt(6));
            assertEquals(n, Emulator.savedRecord()[17]);
            key(FIRE);
        }
        // 4 treasures plus 2 consumables fill all 6 slots, so the third buy gives messageCode 2
        // and takes no money.
        assertEquals(6, c.itemCount); // the bag holds 6 at experience 0
        key(FIRE);
        assertEquals(2, c.messageCode);
        assertEquals("物品栏已经满了，", c.townTexts[4][c.messageCode]);
        assertEquals(80, c.hero.money);
        assertEquals(2, c.hero.items[0]);
        key(RSK);
        assertEquals(0, c.subState);
        assertNoPaintErrors();
    }

    @Test
    public void barPaysForTreasures() {
        // Two treasures sit in counts[4], and bar row 2 pays 600 money and 150 experience for
        // each.
        GameCanvas c = town(0, 100, 0, ints(0, 0, 2, 0, 0, 0), new int[5]);
        button(7);
        key(FIRE);
        assertEquals(7, c.subState);
        key(DOWN);
        key(DOWN); // row 2: 600 money, 150 experience
        for (int n = 1; n <= 2; n++) {
            key(FIRE);
            assertEquals(2 - n, c.hero.counts[4]);
            assertEquals(100 + 600 * n, c.hero.money);
            assertEquals(150 * n, c.hero.exp);
            // The FIRE after each sale dismisses it; once none are left, a FIRE sells nothing and
            // leaves money and experience as they were.
            key(FIRE);
            assertFalse(c.isBuying);
        }
        key(FIRE); // none left
        assertFalse(c.isBuying);
        assertEquals(1300, c.hero.money);
        assertEquals(300, c.hero.exp);
        assertEquals(0, c.itemCount);
        // Three UP presses from row 2 wrap past row 0 to row 5, the last of the six rows.
        key(UP);
        key(UP);
        key(UP);
        assertEquals(5, c.cursorPosition);
        key(RSK);
        assertEquals(0, c.subState);
        assertNoPaintErrors();
    }

    /** STAR, RIGHT to the slot, FIRE; checks the count went down and was saved. */
    private static void use(GameCanvas c, int slot, int item) {
        // STAR opens the bag (gameState 14) on slot 0. Slot entries are {kind, id} pairs; kind 2
        // is a consumable whose id is its items index plus 1.
        key(STAR);
        assertEquals(14, c.gameState);
        for (int i = 0; i < slot; i++) {
            key(RIGHT);
        }
        assertEquals(2, c.slots[c.cursor][0]);
        assertEquals(item, c.slots[c.cursor][1]);
        key(FIRE);
        // The only unit is used up, which empties the item and record byte 16 + item.
        assertEquals(0, c.hero.items[item - 1]);
        assertEquals(0, Emulator.savedRecord()[16 + item]);
    }

    @Test
    public void bagUsesEachConsumable() {
        // One treasure plus five consumables make 6 things. The treasure from counts[2] comes
        // first as {1, 3}, and item 1 follows in slot 1.
        GameCanvas c = town(600, 0, 0, ints(1, 0, 0, 0, 0, 0), ints(1, 1, 1, 1, 1));
        key(STAR);
        assertEquals(14, c.gameState);
        assertEquals(6, c.itemCount);
        assertEquals(1, c.slots[0][0]);
        assertEquals(3, c.slots[0][1]);
        assertEquals(2, c.slots[1][0]);
        assertEquals(1, c.slots[1][1]);
        // LEFT from slot 0 wraps to slot 5, the last filled slot.
        key(LEFT);
        assertEquals(5, c.cursor);
        // RSK in the town's bag returns to gameState 7 with the town cursor on 0.
        key(RSK);
        assertEquals(7, c.gameState);
        assertEquals(0, c.cursor);

        Emulator.enterStage(0); // health and magic maxima are set in a stage: 8 and 7 at level 7
        assertEquals(8, c.heartCount);
        // Each use starts from a lowered value so the amount shows. Item 1 heals 2 but stops at
        // heartCount (7 to 8), item 2 heals 6 (1 to 7), item 3 fills both health and magic, and
        // item 5 fills magic.
        c.hero.hearts = 7;
        use(c, 1, 1); // heal 2, capped
        assertEquals(8, c.gameState);
        assertEquals(8, c.hero.hearts);
        c.hero.hearts = 1;
        use(c, 1, 2); // heal 6
        assertEquals(7, c.hero.hearts);
        c.hero.hearts = 1;
        c.hero.energy = 0;
        use(c, 1, 3); // full restore
        assertEquals(8, c.hero.hearts);
        assertEquals(7, c.hero.energy);
        c.hero.energy = 0;
        use(c, 2, 5); // full magic
        assertEquals(7, c.hero.energy);
        assertEquals(8, c.gameState);
        // Used items drop out and the slots shift, so slot 1 now holds item 4. It returns to the
        // town's top row, and so it is used last.
        use(c, 1, 4); // return to town
        assertEquals(7, c.gameState);
        assertEquals(0, c.subState);
        assertEquals(0, c.cursor);
        assertNoPaintErrors();
    }

    @Test
    public void statusShowsTheHeroAndReturns() {
        // 350 experience is level 4, whose range runs from 300 up to the next threshold of 400.
        GameCanvas c = town(350, 1234, 0, new int[6], new int[5]);
        Emulator.enterStage(0);
        key(POUND);
        assertEquals(17, c.gameState);
        // POUND only switches the state, so this waits for a drawn frame showing the red health
        // bar.
        Emulator.waitFor("a status frame", 2000, () -> pixels(84, 66, 40, 3, 0xFF0000) > 0);
        assertEquals(4, c.hero.level);
        assertEquals(400, c.nextLevelExp);
        // The bars are 3 px tall. Full health and magic fill 40 px rows, and the experience bar
        // fills 29 of its 58 px.
        assertEquals(40 * 3, pixels(84, 66, 40, 3, 0xFF0000)); // health 7 of 7
        assertEquals(40 * 3, pixels(84, 80, 40, 3, 0xFFD600)); // magic 6 of 6
        assertEquals(29 * 3, pixels(59, 127, 58, 3, 0x00FFC1)); // 58 * (350 - 300) / (400 - 300)
        key(RSK);
        assertEquals(8, c.gameState);
        assertNoPaintErrors();
    }

    @Test
    public void statusAtTheTopLevelShowsAFullBar() {
        // Experience 2050 is past the last threshold of 2000, at level 20, so the experience bar
        // is drawn full at 58 px.
        GameCanvas c = town(2050, 0, 0, new int[6], new int[5]);
        Emulator.enterStage(0);
        key(POUND);
        Emulator.waitFor("a status frame", 2000, () -> pixels(84, 66, 40, 3, 0xFF0000) > 0);
        assertEquals(20, c.hero.level);
        assertEquals(58 * 3, pixels(59, 127, 58, 3, 0x00FFC1));
        assertNoPaintErrors();
    }

    // Rules under the town jobs, called on the live canvas while it shows the town's top row.

    @Test
    public void fillSlotsPacksTreasuresThenConsumablesWithinCapacity() {
        GameCanvas c = menu();
        Emulator.newGame();
        // Capacity by experience as the table gives it: 6 at 0 and 199, 7 at 200, 8 at 500, and 12
        // from 1999 up.
        int[][] capacity = {{0, 6}, {199, 6}, {200, 7}, {500, 8}, {1999, 12}, {2000, 12}, {2099, 12}, {2500, 12}};
        for (int[] row : capacity) {
            c.hero.exp = row[0];
            assertTrue(c.fillSlots());
            assertEquals("capacity at experience " + row[0], row[1], c.slotCapacity);
        }
        // Treasures are packed first, in counts order, one slot per unit (two of counts[3] give
        // two {1, 4} slots). Consumables follow as {2, items index + 1}.
        c.hero.exp = 500;
        c.hero.counts[3] = 2;
        c.hero.counts[7] = 1;
        c.hero.items[0] = 1;
        c.hero.items[4] = 1;
        assertTrue(c.fillSlots());
        assertEquals(5, c.itemCount);
        int[][] packed = {{1, 4}, {1, 4}, {1, 8}, {2, 1}, {2, 5}};
        for (int i = 0; i < 12; i++) {
            assertEquals("slot " + i, i < 5 ? packed[i][0] : 0, c.slots[i][0]);
            if (i < 5) {
                assertEquals("slot " + i, packed[i][1], c.slots[i][1]);
            }
        }
        // Capacity drops back to 6 while 7 things are held: fillSlots returns false and still
        // updates itemCount, but does not repack, so slot 5 stays empty.
        c.hero.exp = 0;
        c.hero.items[2] = 2; // 7 things, room for 6: nothing repacked
        assertFalse(c.fillSlots());
        assertEquals(7, c.itemCount);
        assertEquals(0, c.slots[5][0]);
    }

    @Test
    public void purchaseItemBuysOrSaysWhy() {
        GameCanvas c = menu();
        Emulator.newGame();
        // isBuying marks a confirmed buy. Row 2 costs 500, and exactly 500 is enough, leaving 0.
        c.isBuying = true;
        c.hero.money = 500;
        c.fillSlots();
        c.cursorPosition = 2; // full restore, 500: exactly enough
        c.purchaseItem();
        assertEquals(0, c.hero.money);
        assertArrayEquals(ints(0, 0, 1, 0, 0), c.hero.items);
        assertEquals(1, c.itemCount);
        assertEquals(1, Emulator.savedRecord()[19]);
        // 199 for a 200 item gives code 4, short of money.
        c.hero.money = 199;
        c.cursorPosition = 1; // 200
        c.purchaseItem();
        assertEquals(4, c.messageCode);
        assertEquals(199, c.hero.money);
        assertEquals(0, c.hero.items[1]);
        // 5 of item 1 plus 1 of item 3 fill the 6 slots, so the result is code 2 and no money is
        // taken.
        c.hero.items[0] = 5; // 6 things: the bag is full
        c.fillSlots();
        c.hero.money = 1000;
        c.purchaseItem();
        assertEquals(2, c.messageCode);
        assertEquals(1000, c.hero.money);
        assertEquals(0, c.hero.items[1]);
        // When both checks fail, the money message is the one given.
        c.hero.money = 10; // short of money and bag full: money is named
        c.purchaseItem();
        assertEquals(4, c.messageCode);
        // With isBuying false, purchaseItem only returns messageCode to 0 and buys nothing.
        c.isBuying = false; // not buying: the prompt again, nothing bought
        c.hero.money = 1000;
        c.hero.items[0] = 0;
        c.fillSlots();
        c.purchaseItem();
        assertEquals(0, c.messageCode);
        assertEquals(1000, c.hero.money);
        assertEquals(1000, Emulator.savedInt(6));
    }

    @Test
    public void applyItemPaysWhatTheBarShows() {
        GameCanvas c = menu();
        Emulator.newGame();
        // Bar row r sells counts[r + 2] for rewardTable[r] money and experience. After a sale
        // counts[0] and counts[1] hold money % 100 and money / 100. isBuying stays true until a
        // call finds none left, which clears it and pays nothing.
        for (int row = 0; row < 6; row++) {
            c.hero.money = 50;
            c.hero.exp = 10;
            c.hero.counts[row + 2] = 1;
            c.cursorPosition = (byte) row;
            c.isBuying = true;
            c.applyItem();
            assertEquals("row " + row, 50 + c.rewardTable[row][0], c.hero.money);
            assertEquals("row " + row, 10 + c.rewardTable[row][1], c.hero.exp);
            assertEquals(0, c.hero.counts[row + 2]);
            assertEquals(c.hero.money % 100, c.hero.counts[0]);
            assertEquals(c.hero.money / 100, c.hero.counts[1]);
            assertTrue(c.isBuying);
            c.applyItem(); // none left
            assertFalse(c.isBuying);
            assertEquals(50 + c.rewardTable[row][0], c.hero.money);
            assertEquals(10 + c.rewardTable[row][1], c.hero.exp);
        }
        // With isBuying false, applyItem sells nothing.
        c.hero.counts[2] = 1;
        c.cursorPosition = 0;
        c.applyItem(); // not selling
        assertEquals(1, c.hero.counts[2]);
    }

    @Test
    public void resetPlayerDerivesLevelHealthAndMagicFromExperience() {
        GameCanvas c = menu();
        Emulator.newGame();
        // experience, level, health, magic, next threshold
        int[][] table = {{0, 1, 5, 5, 100}, {99, 1, 5, 5, 100}, {100, 2, 6, 5, 200}, {350, 4, 7, 6, 400},
                {1999, 20, 12, 12, 2000}, {2000, 20, 12, 12, 2000}, {5000, 20, 12, 12, 2000}};
        // The money is set here so the final checks can show that resetPlayer also splits it into
        // counts[0] = 34 and counts[1] = 12.
        c.hero.money = 1234;
        for (int[] row : table) {
            c.hero.exp = row[0];
            c.resetPlayer();
            String at = "experience " + row[0];
            assertEquals(at, row[1], c.hero.level);
            assertEquals(at, row[2], c.hero.hearts);
            assertEquals(at, row[3], c.hero.energy);
            assertEquals(at, row[2], c.heartCount);
            assertEquals(at, row[3], c.maxEnergy);
            // Level 20 is the cap, so nextLevelExp is checked only below 2000; e.g. 100 is the
            // first experience that reaches level 2.
            if (row[0] < 2000) {
                assertEquals(at, row[4], c.nextLevelExp);
            }
        }
        assertEquals(34, c.hero.counts[0]);
        assertEquals(12, c.hero.counts[1]);
    }
}
