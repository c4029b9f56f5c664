/*
 * Plays the story scenes through the harness and checks gameFlow.phase, actionState, flags and
 * positions as they go. The asserts show actionState 1 while a dialogue runs, 0 back on the field
 * and 3 when the player walks onto an event cell. Later tests set flags[2], flags[3] and flags[23]
 * directly to the values that earlier scenes leave, so each scene can start from a fresh new game.
 * Zeroing enemyCount before an event leaves that event's enemies as the last entries, so the boss
 * sits at enemyCount - 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Dialogue and the story events: the intro, NPC talk, the scripted scenes of runStageEvents. */
public class StoryTest extends GameHarness {

    /** Colour at (170, 198) of a frame painted between two frames: inside the dialogue box when one is up. */
    int boxPixel() throws Exception {
        // Paints a whole 176 by 208 frame off screen; the camera check below subtracts that same
        // height from the map height.
        Image frame = Image.createImage(176, 208);
        betweenFrames(() -> canvas.paint(frame.getGraphics()));
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, 170, 198, 1, 1);
        // Masks off the alpha so the value compares with a plain RGB constant such as 0x715017.
        return rgb[0] & 0xffffff;
    }

    void waitFrames(int n) throws Exception {
        // Counts from the current frame: with frameCount 40 and n 5, it waits until frameCount
        // reaches 45.
        int f = canvas.frameCount;
        waitUntil(() -> canvas.frameCount >= f + n);
    }

    @Test
    public void introScenePagesForwardAndBackThenGivesTheFieldBack() throws Exception {
        newGame();
        assertEquals(0, canvas.gameFlow.phase);
        assertEquals(0, canvas.gameFlow.lineIndex);
        assertEquals(0x715017, boxPixel());
        // Presses up to nine times until the line changes; if none does, the next assert fails
        // instead of the loop hanging.
        for (int i = 0; i < 9 && canvas.gameFlow.lineIndex == 0; i++) press(SELECT);
        assertEquals(1, canvas.gameFlow.lineIndex);
        // DOWN pages forward as SELECT does, and UP pages back.
        for (int i = 0; i < 9 && canvas.gameFlow.lineIndex == 1; i++) press(DOWN);
        assertEquals(2, canvas.gameFlow.lineIndex);
        press(UP);
        assertEquals(1, canvas.gameFlow.lineIndex);
        finishDialogue();
        assertEquals(0, canvas.actionState);
        assertEquals(1, canvas.flags[1]);
        // still on the start cell: the intro does not come back
        waitFrames(5);
        assertEquals(0, canvas.actionState);
        // A different colour at the box pixel shows that no dialogue box came back.
        assertNotEquals(0x715017, boxPixel());
    }

    @Test
    public void npcTalksWhenConfirmedFacingUp() throws Exception {
        newGame();
        finishDialogue();
        enterStage(2, 94, 45, 2); // just below the NPC (front 22 at r2c5), facing down
        canvas.enemyCount = 0;
        // Facing down, away from the NPC, SELECT starts no talk.
        press(SELECT);
        waitFrames(5);
        assertEquals(0, canvas.actionState);
        tap(UP); // turns; the 127 under the NPC keeps the player in place
        assertEquals(1, canvas.playerDir);
        assertEquals(45, canvas.playerY2);
        press(SELECT);
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(6, canvas.gameFlow.phase);
        finishDialogue();
        assertEquals(0, canvas.actionState);
    }

    @Test
    public void stage1DuelEndsWhenTheBossIsBeaten() throws Exception {
        newGame();
        finishDialogue();
        canvas.enemyCount = 0;
        hold(UP, () -> canvas.actionState == 3); // row 3 starts the event
        // The event adds two enemies at the end, and the boss is the earlier one, of type 18.
        int boss = canvas.enemyCount - 2;
        assertEquals(18, canvas.enemyType[boss]);
        waitUntil(() -> canvas.actionState == 1);
        // camera went to the boss, the player was walked two cells left of it
        assertEquals(1, canvas.gameFlow.phase);
        assertEquals(180, canvas.playerX2);
        assertEquals(18, canvas.playerY2);
        assertEquals(canvas.startX[0] - 78, GameCanvas.cameraX);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0 && canvas.bossFight);
        assertEquals(3, canvas.enemyState[boss + 1]); // the other one ran off
        // the exit stays shut while the duel is on
        canvas.playerX2 = 446;
        canvas.playerY2 = 2;
        // Holding UP at the exit gives the phase 2 dialogue instead of a stage change, as the
        // stage check below confirms.
        hold(UP, () -> canvas.actionState == 1);
        assertEquals(2, canvas.gameFlow.phase);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0);
        assertEquals(1, canvas.stage);
        // Lowering the boss's health ends the duel on a following frame and raises exp to 150.
        canvas.enemyHealth[boss] = 790;
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(3, canvas.gameFlow.phase);
        assertEquals(150, canvas.exp);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0);
        // 92 in flags[2] marks the stage 1 scenes as done; later tests set it directly to start
        // from there.
        assertEquals(92, canvas.flags[2]);
        assertEquals(3, canvas.enemyState[boss]);
    }

    @Test
    public void stage1CameraReachesABossNearTheMapBottom() throws Exception {
        newGame();
        finishDialogue();
        canvas.enemyCount = 0;
        canvas.startY[0] = 180; // the boss marker in row 10 of map 1's 12
        hold(UP, () -> canvas.actionState == 3);
        waitUntil(() -> canvas.flags[2] >= 2);
        // Row 10 times 18 is 180, and the map is 12 * 18 = 216 pixels high, so the camera stops at
        // 216 - 208 = 8.
        assertEquals(12 * 18 - 208, GameCanvas.cameraY);
    }

    @Test
    public void stage3And5SequencesRunInTurn() throws Exception {
        newGame();
        finishDialogue();
        canvas.flags[2] = 92;
        enterStage(3, 342, 162, 3);
        canvas.enemyCount = 0;
        hold(LEFT, () -> canvas.actionState == 3); // column 10
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(5, canvas.gameFlow.phase);
        assertEquals(126, canvas.playerX2);
        assertEquals(90, canvas.playerY2);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0);
        // flags[3] goes to 91 here, back to 0 after stage 5 with flags[4] at 4, and to 92 after
        // the return to stage 3.
        assertEquals(91, canvas.flags[3]);
        enterStage(5, 36, 0, 2);
        canvas.enemyCount = 0;
        hold(DOWN, () -> canvas.actionState != 0); // row 4
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(7, canvas.gameFlow.phase);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(10, canvas.gameFlow.phase);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0);
        assertEquals(0, canvas.flags[3]);
        assertEquals(4, canvas.flags[4]);
        enterStage(3, 0, 216, 4);
        canvas.enemyCount = 0;
        hold(RIGHT, () -> canvas.actionState == 3);
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(9, canvas.gameFlow.phase);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0);
        assertEquals(92, canvas.flags[3]);
    }

    @Test
    public void masterInStage7TeachesSkill3() throws Exception {
        newGame();
        finishDialogue();
        enterStage(7, 94, 99, 2); // below the master (front 23 on a 127 cell at r5c5)
        canvas.enemyCount = 0;
        tap(UP);
        press(SELECT);
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(11, canvas.gameFlow.phase);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0);
        // Finishing phase 11 puts skill 3 in the third slot and sets flags[23] to 2, and talking
        // again then gives phase 15.
        assertEquals(3, canvas.skillSlots[2]);
        assertEquals(2, canvas.flags[23]);
        assertEquals("习得万剑决", canvas.dropName);
        press(SELECT);
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(15, canvas.gameFlow.phase);
        finishDialogue();
        assertEquals(0, canvas.actionState);
    }

    @Test
    public void stage6DuelEndsTheGameBackAtTheTitle() throws Exception {
        newGame();
        finishDialogue();
        // Presets the flags that the stage 1 scenes, the stage 3 scenes and the master leave, so
        // the stage 6 scene starts from that state.
        canvas.flags[2] = 92;
        canvas.flags[3] = 92;
        canvas.flags[23] = 2; // skill 3 learnt
        enterStage(6, 90, 270, 1);
        canvas.enemyCount = 0;
        hold(UP, () -> canvas.actionState == 3); // row 14
        int boss = canvas.enemyCount - 2;
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(12, canvas.gameFlow.phase);
        assertEquals(90, canvas.playerX2);
        assertEquals(180, canvas.playerY2);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0);
        // no way out while the duel is on
        canvas.playerX2 = 158;
        canvas.playerY2 = 340;
        // The exit answers with phase 2 here too, and the stage stays 6.
        hold(DOWN, () -> canvas.actionState == 1);
        assertEquals(2, canvas.gameFlow.phase);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 0);
        assertEquals(6, canvas.stage);
        // Setting the boss's health to 100 is enough for phases 13 and 14 to follow in turn.
        canvas.enemyHealth[boss] = 100;
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(13, canvas.gameFlow.phase);
        finishDialogue();
        waitUntil(() -> canvas.actionState == 1);
        assertEquals(14, canvas.gameFlow.phase);
        finishDialogue();
        // After phase 14 the game goes back to the title, where toMainMenu finds menuIndex 0.
        toMainMenu();
        assertEquals(0, canvas.menuIndex);
        // 新的游戏 starts over with the intro
        newGame();
        assertEquals(1, canvas.stage);
        assertEquals(0, canvas.gameFlow.phase);
        // The ending run had set flags[5] and flags[23]; the new game clears both.
        assertTrue(canvas.flags[5] == 0 && canvas.flags[23] == 0);
    }
}
