/*
 * Draws and advances enemy sprites, draws the item pickups, lets the hero collect them, and drops
 * one enemy action onto blocks. stepSprite picks a frame row and frame count from each enemy's
 * action and step, moves the enemy, and draws its current frame through drawImageIfVisible. It
 * then advances the frame and, when the animation wraps, picks the next step; it can also remove
 * the enemy, add score and load NPC images. currentFrame and frameCount are shared fields written
 * by stepSprite and read by landOnPlatform, so landOnPlatform should run after stepSprite for the
 * same enemy.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Named values for gameState. stepSprite also writes 16, which has no name here.
	 */
	static final byte STATE_PLAY = 2;
	static final byte STATE_OVER = 6;
	static final byte STATE_WIN = 12;
	Image backBuffer;
	
	public int mapWidth;
	public byte animFrame;
	public GameState hero;
	/** Enemies. */
	public Enemy[] enemies = new Enemy[200];
	/** Block info: x, y, width. */
	public int[][] blocks;
	/** Item info: x, y, kind, state. */
	public int[][] pickups;
	public int[][] areaGrid;
	/**
	 * Index 3 is drawn twice above marked enemies whose action is 0.
	 */
	public static Image[] charImages = new Image[22];
	/**
	 * Indices 24 and 25 are the flash drawn when the hero collects an item.
	 */
	public static Image[] effectImages = new Image[30];
	/** Sprite frames looked up through frameDataB. */
	public static Image[] fontImages = new Image[95];
	/** Item images. */
	public static Image[] digitImages = new Image[10];
	/** Table containing preloaded images for the NPCs. */
	public static Image[] arrowImages = new Image[3];
	/**
	 * Set to 16 in stepSprite when a boss-type enemy finishes dying, except in stage 3 sub-modes
	 * 0, 4 and 5.
	 */
	int gameState;
	// Set while an enemy stands on a block.
	int standingFlag = 0;
	/**
	 * In stage 3, pickups are neither drawn nor collected unless subMode is 6; stage also picks
	 * which NPC image loads after a boss-type death.
	 */
	byte stage = 0;
	byte subMode = 0;
	// Current animation and its number of frames.
	int currentFrame = 0;
	/**
	 * The frame index wraps to 0 once it passes frameCount - 1. landOnPlatform reads the value
	 * left by the last stepSprite call.
	 */
	int frameCount = 0;
	byte heartCount;
	// Number of items.
	int pickupCount = 0;
	// The (x, y) coordinate to draw images.
	int drawX = 0;
	/**
	 * Set to posY minus the image height, so posY is the bottom edge of the sprite.
	 */
	int drawY2 = 0;
	/**
	 * Reset to 0 whenever a boss-type enemy dies.
	 */
	byte cursor = 0;
	/**
	 * When true, the NPC image index is always 5, whatever the stage.
	 */
	public boolean bossEnabled = false;
	/**
	 * While counter <= itemCount, items of kinds other than 1 and 2 cannot be collected.
	 */
	public int itemCount = 0;
	public int counter = 0;
	/**
	 * Moved from 1 to 2, or from 3 to 4 (loading npc_005), when a boss-type enemy dies in stage 3
	 * sub-mode 3.
	 */
	public int eventResult = 0;
	public byte[] flags = new byte[4];
	public int[][] spawnTable = 
	{{20,200,500,100,100},{800,80,1200,100,600,150,120,40,20,20}};
	int[][] layoutTable = 
	{{3200,208,524},{3500,435},
	{3000,740,480},{704,208},{352,416},{704,416},{352,208},{528,208},
	{176,208},{352,208}};
	
	class Effect {
		int cost;
		byte level;
		byte kind;
		byte count;
		int posX;
		int posY;
		int doFlag;
		int damage;
	}

	/**
	 * Animates, moves and draws one enemy for one tick, then chooses its next step when the
	 * animation wraps. A step of -1 means the enemy is gone, so it is neither drawn nor updated.
	 * The result is left in drawX, drawY2, currentFrame and frameCount, and in the enemy's fields.
	 */
	public void stepSprite(int enemyIndex) 
	{
		// Move the sprite in enemy.
		if (enemies[enemyIndex].step == -1) return;
		// Any exception, such as a bad frame index or a missing image, silently skips the rest of
		// this enemy's tick.
		try {
		// Go through the frames of the animation and advance the curent frame.
			switch (enemies[enemyIndex].action) {
			case 0: 
				currentFrame = 0;
				frameCount = 1;
				break;
				
			case 1:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 1;
					frameCount = 1;
					break;
				case 1: 
					currentFrame = 6;
					frameCount = 3;
					break;
				}
				break;
				
			case 2: 
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 2;
					frameCount = 3;
					break;
				case 1:
					currentFrame = 7;
					frameCount = 3;
					// While the hero is in phase 8, reaching step 1 moves it to phase 9 and
					// restarts its phase frame. The same pattern repeats in the other step-1
					// cases.
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				}
				break;
			
			case 3:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 3;
					frameCount = 1;
					break;
				case 1: 
					currentFrame = 7;
					frameCount = 3;
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				case 2: 
					currentFrame = 3;
					frameCount = 3;
					break;
				}
				break;
				
			case 4:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 4;
					frameCount = 1;
					break;
				case 2: 
					currentFrame = 4;
					frameCount = 3;
					break;
				}
				break;
				
			case 5: 
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 5;
					frameCount = 3;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1: 
					currentFrame = 7;
					frameCount = 3;
					break;
				}
				break;
				
			case 6:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 8;
					frameCount = 4;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1: 
					currentFrame = 7;
					frameCount = 3;
					// The enemy is pushed 24 px against its facing only while frame < 2. For
					// example, with facing 0, frames 0 and 1 each add 24, so posX gains 48 over
					// the animation.
					if ((enemies[enemyIndex].frame < (frameCount - 1)) &&
					(enemies[enemyIndex].facing == 0)) {
						enemies[enemyIndex].posX += 24;
					} else if ((enemies[enemyIndex].frame < (frameCount - 1)) &&
					(enemies[enemyIndex].facing == 1)) {
						enemies[enemyIndex].posX -= 24;
					}
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				case 2: 
					currentFrame = 9;
					frameCount = 4;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 3: 
					currentFrame = 10;
					frameCount = 6;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 4: 
					currentFrame = 11;
					frameCount = 1;
					break;
				}
				break;
				
			case 7:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 12;
					frameCount = 4;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 3;
					} else {
						enemies[enemyIndex].posX += 3;
					}
					break;
				case 1: 
					currentFrame = 7;
					frameCount = 3;
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				}
				break;
				
			case 8:
				switch (enemies[enemyIndex].step) {
				case 0: case 2:
					currentFrame = 13;
					frameCount = 2;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1: 
					currentFrame = 13;
					frameCount = 2;
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				}
				break;
				
			case 9:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 15;
					frameCount = 3;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;	
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1:
					currentFrame = 16;
					frameCount = 3;
					if ((enemies[enemyIndex].frame < (frameCount - 1)) &&
					(enemies[enemyIndex].facing == 0)) {
						enemies[enemyIndex].posX += 24;
					} else if ((enemies[enemyIndex].frame < (frameCount - 1)) &&
					(enemies[enemyIndex].facing == 1)) {
						enemies[enemyIndex].posX -= 24;
					}
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				case 2: 
					currentFrame = 17;
					frameCount = 4;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 3: 
					currentFrame = 18;
					frameCount = 4;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				}
				break;
			
			case 10:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 18;
					frameCount = 3;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 3;
					} else {
						enemies[enemyIndex].posX += 3;
					}
					break;
				case 1: 
					currentFrame = 7;
					frameCount = 3;
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				}
				break;
			
			case 11:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 19;
					frameCount = 3;
					// Action 11 moves vertically: dir 0 moves down by 3 and any other value moves
					// up by 3.
					if (enemies[enemyIndex].dir == 0) {
						enemies[enemyIndex].posY += 3;
					} else {
						enemies[enemyIndex].posY -= 3;
					}
					break;
				case 1: 
					currentFrame = 7;
					frameCount = 3;
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				}
				break;

			case 12:
				switch (enemies[enemyIndex].step) {
				case 0:
					currentFrame = 23;
					frameCount = 3;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;	
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1:
					currentFrame = 22;
					frameCount = 3;
					if ((enemies[enemyIndex].frame < (frameCount - 1)) &&
					(enemies[enemyIndex].facing == 0)) {
						enemies[enemyIndex].posX += 12;
					} else if ((enemies[enemyIndex].frame < (frameCount - 1)) &&
					(enemies[enemyIndex].facing == 1)) {
						enemies[enemyIndex].posX -= 12;
					}
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				case 2: case 3:
					currentFrame = 20;
					frameCount = 3;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					// The third entry of each frame triple is a per-frame vertical offset added to
					// posY.
					enemies[enemyIndex].posY +=
					frameDataB[currentFrame][2 + (enemies[enemyIndex].frame * 3)];
					break;
				}
				break;
				
			case 13:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 24;
					frameCount = 3;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1: 
					currentFrame = 28;
					frameCount = 2;
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;
				case 2: case 3: 
					currentFrame = 25;
					frameCount = 3;
					break;
				case 4: 
					currentFrame = 27;
					frameCount = 3;
					break;
				}
				break;

			case 14:
				switch (enemies[enemyIndex].step) {
				case 0: 
					currentFrame = 29;
					frameCount = 2;
					if (enemies[enemyIndex].facing == 0) {
						enemies[enemyIndex].posX -= 4;
					} else {
						enemies[enemyIndex].posX += 4;
					}
					break;
				case 1: 
					currentFrame = 31;
					frameCount = 3;
					if (hero.phase == 8) {
						hero.phase = 9;
						hero.phaseFrame = 0;
					}
					break;

				case 2: 
					currentFrame = 30;
					frameCount = 3;
					break;
					
				}
				break;
			default:
				return;
			}
			// The second entry of the triple is the anchor x. Mirrored frames measure it from the
			// right edge: with width 30 and anchor 10, facing 0 draws at posX-10 and facing 1 at
			// posX-20, so the anchor stays at posX.
			if (enemies[enemyIndex].facing == 0) {
				drawX = enemies[enemyIndex].posX -
				frameDataB[currentFrame][1 + (enemies[enemyIndex].frame * 3)];
			} else {
				drawX = enemies[enemyIndex].posX - 
				(fontImages[frameDataB[currentFrame][enemies[enemyIndex].frame * 3]].getWidth()
				- frameDataB[currentFrame][1 + (enemies[enemyIndex].frame * 3)]);
			}
			drawY2 = enemies[enemyIndex].posY - 
			fontImages[frameDataB[currentFrame][enemies[enemyIndex].frame * 3]].getHeight();
			drawImageIfVisible(fontImages[frameDataB[currentFrame][enemies[enemyIndex].frame * 3]], 
                            drawX, drawY2, enemies[enemyIndex].facing);
			// Marked enemies of action 0 get two extra images drawn above them.
			if ((enemies[enemyIndex].action == 0) &&
			(enemies[enemyIndex].marker == 1)) {
				drawImageIfVisible(charImages[3], enemies[enemyIndex].posX - 16, 
				enemies[enemyIndex].posY - 33, 0);
				drawImageIfVisible(charImages[3], enemies[enemyIndex].posX - 9, 
				enemies[enemyIndex].posY - 33, 0);
			}
			// The animation wraps here, and the code below picks the next step based on the step
			// that just ended.
			++enemies[enemyIndex].frame;
			if (enemies[enemyIndex].frame > (frameCount - 1)) {
				enemies[enemyIndex].frame = 0;
				// When step 1 ends, the enemy is removed only once its timer is 0 or less;
				// otherwise it returns to step 0 at frame 0 and replays.
				if ((enemies[enemyIndex].step == 1)) {
					if (enemies[enemyIndex].timer <= 0) {
						enemies[enemyIndex].step = -1;
						// Killing an enemy stops the hero's velocity and gives 2 points.
						hero.vx = 0;
						hero.vy = 0;
						hero.score += 2;
						// Actions 6, 9, 12, 13 and 14 count as boss types: they also give 20 more
						// points and load the NPC images.
						if ((enemies[enemyIndex].action == 6) || (enemies[enemyIndex].action == 9) ||
						(enemies[enemyIndex].action == 12) || (enemies[enemyIndex].action == 13) ||
						(enemies[enemyIndex].action == 14)) {
							// In stage 3, sub-modes 0, 4 and 5 leave gameState unchanged; all
							// other cases switch it to 16.
							if (((stage == 3) && (subMode == 0)) ||
							((stage == 3) && (subMode == 4)) || 
							((stage == 3) && (subMode == 5))) {
							} else {
								gameState = 16;
							}
							// If an image fails to load, the exception is ignored, and arrowImages
							// keeps whatever it held before for that slot.
							try {
								int npcIndex = 0;
								// Stage 0, 1 and 2 map to NPC 1, 2 and 3, and stage 3 sub-mode 3
								// maps to 4. Anything else keeps 0, and bossEnabled forces 5.
								if (bossEnabled == false) {
									if (stage == 0) {
										npcIndex = 1;
									} else if (stage == 1) {
										npcIndex = 2;
									} else if (stage == 2) {
										npcIndex = 3;
									} else if ((stage == 3) && (subMode == 3)) {
										npcIndex = 4;
										if (eventResult == 1) {
											eventResult = 2;
										} else if (eventResult == 3) {
											eventResult = 4; 
											arrowImages[2] = 
											Image.createImage("/res/npc_005.png");
										}
									}
								} else {
									npcIndex = 5;
								}
								arrowImages[0] = 
								Image.createImage("/res/npc_000.png");
								// The file name is built as "npc_00" plus one digit, which covers
								// indices 0 to 5.
								arrowImages[1] = 
								Image.createImage("/res/npc_00" + npcIndex + ".png");
							} catch (Exception e) {
							}
							hero.score += 20;
							cursor = 0;
						}
					} else {
						enemies[enemyIndex].step = 0;
						enemies[enemyIndex].frame = 0;
					}
				} else if ((enemies[enemyIndex].action == 4) || 
				(enemies[enemyIndex].action == 3)) {
					if (enemies[enemyIndex].step == 2) {
						enemies[enemyIndex].step = 0;
						enemies[enemyIndex].hold = 0;
						enemies[enemyIndex].frame = 0;
					}
				} else if (enemies[enemyIndex].action == 6) {
					// A roll of 1 is turned into 0, so action 6 only ever continues in step 0 or
					// 2.
					enemies[enemyIndex].step = (byte)randomInt(0, 2);
					if (enemies[enemyIndex].step == 1) {
						enemies[enemyIndex].step = 0;
					}
					enemies[enemyIndex].frame = 0;
				} else if (enemies[enemyIndex].action == 8) {
					// Action 8 rerolls its step only while the hero is within 20 px on both axes.
					// Choosing step 2 also turns the enemy toward the hero.
					if ((abs(hero.heroX - enemies[enemyIndex].posX) < 20) &&
					(abs(hero.heroY - enemies[enemyIndex].posY) < 20)) {
						enemies[enemyIndex].step = (byte)randomInt(0, 2);
						if (enemies[enemyIndex].step == 1) {
							enemies[enemyIndex].step = 0;
						} else if ((enemies[enemyIndex].step == 2) && 
						(hero.heroX > enemies[enemyIndex].posX)) {
							enemies[enemyIndex].facing = 1;
						} else if ((enemies[enemyIndex].step == 2) && 
						(hero.heroX < enemies[enemyIndex].posX)) {
							enemies[enemyIndex].facing = 0;
						}
						enemies[enemyIndex].frame = 0;
					}
				} else if (enemies[enemyIndex].action == 12) {
					// Randomly alternate step.
					if (randomInt(0, 1) == 0) {
						enemies[enemyIndex].step = 0;
					} else {
						enemies[enemyIndex].step = 3;
					}
					enemies[enemyIndex].frame = 0;
				} else if (enemies[enemyIndex].action == 13) {
					// Randomly alternate step.
					int step = randomInt(0, 2);
					if (step == 0) {
						enemies[enemyIndex].step = 0;
					} else if (step == 1) {
						enemies[enemyIndex].step = 2;
					} else {
						enemies[enemyIndex].step = 4;
					}
					enemies[enemyIndex].frame = 0;
				} else if (enemies[enemyIndex].action == 14) {
					// Action 14 always returns to step 0 after any other step finishes.
					enemies[enemyIndex].step = 0;
					enemies[enemyIndex].frame = 0;
				}
			}
		} catch (Exception e) {
                    }
	}
	
	/**
	 * Draws only items whose state is 1. Kind 1 picks a random image each frame, 14 px above its
	 * position; kinds 2 to 8 use digitImages[kind + 1], 18 px above. Exceptions are ignored.
	 */
	public void drawPickups() {
		// Draw the item.
		try {
		if ((stage == 3) && (subMode != 6)) return;
		// Only the first pickupCount rows of pickups are drawn.
		for (int i = 0; i < pickupCount; ++i) {
			if (pickups[i][3] == 1) {
			if (pickups[i][2] == 1) {
				drawImageIfVisible(digitImages[0 + randomInt(0, 2)], pickups[i][0], 
				pickups[i][1] - 14, 0);
			} else if (pickups[i][2] == 2) {
			drawImageIfVisible(digitImages[3], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 3) {
				drawImageIfVisible(digitImages[4], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 4) {
				drawImageIfVisible(digitImages[5], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 5) {
				drawImageIfVisible(digitImages[6], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 6) {
				drawImageIfVisible(digitImages[7], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 7) {
				drawImageIfVisible(digitImages[8], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 8) {
				drawImageIfVisible(digitImages[9], pickups[i][0], pickups[i][1] - 18, 0);
			}
			}
		}
		} catch (Exception e) {
		}
	}

	/**
	 * Collects every item that is still present (state not -1) and lies within 15 px horizontally
	 * and 30 px vertically of the hero, then updates the hero's counts and points.
	 */
	public void collectPickups() {
		// Pick up the item.
		try {
		if ((stage == 3) && (subMode != 6)) return;
		for (int i = 0; i < pickupCount; ++i) {
			if ((pickups[i][3] != -1) && 
			(abs(hero.heroX - pickups[i][0]) < 15) && (abs(pickups[i][1] - hero.heroY) < 30)) {
				// A gated item makes the method return rather than skip ahead, so later items are
				// not checked this tick.
				if ((pickups[i][2] != 1) && (pickups[i][2] != 2) && (counter <= itemCount)) {
					return;
				}
				// Kinds 1 to 8 add one to counts[kind - 1]. Any other kind is only marked as
				// taken.
				switch (pickups[i][2]) {
				case 1:
					hero.counts[0] += 1;
					break;
				case 2:
					hero.counts[1] += 1;
					break;
				case 3:
					hero.counts[2] += 1;
					break;
				case 4:
					hero.counts[3] += 1;
					break;
				case 5:
					hero.counts[4] += 1;
					break;
				case 6:
					hero.counts[5] += 1;
					break;
				case 7:
					hero.counts[6] += 1;
					break;
				case 8:
					hero.counts[7] += 1;
					break;
				default:
					break;
				}
				// State -1 stops the item from being drawn or collected again.
				pickups[i][3] = -1;
				// Points combine the first two counts. For example, counts 7 and 2 give 7 + 200 =
				// 207.
				hero.points = hero.counts[0] + (100 * hero.counts[1]);
				// The flash is drawn once, at the hero's position, on the tick of collection.
				drawImageIfVisible(effectImages[24 + randomInt(0, 1)], hero.heroX, hero.heroY - 24, 0);
			}
		}
		} catch (Exception e) {
		}
	}

	/**
	 * Applies only to action 6. It checks whether the enemy's position lies on a block, snaps it
	 * onto the block top, and puts it back in step 0, or in step 4 when it stands on no block. It
	 * relies on frameCount from the preceding stepSprite call.
	 */
	public void landOnPlatform(int enemyIndex) {
		// Check if the enemy stands on a block.
		if (enemies[enemyIndex].action == 6) {
			for (int i = 0; i < blocks.length; ++i) {
				// A block spans [x, x + width) horizontally, and the enemy must be within 5 px of
				// its y.
				if ((enemies[enemyIndex].posX >= blocks[i][0]) && 
				(enemies[enemyIndex].posX < (blocks[i][0] + blocks[i][2])) && 
				(abs(enemies[enemyIndex].posY - blocks[i][1]) < 5)) {
					// The snap happens only on the transition to standing, and only when the frame
					// has passed the last frame index.
					if ((standingFlag != 1) && (enemies[enemyIndex].frame > (frameCount - 1))) {
						enemies[enemyIndex].step = 0;
						enemies[enemyIndex].frame = 0;
						// Blocks of width 0 reset the step but do not move posY.
						if (blocks[i][2] != 0) {
							enemies[enemyIndex].posY = blocks[i][1];
						}
						standingFlag = 1;
					}
					// The first matching block wins, and standingFlag stays 1.
					break;
				} else {
					// Each non-matching block clears the flag, so it ends at 0 when no block
					// matches.
					standingFlag = 0;
				}
			}
			// This compares hero.phaseFrame with the enemy's frameCount. For action 6, step 4 is
			// the single-frame still pose 11, with no movement.
			if ((hero.phaseFrame > (frameCount - 1)) && (standingFlag == 0)) {
				enemies[enemyIndex].step = 4;
				enemies[enemyIndex].frame = 0;
			}
		}
	}

}
