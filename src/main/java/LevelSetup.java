import javax.microedition.lcdui.Image;

/**
 * Lays out the levels that startLevel does not place itself: world 1 (levels 1-10) and worlds 3
 * to 9 (levels 16-50). Each level is fixed: the world's pattern of obstacle types, one banana
 * (every fifth a laddu) between each two obstacles, more obstacles closer together as the level
 * rises.
 */
final class LevelSetup {

    // The obstacle types each world cycles through: 4 stands at the bottom, 10 hangs from the
    // top, the others float at one of five heights.
    private static final int[][] PATTERNS = {
            {4, 1, 10, 3},
            {10, 4, 3, 1, 4},
            {0, 4, 10, 1, 3},
            {2, 10, 4, 0, 3},
            {5, 4, 1, 10, 2, 3},
            {3, 10, 0, 4, 5, 1},
            {2, 5, 10, 4, 0, 3, 1},
            {5, 0, 10, 2, 4, 3, 1},
    };

    GameCanvas canvas;

    LevelSetup(GameCanvas canvas) {
        this.canvas = canvas;
    }

    void setupWorld1() {
        layout(PATTERNS[0]);
    }

    void setupWorld3() {
        layout(PATTERNS[1]);
    }

    void setupWorld4() {
        layout(PATTERNS[2]);
    }

    void setupWorld5() {
        layout(PATTERNS[3]);
    }

    void setupWorld6() {
        layout(PATTERNS[4]);
    }

    void setupWorld7() {
        layout(PATTERNS[5]);
    }

    void setupWorld8() {
        layout(PATTERNS[6]);
    }

    void setupWorld9() {
        layout(PATTERNS[7]);
    }

    /**
     * Level 1 has 6 obstacles 416 apart, level 50 has 30 obstacles 220 apart.
     */
    private void layout(int[] pattern) {
        int level = canvas.currentLevel;
        int count = Math.min(6 + level / 2, 30);
        int gap = 420 - level * 4;
        GameState.obstacleCount = count;
        GameState.collectibleCount = count;
        for (int i = 0; i < count; i++) {
            float x = 500 + i * gap;
            put(canvas, canvas.obstacles[i], x, pattern[(i + level) % pattern.length], (i * 3 + level) % 5);
            putBanana(canvas, canvas.collectibles[i], x + gap / 2, i % 5 == 4 ? 1 : 0);
        }
        canvas.levelLength = 500 + count * gap + 300;
    }

    /**
     * Places an obstacle of the type at x: type 4 on the bottom, type 10 from the top, any other
     * at row 0 to 4, from a quarter to three quarters of the screen height.
     */
    static void put(GameCanvas canvas, Obstacle obstacle, float x, int type, int row) {
        Image img = canvas.obstacleImages[0][type == 10 ? 4 : type];
        float height = GameState.screenHeight;
        float y = height * (2 + row) / 8;
        if (type == 4) {
            y = height - img.getHeight() / 2;
        } else if (type == 10) {
            y = img.getHeight() / 2;
        }
        obstacle.place(x, y, img.getWidth(), img.getHeight(), type);
    }

    /**
     * Places a banana (kind 0) or laddu (kind 1) at x, halfway up the screen.
     */
    static void putBanana(GameCanvas canvas, Collectible collectible, float x, int kind) {
        Image img = canvas.collectibleImages[kind];
        collectible.place(x, GameState.screenHeight / 2f, img.getWidth(), img.getHeight(), kind);
    }
}
