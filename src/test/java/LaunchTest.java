/*
 * Launches the emulated game, waits for the title (gameState 1), presses FIRE (-5) and expects the
 * main menu (gameState 2) with its cursor on entry 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class LaunchTest {

    @After
    public void tearDown() {
        Emulator.stop();
    }

    @Test
    public void splashAndTitleLeadToTheMainMenu() {
        Emulator.start();
        Emulator.waitFor("the title", 10000, () -> Emulator.canvas().gameState == 1);
        Emulator.tap(-5);
        Emulator.waitFor("the main menu", 5000, () -> Emulator.canvas().gameState == 2);
        assertEquals(0, Emulator.canvas().cursor);
    }
}
