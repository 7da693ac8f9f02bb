/*
 * Loads every image and MIDI asset once, reads or seeds saved progress through SaveStore, and then
 * routes pointer and key input by the shared integer GameState.state. The handlers change
 * selection, GameState.state and flags on monkey and character, and those objects read the values
 * back when they draw. paint only clears the screen and hands drawing to monkey.draw. run calls
 * repaint about thirty times a second for as long as gameThread refers to the running thread; the
 * constructor creates that thread but does not start it. startLevel resets per-level values,
 * respawns the character and fills the shared obstacle and collectible pools, either through
 * LevelSetup or, for levels 11 to 15, directly here. Construction has to finish first, because
 * loadImages builds the pools, levels and character that input handling and startLevel use.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The main game canvas and logic controller.
 * Handles game states, UI rendering, and user input for the entire application.
 */
public final class GameCanvas extends Canvas implements Runnable {

    // Core game elements and utility
    private MIDlet midlet;

    /**
     * Four MIDI players, filled in loadMusic. Index 0 is Background.mid, which only loopBackground
     * starts. Indices 1 to 3 are Lavelcomp.mid, Power.mid and Down.mid, which playTrack replaces
     * with fresh players once they are back in PREFETCHED.
     */
    private Player[] players;
    /**
     * Assigned in the constructor before any image loads. Every input path reads or sets its
     * flags, and paint delegates all drawing to it; while it is still null, paint only clears the
     * screen.
     */
    Monkey monkey = null;
    /**
     * Uses 1-based values, with 0 meaning no choice (handleMenuTouch clears it to 0 on every
     * event). The ranges depend on the state: 1 to 5 on the main menu, 1 to 10 on the level grid
     * (state 5), 1 to 3 or 1 to 2 on the dialogs, and 1 to 3 in the shop.
     */
    int selection = 0; // Generic selection index for menus

    // Screen and scaling properties
    int refWidth;
    /**
     * refWidth and refHeight are both fixed at 128 in the constructor, and startLevel uses
     * refWidth as the camera's starting target.
     */
    int refHeight;
    /**
     * Set to 128, the same number as refWidth and refHeight, and stored as a float.
     */
    float scaleX;
    float scaleY;

    // Image assets for various UI elements and backgrounds
    Image backgroundImage;
    Image splashImage; // Splash.jpg
    Image[] fontImages; // Font_Strip.png extracted characters
    Image totalBananaImage; //Total_Banana.png
    Image lockImage; //Lock_on.png
    Image shopIcon; //Shop_icon.png
    Image ropeImage; // rope png
    Image congratulationImage; // congratulation asset

    Image settingButton;
    Image missionCompleteImage;
    Image bananaCollectBox;
    Image pauseImage;
    Image levelFailedImage;
    Image pauseButton;
    Image worldLockImage;
    Image menuImage;
    Image powerBarImage;
    Image menuButton;
    Image nextButton;
    Image repeatLevelButton;

    /**
     * Index 0 holds the Off image and index 1 the On image, the reverse of the On/Off order used
     * by the shop, candy, juice, cake and boost pairs below.
     */
    Image[] bananaLevelImages; // Banana_Level_Off.png, Banana_Level_On.png
    Image[] selectorImages; // s0.png, s1.png

    /**
     * The index matches the last argument that startLevel passes to Collectible.place. For
     * example, level 15 sizes its type 1 entries with collectibleImages[1] and its type 0 entries
     * with collectibleImages[0].
     */
    Image[] collectibleImages; // Banana.png, Laddu.png
    Image[] arrowImages; // Button-Right.png, Button_Left.png
    Image[] monsterImages; // monst1.png, monst2.png
    Image[] shopButtonImages; // Button_Shop_On.png, Button_Shop_Off.png
    Image[] candyImages; // CandyOn.png, CandyOff.png
    Image[] juiceImages; // JuiceOn.png, JuiceOff.png
    Image[] cakeImages; // CakeOn.png, CakeOff.png
    Image[] laddooBoostImages; // Laddu_Boost_On.png, Laddu_Boost_Off.png
    /**
     * Index 0 is Banana_Point.png and index 1 is Banana_Point_Off.png, loaded in loadImages.
     */
    Image[] bananaPointImages;
    /**
     * Five images, WorldUnLock0 to WorldUnLock4, one for each worldIndex from 0 to 4.
     */
    Image[] worldUnlockImages;
    Image[] monkeyImages;
    Image[] thrownBananaImages;
    Image[] levelLockImages; // Level_Lock_On.png, Level_Lock_Off.png


    Image[] bgImages; // bg.png
    Image[] bugImages; // Bug1.png
    Image[] spiderImages; // Spider0.png
    Image newGameButton;
    Image settingsImage;
    Image rateButton;
    Image aboutButton;
    Image helpButton;
    Image soundButton;
    Image musicButton;
    Image crossImage;
    Image playButton;
    /**
     * Loads Shop_item0 to Shop_item2 again through separate createImage calls, so these are
     * separate Image objects from the first three entries of shopItems.
     */
    private Image[] shopItemsPreview;
    /**
     * Four equal-width frames cut from Power_Bar_Fill.png by loadStripImages.
     */
    Image[] powerBarFillImages;
    Image backButton; // Button_Back.png
    Image tapStartImage;

    Image aboutUsImage;
    Image selectionImage;
    Image gameCongratulationImage;

    // Obstacle images
    Image[][] obstacleImages;

    // Game entities
    Obstacle[] obstacles;
    // Image arrays for multi-layer monkey drawing
    Image[] playerRunImages;
    /**
     * Like playerIdleImages and playerTransIdleImages, this array has one entry, filled by the
     * single pass of the loop in loadImages.
     */
    Image[] playerTransImages;
    Image[] playerIdleImages;
    Image[] playerTransIdleImages;
    Image playerImage; // player.png

    /**
     * A pool of 80 entries, allocated once in initEntities and reused by every level; each level
     * places only its first GameState.collectibleCount entries.
     */
    Collectible[] collectibles;

    /**
     * Created at the end of loadImages, after the pools and the saved progress are ready.
     * startLevel and the key handlers use it without a null check.
     */
    Character character;
    /**
     * Built in initEntities with this canvas. The inline branch for levels 11 to 15 in startLevel
     * reaches pools, images and currentLevel through levels.canvas.
     */
    private LevelSetup levels;

    // Game state and progress
    public int[] levelStatus = new int[50]; // 0=locked,1=unlocked
    /**
     * The four purchase flags are set by handleShopKey and cleared when the matching key is used
     * or when state 22 is left. shieldPurchased is also cleared by each throw, and while it is
     * set, advancing from state 12 restores ammo to 4.
     */
    public boolean candyPurchased = false;
    public boolean juicePurchased = false;
    public boolean cakePurchased = false;
    public boolean shieldPurchased = false;

    // Camera scrolling properties
    float scrollX;
    /**
     * startLevel sets both this and scrollStartX to refWidth, which is 128, and it zeroes scrollX
     * and scrollVelocityX.
     */
    float scrollTargetX;
    /**
     * Set to 3600 by each inline case for levels 11 to 15; the other worlds assign it through
     * LevelSetup.
     */
    float levelLength;
    float scrollVelocityX;
    float scrollStartX;

    // Gameplay physics
    public float jumpSpeed = 10f;
    /**
     * Takes jumpSpeed's value of 10 once, when the object is built. Each use of juice halves it
     * (10, then 5, then 2.5), and nothing in this class restores it.
     */
    public float maxSpeed = jumpSpeed;
    float prevScrollX = 0f;
    float prevScrollY = 0f;
    float prevPlayerX = 0f;
    float prevPlayerY = 0f;
    float dragStartX = 0f;
    float dragStartY = 0f;
    /**
     * Fifty entries, one per level. initEntities zeroes them, and loadSaveData then overwrites
     * them with the stored scores.
     */
    public int[] levelScores = new int[50];


    // Level and player progress
    public int currentLevel;
    /**
     * Ranges over 0 to 4. LEFT and RIGHT in state 4 move it one step together with
     * monkey.worldPosition, and FIRE in state 5 turns it into a level number as worldIndex * 10 +
     * selection.
     */
    public int worldIndex = 0;
    /**
     * Read from SaveStore at startup and reduced by handleShopKey when an item is bought.
     */
    public int coins;
    /**
     * Levels up to this number can be started from the grid. levelStatus entries set to 1 open
     * further levels, and the shop can raise this value.
     */
    public int unlockedLevels;

    SaveStore saveStore = new SaveStore();

    // A secondary thread for the game loop
    public Thread gameThread;

    /**
     * Frames per second measured over windows of just over one second in run.
     */
    private long fps;
    /**
     * 33 ms per frame gives about 30 frames per second; run sleeps off whatever part of this the
     * frame did not use.
     */
    private int frameDelay;

    Image exitButton;
    Image worldImage;
    Image selectLevelImage;
    Image lifeButton;
    Image[] objectImages;
    Image[] shopItems;
    Image buttonImage;
    Image buttonHoverImage;

    /**
     * Both spawnY and spawnY2 are drawn again by startLevel from 0 up to one less than the canvas
     * height.
     */
    int spawnY;
    int spawnY2;
    /**
     * Set to 3 in the constructor and again by every startLevel.
     */
    int lives;

    /**
     * startLevel sets both reset values to 999; the constructor sets only resetValueB.
     */
    int resetValueA;
    int resetValueB;
    /**
     * Flips between 0 and 1 on each startLevel call, so it records whether an odd or even number
     * of levels has been started.
     */
    private int toggle;

