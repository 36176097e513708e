/*
 * Loads a map's tile grid into the shared GameState fields, updates and sorts the entities each
 * frame, turns taps into focus or a walk, keeps the camera on the player and paints tiles, objects
 * and labels. load clears all per-map state and ends with rebuild, which creates the tile sprite
 * and places the camera. setMap prepares the 24-pixel farm map; farmStep then reacts to the tile
 * the player stands on while mapId is 24. update refills and sorts GameState.drawList, which paint
 * and paintTop read, so update must run before them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Game;
import main.GameMidlet;

// draws the area of GameState and what stands on it; the camera follows the own avatar.
// World positions are unscaled pixels; on screen x * Metrics.scale - cameraX.
public final class MapView {
    public int cameraX;
    public int cameraY;

    /**
     * Tile index the player stood on at the last farmStep call. The value -1 makes the next call
     * react even on the same tile; setMap resets it.
     */
    private int lastTile = -1;

    public void load(int map) {
        load(null, map, false);
    }

    /**
     * With keepTiles, the tiles already in GameState.tiles are kept and only their marker codes
     * are rewritten by readMarkers. Without it, the map stream is read fresh, one byte per tile,
     * on a 16-pixel grid.
     */
    public void load(Image tileset, int map, boolean keepTiles) {
        GameState.mapId = map - 1;
        if (keepTiles) {
            readMarkers();
        } else {
            GameState.tileSize = 16;
            GameState.tileset = tileset;
            try {
                InputStream in = GameState.openMap(map);
                GameState.tiles = new short[GameState.mapWidth * GameState.mapHeight];
                for (int i = 0; i < GameState.tiles.length; ++i) {
                    GameState.tiles[i] = (short) in.read();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            GameMidlet.player.placeAt(GameMidlet.player.left, GameMidlet.player.top);
        }
        // attributes is sized from tiles, so it starts all zero after every load; farmStep indexes
        // it by the player's tile.
        GameState.attributes = new short[GameState.tiles.length];
        GameState.objects.removeAllElements();
        GameState.backgroundColor = 0x204018;
        GameState.pointsOfInterest = null;
        GameState.paths = null;
        GameState.listeners = null;
        GameState.focused = null;
        GameState.entities.removeAllElements();
        GameState.effects.removeAllElements();
        CityMapScreen.overlays.removeAllElements();
        // The clears above empty entities, so the player is added again here.
        GameState.addPlayer(GameMidlet.player);
        if (keepTiles) {
            // This runs after readMarkers placed the player at the entrance. It moves the player
            // 24 pixels left for each column that barnWidth exceeds baseColumns; a difference of 2
            // gives 48 pixels.
            GameMidlet.player.left -= (FarmScene.barnWidth - BarnLayout.baseColumns) * 24;
        }
        rebuild();
    }

    public void rebuild() {
        int ts = GameState.tileSize * Metrics.scale;
        // Frames are the scaled tile size, so tileSize 16 at scale 2 gives 32-pixel frames.
        // Without a tileset, the "ct" image is loaded.
        CityMapScreen.mapLayer = GameState.tileset != null ? new Sprite(GameState.tileset, ts, ts) : Sprite.load("ct", ts, ts);
        updateCamera();
    }

    public void update() {
        City me = GameMidlet.player;
        Widget near = null;
        // Squared 40-pixel radius: only closer entities can be picked, and comparing squares needs
        // no square root.
        int best = 40 * 40;
        // The test is strictly less, so on a tie the entity with the higher index, met first, is
        // kept.
        for (int i = GameState.entities.size() - 1; i >= 0; --i) {
            Widget w = (Widget) GameState.entities.elementAt(i);
            if (w != me) {
                w.update();
                int dx = w.left - me.left;
                int dy = w.top - me.top;
                if ((w.state == 0 || w.state == 3) && dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    near = w;
                }
            }
        }
        for (int i = GameState.effects.size() - 1; i >= 0; --i) {
            ((Widget) GameState.effects.elementAt(i)).update();
        }
        if (Game.inputMode == 0) {
            GameState.focused = near;
            if (near instanceof City) {
                CityMapScreen.selectedCity = (City) near;
            }
        }
        if (GameState.mapId == 24) {
            farmStep(me);
        }
        // A tap is used only when no dialog or popup is open, and it is cleared so it acts once.
        // Pointer 100 with cameraX 60 at scale 2 gives world x 80.
        if (Game.pointerPressed && Game.dialog == null && !Game.popupMenu.visible) {
            Game.pointerPressed = false;
            tap((Game.pointerX + cameraX) / Metrics.scale, (Game.pointerY + cameraY) / Metrics.scale);
        }
        GameState.drawList.removeAllElements();
        for (int i = 0; i < GameState.entities.size(); ++i) {
            GameState.drawList.addElement(GameState.entities.elementAt(i));
        }
        for (int i = 0; i < GameState.objects.size(); ++i) {
            GameState.drawList.addElement(GameState.objects.elementAt(i));
        }
        GameState.sort(GameState.drawList);
    }

    private void farmStep(City me) {
        // farmStep only acts when the player enters a new tile, so standing on a slot collects it
        // once.
        int t = GameState.tileIndexAt(me.left, me.top);
        if (t == lastTile) {
            return;
        }
        lastTile = t;
        int attr = GameState.attributes[t];
        // Attribute 87 uses harvestSlotsA with kind 1, and 86 uses harvestSlotsB with kind 2.
        // Every slot whose point lies in this tile is collected.
        if (attr == 86 || attr == 87) {
            Vector spots = attr == 87 ? FarmScene.harvestSlotsA : FarmScene.harvestSlotsB;
            for (int i = 0; i < spots.size(); ++i) {
                if (GameState.tileIndexAt(((GridPoint) spots.elementAt(i)).x, ((GridPoint) spots.elementAt(i)).y) == t) {
                    FarmScene.getInstance().collectFromSlot(attr == 87 ? 1 : 2, i, spots);
                }
            }
        } else if (t == GameState.tileIndexAt(FarmScene.exitTile.x, FarmScene.exitTile.y)) {
            FarmScene.confirmLeave();
        }
    }

    /**
     * The map stream is read only to find marker 201, the entrance, and 202, the exit, each stored
     * as its tile centre. Index 27 on a map 10 wide gives (180, 60). GameState.tiles is not filled
     * here, and entranceTile must be set before the player is placed.
     */
    public void setMap(int map) {
        GameState.mapId = map - 1;
        GameState.tileSize = 24;
        lastTile = -1;
        FarmScene.loadImages();
        Resources.openPack(Strings.farmImagePack);
        GameState.tileset = Resources.getImage("ft");
        GameData.sheets = new Image[] {Resources.getImage("crops")};
        Resources.closePack();
        try {
            InputStream in = GameState.openMap(map);
            for (int i = 0; i < GameState.mapWidth * GameState.mapHeight; ++i) {
                int t = in.read();
                if (t == 201 || t == 202) {
                    GridPoint p = new GridPoint(i % GameState.mapWidth * 24 + 12, i / GameState.mapWidth * 24 + 12);
                    if (t == 201) {
                        FarmScene.entranceTile = p;
                    } else {
                        FarmScene.exitTile = p;
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GameMidlet.player.placeAt(FarmScene.entranceTile.x, FarmScene.entranceTile.y);
    }

    /**
     * Tile codes 200 to 205 are markers. 200 becomes tile 33 and records a slot grid cell, in
     * order. 203 becomes tile 0 and the other codes become tile 1. Only the first of each other
     * marker is kept, as its tile-centre pixel. Marker 201 must exist, since the player is placed
     * on it.
     */
    private void readMarkers() {
        int w = GameState.mapWidth;
        int blocks = 0;
        GridPoint[] found = new GridPoint[6];
        for (int i = 0; i < GameState.tiles.length; ++i) {
            int t = GameState.tiles[i] - 200;
            if (t >= 0 && t < 6) {
                GameState.tiles[i] = (short) (t == 0 ? 33 : t == 3 ? 0 : 1);
                if (t == 0) {
                    FarmScene.getInstance().slotPositions[blocks++] = new GridPoint(i % w, i / w);
                } else if (found[t] == null) {
                    found[t] = new GridPoint(i % w * 24 + 12, i / w * 24 + 12);
                }
            }
        }
        FarmScene.entranceTile = found[1];
        FarmScene.exitTile = found[2];
        FarmScene.playerTile = found[3];
        CoopLayout.origin = found[4];
        BarnLayout.origin = found[5];
        GameMidlet.player.placeAt(found[1].x, found[1].y);
    }

    /**
     * The hit box reaches 10 pixels either side and from 32 above to 4 below the entity's top, and
     * the first match in entity order wins.
     */
    private void tap(int x, int y) {
        City me = GameMidlet.player;
        for (int i = 0; i < GameState.entities.size(); ++i) {
            Widget w = (Widget) GameState.entities.elementAt(i);
            if ((w.state == 0 || w.state == 3) && w != me && Math.abs(x - w.left) < 10 && y > w.top - 32 && y < w.top + 4) {
                GameState.focused = w;
                if (w.state == 0) {
                    CityMapScreen.selectedCity = (City) w;
                }
                GameState.focusCommand.execute();
                return;
            }
        }
        if (walkable(x, y)) {
            int ts = GameState.tileSize;
            // The target is the centre of the tapped tile: with tileSize 16, x 37 gives 37/16*16+8
            // = 40.
            me.facing = x < me.left ? NamedEntity.oppositeFacing : 0;
            CityMapScreen.setPosition(x / ts * ts + ts / 2, y / ts * ts + ts / 2, me.facing);
        }
    }

    /**
     * Positions outside the map are never walkable, and tile codes 2, 4 and 6 block movement.
     */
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
        // The vertical view excludes the bar, so the player is centred in the area above it.
        int view = Game.screenHeight - Game.barHeight;
        cameraX = clamp(GameMidlet.player.left * s - Game.screenWidth / 2, GameState.mapWidth * size, Game.screenWidth);
        cameraY = clamp(GameMidlet.player.top * s - view / 2, GameState.mapHeight * size, view);
    }

    /**
     * If the map fits in the view, the result is zero or negative, which centres it: size 200 and
     * view 240 give -20. Otherwise the camera stays within 0 to size-view.
     */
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
        paintGround(g);
        paintObjects(g);
    }

    public void paintGround(Graphics g) {
        g.setColor(GameState.backgroundColor);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        int ts = GameState.tileSize * Metrics.scale;
        int w = GameState.mapWidth;
        // Only visible tiles are drawn. The +1 covers a partly shown tile, and both ends are
        // capped at the map size: ts 32, cameraX 50 and width 240 draw columns 1 to 9.
        int c0 = Math.max(0, cameraX / ts);
        int r0 = Math.max(0, cameraY / ts);
        int c1 = Math.min(w, (cameraX + Game.screenWidth) / ts + 1);
        int r1 = Math.min(GameState.mapHeight, (cameraY + Game.screenHeight) / ts + 1);
        for (int r = r0; r < r1; ++r) {
            for (int c = c0; c < c1; ++c) {
                // The tile value is used as the sprite frame index.
                CityMapScreen.mapLayer.drawFrame(GameState.tiles[r * w + c], c * ts - cameraX, r * ts - cameraY, 0, Graphics.TOP | Graphics.LEFT, g);
            }
        }
    }

    /**
     * Order sets layering: listeners first, then the sorted drawList, then effects on top.
     */
    public void paintObjects(Graphics g) {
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
                // Each label is drawn one font height above its tile's top edge, at the tile's
                // horizontal centre.
                Game.smallFont.drawString(g, p.name, screenX(p.col * ts + ts / 2), screenY(p.row * ts) - Metrics.fontHeight, 2);
            }
        }
    }
}
