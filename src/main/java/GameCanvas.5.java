import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas {
    GameThread app;
    ImageUtil collider;
    Random random = new Random();
    short[] enemyX = new short[maxObjects];
    short[] enemyY = new short[maxObjects];
    byte[] enemyDir = new byte[maxObjects];
    byte mode2 = 0;
    String dropName;
    boolean hasDrop = false;
    public byte rowCount = 12;
    public byte colCount = 12;
    byte actionState = 0;
    /**
     * Indexed [row][col] with pixel / 18. Cells holding Byte.MAX_VALUE veto corner slides.
     */
    public byte[][] collisionLayer;
    /**
     * The collision loops read only the first activeEnemies entries, so activeEnemies must stay at
     * 40 or below.
     */
    public Rect[] enemies = new Rect[40];
    public byte activeEnemies = 0;
    byte[] levelData;
    boolean firing = false;
    boolean paused2 = false;
    /**
     * Pixel coordinates, where tile = coordinate / 18. Edge clamps store them through (short)
     * casts.
     */
    public int playerX2;
    public int playerY2;
    /**
     * The values ascend, and the last, 32760, stays under Short.MAX_VALUE (32767).
     */
    short[] expThresholds = {0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000, 32760};
    /**
     * Static, so it is shared by every GameCanvas instance.
     */
    static String statusText = "";
    byte cursorIndex;
    Vector items = new Vector();
    byte itemTypeCount = 18;
    /**
     * Index 0 is never used; types run from 1 to itemTypeCount (18), as refreshItems expects.
     */
    Item[] itemTypes = new Item[itemTypeCount + 1];
    byte cannotMove = 0;
    byte cannotAttack = 0;
    byte leftHeld2 = 0;
    byte downHeld = 0;
    byte upPressed = 0;
    byte downPressed = 0;
    byte leftHeld = 0;
    byte leftPressed = 0;
    byte key9Pressed = 0;
    int frameCount = 0;
    protected boolean paused = false;

    // Gives a drop for the defeated monster type, chosen by the frame counter; one time in three nothing drops.
    public void rollDrop(byte dropType) {
        // nextInt can be negative, so the remainder ranges from -2 to 2 and only 0 ends early.
        // That early return leaves dropName and hasDrop from the previous drop untouched.
        if (random.nextInt() % 3 == 0) {
            return;
        }
        // Cleared so that a dropType other than 17, 19, 20 or 21, or a failed randomIndex gate,
        // yields no drop.
        dropName = null;
        if (dropType == 17) {
            // The slot comes from frameCount % 4 for types 17 and 19, and from % 5 for types 20
            // and 21. Each slot adds one to a fixed itemTypes index.
            if (frameCount % 4 == 0) {
                dropName = "\u957f\u5251";
                itemTypes[1].count++;
            } else if (frameCount % 4 == 1 && collider.randomIndex(2) == 0) {
                dropName = "\u7597\u4f24\u836f\u6c34";
                itemTypes[9].count++;
            } else if (frameCount % 4 == 2) {
                dropName = "\u9e7f\u76ae\u5e3d";
                itemTypes[11].count++;
            } else if (frameCount % 4 == 3) {
                dropName = "\u5e03\u8863";
                itemTypes[15].count++;
            }
        } else if (dropType == 19) {
            if (frameCount % 4 == 0) {
                dropName = "\u957f\u5251";
                itemTypes[1].count++;
            } else if (frameCount % 4 == 1 && collider.randomIndex(2) == 0) {
                dropName = "\u8fd8\u7075\u836f\u6c34";
                itemTypes[10].count++;
            } else if (frameCount % 4 == 2) {
                dropName = "\u5bd2\u94c1\u76d4";
                itemTypes[12].count++;
            } else if (frameCount % 4 == 3) {
                dropName = "\u5e03\u8863";
                itemTypes[15].count++;
            }
        } else if (dropType == 20) {
            if (frameCount % 5 == 0) {
                dropName = "\u957f\u5251";
                itemTypes[1].count++;
            } else if (frameCount % 5 == 1 && collider.randomIndex(1) == 0) {
                dropName = "\u56de\u5929\u5999\u836f";
                itemTypes[7].count++;
            } else if (frameCount % 5 == 2) {
                dropName = "\u5bd2\u94c1\u76d4";
                itemTypes[12].count++;
            } else if (frameCount % 5 == 3) {
                dropName = "\u5e03\u8863";
                itemTypes[15].count++;
            } else if (frameCount % 5 == 4) {
                dropName = "\u6b66\u58eb\u670d";
                itemTypes[16].count++;
            }
        } else if (dropType == 21) {
            if (frameCount % 5 == 0) {
                dropName = "\u957f\u5251";
                itemTypes[1].count++;
            } else if (frameCount % 5 == 1 && collider.randomIndex(1) == 0) {
                dropName = "\u751f\u7075\u836f\u6c34";
                itemTypes[8].count++;
            } else if (frameCount % 5 == 2) {
                dropName = "\u7d2b\u6676\u5b9d\u5251";
                itemTypes[2].count++;
            } else if (frameCount % 5 == 3) {
                dropName = "\u5e03\u8863";
                itemTypes[15].count++;
            } else if (frameCount % 5 == 4) {
                dropName = "\u6b66\u58eb\u670d";
                itemTypes[16].count++;
            }
        }
        // hasDrop is raised, mode2 reset and the list rebuilt only when an item was counted. This
        // way a type whose count just went from 0 to 1 appears in items.
        if (dropName != null) {
            hasDrop = true;
            mode2 = 0;
            refreshItems();
        }
    }

    // Rebuilds the list of item types the player holds at least one of.
    public void refreshItems() {
        // The Vector holds the itemTypes objects themselves, so count changes show through without
        // a rebuild. Only types reaching or leaving zero need one.
        items.removeAllElements();
        for (int i = 1; i <= itemTypeCount; i++) {
            if (itemTypes[i].count > 0) {
                items.addElement(itemTypes[i]);
            }
        }
    }

    // Checks the player's move against the map edges and obstacles; on a hit the player is pushed
    // flush to the obstacle and nudged sideways to slide around its corner. Returns true when blocked.
    public boolean moveSprite(byte dx, byte dy) {
        try {
            // The flags pick one direction in a fixed priority. A 1 in leftHeld or cannotMove
            // selects the leftward check at the end. Failing that, leftPressed or cannotAttack
            // selects rightward, then upPressed or leftHeld2 selects upward, then downPressed or
            // downHeld selects downward. With none set the move is never blocked. dx and dy are
            // magnitudes and are subtracted for left and up.
            if (leftHeld != 1 && cannotMove != 1) {
                if (leftPressed != 1 && cannotAttack != 1) {
                    if (upPressed != 1 && leftHeld2 != 1) {
                        if (downPressed != 1 && downHeld != 1) {
                            return false;
                        }
                        // Bottom edge. With rowCount 12 the lowest allowed y is 12*18-18 = 198.
                        // From y 195 a step of 3 gives 198/18 = 11, which is not below 11, so y
                        // clamps to 198.
                        if ((playerY2 + dy) / 18 >= rowCount - 1) {
                            playerY2 = (short) (rowCount * 18 - 18);
                            return true;
                        }
                        for (byte enemyIdx = 0; enemyIdx < activeEnemies; enemyIdx++) {
                            // The mover collides through a 14x8 box at (x+1, y+10). The 30-pixel
                            // per-axis test skips distant obstacles before the exact overlap test.
                            // Only the first obstacle hit is handled, because the method returns
                            // inside the loop.
                            if (Math.abs(enemies[enemyIdx].left - playerX2) <= 30 && Math.abs(enemies[enemyIdx].top - playerY2) <= 30 && collider.rectsOverlap(playerX2 + 1, playerY2 + 10 + dy, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                                // Snap flush above the obstacle. y = top - 18 puts the box bottom
                                // (y+10+8) on its top: with top 90, y becomes 72 and the box spans
                                // 82..90. The snap is skipped if that spot still overlaps.
                                if (!collider.rectsOverlap(playerX2 + 1, enemies[enemyIdx].top - 8 - 10 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                                    playerY2 = (short) (enemies[enemyIdx].top - 8 - 10);
                                }
                                // Corner slide of 3 pixels. The slide goes left when the box
                                // starts less than 3 pixels right of the obstacle's left edge,
                                // otherwise right (below). It is vetoed by a Byte.MAX_VALUE tile
                                // beside the obstacle or diagonally on the mover's side, by
                                // leaving the map, or by still overlapping. After a left shift the
                                // offset is below 0, so the right shift cannot also fire.
                                if (enemies[enemyIdx].left / 18 - 1 >= 0 && collisionLayer[enemies[enemyIdx].top / 18][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && playerX2 + 1 - enemies[enemyIdx].left < 3 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && playerX2 - 3 >= 0 && !collider.rectsOverlap(playerX2 + 1 - 3, playerY2 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                                    playerX2 -= 3;
                                }
                                if (enemies[enemyIdx].left / 18 + 1 <= colCount - 1 && collisionLayer[enemies[enemyIdx].top / 18][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && playerX2 + 1 - enemies[enemyIdx].left >= 3 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && (playerX2 + 3) / 18 <= colCount - 1 && !collider.rectsOverlap(playerX2 + 1 + 3, playerY2 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                                    playerX2 += 3;
                                }
                                // Reports blocked on any hit, even when neither snap nor slide
                                // moved the player.
                                return true;
                            }
                        }
                        return false;
                    }
                    if (playerY2 - dy <= 0) {
                        playerY2 = 0;
                        return true;
                    }
                    for (byte enemyIdx = 0; enemyIdx < activeEnemies; enemyIdx++) {
                        if (Math.abs(enemies[enemyIdx].left - playerX2) <= 30 && Math.abs(enemies[enemyIdx].top - playerY2) <= 30 && collider.rectsOverlap(playerX2 + 1, playerY2 + 10 - dy, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            // Snap flush below the obstacle. y = top + height - 10 puts the box
                            // top (y+10) on the obstacle's bottom edge.
                            if (!collider.rectsOverlap(playerX2 + 1, enemies[enemyIdx].top + enemies[enemyIdx].height - 10 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                                playerY2 = (short) (enemies[enemyIdx].top + enemies[enemyIdx].height - 10);
                            }
                            if (enemies[enemyIdx].left / 18 - 1 >= 0 && collisionLayer[enemies[enemyIdx].top / 18][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && playerX2 + 1 - enemies[enemyIdx].left < 3 && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && playerX2 - 3 >= 0 && !collider.rectsOverlap(playerX2 + 1 - 3, playerY2 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                                playerX2 -= 3;
                            }
                            if (enemies[enemyIdx].left / 18 + 1 <= colCount - 1 && collisionLayer[enemies[enemyIdx].top / 18][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && playerX2 + 1 - enemies[enemyIdx].left >= 3 && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && (playerX2 + 3) / 18 <= colCount - 1 && !collider.rectsOverlap(playerX2 + 1 + 3, playerY2 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                                playerX2 += 3;
                            }
                            return true;
                        }
                    }
                    return false;
                }
                // Right edge clamp. With 12 columns the largest allowed x is 198.
                if ((playerX2 + dx) / 18 >= colCount - 1) {
                    playerX2 = (short) (colCount * 18 - 18);
                    return true;
                }
                for (byte enemyIdx = 0; enemyIdx < activeEnemies; enemyIdx++) {
                    if (Math.abs(enemies[enemyIdx].left - playerX2) <= 30 && Math.abs(enemies[enemyIdx].top - playerY2) <= 30 && collider.rectsOverlap(playerX2 + 1 + dx, playerY2 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                        // x = left - 15 makes the box's right edge (x+1+14) meet the obstacle's
                        // left edge.
                        if (!collider.rectsOverlap(enemies[enemyIdx].left - 14 - 1 + 1, playerY2 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            playerX2 = (short) (enemies[enemyIdx].left - 14 - 1);
                        }
                        // Slide during a horizontal move. The player shifts 3 pixels down when the
                        // box top lies below the obstacle's top, otherwise 3 pixels up (below). A
                        // Byte.MAX_VALUE tile in the row below, or above, vetoes the slide.
                        if (enemies[enemyIdx].top / 18 + 1 <= rowCount - 1 && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE && playerY2 + 10 - enemies[enemyIdx].top > 0 && playerY2 / 18 < rowCount && !collider.rectsOverlap(playerX2 + 1, playerY2 + 10 + 3, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height) && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE) {
                            playerY2 += 3;
                        }
                        if (enemies[enemyIdx].top / 18 - 1 >= 0 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE && playerY2 - 3 > 0 && !collider.rectsOverlap(playerX2 + 1, playerY2 + 10 - 3, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height) && playerY2 + 10 - enemies[enemyIdx].top <= 0 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE) {
                            playerY2 -= 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            // Left edge. The player clamps to 0 also when the step would only reach 0 exactly.
            if (playerX2 - dx <= 0) {
                playerX2 = 0;
                return true;
            }
            for (byte enemyIdx = 0; enemyIdx < activeEnemies; enemyIdx++) {
                if (Math.abs(enemies[enemyIdx].left - playerX2) <= 30 && Math.abs(enemies[enemyIdx].top - playerY2) <= 30 && collider.rectsOverlap(playerX2 + 1 - dx, playerY2 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                    // x = left + width - 1 puts the box's left edge (x+1) on the obstacle's right
                    // edge.
                    if (!collider.rectsOverlap(enemies[enemyIdx].left + enemies[enemyIdx].width - 1 + 1, playerY2 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                        playerX2 = (short) (enemies[enemyIdx].left + enemies[enemyIdx].width - 1);
                    }
                    if (enemies[enemyIdx].top / 18 + 1 <= rowCount - 1 && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE && playerY2 + 10 - enemies[enemyIdx].top > 0 && playerY2 / 18 < rowCount && !collider.rectsOverlap(playerX2 + 1, playerY2 + 10 + 3, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height) && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE) {
                        playerY2 += 3;
                    }
                    if (enemies[enemyIdx].top / 18 - 1 >= 0 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE && playerY2 - 3 > 0 && !collider.rectsOverlap(playerX2 + 1, playerY2 + 10 - 3, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height) && playerY2 + 10 - enemies[enemyIdx].top <= 0 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE) {
                        playerY2 -= 3;
                    }
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    // Same collision handling as moveSprite for the entity at index; dir 1 up, 2 down, 3 left, 4 right.
    public boolean moveEntity(byte index, byte dir, byte dist, byte dist2) {
        try {
            if (dir == 3) {
                if (enemyX[index] - dist <= 0) {
                    enemyX[index] = 0;
                    return true;
                }
                for (byte enemyIdx = 0; enemyIdx < activeEnemies; enemyIdx++) {
                    if (Math.abs(enemies[enemyIdx].left - enemyX[index]) <= 30 && Math.abs(enemies[enemyIdx].top - enemyY[index]) <= 30 && collider.rectsOverlap(enemyX[index] + 1 - dist, enemyY[index] + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                        if (!collider.rectsOverlap(enemies[enemyIdx].left + enemies[enemyIdx].width - 1 + 1, enemyY[index] + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            enemyX[index] = (short) (enemies[enemyIdx].left + enemies[enemyIdx].width - 1);
                        }
                        if (enemies[enemyIdx].top / 18 + 1 <= rowCount - 1 && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE && enemyY[index] + 10 - enemies[enemyIdx].top > 0 && enemyY[index] / 18 < rowCount && !collider.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 + 3, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height) && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE) {
                            enemyY[index] += 3;
                        }
                        if (enemies[enemyIdx].top / 18 - 1 >= 0 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE && enemyY[index] - 3 > 0 && !collider.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 - 3, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height) && enemyY[index] + 10 - enemies[enemyIdx].top <= 0 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE) {
                            enemyY[index] -= 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            if (dir == 4) {
                if ((enemyX[index] + dist) / 18 >= colCount - 1) {
                    enemyX[index] = (short) (colCount * 18 - 18);
                    return true;
                }
                for (byte enemyIdx = 0; enemyIdx < activeEnemies; enemyIdx++) {
                    if (Math.abs(enemies[enemyIdx].left - enemyX[index]) <= 30 && Math.abs(enemies[enemyIdx].top - enemyY[index]) <= 30 && collider.rectsOverlap(enemyX[index] + 1 + dist, enemyY[index] + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                        if (!collider.rectsOverlap(enemies[enemyIdx].left - 14 - 1 + 1, enemyY[index] + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            enemyX[index] = (short) (enemies[enemyIdx].left - 14 - 1);
                        }
                        if (enemies[enemyIdx].top / 18 + 1 <= rowCount - 1 && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE && enemyY[index] + 10 - enemies[enemyIdx].top > 0 && enemyY[index] / 18 < rowCount && !collider.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 + 3, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height) && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE) {
                            enemyY[index] += 3;
                        }
                        if (enemies[enemyIdx].top / 18 - 1 >= 0 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE && enemyY[index] - 3 > 0 && !collider.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 - 3, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height) && enemyY[index] + 10 - enemies[enemyIdx].top <= 0 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18] != Byte.MAX_VALUE) {
                            enemyY[index] -= 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            if (dir == 1) {
                if (enemyY[index] - dist2 <= 0) {
                    enemyY[index] = 0;
                    return true;
                }
                for (byte enemyIdx = 0; enemyIdx < activeEnemies; enemyIdx++) {
                    if (Math.abs(enemies[enemyIdx].left - enemyX[index]) <= 30 && Math.abs(enemies[enemyIdx].top - enemyY[index]) <= 30 && collider.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 - dist2, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                        if (!collider.rectsOverlap(enemyX[index] + 1, enemies[enemyIdx].top + enemies[enemyIdx].height - 10 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            enemyY[index] = (short) (enemies[enemyIdx].top + enemies[enemyIdx].height - 10);
                        }
                        if (enemies[enemyIdx].left / 18 - 1 >= 0 && collisionLayer[enemies[enemyIdx].top / 18][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && enemyX[index] + 1 - enemies[enemyIdx].left < 3 && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && enemyX[index] - 3 >= 0 && !collider.rectsOverlap(enemyX[index] + 1 - 3, enemyY[index] + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            enemyX[index] -= 3;
                        }
                        if (enemies[enemyIdx].left / 18 + 1 <= colCount - 1 && collisionLayer[enemies[enemyIdx].top / 18][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && enemyX[index] + 1 - enemies[enemyIdx].left >= 3 && collisionLayer[enemies[enemyIdx].top / 18 + 1][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && (enemyX[index] + 3) / 18 <= colCount - 1 && !collider.rectsOverlap(enemyX[index] + 1 + 3, enemyY[index] + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            enemyX[index] += 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            if (dir == 2) {
                if ((enemyY[index] + dist2) / 18 >= rowCount - 1) {
                    enemyY[index] = (short) (rowCount * 18 - 18);
                    return true;
                }
                for (byte enemyIdx = 0; enemyIdx < activeEnemies; enemyIdx++) {
                    if (Math.abs(enemies[enemyIdx].left - enemyX[index]) <= 30 && Math.abs(enemies[enemyIdx].top - enemyY[index]) <= 30 && collider.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 + dist2, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                        if (!collider.rectsOverlap(enemyX[index] + 1, enemies[enemyIdx].top - 8 - 10 + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            enemyY[index] = (short) (enemies[enemyIdx].top - 8 - 10);
                        }
                        if (enemies[enemyIdx].left / 18 - 1 >= 0 && collisionLayer[enemies[enemyIdx].top / 18][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && enemyX[index] + 1 - enemies[enemyIdx].left < 3 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18 - 1] != Byte.MAX_VALUE && enemyX[index] - 3 >= 0 && !collider.rectsOverlap(enemyX[index] + 1 - 3, enemyY[index] + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            enemyX[index] -= 3;
                        }
                        if (enemies[enemyIdx].left / 18 + 1 <= colCount - 1 && collisionLayer[enemies[enemyIdx].top / 18][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && enemyX[index] + 1 - enemies[enemyIdx].left >= 3 && collisionLayer[enemies[enemyIdx].top / 18 - 1][enemies[enemyIdx].left / 18 + 1] != Byte.MAX_VALUE && (enemyX[index] + 3) / 18 <= colCount - 1 && !collider.rectsOverlap(enemyX[index] + 1 + 3, enemyY[index] + 10, 14, 8, enemies[enemyIdx].left, enemies[enemyIdx].top, enemies[enemyIdx].width, enemies[enemyIdx].height)) {
                            enemyX[index] += 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Per-tick dispatch on actionState. In state 0, movement runs before the two enemy updates,
     * the projectile updates only while firing is set, and bullets only while paused2 is set.
     * State 99 is passed to app, and any other value does nothing.
     */
    public void update() {
        if (actionState == 0) {
            updateMovement();
            updateEnemies2();
            updateEnemies();
            if (firing) {
                updateProjectile();
            }
            if (paused2) {
                updateBullets();
            }
        } else if (actionState == 1) {
            updateTitle();
        } else if (actionState == 2) {
            handleKeys();
        } else if (actionState == 3) {
            updateGameOver();
        } else if (actionState == 4 || actionState == 5) {
            handleShopInput();
        } else if (actionState == 99) {
            app.handleShopInput();
        }
    }
}
