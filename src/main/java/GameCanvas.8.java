import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

   /**
    * 主游戏画布类
    */
public class GameCanvas extends Canvas{
   /** 画布宽度 */
   short screenWidth = 176;

   protected byte pendingState = (byte)-1;

   protected byte overlayMode = (byte)0;

    ImageUtil collider;
    
    byte menuState = 0;
    byte menuCursor = 0;    //菜单 选中指针
    byte moveStep = 0;
    byte attackTimer= 0;
    byte enemyCount = 0;    //当前地图NPC总数
    short[] enemyX = new short[maxObjects];
    short[] enemyY = new short[maxObjects];
    byte[] enemyType = new byte[maxObjects];
    byte[] enemyState = new byte[maxObjects];
    byte[] enemyDir = new byte[maxObjects];
    short[] enemyHealth = new short[maxObjects];
    byte[] enemyTimer = new byte[maxObjects];
    byte score17 = 80;
    short maxGold = 1000;
    short expCap = 200;
    byte mode2=0;
    String dropName;
    /**
     * Indices 1 to 5 and 23 hold per-stage event steps. Steps go up to 93, which fits in a byte.
     */
    byte[] flags = new byte[50];    //各个地图的状态标志位
    boolean flagState = false;
    boolean hasDrop = false;
    byte xjq = 0;
    int counter = 0;

    Image panelImage;
    Image[] frontImgs = new Image[24];
    static int cameraY;
        
    byte actionState = 0 ;  // 动作状态
    
    Talk gameFlow;
    
    byte collectCount ;
    boolean dead = false;
    short[] startX = new short[2];
    short[] startY = new short[2];
    
    public byte[][] frontMap; 
    public byte[][] collisionLayer;

    /*==技能界面数值相关==*/
    byte maxSlots = 3; //命令最大数目
    byte[] extraBytes;
    String[] spellNames;
    byte[] skillCosts;

    
    public int playerX2 ;     //玩家在地图上的位置
    public int playerY2 ;     //玩家在地图上的位置

    // ==========玩家系统==========
    public short health = 100;      // 玩家生命值
    public short mana = 50;         // 玩家魔法值
    int coins = 0;
    byte armor = 0;
    byte defense = 0;
    /**
     * Indexed by level, from 0 to 11. The last value fits below the short limit of 32767.
     */
    short[] expThresholds = {0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000, 32760};

    static String statusText = "";
    int gold = 100;

    //========菜单系统======
    public byte actionMode=0;
    public byte difficulty = 2;
    
    //========菜单属性值======
       byte level = 1;
       byte equipA = 0;
       byte checkpoint = 0;
      byte equipC = 0;
      byte cursorIndex ;   //当前选中的  技能序列  +1
      Vector items = new Vector();
      Item[] itemTypes = new Item[itemTypeCount+1];
      byte[] buffer;
      byte listOffset =0;
      byte selectedItem2;

    // ==========按键状态==========
       byte leftHeld2 = 0;
       byte upPressed = 0;
       byte downPressed = 0;
       byte confirmKey = 0;
       byte confirmPressed = 0;
       byte cancelPressed = 0;
      byte key9Pressed=0;
       byte dirIndex=0;

    byte stage = 1;//为当前地图类型
    byte animFrame = 0;
    protected boolean inBattle = false;

    /**
     * MIDP constants: 32 is FACE_MONOSPACE, 1 is STYLE_BOLD and 8 is SIZE_SMALL.
     */
    Font font = Font.getFont(32, 1, 8);
    byte fontHeight = (byte) font.getHeight();
    
