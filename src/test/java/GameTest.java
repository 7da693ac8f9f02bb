/*
 * Drives the game end to end inside MicroEmulator's headless host. host() starts the MIDlet once
 * for the whole class and detaches its game thread, and fresh() wipes the "save" record store and
 * builds a new GameCanvas before each test. The helpers send key codes and pointer events straight
 * to that canvas and paint frames onto an off-screen 240x320 image, so the state machine moves
 * only when a test paints. Tests then assert on GameState's static fields and on the canvas's own
 * fields.
 */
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

    /**
     * Static because the host starts one MIDlet per test class; every test builds its canvases
     * against this same instance.
     */
    private static GameMIDlet midlet;
    private GameCanvas canvas;
    private Graphics g;

    @BeforeClass
    public static void host() {
        // The 240 and 320 give the screen size asserted in the first test. The system class loader
        // loads the MIDlet, so the cast to GameMIDlet on the next line works against the test's
        // own classes.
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
        // Built over an empty store, so it starts from first-run values: one unlocked level, no
        // coins and zero status entries.
        canvas = new GameCanvas(midlet);
        g = Image.createImage(240, 320).getGraphics();
        // Reset because the tests count frames, and any other scale would change how far the
        // monkey moves per frame.
        GameState.speedScale = 1f;
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            // With the game thread detached, each paint call is the only thing that advances the
            // game by one step.
            canvas.paint(g);
        }
    }

    private void key(int action) {
        // getKeyCode turns a game action into this device's key code. One frame then lets the
        // canvas act on the key.
        canvas.keyPressed(canvas.getKeyCode(action));
        frames(1);
    }

    private void softKey(int code) {
        // Raw codes go in unchanged. Ten frames give the screen change time to finish.
        canvas.keyPressed(code);
        frames(10);
    }

    @Test
    public void startShowsTheCanvasAndItsFirstScreens() {
        assertTrue(Display.getDisplay(midlet).getCurrent() == midlet.canvas);
        assertEquals(240, GameState.screenWidth);
        assertEquals(320, GameState.screenHeight);
        assertEquals(0, GameState.state);
        // The start-up screens run on their own, and 62 painted frames are enough to reach state
        // 19.
        frames(62);
        assertEquals(19, GameState.state);
        softKey(-7);
        assertEquals(18, GameState.state);
        key(Canvas.FIRE);
        assertEquals(1, GameState.state);
    }

    private void show(int state) {
        // Jumps straight to a state. One frame lets the canvas draw and set up that screen.
        GameState.state = state;
        frames(1);
    }

    /** Starts the level from tap-to-start, as the level select does. */
    private Character play(int level) {
        canvas.currentLevel = level;
        canvas.startLevel();
        show(10);
        key(Canvas.UP);
        assertEquals(11, GameState.state);
        return canvas.character;
    }

    /** Puts an obstacle (or a banana) on the monkey. */
    private void onMonkey(Obstacle piece) {
        Character ch = canvas.character;
        // The obstacle's x is in level coordinates, and draw subtracts scrollX. For example,
        // scrollX 100 and ch.x 40 give x 144, which lands 4 pixels ahead of the monkey and well
        // inside the overlap. Its type is 0.
        piece.place(canvas.scrollX + ch.x + 4, ch.y, 20, 20, 0);
    }

    @Test
    public void firstRunDefaultsAndShoppingSurvivesANewCanvas() {
        assertEquals(1, canvas.unlockedLevels);
        assertEquals(0, canvas.coins);
        assertEquals(0, canvas.levelStatus[10]);
        // The purchase leaves 20 coins, so the item costs 100 of the 120 and sets levelStatus[10].
        // The second canvas reads both back from the store.
        canvas.coins = 120;
        show(4);
        softKey(-6);
        key(Canvas.RIGHT);
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        softKey(-7);
        assertEquals(1, GameState.state);
        GameCanvas again = new GameCanvas(midlet);
        assertEquals(20, again.coins);
        assertEquals(1, again.levelStatus[10]);
    }

    @Test
    public void everyLevelIsLaidOutWithinThePools() {
        for (int level = 1; level <= 50; level++) {
            canvas.currentLevel = level;
            canvas.startLevel();
            // The bounds match the pool sizes: 50 obstacles and 80 collectibles.
            assertTrue(GameState.obstacleCount > 0 && GameState.obstacleCount <= 50);
            assertTrue(GameState.collectibleCount > 0 && GameState.collectibleCount <= 80);
            Obstacle last = canvas.obstacles[GameState.obstacleCount - 1];
            assertTrue(last.active && last.x < canvas.levelLength);
        }
    }

    @Test
    public void theMonkeyClimbsWhileUpIsHeldAndFallsWhenLetGo() {
        Character ch = play(1);
        float start = ch.y;
        key(Canvas.UP);
        frames(8);
        assertTrue(ch.y < start);
        float top = ch.y;
        canvas.keyReleased(canvas.getKeyCode(Canvas.UP));
        frames(20);
        assertTrue(ch.y > top);
        frames(200);
        // y is the centre, so resting at 320 - halfH puts the monkey's bottom edge on the screen's
        // bottom edge.
        assertEquals(320 - ch.halfH, ch.y, 0.01f);
    }

    @Test
    public void aThrownBananaClearsTheFirstObstacleItMeets() {
        Character ch = play(1);
        ch.ammo = 1;
        // Both obstacles sit in the banana's path and overlap each other. One banana must clear
        // only the nearer one and then stop.
        canvas.obstacles[0].place(canvas.scrollX + ch.x + 80, ch.y, 20, 20, 1);
        canvas.obstacles[1].place(canvas.scrollX + ch.x + 90, ch.y, 20, 20, 1);
        canvas.keyPressed(Canvas.KEY_NUM4);
        frames(8);
        assertFalse(ch.throwing);
        assertFalse(canvas.obstacles[0].active);
        assertTrue(canvas.obstacles[1].active);
        assertEquals(0, ch.ammo);
    }

    @Test
    public void candyLetsObstaclesPassAndCakeGivesALife() {
        Character ch = play(1);
        canvas.candyPurchased = true;
        canvas.cakePurchased = true;
        canvas.keyPressed(Canvas.KEY_NUM5);
        canvas.keyPressed(Canvas.KEY_NUM7);
        onMonkey(canvas.obstacles[0]);
        frames(3);
        assertEquals(11, GameState.state);
        assertEquals(4, canvas.lives);
        // Candy lasts ITEM_FRAMES frames. After that, the same placement as before counts as a hit
        // (state 21).
        frames(Character.ITEM_FRAMES);
        assertFalse(ch.useCandy);
        onMonkey(canvas.obstacles[0]);
        frames(1);
        assertEquals(21, GameState.state);
    }

    @Test
    public void menuToSettingsToHelpAndBack() {
        show(1);
        canvas.selection = 2;
        key(Canvas.FIRE);
        frames(10);
        assertEquals(2, GameState.state);
        boolean music = GameState.musicOn;
        key(Canvas.FIRE);
        assertEquals(!music, GameState.musicOn);
        softKey(-7);
        assertEquals(1, GameState.state);
        canvas.selection = 3;
        key(Canvas.FIRE);
        frames(10);
        assertEquals(3, GameState.state);
        softKey(-7);
        assertEquals(1, GameState.state);
        GameState.musicOn = music;
    }

    @Test
    public void worldSelectOpensOnlyOpenWorlds() {
        show(1);
        canvas.selection = 1;
        key(Canvas.FIRE);
        assertEquals(4, GameState.state);
        key(Canvas.RIGHT);
        key(Canvas.FIRE);
        assertEquals(4, GameState.state);
        key(Canvas.LEFT);
        key(Canvas.FIRE);
        assertEquals(5, GameState.state);
    }

    @Test
    public void theShopSaysWhenBananasAreShortOrTheItemIsHeld() {
        canvas.coins = 15;
        show(13);
        canvas.selection = 1;
        key(Canvas.FIRE);
        assertEquals(5, canvas.coins);
        assertEquals(4, canvas.character.ammo);
        key(Canvas.FIRE);
        assertEquals(23, GameState.state);
        key(Canvas.FIRE);
        assertEquals(13, GameState.state);
        canvas.selection = 3;
        key(Canvas.FIRE);
        assertEquals(23, GameState.state);
        canvas.pointerReleased(120, 160);
        frames(1);
        assertEquals(13, GameState.state);
    }

    @Test
    public void finishingALevelKeepsItsBananasAndOpensTheNext() {
        play(1);
        onMonkey(canvas.collectibles[0]);
        // Putting the level end 20 past the current scroll finishes the level within a few frames.
        // The one banana picked up becomes 1 coin and level 1's score.
        canvas.levelLength = canvas.scrollX + 20;
        frames(6);
        assertEquals(12, GameState.state);
        assertEquals(1, canvas.coins);
        assertEquals(1, canvas.levelScores[0]);
        assertEquals(2, canvas.unlockedLevels);
        // A fresh canvas reads the new unlock from the store, which shows it was saved.
        assertEquals(2, new GameCanvas(midlet).unlockedLevels);
        play(50);
        // On the last level, finishing leads to state 9 instead of 12, and the unlock count stays
        // at 50.
        canvas.levelLength = canvas.scrollX;
        frames(1);
        assertEquals(9, GameState.state);
        assertEquals(50, canvas.unlockedLevels);
    }

    @Test
    public void threeHitsFailTheLevel() {
        play(1);
        int hits = 0;
        // Each pass puts the obstacle on the monkey while play is running and counts the frames
        // that enter state 21. The loop gives up after 300 frames if state 8 never comes.
        for (int i = 0; i < 300 && GameState.state != 8; i++) {
            if (GameState.state == 11) {
                onMonkey(canvas.obstacles[0]);
                frames(1);
                hits += GameState.state == 21 ? 1 : 0;
            }
            frames(1);
        }
        assertEquals(8, GameState.state);
        assertEquals(3, hits);
    }

    @Test
    public void practiceRunStartsFromHelpsPlayButtonAndEndsOnAHit() {
        show(3);
        Monkey m = canvas.monkey;
        // xAt and yAt give the help screen's play button position. Pressing and releasing at the
        // same point counts as a tap.
        canvas.pointerPressed((int) m.xAt(0f), (int) m.yAt(-0.7f));
        canvas.pointerReleased((int) m.xAt(0f), (int) m.yAt(-0.7f));
        assertEquals(16, GameState.state);
        frames(5);
        assertEquals(16, GameState.state);
        onMonkey(canvas.obstacles[0]);
        frames(1);
        assertEquals(22, GameState.state);
    }

    @Test
    public void aBoughtThirdWorldCanBeEntered() {
        // An entry in levelStatus counts as buying world 2, so the world select opens it although
        // it is not unlocked by play.
        canvas.levelStatus[20] = 1;
        canvas.worldIndex = 2;
        show(4);
        key(Canvas.FIRE);
        assertEquals(5, GameState.state);
    }

    @Test
    public void levelSelectReadsTheChosenLevelsOwnEntry() {
        canvas.levelStatus[10] = 1;
        canvas.worldIndex = 1;
        show(5);
        canvas.selection = 1;
        // World 1, selection 1 must start level 11, whose status entry is index 10. World 4,
        // selection 10 has no entry set, so the level select stays open.
        key(Canvas.FIRE);
        assertEquals(10, GameState.state);
        assertEquals(11, canvas.currentLevel);
        canvas.worldIndex = 4;
        show(5);
        canvas.selection = 10;
        key(Canvas.FIRE);
        assertEquals(5, GameState.state);
    }

    @Test
    public void theShopReturnsToTheScreenItWasOpenedFrom() {
        canvas.currentLevel = 1;
        show(8);
        // Opening and closing the shop from the fail screen (state 8) returns to it. The same
        // holds later for the level-complete screen (state 12).
        softKey(-6);
        softKey(-7);
        assertEquals(8, GameState.state);
        canvas.selection = 2;
        key(Canvas.FIRE);
        key(Canvas.UP);
        canvas.levelLength = canvas.scrollX;
        frames(1);
        assertEquals(12, GameState.state);
        softKey(-6);
        softKey(-7);
        assertEquals(12, GameState.state);
    }
}
