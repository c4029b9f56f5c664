import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
    byte[] buffer;
    short screenWidth;
    short screenHeight;
    byte[] rgbBuffer;
    protected byte phase2;
    protected byte pendingState;
    protected byte overlayMode;
    protected byte transitionOffset;
    protected byte pendingAction;
    Game game;
    GameThread app;
    Display display;
    ImageUtil image2;
    Random random;
    byte cameraX2;
    byte menuState;
    byte menuCursor;
    byte moveStep;
    byte attackTimer;
    Vector effects;
    byte enemyCount;
    byte maxObjects;
    short[] enemyX;
    short[] enemyY;
    byte[] enemyType;
    byte[] enemyState;
    byte[] enemyDir;
    short[] enemyHealth;
    byte[] enemyTimer;
    byte boxSize;
    byte mapHeight;
    byte hpMax;
    byte mpMax;
    byte pointsForType20;
    byte defenseMax;
    byte score17;
    short maxGold;
    byte score19;
    short expCap;
    short maxExp;
    byte damageType17;
    byte damageType18;
    byte cellSize;
    byte visibleCols;
    byte visibleRows;
    boolean finished;
    byte mode2;
    short scrollOffset;
    short textLeft;
    String dropName;
    byte[] flags;
    boolean flagState;
    boolean hasDrop;
    byte menuIndex;
    String[] menuItems;
    byte mode;
    byte level2;
    byte selectedItem;
    byte retryCount;
    String[] labels;
    int spawnTimer;
    byte lineTotal;
    byte pageIndex;
    byte linesPerPage;
    byte pageCount;
    private DataInputStream resourceStream;
    private String resourcePath;
    private String[] resourceNames;
    private int[] resourceOffsets;
    private short[] lookup;
    private int resourcePos;
    Image logoImage;
    Image mboxImg;
    Image cursorImage;
    Image panelImage;
    Image footerImage;
    Image aboutImage;
    Image bgImage;
    Image arrowImg;
    Image imgShadow;
    Image fontImage;
    Image attackedImg;
    Image fengAttack12Img;
    Image fengAttack34Img;
    Image[] dragonImgs;
    Image[] iconImgs;
    Image[] frontImgs;
    Image characterImage;
    Image weaponImage;
    Image eastDaoguangImg;
    Image bulletImg;
    Image iconImage;
    Image grassImg;
    Image blockImage;
    boolean started;
    public byte tileWidth;
    public byte tileHeight;
    public byte rowCount;
    public byte colCount;
    DataInputStream mapReader;
    static int cameraX;
    static int cameraY;
    byte actionState;
    Talk gameFlow;
    byte collectCount;
    boolean dead;
    byte phase;
    short[] startX;
    short[] startY;
    protected byte[][] baseMap;
    protected short[] rowOffsets;
    protected short[] colOffsets;
    public byte[][] frontMap;
    public byte[][] collisionLayer;
    public Rect[] enemies;
    public byte activeEnemies;
    boolean spawnEnabled;
    byte maxSlots;
    byte[] extraBytes;
    String[] skillNames;
    byte[] skillCosts;
    byte[] levelData;
    Vector bullets;
    boolean firing;
    boolean paused2;
    byte facing;
    short playerX;
    short playerY;
    public int playerX2;
    public int playerY2;
    short targetX;
    short targetY;
    public short health;
    public short mana;
    int coins;
    boolean mapReady;
    byte armor;
    byte defense;
    byte bonusDef;
    byte bonusAtk;
    byte bonusHp;
    short baseHealth;
    public byte animFrame2;
    short[] expThresholds;
    short[] hpByLevel;
    short[] expTable;
    byte[] attackByLevel;
    byte[] defenseByLevel;
    static String statusText = "";
    int gold;
    public byte actionMode;
    public byte difficulty;
    byte level;
    byte equipA;
    byte checkpoint;
    byte equipC;
    byte cursorIndex;
    Vector items;
    byte itemTypeCount;
    Item[] itemTypes;
    byte[] saveData;
    byte listOffset;
    byte selectedItem2;
    String helpText;
    String aboutTitle;
    byte cannotMove;
    byte cannotAttack;
    byte leftHeld2;
    byte downHeld;
    byte keyDown;
    byte fireHeld;
    byte key5Held;
    byte key0Held;
    byte key7Held;
    byte dropChance;
    byte upPressed;
    byte downPressed;
    byte leftHeld;
    byte leftPressed;
    byte confirmKey;
    byte confirmPressed;
    byte cancelPressed;
    byte key0Pressed;
    byte dirIndex;
    byte key1Pressed;
    byte key9Pressed;
    byte cursor;
    byte key1Held;
    byte key3Held;
    byte starHeld;
    byte starPressed;
    byte stage;
    byte[] keyBuffer;
    int frameCount;
    byte animFrame;
    protected boolean failed;
    protected boolean isOver;
    protected boolean isRunning;
    protected boolean paintPending;
    protected boolean visible;
    protected boolean isPaused;
    protected boolean inBattle;
    Font font;
    byte fontHeight;
    boolean debugOverlay;

    public GameCanvas(Game game, Display display) {
        buffer = new byte[10240];
        screenWidth = 176;
        screenHeight = 204;
        rgbBuffer = new byte[3];
        phase2 = 0;
        pendingState = -1;
        overlayMode = 0;
        transitionOffset = 0;
        pendingAction = 0;
        random = new Random();
        cameraX2 = 0;
        menuState = 0;
        menuCursor = 0;
        moveStep = 0;
        attackTimer = 0;
        effects = new Vector();
        enemyCount = 0;
        maxObjects = 20;
        enemyX = new short[maxObjects];
        enemyY = new short[maxObjects];
        enemyType = new byte[maxObjects];
        enemyState = new byte[maxObjects];
        enemyDir = new byte[maxObjects];
        enemyHealth = new short[maxObjects];
        enemyTimer = new byte[maxObjects];
        boxSize = 30;
        mapHeight = 30;
        hpMax = 100;
        mpMax = 40;
        pointsForType20 = 80;
        defenseMax = 120;
        score17 = 80;
        maxGold = 1000;
        score19 = 120;
        expCap = 200;
        maxExp = 300;
        damageType17 = 10;
        damageType18 = 10;
        cellSize = 16;
        finished = false;
        mode2 = 0;
        flags = new byte[50];
        flagState = false;
        hasDrop = false;
        menuIndex = 0;
        menuItems = new String[]{"新的游戏", "声音设置", "读取进度", "保存进度", "帮助", "关于我们", "退出", "继续游戏"};
        mode = 0;
        level2 = 1;
        selectedItem = 0;
        retryCount = 0;
        labels = new String[70];
        spawnTimer = 0;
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
        enemies = new Rect[40];
        activeEnemies = 0;
        spawnEnabled = true;
        maxSlots = 3;
        bullets = new Vector();
        firing = false;
        paused2 = false;
        health = 100;
        mana = 50;
        coins = 0;
        mapReady = true;
        armor = 0;
        defense = 0;
        bonusDef = 10;
        bonusAtk = 0;
        bonusHp = 0;
        animFrame2 = 0;
        // The highest threshold, 32760, still fits in a short (max 32767).
        expThresholds = new short[]{0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000, 32760};
        hpByLevel = new short[]{0, 100, 128, 160, 194, 233, 281, 340, 414, 502, 592, 694, 815};
        expTable = new short[]{0, 50, 62, 80, 98, 121, 145, 174, 205, 235, 268, 305, 350};
        attackByLevel = new byte[]{0, 1, 1, 1, 2, 2, 2, 4, 4, 5, 6, 8, 10};
        defenseByLevel = new byte[]{0, 7, 8, 10, 12, 14, 17, 20, 23, 26, 30, 34, 38};
        gold = 100;
        actionMode = 0;
        difficulty = 2;
        level = 1;
        equipA = 0;
        checkpoint = 0;
        equipC = 0;
        items = new Vector();
        itemTypeCount = 18;
        // One extra slot lets item ids 1–18 index the array directly. Slot 0 is never filled.
        itemTypes = new Item[itemTypeCount + 1];
        listOffset = 0;
        helpText = "    2、4、6、8键行走，0键进入购买特殊道具页面,5键攻击，7键施放魔法，右功能键调用游戏菜单；左功能键暂停。\n    法家云“儒以文乱法，侠以武犯禁”。诗仙李白诗曰“十步杀一人，千里不留行。事了拂衣去，深藏身与名”。又曰“侠之大者，为国为民；侠之小者，路见不平，拔刀相助”。\n侠！侠客！侠客行！\n他们是刺客，还是侠客？是英雄抑或国贼？\n人在江湖，身不由己！是是非非谁人评说！\n铛！列为看官，故事开场了！";
        aboutTitle = "关于";
        cannotMove = 0;
        cannotAttack = 0;
        leftHeld2 = 0;
        downHeld = 0;
        keyDown = 0;
        fireHeld = 0;
        key5Held = 0;
        key0Held = 0;
        key7Held = 0;
        dropChance = 0;
        upPressed = 0;
        downPressed = 0;
        leftHeld = 0;
        leftPressed = 0;
        confirmKey = 0;
        confirmPressed = 0;
        cancelPressed = 0;
        key0Pressed = 0;
        dirIndex = 0;
        key1Pressed = 1;
        key9Pressed = 0;
        cursor = 0;
        key1Held = 0;
        key3Held = 0;
        starHeld = 0;
        starPressed = 0;
        stage = 1;
        keyBuffer = new byte[3];
        frameCount = 0;
        animFrame = 0;
        failed = false;
        isOver = false;
        isRunning = false;
        paintPending = false;
        visible = true;
        isPaused = false;
        inBattle = false;
        // The arguments are FACE_PROPORTIONAL (32), STYLE_BOLD (1) and SIZE_SMALL (8). fontHeight
        // caches the height for line spacing.
        font = Font.getFont(32, 1, 8);
        fontHeight = (byte) font.getHeight();
        debugOverlay = false;
        setFullScreenMode(true);
        this.game = game;
        this.display = display;
        this.gameFlow = new Talk(this);
        loadStartImages();

        for(int i = 1; i <= itemTypeCount; ++i) {
            this.itemTypes[i] = new Item((byte)i);
        }

        // There is one byte per slot. The three skill names and costs line up with maxSlots 3 by
        // index.
        this.extraBytes = new byte[this.maxSlots];
        this.skillNames = new String[]{"亢龙有悔", "回光之术", "万剑决"};
        this.skillCosts = new byte[]{10, 18, 25};

        this.app = new GameThread(this, game);
        this.image2 = new ImageUtil(this);
        // The thread starts last, after every field and helper above has been assigned.
        this.app.start();
    }

    public void show() {
        display.setCurrent(this);
    }

    public void loadStartImages() {
        panelImage = loadImageFrom("xinreli", "/ll");
        footerImage = loadImageFrom("simlife", "/ll");
        cursorImage = loadImageFrom("flash", "/ll");
        logoImage = loadImageFrom("monternet", "/ll");
        mboxImg = loadImageFrom("mbox", "/ll");
    }

    public Image loadImage(String entry) {
        return loadImageFrom(entry,"/ll");
    }

    public Image loadImageAlt(String entry) {
        return loadImageFrom(entry,"/lll");
    }

    /**
     * Any failure, whether a missing pack, a missing entry or bad PNG data, yields null instead of
     * an exception. Callers must handle a null image.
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

    public void openResourcePack(String path) {
        // Reopening the same pack is skipped, which keeps both the name table and the open stream.
        // Loading several entries from one pack in file order therefore never rereads the header.
        if (resourcePath.equals(path)) return;
        try {
            closeResource(true);
            resourcePath = path;
            Image tmp = Image.createImage(1, 1);
            // The 1x1 image exists only to get a Class whose getResourceAsStream can be called.
            // The leading slash in the path makes the lookup absolute from the root of the
            // application's resources.
            resourceStream = new DataInputStream(tmp.getClass().getResourceAsStream(resourcePath));
            // Header: data start offset, entry count, then name / relative offset / size per entry
            short headerSize = resourceStream.readShort();
            int count = resourceStream.readShort();
            resourceNames = new String[count];
            resourceOffsets = new int[count];
            lookup = new short[count];
            for (int i = 0; i < count; i++) {
                resourceNames[i] = resourceStream.readUTF();
                // Entry offsets are stored relative to the end of the header, so the header size
                // is added to make them absolute stream positions. For example, a header size of
                // 200 and a stored offset of 1000 give 1200.
                resourceOffsets[i] = resourceStream.readInt() + headerSize;
                lookup[i] = resourceStream.readShort();
            }
            // This assumes the header occupies exactly headerSize bytes, so after the table is
            // read the stream sits at the first data byte. readResource relies on resourcePos
            // matching the real stream position.
            resourcePos = headerSize;
        } catch (Exception ignored) {}
    }

    /**
     * This must only be called after openResourcePack has built the name table. Otherwise
     * resourceNames is null.
     */
    public byte[] readResource(String name) {
        int idx = -1;
        for (int i = 0; i < resourceNames.length; i++) {
            if (name.equals(resourceNames[i])) { idx = i; break; }
        }
        // An unknown name returns null. In loadImageFrom, data.length then throws, and the catch
        // turns that into a null image.
        if (idx == -1) return null;
        // Reopen the pack when the entry lies behind the current stream position
        if (resourceStream == null || resourcePos > resourceOffsets[idx]) {
            closeResource(false);
            Image tmp = Image.createImage(1, 1);
            try {
                resourceStream = new DataInputStream(tmp.getClass().getResourceAsStream(resourcePath));
                resourceStream.skipBytes(resourceOffsets[idx]);
            } catch (Exception ignored) {}
        } else if (resourcePos <= resourceOffsets[idx]) {
            // The stream only moves forward, so an entry at or after the current position is
            // reached by skipping the gap. For example, position 1500 and entry offset 2000 skip
            // 500 bytes. Entries behind the position take the reopen path above instead.
            try { resourceStream.skip(resourceOffsets[idx] - resourcePos); } catch (Exception ignored) {}
        }
        // The size table is a short per entry, so one entry can be at most 32767 bytes.
        byte[] data = new byte[lookup[idx]];
        try { resourceStream.readFully(data); } catch (Exception ignored) {}
        // Records where the stream now stands, just past this entry, so the next lookup can skip
        // forward from here.
        resourcePos = resourceOffsets[idx] + lookup[idx];
        return data;
    }

    /**
     * With resetAll true, the path and name table are forgotten, so the next openResourcePack
     * rereads the header. With false, only the stream closes, which lets readResource reopen the
     * same pack and rewind to an earlier entry.
     */
    void closeResource(boolean resetAll) {
        if (resourcePath == null) return;
        if (resetAll) {
            resourcePath = "";
            resourceNames = null;
            resourceOffsets = null;
            lookup = null;
        }
        // On the very first open the stream is still null. The exception from close() is swallowed
        // here, so opening proceeds.
        try {
            resourceStream.close();
            resourceStream = null;
        } catch (Exception ignored) {}
        System.gc();
    }

    public void loadStageImages(int stageId) {
        // A non-null mboxImg means the start-screen images are still held, so they are dropped
        // before any stage images are loaded.
        if (mboxImg != null) releaseImages();

        if (stageId == 1) {
            aboutImage = loadImage2("/logo.png");
            byte s = 1, e = 13;
            for (byte i = s; i <= e; i++)
                frontImgs[i] = loadImage2("/front/" + i + ".png");
            frontImgs[22] = loadImage2("/front/22.png");
            frontImgs[23] = loadImage2("/front/23.png");
            e = 10;
            for (byte i = s; i <= e; i++)
                iconImgs[i] = loadImage2("/" + i + ".png");
        } else if (stageId == 10) {
            byte s = 0, e = 3;
            for (byte i = s; i <= e; i++)
                dragonImgs[i] = loadImage2("/dragon" + (i + 1) + ".png");
            s = 17; e = 21;
            for (byte i = s; i <= e; i++)
                frontImgs[i] = loadImage2("/front/" + i + ".png");
        } else if (stageId == 18) {
            iconImage = loadImage2("/npcmagic.png");
            fengAttack12Img = loadImage2("/fengAttack12.png");
            fengAttack34Img = loadImage2("/fengAttack34.png");
            grassImg = loadImage2("/grass.png");
            blockImage = loadImage2("/floor.png");
            arrowImg = loadImage2("/arraw.png");
        } else if (stageId == 30) {
            image2.loadTiles();
        } else if (stageId == 40) {
            fontImage = loadImage2("/number.png");
            imgShadow = loadImage2("/shadow.png");
            weaponImage = loadImage2("/wdaoguang.png");
            eastDaoguangImg = loadImage2("/hdaoguang.png");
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

    public void scrollUp() {
        if (pageIndex > 0) pageIndex--;
    }

    public void scrollDown() {
        pageIndex++;
    }

    public void paintPage(Graphics g, int startX, int startY) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        String msg = "";
        // scrollDown has no upper bound, so the page index is pulled back here when it runs past
        // the text. For example, lineTotal 15 with 7 lines per page turns page 3 into page 2.
        if (pageIndex * linesPerPage > lineTotal) pageIndex = (byte)(lineTotal / linesPerPage);
        // lineTotal is the index of the last line rather than a count, so the bound is inclusive.
        for (int i = pageIndex * linesPerPage;
             i < (pageIndex + 1) * linesPerPage &&
                     i <= lineTotal; i++) {
            // Anchor 20 is TOP|LEFT, and each line advances by the font height plus one pixel of
            // spacing.
            g.drawString(
                    labels[i], startX,
                    startY + (i - pageIndex * linesPerPage) * (fontHeight + 1),
                    20);
        }
    }

    /**
     * This fills labels with wrapped lines and reuses spawnTimer as the character index. labels
     * holds 70 lines, so the text must wrap into at most 70 lines.
     */
    public void wrapText(String text, int maxWidth) {
        linesPerPage = 7;
        for (int i = 0; i < labels.length; i++) labels[i] = "";
        spawnTimer = 0;
        lineTotal = 0;
        while (spawnTimer < text.length()) {
            if (text.charAt(spawnTimer) == '\n') {
                lineTotal++;
            } else {
                labels[lineTotal] += text.charAt(spawnTimer);
                // The character is appended before the width is checked, so the character that
                // overflows stays on the line that is ending. The 10-pixel margin leaves room for
                // it.
                if (font.stringWidth(labels[lineTotal]) > maxWidth - 10) {
                    lineTotal++;
                    // A newline that immediately follows a width wrap is consumed, so no empty
                    // line is produced.
                    if (spawnTimer + 1 < text.length() && text.charAt(spawnTimer + 1) == '\n') spawnTimer++;
                }
            }
            spawnTimer++;
        }
        pageIndex = 0;
        // This is rounding up on lineTotal. For example, 14 gives 2 pages and 15 gives 3.
        if (lineTotal % linesPerPage != 0) {
            pageCount = (byte)(lineTotal / linesPerPage + 1);
        } else {
            pageCount = (byte)(lineTotal / linesPerPage);
        }
    }

    void paintLoading(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        if (overlayMode == 3) {
            // Overlay 3 draws 22 columns 8 pixels apart (176 / 8), each transitionOffset pixels
            // wide. The screen is fully black once the offset reaches 8. Overlay 1 draws the
            // inverse, 8 minus the offset, so the strips shrink away.
            for (int i = 0; i < screenWidth / 8; i++)
                g.fillRect(i * 8, 0, transitionOffset, screenHeight);
        } else if (overlayMode == 2) {
            g.fillRect(0, 0, screenWidth, screenHeight);
            String loadTxt = "载入中";
            drawOutlinedText(g, loadTxt,
                             (screenWidth - font.stringWidth(loadTxt)) / 2,
                             (screenHeight - 15) / 2, 0x96ff, 0xe7e7e7);
        } else if (overlayMode == 1) {
            for (int i = 0; i < screenWidth / 8; i++)
                g.fillRect(i * 8, 0, 8 - transitionOffset, screenHeight);
        }
    }

    public void drawOutlinedText(Graphics g, String text, int x, int y,
                                 int outlineColor, int fillColor) {
        // An x of 999 is a sentinel that centres the text horizontally on the screen.
        if (x == 999) x = (screenWidth - font.stringWidth(text)) / 2;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(outlineColor);
        // Four copies offset by one pixel form the outline, and the fill colour is drawn last on
        // top of them.
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(fillColor);
        g.drawString(text, x, y, 20);
    }

    public void drawText(Graphics g, String text, int x, int y) {
        drawOutlinedText(g, text, x, y, 0, 0xffffff);
    }

    public void resetKeys() {
        failed = false;
        isOver = false;
        isPaused = false;
    }

    public void updateMap() {
        if (stage == 1) {
            // Pixel positions map to tiles by dividing by 18, the tile size. The +8/+12 offsets
            // probe a point inside the player sprite rather than its corner. For example, playerX2
            // 270 and playerY2 234 probe column 15, row 13.
            if (collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 42) {
                if (difficulty == 1 && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 42) {
                    // When the flag check fails, a scene is started instead of a warp. The early
                    // return also skips setting the area name below.
                    if (flags[2] <= 90) {
                        difficulty = 2;
                        actionMode = 0;
                        gameFlow.phase = 2;
                        dead = true;
                        actionState = 1;
                        gameFlow.loadScene(gameFlow.phase);
                        gameFlow.resetDialog();
                        return;
                    }
                    // A warp always follows the same order. It queues state 1, starts overlay 3
                    // (the closing strips in paintLoading), leaves battle, places the player in
                    // the target stage's pixel coordinates, and then switches the stage number.
                    pendingState = 1;
                    overlayMode = 3;
                    inBattle = false;
                    playerX2 = 270;
                    playerY2 = 234;
                    stage = 2;
                }
            } else if (difficulty == 2 && collisionLayer[playerY2 / 18][(playerX2 + 8) / 18] == 46) {
                if (flags[3] != 92) {
                    difficulty = 1;
                    actionMode = 0;
                    gameFlow.phase = 4;
                    dead = false;
                    actionState = 1;
                    gameFlow.loadScene(gameFlow.phase);
                    gameFlow.resetDialog();
                    return;
                }
                flagState = false;
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 18;
                playerY2 = 0;
                stage = 6;
            }
        } else if (stage == 2) {
            if (collisionLayer[playerY2 / 18][(playerX2 + 8) / 18] == 41) {
                if (difficulty == 2) {
                    pendingState = 1;
                    overlayMode = 3;
                    inBattle = false;
                    playerX2 = 450;
                    playerY2 = 0;
                    stage = 1;
                }
            } else if (collisionLayer[(playerY2 + 8) / 18][(playerX2 + 12) / 18] == 43 && difficulty == 3
                    && collisionLayer[(playerY2 + 8) / 18][(playerX2 + 12) / 18] == 43) {
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 342;
                playerY2 = 162;
                stage = 3;
            }
        } else if (stage == 3) {
            if (collisionLayer[(playerY2 + 8) / 18][(playerX2 + 12) / 18] == 44) {
                if (difficulty == 3 && collisionLayer[(playerY2 + 8) / 18][(playerX2 + 12) / 18] == 44) {
                    if (flags[3] == 0) {
                        difficulty = 4;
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
            } else if (collisionLayer[(playerY2 + 8) / 18][playerX2 / 18] == 42 && difficulty == 4) {
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 0;
                playerY2 = 90;
                stage = 2;
            }
        } else if (stage == 4) {
            if (collisionLayer[playerY2 / 18][(playerX2 + 8) / 18] == 45) {
                if (difficulty == 2) {
                    pendingState = 1;
                    overlayMode = 3;
                    inBattle = false;
                    playerX2 = 36;
                    playerY2 = 0;
                    stage = 5;
                }
            } else if (collisionLayer[(playerY2 + 8) / 18][playerX2 / 18] == 43 && difficulty == 4) {
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 0;
                playerY2 = 216;
                stage = 3;
            }
        } else if (stage == 5) {
            if (collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 44 && difficulty == 1
                    && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 44) {
                pendingState = 1;
                overlayMode = 3;
                inBattle = false;
                playerX2 = 90;
                playerY2 = 270;
                stage = 4;
            }
        } else if (stage == 6) {
            if (collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 41) {
                if (difficulty == 1 && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 41) {
                    if (flagState) {
                        difficulty = 2;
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
            } else if (collisionLayer[playerY2 / 18][(playerX2 + 8) / 18] == 47 && difficulty == 2) {
                if (flagState) {
                    difficulty = 1;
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
        } else if (stage == 7 && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 46 && difficulty == 1
                && collisionLayer[(playerY2 + 12) / 18][(playerX2 + 8) / 18] == 46) {
            pendingState = 1;
            overlayMode = 3;
            inBattle = false;
            playerX2 = 162;
            playerY2 = 342;
            stage = 6;
        }
        // The area name is refreshed on every call outside battle, not only after a warp. Each
        // warp clears inBattle, so a new stage's name shows right away.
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
}
