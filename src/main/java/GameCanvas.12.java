/*
 * Runs the game's full-screen canvas: it draws through a Graphics field, holds static image banks
 * shared by all instances, the hero, and numeric tables for levels, prices and rewards. A loading
 * screen moves a progress value five pixels per frame and, at fixed progress points, does one
 * chunk of a restore, new-game or load-save sequence before switching state. A circular iris
 * transition blacks out everything outside a shrinking or growing circle. A nested thread repaints
 * under a lock, and two nested classes hold fixed coordinate tables for level and map layouts.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
   Image bufferImage;
   Graphics graphics;
   DirectGraphics directGraphics;
   /**
    * RepaintThread holds this lock around repaint and serviceRepaints, so only one
    * repaint-and-flush runs at a time.
    */
   private Object paintLock = new Object();
   static final int KEY_DOWN = -2;
   static final byte STEP_2 = 2;
   static final byte STEP_4 = 4;
   static final byte STEP_6 = 6;
   static final byte STEP_12 = 12;
   public int screenWidth;
   public int screenHeight;
   public int status;
   public byte mode;
   public Hero hero;
   public int[][] grid;
   /**
    * Image banks are static, so every canvas shares them; their sizes match the index ranges
    * loaded below, e.g. toolImages indices 0 through 8 need nine slots and townImages 0 through 12
    * need thirteen.
    */
   public static Image[] sceneImages = new Image[6];
   public static Image[] characterImages = new Image[22];
   public static Image[] townImages = new Image[13];
   public static Image[] toolImages = new Image[9];
   /**
    * Captured once, when the canvas is constructed.
    */
   long startTime = System.currentTimeMillis();
   int sceneFrame;
   int scrollOffset = 0;
   /**
    * When started from 0 it grows by 5 per loading frame, so only multiples of 5 occur and each
    * stage case at a multiple of 25 fires on one frame as the bar passes it.
    */
   int loadProgress;
   /**
    * When targetState is 3 and resumeFlag is 1, both loading sequences skip initStage.
    */
   byte targetState = 0;
   byte resumeFlag = 0;
   byte subMode;
   byte menuIndex = 0;
   byte returnState = 0;
   /**
    * Each drawIris call moves this by one, and the radius is 180 minus 12 per step.
    */
   int irisStep = 0;
   byte sceneType = 0;
   int loadMode = 0;
   byte newGame = 0;
   public boolean eventActive = false;
   /**
    * Two rows of five and ten entries; the pairs 120/40, 600/150, 1200/100 and 800/80 in the
    * second row also appear as rows of rewardTable.
    */
   public int[][] priceTable = {{20, 200, 500, 100, 100}, {800, 80, 1200, 100, 600, 150, 120, 40, 20, 20}};
   public int[][] rewardTable = {{20, 20}, {120, 40}, {600, 150}, {1200, 100}, {800, 80}, {50, 200}};
   /**
    * A hundred zero-filled rows of five ints.
    */
   public int[][] slots = new int[100][5];
   /**
    * Rows have either two or three values, so readers must check each row's length.
    */
   int[][] layoutTable = {{3200, 208, 524}, {3500, 435}, {3000, 740, 480}, {704, 208}, {352, 416}, {704, 416}, {352, 208},
           {528, 208}, {176, 208}, {352, 208}};

   /**
    * Plain data record with no behaviour; every field starts at zero.
    */
   class Entity {
      int id;
      byte type;
      byte state;
      byte direction;
      int x;
      int y;
      int frame;
      int timer;
   }

   // 加载进度条：按进度分步执行加载工作，完成后切换状态
   public void drawLoadingBar() {
      // The bar sits 15 pixels above the bottom edge, and the whole screen is cleared first so
      // earlier frames don't show through.
      int barY = this.screenHeight - 15;
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // The clamp keeps the bar and its tip inside a 10-pixel right margin; on a 176-pixel screen
      // the fill stops at 166. Stage cases above screenWidth - 10 are not reached, so the 150
      // stages need a screen at least 160 wide.
      if (this.loadProgress > this.screenWidth - 10) {
         this.loadProgress = this.screenWidth - 10;
      }

      // The filled part is loadProgress + 4 wide, then a 3-pixel segment follows; the single-pixel
      // columns after it form the tip.
      drawBars(0, barY, this.loadProgress + 4);
      drawBars(this.loadProgress + 4, barY, 3);
      this.graphics.setColor(16777215);
      this.graphics.fillRect(this.loadProgress + 7, barY, 1, 8);
      this.graphics.fillRect(this.loadProgress + 8, barY + 1, 1, 6);
      this.graphics.setColor(7143424);
      this.graphics.fillRect(this.loadProgress + 7, barY + 2, 1, 4);
      // Each loadMode is work split across frames so the bar keeps moving: mode 7 ends in
      // restoreState, 18 clears hero data for a new game, and 19 reads a save.
      switch (this.loadMode) {
         case 7:
            switch (this.loadProgress) {
               case 0:
                  // Copied on the first frame, so the finishing branch switches to returnState's
                  // value as it stood when loading began.
                  this.targetState = this.returnState;
                  break;
               case 50:
                  if (this.targetState == 3) {
                     this.resumeFlag = 0;
                  }
                  break;
               case 100:
                  restoreState();
                  break;
               default:
                  break;
            }
            break;
         case 18:
            switch (this.loadProgress) {
               case 0:
                  // Marks a new game and zeroes the hero cursor and progress; items and flags are
                  // cleared on later frames.
                  this.newGame = 1;
                  this.hero.cursor = 0;
                  this.hero.cursorMax = 0;
                  this.hero.progress = 0;
                  break;
               case 25:
                  for (int i = 0; i < this.hero.items.length; i++) {
                     this.hero.items[i] = 0;
                  }
                  break;
               case 50:
                  for (int i = 0; i < this.hero.flags.length; i++) {
                     this.hero.flags[i] = 0;
                  }
                  break;
               case 75:
                  resetGame();
                  this.sceneType = 0;
                  this.eventActive = false;
                  break;
               case 100:
                  // With state 3 as target and resumeFlag set, initStage is not called.
                  if (this.targetState == 3 && this.resumeFlag == 1) {
                     break;
                  }
                  initStage();
                  break;
               case 125:
                  this.sceneFrame = 0;
                  // Scene images are released before loadScene on the same frame, and the menu
                  // index and scroll offset restart at zero.
                  clearImages(sceneImages, 0, sceneImages.length - 1);
                  loadScene();
                  this.menuIndex = 0;
                  this.scrollOffset = 0;
                  break;
               case 150:
                  loadImageSet(toolImages, 0, "tool", 0, 8);
                  loadImageSet(townImages, 0, "town", 0, 12);
                  break;
               default:
                  break;
            }
            break;
         case 19:
            switch (this.loadProgress) {
               case 0:
                  this.newGame = 0;
                  this.sceneFrame = 0;
                  clearImages(sceneImages, 0, sceneImages.length - 1);
                  break;
               case 25:
                  // This must come before the 50 stage, which derives sceneType from
                  // hero.progress.
                  readSave();
                  break;
               case 50:
                  // Progress 0 gives scene type 0, the odd values 1 to 7 give 2 and 9 gives 3; any
                  // other value, such as 2, leaves sceneType as it was.
                  if (this.hero.progress == 0) {
                     this.sceneType = 0;
                  } else if (this.hero.progress == 1 || this.hero.progress == 3 || this.hero.progress == 5 || this.hero.progress == 7) {
                     this.sceneType = 2;
                  } else if (this.hero.progress == 9) {
                     this.sceneType = 3;
                  }
                  break;
               case 75:
                  if (this.targetState == 3 && this.resumeFlag == 1) {
                     break;
                  }
                  initStage();
                  break;
               case 100:
                  loadScene();
                  break;
               case 125:
                  this.menuIndex = 0;
                  this.scrollOffset = 0;
                  loadImageSet(townImages, 0, "town", 0, 12);
                  break;
               case 150:
                  loadImageSet(toolImages, 0, "tool", 0, 8);
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

      // Runs once progress reaches the clamp: new-game and load-save switch to state 5, restore
      // switches to targetState, and progress is pushed to screenWidth so it leaves this window.
      if (this.loadProgress >= this.screenWidth - 10 && this.loadProgress < this.screenWidth) {
         if (this.loadMode == 18 || this.loadMode == 19) {
            changeState(5, true);
         }
         if (this.loadMode == 7) {
            changeState(this.targetState, true);
         }
         this.loadProgress = this.screenWidth;
      } else {
         // Five pixels per frame; e.g. 30 frames take the bar from 0 to 150.
         this.loadProgress += 5;
      }
   }

   /**
    * Paints one slice of the bar as an 8-pixel-tall stack: a full-height band, a 6-pixel body from
    * offset 1, then 1-, 2- and 1-pixel stripes at offsets 2, 3 and 5 for a shaded look.
    */
   public void drawBars(int x, int y, int width) {
      this.graphics.setColor(16777215);
      this.graphics.fillRect(x, y, width, 8);
      this.graphics.setColor(7143424);
      this.graphics.fillRect(x, y + 1, width, 6);
      this.graphics.setColor(16767744);
      this.graphics.fillRect(x, y + 2, width, 1);
      this.graphics.setColor(16749056);
      this.graphics.fillRect(x, y + 3, width, 2);
      this.graphics.setColor(16739584);
      this.graphics.fillRect(x, y + 5, width, 1);
   }

   // 圆形遮罩过渡：direction 为 0 时收缩，否则展开
   void drawIris(int centerX, int centerY, int direction) {
      // Only steps while irisStep is within 0 to 15; otherwise the call draws nothing. The step
      // changes before the radius is computed, so a closing call from 0 draws radius 168.
      if (this.irisStep >= 0 && this.irisStep <= 15) {
         if (direction == 0) {
            this.irisStep++;
         } else {
            this.irisStep--;
         }

         // E.g. step 5 gives radius 120 and step 15 gives 0.
         int radius = 180 - 12 * this.irisStep;
         int cx = centerX;
         int cy = centerY;
         this.graphics.setColor(0);
         // These eight rectangles black out everything outside the square of side 2 * radius
         // centred on (cx, cy); the row loop below handles only the corners between that square
         // and the circle.
         this.graphics.fillRect(0, 0, cx - radius, cy - radius);
         this.graphics.fillRect(cx - radius, 0, radius * 2, cy - radius);
         this.graphics.fillRect(cx + radius, 0, this.screenWidth - (cx + radius), cy - radius);
         this.graphics.fillRect(0, cy - radius, cx - radius, radius * 2);
         this.graphics.fillRect(cx + radius, cy - radius, this.screenWidth - (cx + radius), radius * 2);
         this.graphics.fillRect(0, cy + radius, cx - radius, this.screenHeight - (cy + radius));
         this.graphics.fillRect(cx - radius, cy + radius, radius * 2, this.screenHeight - (cy + radius));
         this.graphics.fillRect(cx + radius, cy + radius, this.screenWidth - (cx + radius), this.screenHeight - (cy + radius));
         // Walks the lower half of the square from its bottom edge up to just below the centre;
         // each row is mirrored to cy * 2 - row so the upper half comes out symmetric.
         for (int row = cy + radius; row > cy; row--) {
            for (int k = 0; k < 45; k++) {
               // irisRows holds band boundaries and irisWidths half-widths, both scaled by radius
               // / 100000; the search finds the band k whose scaled bounds contain this row.
               if (this.irisRows[k] * radius / 100000 + cy > row || this.irisRows[k + 1] * radius / 100000 + cy <= row) {
                  // If none of the 45 bands contains the row, the full square width of that row
                  // and of its mirror is blacked out.
                  if (k == 44) {
                     this.graphics.drawLine(cx - radius, row, cx + radius, row);
                     this.graphics.drawLine(cx - radius, cy * 2 - row, cx + radius, cy * 2 - row);
                  }
                  continue;
               }

               int halfWidth = this.irisWidths[k] * radius / 100000;
               // The remainder divided by 10000 is the first decimal digit of the scaled width;
               // e.g. 37500 * 100 gives 37 with digit 5, rounded up to 38.
               int fraction = this.irisWidths[k] * radius % 100000 / 10000;
               // 按小数部分四舍五入
               if (fraction <= 9 && fraction >= 5) {
                  halfWidth++;
               } else if (fraction >= -9 && fraction <= -5) {
                  halfWidth--;
               }

               // Blacks out from the square's edge to the circle's edge on both sides, leaving a
               // chord of 2 * halfWidth open; the break ends the band search once drawn.
               this.graphics.drawLine(cx - radius, row, cx - halfWidth, row);
               this.graphics.drawLine(cx + halfWidth, row, cx + radius, row);
               this.graphics.drawLine(cx - radius, cy * 2 - row, cx - halfWidth, cy * 2 - row);
               this.graphics.drawLine(cx + halfWidth, cy * 2 - row, cx + radius, cy * 2 - row);
               break;
            }
         }
      }
   }

   /**
    * run requests a full-canvas repaint and blocks in serviceRepaints until painting finishes, all
    * inside paintLock; step calls updateFrame without taking the lock.
    */
   class RepaintThread extends Thread {
      public void run() {
         synchronized (paintLock) {
            repaint(0, 0, getWidth(), getHeight());
            serviceRepaints();
         }
      }

      public void step() {
         updateFrame();
      }
   }

   /**
    * Fixed level coordinate tables; most rows hold three or five ints, while labelPoints rows hold
    * four ending in small values.
    */
   class LevelData {
      public int[][] pathPoints = new int[][]{
              {0,183,704},{243,152,162},{310,120,160},{103,152,33},{136,120,33},{169,152,33}
      };

      public int[][] roadPoints = new int[][]{
              {0,385,180},{0,312,95},{0,214,79},{0,133,48},{44,51,48},{99,111,32},
              {125,176,49},{123,257,64},{171,76,112},{255,121,63},{276,214,48},
              {276,306,65},{341,69,63},{357,171,31},{357,260,33},{437,100,80},
              {461,166,32},{460,350,33},{521,41,81},{562,202,47},{656,69,47},
              {640,133,63},{656,220,47},{624,303,79},{600,385,103}
      };

      public int[][] wallPoints = new int[][]{
              {0,176,352},{39,120,32},{239,112,113},{302,63,50}
      };

      public int[][] fencePoints = new int[][]{
              {0,175,528},{0,50,128},{129,111,64},{238,48,290}
      };

      public int[][] bridgePoints = new int[][]{
              {0,177,176},{0,125,32},{62,108,48},{143,125,32}
      };

      public int[][] treePoints = new int[][]{
              {0,175,63},{159,175,30},{288,175,63},{71,138,48},
              {239,138,48},{0,101,48},{304,101,48},{80,61,191}
      };

      public int[][] houseData = new int[][]{
              {67,127,60,105,11},{119,184,0,0,0},{153,120,0,0,2},{152,152,0,0,0},
              {185,184,0,5,1},{290,151,0,0,4},{318,182,0,0,3},{395,122,0,0,3},
              {500,182,0,0,4},{496,116,90,135,11},{590,182,540,660,12}
      };

      /**
       * Fourteen of these rows share y 416, with x stepping by 30 from 195 to 585.
       */
      public int[][] tileData = new int[][]{
              {65,312,0,0,4},{142,176,0,0,4},{188,75,0,0,4},{325,305,0,0,4},
              {373,171,0,0,4},{477,350,0,0,4},{538,42,0,0,4},{593,202,0,0,4},
              {656,134,0,0,4},{689,303,0,0,4},{195,416,0,0,4},{225,416,0,0,4},
              {255,416,0,0,4},{285,416,0,0,4},{315,416,0,0,4},{345,416,0,0,4},
              {375,416,0,0,4},{405,416,0,0,4},{435,416,0,0,4},{465,416,0,0,4},
              {495,416,0,0,4},{525,416,0,0,4},{555,416,0,0,4},{585,416,0,0,4}
      };

      public int[][] bushPoints = new int[][]{
              {55,121,0,0,2},{108,177,0,0,4},{102,110,70,140,8},{295,113,260,325,7},
              {180,177,145,290,13},{360,70,100,200,14}
      };

      public int[][] gatePoints = new int[][]{
              {85,177,20,100,7},{160,177,130,210,7},{90,50,30,100,10},{180,95,140,230,8},
              {320,49,270,380,10},{420,177,0,0,4},{430,49,0,0,4},{290,177,230,380,9}
      };

      public int[][] signPoints = new int[][]{
              {70,178,40,80,10},{80,109,70,100,10},{155,125,0,0,2}
      };

      public int[][] flowerPoints = new int[][]{
              {95,61,0,0,4},{160,61,0,0,4},{192,61,0,0,4},{255,61,0,0,4},{176,176,0,0,4},
              {80,208,0,0,4},{112,208,0,0,4},{144,208,0,0,4},{207,208,0,0,4},{240,208,0,0,4},
              {272,208,0,0,4}
      };

      public int[][] labelPoints = new int[][]{
              {80,124,1,1},{99,124,1,1},{249,124,1,1},{267,124,1,1},
              {3,85,1,1},{18,85,1,1},{324,85,1,1},{339,85,1,1},
              {83,31,1,1},{100,31,1,1},{118,31,1,1},{136,31,1,1},{205,31,1,1},{223,31,1,1},{242,31,1,1},{260,31,1,1},
              {164,25,2,1}
      };
   }

   /**
    * Fixed map tables spanning x from 0 to 3000, the right edge of the last zone.
    */
   class MapData {
      public int[][] shopLayout = new int[][]{
              {0,462,535},{597,456,58},{705,408,85},{841,456,74},{966,390,74},{1060,324,58},{1151,258,58},
              {1701,182,426},{1270,245,58},{1275,338,430},{1397,277,58},{1509,238,26},{1589,263,58},{1651,222,42},
              {1701,86,426},{1724,304,376},{2117,225,100},{2117,422,186},{2350,433,58},{2439,464,570},{2706,390,58},
              {2837,390,106},{199,400,33},{232,368,33},{232,432,33},{265,400,33},{298,432,33},{1954,151,66},
              {2167,194,33},{2120,327,33},{2153,359,33},{2186,391,33},{2580,432,33}
      };

      /**
       * Thirteen rows at y 338 step x by 31 from 1319 to 1691, and twelve more step by about 33
       * from 1724 to 2086.
       */
      public int[][] buildingLayout = new int[][]{
              {130,465,70,170,10},{215,465,0,0,0},{215,433,0,0,0},{248,465,0,0,0},{248,401,0,23,1},
              {281,433,0,25,1},{314,465,0,0,0},{440,465,360,460,10},{504,464,0,0,4},{627,458,0,0,3},
              {805,400,370,450,11},{930,410,370,450,11},{1120,270,240,315,11},{1292,248,0,0,3},{1355,270,225,305,11},
              {1470,255,225,280,11},{1550,270,235,270,11},{1785,184,1730,1785,10},{1932,184,0,0,4},{1970,184,0,0,0},
              {2003,184,0,0,0},{2005,153,0,0,3},{1785,87,1740,1910,10},{2065,87,1985,2090,10},{2183,226,0,0,0},
              {2139,423,0,0,0},{2139,391,0,0,0},{2139,359,0,0,0},{2172,423,0,0,0},{2172,391,0,0,0},
              {2205,423,0,0,0},{1724,338,0,1,0},{1757,338,0,1,0},{1789,338,0,1,0},{1822,338,0,1,0},
              {1855,338,0,1,0},{1888,338,0,1,0},{1921,338,0,1,0},{1954,338,0,1,0},{1987,338,0,1,0},
              {2020,338,0,1,0},{2053,338,0,1,0},{2086,338,0,1,0},{1855,304,1805,1930,10},{2075,304,1990,2075,10},
              {2284,423,0,0,4},{2385,435,0,0,3},{2467,466,0,0,4},{2497,414,414,450,11},{2600,466,0,0,0},
              {2866,390,2866,2910,10},{625,630,550,710,5},{850,545,755,960,5},{1160,540,1020,1220,5},
              {850,705,710,930,5},{1090,705,1020,1190,5},{1208,730,0,0,4},{1249,730,0,0,4},{1294,730,0,0,4},
              {2325,602,2230,2410,5},{1319,338,0,0,4},{1350,338,0,0,4},{1381,338,0,0,4},{1412,338,0,0,4},
              {1443,338,0,0,4},{1474,338,0,0,4},{1505,338,0,0,4},{1536,338,0,0,4},{1567,338,0,0,4},
              {1598,338,0,0,4},{1629,338,0,0,4},{1660,338,0,0,4},{1691,338,0,0,4}
      };

      public int[][] castleLayout = new int[][]{
              {2865,466,2710,2970,12},{2800,426,2750,2930,14}
      };

      /**
       * Most rows end in 1, 1; a few carry 2 or 3 as the third value.
       */
      public int[][] obstacleRects = new int[][]{
              {153,458,1,1},{173,458,1,1},{243,423,1,1},{276,454,1,1},{365,458,1,1},
              {385,458,1,1},{405,458,1,1},{542,393,1,1},{562,393,1,1},{742,396,1,1},
              {762,396,1,1},{870,445,1,1},{890,445,1,1},{1030,282,1,1},{1050,282,1,1},
              {1218,183,1,1},{1238,183,1,1},{1415,265,1,1},{1518,227,1,1},{1620,256,1,1},
              {1743,174,1,1},{1763,174,1,1},{1783,174,1,1},{1868,174,1,1},{1888,174,1,1},
              {2037,174,1,1},{2093,174,1,1},{1712,76,2,1},{1747,76,1,1},{1789,76,1,1},
              {1829,76,1,1},{1870,76,1,1},{1912,76,1,1},{1943,76,1,1},{1985,76,1,1},
              {2028,76,1,1},{2068,76,1,1},{2110,76,1,1},{1776,294,1,1},{1815,294,2,1},
              {1847,294,1,1},{1890,294,1,1},{1922,254,1,1},{1963,254,1,1},{2003,254,1,1},
              {2024,294,1,1},{2066,294,1,1},{584,564,1,1},{607,564,1,1},{631,564,1,1},
              {584,589,1,1},{607,589,1,1},{631,589,1,1},{584,671,1,1},{617,671,1,1},
              {631,671,1,1},{584,698,1,1},{617,698,1,1},{631,698,1,1},{780,515,1,1},
              {830,515,1,1},{880,515,1,1},{930,515,1,1},{1035,565,1,1},{1085,565,1,1},
              {1135,565,1,1},{1185,565,1,1},{750,680,1,1},{800,680,1,1},{850,680,1,1},
              {900,680,1,1},{1040,680,1,1},{1090,680,1,1},{1140,680,1,1},{1190,680,1,1},
              {1295,653,1,1},{1340,653,1,1},{1385,653,1,1},{1430,653,1,1},{1488,653,2,1},
              {1295,685,1,1},{1340,685,1,1},{1385,685,1,1},{1430,685,1,1},{1488,685,2,1},
              {2202,615,1,1},{2225,615,1,1},{2202,662,1,1},{2225,662,1,1},{2202,707,1,1},
              {2225,707,1,1},{2302,635,1,1},{2348,635,1,1},{2302,658,1,1},{2348,658,1,1},
              {2913,392,3,1}
      };

      public int[][] bannerRects = new int[][]{
              {1515,670,4,1},{2275,380,7,1}
      };

      /**
       * Four-int rows; the first zone spans x 0 to 524, and the exit rows below fill the x gaps
       * between zones.
       */
      public int[][] zoneRects = new int[][]{
              {0,462,524,265},{1275,338,256,288},{1531,338,592,402},{2123,422,176,143},{2447,465,553,275}
      };

      /**
       * Each exit starts where one zone ends and reaches the next: 524 + 751 = 1275, the second
       * zone's start, and 2123 + 176 = 2299 up to 2299 + 148 = 2447, the last zone's start.
       */
      public int[][] exitRects = new int[][]{
              {524,462,751,30},{2299,462,148,30}
      };
   }
}
