import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.Message;

import org.junit.After;
import org.junit.Before;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Starts the real Game MIDlet in MicroEmulator's Headless launcher before each test and stops its
 * game thread after it. Keys go to the canvas as the phone sends them, between two frames: the game
 * thread ends each frame with serviceRepaints and waits there while the frame is painted, so the
 * test acts from the paint listener, and counts frames by their paints, never by the clock.
 */
public abstract class GameHarness {
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, SELECT = -20;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    Game game;
    GameCanvas canvas;
    /** Frames painted so far. */
    volatile int painted;
    /** Run at each paint, between two frames, until it returns true. */
    volatile Callable<Boolean> atPaint;

    /** An SMS connection that sends: the billing stand-in set to paid, from test code only. */
    final ConnectorAdapter paidSms = new ConnectorAdapter() {
        public Connection open(String name, int mode, boolean timeouts) {
            return new org.microemu.cldc.sms.Connection() {
                public void send(Message m) {
                }
            };
        }
    };

    void payForSms() {
        ImplFactory.registerGCF("sms", paidSms);
    }

    @Before
    public void launch() throws Exception {
        Headless.main(new String[] {"--device", "microemu/device.xml", "--appclassloader", "system", "Game"});
        game = (Game) MIDletBridge.getCurrentMIDlet();
        canvas = game.canvas;
        // Headless paints into a display component that only its emulator context holds.
        Field context = Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent()
                .addDisplayRepaintListener(image -> {
                    Callable<Boolean> step = atPaint;
                    try {
                        if (step != null && step.call()) atPaint = null;
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    painted++;
                });
        waitUntil(() -> Display.getDisplay(game).getCurrent() == canvas);
    }

    @After
    public void stop() throws Exception {
        if (canvas != null) {
            canvas.visible = false;
            canvas.app.join(5000);
        }
        MusicPlayer.loopEnabled = true;
        ImplFactory.unregistedGCF("sms", paidSms);
    }

    /** Waits until the condition holds, then lets a frame in progress finish before the test reads on. */
    void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) Thread.sleep(10);
        assertTrue(condition.call());
        int frame = painted;
        for (int i = 0; i < 1000 && painted == frame && canvas.app.isAlive() && canvas.isShown(); i++) Thread.sleep(1);
    }

    /** Runs the step at each paint until it returns true; returns once the frame after it is painted. */
    void atPaints(Callable<Boolean> step) throws Exception {
        AtomicInteger last = new AtomicInteger(Integer.MAX_VALUE);
        atPaint = () -> {
            if (!step.call()) return false;
            last.set(painted + 1);
            return true;
        };
        waitUntil(() -> painted > last.get() || !canvas.app.isAlive());
    }

    /** Runs the action between two frames, so that no frame sees it half done. */
    void betweenFrames(Runnable action) throws Exception {
        atPaints(() -> {
            action.run();
            return true;
        });
    }

    /** A short press: down for one frame, up for the next. */
    void press(int key) throws Exception {
        int[] paints = {0};
        atPaints(() -> {
            if (paints[0]++ == 0) canvas.keyPressed(key);
            else canvas.keyReleased(key);
            return paints[0] == 2;
        });
    }

    /** Holds a key down from one frame until the condition holds at the end of a frame. */
    void hold(int key, Callable<Boolean> until) throws Exception {
        boolean[] down = {false};
        atPaints(() -> {
            if (down[0] && until.call()) {
                canvas.keyReleased(key);
                return true;
            }
            if (!down[0]) canvas.keyPressed(key);
            down[0] = true;
            return false;
        });
    }

    void toMainMenu() throws Exception {
        waitUntil(() -> canvas.phase2 == 3 && canvas.overlayMode == 0);
    }

    /** 新的游戏 from the main menu: map 1 opens with the intro scene. */
    void newGame() throws Exception {
        toMainMenu();
        press(SELECT);
        waitUntil(() -> canvas.phase2 == 1 && canvas.overlayMode == 0 && canvas.actionState == 1);
    }

    /** Pages through the current scene with confirm until it ends (a scene that follows is left). */
    void finishDialogue() throws Exception {
        byte scene = canvas.gameFlow.phase;
        for (int i = 0; i < 60 && canvas.actionState == 1 && canvas.gameFlow.phase == scene; i++) press(SELECT);
        waitUntil(() -> canvas.actionState != 1 || canvas.gameFlow.phase != scene);
    }

    /** Loads a stage through the game's own transition, the player put at (x, y) facing dir. */
    void enterStage(int stage, int x, int y, int dir) throws Exception {
        betweenFrames(() -> {
            canvas.overlayMode = 3;
            canvas.stage = (byte) stage;
            canvas.playerX2 = x;
            canvas.playerY2 = y;
            canvas.playerDir = (byte) dir;
            canvas.inBattle = false;
            canvas.pendingState = 1;
        });
        waitUntil(() -> canvas.overlayMode == 0 && canvas.phase2 == 1);
    }

    /** Presses and releases a key between two frames, so exactly one update sees it. */
    void tap(int key) throws Exception {
        betweenFrames(() -> {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        });
    }

    /** A new game through its intro, with the map's enemies removed so none can end the test. */
    void toField() throws Exception {
        newGame();
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0);
        canvas.enemyCount = 0;
    }

    /** Walks map 1's warp to map 2 (stage 2) and removes that map's enemies. */
    void toStage2() throws Exception {
        betweenFrames(() -> {
            canvas.flags[2] = 91;
            canvas.playerDir = 1;
            canvas.playerY2 = 4;
            canvas.playerX2 = 446;
        });
        waitUntil(() -> canvas.stage == 2 && canvas.phase2 == 1 && canvas.overlayMode == 0);
        canvas.enemyCount = 0;
    }
}
