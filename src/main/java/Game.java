/*
 * Runs the MIDlet lifecycle around one GameCanvas: it builds the canvas with the Display at
 * construction, shows it on start when visible, pauses it on pause, and releases the display on
 * destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {

    Display display;
    GameCanvas canvas = null;

    public Game()
    {
        this.display = Display.getDisplay(this);
        canvas = new GameCanvas(this, this.display);
    }

    public void startApp() throws MIDletStateChangeException
    {
        if (canvas.visible)
            canvas.show();
    }

    public void pauseApp()
    {
        canvas.pauseGame();
        notifyPaused();
    }

    public void quit()
    {

        // Does its own cleanup first, then tells the platform it is gone.
        destroyApp(true);
        notifyDestroyed();
    }

    public void destroyApp(boolean unconditional)
    {
        display.setCurrent(null);
        canvas = null;
    }
}