    /**
     * Pauses the game state and music when the canvas is hidden.
     */
    protected final void hideNotify() {
        // Canvas calls this when the canvas leaves the screen. State 11 is moved to state 6, just
        // as the left soft key does, while state 16 keeps its state and sets monkey.paused
        // instead; music stops in both cases. Any exception, such as one thrown while monkey is
        // still null, is caught and ignored.
        try {
            if (GameState.state == 11) {
                GameState.state = 6;
                stopMusic();
            }
            if (GameState.state == 16) {
                monkey.paused = true;
                stopMusic();
            }
        } catch (Exception hideNotifyException) {

        }
    }

    /**
     * The order matters: plain fields first, then full-screen mode, the fixed 128 by 128 reference
     * size and state 0, and then Monkey, the thread, the images and the music. All of these run
     * inside one try, so a failure in any of them silently skips the rest.
     */
    public GameCanvas(MIDlet midlet) {
        long now = System.currentTimeMillis();
        frameDelay = 33;
        lives = 3;
        resetValueB = 999;
        toggle = 0;
        // Main game canvas initialization
        this.midlet = midlet;
        // With full-screen mode set before startLevel runs, getHeight reports the whole display,
        // which is the range startLevel uses for the random spawnY values.
        setFullScreenMode(true);

        // Set a fixed game resolution for consistent scaling
        refHeight = 128;
        scaleY = refHeight;
        refWidth = 128;
        scaleX = refWidth;

        // State 0 is not handled specially by any input path in this class; presses and releases
        // in this state go to monkey.handlePointer.
        GameState.state = 0;
        try {
            // monkey is assigned before loadImages runs, so the Character and LevelSetup built
            // there receive a canvas that already has its monkey.
            monkey = new Monkey(this);
            // The thread is only created here. run keeps looping only while gameThread still
            // refers to the running thread.
            gameThread = new Thread(this);
            // loadMusic throws checked IOException and MediaException, and the catch below
            // swallows them. If one createPlayer call fails, the player entries after it stay
            // null.
            loadImages();
            loadMusic();
        } catch (Exception gameCanvasConstructorException) {

        }
    }

    /**
     * Loads all image assets from the JAR file.
     */
    private void loadImages() {
        // loadImage returns null instead of throwing, so a missing picture leaves a null field and
        // loading goes on. A null strip in loadStripImages does make Image.createImage throw,
        // which skips initEntities, loadSaveData and the creation of the Character.
        try {
            //shop items
            shopItems = new Image[7];
            // Loads Shop_item0.png through Shop_item6.png into seven slots.
            for (int i = 0; i < shopItems.length; i++) {
                shopItems[i] = loadImage("Shop_item" + i + ".png");
            }
            //button image

            this.buttonImage = loadImage("button.png");
            buttonHoverImage = loadImage("button-hov.png");
            selectLevelImage = loadImage("selectlevel.png");
            worldImage = loadImage("world_img.png");
            lifeButton = loadImage("life_button.png");
            exitButton = loadImage("Button_Exit.png");
            // A one-entry array holding obj0.jpg.
            objectImages = new Image[1];
            objectImages[0] = loadImage("obj0.jpg");

            // Background and UI images
            backgroundImage = loadImage("gameneeti.jpg");
            splashImage = loadImage("Splash.jpg");
            backButton = loadImage("Button_Back.png");
            menuImage = loadImage("Menu.png");
            powerBarImage = loadImage("Power_Bar.png");
            menuButton = loadImage("MenuButton.png");
            nextButton = loadImage("Next_Button.png");
            repeatLevelButton = loadImage("Repeat_Level_Button.png");
            missionCompleteImage = loadImage("Mission_Complete.png");
            bananaCollectBox = loadImage("Banana_Collect_Box.png");
            pauseButton = loadImage("Button_Pause.png");
            levelFailedImage = loadImage("Level_Failed.png");
            pauseImage = loadImage("Pause.png");
            settingButton = loadImage("Setting_Button.png");
            totalBananaImage = loadImage("Total_Banana.png");
            lockImage = loadImage("Lock_on.png");
            loadImage("Gift_on.png");
            newGameButton = loadImage("New_Game.png");
            settingsImage = loadImage("Setting.png");
            aboutButton = loadImage("About_US.png");
            rateButton = loadImage("Rate_Us.png");
            helpButton = loadImage("Help.png");
            shopIcon = loadImage("Shop_icon.png");
            soundButton = loadImage("Sound.png");
            musicButton = loadImage("Music.png");
            crossImage = loadImage("Cross.png");
            playButton = loadImage("Play_Button.png");
            aboutUsImage = loadImage("aboutus.png");
            ropeImage = loadImage("Rope.png");
            tapStartImage = loadImage("TapStart.png"); // Load tap to start image

            // Banana level images (on/off states)
            bananaLevelImages = new Image[2];
            // Each banana level pair is filled by hand, with the Off image first.
            bananaLevelImages[0] = loadImage("Banana_Level_Off.png");
            bananaLevelImages[1] = loadImage("Banana_Level_On.png");

            bgImages = new Image[1];
            // One slot, loaded from bg.png.
            for(int i=0; i<bgImages.length; i++){
                bgImages[i]=loadImage("bg.png");}
            selectorImages = new Image[2];
            // Builds the names s0.png and s1.png from the loop index.
            for(int i=0; i<selectorImages.length; i++){
                selectorImages[i]=loadImage("s" + i + ".png");}

            //Shop items
            shopItemsPreview= new Image[3];
            // Reloads the first three shop item files into their own array.
            for(int i=0; i<shopItemsPreview.length; i++){
                shopItemsPreview[i]=loadImage("Shop_item" + i + ".png");}

            worldUnlockImages = new Image[5];
             // One unlock image for each of the five worlds that worldIndex can select.
             for (int i = 0; i < worldUnlockImages.length; i++) {
                 worldUnlockImages[i] = loadImage("WorldUnLock"+i+".png");
             }


            // Dynamic enemy/player images
            bugImages = new Image[2];
            // Both slots load the same Bug1.png, each through its own createImage call.
            for(int i = 0; i < bugImages.length; i++){
                bugImages[i] = loadImage("Bug1.png");}

            spiderImages = new Image[1];
            spiderImages[0] = loadImage("Spider0.png");


            // Obstacle images; only the first two rows are filled
            obstacleImages = new Image[3][6];
            // obstacles image for row 0
             obstacleImages[0][0] = loadImage("Monster_fan00.png");
             // The inline cases in startLevel take obstacle sizes only from row 0, columns 1, 3
             // and 4.
             obstacleImages[0][1] = loadImage("StonObject11.png");
             obstacleImages[0][2] = loadImage("Ston_Drop12.png");
             obstacleImages[0][3] = loadImage("Ston_Object_Round13.png");
             obstacleImages[0][4] = loadImage("Ston_Object_State14.png");
             obstacleImages[0][5] = loadImage("MonsterRope15.png");
            // Obstacles for row 1
             obstacleImages[1][0] = loadImage("Monster_fan00.png");
             obstacleImages[1][1] = loadImage("StonObject11.png");
             obstacleImages[1][2] = loadImage("Ston_Drop12.png");
             obstacleImages[1][3] = loadImage("Ston_Object_Round13.png");
             obstacleImages[1][4] = loadImage("Ston_Object_State14.png");
             obstacleImages[1][5] = loadImage("MonsterRope15.png");

            // Monkey multi-layer images
            playerRunImages = new Image[1];
            playerTransImages = new Image[1];
            playerIdleImages = new Image[1];
            playerTransIdleImages = new Image[1];

            playerImage = loadImage("player.png");
            // startLevel and state 22 spawn the character using playerRunImages[0].getWidth(), so
            // this entry must load; otherwise those calls throw NullPointerException.
            for(int i=0; i<playerRunImages.length; i++)
                playerRunImages[i]=loadImage("player.png");
            // The bound i <= 0 runs the body exactly once, for index 0, which matches the one-slot
            // arrays above.
            for (int i = 0; i <= 0; i++) {

                playerTransImages[i] = loadImage("playertrans.png");
                playerIdleImages[i] = loadImage("player.png");
                playerTransIdleImages[i] = loadImage("playertrans.png");
            }

            // Collectible images
            collectibleImages = new Image[2];
            // Index 0 is Banana.png and index 1 is Laddu.png, the same indices that level 15
            // passes as collectible types.
            collectibleImages[0] = loadImage("Banana.png");
            collectibleImages[1] = loadImage("Laddu.png");

            congratulationImage = loadImage("Congratulation.png");
            gameCongratulationImage = loadImage("GameCongratulation.png");

            // Index 0 is the right arrow and index 1 the left arrow.
            arrowImages = new Image[2];
            arrowImages[0] = loadImage("Button-Right.png");
            arrowImages[1] = loadImage("Button_Left.png");

            shopButtonImages = new Image[2];
            // In each shop pair below, index 0 holds the On image and index 1 the Off image.
            shopButtonImages[0] = loadImage("Button_Shop_On.png");
            shopButtonImages[1] = loadImage("Button_Shop_Off.png");
            candyImages = new Image[2];
            candyImages[0] = loadImage("CandyOn.png");
            candyImages[1] = loadImage("CandyOff.png");
            laddooBoostImages = new Image[2];
            laddooBoostImages[0] = loadImage("Laddu_Boost_On.png");
            laddooBoostImages[1] = loadImage("Laddu_Boost_Off.png");
            //cake images loading
            cakeImages = new Image[2];
            cakeImages[0] = loadImage("CakeOn.png");
            cakeImages[1] = loadImage("CakeOff.png");
            juiceImages = new Image[2];
            juiceImages[0] = loadImage("JuiceOn.png");
            juiceImages[1] = loadImage("JuiceOff.png");

            //Arrays intialization
            bananaPointImages = new Image[2];
            // The Banana_Point and Level_Lock pairs also put the On image at index 0.
            bananaPointImages[0] = loadImage("Banana_Point.png");
            bananaPointImages[1] = loadImage("Banana_Point_Off.png");
            levelLockImages = new Image[2];
            levelLockImages[0] = loadImage("Level_Lock_On.png");
            levelLockImages[1] = loadImage("Level_Lock_Off.png");
            worldLockImage = loadImage("WorldLock0.png");

            //Monsters
            monsterImages = new Image[2];
            // Uses i + 1 so that slots 0 and 1 load monst1.png and monst2.png.
            for (int i = 0; i < monsterImages.length; i++) {
                monsterImages[i] = loadImage("monst" + (i + 1) + ".png");
            }

            //Monkey animation
            monkeyImages = new Image[3];
            // All three slots load monkey2.png.
            for(int i=0;i<monkeyImages.length; i++){
                monkeyImages[i]=loadImage("monkey2.png");

            }
            // All three slots load b0.png.
            thrownBananaImages = new Image[3];
            for(int i=0;i<thrownBananaImages.length; i++){
                thrownBananaImages[i]=loadImage("b0.png");

            }

            selectionImage = loadImage("selection.png");


            // Now, extract the font characters from the strip
            loadStripImages();

            // Initialize game entities after images are loaded
            initEntities();
            loadSaveData();
            // Built last, once the pools, levels and saved progress exist.
            character = new Character(this);
        } catch (Exception e) {
        }
    }

