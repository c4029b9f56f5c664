import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas { protected byte pendingState = -1; protected byte overlayMode = 0; GameThread app;
    ImageUtil collider;
    byte menuState = 0;
    byte menuCursor = 0;
    byte moveStep = 0;
    byte attackTimer = 0;
    byte enemyCount = 0;
    /**
     * enemyCount must not exceed maxObjects, since the enemy loop indexes these arrays up to
     * enemyCount.
     */
    short[] enemyX = new short[maxObjects];
    short[] enemyY = new short[maxObjects];
    byte[] enemyState = new byte[maxObjects];
    short[] enemyHealth = new short[maxObjects];

    byte mode2 = 0;
    String dropName;
    byte[] flags = new byte[50];

    boolean hasDrop = false;
    byte menuIndex = 0;
    byte pageCount = 0;
    Image imgShadow;
    Image characterImage;
    Image weaponImage;
    Image eastDaoguangImg;
    Image iconImage;
    /**
     * Static, so every instance shares one camera. The screen position is the world position minus
     * the camera.
     */
    static int cameraX;
    static int cameraY;
    byte actionState = 0;
    Talk gameFlow;
    boolean dead = false;
    byte maxSlots = 3;
    byte[] extraBytes;
    byte[] skillCosts;
    byte[] levelData;
    Vector bullets = new Vector();
    boolean firing = false;
    boolean paused2 = false;
    byte facing;
    short playerX;
    short playerY;
    public int playerX2;
    public int playerY2;
    short mapX;
    short mapY;
    public short health = 100;
    /**
     * Starts at 50, the level-1 cap in expTable.
     */
    public short mana = 50;
    byte defense = 0;
    short[] expThresholds = { 0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000, 32760 };

    /**
     * Holds the mana cap for each level. Level indexes it directly, so level must stay within
     * 0..12. Mana use, potions and regeneration all clamp to expTable[level].
     */
    short[] expTable = { 0, 50, 62, 80, 98, 121, 145, 174, 205, 235, 268, 305, 350 };
    short baseHealth;
    public byte animFrame2 = 0;
    static String sharedText = "";
    public byte actionMode = 0;
    /**
     * The facing, not a game setting: 1 is up, 2 down, 3 left, 4 right, matching the steps in
     * updateState. It starts at 2, facing down. It also picks the sprite row and the side the
     * hitbox sits on.
     */
    public byte difficulty = 2;
    byte level = 1;
    byte equipA = 0;
    byte checkpoint = 0;
    byte equipC = 0;
    byte cursorIndex;
    Vector items = new Vector();
    /**
     * One more than itemTypeCount so that index 0 exists. Equipping while a slot holds 0 bumps
     * itemTypes[0].count.
     */
    Item[] itemTypes = new Item[itemTypeCount + 1];
    byte listOffset = 0;
    byte selectedItem2;
    byte cannotMove = 0;
    byte cannotAttack = 0;
    byte leftHeld2 = 0;
    byte downHeld = 0;
    byte keyDown = 0;
    byte fireHeld = 0;
    byte upPressed = 0;
    byte downPressed = 0;
    byte leftHeld = 0;
    byte leftPressed = 0;
    byte confirmKey = 0;
    byte confirmPressed = 0;
    byte cancelPressed = 0;
    byte key0Pressed = 0;
    byte dirIndex = 0;
    byte cursor = 0;
    int frameCount = 0;
    byte animFrame = 0;
    protected boolean inBattle = false;

    /**
     * Menu navigation from one frame's key flags, where 1 means pressed. menuState 1 is the top
     * menu with cursor 1..4 wrapping, 2 is the submenu chosen by menuCursor, and 3 adjusts
     * attackTimer or scrolls.
     */
    public void handleKeys() {
        if (cancelPressed == 1) {
            this.actionState = 0;
        }
        if (leftHeld == 1) {
        }

        if (this.menuState == 1) {
            if (upPressed == 1) {
                this.menuCursor--;
                if (this.menuCursor < 1) {
                    this.menuCursor = 4;
                }
            } else if (downPressed == 1) {
                this.menuCursor++;
                if (this.menuCursor > 4) {
                    this.menuCursor = 1;
                }
            } else if (confirmPressed == 1 || confirmKey == 1) {
                // Entry 4 leaves the menu into overlay 3 and sets inBattle instead of opening a
                // submenu.
                if (this.menuCursor == 4) {
                    this.pendingState = 3;
                    this.animFrame = 0;
                    this.overlayMode = 3;
                    this.inBattle = true;
                    this.menuIndex = 3;
                    this.actionState = 0;
                } else {
                    // Every submenu opens with row 1 selected and the list scrolled to the top.
                    this.selectedItem2 = 0;
                    this.attackTimer = 1;
                    this.moveStep = 1;
                    this.listOffset = 0;
                    this.menuState = 2;
                }
            }
        } else if (this.menuState == 2) {
            if (this.menuCursor == 1) {
            } else if (this.menuCursor == 2) {
                if (upPressed == 1) {
                    this.moveStep--;
                    // Up stops at slot 1; only down wraps.
                    if (this.moveStep < 1) {
                        this.moveStep = 1;
                    }
                } else if (downPressed == 1) {
                    this.moveStep++;
                    // Down wraps to slot 1 past maxSlots or on the first empty (zero) slot. So
                    // only the filled slots before the first gap can be reached. extraBytes needs
                    // at least maxSlots entries.
                    if (this.moveStep > this.maxSlots) {
                        this.moveStep = 1;
                    } else if (this.extraBytes[moveStep - 1] == 0) {
                        this.moveStep = 1;
                    }
                } else if (confirmKey == 1 || confirmPressed == 1) {
                    // The chosen slot value becomes cursorIndex. updateState uses it to pick the
                    // skill and its cost at skillCosts[cursorIndex - 1].
                    this.cursorIndex = this.extraBytes[moveStep - 1];
                    this.actionState = 0;
                }
            } else if (this.menuCursor == 3) {
                // The item list shows four rows at a time. moveStep is the row (1..4) in view and
                // listOffset is the first item in view. Up on row 1 scrolls the view instead of
                // moving the cursor.
                if (upPressed == 1) {
                    if (this.moveStep == 1 && this.listOffset > 0) {
                        this.listOffset--;
                    } else {
                        this.moveStep--;
                    }
                    if (this.moveStep < 1) {
                        this.moveStep = 1;
                    }
                } else if (downPressed == 1) {
                    // An empty list ends the whole handler here, skipping the selection and use
                    // code below.
                    if (this.items.size() == 0) {
                        return;
                    }
                    // On row 4 with more items below, the view scrolls instead of the cursor
                    // moving. With 6 items, offset 1 and row 4 showing item 5, 1 + 4 < 6 holds, so
                    // the view scrolls to offset 2 and row 4 shows item 6.
                    if (this.moveStep == 4 && this.listOffset + 4 < this.items.size()) {
                        this.listOffset++;
                    } else {
                        this.moveStep++;
                    }
                    // Clamps the row to min(size, 4), so a short list never puts the cursor below
                    // its last item.
                    if (this.moveStep
                            > ((this.items.size() < 4) ? this.items.size() : 4)) {
                        this.moveStep = (byte) ((this.items.size() < 4) ? this.items.size() : 4) ;
                    }
                }
                // The item under the cursor is element moveStep + listOffset - 1, so offset 2 and
                // row 3 give element 4. Zero means nothing is selected.
                if (moveStep + listOffset <= this.items.size()) {
                    this.selectedItem2 = ((Item) this.items.elementAt(moveStep + listOffset - 1)).typeIndex;
                } else {
                    this.selectedItem2 = 0;
                }
                // Only confirmKey uses an item here. Types 1-6, 11-14 and 15-18 swap into equipA,
                // checkpoint and equipC. The old piece goes back to stock before the new one is
                // taken out, which keeps the counts balanced.
                if (confirmKey == 1) {
                    if (this.selectedItem2 >= 1 && this.selectedItem2 <= 6) {
                        this.itemTypes[equipA].count++;
                        equipA = this.selectedItem2;
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    } else if (selectedItem2 == 7 || this.selectedItem2 == 9) {
                        // Types 7 and 9 heal by Item.lookup, capped at baseHealth; types 8 and 10
                        // refill mana up to expTable[level]. The sum is cast to short before the
                        // cap is applied.
                        this.health = (short) ((this.health
                                + Item.lookup[this.selectedItem2]));
                        this.health = (short) ((this.health < this.baseHealth) ? this.health : this.baseHealth) ;
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    } else if (selectedItem2 == 8 || this.selectedItem2 == 10) {
                        this.mana = (short) ((this.mana
                                + Item.lookup[this.selectedItem2]));
                        this.mana = (short) ((this.mana <
                                expTable[level]) ? this.mana : 
                                        expTable[level]);
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    } else if (selectedItem2 >= 11 && this.selectedItem2 <= 14) {
                        this.itemTypes[checkpoint].count++;
                        checkpoint = this.selectedItem2;
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    } else if (this.selectedItem2 >= 15 && this.selectedItem2 <= 18) {
                        this.itemTypes[equipC].count++;
                        equipC = this.selectedItem2;
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    }
                }
                // After an item is used the list can be shorter. The view and then the row are
                // pulled back so the cursor still lands on an existing item.
                if (moveStep + listOffset > this.items.size() && listOffset > 0) {
                    listOffset--;
                }
                if (this.items.size() < 4 + listOffset && listOffset > 0) {
                    listOffset--;
                }
                if (moveStep > this.items.size() && moveStep > 1) {
                    this.moveStep--;
                }
            }
        } else if (menuState == 3) {
            // Rows 1 and 2 cycle attackTimer through 1..3 with wrap; row 3 scrolls.
            if (moveStep == 1 || moveStep == 2) {
                if (upPressed == 1) {
                    this.attackTimer--;
                    if (this.attackTimer < 1) {
                        this.attackTimer = 3;
                    }
                } else if (downPressed == 1) {
                    this.attackTimer++;
                    if (this.attackTimer > 3) {
                        this.attackTimer = 1;
                    }
                }
            } else if (moveStep == 3) {
                if (upPressed == 1) {
                    scrollUp();
                } else if (downPressed == 1) {
                    scrollDown();
                }
            }
        }
    }

    /**
     * Applies a melee swing to enemies in front of the player. Enemies in state 2, 3 or 9 are
     * skipped, and a hit sets state 2. So an enemy loses health at most once until its state
     * changes again. Frame 0 of the swing never hits.
     */
    public void markHitEnemies() {
        byte index;
        for (index = 0; index < this.enemyCount; index = (byte) (index + 1)) {
            if (this.enemyState[index] != 3 && this.enemyState[index] != 2) {
                if (this.enemyState[index] != 9 && this.animFrame2 >= 1) {
                    // A cheap 54 px check on each axis before the exact rectangle test.
                    if (Math.abs(this.playerX2 - this.enemyX[index]) <= 54
                            && Math.abs(this.playerY2 - this.enemyY[index]) <= 54) {
                        // The hitbox is the player's 18x18 box moved or stretched toward the
                        // facing: up moves it 5 px up, left moves it 5 px left, and right widens
                        // it to 23. The enemy must also lie on that side of the player.
                        if (this.difficulty == 1) {
                            if (this.enemyY[index] < this.playerY2 && this.collider.rectsOverlap(this.playerX2,
                                    this.playerY2 - 5, 18, 18, this.enemyX[index] + 4, this.enemyY[index], 10, 18)) {
                                this.enemyState[index] = 2;
                                // defense is the amount taken off the enemy's health.
                                this.enemyHealth[index] = (short) ((this.enemyHealth[index]
                                        - this.defense));
                            }
                        } else if (this.difficulty == 2) {
                            if (this.enemyY[index] > this.playerY2
                                    && this.collider.rectsOverlap(this.playerX2, this.playerY2, 18, 18, this.enemyX[index] + 4,
                                            this.enemyY[index], 10, 18)) {
                                this.enemyState[index] = 2;
                                this.enemyHealth[index] = (short) ((this.enemyHealth[index]
                                        - this.defense));
                            }
                        } else if (this.difficulty == 3) {
                            if (this.enemyX[index] < this.playerX2
                                    && this.collider.rectsOverlap(this.playerX2 - 5, this.playerY2, 18, 18,
                                            this.enemyX[index], this.enemyY[index] + 6, 18, 6)) {
                                this.enemyState[index] = 2;
                                this.enemyHealth[index] = (short) ((this.enemyHealth[index]
                                        - this.defense));
                            }
                        } else if (this.difficulty == 4 && this.enemyX[index] > this.playerX2
                                && this.collider.rectsOverlap(this.playerX2, this.playerY2, 23, 18, this.enemyX[index],
                                        this.enemyY[index] + 6, 18, 6)) {
                            this.enemyState[index] = 2;
                            this.enemyHealth[index] = (short) ((this.enemyHealth[index]
                                    - this.defense));
                        }
                    }
                }
            }
        }
    }

    /**
     * One player tick: death, the exit key and mana regeneration, then at most one of walking,
     * casting, attacking or idling.
     */
    public void updateState() {
        // Death takes two steps. While animFrame2 is at most 1, the layout switches (actionState
        // 99) and the frame advances. On a later tick, health is pinned at 0, flags[2] is
        // incremented and scene 16 is loaded. There is no return, so the rest of the tick still
        // runs.
        if (this.health <= 0) {
            if (this.animFrame2 <= 1) {
                this.actionState = 99;
                this.app.initLayout();
                this.animFrame2 = (byte) (this.animFrame2 + 1);
            } else {
                this.health = 0;
                flags[2] = (byte) (flags[2] + (byte) 1);
                this.gameFlow.phase = 16;
                this.dead = true;
                this.actionState = 1;
                this.gameFlow.loadScene(this.gameFlow.phase);
                this.gameFlow.resetDialog();
            }
        }
        // Key 0 in idle, walk or attack takes the same layout switch as the first death step and
        // skips the rest of the tick.
        if ((this.actionMode == 2 || this.actionMode == 1 || this.actionMode == 0) && this.key0Pressed == 1) {
            this.actionState = 99;
            this.app.initLayout();
            return;
        }
        // regenerate mana once every 60 frames
        if (this.frameCount % 60 == 0) {
            // Adds one twenty-fifth of the cap with integer division: a cap of 50 gives
            // 50*1000/25000 = 2, and a cap of 350 gives 14. Once adding would pass the cap, mana
            // is set to the cap. This also fires when frameCount is 0.
            if (this.mana + expTable[level] * 1000 / 25000 <= expTable
                    [level]) {
                this.mana = (short) ((this.mana
                        + expTable[level]
                                * 1000 / 25000));
            } else {
                this.mana = expTable[level];
            }
        }
        // When walking, the first press in a new direction only turns the player. The position
        // moves 4 px only if the player already faces that way and moveSprite returns false. Each
        // walking tick cycles animFrame2 through 1..4.
        if (this.actionMode == 0 || this.actionMode == 1) {
            if (leftHeld == 1 || this.cannotMove == 1) {
                this.actionMode = 1;
                this.animFrame2 = (byte) (this.animFrame2 + 1);
                if (this.animFrame2 > 4) {
                    this.animFrame2 = 1;
                }
                if (moveSprite((byte) 4, (byte) 4)) {
                    this.difficulty = 3;
                    return;
                } else if (this.difficulty != 3) {
                    this.difficulty = 3;
                    return;
                } else {
                    this.playerX2 -= 4;
                    return;
                }
            } else if (leftPressed == 1 || this.cannotAttack == 1) {
                this.actionMode = 1;
                this.animFrame2 = (byte) (this.animFrame2 + 1);
                if (this.animFrame2 > 4) {
                    this.animFrame2 = 1;
                }
                if (moveSprite((byte) 4, (byte) 4)) {
                    this.difficulty = 4;
                    return;
                } else if (this.difficulty != 4) {
                    this.difficulty = 4;
                    return;
                } else {
                    this.playerX2 += 4;
                    return;
                }
            } else if (upPressed == 1 || this.leftHeld2 == 1) {
                this.actionMode = 1;
                this.animFrame2 = (byte) (this.animFrame2 + 1);
                if (this.animFrame2 > 4) {
                    this.animFrame2 = 1;
                }
                if (moveSprite((byte) 4, (byte) 4)) {
                    this.difficulty = 1;
                    return;
                } else if (this.difficulty != 1) {
                    this.difficulty = 1;
                    return;
                } else {
                    this.playerY2 -= 4;
                    return;
                }
            } else if (downPressed == 1 || this.downHeld == 1) {
                this.actionMode = 1;
                this.animFrame2 = (byte) (this.animFrame2 + 1);
                if (this.animFrame2 > 4) {
                    this.animFrame2 = 1;
                }
                if (moveSprite((byte) 4, (byte) 4)) {
                    this.difficulty = 2;
                    return;
                } else if (this.difficulty != 2) {
                    this.difficulty = 2;
                    return;
                } else {
                    this.playerY2 += 4;
                    return;
                }
            } else if (this.cursor == 1) {
                // A skill can start only while neither firing nor paused2 is set; skills 1 and 3
                // set them. cursorIndex must be at least 1 here, because the cost is read at
                // cursorIndex - 1. The facing at cast time is saved in facing.
                if (!this.firing && !this.paused2) {
                    if (this.mana - skillCosts[cursorIndex - 
                            1] >= 0) {
                        this.mana = (short) ((this.mana
                                - skillCosts[cursorIndex
                                        - 1]));
                        this.actionMode = 8;
                        this.facing = this.difficulty;
                        this.animFrame2 = 1;
                    } else {
                        // If there is not enough mana, nothing is spent and the message is queued
                        // through dropName, hasDrop and mode2.
                        this.dropName = "内力不足";
                        this.hasDrop = true;
                        this.mode2 = 1;
                    }
                }
            } else if (confirmPressed == 1 && this.actionState != 1
                    && this.actionMode != 2) {
                // An attack starts at frame 0 unless actionState is 1.
                this.actionMode = 2;
                this.animFrame2 = 0;
            } else if (this.actionMode != 3 && this.actionMode != 2) {
                this.animFrame2 = 0;
                this.actionMode = 0;
            } else {
                return;
            }
        } else if (this.actionMode == 2) {
            // Hits are checked on every attack tick. Frames run 0..3; at 4, the attack loops back
            // to 0 while fireHeld is set and otherwise returns to idle.
            markHitEnemies();
            this.animFrame2 = (byte) (this.animFrame2 + 1);
            if (this.animFrame2 == 4) {
                if (this.fireHeld == 1) {
                    this.animFrame2 = 0;
                } else {
                    this.actionMode = 0;
                }
            }
        } else if (this.actionMode == 3) {
            // Mode 3 ends on the tick animFrame2 reaches 1, then returns to idle.
            this.animFrame2 = (byte) (this.animFrame2 + 1);
            if (this.animFrame2 == 1) {
                this.actionMode = 0;
                return;
            }
        } else if (this.actionMode == 8) {
            this.animFrame2 = (byte) (this.animFrame2 + 1);
            // Skill 1 places its shot beside the player at frame 4, offset toward the facing, and
            // ends after frame 6.
            if (this.cursorIndex == 1) {
                if (this.animFrame2 == 4) {
                    this.firing = true;
                    if (this.difficulty == 1) {
                        this.playerX = (short) (this.playerX2 + 3);
                        this.playerY = (short) (this.playerY2 - 4);
                    } else if (this.difficulty == 2) {
                        this.playerX = (short) (this.playerX2 + 3);
                        this.playerY = (short) (this.playerY2 + 4);
                    } else if (this.difficulty == 3) {
                        this.playerX = (short) (this.playerX2 + 5);
                        this.playerY = (short) this.playerY2;

                    } else if (this.difficulty == 4) {
                        this.playerX = (short) (this.playerX2 - 7);
                        this.playerY = (short) this.playerY2;
                    }
                    return;
                } else if (this.animFrame2 > 6) {
                    this.actionMode = 0;
                    return;
                }
            } else if (this.cursorIndex == 2) {
                // healing skill: amount depends on the player's level
                if (this.animFrame2 > 10) {
                    // Heals only after frame 10, then caps at baseHealth. A level outside 1..12
                    // heals nothing but is still capped.
                    if (this.level >= 1 && this.level <= 2) {
                        this.health = (short) ((this.health + 40));
                    } else if (this.level >= 3 && this.level <= 6) {
                        this.health = (short) ((this.health + 60));
                    } else if (this.level >= 7 && this.level <= 10) {
                        this.health = (short) ((this.health + 120));
                    } else if (this.level >= 11 && this.level <= 12) {
                        this.health = (short) ((this.health + 200));
                    }
                    this.health = (short) ((this.health < this.baseHealth) ? this.health : this.baseHealth) ;
                    this.actionMode = 0;
                    return;
                } else {
                    return;
                }
            } else if (this.cursorIndex == 3) {
                // three projectiles fired in the facing direction
                if (this.animFrame2 == 3) {
                    // The bullets list is emptied first, so it holds just these three after the
                    // spawn. The middle projectile sits 2 or 3 px further toward the facing than
                    // the outer two; facing up, their y values are playerY2 + 9, + 7 and + 9. They
                    // spawn once at frame 3, and the cast ends after frame 10.
                    this.bullets.removeAllElements();
                    this.paused2 = true;
                    if (this.difficulty == 1) {
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 8 - 4,
                                this.playerY2 + 10 - 1, (byte) 1, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 17 - 4,
                                this.playerY2 + 10 - 3, (byte) 1, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 26 - 4,
                                this.playerY2 + 10 - 1, (byte) 1, true));
                    } else if (this.difficulty == 2) {
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 8 - 4, this.playerY2 + 1,
                                (byte) 2, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 17 - 4, this.playerY2 + 7,
                                (byte) 2, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 26 - 4, this.playerY2 + 1,
                                (byte) 2, true));
                    } else if (this.difficulty == 3) {
                        this.bullets.addElement(new Projectile(this.playerX2 + 4 + 3, this.playerY2
                                - 14 + 8, (byte) 3, true));
                        this.bullets.addElement(new Projectile(this.playerX2 + 4, this.playerY2 - 14
                                + 15, (byte) 3, true));
                        this.bullets.addElement(new Projectile(this.playerX2 + 4 + 3, this.playerY2
                                - 14 + 22, (byte) 3, true));
                    } else if (this.difficulty == 4) {
                        this.bullets.addElement(new Projectile(this.playerX2 - 4 + 2, this.playerY2
                                - 14 + 8, (byte) 4, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 4 + 4, this.playerY2
                                - 14 + 15, (byte) 4, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 4 + 2, this.playerY2
                                - 14 + 22, (byte) 4, true));
                    }
                }
                if (this.animFrame2 > 10) {
                    this.actionMode = 0;
                    return;
                }
            }
            return;
        }
    }

    /**
     * characterImage is a grid of 20x25 cells. Rows go by facing (down 0, up 25, left 50, right 75
     * px) and columns by pose: 0 standing, 20 and 40 walking, 60 to 100 attacking, and 160 for
     * health at or below 0 and for mode 3. The clip picks one cell, and the whole sheet is drawn
     * shifted so that cell lands at mapX, mapY.
     */
    public void paintPlayer(Graphics g) {
        if (this.health <= 0) {
            g.setClip(this.mapX, this.mapY, 20, 25);
            if (this.difficulty == 1) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 25, 0);
            } else if (this.difficulty == 2) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY, 0);
            } else if (this.difficulty == 3) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 50, 0);
            } else if (this.difficulty == 4) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 75, 0);
            }
            return;
        }
        // The screen position is refreshed only when actionState is 3; otherwise the last mapX and
        // mapY are reused.
        if (this.actionState == 3) {
            this.mapX = (short) (this.playerX2 - cameraX - 1);
            this.mapY = (short) (this.playerY2 - cameraY - 7);
        }
        g.setClip(this.mapX, this.mapY, 20, 25);
        // The shadow goes first so the body covers it.
        g.drawImage(this.imgShadow, this.mapX + 1, this.mapY + 17, 0);
        if (this.actionMode == 0) {
            if (this.difficulty == 1) {
                g.drawImage(this.characterImage, this.mapX, this.mapY - 25, 0);
            } else if (this.difficulty == 2) {
                g.drawImage(this.characterImage, this.mapX, this.mapY, 0);
            } else if (this.difficulty == 3) {
                g.drawImage(this.characterImage, this.mapX, this.mapY - 50, 0);
            } else if (this.difficulty == 4) {
                g.drawImage(this.characterImage, this.mapX, this.mapY - 75, 0);
            }
        } else if (this.actionMode == 1) {
            if (this.difficulty == 1) {
                if (this.animFrame2 == 2 || this.animFrame2 == 4) {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 25, 0);
                } else {
                    // Walking frames 2 and 4 show the standing cell. Frames 1 and 3 use column 20
                    // + 20*(frame/3), so frame 1 gives 20 and frame 3 gives 40.
                    g.drawImage(this.characterImage, this.mapX - 20 - 20 * (this.animFrame2 / 3), this.mapY - 25, 0);
                }
            } else if (this.difficulty == 2) {
                if (this.animFrame2 == 2 || this.animFrame2 == 4) {
                    g.drawImage(this.characterImage, this.mapX, this.mapY, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX - 20 - 20 * (this.animFrame2 / 3), this.mapY, 0);
                }
            } else if (this.difficulty == 3) {
                if (this.animFrame2 == 2 || this.animFrame2 == 4) {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 50, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX - 20 - 20 * (this.animFrame2 / 3), this.mapY - 50, 0);
                }
            } else if (this.difficulty == 4) {
                if (this.animFrame2 == 2 || this.animFrame2 == 4) {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 75, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX - 20 - 20 * (this.animFrame2 / 3), this.mapY - 75, 0);
                }
            }
        } else if (this.actionMode == 2) {
            // Facing up, the swing effect is drawn before the body so the body covers it; facing
            // down, it is drawn after. The body clip is set again after each effect draw, whatever
            // clip the helper left behind.
            if (this.difficulty == 1) {
                if (this.animFrame2 == 0) {
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 25, 0);
                } else if (this.animFrame2 == 1) {
                    this.collider.drawClippedImageOffset(g, this.eastDaoguangImg, this.playerX2,
                            this.playerY2 - 10, 20, 36, 60, 0);
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 25, 0);
                } else if (this.animFrame2 == 2) {
                    this.collider.drawClippedImageOffset(g, this.eastDaoguangImg, this.playerX2,
                            this.playerY2 - 10, 20, 36, 80, 0);
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60 - 20, this.mapY - 25, 0);
                } else if (this.animFrame2 == 3) {
                    this.collider.drawClippedImageOffset(g, this.eastDaoguangImg, this.playerX2,
                            this.playerY2 - 10, 20, 36, 100, 0);
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60 - 40, this.mapY - 25, 0);
                }
            } else if (this.difficulty == 2) {
                if (this.animFrame2 == 0) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY, 0);
                } else if (this.animFrame2 == 1) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY, 0);
                    this.collider.drawClippedImageOffset(g, this.eastDaoguangImg, this.playerX2,
                            this.playerY2 - 7, 20, 36, 0, 0);
                } else if (this.animFrame2 == 2) {
                    g.drawImage(this.characterImage, this.mapX - 80, this.mapY, 0);
                    this.collider.drawClippedImageOffset(g, this.eastDaoguangImg, this.playerX2,
                            this.playerY2 - 7, 20, 36, 20, 0);
                } else if (this.animFrame2 == 3) {
                    g.drawImage(this.characterImage, this.mapX - 100, this.mapY, 0);
                    this.collider.drawClippedImageOffset(g, this.eastDaoguangImg, this.playerX2,
                            this.playerY2 - 7, 20, 36, 40, 0);
                }
            } else if (this.difficulty == 3) {
                if (this.animFrame2 == 0) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 50, 0);
                } else if (this.animFrame2 == 1) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 50, 0);
                    this.collider.drawClippedImageOffset(g, this.weaponImage, this.playerX2 - 8,
                            this.playerY2 - 7, 27, 27, 0, 0);
                } else if (this.animFrame2 == 2) {
                    g.drawImage(this.characterImage, this.mapX - 60 - 20, this.mapY - 50, 0);
                    this.collider.drawClippedImageOffset(g, this.weaponImage, this.playerX2 - 8,
                            this.playerY2 - 7, 20, 27, 33, 0);
                } else if (this.animFrame2 == 3) {
                    g.drawImage(this.characterImage, this.mapX - 60 - 40, this.mapY - 50, 0);
                    this.collider.drawClippedImageOffset(g, this.weaponImage, this.playerX2 - 4,
                            this.playerY2 - 7, 20, 27, 64, 0);
                }
            } else if (this.difficulty == 4) {
                if (this.animFrame2 == 0) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 75, 0);
                } else if (this.animFrame2 == 1) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 75, 0);
                    this.collider.drawClippedImageOffset(g, this.weaponImage, this.playerX2 + 6 + 4,
                            this.playerY2 - 7, 20, 27, 0, 31);
                } else if (this.animFrame2 == 2) {
                    g.drawImage(this.characterImage, this.mapX - 60 - 20, this.mapY - 75, 0);
                    this.collider.drawClippedImageOffset(g, this.weaponImage, this.playerX2 + 4 + 4,
                            this.playerY2 - 7, 20, 27, 32, 31);
                } else if (this.animFrame2 == 3) {
                    g.drawImage(this.characterImage, this.mapX - 60 - 40, this.mapY - 75, 0);
                    this.collider.drawClippedImageOffset(g, this.weaponImage, this.playerX2 + 7 + 4,
                            this.playerY2 - 7, 20, 27, 66, 31);
                }
            }
        } else if (this.actionMode == 3) {
            g.setClip(this.mapX, this.mapY, 20, 25);
            if (this.difficulty == 1) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 25, 0);
            } else if (this.difficulty == 2) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY, 0);
            } else if (this.difficulty == 3) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 50, 0);
            } else if (this.difficulty == 4) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 75, 0);
            }
        } else if (this.actionMode == 8) {
            if (this.cursorIndex == 2) {
                // Healing shows only the icon, alternating cells: odd frames use column 20 and
                // even frames column 0. The body is not drawn.
                this.collider.drawClippedImageOffset(g, this.iconImage, this.playerX2 - 1, this.playerY2 - 7 + 2, 20, 23,
                        this.animFrame2 % 2 * 20, 0);
                return;
            } else if (this.difficulty == 1) {
                if (this.animFrame2 == 1) {
                    g.setClip(this.mapX, this.mapY - 8, 20, 30);
                    g.drawImage(this.eastDaoguangImg, this.mapX - 60, this.mapY - 8, 0);
                } else if (this.animFrame2 == 2) {
                    g.setClip(this.mapX + 3, this.mapY - 8, 20, 30);
                    g.drawImage(this.eastDaoguangImg, this.mapX + 3 - 60 - 20, this.mapY - 8, 0);
                } else if (this.animFrame2 == 3) {
                    g.setClip(this.mapX - 2, this.mapY - 8, 20, 30);
                    g.drawImage(this.eastDaoguangImg, this.mapX - 2 - 60 - 40, this.mapY - 8, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 25, 0);
                }
                // After the effect, the clip goes back to the body cell. The body column is 60 +
                // (frame - 1)*20, so frame 3 gives 100.
                if (this.animFrame2 <= 3) {
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60 - (this.animFrame2 - 1) * 20, this.mapY - 25, 0);
                }
            } else if (this.difficulty == 2) {
                if (this.animFrame2 == 1) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY, 0);
                    g.setClip(this.mapX, this.mapY - 4, 20, 30);
                    g.drawImage(this.eastDaoguangImg, this.mapX, this.mapY - 4, 0);
                } else if (this.animFrame2 == 2) {
                    g.drawImage(this.characterImage, this.mapX - 80, this.mapY, 0);
                    g.setClip(this.mapX + 3, this.mapY - 4, 20, 30);
                    g.drawImage(this.eastDaoguangImg, this.mapX + 3 - 20, this.mapY - 4, 0);
                } else if (this.animFrame2 == 3) {
                    g.drawImage(this.characterImage, this.mapX - 80, this.mapY, 0);
                    g.setClip(this.mapX - 2, this.mapY - 4, 20, 30);
                    g.drawImage(this.eastDaoguangImg, this.mapX - 2 - 40, this.mapY - 4, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX, this.mapY, 0);
                }
            } else if (this.difficulty == 3) {
                // The body is drawn before the blade because the blade changes the clip and does
                // not restore it. Blade clip widths 10, 22 and 13 show columns 0, 10 and 32 of
                // weaponImage.
                if (this.animFrame2 <= 3) {
                    g.drawImage(this.characterImage, this.mapX - 40 - (this.animFrame2 - 1) * 20, this.mapY - 50, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 50, 0);
                }
                if (this.animFrame2 == 1) {
                    g.setClip(this.mapX - 4, this.mapY, 10, 28);
                    g.drawImage(this.weaponImage, this.mapX - 4, this.mapY, 0);
                } else if (this.animFrame2 == 2) {
                    g.setClip(this.mapX - 4, this.mapY, 22, 28);
                    g.drawImage(this.weaponImage, this.mapX - 4 - 10, this.mapY, 0);
                } else if (this.animFrame2 == 3) {
                    g.setClip(this.mapX - 4, this.mapY, 13, 28);
                    g.drawImage(this.weaponImage, this.mapX - 4 - 32, this.mapY, 0);
                }
            } else if (this.difficulty == 4) {
                if (this.animFrame2 <= 3) {
                    g.drawImage(this.characterImage, this.mapX - 40 - (this.animFrame2 - 1) * 20, this.mapY - 75, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 75, 0);
                }
                if (this.animFrame2 == 1) {
                    g.setClip(this.mapX + 14, this.mapY, 10, 28);
                    // Facing right uses the second 28 px row of weaponImage.
                    g.drawImage(this.weaponImage, this.mapX + 14, this.mapY - 28, 0);
                } else if (this.animFrame2 == 2) {
                    g.setClip(this.mapX + 14, this.mapY, 22, 28);
                    g.drawImage(this.weaponImage, this.mapX + 14 - 10, this.mapY - 28, 0);
                } else if (this.animFrame2 == 3) {
                    g.setClip(this.mapX + 14, this.mapY, 13, 28);
                    g.drawImage(this.weaponImage, this.mapX + 14 - 32, this.mapY - 28, 0);
                }
            }
        }
    }
}
