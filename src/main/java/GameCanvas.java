/*
 * Runs a top-down tile-map action game on a MIDP Canvas and keeps nearly all game state in fields
 * of this one class. The constructor loads the splash images from a packed resource file, builds
 * the item types and starts a GameThread. After that, update() advances one tick by dispatching on
 * actionState, and paint() draws the screen chosen by phase2 and overlayMode. keyPressed and
 * keyReleased only set byte flags, which the tick methods read and clearInput resets. loadMap
 * fills three map layers, the blocker rectangles and the enemy arrays from a map resource, and
 * saveGame and loadGame write and read the same field sequence in one of three record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Declared as a Canvas, so the platform delivers paint, key, showNotify and hideNotify calls here.
 * Talk, GameThread and ImageUtil each receive this instance in the constructor and share its
 * fields with the tick and paint methods below.
 */
public class GameCanvas extends Canvas {
    byte[] buffer;
    /**
     * Logical screen size used for clipping and centring, 176 by 204. Several paint paths use the
     * literals 176, 204 and 208 directly, so a change here does not reach them.
     */
    short screenWidth;
    short screenHeight;
    // 1 where the matching save slot holds a record
    byte[] slotUsed;
    /**
     * Selects the screen paint draws. -3, -2 and -1 are the opening splash screens, 0 the loading
     * bar, 3 the title menu, 7 and 10 the save and load slot lists, 8 and 9 the help and about
     * pages, 11 the sound page and 1 the map view. It starts at -3.
     */
    protected byte phase2;
    //游戏状态，为1时按关卡播放背景音乐
    protected byte pendingState;
    /**
     * Transition layer that paintLoading draws over everything: 0 none, 1 and 3 column wipes sized
     * by transitionOffset, 2 a black loading screen. While it is 2 or 3, paint draws nothing of
     * the current screen, and at 3 it also skips the white background fill.
     */
    protected byte overlayMode;
    /**
     * Stripe width for the wipes. In mode 3 each 8 px column is filled transitionOffset px wide,
     * in mode 1 it is filled 8 minus that, so values outside 0..8 give empty or overlapping
     * stripes.
     */
    protected byte transitionOffset;
    protected byte pendingAction;
    Game game;
    //提供背景音乐播放器
    GameThread app;
    /**
     * Display on which show() makes this canvas current.
     */
    Display display;
    /**
     * Helper created after app. It supplies the drawString, drawClippedImage,
     * drawClippedImageOffset, drawTile, rectsOverlap, randomIndex and loadTiles calls used
     * throughout this class.
     */
    ImageUtil utils;
    /**
     * Shared generator for enemy facing, wandering, idle-to-walk changes and the one-in-three drop
     * roll.
     */
    Random random;
    /**
     * Save slot for saveGame and loadGame: 0 and 1 select the stores file0 and file1, and any
     * other value selects file2.
     */
    byte saveSlot;
    //商店界面状态（1-选择买卖，2-物品列表）
    byte menuState;
    //商店列表中的光标位置（1-4）
    byte menuCursor;
    /**
     * 1-based row within the open menu page: the skill slot in the skill list, or the visible row
     * 1..4 in the item list. In menuState 3 it picks whether up and down change subMenu or scroll
     * the page.
     */
    byte subCursor;
    //商店子菜单（1-买东西，2-卖东西）
    byte subMenu;
    /**
     * Projectiles fired by ranged enemies. updateEnemyShots moves, hit-tests and removes them, and
     * drawEnemyShots draws them row by row.
     */
    Vector enemyShots;
    /**
     * Used length of the enemy arrays. loadMap sets it from the front-layer markers and
     * updateMovement appends two scripted actors, so it must stay at or below maxObjects.
     */
    byte enemyCount;
    /**
     * Length of every per-enemy array, 20. It must be set before those arrays are allocated.
     */
    byte maxObjects;
    /**
     * Parallel per-enemy arrays, all indexed 0..enemyCount-1. Positions are in map pixels, and
     * loadMap places each enemy on the top-left corner of its marker cell.
     */
    short[] enemyX;
    short[] enemyY;
    /**
     * 17, 18 and 20 fight in melee and 19 and 21 shoot, as updateEnemies splits them. The value
     * also indexes the enemy's sprite sheet in frontImgs.
     */
    byte[] enemyType;
    /**
     * State codes handled in updateEnemies: 0 idle, 1 walking, 2 shifted 4 px per frame along
     * playerDir, 3 dead and skipped, 4 attacking, 5 backing off (ranged only), 9 short pause.
     */
    byte[] enemyState;
    /**
     * Facing 1 up, 2 down, 3 left, 4 right, the same codes as playerDir. It picks the sprite row
     * and the direction of movement, reach and shots.
     */
    byte[] enemyDir;
    /**
     * Current health. At 0 or below, updateEnemies grants the reward and sets state 3, but only
     * once any knock-back (2) or stagger (9) state has ended.
     */
    short[] enemyHealth;
    /**
     * Per-enemy tick counter whose meaning depends on the state: idle wait, walk frame 1..4,
     * attack cycle 1..6, shot timing, back-off length or stagger length.
     */
    byte[] enemyTimer;
    /**
     * Depth in px of the strip ahead of a melee enemy in which it keeps walking toward the player,
     * and of the strip it checks after losing reach.
     */
    byte chaseRange;
    /**
     * Experience granted when an enemy of type 17 to 21 dies. updateEnemies adds it once, in the
     * same tick that moves the enemy to state 3.
     */
    byte expType17;
    byte expType18;
    byte expType19;
    byte expType20;
    byte expType21;
    /**
     * Starting health by enemy type, copied into enemyHealth by loadMap and by the scripted spawns
     * in updateMovement. The types whose value is above 127 need a short.
     */
    byte healthType17;
    short healthType18;
    byte healthType19;
    short healthType20;
    short healthType21;
    /**
     * Base damage of a melee hit by types 17, 18 and 20 before armor is subtracted. loadMap sets
     * damageType18 to 30 in stage 6 and to 10 elsewhere.
     */
    byte damageType17;
    byte damageType18;
    byte damageType20;
    byte visibleCols;
    byte visibleRows;
    boolean finished;
    /**
     * Message timer. While hasDrop is set, dropName stays on screen until updateDropTimer raises
     * this past 10.
     */
    byte mode2;
    short scrollOffset;
    short textLeft;
    /**
     * Bottom message text: the area names from updateMap, dropped item names, the low-mana notice
     * and the spell-learned notice. null draws nothing.
     */
    String dropName;
    /**
     * Indices 1 to 5 and 23 hold per-stage event steps. Steps go up to 93, which fits in a byte.
     */
    //各个地图的状态标志位
    byte[] flags;
    /**
     * True during the boss fights. updateMovement then calls checkBossBeaten each tick, the stage
     * 6 exits refuse to open, and the value is saved with the game.
     */
    boolean bossFight;
    /**
     * While true, paint shows dropName through drawDropName and updateMovement advances
     * updateDropTimer. paintMenu and the trigger and dialogue starts clear it.
     */
    boolean hasDrop;
    /**
     * Index into menuItems of the title-menu entry that drawMenu shows.
     */
    byte menuIndex;
    String[] menuItems;
    byte mode;
    byte level2;
    /**
     * Highlighted slot 0..2 on the save and load screens. It also indexes slotUsed there, so it
     * must stay in that range.
     */
    byte selectedItem;
    byte soundChoice;
    /**
     * Line buffer for paged text. wrapText clears all 70 entries to empty strings and refills
     * them, and paintPage and drawMenu read them.
     */
    String[] textLines;
    int wrapIndex;
    /**
     * Index of the last filled line in textLines, not the count, so one line of text leaves it at
     * 0.
     */
    byte lineTotal;
    /**
     * Page shown by paintPage. scrollUp and scrollDown move it, and paintPage pulls it back to the
     * last page when it is too large.
     */
    byte pageIndex;
    /**
     * Lines per page, reset to 7 by wrapText before the page count is computed.
     */
    byte linesPerPage;
    byte pageCount;
    /**
     * Open stream over the current pack, positioned at the absolute byte offset held in
     * resourcePos.
     */
    private DataInputStream resourceStream;
    /**
     * Path of the pack whose entry table is loaded. The empty string means none, so the next
     * openResourcePack call reads a header.
     */
    private String resourcePath;
    /**
     * Entry table read from the pack header. Index i of resourceNames, resourceOffsets and lookup
     * describes the same entry.
     */
    private String[] resourceNames;
    /**
     * Absolute entry offsets. The header stores them relative to the data start, and
     * openResourcePack adds headerSize when it reads them.
     */
    private int[] resourceOffsets;
    /**
     * Byte length of each entry, read as a short, so a single entry holds at most 32767 bytes.
     */
    private short[] lookup;
    /**
     * Absolute byte position the stream stands at. It is set after the header is read and after
     * each entry read, and readResource uses it to decide between skipping forward and reopening.
     */
    private int resourcePos;
    /**
     * Start-screen images from the packed file. releaseImages sets all five to null, and
     * loadStageImages calls it whenever mboxImg is still loaded.
     */
    Image logoImage;
    Image mboxImg;
    Image cursorImage;
    Image panelImage;
    Image footerImage;
    Image titleImage;
    Image bgImage;
    Image arrowImg;
    Image imgShadow;
    Image fontImage;
    Image attackedImg;
    Image fengAttack12Img;
    Image fengAttack34Img;
    /**
     * Four images for the single shot, indexed by shotDir minus 1 in drawShotRow and filled by
     * image group 10.
     */
    Image[] dragonImgs;
    /**
     * Base-layer tiles 1 to 10, loaded by image group 1. drawMap maps base values 3 to 13, and the
     * fallback value - 5, onto these indices.
     */
    Image[] iconImgs;
    /**
     * Front-layer and enemy images indexed by map or type value: 1 to 13, 22 and 23 come from
     * group 1, and 17 to 21, the enemy sheets, from group 10.
     */
    Image[] frontImgs;
    /**
     * Player sprite sheet. Each 25 px row is one facing (up, down, left, right) and each 20 px
     * column one pose, and paintPlayer shifts the whole image under a 20 by 25 clip to show one
     * cell.
     */
    Image characterImage;
    /**
     * Blade-trail sheets for the swing and the single-shot cast. hdaoguangImg serves up and down
     * and wdaoguangImg left and right.
     */
    Image wdaoguangImg;
    Image hdaoguangImg;
    /**
     * Sheet of 11 by 11 cells, one per direction, shared by the skill bullets and the enemy shots.
     */
    Image bulletImg;
    /**
     * Heal glow with two 20 px frames, drawn while skill 2 is cast.
     */
    Image iconImage;
    Image grassImg;
    Image blockImage;
    boolean started;
    /**
     * Cell size in map pixels. Much of the code uses the literal 18 instead, so the two must
     * agree.
     */
    public byte tileWidth;
    public byte tileHeight;
    /**
     * Map size in cells, 12 by 12 until loadMap replaces both from the map header. The byte type
     * limits a map to 127 rows and columns.
     */
    public byte rowCount;
    public byte colCount;
    DataInputStream mapReader;
    /**
     * Top-left corner of the view in map pixels, static so every instance shares it. updateCamera
     * centres it on the player, and scrollToward moves it during scripted scenes.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Tick mode read by update and paint: 0 free play, 1 dialogue through gameFlow, 2 the in-game
     * menu, 3 scripted stage events, 4 and 5 the shop, and 99 a screen that app both draws and
     * drives.
     */
    byte actionState;
    /**
     * Dialogue controller. The trigger and event code sets its phase to a scene number and calls
     * loadScene and resetDialog, and handleInput and paintFlow forward to it.
     */
    Talk gameFlow;
    /**
     * Tick counter reused by runStageEvents for waits and blinking. loadMap, checkBossBeaten and
     * several event steps reset it.
     */
    byte collectCount;
    boolean dead;
    /**
     * Number of start-point markers found by loadMap, which also uses it as the next free index
     * into startX and startY. It is saved with the game.
     */
    byte phase;
    /**
     * Map-pixel positions of the first two start-point markers. The scripted actors spawn there
     * and the events walk or scroll toward them, and with only two slots a map may hold at most
     * two such markers.
     */
    short[] startX;
    short[] startY;
    /**
     * Map layers as [row][column] bytes. baseMap holds ground tiles, frontMap objects and spawn
     * markers, and collisionLayer blocking cells (127), exit codes and trigger codes.
     */
    protected byte[][] baseMap;
    protected short[] rowOffsets;
    protected short[] colOffsets;
    public byte[][] frontMap;
    public byte[][] collisionLayer;
    /**
     * The collision loops read only the first blockerCount entries, so blockerCount must stay at
     * 40 or below.
     */
    //地图中会挡住攻击的矩形区域
    public Rect[] blockers;
    /**
     * Number of used entries in blockers, rebuilt from the collision layer on every loadMap.
     */
    public byte blockerCount;
    boolean spawnEnabled;
    /**
     * Number of skill slots, 3. skillSlots is allocated with this length and handleKeys wraps the
     * skill cursor at it.
     */
    byte maxSlots;
    /**
     * Spell ids shown in the skill menu, 1-based with 0 for an empty slot. Its length is maxSlots
     * and it is saved whole.
     */
    byte[] skillSlots;
    /**
     * Spell names, indexed by spell id minus 1.
     */
    String[] spellNames;
    /**
     * Mana cost per spell, indexed by spell id minus 1: 10, 18 and 25.
     */
    byte[] skillCosts;
    byte[] levelData;
    //子弹容器
    Vector bullets;
    //单发攻击是否在飞行中
    boolean firing;
    /**
     * True while skill 3's bullets exist. updateBullets clears it when the list empties, and while
     * it is set no new spell can start.
     */
    boolean bulletsFlying;
    //攻击朝向（1·2·3·4对应上下左右）
    byte shotDir;
    /**
     * Map-pixel position of the single shot, moved 7 px per tick by updateProjectile.
     */
    short shotX;
    short shotY;
    /**
     * Player position in map pixels, the top-left of an 18 px cell when aligned, so the tile row
     * is playerY2 / 18. It is saved as a short.
     */
    public int playerX2;
    public int playerY2;
    /**
     * Player's screen position for paintPlayer: 1 px left of and 7 px above the map position,
     * minus the camera.
     */
    short mapX;
    short mapY;
    /**
     * Player health. Enemy hits lower it by armor-reduced damage, potions and the heal spell raise
     * it up to baseHealth, and updateState runs the death sequence once it is 0 or below.
     */
    public short health;
    /**
     * Starts at 50, the level-1 cap in manaCaps.
     */
    public short mana;
    //玩家经验，达到expThresholds时升级
    int exp;
    /**
     * False while the player is in the hurt pose, as updateEnemies sets it on each tick; loadGame
     * sets it true.
     */
    boolean mapReady;
    /**
     * Damage reduction: level armor plus armorBonus, recomputed by updateCamera. Enemy hits take
     * max(4, base - armor).
     */
    byte armor;
    /**
     * Melee damage per hit: the level's attack plus weaponBonus, recomputed by updateCamera.
     */
    byte attackPower;
    /**
     * Equipment totals rebuilt from zero by updateCamera. The starting value 10 of weaponBonus is
     * reset there before use, and bonusHp is only set to 0 in this class.
     */
    byte weaponBonus;
    byte armorBonus;
    byte bonusHp;
    //升级时恢复到的生命值
    short baseHealth;
    /**
     * Frame counter of the player's current action: the walk cycle 1..4, the swing 0..4, the cast
     * frames and the death-sequence step. An enemy hit resets it to 0.
     */
    public byte animFrame2;
    /**
     * Experience needed for the next level, indexed by the current level: at level 1 the next level
     * comes at 300. The table has twelve entries, so the index is valid only while level < 12,
     * which the level-up checks enforce. The last value stays below the short limit of 32767.
     */
    short[] expThresholds;
    /**
     * Maximum health per level, index 0 unused and 1..12 valid. updateCamera copies it into
     * baseHealth.
     */
    short[] hpByLevel;
    /**
     * Holds the mana cap for each level. Level indexes it directly, so level must stay within
     * 0..12. Mana use, potions and regeneration all clamp to manaCaps[level].
     */
    short[] manaCaps;
    /**
     * Base armor and base melee damage per level, index 1..12. Equipment adds to both in
     * updateCamera.
     */
    byte[] armorByLevel;
    byte[] attackPowerByLevel;
    static String statusText = "";
    /**
     * Money. The shop subtracts stack prices when buying and adds single prices when selling.
     */
    int gold;
    /**
     * Player action: 0 standing, 1 walking, 2 melee swing, 3 hurt and 8 casting. updateEnemies
     * does nothing at all while it is 7.
     */
    public byte actionMode;
    /**
     * The player's facing: 1 is up, 2 down, 3 left, 4 right, matching the steps in
     * updateState. It starts at 2, facing down. It also picks the sprite row and the side the
     * hitbox sits on.
     */
    public byte playerDir;
    /**
     * Player level, 1..12. It indexes the per-level tables, so it must stay in that range.
     */
    byte level;
    /**
     * Item type id of the equipped weapon, helmet and clothes, with 0 for none. updateCamera turns
     * them into attack and armor bonuses.
     */
    byte weapon;
    byte helmet;
    byte clothes;
    //当前选中的  技能序列  +1
    byte currentSkill;
    //玩家当前持有的物品
    Vector items;
    /**
     * Number of item type ids, 18.
     */
    byte itemTypeCount;
    /**
     * Item per type id, with slot 0 left unset. count is the number held and attack the effect
     * value read for stats and display.
     */
    Item[] itemTypes;
    //商店可购买的物品类型编号
    byte[] shopItems;
    /**
     * First visible row of the shop and item lists; each list shows four rows from here.
     */
    byte listOffset;
    /**
     * Type id under the list cursor, 0 when the cursor is past the end of the list.
     */
    byte selectedItem2;
    String helpText;
    String aboutTitle;
    // "Held" flags are cleared on key release, "Pressed" flags by clearInput()
    byte leftHeld;
    byte rightHeld;
    byte upHeld;
    byte downHeld;
    byte keyDown;
    byte fireHeld;
    byte key5Held;
    byte key0Held;
    byte key7Held;
    byte key9Held;
    byte upPressed;
    byte downPressed;
    byte leftPressed;
    byte rightPressed;
    /**
     * Set by key code 22 or -22. It opens the in-game menu from free play and is the only key that
     * buys, sells or uses items.
     */
    byte confirmKey;
    /**
     * Set by key code 20 or -20 and by the FIRE game action, together with fireHeld.
     */
    byte confirmPressed;
    /**
     * Set by key code 21 or -21. It closes the menu and the shop.
     */
    byte cancelPressed;
    byte key0Pressed;
    byte key3Pressed;
    byte key1Pressed;
    byte key9Pressed;
    byte key7Pressed;
    byte key1Held;
    byte key3Held;
    byte starHeld;
    byte starPressed;
    //为当前地图类型
    byte stage;
    /**
     * First byte of each slot's record, the stage, read by loadRecords.
     */
    byte[] saveLevels;
    /**
     * Frame counter read for mana regeneration every 60 frames, drop choice, animated tiles, the
     * arrow bob and the save log; resetGame sets it to 0.
     */
    int frameCount;
    /**
     * Counter for the splash and loading animations, also cycled 0..4 during dialogue.
     */
    byte animFrame;
    /**
     * When set, paint shows the failure message over the map.
     */
    protected boolean failed;
    protected boolean isOver;
    protected boolean isRunning;
    protected boolean loadPending;
    protected boolean visible;
    /**
     * When set, paint draws the pause message. resetKeys and resetGame clear it.
     */
    protected boolean isPaused;
    /**
     * Cleared on every map exit, and while it is false updateMap keeps the area name showing. When
     * it is set, the title menu shows its last entry in place of the first and the save screen
     * shows its confirm label.
     */
    protected boolean inBattle;
    /**
     * MIDP font constants: FACE_MONOSPACE (32), STYLE_BOLD (1), SIZE_SMALL (8). fontHeight sets
     * the line spacing in paintPage and the soft-key label positions.
     */
    Font font;
    byte fontHeight;
    boolean debugOverlay;

    /**
     * Fields get their start values first, then the objects that read them are built: Talk and the
     * start images, the item types, the skill tables and the GameThread. The GameThread is started
     * only after utils exists.
     */
    public GameCanvas(Game game, Display display) {
        buffer = new byte[10240];
        screenWidth = 176;
        screenHeight = 204;
        slotUsed = new byte[3];
        phase2 = -3;
        pendingState = -1;
        overlayMode = 0;
        transitionOffset = 0;
        pendingAction = 0;
        random = new Random();
        saveSlot = 0;
        menuState = 0;
        menuCursor = 0;
        subCursor = 0;
        subMenu = 0;
        enemyShots = new Vector();
        enemyCount = 0;
        maxObjects = 20;
        // Every enemy array has maxObjects (20) slots, so more than 20 enemies in one map overrun
        // them.
        enemyX = new short[maxObjects];
        enemyY = new short[maxObjects];
        enemyType = new byte[maxObjects];
        enemyState = new byte[maxObjects];
        enemyDir = new byte[maxObjects];
        enemyHealth = new short[maxObjects];
        enemyTimer = new byte[maxObjects];
        chaseRange = 30;
        expType17 = 30;
        expType18 = 100;
        expType19 = 40;
        expType20 = 80;
        expType21 = 120;
        healthType17 = 80;
        healthType18 = 1000;
        healthType19 = 120;
        healthType20 = 200;
        healthType21 = 300;
        damageType17 = 10;
        damageType18 = 10;
        damageType20 = 16;
        finished = false;
        mode2 = 0;
        flags = new byte[50];
        bossFight = false;
        hasDrop = false;
        menuIndex = 0;
        menuItems = new String[]{"新的游戏", "声音设置", "读取进度", "保存进度", "帮助", "关于我们", "退出", "继续游戏"};
        mode = 0;
        level2 = 1;
        selectedItem = 0;
        soundChoice = 0;
        // Room for 70 wrapped lines.
        textLines = new String[70];
        wrapIndex = 0;
        lineTotal = 0;
        pageIndex = 0;
        linesPerPage = 7;
        pageCount = 0;
        resourcePath = "";
        dragonImgs = new Image[4];
        iconImgs = new Image[12];
        frontImgs = new Image[24];
        started = false;
        tileWidth = 18;
        tileHeight = 18;
        rowCount = 12;
        colCount = 12;
        actionState = 0;
        dead = false;
        phase = 0;
        startX = new short[2];
        startY = new short[2];
        blockers = new Rect[40];
        blockerCount = 0;
        spawnEnabled = true;
        maxSlots = 3;
        bullets = new Vector();
        firing = false;
        bulletsFlying = false;
        health = 100;
        mana = 50;
        exp = 0;
        mapReady = true;
        armor = 0;
        attackPower = 0;
        weaponBonus = 10;
        armorBonus = 0;
        bonusHp = 0;
        animFrame2 = 0;
        expThresholds = new short[]{0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000, 32760};
        hpByLevel = new short[]{0, 100, 128, 160, 194, 233, 281, 340, 414, 502, 592, 694, 815};
        manaCaps = new short[]{0, 50, 62, 80, 98, 121, 145, 174, 205, 235, 268, 305, 350};
        armorByLevel = new byte[]{0, 1, 1, 1, 2, 2, 2, 4, 4, 5, 6, 8, 10};
        attackPowerByLevel = new byte[]{0, 7, 8, 10, 12, 14, 17, 20, 23, 26, 30, 34, 38};
        gold = 100;
        actionMode = 0;
        playerDir = 2;
        level = 1;
        weapon = 0;
        helmet = 0;
        clothes = 0;
        items = new Vector();
        itemTypeCount = 18;
        // One extra slot so that type ids 1..18 index directly; slot 0 is left null.
        itemTypes = new Item[itemTypeCount + 1];
        listOffset = 0;
        helpText = "    2、4、6、8键行走，0键进入购买特殊道具页面,5键攻击，7键施放魔法，右功能键调用游戏菜单；左功能键暂停。\n    法家云“儒以文乱法，侠以武犯禁”。诗仙李白诗曰“十步杀一人，千里不留行。事了拂衣去，深藏身与名”。又曰“侠之大者，为国为民；侠之小者，路见不平，拔刀相助”。\n侠！侠客！侠客行！\n他们是刺客，还是侠客？是英雄抑或国贼？\n人在江湖，身不由己！是是非非谁人评说！\n铛！列为看官，故事开场了！";
        aboutTitle = "关于";
        leftHeld = 0;
        rightHeld = 0;
        upHeld = 0;
        downHeld = 0;
        keyDown = 0;
        fireHeld = 0;
        key5Held = 0;
        key0Held = 0;
        key7Held = 0;
        key9Held = 0;
        upPressed = 0;
        downPressed = 0;
        leftPressed = 0;
        rightPressed = 0;
        confirmKey = 0;
        confirmPressed = 0;
        cancelPressed = 0;
        key0Pressed = 0;
        key3Pressed = 0;
        // Alone among the pressed flags, key1Pressed starts at 1, and it stays set until the first
        // clearInput.
        key1Pressed = 1;
        key9Pressed = 0;
        key7Pressed = 0;
        key1Held = 0;
        key3Held = 0;
        starHeld = 0;
        starPressed = 0;
        stage = 1;
        saveLevels = new byte[3];
        frameCount = 0;
        animFrame = 0;
        failed = false;
        isOver = false;
        isRunning = false;
        loadPending = false;
        visible = true;
        isPaused = false;
        inBattle = false;
        font = Font.getFont(32, 1, 8);
        fontHeight = (byte) font.getHeight();
        debugOverlay = false;
        // Full-screen mode gives the canvas the whole display, where the soft-key labels are drawn
        // by hand.
        setFullScreenMode(true);
        this.game = game;
        this.display = display;
        // Talk receives this canvas before any image is loaded.
        this.gameFlow = new Talk(this);
        // Loads the five start images from the /ll.bin pack.
        loadStartImages();

        // Creates one Item per type id 1..18.
        for(int i = 1; i <= itemTypeCount; ++i) {
            this.itemTypes[i] = new Item((byte)i);
        }

        // Must exist before resetGame and loadGame, which write into it.
        this.skillSlots = new byte[this.maxSlots];
        this.spellNames = new String[]{"亢龙有悔", "回光之术", "万剑决"};
        this.skillCosts = new byte[]{10, 18, 25};

        // app receives this canvas and the Game. music, initLayout, drawShop and handleShopInput
        // are reached through it.
        this.app = new GameThread(this, game);
        this.utils = new ImageUtil(this);
        // Started last, after every field above is set.
        this.app.start();
    }

    public void show() {
        display.setCurrent(this);
    }

    public void loadStartImages() {
        // Each call names an entry in /ll.bin. openResourcePack reads the pack header only for the
        // first of them, since the path does not change between calls.
        panelImage = loadImageFrom("xinreli", "/ll");
        footerImage = loadImageFrom("simlife", "/ll");
        cursorImage = loadImageFrom("flash", "/ll");
        logoImage = loadImageFrom("monternet", "/ll");
        mboxImg = loadImageFrom("mbox", "/ll");
    }

    public Image loadImage(String entry) {
        return loadImageFrom(entry,"/ll");
    }

    /**
     * Same as loadImage, but reads from the /lll.bin pack.
     */
    public Image loadImageAlt(String entry) {
        return loadImageFrom(entry,"/lll");
    }

    /**
     * Opens the pack (path + ".bin"), reads the entry + ".png" and decodes it. An unknown name
     * makes readResource return null, data.length then throws, and the catch turns that into a
     * null image.
     */
    Image loadImageFrom(String entry, String resPath) {
        try {
            openResourcePack(resPath+".bin");
            byte[] data = readResource(entry+".png");
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("load image " + entry + " error");
            return null;
        }
    }

