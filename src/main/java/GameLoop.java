/*
 * Runs the game's main thread and an SMS-backed shop menu, and both work on state held in the
 * shared GameCanvas. Each pass of run() advances counters, throttles the frame, then either steps
 * a screen transition in updateAnimation() or handles the current screen's keys, chosen by
 * canvas.mode2, before resetting keys and repainting. A screen change usually goes in order: a
 * handler sets pendingDir and mode 3, mode 3 counts up, mode 2 loads what pendingDir needs and
 * copies it into mode2, and mode 1 counts up again before returning to mode 0. The shop cycles
 * menuMode through initMenu(), updateMenu() and drawMenu(), and a confirmed purchase calls
 * sendSms() before granting the item.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameLoop extends Thread {

    /**
     * Every flag, cursor and counter the loop reads or writes lives on this canvas, and run()
     * keeps looping only while its active flag is true.
     */
    GameCanvas canvas = null;
    /**
     * Used here only to call quit() on the two exit paths in run().
     */
    Game midlet = null;
    /**
     * Target frame length in milliseconds for throttleFrame().
     */
    int speedDelay = 80;
    /**
     * Set after each throttle sleep; it starts at 0, so the first throttle sees a huge elapsed
     * time and sleeps just 1 ms.
     */
    long lastFrameTime;
    long currentTime;

    /**
     * Index into itemNames; updateMenu keeps it within 0..itemNames.length-1.
     */
    byte selectedIndex = 0; // 当前选中项

    /**
     * Row order on screen; updateMenu grants items by comparing these exact strings, so renaming
     * an entry here means changing the matching comparison too.
     */
    String itemNames[] = {
            "满血满气", "加钱800两", "倚天剑", "五鬼头盔", "天蚕宝甲"
    };//道具名称

    /**
     * Destination and body passed to sendSms on each confirmed purchase.
     */
    String smsNumber = "555000000";//购买号码
    String smsText = "YOUR_SERVICE_CODE";//购买内容

    /**
     * Also takes 2 (success dialog) and 3 (failure dialog); updateMenu treats any value other than
     * 0 and 1 as a result dialog.
     */
    int menuMode; // 0:商店 1:发送短信
    /**
     * Both coordinates are recomputed in initMenu and again at the start of every drawMenu call.
     */
    int menuX; // 菜单阁X轴坐标
    int menuY; // 菜单阁Y轴坐标

    public GameLoop(GameCanvas oCanvas, Game oMidlet) {
        canvas = oCanvas;
        midlet = oMidlet;
    }

    /**
     * Sleeps the calling thread; an interruption is printed and otherwise ignored.
     */
    public void sleepMillis(long millis) {
        try {
            Thread.currentThread().sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads a frame so it lasts speedDelay ms, measured from the end of the previous throttle: with
     * speedDelay 80, 30 ms of work sleeps 50 ms, while 100 ms of work sleeps just 1 ms.
     */
    protected void throttleFrame() {
        int sleepTime;
        currentTime = System.currentTimeMillis();
        // The int cast only happens when the elapsed time is at most speedDelay, so it cannot
        // overflow.
        sleepTime = (currentTime - lastFrameTime > speedDelay) ? 1 : speedDelay
                - (int) (currentTime - lastFrameTime);
        try {
            Thread.currentThread().sleep(sleepTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Taken after the sleep, so the next call measures only the work done between throttles.
        lastFrameTime = System.currentTimeMillis();
    }


    /**
     * Steps the three transition phases, one per frame, using the counter canvas.transValue.
     */
    public void updateAnimation() {
        // Both tables are indexed by canvas.shakeOn, so it must be 0, 1 or 2; e.g. with shakeOn 2
        // the counter rises by 4 and a phase starting at 0 ends after 9 frames (36 > 33), and with
        // shakeOn 0 after 9 frames (9 > 8).
        int[] maxSpeed = new int[]{8, 5, 33};
        int[] transitionSpeed = new int[]{1, 1, 4};

        // Phase 3 drops to phase 2 without resetting transValue; phase 2 does the reset.
        if (canvas.mode == 3) {
            canvas.transValue = canvas.transValue + transitionSpeed[canvas.shakeOn];
            if (canvas.transValue > maxSpeed[canvas.shakeOn]) {
                canvas.mode--;
            }
        } else if (canvas.mode == 2) {
            canvas.mode--;
            // Target 0 jumps straight to mode 0 and skips the phase 1 count.
            if (canvas.pendingDir == 0) {
                canvas.mode = 0;
            } else if (canvas.pendingDir == 1) {
                // Target 1 enters gameplay: the help image reference is dropped, images are
                // loaded, and a garbage collection is requested.
                canvas.helpImage = null;

                canvas.loadImages();
                System.gc();

                // paused still true means resuming a game, so stage images are reloaded and the
                // map is left alone; otherwise input is cleared, the map for areaType is loaded,
                // and game data is initialised when flags[1] is 0.
                if (canvas.paused) {
                    canvas.loadStageImages();
                }

                if (!canvas.paused) {
                    canvas.resetInput();
                    canvas.loadMap(canvas.areaType);

                    if (canvas.flags[1] == 0) {
                        canvas.initGameData();
                    }
                }
                // busy is set by the load screen (mode2 10), so the saved game is applied after
                // the map loads, then cleared so it runs once.
                if (canvas.busy == true) {
                    canvas.loadGame();
                    canvas.busy = false;
                }
            } else if (canvas.pendingDir == 3) {
                canvas.menuCursor2 = 0;
            } else if (canvas.pendingDir == 6) {

            } else if (canvas.pendingDir == 7) {
                canvas.loadSlotInfo();
            } else if (canvas.pendingDir == 8) {
                canvas.wrapText(canvas.helpText, 110);
            } else if (canvas.pendingDir == 9) {
                canvas.wrapText(canvas.aboutTitle, 110);
            } else if (canvas.pendingDir == 10) {
                canvas.loadSlotInfo();
            }
            // mode2 now selects the new screen's handler in run(); pendingDir -1 means nothing
            // pending, and transValue 0 starts the phase 1 count from zero.
            canvas.mode2 = canvas.pendingDir;
            canvas.pendingDir = -1;
            canvas.transValue = 0;
        } else if (canvas.mode == 1) {
            canvas.transValue = canvas.transValue + transitionSpeed[canvas.shakeOn];
            if (canvas.transValue > maxSpeed[canvas.shakeOn]) {
                canvas.transValue = 0;
                canvas.mode--;
            }
        }
    }

    /**
     * One pass per frame while canvas.active stays true; quitting sets it false, calls
     * midlet.quit() and returns at once.
     */
    public void run() {
        while (canvas.active) {
            if (canvas.doneFlag) {

            }

            // animTick counts only gameplay frames (mode2 1, mode 0, no overlay) and wraps to 0
            // once it passes 9999.
            if (!canvas.fired && canvas.mode == 0 && canvas.mode2 == 1) {
                canvas.animTick++;
            }
            if (canvas.animTick > 9999) {
                canvas.animTick = 0;
            }

            // Only settled screens other than mode2 0 are throttled, so transitions and the intro
            // count of mode2 0 run at full loop speed.
            if (canvas.mode2 != 0 && canvas.mode == 0) {
                throttleFrame();
            }

            if (canvas.mode != 0) {
                updateAnimation();
            } else {
                if (canvas.mode2 == 99) {
                    canvas.active = false;
                    midlet.quit();
                    return;
                } else if (canvas.fired) {
                    if (canvas.backKey == 1) {
                        canvas.fired = false;
                        canvas.confirmAltPressed = 0;
                    }
                } else if (canvas.mode2 == -3) {
                    // animFrame is a byte, and every count here stays far below its 127 limit.
                    canvas.animFrame = (byte) (canvas.animFrame + 1);
                    if (canvas.animFrame > 25) {
                        canvas.mode2 = -2;
                        canvas.animFrame = 0;
                    }
                } else if (canvas.mode2 == -2) {
                    canvas.animFrame = (byte) (canvas.animFrame + 1);
                    if (canvas.animFrame > 15) {
                        canvas.mode2 = -1;
                        canvas.animFrame = 0;
                    }
                } else if (canvas.mode2 == -1) {
                    canvas.animFrame = (byte) (canvas.animFrame + 1);
                    if (canvas.animFrame > 15) {
                        canvas.pendingDir = 0;
                        canvas.animFrame = 0;

                        canvas.mode = 3;
                    }
                } else if (canvas.mode2 == 0) {
                    canvas.animFrame = (byte) (canvas.animFrame + 1);
                    canvas.setStage(canvas.animFrame);
                    if (canvas.animFrame >= 48) {
                        canvas.pendingDir = 3;
                        canvas.animFrame = 0;

                        canvas.mode = 2;
                    }
                } else if (canvas.mode2 == 3) {
                    if (canvas.menuCursor2 > 0) {
                        canvas.animFrame = (byte) (canvas.animFrame + 1);
                    }
                    if (canvas.animFrame > 2) {
                        canvas.animFrame = 0;
                        canvas.menuCursor2 = 0;
                    }
                    if (canvas.upPressed == 1 || canvas.upAltPressed == 1) {
                        canvas.menuCursor3--;
                        // Index 4 is skipped both ways: 5 up goes to 3, 3 down goes to 5; 0 up
                        // wraps to 5 and 5 down wraps to 0.
                        if (canvas.menuCursor3 == 4) {
                            canvas.menuCursor3 = 3;
                        }
                        canvas.menuCursor2 = 1;
                        canvas.animFrame = 0;
                        if (canvas.paused) {
                        }

                        if (canvas.menuCursor3 < 0) {
                            canvas.menuCursor3 = 5;
                        }
                    } else if (canvas.downPressed == 1 || canvas.downAltPressed == 1) {
                        canvas.menuCursor3++;
                        if (canvas.menuCursor3 == 4) {
                            canvas.menuCursor3 = 5;
                        }
                        canvas.menuCursor2 = 2;
                        canvas.animFrame = 0;
                        if (canvas.paused) {
                        }

                        if (canvas.menuCursor3 > 5) {
                            canvas.menuCursor3 = 0;
                        }
                    } else if (canvas.confirmPressed == 1 || canvas.confirmAltPressed == 1) {
                        // Confirm dispatch: 0 enters gameplay (target 1), 1 opens the load screen
                        // (10), 2 the save screen (7), 3 the help text (8), and 5 quits.
                        if (canvas.menuCursor3 == 0) {
                            canvas.pendingDir = 1;
                            canvas.mode = 3;

                            canvas.active = true;
                        } else if (canvas.menuCursor3 == 5) {
                            canvas.pendingDir = 99;
                            canvas.active = false;
                            midlet.quit();
                            return;
                        } else if (canvas.menuCursor3 == 6) {
                            canvas.pendingDir = 99;
                            canvas.active = false;
                            midlet.quit();
                            return;
                        } else if (canvas.menuCursor3 == 1) {
                            canvas.pendingDir = 10;
                            canvas.mode = 3;
                        } else if (canvas.menuCursor3 == 2) {
                            canvas.pendingDir = 7;
                            canvas.mode = 3;
                        } else if (canvas.menuCursor3 == 3) {
                            canvas.pendingDir = 8;
                            canvas.mode = 3;
                        } else if (canvas.menuCursor3 == 4) {
                            canvas.pendingDir = 9;
                            canvas.mode = 3;
                        }
                    } else if (canvas.paused && canvas.backKey == 1
                            && canvas.gameState == 0) {
                        canvas.pendingDir = 1;
                        canvas.mode = 3;
                    }
                } else if (canvas.mode2 == 8 || canvas.mode2 == 9) {
                    if (canvas.upPressed == 1) {
                        canvas.decTimer();
                    } else if (canvas.downPressed == 1) {
                        canvas.incTimer();
                    } else if (canvas.backKey == 1) {
                        canvas.pendingDir = 3;
                        canvas.mode = 3;
                    }
                } else if (canvas.mode2 == 10) {
                    if (canvas.upPressed == 1) {
                        if (canvas.menuCursor > 0) {
                            canvas.menuCursor--;
                        }
                    } else if (canvas.downPressed == 1) {
                        canvas.menuCursor++;
                        if (canvas.menuCursor > 2) {
                            canvas.menuCursor = 2;
                        }
                    } else if (canvas.backKey == 1) {
                        canvas.pendingDir = 3;
                        canvas.mode = 3;
                    } else if ((canvas.confirmPressed == 1 || canvas.confirmAltPressed == 1)
                            && canvas.keyBuf[canvas.menuCursor] == 1) {
                        // Clearing paused makes the transition load a fresh map for the slot's
                        // keyState area, and busy makes it apply the saved game afterwards.
                        canvas.paused = false;
                        canvas.currentSlot = canvas.menuCursor;
                        canvas.areaType = canvas.keyState[canvas.menuCursor];
                        canvas.pendingDir = 1;
                        canvas.mode = 3;
                        canvas.busy = true;
                    }
                } else if (canvas.mode2 == 7) {
                    if (canvas.upPressed == 1) {
                        if (canvas.menuCursor > 0) {
                            canvas.menuCursor--;
                        }
                    } else if (canvas.downPressed == 1) {
                        canvas.menuCursor++;
                        if (canvas.menuCursor > 2) {
                            canvas.menuCursor = 2;
                        }
                    } else if (canvas.backKey == 1) {
                        canvas.pendingDir = 3;
                        canvas.mode = 3;
                    } else if ((canvas.confirmPressed == 1 || canvas.confirmAltPressed == 1)
                            && canvas.gameState == 0 && canvas.paused) {
                        canvas.currentSlot = canvas.menuCursor;
                        canvas.saveGame();
                        canvas.pendingDir = 3;
                        canvas.mode = 3;
                    }
                } else if (canvas.mode2 == 11) {
                    // This screen zeroes the back key itself before starting the transition back
                    // to the main menu.
                    if (canvas.backKey == 1) {
                        canvas.backKey = 0;
                        canvas.pendingDir = 3;
                        canvas.mode = 3;
                    }
                } else if (canvas.mode2 == 1 && !canvas.defending) {
                    if (canvas.backKey == 1 && !canvas.fired && canvas.gameState == 0) {
                        canvas.fired = true;
                    } else if (canvas.fired) {
                        if (canvas.backKey == 1) {
                            canvas.fired = false;
                        }
                    } else {
                        canvas.updateState();
                    }
                }
            }
            // Runs on every pass after dispatch, including transition frames.
            canvas.resetKeys();
            if (canvas.active) {
                // serviceRepaints blocks until the requested paint has finished, so each frame is
                // drawn before the next pass starts.
                canvas.repaint();
                canvas.serviceRepaints();
            }
            if (canvas.doneFlag) {
            }
        }

    }

    /**
     * Centres an 80-pixel column with rows fontHeight+3 apart, e.g. a 176x208 screen with
     * fontHeight 16 and 5 items gives menuX 48 and menuY (208-95)/2 = 56.
     */
    void initMenu() {
        //初始化菜单
        menuX = (canvas.screenWidth - 80) / 2;
        menuY = (canvas.screenHeight - itemNames.length
                * (canvas.fontHeight + 3)) / 2;
        selectedIndex = 0;
        menuMode = 0;// 商店
    }

    /**
     * Handles the shop's keys for the current menuMode; drawMenu renders the same state.
     */
    void updateMenu() {
        if (menuMode == 0) {
            // With maxHp at or below zero, up and down are zeroed, so the list cannot move and a
            // purchase applies to the current selectedIndex.
            if (canvas.maxHp <= 0) {
                canvas.upPressed = 0;
                canvas.downPressed = 0;
            }

            // Back sets gameState to 0, the value the main loop's pause and save checks require.
            if (canvas.backKey == 1) {
                canvas.gameState = 0;
            } else if (canvas.upPressed == 1) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
            } else if (canvas.downPressed == 1) {
                if (selectedIndex < itemNames.length - 1) {
                    selectedIndex++;
                }
            } else if (canvas.confirmPressed == 1 || canvas.confirmAltPressed == 1) {
                // Confirm opens the purchase dialog that drawMenu shows for menuMode 1.
                menuMode = 1;
                //确定键+选择
            }
        } else if (menuMode == 1) {
            //确认购买
            if (canvas.confirmPressed == 1 || canvas.confirmAltPressed == 1) {
                // The item is granted only when sendSms returns true; success moves to dialog 2,
                // failure to dialog 3.
                if (sendSms(smsNumber, smsText)) {//发信
                    // The full restore sets maxMp to energyCaps at the current level and maxHp to
                    // baseHp, and sets action to 0.
                    if (itemNames[selectedIndex].equals("满血满气")) {
                        canvas.maxMp = canvas.energyCaps[canvas.level];
                        canvas.maxHp = canvas.baseHp;
                        canvas.action = 0;
                    } else if (itemNames[selectedIndex].equals("加钱800两")) {
                        canvas.gold2 += 800;//送给钱
                    } else if (itemNames[selectedIndex].equals("倚天剑")) {
                        // The equipment rows each add one to the count of a fixed canvas.groups
                        // entry: 4, 14 or 18.
                        canvas.groups[4].count++;//送给剑
                    } else if (itemNames[selectedIndex].equals("五鬼头盔")) {
                        canvas.groups[14].count++;//送给头盔 头盔GROUP14
                    } else if (itemNames[selectedIndex].equals("天蚕宝甲")) {
                        canvas.groups[18].count++;//送给铠甲 铠甲为GROUP18
                    } else if (itemNames[selectedIndex].equals("流云靴")) {
                        canvas.groups[27].count++;
                    }

                    // Runs after every successful purchase, whichever item was granted.
                    canvas.refreshVisibleItems();
                    menuMode = 2;
                } else {
                    menuMode = 3;
                }
            } else if (canvas.backKey == 1) {
                menuMode = 0;
            }
        } else {
            if (canvas.confirmPressed == 1) {
                menuMode = 0;
            } else if (canvas.backKey == 1) {
                canvas.gameState = 0;
            }
        }
    }

    /**
     * Repaints the whole screen each call: white background, item rows, soft-key bars, then any
     * dialog on top.
     */
    void drawMenu(Graphics g) {
        menuX = (canvas.screenWidth - 80) / 2;
        menuY = (canvas.screenHeight - itemNames.length
                * (canvas.fontHeight + 3)) / 2;

        // 画背景
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvas.screenWidth,
                canvas.screenHeight
        );


        // 画菜单
        if (menuMode == 0) {
            // With maxHp at or below zero, one label is drawn at the first row position while the
            // highlight follows selectedIndex.
            if (canvas.maxHp <= 0) {
                g.setColor(0x3EA1FF);
                g.setColor(0xFFAC08);
                g.fillRect(menuX - 2, menuY + selectedIndex
                        * (canvas.fontHeight + 3) + 2 - 1, 80,
                        canvas.fontHeight + 2);
                // 显示文字
                g.setColor(0xFFFFFF);
                g.drawString("复活", menuX, menuY + 0
                        * (canvas.fontHeight + 3) + 2,
                        Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(0x3EA1FF);

                // Each row box starts 1 pixel above its text and is fontHeight+2 tall, leaving a
                // 1-pixel gap between rows spaced fontHeight+3 apart.
                for (int i = 0; i < itemNames.length; i++) {
                    g.fillRect(menuX - 2,
                            menuY + i * (canvas.fontHeight + 3) + 2 - 1, 80,
                            canvas.fontHeight + 2);
                }
                // 画高亮矩阵
                g.setColor(0xFFAC08);
                g.fillRect(menuX - 2, menuY + selectedIndex
                        * (canvas.fontHeight + 3) + 2 - 1, 80,
                        canvas.fontHeight + 2);
                // 显示文字
                g.setColor(0xFFFFFF);
                for (int i = 0; i < itemNames.length; i++) {
                    g.drawString(itemNames[i], menuX, menuY + i
                            * (canvas.fontHeight + 3) + 2, Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // 画底栏
        g.setColor(0x3EA1FF);
        // Both soft-key bars take their width from the right-hand label's width and sit on the
        // bottom fontHeight+2 pixels.
        g.fillRect(0, (canvas.screenHeight - 1) - canvas.fontHeight, canvas.font
                .stringWidth("取消") + 9, canvas.fontHeight + 2);
        g.fillRect(canvas.screenWidth - canvas.font.stringWidth("取消") - 8,
                (canvas.screenHeight - 1) - canvas.fontHeight,
                canvas.font.stringWidth("取消") + 8, canvas.fontHeight + 2);

        g.setColor(0xFFFFFF);
        // The left label reads purchase in the list and the confirmation dialog, and confirm in
        // the result dialogs.
        if (menuMode == 0 || menuMode == 1) {
            g.drawString("购买", 2, (canvas.screenHeight)
                    - canvas.fontHeight, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString("确定", 2, (canvas.screenHeight)
                    - canvas.fontHeight, Graphics.LEFT | Graphics.TOP);

        }
        g.drawString("取消", canvas.screenWidth - canvas.font.stringWidth("取消")
                - 6, (canvas.screenHeight) - canvas.fontHeight,
                Graphics.LEFT | Graphics.TOP);

        // Dialogs are two nested boxes, 76 and 64 pixels tall and centred vertically: on a
        // 208-pixel screen they start at y 66 and 72, with one text line above the centre and one
        // below.
        if (menuMode == 1) {
            g.setColor(0xACD6FF);
            g.fillRect(3, (canvas.screenHeight - 76) / 2, canvas.screenWidth - 6,
                    76);
            g.setColor(0x3EA1FF);
            g.fillRect(4, (canvas.screenHeight - 64) / 2, canvas.screenWidth - 8,
                    64);

            g.setColor(0xFFFFFF);
            if (canvas.maxHp <= 0) {
                g.drawString("购买\"复活\"", (canvas.screenWidth - canvas.font
                        .stringWidth("购买\"复活\"")) / 2,
                        (canvas.screenHeight / 2) - canvas.fontHeight,
                        Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawString("购买\"" + itemNames[selectedIndex] + "\"",
                        (canvas.screenWidth - canvas.font.stringWidth("购买\""
                                + itemNames[selectedIndex] + "\"")) / 2,
                        (canvas.screenHeight / 2) - canvas.fontHeight,
                        Graphics.LEFT | Graphics.TOP);
            }
            g.drawString("资费2元", (canvas.screenWidth - canvas.font.stringWidth("资费2元")) / 2,
                    (canvas.screenHeight / 2) + 2, Graphics.LEFT | Graphics.TOP);
        } else if (menuMode == 2) {
            g.setColor(0xACD6FF);
            g.fillRect(3, (canvas.screenHeight - 76) / 2, canvas.screenWidth - 6,
                    76);
            g.setColor(0x3EA1FF);
            g.fillRect(4, (canvas.screenHeight - 64) / 2, canvas.screenWidth - 8,
                    64);
            g.setColor(0xFFFFFF);
            g.drawString("购买成功!", (canvas.screenWidth - canvas.font
                    .stringWidth("购买成功")) / 2,
                    (canvas.screenHeight / 2) - canvas.fontHeight,
                    Graphics.LEFT | Graphics.TOP);
            g.drawString("继续购买?", (canvas.screenWidth - canvas.font
                    .stringWidth("继续购买")) / 2,
                    (canvas.screenHeight / 2) + 2, Graphics.LEFT | Graphics.TOP);
        } else if (menuMode == 3) {
            g.setColor(0xACD6FF);
            g.fillRect(3, (canvas.screenHeight - 76) / 2, canvas.screenWidth - 6,
                    76);
            g.setColor(0x3EA1FF);
            g.fillRect(4, (canvas.screenHeight - 64) / 2, canvas.screenWidth - 8,
                    64);

            g.setColor(0xFFFFFF);
            g.drawString("购买失败", (canvas.screenWidth - canvas.font
                    .stringWidth("购买成功")) / 2,
                    (canvas.screenHeight / 2) - canvas.fontHeight,
                    Graphics.LEFT | Graphics.TOP);
            g.drawString("继续购买", (canvas.screenWidth - canvas.font
                    .stringWidth("继续购买")) / 2,
                    (canvas.screenHeight / 2) + 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    public boolean sendSms(String phoneNumber, String message) {
        MessageConnection messageConnection = null;
        boolean sentOK = true;

        try {
            // The same URL is used both to open the connection and as the message address.
            String mess = "sms://".concat(phoneNumber);
            messageConnection = (MessageConnection) Connector.open(mess);
            // When newMessage("text") returns null, the method starts over with the same arguments
            // and returns that call's result.
            if (messageConnection.newMessage("text") == null) {
                return sendSms(phoneNumber, message);
            }

            TextMessage textmessage = (TextMessage) messageConnection
                    .newMessage(MessageConnection.TEXT_MESSAGE);
            textmessage.setAddress(mess);
            textmessage.setPayloadText("" + message);
            messageConnection.send(textmessage);
        } catch (IOException e) {
            return sendSms(phoneNumber, message);
        } catch (Throwable ex) {
            sentOK = false;
        }

        // A null connection or a failed close gives false whatever sentOK holds.
        if (messageConnection != null) {
            try {
                messageConnection.close();
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
        return sentOK;
    }

}
