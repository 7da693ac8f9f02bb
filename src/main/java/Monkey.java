/*
 * Monkey draws the screen named by GameState.state each time draw is called, and in the play
 * states it also advances the game by one frame from inside draw: it scrolls, calls
 * Character.update, checks collisions and moves practice objects ahead. On a change of state, draw
 * calls enter for music and saving and resets the frame count. It also counts actionDelay down
 * and, when that reaches zero, finishRequests switches to the requested menu, settings or help
 * screen and ends any slide. Each button drawn is recorded in the buttons array, which is rebuilt
 * every frame, so handlePointer and tap match a touch against the last frame drawn. A matched
 * button either sets the canvas selection and passes its key to canvas.keyPressed, or carries out
 * PLAY, RATE or PAUSE itself. Scroll position, the object pools, coins, lives and selection are
 * shared with GameCanvas and GameState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the screen of GameState.state and, in play, advances it one frame; carries out the
 * requests the canvas hands it once actionDelay runs out; answers the taps the canvas forwards.
 * It is built before any image is loaded, so only draw and what it calls touch images.
 */
final class Monkey {

    // The rate screen's button opens this address; a placeholder until the game has a page.
    static final String RATE_URL = "http://localhost/rate";

    // Tap actions that are no key of the canvas
    private static final int PLAY = 1000;
    /**
     * tap checks for these three values before forwarding a key, so a button carrying one of them
     * never reaches canvas.keyPressed.
     */
    private static final int RATE = 1001;
    private static final int PAUSE = 1002;

    /**
     * actionDelay is in seconds and loses FRAME on each drawn frame, so a delay of 0.5 lasts 15
     * frames.
     */
    private static final float FRAME = 1f / 30f;
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    private static final int CENTER = Graphics.HCENTER | Graphics.VCENTER;

    // The practice run keeps this many obstacles and bananas, SPACING apart, moved ahead as they
    // leave the screen.
    private static final int PRACTICE = 6;
    /**
     * Obstacles start at 500, 750 … 1750, each with a banana 125 further on. An obstacle that
     * falls behind is moved ahead by 6 × 250 = 1500, which keeps the spacing: the one at 500 goes
     * to 2000 once scrollX passes 560.
     */
    private static final int SPACING = 250;
    /**
     * LevelSetup.put sets type 4 on the bottom and hangs type 10 from the top; types 1 and 3 take
     * a random row.
     */
    private static final int[] PRACTICE_TYPES = {1, 3, 4, 10};

    /**
     * Read as page × 3 + item in drawShop, so there are two pages of three prices.
     */
    private static final int[] PRICES = {10, 10, 25, 50, 10, 100};

    private final GameCanvas canvas;

    /**
     * play only honours this flag in the practice run (state 16). The PAUSE button sets it, and
     * begin and release clear it.
     */
    public boolean paused;
    /**
     * playScale and settingScale zoom the first two menu entries while they are selected; any
     * value above 1 draws a scaled copy.
     */
    public float playScale = 1f;
    public float settingScale = 1f;
    public boolean menuRequested;
    public boolean settingsRequested;
    public boolean helpRequested;
    /**
     * Seconds left before finishRequests runs; slide() also reads it to work out how far a slide
     * has moved.
     */
    public float actionDelay;
    public boolean restartPending;
    public boolean nextPending;
    public boolean replayPending;
    // 1 + 10 per world on the world select
    public int worldPosition = 1;
    /**
     * The slide flags are only read by slide(), drawWorlds and drawShop, and endSlide clears all
     * of them together.
     */
    public boolean slidingForward;
    public boolean slidingBack;
    public boolean slideStarted;
    public boolean worldSliding;
    public int category;
    public boolean shopSliding;
    /**
     * Character.update counts this up while candy or juice is in use; reset() zeroes it, and play
     * turns it into the power bar.
     */
    public int itemFrames;
    /**
     * Character.update adds a tenth of the jump or fall velocity to the vertical speed each frame;
     * runVelocity times speedScale is the scroll added per frame.
     */
    public float jumpVelocity = 5f;
    public float runVelocity = 5f;
    public float fallVelocity = 5f;

