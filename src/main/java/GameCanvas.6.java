import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas
{
    ImageUtil imageUtil;
    Random random = new Random();
    Vector effects = new Vector();
    /**
     * Number of slots in use in the enemy arrays below. Index i in every array describes the same
     * enemy, and only indices below enemyCount are read.
     */
    byte enemyCount = 0;
    /**
     * Direction codes used by enemyDir and the movement code: 1 moves up (y shrinks), 2 moves
     * down, 3 moves left, 4 moves right.
     */
    short[] enemyX = new short[maxObjects];
    short[] enemyY = new short[maxObjects];
    byte[] enemyType = new byte[maxObjects];
    /**
     * State codes handled in updateEnemies2: 0 idle, 1 walking, 2 shifted 4 px per frame along
     * difficulty, 3 dead and skipped, 4 attacking, 5 backing off (ranged only), 9 short pause.
     */
    byte[] enemyState = new byte[maxObjects];
    byte[] enemyDir = new byte[maxObjects];
    short[] enemyHealth = new short[maxObjects];
    /**
     * Per-state frame counter. It is a byte, and the cycles kept here stay small (walk 1..4, melee
     * hit 1..6).
     */
    byte[] enemyTimer = new byte[maxObjects];
    byte boxSize = 30;
    byte mapHeight = 30;
    byte hpMax = 100;
    byte mpMax = 40;
    byte pointsForType20 = 80;
    byte defenseMax = 120;
    byte damageType17 = 10;
    byte damageType18 = 10;
    byte cellSize = 16;
    byte mode2 = 0;
    boolean hasDrop = false;
    static int cameraX;
    static int cameraY;
    public int playerX2;
    public int playerY2;
    public short health = 100;
    public short mana = 50;
    int coins = 0;
    boolean mapReady = true;
    byte armor = 0;
    /**
     * Coins needed for the next level, indexed by the current level: at level 1 the next level
     * comes at 300. The table has twelve entries, so the index is valid only while level < 12,
     * which the level-up checks enforce. The last value stays below the short limit of 32767.
     */
    short[] expThresholds = { 0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000, 32760 };
    /**
     * Mana granted on reaching a level, indexed by the new level (up to 12), hence one more entry
     * than expThresholds. Reaching level 2 sets mana to 62.
     */
    short[] expTable = { 0, 50, 62, 80, 98, 121, 145, 174, 205, 235, 268, 305, 350 };
    short baseHealth;
    public byte animFrame2 = 0;
    static String statusText = "";
    public byte actionMode = 0;
    public byte difficulty = 2;
    /**
     * Starts at 1 and rises by at most one per kill, up to 12.
     */
    byte level = 1;
    byte subMode = 0;
    int frameCount = 0;


    /**
     * Advances every enemy by one frame. Mode 7 freezes all enemies. Melee types 17, 18 and 20 and
     * ranged types 19 and 21 run separate state machines. Any other type is left untouched.
     */
    public void updateEnemies2() {
        if (this.actionMode == 7) {
            return;
        }
        // mapReady is recomputed on every call, so it follows whether actionMode is 3 right now.
        if (this.actionMode == 3) {
            this.mapReady = false;
        }else{
        	 this.mapReady = true;
        }
        
        for (byte i = 0; i < this.enemyCount; ++i) {
          
            // Dead enemies are not updated at all. Neither are enemies outside the window of
            // -40..240 across and -40..260 down, in pixels relative to cameraX/cameraY, so
            // off-screen enemies stay where they are.
            if ( (this.enemyState[i] == 3 //morto
            || this.enemyX[i] - cameraX < -40
            || this.enemyX[i] - cameraX > 240
            || this.enemyY[i] - cameraY < -40
            || this.enemyY[i] - cameraY > 260)) {
            	
                continue;
            }
       
            // melee enemies
               if (this.enemyType[i] == 17 || this.enemyType[i] == 18 || this.enemyType[i] == 20) {
                // States 2 and 9 run even at zero health, so the reward and the drop wait until
                // the enemy has left those states.
                if (this.enemyHealth[i] > 0 || this.enemyState[i] == 2 || this.enemyState[i] == 9) {
                    // State 2 turns the enemy to face opposite the direction held in difficulty (1
                    // and 2 swap, 3 and 4 swap). It shifts the enemy 4 px along difficulty each
                    // frame. No branch in this method leaves state 2.
                    if (this.enemyState[i] == 2) { 
                      
                       if (this.difficulty == 1) {
                            this.enemyDir[i] = 2;
                        }
                        else if (this.difficulty == 2) {
                            this.enemyDir[i] = 1;
                        }
                        else if (this.difficulty == 3) {
                            this.enemyDir[i] = 4;
                        }
                        else if (this.difficulty == 4) {
                            this.enemyDir[i] = 3;
                        }
                       
                        // The shift is applied only when moveEntity returns false. The direction
                        // passed is difficulty, not enemyDir.
                        if (this.difficulty == 1) {
                            if (!moveEntity(i, this.difficulty, (byte)0, (byte)4)) {
                            	this.enemyY[i] -= 4;
                            }
                        }
                        else if (this.difficulty == 2) {
                            if (!moveEntity(i, this.difficulty, (byte)0, (byte)4)) {
                            	this.enemyY[i] += 4;
                            }
                        }
                        else if (this.difficulty == 3) {
                            if (!moveEntity(i, this.difficulty, (byte)4, (byte)0)) {
                            	this.enemyX[i] -= 4;
                            }
                        }
                        else if (this.difficulty == 4 && !moveEntity(i, this.difficulty, (byte)4, (byte)0)) {
                        	this.enemyX[i] += 4;
                        }
                        
                    }
                    else if (this.enemyState[i] == 9) {
                      
                        // The counter is not reset on entering state 9 here, so the pause lasts
                        // until it passes 4 from whatever value it already held.
                        ++this.enemyTimer[i];
                        if (this.enemyTimer[i] > 4) {
                            this.enemyState[i] = 0;
                        }
                       
                    }
                    else {
                    
                    // This reach check runs before the state dispatch below, so an idle or walking
                    // enemy that finds the player in front switches to attack in the same frame.
                    // The enemy's box is 18x18 shifted 8 px up when facing up, 18x22 facing down,
                    // 18x18 shifted 8 px left facing left, and 26x18 facing right. The player's
                    // box is narrowed to 10x18 for vertical checks and 18x6 for horizontal ones.
                    if (this.enemyDir[i] == 1) {
                        if (this.playerY2 < this.enemyY[i]
                                && this.imageUtil.rectsOverlap(this.enemyX[i], this.enemyY[i] - 5 - 3, 18, 18, this.playerX2 + 4, this.playerY2, 10, 18)) {
                        	this.enemyState[i] = 4;   
                        }
                    }
                    else if (this.enemyDir[i] == 2) {
                        if (this.playerY2 > this.enemyY[i]
                                && this.imageUtil.rectsOverlap(this.enemyX[i], this.enemyY[i], 18, 22, this.playerX2 + 4, this.playerY2, 10, 18)) {
                        	this.enemyState[i] = 4;
                        }
                    }
                    else if (this.enemyDir[i] == 3) {
                        if (this.playerX2 < this.enemyX[i]
                                && this.imageUtil.rectsOverlap(this.enemyX[i] - 5 - 3, this.enemyY[i], 18, 18, this.playerX2, this.playerY2 + 6, 18, 6)) {
                        	this.enemyState[i] = 4;
                        }
                    }
                    else if (this.enemyDir[i] == 4
                            && this.playerX2 > this.enemyX[i]
                            && this.imageUtil.rectsOverlap(this.enemyX[i], this.enemyY[i], 26, 18, this.playerX2, this.playerY2 + 6, 18, 6)) {
                    	this.enemyState[i] = 4;
                    }
                 
                    // Idle: the enemy waits at least 11 frames, then each frame has one chance in
                    // four to start walking.
                    if (this.enemyState[i] == 0) {
                        ++this.enemyTimer[i];
                        if (this.enemyTimer[i] > 10 && Math.abs(this.random.nextInt()) % 4 == 0) {
                            this.enemyTimer[i] = 1;
                            this.enemyState[i] = 1;
                        }
                       
                    }
                    else if (this.enemyState[i] == 1) {
                       
                        // The enemy keeps walking while the player is inside the strip ahead,
                        // which is 54 px wide and boxSize (30) deep. Outside it the enemy still
                        // keeps walking nine times in ten. The remaining tenth stops it and picks
                        // a random new direction 1..4.
                        if (this.enemyDir[i] == 1 && this.imageUtil.rectsOverlap(
                                this.enemyX[i] - 18, this.enemyY[i] - boxSize, 54, boxSize, this.playerX2 + 4,
                                this.playerY2, 10, 18)
                                || this.enemyDir[i] == 2 && this.imageUtil.rectsOverlap(
                                        this.enemyX[i] - 18, this.enemyY[i] + 18, 54, boxSize, this.playerX2 + 4,
                                        this.playerY2, 10, 18)
                                || this.enemyDir[i] == 3 && this.imageUtil.rectsOverlap(
                                        this.enemyX[i] - boxSize, this.enemyY[i] - 18, boxSize, 54, this.playerX2,
                                        this.playerY2 + 4, 18, 10)
                                || this.enemyDir[i] == 4 && this.imageUtil.rectsOverlap(
                                        this.enemyX[i] + 18, this.enemyY[i] - 18, boxSize, 54, this.playerX2,
                                        this.playerY2 + 4, 18, 10)
                                || Math.abs(this.random.nextInt()) % 10 != 0) {
                            if (this.enemyDir[i] == 1) {
                                if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                	this.enemyY[i] -= 3;
                                }
                            }
                            else if (this.enemyDir[i] == 2) {
                                if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                	this.enemyY[i] += 3;
                                }
                            }
                            else if (this.enemyDir[i] == 3) {
                                if (!moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                	this.enemyX[i] -= 3;
                                }
                            }
                            else if (this.enemyDir[i] == 4 && !moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                this.enemyX[i] += 3;
                            }
                            // The walk counter cycles 1, 2, 3, 4.
                            ++this.enemyTimer[i];
                            if (this.enemyTimer[i] > 4) {
                                this.enemyTimer[i] = 1;
                            }
                            
                        }
                        else {
                            this.enemyTimer[i] = 0;
                            this.enemyState[i] = 0;
                            this.enemyDir[i] = (byte)(Math.abs(this.random.nextInt()) % 4 + 1);
                        }
                    }
                   else if (this.enemyState[i] == 4) {
                        // Melee attack. While the player stays in reach, the counter cycles 1..6
                        // and a hit lands when it reaches 6, which is once every six frames.
                        ++this.enemyTimer[i];
                        if (this.enemyDir[i] == 1) {
                            if (this.playerY2 < this.enemyY[i]
                                    && this.imageUtil.rectsOverlap(this.enemyX[i], this.enemyY[i] - 5 - 3, 18, 18,
                                            this.playerX2 + 4, this.playerY2, 10, 18)) {
                                if (this.enemyTimer[i] > 6) {
                                    this.enemyTimer[i] = 1;
                                }
                                // A hit is skipped while actionMode is above 3. Damage is the
                                // type's base minus armor, with a floor of 4: type 17
                                // (damageType17 = 10) takes off 7 at armor 3 and 4 at armor 8.
                                // Type 20 uses cellSize (16) as its base.
                                if (this.enemyTimer[i] % 6 == 0 && this.actionMode <= 3) {
                                    this.animFrame2 = 0;
                                    this.actionMode = 3;
                                    if (this.enemyType[i] == 17) {
                                        this.health -= Math.max(4, damageType17 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 18) {
                                        this.health -= Math.max(4, damageType18 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 20) {
                                        this.health -= Math.max(4, cellSize - this.armor);
                                    }
                                    
                                }
                            }
                            else {
                                // The player is out of reach. The enemy steps 3 px forward, then
                                // chases (state 1) if the player is in the strip ahead, otherwise
                                // it goes idle.
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                	this.enemyY[i] -= 3;
                                }
                                if (this.imageUtil.rectsOverlap(
                                        this.enemyX[i] - 18, this.enemyY[i] - boxSize, 54, boxSize,
                                        this.playerX2 + 4, this.playerY2, 10, 18)) {
                                	this.enemyState[i] = 1;
                                }
                                else {
                                	this.enemyState[i] = 0;
                               }
                            }
                        }
                        
                       else if (this.enemyDir[i] == 2) {
                            // The box that keeps an attack going when facing down is 26 tall, 4 px
                            // more than the 22 that starts it, so a player at that edge stays
                            // under attack.
                            if (this.playerY2 > this.enemyY[i]
                                    && this.imageUtil.rectsOverlap(this.enemyX[i], this.enemyY[i], 18, 26, this.playerX2 + 4,
                                            this.playerY2, 10, 18)) {
                                if (this.enemyTimer[i] > 6) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (this.enemyTimer[i] % 6 == 0 && this.actionMode <= 3) {
                                    this.animFrame2 = 0;
                                    this.actionMode = 3;
                                    if (this.enemyType[i] == 17) {
                                        this.health -= Math.max(4, damageType17 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 18) {
                                        this.health -= Math.max(4, damageType18 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 20) {
                                        this.health -= Math.max(4, cellSize - this.armor);
                                    }
                                    
                                }
                            }
                            else {
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                	this.enemyY[i] += 3;
                                }
                                if (this.imageUtil.rectsOverlap(
                                        this.enemyX[i] - 18, this.enemyY[i] + 18, 54, boxSize,
                                        this.playerX2 + 4, this.playerY2, 10, 18)) {
                                	this.enemyState[i] = 1;
                                }
                                else {
                                	this.enemyState[i] = 0;
                               }
                            }
                        }
                        
                       else if (this.enemyDir[i] == 3) {
                            if (this.playerX2 < this.enemyX[i]
                                    && this.imageUtil.rectsOverlap(this.enemyX[i] - 5 - 3, this.enemyY[i], 18, 18,
                                            this.playerX2, this.playerY2 + 6, 18, 6)) {
                                if (this.enemyTimer[i] > 6) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (this.enemyTimer[i] % 6 == 0 && this.actionMode <= 3) {
                                    this.animFrame2 = 0;
                                    this.actionMode = 3;
                                    if (this.enemyType[i] == 17) {
                                        this.health -= Math.max(4, damageType17 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 18) {
                                        this.health -= Math.max(4, damageType18 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 20) {
                                        this.health -= Math.max(4, cellSize - this.armor);
                                    }
                                    
                                }
                            }
                            else {
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (!moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                	this.enemyX[i] -= 3;
                                }
                                if (this.imageUtil.rectsOverlap(
                                        this.enemyX[i] - boxSize, this.enemyY[i] - 18, boxSize, 54,
                                        this.playerX2, this.playerY2 + 4, 18, 10)) {
                                	this.enemyState[i] = 1;
                                }
                                else {
                                	this.enemyState[i] = 0;
                               }
                            }
                        }
                        
                     else if (this.enemyDir[i] == 4) {
                            if (this.playerX2 > this.enemyX[i]
                                    && this.imageUtil.rectsOverlap(this.enemyX[i], this.enemyY[i], 26, 18, this.playerX2,
                                            this.playerY2 + 6, 18, 6)) {
                                if (this.enemyTimer[i] > 6) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (this.enemyTimer[i] % 6 == 0 && this.actionMode <= 3) {
                                    this.animFrame2 = 0;
                                    this.actionMode = 3;
                                    if (this.enemyType[i] == 17) {
                                        this.health -= Math.max(4, damageType17 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 18) {
                                        this.health -= Math.max(4, damageType18 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 20) {
                                        this.health -= Math.max(4, cellSize - this.armor);
                                    }
                                    
                                }
                            }
                            else {
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (!moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                    this.enemyX[i] += 3;
                                }
                                if (this.imageUtil.rectsOverlap(
                                        this.enemyX[i] + 18, this.enemyY[i] - 18, boxSize, 54,
                                        this.playerX2, this.playerY2 + 4, 18, 10)) {
                                	this.enemyState[i] = 1;
                                }
                                else {
                                	this.enemyState[i] = 0;
                               }
                            }
                        }
                       
                    }
                   
                    }
                   
                }
                else {
                    // Reward per type: 17 adds mapHeight (30), 18 adds hpMax (100), 20 adds
                    // pointsForType20 (80).
                    if (this.enemyType[i] == 17) {
                        coins+=mapHeight; 
                    }
                    else if (this.enemyType[i] == 18) {
                        coins+=hpMax; 
                    }
                    else if (this.enemyType[i] == 20) {
                        coins+=pointsForType20; 
                    }
                   
                    // level < 12 keeps expThresholds[level] in range. A kill raises the level by
                    // at most one: at level 1 with 720 coins, killing a type 18 (+100) gives 820,
                    // which passes both 300 and 800, yet the level only becomes 2. The next kill
                    // checks again.
                    if (level <12 && coins >= expThresholds[level]) {
                    hasDrop = true;
                    mode2 = 1;
                  
                    // This is always true after the check above, so level never exceeds 12 and
                    // expTable[level] stays in range.
                    if (this.level < this.expThresholds.length) {
                    	++this.level;
                    }
                    this.updateCamera();
                    // A level-up restores health to baseHealth and sets mana from expTable for the
                    // new level.
                    this.health = this.baseHealth;
                    this.mana = this.expTable[this.level];
                }
                
                    // State 3 makes the check at the top of the loop skip this enemy from now on,
                    // so the reward and the drop roll happen once.
                    this.enemyState[i] = 3;
                    rollDrop(this.enemyType[i]);
                }
                // Melee types never reach the ranged code below.
                continue;
            }
            // ranged enemies
            if (this.enemyType[i] != 19 && this.enemyType[i] != 21) {
                continue;
            }
            if (this.enemyHealth[i] > 0 || this.enemyState[i] == 2 || this.enemyState[i] == 9) {
                if (this.enemyState[i] == 2) {
                   
                    if (this.difficulty == 1) {
                        this.enemyDir[i] = 2;
                    }
                    else if (this.difficulty == 2) {
                        this.enemyDir[i] = 1;
                    }
                    else if (this.difficulty == 3) {
                        this.enemyDir[i] = 4;
                    }
                    else if (this.difficulty == 4) {
                        this.enemyDir[i] = 3;
                    }
                  
                    if (this.difficulty == 1) {
                        if (!moveEntity(i, this.difficulty, (byte)0, (byte)4)) {
                        	this.enemyY[i] -= 4;
                        }
                    }
                    else if (this.difficulty == 2) {
                        if (!moveEntity(i, this.difficulty, (byte)0, (byte)4)) {
                        	this.enemyY[i] += 4;
                        }
                    }
                    else if (this.difficulty == 3) {
                        if (!moveEntity(i, this.difficulty, (byte)4, (byte)0)) {
                        	this.enemyX[i] -= 4;
                        }
                    }
                    else if (this.difficulty == 4 && !moveEntity(i, this.difficulty, (byte)4, (byte)0)) {
                    	this.enemyX[i] += 4;
                    }
                    
                }
                else if (this.enemyState[i] == 9) {
                    
                    ++this.enemyTimer[i];
                    if (this.enemyTimer[i] > 4) {
                        this.enemyState[i] = 0;
                    }
                   
                }
                else {
                       
                        // Line-of-fire check: the enemy is within 10 px of the player's row or
                        // column and facing the player. It runs before the state dispatch, so it
                        // can interrupt idle or walking.
                        if (Math.abs(this.enemyY[i] - this.playerY2) < 10) {
                            if (this.playerX2 < this.enemyX[i] && this.enemyDir[i] == 3) {
                                // If difficulty holds the reverse of the enemy's facing and the
                                // player is nearer than 40 px, the enemy turns away and backs off
                                // (state 5) instead of firing. An enemy already firing or backing
                                // off is not restarted.
                                if (this.difficulty == 4 
                                		&& this.enemyX[i] - this.playerX2 < 40
                                        && this.enemyState[i] != 5 && this.enemyState[i] != 4) {
                                	this.enemyState[i] = 5;
                                	this.enemyDir[i] = 4;
                                    
                                }
                                else if (this.enemyState[i] != 4) {
                                	this.enemyState[i] = 4;
                                	this.enemyTimer[i] = 0;
                                }
                            }
                            else if (this.playerX2 > this.enemyX[i] && this.enemyDir[i] == 4) {
                                if (this.difficulty == 3 && this.playerX2 - this.enemyX[i] < 40
                                        && this.enemyState[i] != 5 && this.enemyState[i] != 4) {
                                    this.enemyDir[i] = 3;
                                    this.enemyState[i] = 5;
                                    
                                }
                                else if (this.enemyState[i] != 4) {
                                    this.enemyTimer[i] = 0;
                                    this.enemyState[i] = 4;
                                }
                            }
                        }
                        else if (Math.abs(this.enemyX[i] - this.playerX2) < 10) {
                            if (this.playerY2 < this.enemyY[i] && this.enemyDir[i] == 1) {
                                if (this.difficulty == 2 && this.enemyY[i] - this.playerY2 < 40
                                        && this.enemyState[i] != 5 && this.enemyState[i] != 4) {
                                    this.enemyState[i] = 5;
                                    this.enemyDir[i] = 2;
                                    
                                }
                                else if (this.enemyState[i] != 4) {
                                    this.enemyTimer[i] = 0;
                                    this.enemyState[i] = 4;
                                }
                            }
                            else if (this.playerY2 > this.enemyY[i] && this.enemyDir[i] == 2) {
                                if (this.difficulty == 1 && this.playerY2 - this.enemyY[i] < 40
                                        && this.enemyState[i] != 5 && this.enemyState[i] != 4) {
                                    this.enemyState[i] = 5;
                                    this.enemyDir[i] = 1;
                                    
                                }
                                else if (this.enemyState[i] != 4) {
                                    this.enemyTimer[i] = 0;
                                    this.enemyState[i] = 4;
                                }
                            }
                        }
                        if (this.enemyState[i] == 0) {
                            ++this.enemyTimer[i];
                            if (this.enemyTimer[i] > 10 && Math.abs(this.random.nextInt()) % 4 == 0) {
                                this.enemyTimer[i] = 1;
                                this.enemyState[i] = 1;
                            }
                           
                        }
                        else if (this.enemyState[i] == 1) {
                           
                            // Ranged walkers have no chase strip. Each frame brings one chance in
                            // ten to stop and turn to a random direction.
                            if (Math.abs(this.random.nextInt()) % 10 == 0) {
                                this.enemyTimer[i] = 0;
                                this.enemyState[i] = 0;
                                this.enemyDir[i] = (byte)(Math.abs(this.random.nextInt()) % 4 + 1);
                             
                            }
                            else {
                                if (this.enemyDir[i] == 1) {
                                    if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                    	this.enemyY[i] -= 3;
                                    }
                                }
                                else if (this.enemyDir[i] == 2) {
                                    if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                    	this.enemyY[i] += 3;
                                    }
                                }
                                else if (this.enemyDir[i] == 3) {
                                    if (!moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                    	this.enemyX[i] -= 3;
                                    }
                                }
                                else if (this.enemyDir[i] == 4 && !moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                	this.enemyX[i] += 3;
                                }
                                ++this.enemyTimer[i];
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                             
                            }
                        } else if (this.enemyState[i] == 4) {
                            // The counter is 0 on entry, so the projectile spawns on the fourth
                            // frame of the attack and the enemy returns to idle on the fifth.
                            // Spawn x is offset by +4 for vertical shots and +2 when facing right.
                            ++this.enemyTimer[i];
                            if (this.enemyTimer[i] == 4) {
                                if (this.enemyDir[i] == 1) {
                                	this.effects.addElement(new Projectile(this.enemyX[i] + 4, this.enemyY[i], (byte)1, true));
                                }
                                else if (this.enemyDir[i] == 2) {
                                	this.effects.addElement(new Projectile(this.enemyX[i] + 4, this.enemyY[i], (byte)2, true));
                                }
                                else if (this.enemyDir[i] == 3) {
                                	this.effects.addElement(new Projectile(this.enemyX[i], this.enemyY[i], (byte)3, true));
                                }
                                else if (this.enemyDir[i] == 4) {
                                	this.effects.addElement(new Projectile(this.enemyX[i] + 2, this.enemyY[i], (byte)4, true));
                                }
                                
                            }
                            if (this.enemyTimer[i] > 4) {
                                this.enemyTimer[i] = 1;
                                this.enemyState[i] = 0;
                            }
                          
                        }
                        else if (this.enemyState[i] == 5) {
                            
                            // The enemy backs off 3 px per frame while moveEntity returns false.
                            // When it returns true, on every third frameCount the enemy turns
                            // round and fires (state 4, counter 0).
                            if (this.enemyDir[i] == 1) {
                                if (moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                    
                                    if (this.frameCount % 3 == 0) {
                                        this.enemyState[i] = 4;
                                        this.enemyDir[i] = 2;
                                        this.enemyTimer[i] = 0;
                                        
                                    }
                                   
                                }
                                else {
                                	this.enemyY[i] -= 3;
                                }
                            }
                            else if (this.enemyDir[i] == 2) {
                                if (moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                   
                                    if (this.frameCount % 3 == 0) {
                                        this.enemyState[i] = 4;
                                        this.enemyDir[i] = 1;
                                        this.enemyTimer[i] = 0;
                                        
                                    }
                                    
                                }
                                else {
                                	this.enemyY[i] += 3;
                                }
                            }
                            else if (this.enemyDir[i] == 3) {
                                if (moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                    
                                    if (this.frameCount % 3 == 0) {
                                        this.enemyState[i] = 4;
                                        this.enemyDir[i] = 4;
                                        this.enemyTimer[i] = 0;
                                       
                                    }
                                   
                                }
                                else {
                                	this.enemyX[i] -= 3;
                                }
                            }
                            else if (this.enemyDir[i] == 4) {
                                if (moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                   
                                    if (this.frameCount % 3 == 0) {
                                        this.enemyState[i] = 4;
                                        this.enemyDir[i] = 3;
                                        this.enemyTimer[i] = 0;
                                        
                                    }
                                   
                                }
                                else {
                                	this.enemyX[i] += 3;
                                }
                            }
                            // Otherwise backing off ends once the counter passes 4, and the enemy
                            // turns to face the other way. The counter is not reset on entering
                            // state 5, so the duration depends on its earlier value. After a turn
                            // to state 4 the counter goes from 0 to 1 here, which leaves the
                            // firing frame at 4.
                            ++this.enemyTimer[i];
                            if (this.enemyTimer[i] > 4) {
                                this.enemyTimer[i] = 0;
                                this.enemyState[i] = 0;
                                if (this.enemyDir[i] == 1) {
                                    this.enemyDir[i] = 2;
                                }
                                else if (this.enemyDir[i] == 2) {
                                    this.enemyDir[i] = 1;
                                }
                                else if (this.enemyDir[i] == 3) {
                                    this.enemyDir[i] = 4;
                                }
                                else if (this.enemyDir[i] == 4) {
                                    this.enemyDir[i] = 3;
                                }
                               
                            }
                           
                        }
                }
                
            }
            else {
                // Reward per type: 19 adds mpMax (40), 21 adds defenseMax (120). Level-up follows
                // the same one-step rule as for melee kills.
                if (this.enemyType[i] == 19) {
                	coins +=mpMax; 
                }
                else if (this.enemyType[i] == 21) {
                	coins +=defenseMax; 
                }
                
                if (this.level <12 && coins >= expThresholds[this.level]) {
                    hasDrop = true;
                    mode2 = 1;
                   
                    if (this.level < this.expThresholds.length) {
                    	++this.level;
                    }
                    this.updateCamera();
                    this.health = this.baseHealth;
                    this.mana = this.expTable[this.level];
                }
                
                this.enemyState[i] = 3;
                rollDrop(this.enemyType[i]);
            }
            
        }
        
    }
}
