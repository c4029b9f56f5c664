/*
 * Drives the map 2 shop counter and the SMS shop with key presses on the shared canvas, and checks
 * gold, item counts and purchaseState. openCounter and buyFromTheSmsShop each move a menu to a
 * given row and wait for the state that confirms it before going on. Each test closes its menu
 * with SOFT_LEFT and waits for actionState 0, which returns control to the field.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The shop counter on map 2 and the SMS shop on key 0. */
public class ShopTest extends GameHarness {
    /** Walks up into map 2's counter (r2c10) and opens 买东西 (row 0) or 卖东西 (row 1). */
    void openCounter(int row) throws Exception {
        canvas.playerX2 = 184;
        canvas.playerY2 = 62;
        hold(UP, () -> canvas.actionState == 4);
        if (row == 1) press(DOWN);
        // subMenu counts rows from 1, so row 0 waits for 1 and row 1 waits for 2 before SELECT
        // confirms.
        waitUntil(() -> canvas.subMenu == row + 1);
        press(SELECT);
        waitUntil(() -> canvas.menuState == 2 && canvas.selectedItem2 != 0);
    }

    @Test
    public void theCounterSellsAtThreeTimesThePriceAndBuysBackAtThePrice() throws Exception {
        toField();
        toStage2();
        openCounter(0);
        assertEquals(1, canvas.selectedItem2); // 长剑, 900 for 100 gold
        // At 900 gold the sword costs more than the 100 held, so this purchase leaves both gold
        // and its count unchanged.
        press(SOFT_RIGHT);
        assertEquals(100, canvas.gold);
        assertEquals(0, canvas.itemTypes[1].count);
        for (int i = 0; i < 6; i++) press(DOWN);
        waitUntil(() -> canvas.selectedItem2 == 7); // 回天妙药, 150 x 3
        canvas.gold = 1000;
        press(SOFT_RIGHT);
        waitUntil(() -> canvas.itemTypes[7].count == 2);
        // Three times 150 is 450, which leaves 550; the count reaching 2 shows that one was
        // already owned.
        assertEquals(1000 - 450, canvas.gold);
        press(SOFT_LEFT);
        waitUntil(() -> canvas.actionState == 0);

        openCounter(1);
        assertEquals(7, canvas.selectedItem2);
        press(SOFT_RIGHT);
        waitUntil(() -> canvas.itemTypes[7].count == 1);
        // Selling pays back the plain price, so 550 plus 150 gives 700.
        assertEquals(550 + 150, canvas.gold);
        press(SOFT_LEFT);
        waitUntil(() -> canvas.actionState == 0);
    }

    void buyFromTheSmsShop(int row) throws Exception {
        for (int i = 0; i < row; i++) press(DOWN);
        // mode follows the cursor row, so this wait confirms the move before SELECT.
        waitUntil(() -> canvas.app.mode == row);
        press(SELECT);
        waitUntil(() -> canvas.app.purchaseState == 1);
        press(SELECT);
        waitUntil(() -> canvas.app.purchaseState >= 2);
    }

    @Test
    public void anUnpaidSmsGivesNothing() throws Exception {
        toField();
        press('0');
        waitUntil(() -> canvas.actionState == 99);
        buyFromTheSmsShop(1); // 加钱800两
        assertEquals(3, canvas.app.purchaseState); // 购买失败
        assertEquals(100, canvas.gold);
        press(SOFT_LEFT);
        waitUntil(() -> canvas.actionState == 0);
    }

    @Test
    public void aPaidSmsGivesTheItem() throws Exception {
        toField();
        canvas.health = 30;
        canvas.mana = 5;
        press('0');
        waitUntil(() -> canvas.actionState == 99);
        payForSms();
        buyFromTheSmsShop(0); // 满血满气
        assertEquals(2, canvas.app.purchaseState);
        assertEquals(100, canvas.health);
        assertEquals(50, canvas.mana);
        press(SOFT_RIGHT); // 继续购买
        waitUntil(() -> canvas.app.purchaseState == 0);
        buyFromTheSmsShop(4); // 天蚕宝甲
        assertEquals(1, canvas.itemTypes[18].count);
        press(SOFT_LEFT);
        waitUntil(() -> canvas.actionState == 0);
    }
}
