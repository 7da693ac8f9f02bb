import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real game inside MicroEmulator's headless host: keys, taps and frames go to the
 * canvas as the host would send them.
 */
public class GameTest {

    private static GameMIDlet midlet;
    private GameCanvas canvas;
    private Graphics g;

    @BeforeClass
    public static void host() {
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // The tests draw the frames themselves.
        midlet.canvas.gameThread = null;
    }

    @Before
    public void fresh() throws Exception {
        // Every canvas keeps the store open; close it all the way so that it can go.
        RecordStore store = RecordStore.openRecordStore("save", true);
        try {
            while (true) {
                store.closeRecordStore();
            }
        } catch (Exception closed) {
            RecordStore.deleteRecordStore("save");
        }
        canvas = new GameCanvas(midlet);
        g = Image.createImage(240, 320).getGraphics();
        GameState.speedScale = 1f;
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(g);
        }
    }

    private void key(int action) {
        canvas.keyPressed(canvas.getKeyCode(action));
        frames(1);
    }

    private void softKey(int code) {
        canvas.keyPressed(code);
        frames(10);
    }

    @Test
    public void startShowsTheCanvasAndItsFirstScreens() {
        assertTrue(Display.getDisplay(midlet).getCurrent() == midlet.canvas);
        assertEquals(240, GameState.screenWidth);
        assertEquals(320, GameState.screenHeight);
        assertEquals(0, GameState.state);
        frames(62);
        assertEquals(19, GameState.state);
        softKey(-7);
        assertEquals(18, GameState.state);
        key(Canvas.FIRE);
        assertEquals(1, GameState.state);
    }
}
