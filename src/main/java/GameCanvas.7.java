import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
	protected byte pendingState = -1; //游戏状态，为1时按关卡播放背景音乐
	GameThread app; //提供背景音乐播放器
	ImageUtil tools; //工具类实例（提供绘制、碰撞检测等工具方法）
	byte menuState = 0; //商店界面状态（1-选择买卖，2-物品列表）
	byte menuCursor = 0; //商店列表中的光标位置（1-4）
	byte attackTimer = 0; //商店子菜单（1-买东西，2-卖东西）
	byte enemyCount = 0; //当前关卡敌人总数
	short[] enemyX = new short[maxEnemies]; //敌人X坐标数组
	short[] enemyY = new short[maxEnemies]; //敌人Y坐标数组
	byte[] enemyState = new byte[maxEnemies]; //敌人状态数组（2、3、9时不会被击中）
	byte[] enemyDir = new byte[maxEnemies]; //敌人方向数组
	short[] enemyHealth = new short[maxEnemies]; //敌人生命值数组
	byte[] enemyTimer = new byte[maxEnemies]; //敌人计时器，被击中时清零
	byte cellSize = 16;
	boolean finished = false;
	byte mode2 = 0;
	byte[] flags = new byte[50]; //剧情标志数组
	boolean flagState = false;
	int spawnTimer = 0;
	Image[] playerImgs = new Image[4]; //按朝向（上下左右）排列的图片
	Image bulletImg; //子弹图片，按方向分帧
	static int cameraX; //摄像机X坐标
	static int cameraY; //摄像机Y坐标
	byte actionState = 0;
	byte collectCount;
	public Rect[] enemyRects = new Rect[40]; //地图中会挡住攻击的矩形区域
	public byte staticCount = 0; //enemyRects中的有效数量
	Vector bullets = new Vector(); //子弹容器
	boolean firing = false; //单发攻击是否在飞行中
	boolean paused2 = false; //子弹容器是否需要更新
	byte facing; //攻击朝向（1·2·3·4对应上下左右）
	short playerX; //攻击X坐标
	short playerY; //攻击Y坐标
	public int playerX2;
	public short health = 100; //玩家当前生命值
	public short mana = 50; //玩家当前法力值
	int score = 0; //玩家经验，达到scoreMilestones时升级
	byte baseDefense = 10;
	short[] scoreMilestones = {0, 300, 800, 1800, 3000, 4550, 7000, 10000, 13500, 18500, 24000,
			32760}; //各等级升级所需经验
	short[] levelRequirements = {0, 50, 62, 80, 98, 121, 145, 174, 205, 235, 268, 305, 350}; //各等级对应的法力值
	short baseAttack; //升级时恢复到的生命值
	public byte animFrame2 = 0;
	static String tip = "";
	int money = 100; //玩家当前金钱
	public byte actionMode = 0;
	public byte difficulty = 2; //方向（1·2·3·4对应上下左右）
	byte level = 1; //玩家等级，决定攻击伤害
	Vector items = new Vector(); //玩家当前持有的物品
	byte maxObjects = 18; //物品类型总数
	/**
	 * Indexed by type number starting at 1, so slot 0 is never used for a real type.
	 */
	Item[] itemTypes = new Item[maxObjects + 1]; //各物品类型，下标为类型编号
	byte[] shopItems; //商店可购买的物品类型编号
	byte listOffset = 0; //商店列表滚动偏移
	byte selectedItem2; //当前选中的物品类型编号
	byte upPressed = 0; //上方向键按下状态
	byte downPressed = 0; //下方向键按下状态
	byte confirmKey = 0; //确定键触发状态
	byte confirmPressed = 0; //确定键按下状态
	byte cancelPressed = 0; //取消键按下状态
	byte directionKey = 0;
	byte stage = 1; //当前场景，决定背景音乐和剧情
	/**
	 * Font constants: face 32 is proportional, style 1 is bold and size 8 is small.
	 */
	Font font = Font.getFont(32, 1, 8); //游戏UI字体
	byte fontHeight = (byte) font.getHeight(); //字体高度

	/**
	 * 检测飞行中的攻击是否击中敌人或障碍，击中敌人时按等级扣除其生命值
	 */
	public boolean checkHit() {
		if (facing == 1) {
			for (byte i = 0; i < enemyCount; i++) {
				// A cheap 54-pixel distance check on both axes runs before the exact overlap test.
				if (enemyState[i] == 3 || enemyState[i] == 2
						|| enemyState[i] == 9 ||
						Math.abs(playerX - enemyX[i]) > 54 ||
						Math.abs(playerY - enemyY[i]) > 54) {
					continue;
				}
				if (tools.rectsOverlap(playerX + 2, playerY + 11, 8, 1, enemyX[i] + 1,
						enemyY[i] + 10, 14, 8)) {
					// State 9 keeps this enemy out of the up/down and bullet hit tests until its
					// state changes elsewhere. Only the first enemy found is hit.
					enemyState[i] = 9;
					// Damage by level is 1–2 → 30, 3–6 → 60, 7–10 → 80 and 11–12 → 120. A level
					// outside 1–12 marks the hit but deals no damage.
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
		} else if (facing == 2) {
			for (byte i = 0; i < enemyCount; i++) {
				if (enemyState[i] == 3 || enemyState[i] == 2
						|| enemyState[i] == 9 ||
						Math.abs(playerX - enemyX[i]) > 54 ||
						Math.abs(playerY - enemyY[i]) > 54) {
					continue;
				}
				if (tools.rectsOverlap(playerX + 2, playerY + 20, 8, 1, enemyX[i] + 1,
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
		} else if (facing == 3) {
			for (byte i = 0; i < enemyCount; i++) {
				if (enemyState[i] == 3 || enemyState[i] == 2 ||
						Math.abs(playerX - enemyX[i]) > 54 ||
						Math.abs(playerY - enemyY[i]) > 54) {
					continue;
				}
				if (tools.rectsOverlap(playerX + 1, playerY + 7, 1, 1,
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
		} else if (facing == 4) {
			for (byte i = 0; i < enemyCount; i++) {
				if (enemyState[i] == 3 || enemyState[i] == 2 ||
						Math.abs(playerX - enemyX[i]) > 54 ||
						Math.abs(playerY - enemyY[i]) > 54) {
					continue;
				}
				if (tools.rectsOverlap(playerX + 22, playerY + 7, 1, 1,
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
		// Map rectangles are tested only when no enemy was hit, with a 30-pixel distance check
		// first.
		for (byte i = 0; i < staticCount; i++) {
			if (Math.abs(enemyRects[i].left - playerX) > 30 ||
					Math.abs(enemyRects[i].top - playerY) > 30) {
				continue;
			}
			// Up and down share one hit strip 8x1 at (x+2, y+11), so a downward attack checks
			// obstacles at the upward strip's offset.
			if (facing == 1 || facing == 2) {
				if (tools.rectsOverlap(playerX + 2, playerY + 11, 8, 1, enemyRects[i].left,
						enemyRects[i].top, enemyRects[i].width, enemyRects[i].height)) {
					firing = false;
					return true;
				}
			} else if (facing == 3) {
				if (tools.rectsOverlap(playerX + 1, playerY + 7, 1, 1,
						enemyRects[i].left, enemyRects[i].top, enemyRects[i].width, enemyRects[i].height)) {
					firing = false;
					return true;
				}
			} else if (facing == 4) {
				if (tools.rectsOverlap(playerX + 22, playerY + 7, 1, 1,
						enemyRects[i].left, enemyRects[i].top, enemyRects[i].width, enemyRects[i].height)) {
					firing = false;
					return true;
				}
			}

		}
		return false;
	}

	public void updateProjectile() {
		if (firing) {
			// The hit test runs before the move, so a target already overlapping the attack is hit
			// without it moving.
			if (checkHit()) {
				return;
			}
			// Leaves flight once it is more than 20 pixels past the left or top edge, or past 176
			// on x or 208 on y, measured from the camera.
			if (playerX - cameraX < -20 || playerX - cameraX > 176 ||
					playerY - cameraY < -20 || playerY - cameraY > 208) {
				firing = false;
				return;
			}
			if (facing == 1) {
				playerY -= 7;
			} else if (facing == 2) {
				playerY += 7;
			} else if (facing == 3) {
				playerX -= 7;
			} else if (facing == 4) {
				playerX += 7;
			}
		} else if (paused2) {
			updateBullets();
		}
	}

	public void updateBullets() {
		try {
			if (bullets.isEmpty()) {
				paused2 = false;
				return;
			}
			if (animFrame2 == 6 && actionMode == 8) {
				// elementAt(1) needs at least two bullets in the container. With fewer, the
				// exception is caught below and the rest of this tick is skipped.
				Projectile projectile = (Projectile) bullets.elementAt(1);
				if (difficulty == 1) {
					bullets.addElement(new Projectile(projectile.x - 17, projectile.y + 3, (byte) 1, true));
					bullets.addElement(new Projectile(projectile.x + 17, projectile.y + 3, (byte) 1, true));
				} else if (difficulty == 2) {
					bullets.addElement(new Projectile(projectile.x - 17, projectile.y - 7, (byte) 2, true));
					bullets.addElement(new Projectile(projectile.x + 17, projectile.y - 7, (byte) 2, true));
				} else if (difficulty == 3) {
					bullets.addElement(new Projectile(projectile.x + 5, projectile.y - 15, (byte) 3, true));
					bullets.addElement(new Projectile(projectile.x + 5, projectile.y + 13, (byte) 3, true));
				} else if (difficulty == 4) {
					bullets.addElement(new Projectile(projectile.x - 4, projectile.y - 15, (byte) 4, true));
					bullets.addElement(new Projectile(projectile.x - 4, projectile.y + 13, (byte) 4, true));
				}
			}
			// size() is read on every pass, so the two flanking bullets added above also move and
			// hit-test in this same tick. After a removeElementAt(i) the index still advances, so
			// the element that slid into slot i is handled on the next call.
			for (int i = 0; i < bullets.size(); i++) {
				Projectile projectile = (Projectile) bullets.elementAt(i);
				if (projectile.x - cameraX < -20 || projectile.x - cameraX > 176 ||
						projectile.y - cameraY < -20 || projectile.y - cameraY > 208) {
					projectile.active = false;
					bullets.removeElementAt(i);
				} else {
					if (projectile.active) {
						for (byte j = 0; j < enemyCount; j++) {
							if (enemyState[j] == 3 || enemyState[j] == 2 ||
									enemyState[j] == 9 || !tools.rectsOverlap(projectile.x + 5,
									projectile.y + 5, 1, 1, enemyX[j] + 1, enemyY[j], 14, 16)) {
								continue;
							}
							enemyState[j] = 9;
							enemyTimer[j] = 0;
							// Bullets hit harder than single attacks: 50, 100, 120 or 150 for the
							// same level bands.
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
							bullets.removeElementAt(i);
							break;
						}
						if (projectile.active) {
							for (byte j = 0; j < staticCount; j++) {
								if (Math.abs(enemyRects[j].left - projectile.x) <= 30 &&
										Math.abs(enemyRects[j].top - projectile.y) <= 30 &&
										tools.rectsOverlap(projectile.x +
												5, projectile.y + 5, 1, 1, enemyRects[j].left, enemyRects[j].top,
												enemyRects[j].width, enemyRects[j].height)) {
									projectile.active = false;
									bullets.removeElementAt(i);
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
				// Rows are 18 pixels tall. Bullets are drawn only in the call for the row holding
				// their y, so they layer with the other row-drawn objects.
				if (projectile.y / 18 == rowIndex && projectile.active) {
					tools.drawClippedImageOffset(g, bulletImg, projectile.x, projectile.y, 11,
							11, (projectile.dir - 1) % 2 * 11, projectile.dir / 3 * 11);
				}
			}
		}
	}

	public void drawPlayerRow(Graphics g, byte rowIndex) {
		if (playerY / 18 == rowIndex) {
			setViewClip(g);
			// facing must be 1–4, because it directly indexes the four images.
			g.drawImage(playerImgs[facing - 1], playerX - cameraX, playerY - cameraY, 0);
		}

	}

	/**
	 * 描述：处理游戏内商店的用户交互逻辑，包括菜单导航、光标移动和交易操作
	 * 上下键移动选择，确定键进入子菜单或买卖物品，取消键退出商店
	 * 支持买入和卖出两个子菜单，动态更新可交易物品列表和金钱
	 */
	public void handleShopInput() {
		// Cancel is checked first and leaves the shop whatever the current menu state.
		if (cancelPressed == 1) {
			actionState = 0;
			return;
		} else if (menuState == 1) {
			if (upPressed == 1 || downPressed == 1) {
				// Toggles between 1 and 2: 1 % 2 + 1 = 2 and 2 % 2 + 1 = 1.
				attackTimer = (byte) (attackTimer % 2 + 1);
			} else if (confirmKey == 1 || confirmPressed == 1) {
				menuState = 2;
			}
		} else if (menuState == 2) {
			if (attackTimer == 1) {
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
					// The cursor stays within 1–4 while listOffset scrolls the window. With 6 shop
					// items the offset stops at 2, showing items 3–6.
					if (menuCursor == 4 && listOffset + 4 < shopItems.length) {
						listOffset++;
					} else {
						menuCursor++;
					}

					if (menuCursor > Math.min(shopItems.length, 4)) {
						menuCursor = (byte) Math.min(shopItems.length, 4);
					}
				}
				
				// Recomputed on every call, so the price display always follows the cursor.
				// menuCursor must already be at least 1 here.
				selectedItem2 = shopItems[menuCursor + listOffset - 1];
				if (confirmKey == 1 && selectedItem2 > 0
						&& money >= Item.prices[selectedItem2] * Item.maxStack) {
					money -= Item.prices[selectedItem2] * Item.maxStack;
					itemTypes[selectedItem2].count++;
					refreshItems();
				}
			} else if (attackTimer == 2) {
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
					// An empty sell list ignores the down key, so the cursor cannot move past
					// nothing.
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
					// Zero means nothing is selected, which blocks the sale and the sell label.
					selectedItem2 = 0;
				}

				if (confirmKey == 1 && selectedItem2 > 0) {
					money += Item.prices[selectedItem2];
					itemTypes[selectedItem2].count--;
					refreshItems();
					// After a sale shrinks the list, the offset and cursor are pulled back so the
					// highlighted row still exists.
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
		// stage only picks the track while pendingState is 1.
		if (pendingState != 1) {
			app.music.file = "tou.mid";
		} else if (stage == 5) {
			app.music.file = "mojiao.mid";
		} else if (stage == 7) {
			app.music.file = "home.mid";
		} else {
			app.music.file = "normol.mid";
		}

		app.music.setMode(3);
		app.music.setMode(0);
	}

	/**
	 * 描述：渲染游戏内商店的UI界面，先显示买东西/卖东西的选择，再显示对应的物品列表
	 * 包含物品名称与价格、选中物品的现有数量、玩家当前金钱以及买入物品的属性加成
	 */
	public void drawShopMenu(Graphics g) {
		if (menuState == 1) {
			drawPanel(g, 58, 125, 62, 54, false);

			if (attackTimer == 1) {
				drawOutlinedText(g, "\u4e70\u4e1c\u897f", 65, 133, 2563871, 16444422);
			} else {
				drawOutlinedText(g, "\u4e70\u4e1c\u897f", 65, 133, 2563871, 16777215);
			}

			if (attackTimer == 2) {
				drawOutlinedText(g, "\u5356\u4e1c\u897f", 65, 154, 2563871, 16444422);
			} else {
				drawOutlinedText(g, "\u5356\u4e1c\u897f", 65, 154, 2563871, 16777215);
			}
		} else if (menuState == 2) {
			drawPanel(g, 0, 0, 175, 203, false);

			setViewClip(g);
			drawOutlinedText(g, "\u8fd4\u56de", 4, 203 - fontHeight, 2563871, 16777215);

			if (attackTimer == 1) {
				g.setColor(16777215);
				g.drawString("\u73b0\u6709\uff1a", 10, 155, 0);
				g.drawString("\u91d1\u94b1\uff1a", 90, 155, 0);
				if (selectedItem2 > 0 && selectedItem2 <= maxObjects) {
					drawNumber(g, itemTypes[selectedItem2].count, 61, 158);
				}

				drawNumber(g, money, 162, 159);

				if (selectedItem2 > 0 && selectedItem2 <= maxObjects
						&& money >= itemTypes[selectedItem2].price * Item.maxStack) {
					drawOutlinedText(g, "\u4e70\u5165", 176 - font.stringWidth("\u5356\u51fa") - 2, 204 - fontHeight - 4,
							2563871, 16777215);
				}

				if (menuCursor == 1) {
					// The first row is always drawn, so shopItems must not be empty. Rows are 35
					// pixels apart: y = 16, 51, 86 and 121.
					tools.drawString(g, "" + Item.names[shopItems[0 + listOffset]], 10, 16, 16249860);
				} else {
					tools.drawString(g, "" + Item.names[shopItems[0 + listOffset]], 10, 16, 15198183);
				}

				drawNumber(g, Item.prices[shopItems[0 + listOffset]] * Item.maxStack, 100, 9);
				if (listOffset + 1 < shopItems.length) {
					if (menuCursor == 2) {
						tools.drawString(g, "" + Item.names[shopItems[1 + listOffset]], 10, 51, 16249860);
					} else {
						tools.drawString(g, "" + Item.names[shopItems[1 + listOffset]], 10, 51, 15198183);
					}

					drawNumber(g, Item.prices[shopItems[1 + listOffset]] * Item.maxStack, 100, 44);
				}

				if (listOffset + 2 < shopItems.length) {
					if (menuCursor == 3) {
						tools.drawString(g, "" + Item.names[shopItems[2 + listOffset]], 10, 86, 16249860);
					} else {
						tools.drawString(g, "" + Item.names[shopItems[2 + listOffset]], 10, 86, 15198183);
					}

					drawNumber(g, Item.prices[shopItems[2 + listOffset]] * Item.maxStack, 100, 79);
				}

				if (listOffset + 3 < shopItems.length) {
					if (menuCursor == 4) {
						tools.drawString(g, "" + Item.names[shopItems[3 + listOffset]], 10, 121, 16249860);
					} else {
						tools.drawString(g, "" + Item.names[shopItems[3 + listOffset]], 10, 121, 15198183);
					}

					drawNumber(g, Item.prices[shopItems[3 + listOffset]] * Item.maxStack, 100, 124);
				}

				setViewClip(g);
				g.setColor(65280);

				// The label chosen depends on the type number: 1–6, 7 or 9, 8 or 10, and 11–18
				// each use a different one.
				if (selectedItem2 >= 1 && selectedItem2 <= 6) {
					g.drawString("\u653b + " + Item.attacks[selectedItem2], 63, 183, 0);
				} else if (selectedItem2 == 7 || selectedItem2 == 9) {
					g.drawString("HP + " + Item.attacks[selectedItem2], 63, 183, 0);
				} else if (selectedItem2 == 8 || selectedItem2 == 10) {
					g.drawString("MP + " + Item.attacks[selectedItem2], 63, 183, 0);
				} else if (selectedItem2 >= 11 && selectedItem2 <= 18) {
					g.drawString("\u9632 + " + Item.attacks[selectedItem2], 63, 183, 0);
				}
			} else if (attackTimer == 2) {
				g.setColor(16777215);
				g.drawString("\u73b0\u6709\uff1a", 10, 155, 0);
				g.drawString("\u91d1\u94b1\uff1a", 90, 155, 0);
				if (selectedItem2 > 0 && selectedItem2 <= maxObjects) {
					drawNumber(g, itemTypes[selectedItem2].count, 61, 158);
				}

				drawNumber(g, money, 162, 159);

				if (selectedItem2 > 0) {
					drawOutlinedText(g, "\u5356\u51fa", 176 - font.stringWidth("\u5356\u51fa") - 2, 204 - fontHeight - 4,
							2563871, 16777215);
				}

				if (!items.isEmpty()) {
					for (int i = 0; i < Math.min(items.size(), 4); i++) {
						try {
							if (i + 1 == menuCursor) {
								tools.drawString(g, "" + ((Item) items.elementAt(i + listOffset)).name,
										10, 16 + i * 35, 16249860);
							} else {
								tools.drawString(g, "" + ((Item) items.elementAt(i + listOffset)).name,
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
	public void handleCoreBreach() {
		// && binds tighter than ||, so each stage is paired with its own threshold. enemyCount
		// must be at least 2, or the index is negative.
		if (stage == 1 && enemyHealth[enemyCount - 2] <= 790
				|| stage == 6 && enemyHealth[enemyCount - 2] <= 100) {
			if (!firing) {
				flagState = false;
				firing = false;
				score += 150;
				// Adds at most one level per call. For example, at level 1 the score must reach
				// scoreMilestones[1] = 300 to move to level 2.
				if (level < 12 && score >= scoreMilestones[level]) {
					if (level < scoreMilestones.length) {
						level++;
					}

					updateCamera();
					health = baseAttack;
					// Read after the increment, so a new level 2 gets a mana of 62.
					mana = levelRequirements[level];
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
				// Turns the two to face each other: a player left of the enemy looks right (4) and
				// the enemy looks left (3), and the reverse otherwise.
				if (playerX2 < enemyX[enemyCount - 2]) {
					difficulty = 4;
					enemyDir[enemyCount - 2] = 3;
				} else {
					difficulty = 3;
					enemyDir[enemyCount - 2] = 4;
				}

			}
		}
	}
}
