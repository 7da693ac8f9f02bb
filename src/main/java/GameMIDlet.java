import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the host creates this MIDlet, which shows the game canvas and runs its loop.
 */
public final class GameMIDlet extends MIDlet {

    GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            GameState.screenWidth = canvas.getWidth();
            GameState.screenHeight = canvas.getHeight();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.gameThread.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The loop ends once gameThread no longer refers to it.
        canvas.gameThread = null;
    }
}
