/*
 * Saves a changed game into slot 2, changes the state again in stage 2, then loads slot 2 and
 * checks that each changed field came back, including the stage, map and enemies. The save and
 * load screens are reached through the title menu, which the in-game menu opens with 保存进度 under
 * the cursor. A second test deletes the record store file0, then checks that slot 0 reads as
 * unused and that loading it changes nothing, both from the screen and through loadGame().
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Saving from a game into a slot, and loading it back from the main menu. */
public class SaveTest extends GameHarness {
    /** 菜单 in the in-game menu: the main menu with 保存进度 selected. */
    void toMainMenuFromTheGame() throws Exception {
        press(SOFT_RIGHT);
        waitUntil(() -> canvas.actionState == 2);
        // One UP from the in-game menu's first entry selects the entry that returns to the title
        // menu.
        press(UP);
        press(SELECT);
        toMainMenu();
        assertEquals(3, canvas.menuIndex);
    }

    @Test
    public void aSavedGameLoadsBackIntoItsStageAndState() throws Exception {
        toField();
        canvas.playerX2 = 200;
        canvas.playerY2 = 100;
        canvas.gold = 555;
        canvas.level = 3;
        canvas.exp = 1234;
        canvas.mana = 44;
        canvas.weapon = 2;
        canvas.helmet = 13;
        canvas.clothes = 16;
        canvas.skillSlots[2] = 3;
        canvas.currentSkill = 3;
        canvas.itemTypes[5].count = 2;
        canvas.flags[23] = 1;
        toMainMenuFromTheGame();
        // SELECT on 保存进度 opens the save screen (phase2 7), and two DOWN presses move to slot 2.
        press(SELECT);
        waitUntil(() -> canvas.phase2 == 7 && canvas.overlayMode == 0);
        press(DOWN);
        press(DOWN);
        waitUntil(() -> canvas.selectedItem == 2);
        press(SELECT);
        toMainMenu();
        // The left soft key goes back into the running game.
        press(SOFT_LEFT); // back to the game
        waitUntil(() -> canvas.phase2 == 1 && canvas.overlayMode == 0);

        // Moving to stage 2 and changing gold and an item means the load must bring back stage 1
        // and the saved values.
        toStage2();
        canvas.gold = 1;
        canvas.itemTypes[5].count = 0;
        toMainMenuFromTheGame();
        press(UP); // 读取进度
        press(SELECT);
        waitUntil(() -> canvas.phase2 == 10 && canvas.overlayMode == 0);
        assertEquals(1, canvas.slotUsed[2]);
        assertEquals(1, canvas.saveLevels[2]);
        press(SELECT);
        waitUntil(() -> canvas.phase2 == 1 && canvas.overlayMode == 0);

        assertEquals(1, canvas.stage);
        // A column count of 26 shows that map 1's data was reloaded, not just the stage number.
        assertEquals(26, canvas.colCount); // map 1
        assertEquals(200, canvas.playerX2);
        assertEquals(100, canvas.playerY2);
        assertEquals(555, canvas.gold);
        assertEquals(3, canvas.level);
        assertEquals(1234, canvas.exp);
        assertEquals(44, canvas.mana);
        assertEquals(2, canvas.weapon);
        assertEquals(13, canvas.helmet);
        assertEquals(16, canvas.clothes);
        assertArrayEquals(new byte[] {1, 2, 3}, canvas.skillSlots);
        assertEquals(3, canvas.currentSkill);
        assertEquals(2, canvas.itemTypes[5].count);
        // toStage2 set flags[2] to 91 after the save, so reading 0 here shows the flags were
        // restored.
        assertEquals(0, canvas.flags[2]);
        assertEquals(1, canvas.flags[23]);
        assertEquals(0, canvas.enemyCount); // the saved enemies, not map 1's
    }

    @Test
    public void anEmptySlotLoadsNothing() throws Exception {
        // The store may not exist yet, so a failed delete is ignored.
        try {
            RecordStore.deleteRecordStore("file0");
        } catch (Exception noSuchStore) {
        }
        toMainMenu();
        press(DOWN);
        press(DOWN); // 读取进度
        press(SELECT);
        waitUntil(() -> canvas.phase2 == 10 && canvas.overlayMode == 0);
        assertEquals(0, canvas.slotUsed[0]);
        // SELECT on the empty slot does nothing: the screen stays at phase2 10, DOWN still moves
        // the cursor, and no load is pending.
        press(SELECT);
        press(DOWN);
        waitUntil(() -> canvas.selectedItem == 1);
        assertEquals(10, canvas.phase2);
        assertEquals(0, canvas.overlayMode);
        assertFalse(canvas.loadPending);

        canvas.gold = 777;
        canvas.saveSlot = 0;
        // A direct load of slot 0 returns false and leaves gold at 777.
        assertFalse(canvas.loadGame());
        assertEquals(777, canvas.gold);
    }
}
