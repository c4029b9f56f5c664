/*
 * Drives real fights through the harness and checks the results on the canvas fields that the game
 * thread writes. Each test first calls field() to reach map 1 with the map's own enemies parked in
 * state 3. It then uses enemy() to put one enemy beside the player, sends keys between frames, and
 * reads the health, mana, experience and item counts that result. pressUntil repeats a key until a
 * condition holds, and healthAfterABlow catches the health at the end of the first frame that
 * lowers it from 100. Some tests replace canvas.random or canvas.utils before acting, so that a
 * kill's drop is fixed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Fights in map 1's field (actionState 0): the player's swing, the enemies' blows and shots, kills
 * with their experience, drop and level-up, the three skills and their mana, and death.
 */
public class CombatTest extends GameHarness {
    /**
     * Key code of the phone's 7 key, which is the character code of '7'; pressing it casts the
     * current skill.
     */
    static final int KEY_7 = 55;

    /** New game, intro scene paged through; the map's own enemies are set aside (state 3). */
    void field() throws Exception {
        newGame();
        finishDialogue();
        // The test also waits for baseHealth > 0, so the player's stats are set before a test
        // reads or changes them.
        waitUntil(() -> canvas.actionState == 0 && canvas.baseHealth > 0);
        // The kill tests wait for state 3, so this takes every map enemy out of play while
        // enemyCount is kept, and slots 0 and 1 are left for enemy() to reuse.
        for (int i = 0; i < canvas.enemyCount; i++) canvas.enemyState[i] = 3;
    }

    /** Puts enemy i beside the player, idle for about a second before it would wander off. */
    void enemy(int i, int type, int dx, int dy, int dir, int health) {
        canvas.enemyType[i] = (byte) type;
        // Offsets are in pixels from the player; 14 puts the enemy close enough to touch, and 40,
        // 50 or 60 put it further off in line with the player.
        canvas.enemyX[i] = (short) (canvas.playerX2 + dx);
        canvas.enemyY[i] = (short) (canvas.playerY2 + dy);
        canvas.enemyDir[i] = (byte) dir;
        canvas.enemyHealth[i] = (short) health;
        canvas.enemyTimer[i] = -100;
        canvas.enemyState[i] = 0;
    }

    /** Presses the key again while the game has not taken it (a press can fall on a hurt frame). */
    void pressUntil(int key, Callable<Boolean> done) throws Exception {
        // Tries at most 20 presses, each spanning two frames, because a press that falls on a hurt
        // frame is not taken; waitUntil then fails the test if the condition still does not hold.
        for (int i = 0; i < 20 && !done.call(); i++) press(key);
        waitUntil(done);
    }

    /** The player's health at the end of the frame that takes the first blow from full. */
    int healthAfterABlow() throws Exception {
        // Uses a one-element array so the paint callback can write the captured value out of the
        // lambda; the caller must have health at 100 first.
        int[] health = {100};
        // Runs at each paint and stops at the first frame where health is not 100; atPaints
        // returns after the next paint, so the value is health after exactly one blow.
        atPaints(() -> (health[0] = canvas.health) != 100);
        return health[0];
    }

    @Test
    public void swingTakesAttackPowerFromTheEnemyInFrontKnocksItBackAndKillsIt() throws Exception {
        field();
        canvas.playerDir = 3;
        // The enemy has two swings' worth of health, e.g. with attack 12 it has 24, so it takes at
        // least two hits to die.
        int hp = 2 * canvas.attackPower;
        // Type 17 is put 14 pixels to the player's left, facing left like the player (dir 3), so
        // the swing lands on its back.
        enemy(0, 17, -14, 0, 3, hp);
        int x = canvas.enemyX[0];
        pressUntil(SELECT, () -> canvas.enemyState[0] == 3);
        assertTrue(canvas.enemyHealth[0] <= 0);
        // Each hit must take exactly attackPower, so the total lost is a whole multiple of it: 24
        // to 12 to 0 loses 24, and 24 % 12 is 0.
        assertEquals(0, (hp - canvas.enemyHealth[0]) % canvas.attackPower);
        // the hit state turned it to face the player and pushed it away along the swing
        assertEquals(4, canvas.enemyDir[0]);
        assertTrue(canvas.enemyX[0] < x);
    }

