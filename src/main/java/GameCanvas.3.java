/*
 * Runs the key handling and the title screens for a full-screen game canvas. Every handler reads
 * the shared keyCode and moves the game through the integer gameState and subState, using cursor
 * and cursorPosition as the selection or page counter for whichever screen is active.
 * handleMenuKey serves the four-entry menu. updateInput serves the town screen and its eight
 * sub-screens. handleItemSelect uses a stocked item, handleItemKey drives the hero and the path
 * map, and advanceEvent pages through event dialogues. drawLogo and drawMenu draw the splash and
 * title screens one frame per call. Screen changes load or clear the static image arrays and
 * restart music as they go.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends FullCanvas implements Runnable
{
    Image backBuffer;

    // --- Constants ---
    static final int KEY_DOWN=-2;//0xFFFFFFFE
    static final byte GAME_PLAYING=2;//0x02
    static final byte GAME_OVER=6;//0x06
    static final byte GAME_FINISH=12;//0x0C
    static final byte GAME_LOGO=0;//0x00
    /**
     * Passed to playMusic as the track whenever the code sends gameState to 7, the town screen
     * served by updateInput.
     */
    static final byte GAME_TOWN=5;//0x05

    // --- Core Game State ---
    public int screenWidth;
    public int screenHeight;
    public int mapWidth;
    public byte lastDir;
    public byte animFrame;
    public GameState hero;
    /**
     * advanceEvent case 2 reads enemies[bounds.length-1], so bounds must have between 1 and 200
     * rows and that slot must hold an Enemy.
     */
    public Enemy[] enemies = new Enemy[200];
    public int[][] bounds;
    public int[][] magicLayout;
    public static Image[] menuImages = new Image[6];
    public static Image[] charImages = new Image[22];
    public static Image[] digitImages = new Image[10];
    public static Image[] battleImages = new Image[13];
    public static Image[] townImages = new Image[13];
    public static Image[] toolImages = new Image[9];
    public static Image[] arrowImages = new Image[3];
    /**
     * Values set here: drawLogo runs the splash and then sets 1, drawMenu draws 1 and 2, and the
     * key handlers move to 3, 4, 7, 8, 11, 14, 16 and 17.
     */
    int gameState;
    /**
     * On the town screen, 0 is the top row of eight entries and 1 to 8 are the sub-screens that
     * entries 0 to 7 open; entry 0 opens 8.
     */
    int subState;
    int keyCode;
    int phase=0x0;
    boolean editMode=false;
    int frameCounter=0;
    /**
     * updateInput ignores confirm, right soft key, '*' and '#' unless this equals screenWidth, and
     * it sets this to 0 when a stage is chosen.
     */
    int cursorX;
    byte stage=0x00;
    byte subMode=0;
    int actionCounter=0;
    int eventLimit=0;
    /**
     * Ceiling for hero.hp when a healing item is used in handleItemSelect.
     */
    byte heartCount;
    /**
     * Value that hero.energy is refilled to by the energy-restoring items.
     */
    byte maxEnergy;
    /**
     * Menu or list selection; it wraps 0..3 in handleMenuKey, 0..7 on the town row, and
     * 0..itemCount-1 in the item list, and advanceEvent uses it as the dialogue page counter.
     */
    byte cursor=0;
    byte cursorPosition=0;
    /**
     * Upper wrap bound for cursorPosition on the stage-select sub-screen 8, set from hero.progress
     * when sub-screen 2 closes.
     */
    byte maxStageCursor=0;
    boolean firstRun2=true;
    /**
     * Set by up/down in sub-screen 7 and cleared again by confirm there.
     */
    boolean alternateFlag=false;
    boolean forceMenu=false;
    boolean pendingRestart=false;
    /**
     * gameState to return to after a consumable is used; the stage music restarts only when this
     * is 8.
     */
    int nextScreen=0;
    int animIndex=0;
    byte drawMode=0;
    byte dirty=0;
    public Player bgmPlayer;
    public boolean firstRun=false;
    public boolean bossEnabled=false;
    public boolean isBossStage=false;
    public boolean fromPlay=false;
    public boolean isBuying=false;
    public int itemCount=0;
    public int eventResult=0;
    /**
     * Rows of the item list: column 0 is the kind and column 1 the subtype, and handleItemSelect
     * acts only on kind 2 with subtypes 1 to 5. cursor indexes a row, so it must stay below 12.
     */
    public byte[][] slots=new byte[12][2];
    public int[][] areaSizes={{20,20},{120,40},{600,150},{1200,100},{800,80},{50,200}};
    int[][] mapSizes={{3200,208,524},{3500,435},{3000,740,480},{704,208},{352,416},{704,416},{352,208},
            {528,208},{176,208},{352,208}};

    class Effect {
        int damage;
        byte kind,level,count;
        int posX;
        int posY;
        int doFlag;
        int cost;
    }

    /**
     * Four-entry menu: confirm on 0 resumes play in state 8 with the stage track. Entry 1 goes to
     * state 4, seeding cursorPosition from animFrame. Entry 2 goes to state 3 with forceMenu set.
     * Entry 3 returns to title state 2, reloading the menu images and leaving cursor on entry 1.
     */
    public void handleMenuKey(){
        switch (keyCode)
        {
            case -5:
            case -6:
            case 53:
                if(cursor == 0){
                    fromPlay=false;
                    gameState=8;
                    playMusic(stage,true);
                }else if(cursor == 1){
                    gameState=4;
                    fromPlay=true;
                    pendingRestart=true;
                    cursor=0;
                    cursorPosition=animFrame;
                }else if(cursor == 2){
                    fromPlay=true;
                    forceMenu=true;
                    gameState=3;
                    cursor=0;
                    cursorPosition=0;
                }else if(cursor == 3){
                    gameState=2;
                    loadImageSet(menuImages, 0, "menu", 0,5);
                    fillSlots();
                    playMusic();
                    cursor=1;
                    cursorPosition=0;
                    releaseImages();
                }
                break;

            // Down arrow or '8' moves to the next entry, wrapping from 3 to 0; up or '2' below
            // wraps from 0 to 3.
            case 56:
            case -2:
                if (cursor>=3) {
                    cursor=0;
                } else {
                    cursor++;
                }
                break;

            case 50:
            case -1:
                if (cursor<=0) {
                    cursor=3;
                } else {
                    cursor--;
                }
                break;

            // Right soft key is a shortcut for resuming, the same as confirming entry 0.
            case -7:
                gameState=8;
                playMusic(stage,true);
                fromPlay=false;
                break;
        }
    }

    /**
     * Town screen input. On the top row, left/right choose among eight entries and confirm opens
     * one. Inside a sub-screen, confirm pages through it or acts on it, and up/down move its list.
     * '*' and '#' jump to states 14 and 17.
     */
    public void updateInput(){
        switch (keyCode) {

            case -7:
                if(cursorX==screenWidth){
				// On the top row the right soft key leaves for title state 2, freeing town and
				// tool images. frameCounter=0 restarts the slide-in that drawMenu plays while it
				// is below 10. In a sub-screen it only goes back to the top row, restarting the
				// town track if the stage-select screen was open.
				if ( subState==0 ) {
					gameState=2;
					clearImages(townImages, 0, townImages.length-1);
					clearImages(toolImages, 0, toolImages.length-1);
					loadImageSet(menuImages, 0, "menu", 0,5);
					cursor=1;
					frameCounter=0;
					stopMusic();

				}else if(subState!=0){
					if (subState == 8) {
						playMusic(GAME_TOWN, true);
					}
					subState = 0;
				}
                }
                break;
            case -5:
            case -6:
            case 53:
                if(cursorX==screenWidth){
                if (subState==0) {
                    // Entry 0 opens stage select (8); entries 1 to 7 open the sub-screen of the
                    // same number with cursorPosition on its first page.
                    if(cursor==0){
                        subState=8;
                        cursorPosition=0;
                        playMusic();
                        stopMusic();
                    }else if(cursor==1||cursor==2||cursor==3||cursor==4||cursor==5||cursor==6||cursor==7){
                        subState=cursor;
                        cursorPosition=0;
                        isBuying=false;
                    }
                }else if(subState==1){
                    // Sub-screens 1, 3 and 5 have four pages (0..3) and sub-screen 4 has eight
                    // (0..7). Confirm on the last page returns to the top row.
                    if (cursorPosition>=3) {
                        subState=0;
                        cursorPosition=0;
                    }else{
                        cursorPosition++;
                    }
                }else if(subState==2){
                    // limit is the last page index of sub-screen 2, chosen from the flags, stage
                    // and hero.progress. For example, with firstRun and bossEnabled false,
                    // drawMode 1 and progress 0, limit is 6, so six presses advance and the
                    // seventh closes.
                    int limit=0;

                    if(!firstRun){
                        if(!bossEnabled ){
                            if (drawMode == 1 && hero.progress == 0){
                                limit = 6;
                            }else if (hero.progress == 1) {
                                limit = 4;
                            }else if (hero.progress == 3 || hero.progress == 5) {
                                limit = 4;
                            }else if (hero.progress == 7) {
                                limit = 2;
                            }
                        }else{
                            limit = 10;
                        }
                    }
                    else{
                        limit=0;
                    }

                    // Once progress is past 0, these cases override the value above. Stage 1 at
                    // progress 3 gives limit 0, so the first confirm closes the screen.
                    if (hero.progress != 0){
                        if (stage == 0 && (hero.progress == 1 || hero.progress == 3 || hero.progress == 5)) {
                            limit = 4;
                        } else if (stage == 1 && (hero.progress == 3 || hero.progress == 7 || hero.progress == 9)) {
                            limit = 0;
                        } else if (stage == 2 && (hero.progress == 5 || hero.progress == 7 || hero.progress == 9)){
                            limit = 0;
                        }
                    }
                    if(cursorPosition>=limit){
                        subState=0;
                        cursorPosition=0;
                        if (hero.progress == 0){
                            // first visit: starting gold, split into its two display digits
                            hero.gold = 500;
                            // With gold 500, goldDigits[1] is 5 and goldDigits[0] is 0; the lower
                            // entry holds the remainder 0..99.
                            hero.goldDigits[1] = hero.gold / 100;
                            hero.goldDigits[0] = hero.gold % 100;
                            firstRun=true;
                            playMusic();
                        }
                        else if (hero.progress == 0){
                            maxStageCursor = 0;
                        }
                        else if (hero.progress == 1 || hero.progress == 3 || hero.progress == 5 || hero.progress == 7){
                            maxStageCursor = 2;
                        }
                        else if (hero.progress == 9){
                            maxStageCursor = 3;
                        }
                    }else{
                        cursorPosition++;
                    }
                }else if(subState==3){
                    if(cursorPosition>=3){
                        subState=0;
                        cursorPosition=0;
                    }else{
                        cursorPosition++;
                    }
                }else if(subState==4){
                    if(cursorPosition>=7){
                        subState=0;
                        cursorPosition=0;
                    }else{
                        cursorPosition++;
                    }
                }else if(subState==5){
                    if(cursorPosition>=3){
                        subState=0;
                        cursorPosition=0;
                    }else{
                        cursorPosition++;
                    }
                }else if(subState==6){
                    // Each confirm flips isBuying before purchaseItem runs, so presses alternate
                    // between the two modes; up/down pick among five entries (0..4).
                    if(isBuying){
                        isBuying=false;
                    }
                    else{
                        isBuying=true;
                    }
                    purchaseItem();
                    fromPlay=false;
                }else if(subState==7){
                    // Confirm flips isBuying as in sub-screen 6, then applyItem runs and fillSlots
                    // rebuilds the slot rows so the list matches the change; up/down cover six
                    // entries (0..5).
                    if(firstRun2){
                           firstRun2=false;
                       }
                    if(alternateFlag){
                           alternateFlag=false;
                       }
                    if(isBuying){
                        isBuying=false;
                    }
                    else{
                        isBuying=true;
                        playMusic();
                    }
                    applyItem();
                    fillSlots();
                }else if(subState==8){
                    // Starting a stage zeroes cursorX, which makes updateInput ignore the guarded
                    // keys until cursorX equals screenWidth again.
                    stopMusic();
                    cursorX=0;
                    animIndex = 7;
                    gameState = 8;
                }
                }
                break;
            case -3:
            case 52:
                // Left/right move along the top row only, wrapping over entries 0..7.
                if(subState==0){
                if (cursor<=0) {
                    cursor=7;
                } else {
                    cursor--;
                }}
                break;
            case -4:
            case 54:
                if(subState==0){
                if (cursor>=7) {
                    cursor=0;
                } else {
                    cursor++;
                }}
                break;
            case -1:
            case 50:
                if(subState==6){
                    if(cursorPosition<=0){
                        cursorPosition=4;
                    }else{
                        cursorPosition--;
                    }
                }else if(subState==7){
                    if(cursorPosition<=0){
                        cursorPosition=5;
                    }else{
                        cursorPosition--;
                    }
                    if(firstRun2){
                           firstRun2=false;
                       }
                    alternateFlag=true;
                }else if(subState==8){
                    if(cursorPosition<=0){
                        cursorPosition=maxStageCursor;
                    }else{
                        cursorPosition--;
                    }
                }
                break;
            case -2:
            case 56:
                if(subState==6){
                    if(cursorPosition>=4){
                        cursorPosition=0;
                    }else{
                        cursorPosition++;
                    }
                }else if(subState==7){
                    if(cursorPosition>=5){
                        cursorPosition=0;
                    }else{
                        cursorPosition++;
                    }
                    if(firstRun2){
                           firstRun2=false;
                       }
                    alternateFlag=true;
                }else if(subState==8){
                    if(cursorPosition>=maxStageCursor){
                        cursorPosition=0;
                    }else{
                        cursorPosition++;
                    }
                }
                break;
            case 42:
                // '*' opens state 14 with fromPlay set, which handleItemSelect needs before it
                // reacts to any key.
                if(cursorX==screenWidth){
				gameState = 14;
				fromPlay=true;
				fillSlots();
                stopMusic();
                cursor=0;
                }
                break;

            case 35:
                if(cursorX==screenWidth){
				gameState = 17;
				stopMusic();
                }
                break;

            default:

        }
    }

    // Item list: move the cursor over the owned items and use the selected one
    public void handleItemSelect() {
        // Keys are ignored unless the list was opened with fromPlay set, as by '*' in updateInput.
        if (!fromPlay) {
            return;
        }
        if (keyCode == -4 || keyCode == 54) {
            // With itemCount 3, right moves 0→1→2→0. With itemCount 0 it sets cursor to 0, while
            // left does nothing because of the check below.
            if (cursor >= itemCount - 1) {
                cursor = 0;
            } else {
                cursor++;
            }
        } else if (keyCode == -3 || keyCode == 52) {
            if (itemCount != 0) {
                if (cursor <= 0) {
                    cursor = (byte) (itemCount - 1);
                } else {
                    cursor--;
                }
            }
        } else if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
            // Subtype 1 heals 2 and subtype 2 heals 6, each capped at heartCount; for example hp 5
            // with heartCount 6 becomes 6, not 7.
            if (slots[cursor][0] == 2 & slots[cursor][1] == 1) {
                if (hero.hp + 2 > heartCount) {
                    hero.hp = heartCount;
                } else {
                    hero.hp += 2;
                }
                hero.itemCounts[0]--;
                gameState = nextScreen;
                if (nextScreen == 8) {
                    playMusic(stage, true);
                }
            } else if (slots[cursor][0] == 2 & slots[cursor][1] == 2) {
                if (hero.hp + 6 > heartCount) {
                    hero.hp = heartCount;
                } else {
                    hero.hp += 6;
                }
                hero.itemCounts[1]--;
                gameState = nextScreen;
                if (nextScreen == 8) {
                    playMusic(stage, true);
                }
            } else if (slots[cursor][0] == 2 & slots[cursor][1] == 3) {
                // Subtype 3 fills both hp and energy to their caps.
                hero.hp = heartCount;
                hero.energy = maxEnergy;
                hero.itemCounts[2]--;
                gameState = nextScreen;
                if (nextScreen == 8) {
                    playMusic(stage, true);
                }
            } else if (slots[cursor][0] == 2 & slots[cursor][1] == 4) {
                // Subtype 4 goes straight to the town screen: it resets the town row selection,
                // swaps the menu images for tool and town images, and plays the town track.
                hero.itemCounts[3]--;
                gameState = 7;
                releaseImages();
                cursor = 0;
                subState = 0;
                clearImages(menuImages, 0, menuImages.length - 1);
                loadImageSet(toolImages, 0, "tool", 0, 8);
                loadImageSet(townImages, 0, "town", 0, 12);
                playMusic(GAME_TOWN, true);
            } else if (slots[cursor][0] == 2 & slots[cursor][1] == 5) {
                hero.energy = maxEnergy;
                hero.itemCounts[4]--;
                gameState = nextScreen;
                if (nextScreen == 8) {
                    playMusic(stage, true);
                }
            }
            // Runs after any confirm, even when the slot matched no subtype, so the slot rows are
            // rebuilt from the current counts.
            playMusic();
            fillSlots();
        }
    }

    /**
     * Play-time controls. On stage 3 in subMode 1 only the path-map confirm is handled. Otherwise
     * keys are ignored while action 5 is below eventLimit frames, and they drive hero actions or,
     * in edit mode, hero offsets.
     */
    public void handleItemKey() {
        if (stage == 3 && subMode == 1) {
            if (keyCode == -5 || keyCode == 53) {
                if (phase==0) {
                    phase=1; frameCounter=0;
                } else if (phase == 3) {
                    // Column 2 of the pathPoints row at cursor chooses the event. 0 restarts phase
                    // 1, and 1, 2 and 3 start a stage with subMode 4 or 5, 2 or 6. 4 resets the
                    // map cursor, and 5 starts subMode 3 and opens state 16.
                    if (pathPoints[cursor][2] == 0) {
                        phase = 1; frameCounter = 0;
                    } else if (pathPoints[cursor][2] == 1) {
                        phase = 0; frameCounter = 0;
                        subMode = (byte)randomInt(4, 5);
                        startStage();
                    } else if (pathPoints[cursor][2] == 2) {
                        phase = 0; frameCounter = 0;
                        subMode = 2;
                        startStage();
                     } else if (pathPoints[cursor][2] == 3) {
                        phase = 0; frameCounter = 0;
                        subMode = (byte)6;
                        startStage();
                    }else if (pathPoints[cursor][2] == 4) {
                        cursor = 0;phase = 0; frameCounter = 0;
                    }
                    else if (pathPoints[cursor][2] == 5) {
                        cursor = 0;subMode = 3;
                        startStage();
                        // A failed image load is swallowed, so those arrowImages entries keep
                        // whatever they held before.
                        try{
                            arrowImages[0] = Image.createImage("/res/npc_000.png");
                            arrowImages[1] = Image.createImage("/res/npc_004.png");
                        }catch(Exception e){  }
                         gameState = 16;
                         eventResult = 1;
                         phase = 0; frameCounter = 0;
                    }
                }
            }
            // Returning here keeps the normal hero controls below from also reacting on the path
            // map.
            return;
        }

        // Blocks input for frames 0..eventLimit-1 of action 5; with eventLimit 4, keys are ignored
        // while actionFrame is 0 to 3.
        if (hero.action == 5 && hero.actionFrame <= (eventLimit - 1)) {
            return;
        }
        if (editMode)// Edit mode: the direction keys shift the hero's offsets
        {
            switch (keyCode) {
                case -5:
                case 53:
                    // Action 5 starts only with energy left and when neither action 5 nor 6 is
                    // running; actionFrame restarts from 0.
                    if (hero.energy > 0) {
                        if ((hero.action != 5) && (hero.action != 6)) {
                            hero.actionFrame = 0;
                            hero.action = 5;
                        }
                    }

                    break;

                case -4:
                case 54:
                    // flag records which of the two sideways keys was last used. A press of the
                    // other key only flips flag, and a press of the same key moves offsetY by 5;
                    // up and down move offsetX by 5.
                    if (hero.flag == 1) {
                        hero.flag = 0;
                    } else {
                        hero.offsetY += 5;
                    }

                    break;

                case -3:
                case 52:
                    if (hero.flag == 0) {
                        hero.flag = 1;
                    } else {
                        hero.offsetY -= 5;
                    }

                    break;

                case -2:
                case 56:
                    hero.offsetX += 5;

                    break;

                case -1:
                case 50:
                    hero.offsetX -= 5;
                    break;
            }
        } else {// Play mode controls

            switch (keyCode) {
                case -5:
                case 53:
                    if (hero.energy > 0) {
                        if ((hero.action != 5) && (hero.action != 6)) {
                            hero.actionFrame = 0;
                            hero.action = 5;
                        }
                    }

                    break;

                case -4:
                case 54:
                    if (hero.flag == 1) {
                        hero.flag = 0;
                    } else {
                        // Sideways keys put an idle (0) or walking (1) hero into action 1, and
                        // shift offsetY by 5 while in action 8.
                        if ((hero.action == 0) || (hero.action == 1)) {
                            hero.action = 1;
                        } else if (hero.action == 8) {
                            hero.offsetY += 5;
                        }
                    }

                    break;

                case -3:
                case 52:
                    if (hero.flag == 0) {
                        hero.flag = 1;
                    } else {
                        if ((hero.action == 0) || (hero.action == 1)) {
                            hero.action = 1;
                        } else if (hero.action == 8) {
                            hero.offsetY -= 5;
                        }
                    }

                    break;

                case -1:
                case 50:
                    // Up starts action 2 from idle or walking only.
                    if ((hero.action == 1) || (hero.action == 0)) {
                        hero.actionFrame = 0;
                        hero.action = 2;
                    }

                    break;

                case 49:
                    // '1' first sets flag to 1 and '3' to 0, then starts action 3 from idle or
                    // walking. Pressing either during action 3 chains into action 10, but only
                    // once hero.progress is above 0.
                    if (hero.flag == 0) {
                        hero.flag = 1;
                    }

                    if ((hero.action == 1) || (hero.action == 0)) {
                        hero.actionFrame = 0;
                        hero.action = 3;
                    } else if (hero.progress > 0) {
                        if (hero.action == 3) {
                            hero.actionFrame = 0;
                            hero.action = 10;
                        }
                    }

                    break;

                case 51:
                    if (hero.flag == 1) {
                        hero.flag = 0;
                    }

                    if ((hero.action == 1) || (hero.action == 0)) {
                        hero.actionFrame = 0;
                        hero.action = 3;
                    } else if (hero.progress > 0) {
                        if (hero.action == 3) {
                            hero.actionFrame = 0;
                            hero.action = 10;
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Pages through the dialogue for eventIndex on each confirm key, using cursor as the page
     * counter. When the last page is passed, it moves to the state that follows that event.
     */
    public void advanceEvent(int eventIndex) {
    	final boolean isActionPressed = (keyCode == -5) || (keyCode == -6) || (keyCode == 53);
        switch (eventIndex) {
            case 0:
            	if(isActionPressed){
            		int limit = 0;

            		// Without bossEnabled, stages 0, 1 and 2 have last pages 8, 6 and 7. With it,
            		// the listed progress values give 1, progress 7 or 9 gives 3, and other cases
            		// leave 0.
            		if(!bossEnabled ){
                        if (stage == 0)
                            limit = 8;
                        else if (stage == 1)
                            limit = 6;
                        else if (stage == 2)
                            limit = 7;
                    } else {
                        if (stage == 0 && (hero.progress == 1 || hero.progress == 3 || hero.progress == 5))
                        {
                            limit = 1;
                        } else if (stage == 1 && hero.progress == 3)
                        {
                            limit = 1;
                        } else if (stage == 2 && hero.progress == 5)
                        {
                            limit = 1;
                        }else if(hero.progress == 7||hero.progress == 9){
                            limit = 3;
                        }
                    }

                if (cursor >= limit) {
                    cursor = 0;

                    // Finishing the dialogue advances hero.progress by stage; for example stage 1
                    // moves 1 or 3 to 3, 5 to 7 and 7 to 9. Values not listed are left unchanged.
                    if (stage == 0) {
                        if (hero.progress == 0) hero.progress = 1;
                        else if (hero.progress == 7) hero.progress = 9;
                    }else if (stage == 1) {
                        if (hero.progress == 1 || hero.progress == 3) hero.progress = 3;
                        else if (hero.progress == 5) hero.progress = 7;
                        else if (hero.progress == 7) hero.progress = 9;
                    }else if (stage == 2) {
                        if (hero.progress == 1 || hero.progress == 5) hero.progress = 5;
                        else if (hero.progress == 3) hero.progress = 7;
                        else if (hero.progress == 7) hero.progress = 9;
                    }else if (stage == 3 && subMode==3) {
                        gameState = 11;
                        loadImageSet(townImages, 0, "town", 0, 0);
                        frameCounter = 0;
                        return;
                    }
                    // Returns to the top row of the town screen with its images loaded, the town
                    // track playing and the slot rows rebuilt.
                    subState = 0;
                    gameState = 7;
                    loadImageSet(townImages, 0, "town", 0, 12);
                    loadImageSet(toolImages, 4, "tool", 4, 8);
                    stopMusic();
            		playMusic(GAME_TOWN, true);
            		fillSlots();
            		playMusic();
            		releaseImages();
                } else {
                    cursor++;
                }
            	}

                break;
            case 1:
            	if(isActionPressed){
                // Events 1 and 3 end after three and two pages and resume play in state 8,
                // clearing the arrowImages that the path-map event loaded.
                if (cursor >= 2) {
                    cursor = 0;
                    gameState = 8;
                    clearImages(arrowImages, 0, arrowImages.length-1);
                } else {
                    cursor++;
                }
            	}
                break;

            case 2:
            	if(isActionPressed){
            		// Event 2 ends after three pages, records eventResult 3 and takes 50 health
            		// from the last enemy covered by bounds.
            		if (cursor >= 2) {
                        cursor = 0;
                        gameState = 8;
                        eventResult = 3;
                        enemies[bounds.length-1].health-=50;
                        clearImages(arrowImages, 0, arrowImages.length-1);
                    } else {
                        cursor++;
                    }
            	}
                break;
            case 3:
            	if(isActionPressed){
            		if (cursor >= 1) {
                        cursor = 0;
                        gameState = 8;
                        clearImages(arrowImages, 0, arrowImages.length-1);
                    } else {
                        cursor++;
                    }
            	}
                break;
            case 4:
            	if(isActionPressed){
            		// Event 4 has thirteen pages (0..12) and then moves to state 11.
            		if (cursor >= 12) {
                        cursor = 0;
                        gameState = 11;
                        clearImages(arrowImages, 0, arrowImages.length-1);
                        loadImageSet(townImages, 0, "town", 0, 0);
                        frameCounter = 0;
                    } else {
                        cursor++;
                    }
            	}
                break;
        }
    }

    /**
     * Splash sequence: frames 1 to 9 show menuImages[0], 10 to 19 menuImages[1] and 20 to 29
     * menuImages[2]. On frame 30 it switches to title state 1, reloads the menu images and starts
     * track 0 with frameCounter back at 0.
     */
    public void drawLogo() {
        frameCounter++;
        if (frameCounter < 10) {
            fillRectColor(0xFFFFFF, 0, 0, screenWidth, screenHeight);
            // Centered horizontally with x = (screenWidth - width) / 2; a 176-wide screen and a
            // 100-wide image give x = 38.
            drawImage(menuImages[0], (screenWidth - menuImages[0].getWidth()) / 2, (screenHeight - menuImages[0].getWidth()) / 2, 0);
        } else if (frameCounter < 20) {
            fillRectColor(0xFFFFFF, 0, 0, screenWidth, screenHeight);
            drawImage(menuImages[1], (screenWidth - menuImages[1].getWidth()) / 2, 15 + (screenHeight - menuImages[1].getWidth()) / 2, 0);
        } else if (frameCounter < 30) {
            fillRectColor(0xFFFFFF, 0, 0, screenWidth, screenHeight);
            drawImage(menuImages[2], 0, 0, 0);
        } else {
            frameCounter = 0;
            gameState = 1;
            clearImages(menuImages, 0, menuImages.length - 1);
            loadImageSet(menuImages, 0, "menu", 0, 5);
            playMusic(0, true);
        }
    }

    /**
     * Draws title state 1 or the option box of state 2 over a black background, advancing
     * frameCounter as its animation clock.
     */
    public void drawMenu() {
        fillRectColor(0, 0, 0, screenWidth, screenHeight);
        if (gameState == 1) {
            // Sixteen copies of menuImages[4] at 14-pixel steps cover y = 0 to 223 in a column at
            // x = 54.
            for (int row = 0; row < 16; row++) {
                drawImage(menuImages[4], 54, row * 14, 0);
            }
            drawImage(menuImages[5], 0, 51, 0);
            drawImage(menuImages[0], 14, 2, 0);
            // blinking prompt
            if (frameCounter % 4 != 3) {
                drawImage(menuImages[1], 2, 150, 0);
            }
            frameCounter++;
        } else if (gameState == 2) {
            for (int row = 0; row < 16; row++) {
                drawImage(menuImages[4], 54, row * 14, 0);
            }
            drawImage(menuImages[5], 0, 51, 0);
            drawImage(menuImages[0], 14, 2, 0);
            // the option box slides in from the right, then shows the selected entry
            if (frameCounter < 10) {
                // During frames 0..9 the box moves left by 10 pixels per frame, from x = 157 to
                // 67, showing strip 0 whatever cursor holds. From frame 10 it sits at x = 35.
                drawImage(menuImages[2], 157 - frameCounter * 10, 160, 0);
                drawRegionWithTransform(menuImages[3], 179 - frameCounter * 10, 164, 0, 0, 61, 16);
                frameCounter++;
            } else if (frameCounter >= 10) {
                drawImage(menuImages[2], 35, 160, 0);
                // Each entry is a 61x16 strip of menuImages[3] taken at y = cursor * 16, so cursor
                // 1 shows the strip starting at y = 16.
                drawRegionWithTransform(menuImages[3], 57, 164, 0, cursor * 16, 61, 16);
            }
        }
    }
}
