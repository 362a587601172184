/*
 * Runs a full-screen game canvas that sets up each stage, draws through camera-relative helpers,
 * plays MIDI music and keeps progress in a record store. startStage clears per-stage state and
 * derives bossEnabled and isBossStage from stage and hero.progress. It then calls loadStage, sizes
 * the map, makes one Actor per bounds row, loads the stage's images and places player and enemies.
 * loadProgress and saveProgress pack hero values into the 23-byte saveBuffer, moving each int
 * through the shared four-byte flags buffer. All drawing goes through the shared graphics field,
 * and music is skipped whenever animFrame is zero.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

// 游戏主画布:管理关卡状态、绘制与存档(继承 FullCanvas)
public class GameCanvas extends FullCanvas implements Runnable {
    // 按键/状态常量
    static final int SOFT_KEY_LEFT = -6;
    static final int KEY_DOWN = -2;
    static final byte STATE_PLAY = 2;
    static final byte SLOT_TWO = 4;
    static final byte STATE_GAME = 9;
    static final byte STATE_WIN = 12;

    Graphics graphics; // 绘制目标
    DirectGraphics directGraphics; // 直绘:用于翻转绘制
    public int screenWidth;
    public int screenHeight;
    public int mapWidth; // 当前关卡地图宽
    public int mapHeight; // 当前关卡地图高
    public int cameraX;
    public int cameraY; // 相机偏移(世界→屏幕)

    public byte lastDir; // 读档时取存档首字节
    public byte animFrame; // 音效开关(0 时不播放音乐),随存档保存

    public GameState hero; // 主角状态
    /**
     * startStage creates fresh Actors only for indices below enemyCount; higher slots keep
     * whatever an earlier stage left there, or null.
     */
    public Actor[] enemies = new Actor[200]; // 敌人数组(容量 200)
    public int[][] pickups;
    /**
     * Its length becomes enemyCount, so it must have at most 200 rows or the Actor loop in
     * startStage runs past the end of enemies.
     */
    public int[][] bounds;
    public int[][] areaGrid;
    /**
     * These static arrays are nulled and reallocated per stage by startStage and loadStageImages,
     * so the sizes here only hold until the first stage loads.
     */
    public static Image[] charImages = new Image[22]; // 背景帧图
    public static Image[] enemyImages = new Image[95]; // 敌人帧图
    public static Image[] battleImages = new Image[13];
    public static Image[] toolImages = new Image[9];
    public static Image[] deathImages = new Image[5]; // 死亡图
    public static Image[] arrowImages = new Image[3];
    /**
     * Holds the state of randomInt's generator; seeding from the clock gives a different sequence
     * each run.
     */
    long startTime = System.currentTimeMillis(); // 随机种子
    int counter2 = 0;
    boolean editMode = false;
    int frameCounter = 0;
    int blinkFrame = 0;
    int standingFlag = 0;

    byte stage = 0; // 当前关卡
    byte subMode = 0; // 关内子场景
    int pickupCount = 0;
    int enemyCount = 0;
    int timer = 0;
    int animIndex = 0;
    public Player bgmPlayer; // 背景音乐播放器
    public boolean bossEnabled = false;
    public boolean isBossStage = false;
    public boolean hasProgress = false;
    public boolean flagD = false;
    public int counter = 0;
    public int hitCooldown = 0;
    /**
     * Only indices 0 to 21 are ever written; a nonzero byte 0 marks the record as a real save.
     */
    public byte[] saveBuffer = new byte[23];
    /**
     * Scratch buffer shared by intToBytes, bytesToInt and loadProgress; every intToBytes call
     * overwrites it, so its bytes must be copied out before the next conversion.
     */
    public byte[] flags = new byte[4];
    /**
     * Only startStage fills this, and only for stage 0: column 0 is 0 or 1, column 1 is 560 + 30
     * per row, column 2 is 500, column 3 is 1 or 2, column 4 is 0 to 30.
     */
    public int[][] bullets = new int[100][5];

    // 各关卡地图宽高
    int[][] layoutTable = { { 3200, 208, 524 }, { 3500, 435 }, { 3000, 740, 480 }, { 704, 208 }, { 352, 416 },
            { 704, 416 }, { 352, 208 }, { 528, 208 }, { 176, 208 }, { 352, 208 } };

    // 重绘线程:持锁触发 repaint + serviceRepaints
    static class RepaintThread extends Thread {
        private final GameCanvas canvas;

        RepaintThread(GameCanvas gameCanvas) {
            this.canvas = gameCanvas;
        }

        @Override
        public void run() {
            // Repainting and servicing the repaint while holding the canvas lock keeps this paint
            // pass from overlapping other code that synchronizes on the same lock.
            synchronized (canvas.lock) {
                canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.serviceRepaints();
            }
        }

        /**
         * Only delegates to drawHud2 on the canvas; it neither schedules a repaint nor touches the
         * lock.
         */
        public void requestRepaint() {
            canvas.drawHud2();
        }
    }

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

    // 敌人实例数据
    class Actor {
        byte age;
        byte flags;
        int animFrame;
        int attackTimer;
        byte alive;
        byte armor;
        byte active;
        /**
         * These three fields start at zero explicitly, and all the others default to zero, so
         * every Actor made in startStage is blank until initEnemies fills it.
         */
        byte animFrame2 = 0;
        byte animDelay = 0;
        byte hitFlag = 0;
        int posX;
        int posY;
        int kindId;
    }

    // 新关卡初始化
    public void startStage() {
        // The whole setup shares one try with an empty catch, so any exception, such as more than
        // 200 bounds rows, stops setup partway with no signal.
        try {
            bossEnabled = false;
            isBossStage = false;
            hasProgress = false;
            flagD = false;
            cameraX = 0;
            cameraY = 0;
            blinkFrame = 0;
            standingFlag = 0;
            frameCounter = 0;
            editMode = false;
            timer = 15;

            // The old stage's image arrays are dropped before the next set is allocated, so both
            // sets are never referenced at once.
            charImages = null;
            enemyImages = null;
            hitCooldown = 0;
            // Example: stage 1 with progress 5 stays false, while stage 1 with progress 2 sets it
            // true; stage 3 and above always end false.
            if (stage == 0 && hero.progress != 0) {
                bossEnabled = true;
            } else if (stage == 1 && hero.progress != 0 && hero.progress != 1 && hero.progress != 5) {
                bossEnabled = true;
            } else if (stage == 2 && hero.progress != 0 && hero.progress != 1 && hero.progress != 3) {
                bossEnabled = true;
            } else {
                bossEnabled = false;
            }
            // Only stages 0 and 2 at progress 5, 7 or 9 set this; it is left false otherwise
            // because it was cleared at the top.
            if (stage == 0 && hero.progress == 5) {
                isBossStage = true;
            } else if (stage == 0 && hero.progress == 7) {
                isBossStage = true;
            } else if (stage == 0 && hero.progress == 9) {
                isBossStage = true;
            } else if (stage == 2 && hero.progress == 5) {
                isBossStage = true;
            } else if (stage == 2 && hero.progress == 7) {
                isBossStage = true;
            } else if (stage == 2 && hero.progress == 9) {
                isBossStage = true;
            }
            if (hero.progress != 0) {
                hasProgress = true;
            }
            // Must run before the switch, because the switch reads pickups.length and
            // bounds.length.
            loadStage();
            switch (stage) {
                case 0:
                    mapWidth = 3200;
                    if (isBossStage == false) {
                        mapHeight = 208;
                    } else {
                        mapHeight = 524;
                    }
                    pickupCount = pickups.length;
                    enemyCount = bounds.length;
                    for (int idx = 0; idx < enemyCount; idx++) {
                        enemies[idx] = new Actor();
                    }
                    // Example: row 3 gets column 1 = 560 + 3 * 30 = 650, and columns 0, 3 and 4
                    // come from randomInt.
                    for (int idx = 0; idx < bullets.length; idx++) {
                        bullets[idx][0] = randomInt(0, 1);
                        bullets[idx][1] = 560 + idx * 30;
                        bullets[idx][2] = 500;
                        bullets[idx][3] = randomInt(1, 2);
                        bullets[idx][4] = randomInt(0, 30);
                    }
                    break;
                case 1:
                    mapWidth = 3500;
                    mapHeight = 435;
                    pickupCount = pickups.length;
                    enemyCount = bounds.length;
                    for (int idx = 0; idx < enemyCount; idx++) {
                        enemies[idx] = new Actor();
                    }
                    break;
                case 2:
                    mapWidth = 3000;
                    if (isBossStage == false) {
                        mapHeight = 480;
                    } else {
                        mapHeight = 740;
                    }
                    pickupCount = pickups.length;
                    enemyCount = bounds.length;
                    for (int idx = 0; idx < enemyCount; idx++) {
                        enemies[idx] = new Actor();
                    }
                    break;
                case 3:
                    // Sub-scene 1 sets only the map size: it creates no Actors, and enemyCount and
                    // pickupCount keep their previous values. A subMode outside 0 to 6, or a stage
                    // above 3, leaves the map size unchanged.
                    switch (subMode) {
                        case 0:
                            mapWidth = 704;
                            mapHeight = 208;
                            enemyCount = bounds.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                        case 1:
                            mapWidth = 352;
                            mapHeight = 416;
                            break;
                        case 2:
                            mapWidth = 704;
                            mapHeight = 416;
                            enemyCount = bounds.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                        case 3:
                            mapWidth = 352;
                            mapHeight = 208;
                            enemyCount = bounds.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                        case 4:
                            mapWidth = 528;
                            mapHeight = 208;
                            enemyCount = bounds.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                        case 5:
                            mapWidth = 176;
                            mapHeight = 208;
                            enemyCount = bounds.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                        case 6:
                            mapWidth = 352;
                            mapHeight = 208;
                            pickupCount = pickups.length;
                            enemyCount = bounds.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                    }
            }
            // Runs after the flags are computed, because loadStageImages chooses its boss set from
            // bossEnabled.
            loadStageImages();
            // Stage 3 sub-scene 1 has no actors and loads only the death images, so placing the
            // player and enemies is skipped there.
            if (stage != 3 || subMode != 1) {
                resetPlayer();
                initEnemies();
            }
            fillSlots();
        } catch (Exception e) {
        }
    }

    /**
     * Nulls every slot of these four arrays but leaves toolImages and battleImages alone. Each
     * array must be non-null, since its length is read.
     */
    public void releaseImages() {
        clearImages(charImages, 0, charImages.length - 1);
        clearImages(enemyImages, 0, enemyImages.length - 1);
        clearImages(arrowImages, 0, arrowImages.length - 1);
        clearImages(deathImages, 0, deathImages.length - 1);
    }

    /**
     * Overwrites record ID 1 of the store, which is created if missing. setRecord needs that
     * record to exist already; loadRecord ensures this by adding one when the store is empty. Any
     * failure is swallowed.
     */
    public void saveRecord(byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore("Fuohuli", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            new DataOutputStream(baos).write(data);
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void loadRecord(byte[] target) {
        try {
            RecordStore rs = RecordStore.openRecordStore("Fuohuli", true);
            // An empty store is seeded with the caller's buffer. In RMS the first record added
            // gets ID 1, which is the ID saveRecord and this branch use.
            if (rs.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                new DataInputStream(bais).read(target);
            } else {
                rs.addRecord(target, 0, target.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Splits the value big-endian into flags. Example: 300 becomes 0, 0, 1, 44, and -1 becomes
     * four 0xFF bytes.
     */
    public void intToBytes(int value) {
        flags[0] = (byte) (value >> 24 & 0xFF);
        flags[1] = (byte) (value >> 16 & 0xFF);
        flags[2] = (byte) (value >> 8 & 0xFF);
        flags[3] = (byte) (value & 0xFF);
    }

    public int bytesToInt(byte[] data) {
        // Masking each byte with 0xFF stops sign extension, so 0, 0, 1, 44 gives 256 + 44 = 300
        // rather than a negative value.
        return ((data[0] & 0xFF) << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
    }

    public void loadProgress() {
        // Zeroing first means a short or missing record reads as unsaved, because byte 0 stays
        // zero.
        for (int idx = 0; idx < saveBuffer.length; idx++) {
            saveBuffer[idx] = 0;
        }
        loadRecord(saveBuffer);
        if (saveBuffer[0] == 0) {
            lastDir = 0;
            animFrame = 1;
            hero.hp = 100;
            hero.score = 0;
            hero.progress = 0;
            for (int idx = 0; idx < hero.counts.length; idx++) {
                hero.counts[idx] = 0;
            }
            for (int idx = 0; idx < hero.slots.length; idx++) {
                hero.slots[idx] = 0;
            }
        } else {
            // Record layout: byte 0 lastDir, byte 1 the sound flag, bytes 2-5 hp, 6-9 score, 10
            // progress, 11-16 counts[2..7], 17-21 slots[0..4]; byte 22 is never used.
            lastDir = saveBuffer[0];
            animFrame = saveBuffer[1];
            flags[0] = saveBuffer[2];
            flags[1] = saveBuffer[3];
            flags[2] = saveBuffer[4];
            flags[3] = saveBuffer[5];
            hero.hp = bytesToInt(flags);
            flags[0] = saveBuffer[6];
            flags[1] = saveBuffer[7];
            flags[2] = saveBuffer[8];
            flags[3] = saveBuffer[9];
            hero.score = bytesToInt(flags);
            hero.progress = saveBuffer[10];
            hero.counts[2] = saveBuffer[11];
            hero.counts[3] = saveBuffer[12];
            hero.counts[4] = saveBuffer[13];
            hero.counts[5] = saveBuffer[14];
            hero.counts[6] = saveBuffer[15];
            hero.counts[7] = saveBuffer[16];
            hero.slots[0] = saveBuffer[17];
            hero.slots[1] = saveBuffer[18];
            hero.slots[2] = saveBuffer[19];
            hero.slots[3] = saveBuffer[20];
            hero.slots[4] = saveBuffer[21];
        }
        // counts[0] and counts[1] are never stored; they are always rebuilt from score as its last
        // two digits and its hundreds. Example: score 1234 gives 34 and 12.
        hero.counts[0] = hero.score % 100;
        hero.counts[1] = hero.score / 100;
    }

    public void saveProgress() {
        // Byte 0 is always written as 1 to mark the save as valid, so a reload sets lastDir to 1
        // whatever it held before.
        saveBuffer[0] = 1;
        saveBuffer[1] = animFrame;
        // hp and score each go through the shared flags buffer, so each must be copied into
        // saveBuffer before the next intToBytes call.
        intToBytes(hero.hp);
        saveBuffer[2] = flags[0];
        saveBuffer[3] = flags[1];
        saveBuffer[4] = flags[2];
        saveBuffer[5] = flags[3];
        intToBytes(hero.score);
        saveBuffer[6] = flags[0];
        saveBuffer[7] = flags[1];
        saveBuffer[8] = flags[2];
        saveBuffer[9] = flags[3];
        saveBuffer[10] = hero.progress;
        // The byte casts keep only the low 8 bits, so a count or slot above 127 comes back changed
        // after a reload.
        saveBuffer[11] = (byte) hero.counts[2];
        saveBuffer[12] = (byte) hero.counts[3];
        saveBuffer[13] = (byte) hero.counts[4];
        saveBuffer[14] = (byte) hero.counts[5];
        saveBuffer[15] = (byte) hero.counts[6];
        saveBuffer[16] = (byte) hero.counts[7];
        saveBuffer[17] = (byte) hero.slots[0];
        saveBuffer[18] = (byte) hero.slots[1];
        saveBuffer[19] = (byte) hero.slots[2];
        saveBuffer[20] = (byte) hero.slots[3];
        saveBuffer[21] = (byte) hero.slots[4];
        saveRecord(saveBuffer);
    }

    /**
     * Applies the same defaults as a missing save but never touches the record store. It zeroes
     * saveBuffer, so the stored save stays until saveProgress overwrites it.
     */
    public void loadGame() {
        for (int idx = 0; idx < saveBuffer.length; idx++) {
            saveBuffer[idx] = 0;
        }
        lastDir = 0;
        animFrame = 1;
        hero.hp = 100;
        hero.score = 0;
        hero.progress = 0;
        for (int idx = 0; idx < hero.counts.length; idx++) {
            hero.counts[idx] = 0;
        }
        for (int idx = 0; idx < hero.slots.length; idx++) {
            hero.slots[idx] = 0;
        }
    }

    public final void playMusic(int trackId, boolean loop) {
        // With the sound flag at zero it returns before stopMusic, so no player is created or
        // stopped.
        if (animFrame == 0) {
            return;
        }
        InputStream is = null;
        try {
            stopMusic();
            // The fixed prefix is "00", so track 3 gives snd_003.mid but track 12 gives
            // snd_0012.mid.
            String resPath = "/res/sound/snd_00" + String.valueOf(trackId) + ".mid";
            is = getClass().getResourceAsStream(resPath);
            bgmPlayer = Manager.createPlayer(is, "audio/midi");
            // The player is prefetched before it is rewound and its loop count is set; a loop
            // count of -1 repeats without end.
            bgmPlayer.prefetch();
            bgmPlayer.setMediaTime(0L);
            if (loop) {
                bgmPlayer.setLoopCount(-1);
            } else {
                bgmPlayer.setLoopCount(1);
            }
            // 90 is on the VolumeControl scale of 0 to 100.
            VolumeControl vc = (VolumeControl) bgmPlayer.getControl("VolumeControl");
            vc.setLevel(90);
            bgmPlayer.start();
        } catch (Exception e) {
            System.out.println("Sound Play Fail!");
        }
    }

    public final void stopMusic() {
        try {
            if (animFrame == 0) {
                return;
            }
            // The player is released only while it is in the STARTED state; in any other state
            // bgmPlayer keeps its reference.
            if (bgmPlayer != null && bgmPlayer.getState() == Player.STARTED) {
                bgmPlayer.stop();
                bgmPlayer.deallocate();
                bgmPlayer.close();
                bgmPlayer = null;
            }
        } catch (Exception e) {
            System.out.println("Sound Stop Fail!!");
        }
    }

    // 加载当前(关×子场)所需图组:背景 + 敌 + Boss 图
    public void loadStageImages() {
        try {
            // Tool image slots 0 to 3 stay loaded across stages; only slots 4 to 8 are dropped
            // here.
            clearImages(toolImages, 4, 8);
            enemyImages = null;
            charImages = null;
            // Fixed enemyImages layout: monster 0-10, monster1 11-13, monster2 14-17, monster3
            // 18-19, monster5 20-22, monster4 23-25, monster6 26-28, monster7 29-31, boss1 32-44,
            // boss2 45-58, boss3 59-70, boss4 71-85, boss5 86-94.
            switch (stage) {
                case 0:
                    charImages = new Image[22];
                    loadImageSet(charImages, 0, "bg1", 0, 21);
                    enemyImages = new Image[95];
                    loadImageSet(enemyImages, 0, "monster", 0, 10);
                    loadImageSet(enemyImages, 11, "monster1", 0, 2);
                    loadImageSet(enemyImages, 14, "monster2", 0, 3);
                    loadImageSet(enemyImages, 18, "monster3", 0, 1);
                    // With bossEnabled false the stage's own boss set is loaded; when it is true,
                    // boss5 goes into slots 86-94 instead.
                    if (bossEnabled == false) {
                        loadImageSet(enemyImages, 32, "boss1", 0, 12);
                        break;
                    }
                    loadImageSet(enemyImages, 86, "boss5", 0, 8);
                    break;
                case 1:
                    charImages = new Image[8];
                    loadImageSet(charImages, 0, "bg2", 0, 7);
                    enemyImages = new Image[95];
                    loadImageSet(enemyImages, 0, "monster", 0, 10);
                    loadImageSet(enemyImages, 23, "monster4", 0, 2);
                    loadImageSet(enemyImages, 20, "monster5", 0, 2);
                    if (bossEnabled == false) {
                        loadImageSet(enemyImages, 45, "boss2", 0, 13);
                        break;
                    }
                    loadImageSet(enemyImages, 86, "boss5", 0, 8);
                    break;
                case 2:
                    charImages = new Image[19];
                    loadImageSet(charImages, 0, "bg3", 0, 18);
                    enemyImages = new Image[95];
                    loadImageSet(enemyImages, 0, "monster", 0, 10);
                    loadImageSet(enemyImages, 14, "monster2", 0, 3);
                    loadImageSet(enemyImages, 18, "monster3", 0, 1);
                    loadImageSet(enemyImages, 26, "monster6", 0, 2);
                    loadImageSet(enemyImages, 29, "monster7", 0, 2);
                    if (bossEnabled == false) {
                        loadImageSet(enemyImages, 59, "boss3", 0, 11);
                        break;
                    }
                    loadImageSet(enemyImages, 86, "boss5", 0, 8);
                    break;
                case 3:
                    if (subMode == 0) {
                        charImages = new Image[11];
                        loadImageSet(charImages, 0, "bg4", 0, 10);
                        enemyImages = new Image[95];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        loadImageSet(enemyImages, 11, "monster1", 0, 2);
                        loadImageSet(enemyImages, 14, "monster2", 0, 3);
                        loadImageSet(enemyImages, 29, "monster7", 0, 2);
                        loadImageSet(enemyImages, 59, "boss3", 0, 11);
                        break;
                    } else if (subMode == 1) {
                        // This sub-scene loads only the death images and leaves charImages and
                        // enemyImages null, so any draw call used here must accept null images.
                        deathImages = new Image[5];
                        loadImageSet(deathImages, 0, "die", 0, 4);
                        break;
                    } else if (subMode == 2) {
                        charImages = new Image[8];
                        loadImageSet(charImages, 0, "bg4", 0, 7);
                        enemyImages = new Image[11];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        break;
                    } else if (subMode == 3) {
                        charImages = new Image[8];
                        loadImageSet(charImages, 0, "bg4", 0, 7);
                        enemyImages = new Image[104];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        loadImageSet(enemyImages, 11, "monster1", 0, 2);
                        loadImageSet(enemyImages, 23, "monster4", 0, 2);
                        loadImageSet(enemyImages, 20, "monster5", 0, 2);
                        loadImageSet(enemyImages, 59, "boss3", 0, 11);
                        loadImageSet(enemyImages, 71, "boss4", 0, 14);
                        loadImageSet(enemyImages, 86, "boss5", 0, 8);
                        break;
                    } else if (subMode == 4) {
                        charImages = new Image[8];
                        loadImageSet(charImages, 0, "bg4", 0, 7);
                        enemyImages = new Image[95];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        loadImageSet(enemyImages, 23, "monster4", 0, 2);
                        loadImageSet(enemyImages, 20, "monster5", 0, 2);
                        loadImageSet(enemyImages, 26, "monster6", 0, 2);
                        loadImageSet(enemyImages, 45, "boss2", 0, 13);
                        break;
                    } else if (subMode == 5) {
                        charImages = new Image[8];
                        loadImageSet(charImages, 0, "bg4", 0, 7);
                        enemyImages = new Image[95];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        loadImageSet(enemyImages, 11, "monster1", 0, 2);
                        loadImageSet(enemyImages, 26, "monster6", 0, 2);
                        loadImageSet(enemyImages, 32, "boss1", 0, 12);
                        break;
                    } else if (subMode == 6) {
                        enemyImages = new Image[11];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        charImages = new Image[8];
                        loadImageSet(charImages, 0, "bg4", 0, 7);
                        break;
                    }
            }
        } catch (Exception e) {
        }
    }

    // 从打包的 .mpng 文件中依次读出图片(每张前有 2 字节小端长度),保存 from..to 之间的图
    public void loadImageSet(Image[] target, int start, String prefix, int from, int to) {
        try {
            // The records in the stream can only be read in order, so records before `from` are
            // still read and then thrown away.
            InputStream input = getClass().getResourceAsStream("res/" + prefix + ".mpng");
            for (int idx = 0; idx <= to; idx++) {
                byte[] buf = null;
                int size = 0;
                // Low byte comes first: bytes 0x34 then 0x12 give a size of 0x1234 = 4660.
                size = input.read() | input.read() << 8;
                buf = new byte[size];
                input.read(buf, 0, size);
                // This is idx >= from; record idx lands at target[start + idx - from]. Example:
                // start 11, from 0, to 2 fills slots 11 to 13.
                if (idx > from - 1) {
                    target[start + idx - from] = Image.createImage(buf, 0, size);
                }
                buf = null;
            }
            input.close();
            input = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearImages(Image[] arr, int from, int to) {
        // The range is inclusive of `to`.
        for (int idx = from; idx <= to; idx++) {
            arr[idx] = null;
        }
    }

    public final void drawCornerFrame(Image img, int x, int y, int w, int h) {
        // Copies the four 11x11 quadrants of the source to the corners of a w by h box. The right
        // and bottom offsets use half the image size, which equals 11 only for a 22x22 image.
        drawRegion(img, x, y, 0, 0, 11, 11);
        drawRegion(img, x + w - img.getWidth() / 2, y, 11, 0, 11, 11);
        drawRegion(img, x, y + h - img.getHeight() / 2, 0, 11, 11, 11);
        drawRegion(img, x + w - img.getWidth() / 2, y + h - img.getHeight() / 2, 11, 11, 11, 11);
    }

    public final void drawImageRegion(Image img, int x, int y, int w, int h) {
        // Corners are 32x27 pieces from the source's 64x54 area. The right-hand pieces sit at w -
        // 32 and w - 13, so w acts as a right-edge screen coordinate while the left side uses x.
        drawRegion(img, x, y, 0, 0, 32, 27);
        drawRegion(img, w - 32, y, 32, 0, 32, 27);
        drawRegion(img, x, y + h - 27, 0, 27, 32, 27);
        drawRegion(img, w - 32, y + h - 27, 32, 27, 32, 27);
        int innerWidth = w - 64;
        int innerHeight = h - 54;
        // Edges are tiled in 6-pixel steps. Example: w = 100 leaves innerWidth 36, so 6 tiles per
        // horizontal edge; h = 90 leaves innerHeight 36, so 7 rows per vertical edge.
        for (int col = 0; col < innerWidth / 6; col++) {
            drawRegion(img, x + 32 + col * 6, y + 8, 64, 0, 6, 6);
            drawRegion(img, x + 32 + col * 6, y + h - 14, 64, 0, 6, 6);
        }
        for (int row = 0; row < innerHeight / 6 + 1; row++) {
            drawRegion(img, x + 7, y + 27 + row * 6, 64, 6, 6, 6);
            drawRegion(img, w - 13, y + 27 + row * 6, 64, 6, 6, 6);
        }
    }

    public void drawNumber(int number, Image img, int x, int y, int frameSize, int spacing, int frameIdx,
            boolean alignRight) {
        // Digit d is cut from source x d * (frameSize + 1) and source y frameIdx, frameSize wide
        // and spacing high. The sign is dropped, so -5 draws as 5.
        int digitCount = 0;
        int div = 10;
        int num = number < 0 ? -number : number;
        // Draws from the least significant digit leftward, ending at x. Example: 307 with
        // frameSize 7 puts 7 at x-8, 0 at x-16 and 3 at x-24.
        if (alignRight) {
            int digit;
            int quotient;
            for (digit = num % 10, quotient = num / div; quotient != 0; quotient = num / div) {
                digitCount++;
                drawRegion(img, x - (frameSize + 1) * digitCount, y, digit * (frameSize + 1), frameIdx, frameSize,
                        spacing);
                digit = quotient % 10;
                div *= 10;
            }
            digitCount++;
            drawRegion(img, x - (frameSize + 1) * digitCount, y, digit * (frameSize + 1), frameIdx, frameSize, spacing);
        } else {
            // First counts extra digits: for 307 the count is 2 and div ends at 1000. weight then
            // starts at 100 and falls by tens, placing 3, 0, 7 at x, x+8 and x+16. Zero draws a
            // single 0.
            int value;
            for (value = num / div; value != 0; value = num / div) {
                digitCount++;
                div *= 10;
            }
            for (int idx = 0, weight = div / 10, digit = num / weight % 10; idx <= digitCount; weight /= 10, digit = (weight == 0 ? 0 : num / weight) % 10) {
                drawRegion(img, x + (frameSize + 1) * idx, y, digit * (frameSize + 1), frameIdx, frameSize, spacing);
                idx++;
            }
        }
    }

    public void drawText(String text, int x, int y) {
        // In MIDP an anchor of 0 behaves as TOP | LEFT.
        graphics.drawString(text, x, y, 0);
    }

    // 以左上角为锚点画图
    public void drawCenteredImage(Image img, int dx, int dy, int refWidth) {
        if (img == null) {
            return;
        }
        // 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage(img, dx, dy, 20);
    }

    // 只画图片中 (clipX, clipY) 起的一块区域,画完还原全屏剪裁
    public final void drawRegion(Image img, int dx, int dy, int clipX, int clipY, int clipW, int clipH) {
        graphics.setClip(dx, dy, clipW, clipH);
        Graphics gfx = graphics;
        // Shifting the whole image by (clipX, clipY) puts that source point at (dx, dy), and the
        // clip keeps only a clipW by clipH block. Example: clipX 16 at dx 50 draws the image from
        // 34.
        gfx.drawImage(img, dx - clipX, dy - clipY, 0 | Graphics.LEFT | Graphics.TOP);
        // The clip is always reset to the full screen, so any clip a caller set before this call
        // is lost.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public void fillRectColor(int color, int x, int y, int w, int h) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    public void drawRectColor(int color, int x, int y, int w, int h) {
        graphics.setColor(color);
        graphics.drawRect(x, y, w, h);
    }

    public void fillRoundRect(int color, int x, int y, int w, int h, int r) {
        graphics.setColor(color);
        graphics.fillRoundRect(x, y, w, h, r, r);
    }

    private void drawSprite(Image img, int worldX, int worldY, int method) {
        if (img == null) {
            return;
        }
        // Method 1 draws through directGraphics with manipulation 8192; any other method value
        // draws nothing.
        if (method == 0) {
            graphics.drawImage(img, worldX - cameraX, worldY - cameraY, 0 | Graphics.TOP | Graphics.LEFT);
        } else if (method == 1) {
            directGraphics.drawImage(img, worldX - cameraX, worldY - cameraY, 0 | Graphics.TOP | Graphics.LEFT,
                    8192);
        }
    }

    private void drawImageIfVisible(Image img, int worldX, int worldY, int method) {
        if (img == null) {
            return;
        }
        // Overlap test with inclusive edges. Example: cameraX 100 and a 20-wide image at x 80
        // passes, since 80 + 20 >= 100.
        if (worldX <= cameraX + screenWidth
                && worldX + img.getWidth() >= cameraX
                && worldY <= cameraY + screenHeight
                && worldY + img.getHeight() >= cameraY) {
            if (method == 0) {
                drawCenteredImage(img, worldX - cameraX, worldY - cameraY, 0);
            } else if (method == 1) {
                directGraphics.drawImage(img, worldX - cameraX, worldY - cameraY, 0 | Graphics.TOP | Graphics.LEFT,
                        8192);
            }
        }
    }

    private void drawRegionIfVisible(Image img, int worldX, int worldY, int srcX, int srcY, int srcW, int srcH) {
        if (img == null) {
            return;
        }
        // The test uses the whole image size, not srcW by srcH, so it can pass when only other
        // parts of the sheet overlap; the clip in drawRegion still limits what is drawn.
        if (worldX <= cameraX + screenWidth
                && worldX + img.getWidth() >= cameraX
                && worldY <= cameraY + screenHeight
                && worldY + img.getHeight() >= cameraY) {
            drawRegion(img, worldX - cameraX, worldY - cameraY, srcX, srcY, srcW, srcH);
        }
    }

    public void fillScreen(int color) {
        // Only sets the current colour; later fill or draw calls use it.
        graphics.setColor(color);
    }

    public int abs(int value) {
        // Integer.MIN_VALUE has no positive counterpart, so it comes back unchanged and still
        // negative.
        if (value < 0) {
            return 0 - value;
        }
        return value;
    }

    // 线性同余随机数,返回两端点之间(含)的值
    private int randomInt(int min, int max) {
        // Linear congruential step in long arithmetic; the state is never masked and wraps modulo
        // 2^64.
        startTime = (startTime * 214013L + 2531011L);
        // Takes bits 16 to 30, giving 0 to 32767, so results are slightly uneven when the range
        // size does not divide 32768.
        long r = startTime >> 16 & 32767L;
        long v;
        // Both endpoints are inclusive in either order. randomInt(1, 2) gives r % 2 + 1, and equal
        // endpoints return that value, since r % 1 is 0.
        if (min < max) {
            v = r % (max - min + 1) + min;
        } else {
            v = r % (min - max + 1) + max;
        }
        return (int) v;
    }
}
