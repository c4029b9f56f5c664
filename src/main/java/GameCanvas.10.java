import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
    short screenWidth = 176;
    short screenHeight = 204;
    ImageUtil collider;
    Vector effects = new Vector();
    byte mode2 = 0;
    Image arrowImg;
    Image fontImage;
    Image iconImgs[] = new Image[12];
    Image frontImgs[] = new Image[24];
    Image bulletImg;

    Image grassImg;
    Image blockImage;
    public byte tileWidth = 18;
    public byte tileHeight = 18;
    public byte rowCount = 12;
    public byte colCount = 12;
    static int cameraX;
    static int cameraY;
    protected byte[][] baseMap;/*地图*/
    public byte frontMap[][];/*地图*/   //前图层
    public byte collisionLayer[][];/*碰撞*/

    boolean firing = false;
    boolean paused2 = false;
    public int playerX2;
    public int playerY2;
    public short health = 100;
    public short mana = 50;
    byte armor = 0;
    /**
     * Every threshold must stay at or below 32767 to fit in a short.
     */
    short expThresholds[] = {0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000, 32760};
    short expTable[] = {0, 50, 62, 80, 98, 121, 145, 174, 205, 235, 268, 305, 350};
    short baseHealth;
    public byte animFrame2 = 0;
    static String statusText = "";
    public byte actionMode = 0;

    public byte difficulty = 2;/*前后左右:1234*/
    byte level = 1;
    byte stage = 1;
    int frameCount = 0;//动画帧

    public void drawStatusBar(Graphics graphics, short x_offset,
                              short y_offset) {
        //玩家等级
        collider.drawClippedImage(graphics, fontImage, 70, 1, 16, 12, 88, 0);//等级符号
        drawNumber(graphics, level, 94, 1);
        // Health is clamped at 0 before drawing because digit lookup needs a non-negative value.
        if(health<=0){
            health = 0;
        }
        drawNumber(graphics, health, 20, 1);        //体力值
        collider.drawClippedImage(graphics, fontImage, 28, 1, 8, 12, 80, 0);//符号 /
        drawSmallNumber(graphics, baseHealth, 36, 1);//最大体力
        drawNumber(graphics, mana, 136, 1);//法力
        collider.drawClippedImage(graphics, fontImage, 144, 1, 8, 12, 80, 0);//符号 /
        // expTable is indexed by level, so level must stay within 0 to 12.
        drawSmallNumber(graphics, expTable[level], 152, 1);

    }

    public void drawEnemies(Graphics graphics, int j) {
        if (!effects.isEmpty()) {
            for (int i = 0; i < effects.size(); i++) {
                Projectile bullet = (Projectile) effects.elementAt(i);
                // Bullets are drawn in the row pass matching their tile row so that they layer
                // with the map rows.
                if (bullet.y / 18 == j) {
                    // The sprite cell comes from the direction: 1 gives (0,0), 2 gives (11,0), 3
                    // gives (0,11), 4 gives (11,11).
                    collider.drawClippedImageOffset(graphics, bulletImg,
                            bullet.x + 0, bullet.y + 0, 11, 11,
                            (bullet.dir - 1) % 2 * ((11)),
                            bullet.dir / 3 * ((11))
                    );
                }
            }
        }

    }

    public void updateEnemies() {
        if (effects.isEmpty()) {
            return;
        }
        for (int i = 0; i < effects.size(); i++) {
            Projectile bullet = (Projectile) effects.elementAt(i);
            if (collider.rectsOverlap(bullet.x, bullet.y, 9, 9, playerX2, playerY2, 14, 18)) {
                effects.removeElementAt(i);
                // Damage applies only while actionMode is below 3. A bullet that hits during mode
                // 3 or higher is still removed but costs no health.
                if (actionMode < 3) {
                    actionMode = 3;
                    animFrame2 = 0;
                    if (level > 6) {
                        // Damage never drops below 4. For example, level 7 with armor 30 loses
                        // max(4, 10) = 10, and level 3 with armor 20 loses max(4, 0) = 4.
                        health -= Math.max(4, 40 - armor);
                    } else {
                        health -= Math.max(4, 20 - armor);
                    }
                }
            } else {
                try {
                    // The sample point is 5 px into the bullet. A cell value of 127 removes the
                    // bullet. A point off the map throws, and the throw is ignored, so the bullet
                    // moves on to the screen-bounds test instead.
                    if (collisionLayer[(bullet.y + (5)) / 18][(bullet.x + (5)) / 18] == 127) {    //越界异常捕获
                        effects.removeElementAt(i);
                        continue;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                // Bullets more than 20 px off the left or top edge, or beyond 200 px across or 230
                // px down from the camera, are dropped.
                if (bullet.x - cameraX < -(20) || bullet.x - cameraX > 200
                        || bullet.y - cameraY < -(20) || bullet.y - cameraY > 230) {
                    effects.removeElementAt(i);
                    System.out.println("outoutout");
                } else {
                    if (bullet.dir == 1) {// up
                        bullet.y -= 8;
                    } else if (bullet.dir == 2) {  // down
                        bullet.y += 8;
                    } else if (bullet.dir == 3) {  // left
                        bullet.x -= (8);
                    } else if (bullet.dir == 4) {  // right
                        bullet.x += (8);
                    }
                }

            }
        }

    }

    public void drawMap(Graphics g) {
        for (int j = 0; j < rowCount; ++j) {
            //第一个图层
            for (int i = 0; i < colCount; ++i) {
                // The culling margin is 36 px because some base tiles, such as the 36x36 fill,
                // span two cells.
                if (baseMap[j][i] != 0 &&
                        (i * 18 - cameraX > -36) &&
                        (i * 18 - cameraX < 176) &&
                        j * 18 - cameraY > -36 &&
                        j * 18 - cameraY < 240) {

                    if (baseMap[j][i] == 1) {
                        g.drawImage(grassImg,
                                i * 18 - cameraX - 2, j * 18 - cameraY - 2, 0);
                    } else if (baseMap[j][i] == 2) {
                        g.drawImage(blockImage, i * 18 - cameraX, j * 18 - cameraY, 0);

                    } else if (baseMap[j][i] == 3) {
                        g.drawImage(iconImgs[1], i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 4) {
                        g.drawImage(iconImgs[2], i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 5) {
                        g.drawImage(iconImgs[3],
                                i * 18 - cameraX, j * 18 - cameraY, 0);

                    } else if (baseMap[j][i] == 6) {
                        collider.drawTile(g, iconImgs[3],
                                i * 18 - cameraX, j * 18 - cameraY);
                    } else if (baseMap[j][i] == 7) {
                        g.drawImage(iconImgs[4],
                                i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 8) {
                        collider.drawTile(g, iconImgs[4],
                                i * 18 - cameraX, j * 18 - cameraY);
                    } else if (baseMap[j][i] == 9) {
                        g.drawImage(iconImgs[5], i * 18 - cameraX, j * 18 - (cameraY), 0);
                    } else if (baseMap[j][i] == 10) {
                        g.drawImage(iconImgs[6], i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 11) {
                        // Value 11 alternates two frames: frameCount%4 of 0 or 1 uses drawImage,
                        // and 2 or 3 uses drawTile.
                        if (frameCount % 4 == 0 || frameCount % 4 == 1) {
                            g.drawImage(iconImgs[7], i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else {
                            collider.drawTile(g, iconImgs[7], i * 18 - cameraX, j * 18 - cameraY);
                        }
                    } else if (baseMap[j][i] == 12) {
                        g.drawImage(iconImgs[8], i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 13) {
                        collider.drawTile(g, iconImgs[8], i * 18 - cameraX, j * 18 - cameraY);
                    } else if (baseMap[j][i] == 14) {
                        g.setColor(0x7A6E56);
                        g.fillRect(i * 18 - cameraX, j * 18 - cameraY, 36, 36);
                    } else {
                        // Remaining values map to iconImgs[value-5]. Only 15 and 16 fit the
                        // 12-entry array; any other value throws.
                        g.drawImage(iconImgs[baseMap[j][i] - (5)],
                                i * 18 - cameraX, j * 18 - cameraY, 0);
                    }
                }

            }
        }
        //第一个图层over

        //第二个图层
        for (int j = 0; j < rowCount; ++j) {
            /**前景*/
            setViewClip(g);
            for (int i = 0; i < colCount; ++i) {
                if (frontMap[j][i] != 0 &&
                        (i * 18 - cameraX > -18) &&
                        (i * 18 - cameraX < 176) &&
                        j * 18 - cameraY > -18 &&
                        j * 18 - cameraY < 250) {
                    // Errors on a single cell are caught and logged so that the rest of the frame
                    // still draws.
                    try {
                        if (frontMap[j][i] == 1 || frontMap[j][i] == 2) {
                            g.drawImage(frontImgs[frontMap[j][i]],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 3) {
                            collider.drawTile(g, frontImgs[2],
                                    i * 18 - cameraX, j * 18 - cameraY);
                        } else if (frontMap[j][i] == 4) {
                            g.drawImage(frontImgs[3],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 5) {
                            collider.drawTile(g, frontImgs[3],
                                    i * 18 - cameraX, j * 18 - cameraY);
                        } else if (frontMap[j][i] == 6) {
                            g.drawImage(frontImgs[4],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 7) {
                            g.drawImage(frontImgs[5],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 8) {
                            g.drawImage(frontImgs[6],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 9) {
                            collider.drawTile(g, frontImgs[6],
                                    i * 18 - cameraX, j * 18 - cameraY);
                        } else if (frontMap[j][i] == 12) {
                            // Values 12, 14 and 15 are drawn shifted upward and are tested before
                            // the 10–15 range below. That range therefore only handles 10, 11 and
                            // 13, which draw frontImgs[7], [8] and [10].
                            g.drawImage(frontImgs[9], i * 18 - cameraX, j * 18 - 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 14) {
                            g.drawImage(frontImgs[11], i * 18 - 9 - cameraX, j * 18 - 36 - cameraY, 0);
                        } else if (frontMap[j][i] == 15) {
                            g.drawImage(frontImgs[12], i * 18 - cameraX, j * 18 - 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 22) {
                            g.drawImage(frontImgs[22], i * 18 - cameraX, j * 18 - 9 - cameraY, 0);
                        } else if (frontMap[j][i] == 23) {
                            g.drawImage(frontImgs[23], i * 18 - cameraX, j * 18 - 9 - cameraY, 0);
                        } else if (frontMap[j][i] == 16) {
                            g.drawImage(frontImgs[frontMap[j][i] - (3)],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                            // The arrow bobs 0 to 2 px with frameCount%3. It is hidden in stage 7,
                            // and in stage 3 it appears only from row 5 down.
                            if (stage != 7 && (stage != 3 || j >= 5)) {
                                setViewClip(g);
                                g.drawImage(arrowImg, i * 18 + 4 - cameraX, j * 18 + 22 - (frameCount % 3) - cameraY, 0);
                            }
                        } else if (frontMap[j][i] >= 10 && frontMap[j][i] <= 15) {
                            g.drawImage(frontImgs[frontMap[j][i] - (3)],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        }
                    } catch (Exception e) {
                        System.out.println("  mapFront[i][j]: " + frontMap[j][i]);
                    }
                }

            }
            //按行绘制================================角色
            //注意位置
            paintRowBefore(g, j);   //=======================

            drawEnemies(g, j);      //画子弹
            if (firing) {
                drawPlayerRow(g, (byte) j);
            }

            if (paused2) {
                drawBulletRow(g, j);
            }

            // The player is drawn in the row pass whose 18 px band contains playerY2.
            if (playerY2 >= j * 18 && playerY2 < (j + 1) * 18) {

                paintPlayer(g);                 //画主角
            }
            paintRowAfter(g, j);    //=====================
        }

    }

    /**
     * Moves the camera so the target sits 78 px right and 92 px down from the screen's top-left.
     * Each call steps at most 4 px per axis. Returns true once the camera is there or is pinned
     * against a map edge.
     */
    public boolean scrollToward(int targetY, int targetX) {
        System.out.println("goScreen " + (targetX - 78 - cameraX) + " y: " + (targetY - 92 - cameraY) + "  offset   " + cameraX + "   " + cameraY + "     i j " +
                targetY + "   " + targetX + "  npcX: " + playerX2 + "  " + playerY2);

        if (cameraX == targetX - 78 && cameraY == targetY - 92) {
            System.out.println("return 1  " + cameraX + "   " + cameraY);
            return true;
        }
        else
        //左边界
        if (targetX - 78 <= 0 && cameraX == 0
                && (cameraY == 0 && targetY - 92 <= 0
                || cameraY == targetY - 92
                || cameraY == rowCount * tileHeight - (screenHeight))
                ) {
            System.out.println("return 2  left");
            return true;
        }
        //右边界
        else if ((targetX - 78 >= colCount * tileWidth - (screenWidth)
                && cameraX == colCount * tileWidth - (screenWidth) &&
                (cameraY == 0 || cameraY == targetY - 92 ||
                        (cameraY == rowCount * tileHeight - (screenHeight)
                                && targetY - 92 >= rowCount * tileHeight - (screenHeight))
                ))) {
            System.out.println("return 2  right");
            return true;
        }
        //上边界
        else if (targetY - 92 <= 0 && cameraY == 0
                && (cameraX == 0 && targetX - 78 <= 0
                || cameraX == targetX - 78
                || cameraX == colCount * tileWidth - (screenWidth)
        )) {
            System.out.println("return 2  top");
            return true;

        } else
        //下边界
        if (targetY - 92 >= rowCount * tileHeight - (screenHeight)
                && cameraY == rowCount * tileHeight - (screenHeight)
                && (cameraX == 0 || cameraX == targetX - 78
                || cameraX == colCount * tileWidth - (screenWidth)
        )) {
            System.out.println("return 2  bottom");
            return true;
        }
        else
        //相机微调
        if ((cameraY < rowCount * tileHeight - (200 + 8))
                && ((cameraX >= colCount * tileWidth - 176
                || cameraX == targetX - 78))
                && cameraY == targetY - 92
                ) {
            cameraX = (short) (colCount * tileWidth - 176);
            System.out.println("return 3 " + cameraX);
            return true;
        }

        // The horizontal stop is colCount*tileWidth-176, which is 40 on a 12x12 map.
        if (cameraX < targetX - 78 && cameraX < colCount * tileWidth - 176) {
            if (targetX - 78 - cameraX < 4) {
                // The cast keeps only 16 bits, so targets are expected to stay within short range.
                cameraX = (short) (targetX - 78);
            } else {
                cameraX += 4;
                if (cameraX >= colCount * tileWidth - 176) {
                    cameraX = (short) (colCount * tileWidth - 176);
                }
            }

        } else if (cameraX > targetX - 78) {
            if (cameraX - (targetX - 78) < 4) {
                cameraX = (short) (targetX - 78);
            } else if (cameraX > 4) {
                cameraX -= 4;
            } else {
                cameraX = 0;
            }
            // When moving left, any position under 4 collapses to 0 so the camera cannot rest a
            // few pixels off the edge.
            if (cameraX < 4) {
                cameraX = 0;
            }
        }
        // A gap of 6 px or less snaps straight onto the target so the 4 px steps cannot oscillate
        // around it.
        if (Math.abs(targetX - 78 - cameraX) <= 6) {
            cameraX = (short) (targetX - 78);
        }

        // The vertical stop is rowCount*tileHeight-208 (8 on a 12x12 map of 18 px tiles). The edge
        // tests above use screenHeight instead (216-204 = 12).
        if (cameraY < targetY - 92 && cameraY < rowCount * tileHeight - (200 + 8)) {
            if (targetY - 92 - cameraY < 4)
                cameraY = (short) (targetY - 92);
            else
                cameraY += 4;
            if (cameraY >= rowCount * tileHeight - (200 + 8)) {
                cameraY = (short) (rowCount * tileHeight - (200 + 8));
            }


        } else if (cameraY >= 4 && cameraY > targetY - 92) {
            if (cameraY - (targetY - 92) < 4)
                cameraY = (short) (targetY - 92);
            else
                cameraY -= 4;
            if (cameraY < 4) {
                cameraY = 0;
            }
        }

        if (Math.abs(targetY - 92 - cameraY) <= 6) {
            cameraY = (short) (targetY - 92);
        }
        if (cameraX < 0) cameraX = 0;
        if (cameraY < 0) {
            cameraY = 0;
        }

        return false;
    }

    public boolean movePlayerTo(byte j, byte i, boolean xyFirst, boolean cameraOnly) {
        if (cameraOnly) {
            updateCamera();
        }
        // Steps are 4 px but tiles are 18 px, so a gap under 4 snaps onto the tile. Going from 0
        // to 18 passes 0, 4, 8, 12, 16 and then snaps to 18; without the snap it would overshoot
        // forever.
        if (Math.abs(this.playerX2 - ((int) (i)) * (tileWidth)) < 4)
            this.playerX2 = (short) (((int) (i)) * (tileWidth));
        if (Math.abs(this.playerY2 - ((int) (j)) * (tileHeight)) < 4)
            this.playerY2 = (short) (((int) (j)) * (tileHeight));

        if (playerX2 == 18 * i && playerY2 == j * 18) {
            return true;
        }

        actionMode = 1;
        // The walk frame cycles through 1 to 4.
        animFrame2++;
        if (animFrame2 > 4) {
            animFrame2 = 1;
        }
        // When xyFirst is set, X is closed before Y; otherwise Y is closed before X. Each call
        // moves at most one axis by 4 px and sets the facing in difficulty (1 up, 2 down, 3 left,
        // 4 right).
        if (xyFirst) {

            if (playerX2 < i * 18) {
                playerX2 += 4;
                difficulty = 4;
            } else if (playerX2 > i * 18) {
                playerX2 -= 4;
                difficulty = 3;
            }
            if (playerX2 == i * 18) {
                if (playerY2 > j * 18) {
                    playerY2 -= 4;
                    difficulty = 1;
                    if (playerY2 == j * 18) {
                        return true;
                    }
                } else if (playerY2 < j * 18) {
                    playerY2 += 4;
                    difficulty = 2;
                    if (playerY2 == j * 18) {
                        return true;
                    }
                }
            }

        } else {
            if (playerY2 < j * 18) {
                playerY2 += 4;
                difficulty = 2;
            } else if (playerY2 > j * 18) {
                playerY2 -= 4;
                difficulty = 1;
            } else if (playerY2 == j * 18) {
                if (playerX2 > i * 18) {
                    playerX2 -= 4;
                    difficulty = 3;
                    if (playerX2 == i * 18) {
                        return true;
                    }
                } else if (playerX2 < i * 18) {
                    playerX2 += 4;
                    difficulty = 4;
                    if (playerX2 == i * 18) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Draws a dark outer frame, a light second line, a filled interior and a dark third line over
     * the fill's edge.
     */
    public void drawPanel(Graphics g, int x, int y, int width, int height, boolean border) {
        setViewClip(g);
        g.setColor(0x443300);
        g.drawRect(x, y, width, height);
        g.setColor(0xCCBB88);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0x715017);
        g.fillRect(x + 3, y + 3, width - 5, height - 5);
        g.setColor(0x443300);
        g.drawRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Draws right-aligned with the ones digit at dx and higher digits 8 px further left, up to 5
     * digits. For example, 123 at dx 20 draws 3 at 20, 2 at 12 and 1 at 4. Digit d is taken from x
     * = d*8 in fontImage.
     */
    public void drawNumber(Graphics graphics, int value, int dx, int dy) {

        collider.drawClippedImage(graphics, fontImage, dx, dy, 8, 12, (value % 10) * 8, 0);
        if (value / 10 > 0) {
            collider.drawClippedImage(graphics, fontImage, dx - 8, dy, 8, 12, (value / 10 % 10) * 8, 0);

        }
        if (value / 100 > 0) {
            collider.drawClippedImage(graphics, fontImage, dx - 16, dy, 8, 12, (value / 100 % 10) * 8, 0);

        }
        if (value / 1000 > 0) {
            collider.drawClippedImage(graphics, fontImage, dx - 24, dy, 8, 12, (value / 1000 % 10) * 8, 0);

        }
        if (value / 10000 > 0) {
            collider.drawClippedImage(graphics, fontImage, dx - 32, dy, 8, 12, (value / 10000 % 10) * 8, 0);
        }

    }

    /**
     * Draws left-aligned with at least two digits, so 7 shows as 07. Values of 100 or more show
     * only their last three digits.
     */
    public void drawSmallNumber(Graphics graphics, int value, int dx, int dy) {
        if (value < 100) {
            collider.drawClippedImage(graphics, fontImage, dx, dy, 8, 12, (value / 10 % 10) * 8, 0);
            collider.drawClippedImage(graphics, fontImage, dx + 8, dy, 8, 12, (value % 10) * 8, 0);

        } else {
            collider.drawClippedImage(graphics, fontImage, dx, dy, 8, 12, (value / 100 % 10) * 8, 0);
            collider.drawClippedImage(graphics, fontImage, dx + 8, dy, 8, 12, (value / 10 % 10) * 8, 0);
            collider.drawClippedImage(graphics, fontImage, dx + 16, dy, 8, 12, (value % 10) * 8, 0);

        }

    }

}
