import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
   short screenWidth = 176;
   short screenHeight = 204;
   ImageUtil collider;
   Vector effects = new Vector<>();
   short[] enemyX = new short[maxEnemies];
   short[] enemyY = new short[maxEnemies];
   byte[] enemyType = new byte[maxEnemies];
   byte[] enemyState = new byte[maxEnemies];
   byte[] enemyDir = new byte[maxEnemies];
   byte[] enemyTimer = new byte[maxEnemies];
   byte mode2 = 0;
   String dropName;
   byte[] flags = new byte[50];
   boolean flagState = false;
   boolean hasDrop = false;
   byte menuIndex = 0;
   String[] labels = new String[70];
   Image aboutImage;
   Image imgShadow;
   Image fontImage;
   Image fengAttack12Img;
   Image fengAttack34Img;
   Image[] frontImgs = new Image[24];
   public byte rowCount = 12;
   public byte colCount = 12;
   static int cameraX;
   static int cameraY;
   byte actionState = 0;
   byte collectCount;
   boolean dead = false;
   byte phase = 0;
   byte[] extraBytes;
   Vector bullets = new Vector<>();
   public int playerX2;
   public int playerY2;
   short mapX;
   short mapY;
   public short health = 100;
   public short mana = 50;
   int coins = 0;
   byte armor = 0;
   byte defense = 0;
   byte bonusDef = 10;
   byte bonusAtk = 0;
   byte bonusHp = 0;
   short[] expThresholds = {0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000, 32760};
   short[] hpByLevel = {0, 100, 128, 160, 194, 233, 281, 340, 414, 502, 592, 694, 815};
   byte[] attackByLevel = {0, 1, 1, 1, 2, 2, 2, 4, 4, 5, 6, 8, 10};
   byte[] defenseByLevel = {0, 7, 8, 10, 12, 14, 17, 20, 23, 26, 30, 34, 38};
   short baseHealth;
   public byte animFrame2 = 0;
   static String statusText = "";
   int gold = 100;
   public byte actionMode = 0;
   public byte difficulty = 2;
   byte level = 1;
   byte equipA = 0;
   byte equipB = 0;
   byte equipC = 0;
   byte cursorIndex;
   byte itemTypeCount = 18;
   Item[] itemTypes = new Item[itemTypeCount + 1];
   byte dirIndex = 0;
   byte stage = 1;
   int frameCount = 0;
   protected boolean isOver = false;
   protected boolean isRunning = false;
   protected boolean isPaused = false;
   protected boolean inBattle = false;

   // Draws the enemy at index i when it lies near the visible part of the map.
   public void drawSprite(Graphics g, int i) {
      // An enemy is drawn only when its offset from the camera is within -18..176 horizontally and
      // -18..240 vertically; all others are skipped without touching the clip.
      if (this.enemyX[i] - cameraX >= -18 && this.enemyX[i] - cameraX <= 176 && this.enemyY[i] - cameraY >= -18 && this.enemyY[i] - cameraY <= 240) {
         // Types 17 and 20 take the shared layout in the final else branch; 18 has its own sheet,
         // and 19 and 21 use strip images shown through a clip window.
         if (this.enemyType[i] != 17 && this.enemyType[i] != 20) {
            if (this.enemyType[i] == 18) {
               // The clip starts 11 px above enemyY and is 29 px tall, so only that window of any
               // frame drawn below is visible. drawSprite never restores the clip; callers reset
               // it with setViewClip.
               g.setClip(this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 11 - cameraY, 20, 29);
               // The shadow sits 17 px below the sprite's top edge (enemyY - 7), i.e. at enemyY +
               // 10.
               g.drawImage(this.imgShadow, this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 + 17 - cameraY, 0);
               if (this.enemyState[i] == 0 || this.enemyState[i] == 20) {
                  if (this.enemyDir[i] == 1) {
                     // On this sheet each direction is one 25 px row: dir 1 at y 0, 2 at 25, 3 at
                     // 50, 4 at 75. Column 0 is the standing frame.
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 0);
                  } else if (this.enemyDir[i] == 2) {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 25);
                  } else if (this.enemyDir[i] == 3) {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 50);
                  } else if (this.enemyDir[i] == 4) {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 75);
                  }
               } else if (this.enemyState[i] != 1 && this.enemyState[i] != 5) {
                  if (this.enemyState[i] == 2) {
                     if (this.enemyDir[i] == 1) {
                        this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 60, 0);
                     } else if (this.enemyDir[i] == 2) {
                        this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 60, 25);
                     } else if (this.enemyDir[i] == 3) {
                        this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 40, 50);
                     } else if (this.enemyDir[i] == 4) {
                        this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 40, 75);
                     }

                     // State 2 lasts one drawn frame: after drawing it the enemy is put back to
                     // state 0.
                     this.enemyState[i] = 0;
                  } else if (this.enemyState[i] == 9) {
                     if (this.enemyDir[i] == 1) {
                        // Shake: the x offset is 4 - timer % 2 * 8, so +4 px on even timers and -4
                        // px on odd ones, 8 px apart.
                        this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1 + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7, 20, 25, 60, 0);
                     } else if (this.enemyDir[i] == 2) {
                        this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1 + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7, 20, 25, 60, 25);
                     } else if (this.enemyDir[i] == 3) {
                        this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1 + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7, 20, 25, 40, 50);
                     } else if (this.enemyDir[i] == 4) {
                        this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1 + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7, 20, 25, 40, 75);
                     }
                  } else if (this.enemyState[i] != 3 && this.enemyState[i] == 4) {
                     if (this.enemyDir[i] == 1) {
                        // (timer - 1) % 3 picks one of three frames: timer 1 gives x 0, 2 gives
                        // 20, 3 gives 40, 4 gives 0 again. The timer must be at least 1, since in
                        // Java (0 - 1) % 3 is -1, which gives x -20. Up-facing frames are 33 px
                        // tall and are drawn 15 px higher.
                        this.collider.drawClippedImageOffset(g, this.fengAttack12Img, this.enemyX[i] - 1, this.enemyY[i] - 7 - 15, 20, 33, (this.enemyTimer[i] - 1) % 3 * 20, 0);
                     } else if (this.enemyDir[i] == 2) {
                        this.collider.drawClippedImageOffset(g, this.fengAttack12Img, this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 33, (this.enemyTimer[i] - 1) % 3 * 20, 33);
                     } else if (this.enemyDir[i] == 3) {
                        // Side attack frames are 37 px wide; facing dir 3 they are drawn 20 px
                        // further left.
                        this.collider.drawClippedImageOffset(g, this.fengAttack34Img, this.enemyX[i] - 1 - 20, this.enemyY[i] - 7, 37, 25, (this.enemyTimer[i] - 1) % 3 * 37, 0);
                     } else if (this.enemyDir[i] == 4) {
                        this.collider.drawClippedImageOffset(g, this.fengAttack34Img, this.enemyX[i] - 1, this.enemyY[i] - 7, 37, 25, (this.enemyTimer[i] - 1) % 3 * 37, 25);
                     }
                  }
               } else if (this.enemyDir[i] == 1) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 0);
                  } else {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 20 + this.enemyTimer[i] / 3 * 20, 0);
                  }
               } else if (this.enemyDir[i] == 2) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 25);
                  } else {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 20 + this.enemyTimer[i] / 3 * 20, 25);
                  }
               } else if (this.enemyDir[i] == 3) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 50);
                  } else {
                     // For dir 3 and 4 the walk alternates columns 0 and 20 on timer parity.
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, this.enemyTimer[i] % 2 * 20, 50);
                  }
               } else if (this.enemyDir[i] == 4) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 75);
                  } else {
                     this.collider.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, this.enemyTimer[i] % 2 * 20, 75);
                  }
               }
            } else if (this.enemyType[i] == 19 || this.enemyType[i] == 21) {
               // These strip images are drawn whole and shifted so the wanted frame falls inside
               // the 20x25 clip. A shift of -N px selects the frame at N.
               g.setClip(this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 20, 25);
               g.drawImage(this.imgShadow, this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 + 17 - cameraY, 0);
               if (this.enemyState[i] == 0) {
                  if (this.enemyDir[i] == 1) {
                     // frontImgs is indexed by enemyType, so types must be below 24. On these
                     // strips dir 2 is the top row and dir 1 the second (shift -25), the reverse
                     // of type 18's sheet.
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                  } else if (this.enemyDir[i] == 2) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  } else if (this.enemyDir[i] == 3) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                  } else if (this.enemyDir[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                  }
               } else if (this.enemyState[i] != 1 && this.enemyState[i] != 5) {
                  if (this.enemyState[i] == 2) {
                     if (this.enemyDir[i] == 1) {
                        // Shifting 100 px left shows the frame at x 100.
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                     } else if (this.enemyDir[i] == 2) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                     } else if (this.enemyDir[i] == 3) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                     } else if (this.enemyDir[i] == 4) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                     }

                     // For types 19 and 21, state 2 moves on to state 4 after one drawn frame, not
                     // back to 0.
                     this.enemyState[i] = 4;
                  } else if (this.enemyState[i] == 9) {
                     // In state 9 the clip moves with the shake, so the whole 20x25 window jitters
                     // by ±4 px.
                     g.setClip(this.enemyX[i] - 1 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - cameraY, 20, 25);
                     if (this.enemyDir[i] == 1) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 25 - cameraY, 0);
                     } else if (this.enemyDir[i] == 2) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - cameraY, 0);
                     } else if (this.enemyDir[i] == 3) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 50 - cameraY, 0);
                     } else if (this.enemyDir[i] == 4) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 75 - cameraY, 0);
                     }
                  } else if (this.enemyState[i] != 3 && (this.enemyState[i] == 4 || this.enemyState[i] == 6)) {
                     // States 4 and 6 show the frame at x 60 when timer % 6 is 0 and the frame at
                     // x 40 otherwise.
                     if (this.enemyTimer[i] % 6 == 0) {
                        if (this.enemyDir[i] == 1) {
                           g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                        } else if (this.enemyDir[i] == 2) {
                           g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                        } else if (this.enemyDir[i] == 3) {
                           g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                        } else if (this.enemyDir[i] == 4) {
                           g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                        }
                     } else if (this.enemyDir[i] == 1) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 40 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                     } else if (this.enemyDir[i] == 2) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 40 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                     } else if (this.enemyDir[i] == 3) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 40 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                     } else if (this.enemyDir[i] == 4) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 40 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                     }
                  }
               } else if (this.enemyDir[i] == 1) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                  } else {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 - 20 * (this.enemyTimer[i] / 3) - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 2) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  } else {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 - 20 * (this.enemyTimer[i] / 3) - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 * (this.enemyTimer[i] % 2) - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 * (this.enemyTimer[i] % 2) - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            }
         } else {
            // Shared layout for types 17 and 20. It handles states 0, 1, 2, 4 and 9; any other
            // state draws only the shadow.
            g.setClip(this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 20, 25);
            g.drawImage(this.imgShadow, this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 + 17 - cameraY, 0);
            if (this.enemyState[i] == 0) {
               if (this.enemyDir[i] == 1) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
               } else if (this.enemyDir[i] == 2) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            } else if (this.enemyState[i] == 1) {
               if (this.enemyDir[i] == 1) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                  } else {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 - 20 * (this.enemyTimer[i] / 3) - cameraX, this.enemyY[i] - 7 - 26 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 2) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  } else {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 - 20 * (this.enemyTimer[i] / 3) - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 * (this.enemyTimer[i] % 2) - cameraX, this.enemyY[i] - 7 - 51 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 * (this.enemyTimer[i] % 2) - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            } else if (this.enemyState[i] == 2) {
               if (this.enemyDir[i] == 1) {
                  // State 2 shows the frame at x 140 for one drawn frame, then returns to state 0.
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
               } else if (this.enemyDir[i] == 2) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }

               this.enemyState[i] = 0;
            } else if (this.enemyState[i] == 9) {
               g.setClip(this.enemyX[i] - 1 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - cameraY, 20, 25);
               if (this.enemyDir[i] == 1) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 25 - cameraY, 0);
               } else if (this.enemyDir[i] == 2) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - cameraY, 0);
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            } else if (this.enemyState[i] != 3 && this.enemyState[i] == 4) {
               // State 4 shows the frame at x 80 when timer % 6 is 0 and the one at x 60
               // otherwise. State 6 is not handled for these types.
               if (this.enemyTimer[i] % 6 == 0) {
                  if (this.enemyDir[i] == 1) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 80 - cameraX, this.enemyY[i] - 7 - 26 - cameraY, 0);
                  } else if (this.enemyDir[i] == 2) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 80 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  } else if (this.enemyDir[i] == 3) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 80 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                  } else if (this.enemyDir[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 80 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 1) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
               } else if (this.enemyDir[i] == 2) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            }
         }

      }
   }

   public void paintOverlay(Graphics g) {}

   public void drawBackground(Graphics g) {
      this.setViewClip(g);
      g.setColor(15525849);
      // Fills the whole 176x204 view, then paints 16 px bands at the left (0..15) and right
      // (160..175) edges in the second colour.
      g.fillRect(0, 0, 176, 204);
      g.setColor(9538681);
      g.fillRect(0, 0, 16, 204);
      g.fillRect(160, 0, 16, 204);

      // Random vertical streaks across the background
      for(byte j = 0; j < 18; ++j) {
         g.fillRect(18 + j * (8 + this.collider.randomIndex(3)), this.collider.randomIndex(204), 1, 10 + this.collider.randomIndex(40));
      }

   }

   public void drawMenu(Graphics g, int x, int y) {
      String title = menuItems[this.menuIndex];
      // In battle, menu entry 0 shows the last entry of menuItems instead.
      if (this.inBattle && this.menuIndex == 0) {
         title = menuItems[menuItems.length - 1];
      }

      // title goes only to wrapText. The four rows drawn below, 19 px apart, come from labels.
      this.wrapText(title, 2);

      for(int i = 0; i < 4; ++i) {
         this.drawOutlinedText(g, labels[i], x, y + i * 19, 11021071, 16776959);
      }

   }

   public void setViewClip(Graphics g) {
      // Restores the full-screen clip narrowed by drawSprite; call it before drawing anything that
      // must not be cut off.
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   // Centres the camera on the player within the map bounds and recomputes the stats from level and equipment.
   public void updateCamera() {
      // Assumes the map is at least 176 px wide (10 columns). With 9 columns a player past 78 px
      // gets cameraX 162 - 176 = -14.
      if (this.playerX2 > 78 && this.playerX2 < this.colCount * 18 - 98) {
         cameraX = this.playerX2 - 78;
      } else if (this.playerX2 <= 78) {
         cameraX = 0;
      } else {
         cameraX = this.colCount * 18 - 176;
      }

      if (this.playerY2 > 92 && this.playerY2 < this.rowCount * 18 - 116) {
         cameraY = this.playerY2 - 92;
      } else if (this.playerY2 <= 92) {
         cameraY = 0;
      } else {
         cameraY = this.rowCount * 18 - 208;
      }

      // Player screen position, using the same -1/-7 offsets as the enemy sprites.
      this.mapX = (short)(this.playerX2 - cameraX - 1);
      this.mapY = (short)(this.playerY2 - cameraY - 7);
      // The bonuses are zeroed before summing, so repeated calls do not stack. bonusHp is never
      // set here, so baseHealth equals hpByLevel[level].
      this.bonusDef = 0;
      this.bonusAtk = 0;
      this.bonusHp = 0;
      // Slot value 0 means empty. equipA's attack value feeds bonusDef, while equipB and equipC
      // both add to bonusAtk.
      if (this.equipA != 0) {
         this.bonusDef = (byte)(this.bonusDef + this.itemTypes[this.equipA].attack);
      }

      if (this.equipB != 0) {
         this.bonusAtk = (byte)(this.bonusAtk + this.itemTypes[this.equipB].attack);
      }

      if (this.equipC != 0) {
         this.bonusAtk = (byte)(this.bonusAtk + this.itemTypes[this.equipC].attack);
      }

      // level indexes the per-level tables, so it must be 1..12; entry 0 is unused. The byte casts
      // wrap: for example 38 + 90 = 128 becomes -128.
      this.defense = (byte)(this.defenseByLevel[this.level] + this.bonusDef);
      this.armor = (byte)(this.attackByLevel[this.level] + this.bonusAtk);
      this.baseHealth = (short)(this.hpByLevel[this.level] + this.bonusHp);
      // Health is only capped at the new maximum, never raised to it.
      this.health = (short)Math.min(this.health, this.baseHealth);
   }

   public void resetGame() {
      System.out.println("initGameData");
      this.inBattle = true;
      this.playerX2 = 81;
      this.playerY2 = 99;
      // Stage 7 is kept across a reset; every other stage restarts at 1.
      if (this.stage != 7) {
         this.stage = 1;
      }

      this.dropName = "青龙山";
      this.hasDrop = true;
      this.mode2 = 1;
      if (this.effects.size() > 0) {
         this.effects.removeAllElements();
      }

      if (this.bullets.size() > 0) {
         this.bullets.removeAllElements();
      }

      this.flagState = false;
      this.health = 100;
      this.difficulty = 2;
      this.mana = 50;
      this.actionMode = 0;
      this.animFrame2 = 0;
      this.coins = 0;
      this.phase = 0;
      this.actionState = 0;
      this.equipA = 1;
      this.equipB = 11;
      this.equipC = 15;

      // extraBytes must already be allocated with at least 3 entries; it ends as {1, 2, 0}.
      for(byte i = 0; i < 2; ++i) {
         this.extraBytes[i] = (byte)(i + 1);
      }

      this.extraBytes[2] = 0;
      this.cursorIndex = 1;
      this.isPaused = false;
      this.level = 1;
      this.isOver = false;
      this.dead = false;
      this.collectCount = 0;
      this.frameCount = 0;
      this.gold = 100;

      for(int i = 0; i < this.flags.length; ++i) {
         this.flags[i] = 0;
      }

      // itemTypes[1..itemTypeCount] must be non-null; index 0 is never used, which is why the
      // array has one extra slot.
      for(byte i = 1; i <= this.itemTypeCount; ++i) {
         this.itemTypes[i].count = 0;
      }

      // After clearing all counts, items 7 to 10 start with one each.
      for(byte i = 7; i <= 10; ++i) {
         this.itemTypes[i].count = 1;
      }

      // Runs last so it sees the reset counts. defense, armor and baseHealth are not recomputed
      // here; they follow from level 1 and the new equipment on the next updateCamera call.
      this.refreshItems();
   }
}
