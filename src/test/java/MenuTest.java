/*
 * Works the title menu through the harness. Keys are sent between frames, and the test reads what
 * drawMenu last painted into textLines, the cursor in menuIndex, and the open screen in phase2.
 * open() steps DOWN at most seven times to reach an entry, then confirms and waits for that
 * entry's phase2 screen with no overlay. The sound tests watch the static MusicPlayer.loopEnabled
 * and the emulator Player's state; GameHarness sets loopEnabled back to true after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu and its screens, and the phone's keys as the game reads them. */
public class MenuTest extends GameHarness {
    /** The entry the menu paints: drawMenu wraps its title into textLines, one character a row. */
    String paintedEntry() {
        // Each row of textLines holds one character, so joining the rows gives back the entry's
        // title.
        return String.join("", canvas.textLines);
    }

    /** Walks the cursor down to the entry and confirms it; waits for its screen. */
    void open(int entry, int screen) throws Exception {
        toMainMenu();
        // Seven presses are more than enough to cycle the entries, and the loop stops as soon as
        // menuIndex matches.
        for (int i = 0; i < 7 && canvas.menuIndex != entry; i++) press(DOWN);
        press(SELECT);
        waitUntil(() -> canvas.phase2 == screen && canvas.overlayMode == 0);
    }

    boolean musicStarted() {
        // Music counts as started only when a player exists and is in the STARTED state.
        return canvas.app.music.player != null && canvas.app.music.player.getState() == Player.STARTED;
    }

    @Test
    public void menuCyclesThroughItsEntriesPassingOverAbout() throws Exception {
        toMainMenu();
        String[] down = {"声音设置", "读取进度", "保存进度", "帮助", "退出", "新的游戏"};
        // Going down runs 0, 1, 2, 3, 4 and then 6, skipping index 5, and the last press wraps
        // back to 新的游戏 at 0.
        for (String entry : down) {
            press(DOWN);
            waitUntil(() -> entry.equals(paintedEntry()));
        }
        assertEquals(0, canvas.menuIndex);
        // UP from 0 wraps to 6, and the next UP goes to 4, skipping 5 in this direction too.
        press(UP);
        waitUntil(() -> canvas.menuIndex == 6);
        press(UP);
        waitUntil(() -> canvas.menuIndex == 4);
        // LEFT and RIGHT move the cursor as UP and DOWN do.
        press(RIGHT);
        waitUntil(() -> canvas.menuIndex == 6);
        press(LEFT);
        waitUntil(() -> canvas.menuIndex == 4);
    }

    @Test
    public void helpPagesScrollAndTheLeftSoftKeyGoesBack() throws Exception {
        open(4, 8);
        assertTrue(canvas.textLines[0].trim().startsWith("2、4、6、8键行走"));
        // More than one page; how many follows the font's widths (two without a CJK font).
        int lastPage = canvas.lineTotal / canvas.linesPerPage;
        assertTrue(lastPage >= 1);
        press(DOWN);
        waitUntil(() -> canvas.pageIndex == 1);
        // Extra presses past the end leave pageIndex at the last page.
        for (int i = 0; i < lastPage + 2; i++) press(DOWN);
        waitUntil(() -> canvas.pageIndex == lastPage);
        press(UP);
        waitUntil(() -> canvas.pageIndex == lastPage - 1);
        press(SOFT_LEFT);
        toMainMenu();
        // Going back leaves the cursor on 帮助 (4).
        assertEquals(4, canvas.menuIndex);
    }

    @Test
    public void soundOffIsStoredOnConfirmAndTheMusicFollowsIt() throws Exception {
        toMainMenu();
        waitUntil(() -> "tou.mid".equals(canvas.app.music.fileName) && musicStarted());
        open(1, 11);
        // 0 means sound on, which is the stored setting when the screen opens.
        assertEquals(0, canvas.soundChoice);
        // Each direction toggles 开/关; only confirming stores the choice.
        int[] toggles = {DOWN, RIGHT, UP, LEFT, DOWN};
        for (int i = 0; i < toggles.length; i++) {
            // Starting from 0, each press flips the choice to 1, 0, 1, 0, 1, ending on off;
            // loopEnabled stays true until the choice is confirmed.
            int on = (i + 1) % 2;
            press(toggles[i]);
            waitUntil(() -> canvas.soundChoice == on);
            assertTrue(MusicPlayer.loopEnabled);
        }
        // The right soft key confirms, which stores off and stops the title music.
        press(SOFT_RIGHT);
        toMainMenu();
        assertFalse(MusicPlayer.loopEnabled);
        assertFalse(musicStarted());
        // The cursor is still on 声音设置 (1), so one UP reaches 新的游戏.
        press(UP); // 新的游戏 from 声音设置
        press(SELECT);
        waitUntil(() -> canvas.phase2 == 1 && canvas.overlayMode == 0);
        // The stage's music file is loaded but not started while sound is off.
        assertEquals("normol.mid", canvas.app.music.fileName);
        assertFalse(musicStarted());
    }

    @Test
    public void soundBackLeavesTheStoredSetting() throws Exception {
        // With sound stored as off, the screen opens on choice 1.
        MusicPlayer.loopEnabled = false;
        open(1, 11);
        assertEquals(1, canvas.soundChoice);
        press(UP);
        waitUntil(() -> canvas.soundChoice == 0);
        // The left soft key leaves without storing the toggled choice.
        press(SOFT_LEFT);
        toMainMenu();
        assertFalse(MusicPlayer.loopEnabled);
        assertFalse(musicStarted());
    }

    @Test
    public void exitDestroysTheMidletAndEndsTheGameThread() throws Exception {
        toMainMenu();
        press(UP);
        waitUntil(() -> "退出".equals(paintedEntry()));
        press(SELECT);
        // Waits up to five seconds for the game thread to end.
        canvas.app.join(5000);
        assertFalse(canvas.app.isAlive());
        // The game drops its canvas, and the emulator no longer reports it as the current MIDlet.
        assertNull(game.canvas);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void phoneKeysReachTheField() throws Exception {
        newGame();
        finishDialogue();
        int x = canvas.playerX2;
        // RIGHT walks and a held SELECT swings (actionMode 2); after that '7' casts, the left soft
        // key toggles pause, the right soft key opens the in-game menu that the left soft key
        // closes, and '0' leads to actionState 99.
        hold(RIGHT, () -> canvas.playerX2 > x);
        hold(SELECT, () -> canvas.actionMode == 2);
        waitUntil(() -> canvas.actionMode == 0);
        int mana = canvas.mana;
        press('7');
        waitUntil(() -> canvas.mana < mana);
        waitUntil(() -> canvas.actionMode == 0);
        press(SOFT_LEFT);
        waitUntil(() -> canvas.isPaused);
        press(SOFT_LEFT);
        waitUntil(() -> !canvas.isPaused);
        press(SOFT_RIGHT);
        waitUntil(() -> canvas.actionState == 2);
        press(SOFT_LEFT);
        waitUntil(() -> canvas.actionState == 0);
        press('0');
        waitUntil(() -> canvas.actionState == 99);
    }
}
