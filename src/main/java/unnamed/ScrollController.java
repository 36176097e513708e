/*
 * Keeps scroll offsets and a selected cell for a grid of equal cells, driven once per frame
 * through update. setup must run first: it derives the row and column counts and the largest
 * scroll on each axis, and resets the selection. Keys move the selection with wraparound and then
 * center it. Touch drags move the offsets directly, at half speed past either end, and a quick
 * release leaves a velocity that settle decays each frame. The scroll offsets and anchors are
 * static, so every instance shares them.
 */
package unnamed;

import main.Game;

public final class ScrollController {
    public int paddingLeft;
    public int paddingTop;
    public int maxScrollY;
    private int contentWidth;
    public int viewHeight;
    public int viewWidth;
    private int columnCount;
    private int rowCount;
    private int cellWidth;
    private int cellHeight;
    private int originX;
    public int originY;
    private int itemCount;
    public int paddingRight;
    public int paddingBottom;
    public int maxScrollX;
    /**
     * The anchors hold the resting offset that a new drag starts from; scrollX and scrollY are the
     * offsets used this frame.
     */
    public static int anchorScrollY;
    public static int scrollY;
    public static int anchorScrollX;
    public static int scrollX;
    private int selected;
    public boolean enabled = false;
    private long pressTime;
    private long tick = 0L;
    private boolean moved;
    private int pressScrollY = 0;
    private int pressScrollX = 0;
    public int velocityY;
    public int velocityX;
    private int lastPointerY;
    private int lastPointerX;
    public boolean dragging = false;
    private boolean previewed = false;
    private long sampleTick = 0L;

    public final void setup(int originX, int originY, int cellWidth, int cellHeight, int contentWidth, int contentHeight, int viewWidth, int viewHeight, int itemCount) {
        this.originX = originX;
        this.originY = originY;
        // Integer division drops partial rows: content 250 high with 60-high cells gives 4 rows.
        this.rowCount = contentHeight / cellHeight;
        this.columnCount = contentWidth / cellWidth;
        this.itemCount = itemCount;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.contentWidth = contentWidth;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.selected = 0;
        scrollY = 0;
        anchorScrollY = 0;
        // Clamped at zero so that content smaller than the view never scrolls: content 200 high in
        // a 300 view gives 0.
        this.maxScrollY = contentHeight - this.viewHeight;
        if (this.maxScrollY < 0) {
            this.maxScrollY = 0;
        }

        scrollX = 0;
        anchorScrollX = 0;
        this.maxScrollX = contentWidth - this.viewWidth;
        if (this.maxScrollX < 0) {
            this.maxScrollX = 0;
        }

        this.enabled = true;
        this.tick = 0L;
    }

    public final void select(int index) {
        this.selected = index;
        this.scrollToSelection();
    }