    /**
     * Loads and parses save data from the SaveStore.
     */
    private void loadSaveData() {

        // A store with no records is seeded in a fixed order before anything is read: the first
        // flag "1", unlocked "1", 50 level-status records, 50 score records and coins "0". The
        // read-back loops below then serve both a fresh install and a saved one.
        if (saveStore.size() == 0) {
            saveStore.putFirst("1");
            saveStore.putUnlocked("1");
            // Writes one record per level, 50 in all, in level order.
            for(int i = 0; i < levelStatus.length; i++){
                // Each record is a one-element int array; the inner loop writes 0 into a slot Java
                // has already set to 0.
                int[] arr =new int[1];
                for(int j =0;j<arr.length;j++){

                    arr[j]=0;
                }
                saveStore.putLevelStatus(arr);
            }
            // Score records follow the 50 status records, again one zero per level.
            for(int i=0;i<levelScores.length;i++){
                int[] arr =new int[1];
                for(int j=0;j<arr.length;j++){
                    arr[j]=0;
                }
                saveStore.putLevelScore(arr);
            }
            // Coins are written as the string "0", while getCoins below returns an int.
            saveStore.putCoins("0");
        }
        // Index l of the array takes status record l. On a fresh install, unlockedLevels reads 1
        // and coins read 0.
        for( int l = 0; l < levelStatus.length; l++)
        {
            levelStatus[l]=saveStore.getLevelStatus(l);

        }
        for(int l =0;l<levelScores.length;l++){
            levelScores[l]=saveStore.getLevelScore(l);
        }
        unlockedLevels=saveStore.getUnlocked();
        coins=saveStore.getCoins();
    }

