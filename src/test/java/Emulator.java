import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the real MIDlet Fuohuli inside MicroEmulator's Headless emulator, in this JVM, on a
 * 176x208 screen with record stores kept in memory. Keys go through the emulator's own input
 * method, the path a key pressed on the emulated phone takes to the Canvas.
 */
public final class Emulator {

    static final String[] ARGS = {"--rms", "memory", "--resizableDevice", "176", "208",
            "--appclassloader", "system", "Fuohuli"};

    private Emulator() {
    }

    /** Starts the game with empty record stores and waits until it shows a screen. */
    public static Fuohuli start() {
        return launch(null);
    }

    /** Stops the game and starts it again on the record stores of the run just stopped. */
    public static Fuohuli restart() {
        RecordStoreManager saves = ((Common) MIDletBridge.getMicroEmulator()).getRecordStoreManager();
        stop();
        return launch(saves);
    }

    /** What Headless.main does, with a way to hand over the record stores of an earlier run. */
    private static Fuohuli launch(RecordStoreManager saves) {
        System.setProperty("java.awt.headless", "true");
        try {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common common = (Common) field.get(new Headless());
            common.initParams(new ArrayList<String>(Arrays.asList(ARGS)), new DeviceEntry("Default device",
                    null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            if (saves != null) {
                common.setRecordStoreManager(saves);
            }
            common.initMIDlet(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        waitFor("the game to show a screen", 10000, () -> midlet() != null && current() != null);
        return midlet();
    }

    /** Ends the running MIDlet as the phone would: destroyApp, then notifyDestroyed. */
    public static void stop() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet instanceof Fuohuli) {
            try {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            } catch (Exception e) {
                // the MIDlet may refuse; it is ended anyway
            }
            midlet.notifyDestroyed();
        }
    }

    /** The running Fuohuli MIDlet, or null. */
    public static Fuohuli midlet() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet instanceof Fuohuli ? (Fuohuli) midlet : null;
    }

    /** The Displayable shown on the emulated screen. */
    public static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** The game canvas on screen. */
    public static GameCanvas canvas() {
        return (GameCanvas) current();
    }

    /** Presses a phone key by its MIDP key code (-1..-4 arrows, -5 fire, -6/-7 soft keys, 48..57, 42, 35). */
    public static void press(int keyCode) {
        input().buttonPressed(button(keyCode), '\0');
    }

    public static void release(int keyCode) {
        input().buttonReleased(button(keyCode), '\0');
    }

    /**
     * Presses and releases a key, then waits 100 ms: the emulator delivers keyReleased 50 ms after
     * the release, and this keeps it from arriving after the next key's keyPressed.
     */
    public static void tap(int keyCode) {
        press(keyCode);
        release(keyCode);
        sleep(100);
    }

    /** Starts the game and goes from the title to the main menu. */
    public static GameCanvas toMenu() {
        start();
        waitFor("the title", 10000, () -> canvas().gameState == 1);
        tap(-5);
        waitFor("the main menu", 5000, () -> canvas().gameState == 2);
        return canvas();
    }

    /** Waits until the game is in the state and its loading bar, if any, has finished. */
    public static void waitLoaded(int gameState) {
        waitFor("state " + gameState + " loaded", 15000,
                () -> canvas().gameState == gameState && canvas().loadingProgress == canvas().screenWidth);
    }

    /** From the main menu: New game, then the town once loaded. */
    public static GameCanvas newGame() {
        if (canvas().cursor == 1) {
            tap(-3);
        }
        tap(-5);
        waitLoaded(7);
        return canvas();
    }

    /** From the main menu: Continue, then the town once loaded. */
    public static GameCanvas continueGame() {
        if (canvas().cursor == 0) {
            tap(-4);
        }
        tap(-5);
        waitLoaded(7);
        return canvas();
    }

    /** From the town's top row on button 0: stage select, row n, and the stage once loaded. */
    public static GameCanvas enterStage(int n) {
        tap(-5);
        for (int i = 0; i < n; i++) {
            tap(-2);
        }
        tap(-5);
        waitLoaded(8);
        return canvas();
    }

    /**
     * A save record in the layout saveProgress writes: exists, sound on, experience, money,
     * progress, treasures 1-6, consumables 1-5.
     */
    public static byte[] saveRecord(int exp, int money, int progress, int[] treasures, int[] items) {
        byte[] r = new byte[23];
        r[0] = 1;
        r[1] = 1;
        for (int i = 0; i < 4; i++) {
            r[2 + i] = (byte) (exp >> (24 - 8 * i));
            r[6 + i] = (byte) (money >> (24 - 8 * i));
        }
        r[10] = (byte) progress;
        for (int i = 0; i < 6; i++) {
            r[11 + i] = (byte) treasures[i];
        }
        for (int i = 0; i < 5; i++) {
            r[17 + i] = (byte) items[i];
        }
        return r;
    }

    /** Writes record 1 of the game's record store "Fuohuli", as a save of an earlier game. */
    public static void seed(byte[] record) {
        try {
            RecordStore rs = RecordStore.openRecordStore("Fuohuli", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the game, seeds the save at the main menu and continues it into the town. */
    public static GameCanvas continueFrom(byte[] record) {
        toMenu();
        seed(record);
        return continueGame();
    }

    /** The big-endian int at a position of the saved record (2: experience, 6: money). */
    public static int savedInt(int at) {
        byte[] r = savedRecord();
        return (r[at] & 0xFF) << 24 | (r[at + 1] & 0xFF) << 16 | (r[at + 2] & 0xFF) << 8 | (r[at + 3] & 0xFF);
    }

    /** Record 1 of the game's record store "Fuohuli". */
    public static byte[] savedRecord() {
        try {
            RecordStore rs = RecordStore.openRecordStore("Fuohuli", true);
            byte[] r = rs.getRecord(1);
            rs.closeRecordStore();
            return r;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs code on the emulator's event thread, between two paints, and waits for it. */
    public static void onUi(Runnable code) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(() -> {
            try {
                code.run();
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("the event thread did not run the code");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Polls every 20 ms until the condition holds; fails after timeoutMillis. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what);
            }
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    private static J2SEButton button(int keyCode) {
        for (Object button : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) button).getKeyCode() == keyCode) {
                return (J2SEButton) button;
            }
        }
        throw new IllegalArgumentException("the device has no key with code " + keyCode);
    }
}