    public final void update() {
        ++this.tick;
        if (!this.dragging) {
            this.settle();
        }
        if (!Game.popupMenu.visible && Game.dialog == null) {
            this.moved = false;
            // Keys 8 and 2 step the selection by a whole row, and keys 6 and 4 by one item. Each
            // wraps around to the other end of the list.
            if (Game.keys[8]) {
                this.selected += this.columnCount;
                if (this.selected >= this.itemCount) {
                    this.selected = 0;
                }
            } else if (Game.keys[2]) {
                this.selected -= this.columnCount;
                if (this.selected < 0) {
                    this.selected = this.itemCount - 1;
                }
            } else if (Game.keys[6]) {
                ++this.selected;
                if (this.selected >= this.itemCount) {
                    this.selected = 0;
                }
            } else if (Game.keys[4]) {
                --this.selected;
                if (this.selected < 0) {
                    this.selected = this.itemCount - 1;
                }
            }

            if (Game.keys[4] || Game.keys[6] || Game.keys[8] || Game.keys[2]) {
                this.moved = true;
                Game.currentScreen.select(this.selected, true);
                // The keys are cleared after use, so one press moves the selection only once.
                Game.keys[4] = false;
                Game.keys[6] = false;
                Game.keys[8] = false;
                Game.keys[2] = false;
            }

            if (Game.touchScreen) {
                if (Game.pointerPressed && Game.isPointerIn(this.originX, this.originY, this.contentWidth, this.viewHeight)) {
                    Game.pointerPressed = false;
                    this.pressTime = System.currentTimeMillis();
                    // The current anchors are saved; drag offsets are added to these saved values
                    // while the pointer stays down.
                    this.pressScrollY = anchorScrollY;
                    this.pressScrollX = anchorScrollX;
                    this.dragging = true;
                    this.velocityY = 0;
                    this.velocityX = 0;
                }

                // time since the press, in hundredths of a second
                long elapsed = (System.currentTimeMillis() - this.pressTime) / 10L;
                if (this.dragging) {
                    int dy = Game.dragY();
                    int dx = Game.dragX();
                    if (Game.pointerDragged) {
                        // The pointer is sampled only every third frame, and the release velocity
                        // is measured against this sample.
                        if (Game.frameCount % 3 == 0) {
                            this.lastPointerY = Game.pointerY;
                            this.lastPointerX = Game.pointerX;
                            this.sampleTick = this.tick;
                        }

                        this.velocityY = 0;
                        this.velocityX = 0;
                        scrollY = this.pressScrollY + dy;
                        scrollX = this.pressScrollX + dx;
                        // Past either end the drag moves at half speed: with pressScrollY 0 and dy
                        // -40, scrollY becomes -20 instead of -40.
                        if (scrollY < 0 || scrollY > this.maxScrollY) {
                            scrollY = this.pressScrollY + dy / 2;
                        }

                        if (scrollX < 0 || scrollX > this.maxScrollX) {
                            scrollX = this.pressScrollX + dx / 2;
                        }

                        anchorScrollY = scrollY;
                        anchorScrollX = scrollX;
                        // During the first 0.2 s of a press, the cell under the pointer is picked
                        // and previewed. Its index is the row, (scrollY + pointerY - originY) /
                        // cellHeight, times columnCount, plus the column when there is more than
                        // one column.
                        if (elapsed < 20L) {
                            this.selected = (scrollY + Game.pointerY - this.originY) / this.cellHeight * this.columnCount;
                            if (this.columnCount > 1) {
                                this.selected += (scrollX + Game.pointerX - this.originX) / this.cellWidth;
                            }

                            if (this.selected < 0) {
                                this.selected = 0;
                            }

                            if (this.selected >= this.rowCount * this.columnCount) {
                                this.selected = this.rowCount * this.columnCount - 1;
                            }

                            // The inventory grid gets one preview per press; other screens get it
                            // every frame.
                            if (!this.previewed || Game.currentScreen != InventoryGridScreen.instance) {
                                Game.currentScreen.select(this.selected, false);
                            }

                            this.previewed = true;
                        }

                        // Movement under 20 scaled pixels counts as a tap, and anything further
                        // marks the screen as dragging.
                        if (MathUtil.abs(dy) < 20 * Metrics.scale && MathUtil.abs(dx) < 20 * Metrics.scale) {
                            if (elapsed > 10L && elapsed < 20L) {
                                Game.currentScreen.setDragging(false);
                            }
                        } else {
                            Game.currentScreen.setDragging(true);
                        }
                    }

                    if (Game.pointerReleased) {
                        this.dragging = false;
                        int ticks = (int) (this.tick - this.sampleTick);
                        int deltaY = this.lastPointerY - Game.pointerY;
                        int deltaX = this.lastPointerX - Game.pointerX;
                        // A fling needs more than 40 pixels since a sample taken under 10 ticks
                        // ago, and a position strictly inside the range. For example, 60 pixels
                        // over 3 ticks gives (60 / 3) * 10 = 200.
                        if (MathUtil.abs(deltaY) > 40 && ticks < 10 && scrollY > 0 && scrollY < this.maxScrollY) {
                            this.velocityY = deltaY / ticks * 10;
                        }

                        int ticksX = (int) (this.tick - this.sampleTick);
                        if (MathUtil.abs(deltaX) > 40 && ticksX < 10 && scrollX > 0 && scrollX < this.maxScrollX) {
                            this.velocityX = deltaX / ticksX * 10;
                        }

                        // With the sample reset, tick - sampleTick stays large on a release that
                        // has no new sample, so no fling starts.
                        this.sampleTick = -1L;
                        // A short release confirms the selection and passes along whether a
                        // preview was already sent.
                        if (MathUtil.abs(dy) < 20 * Metrics.scale && MathUtil.abs(dx) < 20 * Metrics.scale) {
                            Game.currentScreen.select(this.selected, this.previewed);
                            this.previewed = false;
                            Game.currentScreen.setDragging(false);
                        }
                    }
                }
            }

            if (this.moved) {
                this.scrollToSelection();
            }

        }
    }

    // after a drag the fling slows down and the content eases back inside its ends
    private void settle() {
        // Each frame the position moves by a tenth of the velocity, and the velocity keeps four
        // fifths: 200 moves 20, then 16, then 12 pixels.
        scrollY = ease(scrollY + this.velocityY / 10, this.maxScrollY);
        this.velocityY = this.velocityY * 4 / 5;
        anchorScrollY = scrollY;
        scrollX = ease(scrollX + this.velocityX / 10, this.maxScrollX);
        this.velocityX = this.velocityX * 4 / 5;
        anchorScrollX = scrollX;
    }

    /**
     * Positions outside 0..max are pulled a quarter of the way back on each call: -40 becomes -30,
     * and with max 100, 140 becomes 130.
     */
    private static int ease(int pos, int max) {
        if (pos < 0) {
            return pos * 3 / 4;
        }
        return pos > max ? max + (pos - max) * 3 / 4 : pos;
    }

    private void scrollToSelection() {
        // Centers the selected row in the view. With cellHeight 40, viewHeight 200 and the
        // selection in row 5, scrollY = 200 - 100 + 20 = 120, which is then clamped to
        // 0..maxScrollY.
        if ((scrollY = this.selected / this.columnCount * this.cellHeight - this.viewHeight / 2 + this.cellHeight / 2) < 0) {
            scrollY = 0;
        }

        if (scrollY > this.maxScrollY) {
            scrollY = this.maxScrollY;
        }

        // The anchor is moved only for the first row or a row past the last full row; otherwise a
        // drag still starts from the previous anchor.
        if (this.selected / this.columnCount > this.rowCount - 1 || this.selected / this.columnCount == 0) {
            anchorScrollY = scrollY;
        }

        if ((scrollX = this.selected % this.columnCount * this.cellWidth - this.viewWidth / 2 + this.cellWidth / 2) < 0) {
            scrollX = 0;
        }

        if (scrollX > this.maxScrollX) {
            scrollX = this.maxScrollX;
        }

        if (this.selected % this.columnCount > this.columnCount - 1 || this.selected % this.columnCount == 0) {
            anchorScrollX = scrollX;
        }

    }
}
