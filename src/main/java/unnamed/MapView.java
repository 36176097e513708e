package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import main.Game;
import main.GameMidlet;

// draws the area of GameState and what stands on it; the camera follows the own avatar.
// World positions are unscaled pixels; on screen x * Metrics.scale - cameraX.
public final class MapView {
    public int cameraX;
    public int cameraY;

    // city map n (city type n - 1): a new area holding only the own avatar
    public void load(int n) {
        GameState.mapId = n - 1;
        try {
            InputStream in = GameState.openMap(n);
            GameState.tiles = new short[GameState.mapWidth * GameState.mapHeight];
            for (int i = 0; i < GameState.tiles.length; ++i) {
                GameState.tiles[i] = (short) in.read();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GameState.tileset = null;
        GameState.backgroundColor = 0x204018;
        GameState.pointsOfInterest = null;
        GameState.paths = null;
        GameState.listeners = null;
        GameState.focused = null;
        GameState.entities.removeAllElements();
        GameState.effects.removeAllElements();
        CityMapScreen.overlays.removeAllElements();
        GameMidlet.player.placeAt(GameMidlet.player.left, GameMidlet.player.top);
        GameState.addPlayer(GameMidlet.player);
        rebuild();
    }

    // after the tiles or the tile image changed; without a tile image the tiles of "ct"
    public void rebuild() {
        int ts = GameState.tileSize * Metrics.scale;
        CityMapScreen.mapLayer = GameState.tileset != null ? new Sprite(GameState.tileset, ts, ts) : Sprite.load("ct", ts, ts);
        updateCamera();
    }

    public void update() {
        City me = GameMidlet.player;
        City near = null;
        int best = 40 * 40;
        for (int i = GameState.entities.size() - 1; i >= 0; --i) {
            Widget w = (Widget) GameState.entities.elementAt(i);
            if (w != me) {
                w.update();
                int dx = w.left - me.left;
                int dy = w.top - me.top;
                if (w.state == 0 && dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    near = (City) w;
                }
            }
        }
        for (int i = GameState.effects.size() - 1; i >= 0; --i) {
            ((Widget) GameState.effects.elementAt(i)).update();
        }
        if (Game.inputMode == 0) {
            GameState.focused = near;
            if (near != null) {
                CityMapScreen.selectedCity = near;
            }
        }
        if (Game.pointerPressed && Game.dialog == null && !Game.popupMenu.visible) {
            Game.pointerPressed = false;
            tap((Game.pointerX + cameraX) / Metrics.scale, (Game.pointerY + cameraY) / Metrics.scale);
        }
        GameState.drawList.removeAllElements();
        for (int i = 0; i < GameState.entities.size(); ++i) {
            GameState.drawList.addElement(GameState.entities.elementAt(i));
        }
        GameState.sort(GameState.drawList);
    }

    // a tap on a player runs the focus command for it; elsewhere the avatar walks there
    private void tap(int x, int y) {
        City me = GameMidlet.player;
        for (int i = 0; i < GameState.entities.size(); ++i) {
            Widget w = (Widget) GameState.entities.elementAt(i);
            if (w.state == 0 && w != me && Math.abs(x - w.left) < 10 && y > w.top - 32 && y < w.top + 4) {
                CityMapScreen.selectedCity = (City) w;
                GameState.focusCommand.execute();
                return;
            }
        }
        if (walkable(x, y)) {
            int ts = GameState.tileSize;
            me.facing = x < me.left ? NamedEntity.oppositeFacing : 0;
            CityMapScreen.setPosition(x / ts * ts + ts / 2, y / ts * ts + ts / 2, me.facing);
        }
    }

    // inside the area and not water (2), wall (4) or tree (6)
    public boolean walkable(int x, int y) {
        int ts = GameState.tileSize;
        if (x < 0 || y < 0 || x >= GameState.mapWidth * ts || y >= GameState.mapHeight * ts) {
            return false;
        }
        int t = GameState.tiles[y / ts * GameState.mapWidth + x / ts];
        return t != 2 && t != 4 && t != 6;
    }

    public void updateCamera() {
        int s = Metrics.scale;
        int size = GameState.tileSize * s;
        int view = Game.screenHeight - Game.barHeight;
        cameraX = clamp(GameMidlet.player.left * s - Game.screenWidth / 2, GameState.mapWidth * size, Game.screenWidth);
        cameraY = clamp(GameMidlet.player.top * s - view / 2, GameState.mapHeight * size, view);
    }

    // a map smaller than the view is centred
    private static int clamp(int c, int size, int view) {
        if (size <= view) {
            return (size - view) / 2;
        }
        return c < 0 ? 0 : c > size - view ? size - view : c;
    }

    public int screenX(int x) {
        return x * Metrics.scale - cameraX;
    }

    public int screenY(int y) {
        return y * Metrics.scale - cameraY;
    }

    public void paint(Graphics g) {
        g.setColor(GameState.backgroundColor);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        int ts = GameState.tileSize * Metrics.scale;
        int w = GameState.mapWidth;
        int c0 = Math.max(0, cameraX / ts);
        int r0 = Math.max(0, cameraY / ts);
        int c1 = Math.min(w, (cameraX + Game.screenWidth) / ts + 1);
        int r1 = Math.min(GameState.mapHeight, (cameraY + Game.screenHeight) / ts + 1);
        for (int r = r0; r < r1; ++r) {
            for (int c = c0; c < c1; ++c) {
                CityMapScreen.mapLayer.drawFrame(GameState.tiles[r * w + c], c * ts - cameraX, r * ts - cameraY, 0, 20, g);
            }
        }
        if (GameState.listeners != null) {
            for (int i = 0; i < GameState.listeners.size(); ++i) {
                ((MapEvent) GameState.listeners.elementAt(i)).paint(g);
            }
        }
        for (int i = 0; i < GameState.drawList.size(); ++i) {
            ((Widget) GameState.drawList.elementAt(i)).paint(g);
        }
        for (int i = 0; i < GameState.effects.size(); ++i) {
            ((Widget) GameState.effects.elementAt(i)).paint(g);
        }
    }

    // names, bubbles and the names of the places
    public void paintTop(Graphics g) {
        for (int i = 0; i < GameState.drawList.size(); ++i) {
            Object o = GameState.drawList.elementAt(i);
            if (o instanceof NamedEntity) {
                ((NamedEntity) o).paintTop(g);
            }
        }
        if (GameState.pointsOfInterest != null) {
            int ts = GameState.tileSize;
            for (int i = 0; i < GameState.pointsOfInterest.size(); ++i) {
                MapPoint p = (MapPoint) GameState.pointsOfInterest.elementAt(i);
                Game.smallFont.drawString(g, p.name, screenX(p.col * ts + ts / 2), screenY(p.row * ts) - Metrics.fontHeight, 2);
            }
        }
    }
}