    /**
     * Starting at -1 makes the first draw run enter(-1, state) for whatever screen is showing.
     */
    private int lastState = -1;
    // Frames drawn since the screen changed
    private int frames;
    /**
     * The actionDelay value when the slide began, so slide() can give the share still left.
     */
    private float slideTime;
    /**
     * 0 shows "Already yours"; any other value shows "Too few bananas".
     */
    private int feedback;
    /**
     * Remembered so afterHit can remove the obstacle that was hit before play resumes.
     */
    private int hitObstacle;
    /**
     * reset() zeroes it, collide adds every coin taken, and only the practice result screen (22)
     * shows it.
     */
    private int practiceScore;

    // The buttons drawn in the last frame, 6 ints each: centre, half sizes, selection, key
    private final int[] buttons = new int[6 * 16];
    /**
     * Counts ints rather than buttons and steps by 6. Once all 96 slots are full, further buttons
     * still draw but cannot be tapped.
     */
    private int buttonCount;

    /**
     * One cached zoomed image per menu entry, rebuilt only when that entry's scale changes.
     */
    private final Image[] zoomed = new Image[5];
    private final float[] zoomedScale = new float[5];
    private Image[] stoneFrames;

    Monkey(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * f is an offset from the screen centre in units of canvas.scaleX, with positive values to the
     * right.
     */
    float xAt(float f) {
        return GameState.screenWidth / 2f + f * canvas.scaleX;
    }

    /**
     * Positive f goes up, because screen y grows downward: with height 320 and scaleY 100,
     * yAt(0.3) = 160 − 30 = 130.
     */
    float yAt(float f) {
        return GameState.screenHeight / 2f - f * canvas.scaleY;
    }

    /**
     * True when (x, y) lies within the half sizes plus the margin of the centre (cx, cy).
     */
    boolean hit(float cx, float cy, float halfW, float halfH, float x, float y, float margin) {
        // The edges count as inside; tap passes a margin of 0.
        return Math.abs(x - cx) <= halfW + margin && Math.abs(y - cy) <= halfH + margin;
    }

    void showFeedback(int kind) {
        feedback = kind;
        // Screen 23 ends on a pointer release with no button under it, which handlePointer turns
        // into FIRE.
        GameState.state = 23;
    }

    /**
     * Clears the passing UI state: highlights, slides, the practice pause and the shop page.
     */
    void release() {
        playScale = 1f;
        settingScale = 1f;
        paused = false;
        category = 0;
        endSlide();
    }

    /**
     * Lays out a new practice run.
     */
    void reset() {
        canvas.scrollX = 0f;
        itemFrames = 0;
        practiceScore = 0;
        // Only the first six pool entries are used, so scene and collide ignore any leftovers from
        // a level.
        GameState.obstacleCount = PRACTICE;
        GameState.collectibleCount = PRACTICE;
        for (int i = 0; i < PRACTICE; i++) {
            placePractice(i, 500 + i * SPACING);
        }
    }

    /**
     * Starts the practice run moving.
     */
    void begin() {
        // Resets the three velocities to 5 every time practice starts, whatever they were before.
        jumpVelocity = 5f;
        runVelocity = 5f;
        fallVelocity = 5f;
        paused = false;
    }

    private void placePractice(int i, float x) {
        // Picks a random type and row; practice bananas are always kind 0, never laddus.
        LevelSetup.put(canvas, canvas.obstacles[i], x,
                PRACTICE_TYPES[GameState.random.nextInt(PRACTICE_TYPES.length)], GameState.random.nextInt(5));
        LevelSetup.putBanana(canvas, canvas.collectibles[i], x + SPACING / 2, 0);
    }

    /**
     * The round stone turning, a quarter turn every 4 frames; the turns are computed once.
     */
    Image roundStone() {
        // Built on the first call, which must come after the obstacle images are loaded.
        if (stoneFrames == null) {
            stoneFrames = new Image[4];
            for (int i = 0; i < 4; i++) {
                stoneFrames[i] = GameCanvas.rotateImage(canvas.obstacleImages[0][3], 90f * i);
            }
        }
        // Frames 0–3 show the first turn and 4–7 the second, and the cycle repeats every 16
        // frames; frames resets on each screen change, so the spin restarts there.
        return stoneFrames[frames / 4 % 4];
    }

    void handlePointer(int type, int x, int y) {
        int state = GameState.state;
        // Type 0 is a press and type 2 a release. In the play states a press first tries the
        // buttons and only climbs when no button is hit.
        if (state == 10 || state == 11 || state == 16 || state == 21) {
            // In play a press climbs like UP and a release falls like letting it go.
            if (type == 0 && !tap(x, y)) {
                canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
            }
            if (type == 2) {
                // A release always lets UP go, even when the press landed on a button.
                canvas.keyReleased(canvas.getKeyCode(Canvas.UP));
            }
        } else if (type == 2 && !tap(x, y) && (state == 18 || state == 23)) {
            canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        }
    }

    /**
     * Does what the drawn button under (x, y) stands for; false when there is none.
     */
    private boolean tap(int x, int y) {
        // Buttons are checked in draw order, so where two overlap the one drawn first wins.
        for (int i = 0; i < buttonCount; i += 6) {
            if (hit(buttons[i], buttons[i + 1], buttons[i + 2], buttons[i + 3], x, y, 0f)) {
                // Setting the selection before pressing the key lets a button whose key is FIRE
                // act on its own entry; the music button, for example, sets selection 1 and then
                // presses FIRE.
                if (buttons[i + 4] > 0) {
                    canvas.selection = buttons[i + 4];
                }
                int key = buttons[i + 5];
                if (key == PLAY) {
                    reset();
                    begin();
                    // The monkey starts one run image width from the left edge, at mid-height.
                    canvas.character.spawn(canvas.playerRunImages[0].getWidth(), GameState.screenHeight / 2f);
                    GameState.state = 16;
                } else if (key == RATE) {
                    canvas.openUrl(RATE_URL);
                } else if (key == PAUSE) {
                    paused = true;
                    // Only begin and release clear paused again.
                    canvas.stopMusic();
                } else {
                    // Covers back (-7), shop (-6), the arrow keys, FIRE and the level pause
                    // button.
                    canvas.keyPressed(key);
                }
                return true;
            }
        }
        return false;
    }

    void draw(Graphics g) {
        GameCanvas c = canvas;
        int state = GameState.state;
        // A state set during this draw, such as the splash moving to 19, is handled on the next
        // call.
        if (state != lastState) {
            enter(lastState, state);
            lastState = state;
            frames = 0;
        }
        frames++;
        if (actionDelay > 0f) {
            actionDelay -= FRAME;
            if (actionDelay <= 0f) {
                // finishRequests also ends any running slide.
                finishRequests();
            }
        }
        // Cleared before drawing, so taps only match buttons shown in this frame.
        buttonCount = 0;
        int fire = c.getKeyCode(Canvas.FIRE);
        int height = GameState.screenHeight;
        // White is used for every string and selection outline drawn below.
        g.setColor(0xffffff);
        switch (state) {
            case 0:
                g.drawImage(c.splashImage, 0, 0, TOP_LEFT);
                // About two seconds at 30 frames a second.
                if (frames > 60) {
                    GameState.state = 19;
                }
                break;
            case 19:
                g.drawImage(c.backgroundImage, 0, 0, TOP_LEFT);
                g.drawString("Next", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 18:
                g.drawImage(c.bgImages[0], 0, 0, TOP_LEFT);
                g.drawImage(c.monkeyImages[0], (int) xAt(0f), (int) yAt(0.3f), CENTER);
                g.drawString("Press any key", (int) xAt(0f), (int) yAt(-0.4f), Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                drawMenu(g);
                break;
            case 2:
                g.drawImage(c.menuImage, 0, 0, TOP_LEFT);
                g.drawImage(c.settingsImage, (int) xAt(0f), (int) yAt(0.9f), CENTER);
                button(g, c.musicButton, xAt(0f), yAt(0.3f), 1, fire);
                if (!GameState.musicOn) {
                    g.drawImage(c.crossImage, (int) xAt(0f), (int) yAt(0.3f), CENTER);
                }
                button(g, c.soundButton, xAt(0f), yAt(-0.2f), 2, fire);
                if (!GameState.soundOn) {
                    g.drawImage(c.crossImage, (int) xAt(0f), (int) yAt(-0.2f), CENTER);
                }
                back(g);
                break;
            case 3:
                g.drawImage(c.aboutUsImage, 0, 0, TOP_LEFT);
                String[] help = {"UP or touch: climb", "4: throw a banana", "5: candy, 6: juice",
                        "7: cake", "Bananas buy items", "in the shop"};
                for (int i = 0; i < help.length; i++) {
                    g.drawString(help[i], (int) xAt(0f), 30 + i * 20, Graphics.TOP | Graphics.HCENTER);
                }
                // Starts the practice run directly, the same way tapping PLAY does anywhere.
                button(g, c.playButton, xAt(0f), yAt(-0.7f), 0, PLAY);
                back(g);
                break;
            case 4:
                drawWorlds(g, fire);
                break;
            case 5:
                drawLevels(g, fire);
                break;
            // 10 waits for a tap, 11 is a level, 16 is the practice run and 21 is the short fall
            // after a hit.
            case 10:
            case 11:
            case 16:
            case 21:
                play(g, state);
                break;
            case 6:
                scene(g);
                // The pause screen draws the frozen scene behind the panel; options skips its
                // background only for state 6.
                options(g, c.pauseImage, new Image[]{c.menuButton, c.playButton, c.settingButton}, fire);
                shopButton(g);
                break;
            case 8:
                options(g, c.levelFailedImage, new Image[]{c.menuButton, c.repeatLevelButton}, fire);
                shopButton(g);
                break;
            case 12:
                options(g, c.missionCompleteImage, new Image[]{c.menuButton, c.nextButton, c.repeatLevelButton}, fire);
                g.drawImage(c.bananaCollectBox, (int) xAt(0f), (int) yAt(0.85f), CENTER);
                // Shows the coins taken in the finished level.
                number(g, levelCount(), (int) xAt(0f), (int) yAt(0.85f));
                shopButton(g);
                break;
            case 9:
                options(g, c.gameCongratulationImage, new Image[]{c.menuButton, c.repeatLevelButton}, fire);
                break;
            case 22:
                options(g, c.congratulationImage, new Image[]{c.menuButton, c.repeatLevelButton}, fire);
                number(g, practiceScore, (int) xAt(0f), (int) yAt(0.85f));
                break;
            case 13:
                drawShop(g, fire);
                break;
            case 23:
                g.drawImage(c.bgImages[0], 0, 0, TOP_LEFT);
                g.drawString(feedback == 0 ? "Already yours" : "Too few bananas", (int) xAt(0f), (int) yAt(0f),
                        Graphics.BASELINE | Graphics.HCENTER);
                break;
            case 20:
                g.drawImage(c.bgImages[0], 0, 0, TOP_LEFT);
                button(g, c.rateButton, xAt(0f), yAt(0f), 0, RATE);
                back(g);
                break;
            case 24:
                g.drawImage(c.bgImages[0], 0, 0, TOP_LEFT);
                g.drawImage(c.exitButton, (int) xAt(0f), (int) yAt(0f), CENTER);
                g.drawString("Exit", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                break;
        }
    }

    /**
     * Work that comes with entering a screen: the music and saving.
     */
    private void enter(int from, int to) {
        // Also runs when a hit sends play from 21 back to 11.
        if (to == 11 || to == 16) {
            canvas.loopBackground(0);
        }
        if (to == 1) {
            canvas.stopMusic();
        }
        // Progress is saved as a level or the practice run ends and as the shop is left.
        if (from == 13 || to == 8 || to == 9 || to == 12 || to == 22) {
            canvas.saveStore.save(canvas);
        }
    }

    /**
     * Menu wins over settings, and settings over help. All three flags are cleared even when one
     * was not acted on.
     */
    private void finishRequests() {
        if (menuRequested) {
            GameState.state = 1;
        } else if (settingsRequested) {
            GameState.state = 2;
        } else if (helpRequested) {
            GameState.state = 3;
        }
        menuRequested = false;
        settingsRequested = false;
        helpRequested = false;
        endSlide();
    }

    private void endSlide() {
        slidingForward = false;
        slidingBack = false;
        slideStarted = false;
        worldSliding = false;
        shopSliding = false;
    }

    /**
     * How far a slide has still to go: from 1 (or -1) as it starts down to 0.
     */
    private float slide() {
        if (!slidingForward && !slidingBack) {
            return 0f;
        }
        if (!slideStarted) {
            slideStarted = true;
            // Keeping at least one frame avoids a division by zero when actionDelay is already 0.
            slideTime = Math.max(actionDelay, FRAME);
        }
        // With slideTime 0.5 and 0.3 still left, f is 0.6, shrinking to 0 when finishRequests ends
        // the slide.
        float f = Math.max(actionDelay, 0f) / slideTime;
        return slidingForward ? f : -f;
    }

    private void drawMenu(Graphics g) {
        GameCanvas c = canvas;
        g.drawImage(c.menuImage, 0, 0, TOP_LEFT);
        Image[] menu = {c.newGameButton, c.settingsImage, c.helpButton, c.rateButton, c.aboutButton};
        // Only the first two entries carry a zoom scale; the rest stay at 1.
        float[] scale = {playScale, settingScale, 1f, 1f, 1f};
        for (int i = 0; i < menu.length; i++) {
            int x = (int) xAt(0f);
            int y = (int) yAt(0.8f - 0.32f * i);
            Image img = menu[i];
            // The selection is 1-based, so entry i matches selection i + 1.
            if (c.selection == i + 1) {
                g.drawImage(c.selectionImage, x, y, CENTER);
                if (scale[i] > 1f) {
                    if (zoomed[i] == null || zoomedScale[i] != scale[i]) {
                        zoomed[i] = GameCanvas.scaleImage(img, scale[i], scale[i]);
                        zoomedScale[i] = scale[i];
                    }
                    img = zoomed[i];
                }
            }
            g.drawImage(img, x, y, CENTER);
        }
    }

    private void drawWorlds(Graphics g, int fire) {
        GameCanvas c = canvas;
        titled(g, c.worldImage);
        // While sliding forward, the view starts one world before worldPosition and reaches it as
        // slide() falls to 0. worldPosition 21 with no slide gives shown 2.
        float shown = (worldPosition - 1) / 10f - (worldSliding ? slide() : 0f);
        for (int i = 0; i < 5; i++) {
            // World 0 is always open; with unlockedLevels at 11, world 1 opens because 11 > 10.
            boolean open = i == 0 || c.unlockedLevels > i * 10 || c.levelStatus[i * 10] == 1;
            Image img = open ? c.worldUnlockImages[i] : c.worldLockImage;
            // Worlds are spaced three quarters of the screen width apart.
            float x = xAt(0f) + (i - shown) * GameState.screenWidth * 0.75f;
            // Only the current world is a button, and its key is FIRE.
            if (i == c.worldIndex) {
                button(g, img, x, yAt(0f), 0, fire);
            } else {
                g.drawImage(img, (int) x, (int) yAt(0f), CENTER);
            }
        }
        arrows(g);
        back(g);
        shopButton(g);
    }

    private void drawLevels(Graphics g, int fire) {
        GameCanvas c = canvas;
        titled(g, c.selectLevelImage);
        for (int i = 1; i <= 10; i++) {
            int level = c.worldIndex * 10 + i;
            // Three columns 64 apart and rows 54 apart: level slot 4 sits in the left column of
            // the second row, and slot 10 alone in the fourth row.
            float x = xAt(0f) + ((i - 1) % 3 - 1) * 64;
            float y = yAt(0.6f) + (i - 1) / 3 * 54;
            button(g, c.selection == i ? c.buttonHoverImage : c.buttonImage, x, y, i, fire);
            number(g, level, (int) x, (int) y - 10);
            if (level <= c.unlockedLevels || c.levelStatus[level - 1] == 1) {
                // Shows the second banana image once the level has any best score.
                g.drawImage(c.bananaLevelImages[c.levelScores[level - 1] > 0 ? 1 : 0], (int) x, (int) y + 14, CENTER);
            } else {
                g.drawImage(c.levelLockImages[0], (int) x, (int) y + 12, CENTER);
            }
        }
        back(g);
        shopButton(g);
    }

    private void drawShop(Graphics g, int fire) {
        GameCanvas c = canvas;
        titled(g, c.shopIcon);
        coins(g, 32);
        // category is the page shown. Pages lie a screen width apart, and a slide glides between
        // them the same way as the world select.
        float shown = category - (shopSliding ? slide() : 0f);
        for (int page = 0; page < 2; page++) {
            for (int j = 0; j < 3; j++) {
                float x = xAt(0f) + (page - shown) * GameState.screenWidth;
                float y = yAt(0.45f) + j * 70;
                // Only items on the current page are tappable, with selections 1 to 3.
                if (page == category) {
                    button(g, c.shopItems[page * 3 + j], x - 40, y, j + 1, fire);
                } else {
                    g.drawImage(c.shopItems[page * 3 + j], (int) x - 40, (int) y, CENTER);
                }
                number(g, PRICES[page * 3 + j], (int) x + 40, (int) y);
            }
        }
        arrows(g);
        back(g);
    }

    /**
     * A result screen: its panel and a row of options, chosen by selection and FIRE.
     */
    private void options(Graphics g, Image panel, Image[] options, int fire) {
        if (GameState.state != 6) {
            g.drawImage(canvas.bgImages[0], 0, 0, TOP_LEFT);
        }
        g.drawImage(panel, (int) xAt(0f), (int) yAt(0.3f), CENTER);
        for (int i = 0; i < options.length; i++) {
            // Spreads the options symmetrically: three sit at -0.4, 0 and 0.4, two at -0.2 and
            // 0.2.
            button(g, options[i], xAt(0.4f * (2 * i + 1 - options.length) / 2), yAt(-0.5f), i + 1, fire);
        }
    }

    /**
     * A level or the practice run: one frame of play unless it waits or is paused, then the scene
     * and the HUD.
     */
    private void play(Graphics g, int state) {
        GameCanvas c = canvas;
        Character ch = c.character;
        // && binds tighter than ||, so 11 and 21 always advance, 16 advances only when not paused,
        // and 10 is drawn only.
        if (state == 11 || state == 21 || state == 16 && !paused) {
            // During the fall after a hit the scroll stops while Character.update keeps the locked
            // monkey falling.
            if (state != 21) {
                c.scrollX += runVelocity * GameState.speedScale;
            }
            ch.update();
            if (state == 21) {
                // About one second of falling before the life is settled.
                if (frames > 30) {
                    afterHit();
                }
            } else {
                collide(state);
            }
            if (state == 16) {
                for (int i = 0; i < PRACTICE; i++) {
                    // Obstacles are in level coordinates, so this moves any obstacle 60 behind the
                    // left edge ahead, along with its banana.
                    if (c.obstacles[i].x < c.scrollX - 60) {
                        placePractice(i, c.obstacles[i].x + PRACTICE * SPACING);
                    }
                }
            }
        }
        scene(g);
        // Lives are not shown in practice.
        for (int i = 0; i < c.lives && state != 16; i++) {
            g.drawImage(c.lifeButton, 4 + i * (c.lifeButton.getWidth() + 2), 4, TOP_LEFT);
        }
        coins(g, 24);
        // Items held, On or Off, in the bottom right corner, away from the monkey
        int x = GameState.screenWidth - 112;
        int y = GameState.screenHeight - 28;
        g.drawImage(c.laddooBoostImages[ch.ammo > 0 ? 0 : 1], x, y, TOP_LEFT);
        g.drawImage(c.candyImages[c.candyPurchased ? 0 : 1], x + 28, y, TOP_LEFT);
        g.drawImage(c.juiceImages[c.juicePurchased ? 0 : 1], x + 56, y, TOP_LEFT);
        g.drawImage(c.cakeImages[c.cakePurchased ? 0 : 1], x + 84, y, TOP_LEFT);
        if (ch.useCandy || ch.useJuice) {
            x = (GameState.screenWidth - c.powerBarImage.getWidth()) / 2;
            g.drawImage(c.powerBarImage, x, 4, TOP_LEFT);
            // With ITEM_FRAMES 150 this picks fill 0 up to frame 37, then 1 from 38, 2 from 75 and
            // 3 from 113 onward.
            g.drawImage(c.powerBarFillImages[Math.min(3, itemFrames * 4 / Character.ITEM_FRAMES)], x + 2, 6, TOP_LEFT);
        }
        if (state == 11 || state == 16) {
            // In practice the button pauses locally; in a level it forwards key -7 to the canvas.
            button(g, c.pauseButton, GameState.screenWidth - 16f, 16f, 0, state == 16 ? PAUSE : -7);
        }
        if (state == 10) {
            g.drawImage(c.tapStartImage, (int) xAt(0f), (int) yAt(0f), CENTER);
        }
        if (state == 16 && paused) {
            g.drawImage(c.pauseImage, (int) xAt(0f), (int) yAt(0f), CENTER);
        }
    }

    private void scene(Graphics g) {
        GameCanvas c = canvas;
        Image bg = c.bgImages[0];
        // The background scrolls at half speed and is drawn twice side by side. With width 240 and
        // scrollX 600, offset 60 puts the copies at -60 and 180, which covers the screen when the
        // image is at least as wide as it.
        int offset = (int) (c.scrollX / 2) % bg.getWidth();
        g.drawImage(bg, -offset, 0, TOP_LEFT);
        g.drawImage(bg, bg.getWidth() - offset, 0, TOP_LEFT);
        for (int i = 0; i < GameState.obstacleCount; i++) {
            c.obstacles[i].draw(g);
        }
        for (int i = 0; i < GameState.collectibleCount; i++) {
            c.collectibles[i].draw(g);
        }
        c.character.draw(g);
    }

    /**
     * A hit ends the practice run and costs a life in a level; a banana or laddu is taken; the
     * end of a level finishes it.
     */
    private void collide(int state) {
        GameCanvas c = canvas;
        Character ch = c.character;
        // Character.x is on screen while obstacles and collectibles are in level coordinates, so
        // the scroll is added.
        float x = c.scrollX + ch.x;
        // While candy is in use, no obstacle is checked at all.
        for (int i = 0; i < GameState.obstacleCount && !ch.useCandy; i++) {
            if (c.obstacles[i].overlaps(x, ch.y, ch.halfW, ch.halfH)) {
                c.stopMusic();
                c.playTrack(3);
                if (state == 16) {
                    GameState.state = 22;
                    c.selection = 1;
                } else {
                    c.lives--;
                    hitObstacle = i;
                    ch.locked = true;
                    GameState.state = 21;
                }
                // Returning here means no collectible is taken on the frame of a hit.
                return;
            }
        }
        // Several collectibles can be taken in one frame, and each adds to both the coins and
        // practiceScore.
        for (int i = 0; i < GameState.collectibleCount; i++) {
            Collectible col = c.collectibles[i];
            if (col.overlaps(x, ch.y, ch.halfW, ch.halfH)) {
                col.active = false;
                c.coins += col.value();
                practiceScore += col.value();
            }
        }
        if (state == 11 && c.scrollX >= c.levelLength) {
            int level = c.currentLevel;
            c.playTrack(1);
            // Keeps the best score and unlocks the next level, at most 50; finishing level 50
            // shows the game-complete screen.
            c.levelScores[level - 1] = Math.max(c.levelScores[level - 1], levelCount());
            c.unlockedLevels = Math.max(c.unlockedLevels, Math.min(level + 1, 50));
            c.selection = 1;
            GameState.state = level == 50 ? 9 : 12;
        }
    }

    /**
     * After the short fall: back into the level without the obstacle hit, or failed.
     */
    private void afterHit() {
        GameCanvas c = canvas;
        if (c.lives > 0) {
            c.obstacles[hitObstacle].active = false;
            // Keeps the monkey's x, centres it vertically and, through spawn, clears locked.
            c.character.spawn(c.character.x, GameState.screenHeight / 2f);
            GameState.state = 11;
        } else {
            c.selection = 1;
            GameState.state = 8;
        }
    }

    /**
     * The coins the bananas and laddus taken in this level are worth.
     */
    private int levelCount() {
        int count = 0;
        for (int i = 0; i < GameState.collectibleCount; i++) {
            // Taken collectibles are the inactive ones, so a laddu counts 5 and a banana 1.
            if (!canvas.collectibles[i].active) {
                count += canvas.collectibles[i].value();
            }
        }
        return count;
    }

    private void button(Graphics g, Image img, float x, float y, int selection, int key) {
        g.drawImage(img, (int) x, (int) y, CENTER);
        if (selection > 0 && selection == canvas.selection) {
            // The outline sits 2 pixels outside the image on each side.
            g.drawRect((int) x - img.getWidth() / 2 - 2, (int) y - img.getHeight() / 2 - 2,
                    img.getWidth() + 3, img.getHeight() + 3);
        }
        // Past 16 buttons the list is full and nothing more is recorded.
        if (buttonCount < buttons.length) {
            buttons[buttonCount++] = (int) x;
            buttons[buttonCount++] = (int) y;
            buttons[buttonCount++] = img.getWidth() / 2;
            buttons[buttonCount++] = img.getHeight() / 2;
            buttons[buttonCount++] = selection;
            buttons[buttonCount++] = key;
        }
    }

    /**
     * The background with a title on top.
     */
    private void titled(Graphics g, Image title) {
        g.drawImage(canvas.bgImages[0], 0, 0, TOP_LEFT);
        g.drawImage(title, (int) xAt(0f), (int) yAt(0.95f), CENTER);
    }

    private void arrows(Graphics g) {
        button(g, canvas.arrowImages[1], 14f, yAt(0f), 0, canvas.getKeyCode(Canvas.LEFT));
        button(g, canvas.arrowImages[0], GameState.screenWidth - 14f, yAt(0f), 0, canvas.getKeyCode(Canvas.RIGHT));
    }

    private void back(Graphics g) {
        Image img = canvas.backButton;
        // Back sends key -7 and the shop button sends -6, both handled by canvas.keyPressed.
        button(g, img, img.getWidth() / 2 + 2, GameState.screenHeight - img.getHeight() / 2 - 2, 0, -7);
    }

    private void shopButton(Graphics g) {
        Image img = canvas.shopButtonImages[0];
        button(g, img, GameState.screenWidth - img.getWidth() / 2 - 2, GameState.screenHeight - img.getHeight() / 2 - 2, 0, -6);
    }

    /**
     * Draws a number in the font strip's digits, centred on x, from y down.
     */
    private void number(Graphics g, int value, int x, int y) {
        String text = String.valueOf(value);
        int w = canvas.fontImages[0].getWidth();
        // Shifts left by half the total width; "42" with 8-pixel digits starts at x − 8.
        x -= w * text.length() / 2;
        for (int i = 0; i < text.length(); i++) {
            // Each digit picks its image by its offset from '0' in fontImages.
            g.drawImage(canvas.fontImages[text.charAt(i) - '0'], x + i * w, y, TOP_LEFT);
        }
    }

    /**
     * The bananas held, from the top left corner at height y.
     */
    private void coins(Graphics g, int y) {
        g.drawImage(canvas.totalBananaImage, 4, y, TOP_LEFT);
        // Adding half the number's width cancels the centring in number, so the digits always
        // start at x = 30.
        number(g, canvas.coins, 30 + canvas.fontImages[0].getWidth() * String.valueOf(canvas.coins).length() / 2, y);
    }
}
