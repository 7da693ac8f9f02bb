import java.util.Random;

/**
 * Values shared by the canvas and the classes it drives.
 */
public final class GameState {

    // The screen shown, see GameCanvas.keyPressed and Monkey.draw
    static int state;
    static Random random = new Random();

    // The canvas size, set by GameMIDlet once the canvas exists
    static int screenWidth;
    static int screenHeight;

    // How many entries of the obstacle and collectible pools the current level uses
    static int obstacleCount;
    static int collectibleCount;

    // Scroll speed factor; juice halves it
    static float speedScale = 1f;

    static boolean musicOn = true;
    static boolean soundOn = true;
}
