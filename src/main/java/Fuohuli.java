/*
 * MIDlet that creates one GameCanvas at construction, handing it this instance, and makes that
 * canvas the current display whenever startApp runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Fuohuli extends MIDlet {

    private GameCanvas mainCanvas = null;

    public Fuohuli() {
        mainCanvas = new GameCanvas(this);
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(mainCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Drops the canvas reference when the platform destroys the app.
        mainCanvas = null;
    }
}