    /**
     * Initializes all game entities, including obstacles and collectibles.
     */
    private void initEntities() {
        // Clears the scores before the pools are built; loadSaveData runs right after and refills
        // them.
        for(int i = 0; i < levelScores.length; i++){
            levelScores[i] = 0;
        }
        // Fifty obstacles are allocated once and reused by every level. startLevel places only the
        // first GameState.obstacleCount of them, and the entries past that keep whatever was
        // placed in them earlier.
        obstacles = new Obstacle[50];
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i] = new Obstacle(this);
        }
        // Eighty collectibles are pooled in the same way, with GameState.collectibleCount marking
        // how many of them the current level placed.
        collectibles = new Collectible[80];
        for (int i = 0; i < collectibles.length; i++) {
            collectibles[i] = new Collectible(this);
        }
        // LevelSetup is created after both pools exist. startLevel calls it for every world except
        // levels 11 to 15.
        levels = new LevelSetup(this); // Initialize the level setup helper
    }


    /**
     * Prepares the game world for a new level.
     * This is the main method to call when starting gameplay.
     */
    final void startLevel() {
        // Asks for a garbage collection before the level is rebuilt.
        System.gc();
        System.out.println("Level No.................xxxxx................"+currentLevel);

        // Both reset values go back to 999 on every level start.
        resetValueB = 999;
        resetValueA=999;

        // The if/else pair flips toggle each call: 0 becomes 1 and 1 becomes 0.
        if (toggle == 0)
        {
            toggle = 1;
        }
        else if(toggle==1){
            toggle=0;
        }

        // Reset game variables for a new game. A new level also forgets where the shop was opened
        // from.
        lives = 3;
        // Clears the pending flags that the right soft key sets before entering the shop. Without
        // this, leaving the shop in the new level could still jump to the next-level, replay or
        // restart dialog.
        monkey.nextPending = false;
        monkey.replayPending = false;
        monkey.restartPending = false;
        int obstacleX = GameState.random.nextInt(2);
        int obstacleX2 = GameState.random.nextInt(2);

        // Random.nextInt needs a bound above zero, so a canvas height of 0 would make this throw
        // IllegalArgumentException.
        spawnY = GameState.random.nextInt(getHeight());
        spawnY2 = GameState.random.nextInt(getHeight());

        // Sets the camera to the start: scrollX at 0, target and start at refWidth (128), and no
        // velocity.
        scrollX = 0;
        scrollTargetX = refWidth;
        scrollVelocityX = 0f;
        scrollStartX = refWidth;


        // All three monkey velocities restart at 5 for each level; FIRE in states 9 and 12 repeats
        // these values after its own startLevel call.
        monkey.jumpVelocity = 5.0f;
        monkey.runVelocity = 5.0f;
        monkey.fallVelocity = 5.0f;

        // Respawn the character at the start of the level
        character.spawn(playerRunImages[0].getWidth(), GameState.screenHeight / 2f);

        // Set up the world elements (obstacles, collectibles, etc.)
        switch (currentLevel) {
            // Levels 1 to 10 go to setupWorld1 and levels 11 to 15 are built inline. Each further
            // block of five goes to the next setup method, from setupWorld3 for 16 to 20 up to
            // setupWorld9 for 46 to 50. For example, currentLevel 23 calls setupWorld4. Level 0 or
            // anything above 50 falls to default and leaves the pools as they were.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                levels.setupWorld1();

                break;
            // Levels 11 to 15 are placed here, one inner case per level, with the values written
            // out explicitly.
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                switch (levels.canvas.currentLevel) {
                    case 11:
                        // Each case sets obstacleCount and collectibleCount first, then places
                        // exactly that many leading pool entries.
                        GameState.obstacleCount = 9;
                        GameState.collectibleCount = 3;
                        // The place arguments are the world x, the y, the width, the height and a
                        // final integer. Entries with final value 10 sit at half the image height,
                        // and entries with value 4 sit at screenHeight minus half the height. For
                        // example, with an image 80 pixels tall and screenHeight 240, they land at
                        // y 40 and y 200.
                        levels.canvas.obstacles[0].place(500.0F, 250.0F, levels.canvas.obstacleImages[0][3].getWidth(),
                                levels.canvas.obstacleImages[0][3].getHeight(), 3);
                        // getHeight() / 2 is integer division done before the value becomes a
                        // float, so an image 81 pixels tall gives 40, not 40.5.
                        levels.canvas.obstacles[1].place(700.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 10);
                        // In level 11, some value-4 entries pass the full image height as their
                        // height and others pass half of it.
                        levels.canvas.obstacles[2].place(850.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 4);
                        levels.canvas.obstacles[3].place(1050.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 4);
                        levels.canvas.obstacles[4].place(1100.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[5].place(1450.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        levels.canvas.obstacles[6].place(1800.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 10);
                        levels.canvas.obstacles[7].place(2100.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        // The last obstacle of level 11 takes its size from column 1 and has final
                        // value 1, at a fixed y of 250.
                        levels.canvas.obstacles[8].place(2300.0F, 250.0F, levels.canvas.obstacleImages[0][1].getWidth(),
                                levels.canvas.obstacleImages[0][1].getHeight(), 1);
                        // Collectibles sit at screenHeight / 2.0F, a float division, so no
                        // rounding happens; level 11 puts type 0 bananas at x 900, 1600 and 2500.
                        levels.canvas.collectibles[0].place(900.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[1].place(1600.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[2].place(2500.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        // return ends startLevel at once. Case 15 reaches the same end through its
                        // break and the outer break.
                        levels.canvas.levelLength = 3600.0F;
                        return;
                    // Level 12 matches level 11 for its first four obstacles, then gives obstacle
                    // 4 the full height and puts different objects from obstacle 5 onward, ending
                    // with a column 3 object at x 2900.
                    case 12:
                        GameState.obstacleCount = 9;
                        GameState.collectibleCount = 3;
                        levels.canvas.obstacles[0].place(500.0F, 250.0F, levels.canvas.obstacleImages[0][3].getWidth(),
                                levels.canvas.obstacleImages[0][3].getHeight(), 3);
                        levels.canvas.obstacles[1].place(700.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 10);
                        levels.canvas.obstacles[2].place(850.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 4);
                        levels.canvas.obstacles[3].place(1050.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 4);
                        levels.canvas.obstacles[4].place(1100.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[5].place(1450.0F, 150.0F, levels.canvas.obstacleImages[0][1].getWidth(),
                                levels.canvas.obstacleImages[0][1].getHeight(), 1);
                        levels.canvas.obstacles[6].place(1800.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 10);
                        levels.canvas.obstacles[7].place(2800.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[8].place(2900.0F, 300.0F, levels.canvas.obstacleImages[0][3].getWidth(),
                                levels.canvas.obstacleImages[0][3].getHeight(), 3);
                        levels.canvas.collectibles[0].place(900.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[1].place(1600.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[2].place(2500.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.levelLength = 3600.0F;
                        return;
                    case 13:
                        // Level 13 has ten obstacles, and the two pairs at x 1900 and x 2800 each
                        // hold a value-10 and a value-4 entry at the same x.
                        GameState.obstacleCount = 10;
                        GameState.collectibleCount = 3;
                        levels.canvas.obstacles[0].place(850.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[1].place(900.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        levels.canvas.obstacles[2].place(1100.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        levels.canvas.obstacles[3].place(1400.0F, 350.0F, levels.canvas.obstacleImages[0][1].getWidth(),
                                levels.canvas.obstacleImages[0][1].getHeight(), 1);
                        levels.canvas.obstacles[4].place(1700.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        levels.canvas.obstacles[5].place(1900.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[6].place(1900.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        levels.canvas.obstacles[7].place(2300.0F, 300.0F, levels.canvas.obstacleImages[0][3].getWidth(),
                                levels.canvas.obstacleImages[0][3].getHeight(), 3);
                        levels.canvas.obstacles[8].place(2800.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[9].place(2800.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        // Level 13 moves its three bananas to x 1200, 1900 and 2300.
                        levels.canvas.collectibles[0].place(1200.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[1].place(1900.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[2].place(2300.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.levelLength = 3600.0F;
                        return;
                    case 14:
                        // Level 14 keeps level 13's layout from obstacle 1 onward, but starts with
                        // a column 3 object at x 500 and ends with a column 1 object at x 3100.
                        GameState.obstacleCount = 10;
                        GameState.collectibleCount = 3;
                        levels.canvas.obstacles[0].place(500.0F, 250.0F, levels.canvas.obstacleImages[0][3].getWidth(),
                                levels.canvas.obstacleImages[0][3].getHeight(), 3);
                        levels.canvas.obstacles[1].place(900.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        levels.canvas.obstacles[2].place(1100.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        levels.canvas.obstacles[3].place(1400.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[4].place(1700.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        levels.canvas.obstacles[5].place(1900.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[6].place(1900.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight() / 2, 4);
                        levels.canvas.obstacles[7].place(2300.0F, 300.0F, levels.canvas.obstacleImages[0][3].getWidth(),
                                levels.canvas.obstacleImages[0][3].getHeight(), 3);
                        levels.canvas.obstacles[8].place(2800.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[9].place(3100.0F, 240.0F, levels.canvas.obstacleImages[0][1].getWidth(),
                                levels.canvas.obstacleImages[0][1].getHeight(), 1);
                        levels.canvas.collectibles[0].place(1200.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[1].place(1900.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[2].place(2300.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.levelLength = 3600.0F;
                        return;
                    case 15:
                        // Level 15 has nine obstacles and six collectibles. Some of its value-4
                        // entries use half the image height as their y even though their image
                        // comes from the bottom-row group of the other levels.
                        GameState.obstacleCount = 9;
                        GameState.collectibleCount = 6;
                        levels.canvas.obstacles[0].place(500.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[1].place(650.0F, 350.0F, levels.canvas.obstacleImages[0][1].getWidth(),
                                levels.canvas.obstacleImages[0][1].getHeight(), 1);
                        levels.canvas.obstacles[2].place(1000.0F, 200.0F, levels.canvas.obstacleImages[0][3].getWidth(),
                                levels.canvas.obstacleImages[0][3].getHeight(), 3);
                        levels.canvas.obstacles[3].place(1400.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 4);
                        levels.canvas.obstacles[4].place(1450.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 4);
                        levels.canvas.obstacles[5].place(1900.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 4);
                        levels.canvas.obstacles[6].place(2200.0F, levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 10);
                        levels.canvas.obstacles[7].place(2250.0F,
                                GameState.screenHeight - levels.canvas.obstacleImages[0][4].getHeight() / 2,
                                levels.canvas.obstacleImages[0][4].getWidth(),
                                levels.canvas.obstacleImages[0][4].getHeight(), 4);
                        levels.canvas.obstacles[8].place(2700.0F, 350.0F, levels.canvas.obstacleImages[0][3].getWidth(),
                                levels.canvas.obstacleImages[0][3].getHeight(), 3);
                        // The collectibles alternate between type 1 (Laddu sizes) and type 0
                        // (Banana sizes), and each one uses the image whose index matches its
                        // type.
                        levels.canvas.collectibles[0].place(650.0F, 250.0F, levels.canvas.collectibleImages[1].getWidth(),
                                levels.canvas.collectibleImages[1].getHeight(), 1);
                        levels.canvas.collectibles[1].place(1200.0F, 380.0F, levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[2].place(1425.0F, 240.0F, levels.canvas.collectibleImages[1].getWidth(),
                                levels.canvas.collectibleImages[1].getHeight(), 1);
                        levels.canvas.collectibles[3].place(2000.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        levels.canvas.collectibles[4].place(2400.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[1].getWidth(),
                                levels.canvas.collectibleImages[1].getHeight(), 1);
                        levels.canvas.collectibles[5].place(2700.0F, GameState.screenHeight / 2.0F,
                                levels.canvas.collectibleImages[0].getWidth(),
                                levels.canvas.collectibleImages[0].getHeight(), 0);
                        // Unlike the other inline cases, this one ends with break, so control
                        // leaves through the outer switch.
                        levels.canvas.levelLength = 3600.0F;
                        break;
                    default:
                        break;
                }

                break;
            // Levels 16 to 20 go to setupWorld3.
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                levels.setupWorld3();

                break;

            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                levels.setupWorld4();

                break;

            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                levels.setupWorld5();

                break;

            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                levels.setupWorld6();

                break;

            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
                levels.setupWorld7();

                break;

            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                levels.setupWorld8();

                break;

            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                levels.setupWorld9();

                break;

            default:

                break;

        }

    }

    /**
     * Extracts individual character and icon images from strip assets.
     */
    private void loadStripImages() {
        // Extract font characters
        fontImages = new Image[10];
        // The font strip is split into ten frames, one for each digit slot, and the power bar into
        // four.
        powerBarFillImages = new Image[4];

        Image fontStrip = loadImage("Font_Strip.png");
        for (int i = 0; i < fontImages.length; i++) {
            // The x offset is (i * width) / 10, using integer division. For a strip 105 pixels
            // wide, each frame is 10 wide and frame 9 starts at 94, so rounding never pushes a
            // frame past the strip's right edge. Transform 0 copies the region without rotating or
            // mirroring it.
            fontImages[i] = Image.createImage(
                    fontStrip,
                    i * fontStrip.getWidth() / fontImages.length, 0, fontStrip.getWidth() / fontImages.length,
                    fontStrip.getHeight(),
                    0);
        }

        Image powerBarFillStrip = loadImage("Power_Bar_Fill.png");
        for (int i = 0; i < powerBarFillImages.length; i++) {
            // The four power-bar frames are cut the same way, each a quarter of the strip's width,
            // starting at i times that width.
            powerBarFillImages[i] = Image.createImage(
                    powerBarFillStrip,
                    i * powerBarFillStrip.getWidth() / powerBarFillImages.length, 0, powerBarFillStrip.getWidth() / powerBarFillImages.length,
                    powerBarFillStrip.getHeight(),
                    0);
        }


    }

    /**
     * Loads all audio tracks for the game and initializes them.
     */
    private void loadMusic() throws IOException, MediaException {
        // The order of creation does not follow the index: slot 3 (Down) is filled before slots 1
        // and 2. playTrack rebuilds slots 1 to 3 with the same files.
        players = new Player[4];

        // The leading slash makes getResourceAsStream look in the JAR root. A missing file gives a
        // null stream, which the createPlayer call then has to handle.
        players[0] = Manager.createPlayer(getClass().getResourceAsStream("/Background.mid"), "audio/midi");

        players[3]=Manager.createPlayer(getClass().getResourceAsStream("/Down.mid"), "audio/midi");
        players[1]=Manager.createPlayer(getClass().getResourceAsStream("/Lavelcomp.mid"), "audio/midi");
        players[2]=Manager.createPlayer(getClass().getResourceAsStream("/Power.mid"), "audio/midi");
        // Realizing every player now means later start calls do less work. A MediaException here
        // propagates to the constructor, which swallows it.
        for (int i = 0; i < players.length; i++)
            players[i].realize();
    }

    /**
     * Handles pointer (touch/mouse) press events.
     * @param x The x-coordinate of the press.
     * @param y The y-coordinate of the press.
     */
    public final void pointerPressed(int x, int y) {
        // The menu receives the press as event type 0. The press only highlights a button;
        // handleMenuTouch acts on release.
        if (GameState.state == 1) {
            handleMenuTouch(0, x, y);
            return;
        }

        // States 19 and 24 ignore presses and releases; every other state passes them to
        // monkey.handlePointer with type 0.
        if (GameState.state != 19 && GameState.state != 24) {
            monkey.handlePointer(0, x, y);
        }
    }

    /**
     * Forwards pointer drag events to the monkey.
     */
    protected final void pointerDragged(int x, int y) {
        // Drags are passed on with type 1 in every state, including states 1, 19 and 24, which
        // handle presses and releases differently.
        monkey.handlePointer(1, x, y);
    }


    /**
     * Handles pointer (touch/mouse) release events.
     * @param x The x-coordinate of the release.
     * @param y The y-coordinate of the release.
     */
    public final void pointerReleased(int x, int y) {
        // A release on the menu is event type 2, the only one on which handleMenuTouch carries out
        // a button's action.
        if (GameState.state == 1) {
            handleMenuTouch(2, x, y);
            return;
        }
        // Outside the menu, releases follow the same state filter as presses and are passed on
        // with type 2.
        if (GameState.state != 19 && GameState.state != 24) {
            monkey.handlePointer(2, x, y);
        }

    }

    /**
     * Handles key release events.
     * @param keyCode The code of the released key.
     */
    protected final void keyReleased(int keyCode) {
        // Releasing any key in states 11 or 16 limits verticalSpeed to no less than -4.5 and
        // clears jumpHeld. For example, -7 becomes -4.5, while -3 stays as it is.
        if (GameState.state == 11 || GameState.state == 16) {
            if (character.verticalSpeed < -4.5f) {
                character.verticalSpeed = -4.5f;
            }
            character.jumpHeld = false;
        }
    }

    /**
     * Handles generic key press events.
     * @param keyCode The code of the pressed key.
     */
    protected final void keyPressed(int keyCode) {
        // The game action is worked out once and used by the third switch. The method runs three
        // switches in a row: state checks that can consume the key, raw key codes, and game
        // actions. A key whose code and action both match can therefore act twice.
        int action = getGameAction(keyCode);

        // State checks that consume the key press
        switch (GameState.state) {
            // Any key in state 10 moves to state 11 with nothing selected, and the key is
            // consumed.
            case 10:
                GameState.state = 11;
                selection = 0;
                return;
            // While state 16 is paused, any key only unpauses it. Once unpaused, the key goes on
            // to the later switches.
            case 16:
                if (monkey.paused) {
                    monkey.paused = false;
                    return;
                }
                break;
            // Any key in state 18 releases the monkey and returns to the main menu with the first
            // item selected and enlarged to 1.2, the same scale a touch on that button uses.
            case 18:
                monkey.release();
                selection = 1;
                monkey.playScale = 1.2f;
                GameState.state = 1;
                return;
            // State 21 ignores every key.
            case 21:
                return;
        }

        // Core menu and screen navigation
        switch (keyCode) {
            case -7: // Left Soft Key
                switch (GameState.state) {
                    // The left soft key on the main menu moves to state 24, where a second left
                    // soft key calls notifyDestroyed through handleLeftSoftKey.
                    case 1:
                        GameState.state = 24;
                        break;
                    case 2:
                        // restartPending is set when the settings were opened from state 6, so the
                        // left soft key leads back there. Otherwise monkey is asked to return to
                        // the menu after a 0.225 delay.
                        if (monkey.restartPending) {
                            GameState.state = 6;
                            monkey.restartPending = false;
                            break;
                        }
                        monkey.menuRequested = true;
                        monkey.actionDelay = 0.225f;
                        break;
                    case 3:
                    case 4:
                    case 16:
                    case 20:
                        // State 16 goes straight to the menu and releases the monkey. States 3, 4
                        // and 20 go back through monkey.menuRequested with the same delay.
                        if (GameState.state == 16) {
                            GameState.state = 1;
                            monkey.release();
                        } else {
                            monkey.menuRequested = true;
                            monkey.actionDelay = 0.225f;
                        }
                        selection = 1;
                        break;
                    // From the level grid (state 5), the left soft key returns to state 4.
                    case 5:
                        monkey.release();
                        GameState.state = 4;
                        break;
                    // Does the same as hideNotify for state 11: state 6, music stopped, first
                    // option selected.
                    case 11:
                        GameState.state = 6;
                        stopMusic();
                        selection = 1;
                        break;
                    case 13:
                        // On leaving the shop, the pending flags decide where to go, checked in
                        // this order: next goes to 8, replay to 12, restart to 6, and with none
                        // set the game returns to the main menu.
                        if (monkey.nextPending) {
                            GameState.state = 8;
                        } else if (monkey.replayPending) {
                            GameState.state = 12;
                        } else if (monkey.restartPending) {
                            GameState.state = 6;
                        } else {
                            GameState.state = 1;
                            selection = 1;
                            monkey.release();
                        }
                        break;
                    case 19:
                    case 24:
                        handleLeftSoftKey(keyCode, action);
                        break;
                }
                break;
            case -6: // Right Soft Key
                switch (GameState.state) {
                    // States 4 and 5 open the shop without setting a pending flag, so the left
                    // soft key in the shop then returns to the main menu.
                    case 4:
                    case 5:
                        monkey.release();
                        GameState.state = 13;
                        selection = 1;
                        break;
                    case 6:
                        // Marks state 6 as the way back, so the left soft key in the shop returns
                        // to state 6.
                        monkey.restartPending = true;
                        monkey.release();
                        GameState.state = 13;
                        selection = 1;
                        break;
                    case 8:
                        // Marks state 8 as the way back from the shop.
                        monkey.nextPending = true;
                        monkey.release();
                        GameState.state = 13;
                        selection = 1;
                        break;
                    case 12:
                        // Marks state 12 as the way back from the shop.
                        monkey.replayPending = true;
                        monkey.release();
                        GameState.state = 13;
                        selection = 1;
                        break;
                    case 19:
                    // In states 19 and 24 the right soft key reaches handleLeftSoftKey, which does
                    // nothing for code -6.
                    case 24:
                        handleLeftSoftKey(keyCode, action);
                        break;
                }
                break;
            case KEY_NUM4: // Throw action
                // A throw needs ammo above 0 and uses one. Buying the shield in the shop gives 4
                // ammo, which allows four throws. Each throw also clears shieldPurchased so the
                // shield can be bought again, and the sound is track 2, Power.mid.
                if ((GameState.state == 11 || GameState.state == 16) && character.ammo > 0) {
                    character.ammo -= 1;
                    character.throwing = true;
                    shieldPurchased = false;
                    if (GameState.state == 16) {
                        monkey.paused = false;
                    }
                    character.launchSpeed = 5.0f;
                    playTrack(2);
                }
                break;
            case KEY_NUM5: // Candy
                // Candy is used once per purchase. Using it clears the flag, restarts
                // monkey.itemFrames at 0, and unpauses only when the state is 16.
                if ((GameState.state == 11 || GameState.state == 16) && candyPurchased) {
                    character.useCandy = true;
                    if (GameState.state == 16) {
                        monkey.paused = false;
                    }
                    candyPurchased = false;
                    monkey.itemFrames = 0;
                    playTrack(2);
                }
                break;
            case KEY_NUM6: // Juice
                // Besides its own flag, juice halves both maxSpeed and GameState.speedScale; two
                // uses leave a quarter of each, and nothing in this class doubles them back.
                if ((GameState.state == 11 || GameState.state == 16) && juicePurchased) {
                    character.useJuice = true;
                    juicePurchased = false;
                    if (GameState.state == 16) {
                        monkey.paused = false;
                    }
                    monkey.itemFrames = 0;
                    maxSpeed *= 0.5f;
                    GameState.speedScale *= 0.5f;
                    playTrack(2);
                }
                break;
            case KEY_NUM7: // Cake
                // Unlike candy and juice, cake clears monkey.paused in both states.
                if ((GameState.state == 11 || GameState.state == 16) && cakePurchased) {
                    character.useCake = true;
                    cakePurchased = false;
                    monkey.paused = false;
                    monkey.itemFrames = 0;
                    playTrack(2);
                }
                break;
        }

        // Standard game actions (Up, Down, Left, Right, Fire)
        switch (action) {
            case Canvas.UP:
                switch (GameState.state) {
                    case 1:
                        handleMenuKey(action);
                        break;
                    // In the settings, UP moves from 2 to 1 and from 1 wraps to 2.
                    case 2:
                        selection--;
                        if (selection <= 0) {
                            selection = 2;
                        }
                        break;
                    case 5:
                        // The level grid moves in rows of 3 over 10 cells. UP subtracts 3 and
                        // undoes the step if that reaches 0 or below, so 7 goes to 4 but 2 stays
                        // at 2. The jump to 10 happens only when selection was already 0 or less.
                        selection -= 3;
                        if (selection <= 0) {
                            selection += 3;
                            if (selection <= 0) {
                                selection = 10;
                            }
                        }
                        break;
                    case 11:
                    case 16:
                        // A locked character ignores UP. Otherwise verticalSpeed is limited to at
                        // most 4.5 (so 6 becomes 4.5) and jumpHeld stays set until a key is
                        // released.
                        if (!character.locked) {
                            if (character.verticalSpeed > 4.5f) {
                                character.verticalSpeed = 4.5f;
                            }
                            character.jumpHeld = true;
                        }
                        break;
                    case 13:
                        handleShopKey(action);
                        break;
                }
                break;
            case Canvas.LEFT:
                switch (GameState.state) {
                    case 1:
                        handleMenuKey(action);
                        break;
                    case 4:
                        // worldPosition moves 10 per world and worldIndex moves with it. The
                        // bounds 1 and 40 allow four steps, which matches worldIndex 0 to 4.
                        if (monkey.worldPosition > 1) {
                            monkey.worldPosition -= 10;
                            // LEFT sets slidingBack and RIGHT sets slidingForward. Both reset
                            // slideStarted and set worldSliding with a 0.225 delay, which the
                            // monkey's world slide reads.
                            monkey.slidingBack = true;
                            monkey.actionDelay = 0.225f;
                            monkey.slideStarted = false;
                            monkey.worldSliding = true;
                            worldIndex--;
                        }
                        break;
                    case 5:
                        // LEFT on the grid steps back one cell and wraps from 1 to 10.
                        selection--;
                        if (selection <= 0) {
                            selection = 10;
                        }
                        break;
                    case 6:
                    case 8:
                    case 9:
                    case 12:
                    case 22:
                        // States 6 and 12 offer three choices and states 8, 9 and 22 offer two, so
                        // moving left from 1 wraps to 3 or to 2.
                        selection--;
                        if (selection <= 0) {
                            if (GameState.state != 8 && GameState.state != 22 && GameState.state != 9) {
                                selection = 3;
                            } else {
                                selection = 2;
                            }
                        }
                        break;
                    case 13:
                        handleShopKey(action);
                        break;
                }
                break;
            case Canvas.RIGHT:
                switch (GameState.state) {
                    case 1:
                        handleMenuKey(action);
                        break;
                    case 4:
                        if (monkey.worldPosition < 40) {
                            monkey.worldPosition += 10;
                            monkey.slidingForward = true;
                            monkey.actionDelay = 0.225f;
                            monkey.slideStarted = false;
                            monkey.worldSliding = true;
                            worldIndex++;
                        }
                        break;
                    case 5:
                        // RIGHT on the grid steps forward one cell and wraps from 10 to 1.
                        selection++;
                        if (selection > 10) {
                            selection = 1;
                        }
                        break;
                    case 6:
                    case 8:
                    case 9:
                    case 12:
                    case 22:
                        // Uses the same option counts as LEFT: values above 3 wrap to 1 in states
                        // 6 and 12, and values above 2 wrap to 1 in states 8, 9 and 22.
                        selection++;
                        if (GameState.state != 8 && GameState.state != 22 && GameState.state != 9) {
                            if (selection > 3) {
                                selection = 1;
                            }
                        } else if (selection > 2) {
                            selection = 1;
                        }
                        break;
                    case 13:
                        handleShopKey(action);
                        break;
                }
                break;
            case Canvas.DOWN:
                switch (GameState.state) {
                    case 1:
                        handleMenuKey(action);
                        break;
                    case 2:
                        // DOWN in the settings moves from 1 to 2 and wraps from 2 to 1.
                        selection++;
                        if (selection > 2) {
                            selection = 1;
                        }
                        break;
                    case 5:
                        // DOWN adds a row of 3 and undoes the step if it would pass 10, so 8 stays
                        // at 8 and 5 moves to 8.
                        selection += 3;
                        if (selection > 10) {
                            selection -= 3;
                            if (selection > 10) {
                                selection = 1;
                            }
                        }
                        break;
                    case 13:
                        handleShopKey(action);
                        break;
                }
                break;
            case Canvas.FIRE:
                switch (GameState.state) {
                    case 1:
                        handleMenuKey(action);
                        break;
                    case 2:
                        // Selection 1 toggles music and any other selection toggles sound; neither
                        // toggle starts or stops a player here.
                        if (selection == 1) {
                            GameState.musicOn = !GameState.musicOn;
                        } else {
                            GameState.soundOn = !GameState.soundOn;
                        }
                        break;
                    case 4:
                        // World 0 always opens the level grid with the first cell selected.
                        if (worldIndex == 0) {
                            GameState.state = 5;
                            selection = 1;
                        }
                        // levelStatus[10], [20], [30] and [40] are the entries the shop's world
                        // unlock sets to 1, and any of them set to 1 also opens the grid.
                        if (worldIndex == 1 && unlockedLevels > 10 || levelStatus[10] == 1) {
                            GameState.state = 5;
                            selection = 1;
                        }
                        if (worldIndex == 2 && unlockedLevels > 20 || levelStatus[20] == 1) {
                            GameState.state = 5;
                            selection = 1;
                        }
                        if (worldIndex == 3 && unlockedLevels > 30 || levelStatus[30] == 1) {
                            GameState.state = 5;
                            selection = 1;
                        }
                        if (worldIndex == 4 && unlockedLevels > 40 || levelStatus[40] == 1) {
                            GameState.state = 5;
                            selection = 1;
                        }
                        break;
                    case 5:
                        // Turns world and cell into a level number: world 2, cell 3 gives level
                        // 23. The level starts if it is no higher than unlockedLevels or if its
                        // levelStatus entry, at index level minus 1, is 1. startLevel runs before
                        // the state becomes 10, so the pools are filled first.
                        currentLevel = worldIndex * 10 + selection;
                        if (currentLevel <= unlockedLevels || levelStatus[currentLevel - 1] == 1) {
                            startLevel();
                            GameState.state = 10;
                        }
                        break;
                    case 6:
                        // In state 6, option 1 returns to the grid. Option 2 goes back to state 10
                        // with the pending flags cleared and the music restored. Option 3 opens
                        // the settings with restartPending set, so the left soft key there returns
                        // to state 6.
                        switch (selection) {
                            case 1:
                                GameState.state = 5;
                                break;
                            case 2:
                                GameState.state = 10;
                                monkey.replayPending = false;
                                monkey.nextPending = false;
                                monkey.restartPending = false;
                                if (GameState.musicOn) {
                                    loopBackground(0);
                                } else {
                                    stopMusic();
                                }
                                break;
                            case 3:
                                monkey.restartPending = true;
                                GameState.state = 2;
                                selection = 1;
                                break;
                        }
                        break;
                    case 8:
                    case 22:
                        if (selection == 1) {
                            // Option 1 in state 22 returns to the main menu and drops all four
                            // purchases; in state 8 it returns to the grid.
                            if (GameState.state == 22) {
                                GameState.state = 1;
                                monkey.release();
                                juicePurchased = false;
                                shieldPurchased = false;
                                cakePurchased = false;
                                candyPurchased = false;
                            } else {
                                GameState.state = 5;
                            }
                            break;
                        }
                        // Option 2 in state 22 resets and begins the monkey, respawns the
                        // character, enters state 16 and drops all purchases without calling
                        // startLevel.
                        if (GameState.state == 22) {
                            monkey.reset();
                            monkey.begin();
                            character.spawn(playerRunImages[0].getWidth(), GameState.screenHeight / 2f);
                            GameState.state = 16;
                            juicePurchased = false;
                            shieldPurchased = false;
                            cakePurchased = false;
                            candyPurchased = false;
                            break;
                        }
                        // Option 2 in state 8 starts the same currentLevel again.
                        startLevel();
                        GameState.state = 10;
                        break;
                    case 9:
                    case 12:
                        switch (selection) {
                            case 1:
                                GameState.state = 5;
                                break;
                            case 2:
                                // Option 2 in state 12 moves to the next level and sets ammo to 4
                                // or 0 depending on shieldPurchased; in state 9 it starts the same
                                // level again.
                                if (GameState.state != 9) {
                                    currentLevel++;
                                    startLevel();
                                    if (shieldPurchased) {
                                        character.ammo = 4;
                                    } else {
                                        character.ammo = 0;
                                    }
                                } else {
                                    startLevel();
                                }
                                GameState.state = 10;
                                monkey.jumpVelocity = 5.0f;
                                monkey.runVelocity = 5.0f;
                                monkey.fallVelocity = 5.0f;
                                monkey.replayPending = false;
                                monkey.nextPending = false;
                                monkey.restartPending = false;
                                break;
                            case 3:
                                // Option 3 in both states restarts currentLevel with the same
                                // velocity and flag resets as option 2.
                                startLevel();
                                GameState.state = 10;
                                monkey.jumpVelocity = 5.0f;
                                monkey.runVelocity = 5.0f;
                                monkey.fallVelocity = 5.0f;
                                monkey.replayPending = false;
                                monkey.nextPending = false;
                                monkey.restartPending = false;
                                break;
                        }
                        break;
                    case 13:
                        handleShopKey(action);
                        break;
                    case 23:
                        // Opens the shop with selection 1 for categories 0 and 1, or 2 for
                        // category 2.
                        GameState.state = 13;
                        if (monkey.category < 2) {
                            selection = 1;
                        } else {
                            selection = 2;
                        }
                        // The starting selection follows the category, matching the rule
                        // handleShopKey uses after a purchase.
                        break;
                }
                break;
        }
    }

    /**
     * Draws all game visuals to the screen based on the current game state.
     * @param g The graphics context.
     */
    public final void paint(Graphics g){
            // Clears the whole canvas to black every frame, so nothing left over from the previous
            // frame shows where monkey does not draw.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());

            // Active gameplay rendering
            if(monkey != null) {
                monkey.draw(g);
            }
    }


    /**
     * Main game loop that runs on a separate thread.
     * Handles game state updates and rendering.
     */
    public final void run() {
        // The counter and timer together produce fps; both are reset whenever a window of more
        // than 1000 ms ends.
        long fpsCounter = 0;
        long lastFpsTime = 0;

        Thread currentThread = Thread.currentThread();
        // Setting gameThread to null or to another thread ends this loop after the current frame.
        while (currentThread == gameThread) {
            long startTime = System.currentTimeMillis();

            // In MIDP, repaint only queues a paint request, so frameDuration measures queuing time
            // and not drawing time.
            repaint();

            // Calculate frame duration and adjust sleep time
            long frameDuration = System.currentTimeMillis() - startTime;
            try {
                // Sleeps off the rest of the 33 ms frame: a frame that used 3 ms sleeps 30 ms. A
                // frame that used 33 ms or more still sleeps 5 ms.
                if (frameDuration < frameDelay) {
                    Thread.sleep(frameDelay - frameDuration);
                } else {
                    Thread.sleep(5); // Minimal sleep to allow other threads to run
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop the same way a changed gameThread does.
                break;
            }

            // Calculate and update FPS counter
            fpsCounter++;
            // The window includes the sleep time, so the fps figure reflects real frame pacing.
            lastFpsTime += System.currentTimeMillis() - startTime;
            if (lastFpsTime > 1000) {
                // For example, 31 frames in 1023 ms gives 31 / 1023 * 1000, about 30.3, which the
                // long cast cuts to 30.
                fps = (long) ((double)fpsCounter / lastFpsTime * 1000.0D);
                fpsCounter = lastFpsTime = 0;
            }
        }

        // Both calls ask for a collection once the loop has stopped.
        System.gc();
        Runtime.getRuntime().gc();
    }


    /**
     * Starts playback of the specified music track if sound is enabled.
     * @param num The index of the music track to play.
     */
    public final void playTrack(int num) {
        try {
            // Asks for a garbage collection before any new Player objects are created.
            System.gc();
            if (GameState.soundOn) {
                // A player that has finished playing returns to PREFETCHED, and here it is
                // replaced by a fresh one before starting. Track 0 is handled by loopBackground.
                if (players[3] != null && players[3].getState() == Player.PREFETCHED) {
                    players[3].close();
                    players[3] = Manager.createPlayer(getClass().getResourceAsStream("/Down.mid"), "audio/midi");
                }
                if (players[1] != null && players[1].getState() == Player.PREFETCHED) {
                    players[1].close();
                    players[1] = Manager.createPlayer(getClass().getResourceAsStream("/Lavelcomp.mid"), "audio/midi");
                }
                if (players[2] != null && players[2].getState() == Player.PREFETCHED) {
                    players[2].close();
                    players[2] = Manager.createPlayer(getClass().getResourceAsStream("/Power.mid"), "audio/midi");
                }
                // realize on an already realized player returns at once. In this file playTrack is
                // called only with 2, Power.mid. Any failure, including an index outside 0 to 3,
                // is swallowed.
                players[num].realize();
                players[num].start();
            }
        } catch (Exception playTrackException) {
        }
    }

    /**
     * Plays the background music track in a loop if music is enabled.
     * @param num Not used; the background track is always played.
     */
    public final void loopBackground(int num) {
        // Does nothing while music is off; the num argument is ignored.
        try {
            if (GameState.musicOn) {
                System.gc();
                // A player still running is in STARTED, not PREFETCHED, so it is kept and start
                // has no effect on it. Only a stopped player is closed and rebuilt.
                if (players[0] != null && players[0].getState() == Player.PREFETCHED) {
                    players[0].close();
                    players[0] = Manager.createPlayer(getClass().getResourceAsStream("/Background.mid"), "audio/midi");
                }
                // A loop count of -1 repeats the track until it is stopped.
                players[0].setLoopCount(-1);
                players[0].start();
            }
        } catch (Exception loopBackgroundException) {
        }
    }

    /**
     * Stops playback of all music tracks.
     */
    public final void stopMusic() {
        try {
            // Stops the players in index order. Any exception, including one from a null entry,
            // ends the loop, and the players after that point are not stopped.
            for (int i = 0; i < players.length; i++)
                players[i].stop();
        } catch (Exception stopMusicException) {
        }
    }

    /**
     * Helper method to load an image from the application's JAR.
     * @param fileName The name of the image file.
     * @return The loaded Image object, or null if it fails.
     */
    private static Image loadImage(String fileName) {
        try {
            // The leading slash resolves the name from the JAR root. Any failure returns null
            // instead of throwing, so callers have to cope with null fields.
            return Image.createImage("/" + fileName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles pointer events for the main menu.
     * @param eventType 0=press, 1=drag, 2=release.
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     * @return always true.
     */
    private boolean handleMenuTouch(int eventType, int x, int y) {
        // Clearing selection first means only a button under the pointer can be chosen on this
        // event.
        selection = 0;

        // Check for hovering and press on menu buttons
        if (monkey.hit(monkey.xAt(0f), monkey.yAt(0.8f), this.newGameButton.getWidth() / 2,
                this.newGameButton.getHeight() / 2, x,
                y, 10.0f)) {
            selection = 1;
            monkey.playScale = 1.2f;
        }
        if (monkey.hit(monkey.xAt(0f), monkey.yAt(0.48000002f),
                this.settingsImage.getWidth() / 2, this.settingsImage.getHeight() / 2, x, y,
                10.0f)) {
            selection = 2;
            monkey.settingScale = 1.2f;
        }
        if (monkey.hit(monkey.xAt(0f), monkey.yAt(0.16000003f),
                this.helpButton.getWidth() / 2, this.helpButton.getHeight() / 2, x, y, 10.0f)) {
            selection = 3;
        }
        if (monkey.hit(monkey.xAt(0f), monkey.yAt(-0.15999997f), this.rateButton.getWidth() / 2,
                this.rateButton.getHeight() / 2, x, y, 10.0f)) {
            selection = 4;
        }
        if (monkey.hit(monkey.xAt(0f), monkey.yAt(-0.47999996f),
                this.aboutButton.getWidth() / 2, this.aboutButton.getHeight() / 2, x, y,
                10.0f)) {
            selection = 5;
        }

        // Handle release events
        if (eventType == 2) {
            switch (selection) {
                case 1: // New Game
                    // New Game opens world selection in state 4 after releasing the monkey.
                    GameState.state = 4;
                    monkey.release();
                    break;
                case 2: // Settings
                    // Settings and Help are requested through monkey flags with a 0.225 delay, not
                    // by changing the state directly.
                    monkey.settingsRequested = true;
                    selection = 1;
                    monkey.actionDelay = 0.225f;
                    break;
                case 3: // Help
                    monkey.helpRequested = true;
                    monkey.actionDelay = 0.225f;
                    break;
                case 4:
                    // The fourth button moves to state 20 without delay.
                    GameState.state = 20;
                    break;
                case 5: // Exit
                    // The fifth button ends the MIDlet.
                    midlet.notifyDestroyed();
                    break;
            }
            // Reset UI state after action
            monkey.settingScale = 1f;
            monkey.playScale = 1f;
            selection = 0;
        }
        // The result is always true, and the callers in this class ignore it.
        return true;
    }

    /**
     * Handles key events for the main menu.
     * @param action The game action corresponding to the key press.
     */
    private void handleMenuKey(int action) {
        switch (action) {
            case Canvas.UP:
                // Menu keys cycle through items 1 to 5, wrapping at both ends.
                selection--;
                if (selection <= 0) {
                    selection = 5;
                }
                break;
            case Canvas.DOWN:
                selection++;
                if (selection > 5) {
                    selection = 1;
                }
                break;
            case Canvas.FIRE:
                // FIRE carries out the same five actions as a touch release, but leaves the scales
                // unchanged.
                switch (selection) {
                    case 1:
                        GameState.state = 4;
                        monkey.release();
                        break;
                    case 2:
                        monkey.settingsRequested = true;
                        monkey.actionDelay = 0.225f;
                        selection = 1;
                        break;
                    case 3:
                        monkey.helpRequested = true;
                        monkey.actionDelay = 0.225f;
                        break;
                    case 4:
                        GameState.state = 20;
                        break;
                    case 5:
                        midlet.notifyDestroyed();
                        break;
                }
                break;
        }
    }

    /**
     * Handles key events on the shop screen.
     * @param action The game action corresponding to the key press.
     */
    private void handleShopKey(int action) {
        // Snapshots coins before any purchase, so every price test below compares against the
        // balance from before this key press.
        int availableCoins = coins;
        switch (action) {
            case Canvas.UP:
                // UP and DOWN only move among the three rows of categories 0 and 1; in category 2
                // they do nothing.
                if (monkey.category < 2) {
                    selection--;
                    if (selection <= 0) {
                        selection = 3;
                    }
                }
                return;
            case Canvas.LEFT:
                // LEFT steps the category down and starts a shop slide with a 0.125 delay, then
                // picks row 2 for category 2 and row 1 otherwise.
                if (monkey.category > 0) {
                    monkey.category--;
                    monkey.slidingBack = true;
                    monkey.actionDelay = 0.125f;
                    monkey.slideStarted = false;
                    monkey.shopSliding = true;
                    if (monkey.category > 1) {
                        selection = 2;
                    } else {
                        selection = 1;
                    }
                }
                return;
            case Canvas.RIGHT:
                // RIGHT moves only from category 0 to 1, so with these keys the category reaches 1
                // at most.
                if (monkey.category <= 0) {
                    monkey.category++;
                    monkey.slidingForward = true;
                    monkey.actionDelay = 0.125f;
                    monkey.slideStarted = false;
                    monkey.shopSliding = true;
                    if (monkey.category > 1) {
                        selection = 2;
                    } else {
                        selection = 1;
                    }
                }
                return;
            case Canvas.DOWN:
                if (monkey.category < 2) {
                    // DOWN moves one row. Going past 3 breaks out to the final selection = 1,
                    // which is how row 3 wraps to row 1.
                    selection++;
                    if (selection > 3) {
                        break;
                    }
                }
                return;
            case Canvas.FIRE:
                // Prices are 10 for the shield (which also gives 4 ammo), 10 for candy, 25 for
                // juice, 50 for cake, 10 for the next-level unlock and 100 for the world unlock.
                // monkey.showFeedback(0) is shown when the item is already owned and
                // showFeedback(1) when there are too few coins.
                switch (monkey.category) {
                    case 0:
                        switch (selection) {
                            case 1:
                                if (availableCoins >= 10) {
                                    if (!shieldPurchased) {
                                        this.coins -= 10;
                                        shieldPurchased = true;
                                        character.ammo = 4;
                                    } else {
                                        monkey.showFeedback(0);
                                    }
                                } else {
                                    monkey.showFeedback(1);
                                }
                                break;
                            case 2:
                                if (availableCoins >= 10) {
                                    if (!candyPurchased) {
                                        this.coins -= 10;
                                        candyPurchased = true;
                                    } else {
                                        monkey.showFeedback(0);
                                    }
                                } else {
                                    monkey.showFeedback(1);
                                }
                                break;
                            case 3:
                                if (availableCoins >= 25) {
                                    if (!juicePurchased) {
                                        this.coins -= 25;
                                        juicePurchased = true;
                                    } else {
                                        monkey.showFeedback(0);
                                    }
                                } else {
                                    monkey.showFeedback(1);
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (selection) {
                            case 1:
                                if (availableCoins >= 50) {
                                    if (!cakePurchased) {
                                        this.coins -= 50;
                                        cakePurchased = true;
                                    } else {
                                        monkey.showFeedback(0);
                                    }
                                } else {
                                    monkey.showFeedback(1);
                                }
                                break;
                            case 2:
                                if (availableCoins >= 10) {
                                    // Unlocks the level after the current one. For example, at
                                    // currentLevel 7 with 7 unlocked, 10 coins are spent and
                                    // unlockedLevels becomes 8. The cap keeps the value at 50 or
                                    // less.
                                    if (unlockedLevels < currentLevel + 1 && unlockedLevels < 50) {
                                        this.coins -= 10;
                                        unlockedLevels = currentLevel + 1;
                                        if (unlockedLevels > 50) {
                                            unlockedLevels = 50;
                                        }
                                    } else {
                                        monkey.showFeedback(0);
                                    }
                                } else {
                                    monkey.showFeedback(1);
                                }
                                break;
                            case 3:
                                if (availableCoins >= 100) {
                                    // The band that unlockedLevels falls in picks which entry is
                                    // set: 1 to 10 sets levelStatus[10], 11 to 20 sets [20], and
                                    // so on up to [40]. The bands do not overlap, so at most 100
                                    // coins are taken. From 41 upward nothing is charged and no
                                    // feedback is shown.
                                    if (unlockedLevels > 0 && unlockedLevels <= 10) {
                                        if (levelStatus[10] == 0) {
                                            this.coins -= 100;
                                            levelStatus[10] = 1;
                                        } else {
                                            monkey.showFeedback(0);
                                        }
                                    }
                                    if (unlockedLevels > 10 && unlockedLevels <= 20) {
                                        if (levelStatus[20] == 0) {
                                            this.coins -= 100;
                                            levelStatus[20] = 1;
                                        } else {
                                            monkey.showFeedback(0);
                                        }
                                    }
                                    if (unlockedLevels > 20 && unlockedLevels <= 30) {
                                        if (levelStatus[30] == 0) {
                                            this.coins -= 100;
                                            levelStatus[30] = 1;
                                        } else {
                                            monkey.showFeedback(0);
                                        }
                                    }
                                    if (unlockedLevels > 30 && unlockedLevels <= 40) {
                                        if (levelStatus[40] == 0) {
                                            this.coins -= 100;
                                            levelStatus[40] = 1;
                                        } else {
                                            monkey.showFeedback(0);
                                        }
                                    }
                                } else {
                                    monkey.showFeedback(1);
                                }
                                break;
                        }
                        break;
                }
                // After FIRE, category 2 keeps row 2 and the other categories fall through to row
                // 1.
                if (monkey.category == 2) {
                    selection = 2;
                    return;
                }
                break;
            // Any other action changes nothing and keeps the current row.
            default:
                return;
        }
        selection = 1;
    }


    /**
     * Scales an image to a new size.
     * @param src The source image.
     * @param scaleX The horizontal scaling factor.
     * @param scaleY The vertical scaling factor.
     * @return A new scaled Image object.
     */
    public static Image scaleImage(Image src, double scaleX, double scaleY) {
        // Nearest-neighbour scaling using only integer steps. The factors are applied and then cut
        // to ints, so a result with zero width or height makes the divisions below throw
        // ArithmeticException.
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int destWidth = (int) (scaleX * srcWidth);
        int destHeight = (int) (scaleY * srcHeight);
        int[] srcPixels = new int[srcWidth * srcHeight];
        src.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] destPixels = new int[destWidth * destHeight];
        // During a row, srcPos advances by exactly one source row width. deltaX then adds the rest
        // of the whole source rows to skip. For 4x4 scaled to 2x2, it is 4 / 2 * 4 - 4 = 4: each
        // row picks pixels 0 and 2, then jumps to pixel 8, the start of source row 2.
        int deltaX = srcHeight / destHeight * srcWidth - srcWidth;
        int deltaY = srcHeight % destHeight;
        // Each step moves xi pixels, and xr is spread across the row by the accX carry. For 2x2
        // scaled to 4x4, xi is 0 and xr is 2, so each source pixel is repeated twice.
        int xi = srcWidth / destWidth;
        int xr = srcWidth % destWidth;
        int srcPos = 0;
        int destPos = 0;
        int accY = 0;

        for (int y = destHeight; y > 0; y--) {
            int accX = 0;
            for (int x = destWidth; x > 0; x--) {
                destPixels[destPos++] = srcPixels[srcPos];
                srcPos += xi;
                accX += xr;
                if (accX >= destWidth) {
                    accX -= destWidth;
                    srcPos++;
                }
            }
            srcPos += deltaX;
            // accY carries the fraction of a row. In the 2x2 to 4x4 case, deltaX is -2 and deltaY
            // is 2, so every source row is used for two destination rows.
            accY += deltaY;
            if (accY >= destHeight) {
                accY -= destHeight;
                srcPos += srcWidth;
            }
        }
        // Passing true for alpha keeps the source's transparency in the scaled copy.
        return Image.createRGBImage(destPixels, destWidth, destHeight, true);
    }

    /**
     * Opens a URL in the device's web browser.
     * @param url The URL to open.
     */
    public final void openUrl(String url) {
        // platformRequest asks the device to handle the URL. Its boolean result and any exception,
        // such as ConnectionNotFoundException, are ignored.
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    /**
     * Rotates by an angle in degrees around the image centre and returns an image the same size.
     * Each destination pixel copies the source pixel found by rotating its offset from the centre;
     * source coordinates outside the image are clamped to the nearest edge, so the corners repeat
     * edge pixels instead of turning transparent.
     */
    public static Image rotateImage(Image image, float angle) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] srcPixels = new int[width * height];
        image.getRGB(srcPixels, 0, width, 0, 0, width, height);
        int[] destPixels = new int[width * height];
        float sinAngle = (float) Math.sin(angle * Math.PI / 180.0);
        float cosAngle = (float) Math.cos(angle * Math.PI / 180.0);
        // Sine and cosine are stored in 8.8 fixed point, scaled by 256. At 90 degrees, sinFixed is
        // 256 and cosFixed truncates to 0.
        int sinFixed = (int) (256.0f * sinAngle);
        int cosFixed = (int) (256.0f * cosAngle);
        // Offsets run from minus half the size upward. A height of 5 gives yOffset values -2 to 2.
        int yOffset = -(height >> 1);
        for (int y = 0; y < height; y++) {
            int xOffset = -(width >> 1);
            for (int x = 0; x < width; x++) {
                // The >> 8 undoes the 256 scale. An arithmetic shift rounds negative values toward
                // minus infinity, so -128 >> 8 gives -1, not 0.
                int newX = ((xOffset * cosFixed) + (yOffset * sinFixed)) >> 8;
                int newY = ((-xOffset * sinFixed) + (yOffset * cosFixed)) >> 8;
                newX += (width >> 1);
                newY += (height >> 1);
                if (newX < 0) {
                    newX = 0;
                }
                if (newY < 0) {
                    newY = 0;
                }
                if (newX > width - 1) {
                    newX = width - 1;
                }
                if (newY > height - 1) {
                    newY = height - 1;
                }
                // The destination and source arrays share the same row width, so one index formula
                // serves both.
                destPixels[x + (y * width)] = srcPixels[newX + (newY * width)];
                xOffset++;
            }
            yOffset++;
        }
        // As in scaleImage, alpha is kept when the new image is built.
        return Image.createRGBImage(destPixels, width, height, true);
    }

    /**
     * Handles the soft keys on the exit and quit prompts; only the left soft key acts.
     */
    private void handleLeftSoftKey(int keyCode, int action) {
        // Only the left soft key code -7 does anything here. In state 19 it moves to state 18; in
        // state 24 it ends the MIDlet. The second check sees the state that the first check may
        // have changed, and 18 does not match it.
        if (keyCode == -7) {
            if (GameState.state == 19) {
                GameState.state = 18;
            }
            if (GameState.state == 24) {
                midlet.notifyDestroyed();
            }
        }
    }
}
