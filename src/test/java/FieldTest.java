/*
 * Walks the player across map 1 and the other stages with the harness's tap and hold, and reads
 * position, camera, banner and stage fields between frames. toField clears enemyCount so that
 * nothing interrupts, and enterStage jumps straight to a stage through the game's own loading. The
 * warp tests set flags[2] and flags[3] first, because some exits wait on them. Positions are
 * pixels, and map cells are 18 pixels, as the edge and camera checks use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The field as a player runs it: walking, the camera, the area banner, the warps and their music. */
public class FieldTest extends GameHarness {

    /** New game, intro read, no enemies wandering in. */
    @Test
    public void walkTurnsFirstThenStepsAndKeepsWalkingWhileHeld() throws Exception {
        toField();
        // A new game starts facing down (2).
        assertEquals(2, canvas.playerDir);
        // The first tap only turns the player right, leaving x at 81; the second tap steps 4
        // pixels to 85.
        tap(RIGHT);
        assertEquals(4, canvas.playerDir);
        assertEquals(81, canvas.playerX2);
        tap(RIGHT);
        assertEquals(85, canvas.playerX2);
        // A held key keeps stepping every frame; after letting go, one more tap moves exactly 4
        // and leaves y at 99.
        hold(RIGHT, () -> canvas.playerX2 >= 121);
        int x = canvas.playerX2;
        tap(RIGHT);
        assertEquals(x + 4, canvas.playerX2);
        assertEquals(99, canvas.playerY2);
    }

    @Test
    public void cameraFollowsThePlayerUpToTheMapEdges() throws Exception {
        toField();
        hold(RIGHT, () -> canvas.playerX2 >= 200);
        // Away from the edges the camera keeps the player 78 pixels from its left, and with y at
        // 99 the camera's y is 99 - 92 = 7.
        waitUntil(() -> GameCanvas.cameraX == canvas.playerX2 - 78 && GameCanvas.cameraY == 99 - 92);
        hold(DOWN, () -> canvas.playerY2 == 198);
        hold(RIGHT, () -> canvas.playerX2 == 450);
        // At map 1's far corner the camera stops at 26*18-176 = 292 and 12*18-208 = 8 instead of
        // following the player.
        waitUntil(() -> GameCanvas.cameraX == 26 * 18 - 176 && GameCanvas.cameraY == 12 * 18 - 208);
        hold(LEFT, () -> canvas.playerX2 == 0);
        // At x 0 the camera is clamped to 0.
        waitUntil(() -> GameCanvas.cameraX == 0);
    }

    @Test
    public void mapEdgesAndBlockingCellsStopThePlayer() throws Exception {
        toField();
        // Loads map 2 with the player at (94, 80) facing up; the map's enemies are cleared only
        // after loading.
        enterStage(2, 94, 80, 1);
        canvas.enemyCount = 0;
        // NPC cell r2c5 holds 127: its Rect(90, 41, 18, 14) stops the player at y 45
        hold(UP, () -> canvas.playerY2 <= 45);
        // One more tap up after the stop leaves y at 45.
        tap(UP);
        assertEquals(45, canvas.playerY2);
        canvas.playerX2 = 6;
        hold(LEFT, () -> canvas.playerX2 == 0);
        tap(LEFT);
        assertEquals(0, canvas.playerX2);
        // The bottom edge is 13 cells of 18, which is y 234; a further tap down does not move past
        // it.
        hold(DOWN, () -> canvas.playerY2 == 13 * 18);
        tap(DOWN);
        assertEquals(13 * 18, canvas.playerY2);
    }

    @Test
    public void areaNameShowsOnArrivalAndFades() throws Exception {
        toField();
        // flags[2] set to 92 opens map 1's exit to map 2 (the stage-1 duel won).
        canvas.flags[2] = 92;
        canvas.playerX2 = 446;
        canvas.playerY2 = 2;
        hold(UP, () -> canvas.stage == 2);
        waitUntil(() -> canvas.overlayMode == 0);
        // On arrival dropName holds the area name and hasDrop keeps it shown until it fades.
        assertEquals("中南山脚", canvas.dropName);
        assertTrue(canvas.hasDrop);
        waitUntil(() -> !canvas.hasDrop);
        assertEquals(11, canvas.mode2);
    }

