/*
 * Draws a scrolling tile map with named points and moves a selection between them. setup must be
 * called before use. tick handles taps and arrow keys, and its hit tests reuse the camera offset
 * computed in the last paint. paint recenters the camera on the selected point, draws the visible
 * tiles, and outlines the selection. Commands go to the listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// the world map: tiles from the map bytes, the cities with their names; arrows or taps move the cursor between cities
public final class WorldMapScreen extends BaseScreen {
    public static WorldMapScreen instance;
    public static boolean active;
    public MapPointListener listener;
    public Vector points;
    private Sprite tiles;
    private byte[] layout;
    private int width;
    private int tileSize;
    private int frames;
    private int camX;
    private int camY;

    public static WorldMapScreen getInstance() {
        if (instance == null) {
            instance = new WorldMapScreen();
        }
        return instance;
    }

    public final void setup(Sprite tiles, byte[] layout, Vector points, byte width, int tileSize, Command select) {
        this.tiles = tiles;
        this.layout = layout;
        this.points = points;
        this.width = width;
        this.tileSize = tileSize;
        // Counts the frames in the tile sheet; a 64x32 image with 16x16 frames gives 4 * 2 = 8.
        this.frames = tiles.image.getWidth() / tiles.frameWidth * (tiles.image.getHeight() / tiles.frameHeight);
        this.middleCommand = select;
        this.leftCommand = null;
        this.rightCommand = new Command(Strings.back, 1);
    }

    public final void onEnter() {
        // Resets a selection left out of range after points was replaced by a shorter list; points
        // must not be empty, since paint reads the selected point.
        if (selectedIndex >= points.size()) {
            selectedIndex = 0;
        }
        super.onEnter();
    }

    public final void onCommand(int id, int arg) {
        listener.onCommand(id, arg);
    }

    public final void tick() {
        int ts = tileSize;
        if (Game.pointerPressed) {
            for (int i = 0; i < points.size(); ++i) {
                MapPoint p = (MapPoint) points.elementAt(i);
                // Each hit box is 2 tiles square and starts half a tile above and left of the
                // point's tile, so it reaches half a tile past each side.
                if (Game.isPointerIn(p.col * ts - camX - ts / 2, p.row * ts - camY - ts / 2, 2 * ts, 2 * ts)) {
                    Game.pointerPressed = false;
                    // A tap on the already selected point runs the middle command; a tap on
                    // another point only selects it.
                    if (i == selectedIndex) {
                        middleCommand.execute();
                    } else {
                        selectedIndex = i;
                    }
                    break;
                }
            }
        }
        // Keys 4, 6, 2 and 8 are left, right, up and down; when both a horizontal and a vertical
        // key are held, horizontal wins.
        int dx = Game.isKeyPressed(4) ? -1 : Game.isKeyPressed(6) ? 1 : 0;
        int dy = Game.isKeyPressed(2) ? -1 : Game.isKeyPressed(8) ? 1 : 0;
        if (dx != 0) {
            dy = 0;
        }
        if (dx != 0 || dy != 0) {
            MapPoint cur = (MapPoint) points.elementAt(selectedIndex);
            int best = 1 << 30;
            for (int i = 0; i < points.size(); ++i) {
                MapPoint p = (MapPoint) points.elementAt(i);
                int ddx = p.col - cur.col;
                int ddy = p.row - cur.row;
                int along = ddx * dx + ddy * dy;
                // The score is the distance ahead plus twice the sideways offset, and only points
                // strictly ahead count. From (5,5) going right, (7,5) scores 2 and (6,8) scores 1
                // + 6 = 7, so (7,5) is chosen. With no point ahead, the selection stays where it
                // is.
                int score = along + 2 * Math.abs(ddx * dy + ddy * dx);
                if (along > 0 && score < best) {
                    best = score;
                    selectedIndex = i;
                }
            }
        }
        super.tick();
    }

    public final void paint(Graphics g) {
        int ts = tileSize;
        int viewH = Game.screenHeight - Game.barHeight;
        MapPoint sel = (MapPoint) points.elementAt(selectedIndex);
        // Centers the selected tile and clamps to the map edges; when the map is narrower than the
        // screen, the outer max gives 0.
        camX = Math.max(0, Math.min(sel.col * ts + ts / 2 - Game.screenWidth / 2, width * ts - Game.screenWidth));
        camY = Math.max(0, Math.min(sel.row * ts + ts / 2 - viewH / 2, layout.length / width * ts - viewH));
        Game.resetClip(g);
        g.setColor(0x1c3a5a);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        // layout.length / width is the row count; drawing stops at the map edge or just past the
        // view.
        for (int row = camY / ts; row <= (camY + viewH) / ts && row < layout.length / width; ++row) {
            for (int col = camX / ts; col <= (camX + Game.screenWidth) / ts && col < width; ++col) {
                // Tile bytes are ASCII digits, so '3' gives frame 3; a value outside 0..frames-1
                // falls back to frame 0.
                int f = layout[row * width + col] - '0';
                tiles.drawFrame(f < 0 || f >= frames ? 0 : f, col * ts - camX, row * ts - camY, 0, Graphics.TOP | Graphics.LEFT, g);
            }
        }
        for (int i = 0; i < points.size(); ++i) {
            MapPoint p = (MapPoint) points.elementAt(i);
            int x = p.col * ts - camX;
            int y = p.row * ts - camY;
            if (i == selectedIndex) {
                g.setColor(0xffd040);
                // Two nested rectangles form a 2-pixel outline around the selected tile.
                g.drawRect(x - 2, y - 2, ts + 3, ts + 3);
                g.drawRect(x - 1, y - 1, ts + 1, ts + 1);
            }
            // Names are drawn at the tile's horizontal middle, just below the tile.
            Game.smallFont.drawString(g, p.name, x + ts / 2, y + ts, 2);
        }
        Game.font.drawString(g, sel.name, Game.centerX, 2, 2);
        super.paint(g);
    }
}