    @Test
    public void enemyBlowsHurtByTheirDamageLessArmourButAtLeastFour() throws Exception {
        field();
        // Level-1 armour is 5: base 1 plus 2 from the starting helmet and 2 from the clothes.
        assertEquals(5, canvas.armor);
        enemy(0, 17, 0, 14, 1, 80);
        // Type 17 hits for 10, less armour 5 leaves 5, so health goes from 100 to 95.
        assertEquals(100 - (10 - 5), healthAfterABlow());
        // The first attacker is taken out of play, so only the type 20 enemy strikes next.
        canvas.enemyState[0] = 3;
        // helmet 14 (+10) and armour 18 (+12): armour 23 is more than type 20's damage of 16
        canvas.helmet = 14;
        canvas.clothes = 18;
        // The game recomputes armour from the equipped ids, so the test waits until it shows 23
        // before resetting health.
        waitUntil(() -> canvas.armor == 23);
        // Health goes back to full because healthAfterABlow only notices a change from 100.
        canvas.health = 100;
        enemy(1, 20, 0, 14, 1, 200);
        // Damage 16 less armour 23 is below the floor, so the blow costs the minimum of 4.
        assertEquals(100 - 4, healthAfterABlow());
    }

    @Test
    public void rangedEnemyShootsAlongItsLineAndTheShotHurtsThePlayer() throws Exception {
        field();
        // Type 19 is placed 60 pixels below the player, facing up toward the player, which is too
        // far for a touching blow.
        enemy(0, 19, 0, 60, 1, 120);
        waitUntil(() -> !canvas.enemyShots.isEmpty());
        // Only the shot can land from 60 pixels away: 20 damage less 5 armour takes health from
        // 100 to 85.
        assertEquals(100 - (20 - 5), healthAfterABlow());
    }

    @Test
    public void killGivesExperienceADropWithItsBannerAndOneLevel() throws Exception {
        field();
        // rollDrop always drops (nextInt() % 3 != 0), and the potion slot is not refused
        canvas.random = new Random() {
            public int nextInt() {
                return 1;
            }
        };
        // randomIndex always returning 0 fixes the chosen item; the test does not depend on which
        // item it is, only that exactly one count changes.
        canvas.utils = new ImageUtil(canvas) {
            public int randomIndex(int n) {
                return 0;
            }
        };
        // Counts for item ids 1 to 18 before the kill; index 0 is not used.
        int[] counts = new int[19];
        for (int k = 1; k <= 18; k++) counts[k] = canvas.itemTypes[k].count;
        // 790 + 30 passes both 300 and 800, but a kill gives one level
        canvas.exp = 790;
        // One health point, so a single swing kills the enemy.
        enemy(0, 17, -14, 0, 3, 1);
        canvas.playerDir = 3;
        pressUntil(SELECT, () -> canvas.enemyState[0] == 3);
        // Type 17 gives 30 experience: 790 + 30 = 820.
        assertEquals(820, canvas.exp);
        assertEquals(2, canvas.level);
        // Level 2 stats: base health 128 with health refilled to it, mana 62, and attack 13 (8
        // plus the sword's 5).
        assertEquals(128, canvas.baseHealth);
        assertEquals(128, canvas.health);
        assertEquals(62, canvas.mana);
        assertEquals(8 + 5, canvas.attackPower);
        int dropped = 0;
        // Exactly one item type must gain exactly one, and the drop banner must carry its name
        // from Item.names.
        for (int k = 1; k <= 18; k++) {
            if (canvas.itemTypes[k].count != counts[k]) {
                assertEquals(counts[k] + 1, canvas.itemTypes[k].count);
                assertEquals(Item.names[k], canvas.dropName);
                dropped++;
            }
        }
        assertEquals(1, dropped);
    }

    @Test
    public void noLevelPastTwelve() throws Exception {
        field();
        // At level 12 a kill still adds 30 experience (32760 to 32790) but no level, and
        // actionState 0 shows that play goes on.
        canvas.level = 12;
        canvas.exp = 32760;
        enemy(0, 17, -14, 0, 3, 1);
        canvas.playerDir = 3;
        pressUntil(SELECT, () -> canvas.enemyState[0] == 3);
        assertEquals(32790, canvas.exp);
        assertEquals(12, canvas.level);
        assertEquals(0, canvas.actionState);
    }

    @Test
    public void dragonShotCostsTenManaAndHitsTheEnemyAhead() throws Exception {
        field();
        // Type 17 is placed 40 pixels below, facing down; a new game's player faces down (2), so
        // the skill goes toward the enemy.
        enemy(0, 17, 0, 40, 2, 80);
        canvas.frameCount = 1;
        press(KEY_7);
        waitUntil(() -> canvas.mana < 50);
        // The first skill costs 10 of the starting 50 mana and takes 30 from the enemy's 80.
        assertEquals(50 - 10, canvas.mana);
        waitUntil(() -> canvas.enemyHealth[0] < 80);
        assertEquals(80 - 30, canvas.enemyHealth[0]);
    }

