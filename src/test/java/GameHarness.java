import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.Message;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Starts the real Game MIDlet in MicroEmulator's Headless launcher before each test and stops its
 * game thread after it. Keys go to the canvas as the phone sends them.
 */
public abstract class GameHarness {
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, SELECT = -20;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    Game game;
    GameCanvas canvas;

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

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) Thread.sleep(10);
        assertTrue(condition.call());
    }

    /** A short press: down for a few frames, then up. */
    void press(int key) throws Exception {
        canvas.keyPressed(key);
        Thread.sleep(60);
        canvas.keyReleased(key);
        Thread.sleep(30);
    }

    /** Holds a key down until the condition holds. */
    void hold(int key, Callable<Boolean> until) throws Exception {
        canvas.keyPressed(key);
        try {
            waitUntil(until);
        } finally {
            canvas.keyReleased(key);
        }
        Thread.sleep(30);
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
        canvas.overlayMode = 3;
        canvas.stage = (byte) stage;
        canvas.playerX2 = x;
        canvas.playerY2 = y;
        canvas.difficulty = (byte) dir;
        canvas.inBattle = false;
        canvas.pendingState = 1;
        waitUntil(() -> canvas.overlayMode == 0 && canvas.phase2 == 1);
    }

    /** Presses and releases a key just after a frame starts, so exactly one update sees it. */
    void tap(int key) throws Exception {
        int f = canvas.frameCount;
        while (canvas.frameCount == f) Thread.sleep(1);
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        int g = canvas.frameCount;
        while (canvas.frameCount == g) Thread.sleep(1);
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
        canvas.flags[2] = 91;
        canvas.difficulty = 1;
        canvas.playerY2 = 4;
        canvas.playerX2 = 446;
        waitUntil(() -> canvas.stage == 2 && canvas.phase2 == 1 && canvas.overlayMode == 0);
        canvas.enemyCount = 0;
    }
}
