/*
 * Draws the screens of a phone game on a Nokia full-screen canvas: the help and credit pages, the
 * sound setting, the town menu and its sub-screens, the scrolling ending text, a four-item pop-up
 * menu and the hero status panel. Each draw method paints from shared fields (gameState, subState,
 * cursor, cursorPosition, stage, hero) and from the static image arrays, using drawing helpers
 * such as fillRectColor, drawText and drawCenteredImage. Most of them only read that state.
 * drawPause writes hero.onGround and nextLevelExp. drawStageSprites switches gameState to
 * STATE_PLAY and swaps image sets once its scroll ends. RepaintThread repaints the whole canvas
 * while holding the canvas lock.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable{
	Image logoImg;

	/**
	 * Built during field initialisation with this canvas, so the thread always targets the
	 * instance that owns it.
	 */
	private RepaintThread repaintThread = new RepaintThread(this);

	// 按键
	static final int SOFT_KEY_LEFT = -6, KEY_DOWN = -2;
	// 游戏状态
	static final byte STATE_PLAY = 2, STATE_OVER = 6, STATE_LOAD = 9, STATE_EXIT = 5;

	public int screenWidth, screenHeight;

	public GameData hero;
	public int[][] areaGrid;
	/**
	 * The static image slots are shared by every canvas. loadImageSet and clearImages fill or
	 * empty index ranges in them, as drawStageSprites does with menuImages 0 to 5.
	 */
	public static Image[] menuImages = new Image[6];
	public static Image[] charImages = new Image[22];
	/**
	 * Holds 95 slots, 40 plus 55.
	 */
	public static Image[] fntImages = new Image[40+55];
	public static Image[] numImages = new Image[10];
	public static Image[] battleImages = new Image[13];
	public static Image[] townImages = new Image[13];
	public static Image[] equipImages = new Image[9];
	public static Image[] explodeImages = new Image[5];
	public static Image[] projectileImages = new Image[3];
	
	long time = System.currentTimeMillis();
	int gameState;
	int subState;
	int frameCounter = 0;
	int cursorX;
	byte stage = 0;
	int stepCounter = 0;
	byte heartCount;
	byte maxEnergy;
	int nextLevelExp;
	byte cursor = 0;
	byte cursorPosition = 0;
	boolean firstRun2 = true;
	boolean alternateFlag = false;
	boolean pending = false;
	byte dirty = 0;
	public boolean firstRun = false;
	public boolean bossEnabled = false;
	public boolean isBuying = false;
	public int messageCode = 0;

	/**
	 * Each row is {x, y, label row} for one of the eight town buttons. The label is cut from
	 * townImages[1] at y = label row * 15. For example, {101, 69, 3} draws the button at 101,69
	 * and crops its label from y 45. Rows 3, 4 and 5 reuse label row 3.
	 */
	public int[][] menuLayout = new int[][]{{0, 145, 0}, {0, 90, 1}, {28, 58, 2}, {101, 69, 3}, {71, 112, 3}, {58, 156, 3}, {133, 103, 4}, {133, 167, 5}};
	/**
	 * Indexed by dialog group (0 to 3) and then by page (cursorPosition). A 0 puts townImages[4]
	 * at the right above the dialog box; any other value puts townImages[5] at the left.
	 */
	public final byte[][] menuVisibility = new byte[][]{{0, 1, 1, 0, 1, 1, 0}, {0, 0, 1, 1, 0}, {1, 1, 0}, {0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0}};
	/**
	 * Value pairs shown two rows at a time in sub-screen 7. There are six rows, indexed 0 to 5.
	 */
	public int[][] areaSizes = new int[][]{{20, 20},{120, 40}, {600, 150}, {1200,100}, {800,80}, {50, 200}};

	/**
	 * 在画布锁内重绘整个屏幕
	 */
	static class RepaintThread extends Thread{
		private final GameCanvas canvas;

		RepaintThread(GameCanvas canvas){
			this.canvas = canvas;
		}

		public void run(){
			// serviceRepaints waits for the pending paint to finish, so the whole paint runs while
			// canvas.lock is held. Other code that locks it cannot interleave with the frame.
			synchronized(canvas.lock){
				canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.serviceRepaints();
			}
		}

		/**
		 * Unlike run, this calls gameTick without taking the lock.
		 */
		public void tick(){
			canvas.gameTick();
		}
	}

	class Effect{
		int posX, posY, damage, cost, doFlag;
		byte count, kind, level;
	}

	/**
	 * Inner, not static, so an Actor can only be created through a GameCanvas instance; the same
	 * holds for Effect.
	 */
	class Actor{
		int posX, posY, kindId, animFrame, attackTimer;
		byte age, active, flags, animFrame2 = 0, animDelay = 0, armor, hitFlag = 0, alive;
	}

	public void drawHelp(){
		try{
			String[][] helpText = new String[][]{{
				"         游戏内容",
			    "",
	            "本游戏为动作角色扮",
	            "演类游戏，在神秘的",
	            "欢乐岛上，生活着一",
	            "群善良的火狐狸．有",
	            "一天，火狐大长老的",
	            "孙女外出的时候失踪",
	            "了，于是大长老派出",
	            "村中年轻的小火狐外",
	            "出进行寻找．．．．",
	            "在村落中玩家可以买",
	            "到一些有用的物品，",
	            "通过在酒吧交接任务",
	            "可以得到一定的金钱",
	            "和经验．玩家可以通",
	            "过反复的通关来积累",
	            "经验和获得金钱，以",
	            "增强自己的实力．",
	            "主角升级后可以提升",
	            "生命值和魔法值的上",
	            "限．主角开始只能用",
	            "６格物品栏，随着主",
	            "角等级的提升，主角",
	            "的物品栏格数逐渐增",
	            "多．",
	            "当主角的魔法值不足",
	            "时，主角无法使用尾",
	            "巴攻击．",
	            "",
	            "",
	            "",
	            "         游戏操作",
	            "",
	            "数字键４／左方向键",
	            "为向后移动",
	            "数字键６／右方向键",
	            "为向前移动",
	            "数字键２／上方向键",
	            "为跳跃",
	            "数字键１，３为斜方",
	            "向跳跃",
	            "数字键５／中心键为",
	            "攻击和确认键",
	            "（攻击需要消耗魔法",
	            "值）",
	            "左软键为确认和运行",
	            "时菜单",
	            "右软键为返回和暂停",
	            "＊号键为物品栏",
	            "＃号键为属性栏",
	            "",
	            "策划: Tom",
	            "",
	            "美工: Ken.w",
	            "        Ray",
	            "",
	            "程序: Max",
	            "        Blue Sky",
	            "",
	            ""
			},{
				"星河工作室中国地区",
	            "独家发行",
	            "星河工作室是星河网旗",
	            "下知名手机游戏品牌",
	            "星河网(Nasdaq: XHW)",
	            "是中国手机娱乐先锋",
	            "门户和中国领先的2.5G ",
	            "无线增值服务提供商",
	            "www.publisher.example",
	            "电话：010-55501234",
	            "service@publisher.example"
			}};
			// Black background with a white frame inset by 2 pixels. The same three-call setup
			// opens drawExit.
			fillRectColor(0,0,0,screenWidth,screenHeight);
			drawRectColor(0xffffff,2,2,screenWidth-4,screenHeight-4);
			fillScreen(0xffffff);
			// State 3 pages through the game text. State 5, the value of STATE_EXIT, pages through
			// the second block.
			if(gameState == 3){
				for(int i = 0; i<9; i++) drawText(helpText[0][i+cursorPosition*9],10,10+i*21);
			}else if(gameState == 5){
				drawRectColor(0xffffff,2,2,screenWidth-4,screenHeight-4);
				for(int i = 0; i<9; i++) drawText(helpText[1][i+cursorPosition*9], 10, 10+i*21);
			}
		}catch(Exception e){}
	}
	public void drawExit(){

		String str = "声音          ";
		fillRectColor(0,0,0,screenWidth,screenHeight);
		drawRectColor(0xffffff,2,2,screenWidth-4,screenHeight-4);
		fillScreen(0xffffff);

		// Appends off (关) when cursorPosition is 0 and on (开) otherwise; the padding keeps the
		// value clear of the label.
		if (cursorPosition == 0) str += "关";
		else str += "开";
		drawText(str, 40, 90);
	}
	public void drawMenuPanel(){
		// Until cursorX equals screenWidth exactly, only the slide animation is drawn.
		if(cursorX != screenWidth){
			paintMenuSlide();
			return;
		}
		
		drawCenteredImage(townImages[0],0,0,0);
		if(subState == 0){
			for(int i = 0; i<8; i++) drawCenteredImage(townImages[2],menuLayout[i][0],menuLayout[i][1],0);
			// The highlight goes on after all eight buttons but before the labels, so the selected
			// label stays on top.
			drawCenteredImage(townImages[3],menuLayout[cursor][0],menuLayout[cursor][1],0);
			for(int i = 0; i<8; i++) drawRegion(townImages[1],menuLayout[i][0]+4,menuLayout[i][1]+3,0,0+menuLayout[i][2]*15,35,15);
			// Reset each time the main menu shows, so sub-screen 7 starts on its first prompt,
			// itemTexts[5][0].
			firstRun2 = true;
			
		}else if(subState == 1){
			drawCenteredImage(townImages[6],0,90,0);
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			fillScreen(0xffffff);
			for(int i = 0; i<3; i++) drawText(itemTexts[0][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22);
		}else if(subState == 2){
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			fillScreen(0xffffff);
			// 按主角方向选择对话组
			int index = 0;
			// Odd directions 1 to 7 select group 1 and direction 9 selects group 2. dirty 1 with
			// direction 0 selects group 0, and any other case also stays at 0. bossEnabled
			// overrides everything with group 3.
			if (!bossEnabled){
				if (dirty == 1 && hero.direction == 0) index = 0;
				else if (hero.direction == 1 || hero.direction == 3 || hero.direction == 5 || hero.direction == 7) index = 1;
				else if (hero.direction == 9) index = 2;
			}
			else{
				index = 3;
			}
			// cur skips three pages (9 lines) of the group. For example, stage 2, direction 5 and
			// cursorPosition 1 make the first line npcTexts[1][3+0+9], index 12.
			int cur = 0;
			if(hero.direction != 0){
				if(stage == 1 && (hero.direction == 3 || hero.direction == 7 || hero.direction == 9)) cur = 9;
				else if(stage == 2 && (hero.direction == 5 || hero.direction == 7 || hero.direction == 9)) cur = 9;
			}
			// Three cases: dirty 1 before firstRun shows npcTexts with the stage offset and a side
			// chosen by menuVisibility. Stage 0 with a direction shows npcTexts without the
			// offset. Otherwise the left portrait is used, with offset npcTexts for stages 1 and 2
			// and hintTexts for all other stages.
			if (dirty == 1 && !firstRun){				
				if (menuVisibility[index][cursorPosition] == 0) drawCenteredImage(townImages[4], screenWidth - townImages[4].getWidth(), (screenHeight - 70) - townImages[4].getHeight(), 0);
				else drawCenteredImage(townImages[5], 0, (screenHeight - 70 )- townImages[5].getHeight(), 0);
				for(int i = 0; i<3; i++) drawText(npcTexts[index][cursorPosition*3+i+cur],3, (screenHeight - 70 + 3) + i * 22);
			}
			else{
				if(hero.direction != 0 && stage == 0){
					if (menuVisibility[index][cursorPosition] == 0) drawCenteredImage(townImages[4], screenWidth - townImages[4].getWidth(), (screenHeight - 70) - townImages[4].getHeight(), 0);
					else drawCenteredImage(townImages[5],0, (screenHeight - 70 )- townImages[5].getHeight(), 0);
					for(int i = 0; i<3; i++) drawText(npcTexts[index][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22);
				}
				else {
					drawCenteredImage(townImages[5],0, (screenHeight - 70 )- townImages[5].getHeight(), 0);
					for(int i = 0; i<3; i++){
						if(hero.direction != 0 && (stage == 1 || stage == 2))drawText(npcTexts[index][cursorPosition*3+i+cur],3, (screenHeight - 70 + 3) + i * 22);
						else drawText(hintTexts[index][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22);
					}
				}
			}
		}else if(subState == 3){
			drawCenteredImage(townImages[7],0,90,0);
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			fillScreen(0xffffff);
			for(int i = 0; i<3; i++) drawText(itemTexts[1][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22);
		}else if(subState == 4){
			drawCenteredImage(townImages[8],0,90,0);
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			fillScreen(0xffffff);
			// Line spacing here is 21, not 22.
			for(int i = 0; i<3; i++) drawText(itemTexts[2][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 21);
		}else if(subState == 5){
			drawCenteredImage(townImages[9],0,(screenHeight - 70) - townImages[9].getHeight(),0);
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			fillScreen(0xffffff);
			for(int i = 0; i<3; i++) drawText(itemTexts[3][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22 );
		}else if(subState == 6){
			drawCenteredImage(townImages[10],4,3,0);
			fillRoundRect(0xffffff, 59, 3, 111, 48, 5);
			fillRoundRect(0x000000, 61, 5, 107, 44, 5);
			
			// While buying, drawHud takes the place of the equipment list.
			if(isBuying){
				drawHud();
			}else{
				drawImageRegion(equipImages[0],8,52,165,142);
				
				fillRectColor(0x5f1013,21,66,24,115);
				fillRectColor(0xffc55b,45,66,107,115);
				fillRectColor(0xeb6f0b,44,66,2,115);
				// Four separators, 23 pixels apart, divide five rows. Each row crops a 14x13 icon
				// and a 96x22 name strip at i*13 and i*22, and the cursor frame moves 23 pixels
				// per row.
				for(int i = 0; i<4; i++) fillRectColor(0xeb6f0b,21,89+i*23,130,2);
				for(int i = 0; i<5; i++){
					drawRegion(equipImages[3],26,71+i*23,0,0+i*13,14,13);
					drawRegion(equipImages[4],48,68+i*23,0,0+i*22,96,22);}
				drawCenteredImage(equipImages[1],21,66+cursorPosition*23,0);
				}
			fillScreen(0xffffff);
				// Two message lines starting at itemTexts[4][messageCode].
				for(int i = 0; i<2; i++) drawText(itemTexts[4][messageCode+i],62,6+i*21);
		}else if(subState == 7){
			drawCenteredImage(townImages[11],7,7,0);
			fillRoundRect(0xffffff, 59, 3, 111, 48, 5);
			fillRoundRect(0x000000, 61, 5, 107, 44, 5);
			drawImageRegion(equipImages[0],10,61,163,143);
			fillRectColor(0x5f1013,23,75,127,115);
			fillRectColor(0xc4630a,51,75,1,354);
			fillRectColor(0xc4630a,23,131,127,1);
			// Shows rows cursorPosition and cursorPosition+1, each with digit image
			// numImages[4+row] and two areaSizes values.
			for(int i = 0; i<2; i++){
				drawCenteredImage(equipImages[5],25,78+i*59,0);
				drawCenteredImage(equipImages[6],128,113+i*59,0);
				drawCenteredImage(equipImages[7],90,113+i*59,0);
				if(cursorPosition < 5){
					drawCenteredImage(numImages[4+cursorPosition+i],75-numImages[4+cursorPosition+i].getWidth()/2,108-numImages[4+cursorPosition+i].getHeight()+i*59,0);
					for(int x = 0; x < 2; x++) drawNumber(areaSizes[cursorPosition+i][x], equipImages[8], 84+x*40,115+i*59, 5,11, 0, true);}
				else{
					// 最后一项之后回绕到第一项
					if(i==1)cursorPosition = -1;
					drawCenteredImage(numImages[4+cursorPosition+i],75-numImages[4+cursorPosition+i].getWidth()/2,108-numImages[4+cursorPosition+i].getHeight()+i*59,0);
					for(int x = 0; x < 2; x++) drawNumber(areaSizes[cursorPosition+i][x], equipImages[8], 84+x*40,115+i*59, 5,11, 0, true);
					if(i==1)cursorPosition = 5;
				}
			}
			fillScreen(0xffffff);
			// Prompt order: firstRun2 first, then alternateFlag, then itemTexts[5][1] when not
			// buying, or the two lines [5][2] and [5][3] when buying.
			if(firstRun2) drawText(itemTexts[5][0],62,6);
			else if(alternateFlag) drawText(itemTexts[5][4],62,6);
			else for(int i = 0; i<2; i++) if(!isBuying) drawText(itemTexts[5][1],62,6);
								else drawText(itemTexts[5][2+i],62,6+i*21);
			if(!isBuying) drawCornerFrame(equipImages[1],23,76,127,56);
		}else if(subState == 8){
			drawImageRegion(equipImages[0],5,35,165,142);
			fillRectColor(0x5f1013,18,49,134,114);
			// Four 78-pixel cells are cut side by side from townImages[12]. Row 0 of the image
			// holds the plain cells and y 23 the highlighted ones, used for cursorPosition.
			for(int i = 0; i<4; i++) drawRegion(townImages[12],50,58+i*24,0+i*78,0,78,22);
			drawRegion(townImages[12],50,58+cursorPosition*24,0+cursorPosition*78,23,78,22);
		}
	}
	public void drawStageSprites(){
		drawCenteredImage(townImages[0],0,0,0);
		fillScreen(0x0);
		for(int i = 0; i<9; i++) drawText(endingTexts[i+frameCounter/8],10,10+i*20);
		frameCounter++;
		// Runs on the 37th call. The old sprite and font sets are cleared before the menu images
		// are reloaded, and the counters are zeroed so the menu opens at its first item.
		if(frameCounter > 4*9){
			loadGame();
			playMusic();
			gameState = STATE_PLAY;
			clearImages(charImages, 0, charImages.length-1);
			clearImages(fntImages, 0, fntImages.length-1);
			clearImages(projectileImages, 0, projectileImages.length-1);
			clearImages(explodeImages, 0, explodeImages.length-1);
			loadImageSet(menuImages, 0, "menu", 0, 5);
			frameCounter = cursor = cursorPosition = 0;
		}
	}
	
	public void drawBonus(){
		String[] bonusMenuText = {"继续游戏","游戏设置","游戏说明","返回菜单"};
		// An 80x100 box centered on screen; three nested fills give a black, white, black border.
		// On a 176-pixel-wide screen it starts at x 48.
		fillRectColor(0, (this.screenWidth - 80) / 2, (this.screenHeight - 100) / 2, 80, 100);
		fillRectColor(0xffffff, (this.screenWidth - 80) / 2 + 1, (this.screenHeight - 100) / 2 + 1, 78, 98);
		fillRectColor(0, (this.screenWidth - 80) / 2 + 2, (this.screenHeight - 100) / 2 + 2, 76, 96);
		fillScreen(0xffffff);
		for(int i = 0; i < bonusMenuText.length; i++) drawText(bonusMenuText[i], (this.screenWidth - 80) / 2 +8, (this.screenHeight - 100) / 2 + 5 +i*24);
		fillScreen(0xeb6f0b);
		// The selected item is drawn again in orange at its own row, over the plain copy.
		drawText(bonusMenuText[cursor], (this.screenWidth - 80) / 2 +8, (this.screenHeight - 100) / 2 + 5 +cursor * 24);
	}
	
	public void drawPause(){
		drawImageRegion(equipImages[0],5,35,165,143);
		fillRectColor(0x5f1013,18,49,134,115);
		drawCenteredImage(battleImages[6],19,53,0);
		drawCenteredImage(battleImages[8],56,60,0);
		fillRectColor(0xa95700, 83, 65, 42, 5);
		fillRectColor(0x000000, 84, 66, 40, 3);
		fillRectColor(0x8aa900, 83, 79, 42, 5);
		fillRectColor(0x000000, 84, 80, 40, 3);
		fillRectColor(0x98a9, 58, 126, 60, 5);
		fillRectColor(0x000000, 59, 127, 58, 3);
		
		for(int i = 0; i<3;i++) drawRegion(battleImages[9],26,100+i*20,0,0+i*13,29,13);
		drawCenteredImage(battleImages[7],124,149,0);

		// heartCount guards the health division. maxEnergy is divided without a check of its own.
		// Bars are 40 pixels wide, so jumping 30 of heartCount 60 gives a 20-pixel bar and the
		// number 50.
		if(heartCount != 0) {
			fillRectColor(0xff0000, 84, 66, (40 * hero.jumping) / heartCount, 3);
			drawNumber((100 * hero.jumping) / heartCount, battleImages[10], 138, 65, 3, 5, 0, true);
			drawRegion(battleImages[10],142,65,40,0,5,5);
			
			fillRectColor(0xffd600, 84, 80, (40 * hero.falling) / maxEnergy, 3);
			drawNumber((100 * hero.falling) / maxEnergy, battleImages[10], 138, 79, 3, 5, 0, true);
			drawRegion(battleImages[10],142,79,40,0,5,5);
			
			// 由经验查出等级
			if(hero.scrollX < levelTable[levelTable.length-1][0]){
				for(byte i = 0; i < 20; i++){
					if(hero.scrollX < levelTable[i][0]){
						hero.onGround = (byte)(i+1);
						nextLevelExp = levelTable[i][0];
						break;
					}
				}
			}else hero.onGround = 20;
			
			// Level 1 has no lower threshold, so progress counts from 0. Higher levels subtract
			// levelTable[level-2][0]. Both divide by nextLevelExp itself: 100*(150-100)/300 gives
			// 16.
			if(hero.onGround != 1){
				drawNumber((100 * (hero.scrollX - levelTable[hero.onGround-2][0])) / nextLevelExp, 
										battleImages[10], 138, 126, 3, 5, 0, true);
												fillRectColor(0xffc1, 59, 127, (58 * (hero.scrollX - levelTable[hero.onGround-2][0])) / nextLevelExp, 3);
			}else{
				fillRectColor(0xffc1, 59, 127, (58 * hero.scrollX) / nextLevelExp, 3);
				drawNumber((100 * hero.scrollX) / nextLevelExp, 
						battleImages[10], 138, 126, 3, 5, 0, true);
			}
			drawRegion(battleImages[10],142,126,40,0,5,5);
			// Level and hit points use the 8x8 digits of battleImages[11] instead of the small
			// digits.
			drawNumber(hero.onGround, battleImages[11], 65, 104, 8, 8, 0, false);
			drawNumber(hero.hitPoints, battleImages[11], 60, 144, 8, 8, 0, false);
		}
	}
}
