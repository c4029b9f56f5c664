/*
 * Drives the game as one loop thread over a shared GameCanvas. Each pass advances counters, reads
 * the key flags for the current screen held in phase2, then clears input and repaints
 * synchronously. Screen changes go through a staged transition: a handler sets pendingState and
 * overlayMode 3, and tickTransition counts overlayMode down to 0, applying pendingState on the
 * way. A second group of methods runs an SMS-paid shop. handleShopInput and drawShop share the
 * selected row in mode and the step in purchaseState, and sendSms makes the payment.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameThread extends Thread
{

    GameCanvas gameCanvas = null;
    Game game = null;
    int sleepInterval = 10;//运行时的线程的间隔时间
    long lastTime;
    long now;
    /**
     * Its start and stop calls act on this instance's own player; loopEnabled is static, so it is
     * shared with any other MusicPlayer.
     */
    MusicPlayer music;
    /**
     * Selected shop row, from 0 to shopItems.length - 1; initLayout resets it to 0.
     */
    byte mode = 0;
    /**
     * handleShopInput grants a purchase by matching these exact strings, so renaming an entry here
     * means renaming it there too.
     */
    String[] shopItems = {"满血满气","加钱800两","倚天剑","五鬼头盔","天蚕宝甲"};
    /**
     * Destination number and message body passed to sendSms on every purchase.
     */
    String smsNumber = "00000000";
    String smsCode = "SMS_PAYMENT_CODE";
    int purchaseState; // 0=显示列表, 1=确认购买, 2=购买成功, 3=购买失败
    int menuX, menuY; // 菜单坐标
    

    /**
     * Only stores references and creates the player wrapper; the loop runs once start() is called
     * and exits when gameCanvas.visible goes false.
     */
    public GameThread(GameCanvas gameCanvas, Game game)
    {
        this.gameCanvas = gameCanvas;
        this.game = game;
        music = new MusicPlayer();
    }

    /**
     * Sleeps the calling thread; an interruption is printed and the method returns early.
     */
    public void delay(long millis)
    {
        try
        {
            Thread.currentThread().sleep(millis);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //保证程序的稳定性
    protected void throttle()
    {
        now = System.currentTimeMillis();

        int sl;
        // Sleeps just long enough to space calls sleepInterval ms apart, never less than 1 ms.
        // With sleepInterval 10, a 4 ms gap gives a 6 ms sleep and a 12 ms gap gives 1 ms.
        if (now - lastTime > sleepInterval)
            sl = 1;
        else
            sl = sleepInterval - (int) (now - lastTime);

        try
        {
            Thread.currentThread().sleep(sl);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // lastTime is the time read before sleeping, so the next measured gap includes this sleep.
        lastTime = now;
    }

    /**
     * Advances the screen transition by one step per call. Stage 3 stops music and grows
     * transitionOffset until it passes the limit for pendingAction. Stage 2 plays background music
     * and switches phase2 to pendingState with that screen's setup. Stage 1 restarts music and
     * grows the offset again, then resets it and ends at 0. pendingAction must be 0, 1 or 2
     * because it indexes both tables.
     */
    public void tickTransition()
    {
        //每一个状态转变轨迹增加的枕数，和转变轨迹的运动
        int[] startPos = {8, 5, 33};
        // Action 0 climbs by 1 and passes 8 on the ninth tick, action 1 passes 5 on the sixth, and
        // action 2 climbs by 4 and passes 33 at 36, also on the ninth tick.
        int[] stepSizes = {1, 1, 4};
        if (gameCanvas.overlayMode == 3)
        {
            // 声音
            music.control(2);// stop
            gameCanvas.transitionOffset += stepSizes[gameCanvas.pendingAction];
            // The offset is not reset here; stage 2 zeroes it before stage 1 counts up again.
            if (gameCanvas.transitionOffset > startPos[gameCanvas.pendingAction])
                gameCanvas.overlayMode -= 1;
        }
        else if (gameCanvas.overlayMode == 2)
        {
            gameCanvas.playBgm();
            // Normally drops to stage 1 for the second half; pendingState 0 jumps straight to 0
            // instead, with no stage-1 music start or climb.
            gameCanvas.overlayMode -= 1;
            if(gameCanvas.pendingState == 0)//开始游戏
            {
                gameCanvas.overlayMode = 0;
            }
            else if (gameCanvas.pendingState == 1)
            {
                System.gc();//垃圾回收

                // With inBattle false there is no live game, either a fresh start or a save picked
                // in the load screen. The map for stage is rebuilt first, resetGame runs only when
                // flags[1] is 0, and a pending save is then read on top.
                if (!gameCanvas.inBattle)//游戏没有玩的被保存的状态
                {
                    gameCanvas.resetKeys();
                    gameCanvas.loadMap(gameCanvas.stage);
                    if (gameCanvas.flags[1] == 0)
                        gameCanvas.resetGame();
                }
                // Set by the load screen and cleared after one read, so later returns to play do
                // not reload the save.
                if (gameCanvas.loadPending)
                {
                    gameCanvas.loadGame();// 读取存档
                    gameCanvas.loadPending = false;
                }
                // Marks a game in progress. This enables saving and cancel-back-to-game from the
                // menu, and it skips the map rebuild on the next return.
                gameCanvas.inBattle = true;
            }
            else if (gameCanvas.pendingState == 3)//游戏开始主菜单
            {
                gameCanvas.mode = 0;//初始模式
            }
            else if (gameCanvas.pendingState == 6)
            {

            }
            else if (gameCanvas.pendingState == 7)//存档
            {
                // The save screen (7) and the load screen (10) both read the slot records before
                // they are shown.
                gameCanvas.loadRecords();
            }
            else if (gameCanvas.pendingState == 8)
            {

                // The help and about texts are rewrapped to width 140 each time their screen is
                // entered.
                gameCanvas.wrapText(gameCanvas.helpText, 140);//设置的是规则
            }
            else if (gameCanvas.pendingState == 9)
            {

                gameCanvas.wrapText(gameCanvas.aboutTitle, 140);
            }
            else if (gameCanvas.pendingState == 10)
            {
                gameCanvas.loadRecords();// 读取游戏
            }
                else if (gameCanvas.pendingState == 11)
                {
                        // Preselects the current sound setting: 0 when looping is on, 1 when it is
                        // off.
                        if (music.loopEnabled)//音乐开关
                        gameCanvas.soundChoice = 0;
                        else
                        gameCanvas.soundChoice = 1;
                }
            gameCanvas.phase2 = gameCanvas.pendingState;//取得所选择的游戏状态
            // -1 marks that no screen change is waiting.
            gameCanvas.pendingState = -1;
            gameCanvas.transitionOffset = 0;//初始化值
        }
        else if (gameCanvas.overlayMode == 1)
        {
            //声音
            music.control(1);// start
            //帧的增加
            gameCanvas.transitionOffset += stepSizes[gameCanvas.pendingAction];//帧的增加
            if (gameCanvas.transitionOffset > startPos[gameCanvas.pendingAction])
            {
                gameCanvas.transitionOffset = 0;
                gameCanvas.overlayMode -= 1;
            }
        }
    }

    //run方法
    public void run()
    {
        // Main loop. Each pass runs either one transition step or the input handling of the
        // current phase2, never both. It then clears input and repaints, and it ends when visible
        // goes false or on quit.
        while (gameCanvas.visible)
        {
            if (gameCanvas.debugOverlay)
            {
            }

            // frameCount counts only unpaused gameplay frames outside a transition, and it wraps
            // to 0 once it passes 9999.
            if (!gameCanvas.isPaused && gameCanvas.overlayMode == 0 && gameCanvas.phase2 == 1)//如果不是暂停状态，正常状态，游戏时的状态
                gameCanvas.frameCount++;//帧数增加

            if (gameCanvas.frameCount > 9999)//最大的帧数
                gameCanvas.frameCount = 0;

            // Transitions and the loading screen (phase2 0) skip the 10 ms sleep, so they advance
            // as fast as painting allows.
            if (gameCanvas.phase2 != 0 && gameCanvas.overlayMode == 0)//如果游戏的状态不是0
                delay(sleepInterval);//需要睡一会，延迟状态在10毫秒

            if (gameCanvas.overlayMode != 0)//覆盖模式如果不是0，就为过渡
            {
                tickTransition();//状态转变
            }
            else
            {
                // Checked before the pause test, so quitting works even while paused.
                if (gameCanvas.phase2 == 99)
                {
                    gameCanvas.visible = false;
                    music.control(2);//stop
                    game.quit();
                    return;
                }
                if (gameCanvas.isPaused == false)//游戏没有暂停
                {
                    // Opening sequence with animFrame reset at each step: phase2 -3 lasts 26
                    // passes (until 26 > 25), and -2 and -1 last 16 each. After -1, a transition
                    // to state 0 starts.
                    if (gameCanvas.phase2 == -3)//-3帧的控制
                    {
                        gameCanvas.animFrame++;
                        if (gameCanvas.animFrame > 25)
                        {
                            gameCanvas.phase2 = -2;
                            gameCanvas.animFrame = 0;
                        }
                    }
                    else if (gameCanvas.phase2 == -2)//-2帧的控制
                    {
                        gameCanvas.animFrame++;
                        if (gameCanvas.animFrame > 15)
                        {
                            gameCanvas.phase2 = -1;
                            gameCanvas.animFrame = 0;
                        }
                    }
                    else if (gameCanvas.phase2 == -1)
                    {
                        gameCanvas.animFrame++;
                        if (gameCanvas.animFrame > 15)
                        {
                            gameCanvas.pendingState = 0;
                            gameCanvas.animFrame = 0;
                            gameCanvas.overlayMode = 3;

                        }
                    }
                    else if (gameCanvas.phase2 == 0)
                    {
                        gameCanvas.animFrame++;

                        // Receives frames 1 to 48, one per pass. At 48 the menu (state 3) is
                        // entered through stage 2, so the stage-3 half of the transition is
                        // skipped.
                        gameCanvas.loadStageImages(gameCanvas.animFrame);

                        if (gameCanvas.animFrame >= 48)
                        {
                            gameCanvas.pendingState = 3;
                            gameCanvas.animFrame = 0;
                            gameCanvas.overlayMode = 2;

                        }

                    }
                    else if (gameCanvas.phase2 == 3)
                    {
                        // A move sets mode 1 (up/left) or 2 (down/right) and zeroes animFrame.
                        // Three more passes later, animFrame exceeds 2 and mode returns to 0.
                        if (gameCanvas.mode > 0)
                            gameCanvas.animFrame++;
                        if (gameCanvas.animFrame > 2)
                        {
                            gameCanvas.animFrame = 0;
                            gameCanvas.mode = 0;
                        }
                        if (gameCanvas.upPressed == 1 || gameCanvas.leftPressed == 1)
                        {

                            gameCanvas.menuIndex--;
                            // Index 5 is skipped in both directions, so moving visits 0–4 and 6,
                            // wrapping below 0 to 6 and above 6 to 0.
                            if (gameCanvas.menuIndex == 5)
                                gameCanvas.menuIndex = 4;

                            gameCanvas.mode = 1;
                            gameCanvas.animFrame = 0;
                            if (gameCanvas.inBattle);
                            if (gameCanvas.menuIndex < 0)
                                gameCanvas.menuIndex = 6;//设置游戏菜单的选择
                        }
                        else if (gameCanvas.downPressed == 1 || gameCanvas.rightPressed == 1)
                        {
                            gameCanvas.menuIndex++;
                            if (gameCanvas.menuIndex == 5)
                                gameCanvas.menuIndex = 6;
                            gameCanvas.mode = 2;
                            gameCanvas.animFrame = 0;
                            if (gameCanvas.inBattle);
                            if (gameCanvas.menuIndex > 6)
                                gameCanvas.menuIndex = 0;
                        }
                        else if (gameCanvas.confirmKey == 1 || gameCanvas.confirmPressed == 1)//如果按的是确认
                        {
                            // Every choice except quit goes through a transition; quit stops the
                            // music, quits the MIDlet and ends this thread at once.
                            if (gameCanvas.menuIndex == 0)//如果是开始游戏
                            {
                                // pendingState 1 makes tickTransition set up or resume play.
                                gameCanvas.pendingState = 1;
                                gameCanvas.overlayMode = 3;
                                gameCanvas.visible = true;
                            }
                            else if (gameCanvas.menuIndex == 1)
                            {
                                gameCanvas.pendingState = 11;
                                gameCanvas.overlayMode = 3;
                            }
                            else if (gameCanvas.menuIndex == 2)
                            {

                                gameCanvas.pendingState = 10;//读取记录
                                gameCanvas.overlayMode = 3;
                            }
                            else if (gameCanvas.menuIndex == 3)
                            {
                                gameCanvas.pendingState = 7;//保存游戏
                                gameCanvas.overlayMode = 3;
                            }
                            else if (gameCanvas.menuIndex == 4)//用法
                            {
                                gameCanvas.pendingState = 8;
                                gameCanvas.overlayMode = 3;
                            }
                            else if (gameCanvas.menuIndex == 5)//介绍
                            {
                                gameCanvas.pendingState = 9;
                                gameCanvas.overlayMode = 3;
                            }

                            else if (gameCanvas.menuIndex == 6)//退出
                            {
                                gameCanvas.pendingState = 99;
                                gameCanvas.visible = false;
                                music.control(2);
                                game.quit();
                                return;

                            }
                        }
                        else if (gameCanvas.inBattle && gameCanvas.cancelPressed == 1 && gameCanvas.actionState == 0)//返回游戏
                        {
                            // Returns to the running game only when one is in progress and
                            // actionState is 0.
                            gameCanvas.pendingState = 1;
                            gameCanvas.overlayMode = 3;
                        }
                    }
                    else if (gameCanvas.phase2 == 8)
                    {
                    	// The help and about screens share their keys: up and down scroll the
                    	// wrapped text, and cancel returns to the menu.
                    	if (gameCanvas.upPressed == 1)
                        {
                            gameCanvas.scrollUp();
                        }
                        else if (gameCanvas.downPressed == 1)
                        {
                            gameCanvas.scrollDown();
                        }
                        else if (gameCanvas.cancelPressed == 1)
                        {
                            gameCanvas.pendingState = 3;
                            gameCanvas.overlayMode = 3;
                        }
                    }
                    else if (gameCanvas.phase2 == 9)//介绍游戏
                    {
                        if (gameCanvas.upPressed == 1)
                        {
                            gameCanvas.scrollUp();
                        }
                        else if (gameCanvas.downPressed == 1)
                        {
                            gameCanvas.scrollDown();
                        }
                        else if (gameCanvas.cancelPressed == 1)
                        {
                            gameCanvas.pendingState = 3;
                            gameCanvas.overlayMode = 3;
                        }

                    }
                    else if (gameCanvas.phase2 == 10)
                    {
                        if (gameCanvas.upPressed == 1)
                        {
                            // The slot cursor stays within 0..2, one position for each of the
                            // three save slots.
                            if (gameCanvas.selectedItem > 0)
                                gameCanvas.selectedItem--;
                        }
                        else if (gameCanvas.downPressed == 1)
                        {
                            gameCanvas.selectedItem++;
                            if (gameCanvas.selectedItem > 2)
                            {
                                gameCanvas.selectedItem = 2;
                            }
                        }
                        else if (gameCanvas.cancelPressed == 1)
                        {
                            gameCanvas.pendingState = 3;
                            gameCanvas.overlayMode = 3;
                        }
                        else if (gameCanvas.confirmKey == 1 || gameCanvas.confirmPressed == 1)//读取记录
                        {
                            // Confirm is ignored on empty slots. Clearing inBattle makes the
                            // transition load the saved stage's map before loadGame runs.
                            if (gameCanvas.slotUsed[gameCanvas.selectedItem] == 1)
                            {
                                gameCanvas.inBattle = false;
                                gameCanvas.saveSlot = gameCanvas.selectedItem;
                                gameCanvas.stage = gameCanvas.saveLevels[gameCanvas.selectedItem];//选择导入存档

                                gameCanvas.pendingState = 1;//新的状态
                                gameCanvas.overlayMode = 3;
                                gameCanvas.loadPending = true;
                            }

                        }
                    }
                    else if (gameCanvas.phase2 == 11)//音乐开关设置
                    {
                        boolean flag = false;
                        if (gameCanvas.upPressed == 1 || gameCanvas.downPressed == 1 || gameCanvas.leftPressed == 1 || gameCanvas.rightPressed == 1)
                        {
                            // Any direction key flips soundChoice: (0 + 1) % 2 = 1 and (1 + 1) % 2
                            // = 0.
                            gameCanvas.soundChoice = (byte)((++gameCanvas.soundChoice) %2);
                            if (gameCanvas.soundChoice == 0)
                            {
                                if (!music.loopEnabled)
                                {
                                    flag = true;
                                    music.loopEnabled = true;
                                }
                                if (flag)
                                {
                                    music.loopEnabled = false;
                                    flag = false;
                                }
                            }
                        }
                        if (gameCanvas.leftPressed == 1)
                        {

                            gameCanvas.mode = 1;
                        }
                        else if (gameCanvas.rightPressed == 1)
                        {

                            gameCanvas.mode = 2;
                        }
                        else if (gameCanvas.cancelPressed == 1)
                        {
                            gameCanvas.pendingState = 3;
                            gameCanvas.overlayMode = 3;
                        }
                        else if (gameCanvas.confirmKey == 1 || gameCanvas.confirmPressed == 1)
                        {

                            // The choice takes effect only on confirm; cancel leaves loopEnabled
                            // as it was.
                            gameCanvas.pendingState = 3;
                            gameCanvas.overlayMode = 3;
                            // Turning music on only enables looping; playback restarts when the
                            // transition back to the menu reaches stage 1 and calls control(1).
                            if (gameCanvas.soundChoice == 0)//音乐开启
                                music.loopEnabled = true;
                            else
                            {
                                music.control(2);
                                music.loopEnabled = false;
                            }
                        }

                    }
                    else if (gameCanvas.phase2 == 7)
                    {
                        if (gameCanvas.upPressed == 1)
                        {
                            if (gameCanvas.selectedItem > 0)
                                gameCanvas.selectedItem--;
                        }
                        else if (gameCanvas.downPressed == 1)
                        {
                            gameCanvas.selectedItem++;
                            if (gameCanvas.selectedItem > 2)
                                gameCanvas.selectedItem = 2;
                        }
                        else if (gameCanvas.cancelPressed == 1)
                        {
                            gameCanvas.pendingState = 3;
                            gameCanvas.overlayMode = 3;
                        }
                        else if (gameCanvas.confirmKey == 1 || gameCanvas.confirmPressed == 1)
                        {
                            // Saving needs a game in progress and actionState 0; otherwise confirm
                            // does nothing.
                            if (gameCanvas.actionState == 0 && gameCanvas.inBattle)
                            {
                                gameCanvas.saveSlot = gameCanvas.selectedItem;
                                gameCanvas.saveGame();
                                gameCanvas.pendingState = 3;
                                gameCanvas.overlayMode = 3;
                            }
                        }
                    }
                    else if (gameCanvas.phase2 == 11)
                    {

                        if (gameCanvas.cancelPressed == 1)
                        {
                            gameCanvas.cancelPressed = 0;//退出
                            gameCanvas.pendingState = 3;
                            gameCanvas.overlayMode = 3;
                        }


                    }
                    else if (gameCanvas.phase2 == 1)
                    {
                        if (!gameCanvas.isRunning)
                        {//游戏中的菜单

                            // Cancel during play pauses and stops music, but only when actionState
                            // is 0.
                            if (gameCanvas.cancelPressed == 1 && !gameCanvas.isPaused && gameCanvas.actionState == 0)
                            {
                                music.control(2);
                                gameCanvas.isPaused = true;
                            }
                            else if (gameCanvas.isPaused)
                            {
                                music.control(2);
                                if (gameCanvas.cancelPressed == 1)
                                {
                                    music.control(1);
                                    gameCanvas.isPaused = false;
                                }
                            }
                            else
                            {
                                // Runs one step of gameplay per loop pass.
                                gameCanvas.update();
                            }
                        }
                    }
                }
                else
                {
                    // While paused, music is stopped on every pass. Cancel resumes it, clears the
                    // pause and discards a pending confirm press.
                    music.control(2);
                    if (gameCanvas.cancelPressed == 1)
                    {
                        music.control(1);
                        gameCanvas.isPaused = false;
                        gameCanvas.confirmPressed = 0;
                    }
                }
            }
            // Runs once per pass, after the phase handlers have read the key flags.
            gameCanvas.clearInput();
            if (gameCanvas.visible)
            {
                // serviceRepaints blocks until painting is done, so each pass is drawn before the
                // next pass changes state.
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();
            }
            if (gameCanvas.debugOverlay)
            {
            }
        }
    }

    // 商店功能方法
    void initLayout()
    {
        // Centres an 80-wide list. With screenWidth 176, fontHeight 12 and five items, menuX = 48
        // and menuY = (208 - 5 * 15) / 2 = 66 on a 208-high screen.
        menuX = (gameCanvas.screenWidth - 80) / 2;
        menuY = (gameCanvas.screenHeight - shopItems.length * (gameCanvas.fontHeight + 3)) / 2;
        mode = 0;
        purchaseState = 0;
    }

    /**
     * Moves through purchaseState: 0 list, 1 confirm, 2 or 3 result. Setting actionState to 0 on
     * cancel from the list or a result is how this method leaves the shop.
     */
    void handleShopInput()
    {
        if (purchaseState == 0) // 显示商品列表
        {
            // At zero health the up and down flags are dropped, so the selection stays put while
            // the list shows only the revive row.
            if (gameCanvas.health <= 0){
                gameCanvas.upPressed = 0;
                gameCanvas.downPressed = 0;
            }
            if (gameCanvas.cancelPressed == 1) // 取消返回地图
            {
                gameCanvas.actionState = 0;
            }
            else if (gameCanvas.upPressed == 1)
            {
                if (mode > 0)
                    mode--;
            }
            else if (gameCanvas.downPressed == 1)
            {
                // The selection is clamped at both ends; it does not wrap.
                if (mode < shopItems.length - 1)
                    mode++;
            }
            else if (gameCanvas.confirmKey == 1 || gameCanvas.confirmPressed == 1) // 确认进入购买确认
            {
                purchaseState = 1;
            }
        }
        else if (purchaseState == 1) // 确认购买
        {
            if (gameCanvas.confirmKey == 1 || gameCanvas.confirmPressed == 1) // 确认发送短信
            {
                // The item is granted only when sendSms returns true; any other outcome leads to
                // the failure screen.
                boolean sendResult = sendSms(smsNumber, smsCode);
                if (sendResult)
                {
                    // 处理购买逻辑
                    if (shopItems[mode].equals("满血满气"))
                    {
                        // A full restore uses the mana cap for the current level and the base
                        // health, and it clears actionMode.
                        gameCanvas.mana = gameCanvas.manaCaps[gameCanvas.level];
                        gameCanvas.health = gameCanvas.baseHealth;
                        gameCanvas.actionMode = 0;
                    }
                    else if (shopItems[mode].equals("加钱800两"))
                    {
                        gameCanvas.gold += 800;
                    }
                    else if (shopItems[mode].equals("倚天剑")){
                        // Indices 4, 14 and 18 match the 倚天剑, 五鬼头盔 and 天蚕宝甲 entries of Item.names.
                        gameCanvas.itemTypes[4].count += 1;
                    }
                    else if (shopItems[mode].equals("五鬼头盔")){
                        gameCanvas.itemTypes[14].count += 1;
                    }
                    else if (shopItems[mode].equals("天蚕宝甲")){
                        gameCanvas.itemTypes[18].count += 1;
                    }
                    else if (shopItems[mode].equals("流云靴"))
                    {
                        gameCanvas.itemTypes[27].count += 1;
                    }
                    // Runs after every successful purchase, whichever item was granted.
                    gameCanvas.refreshItems();
                    purchaseState = 2;
                }
                else
                    purchaseState = 3;
            }
            else if (gameCanvas.cancelPressed == 1) // 取消返回列表
            {
                purchaseState = 0;
            }
        }
        else // 购买结果，确认继续购买
        {
            // Only confirmKey continues from here; confirmPressed, which other steps accept, does
            // not.
            if (gameCanvas.confirmKey == 1) // 继续购买
            {
                purchaseState = 0;
            }
            else if (gameCanvas.cancelPressed == 1) // 返回地图
            {
                gameCanvas.actionState = 0;
            }
        }
    }

    /**
     * Paints the shop over a white screen: the list, or a single revive row, in step 0, soft-key
     * labels in every step, and a centred dialog for confirm, success or failure. The layout is
     * recomputed on each paint from the current screen and font size.
     */
    void drawShop(Graphics g)
    {
        // 商店位置
        menuX = (gameCanvas.screenWidth - 80) / 2;
        menuY = (gameCanvas.screenHeight - shopItems.length * (gameCanvas.fontHeight + 3)) / 2;
        // 覆盖背景
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);

        // 绘制商品列表
        if (purchaseState == 0)
        {
            if (gameCanvas.health <= 0)
            {
                // 蓝色
                g.setColor(0x3EA1FF);
                // 选中  绘制选中背景 =橘色
                g.setColor(0xFFAC08);
                // With zero health only the revive label is drawn, always on row 0, while the
                // highlight bar follows mode.
                g.fillRect(menuX - 2, menuY + mode * (gameCanvas.fontHeight + 3) + 2 - 1,
                        80, gameCanvas.fontHeight + 2);
                // 文本=白色
                g.setColor(0xFFFFFF);
                g.drawString("复活", menuX, menuY + 0 * (gameCanvas.fontHeight + 3) + 2, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                // 绘制商品背景
                // 商品背景=蓝色
                g.setColor(0x3EA1FF);
                for (int i = 0; i < shopItems.length; i++)
                {
                    // Rows are fontHeight + 3 apart, and each bar starts 1 above its text and is
                    // fontHeight + 2 high. With fontHeight 12, menuY 66 and row 2, the bar is at y
                    // 97 and the text at 98.
                    g.fillRect(menuX - 2, menuY + i * (gameCanvas.fontHeight + 3) + 2 - 1,
                            80, gameCanvas.fontHeight + 2);
                }
                // 选中  绘制选中背景 =橘色
                g.setColor(0xFFAC08);
                g.fillRect(menuX - 2, menuY + mode * (gameCanvas.fontHeight + 3) + 2 - 1,
                        80, gameCanvas.fontHeight + 2);
                // 文本=白色
                g.setColor(0xFFFFFF);
                for (int i = 0; i < shopItems.length; i++)
                {
                    g.drawString(shopItems[i], menuX, menuY + i * (gameCanvas.fontHeight + 3) + 2, Graphics.TOP | Graphics.LEFT);
                }
            }

        }

        // 绘制底部按钮背景
        // 蓝色
        g.setColor(0x3EA1FF);
        // Both soft-key bars are sized from the width of 取消.
        g.fillRect(0, gameCanvas.screenHeight - gameCanvas.fontHeight - 1,
                   gameCanvas.font.stringWidth("取消") + 9, gameCanvas.fontHeight + 2);
        // The right bar ends flush with the right edge of the screen.
        g.fillRect(gameCanvas.screenWidth - gameCanvas.font.stringWidth("取消") - 8,
                   gameCanvas.screenHeight - gameCanvas.fontHeight - 1,
                   gameCanvas.font.stringWidth("取消") + 8, gameCanvas.fontHeight + 2);

        // 绘制底部按钮文本
        g.setColor(0xFFFFFF); // 白色
        // 右下角购买/确定按钮
        if (purchaseState == 0 || purchaseState == 1)
            g.drawString("购买", gameCanvas.screenWidth - gameCanvas.font.stringWidth("取消") - 6,
                         gameCanvas.screenHeight - gameCanvas.fontHeight,
                         Graphics.TOP | Graphics.LEFT);
        else
            g.drawString("确定", gameCanvas.screenWidth - gameCanvas.font.stringWidth("取消") - 6,
                         gameCanvas.screenHeight - gameCanvas.fontHeight,
                         Graphics.TOP | Graphics.LEFT);
        // 左下角取消按钮
        g.drawString("取消", 2, gameCanvas.screenHeight - gameCanvas.fontHeight,
                     Graphics.TOP | Graphics.LEFT);

        if (purchaseState == 1) // 确认购买对话框--浅蓝色
        {
            g.setColor(0xACD6FF);
            // Dialogs use a 76-high outer box around a 64-high inner box, both centred vertically.
            g.fillRect(3, (gameCanvas.screenHeight - 76) / 2, gameCanvas.screenWidth - 6, 76);
            g.setColor(0x3EA1FF);
            g.fillRect(4, (gameCanvas.screenHeight - 64) / 2, gameCanvas.screenWidth - 8, 64);
            g.setColor(0xFFFFFF);
            // Centres the line by measuring the full quoted item text.
            if (gameCanvas.health > 0)
                g.drawString("购买" + "\"" + shopItems[mode]+"\"", (gameCanvas.screenWidth - gameCanvas.font.stringWidth("购买" +"\""+ shopItems[mode]+"\"")) / 2, gameCanvas.screenHeight / 2 - gameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
            else
                g.drawString("购买\"复活\"", (gameCanvas.screenWidth - gameCanvas.font.stringWidth("购买\"复活\"")) / 2, gameCanvas.screenHeight / 2 - gameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
            g.drawString("资费2元", (gameCanvas.screenWidth - gameCanvas.font.stringWidth("资费2元")) / 2, gameCanvas.screenHeight / 2 + 2, Graphics.TOP | Graphics.LEFT);
        }
        else if (purchaseState == 2) // 购买成功
        {
            g.setColor(0xACD6FF);
            g.fillRect(3, (gameCanvas.screenHeight - 76) / 2, gameCanvas.screenWidth - 6, 76);
            g.setColor(0x3EA1FF );
            g.fillRect(4, (gameCanvas.screenHeight - 64) / 2, gameCanvas.screenWidth - 8, 64);
            g.setColor(0xFFFFFF);
            g.drawString("购买成功!", (gameCanvas.screenWidth - gameCanvas.font.stringWidth("购买成功")) / 2, gameCanvas.screenHeight / 2 - gameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
            g.drawString("继续购买?", (gameCanvas.screenWidth - gameCanvas.font.stringWidth("继续购买")) / 2, gameCanvas.screenHeight / 2 + 2, Graphics.TOP | Graphics.LEFT);
        }
        else if (purchaseState == 3)
        {
            g.setColor(0xACD6FF); // 外框-浅蓝色
            g.fillRect(3, (gameCanvas.screenHeight - 76) / 2, gameCanvas.screenWidth - 6, 76);
            g.setColor(0x3EA1FF );
            g.fillRect(4, (gameCanvas.screenHeight - 64) / 2, gameCanvas.screenWidth - 8, 64);
            g.setColor(0xFFFFFF);
            g.drawString("购买失败", (gameCanvas.screenWidth - gameCanvas.font.stringWidth("购买成功")) / 2, gameCanvas.screenHeight / 2 - gameCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
            g.drawString("继续购买", (gameCanvas.screenWidth - gameCanvas.font.stringWidth("继续购买")) / 2, gameCanvas.screenHeight / 2 + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public boolean sendSms(String tocode, String code)
    {
        MessageConnection mc = null;
        boolean flag = true;
        try
        {
            String strDestAddress = "sms://" + tocode;
            mc = (MessageConnection) Connector.open(strDestAddress);
            if (mc.newMessage(MessageConnection.TEXT_MESSAGE) == null)
                return sendSms(tocode, code);
            TextMessage tm = (TextMessage) mc.newMessage(
                MessageConnection.TEXT_MESSAGE);
            tm.setAddress(strDestAddress);
            tm.setPayloadText(code);

            mc.send(tm);
        }
        catch (IOException e)
        {
            return sendSms(tocode, code);
        }
        catch (Throwable t)
        {

            flag = false;
        }
        // mc is null here only when Connector.open threw something other than an IOException.
        if (mc != null)
        {
            try
            {
                mc.close();
                return flag;
            }
            catch (Exception ee)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

}
