import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Canvas holding one map's tile layers, enemies, player state and save slots; tile indices become
 * pixels by multiplying by 18.
 */
public class GameCanvas extends Canvas {
    byte[] buffer = new byte[10240];

    Random random = new Random();

    byte saveSlot = 0;

    byte menuState = 0;

    byte enemyCount = 0;

    byte maxObjects = 20;

    short[] enemyX = new short[maxObjects];

    short[] enemyY = new short[maxObjects];

    byte[] enemyType = new byte[maxObjects];

    byte[] enemyState = new byte[maxObjects];

    byte[] enemyDir = new byte[maxObjects];

    short[] enemyHealth = new short[maxObjects];

    byte[] enemyTimer = new byte[maxObjects];

    byte score17 = 80;

    short maxGold = 1000;

    byte score19 = 120;

    short expCap = 200;

    short maxExp = 300;

    byte damageType18 = 10;

    byte cellSize = 16;

    byte mode2 = 0;

    byte[] flags = new byte[50];

    boolean flagState = false;

    private int resourcePos;

    public byte rowCount = 12;

    public byte colCount = 12;

    DataInputStream mapReader;

    static int cameraX;

    static int cameraY;

    byte actionState = 0;

    byte collectCount;

    byte phase = 0;

    short[] startX = new short[2];

    short[] startY = new short[2];

    protected byte[][] baseMap;

    public byte[][] frontMap;

    public byte[][] collisionLayer;

    public Rect[] enemies = new Rect[40];

    public byte activeEnemies = 0;

    byte[] extraBytes;

    public int playerX2;

    public int playerY2;

    public short health = 100;

    public short mana = 50;

    int coins = 0;

    boolean mapReady1 = true;

    static String statusText = "";

    int gold = 100;

    public byte actionMode = 0;

    public byte difficulty = 2;

    byte level = 1;

    byte equipA = 0;

    byte equipB = 0;

    byte equipC = 0;

    byte cursorIndex;

    Item[] itemTypes = new Item[itemTypeCount + 1];

    byte dirIndex = 0;

    byte cursor = 0;

    byte stage = 1;

    int frameCount = 0;

    protected boolean paused = false;