    @Test
    public void healChosenInTheMenuRestoresFortyUpToTheMaximum() throws Exception {
        field();
        // The right soft key opens the in-game menu; DOWN and SELECT open the skill entry, then
        // DOWN and SELECT choose the second skill.
        press(SOFT_RIGHT);
        press(DOWN);
        press(SELECT);
        press(DOWN);
        press(SELECT);
        waitUntil(() -> canvas.actionState == 0);
        assertEquals(2, canvas.currentSkill);
        canvas.health = 30;
        canvas.frameCount = 1;
        press(KEY_7);
        waitUntil(() -> canvas.health != 30);
        // The heal adds 40: from 30 to 70, for 18 mana.
        assertEquals(70, canvas.health);
        assertEquals(50 - 18, canvas.mana);
        // The test waits for the first cast to finish (actionMode back to 0) before casting again.
        waitUntil(() -> canvas.actionMode == 0);
        press(KEY_7);
        waitUntil(() -> canvas.health != 70);
        // 70 + 40 would be 110, so health is capped at 100.
        assertEquals(100, canvas.health);
    }

    @Test
    public void swordBulletsCostTwentyFiveAndHitTheEnemyAhead() throws Exception {
        field();
        // Puts skill 3 in the third slot and selects it directly instead of going through the
        // menu.
        canvas.skillSlots[2] = 3;
        canvas.currentSkill = 3;
        enemy(0, 17, 0, 50, 2, 80);
        canvas.frameCount = 1;
        press(KEY_7);
        waitUntil(() -> canvas.mana < 50);
        // The sword bullets cost 25 of the 50 mana and take 50 from the enemy 50 pixels ahead.
        assertEquals(50 - 25, canvas.mana);
        waitUntil(() -> canvas.enemyHealth[0] < 80);
        assertEquals(80 - 50, canvas.enemyHealth[0]);
    }

    @Test
    public void tooLittleManaCastsNothingAndManaRegainsACapped25thEvery60Frames() throws Exception {
        field();
        canvas.frameCount = 1;
        canvas.mana = 9;
        press(KEY_7);
        // The test waits for the shortage banner, not for a number of frames; mana and actionMode
        // must stay unchanged.
        waitUntil(() -> "内力不足".equals(canvas.dropName));
        assertEquals(9, canvas.mana);
        assertEquals(0, canvas.actionMode);
        waitUntil(() -> canvas.mana != 9);
        // Mana comes back by a 25th of the maximum 50, which is 2, so 9 becomes 11.
        assertEquals(9 + 50 / 25, canvas.mana);
        // 49 + 2 would be 51, so the cap leaves mana at 50.
        canvas.mana = 49;
        waitUntil(() -> canvas.mana != 49);
        assertEquals(50, canvas.mana);
    }

    @Test
    public void deathOffersTheRevivalThenUnpaidGoesToSceneSixteenAndTheTitle() throws Exception {
        field();
        canvas.health = 1;
        // With one health point and an enemy touching from below, the first blow kills, and
        // actionState 99 holds the revival offer.
        enemy(0, 17, 0, 14, 1, 80);
        waitUntil(() -> canvas.actionState == 99);
        // purchaseState goes from 0 to 1 after one SELECT and to 3 after the second, because no
        // sending SMS connection is registered.
        assertEquals(0, canvas.app.purchaseState);
        press(SELECT);
        waitUntil(() -> canvas.app.purchaseState == 1);
        press(SELECT);
        waitUntil(() -> canvas.app.purchaseState == 3);
        // Declining with the left soft key plays scene 16 and then returns to the title menu.
        press(SOFT_LEFT);
        waitUntil(() -> canvas.actionState == 1 && canvas.gameFlow.phase == 16);
        finishDialogue();
        toMainMenu();
    }

    @Test
    public void paidRevivalRestoresHealthAndManaAndPlayGoesOn() throws Exception {
        field();
        canvas.health = 1;
        canvas.mana = 0;
        enemy(0, 17, 0, 14, 1, 80);
        waitUntil(() -> canvas.actionState == 99);
        // The enemy is taken out of play so it cannot strike again after the revival.
        canvas.enemyState[0] = 3;
        // Registers the sending SMS connection, so the purchase reaches state 2 and health and
        // mana are refilled to 100 and 50.
        payForSms();
        press(SELECT);
        press(SELECT);
        waitUntil(() -> canvas.app.purchaseState == 2);
        assertEquals(100, canvas.health);
        assertEquals(50, canvas.mana);
        press(SOFT_LEFT);
        waitUntil(() -> canvas.actionState == 0);
        int frame = canvas.frameCount;
        // The test plays more than five frames to check the player stays alive at full health.
        waitUntil(() -> canvas.frameCount > frame + 5);
        assertEquals(0, canvas.actionState);
        assertEquals(100, canvas.health);
    }
}