    /**
     * Loads the entry table of a pack and leaves the stream just past it. Reopening the same path
     * does nothing, so alternating between two packs rereads a header on every switch.
     */
    public void openResourcePack(String path) {
        if (resourcePath.equals(path)) return;
        try {
            // Drops the old table and stream before the path changes.
            closeResource(true);
            resourcePath = path;
            // A throwaway Image supplies a Class for getResourceAsStream, and the path is absolute
            // inside the application archive.
            Image tmp = Image.createImage(1, 1);
            resourceStream = new DataInputStream(tmp.getClass().getResourceAsStream(resourcePath));
            // Header: data start offset, entry count, then name / relative offset / size per entry
            short headerSize = resourceStream.readShort();
            // Entry count as a short. Each entry then holds a UTF name, an int offset and a short
            // size.
            int count = resourceStream.readShort();
            resourceNames = new String[count];
            resourceOffsets = new int[count];
            lookup = new short[count];
            for (int i = 0; i < count; i++) {
                resourceNames[i] = resourceStream.readUTF();
                // Example: headerSize 120 and a stored offset of 30 give an absolute offset of
                // 150.
                resourceOffsets[i] = resourceStream.readInt() + headerSize;
                lookup[i] = resourceStream.readShort();
            }
            // The stream now stands at the end of the header, so headerSize must equal the
            // header's own byte length for resourcePos to be right.
            resourcePos = headerSize;
        } catch (Exception ignored) {}
    }

    /**
     * Finds the entry by linear name search and reads its bytes. The stream only moves forward, so
     * reads in ascending offset order never reopen the pack.
     */
    public byte[] readResource(String name) {
        int idx = -1;
        for (int i = 0; i < resourceNames.length; i++) {
            if (name.equals(resourceNames[i])) { idx = i; break; }
        }
        // An unknown name returns null without touching the stream.
        if (idx == -1) return null;
        // Reopen the pack when the entry lies behind the current stream position
        if (resourceStream == null || resourcePos > resourceOffsets[idx]) {
            // Entry behind the stream: closing without a reset keeps the table, and the reopened
            // stream skips from byte 0 straight to the entry.
            closeResource(false);
            Image tmp = Image.createImage(1, 1);
            try {
                resourceStream = new DataInputStream(tmp.getClass().getResourceAsStream(resourcePath));
                resourceStream.skipBytes(resourceOffsets[idx]);
            } catch (Exception ignored) {}
        } else if (resourcePos <= resourceOffsets[idx]) {
            // Entry ahead: skip the gap. Example: resourcePos 150 and an entry at 400 of size 80
            // skip 250 bytes, read 80 and leave resourcePos at 480.
            try { resourceStream.skip(resourceOffsets[idx] - resourcePos); } catch (Exception ignored) {}
        }
        // Buffer sized from the table, so the entry must hold exactly that many bytes.
        byte[] data = new byte[lookup[idx]];
        // A failed read returns null like an unknown name, so no partly filled entry is used.
        try { resourceStream.readFully(data); } catch (Exception ignored) { return null; }
        // Records where the stream now stands for the next call.
        resourcePos = resourceOffsets[idx] + lookup[idx];
        return data;
    }

    /**
     * With resetAll true, the table and path are also cleared, so the next openResourcePack reads
     * a header. With false, only the stream is closed and the table stays for the reopen in
     * readResource.
     */
    void closeResource(boolean resetAll) {
        if (resourcePath == null) return;
        if (resetAll) {
            resourcePath = "";
            resourceNames = null;
            resourceOffsets = null;
            lookup = null;
        }
        try {
            // A null stream throws here and the catch swallows it.
            resourceStream.close();
            resourceStream = null;
        } catch (Exception ignored) {}
        System.gc();
    }

    /**
     * Loads one named group of images. Each stageId value fills different fields and leaves the
     * rest untouched, so the groups add up across calls, and any other value loads nothing beyond
     * the release.
     */
    public void loadStageImages(int stageId) {
        // Frees the start images the first time a group is loaded while they are still present.
        if (mboxImg != null) releaseImages();

        if (stageId == 1) {
            titleImage = loadImage2("/logo.png");
            // Front images 1..13 plus 22 and 23, then base tiles 1..10.
            byte s = 1, e = 13;
            for (byte i = s; i <= e; i++)
                frontImgs[i] = loadImage2("/front/" + i + ".png");
            frontImgs[22] = loadImage2("/front/22.png");
            frontImgs[23] = loadImage2("/front/23.png");
            e = 10;
            for (byte i = s; i <= e; i++)
                iconImgs[i] = loadImage2("/" + i + ".png");
        } else if (stageId == 10) {
            // Shot images into dragonImgs[0..3], then the enemy sheets into frontImgs[17..21], so
            // each enemy type indexes its own sheet.
            byte s = 0, e = 3;
            for (byte i = s; i <= e; i++)
                dragonImgs[i] = loadImage2("/dragon" + (i + 1) + ".png");
            s = 17; e = 21;
            for (byte i = s; i <= e; i++)
                frontImgs[i] = loadImage2("/front/" + i + ".png");
        } else if (stageId == 18) {
            // Spell glow, the type-18 attack sheets, grass, floor and the shop arrow.
            iconImage = loadImage2("/npcmagic.png");
            fengAttack12Img = loadImage2("/fengAttack12.png");
            fengAttack34Img = loadImage2("/fengAttack34.png");
            grassImg = loadImage2("/grass.png");
            blockImage = loadImage2("/floor.png");
            arrowImg = loadImage2("/arraw.png");
        } else if (stageId == 30) {
            // Tile loading for this group is left to utils.
            utils.loadTiles();
        } else if (stageId == 40) {
            // Digit strip, shadow, blade-trail sheets, the player sheet, the hit image and the
            // bullet sheet.
            fontImage = loadImage2("/number.png");
            imgShadow = loadImage2("/shadow.png");
            wdaoguangImg = loadImage2("/wdaoguang.png");
            hdaoguangImg = loadImage2("/hdaoguang.png");
            characterImage = loadImage2("/47.png");
            attackedImg = loadImage2("/attacked.png");
            bulletImg = loadImage2("/bullet.png");
        }
    }

    public Image loadResImage(String entry) {
        return loadImageFrom(entry, "/res");
    }

    public Image loadFrontImage(String entry) {
        return loadImageFrom(entry, "/front");
    }

    public void releaseImages() {
        logoImage = null;
        mboxImg = null;
        cursorImage = null;
        panelImage = null;
        footerImage = null;
        System.gc();
    }

    /**
     * Moves back one page and stops at 0.
     */
    public void scrollUp() {
        if (pageIndex > 0) pageIndex--;
    }

    /**
     * Has no upper bound; paintPage pulls pageIndex back when it draws.
     */
    public void scrollDown() {
        pageIndex++;
    }

