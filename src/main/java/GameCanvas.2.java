import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas
{
  byte[] menuBuffer = new byte[10240];
  short screenWidth = 176;
  short screenHeight = 204;

  // 1 where the matching save slot holds a record
  byte[] rgbBuffer = new byte[3];

  protected byte menuState = 0;
  protected byte previousState = -1;
  protected byte curScreen = 0;

  AppManager app;
  ImageUtil collider;
  byte subState = 0;
  boolean hasDrop = false;
  byte selectedItem = 0;
  byte retryCount = 0;
  private short[] shortTable;

  Image logoImage;
  Image mboxImg;
  Image cursorImage;
  Image panelImage;
  Image footerImage;
  Image aboutImage;
  Image iconImage;
  byte actionState = 0;

  /**
   * Twelve ascending thresholds; the last is just under the short maximum of 32767.
   */
  short[] expThresholds = { 0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000, 32760 };

  static String statusText = "";

  // "Held" flags are cleared on key release, "Pressed" flags by clearInput()
  byte leftHeld = 0;
  byte rightHeld = 0;
  byte upHeld = 0;
  byte downHeld = 0;
  byte fireHeld = 0;
  byte key0Held = 0;
  byte key7Held = 0;
  byte key9Held = 0;
  byte upPressed = 0;
  byte downPressed = 0;
  byte leftPressed = 0;
  byte rightPressed = 0;
  byte confirmKey = 0;
  byte confirmPressed = 0;
  byte cancelPressed = 0;
  byte key0Pressed = 0;
  byte key3Pressed = 0;
  byte key1Pressed = 1;
  byte key9Pressed = 0;
  byte key7Pressed = 0;
  byte key1Held = 0;
  byte key3Held = 0;
  byte otherPressed = 0;
  byte starPressed = 0;
  byte[] saveLevels = new byte[3];
  byte animFrame = 0;
  protected boolean failed = false;
  protected boolean isRunning = false;
  protected boolean visible = true;
  protected boolean isPaused = false;
  protected boolean inBattle = false;
  /**
   * Monospace face, bold style, small size. fontHeight is taken once from this font.
   */
  Font font = Font.getFont(32, 1, 8);
  byte fontHeight = (byte)font.getHeight();
  boolean profileVisible = false;

  public void paint(Graphics paramGraphics)
  {
    // State 99 hands the whole frame to the app and skips the font, clip and clear below.
    // showNotify, hideNotify and pauseGame likewise leave the music alone in this state.
    if (actionState == 99) {
        app.paint(paramGraphics);
        return;
    }
    paramGraphics.setFont(font);
    // Screen 3 is painted over the previous frame without a white clear.
    if (curScreen != 3) {
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    if ((curScreen != 2) && (curScreen != 3)) {
      int i2;

      if (menuState == -3) {
        // The top 55 rows of the logo show only after frame 10.
        paramGraphics.setClip(0, (screenHeight - logoImage.getHeight()) / 2, screenWidth, 55);
        if (animFrame > 10) {
          // Anchor 20 is TOP | LEFT, so coordinates give the image's top-left corner.
          paramGraphics.drawImage(this.logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 20);
        }

        // The lower 40 rows are wiped in from the left, 10 pixels wider each frame.
        paramGraphics.setClip((screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 + 55, animFrame * 10, 40);
        paramGraphics.drawImage(this.logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 20);
      } else if (menuState == -2) {
        paramGraphics.drawImage(this.mboxImg, (screenWidth - this.mboxImg.getWidth()) / 2, (screenHeight - this.mboxImg.getHeight()) / 2, 20);
      } else if (menuState == -1) {
        paramGraphics.setColor(14474460);
        paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
        paramGraphics.setColor(0);
        paramGraphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        paramGraphics.drawImage(this.footerImage, (screenWidth - footerImage.getWidth()) / 2, screenHeight - 20, 20);
        i2 = 0;
        // The panel slides down by 14 pixels a frame, from -22 at frame 0 to 34 at frame 4, then
        // rests at 31.
        if (animFrame < 5)
          i2 = 34 - (4 - animFrame) * 14;
        else {
          i2 = 31;
        }
        paramGraphics.drawImage(this.panelImage, (screenWidth - panelImage.getWidth()) / 2, i2, 20);

        // The cursor image is a sheet of 8 by 9 cells; the clip shows one cell, and shifting the
        // draw origin picks which cell shows through.
        int i3 = (screenWidth - panelImage.getWidth()) / 2 + 54;
        int i4 = 34;
        if (animFrame == 6) {
          paramGraphics.setClip(i3, i4, 8, 9);
          paramGraphics.drawImage(this.cursorImage, i3, i4, 20);
        } else if (animFrame == 7) {
          paramGraphics.setClip(i3, i4, 8, 9);
          paramGraphics.drawImage(this.cursorImage, i3 - 8, i4, 20);
        } else if (animFrame == 8) {
          paramGraphics.setClip(i3, i4, 8, 9);
          paramGraphics.drawImage(this.cursorImage, i3, i4 - 9, 20);
        } else if (animFrame == 9) {
          // This frame uses an 11-pixel-tall window starting one pixel higher.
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
      else if (menuState == 0) {
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
        String str1 = "载入中";
        int i1 = (screenWidth - font.stringWidth(str1)) / 2;
        i2 = (screenHeight - 15) / 2;
        this.drawOutlinedText(paramGraphics, str1, i1, i2, 38655, 15198183);

        // The bar fills in proportion to animFrame up to frame 48: frame 24 gives 50 percent, a
        // 45-pixel fill out of 90. After frame 48 nothing is drawn.
        int totalLen = 90;
        if (animFrame <= 48) {
          int i9 = animFrame * 100 / 48;
          int fillLen = totalLen * i9 / 100;
          // The four rounded layers around the fill grow by one pixel each side, nesting the bar
          // inside a frame.
          Rect localRect = new Rect(i1 - 23, i2 + 40, fillLen, 2);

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
      } else if (menuState == 3) {
        drawBackground(paramGraphics);
        paramGraphics.drawImage(this.aboutImage, 22, 24, 20);

        // drawMenu paints only inside this 16 by 16 box.
        paramGraphics.setClip(110, 59, 16, 16);
        drawMenu(paramGraphics, 133, 108);

      }
      else if ((menuState == 8) || (menuState == 9)) {
        drawBackground(paramGraphics);
        paramGraphics.setColor(16777215);
        if (curScreen == 0) {
            this.paintPage(paramGraphics, 16, 30);
        }
        if (menuState == 8) {
          this.drawOutlinedText(paramGraphics, "游戏帮助", (screenWidth - font.stringWidth("游戏帮助")) / 2, 6, 0, 16251862);
        } else {
          this.drawOutlinedText(paramGraphics, "关于我们", (screenWidth - font.stringWidth("关于我们")) / 2, 6, 0, 16251862);
        }

        // The label sits fontHeight plus 4 pixels above the bottom of the 204-pixel screen.
        this.drawOutlinedText(paramGraphics, "返回", 16, 204 - this.fontHeight - 4, 0, 16251862);
      } else if (menuState == 11) {
        drawBackground(paramGraphics);
        this.drawOutlinedText(paramGraphics, "声音设置", (screenWidth - font.stringWidth("声音设置")) / 2, 6, 0, 16251862);

        // retryCount 0 highlights the first option box; any other value highlights the second.
        if (retryCount == 0) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect(47, 58, 22, 22);
          this.collider.drawString(paramGraphics, "开", 49, 60, 11021071);

          this.collider.drawString(paramGraphics, "关", 119, 127, 9538681);
        } else {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect(117, 125, 22, 22);
          this.collider.drawString(paramGraphics, "开", 49, 60, 9538681);

          this.collider.drawString(paramGraphics, "关", 119, 127, 11021071);
        }

        this.drawOutlinedText(paramGraphics, "返回", 16, 204 - this.fontHeight - 4, 0, 16251862);
        // The right label mirrors the left one's 16-pixel inset from the edge.
        this.drawOutlinedText(paramGraphics, "确定", 176 - font.stringWidth("返回") - 16, 204 - this.fontHeight - 4, 0, 16251862);
      } else if (menuState == 7) {
        drawBackground(paramGraphics);
        this.drawOutlinedText(paramGraphics, "保存进度", (screenWidth - font.stringWidth("保存进度")) / 2, 8, 0, 16251862);

        if (selectedItem == 0) {
          paramGraphics.setColor(16185608);
          // Highlight width is half the free space beside a reference string plus 40, centred. A
          // 60-pixel string gives width 98 at x 39.
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 58, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.collider.drawString(paramGraphics, "游戏进度一", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 60, 11021071);
        } else {
          this.collider.drawString(paramGraphics, "游戏进度一", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 60, 9538681);
        }

        if (selectedItem == 1) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 83, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.collider.drawString(paramGraphics, "游戏进度二", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 85, 11021071);
        } else {
          this.collider.drawString(paramGraphics, "游戏进度二", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 85, 9538681);
        }

        if (selectedItem == 2) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 108, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.collider.drawString(paramGraphics, "游戏进度三", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 110, 11021071);
        } else {
          this.collider.drawString(paramGraphics, "游戏进度三", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 110, 9538681);
        }

        this.drawOutlinedText(paramGraphics, "返回", 16, 204 - this.fontHeight - 4, 0, 16251862);
        // The right soft label appears only in battle, and its text depends on whether the
        // selected slot already holds a record. rgbBuffer is indexed by selectedItem, which must
        // stay within 0 to 2.
        if (inBattle)
          if (rgbBuffer[selectedItem] == 1)
            this.drawOutlinedText(paramGraphics, "覆盖", 176 - font.stringWidth("返回") - 16, 204 - this.fontHeight - 4, 0, 16251862);
          else
            this.drawOutlinedText(paramGraphics, "确定", 176 - font.stringWidth("返回") - 16, 204 - this.fontHeight - 4, 0, 16251862);
      }
      else if (menuState == 10) {
        drawBackground(paramGraphics);
        this.drawOutlinedText(paramGraphics, "读取进度", (screenWidth - font.stringWidth("读取进度")) / 2, 8, 0, 16251862);

        if (selectedItem == 0) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 58, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.collider.drawString(paramGraphics, "游戏进度一", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 60, 11021071);
        } else {
          this.collider.drawString(paramGraphics, "游戏进度一", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 60, 9538681);
        }

        if (selectedItem == 1) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 83, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.collider.drawString(paramGraphics, "游戏进度二", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 85, 11021071);
        } else {
          this.collider.drawString(paramGraphics, "游戏进度二", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 85, 9538681);
        }

        if (selectedItem == 2) {
          paramGraphics.setColor(16185608);
          paramGraphics.fillRect((screenWidth - ((screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40)) / 2, 108, (screenWidth - font.stringWidth("游戏暂停中")) / 2 + 40, 22);
          this.collider.drawString(paramGraphics, "游戏进度三", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 110, 11021071);
        } else {
          this.collider.drawString(paramGraphics, "游戏进度三", (screenWidth - font.stringWidth("游戏暂停中")) / 2, 110, 9538681);
        }

        this.drawOutlinedText(paramGraphics, "返回", 16, 204 - this.fontHeight - 4, 0, 16251862);
        // Loading offers the confirm label only for a slot that holds a record.
        if (rgbBuffer[selectedItem] == 1) {
          this.drawOutlinedText(paramGraphics, "确定", 176 - font.stringWidth("返回") - 16, 204 - this.fontHeight - 4, 0, 16251862);
        }

      }
      else if (menuState == 1) {
        if ((this.actionState != 1) && (this.actionState != 3)) {
          // The camera is not moved while actionState is 1 or 3.
          updateCamera();
        }
        // A failed map draw is logged so the status bar and overlays still paint.
        try {
          drawMap(paramGraphics);
        } catch (Exception localException) {
          localException.printStackTrace();
        }
        // Later calls draw on top, so the view, drop and failure text cover the map and status
        // bar.
        drawStatusBar(paramGraphics, (short)0, (short)102);
        this.paintOverlay(paramGraphics);
        if (this.actionState == 1) {
          drawFieldView(paramGraphics);
        }
        else if (this.actionState == 2) {
          drawItemView(paramGraphics);
        }
        else if ((this.actionState == 4) || (this.actionState == 5)) {
          drawShopMenu(paramGraphics);
        }
        if (this.hasDrop) {
          drawDrop(paramGraphics);
        }
        if (this.failed) {
          // Earlier calls may have narrowed the clip; the failure text needs the full screen.
          paramGraphics.setClip(0, 0, screenWidth, screenHeight);
          this.drawOutlinedText(paramGraphics, "游戏失败", (screenWidth - font.stringWidth("游戏失败")) / 2, (screenHeight - 15) / 2, 0, 16251862);
        }

      }
    }

    // Any screen other than 0 gets the loading layer drawn over what is already painted.
    if (curScreen != 0) {
      paintLoading(paramGraphics);
    }

    if (isPaused) {
      // The full-screen clip lets the pause text show over any clip left by the screen beneath.
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      this.drawOutlinedText(paramGraphics, "游戏暂停！", (screenWidth - font.stringWidth("游戏暂停！")) / 2, (screenHeight - 15) / 2 - 20, 38655, 15198183);

      this.drawOutlinedText(paramGraphics, "按左软键继续！", (screenWidth - font.stringWidth("按右软键继续！")) / 2, (screenHeight - 15) / 2, 38655, 15198183);
    }

    if (profileVisible)
      return;
  }

  public void keyPressed(int paramInt)
  {
    // These codes return before the game-action mapping, so they never set any direction flag.
    if ((paramInt == 21) || (paramInt == -21)) {
      cancelPressed = 1;
      return;
    }if ((paramInt == 20) || (paramInt == -20)) {
      confirmPressed = 1;
      fireHeld = 1;
      return;
    }

    if ((paramInt == 22) || (paramInt == -22)) {
      confirmKey = 1;
      return;
    }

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
    case 8:
      fireHeld = 1;
      confirmPressed = 1;
    case 3:
    case 4:
    case 7:
    }

    // Negative codes stop here, so only positive codes reach the number-key switch. 48 to 57 are
    // the digit keys and 42 is the star key.
    if (paramInt <= 0) {
      return;
    }
    switch (paramInt)
    {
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
    case 42:
      starPressed = 1;
    case 50:
    case 52:
    case 53:
    case 54:
    case 56:
    }
  }

  public void keyReleased(int paramInt)
  {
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
    switch (paramInt)
    {
    // Releasing 1 also clears the up and left held flags, and releasing 3 clears up and right,
    // though pressing them sets neither.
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
   * Pressed flags stay set until this call, so each press is seen once per clear.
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
    this.otherPressed = 0;
    this.starPressed = 0;
  }

  /**
   * All flags are cleared on showing, so a key released while hidden does not stay held.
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
      if(this.actionState==99){
        return;
      }
      this.app.music.control(0);

  }

  public void hideNotify()
  {
      if(this.actionState==99){
        return;
      }
      this.app.music.control(2);
      this.app.music.control(3);
      // Pausing is skipped while menuState is 0 or another screen is up.
      if ((this.menuState != 0) && (this.curScreen == 0))
          this.pauseGame();
  }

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
      for (i = 0; i < 3; i++) {
        // Opening with create set to true makes an empty store for any missing slot, so a
        // never-used slot reads as having no record rather than throwing.
        store = RecordStore.openRecordStore("file" + i, true);
        enumeration = store.enumerateRecords(null, null, true);
        // A fresh enumeration stands before the first element, so a previous element exists only
        // when the store holds a record. With no comparator the order is undefined, so which
        // record is read from a store holding several is not fixed.
        if (enumeration.hasPreviousElement()) {
          rgbBuffer[i] = 1;
          int recordId = enumeration.previousRecordId();
          arrayInputStream = new ByteArrayInputStream(store.getRecord(recordId));
          inputStream = new DataInputStream(arrayInputStream);
          inputStream.reset();
          // read() returns -1 on an empty record, which the cast stores as -1.
          saveLevels[i] = (byte)inputStream.read();
          arrayInputStream = null;
          inputStream = null;
          enumeration.destroy();
          store.closeRecordStore();
          store = null;
          enumeration = null;
        } else {
          rgbBuffer[i] = 0;
        }
      }
    } catch (Exception e) {
      return;
    }
    finally {
      System.gc();
    }
  }
}
