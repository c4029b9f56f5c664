import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The in-game menu on the right soft key, and pausing. */
public class InGameMenuTest extends GameHarness {
    void openMenu() throws Exception {
        press(SOFT_RIGHT);
        waitUntil(() -> canvas.actionState == 2 && canvas.menuState == 1 && canvas.menuCursor == 1);
    }

    /** Opens entry n (1 状态, 2 技能, 3 道具) of the menu. */
    void openEntry(int n) throws Exception {
        openMenu();
        for (int i = 1; i < n; i++) press(DOWN);
        press(SELECT);
        waitUntil(() -> canvas.menuState == 2 && canvas.menuCursor == n);
    }

    @Test
    public void statusShowsTheStatsAndTheLeftSoftKeyCloses() throws Exception {
        toField();
        openEntry(1);
        // level 1 with 长剑 (+5 attack), 鹿皮帽 and 布衣 (+2 defence each)
        waitUntil(() -> canvas.attackPower == 7 + 5 && canvas.armor == 1 + 2 + 2 && canvas.baseHealth == 100);
        assertEquals(1, canvas.currentSkill);
        press(SOFT_LEFT);
        waitUntil(() -> canvas.actionState == 0);
    }

    @Test
    public void theChosenSkillIsTheOneKey7Casts() throws Exception {
        toField();
        openEntry(2);
        press(DOWN);
        press(SELECT);
        waitUntil(() -> canvas.actionState == 0);
        assertEquals(2, canvas.currentSkill);
        canvas.health = 50;
        press('7');
        // 回光之术 costs 18 mana (亢龙有悔 would cost 10) and heals 40 at level 1
        waitUntil(() -> canvas.health == 90);
        assertTrue(canvas.mana <= 50 - 18 + 2);
    }

    @Test
    public void itemsAreUsedOrEquippedWithTheRightSoftKey() throws Exception {
        toField();
        canvas.itemTypes[12].count = 1; // 寒铁盔, after the four potions in the list
        canvas.refreshItems();
        canvas.health = 20;
        openEntry(3);
        assertEquals(5, canvas.items.size());
        waitUntil(() -> canvas.selectedItem2 == 7);
        press(SOFT_RIGHT); // 回天妙药: HP +400, up to the cap
        waitUntil(() -> canvas.items.size() == 4);
        assertEquals(100, canvas.health);
        assertEquals(0, canvas.itemTypes[7].count);
        for (int i = 0; i < 3; i++) press(DOWN);
        waitUntil(() -> canvas.selectedItem2 == 12);
        press(SOFT_RIGHT);
        waitUntil(() -> canvas.helmet == 12);
        assertEquals(1, canvas.itemTypes[11].count); // 鹿皮帽 back in the list
        assertEquals(0, canvas.itemTypes[12].count);
        waitUntil(() -> canvas.armor == 1 + 4 + 2);
    }

    @Test
    public void leftSoftKeyPausesAndResumesAndLosingTheScreenPauses() throws Exception {
        toField();
        press(SOFT_LEFT);
        waitUntil(() -> canvas.isPaused);
        int frame = canvas.frameCount;
        press(UP);
        assertEquals(frame, canvas.frameCount);
        press(SOFT_LEFT);
        waitUntil(() -> !canvas.isPaused && canvas.frameCount > frame);
        Display.getDisplay(game).setCurrent(new Form("call"));
        waitUntil(() -> canvas.isPaused);
        canvas.fireHeld = 1;
        Display.getDisplay(game).setCurrent(canvas);
        waitUntil(() -> canvas.fireHeld == 0); // showNotify has run (it clears every key flag)
        press(SOFT_LEFT);
        waitUntil(() -> !canvas.isPaused);
    }
}
