/*
 * Holds the game's world state (hero, up to 200 enemies, map grids, image caches, camera) in a
 * full-screen canvas and advances it one frame at a time through updateGame. Each call runs in a
 * fixed order: a death check that may return early, the return-to-town trigger, clamping of hero
 * and camera, selecting the animation set, then hero–enemy collision by enemy kind, the
 * hit-cooldown tick, and stage-specific triggers. Every step reads and writes the shared fields in
 * place. The death check reads the eventLimit set by the previous call, so its timing depends on
 * the animation switch further down.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that also serves as a Runnable; updateGame below is meant to be called once
 * per frame.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
  /**
   * Off-screen image for double-buffered drawing; nothing in updateGame touches it.
   */
  Image backBuffer;
  static final int KEY_DOWN = -2; // key code for down
  /**
   * Named game-state and mode codes; updateGame writes raw numbers such as 7, 10 and 16 to
   * gameState instead of these constants.
   */
  static final byte STATE_PLAY = 2, STATE_OVER = 6, STATE_WIN = 12, MODE_BATTLE = 5;
  /**
   * Y grows downward: a hero posY above mapHeight means the hero is below the map. cameraX and
   * cameraY are the top-left of the visible window in map pixels.
   */
  public int screenWidth, screenHeight, mapWidth, mapHeight, cameraX, cameraY; // screen size, map size, camera position offset
  // state variables and flags:
  public byte lastDir, animFrame;
  /**
   * Single hero object; updateGame reads and writes its posX, posY, state, frame, facing, hearts,
   * energy, items, kind and onPlatform.
   */
  public GameState hero; // hero data
  /**
   * Fixed capacity of 200 slots; updateGame walks only indices below enemyCount, so enemyCount
   * must stay at most 200 and those slots must be non-null.
   */
  public Enemy enemies[]=new Enemy[200]; // main enemy list
  /**
   * The enemy kind 1 hit branch indexes this by the enemy's area and zeroes column 2 of that row,
   * so each row needs at least three columns.
   */
  public int blocks[][];
  public int areaGrid[][];
  /**
   * Static image caches shared by every instance of the canvas; the sizes fix the highest valid
   * index (21, 12, 12, 8 and 2).
   */
  public static Image charImages[] = new Image[22];
  public static Image battleImages[] = new Image[13];
  public static Image townImages[] = new Image[13];
  public static Image toolImages[]=new Image[9];
  public static Image arrowImages[]=new Image[3];
  /**
   * gameState is overwritten with 7 (town), 10 (game over), 16 (stage trigger) from updateGame;
   * subState is reset to 0 on the return to town.
   */
  int gameState,  subState;
  boolean editMode  = false; // when set, the hero does not die at the bottom of the map
  /**
   * animSet and eventLimit are recomputed every frame from hero.state; eventLimit is the frame
   * count of the current animation, and the death check waits for frame eventLimit - 1.
   */
  byte stage = 0, subMode = 0; int animSet = 0, eventLimit = 0; // stage, submode, animation set, limit
  /**
   * heartCount and maxEnergy are the values the hero is refilled to when a spare item revives
   * them.
   */
  byte heartCount, maxEnergy; int enemyCount = 0; // max hearts, max energy, enemy count
  byte cursor = 0, gameState2 = 0;
  /**
   * bossEnabled gates the stage 0–2 triggers; flagD is set once per run when the hero crosses half
   * the map width (never in stage 3) and, while set, returning near the left edge sends the game
   * to town.
   */
  public boolean bossEnabled = false, flagD = false; // flagD: the hero has passed the middle of the map
  /**
   * Set to 16 whenever the hero takes damage and counted down once per updateGame call; contact
   * damage is only applied while it is 0 or less.
   */
  public int hitCooldown = 0; // hit cooldown
  /**
   * Two rows of unequal length (5 and 10 entries), so any reader must check each row's own length.
   */
  public int spawnTable[][]=
{
    {20,200,500,100,100},
    {800,80,1200,100,600,150,120,40,20,20}
};
/**
 * Six rows, each holding two values.
 */