    /**
     * Draws one page of textLines starting at (startX, startY). The parameters shadow the fields
     * of the same name.
     */
    public void paintPage(Graphics g, int startX, int startY) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        String msg = "";
        if (pageIndex * linesPerPage > lineTotal) pageIndex = (byte)(lineTotal / linesPerPage);
        // Draws at most linesPerPage lines and stops after lineTotal. Rows are fontHeight + 1 px
        // apart, and anchor 20 is TOP|LEFT.
        for (int i = pageIndex * linesPerPage;
             i < (pageIndex + 1) * linesPerPage &&
                     i <= lineTotal; i++) {
            g.drawString(
                    textLines[i], startX,
                    startY + (i - pageIndex * linesPerPage) * (fontHeight + 1),
                    20);
        }
    }

    /**
     * This fills textLines with wrapped lines and reuses wrapIndex as the character index. textLines
     * holds 70 lines, so the text must wrap into at most 70 lines.
     */
    public void wrapText(String text, int maxWidth) {
        // Resets the page size before the pages are counted.
        linesPerPage = 7;
        // Every slot is cleared, so lines from earlier, longer text never show.
        for (int i = 0; i < textLines.length; i++) textLines[i] = "";
        wrapIndex = 0;
        lineTotal = 0;
        while (wrapIndex < text.length()) {
            // A newline ends the line without storing a character.
            if (text.charAt(wrapIndex) == '\n') {
                lineTotal++;
            } else {
                // The character is appended first, so the one that makes the line too wide stays
                // on it.
                textLines[lineTotal] += text.charAt(wrapIndex);
                // The wrap width is maxWidth - 10. With maxWidth 2 the limit is -8, every
                // character exceeds it, and each character lands on its own line.
                if (font.stringWidth(textLines[lineTotal]) > maxWidth - 10) {
                    lineTotal++;
                    // A newline right after a forced wrap is skipped, so the wrap and the newline
                    // give one break instead of a blank line.
                    if (wrapIndex + 1 < text.length() && text.charAt(wrapIndex + 1) == '\n') wrapIndex++;
                }
            }
            wrapIndex++;
        }
        pageIndex = 0;
        // This is rounding up on the line count, lineTotal + 1. For example, lineTotal 13 gives 2
        // pages and 14 gives 3.
        if ((lineTotal + 1) % linesPerPage != 0) {
            pageCount = (byte)((lineTotal + 1) / linesPerPage + 1);
        } else {
            pageCount = (byte)((lineTotal + 1) / linesPerPage);
        }
    }

    void paintLoading(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        if (overlayMode == 3) {
            // 22 columns of 8 px each across the 176 px width.
            for (int i = 0; i < screenWidth / 8; i++)
                g.fillRect(i * 8, 0, transitionOffset, screenHeight);
        } else if (overlayMode == 2) {
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Black screen with the loading text centred horizontally near mid-height.
            String loadTxt = "载入中";
            drawOutlinedText(g, loadTxt,
                             (screenWidth - font.stringWidth(loadTxt)) / 2,
                             (screenHeight - 15) / 2, 0x96ff, 0xe7e7e7);
        } else if (overlayMode == 1) {
            for (int i = 0; i < screenWidth / 8; i++)
                g.fillRect(i * 8, 0, 8 - transitionOffset, screenHeight);
        }
    }

    /**
     * Draws text with a one-pixel outline. The text is stamped four times in outlineColor, shifted
     * left, right, up and down, and then once in fillColor on top.
     */
    public void drawOutlinedText(Graphics g, String text, int x, int y,
                                 int outlineColor, int fillColor) {
        // x = 999 asks for horizontal centring: a 48 px wide string on the 176 px screen starts at
        // 64.
        if (x == 999) x = (screenWidth - font.stringWidth(text)) / 2;
        // Resets the clip to the full screen, which also undoes any clip the caller set.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(fillColor);
        g.drawString(text, x, y, 20);
    }

    /**
     * Black outline with white fill.
     */
    public void drawText(Graphics g, String text, int x, int y) {
        drawOutlinedText(g, text, x, y, 0, 0xffffff);
    }

    /**
     * Clears only the failure, end and pause flags; the key flags are left alone.
     */
    public void resetKeys() {
        failed = false;
        isOver = false;
        isPaused = false;
    }

    /**
     * Checks the collision code under a probe point of the player against the exit codes 41 to 47,
     * and when the player faces through an exit, moves to the linked stage. Each exit sets
     * pendingState to 1, starts wipe mode 3, clears inBattle and places the player at the entry
     * point. Some exits instead start a dialogue and turn the player back while story flags are
     * not met.
     */
    public void updateMap() {
        // Stage 1 links: up through code 42 to stage 2 once flags[2] is above 90, and down through
        // code 46 to stage 6 once flags[3] is 92.
        if (stage == 1) {
            // Up probe at (playerX2 + 8, playerY2 + 12). Example: a player at (81, 99) probes row
            // 111/18 = 6, column 89/18 = 4.
            if (collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 42) {
                if (playerDir == 1 && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 42) {
                    // Before the stage 1 events are done, dialogue scene 2 runs and the player is
                    // turned to face down.
                    if (flags[2] <= 90) {
                        playerDir = 2;
                        actionMode = 0;
                        gameFlow.phase = 2;
                        dead = true;
                        actionState = 1;
                        gameFlow.loadScene(gameFlow.phase);
                        gameFlow.resetDialog();
                        return;
                    }
                    // Only the stage number and the position change; loadMap is not called in this
                    // method.
                    pendingState = 1;
                    overlayMode = 3;
                    inBattle = false;
                    playerX2 = 270;
                    playerY2 = 234;
                    stage = 2;
                }
            } else if (playerDir == 2 && collisionLayer[playerY2 / 18][(playerX2 + 8) / 18] == 46) {
                // Down probe at (playerX2 + 8, playerY2). Stage 6 stays closed, with dialogue 4,
                // until flags[3] is 92, which the stage 3 events set.
                if (flags[3] != 92) {
                    playerDir = 1;
                    actionMode = 0;
                    gameFlow.phase = 4;
                    dead = false;
                    actionState = 1;
                    gameFlow.loadScene(gameFlow.phase);
                    gameFlow.resetDialog();
                    return;
                }
                bossFight = false;
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 18;
                playerY2 = 0;
                stage = 6;
            }
        } else if (stage == 2) {
            // Stage 2: down through code 41 back to stage 1, or left through code 43, probed at
            // (playerX2 + 12, playerY2 + 8), to stage 3.
            if (collisionLayer[playerY2 / 18][(playerX2 + 8) / 18] == 41) {
                if (playerDir == 2) {
                    pendingState = 1;
                    overlayMode = 3;
                    inBattle = false;
                    playerX2 = 450;
                    playerY2 = 0;
                    stage = 1;
                }
            } else if (collisionLayer[(playerY2 + 8) / 18][(playerX2 + 12) / 18] == 43 && playerDir == 3
                    && collisionLayer[(playerY2 + 8) / 18][(playerX2 + 12) / 18] == 43) {
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 342;
                playerY2 = 162;
                stage = 3;
            }
        } else if (stage == 3) {
            // Stage 3: left through code 44 to stage 4 once flags[3] is nonzero, otherwise
            // dialogue 8.
            if (collisionLayer[(playerY2 + 8) / 18][(playerX2 + 12) / 18] == 44) {
                if (playerDir == 3 && collisionLayer[(playerY2 + 8) / 18][(playerX2 + 12) / 18] == 44) {
                    if (flags[3] == 0) {
                        playerDir = 4;
                        actionMode = 0;
                        gameFlow.phase = 8;
                        dead = false;
                        actionState = 1;
                        gameFlow.loadScene(gameFlow.phase);
                        gameFlow.resetDialog();
                        return;
                    }
                    pendingState = 1;
                    overlayMode = 3;
                    inBattle = false;
                    playerX2 = 270;
                    playerY2 = 54;
                    stage = 4;
                }
            } else if (collisionLayer[(playerY2 + 8) / 18][playerX2 / 18] == 42 && playerDir == 4) {
                // Right probe at (playerX2, playerY2 + 8): code 42 leads back to stage 2.
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 0;
                playerY2 = 90;
                stage = 2;
            }
        } else if (stage == 4) {
            // Stage 4: down through code 45 to stage 5, and right through code 43 to stage 3.
            if (collisionLayer[playerY2 / 18][(playerX2 + 8) / 18] == 45) {
                if (playerDir == 2) {
                    pendingState = 1;
                    overlayMode = 3;
                    inBattle = false;
                    playerX2 = 36;
                    playerY2 = 0;
                    stage = 5;
                }
            } else if (collisionLayer[(playerY2 + 8) / 18][playerX2 / 18] == 43 && playerDir == 4) {
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 0;
                playerY2 = 216;
                stage = 3;
            }
        } else if (stage == 5) {
            // Stage 5: up through code 44 back to stage 4.
            if (collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 44 && playerDir == 1
                    && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 44) {
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 90;
                playerY2 = 270;
                stage = 4;
            }
        } else if (stage == 6) {
            // Stage 6: up through code 41 to stage 1 and down through code 47 to stage 7. Both are
            // refused with dialogue 2 while bossFight is set.
            if (collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 41) {
                if (playerDir == 1 && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 41) {
                    if (bossFight) {
                        playerDir = 2;
                        actionMode = 0;
                        gameFlow.phase = 2;
                        dead = true;
                        actionState = 1;
                        gameFlow.loadScene(gameFlow.phase);
                        gameFlow.resetDialog();
                        return;
                    }
                    pendingState = 1;
                    overlayMode = 3;
                    inBattle = false;
                    playerX2 = 450;
                    playerY2 = 162;
                    stage = 1;
                }
            } else if (collisionLayer[playerY2 / 18][(playerX2 + 8) / 18] == 47 && playerDir == 2) {
                if (bossFight) {
                    playerDir = 1;
                    actionMode = 0;
                    gameFlow.phase = 2;
                    dead = true;
                    actionState = 1;
                    gameFlow.loadScene(gameFlow.phase);
                    gameFlow.resetDialog();
                    return;
                }
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 180;
                playerY2 = 0;
                stage = 7;
            }
        } else if (stage == 7 && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 46 && playerDir == 1
                && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 46) {
            // Stage 7: up through code 46 back to stage 6.
            pendingState = 1;
            overlayMode = 3;
            inBattle = false;
            playerX2 = 162;
            playerY2 = 342;
            stage = 6;
        }
        // Every call made while inBattle is false, not only the one that changed the stage, shows
        // the current stage's area name and resets mode2 to 1.
        if (!this.inBattle) {
            if (this.stage == 1) {
                this.dropName = "青龙山";
            } else if (this.stage == 2) {
                this.dropName = "中南山脚";
            } else if (this.stage == 3) {
                this.dropName = "中南山";
            } else if (this.stage == 4) {
                this.dropName = "一线天";
            } else if (this.stage == 5) {
                this.dropName = "火神教";
            } else if (this.stage == 6) {
                this.dropName = "白石镇";
            } else if (this.stage == 7) {
                this.dropName = "卧龙村";
            }
            this.hasDrop = true;
            this.mode2 = 1;
        }
    }

  /**
   * Draws one frame. actionState 99 hands the whole frame to app. Otherwise the screen for phase2
   * is drawn unless a transition hides it, and the transition layer and the pause message go on
   * top.
   */
  public void paint(Graphics paramGraphics)
  {
    if (actionState == 99) {
        app.drawShop(paramGraphics);
        return;
    }
    // Every text call below uses the small bold font.
    paramGraphics.setFont(font);
    // In wipe mode 3 the previous frame is not cleared; only stripes are added.
    if (overlayMode != 3) {
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    if ((overlayMode != 2) && (overlayMode != 3)) {
      int i2;

      // First splash. The upper 55 px band of the logo appears once animFrame passes 10, while the
      // band below it is revealed through a clip that widens by 10 px per frame.
      if (phase2 == -3) {
        paramGraphics.setClip(0, (screenHeight - logoImage.getHeight()) / 2, screenWidth, 55);
        if (animFrame > 10) {
          paramGraphics.drawImage(this.logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 20);
        }

        paramGraphics.setClip((screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + 55, animFrame * 10, 40);
        paramGraphics.drawImage(this.logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 20);
      } else if (phase2 == -2) {
        // Second splash image, centred.
        paramGraphics.drawImage(this.mboxImg, (screenWidth - this.mboxImg.getWidth()) / 2, (screenHeight - this.mboxImg.getHeight()) / 2, 20);
      } else if (phase2 == -1) {
        // Title panel on light grey (0xDCDCDC) with a one-pixel black border and the footer image
        // 20 px above the bottom.
        paramGraphics.setColor(14474460);
        paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
        paramGraphics.setColor(0);
        paramGraphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        paramGraphics.drawImage(this.footerImage, (screenWidth - footerImage.getWidth()) / 2, screenHeight - 20, 20);
        i2 = 0;
        // The panel slides down 14 px per frame: animFrame 0 puts it at y -22 and 4 at y 34, and
        // from 5 on it rests at 31.
        if (animFrame < 5)
          i2 = 34 - (4 - animFrame) * 14;
        else {
          i2 = 31;
        }
        paramGraphics.drawImage(this.panelImage, (screenWidth - panelImage.getWidth()) / 2, i2, 20);

        int i3 = (screenWidth - panelImage.getWidth()) / 2 + 54;
        int i4 = 34;
        if (animFrame == 6) {
          // One 8 by 9 cell of cursorImage per frame, chosen by shifting the image under the clip:
          // frame 6 shows (0,0), 7 (8,0), 8 (0,9), 9 an 11 px tall cell from (0,18), 10 (8,9), 11
          // (8,18) and later frames (8,27).
          paramGraphics.setClip(i3, i4, 8, 9);
          paramGraphics.drawImage(this.cursorImage, i3, i4, 20);
        } else if (animFrame == 7) {
          paramGraphics.setClip(i3, i4, 8, 9);
          paramGraphics.drawImage(this.cursorImage, i3 - 8, i4, 20);
        } else if (animFrame == 8) {
          paramGraphics.setClip(i3, i4, 8, 9);
          paramGraphics.drawImage(this.cursorImage, i3, i4 - 9, 20);
        } else if (animFrame == 9) {
          paramGraphics.setClip(i3, i4 - 1, 8, 11);
          paramGraphics.drawImage(this.cursorImage, i3, i4 - 1 - 18, 20);
        } else if (animFrame == 10) {
          paramGraphics.setClip(i3, i4, 8, 9);
          paramGraphics.drawImage(this.cursorImage, i3 - 8, i4 - 9, 20);
        } else if (animFrame == 11) {
          paramGraphics.setClip(i3, i4, 8, 9);
          paramGraphics.drawImage(this.cursorImage, i3 - 8, i4 - 18, 20);
        } else if (animFrame > 11) {
          paramGraphics.setClip(i3, i4, 8, 9);
          paramGraphics.drawImage(this.cursorImage, i3 - 8, i4 - 27, 20);
        }
      }
      else if (phase2 == 0) {
        // Loading screen: centred text with a progress bar below it.
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
        String str1 = "载入中";
        int i1 = (screenWidth - font.stringWidth(str1)) / 2;
        i2 = (screenHeight - 15) / 2;
        this.drawOutlinedText(paramGraphics, str1, i1, i2, 38655, 15198183);

        // The bar grows with animFrame up to 48: animFrame 24 gives 24*100/48 = 50 percent and
        // 90*50/100 = 45 px. Past 48 the bar is no longer drawn.
        int totalLen = 90;
        if (animFrame <= 48) {
          int i9 = animFrame * 100 / 48;
          int fillLen = totalLen * i9 / 100;
          Rect localRect = new Rect(i1 - 23, i2 + 40, fillLen, 2);

          // Nested frames from the outside in, each one pixel smaller, then a white fill fillLen
          // px long.
          paramGraphics.setColor(15194045);
          paramGraphics.drawRoundRect(localRect.left - 6, localRect.top - 7, totalLen + 12, 16, 8, 8);

          paramGraphics.setColor(2168914);
          paramGraphics.fillRoundRect(localRect.left - 4, localRect.top - 5, localRect.width + 8, localRect.height + 10, 8, 8);

          paramGraphics.setColor(3615099);
          paramGraphics.fillRoundRect(localRect.left - 3, localRect.top - 4, localRect.width + 6, localRect.height + 8, 8, 8);

          paramGraphics.setColor(6507982);
          paramGraphics.fillRoundRect(localRect.left - 2, localRect.top - 3, localRect.width + 4, localRect.height + 6, 8, 8);

          paramGraphics.setColor(8086007);
          paramGraphics.fillRect(localRect.left - 1, localRect.top - 2, localRect.width + 2, localRect.height + 4);

          paramGraphics.setColor(16777215);
          paramGraphics.fillRect(localRect.left, localRect.top, localRect.width, localRect.height);
        }
      } else if (phase2 == 3) {
        // Title menu: background, title image and the current menu entry.
        drawBackground(paramGraphics);
        paramGraphics.drawImage(this.titleImage, 22, 24, 20);

        // drawOutlinedText inside drawMenu resets the clip to the full screen, so this small clip
        // does not limit the menu text.
        paramGraphics.setClip(110, 59, 16, 16);
        drawMenu(paramGraphics, 133, 108);

      }
      else if ((phase2 == 8) || (phase2 == 9)) {
        drawBackground(paramGraphics);
        paramGraphics.setColor(16777215);
        // The page text is drawn only while no transition is running.
        if (overlayMode == 0) {
            this.paintPage(paramGraphics, 16, 30);
        }
        if (phase2 == 8) {
          this.drawOutlinedText(paramGraphics, "游戏帮助", (screenWidth - font.stringWidth("游戏帮助")) / 2, 6, 0, 16251862);
        } else {
          this.drawOutlinedText(paramGraphics, "关于我们", (screenWidth - font.stringWidth("关于我们")) / 2, 6, 0, 16251862);
        }

        // Back label at the lower left, fontHeight + 4 px above the 204 px bottom.
        this.drawOutlinedText(paramGraphics, "返回", 16, 204 - this.fontHeight - 4, 0, 16251862);
      } else if (phase2 == 11) {
        drawBackground(paramGraphics);
        this.drawOutlinedText(paramGraphics, "声音设置", (screenWidth - font.stringWidth("声音设置")) / 2, 6, 0, 16251862);

        // soundChoice 0 highlights the first option box; any other value highlights the second.
        if (soundChoice == 0) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect(47, 58, 22, 22);
          this.utils.drawString(paramGraphics, "开", 49, 60, 11021071);

          this.utils.drawString(paramGraphics, "关", 119, 127, 9538681);
        } else {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect(117, 125, 22, 22);
          this.utils.drawString(paramGraphics, "开", 49, 60, 9538681);

          this.utils.drawString(paramGraphics, "关", 119, 127, 11021071);
        }

        this.drawOutlinedText(paramGraphics, "返回", 16, 204 - this.fontHeight - 4, 0, 16251862);
        // The right label's x is computed from the width of the back label, not from its own
        // width.
        this.drawOutlinedText(paramGraphics, "确定", 176 - font.stringWidth("返回") - 16, 204 - this.fontHeight - 4, 0, 16251862);
      } else if (phase2 == 7) {
        // Save page: three slot rows 25 px apart, with the selected one drawn on a filled bar.
        drawBackground(paramGraphics);
        this.drawOutlinedText(paramGraphics, "保存进度", (screenWidth - font.stringWidth("保存进度")) / 2, 8, 0, 16251862);

        if (selectedItem == 0) {
          paramGraphics.setColor(16185608);
          // The bar width is the half-gap of a fixed string plus 40, and the bar is centred. If
          // that string is 80 px wide, the width is 48 + 40 = 88 and x is 44, while the row text
          // starts at 48.
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 58, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.utils.drawString(paramGraphics, "游戏进度一", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 60, 11021071);
        } else {
          this.utils.drawString(paramGraphics, "游戏进度一", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 60, 9538681);
        }

        if (selectedItem == 1) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 83, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.utils.drawString(paramGraphics, "游戏进度二", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 85, 11021071);
        } else {
          this.utils.drawString(paramGraphics, "游戏进度二", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 85, 9538681);
        }

        if (selectedItem == 2) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 108, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.utils.drawString(paramGraphics, "游戏进度三", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 110, 11021071);
        } else {
          this.utils.drawString(paramGraphics, "游戏进度三", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 110, 9538681);
        }

        this.drawOutlinedText(paramGraphics, "返回", 16, 204 - this.fontHeight - 4, 0, 16251862);
        // The right soft label appears only in battle, and its text depends on whether the
        // selected slot already holds a record. slotUsed is indexed by selectedItem, which must
        // stay within 0 to 2.
        if (inBattle)
          if (slotUsed[selectedItem] == 1)
            this.drawOutlinedText(paramGraphics, "覆盖", 176 - font.stringWidth("返回") - 16, 204 - this.fontHeight - 4, 0, 16251862);
          else
            this.drawOutlinedText(paramGraphics, "确定", 176 - font.stringWidth("返回") - 16, 204 - this.fontHeight - 4, 0, 16251862);
      }
      else if (phase2 == 10) {
        // Load page, with the same layout as the save page.
        drawBackground(paramGraphics);
        this.drawOutlinedText(paramGraphics, "读取进度", (screenWidth - font.stringWidth("读取进度")) / 2, 8, 0, 16251862);

        if (selectedItem == 0) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 58, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.utils.drawString(paramGraphics, "游戏进度一", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 60, 11021071);
        } else {
          this.utils.drawString(paramGraphics, "游戏进度一", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 60, 9538681);
        }

        if (selectedItem == 1) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 83, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.utils.drawString(paramGraphics, "游戏进度二", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 85, 11021071);
        } else {
          this.utils.drawString(paramGraphics, "游戏进度二", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 85, 9538681);
        }

        if (selectedItem == 2) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 108, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.utils.drawString(paramGraphics, "游戏进度三", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 110, 11021071);
        } else {
          this.utils.drawString(paramGraphics, "游戏进度三", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 110, 9538681);
        }

        this.drawOutlinedText(paramGraphics, "返回", 16, 204 - this.fontHeight - 4, 0, 16251862);
        // Confirm is offered only for a slot that holds a record.
        if (slotUsed[selectedItem] == 1) {
          this.drawOutlinedText(paramGraphics, "确定", 176 - font.stringWidth("返回") - 16, 204 - this.fontHeight - 4, 0, 16251862);
        }

      }
      else if (phase2 == 1) {
        // During dialogue and scripted events the camera is left where scrollToward put it.
        if ((this.actionState != 1) && (this.actionState != 3)) {
          updateCamera();
        }
        // An exception while drawing the map is printed, and the rest of the frame still draws.
        try {
          drawMap(paramGraphics);
        } catch (Exception localException) {
          localException.printStackTrace();
        }
        // Status bar of level, health and mana along the top row.
        drawStatusBar(paramGraphics, (short)0, (short)102);
        this.paintOverlay(paramGraphics);
        // Then the panel that belongs to the current actionState: dialogue, menu or shop.
        if (this.actionState == 1) {
          paintFlow(paramGraphics);
        }
        else if (this.actionState == 2) {
          paintMenu(paramGraphics);
        }
        else if ((this.actionState == 4) || (this.actionState == 5)) {
          drawShopMenu(paramGraphics);
        }
        // The drop or area text goes over everything drawn so far.
        if (this.hasDrop) {
          drawDropName(paramGraphics);
        }
        // The failure message is centred over the map view.
        if (this.failed) {
          paramGraphics.setClip(0, 0, screenWidth, screenHeight);
          this.drawOutlinedText(paramGraphics, "游戏失败", (screenWidth - font.stringWidth("游戏失败")) / 2, (screenHeight - 15) / 2, 0, 16251862);
        }

      }
    }

    // The transition layer is drawn last, over any screen.
    if (overlayMode != 0) {
      paintLoading(paramGraphics);
    }

    if (isPaused) {
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      this.drawOutlinedText(paramGraphics, "游戏暂停！", (screenWidth - font.stringWidth("游戏暂停！")) / 2, (screenHeight - 15) / 2 - 20, 38655, 15198183);

      this.drawOutlinedText(paramGraphics, "按左软键继续！", (screenWidth - font.stringWidth("按右软键继续！")) / 2, (screenHeight - 15) / 2, 38655, 15198183);
    }

    if (debugOverlay)
      return;
  }

  /**
   * Turns a key press into flags and nothing else; the tick methods act on them later. Soft-key
   * codes are checked first and return, then the game action, and then the digit and star keys by
   * character code.
   */
  public void keyPressed(int paramInt)
  {
    // Codes 21 and -21 set cancelPressed only.
    if ((paramInt == 21) || (paramInt == -21)) {
      cancelPressed = 1;
      return;
    }if ((paramInt == 20) || (paramInt == -20)) {
      // Codes 20 and -20 act as confirm and also mark fire as held.
      confirmPressed = 1;
      fireHeld = 1;
      return;
    }

    // Codes 22 and -22 set confirmKey.
    if ((paramInt == 22) || (paramInt == -22)) {
      confirmKey = 1;
      return;
    }

    // MIDP game actions: UP 1, DOWN 6, LEFT 2, RIGHT 5, FIRE 8. Each direction sets both its held
    // and its pressed flag.
    switch (getGameAction(paramInt))
    {
    case 1:
      upHeld = 1;
      upPressed = 1;
      break;
    case 6:
      downHeld = 1;
      downPressed = 1;
      break;
    case 2:
      leftHeld = 1;
      leftPressed = 1;
      break;
    case 5:
      rightHeld = 1;
      rightPressed = 1;
      break;
    // FIRE falls through into empty cases, so it only sets these two flags.
    case 8:
      fireHeld = 1;
      confirmPressed = 1;
    case 3:
    case 4:
    case 7:
    }

    // Non-positive codes are device keys rather than characters, so the digit switch is skipped
    // for them.
    if (paramInt <= 0) {
      return;
    }
    switch (paramInt)
    {
    // 48 to 57 are the characters '0' to '9' and 42 is '*'. Keys 0, 1, 3, 7 and 9 set a held and a
    // pressed flag.
    case 48:
      key0Pressed = 1;
      key0Held = 1;
      break;
    case 49:
      key1Held = 1;
      key1Pressed = 1;
      break;
    case 51:
      key3Held = 1;
      key3Pressed = 1;
      break;
    case 55:
      key7Pressed = 1;
      key7Held = 1;
      break;
    case 57:
      key9Pressed = 1;
      key9Held = 1;
      break;
    // '*' sets only starPressed; the other digits fall through to nothing.
    case 42:
      starPressed = 1;
    case 50:
    case 52:
    case 53:
    case 54:
    case 56:
    }
  }

  /**
   * Clears held flags on release. Pressed flags are left for clearInput.
   */
  public void keyReleased(int paramInt)
  {
    // Only -20 ends fireHeld through the soft key; any other code goes through the game-action
    // switch.
    if (paramInt == -20) {
      fireHeld = 0;
    } else {
      switch (getGameAction(paramInt))
      {
      case 1:
        upHeld = 0;
        break;
      case 6:
        downHeld = 0;
        break;
      case 2:
        leftHeld = 0;
        break;
      case 5:
        rightHeld = 0;
        break;
      // Releasing FIRE clears fireHeld, so the current four-tick swing is the last one.
      case 8:
        fireHeld = 0;
      case 3:
      case 4:
      case 7:
      }
    }

    if (paramInt <= 0) {
      return;
    }
    // Releasing '1' also clears upHeld and leftHeld, and releasing '3' clears upHeld and
    // rightHeld.
    switch (paramInt)
    {
    case 49:
      key1Held = 0;
      upHeld = 0;
      leftHeld = 0;
      break;
    case 51:
      key3Held = 0;
      upHeld = 0;
      rightHeld = 0;
      break;
    case 55:
      key7Held = 0;
      break;
    case 57:
      key9Held = 0;
      break;
    case 48:
      key0Held = 0;
      break;
    case 50:
    case 52:
    case 53:
    case 54:
    case 56:
    }
  }

  /**
   * Clears every one-shot pressed flag, plus confirmKey and starHeld. The other held flags stay
   * set until their keys are released.
   */
  public void clearInput()
  {
    this.upPressed = 0;
    this.downPressed = 0;
    this.leftPressed = 0;
    this.rightPressed = 0;
    this.confirmKey = 0;
    this.confirmPressed = 0;
    this.cancelPressed = 0;
    this.key0Pressed = 0;
    this.key7Pressed = 0;
    this.key9Pressed = 0;
    this.key1Pressed = 0;
    this.key3Pressed = 0;
    this.starHeld = 0;
    this.starPressed = 0;
  }

  /**
   * Runs when the canvas becomes visible. Every key flag is cleared, so no key stays held across
   * the hide, and music control 0 is sent unless app owns the screen (actionState 99).
   */
  public void showNotify()
  {
      this.visible = true;
      this.clearInput();
      this.upHeld = 0;
      this.downHeld = 0;
      this.leftHeld = 0;
      this.rightHeld = 0;
      this.fireHeld = 0;
      this.key0Held = 0;
      this.key1Held = 0;
      this.key3Held = 0;
      this.key7Held = 0;
      this.key9Held = 0;
      if(this.actionState==99){
        return;
      }
      this.app.music.control(0);

  }

  /**
   * Runs when the canvas is hidden. Unless app owns the screen, it sends music controls 2 and 3
   * and may pause the game.
   */
  public void hideNotify()
  {
      if(this.actionState==99){
        return;
      }
      this.app.music.control(2);
      this.app.music.control(3);
      // Pausing is skipped while phase2 is 0 or another screen is up.
      if ((this.phase2 != 0) && (this.overlayMode == 0))
          this.pauseGame();
  }

  /**
   * Sends music control 2 and sets isPaused, which paint shows as a message. Nothing happens while
   * app owns the screen.
   */
  public void pauseGame()
  {
      if(this.actionState==99){
        return;
      }
      this.app.music.control(2);
    this.isPaused = true;
  }

  // Marks which of the three save slots hold a record and reads the first byte of each
  public void loadRecords() {
    ByteArrayInputStream arrayInputStream = null;
    DataInputStream inputStream = null;
    RecordStore store = null;
    RecordEnumeration enumeration = null;
    try {
      int i;
      // Opening with create set to true makes an empty store for a slot that has never been saved.
      for (i = 0; i < 3; i++) {
        store = RecordStore.openRecordStore("file" + i, true);
        enumeration = store.enumerateRecords(null, null, true);
        // A fresh enumeration stands before the first element, so a next element exists only
        // when the store holds a record. With no comparator the order is undefined, so which
        // record is read from a store holding several is not fixed.
        if (enumeration.hasNextElement()) {
          slotUsed[i] = 1;
          int recordId = enumeration.nextRecordId();
          arrayInputStream = new ByteArrayInputStream(store.getRecord(recordId));
          inputStream = new DataInputStream(arrayInputStream);
          inputStream.reset();
          // The first byte of a record is the stage, as saveGame writes it.
          saveLevels[i] = (byte)inputStream.read();
          arrayInputStream = null;
          inputStream = null;
          // Each store is closed before the next slot is opened.
          enumeration.destroy();
          store.closeRecordStore();
          store = null;
          enumeration = null;
        } else {
          slotUsed[i] = 0;
          // An empty store is closed too, with its slotUsed entry cleared.
          enumeration.destroy();
          store.closeRecordStore();
        }
      }
    } catch (Exception e) {
      // A failure ends the scan, and slots not yet reached keep their old values.
      return;
    }
    finally {
      System.gc();
    }
  }

    /**
     * Restores the state of the slot chosen by saveSlot, reading fields in exactly the order
     * saveGame writes them. It returns true on success and false on an empty store or any read
     * error, and after an error the fields read so far keep their new values.
     */
    public boolean loadGame() {
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
        try {
            // saveSlot 0 and 1 pick file0 and file1, and every other value picks file2, the same
            // mapping saveGame uses.
            if (saveSlot == 0) {
                recordStore = RecordStore.openRecordStore("file0", true);
            } else if (saveSlot == 1) {
                recordStore = RecordStore.openRecordStore("file1", true);
            } else {
                recordStore = RecordStore.openRecordStore("file2", true);
            }
            recordEnumeration = recordStore.enumerateRecords(
                    null, null, true);
            // The enumeration is walked from its start, so the first record in order is loaded; an
            // empty store returns false before any field changes.
            if (!recordEnumeration.hasNextElement())
                return false;
            int i = recordEnumeration.nextRecordId();
            ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(
                    recordStore.getRecord(i));
            DataInputStream dataInput = new DataInputStream(byteArrayInput);
            dataInput.reset();
            // Record layout: 27 bytes of player data, 9 per enemy, then 18 item counts, bossFight,
            // phase, two start points and 50 flags. A save with 5 enemies is therefore 105 + 45 =
            // 150 bytes.
            stage = (byte) dataInput.read();
            level = (byte) dataInput.read();
            playerX2 = dataInput.readShort();
            playerY2 = dataInput.readShort();
            // Health is not limited here; updateCamera at the end cuts it down to baseHealth.
            health = dataInput.readShort();
            mana = dataInput.readShort();
            exp = dataInput.readInt();
            gold = dataInput.readInt();
            weapon = (byte) dataInput.read();
            helmet = (byte) dataInput.read();
            clothes = (byte) dataInput.read();
            currentSkill = (byte) dataInput.read();
            playerDir = (byte) dataInput.read();
            // Fills skillSlots to its current length, so the array must have the same length as
            // when the record was written.
            dataInput.read(skillSlots);
            actionState = 0;
            // The stored count must be at most maxObjects (20), the length of the enemy arrays.
            // enemyTimer is not part of the record and keeps its current values.
            enemyCount = (byte) dataInput.read();
            for (i = 0; i < enemyCount; i++) {
                enemyX[i] = dataInput.readShort();
                enemyY[i] = dataInput.readShort();
                enemyType[i] = (byte) dataInput.read();
                enemyDir[i] = (byte) dataInput.read();
                enemyState[i] = (byte) dataInput.read();
                enemyHealth[i] = dataInput.readShort();
            }
            // Item counts for type ids 1..18, after which the held-item list is rebuilt from them.
            for (byte b = 1; b <= 18; b++)
                itemTypes[b].count = (byte) dataInput.read();
            refreshItems();
            // bossFight is restored, and with it whether the stage 6 exits stay closed.
            bossFight = dataInput.readBoolean();
            phase = (byte) dataInput.read();
            for (byte b1 = 0; b1 < 2; b1++) {
                startX[b1] = dataInput.readShort();
                startY[b1] = dataInput.readShort();
            }
            // flags is filled to its full length of 50.
            dataInput.read(flags);
            mapReady = true;
            dataInput = null;
            byteArrayInput = null;
            // A full load closes both here and sets them to null, so the finally block skips them.
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
            recordStore = null;
            recordEnumeration = null;
            // Recomputes the camera, attack, armor and baseHealth for the loaded level and
            // equipment.
            updateCamera();
            return true;
        } catch (Exception exception) {
            return false;
        } finally {
            // After an empty store or a failed read both are still open and are released here; a
            // full load has already closed them and set them to null.
            try {
                if (recordEnumeration != null) recordEnumeration.destroy();
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (Exception exception) {}
        }
    }

    /**
     * Writes the current state to the slot chosen by saveSlot. It overwrites the first record of
     * that store, or adds one to an empty store, and any exception ends the save without a
     * message.
     */
    public void saveGame() {
        if (frameCount % 3 == 0)
        	System.out.println("gamemap before store: " + stage);
        try {
            ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutput);
            // write(int) stores only the low 8 bits and writeShort the low 16, so positions and
            // stats must fit those sizes to read back unchanged.
            dataOutputStream.write(stage);
            dataOutputStream.write(level);
            dataOutputStream.writeShort(playerX2);
            dataOutputStream.writeShort(playerY2);
            dataOutputStream.writeShort(health);
            dataOutputStream.writeShort(mana);
            dataOutputStream.writeInt(exp);
            dataOutputStream.writeInt(gold);
            dataOutputStream.write(weapon);
            dataOutputStream.write(helmet);
            dataOutputStream.write(clothes);
            dataOutputStream.write(currentSkill);
            dataOutputStream.write(playerDir);
            // All maxSlots entries of skillSlots, matching the read in loadGame.
            dataOutputStream.write(skillSlots);
            dataOutputStream.write(enemyCount);
            // Only the first enemyCount enemies are written, 9 bytes each.
            for (int i = 0; i < enemyCount; i++) {
                dataOutputStream.writeShort(enemyX[i]);
                dataOutputStream.writeShort(enemyY[i]);
                dataOutputStream.write(enemyType[i]);
                dataOutputStream.write(enemyDir[i]);
                dataOutputStream.write(enemyState[i]);
                dataOutputStream.writeShort(enemyHealth[i]);
            }
            for (byte b = 1; b <= 18; b++)
                dataOutputStream.write(itemTypes[b].count);
            dataOutputStream.writeBoolean(bossFight);
            dataOutputStream.write(phase);
            for (byte b1 = 0; b1 < 2; b1++) {
                dataOutputStream.writeShort(startX[b1]);
                dataOutputStream.writeShort(startY[b1]);
            }
            // All 50 flags close the record.
            dataOutputStream.write(flags);
            byte[] bArray = byteArrayOutput.toByteArray();
            RecordStore recordStore;
            if (saveSlot == 0) {
                recordStore = RecordStore.openRecordStore("file0", true);
            } else if (saveSlot == 1) {
                recordStore = RecordStore.openRecordStore("file1", true);
            } else {
                recordStore = RecordStore.openRecordStore("file2", true);
            }
            if (recordStore != null) {
                RecordEnumeration recordEnumeration = recordStore.enumerateRecords(
                        null, null, true);
                recordEnumeration.reset();
                // A store holds one record per slot: the first existing record is overwritten,
                // otherwise a new one is added.
                if (recordEnumeration.hasNextElement())
                    recordStore.setRecord(recordEnumeration.nextRecordId(),
                            bArray, 0, bArray.length);
                else
                    recordStore.addRecord(bArray, 0, bArray.length);
                dataOutputStream = null;
                byteArrayOutput = null;
                bArray = null;
                recordEnumeration.destroy();
                recordStore.closeRecordStore();
                recordStore = null;
                recordEnumeration = null;
            }
        } catch (Exception exception) {}
    }

    /**
     * Loads an image from a path in the application archive. Any failure prints the path and
     * returns null, so callers get null fields rather than an exception.
     */
    public static Image loadImage2(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception exception) {
            System.out.println("Load " + path + "Error! Please check!");
            exception.printStackTrace();
        }
        return null;
    }

     /**
      * Replaces the current map with resource /map<map>.map. It reads the header and three layers,
      * rebuilds the blocker list from the collision cells, spawns enemies from front-layer markers
      * and records start points. Enemy slots are reset first, and markers are cleared from
      * frontMap so they are not drawn.
      */
     public void loadMap(byte map) {
        System.out.println("readmap " + map);
        // damageType18 depends on the stage at the time of the call, so stage must already hold
        // the new stage.
        if (stage == 6) {
          damageType18 = 30;
        } else {
          damageType18 = 10;
        } 
        // The old layers are dropped before the new ones are allocated.
        baseMap = (byte[][])null;
        frontMap = (byte[][])null;
        collisionLayer = (byte[][])null;
        mapReader = null;
        phase = 0;
        // Every slot, used or not, gets a random facing 1..4, state 0 and timer 0.
        for (int i = 0; i < maxObjects; i++)
          enemyDir[i] = (byte)(Math.abs(random.nextInt()) % 4 + 1); 
        for (int j = 0; j < maxObjects; j++)
          enemyState[j] = 0; 
        for (int k = 0; k < maxObjects; k++)
          enemyTimer[k] = 0; 
        System.gc();
        byte[] mapInfo = new byte[8];
        try {
          // Header: byte 0 holds the row count, byte 3 the column count; three layers follow.
          mapReader = new DataInputStream(
              getClass().
              getResourceAsStream("/map".concat(String.valueOf(map)).concat(".map")));
          int n = mapReader.read(mapInfo);
          // The layer size comes from the header. Each row is read as one byte array, base layer
          // first, then front, then collision.
          rowCount = mapInfo[0];
          colCount = mapInfo[3];
          mapInfo = null;
          baseMap = new byte[rowCount][colCount];
          frontMap = new byte[rowCount][colCount];
          collisionLayer = new byte[rowCount][colCount];
          for (byte b = 0; b < rowCount; b = (byte)(b + 1)) {
            n = mapReader.read(baseMap[b]);
          }
          for (byte b1 = 0; b1 < rowCount; b1 = (byte)(b1 + 1)) {
            n = mapReader.read(frontMap[b1]);
          }
          for (byte b2 = 0; b2 < rowCount; b2 = (byte)(b2 + 1)) {
            n = mapReader.read(collisionLayer[b2]);
          }
          mapReader.close();
        } catch (Exception exception) {
          exception.printStackTrace();
          System.out.println("error in reading map");
        } 
        // The blocker list is rebuilt from scratch for each map.
        blockerCount = 0;
        for (byte b3 = 0; b3 < blockerCount; b3 = (byte)(b3 + 1))
          blockers[blockerCount] = null; 
        System.gc();
        // Cells marked 127 in the collision layer become blocking rectangles.
        for (byte b4 = 0; b4 < rowCount; b4 = (byte)(b4 + 1)) {
          for (byte b5 = 0; b5 < colCount; b5 = (byte)(b5 + 1)) {
            // At most 40 blocking cells fit in blockers; more throw past the array end. Example:
            // the cell at row 2, column 5 gives Rect(90, 41, 18, 14).
            if (collisionLayer[b4][b5] == Byte.MAX_VALUE) {
              (blockers)
                [blockerCount] = new Rect((short)(b5 * 18), (short)(b4 * 18 + 5), 18, 
                  14);
              blockerCount = (byte)(blockerCount + 1);
            } 
          } 
        } 
        System.out.println("colliCount: " + blockerCount);
        // Enemy list, start-point count and player action restart before the markers are scanned.
        enemyCount = 0;
        phase = 0;
        collectCount = 0;
        actionMode = 0;
        // Front-layer markers 17-21 spawn enemies, 30 marks a start point; markers are then cleared.
        for (byte b6 = 0; b6 < rowCount; b6 = (byte)(b6 + 1)) {
          for (byte b7 = 0; b7 < colCount; b7 = (byte)(b7 + 1)) {
            if (frontMap[b6][b7] == 17) {
              // Marker cell to map pixels: a marker at row 4, column 7 spawns at (126, 72).
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 17;
              // Each type starts with its healthType value.
              enemyHealth[enemyCount] = (short)healthType17;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 18) {
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 18;
              enemyHealth[enemyCount] = healthType18;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 19) {
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 19;
              enemyHealth[enemyCount] = (short)healthType19;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 20) {
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 20;
              enemyHealth[enemyCount] = healthType20;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 21) {
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 21;
              enemyHealth[enemyCount] = healthType21;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 30) {
              // The first marker 30 fills slot 0 and the second fills slot 1; startX has only
              // these two slots.
              startX[phase] = (short)(b7 * 18);
              startY[phase] = (short)(b6 * 18);
              phase = (byte)(phase + 1);
              frontMap[b6][b7] = 0;
            } 
          } 
        } 
      }

    /**
     * Draws the enemies on map row `row` whose y is above the player's. drawMap paints these
     * before the player, so the player overlaps them.
     */
    public void paintRowBefore(Graphics graphics, int row) {
        graphics.setClip(0, 0, 176, 208);
        // Dead enemies (state 3) are skipped, and drawSprite repeats a tighter visibility test.
        for (int i = 0; i < enemyCount; i++) {
            if (enemyX[i] - cameraX >= -18 && enemyX[i] - cameraX <= 208
                    && enemyY[i] - cameraY >= -18 && enemyY[i] - cameraY <= 228 && enemyY[i] / 18 == row
                    && enemyY[i] < playerY2 && enemyState[i] != 3)
                drawSprite(graphics, i);
        }
    }

    /**
     * Draws the enemies on the row at or below the player's y after the player, so they cover the
     * player.
     */
    public void paintRowAfter(Graphics graphics, int row) {
        graphics.setClip(0, 0, 176, 208);
        for (int i = 0; i < enemyCount; i++) {
            if (enemyY[i] / 18 == row && enemyY[i] >= playerY2 && enemyState[i] != 3)
                drawSprite(graphics, i);
        }
    }

   // Draws the enemy at index i when it lies near the visible part of the map.
   public void drawSprite(Graphics g, int i) {
      // Skips enemies more than one cell outside a 176 by 240 window around the camera.
      if (this.enemyX[i] - cameraX >= -18 && this.enemyX[i] - cameraX <= 176 && this.enemyY[i] - cameraY >= -18 && this.enemyY[i] - cameraY <= 240) {
         // Type 18 is drawn through utils from a cell-based sheet. Types 19 and 21, and in the
         // else branch 17 and 20, draw a whole frontImgs sheet shifted under a 20 by 25 clip. In
         // every sheet each facing is a 25 px row: up 0, down 25, left 50, right 75.
         if (this.enemyType[i] != 17 && this.enemyType[i] != 20) {
            if (this.enemyType[i] == 18) {
               // Clip 29 px tall starting 11 px above the body, with the shadow 17 px below the
               // sprite top.
               g.setClip(this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 11 - cameraY, 20, 29);
               g.drawImage(this.imgShadow, this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 + 17 - cameraY, 0);
               // Idle pose in column 0; state 20 shares it.
               if (this.enemyState[i] == 0 || this.enemyState[i] == 20) {
                  if (this.enemyDir[i] == 1) {
                     // The last two arguments select the sheet cell: the column offset, then the
                     // row offset of the facing.
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 0);
                  } else if (this.enemyDir[i] == 2) {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 25);
                  } else if (this.enemyDir[i] == 3) {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 50);
                  } else if (this.enemyDir[i] == 4) {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 75);
                  }
               } else if (this.enemyState[i] != 1 && this.enemyState[i] != 5) {
                  // States 1 and 5 (walking) are handled after this block. Drawing the knock-back
                  // pose puts the enemy back in state 0, so state 2 lasts only until the next
                  // paint.
                  if (this.enemyState[i] == 2) {
                     if (this.enemyDir[i] == 1) {
                        this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 60, 0);
                     } else if (this.enemyDir[i] == 2) {
                        this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 60, 25);
                     } else if (this.enemyDir[i] == 3) {
                        this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 40, 50);
                     } else if (this.enemyDir[i] == 4) {
                        this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 40, 75);
                     }

                     this.enemyState[i] = 0;
                  } else if (this.enemyState[i] == 9) {
                     // Hit stagger: the frame is drawn 4 px right on even timer values and 4 px
                     // left on odd ones, which shakes the sprite.
                     if (this.enemyDir[i] == 1) {
                        this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1 + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7, 20, 25, 60, 0);
                     } else if (this.enemyDir[i] == 2) {
                        this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1 + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7, 20, 25, 60, 25);
                     } else if (this.enemyDir[i] == 3) {
                        this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1 + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7, 20, 25, 40, 50);
                     } else if (this.enemyDir[i] == 4) {
                        this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1 + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7, 20, 25, 40, 75);
                     }
                  } else if (this.enemyState[i] != 3 && this.enemyState[i] == 4) {
                     // Attack frames come from the wider attack sheets, 20 by 33 for up and down
                     // and 37 by 25 for left and right, and (timer - 1) % 3 picks one of three
                     // columns.
                     if (this.enemyDir[i] == 1) {
                        this.utils.drawClippedImageOffset(g, this.fengAttack12Img, this.enemyX[i] - 1, this.enemyY[i] - 7 - 15, 20, 33, (this.enemyTimer[i] - 1) % 3 * 20, 0);
                     } else if (this.enemyDir[i] == 2) {
                        this.utils.drawClippedImageOffset(g, this.fengAttack12Img, this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 33, (this.enemyTimer[i] - 1) % 3 * 20, 33);
                     } else if (this.enemyDir[i] == 3) {
                        this.utils.drawClippedImageOffset(g, this.fengAttack34Img, this.enemyX[i] - 1 - 20, this.enemyY[i] - 7, 37, 25, (this.enemyTimer[i] - 1) % 3 * 37, 0);
                     } else if (this.enemyDir[i] == 4) {
                        this.utils.drawClippedImageOffset(g, this.fengAttack34Img, this.enemyX[i] - 1, this.enemyY[i] - 7, 37, 25, (this.enemyTimer[i] - 1) % 3 * 37, 25);
                     }
                  }
               } else if (this.enemyDir[i] == 1) {
                  // Walking: timer 2 and 4 show the standing column, and timer 1 and 3 show column
                  // 20 + (timer/3)*20, that is 20 and 40.
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 0);
                  } else {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 20 + this.enemyTimer[i] / 3 * 20, 0);
                  }
               } else if (this.enemyDir[i] == 2) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 25);
                  } else {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 20 + this.enemyTimer[i] / 3 * 20, 25);
                  }
               } else if (this.enemyDir[i] == 3) {
                  // Left and right walking alternate column 20 on odd timer values and column 0 on
                  // even ones.
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 50);
                  } else {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, this.enemyTimer[i] % 2 * 20, 50);
                  }
               } else if (this.enemyDir[i] == 4) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, 0, 75);
                  } else {
                     this.utils.drawClippedImageOffset(g, this.frontImgs[18], this.enemyX[i] - 1, this.enemyY[i] - 7, 20, 25, this.enemyTimer[i] % 2 * 20, 75);
                  }
               }
            } else if (this.enemyType[i] == 19 || this.enemyType[i] == 21) {
               // Ranged enemies. Columns: 0 standing, 20 and 40 walking, 40 and 60 attack, 100
               // knock-back and stagger.
               g.setClip(this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 20, 25);
               g.drawImage(this.imgShadow, this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 + 17 - cameraY, 0);
               if (this.enemyState[i] == 0) {
                  if (this.enemyDir[i] == 1) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                  } else if (this.enemyDir[i] == 2) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  } else if (this.enemyDir[i] == 3) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                  } else if (this.enemyDir[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                  }
               } else if (this.enemyState[i] != 1 && this.enemyState[i] != 5) {
                  if (this.enemyState[i] == 2) {
                     if (this.enemyDir[i] == 1) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                     } else if (this.enemyDir[i] == 2) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                     } else if (this.enemyDir[i] == 3) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                     } else if (this.enemyDir[i] == 4) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                     }

                     // Drawing the knock-back pose moves a ranged enemy into state 4, so it shoots
                     // back once its timer reaches 4.
                     this.enemyState[i] = 4;
                  } else if (this.enemyState[i] == 9) {
                     g.setClip(this.enemyX[i] - 1 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - cameraY, 20, 25);
                     if (this.enemyDir[i] == 1) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 25 - cameraY, 0);
                     } else if (this.enemyDir[i] == 2) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - cameraY, 0);
                     } else if (this.enemyDir[i] == 3) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 50 - cameraY, 0);
                     } else if (this.enemyDir[i] == 4) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 100 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 75 - cameraY, 0);
                     }
                  } else if (this.enemyState[i] != 3 && (this.enemyState[i] == 4 || this.enemyState[i] == 6)) {
                     // The attack column alternates: 60 when the timer is a multiple of 6, 40
                     // otherwise.
                     if (this.enemyTimer[i] % 6 == 0) {
                        if (this.enemyDir[i] == 1) {
                           g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                        } else if (this.enemyDir[i] == 2) {
                           g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                        } else if (this.enemyDir[i] == 3) {
                           g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                        } else if (this.enemyDir[i] == 4) {
                           g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                        }
                     } else if (this.enemyDir[i] == 1) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 40 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                     } else if (this.enemyDir[i] == 2) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 40 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                     } else if (this.enemyDir[i] == 3) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 40 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                     } else if (this.enemyDir[i] == 4) {
                        g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 40 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                     }
                  }
               } else if (this.enemyDir[i] == 1) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                  } else {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 - 20 * (this.enemyTimer[i] / 3) - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 2) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  } else {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 - 20 * (this.enemyTimer[i] / 3) - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 * (this.enemyTimer[i] % 2) - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 * (this.enemyTimer[i] % 2) - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            }
         } else {
            // Types 17 and 20. Columns: 0 standing, 20 and 40 walking, 60 and 80 attack, 140
            // knock-back and stagger.
            g.setClip(this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 20, 25);
            g.drawImage(this.imgShadow, this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 + 17 - cameraY, 0);
            if (this.enemyState[i] == 0) {
               if (this.enemyDir[i] == 1) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
               } else if (this.enemyDir[i] == 2) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            } else if (this.enemyState[i] == 1) {
               if (this.enemyDir[i] == 1) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
                  } else {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 - 20 * (this.enemyTimer[i] / 3) - cameraX, this.enemyY[i] - 7 - 26 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 2) {
                  if (this.enemyTimer[i] == 2 || this.enemyTimer[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  } else {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 - 20 * (this.enemyTimer[i] / 3) - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 * (this.enemyTimer[i] % 2) - cameraX, this.enemyY[i] - 7 - 51 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 20 * (this.enemyTimer[i] % 2) - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            } else if (this.enemyState[i] == 2) {
               if (this.enemyDir[i] == 1) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
               } else if (this.enemyDir[i] == 2) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }

               // As for type 18, the knock-back pose lasts one paint and returns the enemy to
               // state 0.
               this.enemyState[i] = 0;
            } else if (this.enemyState[i] == 9) {
               g.setClip(this.enemyX[i] - 1 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - cameraY, 20, 25);
               if (this.enemyDir[i] == 1) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 25 - cameraY, 0);
               } else if (this.enemyDir[i] == 2) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - cameraY, 0);
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 140 - cameraX + 4 - this.enemyTimer[i] % 2 * 8, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            } else if (this.enemyState[i] != 3 && this.enemyState[i] == 4) {
               if (this.enemyTimer[i] % 6 == 0) {
                  if (this.enemyDir[i] == 1) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 80 - cameraX, this.enemyY[i] - 7 - 26 - cameraY, 0);
                  } else if (this.enemyDir[i] == 2) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 80 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
                  } else if (this.enemyDir[i] == 3) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 80 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
                  } else if (this.enemyDir[i] == 4) {
                     g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 80 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
                  }
               } else if (this.enemyDir[i] == 1) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 25 - cameraY, 0);
               } else if (this.enemyDir[i] == 2) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - cameraY, 0);
               } else if (this.enemyDir[i] == 3) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 50 - cameraY, 0);
               } else if (this.enemyDir[i] == 4) {
                  g.drawImage(this.frontImgs[this.enemyType[i]], this.enemyX[i] - 1 - 60 - cameraX, this.enemyY[i] - 7 - 75 - cameraY, 0);
               }
            }
         }

      }
   }

   public void paintOverlay(Graphics g) {}

   /**
    * Background for menu pages: a light fill, 16 px side bars and 18 thin vertical streaks at
    * random places, so the streaks move on every paint.
    */
   public void drawBackground(Graphics g) {
      this.setViewClip(g);
      g.setColor(15525849);
      g.fillRect(0, 0, 176, 204);
      g.setColor(9538681);
      g.fillRect(0, 0, 16, 204);
      g.fillRect(160, 0, 16, 204);

      // Random vertical streaks across the background
      for(byte j = 0; j < 18; ++j) {
         // Streak j starts at x = 18 + j*(8 + r) for a random r, with a random y and a length of
         // 10 plus a random amount.
         g.fillRect(18 + j * (8 + this.utils.randomIndex(3)), this.utils.randomIndex(204), 1, 10 + this.utils.randomIndex(40));
      }

   }

   /**
    * Shows the current title-menu entry as a column of single characters at (x, y).
    */
   public void drawMenu(Graphics g, int x, int y) {
      String title = menuItems[this.menuIndex];
      // While inBattle, the first entry is replaced by the last one in menuItems.
      if (this.inBattle && this.menuIndex == 0) {
         title = menuItems[menuItems.length - 1];
      }

      // title goes only to wrapText. The four rows drawn below, 19 px apart, come from textLines.
      this.wrapText(title, 2);

      // Exactly four rows are drawn, so an entry with fewer characters leaves the rest blank and a
      // longer entry shows only its first four characters.
      for(int i = 0; i < 4; ++i) {
         this.drawOutlinedText(g, textLines[i], x, y + i * 19, 11021071, 16776959);
      }

   }

   /**
    * Clip to the 176 by 204 screen.
    */
   public void setViewClip(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   // Centres the camera on the player within the map bounds and recomputes the stats from level and equipment.
   public void updateCamera() {
      // The camera keeps the player 78 px from the left of the view. For a 30-column map (540 px),
      // playerX2 300 gives cameraX 222, and above 442 the view stops at 540 - 176 = 364.
      if (this.playerX2 > 78 && this.playerX2 < this.colCount * 18 - 98) {
         cameraX = this.playerX2 - 78;
      } else if (this.playerX2 <= 78) {
         cameraX = 0;
      } else {
         cameraX = this.colCount * 18 - 176;
      }

      // Vertically the player sits 92 px from the top of a 208 px view, and the bottom stop is
      // rowCount*18 - 208.
      if (this.playerY2 > 92 && this.playerY2 < this.rowCount * 18 - 116) {
         cameraY = this.playerY2 - 92;
      } else if (this.playerY2 <= 92) {
         cameraY = 0;
      } else {
         cameraY = this.rowCount * 18 - 208;
      }

      // Screen position of the player sprite, whose top-left is 1 px left of and 7 px above
      // playerX2, playerY2.
      this.mapX = (short)(this.playerX2 - cameraX - 1);
      this.mapY = (short)(this.playerY2 - cameraY - 7);
      this.weaponBonus = 0;
      this.armorBonus = 0;
      this.bonusHp = 0;
      // Slot value 0 means empty. weapon's attack value feeds weaponBonus, while helmet and clothes
      // both add to armorBonus.
      if (this.weapon != 0) {
         this.weaponBonus = (byte)(this.weaponBonus + this.itemTypes[this.weapon].attack);
      }

      if (this.helmet != 0) {
         this.armorBonus = (byte)(this.armorBonus + this.itemTypes[this.helmet].attack);
      }

      if (this.clothes != 0) {
         this.armorBonus = (byte)(this.armorBonus + this.itemTypes[this.clothes].attack);
      }

      // Example: at level 3 with a weapon whose attack value is 5, attackPower is 10 + 5 = 15, and
      // armor starts from armorByLevel[3] = 1.
      this.attackPower = (byte)(this.attackPowerByLevel[this.level] + this.weaponBonus);
      this.armor = (byte)(this.armorByLevel[this.level] + this.armorBonus);
      this.baseHealth = (short)(this.hpByLevel[this.level] + this.bonusHp);
      // Health above the new maximum is cut down to it.
      this.health = (short)Math.min(this.health, this.baseHealth);
   }

   /**
    * Starts a new game. It places the player at (81, 99) on stage 1 (stage 7 is kept), restores
    * the starting stats, gear and gold, clears all story flags, item counts and projectiles, and
    * gives one each of items 7 to 10.
    */
   public void resetGame() {
      System.out.println("initGameData");
      this.inBattle = true;
      this.playerX2 = 81;
      this.playerY2 = 99;
      if (this.stage != 7) {
         this.stage = 1;
      }

      this.dropName = "青龙山";
      this.hasDrop = true;
      this.mode2 = 1;
      // Enemy shots and skill bullets from an earlier game are dropped.
      if (this.enemyShots.size() > 0) {
         this.enemyShots.removeAllElements();
      }

      if (this.bullets.size() > 0) {
         this.bullets.removeAllElements();
      }

      this.bossFight = false;
      this.health = 100;
      this.playerDir = 2;
      this.mana = 50;
      this.actionMode = 0;
      this.animFrame2 = 0;
      this.exp = 0;
      this.phase = 0;
      this.actionState = 0;
      // Starting gear is equipped directly. All counts are zeroed below, so these pieces do not
      // appear in the item list.
      this.weapon = 1;
      this.helmet = 11;
      this.clothes = 15;

      // skillSlots must already be allocated with at least 3 entries; it ends as {1, 2, 0}.
      for(byte i = 0; i < 2; ++i) {
         this.skillSlots[i] = (byte)(i + 1);
      }

      this.skillSlots[2] = 0;
      this.currentSkill = 1;
      this.isPaused = false;
      this.level = 1;
      this.isOver = false;
      this.dead = false;
      this.collectCount = 0;
      this.frameCount = 0;
      this.gold = 100;

      // All 50 story flags restart at 0.
      for(int i = 0; i < this.flags.length; ++i) {
         this.flags[i] = 0;
      }

      for(byte i = 1; i <= this.itemTypeCount; ++i) {
         this.itemTypes[i].count = 0;
      }

      // One each of types 7 to 10, the four types the menus label as HP and MP restorers.
      for(byte i = 7; i <= 10; ++i) {
         this.itemTypes[i].count = 1;
      }

      // Runs last so it sees the reset counts. attackPower, armor and baseHealth are not recomputed
      // here; they follow from level 1 and the new equipment on the next updateCamera call.
      this.refreshItems();
   }

    // Gives a drop for the defeated monster type, chosen by the frame counter; one time in three nothing drops.
    public void rollDrop(byte dropType) {
        // nextInt can be negative, in which case the remainder lies in -2..0, so 0 still comes up
        // for about one value in three.
        if (random.nextInt() % 3 == 0) {
            return;
        }
        // dropName stays null when no branch matches, and then no item is given: type 18 has no
        // branch, and slot 1 needs an extra random pass.
        dropName = null;
        // frameCount at the moment of the kill picks the item. For type 17, frameCount 4 gives
        // slot 0 (type 1), 5 slot 1 (type 9, half the time), 6 slot 2 (type 11) and 7 slot 3 (type
        // 15).
        if (dropType == 17) {
            if (frameCount % 4 == 0) {
                dropName = "\u957f\u5251";
                itemTypes[1].count++;
            } else if (frameCount % 4 == 1 && utils.randomIndex(2) == 0) {
                dropName = "\u7597\u4f24\u836f\u6c34";
                itemTypes[9].count++;
            } else if (frameCount % 4 == 2) {
                dropName = "\u9e7f\u76ae\u5e3d";
                itemTypes[11].count++;
            } else if (frameCount % 4 == 3) {
                dropName = "\u5e03\u8863";
                itemTypes[15].count++;
            }
        } else if (dropType == 19) {
            if (frameCount % 4 == 0) {
                dropName = "\u957f\u5251";
                itemTypes[1].count++;
            } else if (frameCount % 4 == 1 && utils.randomIndex(2) == 0) {
                dropName = "\u8fd8\u7075\u836f\u6c34";
                itemTypes[10].count++;
            } else if (frameCount % 4 == 2) {
                dropName = "\u5bd2\u94c1\u76d4";
                itemTypes[12].count++;
            } else if (frameCount % 4 == 3) {
                dropName = "\u5e03\u8863";
                itemTypes[15].count++;
            }
        } else if (dropType == 20) {
            // Types 20 and 21 use five slots keyed on frameCount % 5, and slot 1 also needs
            // randomIndex(1) to return 0.
            if (frameCount % 5 == 0) {
                dropName = "\u957f\u5251";
                itemTypes[1].count++;
            } else if (frameCount % 5 == 1 && utils.randomIndex(1) == 0) {
                dropName = "\u56de\u5929\u5999\u836f";
                itemTypes[7].count++;
            } else if (frameCount % 5 == 2) {
                dropName = "\u5bd2\u94c1\u76d4";
                itemTypes[12].count++;
            } else if (frameCount % 5 == 3) {
                dropName = "\u5e03\u8863";
                itemTypes[15].count++;
            } else if (frameCount % 5 == 4) {
                dropName = "\u6b66\u58eb\u670d";
                itemTypes[16].count++;
            }
        } else if (dropType == 21) {
            if (frameCount % 5 == 0) {
                dropName = "\u957f\u5251";
                itemTypes[1].count++;
            } else if (frameCount % 5 == 1 && utils.randomIndex(1) == 0) {
                dropName = "\u751f\u7075\u836f\u6c34";
                itemTypes[8].count++;
            } else if (frameCount % 5 == 2) {
                dropName = "\u7d2b\u6676\u5b9d\u5251";
                itemTypes[2].count++;
            } else if (frameCount % 5 == 3) {
                dropName = "\u5e03\u8863";
                itemTypes[15].count++;
            } else if (frameCount % 5 == 4) {
                dropName = "\u6b66\u58eb\u670d";
                itemTypes[16].count++;
            }
        }
        // mode2 starts at 0 here, one tick longer on screen than other messages, and refreshItems
        // adds a newly held type to the list.
        if (dropName != null) {
            hasDrop = true;
            mode2 = 0;
            refreshItems();
        }
    }

    // Rebuilds the list of item types the player holds at least one of.
    public void refreshItems() {
        // Rebuilt from scratch in type-id order, so list positions can shift after any count
        // change; callers then correct listOffset and their cursors.
        items.removeAllElements();
        for (int i = 1; i <= itemTypeCount; i++) {
            if (itemTypes[i].count > 0) {
                items.addElement(itemTypes[i]);
            }
        }
    }

    // Checks the player's move against the map edges and obstacles; on a hit the player is pushed
    // flush to the obstacle and nudged sideways to slide around its corner. Returns true when blocked.
    public boolean moveSprite(byte dx, byte dy) {
        try {
            // The flags pick one direction in a fixed priority. A 1 in leftPressed or leftHeld
            // selects the leftward check at the end. Failing that, rightPressed or rightHeld
            // selects rightward, then upPressed or upHeld selects upward, then downPressed or
            // downHeld selects downward. With none set the move is never blocked. dx and dy are
            // magnitudes and are subtracted for left and up.
            if (leftPressed != 1 && leftHeld != 1) {
                if (rightPressed != 1 && rightHeld != 1) {
                    if (upPressed != 1 && upHeld != 1) {
                        if (downPressed != 1 && downHeld != 1) {
                            return false;
                        }
                        // Down: the bottom edge stops the player on the last row, which with 12
                        // rows is y 198.
                        if ((playerY2 + dy) / 18 >= rowCount - 1) {
                            playerY2 = (short) (rowCount * 18 - 18);
                            return true;
                        }
                        // Only blockers within 30 px on both axes are tested. The hitbox is 14 by
                        // 8 at (playerX2 + 1, playerY2 + 10), moved dy down.
                        for (byte blockerIdx = 0; blockerIdx < blockerCount; blockerIdx++) {
                            if (Math.abs(blockers[blockerIdx].left - playerX2) <= 30 && Math.abs(blockers[blockerIdx].top - playerY2) <= 30 && utils.rectsOverlap(playerX2 + 1, playerY2 + 10 + dy, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                                // If the flush position is clear, the player is set so the hitbox
                                // bottom meets the blocker top: a blocker top of 41 puts playerY2
                                // at 23, hitbox rows 33 to 40.
                                if (!utils.rectsOverlap(playerX2 + 1, blockers[blockerIdx].top - 8 - 10 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                                    playerY2 = (short) (blockers[blockerIdx].top - 8 - 10);
                                }
                                // Corner slide left by 3 px when the player overhangs the
                                // blocker's left edge by under 3 px and the cells beside and
                                // diagonally beside it are open.
                                if (blockers[blockerIdx].left / 18 - 1 >= 0 && collisionLayer[blockers[blockerIdx].top / 18][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && playerX2 + 1 - blockers[blockerIdx].left < 3 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && playerX2 - 3 >= 0 && !utils.rectsOverlap(playerX2 + 1 - 3, playerY2 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                                    playerX2 -= 3;
                                }
                                // Corner slide right by 3 px under the mirror-image conditions.
                                if (blockers[blockerIdx].left / 18 + 1 <= colCount - 1 && collisionLayer[blockers[blockerIdx].top / 18][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && playerX2 + 1 - blockers[blockerIdx].left >= 3 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && (playerX2 + 3) / 18 <= colCount - 1 && !utils.rectsOverlap(playerX2 + 1 + 3, playerY2 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                                    playerX2 += 3;
                                }
                                // Blocked, so the caller does not apply the move.
                                return true;
                            }
                        }
                        return false;
                    }
                    // Up: the top edge holds the player at y 0.
                    if (playerY2 - dy <= 0) {
                        playerY2 = 0;
                        return true;
                    }
                    for (byte blockerIdx = 0; blockerIdx < blockerCount; blockerIdx++) {
                        if (Math.abs(blockers[blockerIdx].left - playerX2) <= 30 && Math.abs(blockers[blockerIdx].top - playerY2) <= 30 && utils.rectsOverlap(playerX2 + 1, playerY2 + 10 - dy, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            // Flush position for up: y = top + height - 10, so the hitbox top sits
                            // on the blocker bottom.
                            if (!utils.rectsOverlap(playerX2 + 1, blockers[blockerIdx].top + blockers[blockerIdx].height - 10 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                                playerY2 = (short) (blockers[blockerIdx].top + blockers[blockerIdx].height - 10);
                            }
                            if (blockers[blockerIdx].left / 18 - 1 >= 0 && collisionLayer[blockers[blockerIdx].top / 18][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && playerX2 + 1 - blockers[blockerIdx].left < 3 && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && playerX2 - 3 >= 0 && !utils.rectsOverlap(playerX2 + 1 - 3, playerY2 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                                playerX2 -= 3;
                            }
                            if (blockers[blockerIdx].left / 18 + 1 <= colCount - 1 && collisionLayer[blockers[blockerIdx].top / 18][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && playerX2 + 1 - blockers[blockerIdx].left >= 3 && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && (playerX2 + 3) / 18 <= colCount - 1 && !utils.rectsOverlap(playerX2 + 1 + 3, playerY2 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                                playerX2 += 3;
                            }
                            return true;
                        }
                    }
                    return false;
                }
                // Right: the last column stops the player, which with 30 columns is x 522.
                if ((playerX2 + dx) / 18 >= colCount - 1) {
                    playerX2 = (short) (colCount * 18 - 18);
                    return true;
                }
                for (byte blockerIdx = 0; blockerIdx < blockerCount; blockerIdx++) {
                    if (Math.abs(blockers[blockerIdx].left - playerX2) <= 30 && Math.abs(blockers[blockerIdx].top - playerY2) <= 30 && utils.rectsOverlap(playerX2 + 1 + dx, playerY2 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                        // Flush position for right: x = left - 15, so the hitbox (from x + 1, 14
                        // wide) ends at the blocker's left edge.
                        if (!utils.rectsOverlap(blockers[blockerIdx].left - 14 - 1 + 1, playerY2 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            playerX2 = (short) (blockers[blockerIdx].left - 14 - 1);
                        }
                        if (blockers[blockerIdx].top / 18 + 1 <= rowCount - 1 && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE && playerY2 + 10 - blockers[blockerIdx].top > 0 && playerY2 / 18 < rowCount && !utils.rectsOverlap(playerX2 + 1, playerY2 + 10 + 3, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height) && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE) {
                            playerY2 += 3;
                        }
                        if (blockers[blockerIdx].top / 18 - 1 >= 0 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE && playerY2 - 3 > 0 && !utils.rectsOverlap(playerX2 + 1, playerY2 + 10 - 3, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height) && playerY2 + 10 - blockers[blockerIdx].top <= 0 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE) {
                            playerY2 -= 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            if (playerX2 - dx <= 0) {
                playerX2 = 0;
                return true;
            }
            for (byte blockerIdx = 0; blockerIdx < blockerCount; blockerIdx++) {
                if (Math.abs(blockers[blockerIdx].left - playerX2) <= 30 && Math.abs(blockers[blockerIdx].top - playerY2) <= 30 && utils.rectsOverlap(playerX2 + 1 - dx, playerY2 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                    if (!utils.rectsOverlap(blockers[blockerIdx].left + blockers[blockerIdx].width - 1 + 1, playerY2 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                        playerX2 = (short) (blockers[blockerIdx].left + blockers[blockerIdx].width - 1);
                    }
                    if (blockers[blockerIdx].top / 18 + 1 <= rowCount - 1 && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE && playerY2 + 10 - blockers[blockerIdx].top > 0 && playerY2 / 18 < rowCount && !utils.rectsOverlap(playerX2 + 1, playerY2 + 10 + 3, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height) && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE) {
                        playerY2 += 3;
                    }
                    if (blockers[blockerIdx].top / 18 - 1 >= 0 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE && playerY2 - 3 > 0 && !utils.rectsOverlap(playerX2 + 1, playerY2 + 10 - 3, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height) && playerY2 + 10 - blockers[blockerIdx].top <= 0 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE) {
                        playerY2 -= 3;
                    }
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    // Same collision handling as moveSprite for the entity at index; dir 1 up, 2 down, 3 left, 4 right.
    public boolean moveEntity(byte index, byte dir, byte dist, byte dist2) {
        try {
            if (dir == 3) {
                if (enemyX[index] - dist <= 0) {
                    enemyX[index] = 0;
                    return true;
                }
                for (byte blockerIdx = 0; blockerIdx < blockerCount; blockerIdx++) {
                    if (Math.abs(blockers[blockerIdx].left - enemyX[index]) <= 30 && Math.abs(blockers[blockerIdx].top - enemyY[index]) <= 30 && utils.rectsOverlap(enemyX[index] + 1 - dist, enemyY[index] + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                        if (!utils.rectsOverlap(blockers[blockerIdx].left + blockers[blockerIdx].width - 1 + 1, enemyY[index] + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            enemyX[index] = (short) (blockers[blockerIdx].left + blockers[blockerIdx].width - 1);
                        }
                        if (blockers[blockerIdx].top / 18 + 1 <= rowCount - 1 && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE && enemyY[index] + 10 - blockers[blockerIdx].top > 0 && enemyY[index] / 18 < rowCount && !utils.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 + 3, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height) && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE) {
                            enemyY[index] += 3;
                        }
                        if (blockers[blockerIdx].top / 18 - 1 >= 0 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE && enemyY[index] - 3 > 0 && !utils.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 - 3, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height) && enemyY[index] + 10 - blockers[blockerIdx].top <= 0 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE) {
                            enemyY[index] -= 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            if (dir == 4) {
                if ((enemyX[index] + dist) / 18 >= colCount - 1) {
                    enemyX[index] = (short) (colCount * 18 - 18);
                    return true;
                }
                for (byte blockerIdx = 0; blockerIdx < blockerCount; blockerIdx++) {
                    if (Math.abs(blockers[blockerIdx].left - enemyX[index]) <= 30 && Math.abs(blockers[blockerIdx].top - enemyY[index]) <= 30 && utils.rectsOverlap(enemyX[index] + 1 + dist, enemyY[index] + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                        if (!utils.rectsOverlap(blockers[blockerIdx].left - 14 - 1 + 1, enemyY[index] + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            enemyX[index] = (short) (blockers[blockerIdx].left - 14 - 1);
                        }
                        if (blockers[blockerIdx].top / 18 + 1 <= rowCount - 1 && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE && enemyY[index] + 10 - blockers[blockerIdx].top > 0 && enemyY[index] / 18 < rowCount && !utils.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 + 3, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height) && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE) {
                            enemyY[index] += 3;
                        }
                        if (blockers[blockerIdx].top / 18 - 1 >= 0 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE && enemyY[index] - 3 > 0 && !utils.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 - 3, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height) && enemyY[index] + 10 - blockers[blockerIdx].top <= 0 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18] != Byte.MAX_VALUE) {
                            enemyY[index] -= 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            if (dir == 1) {
                if (enemyY[index] - dist2 <= 0) {
                    enemyY[index] = 0;
                    return true;
                }
                for (byte blockerIdx = 0; blockerIdx < blockerCount; blockerIdx++) {
                    if (Math.abs(blockers[blockerIdx].left - enemyX[index]) <= 30 && Math.abs(blockers[blockerIdx].top - enemyY[index]) <= 30 && utils.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 - dist2, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                        if (!utils.rectsOverlap(enemyX[index] + 1, blockers[blockerIdx].top + blockers[blockerIdx].height - 10 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            enemyY[index] = (short) (blockers[blockerIdx].top + blockers[blockerIdx].height - 10);
                        }
                        if (blockers[blockerIdx].left / 18 - 1 >= 0 && collisionLayer[blockers[blockerIdx].top / 18][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && enemyX[index] + 1 - blockers[blockerIdx].left < 3 && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && enemyX[index] - 3 >= 0 && !utils.rectsOverlap(enemyX[index] + 1 - 3, enemyY[index] + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            enemyX[index] -= 3;
                        }
                        if (blockers[blockerIdx].left / 18 + 1 <= colCount - 1 && collisionLayer[blockers[blockerIdx].top / 18][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && enemyX[index] + 1 - blockers[blockerIdx].left >= 3 && collisionLayer[blockers[blockerIdx].top / 18 + 1][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && (enemyX[index] + 3) / 18 <= colCount - 1 && !utils.rectsOverlap(enemyX[index] + 1 + 3, enemyY[index] + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            enemyX[index] += 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            if (dir == 2) {
                if ((enemyY[index] + dist2) / 18 >= rowCount - 1) {
                    enemyY[index] = (short) (rowCount * 18 - 18);
                    return true;
                }
                for (byte blockerIdx = 0; blockerIdx < blockerCount; blockerIdx++) {
                    if (Math.abs(blockers[blockerIdx].left - enemyX[index]) <= 30 && Math.abs(blockers[blockerIdx].top - enemyY[index]) <= 30 && utils.rectsOverlap(enemyX[index] + 1, enemyY[index] + 10 + dist2, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                        if (!utils.rectsOverlap(enemyX[index] + 1, blockers[blockerIdx].top - 8 - 10 + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            enemyY[index] = (short) (blockers[blockerIdx].top - 8 - 10);
                        }
                        if (blockers[blockerIdx].left / 18 - 1 >= 0 && collisionLayer[blockers[blockerIdx].top / 18][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && enemyX[index] + 1 - blockers[blockerIdx].left < 3 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18 - 1] != Byte.MAX_VALUE && enemyX[index] - 3 >= 0 && !utils.rectsOverlap(enemyX[index] + 1 - 3, enemyY[index] + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            enemyX[index] -= 3;
                        }
                        if (blockers[blockerIdx].left / 18 + 1 <= colCount - 1 && collisionLayer[blockers[blockerIdx].top / 18][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && enemyX[index] + 1 - blockers[blockerIdx].left >= 3 && collisionLayer[blockers[blockerIdx].top / 18 - 1][blockers[blockerIdx].left / 18 + 1] != Byte.MAX_VALUE && (enemyX[index] + 3) / 18 <= colCount - 1 && !utils.rectsOverlap(enemyX[index] + 1 + 3, enemyY[index] + 10, 14, 8, blockers[blockerIdx].left, blockers[blockerIdx].top, blockers[blockerIdx].width, blockers[blockerIdx].height)) {
                            enemyX[index] += 3;
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Per-tick dispatch on actionState. In state 0, movement runs before the two enemy updates,
     * the projectile updates only while firing is set, and bullets only while bulletsFlying is set.
     * State 99 is passed to app, and any other value does nothing.
     */
    public void update() {
        if (actionState == 0) {
            updateMovement();
            updateEnemies();
            updateEnemyShots();
            if (firing) {
                updateProjectile();
            }
            if (bulletsFlying) {
                updateBullets();
            }
        } else if (actionState == 1) {
            handleInput();
        } else if (actionState == 2) {
            handleKeys();
        } else if (actionState == 3) {
            runStageEvents();
        } else if (actionState == 4 || actionState == 5) {
            handleShopInput();
        } else if (actionState == 99) {
            app.handleShopInput();
        }
    }

    public void updateEnemies() {
        if (this.actionMode == 7) {
            return;
        }
        if (this.actionMode == 3) {
            this.mapReady = false;
        }else{
        	 this.mapReady = true;
        }
        
        for (byte i = 0; i < this.enemyCount; ++i) {
          
            if ( (this.enemyState[i] == 3 //morto
            || this.enemyX[i] - cameraX < -40
            || this.enemyX[i] - cameraX > 240
            || this.enemyY[i] - cameraY < -40
            || this.enemyY[i] - cameraY > 260)) {
            	
                continue;
            }
       
            // melee enemies
               if (this.enemyType[i] == 17 || this.enemyType[i] == 18 || this.enemyType[i] == 20) {
                if (this.enemyHealth[i] > 0 || this.enemyState[i] == 2 || this.enemyState[i] == 9) {
                    // State 2 turns the enemy to face opposite the direction held in playerDir (1
                    // and 2 swap, 3 and 4 swap). It shifts the enemy 4 px along playerDir each
                    // frame. No branch in this method leaves state 2.
                    if (this.enemyState[i] == 2) { 
                      
                       if (this.playerDir == 1) {
                            this.enemyDir[i] = 2;
                        }
                        else if (this.playerDir == 2) {
                            this.enemyDir[i] = 1;
                        }
                        else if (this.playerDir == 3) {
                            this.enemyDir[i] = 4;
                        }
                        else if (this.playerDir == 4) {
                            this.enemyDir[i] = 3;
                        }
                       
                        // The shift is applied only when moveEntity returns false. The direction
                        // passed is playerDir, not enemyDir.
                        if (this.playerDir == 1) {
                            if (!moveEntity(i, this.playerDir, (byte)0, (byte)4)) {
                            	this.enemyY[i] -= 4;
                            }
                        }
                        else if (this.playerDir == 2) {
                            if (!moveEntity(i, this.playerDir, (byte)0, (byte)4)) {
                            	this.enemyY[i] += 4;
                            }
                        }
                        else if (this.playerDir == 3) {
                            if (!moveEntity(i, this.playerDir, (byte)4, (byte)0)) {
                            	this.enemyX[i] -= 4;
                            }
                        }
                        else if (this.playerDir == 4 && !moveEntity(i, this.playerDir, (byte)4, (byte)0)) {
                        	this.enemyX[i] += 4;
                        }
                        
                    }
                    else if (this.enemyState[i] == 9) {
                      
                        ++this.enemyTimer[i];
                        if (this.enemyTimer[i] > 4) {
                            this.enemyState[i] = 0;
                        }
                       
                    }
                    else {
                    
                    if (this.enemyDir[i] == 1) {
                        if (this.playerY2 < this.enemyY[i]
                                && this.utils.rectsOverlap(this.enemyX[i], this.enemyY[i] - 5 - 3, 18, 18, this.playerX2 + 4, this.playerY2, 10, 18)) {
                        	this.enemyState[i] = 4;   
                        }
                    }
                    else if (this.enemyDir[i] == 2) {
                        if (this.playerY2 > this.enemyY[i]
                                && this.utils.rectsOverlap(this.enemyX[i], this.enemyY[i], 18, 22, this.playerX2 + 4, this.playerY2, 10, 18)) {
                        	this.enemyState[i] = 4;
                        }
                    }
                    else if (this.enemyDir[i] == 3) {
                        if (this.playerX2 < this.enemyX[i]
                                && this.utils.rectsOverlap(this.enemyX[i] - 5 - 3, this.enemyY[i], 18, 18, this.playerX2, this.playerY2 + 6, 18, 6)) {
                        	this.enemyState[i] = 4;
                        }
                    }
                    else if (this.enemyDir[i] == 4
                            && this.playerX2 > this.enemyX[i]
                            && this.utils.rectsOverlap(this.enemyX[i], this.enemyY[i], 26, 18, this.playerX2, this.playerY2 + 6, 18, 6)) {
                    	this.enemyState[i] = 4;
                    }
                 
                    if (this.enemyState[i] == 0) {
                        ++this.enemyTimer[i];
                        if (this.enemyTimer[i] > 10 && Math.abs(this.random.nextInt()) % 4 == 0) {
                            this.enemyTimer[i] = 1;
                            this.enemyState[i] = 1;
                        }
                       
                    }
                    else if (this.enemyState[i] == 1) {
                       
                        // The enemy keeps walking while the player is inside the strip ahead,
                        // which is 54 px wide and chaseRange (30) deep. Outside it the enemy still
                        // keeps walking nine times in ten. The remaining tenth stops it and picks
                        // a random new direction 1..4.
                        if (this.enemyDir[i] == 1 && this.utils.rectsOverlap(
                                this.enemyX[i] - 18, this.enemyY[i] - chaseRange, 54, chaseRange, this.playerX2 + 4,
                                this.playerY2, 10, 18)
                                || this.enemyDir[i] == 2 && this.utils.rectsOverlap(
                                        this.enemyX[i] - 18, this.enemyY[i] + 18, 54, chaseRange, this.playerX2 + 4,
                                        this.playerY2, 10, 18)
                                || this.enemyDir[i] == 3 && this.utils.rectsOverlap(
                                        this.enemyX[i] - chaseRange, this.enemyY[i] - 18, chaseRange, 54, this.playerX2,
                                        this.playerY2 + 4, 18, 10)
                                || this.enemyDir[i] == 4 && this.utils.rectsOverlap(
                                        this.enemyX[i] + 18, this.enemyY[i] - 18, chaseRange, 54, this.playerX2,
                                        this.playerY2 + 4, 18, 10)
                                || Math.abs(this.random.nextInt()) % 10 != 0) {
                            if (this.enemyDir[i] == 1) {
                                if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                	this.enemyY[i] -= 3;
                                }
                            }
                            else if (this.enemyDir[i] == 2) {
                                if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                	this.enemyY[i] += 3;
                                }
                            }
                            else if (this.enemyDir[i] == 3) {
                                if (!moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                	this.enemyX[i] -= 3;
                                }
                            }
                            else if (this.enemyDir[i] == 4 && !moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                this.enemyX[i] += 3;
                            }
                            ++this.enemyTimer[i];
                            if (this.enemyTimer[i] > 4) {
                                this.enemyTimer[i] = 1;
                            }
                            
                        }
                        else {
                            this.enemyTimer[i] = 0;
                            this.enemyState[i] = 0;
                            this.enemyDir[i] = (byte)(Math.abs(this.random.nextInt()) % 4 + 1);
                        }
                    }
                   else if (this.enemyState[i] == 4) {
                        ++this.enemyTimer[i];
                        if (this.enemyDir[i] == 1) {
                            if (this.playerY2 < this.enemyY[i]
                                    && this.utils.rectsOverlap(this.enemyX[i], this.enemyY[i] - 5 - 3, 18, 18,
                                            this.playerX2 + 4, this.playerY2, 10, 18)) {
                                if (this.enemyTimer[i] > 6) {
                                    this.enemyTimer[i] = 1;
                                }
                                // A hit is skipped while actionMode is above 3. Damage is the
                                // type's base minus armor, with a floor of 4: type 17
                                // (damageType17 = 10) takes off 7 at armor 3 and 4 at armor 8.
                                // Type 20 uses damageType20 (16) as its base.
                                if (this.enemyTimer[i] % 6 == 0 && this.actionMode <= 3) {
                                    this.animFrame2 = 0;
                                    this.actionMode = 3;
                                    if (this.enemyType[i] == 17) {
                                        this.health -= Math.max(4, damageType17 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 18) {
                                        this.health -= Math.max(4, damageType18 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 20) {
                                        this.health -= Math.max(4, damageType20 - this.armor);
                                    }
                                    
                                }
                            }
                            else {
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                	this.enemyY[i] -= 3;
                                }
                                if (this.utils.rectsOverlap(
                                        this.enemyX[i] - 18, this.enemyY[i] - chaseRange, 54, chaseRange,
                                        this.playerX2 + 4, this.playerY2, 10, 18)) {
                                	this.enemyState[i] = 1;
                                }
                                else {
                                	this.enemyState[i] = 0;
                               }
                            }
                        }
                        
                       else if (this.enemyDir[i] == 2) {
                            if (this.playerY2 > this.enemyY[i]
                                    && this.utils.rectsOverlap(this.enemyX[i], this.enemyY[i], 18, 26, this.playerX2 + 4,
                                            this.playerY2, 10, 18)) {
                                if (this.enemyTimer[i] > 6) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (this.enemyTimer[i] % 6 == 0 && this.actionMode <= 3) {
                                    this.animFrame2 = 0;
                                    this.actionMode = 3;
                                    if (this.enemyType[i] == 17) {
                                        this.health -= Math.max(4, damageType17 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 18) {
                                        this.health -= Math.max(4, damageType18 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 20) {
                                        this.health -= Math.max(4, damageType20 - this.armor);
                                    }
                                    
                                }
                            }
                            else {
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                	this.enemyY[i] += 3;
                                }
                                if (this.utils.rectsOverlap(
                                        this.enemyX[i] - 18, this.enemyY[i] + 18, 54, chaseRange,
                                        this.playerX2 + 4, this.playerY2, 10, 18)) {
                                	this.enemyState[i] = 1;
                                }
                                else {
                                	this.enemyState[i] = 0;
                               }
                            }
                        }
                        
                       else if (this.enemyDir[i] == 3) {
                            if (this.playerX2 < this.enemyX[i]
                                    && this.utils.rectsOverlap(this.enemyX[i] - 5 - 3, this.enemyY[i], 18, 18,
                                            this.playerX2, this.playerY2 + 6, 18, 6)) {
                                if (this.enemyTimer[i] > 6) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (this.enemyTimer[i] % 6 == 0 && this.actionMode <= 3) {
                                    this.animFrame2 = 0;
                                    this.actionMode = 3;
                                    if (this.enemyType[i] == 17) {
                                        this.health -= Math.max(4, damageType17 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 18) {
                                        this.health -= Math.max(4, damageType18 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 20) {
                                        this.health -= Math.max(4, damageType20 - this.armor);
                                    }
                                    
                                }
                            }
                            else {
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (!moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                	this.enemyX[i] -= 3;
                                }
                                if (this.utils.rectsOverlap(
                                        this.enemyX[i] - chaseRange, this.enemyY[i] - 18, chaseRange, 54,
                                        this.playerX2, this.playerY2 + 4, 18, 10)) {
                                	this.enemyState[i] = 1;
                                }
                                else {
                                	this.enemyState[i] = 0;
                               }
                            }
                        }
                        
                     else if (this.enemyDir[i] == 4) {
                            if (this.playerX2 > this.enemyX[i]
                                    && this.utils.rectsOverlap(this.enemyX[i], this.enemyY[i], 26, 18, this.playerX2,
                                            this.playerY2 + 6, 18, 6)) {
                                if (this.enemyTimer[i] > 6) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (this.enemyTimer[i] % 6 == 0 && this.actionMode <= 3) {
                                    this.animFrame2 = 0;
                                    this.actionMode = 3;
                                    if (this.enemyType[i] == 17) {
                                        this.health -= Math.max(4, damageType17 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 18) {
                                        this.health -= Math.max(4, damageType18 - this.armor);
                                    }
                                    else if (this.enemyType[i] == 20) {
                                        this.health -= Math.max(4, damageType20 - this.armor);
                                    }
                                    
                                }
                            }
                            else {
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                                if (!moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                    this.enemyX[i] += 3;
                                }
                                if (this.utils.rectsOverlap(
                                        this.enemyX[i] + 18, this.enemyY[i] - 18, chaseRange, 54,
                                        this.playerX2, this.playerY2 + 4, 18, 10)) {
                                	this.enemyState[i] = 1;
                                }
                                else {
                                	this.enemyState[i] = 0;
                               }
                            }
                        }
                       
                    }
                   
                    }
                   
                }
                else {
                    // Reward per type: 17 adds expType17 (30), 18 adds expType18 (100), 20 adds
                    // expType20 (80).
                    if (this.enemyType[i] == 17) {
                        exp+=expType17; 
                    }
                    else if (this.enemyType[i] == 18) {
                        exp+=expType18; 
                    }
                    else if (this.enemyType[i] == 20) {
                        exp+=expType20; 
                    }
                   
                    // level < 12 keeps expThresholds[level] in range. A kill raises the level by
                    // at most one: at level 1 with 720 exp, killing a type 18 (+100) gives 820,
                    // which passes both 300 and 800, yet the level only becomes 2. The next kill
                    // checks again.
                    if (level <12 && exp >= expThresholds[level]) {
                    hasDrop = true;
                    mode2 = 1;
                  
                    // This is always true after the check above, so level never exceeds 12 and
                    // manaCaps[level] stays in range.
                    if (this.level < this.expThresholds.length) {
                    	++this.level;
                    }
                    this.updateCamera();
                    // A level-up restores health to baseHealth and sets mana from manaCaps for the
                    // new level.
                    this.health = this.baseHealth;
                    this.mana = this.manaCaps[this.level];
                }
                
                    this.enemyState[i] = 3;
                    rollDrop(this.enemyType[i]);
                }
                continue;
            }
            // ranged enemies
            if (this.enemyType[i] != 19 && this.enemyType[i] != 21) {
                continue;
            }
            if (this.enemyHealth[i] > 0 || this.enemyState[i] == 2 || this.enemyState[i] == 9) {
                if (this.enemyState[i] == 2) {
                   
                    if (this.playerDir == 1) {
                        this.enemyDir[i] = 2;
                    }
                    else if (this.playerDir == 2) {
                        this.enemyDir[i] = 1;
                    }
                    else if (this.playerDir == 3) {
                        this.enemyDir[i] = 4;
                    }
                    else if (this.playerDir == 4) {
                        this.enemyDir[i] = 3;
                    }
                  
                    if (this.playerDir == 1) {
                        if (!moveEntity(i, this.playerDir, (byte)0, (byte)4)) {
                        	this.enemyY[i] -= 4;
                        }
                    }
                    else if (this.playerDir == 2) {
                        if (!moveEntity(i, this.playerDir, (byte)0, (byte)4)) {
                        	this.enemyY[i] += 4;
                        }
                    }
                    else if (this.playerDir == 3) {
                        if (!moveEntity(i, this.playerDir, (byte)4, (byte)0)) {
                        	this.enemyX[i] -= 4;
                        }
                    }
                    else if (this.playerDir == 4 && !moveEntity(i, this.playerDir, (byte)4, (byte)0)) {
                    	this.enemyX[i] += 4;
                    }
                    
                }
                else if (this.enemyState[i] == 9) {
                    
                    ++this.enemyTimer[i];
                    if (this.enemyTimer[i] > 4) {
                        this.enemyState[i] = 0;
                    }
                   
                }
                else {
                       
                        if (Math.abs(this.enemyY[i] - this.playerY2) < 10) {
                            if (this.playerX2 < this.enemyX[i] && this.enemyDir[i] == 3) {
                                // If playerDir holds the reverse of the enemy's facing and the
                                // player is nearer than 40 px, the enemy turns away and backs off
                                // (state 5) instead of firing. An enemy already firing or backing
                                // off is not restarted.
                                if (this.playerDir == 4 
                                		&& this.enemyX[i] - this.playerX2 < 40
                                        && this.enemyState[i] != 5 && this.enemyState[i] != 4) {
                                	this.enemyState[i] = 5;
                                	this.enemyDir[i] = 4;
                                    
                                }
                                else if (this.enemyState[i] != 4) {
                                	this.enemyState[i] = 4;
                                	this.enemyTimer[i] = 0;
                                }
                            }
                            else if (this.playerX2 > this.enemyX[i] && this.enemyDir[i] == 4) {
                                if (this.playerDir == 3 && this.playerX2 - this.enemyX[i] < 40
                                        && this.enemyState[i] != 5 && this.enemyState[i] != 4) {
                                    this.enemyDir[i] = 3;
                                    this.enemyState[i] = 5;
                                    
                                }
                                else if (this.enemyState[i] != 4) {
                                    this.enemyTimer[i] = 0;
                                    this.enemyState[i] = 4;
                                }
                            }
                        }
                        else if (Math.abs(this.enemyX[i] - this.playerX2) < 10) {
                            if (this.playerY2 < this.enemyY[i] && this.enemyDir[i] == 1) {
                                if (this.playerDir == 2 && this.enemyY[i] - this.playerY2 < 40
                                        && this.enemyState[i] != 5 && this.enemyState[i] != 4) {
                                    this.enemyState[i] = 5;
                                    this.enemyDir[i] = 2;
                                    
                                }
                                else if (this.enemyState[i] != 4) {
                                    this.enemyTimer[i] = 0;
                                    this.enemyState[i] = 4;
                                }
                            }
                            else if (this.playerY2 > this.enemyY[i] && this.enemyDir[i] == 2) {
                                if (this.playerDir == 1 && this.playerY2 - this.enemyY[i] < 40
                                        && this.enemyState[i] != 5 && this.enemyState[i] != 4) {
                                    this.enemyState[i] = 5;
                                    this.enemyDir[i] = 1;
                                    
                                }
                                else if (this.enemyState[i] != 4) {
                                    this.enemyTimer[i] = 0;
                                    this.enemyState[i] = 4;
                                }
                            }
                        }
                        if (this.enemyState[i] == 0) {
                            ++this.enemyTimer[i];
                            if (this.enemyTimer[i] > 10 && Math.abs(this.random.nextInt()) % 4 == 0) {
                                this.enemyTimer[i] = 1;
                                this.enemyState[i] = 1;
                            }
                           
                        }
                        else if (this.enemyState[i] == 1) {
                           
                            if (Math.abs(this.random.nextInt()) % 10 == 0) {
                                this.enemyTimer[i] = 0;
                                this.enemyState[i] = 0;
                                this.enemyDir[i] = (byte)(Math.abs(this.random.nextInt()) % 4 + 1);
                             
                            }
                            else {
                                if (this.enemyDir[i] == 1) {
                                    if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                    	this.enemyY[i] -= 3;
                                    }
                                }
                                else if (this.enemyDir[i] == 2) {
                                    if (!moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                    	this.enemyY[i] += 3;
                                    }
                                }
                                else if (this.enemyDir[i] == 3) {
                                    if (!moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                    	this.enemyX[i] -= 3;
                                    }
                                }
                                else if (this.enemyDir[i] == 4 && !moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                	this.enemyX[i] += 3;
                                }
                                ++this.enemyTimer[i];
                                if (this.enemyTimer[i] > 4) {
                                    this.enemyTimer[i] = 1;
                                }
                             
                            }
                        } else if (this.enemyState[i] == 4) {
                            ++this.enemyTimer[i];
                            if (this.enemyTimer[i] == 4) {
                                if (this.enemyDir[i] == 1) {
                                	this.enemyShots.addElement(new Projectile(this.enemyX[i] + 4, this.enemyY[i], (byte)1, true));
                                }
                                else if (this.enemyDir[i] == 2) {
                                	this.enemyShots.addElement(new Projectile(this.enemyX[i] + 4, this.enemyY[i], (byte)2, true));
                                }
                                else if (this.enemyDir[i] == 3) {
                                	this.enemyShots.addElement(new Projectile(this.enemyX[i], this.enemyY[i], (byte)3, true));
                                }
                                else if (this.enemyDir[i] == 4) {
                                	this.enemyShots.addElement(new Projectile(this.enemyX[i] + 2, this.enemyY[i], (byte)4, true));
                                }
                                
                            }
                            if (this.enemyTimer[i] > 4) {
                                this.enemyTimer[i] = 1;
                                this.enemyState[i] = 0;
                            }
                          
                        }
                        else if (this.enemyState[i] == 5) {
                            
                            if (this.enemyDir[i] == 1) {
                                if (moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                    
                                    if (this.frameCount % 3 == 0) {
                                        this.enemyState[i] = 4;
                                        this.enemyDir[i] = 2;
                                        this.enemyTimer[i] = 0;
                                        
                                    }
                                   
                                }
                                else {
                                	this.enemyY[i] -= 3;
                                }
                            }
                            else if (this.enemyDir[i] == 2) {
                                if (moveEntity(i, this.enemyDir[i], (byte)0, (byte)3)) {
                                   
                                    if (this.frameCount % 3 == 0) {
                                        this.enemyState[i] = 4;
                                        this.enemyDir[i] = 1;
                                        this.enemyTimer[i] = 0;
                                        
                                    }
                                    
                                }
                                else {
                                	this.enemyY[i] += 3;
                                }
                            }
                            else if (this.enemyDir[i] == 3) {
                                if (moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                    
                                    if (this.frameCount % 3 == 0) {
                                        this.enemyState[i] = 4;
                                        this.enemyDir[i] = 4;
                                        this.enemyTimer[i] = 0;
                                       
                                    }
                                   
                                }
                                else {
                                	this.enemyX[i] -= 3;
                                }
                            }
                            else if (this.enemyDir[i] == 4) {
                                if (moveEntity(i, this.enemyDir[i], (byte)3, (byte)0)) {
                                   
                                    if (this.frameCount % 3 == 0) {
                                        this.enemyState[i] = 4;
                                        this.enemyDir[i] = 3;
                                        this.enemyTimer[i] = 0;
                                        
                                    }
                                   
                                }
                                else {
                                	this.enemyX[i] += 3;
                                }
                            }
                            ++this.enemyTimer[i];
                            if (this.enemyTimer[i] > 4) {
                                this.enemyTimer[i] = 0;
                                this.enemyState[i] = 0;
                                if (this.enemyDir[i] == 1) {
                                    this.enemyDir[i] = 2;
                                }
                                else if (this.enemyDir[i] == 2) {
                                    this.enemyDir[i] = 1;
                                }
                                else if (this.enemyDir[i] == 3) {
                                    this.enemyDir[i] = 4;
                                }
                                else if (this.enemyDir[i] == 4) {
                                    this.enemyDir[i] = 3;
                                }
                               
                            }
                           
                        }
                }
                
            }
            else {
                // Reward per type: 19 adds expType19 (40), 21 adds expType21 (120). Level-up follows
                // the same one-step rule as for melee kills.
                if (this.enemyType[i] == 19) {
                	exp +=expType19; 
                }
                else if (this.enemyType[i] == 21) {
                	exp +=expType21; 
                }
                
                if (this.level <12 && exp >= expThresholds[this.level]) {
                    hasDrop = true;
                    mode2 = 1;
                   
                    if (this.level < this.expThresholds.length) {
                    	++this.level;
                    }
                    this.updateCamera();
                    this.health = this.baseHealth;
                    this.mana = this.manaCaps[this.level];
                }
                
                this.enemyState[i] = 3;
                rollDrop(this.enemyType[i]);
            }
            
        }
        
    }

	/**
	 * 检测飞行中的攻击是否击中敌人或障碍，击中敌人时按等级扣除其生命值
	 */
	public boolean checkHit() {
		if (shotDir == 1) {
			for (byte i = 0; i < enemyCount; i++) {
				if (enemyState[i] == 3 || enemyState[i] == 2
						|| enemyState[i] == 9 ||
						Math.abs(shotX - enemyX[i]) > 54 ||
						Math.abs(shotY - enemyY[i]) > 54) {
					continue;
				}
				if (utils.rectsOverlap(shotX + 2, shotY + 11, 8, 1, enemyX[i] + 1,
						enemyY[i] + 10, 14, 8)) {
					enemyState[i] = 9;
					if (level >= 1 && level <= 2) {
						enemyHealth[i] = (short) (enemyHealth[i] - 30);
					} else if (level >= 3 && level <= 6) {
						enemyHealth[i] = (short) (enemyHealth[i] - 60);
					} else if (level >= 7 && level <= 10) {
						enemyHealth[i] = (short) (enemyHealth[i] - 80);
					} else if (level >= 11 && level <= 12) {
						enemyHealth[i] = (short) (enemyHealth[i] - 120);
					}
					enemyTimer[i] = 0;
					firing = false;
					return true;
				}
			}
		} else if (shotDir == 2) {
			for (byte i = 0; i < enemyCount; i++) {
				if (enemyState[i] == 3 || enemyState[i] == 2
						|| enemyState[i] == 9 ||
						Math.abs(shotX - enemyX[i]) > 54 ||
						Math.abs(shotY - enemyY[i]) > 54) {
					continue;
				}
				if (utils.rectsOverlap(shotX + 2, shotY + 20, 8, 1, enemyX[i] + 1,
						enemyY[i] + 10, 14, 8)) {
					enemyState[i] = 9;
					if (level >= 1 && level <= 2) {
						enemyHealth[i] = (short) (enemyHealth[i] - 30);
					} else if (level >= 3 && level <= 6) {
						enemyHealth[i] = (short) (enemyHealth[i] - 60);
					} else if (level >= 7 && level <= 10) {
						enemyHealth[i] = (short) (enemyHealth[i] - 80);
					} else if (level >= 11 && level <= 12) {
						enemyHealth[i] = (short) (enemyHealth[i] - 120);
					}
					enemyTimer[i] = 0;
					firing = false;
					return true;
				}
			}
		} else if (shotDir == 3) {
			for (byte i = 0; i < enemyCount; i++) {
				if (enemyState[i] == 3 || enemyState[i] == 2 ||
						Math.abs(shotX - enemyX[i]) > 54 ||
						Math.abs(shotY - enemyY[i]) > 54) {
					continue;
				}
				if (utils.rectsOverlap(shotX + 1, shotY + 7, 1, 1,
						enemyX[i] + 1, enemyY[i], 14, 16)) {
					enemyState[i] = 9;
					if (level >= 1 && level <= 2) {
						enemyHealth[i] = (short) (enemyHealth[i] - 30);
					} else if (level >= 3 && level <= 6) {
						enemyHealth[i] = (short) (enemyHealth[i] - 60);
					} else if (level >= 7 && level <= 10) {
						enemyHealth[i] = (short) (enemyHealth[i] - 80);
					} else if (level >= 11 && level <= 12) {
						enemyHealth[i] = (short) (enemyHealth[i] - 120);
					}
					enemyTimer[i] = 0;
					firing = false;
					return true;
				}
			}
		} else if (shotDir == 4) {
			for (byte i = 0; i < enemyCount; i++) {
				if (enemyState[i] == 3 || enemyState[i] == 2 ||
						Math.abs(shotX - enemyX[i]) > 54 ||
						Math.abs(shotY - enemyY[i]) > 54) {
					continue;
				}
				if (utils.rectsOverlap(shotX + 22, shotY + 7, 1, 1,
						enemyX[i] + 1, enemyY[i], 14, 16)) {
					enemyState[i] = 9;
					if (level >= 1 && level <= 2) {
						enemyHealth[i] = (short) (enemyHealth[i] - 30);
					} else if (level >= 3 && level <= 6) {
						enemyHealth[i] = (short) (enemyHealth[i] - 60);
					} else if (level >= 7 && level <= 10) {
						enemyHealth[i] = (short) (enemyHealth[i] - 80);
					} else if (level >= 11 && level <= 12) {
						enemyHealth[i] = (short) (enemyHealth[i] - 120);
					}
					enemyTimer[i] = 0;
					firing = false;
					return true;
				}
			}
		}
		for (byte i = 0; i < blockerCount; i++) {
			if (Math.abs(blockers[i].left - shotX) > 30 ||
					Math.abs(blockers[i].top - shotY) > 30) {
				continue;
			}
			if (shotDir == 1 || shotDir == 2) {
				if (utils.rectsOverlap(shotX + 2, shotY + 11, 8, 1, blockers[i].left,
						blockers[i].top, blockers[i].width, blockers[i].height)) {
					firing = false;
					return true;
				}
			} else if (shotDir == 3) {
				if (utils.rectsOverlap(shotX + 1, shotY + 7, 1, 1,
						blockers[i].left, blockers[i].top, blockers[i].width, blockers[i].height)) {
					firing = false;
					return true;
				}
			} else if (shotDir == 4) {
				if (utils.rectsOverlap(shotX + 22, shotY + 7, 1, 1,
						blockers[i].left, blockers[i].top, blockers[i].width, blockers[i].height)) {
					firing = false;
					return true;
				}
			}

		}
		return false;
	}

	public void updateProjectile() {
		if (firing) {
			if (checkHit()) {
				return;
			}
			if (shotX - cameraX < -20 || shotX - cameraX > 176 ||
					shotY - cameraY < -20 || shotY - cameraY > 208) {
				firing = false;
				return;
			}
			if (shotDir == 1) {
				shotY -= 7;
			} else if (shotDir == 2) {
				shotY += 7;
			} else if (shotDir == 3) {
				shotX -= 7;
			} else if (shotDir == 4) {
				shotX += 7;
			}
		} else if (bulletsFlying) {
			updateBullets();
		}
	}

	public void updateBullets() {
		try {
			if (bullets.isEmpty()) {
				bulletsFlying = false;
				return;
			}
			if (animFrame2 == 6 && actionMode == 8) {
				Projectile projectile = (Projectile) bullets.elementAt(1);
				if (playerDir == 1) {
					bullets.addElement(new Projectile(projectile.x - 17, projectile.y + 3, (byte) 1, true));
					bullets.addElement(new Projectile(projectile.x + 17, projectile.y + 3, (byte) 1, true));
				} else if (playerDir == 2) {
					bullets.addElement(new Projectile(projectile.x - 17, projectile.y - 7, (byte) 2, true));
					bullets.addElement(new Projectile(projectile.x + 17, projectile.y - 7, (byte) 2, true));
				} else if (playerDir == 3) {
					bullets.addElement(new Projectile(projectile.x + 5, projectile.y - 15, (byte) 3, true));
					bullets.addElement(new Projectile(projectile.x + 5, projectile.y + 13, (byte) 3, true));
				} else if (playerDir == 4) {
					bullets.addElement(new Projectile(projectile.x - 4, projectile.y - 15, (byte) 4, true));
					bullets.addElement(new Projectile(projectile.x - 4, projectile.y + 13, (byte) 4, true));
				}
			}
			// size() is read on every pass, so the two flanking bullets added above also move and
			// hit-test in this same tick. A removal steps the index back, so the element that slid
			// into slot i is handled in this same tick too.
			for (int i = 0; i < bullets.size(); i++) {
				Projectile projectile = (Projectile) bullets.elementAt(i);
				if (projectile.x - cameraX < -20 || projectile.x - cameraX > 176 ||
						projectile.y - cameraY < -20 || projectile.y - cameraY > 208) {
					projectile.active = false;
					bullets.removeElementAt(i--);
				} else {
					if (projectile.active) {
						for (byte j = 0; j < enemyCount; j++) {
							if (enemyState[j] == 3 || enemyState[j] == 2 ||
									enemyState[j] == 9 || !utils.rectsOverlap(projectile.x + 5,
									projectile.y + 5, 1, 1, enemyX[j] + 1, enemyY[j], 14, 16)) {
								continue;
							}
							enemyState[j] = 9;
							enemyTimer[j] = 0;
							if (level >= 1 && level <= 2) {
								enemyHealth[j] = (short) (enemyHealth[j] - 50);
							} else if (level >= 3 && level <= 6) {
								enemyHealth[j] = (short) (enemyHealth[j] - 100);
							} else if (level >= 7 && level <= 10) {
								enemyHealth[j] = (short) (enemyHealth[j] - 120);
							} else if (level >= 11 && level <= 12) {
								enemyHealth[j] = (short) (enemyHealth[j] - 150);
							}
							projectile.active = false;
							bullets.removeElementAt(i--);
							break;
						}
						if (projectile.active) {
							for (byte j = 0; j < blockerCount; j++) {
								if (Math.abs(blockers[j].left - projectile.x) <= 30 &&
										Math.abs(blockers[j].top - projectile.y) <= 30 &&
										utils.rectsOverlap(projectile.x +
												5, projectile.y + 5, 1, 1, blockers[j].left, blockers[j].top,
												blockers[j].width, blockers[j].height)) {
									projectile.active = false;
									bullets.removeElementAt(i--);
									break;
								}
							}
							if (projectile.active) {
								if (projectile.dir == 1) {
									projectile.y -= 6;
								} else if (projectile.dir == 2) {
									projectile.y += 6;
								} else if (projectile.dir == 3) {
									projectile.x -= 6;
								} else if (projectile.dir == 4) {
									projectile.x += 6;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawBulletRow(Graphics g, int rowIndex) {
		setViewClip(g);
		if (!bullets.isEmpty()) {
			for (int i = 0; i < bullets.size(); i++) {
				Projectile projectile = (Projectile) bullets.elementAt(i);
				if (projectile.y / 18 == rowIndex && projectile.active) {
					utils.drawClippedImageOffset(g, bulletImg, projectile.x, projectile.y, 11,
							11, (projectile.dir - 1) % 2 * 11, projectile.dir / 3 * 11);
				}
			}
		}
	}

	public void drawShotRow(Graphics g, byte rowIndex) {
		if (shotY / 18 == rowIndex) {
			setViewClip(g);
			// shotDir must be 1–4, because it directly indexes the four images.
			g.drawImage(dragonImgs[shotDir - 1], shotX - cameraX, shotY - cameraY, 0);
		}

	}

	/**
	 * 描述：处理游戏内商店的用户交互逻辑，包括菜单导航、光标移动和交易操作
	 * 上下键移动选择，确定键进入子菜单或买卖物品，取消键退出商店
	 * 支持买入和卖出两个子菜单，动态更新可交易物品列表和金钱
	 */
	public void handleShopInput() {
		if (cancelPressed == 1) {
			actionState = 0;
			return;
		} else if (menuState == 1) {
			if (upPressed == 1 || downPressed == 1) {
				subMenu = (byte) (subMenu % 2 + 1);
			} else if (confirmKey == 1 || confirmPressed == 1) {
				menuState = 2;
			}
		} else if (menuState == 2) {
			if (subMenu == 1) {
				if (upPressed == 1) {
					if (menuCursor == 1 && listOffset > 0) {
						listOffset--;
					} else {
						menuCursor--;
					}

					if (menuCursor < 1) {
						menuCursor = 1;
					}
				} else if (downPressed == 1) {
					if (menuCursor == 4 && listOffset + 4 < shopItems.length) {
						listOffset++;
					} else {
						menuCursor++;
					}

					if (menuCursor > Math.min(shopItems.length, 4)) {
						menuCursor = (byte) Math.min(shopItems.length, 4);
					}
				}
				
				selectedItem2 = shopItems[menuCursor + listOffset - 1];
				if (confirmKey == 1 && selectedItem2 > 0
						&& gold >= Item.prices[selectedItem2] * Item.maxStack) {
					gold -= Item.prices[selectedItem2] * Item.maxStack;
					itemTypes[selectedItem2].count++;
					refreshItems();
				}
			} else if (subMenu == 2) {
				if (upPressed == 1) {
					if (menuCursor == 1 && listOffset > 0) {
						listOffset--;
					} else {
						menuCursor--;
					}

					if (menuCursor < 1) {
						menuCursor = 1;
					}
				} else if (downPressed == 1) {
					if (items.size() == 0) {
						return;
					}

					if (menuCursor == 4 && listOffset + 4 < items.size()) {
						listOffset++;
					} else {
						menuCursor++;
					}

					if (menuCursor > Math.min(items.size(), 4)) {
						menuCursor = (byte) Math.min(items.size(), 4);
					}
				}

				if (menuCursor + listOffset <= items.size()) {
					selectedItem2 = ((Item) items.elementAt(menuCursor + listOffset - 1)).typeIndex;
				} else {
					selectedItem2 = 0;
				}

				if (confirmKey == 1 && selectedItem2 > 0) {
					gold += Item.prices[selectedItem2];
					itemTypes[selectedItem2].count--;
					refreshItems();
					if (menuCursor + listOffset > items.size() && listOffset > 0) {
						listOffset--;
					}

					if (items.size() < 4 + listOffset && listOffset > 0) {
						listOffset--;
					}

					if (menuCursor > items.size() && menuCursor > 1) {
						menuCursor--;
					}
				}
			}
		}
	}

	/* 音乐系统 */
	public void playBgm() {
		if (pendingState != 1) {
			app.music.fileName = "tou.mid";
		} else if (stage == 5) {
			app.music.fileName = "mojiao.mid";
		} else if (stage == 7) {
			app.music.fileName = "home.mid";
		} else {
			app.music.fileName = "normol.mid";
		}

		app.music.control(3);
		app.music.control(0);
	}

	/**
	 * 描述：渲染游戏内商店的UI界面，先显示买东西/卖东西的选择，再显示对应的物品列表
	 * 包含物品名称与价格、选中物品的现有数量、玩家当前金钱以及买入物品的属性加成
	 */
	public void drawShopMenu(Graphics g) {
		if (menuState == 1) {
			drawPanel(g, 58, 125, 62, 54, false);

			if (subMenu == 1) {
				drawOutlinedText(g, "\u4e70\u4e1c\u897f", 65, 133, 2563871, 16444422);
			} else {
				drawOutlinedText(g, "\u4e70\u4e1c\u897f", 65, 133, 2563871, 16777215);
			}

			if (subMenu == 2) {
				drawOutlinedText(g, "\u5356\u4e1c\u897f", 65, 154, 2563871, 16444422);
			} else {
				drawOutlinedText(g, "\u5356\u4e1c\u897f", 65, 154, 2563871, 16777215);
			}
		} else if (menuState == 2) {
			drawPanel(g, 0, 0, 175, 203, false);

			setViewClip(g);
			drawOutlinedText(g, "\u8fd4\u56de", 4, 203 - fontHeight, 2563871, 16777215);

			if (subMenu == 1) {
				g.setColor(16777215);
				g.drawString("\u73b0\u6709\uff1a", 10, 155, 0);
				g.drawString("\u91d1\u94b1\uff1a", 90, 155, 0);
				if (selectedItem2 > 0 && selectedItem2 <= itemTypeCount) {
					drawNumber(g, itemTypes[selectedItem2].count, 61, 158);
				}

				drawNumber(g, gold, 162, 159);

				if (selectedItem2 > 0 && selectedItem2 <= itemTypeCount
						&& gold >= itemTypes[selectedItem2].price * Item.maxStack) {
					drawOutlinedText(g, "\u4e70\u5165", 176 - font.stringWidth("\u5356\u51fa") - 2, 204 - fontHeight - 4,
							2563871, 16777215);
				}

				if (menuCursor == 1) {
					utils.drawString(g, "" + Item.names[shopItems[0 + listOffset]], 10, 16, 16249860);
				} else {
					utils.drawString(g, "" + Item.names[shopItems[0 + listOffset]], 10, 16, 15198183);
				}

				drawNumber(g, Item.prices[shopItems[0 + listOffset]] * Item.maxStack, 100, 9);
				if (listOffset + 1 < shopItems.length) {
					if (menuCursor == 2) {
						utils.drawString(g, "" + Item.names[shopItems[1 + listOffset]], 10, 51, 16249860);
					} else {
						utils.drawString(g, "" + Item.names[shopItems[1 + listOffset]], 10, 51, 15198183);
					}

					drawNumber(g, Item.prices[shopItems[1 + listOffset]] * Item.maxStack, 100, 44);
				}

				if (listOffset + 2 < shopItems.length) {
					if (menuCursor == 3) {
						utils.drawString(g, "" + Item.names[shopItems[2 + listOffset]], 10, 86, 16249860);
					} else {
						utils.drawString(g, "" + Item.names[shopItems[2 + listOffset]], 10, 86, 15198183);
					}

					drawNumber(g, Item.prices[shopItems[2 + listOffset]] * Item.maxStack, 100, 79);
				}

				if (listOffset + 3 < shopItems.length) {
					if (menuCursor == 4) {
						utils.drawString(g, "" + Item.names[shopItems[3 + listOffset]], 10, 121, 16249860);
					} else {
						utils.drawString(g, "" + Item.names[shopItems[3 + listOffset]], 10, 121, 15198183);
					}

					drawNumber(g, Item.prices[shopItems[3 + listOffset]] * Item.maxStack, 100, 114);
				}

				setViewClip(g);
				g.setColor(65280);

				if (selectedItem2 >= 1 && selectedItem2 <= 6) {
					g.drawString("\u653b + " + Item.attacks[selectedItem2], 63, 183, 0);
				} else if (selectedItem2 == 7 || selectedItem2 == 9) {
					g.drawString("HP + " + Item.attacks[selectedItem2], 63, 183, 0);
				} else if (selectedItem2 == 8 || selectedItem2 == 10) {
					g.drawString("MP + " + Item.attacks[selectedItem2], 63, 183, 0);
				} else if (selectedItem2 >= 11 && selectedItem2 <= 18) {
					g.drawString("\u9632 + " + Item.attacks[selectedItem2], 63, 183, 0);
				}
			} else if (subMenu == 2) {
				g.setColor(16777215);
				g.drawString("\u73b0\u6709\uff1a", 10, 155, 0);
				g.drawString("\u91d1\u94b1\uff1a", 90, 155, 0);
				if (selectedItem2 > 0 && selectedItem2 <= itemTypeCount) {
					drawNumber(g, itemTypes[selectedItem2].count, 61, 158);
				}

				drawNumber(g, gold, 162, 159);

				if (selectedItem2 > 0) {
					drawOutlinedText(g, "\u5356\u51fa", 176 - font.stringWidth("\u5356\u51fa") - 2, 204 - fontHeight - 4,
							2563871, 16777215);
				}

				if (!items.isEmpty()) {
					for (int i = 0; i < Math.min(items.size(), 4); i++) {
						try {
							if (i + 1 == menuCursor) {
								utils.drawString(g, "" + ((Item) items.elementAt(i + listOffset)).name,
										10, 16 + i * 35, 16249860);
							} else {
								utils.drawString(g, "" + ((Item) items.elementAt(i + listOffset)).name,
										10, 16 + i * 35, 15198183);
							}

							drawNumber(g, ((Item) items.elementAt(i + listOffset)).price, 100,
									19 + i * 35);
						} catch (Exception e) {
							System.out.println(" " + (i + listOffset) + "  " + items.size());
						}
					}
				}
			}

		}
	}

	/**
	 * 描述：在场景1或6中，当倒数第二个敌人的生命值降到阈值以下且没有攻击在飞行时触发
	 * 奖励150经验，满足条件时升级并恢复生命值、更新法力值
	 * 设置对应剧情标志，并让玩家与该敌人面对面
	 */
	public void checkBossBeaten() {
		if (stage == 1 && enemyHealth[enemyCount - 2] <= 790
				|| stage == 6 && enemyHealth[enemyCount - 2] <= 100) {
			if (!firing) {
				bossFight = false;
				firing = false;
				exp += 150;
				// Adds at most one level per call. For example, at level 1 the exp must reach
				// expThresholds[1] = 300 to move to level 2.
				if (level < 12 && exp >= expThresholds[level]) {
					if (level < expThresholds.length) {
						level++;
					}

					updateCamera();
					health = baseHealth;
					mana = manaCaps[level];
				}

				if (stage == 1) {
					flags[2] = 90;
				} else if (stage == 6) {
					flags[5] = 90;
				}

				actionState = 3;
				collectCount = 0;
				actionMode = 0;
				enemyState[enemyCount - 2] = 0;
				if (playerX2 < enemyX[enemyCount - 2]) {
					playerDir = 4;
					enemyDir[enemyCount - 2] = 3;
				} else {
					playerDir = 3;
					enemyDir[enemyCount - 2] = 4;
				}

			}
		}
	}

    public void runStageEvents() 
    {
        if (stage == 1) {
            
            if (flags[2] == 1) {
                if (scrollToward(startY[0], startX[0])) {
                    collectCount = 0;
                    flags[2]++;
                }
            } else if (flags[2] == 2) {
                enemyState[enemyCount - 2] = 4;
                if (enemyTimer[enemyCount - 2] == 0 || enemyTimer[enemyCount - 2] == 4)
                {
                    enemyState[enemyCount - 1] = 2;
                } else {
                    enemyState[enemyCount - 1] = 0;
                }
                enemyTimer[enemyCount - 2]++;
                if (enemyTimer[enemyCount - 2] > 6) { 
                    enemyTimer[enemyCount - 2] = 1; 
                }
                collectCount++;
                if (collectCount > 10 && movePlayerTo((byte)(startY[0]/18), (byte)((startX[0]/18)-2), false, false)) { //自动控制移动
                    flags[2]++;
                    actionMode = 0;
                    enemyState[enemyCount - 1] = 0; 
                    enemyState[enemyCount - 2] = 0; 
                    enemyDir[enemyCount - 2] = 3;
                }
            } else if (flags[2] == 3) {
                flags[2]++;
                gameFlow.phase = 1;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
            } else if (flags[2] == 4) {
                enemyState[enemyCount - 1] = 1;
                enemyDir[enemyCount - 1] = 1;
                enemyTimer[enemyCount - 1]++;
                if (enemyTimer[enemyCount - 1] > 4) {
                    enemyTimer[enemyCount - 1] = 1;
                }
                enemyY[enemyCount - 1] -= 5;
                // 离开画面后消失
                if (enemyY[enemyCount - 1] - cameraY < -20) { 
                    enemyState[enemyCount - 1] = 3;
                    flags[2]++;
                }
            } else if (flags[2] == 5) {
                // flags[2] stays at 5 here, so this branch keeps running. bossFight makes update
                // call checkBossBeaten on every update.
                if (scrollToward(playerY2, playerX2)) {
                    bossFight = true;
                    actionState = 0;
                }
            } else if (flags[2] == 6) {
                if (scrollToward(playerY2, playerX2)) {
                    actionState = 0;
                }
            } else if (flags[2] == 90) {
                enemyState[enemyCount - 2] = 0;
                actionMode=0;
                gameFlow.phase = 3;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                flags[2]++;
                collectCount = 0;
            } else if (flags[2] == 91) {
                // 闪烁后消失
                collectCount++;
                if (collectCount % 2 == 0) { enemyState[enemyCount - 2] = 0; }
                else { enemyState[enemyCount - 2] = 3; }
                if (collectCount > 10) { 
                    flags[2]++; 
                    enemyState[enemyCount - 2] = 3;
                    actionState = 0;
                }
            }
        } else if (stage == 3) {
            if (flags[3] == 1) {
                if (movePlayerTo((byte)5, (byte)7, false, true)) {
                    flags[3]++;
                    actionMode = 0;
                    playerDir = 1;
                }
            } else if (flags[3] == 2) {
                
                if(flags[4] > 0) { gameFlow.phase = 9; } else {gameFlow.phase = 5;} 
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                flags[3]++;
            } else if (flags[3] == 3) {
                actionState = 0;
                if (flags[4] == 0) { flags[3] = 91; } else { flags[3] = 92; }
            }
            
        } else if(stage==5){
            System.out.println("hasHappened[4]: " + flags[4]);
            if (flags[4] == 1) {
                gameFlow.phase = 7;  
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                collectCount=0; 
                flags[4]++;
            }
             else if (flags[4] == 2) {
                collectCount++;
                if (collectCount > 6) {
                    gameFlow.phase = 10;
                    dead = true;
                    actionState = 1;
                    gameFlow.loadScene(gameFlow.phase);
                    gameFlow.resetDialog();
                    flags[4]++;
                }
            } else if (flags[4] == 3) {
                flags[4]++;
                
                actionState = 0;
            }
        } else if(stage==6){
            if (flags[5] == 1) {
             
                enemyState[enemyCount - 2] = 4;
                if (enemyTimer[enemyCount - 2] == 0 || enemyTimer[enemyCount - 2] == 4) {
                    enemyState[enemyCount - 1] = 2;   
                } else {enemyState[enemyCount - 1] = 0; }
                enemyTimer[enemyCount - 2]++;
                if (enemyTimer[enemyCount - 2] > 6) { enemyTimer[enemyCount - 2] = 1; }
                if (movePlayerTo((byte)(startY[1]/18+1), (byte)(startX[1]/18), false, true)) {
                    flags[5]++;
                 actionMode=0;
                 collectCount=0;
                }
            } else if (flags[5] == 2) {
                enemyState[enemyCount - 2] = 4;
                if (enemyTimer[enemyCount - 2] == 0 || enemyTimer[enemyCount - 2] == 4) {
                    enemyState[enemyCount - 1] = 2;   
                } else {enemyState[enemyCount - 1] = 0; }
                enemyTimer[enemyCount - 2]++;
                if (enemyTimer[enemyCount - 2] > 6) { enemyTimer[enemyCount - 2] = 1; }
                collectCount++; 
                if (collectCount > 6) { 
                    enemyState[enemyCount - 2] = 0;
                    flags[5]++;
                }
            }
            else if (flags[5] == 3) {
                enemyState[enemyCount - 1] = 3;
                gameFlow.phase = 12;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();     
                flags[5]++;
            }else if (flags[5] == 4) {
                actionState = 0;
            } else if (flags[5] == 90) {
                enemyState[enemyCount - 2] = 0;
                actionMode=0;
                gameFlow.phase = 13;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                flags[5]++;
                collectCount = 0;
            } else if (flags[5] == 91) {
                // 闪烁后消失
                collectCount++;
                if (collectCount % 2 == 0) { enemyState[enemyCount - 2] = 0; }
                else { enemyState[enemyCount - 2] = 3; }
                if (collectCount > 10) { 
                    flags[5]++; 
                    enemyState[enemyCount - 2] = 3; 
                }
            } else if (flags[5] == 92) {
                actionMode=0;
                gameFlow.phase = 14;
                dead = true;
                actionState = 1;
                gameFlow.loadScene(gameFlow.phase);
                gameFlow.resetDialog();
                flags[5]++;
            }else if (flags[5] == 93) {
               flags[1]=0;
               stage=1;
               pendingState = 3;
               animFrame = 0;
               overlayMode = 3;
               inBattle = false;
               menuIndex =0;
               actionState = 0;
            } 
        } else if (stage==7){
            System.out.println("77");
            // Both branches do the same thing: they put spell 3 in the third slot, so skillSlots
            // needs at least three entries. hasDrop then shows dropName until updateDropTimer
            // takes mode2 from 1 past 10, which is 10 updates.
            if (flags[23] == 1) {
                System.out.println("ssss");
                actionState = 0;
                dropName = "习得万剑决"; 
               skillSlots[2]=3;
               hasDrop=true;
                mode2=1;
                flags[23]++;
            }else if (flags[23] == 2) {
                
                actionState = 0;
                dropName = "习得万剑决"; 
                skillSlots[2]=3;
                hasDrop=true;
                mode2=1;
                flags[23]++;
                
            } 
        } 

    }
    
    public void handleCancel() {
        if (cancelPressed == 1) { actionState = 0; }
    }
    
    // ==========按键处理==========
   public void handleInput() {
        animFrame++;
        if (animFrame > 4) animFrame = 0;
        if (confirmPressed == 1 || downPressed == 1) {
            animFrame = 0; 
            gameFlow.update();
        } else if (upPressed == 1) {
            gameFlow.prevLine(); 
        }
    }


    public void paintFlow(Graphics g) {
        gameFlow.paint(g);
    }
    
    public void updateMovement() {
        updateMap();
        if (pendingState == 1) return;
        if (bossFight) { checkBossBeaten(); }
        if (actionState == 3) return;
        if (frontMap[playerY2/18][(playerX2+4)/18] == 16 && upHeld == 1 && stage != 7 && !(stage == 3 && playerY2/18 < 5)) {
            playerDir = 1;
            actionMode=0;
            actionState=4;
            menuState = 1;
            menuCursor = 1;
            subCursor=1;
            subMenu=1;
            listOffset =0;
            selectedItem2=0;
            shopItems=null;
            shopItems = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
            return;
        }
        if (confirmPressed == 1 && playerDir == 1) {
            if (frontMap[(playerY2-8)/18][(playerX2+4)/18] == 22) { gameFlow.phase=6;actionState=1; } 
            else if (frontMap[(playerY2-8)/18][(playerX2+4)/18] == 23) {
                if (flags[23]==0){
                    flags[23]=1;
                    gameFlow.phase=11;
                    actionState=1; 
                    dead = true;
                    System.out.println("3333");
                }else {gameFlow.phase=15;}
                actionState=1; }
        }
        
        if (collisionLayer[playerY2/18][playerX2/18] == 1 ) {
            if (flags[1] == 0) {
                 flags[1] = 1;
                 gameFlow.phase = 0;
                 actionState = 1;
            }
        } else if (collisionLayer[(playerY2+12)/18][playerX2/18] == 2 ) {
            if (flags[2] == 0) {
                flags[2] = 1;
                enemyType[enemyCount] = 18;
                enemyX[enemyCount] = startX[0];
                enemyY[enemyCount] = startY[0];
                enemyDir[enemyCount] =4;
                // Health for the first actor comes from healthType18 (1000) and for the second from
                // healthType17 (80) here, or from healthType20 (200) in stage 6.
                enemyHealth[enemyCount] = healthType18;
                enemyCount++;
                enemyType[enemyCount] = 17;
                enemyX[enemyCount] = startX[1];
                enemyY[enemyCount] = startY[1];
                enemyDir[enemyCount] = 3;
                enemyHealth[enemyCount] = healthType17;
                enemyCount++;
                actionState = 3;
            }
        } else if(collisionLayer[playerY2/18][playerX2/18] == 3 ) {
            if (flags[3] == 0) {
                flags[3] = 1;
                actionState = 3;
            }else if ((flags[3] == 1) ) {    
            }else if (flags[3] == 2 ) {       
            }
        } else if (collisionLayer[(playerY2+12)/18][playerX2/18] == 4 ) {
            if (flags[4] == 0) {
                flags[3] = 0;
                flags[4]++;
                actionState = 3;
            } 
        }else if (collisionLayer[(playerY2+12)/18][playerX2/18] == 5 ) {
            if (flags[23] > 0 && flags[5] == 0 ) {
                flags[5] = 1;
                enemyType[enemyCount] = 18;
                enemyX[enemyCount] = startX[0];
                enemyY[enemyCount] = startY[0];
                enemyDir[enemyCount] =4;
                enemyHealth[enemyCount] = healthType18;
                enemyCount++;
                enemyType[enemyCount] = 20;
                enemyX[enemyCount] = startX[1];
                enemyY[enemyCount] = startY[1];
                enemyDir[enemyCount] = 3;
                enemyHealth[enemyCount] = healthType20;
                enemyCount++;
                bossFight = true;
                actionState = 3;
            } 
        }
        
        if (confirmKey == 1){ 
            actionState = 2;
            menuState = 1;
            menuCursor = 1;//默认选取
            subCursor=1;
            subMenu=1;
        
            return;
            }
        
        if (actionState == 1){
              hasDrop=false;
            actionMode=0;
            gameFlow.loadScene(gameFlow.phase);
            gameFlow.resetDialog();
            return;
        }
        if(actionState == 3)
        {
              hasDrop=false;
              actionMode=0;
            return;
        }
        if (hasDrop) { //获得物品时的消息反馈
            updateDropTimer();
        }
       updateState();
   }
   
   public void paintMenu(Graphics g) {
        hasDrop = false;
        drawPanel(g, 3, 2, 40, 83, false);
        g.setColor(0xF7F404);
        g.drawString("银两", 88, 17, 0);
        g.setColor(0xD4C8A8);
        drawNumber(g, gold, 160, 20);
        if (menuCursor == 1) { 
            utils.drawString(g, "状态", 7, 6, 0xF7F404);
        }else{
        utils.drawString(g, "状态" , 7 ,  6,0xE7E7E7);
        }
        if (menuCursor == 2) { 
                utils.drawString(g, "技能", 7, 25, 0xF7F404);
        }else{
            utils.drawString(g, "技能" , 7 ,  25,0xE7E7E7);
        }
        if (menuCursor == 3) {
            utils.drawString(g, "道具", 7, 44, 0xF7F404); 
        }else{
            utils.drawString(g, "道具" , 7 ,  44,0xE7E7E7);
        }
        if (menuCursor == 4) { 
            utils.drawString(g, "菜单", 7, 63, 0xF7F404); 
        }else{
            utils.drawString(g, "菜单" , 7 ,  63,0xE7E7E7);
        }
        if (menuState == 1 ) { 
              } else if (menuState == 2)  { 
                if (menuCursor == 1) {
                   {//属性
                     drawPanel(g, 0,0, 175,203, false);
                     setViewClip(g);
                   g.setColor(0xFFFFFF);
                    if (subMenu == 1){
                    // expThresholds has 12 entries indexed by level, so at level 12 there is no
                    // next threshold and only the experience is shown. For example, level 3 shows
                    // exp/1800.
                    if(level<12){
                    g.drawString("经验:   "+exp+"/"+expThresholds[level],10,6,0);
                    }else{
                        g.drawString("经验:   "+exp,10,6,0);
                        }
                        
                     g.drawString("生命:   "+health,10,28,0);
                     g.drawString("内力:   "+mana,10,50,0);
                     g.drawString("攻击:   "+attackPower ,10,72,0);
                     g.drawString("防御:   "+armor,10,94,0);
                     g.drawString("武器:",10,116,0);
                     if (weapon != 0){
                       g.drawString(""+Item.names[weapon],54,116,0); 
                   }
                     g.drawString("帽子:",10,138,0);
                     if (helmet != 0){
                        g.drawString(""+Item.names[helmet],54,138,0); 
                     }
                     g.drawString("衣服:",10,160,0);
                     if (clothes != 0){
                        g.drawString(""+Item.names[clothes],54,160,0); 
                     }
                     g.drawString("魔法:",10,182,0);
                     // currentSkill is 1-based; a value of 0 throws here.
                     g.drawString(""+spellNames[currentSkill-1],54,182,0);
                     }else if (subMenu == 2){
                    
                     }
                
                    }
                } else if (menuCursor == 2) {
                    //技能
                    drawPanel(g, 46,20, 75,74, false);
                  //  ******** 二级菜单：技能选择 ********
                 int selectedIndex = subCursor-1;
                    byte b = 0;
                    try{
                    // A skillSlots value of 0 marks an empty slot. Other values are 1-based spell
                    // ids, so spellNames and skillCosts are read at value-1.
                    for (b = 0; b < maxSlots; b++) {
                        if (skillSlots[b]>0) {
                        // 高亮当前选中的技能
                        if (b == selectedIndex) {
                             utils.drawString(g, spellNames[skillSlots[b]-1], 53, 26 + (b * 18), 0xF7F404); 
                        } else {
                            utils.drawString(g, spellNames[skillSlots[b]-1] , 53 ,  26 + (b * 18),0xE7E7E7);
                        }
                            
                        drawNumber(g, skillCosts[skillSlots[b]-1], 145, 25 + (b * 17) + 2);   
                        }      
                           
                    } }catch (Exception e) {
                        System.out.println("sssssss");
                     }
                    
                        
            } else if (menuCursor == 3) {
                //************************物品 *************
                drawPanel(g, 0,0, 175,203, false);
                
                    drawOutlinedText(g, "使用", 176 - font.stringWidth("使用") - 2, 203 - fontHeight, 0x271F1F, 0xFFFFFF);
                    drawOutlinedText(g, "返回", 4, 203 - fontHeight, 0x271F1F, 0xFFFFFF);
                    
		if (!items.isEmpty()) {
                       int n = Math.min(items.size(), 4);
                       for (int i = 0; i < n; i += 1) {
                           try {
                           if (i + 1 == subCursor ) {
                            utils.drawString(g, ""+((Item)items.elementAt(
                                  i + listOffset)).name , 30 ,  30 +(i * 42)-13, 0xF7F404);
                           } else {
                            utils.drawString(g, ""+((Item)items.elementAt(
                                  i + listOffset)).name , 30 ,  30 + (i * 42)-13,0xE7E7E7);
                           }
                           setViewClip(g);
                           g.setColor(0xFFFFFF);
                           
                           if(((Item)items.elementAt(
                                  i + listOffset)).typeIndex==7||((Item)items.elementAt(
                                  i + listOffset)).typeIndex==9){
                               g.drawString("HP+"+((Item)items.elementAt(
                                  i + listOffset)).attack,42,48 + (i * 42)-13,0);
                           }else if(((Item)items.elementAt(
                                  i + listOffset)).typeIndex==8||((Item)items.elementAt(
                                  i + listOffset)).typeIndex==10){
                               g.drawString("MP+"+((Item)items.elementAt(
                                  i + listOffset)).attack,42,48 + (i * 42)-13,0); 
                           }else if(((Item)items.elementAt(
                                  i + listOffset)).typeIndex>0&&((Item)items.elementAt(
                                  i + listOffset)).typeIndex<7){
                               g.drawString("攻+"+((Item)items.elementAt(
                                  i + listOffset)).attack,42,48 + (i * 42)-13,0);
                           }else if(((Item)items.elementAt(
                                  i + listOffset)).typeIndex>10&&((Item)items.elementAt(
                                  i + listOffset)).typeIndex<19){
                               g.drawString("防+"+((Item)items.elementAt(
                                  i + listOffset)).attack,42,48 + (i * 42)-13,0); 
                           }
                           
                           g.drawString(""+((Item)items.elementAt(
                                  i + listOffset)).count,126,48 + (i * 42)-13,0);
                           
                           }catch (Exception e){
                               System.out.println(" "+ (i + listOffset)+"  "+items.size());
                           }    			

        		}
       		   } 
                    // 与当前装备比较属性差值
                    if (selectedItem2 >=1 && selectedItem2 <=6 ){
               	// Weapons (1 to 6) compare against weapon, 11 to 14 against helmet, and 15 to
               	// 18 against clothes. Slot value 0 compares against itemTypes[0], so that entry
               	// must exist. Equal values draw nothing. The text is centred on screenWidth at y
               	// 183.
               	if(  itemTypes[selectedItem2].attack> itemTypes[weapon].attack){ //蓝色 提升
                            g.setColor(255);
               	    g.drawString("攻+" + (itemTypes[selectedItem2].attack
                                           -itemTypes[weapon].attack),
                                      (screenWidth-font.stringWidth("攻+" + (itemTypes[selectedItem2].attack
                                                    -itemTypes[weapon].attack)))/2,
                  							167+8+8, 0);
                        } else if (itemTypes[selectedItem2].attack< itemTypes[weapon].attack){  //红色 降低
                            g.setColor(16711680);
               	    g.drawString("攻-" + (itemTypes[weapon].attack
                                           -itemTypes[selectedItem2].attack),
                                      (screenWidth-font.stringWidth("攻-" + (itemTypes[weapon].attack
                                                    -itemTypes[selectedItem2].attack)))/2,
                  							167+8+8, 0);  
                        }
            	} else if (selectedItem2 >=11 && selectedItem2 <=14 ) {
            		
               	if(  itemTypes[selectedItem2].attack> itemTypes[helmet].attack){ //蓝色 提升
                            g.setColor(255);
               	    g.drawString("防+" + (itemTypes[selectedItem2].attack
                                           -itemTypes[helmet].attack),
                                      (screenWidth-font.stringWidth("防+" + (itemTypes[selectedItem2].attack
                                                    -itemTypes[helmet].attack)))/2,
                  							167+8+8, 0);
                        } else if (itemTypes[selectedItem2].attack< itemTypes[helmet].attack){  //红色 降低
                            g.setColor(16711680);
               	    g.drawString("防-" + (itemTypes[helmet].attack
                                           -itemTypes[selectedItem2].attack),
                                      (screenWidth-font.stringWidth("防-" + (itemTypes[helmet].attack
                                                    -itemTypes[selectedItem2].attack)))/2,
                  							167+8+8, 0);  
                        }
            	}else if (selectedItem2 >=15 && selectedItem2 <=18 ){
            		
               	if(  itemTypes[selectedItem2].attack> itemTypes[clothes].attack){
                            g.setColor(255);
               	    g.drawString("防+" + (itemTypes[selectedItem2].attack
                                           -itemTypes[clothes].attack),
                                      (screenWidth-font.stringWidth("防+" + (itemTypes[selectedItem2].attack
                                                    -itemTypes[clothes].attack)))/2,
                  							167+8+8, 0);
                        } else if (itemTypes[selectedItem2].attack< itemTypes[clothes].attack){
                            g.setColor(16711680);
               	    g.drawString("防-" + (itemTypes[clothes].attack
                                           -itemTypes[selectedItem2].attack),
                                      (screenWidth-font.stringWidth("防-" + (itemTypes[clothes].attack
                                                    -itemTypes[selectedItem2].attack)))/2,
                  							167+8+8, 0);  
                        }
            	}                    
                    drawStatusBar(g, (short)3, (short)5);
                    
            }
        
    } 

    }

    public void drawHighlight(Graphics g, byte selectedItem, byte listOffset) {
        setViewClip(g);
        g.setColor(0xA09478);
        g.fillRect(selectedItem, listOffset + 3, 60, 16);
	}
    
    public void updateDropTimer(){
        mode2++;
        if (mode2 > 10 ) {
            hasDrop = false;
        }
    }
    
    public void drawDropName(Graphics g) {
        if (dropName != null) {
            utils.drawString(g, dropName, (screenWidth - font.stringWidth(dropName)) / 2, 184, 0);
        }
    }

    /**
     * Menu navigation from one frame's key flags, where 1 means pressed. menuState 1 is the top
     * menu with cursor 1..4 wrapping, 2 is the submenu chosen by menuCursor, and 3 adjusts
     * subMenu or scrolls.
     */
    public void handleKeys() {
        if (cancelPressed == 1) {
            this.actionState = 0;
        }
        if (leftPressed == 1) {
        }

        if (this.menuState == 1) {
            if (upPressed == 1) {
                this.menuCursor--;
                if (this.menuCursor < 1) {
                    this.menuCursor = 4;
                }
            } else if (downPressed == 1) {
                this.menuCursor++;
                if (this.menuCursor > 4) {
                    this.menuCursor = 1;
                }
            } else if (confirmPressed == 1 || confirmKey == 1) {
                if (this.menuCursor == 4) {
                    this.pendingState = 3;
                    this.animFrame = 0;
                    this.overlayMode = 3;
                    this.inBattle = true;
                    this.menuIndex = 3;
                    this.actionState = 0;
                } else {
                    this.selectedItem2 = 0;
                    this.subMenu = 1;
                    this.subCursor = 1;
                    this.listOffset = 0;
                    this.menuState = 2;
                }
            }
        } else if (this.menuState == 2) {
            if (this.menuCursor == 1) {
            } else if (this.menuCursor == 2) {
                if (upPressed == 1) {
                    this.subCursor--;
                    if (this.subCursor < 1) {
                        this.subCursor = 1;
                    }
                } else if (downPressed == 1) {
                    this.subCursor++;
                    // Down wraps to slot 1 past maxSlots or on the first empty (zero) slot. So
                    // only the filled slots before the first gap can be reached. skillSlots needs
                    // at least maxSlots entries.
                    if (this.subCursor > this.maxSlots) {
                        this.subCursor = 1;
                    } else if (this.skillSlots[subCursor - 1] == 0) {
                        this.subCursor = 1;
                    }
                } else if (confirmKey == 1 || confirmPressed == 1) {
                    // The chosen slot value becomes currentSkill. updateState uses it to pick the
                    // skill and its cost at skillCosts[currentSkill - 1].
                    this.currentSkill = this.skillSlots[subCursor - 1];
                    this.actionState = 0;
                }
            } else if (this.menuCursor == 3) {
                // The item list shows four rows at a time. subCursor is the row (1..4) in view and
                // listOffset is the first item in view. Up on row 1 scrolls the view instead of
                // moving the cursor.
                if (upPressed == 1) {
                    if (this.subCursor == 1 && this.listOffset > 0) {
                        this.listOffset--;
                    } else {
                        this.subCursor--;
                    }
                    if (this.subCursor < 1) {
                        this.subCursor = 1;
                    }
                } else if (downPressed == 1) {
                    if (this.items.size() == 0) {
                        return;
                    }
                    if (this.subCursor == 4 && this.listOffset + 4 < this.items.size()) {
                        this.listOffset++;
                    } else {
                        this.subCursor++;
                    }
                    if (this.subCursor
                            > ((this.items.size() < 4) ? this.items.size() : 4)) {
                        this.subCursor = (byte) ((this.items.size() < 4) ? this.items.size() : 4) ;
                    }
                }
                // The item under the cursor is element subCursor + listOffset - 1, so offset 2 and
                // row 3 give element 4. Zero means nothing is selected.
                if (subCursor + listOffset <= this.items.size()) {
                    this.selectedItem2 = ((Item) this.items.elementAt(subCursor + listOffset - 1)).typeIndex;
                } else {
                    this.selectedItem2 = 0;
                }
                // Only confirmKey uses an item here. Types 1-6, 11-14 and 15-18 swap into weapon,
                // helmet and clothes. The old piece goes back to stock before the new one is
                // taken out, which keeps the counts balanced.
                if (confirmKey == 1) {
                    if (this.selectedItem2 >= 1 && this.selectedItem2 <= 6) {
                        this.itemTypes[weapon].count++;
                        weapon = this.selectedItem2;
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    } else if (selectedItem2 == 7 || this.selectedItem2 == 9) {
                        // Types 7 and 9 heal by Item.attacks, capped at baseHealth; types 8 and 10
                        // refill mana up to manaCaps[level]. The sum is cast to short before the
                        // cap is applied.
                        this.health = (short) ((this.health
                                + Item.attacks[this.selectedItem2]));
                        this.health = (short) ((this.health < this.baseHealth) ? this.health : this.baseHealth) ;
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    } else if (selectedItem2 == 8 || this.selectedItem2 == 10) {
                        this.mana = (short) ((this.mana
                                + Item.attacks[this.selectedItem2]));
                        this.mana = (short) ((this.mana <
                                manaCaps[level]) ? this.mana : 
                                        manaCaps[level]);
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    } else if (selectedItem2 >= 11 && this.selectedItem2 <= 14) {
                        this.itemTypes[helmet].count++;
                        helmet = this.selectedItem2;
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    } else if (this.selectedItem2 >= 15 && this.selectedItem2 <= 18) {
                        this.itemTypes[clothes].count++;
                        clothes = this.selectedItem2;
                        this.itemTypes[selectedItem2].count--;
                        refreshItems();
                    }
                }
                if (subCursor + listOffset > this.items.size() && listOffset > 0) {
                    listOffset--;
                }
                if (this.items.size() < 4 + listOffset && listOffset > 0) {
                    listOffset--;
                }
                if (subCursor > this.items.size() && subCursor > 1) {
                    this.subCursor--;
                }
            }
        } else if (menuState == 3) {
            // Rows 1 and 2 cycle subMenu through 1..3 with wrap; row 3 scrolls.
            if (subCursor == 1 || subCursor == 2) {
                if (upPressed == 1) {
                    this.subMenu--;
                    if (this.subMenu < 1) {
                        this.subMenu = 3;
                    }
                } else if (downPressed == 1) {
                    this.subMenu++;
                    if (this.subMenu > 3) {
                        this.subMenu = 1;
                    }
                }
            } else if (subCursor == 3) {
                if (upPressed == 1) {
                    scrollUp();
                } else if (downPressed == 1) {
                    scrollDown();
                }
            }
        }
    }

    public void markHitEnemies() {
        byte index;
        for (index = 0; index < this.enemyCount; index = (byte) (index + 1)) {
            if (this.enemyState[index] != 3 && this.enemyState[index] != 2) {
                if (this.enemyState[index] != 9 && this.animFrame2 >= 1) {
                    if (Math.abs(this.playerX2 - this.enemyX[index]) <= 54
                            && Math.abs(this.playerY2 - this.enemyY[index]) <= 54) {
                        if (this.playerDir == 1) {
                            if (this.enemyY[index] < this.playerY2 && this.utils.rectsOverlap(this.playerX2,
                                    this.playerY2 - 5, 18, 18, this.enemyX[index] + 4, this.enemyY[index], 10, 18)) {
                                this.enemyState[index] = 2;
                                // attackPower is the amount taken off the enemy's health.
                                this.enemyHealth[index] = (short) ((this.enemyHealth[index]
                                        - this.attackPower));
                            }
                        } else if (this.playerDir == 2) {
                            if (this.enemyY[index] > this.playerY2
                                    && this.utils.rectsOverlap(this.playerX2, this.playerY2, 18, 18, this.enemyX[index] + 4,
                                            this.enemyY[index], 10, 18)) {
                                this.enemyState[index] = 2;
                                this.enemyHealth[index] = (short) ((this.enemyHealth[index]
                                        - this.attackPower));
                            }
                        } else if (this.playerDir == 3) {
                            if (this.enemyX[index] < this.playerX2
                                    && this.utils.rectsOverlap(this.playerX2 - 5, this.playerY2, 18, 18,
                                            this.enemyX[index], this.enemyY[index] + 6, 18, 6)) {
                                this.enemyState[index] = 2;
                                this.enemyHealth[index] = (short) ((this.enemyHealth[index]
                                        - this.attackPower));
                            }
                        } else if (this.playerDir == 4 && this.enemyX[index] > this.playerX2
                                && this.utils.rectsOverlap(this.playerX2, this.playerY2, 23, 18, this.enemyX[index],
                                        this.enemyY[index] + 6, 18, 6)) {
                            this.enemyState[index] = 2;
                            this.enemyHealth[index] = (short) ((this.enemyHealth[index]
                                    - this.attackPower));
                        }
                    }
                }
            }
        }
    }

    public void updateState() {
        if (this.health <= 0) {
            if (this.animFrame2 <= 1) {
                this.actionState = 99;
                this.app.initLayout();
                this.animFrame2 = (byte) (this.animFrame2 + 1);
            } else {
                this.health = 0;
                flags[2] = (byte) (flags[2] + (byte) 1);
                this.gameFlow.phase = 16;
                this.dead = true;
                this.actionState = 1;
                this.gameFlow.loadScene(this.gameFlow.phase);
                this.gameFlow.resetDialog();
            }
        }
        if ((this.actionMode == 2 || this.actionMode == 1 || this.actionMode == 0) && this.key0Pressed == 1) {
            this.actionState = 99;
            this.app.initLayout();
            return;
        }
        // regenerate mana once every 60 frames
        if (this.frameCount % 60 == 0) {
            if (this.mana + manaCaps[level] * 1000 / 25000 <= manaCaps
                    [level]) {
                this.mana = (short) ((this.mana
                        + manaCaps[level]
                                * 1000 / 25000));
            } else {
                this.mana = manaCaps[level];
            }
        }
        if (this.actionMode == 0 || this.actionMode == 1) {
            if (leftPressed == 1 || this.leftHeld == 1) {
                this.actionMode = 1;
                this.animFrame2 = (byte) (this.animFrame2 + 1);
                if (this.animFrame2 > 4) {
                    this.animFrame2 = 1;
                }
                if (moveSprite((byte) 4, (byte) 4)) {
                    this.playerDir = 3;
                    return;
                } else if (this.playerDir != 3) {
                    this.playerDir = 3;
                    return;
                } else {
                    this.playerX2 -= 4;
                    return;
                }
            } else if (rightPressed == 1 || this.rightHeld == 1) {
                this.actionMode = 1;
                this.animFrame2 = (byte) (this.animFrame2 + 1);
                if (this.animFrame2 > 4) {
                    this.animFrame2 = 1;
                }
                if (moveSprite((byte) 4, (byte) 4)) {
                    this.playerDir = 4;
                    return;
                } else if (this.playerDir != 4) {
                    this.playerDir = 4;
                    return;
                } else {
                    this.playerX2 += 4;
                    return;
                }
            } else if (upPressed == 1 || this.upHeld == 1) {
                this.actionMode = 1;
                this.animFrame2 = (byte) (this.animFrame2 + 1);
                if (this.animFrame2 > 4) {
                    this.animFrame2 = 1;
                }
                if (moveSprite((byte) 4, (byte) 4)) {
                    this.playerDir = 1;
                    return;
                } else if (this.playerDir != 1) {
                    this.playerDir = 1;
                    return;
                } else {
                    this.playerY2 -= 4;
                    return;
                }
            } else if (downPressed == 1 || this.downHeld == 1) {
                this.actionMode = 1;
                this.animFrame2 = (byte) (this.animFrame2 + 1);
                if (this.animFrame2 > 4) {
                    this.animFrame2 = 1;
                }
                if (moveSprite((byte) 4, (byte) 4)) {
                    this.playerDir = 2;
                    return;
                } else if (this.playerDir != 2) {
                    this.playerDir = 2;
                    return;
                } else {
                    this.playerY2 += 4;
                    return;
                }
            } else if (this.key7Pressed == 1) {
                // A skill can start only while neither firing nor bulletsFlying is set; skills 1 and 3
                // set them. currentSkill must be at least 1 here, because the cost is read at
                // currentSkill - 1. The facing at cast time is saved in shotDir.
                if (!this.firing && !this.bulletsFlying) {
                    if (this.mana - skillCosts[currentSkill - 
                            1] >= 0) {
                        this.mana = (short) ((this.mana
                                - skillCosts[currentSkill
                                        - 1]));
                        this.actionMode = 8;
                        this.shotDir = this.playerDir;
                        this.animFrame2 = 1;
                    } else {
                        this.dropName = "内力不足";
                        this.hasDrop = true;
                        this.mode2 = 1;
                    }
                }
            } else if (confirmPressed == 1 && this.actionState != 1
                    && this.actionMode != 2) {
                this.actionMode = 2;
                this.animFrame2 = 0;
            } else if (this.actionMode != 3 && this.actionMode != 2) {
                this.animFrame2 = 0;
                this.actionMode = 0;
            } else {
                return;
            }
        } else if (this.actionMode == 2) {
            markHitEnemies();
            this.animFrame2 = (byte) (this.animFrame2 + 1);
            if (this.animFrame2 == 4) {
                if (this.fireHeld == 1) {
                    this.animFrame2 = 0;
                } else {
                    this.actionMode = 0;
                }
            }
        } else if (this.actionMode == 3) {
            this.animFrame2 = (byte) (this.animFrame2 + 1);
            if (this.animFrame2 == 1) {
                this.actionMode = 0;
                return;
            }
        } else if (this.actionMode == 8) {
            this.animFrame2 = (byte) (this.animFrame2 + 1);
            if (this.currentSkill == 1) {
                if (this.animFrame2 == 4) {
                    this.firing = true;
                    if (this.playerDir == 1) {
                        this.shotX = (short) (this.playerX2 + 3);
                        this.shotY = (short) (this.playerY2 - 4);
                    } else if (this.playerDir == 2) {
                        this.shotX = (short) (this.playerX2 + 3);
                        this.shotY = (short) (this.playerY2 + 4);
                    } else if (this.playerDir == 3) {
                        this.shotX = (short) (this.playerX2 + 5);
                        this.shotY = (short) this.playerY2;

                    } else if (this.playerDir == 4) {
                        this.shotX = (short) (this.playerX2 - 7);
                        this.shotY = (short) this.playerY2;
                    }
                    return;
                } else if (this.animFrame2 > 6) {
                    this.actionMode = 0;
                    return;
                }
            } else if (this.currentSkill == 2) {
                // healing skill: amount depends on the player's level
                if (this.animFrame2 > 10) {
                    if (this.level >= 1 && this.level <= 2) {
                        this.health = (short) ((this.health + 40));
                    } else if (this.level >= 3 && this.level <= 6) {
                        this.health = (short) ((this.health + 60));
                    } else if (this.level >= 7 && this.level <= 10) {
                        this.health = (short) ((this.health + 120));
                    } else if (this.level >= 11 && this.level <= 12) {
                        this.health = (short) ((this.health + 200));
                    }
                    this.health = (short) ((this.health < this.baseHealth) ? this.health : this.baseHealth) ;
                    this.actionMode = 0;
                    return;
                } else {
                    return;
                }
            } else if (this.currentSkill == 3) {
                // three projectiles fired in the facing direction
                if (this.animFrame2 == 3) {
                    this.bullets.removeAllElements();
                    this.bulletsFlying = true;
                    if (this.playerDir == 1) {
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 8 - 4,
                                this.playerY2 + 10 - 1, (byte) 1, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 17 - 4,
                                this.playerY2 + 10 - 3, (byte) 1, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 26 - 4,
                                this.playerY2 + 10 - 1, (byte) 1, true));
                    } else if (this.playerDir == 2) {
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 8 - 4, this.playerY2 + 1,
                                (byte) 2, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 17 - 4, this.playerY2 + 3,
                                (byte) 2, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 10 + 26 - 4, this.playerY2 + 1,
                                (byte) 2, true));
                    } else if (this.playerDir == 3) {
                        this.bullets.addElement(new Projectile(this.playerX2 + 4 + 3, this.playerY2
                                - 14 + 8, (byte) 3, true));
                        this.bullets.addElement(new Projectile(this.playerX2 + 4, this.playerY2 - 14
                                + 15, (byte) 3, true));
                        this.bullets.addElement(new Projectile(this.playerX2 + 4 + 3, this.playerY2
                                - 14 + 22, (byte) 3, true));
                    } else if (this.playerDir == 4) {
                        this.bullets.addElement(new Projectile(this.playerX2 - 4 + 2, this.playerY2
                                - 14 + 8, (byte) 4, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 4 + 4, this.playerY2
                                - 14 + 15, (byte) 4, true));
                        this.bullets.addElement(new Projectile(this.playerX2 - 4 + 2, this.playerY2
                                - 14 + 22, (byte) 4, true));
                    }
                }
                if (this.animFrame2 > 10) {
                    this.actionMode = 0;
                    return;
                }
            }
            return;
        }
    }

    public void paintPlayer(Graphics g) {
        if (this.health <= 0) {
            g.setClip(this.mapX, this.mapY, 20, 25);
            if (this.playerDir == 1) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 25, 0);
            } else if (this.playerDir == 2) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY, 0);
            } else if (this.playerDir == 3) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 50, 0);
            } else if (this.playerDir == 4) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 75, 0);
            }
            return;
        }
        if (this.actionState == 3) {
            this.mapX = (short) (this.playerX2 - cameraX - 1);
            this.mapY = (short) (this.playerY2 - cameraY - 7);
        }
        g.setClip(this.mapX, this.mapY, 20, 25);
        g.drawImage(this.imgShadow, this.mapX + 1, this.mapY + 17, 0);
        if (this.actionMode == 0) {
            if (this.playerDir == 1) {
                g.drawImage(this.characterImage, this.mapX, this.mapY - 25, 0);
            } else if (this.playerDir == 2) {
                g.drawImage(this.characterImage, this.mapX, this.mapY, 0);
            } else if (this.playerDir == 3) {
                g.drawImage(this.characterImage, this.mapX, this.mapY - 50, 0);
            } else if (this.playerDir == 4) {
                g.drawImage(this.characterImage, this.mapX, this.mapY - 75, 0);
            }
        } else if (this.actionMode == 1) {
            if (this.playerDir == 1) {
                if (this.animFrame2 == 2 || this.animFrame2 == 4) {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 25, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX - 20 - 20 * (this.animFrame2 / 3), this.mapY - 25, 0);
                }
            } else if (this.playerDir == 2) {
                if (this.animFrame2 == 2 || this.animFrame2 == 4) {
                    g.drawImage(this.characterImage, this.mapX, this.mapY, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX - 20 - 20 * (this.animFrame2 / 3), this.mapY, 0);
                }
            } else if (this.playerDir == 3) {
                if (this.animFrame2 == 2 || this.animFrame2 == 4) {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 50, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX - 20 - 20 * (this.animFrame2 / 3), this.mapY - 50, 0);
                }
            } else if (this.playerDir == 4) {
                if (this.animFrame2 == 2 || this.animFrame2 == 4) {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 75, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX - 20 - 20 * (this.animFrame2 / 3), this.mapY - 75, 0);
                }
            }
        } else if (this.actionMode == 2) {
            if (this.playerDir == 1) {
                if (this.animFrame2 == 0) {
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 25, 0);
                } else if (this.animFrame2 == 1) {
                    this.utils.drawClippedImageOffset(g, this.hdaoguangImg, this.playerX2,
                            this.playerY2 - 10, 20, 36, 60, 0);
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 25, 0);
                } else if (this.animFrame2 == 2) {
                    this.utils.drawClippedImageOffset(g, this.hdaoguangImg, this.playerX2,
                            this.playerY2 - 10, 20, 36, 80, 0);
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60 - 20, this.mapY - 25, 0);
                } else if (this.animFrame2 == 3) {
                    this.utils.drawClippedImageOffset(g, this.hdaoguangImg, this.playerX2,
                            this.playerY2 - 10, 20, 36, 100, 0);
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60 - 40, this.mapY - 25, 0);
                }
            } else if (this.playerDir == 2) {
                if (this.animFrame2 == 0) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY, 0);
                } else if (this.animFrame2 == 1) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY, 0);
                    this.utils.drawClippedImageOffset(g, this.hdaoguangImg, this.playerX2,
                            this.playerY2 - 7, 20, 36, 0, 0);
                } else if (this.animFrame2 == 2) {
                    g.drawImage(this.characterImage, this.mapX - 80, this.mapY, 0);
                    this.utils.drawClippedImageOffset(g, this.hdaoguangImg, this.playerX2,
                            this.playerY2 - 7, 20, 36, 20, 0);
                } else if (this.animFrame2 == 3) {
                    g.drawImage(this.characterImage, this.mapX - 100, this.mapY, 0);
                    this.utils.drawClippedImageOffset(g, this.hdaoguangImg, this.playerX2,
                            this.playerY2 - 7, 20, 36, 40, 0);
                }
            } else if (this.playerDir == 3) {
                if (this.animFrame2 == 0) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 50, 0);
                } else if (this.animFrame2 == 1) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 50, 0);
                    this.utils.drawClippedImageOffset(g, this.wdaoguangImg, this.playerX2 - 8,
                            this.playerY2 - 7, 27, 27, 0, 0);
                } else if (this.animFrame2 == 2) {
                    g.drawImage(this.characterImage, this.mapX - 60 - 20, this.mapY - 50, 0);
                    this.utils.drawClippedImageOffset(g, this.wdaoguangImg, this.playerX2 - 8,
                            this.playerY2 - 7, 20, 27, 33, 0);
                } else if (this.animFrame2 == 3) {
                    g.drawImage(this.characterImage, this.mapX - 60 - 40, this.mapY - 50, 0);
                    this.utils.drawClippedImageOffset(g, this.wdaoguangImg, this.playerX2 - 4,
                            this.playerY2 - 7, 20, 27, 64, 0);
                }
            } else if (this.playerDir == 4) {
                if (this.animFrame2 == 0) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 75, 0);
                } else if (this.animFrame2 == 1) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 75, 0);
                    this.utils.drawClippedImageOffset(g, this.wdaoguangImg, this.playerX2 + 6 + 4,
                            this.playerY2 - 7, 20, 27, 0, 31);
                } else if (this.animFrame2 == 2) {
                    g.drawImage(this.characterImage, this.mapX - 60 - 20, this.mapY - 75, 0);
                    this.utils.drawClippedImageOffset(g, this.wdaoguangImg, this.playerX2 + 4 + 4,
                            this.playerY2 - 7, 20, 27, 32, 31);
                } else if (this.animFrame2 == 3) {
                    g.drawImage(this.characterImage, this.mapX - 60 - 40, this.mapY - 75, 0);
                    this.utils.drawClippedImageOffset(g, this.wdaoguangImg, this.playerX2 + 7 + 4,
                            this.playerY2 - 7, 20, 27, 66, 31);
                }
            }
        } else if (this.actionMode == 3) {
            g.setClip(this.mapX, this.mapY, 20, 25);
            if (this.playerDir == 1) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 25, 0);
            } else if (this.playerDir == 2) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY, 0);
            } else if (this.playerDir == 3) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 50, 0);
            } else if (this.playerDir == 4) {
                g.drawImage(this.characterImage, this.mapX - 160, this.mapY - 75, 0);
            }
        } else if (this.actionMode == 8) {
            if (this.currentSkill == 2) {
                this.utils.drawClippedImageOffset(g, this.iconImage, this.playerX2 - 1, this.playerY2 - 7 + 2, 20, 23,
                        this.animFrame2 % 2 * 20, 0);
                return;
            } else if (this.playerDir == 1) {
                if (this.animFrame2 == 1) {
                    g.setClip(this.mapX, this.mapY - 8, 20, 30);
                    g.drawImage(this.hdaoguangImg, this.mapX - 60, this.mapY - 8, 0);
                } else if (this.animFrame2 == 2) {
                    g.setClip(this.mapX + 3, this.mapY - 8, 20, 30);
                    g.drawImage(this.hdaoguangImg, this.mapX + 3 - 60 - 20, this.mapY - 8, 0);
                } else if (this.animFrame2 == 3) {
                    g.setClip(this.mapX - 2, this.mapY - 8, 20, 30);
                    g.drawImage(this.hdaoguangImg, this.mapX - 2 - 60 - 40, this.mapY - 8, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY - 25, 0);
                }
                if (this.animFrame2 <= 3) {
                    g.setClip(this.mapX, this.mapY, 20, 25);
                    g.drawImage(this.characterImage, this.mapX - 60 - (this.animFrame2 - 1) * 20, this.mapY - 25, 0);
                }
            } else if (this.playerDir == 2) {
                if (this.animFrame2 == 1) {
                    g.drawImage(this.characterImage, this.mapX - 60, this.mapY, 0);
                    g.setClip(this.mapX, this.mapY - 4, 20, 30);
                    g.drawImage(this.hdaoguangImg, this.mapX, this.mapY - 4, 0);
                } else if (this.animFrame2 == 2) {
                    g.drawImage(this.characterImage, this.mapX - 80, this.mapY, 0);
                    g.setClip(this.mapX + 3, this.mapY - 4, 20, 30);
                    g.drawImage(this.hdaoguangImg, this.mapX + 3 - 20, this.mapY - 4, 0);
                } else if (this.animFrame2 == 3) {
                    g.drawImage(this.characterImage, this.mapX - 80, this.mapY, 0);
                    g.setClip(this.mapX - 2, this.mapY - 4, 20, 30);
                    g.drawImage(this.hdaoguangImg, this.mapX - 2 - 40, this.mapY - 4, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX, this.mapY, 0);
                }
            } else if (this.playerDir == 3) {
                // The body is drawn before the blade because the blade changes the clip and does
                // not restore it. Blade clip widths 10, 22 and 13 show columns 0, 10 and 32 of
                // wdaoguangImg.
                if (this.animFrame2 <= 3) {
                    g.drawImage(this.characterImage, this.mapX - 40 - (this.animFrame2 - 1) * 20, this.mapY - 50, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 50, 0);
                }
                if (this.animFrame2 == 1) {
                    g.setClip(this.mapX - 4, this.mapY, 10, 28);
                    g.drawImage(this.wdaoguangImg, this.mapX - 4, this.mapY, 0);
                } else if (this.animFrame2 == 2) {
                    g.setClip(this.mapX - 4, this.mapY, 22, 28);
                    g.drawImage(this.wdaoguangImg, this.mapX - 4 - 10, this.mapY, 0);
                } else if (this.animFrame2 == 3) {
                    g.setClip(this.mapX - 4, this.mapY, 13, 28);
                    g.drawImage(this.wdaoguangImg, this.mapX - 4 - 32, this.mapY, 0);
                }
            } else if (this.playerDir == 4) {
                if (this.animFrame2 <= 3) {
                    g.drawImage(this.characterImage, this.mapX - 40 - (this.animFrame2 - 1) * 20, this.mapY - 75, 0);
                } else {
                    g.drawImage(this.characterImage, this.mapX, this.mapY - 75, 0);
                }
                if (this.animFrame2 == 1) {
                    g.setClip(this.mapX + 14, this.mapY, 10, 28);
                    // Facing right uses the second 28 px row of wdaoguangImg.
                    g.drawImage(this.wdaoguangImg, this.mapX + 14, this.mapY - 28, 0);
                } else if (this.animFrame2 == 2) {
                    g.setClip(this.mapX + 14, this.mapY, 22, 28);
                    g.drawImage(this.wdaoguangImg, this.mapX + 14 - 10, this.mapY - 28, 0);
                } else if (this.animFrame2 == 3) {
                    g.setClip(this.mapX + 14, this.mapY, 13, 28);
                    g.drawImage(this.wdaoguangImg, this.mapX + 14 - 32, this.mapY - 28, 0);
                }
            }
        }
    }

    public void drawStatusBar(Graphics graphics, short x_offset,
                              short y_offset) {
        //玩家等级
        utils.drawClippedImage(graphics, fontImage, 70, 1, 16, 12, 88, 0);//等级符号
        drawNumber(graphics, level, 94, 1);
        if(health<=0){
            health = 0;
        }
        drawNumber(graphics, health, 20, 1);        //体力值
        utils.drawClippedImage(graphics, fontImage, 28, 1, 8, 12, 80, 0);//符号 /
        drawSmallNumber(graphics, baseHealth, 36, 1);//最大体力
        drawNumber(graphics, mana, 136, 1);//法力
        utils.drawClippedImage(graphics, fontImage, 144, 1, 8, 12, 80, 0);//符号 /
        // manaCaps is indexed by level, so level must stay within 0 to 12.
        drawSmallNumber(graphics, manaCaps[level], 152, 1);

    }

    public void drawEnemyShots(Graphics graphics, int j) {
        if (!enemyShots.isEmpty()) {
            for (int i = 0; i < enemyShots.size(); i++) {
                Projectile bullet = (Projectile) enemyShots.elementAt(i);
                if (bullet.y / 18 == j) {
                    utils.drawClippedImageOffset(graphics, bulletImg,
                            bullet.x + 0, bullet.y + 0, 11, 11,
                            (bullet.dir - 1) % 2 * ((11)),
                            bullet.dir / 3 * ((11))
                    );
                }
            }
        }

    }

    public void updateEnemyShots() {
        if (enemyShots.isEmpty()) {
            return;
        }
        for (int i = 0; i < enemyShots.size(); i++) {
            Projectile bullet = (Projectile) enemyShots.elementAt(i);
            if (utils.rectsOverlap(bullet.x, bullet.y, 9, 9, playerX2, playerY2, 14, 18)) {
                enemyShots.removeElementAt(i--);
                if (actionMode < 3) {
                    actionMode = 3;
                    animFrame2 = 0;
                    if (level > 6) {
                        health -= Math.max(4, 40 - armor);
                    } else {
                        health -= Math.max(4, 20 - armor);
                    }
                }
            } else {
                try {
                    if (collisionLayer[(bullet.y + (5)) / 18][(bullet.x + (5)) / 18] == 127) {    //越界异常捕获
                        enemyShots.removeElementAt(i--);
                        continue;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                if (bullet.x - cameraX < -(20) || bullet.x - cameraX > 200
                        || bullet.y - cameraY < -(20) || bullet.y - cameraY > 230) {
                    enemyShots.removeElementAt(i--);
                    System.out.println("outoutout");
                } else {
                    if (bullet.dir == 1) {// up
                        bullet.y -= 8;
                    } else if (bullet.dir == 2) {  // down
                        bullet.y += 8;
                    } else if (bullet.dir == 3) {  // left
                        bullet.x -= (8);
                    } else if (bullet.dir == 4) {  // right
                        bullet.x += (8);
                    }
                }

            }
        }

    }

    public void drawMap(Graphics g) {
        for (int j = 0; j < rowCount; ++j) {
            //第一个图层
            for (int i = 0; i < colCount; ++i) {
                if (baseMap[j][i] != 0 &&
                        (i * 18 - cameraX > -36) &&
                        (i * 18 - cameraX < 176) &&
                        j * 18 - cameraY > -36 &&
                        j * 18 - cameraY < 240) {

                    if (baseMap[j][i] == 1) {
                        g.drawImage(grassImg,
                                i * 18 - cameraX - 2, j * 18 - cameraY - 2, 0);
                    } else if (baseMap[j][i] == 2) {
                        g.drawImage(blockImage, i * 18 - cameraX, j * 18 - cameraY, 0);

                    } else if (baseMap[j][i] == 3) {
                        g.drawImage(iconImgs[1], i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 4) {
                        g.drawImage(iconImgs[2], i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 5) {
                        g.drawImage(iconImgs[3],
                                i * 18 - cameraX, j * 18 - cameraY, 0);

                    } else if (baseMap[j][i] == 6) {
                        utils.drawTile(g, iconImgs[3],
                                i * 18 - cameraX, j * 18 - cameraY);
                    } else if (baseMap[j][i] == 7) {
                        g.drawImage(iconImgs[4],
                                i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 8) {
                        utils.drawTile(g, iconImgs[4],
                                i * 18 - cameraX, j * 18 - cameraY);
                    } else if (baseMap[j][i] == 9) {
                        g.drawImage(iconImgs[5], i * 18 - cameraX, j * 18 - (cameraY), 0);
                    } else if (baseMap[j][i] == 10) {
                        g.drawImage(iconImgs[6], i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 11) {
                        if (frameCount % 4 == 0 || frameCount % 4 == 1) {
                            g.drawImage(iconImgs[7], i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else {
                            utils.drawTile(g, iconImgs[7], i * 18 - cameraX, j * 18 - cameraY);
                        }
                    } else if (baseMap[j][i] == 12) {
                        g.drawImage(iconImgs[8], i * 18 - cameraX, j * 18 - cameraY, 0);
                    } else if (baseMap[j][i] == 13) {
                        utils.drawTile(g, iconImgs[8], i * 18 - cameraX, j * 18 - cameraY);
                    } else if (baseMap[j][i] == 14) {
                        g.setColor(0x7A6E56);
                        g.fillRect(i * 18 - cameraX, j * 18 - cameraY, 36, 36);
                    } else {
                        g.drawImage(iconImgs[baseMap[j][i] - (5)],
                                i * 18 - cameraX, j * 18 - cameraY, 0);
                    }
                }

            }
        }
        //第一个图层over

        //第二个图层
        for (int j = 0; j < rowCount; ++j) {
            /**前景*/
            setViewClip(g);
            for (int i = 0; i < colCount; ++i) {
                if (frontMap[j][i] != 0 &&
                        (i * 18 - cameraX > -18) &&
                        (i * 18 - cameraX < 176) &&
                        j * 18 - cameraY > -18 &&
                        j * 18 - cameraY < 250) {
                    try {
                        if (frontMap[j][i] == 1 || frontMap[j][i] == 2) {
                            g.drawImage(frontImgs[frontMap[j][i]],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 3) {
                            utils.drawTile(g, frontImgs[2],
                                    i * 18 - cameraX, j * 18 - cameraY);
                        } else if (frontMap[j][i] == 4) {
                            g.drawImage(frontImgs[3],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 5) {
                            utils.drawTile(g, frontImgs[3],
                                    i * 18 - cameraX, j * 18 - cameraY);
                        } else if (frontMap[j][i] == 6) {
                            g.drawImage(frontImgs[4],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 7) {
                            g.drawImage(frontImgs[5],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 8) {
                            g.drawImage(frontImgs[6],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 9) {
                            utils.drawTile(g, frontImgs[6],
                                    i * 18 - cameraX, j * 18 - cameraY);
                        } else if (frontMap[j][i] == 12) {
                            g.drawImage(frontImgs[9], i * 18 - cameraX, j * 18 - 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 14) {
                            g.drawImage(frontImgs[11], i * 18 - 9 - cameraX, j * 18 - 36 - cameraY, 0);
                        } else if (frontMap[j][i] == 15) {
                            g.drawImage(frontImgs[12], i * 18 - cameraX, j * 18 - 18 - cameraY, 0);
                        } else if (frontMap[j][i] == 22) {
                            g.drawImage(frontImgs[22], i * 18 - cameraX, j * 18 - 9 - cameraY, 0);
                        } else if (frontMap[j][i] == 23) {
                            g.drawImage(frontImgs[23], i * 18 - cameraX, j * 18 - 9 - cameraY, 0);
                        } else if (frontMap[j][i] == 16) {
                            g.drawImage(frontImgs[frontMap[j][i] - (3)],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                            if (stage != 7 && (stage != 3 || j >= 5)) {
                                setViewClip(g);
                                g.drawImage(arrowImg, i * 18 + 4 - cameraX, j * 18 + 22 - (frameCount % 3) - cameraY, 0);
                            }
                        } else if (frontMap[j][i] >= 10 && frontMap[j][i] <= 15) {
                            g.drawImage(frontImgs[frontMap[j][i] - (3)],
                                    i * 18 - cameraX, j * 18 - cameraY, 0);
                        }
                    } catch (Exception e) {
                        System.out.println("  mapFront[i][j]: " + frontMap[j][i]);
                    }
                }

            }
            //按行绘制================================角色
            //注意位置
            paintRowBefore(g, j);   //=======================

            drawEnemyShots(g, j);      //画子弹
            if (firing) {
                drawShotRow(g, (byte) j);
            }

            if (bulletsFlying) {
                drawBulletRow(g, j);
            }

            if (playerY2 >= j * 18 && playerY2 < (j + 1) * 18) {

                paintPlayer(g);                 //画主角
            }
            paintRowAfter(g, j);    //=====================
        }

    }

    public boolean scrollToward(int targetY, int targetX) {
        System.out.println("goScreen " + (targetX - 78 - cameraX) + " y: " + (targetY - 92 - cameraY) + "  offset   " + cameraX + "   " + cameraY + "     i j " +
                targetY + "   " + targetX + "  npcX: " + playerX2 + "  " + playerY2);

        if (cameraX == targetX - 78 && cameraY == targetY - 92) {
            System.out.println("return 1  " + cameraX + "   " + cameraY);
            return true;
        }
        else
        //左边界
        if (targetX - 78 <= 0 && cameraX == 0
                && (cameraY == 0 && targetY - 92 <= 0
                || cameraY == targetY - 92
                || cameraY == rowCount * tileHeight - (200 + 8))
                ) {
            System.out.println("return 2  left");
            return true;
        }
        //右边界
        else if ((targetX - 78 >= colCount * tileWidth - (screenWidth)
                && cameraX == colCount * tileWidth - (screenWidth) &&
                (cameraY == 0 || cameraY == targetY - 92 ||
                        (cameraY == rowCount * tileHeight - (200 + 8)
                                && targetY - 92 >= rowCount * tileHeight - (200 + 8))
                ))) {
            System.out.println("return 2  right");
            return true;
        }
        //上边界
        else if (targetY - 92 <= 0 && cameraY == 0
                && (cameraX == 0 && targetX - 78 <= 0
                || cameraX == targetX - 78
                || cameraX == colCount * tileWidth - (screenWidth)
        )) {
            System.out.println("return 2  top");
            return true;

        } else
        //下边界
        if (targetY - 92 >= rowCount * tileHeight - (200 + 8)
                && cameraY == rowCount * tileHeight - (200 + 8)
                && (cameraX == 0 || cameraX == targetX - 78
                || cameraX == colCount * tileWidth - (screenWidth)
        )) {
            System.out.println("return 2  bottom");
            return true;
        }
        else
        //相机微调
        if ((cameraY < rowCount * tileHeight - (200 + 8))
                && ((cameraX >= colCount * tileWidth - 176
                || cameraX == targetX - 78))
                && cameraY == targetY - 92
                ) {
            cameraX = (short) (colCount * tileWidth - 176);
            System.out.println("return 3 " + cameraX);
            return true;
        }

        if (cameraX < targetX - 78 && cameraX < colCount * tileWidth - 176) {
            if (targetX - 78 - cameraX < 4) {
                cameraX = (short) (targetX - 78);
            } else {
                cameraX += 4;
                if (cameraX >= colCount * tileWidth - 176) {
                    cameraX = (short) (colCount * tileWidth - 176);
                }
            }

        } else if (cameraX > targetX - 78) {
            if (cameraX - (targetX - 78) < 4) {
                cameraX = (short) (targetX - 78);
            } else if (cameraX > 4) {
                cameraX -= 4;
            } else {
                cameraX = 0;
            }
            if (cameraX < 4) {
                cameraX = 0;
            }
        }
        if (Math.abs(targetX - 78 - cameraX) <= 6) {
            cameraX = (short) (targetX - 78);
        }

        // The vertical stop is rowCount*tileHeight-208 (8 on a 12x12 map of 18 px tiles), the same
        // stop that the edge tests above and updateCamera use.
        if (cameraY < targetY - 92 && cameraY < rowCount * tileHeight - (200 + 8)) {
            if (targetY - 92 - cameraY < 4)
                cameraY = (short) (targetY - 92);
            else
                cameraY += 4;
            if (cameraY >= rowCount * tileHeight - (200 + 8)) {
                cameraY = (short) (rowCount * tileHeight - (200 + 8));
            }


        } else if (cameraY >= 4 && cameraY > targetY - 92) {
            if (cameraY - (targetY - 92) < 4)
                cameraY = (short) (targetY - 92);
            else
                cameraY -= 4;
            if (cameraY < 4) {
                cameraY = 0;
            }
        }

        if (Math.abs(targetY - 92 - cameraY) <= 6) {
            cameraY = (short) (targetY - 92);
        }
        if (cameraX < 0) cameraX = 0;
        if (cameraY < 0) {
            cameraY = 0;
        }

        return false;
    }

    public boolean movePlayerTo(byte j, byte i, boolean xyFirst, boolean cameraOnly) {
        if (cameraOnly) {
            updateCamera();
        }
        if (Math.abs(this.playerX2 - ((int) (i)) * (tileWidth)) < 4)
            this.playerX2 = (short) (((int) (i)) * (tileWidth));
        if (Math.abs(this.playerY2 - ((int) (j)) * (tileHeight)) < 4)
            this.playerY2 = (short) (((int) (j)) * (tileHeight));

        if (playerX2 == 18 * i && playerY2 == j * 18) {
            return true;
        }

        actionMode = 1;
        animFrame2++;
        if (animFrame2 > 4) {
            animFrame2 = 1;
        }
        // When xyFirst is set, X is closed before Y; otherwise Y is closed before X. Each call
        // moves at most one axis by 4 px and sets the facing in playerDir (1 up, 2 down, 3 left,
        // 4 right).
        if (xyFirst) {

            if (playerX2 < i * 18) {
                playerX2 += 4;
                playerDir = 4;
            } else if (playerX2 > i * 18) {
                playerX2 -= 4;
                playerDir = 3;
            }
            if (playerX2 == i * 18) {
                if (playerY2 > j * 18) {
                    playerY2 -= 4;
                    playerDir = 1;
                    if (playerY2 == j * 18) {
                        return true;
                    }
                } else if (playerY2 < j * 18) {
                    playerY2 += 4;
                    playerDir = 2;
                    if (playerY2 == j * 18) {
                        return true;
                    }
                }
            }

        } else {
            if (playerY2 < j * 18) {
                playerY2 += 4;
                playerDir = 2;
            } else if (playerY2 > j * 18) {
                playerY2 -= 4;
                playerDir = 1;
            } else if (playerY2 == j * 18) {
                if (playerX2 > i * 18) {
                    playerX2 -= 4;
                    playerDir = 3;
                    if (playerX2 == i * 18) {
                        return true;
                    }
                } else if (playerX2 < i * 18) {
                    playerX2 += 4;
                    playerDir = 4;
                    if (playerX2 == i * 18) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void drawPanel(Graphics g, int x, int y, int width, int height, boolean border) {
        setViewClip(g);
        g.setColor(0x443300);
        g.drawRect(x, y, width, height);
        g.setColor(0xCCBB88);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0x715017);
        g.fillRect(x + 3, y + 3, width - 5, height - 5);
        g.setColor(0x443300);
        g.drawRect(x + 2, y + 2, width - 4, height - 4);
    }

    public void drawNumber(Graphics graphics, int value, int dx, int dy) {

        utils.drawClippedImage(graphics, fontImage, dx, dy, 8, 12, (value % 10) * 8, 0);
        if (value / 10 > 0) {
            utils.drawClippedImage(graphics, fontImage, dx - 8, dy, 8, 12, (value / 10 % 10) * 8, 0);

        }
        if (value / 100 > 0) {
            utils.drawClippedImage(graphics, fontImage, dx - 16, dy, 8, 12, (value / 100 % 10) * 8, 0);

        }
        if (value / 1000 > 0) {
            utils.drawClippedImage(graphics, fontImage, dx - 24, dy, 8, 12, (value / 1000 % 10) * 8, 0);

        }
        if (value / 10000 > 0) {
            utils.drawClippedImage(graphics, fontImage, dx - 32, dy, 8, 12, (value / 10000 % 10) * 8, 0);
        }

    }

    public void drawSmallNumber(Graphics graphics, int value, int dx, int dy) {
        if (value < 100) {
            utils.drawClippedImage(graphics, fontImage, dx, dy, 8, 12, (value / 10 % 10) * 8, 0);
            utils.drawClippedImage(graphics, fontImage, dx + 8, dy, 8, 12, (value % 10) * 8, 0);

        } else {
            utils.drawClippedImage(graphics, fontImage, dx, dy, 8, 12, (value / 100 % 10) * 8, 0);
            utils.drawClippedImage(graphics, fontImage, dx + 8, dy, 8, 12, (value / 10 % 10) * 8, 0);
            utils.drawClippedImage(graphics, fontImage, dx + 16, dy, 8, 12, (value % 10) * 8, 0);

        }

    }
}
