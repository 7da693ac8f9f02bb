import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One obstacle of the level: its centre (x, y) in level coordinates, its hit box and its type,
 * an index into obstacleImages[0]; type 10 is the standing stone hanging from the top.
 */
class Obstacle {

    final GameCanvas canvas;
    float x;
    float y;
    float w;
    float h;
    int type;
    boolean active;

    Obstacle(GameCanvas canvas) {
        this.canvas = canvas;
    }

    final void place(float x, float y, float w, float h, int type) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.type = type;
        active = true;
    }

    /**
     * True when a box centred on (cx, cy) with the given half sizes meets this one.
     */
    final boolean overlaps(float cx, float cy, float halfW, float halfH) {
        return active && Math.abs(cx - x) < halfW + w / 2 && Math.abs(cy - y) < halfH + h / 2;
    }

    Image image() {
        if (type == 3) {
            return canvas.monkey.roundStone();
        }
        return canvas.obstacleImages[0][type == 10 ? 4 : type];
    }

    /**
     * Draws the piece where the scroll puts it on the screen.
     */
    final void draw(Graphics g) {
        Image img = image();
        int sx = (int) (x - canvas.scrollX);
        if (!active || sx < -img.getWidth() || sx > GameState.screenWidth + img.getWidth()) {
            return;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                type == 10 ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE, sx, (int) y,
                Graphics.HCENTER | Graphics.VCENTER);
    }
}
