import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player: a monkey at a fixed place on the screen that climbs while jumpHeld and falls
 * otherwise, throws bananas and uses the shop's items.
 */
final class Character {

    // Frames an item keeps working, counted in the monkey's itemFrames: 5 s at 30 frames a second
    static final int ITEM_FRAMES = 150;

    private final GameCanvas canvas;

    // Centre on the screen and half sizes of the hit box
    float x;
    float y;
    final float halfW;
    final float halfH;

    // Positive is downwards
    public float verticalSpeed;
    public boolean jumpHeld;
    public boolean locked;

    public int ammo;
    public boolean throwing;
    public float launchSpeed;
    // The thrown banana's place on the screen; bananaX is -1 while none flies
    float bananaX = -1f;
    float bananaY;

    public boolean useCandy;
    public boolean useJuice;
    public boolean useCake;

    Character(GameCanvas canvas) {
        this.canvas = canvas;
        halfW = canvas.playerImage.getWidth() / 2f;
        halfH = canvas.playerImage.getHeight() / 2f;
    }

    /**
     * Puts the monkey at (x, y), at rest, with no item at work; the ammo stays.
     */
    void spawn(float x, float y) {
        this.x = x;
        this.y = y;
        verticalSpeed = 0f;
        jumpHeld = false;
        locked = false;
        throwing = false;
        bananaX = -1f;
        useCandy = false;
        useJuice = false;
        useCake = false;
    }

    /**
     * Advances one frame: the climb or fall, the thrown banana and the items.
     */
    void update() {
        Monkey monkey = canvas.monkey;
        if (jumpHeld && !locked) {
            verticalSpeed -= monkey.jumpVelocity * 0.1f;
        } else {
            verticalSpeed += monkey.fallVelocity * 0.1f;
        }
        verticalSpeed = Math.max(-canvas.jumpSpeed, Math.min(canvas.maxSpeed, verticalSpeed));
        y += verticalSpeed;
        if (y < halfH || y > GameState.screenHeight - halfH) {
            y = Math.max(halfH, Math.min(GameState.screenHeight - halfH, y));
            verticalSpeed = 0f;
        }

        if (throwing) {
            if (bananaX < 0f) {
                bananaX = x;
                bananaY = y;
            }
            // Measured against the screen, so the banana runs ahead of the scroll.
            bananaX += launchSpeed;
            for (int i = 0; i < GameState.obstacleCount; i++) {
                if (canvas.obstacles[i].overlaps(canvas.scrollX + bananaX, bananaY, 6f, 6f)) {
                    canvas.obstacles[i].active = false;
                    throwing = false;
                    break;
                }
            }
            if (bananaX > GameState.screenWidth) {
                throwing = false;
            }
            if (!throwing) {
                bananaX = -1f;
            }
        }

        if (useCandy || useJuice) {
            monkey.itemFrames++;
            if (monkey.itemFrames >= ITEM_FRAMES) {
                useCandy = false;
                useJuice = false;
            }
        }
        if (useCake) {
            canvas.lives++;
            useCake = false;
        }
    }

    void draw(Graphics g) {
        Image img = useCandy ? canvas.playerTransImages[0] : canvas.playerRunImages[0];
        g.drawImage(img, (int) x, (int) y, Graphics.HCENTER | Graphics.VCENTER);
        if (throwing) {
            g.drawImage(canvas.thrownBananaImages[0], (int) bananaX, (int) bananaY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
