/*
 * A Nokia full-screen canvas that holds a side-scrolling game's state. loadStage copies the
 * collision, pickup, spawn and wall tables for the current stage and subMode into this object's
 * arrays. resetPlayer places the hero at that stage's start point and sets level and energy.
 * initEnemies, movePlayer and updateMissile then work from those arrays, so loadStage has to run
 * first for the same stage. A small shop uses cursorPosition, isBuying, counter, itemCount and
 * messageCode together, and purchaseItem depends on counter and itemCount as last set by
 * fillSlots.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends FullCanvas implements Runnable {
	// projectile that can hit the hero
	class Effect {
		int posX;
		int posY;
		int cost;
		byte count;
		byte level;
		byte kind;
		int doFlag;
		int damage;
	}

	Image backBuffer;
	public GameState hero;
	/**
	 * initEnemies writes into the first enemyCount entries and never creates them, so those
	 * entries must already exist; a null entry throws, and the catch there silently ends setup for
	 * the rest.
	 */
	public Enemy[] enemies = new Enemy[200];
	public StageOneData itemPanel;
	public StageTwoData sceneRenderer;
	public Scene menu;
	public BonusStageData bonusData;
	/**
	 * The single live projectile, or null when there is none; spawnMissile replaces it and
	 * updateMissile clears it on a hit.
	 */
	public Effect dialogBox;
	/**
	 * Rows are x, y and width of a standing surface; movePlayer skips rows whose width is 0.
	 */
	public int[][] blocks; // collision blocks
	public int[][] pickups;
	/**
	 * Each row feeds one enemy in initEnemies: column 0 is start x, 1 is start y, 3 is range and 4
	 * is kind. In stages 0 to 2, loadStage appends a goal row at the end.
	 */
	public int[][] bounds; // enemy spawn data
	/**
	 * Rows are x, y, width and height of walls that movePlayer checks only while editMode is on.
	 */
	public int[][] areaGrid;
	/**
	 * Rows are x, y, width and height; while isBossStage is set in stage 0 or 2, movePlayer uses
	 * them to move the hero into and out of editMode.
	 */
	public int[][] holes;

	/**
	 * Entry 94 also sets the projectile's hit-box size in updateMissile.
	 */
	public static Image[] fontImages = new Image[95];
	public static Image[] toolImages = new Image[9];

	static final int KEY_DOWN = -2;

	/**
	 * movePlayer compares this with 1 to let the hero climb out of a hole and to keep state 1 on
	 * landing.
	 */
	byte lane;
	boolean inputLocked = false;
	int counter2 = 0;
	public int mapWidth;
	/**
	 * True while the hero is inside a hole; movePlayer then checks areaGrid walls instead of
	 * landing on blocks.
	 */
	boolean editMode = false;
	/**
	 * Stays 1 while the hero stands on a block, so the landing code does not reset the state timer
	 * on every frame.
	 */
	int blockCollision = 0;
	byte stage = 0;
	byte subMode = 0;
	public byte animFrame;
	int animSet = 0;
	/**
	 * The number of frames the hero must spend in a state before a landing or a fall can change
	 * it; resetPlayer sets it to 4.
	 */
	int eventLimit = 0;
	byte heartCount;
	byte maxEnergy;
	int nextLevelExp;
	int enemyCount = 0;
	byte cursor = 0;
	byte cursorPosition = 0;
	byte gameState2 = 0;
	public Player bgmPlayer;
	/**
	 * When set, loadStage leaves out the extra pickups and takes the goal row from goalBounds[1],
	 * and then only for hero kind 7 or 9.
	 */
	public boolean bossEnabled = false;
	public boolean isBossStage = false;
	public boolean isBuying = false;
	/**
	 * purchaseItem sets 2 when no slot is free, 4 when points are short, and 0 when not in buying
	 * mode.
	 */
	public int messageCode = 0;
	public int itemCount = 0;
	public int counter = 0;
	/**
	 * Twelve rows of {category, index + 1}: category 1 is an item and category 2 is an upgrade.
	 */
	public byte[][] slots = new byte[12][2];
	static final byte STATE_PLAY = 2;
	static final byte STATE_MENU = 3;
	static final byte STATE_OVER = 6;
	static final byte STATE_WIN = 12;
	/**
	 * updateMissile allows a hit only when this is 0 or less, and sets it to 10 after a hit.
	 */
	public int hitCooldown = 0;
	/**
	 * Row 0 holds the shop prices that purchaseItem indexes by cursorPosition, so the cursor must
	 * stay between 0 and 4 there.
	 */
	public int[][] spawnTable = { { 20, 200, 500, 100, 100 }, { 800, 80, 1200, 100, 600, 150, 120, 40, 20, 20 } };
	/**
	 * These rows match the point and gold amounts that applyItem adds for cursor positions 0 to 5.
	 */
	public int[][] areaSizes = { { 20, 20 }, { 120, 40 }, { 600, 150 }, { 1200, 100 }, { 800, 80 }, { 50, 200 } };

	public int[][] bullets = new int[100][5];

	/**
	 * Hero start x and y. Rows 0 to 2 belong to stages 0 to 2, and rows 3 to 8 belong to stage 3
	 * subModes 0, 2, 3, 4, 5 and 6.
	 */
	int[][] spriteSizes = { { 30, 180 }, { 30, 248 }, { 30, 462 }, { 30, 183 }, { 30, 385 }, { 30, 177 }, { 30, 175 }, // coordinate
																														// data
			{ 30, 177 }, { 30, 176 } };

	/**
	 * Copies each spawn row into its enemy, clears the runtime fields, and then sets kind-specific
	 * values. Kinds 0 and 1 read their range from the row. Kinds 3 and 14 patrol leftward at speed
	 * 2. Kinds 6, 9 and 12 start in state 5, kind 13 in state 7, and kind 14 in state 10. Column 2
	 * of the row is never read here.
	 */
	public void initEnemies() {
		try {
			for (int i = 0; i < enemyCount; i++) {
				enemies[i].startX = bounds[i][0];
				enemies[i].startY = bounds[i][1];
				enemies[i].kind = (byte) bounds[i][4];
				enemies[i].active = 0;
				enemies[i].frame = 0;
				enemies[i].speed = 0;
				enemies[i].state = 1;
				enemies[i].moveTimer = 0;

				if (enemies[i].kind == 0) {
					enemies[i].range = (byte) bounds[i][3];
				} else if (enemies[i].kind == 1) {
					enemies[i].range = (byte) bounds[i][3];
				} else if (enemies[i].kind == 3) {
					// The patrol end is 170 pixels left of the start, so a startX of 900 gives an
					// endX of 730.
					enemies[i].endX = enemies[i].startX - 170;
					enemies[i].speed = 2;
					enemies[i].range = (byte) bounds[i][3];
				} else if (enemies[i].kind == 4) {
					enemies[i].speed = 2;
				} else if (enemies[i].kind == 5) {
				} else if (enemies[i].kind == 6) {
					enemies[i].state = 5;
				} else if (enemies[i].kind == 7 || enemies[i].kind == 8) {
				} else {
					if (enemies[i].kind == 9) {
						enemies[i].state = 5;
					} else if (enemies[i].kind == 10 || enemies[i].kind == 11) {
					} else {
						if (enemies[i].kind == 12) {
							enemies[i].state = 5;
						} else if (enemies[i].kind == 13) {
							enemies[i].state = 7;
						} else if (enemies[i].kind == 14) {
							enemies[i].state = 10;
							enemies[i].endX = enemies[i].startX - 170;
							enemies[i].speed = 2;
							enemies[i].range = (byte) bounds[i][3];
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces any current projectile with one that moves 5 pixels sideways and 5 pixels down per
	 * update and costs 1 energy on a hit. A cost of 0 sends it left.
	 */
	public void spawnMissile(int x, int y, int cost) {
		dialogBox = new Effect();
		dialogBox.posX = x;
		dialogBox.posY = y;
		dialogBox.cost = cost;
		dialogBox.count = 0;
		dialogBox.level = 1;
		dialogBox.kind = 12;
		dialogBox.doFlag = 5;
		dialogBox.damage = 5;
	}

	/**
	 * Resolves the hero's position for one frame. Normally it lands the hero on blocks or starts a
	 * fall. In hole mode it keeps the hero inside the areaGrid walls. Any exception ends the frame
	 * with no further change.
	 */
	public void movePlayer() {
		int temp = 0;
		try {
			if (hero.state == (byte) -1)
				return;
			// A falling hero (state 8) inside a hole drops 20 pixels into state 7 and turns
			// editMode on. In state 7 with lane 1, the hero rises 20 pixels into state 2 and turns
			// editMode off. The right edge of the hole test reaches 5 pixels past the hole's
			// width.
			if ((stage == 0 || stage == 2) && isBossStage) {
				for (int i = 0; i < holes.length; i++) {
					if (holes[i][0] < hero.x && holes[i][0] + holes[i][2] + 5 > hero.x && holes[i][1] < hero.y
							&& holes[i][1] + holes[i][3] > hero.y) {
						if (hero.state == 8) {
							hero.state = 7;
							hero.stateTimer = 0;
							hero.y = hero.y + 20;
							editMode = true;
						} else if (hero.state == 7 && lane == 1) {
							hero.state = 2;
							hero.stateTimer = 0;
							hero.y = hero.y - 20;
							editMode = false;
						}
					}
				}
			}

			if (!editMode) {
				if (stage == 2) {
					// Two fixed walls in stage 2: a hero inside the first band is pushed back to x
					// 1263, and one inside the second band is pushed forward to x 2311.
					if (hero.y > 338 && hero.y < 626 & hero.x > 1263 && hero.x < 1287) {
						hero.x = 1263;
					}
					if (hero.y > 422 && hero.y < 565 & hero.x > 2299 && hero.x < 2311) {
						hero.x = 2311;
					}
				}
				// The hero lands when x is within the block's span (edges included) and y is less
				// than 7 pixels from its top; y then snaps to the top. For example, block {100,
				// 300, 50} with the hero at (120, 296) gives y = 300. The break skips the reset
				// below, so blockCollision stays 1 only when a block matched.
				for (int i = 0; i < blocks.length; i++) {
					if (blocks[i][2] != 0) {
						if (hero.x >= blocks[i][0] && hero.x <= blocks[i][0] + blocks[i][2]) {
							if (abs(hero.y - blocks[i][1]) < 7) {
								if (blockCollision != 1) {
									// A state change waits until stateTimer has reached
									// eventLimit, so landing cannot interrupt a state that has
									// just begun.
									if (hero.stateTimer > (eventLimit) - 1) {
										if (hero.state != 1 || lane != 1) {
											hero.state = 0;
										}
										hero.stateTimer = 0;
										if (blocks[i][2] != 0) {
											hero.y = blocks[i][1];
										}
										blockCollision = 1;
									}
								}
								break;
							}
						}
						blockCollision = 0;
					}
				}
				// no block under the hero: start falling
				if (hero.stateTimer > (eventLimit) - 1 && blockCollision == 0) {
					hero.state = 8;
					hero.stateTimer = 0;
				}
			} else {
				// Inside a hole, state 7 sinks 1 pixel per call.
				if (hero.state == 7) {
					hero.y = hero.y + 1;
				}
				// Within a wall's vertical span, a hero up to 12 pixels inside the left edge snaps
				// to that edge, and one up to 12 pixels past the right edge snaps to right edge +
				// 12. A hero just under the bottom is pushed to 15 pixels below it. For example,
				// wall {200, 100, 40, 60} with the hero at (205, 130) gives x = 200.
				for (int i = 0; i < areaGrid.length; i++) {
					if (hero.y > areaGrid[i][1] && hero.y < areaGrid[i][1] + areaGrid[i][3]) {
						if (hero.x > areaGrid[i][0] && hero.x < areaGrid[i][0] + 12) {
							hero.x = areaGrid[i][0];
						} else if (hero.x > areaGrid[i][0] + areaGrid[i][2]
								&& hero.x < areaGrid[i][0] + areaGrid[i][2] + 12) {
							hero.x = areaGrid[i][0] + areaGrid[i][2] + 12;
						}
					} else if (hero.y >= areaGrid[i][1] + areaGrid[i][3]
							&& hero.y < areaGrid[i][1] + areaGrid[i][3] + 15 && hero.x > areaGrid[i][0]
							&& hero.x < areaGrid[i][0] + areaGrid[i][2]) {
						hero.y = areaGrid[i][1] + areaGrid[i][3] + 15;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Buys the upgrade under the cursor only if points cover the price and counter is greater than
	 * itemCount, both set by the last fillSlots call. playMusic runs whether or not the purchase
	 * succeeds.
	 */
	public void purchaseItem() {
		if (isBuying) {
			if (hero.points >= spawnTable[0][cursorPosition]) {
				if (counter > itemCount) {
					hero.points -= spawnTable[0][cursorPosition];
					// Entries 0 and 1 of itemCounts hold points split into remainder and hundreds,
					// so 1234 points gives 34 and 12; item counts start at entry 2.
					hero.itemCounts[0] = hero.points % 100;
					hero.itemCounts[1] = hero.points / 100;

					hero.upgrades[cursorPosition]++;
					fillSlots();
				} else {
					messageCode = 2;
				}
			} else {
				messageCode = 4;
			}
		} else {
			messageCode = 0;
		}
		playMusic();
	}

	/**
	 * Computes slot capacity into counter and slots used into itemCount. It returns false without
	 * changing slots when the items do not fit. Otherwise it rebuilds slots, packing items and
	 * then upgrades from slot 0.
	 */
	public boolean fillSlots() {
		int spare1 = 0;
		int spare2 = 0;
		int spare3 = 0;
		itemCount = 0;
		int slot = 0;
		int count = 0;
		// Capacity comes from column 3 of the levelTable row at gold / 100, one row earlier from
		// 2000 upward, so both 1999 and 2000 gold use row 19, and 350 uses row 3.
		if (hero.gold >= 2000) {
			counter = levelTable[(hero.gold / 100) - 1][3];
		} else {
			counter = levelTable[hero.gold / 100][3];
		}
		for (int i = 2; i < hero.itemCounts.length; i++) {
			itemCount += hero.itemCounts[i];
		}
		for (int i = 0; i < hero.upgrades.length; i++) {
			itemCount += hero.upgrades[i];
		}
		if (itemCount > counter) {
			return false;
		}
		for (int i = 0; i < slots.length; i++) {
			for (int j = 0; j < 2; j++) {
				slots[i][j] = 0;
			}
		}

		// The last counter rows are pre-marked with index 1. Because the packed entries run from
		// the front, they stay inside the 12 rows only while counter is at most 12.
		for (int i = 12 - counter; i < 12; i++) {
			slots[i][1] = (byte) 1;
		}
		for (int i = 2; i < hero.itemCounts.length; i++) {
			if (hero.itemCounts[i] > 0) {
				count = hero.itemCounts[i];
				for (int m = slot; m < slot + count; m++) {
					slots[m][0] = 1;
					slots[m][1] = (byte) (i + 1);
				}
				slot += count;
			}
		}

		for (int i = 0; i < hero.upgrades.length; i++) {
			if (hero.upgrades[i] > 0) {
				count = hero.upgrades[i];
				for (int m = slot; m < slot + count; m++) {
					slots[m][0] = 2;
					slots[m][1] = (byte) (i + 1);
				}
				slot += count;
			}
		}

		return true;
	}

	/**
	 * Uses one consumable at itemCounts[cursorPosition + 2] and adds its fixed points and gold;
	 * for example, cursor 2 adds 600 points and 150 gold. If the cursor's item is empty or the
	 * cursor is past 5, buying mode ends instead. The points split is then recomputed either way.
	 */
	public void applyItem() {
		if (isBuying) {
			if (cursorPosition == 0 && hero.itemCounts[2] > 0) {
				hero.points += 20;
				hero.gold += 20;
				hero.itemCounts[2]--;
			} else if (cursorPosition == 1 && hero.itemCounts[3] > 0) {
				hero.points += 120;
				hero.gold += 40;
				hero.itemCounts[3]--;
			} else if (cursorPosition == 2 && hero.itemCounts[4] > 0) {
				hero.points += 600;
				hero.gold += 150;
				hero.itemCounts[4]--;
			} else if (cursorPosition == 3 && hero.itemCounts[5] > 0) {
				hero.points += 1200;
				hero.gold += 100;
				hero.itemCounts[5]--;
			} else if (cursorPosition == 4 && hero.itemCounts[6] > 0) {
				hero.points += 800;
				hero.gold += 80;
				hero.itemCounts[6]--;
			} else if (cursorPosition == 5 && hero.itemCounts[7] > 0) {
				hero.points += 50;
				hero.gold += 200;
				hero.itemCounts[7]--;
			} else {
				isBuying = false;
			}
			hero.itemCounts[0] = hero.points % 100;
			hero.itemCounts[1] = hero.points / 100;
		}
	}

	/**
	 * Moves the projectile, then tests it against the hero: x must fall in [posX, posX + width)
	 * and the projectile's height band must overlap hero y ±10. A hit costs level energy, sets
	 * state 6, starts a 10-frame cooldown and removes the projectile. With no projectile, the
	 * first dereference throws and the catch ends the call.
	 */
	public void updateMissile() {
		try {
			int spare1 = 0;
			int spare2 = 0;
			if (dialogBox.cost == 0) {
				dialogBox.posX -= dialogBox.doFlag;
			} else {
				dialogBox.posX += dialogBox.doFlag;
			}
			dialogBox.posY += dialogBox.damage;
			int width = fontImages[94].getWidth();
			int height = fontImages[94].getHeight();

			if (dialogBox.posX <= hero.x && dialogBox.posX + width > hero.x && dialogBox.posY < hero.y + 10
					&& dialogBox.posY + height > hero.y - 10 && hitCooldown <= 0) {
				hero.energy -= dialogBox.level;
				hero.state = 6;
				hero.stateTimer = 0;
				hitCooldown = 10;
				dialogBox = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the stage tables from a freshly created stage-data object, then drops that object.
	 * Clearing the tables first means a load that throws leaves them null, not filled with the
	 * previous stage's data. Stages 1 and 3 leave areaGrid null, and stage 3 leaves pickups null
	 * except in subMode 6.
	 */
	public void loadStage() {
		try {
			int spare1 = 0;
			int spare2 = 0;
			blocks = null;
			pickups = null;
			bounds = null;
			areaGrid = null;
			if (stage == 0) {

				itemPanel = new StageOneData();
				blocks = new int[itemPanel.areaSizes.length][3];
				if (!bossEnabled) {
					pickups = new int[itemPanel.pickups.length + itemPanel.extraPickups.length][4];
				} else {
					pickups = new int[itemPanel.pickups.length][4];
				}
				bounds = new int[itemPanel.bounds.length + 1][5];
				areaGrid = new int[itemPanel.areaGrid.length][4];
				for (int i = 0; i < blocks.length; i++) {
					for (int j = 0; j < 3; j++) {
						blocks[i][j] = itemPanel.areaSizes[i][j];
					}
				}
				for (int i = 0; i < itemPanel.pickups.length; i++) {
					for (int j = 0; j < 4; j++) {
						pickups[i][j] = itemPanel.pickups[i][j];
					}
				}

				if (!bossEnabled) {
					for (int i = 0; i < itemPanel.extraPickups.length; i++) {
						for (int j = 0; j < 4; j++) {
							pickups[i + pickups.length - 1][j] = itemPanel.extraPickups[i][j];
						}
					}
				}

				for (int i = 0; i < itemPanel.bounds.length; i++) {
					for (int j = 0; j < 5; j++) {
						bounds[i][j] = itemPanel.bounds[i][j];
					}
				}
				// The appended goal row stays all zeros when bossEnabled is set and hero kind is
				// neither 7 nor 9.
				for (int i = 0; i < 5; i++) {
					if (!bossEnabled) {
						bounds[itemPanel.bounds.length][i] = itemPanel.goalBounds[0][i];
					} else if (hero.kind == 7 || hero.kind == 9) {
						bounds[itemPanel.bounds.length][i] = itemPanel.goalBounds[1][i];
					}
				}
				for (int i = 0; i < itemPanel.areaGrid.length; i++) {
					for (int j = 0; j < 4; j++) {
						areaGrid[i][j] = itemPanel.areaGrid[i][j];
					}
				}
				// holes refers to the stage data's own array, while the other tables are copied
				// element by element.
				holes = itemPanel.holeData;

				itemPanel = null;
			} else if (stage == 1) {

				sceneRenderer = new StageTwoData();
				blocks = new int[sceneRenderer.blockData.length][3];
				// Two rows are reserved after the stage's own pickups, and extraPickups are
				// written from pickups.length - 2 onward.
				if (!bossEnabled) {
					pickups = new int[sceneRenderer.pickups.length + 2][4];
				} else {
					pickups = new int[sceneRenderer.pickups.length][4];
				}
				bounds = new int[sceneRenderer.bounds.length + 1][5];
				for (int i = 0; i < blocks.length; i++) {
					for (int j = 0; j < 3; j++) {
						blocks[i][j] = sceneRenderer.blockData[i][j];
					}
				}
				for (int i = 0; i < pickups.length - 2; i++) {
					for (int j = 0; j < 4; j++) {
						pickups[i][j] = sceneRenderer.pickups[i][j];
					}
				}

				if (!bossEnabled) {
					for (int i = 0; i < sceneRenderer.extraPickups.length; i++) {
						for (int j = 0; j < 4; j++) {
							pickups[i + pickups.length - 2][j] = sceneRenderer.extraPickups[i][j];
						}
					}
				}

				for (int i = 0; i < sceneRenderer.bounds.length; i++) {
					for (int j = 0; j < 5; j++) {
						bounds[i][j] = sceneRenderer.bounds[i][j];
					}
				}
				for (int i = 0; i < 5; i++) {
					if (!bossEnabled) {
						bounds[sceneRenderer.bounds.length][i] = sceneRenderer.goalBounds[0][i];
					} else if (hero.kind == 7 || hero.kind == 9) {
						bounds[sceneRenderer.bounds.length][i] = sceneRenderer.goalBounds[1][i];
					}
				}
				sceneRenderer = null;
			} else if (stage == 2) {

				menu = new Scene();
				blocks = new int[menu.blockData.length][3];
				if (!bossEnabled) {
					pickups = new int[menu.pickups.length + 2][4];
				} else {
					pickups = new int[menu.pickups.length][4];
				}
				bounds = new int[menu.bounds.length + 1][5];
				areaGrid = new int[menu.areaGrid.length][4];
				for (int i = 0; i < blocks.length; i++) {
					for (int j = 0; j < 3; j++) {
						blocks[i][j] = menu.blockData[i][j];
					}
				}
				for (int i = 0; i < pickups.length - 2; i++) {
					for (int j = 0; j < 4; j++) {
						pickups[i][j] = menu.pickups[i][j];
					}
				}

				if (!bossEnabled) {
					for (int i = 0; i < menu.extraPickups.length; i++) {
						for (int j = 0; j < 4; j++) {
							pickups[i + pickups.length - 2][j] = menu.extraPickups[i][j];
						}
					}
				}

				for (int i = 0; i < menu.bounds.length; i++) {
					for (int j = 0; j < 5; j++) {
						bounds[i][j] = menu.bounds[i][j];
					}
				}
				for (int i = 0; i < 5; i++) {
					if (!bossEnabled) {
						bounds[menu.bounds.length][i] = menu.goalBounds[0][i];
					} else if (hero.kind == 7 || hero.kind == 9) {
						bounds[menu.bounds.length][i] = menu.goalBounds[1][i];
					}
				}
				for (int i = 0; i < menu.areaGrid.length; i++) {
					for (int j = 0; j < 4; j++) {
						areaGrid[i][j] = menu.areaGrid[i][j];
					}
				}
				holes = menu.holeData;

				menu = null;
			} else if (stage == 3) {

				bonusData = new BonusStageData();
				// subMode picks the block and spawn sets; subMode 1 has no branch, so blocks and
				// bounds stay null.
				if (subMode == 0) {
					blocks = new int[bonusData.blockSet1.length][3];
					bounds = new int[bonusData.boundSet1.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = bonusData.blockSet1[i][j];
						}
					}
					for (int i = 0; i < bounds.length; i++) {
						for (int j = 0; j < 5; j++) {
							bounds[i][j] = bonusData.boundSet1[i][j];
						}
					}
				} else if (subMode == 2) {
					blocks = new int[bonusData.blockSet2.length][3];
					bounds = new int[bonusData.boundSet2.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = bonusData.blockSet2[i][j];
						}
					}
					for (int i = 0; i < bounds.length; i++) {
						for (int j = 0; j < 5; j++) {
							bounds[i][j] = bonusData.boundSet2[i][j];
						}
					}
				} else if (subMode == 3) {
					blocks = new int[bonusData.blockSet3.length][3];
					bounds = new int[bonusData.boundSet3.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = bonusData.blockSet3[i][j];
						}
					}
					for (int i = 0; i < bounds.length; i++) {
						for (int j = 0; j < 5; j++) {
							bounds[i][j] = bonusData.boundSet3[i][j];
						}
					}
				} else if (subMode == 4) {
					blocks = new int[bonusData.blockSet4.length][3];
					bounds = new int[bonusData.boundSet4.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = bonusData.blockSet4[i][j];
						}
					}
					for (int i = 0; i < bounds.length; i++) {
						for (int j = 0; j < 5; j++) {
							bounds[i][j] = bonusData.boundSet4[i][j];
						}
					}
				} else if (subMode == 5) {
					blocks = new int[bonusData.blockSet5.length][3];
					bounds = new int[bonusData.boundSet5.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = bonusData.blockSet5[i][j];
						}
					}
					for (int i = 0; i < bounds.length; i++) {
						for (int j = 0; j < 5; j++) {
							bounds[i][j] = bonusData.boundSet5[i][j];
						}
					}
				} else if (subMode == 6) {
					blocks = new int[bonusData.blockSet6.length][3];
					bounds = new int[bonusData.boundSet6.length][5];
					pickups = new int[bonusData.bonusPickups.length][4];

					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = bonusData.blockSet6[i][j];
						}
					}
					for (int i = 0; i < bounds.length; i++) {
						for (int j = 0; j < 5; j++) {
							bounds[i][j] = bonusData.boundSet6[i][j];
						}
					}
					for (int i = 0; i < pickups.length; i++) {
						for (int j = 0; j < 4; j++) {
							pickups[i][j] = bonusData.bonusPickups[i][j];
						}
					}
				}

				bonusData = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the hero's per-life fields and moves the hero to the start point for the current
	 * stage and subMode; subMode 1 keeps the old position. It then derives level, energy and
	 * maximum energy from gold, copies them to the canvas fields, and re-splits points.
	 */
	public void resetPlayer() {
		hero.stateTimer = 0;
		hero.shielded = 0;
		hero.state = 0;
		hero.jumps = 0;
		hero.ammo = 0;
		hero.combo = 0;

		if (stage == 0) {
			hero.x = spriteSizes[0][0];
			hero.y = spriteSizes[0][1];
		} else if (stage == 1) {
			hero.x = spriteSizes[1][0];
			hero.y = spriteSizes[1][1];
		} else if (stage == 2) {
			hero.x = spriteSizes[2][0];
			hero.y = spriteSizes[2][1];
		} else if (stage == 3) {
			if (subMode == 0) {
				hero.x = spriteSizes[3][0];
				hero.y = spriteSizes[3][1];
			} else if (subMode == 2) {
				hero.x = spriteSizes[4][0];
				hero.y = spriteSizes[4][1];
			} else if (subMode == 3) {
				hero.x = spriteSizes[5][0];
				hero.y = spriteSizes[5][1];
			} else if (subMode == 4) {
				hero.x = spriteSizes[6][0];
				hero.y = spriteSizes[6][1];
			} else if (subMode == 5) {
				hero.x = spriteSizes[7][0];
				hero.y = spriteSizes[7][1];
			} else if (subMode == 6) {
				hero.x = spriteSizes[8][0];
				hero.y = spriteSizes[8][1];
			}
		}

		// level from the first threshold not yet reached, capped at 20
		if (hero.gold < levelTable[levelTable.length - 1][0]) {
			// For example, gold below row 0's threshold gives level 1, and gold below row 4's but
			// not row 3's gives level 5. This relies on levelTable having at least 20 rows.
			for (byte levelIndex = 0; levelIndex < 20; levelIndex++) {
				if (hero.gold < levelTable[levelIndex][0]) {
					hero.level = (byte) (levelIndex + 1);
					nextLevelExp = levelTable[levelIndex][0];
					break;
				}
			}
		} else {
			hero.level = 20;
		}
		// Column 1 of the level row gives starting energy and column 2 the maximum, with level 20
		// using row 19.
		hero.energy = (byte) levelTable[hero.level - 1][1];
		hero.maxEnergy = (byte) levelTable[hero.level - 1][2];

		eventLimit = 4;
		heartCount = hero.energy;
		maxEnergy = hero.maxEnergy;
		hero.itemCounts[0] = hero.points % 100;
		hero.itemCounts[1] = hero.points / 100;
	}

}