    /** Every warp, in the order the story walks them: {from, x, y, key, to, arrival x, arrival y}. */
    @Test
    public void warpsLinkAllSevenStages() throws Exception {
        int[][] warps = {
            {1, 446, 2, UP, 2, 270, 234}, {2, 2, 90, LEFT, 3, 342, 162}, {3, 2, 212, LEFT, 4, 270, 54},
            {4, 90, 266, DOWN, 5, 36, 0}, {5, 36, 2, UP, 4, 90, 270}, {4, 268, 54, RIGHT, 3, 0, 216},
            {3, 340, 162, RIGHT, 2, 0, 90}, {2, 268, 232, DOWN, 1, 450, 0}, {1, 446, 166, DOWN, 6, 18, 0},
            {6, 158, 340, DOWN, 7, 180, 0}, {7, 180, 2, UP, 6, 162, 342}, {6, 18, 2, UP, 1, 450, 162},
        };
        toField();
        canvas.flags[2] = 92; // stage-1 duel won
        canvas.flags[3] = 92; // both stage-3 scenes seen
        // Each row starts where the one before left the player, so the rows must stay in story
        // order.
        for (int[] w : warps) {
            assertEquals(w[0], canvas.stage);
            canvas.playerX2 = w[1];
            canvas.playerY2 = w[2];
            hold(w[3], () -> canvas.stage == w[4]);
            waitUntil(() -> canvas.overlayMode == 0);
            // The new map's enemies are cleared on every leg, so none can interrupt the next one.
            canvas.enemyCount = 0;
            assertEquals(w[5], canvas.playerX2);
            assertEquals(w[6], canvas.playerY2);
            // Arrival facing follows the key held: UP 1, DOWN 2, LEFT 3, RIGHT 4.
            assertEquals(w[3] == UP ? 1 : w[3] == DOWN ? 2 : w[3] == LEFT ? 3 : 4, canvas.playerDir);
            assertEquals(0, canvas.actionState);
        }
    }

    @Test
    public void warpsWaitForTheirFacingAndFlags() throws Exception {
        toField();
        canvas.flags[2] = 92;
        // on the 42 cell facing left: no warp until the player faces up
        canvas.playerX2 = 450;
        canvas.playerY2 = 2;
        // Two taps left turn the player away from the exit, and the stage stays 1.
        tap(LEFT);
        tap(LEFT);
        assertEquals(1, canvas.stage);
        hold(UP, () -> canvas.stage == 2);
        waitUntil(() -> canvas.overlayMode == 0);
        // exit 46 of map 1 waits for flags[3] == 92 (scene 4, the player turned back)
        enterStage(1, 446, 166, 1);
        hold(DOWN, () -> canvas.actionState == 1);
        assertEquals(4, canvas.gameFlow.phase);
        assertEquals(1, canvas.playerDir);
        finishDialogue();
        assertEquals(0, canvas.actionState);
        assertEquals(1, canvas.stage);
        // exit 44 of map 3 waits for the stage-3 scene (flags[3] != 0; scene 8)
        enterStage(3, 2, 212, 4);
        hold(LEFT, () -> canvas.actionState == 1);
        assertEquals(8, canvas.gameFlow.phase);
        assertEquals(4, canvas.playerDir);
        finishDialogue();
        assertEquals(3, canvas.stage);
    }

    @Test
    public void eachStagePlaysItsMusic() throws Exception {
        toMainMenu();
        // The title plays tou.mid and a new game plays normol.mid; stage 5 plays mojiao.mid, stage
        // 7 plays home.mid, and stage 6 goes back to normol.mid.
        assertEquals("tou.mid", canvas.app.music.fileName);
        newGame();
        assertEquals("normol.mid", canvas.app.music.fileName);
        finishDialogue();
        enterStage(5, 36, 0, 2);
        assertEquals("mojiao.mid", canvas.app.music.fileName);
        enterStage(7, 180, 0, 2);
        assertEquals("home.mid", canvas.app.music.fileName);
        enterStage(6, 18, 0, 2);
        assertEquals("normol.mid", canvas.app.music.fileName);
    }
}