public int areaSizes[][]={ {20,20},
{120,40},
{600,150},
{1200,100},
{800,80},
{50,200}
};
/**
 * Non-static inner class, so each Effect instance needs an enclosing GameCanvas; it only holds
 * plain fields.
 */
class Effect {
    byte level, kind, count;
    int posX, posY, doFlag, cost, damage;
}
    /*
     * Per-frame update: hero death and revival, map and camera bounds, hero animation,
     * hero/enemy collisions and stage events.
     */
    public void updateGame()
    {
        // Any exception thrown inside (a null enemy slot, a blocks index out of range, an image
        // that fails to load) is caught below and ignored, which ends this frame's update early
        // and skips later steps such as the cooldown decrement.
        try
        {
            // Check for death; a spare item revives the hero
            if (hero.hearts <= 0 && hero.frame == eventLimit - 1) {
                // Slot 2 of items works as a stock of revives; one is spent and hearts and energy
                // are restored to their maximums.
                if (hero.items[2] > 0) {
                    hero.items[2]--;
                    hero.hearts = heartCount;
                    hero.energy = maxEnergy;
                } else {
                    // No revive left: switch to the game-over state.
                    gameState = 10;
                }
                // Returning here skips clamping, collisions and the cooldown tick for this frame,
                // whether or not the hero was revived.
                return;
            }
            // Mark when the hero passes the middle of the map (not in stage 3)
            if (this.stage != 3 && !this.flagD && this.hero.posX > this.mapWidth / 2) {
                // Set once and not cleared anywhere in this method; stage 3 never sets it, so
                // stage 3 never uses the town return below.
                this.flagD = true;
            }

            // Reaching x below 40 after having crossed the middle takes the hero back to town:
            // gameState 7 is set, the town and tool images are loaded, slots are filled, the
            // screen is refreshed, images are released and the music changes.
            if (this.flagD && this.hero.posX < 40) {
                refresh();
                this.gameState = 7;
                loadImageSet(townImages, 0, "town", 0, 12);
                loadImageSet(toolImages, 4, "tool", 4, 8);
                fillSlots();
                refresh();
                this.subState = 0;
                releaseImages();
                // The current track is stopped before track 5 starts looping, so the two tracks do
                // not overlap.
                stopMusic();
                playMusic(5, true);
            }
            // Clamp hero X position to map bounds
            if (this.hero.posX >= this.mapWidth - 20) {
                // Keeps the hero 20 pixels inside each side edge; the upper check uses >= so a
                // hero exactly at mapWidth - 20 is also reset to that value.
                this.hero.posX = this.mapWidth - 20;
            } else if (this.hero.posX < 20) {
                this.hero.posX = 20;
            }
            // Handle hero Y position and death
            if (this.hero.posY < 40) {
                // Touching the top band (y below 40) forces state 8 from its first frame, the same
                // state the hero is put in after bumping into an enemy from below.
                this.hero.state = 8;
                this.hero.frame = 0;
            }
            if (!this.editMode) {
                // If hero falls below map, die
                if (this.hero.posY > this.mapHeight) {
                    this.hero.posY = this.mapHeight;
                    this.hero.hearts = -1;
                    this.gameState = 10;
                }
            } else {
                // Otherwise keep the hero above the bottom edge
                if (this.hero.posY > this.mapHeight - 30) {
                    this.hero.posY = this.mapHeight - 30;
                }
            }
            // Camera movement based on hero position
            if (this.hero.posX - this.cameraX < 60) {
                this.cameraX = this.hero.posX - 60;
            } else if (this.hero.posX - this.cameraX > 100) {
                this.cameraX = this.hero.posX - 100;
            }
            // Vertically the hero is kept between 55 and 180 pixels from the camera's top edge;
            // for example, hero at y 100 with cameraY 60 gives 40, less than 55, so cameraY
            // becomes 45.
            if (this.hero.posY - this.cameraY < 55) {
                this.cameraY = this.hero.posY - 55;
            } else if (this.hero.posY - this.cameraY > 180) {
                this.cameraY = this.hero.posY - 180;
            }
            // Clamp camera to map bounds
            if (this.cameraX < 0) {
                this.cameraX = 0;
            } else if (this.cameraX > this.mapWidth - this.screenWidth) {
                this.cameraX = this.mapWidth - this.screenWidth;
            }
            if (this.cameraY < 0) {
                this.cameraY = 0;
            } else if (this.cameraY > this.mapHeight - this.screenHeight) {
                this.cameraY = this.mapHeight - this.screenHeight;
            }
            // Set animation set and frame limit based on hero state
            switch (this.hero.state) {
                case 0:
                    this.animSet = 0;
                    this.eventLimit = 4;
                    break;
                case 1:
                    this.animSet = 1;
                    this.eventLimit = 3;
                    break;
                case 2:
                    this.animSet = 2;
                    this.eventLimit = 8;
                    break;
                case 3:
                    this.animSet = 3;
                    this.eventLimit = 8;
                    break;
                case 5:
                    this.animSet = 4;
                    this.eventLimit = 6;
                    break;
                case 6:
                    this.animSet = 5;
                    this.eventLimit = 3;
                    break;
                case 7:
                    this.animSet = 8;
                    this.eventLimit = 3;
                    break;
                case 8:
                    this.animSet = 6;
                    this.eventLimit = 1;
                    break;
                case 9:
                    this.animSet = 7;
                    this.eventLimit = 3;
                    break;
                case 10:
                    this.animSet = 3;
                    this.eventLimit = 4;
                    break;
            }
            // Main enemy and hero interaction logic
            for (int idx = 0; idx < this.enemyCount; idx++) {
                // State -1 marks an unused or removed slot; state 1 is what every hit branch below
                // sets, so an enemy that was just hit is not tested again until its state changes
                // elsewhere.
                if (this.enemies[idx].state == -1 || this.enemies[idx].state == 1) {
                    continue;
                }
                // Kinds outside 0–14 match no case and never interact with the hero. In each case
                // only the first matching branch runs for that enemy.
                switch (this.enemies[idx].kind) {
                    case 0:
                        // Enemy kind 0 logic
                        if (this.enemies[idx].posY >= this.hero.posY && this.enemies[idx].posY - this.hero.posY < 32) {
                            if (this.hero.facing == 0 && this.hero.posX < this.enemies[idx].posX && this.hero.posX > this.enemies[idx].posX - 27) {
                                this.hero.posX = this.enemies[idx].posX - 27;
                            } else if (this.hero.facing == 1 && this.hero.posX > this.enemies[idx].posX && this.hero.posX < this.enemies[idx].posX + 27) {
                                this.hero.posX = this.enemies[idx].posX + 27;
                            }
                        } else if (this.hero.posX > this.enemies[idx].posX - 17 && this.hero.posX < this.enemies[idx].posX + 17 && this.enemies[idx].posY < this.hero.posY && this.hero.posY - this.enemies[idx].posY < 30) {
                            this.hero.posY = this.enemies[idx].posY + 20;
                            this.hero.state = 8;
                            this.hero.frame = 0;
                        }
                        break;
                    case 1:
                        // Enemy kind 1 logic
                        if ((this.hero.facing == 0 && this.hero.posX < this.enemies[idx].posX && this.hero.posX > this.enemies[idx].posX - 40 || this.hero.facing == 1 && this.hero.posX > this.enemies[idx].posX && this.hero.posX < this.enemies[idx].posX + 40) && abs(this.hero.posY - this.enemies[idx].posY) < 10 && this.hero.state == 5) {
                            this.enemies[idx].state = 1;
                            this.hero.onPlatform = 1;
                            this.enemies[idx].facing = 0;
                            // Besides damaging the enemy, a hit on kind 1 zeroes column 2 of the
                            // blocks row given by this enemy's area.
                            this.blocks[this.enemies[idx].area][2] = 0;
                            this.enemies[idx].hits--;
                            // Each successful hit in state 5 costs the hero one energy; there is
                            // no lower bound here.
                            this.hero.energy--;
                        } else if (this.enemies[idx].posY >= this.hero.posY && this.enemies[idx].posY - this.hero.posY < 32) {
                            if (this.hero.facing == 0 && this.hero.posX < this.enemies[idx].posX && this.hero.posX > this.enemies[idx].posX - 27) {
                                this.hero.posX = this.enemies[idx].posX - 27;
                            } else if (this.hero.facing == 1 && this.hero.posX > this.enemies[idx].posX && this.hero.posX < this.enemies[idx].posX + 27) {
                                this.hero.posX = this.enemies[idx].posX + 27;
                            }
                        } else if (this.hero.posX > this.enemies[idx].posX - 17 && this.hero.posX < this.enemies[idx].posX + 17 && this.enemies[idx].posY < this.hero.posY && this.hero.posY - this.enemies[idx].posY < 30) {
                            this.hero.posY = this.enemies[idx].posY + 20;
                            this.hero.state = 8;
                            this.hero.frame = 0;
                        }
                        break;
                    case 2:
                        // Enemy kind 2 logic
                        if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 20 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                        } else if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 40 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            this.enemies[idx].state = 1;
                            this.hero.onPlatform = 1;
                            this.enemies[idx].facing = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 20 && this.enemies[idx].posY - 20 < this.hero.posY && this.enemies[idx].posY - 10 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                                this.animSet = 7;
                                this.hero.frame = 0;
                            }
                            break;
                    case 3:
                        // Enemy kind 3 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 45 && abs(this.hero.posY - this.enemies[idx].posY) < 10) {
                            this.enemies[idx].state = 1;
                            this.hero.onPlatform = 1;
                            this.enemies[idx].facing = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                            this.enemies[idx].state = 1;
                            this.enemies[idx].facing = 0;
                            this.enemies[idx].hits--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 25 && abs(this.hero.posY - this.enemies[idx].posY) < 10) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                        }
                        break;
                    case 4:
                        // Enemy kind 4 logic
                        if (this.hitCooldown <= 0 && this.hero.state != 6 && this.enemies[idx].state == 2 && abs(this.enemies[idx].posX - this.hero.posX) < 24 && abs(this.hero.posY - this.enemies[idx].posY) < 10) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                        }
                        break;
                    case 5:
                        // Enemy kind 5 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 30 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].state = 1;
                            this.hero.onPlatform = 1;
                            this.enemies[idx].facing = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 24 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            // Each time this enemy hurts the hero its phase flips: 0 becomes 1 and
                            // any other value becomes 0.
                            if (this.enemies[idx].phase == 0) {
                                this.enemies[idx].phase = 1;
                            } else {
                                this.enemies[idx].phase = 0;
                            }
                        }
                        break;
                    case 6:
                        // Enemy kind 6 logic
                        if (abs(this.enemies[idx].posX - this.hero.posX) < 35 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            if (this.hero.state == 5) {
                                this.enemies[idx].state = 1;
                                this.hero.onPlatform = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                                this.hero.energy--;
                            } else if (this.hitCooldown <= 0 && this.hero.state != 6) {
                                this.hero.state = 6;
                                this.hero.frame = 0;
                                this.hero.hearts--;
                                this.hitCooldown = 16;
                                if (this.enemies[idx].phase == 0) {
                                    this.enemies[idx].phase = 1;
                                } else {
                                    this.enemies[idx].phase = 0;
                                }
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 7:
                        // Enemy kind 7 logic
                        if (this.hero.state == 5 && abs(this.hero.posX - this.enemies[idx].posX) < 45 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].state = 1;
                            this.hero.onPlatform = 1;
                            this.enemies[idx].facing = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && (this.hero.facing == 0 && this.hero.posX < this.enemies[idx].posX && this.hero.posX > this.enemies[idx].posX - 30 || this.hero.facing == 1 && this.hero.posX > this.enemies[idx].posX && this.hero.posX < this.enemies[idx].posX + 30) && this.enemies[idx].posY >= this.hero.posY - 10 && this.enemies[idx].posY < this.hero.posY + 30) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            if (this.enemies[idx].phase == 0) {
                                this.enemies[idx].phase = 1;
                            } else {
                                this.enemies[idx].phase = 0;
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 8:
                        // Enemy kind 8 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 25 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].state = 1;
                            this.hero.onPlatform = 1;
                            this.enemies[idx].facing = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 14 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            // After hurting the hero, kind 8 also resets its own state and facing
                            // to 0, on top of the phase flip.
                            this.enemies[idx].state = 0;
                            this.enemies[idx].facing = 0;
                            if (this.enemies[idx].phase == 0) {
                                this.enemies[idx].phase = 1;
                            } else {
                                this.enemies[idx].phase = 0;
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 20 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 9:
                        // Enemy kind 9 logic
                        if (abs(this.enemies[idx].posX - this.hero.posX) < 35 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            if (this.hero.state == 5) {
                                this.enemies[idx].state = 1;
                                this.hero.onPlatform = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                                this.hero.energy--;
                            } else if (this.hitCooldown <= 0 && this.hero.state != 6) {
                                this.hero.state = 6;
                                this.hero.frame = 0;
                                this.hero.hearts--;
                                this.hitCooldown = 16;
                                if (this.enemies[idx].phase == 0) {
                                    this.enemies[idx].phase = 1;
                                } else {
                                    this.enemies[idx].phase = 0;
                                }
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 10:
                        // Enemy kind 10 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 30 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].state = 1;
                            this.hero.onPlatform = 1;
                            this.enemies[idx].facing = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 24 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            if (this.enemies[idx].phase == 0) {
                                this.enemies[idx].phase = 1;
                            } else {
                                this.enemies[idx].phase = 0;
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 11:
                        // Enemy kind 11 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 20 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].state = 1;
                            this.hero.onPlatform = 1;
                            this.enemies[idx].facing = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 14 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 12:
                        // Enemy kind 12 logic
                        if (abs(this.enemies[idx].posX - this.hero.posX) < 25 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            if (this.hero.state == 5) {
                                this.enemies[idx].state = 1;
                                this.hero.onPlatform = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                                this.hero.energy--;
                            } else if (this.hitCooldown <= 0 && this.hero.state != 6) {
                                this.hero.state = 6;
                                this.hero.frame = 0;
                                this.hero.hearts--;
                                this.hitCooldown = 16;
                                if (this.enemies[idx].phase == 0) {
                                    this.enemies[idx].phase = 1;
                                } else {
                                    this.enemies[idx].phase = 0;
                                }
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 13:
                        // Enemy kind 13 logic
                        if (abs(this.enemies[idx].posX - this.hero.posX) < 25 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            if (this.hero.state == 5) {
                                this.enemies[idx].state = 1;
                                this.hero.onPlatform = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                                this.hero.energy--;
                            } else if (this.hitCooldown <= 0 && this.hero.state != 6) {
                                this.hero.state = 6;
                                this.hero.frame = 0;
                                this.hero.hearts--;
                                this.hitCooldown = 16;
                                if (this.enemies[idx].phase == 0) {
                                    this.enemies[idx].phase = 1;
                                } else {
                                    this.enemies[idx].phase = 0;
                                }
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                            }
                        break;
                    case 14:
                        // Enemy kind 14 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 20 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].state = 1;
                            this.hero.onPlatform = 1;
                            this.enemies[idx].facing = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 14 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            if (this.enemies[idx].phase == 0) {
                                this.enemies[idx].phase = 1;
                            } else {
                                this.enemies[idx].phase = 0;
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].state = 1;
                                this.enemies[idx].facing = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                }
            }
            // Ticks once per completed update after all enemies are tested. A cooldown set to 16
            // in call N blocks contact damage in calls N+1 through N+15, and damage can land again
            // in call N+16.
            if (this.hitCooldown > 0)
            {
                this.hitCooldown--;
            }
            // Stage-specific triggers; stages other than 0–3 have none.
            switch (stage)
            {
                case 0:
                    // Stage 0 trigger: boss enabled, hero kind 1, 3 or 5, within the last half
                    // screen of the map, and y strictly between 160 and 200. For example, with
                    // mapWidth 1200 and screenWidth 176 the hero needs x above 1112.
                    if (bossEnabled && (hero.kind == 1 || hero.kind == 3 || hero.kind == 5) && hero.posX > mapWidth - screenWidth / 2 && hero.posY > 160 && hero.posY < 200) 
                    {
                        gameState = 16; 
                        // Loading this image can throw an exception, which the outer catch
                        // absorbs; gameState is already 16 by then.
                        arrowImages[0] = Image.createImage("/res/npc_000.png");
                    }
                    break;
                case 1:
                    // Stage 1 accepts only hero kind 3, with y strictly between 230 and 280.
                    if (bossEnabled && hero.kind == 3 && hero.posX > mapWidth - screenWidth / 2 && hero.posY > 230 && hero.posY < 280) 
                    {gameState = 16;
                    arrowImages[0] = Image.createImage("/res/npc_000.png");}
                    break;
                case 2:
                    // Stage 2 accepts only hero kind 5, with y strictly between 450 and 490.
                    if (bossEnabled && hero.kind == 5 && hero.posX > mapWidth - screenWidth / 2 && hero.posY > 450 && hero.posY < 490) 
                    {gameState = 16; 
                    arrowImages[0] = Image.createImage("/res/npc_000.png");}
                    break;
                case 3:
                    // In stage 3, subMode selects which doorway is active, each with its own x
                    // threshold and narrow y band. Modes 1 and 3 have none here, so after a
                    // trigger (which sets subMode to 1) nothing fires again until subMode is
                    // changed elsewhere.
                    if (subMode == 0)
                    {
                        if (hero.posX > 672 && 180 < hero.posY && hero.posY < 184) 
                        {
                             // subMode is set before calling startStage, so startStage sees the
                             // value 1.
                             subMode = 1;
                             startStage();
                        }
                    }
                    else if(subMode == 2)
                    {
                        // Active doorway for subMode 2: x beyond 655, y strictly between 380 and
                        // 390.
                        if (hero.posX > 655 && 380 < hero.posY && hero.posY < 390) 
                        {
                            subMode = 1;
                            startStage();
                        }
                    }
                    
                    else if (subMode == 4)
                    {
                        // Active doorway for subMode 4: x beyond 488, y strictly between 170 and
                        // 185.
                        if (hero.posX > 488 && 170 < hero.posY && hero.posY < 185) 
                        {
                            subMode = 1;
                            startStage();
                        }
                    }
                    
                    else if (subMode == 5)
                    {
                        // Active doorway for subMode 5: x beyond 144, y strictly between 120 and
                        // 130.
                        if (hero.posX > 144 && 120 < hero.posY && hero.posY < 130) 
                        {
                            subMode = 1;
                            startStage();
                        }
                    }
                    
                    else if (subMode == 6)
                    {
                        // Active doorway for subMode 6: x beyond 305, y strictly between 170 and
                        // 180.
                        if (hero.posX > 305 && 170 < hero.posY && hero.posY < 180) 
                        {
                            subMode = 1;
                            startStage();
                        }
                    }
                    break;
            }

        }
        catch (Exception e)
        {
        }

    }
}