    public void runStageEvents() 
    {
        if (stage == 1) {
            
            if (flags[2] == 1) {
                if (scrollToward(startY[0], startX[0])) {
                    collectCount = 0;
                    flags[2]++;
                }
            } else if (flags[2] == 2) {
                // The two actors appended by the tile-2 trigger must still be the last two
                // entries, since they are addressed as enemyCount-2 and enemyCount-1; with fewer
                // than two actors this index is negative and throws.
                enemyState[enemyCount - 2] = 4;
                // The timer counts 0 at first, then 1 to 6 and wraps back to 1, so the last actor
                // takes state 2 on the first update and then once in every six.
                if (enemyTimer[enemyCount - 2] == 0 || enemyTimer[enemyCount - 2] == 4)
                {
                    enemyState[enemyCount - 1] = 2;
                } else {
                    enemyState[enemyCount - 1] = 0;
                }
                enemyTimer[enemyCount - 2]++;
                if (enemyTimer[enemyCount - 2] > 6) { 
                    enemyTimer[enemyCount - 2] = 1; 
                }
                collectCount++;
                // Tiles are 18 px square. startX[0] 108 gives column 108/18-2 = 4. The byte casts
                // wrap for tiles past 127.
                if (collectCount > 10 && movePlayerTo((byte)(startY[0]/18), (byte)((startX[0]/18)-2), false, false)) { //自动控制移动
                    flags[2]++;
                    actionMode = 0;
                    enemyState[enemyCount - 1] = 0; 
                    enemyState[enemyCount - 2] = 0; 
                    enemyDir[enemyCount - 2] = 3;
                }
            } else if (flags[2] == 3) {
                flags[2]++;
                // Common pattern for starting dialogue: set the phase, mark dead, set actionState
                // to 1 and load the scene at once.
                gameFlow.phase = 1;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
            } else if (flags[2] == 4) {
                enemyState[enemyCount - 1] = 1;
                enemyDir[enemyCount - 1] = 1;
                enemyTimer[enemyCount - 1]++;
                if (enemyTimer[enemyCount - 1] > 4) {
                    enemyTimer[enemyCount - 1] = 1;
                }
                enemyY[enemyCount - 1] -= 5;
                // 离开画面后消失
                if (enemyY[enemyCount - 1] - cameraY < -20) { 
                    enemyState[enemyCount - 1] = 3;
                    flags[2]++;
                }
            } else if (flags[2] == 5) {
                // flags[2] stays at 5 here, so this branch keeps running. flagState makes update
                // call handleCoreBreach on every update.
                if (scrollToward(playerY2, playerX2)) {
                    flagState = true;
                    actionState = 0;
                }
            } else if (flags[2] == 6) {
                if (scrollToward(playerY2, playerX2)) {
                    actionState = 0;
                }
            } else if (flags[2] == 90) {
                enemyState[enemyCount - 2] = 0;
                actionMode=0;
                gameFlow.phase = 3;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                flags[2]++;
                collectCount = 0;
            } else if (flags[2] == 91) {
                // 闪烁后消失
                collectCount++;
                // Toggles between states 0 and 3 on each update. collectCount was reset to 0 just
                // before this, so the blinking lasts 11 updates and always ends at state 3.
                if (collectCount % 2 == 0) { enemyState[enemyCount - 2] = 0; }
                else { enemyState[enemyCount - 2] = 3; }
                if (collectCount > 10) { 
                    flags[2]++; 
                    enemyState[enemyCount - 2] = 3;
                    actionState = 0;
                }
            }
        } else if (stage == 3) {
            if (flags[3] == 1) {
                if (movePlayerTo((byte)5, (byte)7, false, true)) {
                    flags[3]++;
                    actionMode = 0;
                    difficulty = 1;
                }
            } else if (flags[3] == 2) {
                
                if(flags[4] > 0) { gameFlow.phase = 9; } else {gameFlow.phase = 5;} 
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                flags[3]++;
            } else if (flags[3] == 3) {
                actionState = 0;
                // No stage-3 branch matches 91 or 92, so the sequence advances no further here
                // once one of them is set.
                if (flags[4] == 0) { flags[3] = 91; } else { flags[3] = 92; }
            }
            
        } else if(stage==5){
            System.out.println("hasHappened[4]: " + flags[4]);
            if (flags[4] == 1) {
                gameFlow.phase = 7;  
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                collectCount=0; 
                flags[4]++;
            }
             else if (flags[4] == 2) {
                // collectCount was reset when phase 7 loaded, so phase 10 starts on the seventh
                // update after that.
                collectCount++;
                if (collectCount > 6) {
                    gameFlow.phase = 10;
                    dead = true;
                    actionState = 1;
                    gameFlow.loadScene(gameFlow.phase);
                    gameFlow.resetDialog();
                    flags[4]++;
                }
            } else if (flags[4] == 3) {
                flags[4]++;
                
                actionState = 0;
            }
        } else if(stage==6){
            if (flags[5] == 1) {
             
                enemyState[enemyCount - 2] = 4;
                if (enemyTimer[enemyCount - 2] == 0 || enemyTimer[enemyCount - 2] == 4) {
                    enemyState[enemyCount - 1] = 2;   
                } else {enemyState[enemyCount - 1] = 0; }
                enemyTimer[enemyCount - 2]++;
                if (enemyTimer[enemyCount - 2] > 6) { enemyTimer[enemyCount - 2] = 1; }
                if (movePlayerTo((byte)(startY[1]/18+1), (byte)(startX[1]/18), false, true)) {
                    flags[5]++;
                 actionMode=0;
                 collectCount=0;
                }
            } else if (flags[5] == 2) {
                enemyState[enemyCount - 2] = 4;
                if (enemyTimer[enemyCount - 2] == 0 || enemyTimer[enemyCount - 2] == 4) {
                    enemyState[enemyCount - 1] = 2;   
                } else {enemyState[enemyCount - 1] = 0; }
                enemyTimer[enemyCount - 2]++;
                if (enemyTimer[enemyCount - 2] > 6) { enemyTimer[enemyCount - 2] = 1; }
                collectCount++; 
                if (collectCount > 6) { 
                    enemyState[enemyCount - 2] = 0;
                    flags[5]++;
                }
            }
            else if (flags[5] == 3) {
                enemyState[enemyCount - 1] = 3;
                gameFlow.phase = 12;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();     
                flags[5]++;
            }else if (flags[5] == 4) {
                actionState = 0;
            } else if (flags[5] == 90) {
                enemyState[enemyCount - 2] = 0;
                actionMode=0;
                gameFlow.phase = 13;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                flags[5]++;
                collectCount = 0;
            } else if (flags[5] == 91) {
                // 闪烁后消失
                collectCount++;
                if (collectCount % 2 == 0) { enemyState[enemyCount - 2] = 0; }
                else { enemyState[enemyCount - 2] = 3; }
                if (collectCount > 10) { 
                    flags[5]++; 
                    enemyState[enemyCount - 2] = 3; 
                }
            } else if (flags[5] == 92) {
                actionMode=0;
                gameFlow.phase = 14;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                flags[5]++;
            }else if (flags[5] == 93) {
               // Leaves for stage 1 and clears flags[1], so the tile-1 dialogue can trigger again.
               flags[1]=0;
               stage=1;
               pendingState = 3;
               animFrame = 0;
               overlayMode = 3;
               inBattle = false;
               xjq =0;
               actionState = 0;
            } 
        } else if (stage==7){
            System.out.println("77");
            // Both branches do the same thing: they put spell 3 in the third slot, so extraBytes
            // needs at least three entries. hasDrop then shows dropName until updateDropTimer
            // takes mode2 from 1 past 10, which is 10 updates.
            if (flags[23] == 1) {
                System.out.println("ssss");
                actionState = 0;
                dropName = "习得万剑决"; 
               extraBytes[2]=3;
               hasDrop=true;
                mode2=1;
                flags[23]++;
            }else if (flags[23] == 2) {
                
                actionState = 0;
                dropName = "习得万剑决"; 
                extraBytes[2]=3;
                hasDrop=true;
                mode2=1;
                flags[23]++;
                
            } 
        } 

    }
    
