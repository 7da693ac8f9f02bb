import javax.microedition.lcdui.Image;

/**
 * A banana (type 0, 1 coin) or a laddu (type 1, 5 coins) in the level; taking it makes it
 * inactive.
 */
final class Collectible extends Obstacle {

    Collectible(GameCanvas canvas) {
        super(canvas);
    }

    int value() {
        return type == 1 ? 5 : 1;
    }

    Image image() {
        return canvas.collectibleImages[type];
    }
}