    /**
     * Restores what saveGame wrote to the current slot and returns false when the store is empty
     * or any read fails. Fields assigned before a failure keep their new values.
     */
    public boolean loadGame() {
        try {
            RecordStore recordStore;
            if (saveSlot == 0) {
                recordStore = RecordStore.openRecordStore("file0", true);
            } else if (saveSlot == 1) {
                recordStore = RecordStore.openRecordStore("file1", true);
            } else {
                recordStore = RecordStore.openRecordStore("file2", true);
            }
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(
                    null, null, true);
            // The enumeration is walked from its end, so the last record in order is loaded; an
            // empty store returns false before any field changes.
            if (!recordEnumeration.hasPreviousElement())
                return false;
            int i = recordEnumeration.previousRecordId();
            ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(
                    recordStore.getRecord(i));
            DataInputStream dataInput = new DataInputStream(byteArrayInput);
            dataInput.reset();
            // Reads must keep exactly the order and widths that saveGame writes; a change on one
            // side must be mirrored on the other, or existing saves stop loading correctly.
            stage = (byte) dataInput.read();
            level = (byte) dataInput.read();
            playerX2 = dataInput.readShort();
            playerY2 = dataInput.readShort();
            health = dataInput.readShort();
            mana = dataInput.readShort();
            coins = dataInput.readInt();
            gold = dataInput.readInt();
            equipA = (byte) dataInput.read();
            equipB = (byte) dataInput.read();
            equipC = (byte) dataInput.read();
            cursorIndex = (byte) dataInput.read();
            difficulty = (byte) dataInput.read();
            // Fills extraBytes to its current length, so the array must have the same length as
            // when the record was written.
            dataInput.read(extraBytes);
            actionState = 0;
            // Each saved enemy takes 9 bytes: two position shorts, three bytes, then a health
            // short. A count above 20 overruns the enemy arrays and the load returns false.
            enemyCount = (byte) dataInput.read();
            for (i = 0; i < enemyCount; i++) {
                enemyX[i] = dataInput.readShort();
                enemyY[i] = dataInput.readShort();
                enemyType[i] = (byte) dataInput.read();
                enemyDir[i] = (byte) dataInput.read();
                enemyState[i] = (byte) dataInput.read();
                enemyHealth[i] = dataInput.readShort();
            }
            // Item counts use indices 1 to 18; index 0 is neither saved nor restored.
            for (byte b = 1; b <= 18; b++)
                itemTypes[b].count = (byte) dataInput.read();
            refreshItems();
            flagState = dataInput.readBoolean();
            phase = (byte) dataInput.read();
            for (byte b1 = 0; b1 < 2; b1++) {
                startX[b1] = dataInput.readShort();
                startY[b1] = dataInput.readShort();
            }
            dataInput.read(flags);
            mapReady1 = true;
            dataInput = null;
            byteArrayInput = null;
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
            recordStore = null;
            recordEnumeration = null;
            updateCamera();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Serialises state to the current slot; any slot other than 0 or 1 uses "file2". Every
     * exception is swallowed, so a failed save leaves the earlier record as it was.
     */
    public void saveGame() {
        if (frameCount % 3 == 0)
        	System.out.println("gamemap before store: " + stage);
        try {
            ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutput);
            dataOutputStream.write(stage);
            dataOutputStream.write(level);
            // writeShort keeps only the low 16 bits, so positions outside -32768..32767 come back
            // changed.
            dataOutputStream.writeShort(playerX2);
            dataOutputStream.writeShort(playerY2);
            dataOutputStream.writeShort(health);
            dataOutputStream.writeShort(mana);
            dataOutputStream.writeInt(coins);
            dataOutputStream.writeInt(gold);
            dataOutputStream.write(equipA);
            dataOutputStream.write(equipB);
            dataOutputStream.write(equipC);
            dataOutputStream.write(cursorIndex);
            dataOutputStream.write(difficulty);
            dataOutputStream.write(extraBytes);
            dataOutputStream.write(enemyCount);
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
            dataOutputStream.writeBoolean(flagState);
            dataOutputStream.write(phase);
            for (byte b1 = 0; b1 < 2; b1++) {
                dataOutputStream.writeShort(startX[b1]);
                dataOutputStream.writeShort(startY[b1]);
            }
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
                // Overwrites the first record when one exists, so each slot keeps a single record;
                // addRecord runs only for an empty store.
                if (recordEnumeration.hasNextElement())
                    recordStore.setRecord(recordEnumeration.nextRecordId(),
                            bArray, 0, bArray.length);
                else
                    recordStore.addRecord(bArray, 0, bArray.length);
                recordEnumeration.destroy();
                recordStore.closeRecordStore();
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
      * Loads "/map<n>.map" and builds collision boxes, enemies and start points from it.
      * Direction, state and timer are reset for all 20 enemy slots first.
      */
     public void loadMap(byte map) {
        System.out.println("readmap " + map);
        // Depends on the current stage, not on the map argument.
        if (stage == 6) {
          damageType18 = 30;
        } else {
          damageType18 = 10;
        } 
        baseMap = (byte[][])null;
        frontMap = (byte[][])null;
        collisionLayer = (byte[][])null;
        mapReader = null;
        phase = 0;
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
          rowCount = mapInfo[0];
          colCount = mapInfo[3];
          mapInfo = null;
          baseMap = new byte[rowCount][colCount];
          frontMap = new byte[rowCount][colCount];
          collisionLayer = new byte[rowCount][colCount];
          // Each layer is stored row by row, colCount bytes per row, in the order base, front,
          // collision.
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
        activeEnemies = 0;
        for (byte b3 = 0; b3 < activeEnemies; b3 = (byte)(b3 + 1))
          enemies[activeEnemies] = null; 
        System.gc();
        // Cells marked 127 in the collision layer become blocking rectangles.
        for (byte b4 = 0; b4 < rowCount; b4 = (byte)(b4 + 1)) {
          for (byte b5 = 0; b5 < colCount; b5 = (byte)(b5 + 1)) {
            // At most 40 blocking cells fit in enemies; more throw past the array end. Example:
            // the cell at row 2, column 5 gives Rect(90, 41, 18, 14).
            if (collisionLayer[b4][b5] == Byte.MAX_VALUE) {
              (enemies)
                [activeEnemies] = new Rect((short)(b5 * 18), (short)(b4 * 18 + 5), 18, 
                  14);
              activeEnemies = (byte)(activeEnemies + 1);
            } 
          } 
        } 
        System.out.println("colliCount: " + activeEnemies);
        enemyCount = 0;
        phase = 0;
        collectCount = 0;
        actionMode = 0;
        // Front-layer markers 17-21 spawn enemies, 30 marks a start point; markers are then cleared.
        for (byte b6 = 0; b6 < rowCount; b6 = (byte)(b6 + 1)) {
          for (byte b7 = 0; b7 < colCount; b7 = (byte)(b7 + 1)) {
            // A map may hold at most 20 enemy markers and two start markers, the array sizes.
            // Example: a marker at row 3, column 4 is placed at x 72, y 54.
            if (frontMap[b6][b7] == 17) {
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 17;
              // Starting health per type comes from the fields above, initially 80, 1000, 120, 200
              // and 300 for types 17 to 21.
              enemyHealth[enemyCount] = (short)score17;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 18) {
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 18;
              enemyHealth[enemyCount] = maxGold;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 19) {
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 19;
              enemyHealth[enemyCount] = (short)score19;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 20) {
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 20;
              enemyHealth[enemyCount] = expCap;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 21) {
              enemyX[enemyCount] = (short)(b7 * 18);
              enemyY[enemyCount] = (short)(b6 * 18);
              enemyType[enemyCount] = 21;
              enemyHealth[enemyCount] = maxExp;
              enemyCount = (byte)(enemyCount + 1);
              frontMap[b6][b7] = 0;
              continue;
            } 
            if (frontMap[b6][b7] == 30) {
              startX[phase] = (short)(b7 * 18);
              startY[phase] = (short)(b6 * 18);
              phase = (byte)(phase + 1);
              frontMap[b6][b7] = 0;
            } 
          } 
        } 
      }

    /**
     * Draws the enemies whose tile row is row and who stand above the player, so they appear
     * behind it; paintRowAfter draws the rest of that row afterwards. Enemies in state 3 are never
     * drawn.
     */
    public void paintRowBefore(Graphics graphics, int row) {
        graphics.setClip(0, 0, 176, 208);
        for (int i = 0; i < enemyCount; i++) {
            // Culls to 18 px beyond the left and top edges and up to 208 and 228 px from the
            // camera; the row is enemyY / 18, so enemyY 40 belongs to row 2.
            if (enemyX[i] - cameraX >= -18 && enemyX[i] - cameraX <= 208
                    && enemyY[i] - cameraY >= -18 && enemyY[i] - cameraY <= 228 && enemyY[i] / 18 == row
                    && enemyY[i] < playerY2 && enemyState[i] != 3)
                drawSprite(graphics, i);
        }
    }

    /**
     * Counterpart for enemies at or below the player's y; unlike paintRowBefore it does no screen
     * culling.
     */
    public void paintRowAfter(Graphics graphics, int row) {
        graphics.setClip(0, 0, 176, 208);
        for (int i = 0; i < enemyCount; i++) {
            if (enemyY[i] / 18 == row && enemyY[i] >= playerY2 && enemyState[i] != 3)
                drawSprite(graphics, i);
        }
    }

}