    public void handleCancel() {
        if (cancelPressed == 1) { actionState = 0; }
    }
    
    // ==========按键处理==========
   public void handleInput() {
        // animFrame cycles from 0 to 4 and restarts at 0 when the dialogue advances.
        animFrame++;
        if (animFrame > 4) animFrame = 0;
        if (confirmPressed == 1 || downPressed == 1) {
            animFrame = 0; 
            gameFlow.update();
        } else if (upPressed == 1) {
            gameFlow.prevLine(); 
        }
    }


    public void paintFlow(Graphics g) {
        gameFlow.paint(g);
    }
    
    public void update() {
        updateMap();
        // Only the map update runs while pendingState is 1.
        if (pendingState == 1) return;
        if (flagState) { handleCoreBreach(); }
        // While a scripted sequence holds actionState at 3, no trigger, menu or movement handling
        // runs.
        if (actionState == 3) return;
        // The tile under the point 4 px right of the player opens the item list. This is disabled
        // in stage 7 and in stage-3 rows above 5.
        if (frontMap[playerY2/18][(playerX2+4)/18] == 16 && leftHeld2 == 1 && stage != 7 && !(stage == 3 && playerY2/18 < 5)) {
            difficulty = 1;
            actionMode=0;
            actionState=4;
            menuState = 1;
            menuCursor = 1;
            moveStep=1;
            attackTimer=1;
            listOffset =0;
            selectedItem2=0;
            buffer=null;
            // The list holds item type ids 1 to 18 and is rebuilt every time the list opens.
            buffer = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
            return;
        }
        if (confirmPressed == 1 && difficulty == 1) {
            // Tests the tile containing the point 8 px above the player. Java division truncates
            // toward zero, so with playerY2 below 8, (playerY2-8)/18 is still row 0.
            if (frontMap[(playerY2-8)/18][(playerX2+4)/18] == 22) { gameFlow.phase=6;actionState=1; } 
            else if (frontMap[(playerY2-8)/18][(playerX2+4)/18] == 23) {
                if (flags[23]==0){
                    flags[23]=1;
                    gameFlow.phase=11;
                    actionState=1; 
                    dead = true;
                    System.out.println("3333");
                }else {gameFlow.phase=15;}
                actionState=1; }
        }
        
        // Only the first matching branch of this chain runs per update. Tile 1 and tile 3 are
        // tested at the player's own row; tiles 2, 4 and 5 use the row 12 px lower. For example,
        // playerY2 30 gives row 1, but (30+12)/18 gives row 2.
        if (collisionLayer[playerY2/18][playerX2/18] == 1 ) {
            if (flags[1] == 0) {
                 flags[1] = 1;
                 gameFlow.phase = 0;
                 actionState = 1;
            }
        } else if (collisionLayer[(playerY2+12)/18][playerX2/18] == 2 ) {
            // Appends two actors in a fixed order, which runStageEvents relies on. enemyCount must
            // be at most maxObjects-2 here, or the stores throw.
            if (flags[2] == 0) {
                flags[2] = 1;
                enemyType[enemyCount] = 18;
                enemyX[enemyCount] = startX[0];
                enemyY[enemyCount] = startY[0];
                enemyDir[enemyCount] =4;
                // Health for the first actor comes from maxGold (1000) and for the second from
                // score17 (80) here, or from expCap (200) in stage 6.
                enemyHealth[enemyCount] = maxGold;
                enemyCount++;
                enemyType[enemyCount] = 17;
                enemyX[enemyCount] = startX[1];
                enemyY[enemyCount] = startY[1];
                enemyDir[enemyCount] = 3;
                enemyHealth[enemyCount] = score17;
                enemyCount++;
                actionState = 3;
            }
        } else if(collisionLayer[playerY2/18][playerX2/18] == 3 ) {
            if (flags[3] == 0) {
                flags[3] = 1;
                actionState = 3;
            }else if ((flags[3] == 1) ) {    
            }else if (flags[3] == 2 ) {       
            }
        } else if (collisionLayer[(playerY2+12)/18][playerX2/18] == 4 ) {
            if (flags[4] == 0) {
                // Clearing flags[3] lets the tile-3 trigger fire again. Once flags[4] is non-zero,
                // the stage-3 sequence picks phase 9 instead of 5.
                flags[3] = 0;
                flags[4]++;
                actionState = 3;
            } 
        }else if (collisionLayer[(playerY2+12)/18][playerX2/18] == 5 ) {
            // The stage-6 encounter only starts after tile 23 has set flags[23].
            if (flags[23] > 0 && flags[5] == 0 ) {
                flags[5] = 1;
                enemyType[enemyCount] = 18;
                enemyX[enemyCount] = startX[0];
                enemyY[enemyCount] = startY[0];
                enemyDir[enemyCount] =4;
                enemyHealth[enemyCount] = maxGold;
                enemyCount++;
                enemyType[enemyCount] = 20;
                enemyX[enemyCount] = startX[1];
                enemyY[enemyCount] = startY[1];
                enemyDir[enemyCount] = 3;
                enemyHealth[enemyCount] = expCap;
                enemyCount++;
                flagState = true;
                actionState = 3;
            } 
        }
        
        // This overwrites any actionState set above in the same update. The menu therefore wins
        // over a scene armed on this update.
        if (confirmKey == 1){ 
            actionState = 2;
            menuState = 1;
            menuCursor = 1;//默认选取
            moveStep=1;
            attackTimer=1;
        
            return;
            }
        
        // Reloads the scene for gameFlow.phase and resets the dialog on every update while
        // actionState stays 1.
        if (actionState == 1){
              hasDrop=false;
            actionMode=0;
            gameFlow.loadScene(gameFlow.phase);
            gameFlow.resetDialog();
            return;
        }
        if(actionState == 3)
        {
              hasDrop=false;
              actionMode=0;
            return;
        }
        if (hasDrop) { //获得物品时的消息反馈
            updateDropTimer();
        }
       updateState();
   }
   
   public void paintMenu(Graphics g) {
        // Drawing the menu cancels any pending drop message.
        hasDrop = false;
        drawPanel(g, 3, 2, 40, 83, false);
        g.setColor(0xF7F404);
        g.drawString("银两", 88, 17, 0);
        g.setColor(0xD4C8A8);
        drawNumber(g, gold, 160, 20);
        // The selected entry is drawn in yellow 0xF7F404 and the others in grey 0xE7E7E7.
        if (menuCursor == 1) { 
            collider.drawString(g, "状态", 7, 6, 0xF7F404);
        }else{
        collider.drawString(g, "状态" , 7 ,  6,0xE7E7E7);
        }
        if (menuCursor == 2) { 
                collider.drawString(g, "技能", 7, 25, 0xF7F404);
        }else{
            collider.drawString(g, "技能" , 7 ,  25,0xE7E7E7);
        }
        if (menuCursor == 3) {
            collider.drawString(g, "道具", 7, 44, 0xF7F404); 
        }else{
            collider.drawString(g, "道具" , 7 ,  44,0xE7E7E7);
        }
        if (menuCursor == 4) { 
            collider.drawString(g, "菜单", 7, 63, 0xF7F404); 
        }else{
            collider.drawString(g, "菜单" , 7 ,  63,0xE7E7E7);
        }
        if (menuState == 1 ) { 
              } else if (menuState == 2)  { 
                if (menuCursor == 1) {
                   {//属性
                     drawPanel(g, 0,0, 175,203, false);
                     setViewClip(g);
                   g.setColor(0xFFFFFF);
                    if (attackTimer == 1){
                    // expThresholds has 12 entries indexed by level, so at level 12 there is no
                    // next threshold and only the experience is shown. For example, level 3 shows
                    // coins/1800.
                    if(level<12){
                    g.drawString("经验:   "+coins+"/"+expThresholds[level],10,6,0);
                    }else{
                        g.drawString("经验:   "+coins,10,6,0);
                        }
                        
                     g.drawString("生命:   "+health,10,28,0);
                     g.drawString("内力:   "+mana,10,50,0);
                     g.drawString("攻击:   "+defense ,10,72,0);
                     g.drawString("防御:   "+armor,10,94,0);
                     g.drawString("武器:",10,116,0);
                     if (equipA != 0){
                       g.drawString(""+Item.names[equipA],54,116,0); 
                   }
                     g.drawString("帽子:",10,138,0);
                     if (checkpoint != 0){
                        g.drawString(""+Item.names[checkpoint],54,138,0); 
                     }
                     g.drawString("衣服:",10,160,0);
                     if (equipC != 0){
                        g.drawString(""+Item.names[equipC],54,160,0); 
                     }
                     g.drawString("魔法:",10,182,0);
                     // cursorIndex is 1-based; a value of 0 throws here.
                     g.drawString(""+spellNames[cursorIndex-1],54,182,0);
                     }else if (attackTimer == 2){
                    
                     }
                
                    }
                } else if (menuCursor == 2) {
                    //技能
                    drawPanel(g, 46,20, 75,74, false);
                  //  ******** 二级菜单：技能选择 ********
                 int selectedIndex = moveStep-1;
                    byte b = 0;
                    try{
                    // An extraBytes value of 0 marks an empty slot. Other values are 1-based spell
                    // ids, so spellNames and skillCosts are read at value-1.
                    for (b = 0; b < maxSlots; b++) {
                        if (extraBytes[b]>0) {
                        // 高亮当前选中的技能
                        if (b == selectedIndex) {
                             collider.drawString(g, spellNames[extraBytes[b]-1], 53, 26 + (b * 18), 0xF7F404); 
                        } else {
                            collider.drawString(g, spellNames[extraBytes[b]-1] , 53 ,  26 + (b * 18),0xE7E7E7);
                        }
                            
                        drawNumber(g, skillCosts[extraBytes[b]-1], 145, 25 + (b * 17) + 2);   
                        }      
                           
                    } }catch (Exception e) {
                        System.out.println("sssssss");
                     }
                    
                        
            } else if (menuCursor == 3) {
                //************************物品 *************
                drawPanel(g, 0,0, 175,203, false);
                
                    drawOutlinedText(g, "使用", 176 - font.stringWidth("使用") - 2, 203 - fontHeight, 0x271F1F, 0xFFFFFF);
                    drawOutlinedText(g, "返回", 4, 203 - fontHeight, 0x271F1F, 0xFFFFFF);
                    
		if (!items.isEmpty()) {
                       // Shows at most 4 items starting at listOffset, 42 px apart. When
                       // listOffset+i reaches items.size(), elementAt throws and the catch only
                       // logs, so that row is not drawn. For example, 5 items with listOffset 2
                       // draw items 2, 3 and 4.
                       int n = Math.min(items.size(), 4);
                       for (int i = 0; i < n; i += 1) {
                           try {
                           if (i + 1 == moveStep ) {
                            collider.drawString(g, ""+((Item)items.elementAt(
                                  i + listOffset)).name , 30 ,  30 +(i * 42)-13, 0xF7F404);
                           } else {
                            collider.drawString(g, ""+((Item)items.elementAt(
                                  i + listOffset)).name , 30 ,  30 + (i * 42)-13,0xE7E7E7);
                           }
                           setViewClip(g);
                           g.setColor(0xFFFFFF);
                           
                           // The meaning of attack depends on typeIndex: 7 and 9 are HP, 8 and 10
                           // are MP, 1 to 6 are attack and 11 to 18 are defence. Any other type
                           // shows only its count.
                           if(((Item)items.elementAt(
                                  i + listOffset)).typeIndex==7||((Item)items.elementAt(
                                  i + listOffset)).typeIndex==9){
                               g.drawString("HP+"+((Item)items.elementAt(
                                  i + listOffset)).attack,42,48 + (i * 42)-13,0);
                           }else if(((Item)items.elementAt(
                                  i + listOffset)).typeIndex==8||((Item)items.elementAt(
                                  i + listOffset)).typeIndex==10){
                               g.drawString("MP+"+((Item)items.elementAt(
                                  i + listOffset)).attack,42,48 + (i * 42)-13,0); 
                           }else if(((Item)items.elementAt(
                                  i + listOffset)).typeIndex>0&&((Item)items.elementAt(
                                  i + listOffset)).typeIndex<7){
                               g.drawString("攻+"+((Item)items.elementAt(
                                  i + listOffset)).attack,42,48 + (i * 42)-13,0);
                           }else if(((Item)items.elementAt(
                                  i + listOffset)).typeIndex>10&&((Item)items.elementAt(
                                  i + listOffset)).typeIndex<19){
                               g.drawString("防+"+((Item)items.elementAt(
                                  i + listOffset)).attack,42,48 + (i * 42)-13,0); 
                           }
                           
                           g.drawString(""+((Item)items.elementAt(
                                  i + listOffset)).count,126,48 + (i * 42)-13,0);
                           
                           }catch (Exception e){
                               System.out.println(" "+ (i + listOffset)+"  "+items.size());
                           }    			

        		}
       		   } 
                    // 与当前装备比较属性差值
                    if (selectedItem2 >=1 && selectedItem2 <=6 ){
               	// Weapons (1 to 6) compare against equipA, 11 to 14 against checkpoint, and 15 to
               	// 18 against equipC. Slot value 0 compares against itemTypes[0], so that entry
               	// must exist. Equal values draw nothing. The text is centred on screenWidth at y
               	// 183.
               	if(  itemTypes[selectedItem2].attack> itemTypes[equipA].attack){ //蓝色 提升
                            // 255 is 0x0000FF (blue, better); 16711680 is 0xFF0000 (red, worse).
                            g.setColor(255);
               	    g.drawString("攻+" + (itemTypes[selectedItem2].attack
                                           -itemTypes[equipA].attack),
                                      (screenWidth-font.stringWidth("攻+" + (itemTypes[selectedItem2].attack
                                                    -itemTypes[equipA].attack)))/2,
                  							167+8+8, 0);
                        } else if (itemTypes[selectedItem2].attack< itemTypes[equipA].attack){  //红色 降低
                            g.setColor(16711680);
               	    g.drawString("攻-" + (itemTypes[equipA].attack
                                           -itemTypes[selectedItem2].attack),
                                      (screenWidth-font.stringWidth("攻-" + (itemTypes[equipA].attack
                                                    -itemTypes[selectedItem2].attack)))/2,
                  							167+8+8, 0);  
                        }
            	} else if (selectedItem2 >=11 && selectedItem2 <=14 ) {
            		
               	if(  itemTypes[selectedItem2].attack> itemTypes[checkpoint].attack){ //蓝色 提升
                            g.setColor(255);
               	    g.drawString("防+" + (itemTypes[selectedItem2].attack
                                           -itemTypes[checkpoint].attack),
                                      (screenWidth-font.stringWidth("防+" + (itemTypes[selectedItem2].attack
                                                    -itemTypes[checkpoint].attack)))/2,
                  							167+8+8, 0);
                        } else if (itemTypes[selectedItem2].attack< itemTypes[checkpoint].attack){  //红色 降低
                            g.setColor(16711680);
               	    g.drawString("防-" + (itemTypes[checkpoint].attack
                                           -itemTypes[selectedItem2].attack),
                                      (screenWidth-font.stringWidth("防-" + (itemTypes[checkpoint].attack
                                                    -itemTypes[selectedItem2].attack)))/2,
                  							167+8+8, 0);  
                        }
            	}else if (selectedItem2 >=15 && selectedItem2 <=18 ){
            		
               	if(  itemTypes[selectedItem2].attack> itemTypes[equipC].attack){
                            g.setColor(255);
               	    g.drawString("防+" + (itemTypes[selectedItem2].attack
                                           -itemTypes[equipC].attack),
                                      (screenWidth-font.stringWidth("防+" + (itemTypes[selectedItem2].attack
                                                    -itemTypes[equipC].attack)))/2,
                  							167+8+8, 0);
                        } else if (itemTypes[selectedItem2].attack< itemTypes[equipC].attack){
                            g.setColor(16711680);
               	    g.drawString("防-" + (itemTypes[equipC].attack
                                           -itemTypes[selectedItem2].attack),
                                      (screenWidth-font.stringWidth("防-" + (itemTypes[equipC].attack
                                                    -itemTypes[selectedItem2].attack)))/2,
                  							167+8+8, 0);  
                        }
            	}                    
                    drawStatusBar(g, (short)3, (short)5);
                    
            }
        
    } 

    }

    /**
     * The parameters are used as coordinates: a 60×16 box at x selectedItem, y listOffset+3.
     */
    public void drawHighlight(Graphics g, byte selectedItem, byte listOffset) {
        setViewClip(g);
        g.setColor(0xA09478);
        g.fillRect(selectedItem, listOffset + 3, 60, 16);
	}
    
    /**
     * mode2 is the message age. The drop message hides once it exceeds 10.
     */
    public void updateDropTimer(){
        mode2++;
        if (mode2 > 10 ) {
            hasDrop = false;
        }
    }
    
    /**
     * Centred horizontally at y 184, in colour 0.
     */
    public void drawDropName(Graphics g) {
        if (dropName != null) {
            collider.drawString(g, dropName, (screenWidth - font.stringWidth(dropName)) / 2, 184, 0);
        }
    }
    
    
}
