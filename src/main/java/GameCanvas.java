/*
 * Holds the fixed data tables for a full-screen canvas game. They are story dialogue text, short
 * tip messages, step codes, coordinate lists, size and level tables, rectangle tables, spawn
 * records, and a zero-filled pool of 100 five-slot records. Every table is an instance field with
 * an array initializer, so each GameCanvas object builds its own copy when it is constructed.
 * Every array stays mutable: the String and int tables are public or package-private, and none is
 * final.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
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

/**
 * Extends the Nokia FullCanvas, which draws over the whole screen.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Nine groups of dialogue lines. Many sentences are split across consecutive entries so each
     * string stays short; for example "你好象被别人控制了" ("you seem to be controlled by someone") is one
     * entry. Empty strings appear inside the groups and at their ends, so code walking a group
     * meets "" as ordinary entries. Group lengths differ widely, from 3 in the last group to over
     * 40 in the eighth, so reading them needs each group's own length.
     */
    public String[][] dialogues = { { "……呼……呼！", "我这是怎么了？", "……我的头好痛！", "你到底怎么了？", "难道你不知道发生了",
            "什么吗？", "前几天我被奇怪的家", "伙袭击了，然后我就", "什么都不知道了。",
            "你好象被别人控制了", "", "", "天啊！", "这到底是怎么回事？", "",
            "问题好象严重了…", "你现在伤的不轻，", "先到我们村子修养吧！",
            "好吧，谢谢你了！", "小火狐！", "", "为了表示我对你的感",
            "谢我决定教你我的绝", "技——超级跳跃！", "以后你就可以进行2",
            "次跳跃，在跳到空中", "时还可以再跳一下" }, { "……呼……呼！", "我这是怎么了？",
            "……我的头好痛！", "你好象被别人控制了", "", "", "天啊！",
            "这到底是怎么回事？", "", "具体的事情等你到村",
            "庄后大长老会和你说", "明的", "你现在伤的不轻，",
            "先到我们村子修养", "吧！", "好吧，谢谢你了！", "小火狐！", "",
            "为了表示我对你的感", "谢我决定送你我的财", "宝！" }, { "……呼……呼！",
            "我这是怎么了？", "……我的头好痛！", "你好象被别人控制了",
            "", "", "天啊！", "这到底是怎么回事？", "",
            "具体的事情等你到村", "庄后大长老会和你说",
            "明的", "你现在伤的不轻，", "先到我们村子修养",
            "吧！", "好吧，谢谢你了！", "小火狐！", "", "为了表示我对你的感",
            "谢我决定教你我的绝", "技——潜水！", "以后你就可以在水下",
            "活动了，以后再也不", "怕掉到水里会死了！" },
            { "你为什么袭击我？", "", "", "没想到你这么厉害！",
                    "以前的家伙都没你", "强！", "……", "……！！", "原来是你袭击大家！",
                    "别跑！", "今天一定要抓住你！", "" },
            { "这不是小莉吗？",
                    "你怎么了！！？",
                    "",
                    "打！",
                    "",
                    "",
                    "不好，她被控制了！",
                    "", "" },
            {
                    "……呼……呼！", "我这是怎么了？",
                    "……我的头好痛！",
                    "你被一头可恶的绿龙",
                    "控制了！", "",
                    "天啊！", "这到底是怎么回事？",
                    "" },
            { "可恶的小子！", "总是来捣乱！",
                    "看我收拾你！", "这次一定要抓住你！",
                    "", "" },
            { "这次抓住你了吧，", "一定要好好教训你！",
                    "", "555~", "放手拉！好痛！",
                    "你欺负人！", "…… ",
                    "这个不符合邪恶",
                    "BOSS的形象吧？",
                    "你为什么要袭击大家",
                    "？还要控制被你袭击",
                    "的人！？", "555~", "因为好玩嘛~",
                    "我在这里找到个", "好玩具",
                    "可以控制别的生物", "打架多好玩啊！",
                    "$#%#$%@%!!!",
                    "可恶！居然为了好玩！",
                    "看我教训你！",
                    "555~", "不要打啊！", "不敢了嘛！",
                    "你就别打了！",
                    "没看到他还是个",
                    "孩子吗！？", "……",
                    "我可是为了……",
                    "救你……才……",
                    "唉，倒霉的怎么是我",
                    "……",
                    "",
                    "好了，不说了，把他",
                    "带回村子吧！叫爷爷",
                    "好好教导他！",
                    "好吧……",
                    "", "" },
            { "这里没有什么新发现",
                    "我还是先回村子吧!",
                    "" } };
    /**
     * Nine short messages, with empty strings between them. Entries 3 and 4 read "gained
     * experience: 100" and "gained money: 100", and entries 0 and 6 announce the double-jump and
     * diving skills that dialogue groups 0 and 2 also mention.
     */
    public String[] tips = { "你学会2段跳跃的技能", "",
            "", "获得经验：100", "获得金钱：100", "",
            "你学会潜水的技能", "", "" };
    /**
     * Six groups of town texts,
                    three lines to a page. Groups 0 to 3 are the villager pages of
     * town buttons 1, 3, 4 and 5 (4, 4,
                    8 and 4 pages). Group 4 is the shop: lines 0-1 the prompt,
     * 2-3 a full bag,
                    4-5 too little money. Group 5 is the bar: 0 the greeting,
                    1 the idle prompt,
     * 2-3 after a hand-in, 4 after the cursor moved.
     */
    public String[][] townTexts = { { "你好，小火狐！", "这里是我们的村子。",
                    "伤好之前先歇歇吧。", "村里的商店卖道具，", "酒吧可以交任务，", "换取金钱和经验。",
                    "有事就去找大长老，", "他会告诉你怎么做。", "", "从村口可以出发，", "到外面的关卡去。",
                    "路上小心！" },
            { "打倒敌人可以得到", "经验，经验够了", "等级就会提升。", "等级越高，生命和", "魔法也就越多。",
                    "", "攻击打中敌人时", "会用掉魔法。", "", "魔法用完了，就去", "商店买道具补充吧。",
                    "" },
            { "左右键走动，", "上键跳跃。", "", "按1或3键可以", "向左或向右斜跳。", "",
                    "学会2段跳跃后，", "斜跳时再按一次", "还能再跳一下。", "按5键或确认键", "进行攻击。",
                    "", "路上的金币和钱袋", "可以增加金钱。", "", "找到的宝物放进",
                    "物品栏，物品栏满了", "就拿不了了。", "＊号键打开物品栏，", "＃号键查看属性。", "",
                    "右软键暂停游戏，", "左软键打开菜单。", "" },
            { "掉进坑里会死掉，", "学会潜水以后", "就能在水里游了。", "生命用完的时候，", "带着全恢复药的话",
                    "就会自动恢复。", "回村道具可以让你", "马上回到村子。", "", "过了关卡的一半后，",
                    "走回最左边", "也能回到村子。" },
            { "欢迎光临！", "想买点什么？", "物品栏已经满了，", "放不下了。", "你的钱不够，", "买不起这个。" },
            { "欢迎来到酒吧！", "有宝物可以交给我。", "谢谢，这是给你的", "金钱和经验。", "要交这个宝物吗？" } };
    /**
     * The elder's talk, three lines to a page,
                    by story progress: group 0 a new game, 1 progress
     * 1 to 7, 2 progress 9,
                    3 after a stage whose boss is beaten. "" pads each group to 33 lines.
     */
    public String[][] elderTalk = { { "大长老，您好！", "是您叫我来的吗？", "",
                    "是的，小火狐。", "前几天村子附近", "有奇怪的家伙袭击。", "被袭击的人好象",
                    "被别人控制了。", "", "天啊！", "我该怎么办？", "", "先到村口外的关卡",
                    "去看看吧。", "", "这些钱给你，", "去商店买些道具。", "", "谢谢大长老！", "",
                    "", "", "", "", "", "", "", "", "", "", "", "",
                    "" },
            { "大长老，我回来了。", "", "", "外面还有被控制的", "家伙。", "", "辛苦了，小火狐。",
                    "村口外的路", "你都可以走了。", "继续去各个关卡，", "找出袭击大家的", "家伙吧！",
                    "好的！", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "" },
            { "小火狐，村口外", "又有新的路了，", "去看看吧！", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "" },
            { "大长老，我回来了。", "", "", "辛苦了，", "外面怎么样？", "", "那一关已经", "打过了。",
                    "", "辛苦了，小火狐。", "先歇一歇吧。", "", "好的。", "", "", "村口外的路",
                    "你都可以走。", "", "袭击大家的家伙", "还没有抓到。", "", "他可能就在",
                    "路的尽头。", "", "记得先去商店", "买些道具。", "", "路上小心。", "", "",
                    "好的！", "", "" } };
    /**
     * The elder's one-page hints when no talk is due,
                    in the same four groups as elderTalk.
     */
    public String[][] elderHints = { { "先到村口外的关卡", "去看看吧。", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "" },
            { "继续去各个关卡，", "找出袭击大家的", "家伙吧！", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "" },
            { "去打倒袭击大家的", "家伙吧！", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "" },
            { "那一关已经", "打过了。", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "" } };
    /**
     * Ending lines; nine show at a time and the window moves down one line every 8 frames.
     */
    public String[] endingTexts = { "事情终于结束了。", "", "袭击大家的家伙", "被带回了村子，",
                    "叫爷爷好好教导他。", "", "被控制的大家", "也都没事了。", "", "谢谢你，小火狐！",
                    "", "", "全剧终" };
    /**
     * Nine rows of step codes, the same row count as dialogues and heroStarts. Every value is 0,
     * 1 or 2. Row lengths range from 1 (the last row) to 13 (the eighth row), so each row's own
     * length is the only bound.
     */
    public int[][] dialogueSpeakers = { { 0, 1, 0, 1, 0, 1, 0, 0, 0 }, {
            0, 1, 0, 1, 1, 0, 0 }, { 0, 1, 0, 1, 1, 0, 0, 0 }, { 1,
            0, 1, 1 }, { 1, 0, 1 }, { 0, 1, 0 }, { 2, 1 }, { 1, 2,
            1, 1, 2, 2, 1, 2, 0, 1, 1, 0, 1 }, { 1 } };
    /**
     * Thirty-one rows of three ints. The first two values change by 36 along x (52, 88, 124, ...)
     * or by 39 along y (34, 73, 112, ...), one axis at a time, so consecutive rows are one grid
     * cell apart. For example, row 4 is directly below row 3 at (160, 73). The third value runs
     * from 0 to 5.
     */
    public int[][] pathPoints = { { 52, 34, 0 }, { 88, 34, 1 }, {
            124, 34, 1 }, { 160, 34, 1 }, { 160, 73, 1 }, { 160,
            112, 2 }, { 196, 112, 1 }, { 232, 112, 2 }, { 268, 112,
            3 }, { 268, 151, 1 }, { 268, 190, 1 }, { 268, 229, 1 },
            { 268, 268, 2 }, { 268, 307, 1 }, { 268, 346, 3 }, {
                    232, 346, 1 }, { 196, 346, 2 }, { 160, 346, 1 }, {
                    124, 346, 1 }, { 88, 346, 2 }, { 52, 346, 3 }, {
                    52, 307, 4 }, { 52, 268, 1 }, { 52, 229, 1 }, {
                    52, 190, 2 }, { 88, 190, 1 }, { 124, 190, 1 }, {
                    160, 190, 1 }, { 160, 229, 1 }, { 160, 268, 4 }, {
                    196, 268, 5 } };
    /**
     * Six rows, each a leading value (4 in row 0, 3 in the rest) followed by coordinate pairs. Row
     * i carries i + 1 pairs: row 0 has one pair (80, 94), and row 5 has six pairs, giving 13 ints.
     * Code reading pairs from a row can take the count as (length - 1) / 2, for example (13 - 1) /
     * 2 = 6.
     */
    public int[][] diePips = { { 4, 80, 94 },
            { 3, 83, 94, 83, 105 },
            { 3, 76, 93, 84, 100, 92, 106 },
            { 3, 78, 94, 89, 94, 78, 105, 89, 105 },
            { 3, 78, 94, 89, 94, 78, 105, 89, 105, 84, 99 },
            { 3, 79, 91, 88, 91, 79, 99, 88, 99, 79, 107, 88, 107 } };
    /**
     * Twenty rows of four ints. The first column is 100 times the row number plus one, for example
     * row 4 holds 500 and the last row holds 2000. The other three columns never decrease from row
     * to row, rising from 5, 5, 6 to 12, 12, 12.
     */
    int[][] levelTable = { { 100, 5, 5, 6 }, { 200, 6, 5, 6 }, {
            300, 6, 6, 7 }, { 400, 7, 6, 7 },
            { 500, 7, 6, 7 }, { 600, 7, 7, 8 }, { 700, 8, 7, 8 }, {
                    800, 8, 8, 8 }, { 900, 9, 8, 9 }, { 1000, 9, 9, 9 },
            { 1100, 9, 9, 9 }, { 1200, 10, 9, 10 }, { 1300, 10, 10, 10 }, {
                    1400, 10, 10, 10 }, { 1500, 11, 10, 11 }, { 1600, 11, 11, 11 }, {
                    1700, 11, 11, 11 }, { 1800, 12, 11, 11 }, { 1900, 12, 12, 12 }, {
                    2000, 12, 12, 12 } };
    /**
     * Fifty rows of four ints. The first value ranges from 0 to 3301 and the second from about 93
     * to 409. The last two values are small counts, such as 63 and 12 in row 0.
     */
    int[][] stage1TileRects = { { 0, 257, 63, 12 }, { 1008, 289, 4, 9 }, {
            1024, 321, 7, 13 }, { 1136, 409, 4, 2 },
            { 1246, 405, 2, 2 }, { 1322, 350, 2, 6 }, { 286, 217, 36, 2 }, { 477,
                    176, 20, 2 }, { 548, 135, 11, 2 },
            { 39, 95, 3, 1 }, { 121, 117, 6, 1 }, { 238, 151, 3, 1 }, { 469, 101,
                    3, 1 }, { 775, 93, 3, 1 }, { 870, 93, 3, 1 }, { 880, 116, 6, 1 },
            { 997, 114, 3, 1 }, { 1042, 134, 3, 1 }, { 1148, 297, 6, 1 }, { 1242,
                    263, 3, 1 }, { 1095, 220, 6, 1 },
            { 1214, 140, 9, 1 }, { 1381, 220, 9, 3 }, { 1317, 263, 15, 1 }, { 1470,
                    405, 4, 2 }, { 1532, 342, 4, 6 },
            { 1595, 310, 40, 8 }, { 1678, 259, 31, 3 }, { 1718, 170, 25, 6 }, {
                    1718, 138, 14, 2 }, { 2200, 113, 3, 2 },
            { 2166, 148, 3, 2 }, { 2200, 182, 3, 2 }, { 2166, 221, 3, 2 }, { 2200,
                    253, 3, 2 }, { 2236, 342, 6, 6 },
            { 2369, 342, 2, 6 }, { 2436, 342, 2, 6 }, { 2515, 342, 2, 6 }, { 2599,
                    342, 2, 6 }, { 2669, 378, 6, 4 },
            { 2764, 307, 6, 8 }, { 2860, 257, 40, 12 }, { 2284, 136, 6, 2 }, {
                    2389, 104, 3, 1 }, { 2447, 137, 9, 3 },
            { 2567, 107, 6, 1 }, { 2435, 192, 24, 2 }, { 2806, 223, 6, 2 }, {
                    3301, 191, 6, 1 } };
    /**
     * Fifty-one rows of four ints, one more than stage1TileRects, so the two tables do not share indexes
     * one to one. The fourth value is always 0 or 1. Many rows sit a few units left of and above a
     * stage1TileRects row; for example (280, 205) here sits near (286, 217) there.
     */
    int[][] stage1TileRows = { { 0, 248, 39, 0 }, { 1000,
            289, 3, 0 },
            { 1065, 321, 3, 0 }, { 1065, 395, 8, 1 }, { 1241, 395, 2,
                    1 }, { 1317, 342, 2, 1 }, { 1412, 321, 3, 0 }, {
                    280, 205, 36, 1 }, { 472, 166, 20, 1 }, { 543, 123,
                    11, 1 }, { 35, 80, 3, 1 }, { 115, 100, 6, 1 }, {
                    233, 135, 3, 1 }, { 465, 85, 3, 1 }, { 770, 77, 3,
                    1 }, { 865, 77, 3, 1 }, { 875, 100, 6, 1 }, { 992,
                    98, 3, 1 }, { 1037, 118, 3, 1 }, { 1143, 281, 6, 1 },
            { 1237, 247, 3, 1 }, { 1090, 205, 6, 1 },
            { 1210, 125, 9, 1 }, { 1376, 205, 9, 1 }, { 1312, 247, 15, 1 },
            { 1465, 398, 4, 1 }, { 1527, 336, 4, 1 },
            { 1590, 305, 25, 0 }, { 1673, 247, 31, 1 }, { 1815, 166, 12, 0 }, {
                    1713, 130, 9, 0 }, { 2195, 97, 3, 1 },
            { 2160, 132, 3, 1 }, { 2195, 166, 3, 1 }, { 2160, 205, 3, 1 }, { 2195,
                    238, 3, 1 }, { 2230, 338, 6, 1 },
            { 2365, 338, 2, 1 }, { 2430, 338, 2, 1 }, { 2510, 338, 2, 1 }, { 2595,
                    338, 2, 1 }, { 2665, 370, 6, 1 },
            { 2760, 299, 6, 1 }, { 2855, 247, 25, 0 }, { 2280, 120, 6, 1 }, {
                    2385, 88, 3, 1 }, { 2442, 120, 9, 1 },
            { 2562, 92, 6, 1 }, { 2430, 176, 24, 1 }, { 2800, 207, 6, 1 }, { 3295,
                    175, 6, 1 } };
    /**
     * Rows of three ints. In the first ten rows the third value is 3 or 4, and in every later row
     * it is 5, so code that splits the rows by kind can key on that value.
     */
    int[][] stage1Sprites = { { 58, 213, 4 }, { 368, 206, 3 }, {
            607, 169, 3 }, { 968, 218, 4 },
            { 1220, 89, 4 }, { 1495, 210, 4 }, { 1618, 272, 4 }, {
                    1820, 215, 4 }, { 2140, 270, 4 }, { 2190, 60, 4 },
            { 58, 231, 5 }, { 257, 232, 5 }, { 275, 188, 5 }, {
                    352, 230, 5 }, { 376, 230, 5 }, { 446, 188, 5 }, {
                    522, 149, 5 }, { 549, 188, 5 }, { 598, 187, 5 }, {
                    622, 187, 5 }, { 684, 230, 5 }, { 710, 229, 5 }, {
                    725, 225, 5 }, { 742, 230, 5 }, { 765, 188, 5 }, {
                    777, 59, 5 }, { 858, 59, 5 }, { 878, 59, 5 }, {
                    885, 82, 5 }, { 915, 230, 5 }, { 1000, 268, 5 }, {
                    1035, 99, 5 }, { 1062, 302, 5 }, { 1055, 377, 5 }, {
                    1205, 263, 5 }, { 1231, 229, 5 }, { 1125, 186, 5 }, {
                    1220, 105, 5 }, { 1305, 107, 5 }, { 1315, 108, 5 }, {
                    1370, 187, 5 }, { 1440, 187, 5 }, { 1340, 230, 5 }, {
                    1488, 233, 5 }, { 1553, 318, 5 }, { 1610, 287, 5 }, {
                    1657, 287, 5 }, { 1783, 112, 5 }, { 1812, 148, 5 }, {
                    1886, 148, 5 }, { 1913, 148, 5 }, { 1810, 230, 5 }, {
                    1880, 229, 5 }, { 1978, 229, 5 }, { 2088, 229, 5 }, {
                    2150, 287, 5 }, { 2227, 320, 5 }, { 2190, 220, 5 }, {
                    2175, 187, 5 }, { 2190, 147, 5 }, { 2173, 114, 5 }, {
                    2188, 79, 5 }, { 2565, 73, 5 }, { 2550, 105, 5 }, {
                    2550, 160, 5 }, { 2577, 159, 5 }, { 2733, 159, 5 }, {
                    2759, 159, 5 }, { 2797, 190, 5 }, { 2875, 230, 5 } };
    /**
     * Forty-nine coordinate pairs. The trailing comma before the closing brace is legal Java and
     * adds no empty element. The x values mostly rise from 30 to 3425, but not strictly: 855
     * follows 867, and 2295 follows 2305.
     */
    int[][] stage1Spots = { { 30, 202 }, { 75, 210 }, { 123,
            190 }, { 157, 202 },
            { 210, 202 }, { 230, 178 }, { 390, 145 }, { 446, 127 }, { 478,
                    139 }, { 692, 145 }, { 770, 175 }, { 830, 182 }, { 867,
                    191 }, { 855, 205 }, { 913, 205 }, { 973, 252 }, { 1037,
                    280 }, { 1090, 355 }, { 1120, 400 }, { 1450, 400 }, {
                    1477, 355 }, { 1595, 263 }, { 1685, 225 }, { 1840, 110 },
            { 1910, 133 }, { 1963, 130 }, { 2012, 121 }, { 2072, 225 }, {
                    2130, 277 }, { 2174, 280 }, { 2226, 308 }, { 2305, 370 },
            { 2295, 392 }, { 2375, 400 }, { 2515, 418 }, { 2625, 390 }, {
                    2685, 340 }, { 2768, 255 }, { 2818, 250 }, { 2875, 205 },
            { 2925, 220 }, { 2955, 230 }, { 3025, 225 }, { 3122, 222 }, {
                    3175, 220 }, { 3217, 224 }, { 3290, 220 }, { 3373, 222 },
            { 3425, 225 }, };
    /**
     * Spawn records of mixed length. Rows whose first value is 3 hold six ints, with a final 0 or
     * 1; every other row holds five. Code reading index 5 must therefore check the first value or
     * the row length first. X values can be negative, as in the first type-3 row at -13.
     */
    int[][] stage2Tiles = { { 16, 0, 0, 188, 18 }, { 15, 0, 415, 300, 1 },
            { 0, 0, 270, 11, 1 }, { 7, 524, 456, 30, 1 },
            { 8, 524, 488, 61, 1 }, { 10, 528, 505, 148, 1 }, { 1, 0, 472, 33,
                    1 }, { 2, 0, 488, 33, 16 }, { 5, 3, 424, 1, 1 },
            { 4, 3, 447, 1, 1 }, { 5, 502, 428, 1, 1 }, { 4, 423, 446, 1, 1 }, {
                    4, 480, 446, 1, 1 }, { 1, 602, 472, 3, 1 },
            { 1, 717, 427, 4, 1 }, { 1, 846, 472, 4, 1 }, { 1, 971, 406, 4, 1 },
            { 1, 1065, 338, 3, 1 }, { 1, 1156, 263, 3, 1 },
            { 1, 1275, 338, 27, 10 }, { 1, 1706, 185, 26, 19 }, { 1, 2121, 424,
                    11, 4 }, { 2, 1275, 488, 16, 8 },
            { 2, 1531, 488, 37, 16 }, { 2, 2123, 488, 11, 4 }, { 1, 1275, 256, 3,
                    1 }, { 1, 1402, 289, 3, 1 },
            { 1, 1514, 249, 1, 1 }, { 1, 1594, 273, 3, 1 }, { 1, 1656, 235, 2, 1 }, {
                    1, 1706, 94, 26, 1 },
            { 1, 2122, 241, 5, 1 }, { 1, 2355, 447, 3, 1 }, { 1, 2444, 466, 35, 1 },
            { 1, 2711, 400, 3, 1 }, { 1, 2842, 400, 6, 1 },
            { 2, 2444, 481, 35, 17 }, { 3, -13, 462, 21, 1, 0 }, { 3, 597, 456,
                    3, 1, 1 },
            { 3, 712, 411, 4, 1, 1 }, { 3, 841, 456, 4, 1, 1 }, { 3, 966, 390, 4,
                    1, 1 }, { 3, 1060, 324, 3, 1, 1 },
            { 3, 1151, 258, 3, 1, 1 }, { 3, 1701, 182, 26, 1, 1 }, { 3, 2116, 423,
                    11, 1, 1 }, { 3, 1270, 245, 3, 1, 1 },
            { 3, 1397, 277, 3, 1, 1 }, { 3, 1509, 238, 1, 1, 1 }, { 3, 1589, 263,
                    3, 1, 1 }, { 3, 1651, 222, 2, 1, 1 },
            { 3, 1701, 86, 26, 1, 1 }, { 3, 2117, 225, 5, 1, 1 }, { 3, 2350, 433,
                    3, 1, 1 }, { 3, 2439, 464, 35, 1, 1 },
            { 3, 2706, 390, 3, 1, 1 }, { 3, 2837, 390, 6, 1, 1 } };

    /*
     * Drives a full-screen game canvas as a state machine keyed on gameState. Key presses arrive on
     * the UI thread, are stored in keyCode, and handleKey passes them to a handler for the current
     * state, which changes gameState, cursor fields and music. paint sends drawing to a per-state draw
     * method through drawState. A background thread started by the constructor loads image sets and
     * restores progress, then requests a repaint every 100 ms until gameState becomes 6, after which
     * it frees images and ends the midlet; a second thread performs a single locked repaint.
     */
    Fuohuli midlet;
    Thread gameThread;
    /**
     * Created along with the canvas but started only at the end of the constructor; its run
     * performs one repaint and the thread then ends.
     * Built during field initialisation with this canvas, so the thread always targets the
     * instance that owns it.
     * Built with this canvas; drawPlay calls drawScenery on it during every play frame.
     * Built when the canvas is constructed and given a reference to this canvas, so it exists
     * before any paint method runs.
     */
    private RepaintThread repaintThread = new RepaintThread(this);
    /**
     * Raw key codes compared against keyCode: SOFT_KEY_LEFT is -6 and SOFT_KEY_RIGHT is -7. Digit
     * keys elsewhere are matched by their character codes, for example 52 for '4', 53 for '5' and
     * 54 for '6'.
     * Together with SOFT_KEY_LEFT this gives two different codes, -6 and -7, the values FullCanvas
     * names KEY_SOFTKEY1 and KEY_SOFTKEY2; a full-screen canvas receives soft-key presses as
     * ordinary negative key codes.
     */
    static final int SOFT_KEY_LEFT  = -6, SOFT_KEY_RIGHT  = -7, KEY_DOWN  = -2;
    /**
     * The switches below mostly use bare numbers. STATE_OVER (6) is the value that ends the loop
     * in run, and STATE_PAUSE (9) is the state reached from 8 by key -7 or by hideNotify.
     */
    static final byte STATE_LOGO = 0, STATE_HELP = 3, SLOT_TWO = 4,
            STATE_OVER = 6, STATE_PAUSE = 9, MODE_MENU = 0, MODE_BATTLE = 5;
    int keyCode;
    /**
     * When true, both keyPressed and keyReleased are ignored. A key released while locked
     * therefore leaves keyCode at its last value until the next unlocked release.
     */
    boolean inputLocked = false;
    /**
     * loadingProgress acts as a gate. In state 8 the soft, '*' and '#' keys act only while loadingProgress equals
     * screenWidth, and showNotify and hideNotify check the same condition. updateMenu sets it to 0
     * on entering state 7.
     * updateTown ignores confirm, right soft key, '*' and '#' unless this equals screenWidth, and
     * it sets this to 0 when a stage is chosen.
     * When started from 0 it grows by 5 per loading frame, so only multiples of 5 occur and each
     * stage case at a multiple of 25 fires on one frame as the bar passes it.
     */
    int frameCounter = 0, loadingProgress;
    /**
     * cursor selects a main-menu entry, 0..5, in state 2. cursorPosition is the page or choice
     * index in states 3, 4 and 5, and it is reset to 0 when states 3 and 5 hand control back.
     * Menu or list selection; it wraps 0..3 in handleMenuKey, 0..7 on the town row, and
     * 0..itemCount-1 in the item list, and advanceEvent uses it as the dialogue page counter.
     * Reset to 0 whenever a boss-type enemy dies.
     */
    byte cursor = 0, cursorPosition = 0;
    boolean returnToHelp = false;
    /**
     * returnState records whether keys last arrived in state 7 or 8, so that states 14 and 17 can
     * return there on key -7 and restart the matching music.
     * gameState to return to after a consumable is used; the stage music restarts only when this
     * is 8.
     */
    int returnState = 0, loadMode = 0;
    byte scrollPos = 0;
    public boolean elderTalkDone = false;
    /**
     * Decides where states 3 and 4 return: 8 when true, 2 when false. It is set true when leaving
     * state 8 for 13 or 14, and false when the main menu opens 3 or 4.
     */
    public boolean fromPlay = false;
    /**
     * Read only when stage is 3. Values 1..4 pick both the panel and the event step in state 16;
     * any other value makes that state draw no panel and ignore keys.
     * Moved from 1 to 2, or from 3 to 4 (loading npc_005), when a boss-type enemy dies in stage 3
     * sub-mode 3.
     */
    public int eventResult = 0;


    /**
     * These arrays are static, so loaded images are shared by every GameCanvas instance. Each
     * loadImageSet call uses a last index equal to the array's last slot, for example 5 for the
     * six menuImages entries and 29 for heroImages. Growing an image set means growing its array
     * as well.
     * The static image slots are shared by every canvas. loadImageSet and clearImages fill or
     * empty index ranges in them, as drawEnding does with menuImages 0 to 5.
     * Image banks are static, so every canvas shares them; their sizes match the index ranges
     * loaded below, e.g. toolImages indices 0 through 8 need nine slots and townImages 0 through 12
     * need thirteen.
     */
    public static Image[] menuImages = new Image[6];
    public static Image[] battleImages = new Image[13];
    public static Image[] toolImages = new Image[9];

    /**
     * A static nested class that keeps an explicit canvas reference. run holds canvas.lock, so its
     * full-screen repaint cannot overlap with other code synchronized on the same lock.
     */
    static class RepaintThread extends Thread {
        private final GameCanvas canvas;

        RepaintThread(GameCanvas gameCanvas) {
            this.canvas = gameCanvas;
        }

        public void run() {
            synchronized (canvas.lock) {
                canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
                // serviceRepaints blocks until the pending paint has finished, so the lock stays
                // held through the entire paint.
                canvas.serviceRepaints();
            }
        }

        /**
         * Calls drawScenery directly on whichever thread calls this method, outside paint and without
         * taking the lock.
         */
        public void drawScenery() {
            canvas.drawScenery();
        }
    }

    // scene tile rows: {kind, x, y, count}
    int[][] sceneTiles1 = {{2, 0, 385, 12}, {2, 600, 385, 7}, {3, 0, 311, 6}, {3, 0, 213, 5}, {3, 0, 132, 3}, {3, 44, 50, 3},
            {3, 98, 110, 2}, {3, 126, 175, 3}, {3, 123, 256, 4}, {3, 171, 75, 7}, {3, 255, 121, 4}, {3, 276, 305, 4},
            {3, 278, 213, 3}, {3, 341, 69, 4}, {3, 357, 171, 2}, {3, 357, 260, 2}, {3, 436, 99, 5}, {3, 460, 165, 2},
            {3, 460, 350, 2}, {3, 521, 41, 5}, {3, 562, 202, 3}, {3, 657, 69, 3}, {3, 640, 134, 4}, {3, 656, 220, 3},
            {3, 624, 302, 5}, {6, 54, 353, 1}, {6, 40, 179, 1}, {6, 60, 15, 1}, {6, 338, 34, 1}, {4, 71, 203, 1},
            {4, 84, 211, 1}, {4, 93, 222, 1}, {4, 105, 230, 1}, {4, 116, 238, 1}, {4, 281, 62, 1}, {4, 297, 61, 1},
            {4, 313, 58, 1}, {4, 329, 57, 1}, {4, 491, 155, 1}, {4, 505, 160, 1}, {4, 520, 167, 1}, {4, 534, 174, 1},
            {4, 549, 181, 1}, {5, 42, 368, 1}, {5, 50, 33, 1}, {5, 70, 368, 1}, {5, 37, 196, 1}, {5, 10, 114, 1},
            {5, 116, 238, 1}, {5, 240, 57, 1}, {5, 283, 195, 1}, {5, 330, 52, 1}, {5, 444, 81, 1}, {5, 455, 148, 1},
            {5, 550, 185, 1}, {5, 659, 51, 1}, {5, 664, 204, 1}, {5, 635, 369, 1}};
    int[][] sceneTiles3 = {{2, 0, 176, 36}, {3, 0, 50, 8}, {3, 128, 110, 4}, {3, 238, 48, 19}, {3, 464, 64, 4}, {3, 464, 80, 4},
            {3, 464, 96, 4}, {3, 464, 112, 4}, {3, 464, 128, 4}, {3, 464, 144, 4}, {3, 464, 160, 4}, {3, 464, 0, 1},
            {3, 464, 16, 1}, {3, 464, 32, 1}, {0, 479, 129, 1}, {0, 479, 0, 1}, {5, 17, 32, 1}, {5, 142, 93, 1},
            {5, 438, 158, 1}, {5, 420, 32, 1}, {5, 448, 32, 1}};
    int[][] sceneTiles5 = {{3, 0, 176, 4}, {3, 0, 192, 4}, {3, 160, 176, 2}, {3, 160, 192, 2}, {3, 288, 176, 4},
            {3, 288, 192, 4}, {3, 71, 138, 3}, {3, 240, 138, 3}, {3, 0, 102, 3}, {3, 304, 102, 3}, {3, 80, 60, 12},
            {5, 278, 156, 1}};
    /**
     * Rows differ in length, so each row must be walked using its own length rather than a fixed
     * row size.
     */
    byte[][] spriteParts = {{0, 35, 0, 0, 1, 25, 0, 0, 2, 32, 0, 0, 3, 35, 0, 0}, {4, 32, 6, 0, 5, 32, 6, 0, 6, 32, 6, 0},
            {9, 33, 0, -10, 10, 11, 0, -10, 10, 11, 0, -10, 10, 11, 0, -10, 10, 11, 0, -10, 10, 11, 0, -10, 10, 11, 0,
            -10, 11, 15, 0, -10},
            {9, 33, 5, -10, 10, 11, 5, -10, 10, 11, 5, -10, 10, 11, 5, -10, 10, 11, 5, -10, 10, 11, 5, -10, 10, 11, 5,
            -10, 11, 15, 5, -10},
            {14, 25, 0, 0, 15, 19, 0, 0, 16, 19, 0, 0, 17, 16, 0, 0, 18, 16, 0, 0, 19, 17, 0, 0, 20, 4, -18, 21, 17,
            -21, 20, 11, -20, 22, 18, -24, 20, 25, -21, 22, 14, -27, 23, 13, -34},
            {7, 25, -4, 0, 8, 25, -10, -11, 7, 25, -4, 11}, {12, 21, 5, 10},
            {10, 11, 2, -10, 10, 11, 1, -10, 11, 15, 1, -3}, {27, 28, 0, 0, 28, 35, 0, 0, 29, 32, 0, 0}};
    /**
     * Rows differ in length here too, so code that reads a sequence must stop at that row's
     * length.
     */
    byte[][] frameSequences = {{0, 16, 0}, {1, 16, 0}, {11, 9, 0, 12, 9, 0, 13, 9, 0}, {14, 9, 0, 15, 6, 0, 16, 28, 0},
            {5, 13, 0, 6, 13, 0, 7, 15, 0}, {18, 14, 0, 19, 13, 0, 18, 14, 0},
            {1, 16, 0, 2, 0, -5, 3, 26, -1, 4, 0, -1}, {8, 9, 0, 9, 12, 0, 10, 12, 0},
            {32, 14, 0, 33, 13, 0, 34, 16, 0, 35, 8, 0}, {36, 32, 0, 37, 40, 0, 38, 11, 0, 39, 21, 0},
            {40, 9, 0, 41, 11, 0, 42, 10, -20, 43, 10, -10, 44, 11, 20, 43, 9, 10}, {43, 11, 0},
            {20, 15, 0, 21, 13, 0, 22, 13, 0, 20, 13, 0}, {23, 11, 0, 24, 11, 0}, {45, 15, 0, 46, 15, 0, 47, 16, 0},
            {49, 14, 0, 50, 15, 0, 51, 21, 0}, {52, 16, -10, 53, 15, -20, 54, 17, 10, 55, 13, 20},
            {56, 16, 0, 57, 18, 0, 58, 11, 0, 59, 15, 0}, {26, 3, 0, 27, 3, 0, 28, 3, 0},
            {29, 3, 10, 30, 5, 0, 31, 5, -10}, {59, 11, 0, 60, 10, 0, 61, 10, 0},
            {62, 6, 0, 63, 0, -15, 64, 7, 10, 62, 6, 5}, {65, 3, 0, 66, 0, 0, 67, 3, 0}, {68, 3, 0, 69, 2, 0, 70, 3, 0},
            {71, 7, 0, 72, 7, 0, 73, 7, 0}, {74, 11, 0, 75, 7, 0, 76, 11, 0},
            {77, 10, 0, 78, 7, -15, 79, 10, -5, 80, 8, 15, 71, 7, 5}, {81, 13, 0, 82, 13, 0, 83, 38, 0},
            {84, 4, 0, 85, 4, 0}, {86, 9, 0, 87, 4, 0}, {88, 7, 0, 89, 0, 0, 90, 4, 0},
            {91, 4, 0, 92, 9, 0, 93, 4, 0, 94, 0, 0}};
    // sine of 0..358 degrees in 2-degree steps, scaled by 100000
    final int[] sinTable = {0, 3489, 6975, 10452, 13917, 17364, 20791, 24192, 27563, 30901, 34202, 37460, 40673, 43837, 46947,
            49999, 52991, 55919, 58778, 61566, 64278, 66913, 69465, 71933, 74314, 76604, 78801, 80901, 82903, 84804,
            86602, 88294, 89879, 91354, 92718, 93969, 95105, 96126, 97029, 97814, 98480, 99026, 99452, 99756, 99939,
            99999, 99939, 99756, 99452, 99026, 98480, 97814, 97029, 96126, 95105, 93969, 92718, 91354, 89879, 88294,
            86602, 84804, 82903, 80901, 78801, 76604, 74314, 71934, 69465, 66913, 64278, 61566, 58778, 55919, 52991,
            50000, 46947, 43837, 40673, 37460, 34202, 30901, 27563, 24192, 20791, 17364, 13917, 10452, 6975, 3490, 0,
            -3489, -6975, -10452, -13917, -17364, -20791, -24192, -27563, -30901, -34201, -37460, -40673, -43837,
            -46947, -49999, -52991, -55919, -58778, -61566, -64278, -66913, -69465, -71933, -74314, -76604, -78801,
            -80901, -82903, -84804, -86602, -88294, -89879, -91354, -92718, -93969, -95105, -96126, -97029, -97814,
            -98480, -99026, -99452, -99756, -99939, -99999, -99939, -99756, -99452, -99026, -98480, -97814, -97029,
            -96126, -95105, -93969, -92718, -91354, -89879, -88294, -86602, -84804, -82903, -80901, -78801, -76604,
            -74314, -71934, -69465, -66913, -64278, -61566, -58778, -55919, -52992, -50000, -46947, -43837, -40673,
            -37460, -34202, -30901, -27563, -24192, -20791, -17364, -13917, -10452, -6975, -3490};
    // cosine of 0..358 degrees in 2-degree steps, scaled by 100000
    final int[] cosTable = {100000, 99939, 99756, 99452, 99026, 98480, 97814, 97029, 96126, 95105, 93969, 92718, 91354, 89879,
            88294, 86602, 84804, 82903, 80901, 78801, 76604, 74314, 71933, 69465, 66913, 64278, 61566, 58778, 55919,
            52991, 50000, 46947, 43837, 40673, 37460, 34202, 30901, 27563, 24192, 20791, 17364, 13917, 10452, 6975,
            3489, 0, -3489, -6975, -10452, -13917, -17364, -20791, -24192, -27563, -30901, -34201, -37460, -40673,
            -43837, -46947, -49999, -52991, -55919, -58778, -61566, -64278, -66913, -69465, -71933, -74314, -76604,
            -78801, -80901, -82903, -84804, -86602, -88294, -89879, -91354, -92718, -93969, -95105, -96126, -97029,
            -97814, -98480, -99026, -99452, -99756, -99939, -99999, -99939, -99756, -99452, -99026, -98480, -97814,
            -97029, -96126, -95105, -93969, -92718, -91354, -89879, -88294, -86602, -84804, -82903, -80901, -78801,
            -76604, -74314, -71934, -69465, -66913, -64278, -61566, -58778, -55919, -52991, -50000, -46947, -43837,
            -40673, -37460, -34202, -30901, -27563, -24192, -20791, -17364, -13917, -10452, -6975, -3490, 0, 3489, 6975,
            10452, 13917, 17364, 20791, 24192, 27563, 30901, 34201, 37460, 40673, 43837, 46947, 49999, 52991, 55919,
            58778, 61566, 64278, 66912, 69465, 71933, 74314, 76604, 78800, 80901, 82903, 84804, 86602, 88294, 89879,
            91354, 92718, 93969, 95105, 96126, 97029, 97814, 98480, 99026, 99452, 99756, 99939};


    /**
     * midlet and the screen size are stored before either thread starts, because run reads midlet
     * when it finishes. The size is read only once, here, so a later change in canvas size is not
     * picked up.
     */
    public GameCanvas(Fuohuli midlet) {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();

        // The game thread may begin executing run before this constructor returns.
        startThread();
        repaintThread.start();
    }

    /**
     * The null check means repeated calls start no second thread. gameThread is never cleared,
     * though, so once run has returned this method will not start a new loop.
     */
    public void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    @Override
    protected void showNotify() {
        // When the canvas becomes visible again, music resumes with argument 0 in state 1. In
        // state 7 it resumes with argument 5, but only when subState is not 8 and loadingProgress has
        // reached screenWidth.
        if(gameState == 1) {
            playMusic(0, true);
        }
        else if(gameState == 7 && subState != 8 && loadingProgress == screenWidth) {
            playMusic(GAME_TOWN, true);
        }else if(gameState == STATE_PAUSE){
            // repaint once in the running state, then stay paused
            gameState = 8;
            repaint();
            gameState = STATE_PAUSE;
        }
        else {
            repaint();
        }
    }

    @Override
    protected void hideNotify() {
        // Music always stops when the canvas is hidden. If play was in state 8 with loadingProgress at
        // screenWidth, the game moves to state 9, so on return the state-9 screen shows until key
        // -7 is pressed.
        stopMusic();
        if(gameState == 8 && loadingProgress == screenWidth) {
            gameState = STATE_PAUSE;
        }
    }

    public void run() {

        // Set first so that any system-triggered paint during the loads below goes to drawLogo.
        gameState = STATE_LOGO;

        loadImageSet(menuImages, 0, "logo", 0, 2);
        loadImageSet(heroImages, 0, "Fox", 0, 29);
        loadImageSet(itemImages, 0, "item", 0, 9);
        loadImageSet(battleImages, 0, "hp", 0, 12);
        frameCounter = 0;

        hero = new GameData();
        // loadProgress runs before the saveExists test, and that test decides whether resetProgress runs.
        // saveExists also chooses the starting menu entry in updateMenu.
        loadProgress();
        if (saveExists != 1)
            resetProgress();

        saveProgress();

        // The loop only requests repaints; every state change shown here comes from key handlers
        // on the UI thread. gameState reaches 6 only through the main menu's last entry (cursor
        // 5), and the loop notices within one 100 ms sleep.
        while (gameState != STATE_OVER) {
            repaint();

            try {
                // An interrupt is printed and the loop carries on, so interrupting this thread
                // does not stop the game.
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Frees the image sets loaded at start, plus toolImages. The scenery, enemy, npc and
        // board sets are cleared only on the state-11 key path.
        clearImages(menuImages, 0, menuImages.length-1);
        clearImages(heroImages, 0, heroImages.length-1);
        clearImages(itemImages, 0, itemImages.length-1);
        clearImages(battleImages, 0, battleImages.length-1);
        clearImages(toolImages, 0, toolImages.length-1);
        hero = null;
        stopMusic();
        // notifyDestroyed is the last step, after music stops. It ends the midlet without the
        // system calling destroyApp.
        midlet.notifyDestroyed();
    }

    /**
     * Handles the key synchronously on the UI thread. Because keyRepeated is empty, handleKey runs
     * once per press, and holding a key does not repeat menu movement.
     */
    public void keyPressed(int keyCode) {
        if (!inputLocked) {
            keyHeld = 1;
            this.keyCode = keyCode;
            handleKey();
        }

    }

    public void keyRepeated(int i) {
    }

    /**
     * Zeroing keyCode makes handleKey return at once if it is ever called with no key held.
     */
    public void keyReleased(int i) {
        if (!inputLocked) {
            keyHeld = 0;
            keyCode = 0;
        }
    }

    /**
     * Dispatches on gameState alone. States 0 and 6, and any value not listed, ignore keys.
     */
    public void handleKey() {
        if (keyCode == 0) {
            return;
        }

        switch (gameState) {
            case 1:
            case STATE_MAIN_MENU:
                updateMenu();
                break;
            case STATE_HELP:
                updateHelp();
                break;
            case 4:
                updateSound();
                break;
            case STATE_ABOUT:
                updateAbout();
                break;
            case 7:
                // returnState is recorded before handling so that states 14 and 17 can later return
                // to this state.
                returnState = 7;
                updateTown();
                break;
            case 8:
                returnState = 8;
                // handlePlayKey always runs first, even when a key below then moves the game out
                // of state 8.
                handlePlayKey();
                // soft keys do nothing in this sub-mode
                if(stage == 3 && subMode == 1) {}
                else if (keyCode == SOFT_KEY_RIGHT){
                    if(loadingProgress == screenWidth) {
                        gameState = STATE_PAUSE;
                        stopMusic();
                    }
                }
                else if (keyCode == SOFT_KEY_LEFT){
                    if(loadingProgress == screenWidth) {
                        // Entering state 13 from play: the cursor starts at 0 and fromPlay is set,
                        // so later screens know they were opened from play.
                        gameState = 13;
                        cursor = 0;
                        fromPlay = true;
                        saveProgress();
                        stopMusic();
                    }
                }
                else if (keyCode == 42){
                    if(loadingProgress == screenWidth) {
                        gameState = 14;
                        fromPlay = true;
                        fillSlots();
                        stopMusic();
                        cursor = 0;
                    }
                }
                else if (keyCode == 35) {
                    if(loadingProgress == screenWidth) {
                        gameState = 17;
                        stopMusic();
                    }
                }
                break;
            case STATE_PAUSE:
                // State 9 is left only by key -7, which goes back to 8 and restarts music with
                // stage as the argument.
                if (keyCode == SOFT_KEY_RIGHT){
                    gameState = 8;
                    playMusic(stage, true);
                }
                break;
            case 10:
                stopMusic();
                // Keys -5 and -6 leave state 10 for the main menu with cursor 1. Images are
                // released before the menu set is loaded into menuImages.
                if (keyCode == -5 || keyCode == SOFT_KEY_LEFT){
                    elderTalkDone = false;
                    saveProgress();
                    gameState = STATE_MAIN_MENU;
                    releaseImages();
                    cursor = 1;
                    loadImageSet(menuImages, 0, "menu", 0, 5);
                    stopMusic();
                }
                break;
            case 11:
                // Key -7 leaves state 11 for the main menu. It frees the four in-game image sets,
                // reloads the menu set and resets frameCounter, cursor and cursorPosition to 0.
                if (keyCode == SOFT_KEY_RIGHT){
                    saveProgress();
                    gameState = STATE_MAIN_MENU;
                    clearImages(sceneryImages, 0, sceneryImages.length-1);
                    clearImages(enemyImages, 0, enemyImages.length-1);
                    clearImages(npcImages, 0, npcImages.length-1);
                    clearImages(boardImages, 0, boardImages.length-1);
                    loadImageSet(menuImages, 0, "menu", 0, 5);
                    frameCounter = 0;
                    cursor = 0;
                    cursorPosition = 0;
                    stopMusic();
                }
                break;
            case 13:
                handleMenuKey();
                break;
            case 14:
                if (keyCode == SOFT_KEY_RIGHT){
                    cursor = 0;
                    // returnState holds whichever of 7 or 8 last received keys before state 14, and
                    // music restarts only for those two values.
                    gameState = returnState;
                    if (returnState==8)
                        playMusic(stage, true);
                    else if(returnState == 7)
                        playMusic(GAME_TOWN, true);
                }
                // handleItemSelect is called even when -7 has just switched the state away from
                // 14.
                handleItemSelect();
                break;
            case 16:
                // With stage 3 the step taken follows eventResult, and a value outside 1..4 does
                // nothing. Every other stage always uses step 0. drawState case 16 makes the same
                // choice to pick the panel.
                if(stage == 3) {
                    if (eventResult == 1) {
                        advanceEvent(1);
                    }
                    else if (eventResult == 2) {
                        advanceEvent(2);
                    }
                    else if (eventResult == 3) {
                        advanceEvent(3);
                    }
                    else if (eventResult == 4) {
                        advanceEvent(4);
                    }
                }else {
                    advanceEvent(0);
                }

                break;
            case 17:
                if (keyCode == SOFT_KEY_RIGHT) {
                    gameState = returnState;
                    if (returnState == 8)
                        playMusic(stage, true);
                    else if(returnState == 7)
                        playMusic(GAME_TOWN, true);
                }
                break;
        }

    }

    /**
     * Stores the Graphics and its DirectGraphics wrapper in fields for the draw helpers. A
     * Graphics passed to paint is valid only during that call, so the helpers must not draw
     * through these fields outside paint.
     */
    public void paint(Graphics g) {
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);

        drawState();
    }

    public void drawState() {
        switch (gameState){
            case STATE_LOGO:
                drawLogo();
                break;
            case 1:
            case STATE_MAIN_MENU:
                drawMenu();
                break;
            case STATE_HELP:
            case STATE_ABOUT:
                drawHelp();
                break;
            case 4:
                drawSound();
                break;
            case 7:
                drawTown();
                break;
            case 8:
                drawPlay();
                break;
            case STATE_PAUSE:
                fillRectColor(0, screenWidth/2-20, screenHeight/2-4, 40, 20);
                setColor(0xFFFFFF);
                drawText("暂停", screenWidth/2-13, screenHeight/2-2);
                break;
            case 10:
                // Centres the image by offsetting half the spare space. For example, on a
                // 176-pixel-wide screen a 100-pixel-wide image starts at (176 - 100) / 2 = 38.
                drawImageAt(battleImages[12], (screenWidth - battleImages[12].getWidth()) / 2, (screenHeight - battleImages[12].getHeight()) / 2, 0);
                break;
            case 11:
                // stopMusic is called on every paint while the game is in state 11.
                stopMusic();
                drawEnding();
                break;
            case 13:
                drawGameMenu();
                break;
            case 14:
                drawInventory();
                break;
            case 16:
                drawScenery();
                if(stage == 3) {
                    if (eventResult == 1) {
                        drawPanel(1);
                    } else if (eventResult == 2) {
                        drawPanel(2);
                    } else if (eventResult == 3) {
                        drawPanel(3);
                    } else if (eventResult == 4) {
                        drawPanel(4);
                    }
                }else
                    drawPanel(0);
                break;
            case 17:
                drawStatus();
                break;
        }
    }

    public void updateMenu() {
        // Any key moves state 1 to the menu (state 2). The highlighted entry starts at 0 when
        // saveExists is 0 and at 1 otherwise.
        if (gameState==1 && keyCode != 0) {
            gameState = STATE_MAIN_MENU;
            if(saveExists == 0)
                cursor = 0;
            else
                cursor = 1;
            stopMusic();
            frameCounter = 0;
        }else if(gameState == STATE_MAIN_MENU ) {
            switch (keyCode) {
                case SOFT_KEY_LEFT:
                case -5:
                case 53:
                    // Confirm keys act on the highlighted entry. Entries 0 and 1 enter state 7
                    // with loadMode 18 or 19 and loadingProgress reset to 0. Entry 2 opens state 4 seeded
                    // with the stored soundOn, entries 3 and 4 open states 3 and 5 at position
                    // 0, and entry 5 sets state 6, which ends the loop in run.
                    switch (cursor)
                    {
                        case 0:
                            loadingProgress = 0;
                            loadMode = 18;
                            gameState = 7;
                            break;
                        case 1:
                            loadingProgress = 0;
                            loadMode = 19;
                            gameState = 7;
                            break;
                        case 2:
                            fromPlay = false;
                            gameState = 4;
                            cursorPosition = soundOn;
                            break;
                        case 3:
                            fromPlay = false;
                            gameState = STATE_HELP;
                            cursorPosition = 0;
                            break;
                        case 4:
                            gameState = STATE_ABOUT;
                            cursorPosition = 0;
                            break;
                        case 5:
                            gameState = STATE_OVER;
                            break;
                    }
                    break;
                case -4:
                case 54:
                    // Entries wrap within 0..5: moving forward from 5 gives 0, and moving back
                    // from 0 gives 5. The pre-increment also writes cursor, but the outer
                    // assignment stores the same value.
                    cursor = ((cursor >= 5) ? 0 : ++cursor);
                    break;
                case -3:
                case 52:
                    cursor = ((cursor <= 0) ? 5 : --cursor);
                    break;
            }
        }

    }

    /**
     * Steps through pages 0..6. Stepping past either end, or pressing key -7, leaves the state (to
     * 8 when fromPlay is true, else to 2) and resets cursorPosition. For example, at page 6 key 54
     * returns instead of moving to page 7.
     */
    public void updateHelp() {
        switch (keyCode) {
            case SOFT_KEY_RIGHT:
                if(fromPlay)
                    gameState=8;
                else
                    gameState = STATE_MAIN_MENU;
                cursorPosition = 0;
                break;
            case -4:
            case 54:
                if (cursorPosition < 6)
                    cursorPosition++;
                else {
                    if(fromPlay)
                        gameState=8;
                    else
                        gameState = STATE_MAIN_MENU;
                    cursorPosition = 0;
                }
                break;
            case -3:
            case 52:
                if (cursorPosition > 0)
                    cursorPosition--;
                else {
                    if(fromPlay)
                        gameState=8;
                    else
                        gameState = STATE_MAIN_MENU;
                    cursorPosition = 0;
                }
                break;
        }
    }

    /**
     * Same pattern with two positions, 0..1, but it always returns to state 2 and never checks
     * fromPlay.
     */
    public void updateAbout() {
        switch (keyCode) {
            case SOFT_KEY_RIGHT:
                gameState=STATE_MAIN_MENU;
                cursorPosition = 0;
                break;
            case -4:
            case 54:
                if (cursorPosition < 1)
                    cursorPosition++;
                else {
                    gameState = STATE_MAIN_MENU;
                    cursorPosition = 0;
                }
                break;
            case -3:
            case 52:
                if (cursorPosition > 0)
                    cursorPosition--;
                else {
                    gameState =STATE_MAIN_MENU;
                    cursorPosition = 0;
                }
                break;
        }
    }

    /**
     * A two-choice toggle on cursorPosition, where both direction keys simply flip between 0 and
     * 1. Key -7 cancels without saving and clears fromPlay. Confirm keys copy the choice into
     * soundOn and call playMusic(), leaving fromPlay unchanged.
     */
    public void updateSound() {
        switch (keyCode) {
            case SOFT_KEY_RIGHT:
                if(fromPlay) {
                    gameState = 8;
                } else
                    gameState = STATE_MAIN_MENU;
                fromPlay = false;
                break;
            case SOFT_KEY_LEFT:
            case -5:
            case 53:
                if(fromPlay) {
                    gameState = 8;
                } else
                    gameState = STATE_MAIN_MENU;
                soundOn = cursorPosition;
                saveProgress();
                break;
            case -4:
            case 54:
                if (cursorPosition == 1)
                    cursorPosition = 0;
                else
                    cursorPosition = 1;
                break;
            case -3:
            case 52:
                if (cursorPosition == 0)
                    cursorPosition = 1;
                else
                    cursorPosition = 0;
                break;
        }
    }

    /*
     * Runs the key handling and the title screens for a full-screen game canvas. Every handler reads
     * the shared keyCode and moves the game through the integer gameState and subState, using cursor
     * and cursorPosition as the selection or page counter for whichever screen is active.
     * handleMenuKey serves the four-entry menu. updateTown serves the town screen and its eight
     * sub-screens. handleItemSelect uses a stocked item, handlePlayKey drives the hero and the path
     * map, and advanceEvent pages through event dialogues. drawLogo and drawMenu draw the splash and
     * title screens one frame per call. Screen changes load or clear the static image arrays and
     * restart music as they go.
     */
    static final byte GAME_PLAYING=2;//0x02
    static final byte GAME_OVER=6;//0x06
    static final byte GAME_FINISH=12;//0x0C
    static final byte GAME_LOGO=0;//0x00
    /**
     * Passed to playMusic as the track whenever the code sends gameState to 7, the town screen
     * served by updateTown.
     */
    static final byte GAME_TOWN=5;//0x05
    public int[][] magicLayout;
    public static Image[] townImages = new Image[13];
    /**
     * Values set here: drawLogo runs the splash and then sets 1, drawMenu draws 1 and 2, and the
     * key handlers move to 3, 4, 7, 8, 11, 14, 16 and 17.
     * Set to 16 in stepSprite when a boss-type enemy finishes dying, except in stage 3 sub-modes
     * 0, 4 and 5.
     */
    int gameState;
    int phase=0x0;
    int actionCounter=0;
    /**
     * Upper wrap bound for cursorPosition on the stage-select sub-screen 8, set from hero.progress
     * when sub-screen 2 closes.
     */
    byte maxStageCursor=0;
    boolean barGreeting=true;
    /**
     * Set by up/down in sub-screen 7 and cleared again by confirm there.
     */
    boolean cursorMoved=false;
    byte dirty=0;
    public boolean isBuying=false;
    /**
     * Rows of the item list: column 0 is the kind and column 1 the subtype, and handleItemSelect
     * acts only on kind 2 with subtypes 1 to 5. cursor indexes a row, so it must stay below 12.
     * Each of the 12 entries is a kind and a value, matched by index to slotPositions; drawInventory
     * draws only kind 1 with values 3 to 8, and kind 2 with values 1 to 5.
     * Twelve rows of {category, index + 1}: category 1 is an item and category 2 is an upgrade.
     */
    public byte[][] slots=new byte[12][2];

    /**
     * Four-entry menu: confirm on 0 resumes play in state 8 with the stage track. Entry 1 goes to
     * state 4, seeding cursorPosition from soundOn. Entry 2 goes to state 3 with returnToHelp set.
     * Entry 3 returns to title state 2, reloading the menu images and leaving cursor on entry 1.
     */
    public void handleMenuKey(){
        switch (keyCode)
        {
            case -5:
            case SOFT_KEY_LEFT:
            case 53:
                if(cursor == 0){
                    fromPlay=false;
                    gameState=8;
                    playMusic(stage,true);
                }else if(cursor == 1){
                    gameState=4;
                    fromPlay=true;
                    returnToSound=true;
                    cursor=0;
                    cursorPosition=soundOn;
                }else if(cursor == 2){
                    fromPlay=true;
                    returnToHelp=true;
                    gameState=STATE_HELP;
                    cursor=0;
                    cursorPosition=0;
                }else if(cursor == 3){
                    gameState=STATE_MAIN_MENU;
                    loadImageSet(menuImages, 0, "menu", 0,5);
                    fillSlots();
                    saveProgress();
                    cursor=1;
                    cursorPosition=0;
                    releaseImages();
                }
                break;

            // Down arrow or '8' moves to the next entry, wrapping from 3 to 0; up or '2' below
            // wraps from 0 to 3.
            case 56:
            case KEY_DOWN:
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
            case SOFT_KEY_RIGHT:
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
    public void updateTown(){
        switch (keyCode) {

            case SOFT_KEY_RIGHT:
                if(loadingProgress==screenWidth){
				// On the top row the right soft key leaves for title state 2, freeing town and
				// tool images. frameCounter=0 restarts the slide-in that drawMenu plays while it
				// is below 10. In a sub-screen it only goes back to the top row, restarting the
				// town track if the stage-select screen was open.
				if ( subState==0 ) {
					gameState=STATE_MAIN_MENU;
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
            case SOFT_KEY_LEFT:
            case 53:
                if(loadingProgress==screenWidth){
                if (subState==0) {
                    // Entry 0 opens stage select (8); entries 1 to 7 open the sub-screen of the
                    // same number with cursorPosition on its first page.
                    if(cursor==0){
                        subState=8;
                        cursorPosition=0;
                        saveProgress();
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
                    // and hero.progress. For example, with elderTalkDone and bossEnabled false,
                    // newGame 1 and progress 0, limit is 6, so six presses advance and the
                    // seventh closes.
                    int limit=0;

                    if(!elderTalkDone){
                        if(!bossEnabled ){
                            if (newGame == 1 && hero.progress == 0){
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
                        if (hero.progress == 0 && !elderTalkDone){
                            // first visit: starting gold, split into its two display digits
                            hero.money = 500;
                            // With money 500, counts[1] is 5 and counts[0] is 0; the lower
                            // entry holds the remainder 0..99.
                            hero.counts[1] = hero.money / 100;
                            hero.counts[0] = hero.money % 100;
                            elderTalkDone=true;
                            saveProgress();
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
                    if(barGreeting){
                           barGreeting=false;
                       }
                    if(cursorMoved){
                           cursorMoved=false;
                       }
                    if(isBuying){
                        isBuying=false;
                    }
                    else{
                        isBuying=true;
                        saveProgress();
                    }
                    applyItem();
                    fillSlots();
                }else if(subState==8){
                    // Starting a stage zeroes loadingProgress, which makes updateTown ignore the guarded
                    // keys until loadingProgress equals screenWidth again.
                    stopMusic();
                    loadingProgress=0;
                    loadMode = 7;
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
                    if(barGreeting){
                           barGreeting=false;
                       }
                    cursorMoved=true;
                }else if(subState==8){
                    if(cursorPosition<=0){
                        cursorPosition=maxStageCursor;
                    }else{
                        cursorPosition--;
                    }
                }
                break;
            case KEY_DOWN:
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
                    if(barGreeting){
                           barGreeting=false;
                       }
                    cursorMoved=true;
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
                if(loadingProgress==screenWidth){
				gameState = 14;
				fromPlay=true;
				fillSlots();
                stopMusic();
                cursor=0;
                }
                break;

            case 35:
                if(loadingProgress==screenWidth){
				gameState = 17;
				stopMusic();
                }
                break;

            default:

        }
    }

    // Item list: move the cursor over the owned items and use the selected one
    public void handleItemSelect() {
        // Keys are ignored unless the list was opened with fromPlay set, as by '*' in updateTown.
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
        } else if (keyCode == -5 || keyCode == SOFT_KEY_LEFT || keyCode == 53) {
            // Subtype 1 heals 2 and subtype 2 heals 6, each capped at heartCount; for example hp 5
            // with heartCount 6 becomes 6, not 7.
            if (slots[cursor][0] == 2 & slots[cursor][1] == 1) {
                if (hero.hearts + 2 > heartCount) {
                    hero.hearts = heartCount;
                } else {
                    hero.hearts += 2;
                }
                hero.items[0]--;
                gameState = returnState;
                if (returnState == 8) {
                    playMusic(stage, true);
                }
            } else if (slots[cursor][0] == 2 & slots[cursor][1] == 2) {
                if (hero.hearts + 6 > heartCount) {
                    hero.hearts = heartCount;
                } else {
                    hero.hearts += 6;
                }
                hero.items[1]--;
                gameState = returnState;
                if (returnState == 8) {
                    playMusic(stage, true);
                }
            } else if (slots[cursor][0] == 2 & slots[cursor][1] == 3) {
                // Subtype 3 fills both hp and energy to their caps.
                hero.hearts = heartCount;
                hero.energy = maxEnergy;
                hero.items[2]--;
                gameState = returnState;
                if (returnState == 8) {
                    playMusic(stage, true);
                }
            } else if (slots[cursor][0] == 2 & slots[cursor][1] == 4) {
                // Subtype 4 goes straight to the town screen: it resets the town row selection,
                // swaps the menu images for tool and town images, and plays the town track.
                hero.items[3]--;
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
                hero.items[4]--;
                gameState = returnState;
                if (returnState == 8) {
                    playMusic(stage, true);
                }
            }
            // Runs after any confirm, even when the slot matched no subtype, so the slot rows are
            // rebuilt from the current counts.
            saveProgress();
            fillSlots();
        }
    }

    /**
     * Play-time controls. On stage 3 in subMode 1 only the path-map confirm is handled. Otherwise
     * keys are ignored while action 5 is below heroAnimLength frames, and they drive hero actions or,
     * in edit mode, hero offsets.
     */
    public void handlePlayKey() {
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
                        subMode = 6;
                        startStage();
                    }else if (pathPoints[cursor][2] == 4) {
                        cursor = 0;phase = 0; frameCounter = 0;
                    }
                    else if (pathPoints[cursor][2] == 5) {
                        cursor = 0;subMode = 3;
                        startStage();
                        // A failed image load is swallowed, so those npcImages entries keep
                        // whatever they held before.
                        try{
                            npcImages[0] = Image.createImage("/res/npc_000.png");
                            npcImages[1] = Image.createImage("/res/npc_004.png");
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

        // Blocks input for frames 0..heroAnimLength-1 of action 5; with heroAnimLength 4, keys are ignored
        // while frame is 0 to 3.
        if (hero.state == 5 && hero.frame <= (heroAnimLength - 1)) {
            return;
        }
        if (inWater)// In water the direction keys move the hero 5 pixels a press
        {
            switch (keyCode) {
                case -5:
                case 53:
                    // Action 5 starts only with energy left and when neither action 5 nor 6 is
                    // running; frame restarts from 0.
                    if (hero.energy > 0) {
                        if ((hero.state != 5) && (hero.state != 6)) {
                            hero.frame = 0;
                            hero.state = 5;
                        }
                    }

                    break;

                case -4:
                case 54:
                    // facing records which of the two sideways keys was last used. A press of the
                    // other key only flips facing, and a press of the same key moves posX by 5;
                    // up and down move posY by 5.
                    if (hero.facing == 1) {
                        hero.facing = 0;
                    } else {
                        hero.posX += 5;
                    }

                    break;

                case -3:
                case 52:
                    if (hero.facing == 0) {
                        hero.facing = 1;
                    } else {
                        hero.posX -= 5;
                    }

                    break;

                case KEY_DOWN:
                case 56:
                    hero.posY += 5;

                    break;

                case -1:
                case 50:
                    hero.posY -= 5;
                    break;
            }
        } else {// Play mode controls

            switch (keyCode) {
                case -5:
                case 53:
                    if (hero.energy > 0) {
                        if ((hero.state != 5) && (hero.state != 6)) {
                            hero.frame = 0;
                            hero.state = 5;
                        }
                    }

                    break;

                case -4:
                case 54:
                    if (hero.facing == 1) {
                        hero.facing = 0;
                    } else {
                        // Sideways keys put an idle (0) or walking (1) hero into action 1, and
                        // shift posX by 5 while in action 8.
                        if ((hero.state == 0) || (hero.state == 1)) {
                            hero.state = 1;
                        } else if (hero.state == 8) {
                            hero.posX += 5;
                        }
                    }

                    break;

                case -3:
                case 52:
                    if (hero.facing == 0) {
                        hero.facing = 1;
                    } else {
                        if ((hero.state == 0) || (hero.state == 1)) {
                            hero.state = 1;
                        } else if (hero.state == 8) {
                            hero.posX -= 5;
                        }
                    }

                    break;

                case -1:
                case 50:
                    // Up starts action 2 from idle or walking only.
                    if ((hero.state == 1) || (hero.state == 0)) {
                        hero.frame = 0;
                        hero.state = 2;
                    }

                    break;

                case 49:
                    // '1' first sets flag to 1 and '3' to 0, then starts action 3 from idle or
                    // walking. Pressing either during action 3 chains into action 10, but only
                    // once hero.progress is above 0.
                    if (hero.facing == 0) {
                        hero.facing = 1;
                    }

                    if ((hero.state == 1) || (hero.state == 0)) {
                        hero.frame = 0;
                        hero.state = 3;
                    } else if (hero.progress > 0) {
                        if (hero.state == 3) {
                            hero.frame = 0;
                            hero.state = 10;
                        }
                    }

                    break;

                case 51:
                    if (hero.facing == 1) {
                        hero.facing = 0;
                    }

                    if ((hero.state == 1) || (hero.state == 0)) {
                        hero.frame = 0;
                        hero.state = 3;
                    } else if (hero.progress > 0) {
                        if (hero.state == 3) {
                            hero.frame = 0;
                            hero.state = 10;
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
    	final boolean isActionPressed = (keyCode == -5) || (keyCode == SOFT_KEY_LEFT) || (keyCode == 53);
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
            		saveProgress();
            		releaseImages();
                } else {
                    cursor++;
                }
            	}

                break;
            case 1:
            	if(isActionPressed){
                // Events 1 and 3 end after three and two pages and resume play in state 8,
                // clearing the npcImages that the path-map event loaded.
                if (cursor >= 2) {
                    cursor = 0;
                    gameState = 8;
                    clearImages(npcImages, 0, npcImages.length-1);
                } else {
                    cursor++;
                }
            	}
                break;

            case 2:
            	if(isActionPressed){
            		// Event 2 ends after three pages, records eventResult 3 and takes 50 health
            		// from the last enemy covered by spawns.
            		if (cursor >= 2) {
                        cursor = 0;
                        gameState = 8;
                        eventResult = 3;
                        enemies[spawns.length-1].hits-=50;
                        clearImages(npcImages, 0, npcImages.length-1);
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
                        clearImages(npcImages, 0, npcImages.length-1);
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
                        clearImages(npcImages, 0, npcImages.length-1);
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
            drawImageAt(menuImages[0], (screenWidth - menuImages[0].getWidth()) / 2, (screenHeight - menuImages[0].getHeight()) / 2, 0);
        } else if (frameCounter < 20) {
            fillRectColor(0xFFFFFF, 0, 0, screenWidth, screenHeight);
            drawImageAt(menuImages[1], (screenWidth - menuImages[1].getWidth()) / 2, 15 + (screenHeight - menuImages[1].getHeight()) / 2, 0);
        } else if (frameCounter < 30) {
            fillRectColor(0xFFFFFF, 0, 0, screenWidth, screenHeight);
            drawImageAt(menuImages[2], 0, 0, 0);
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
                drawImageAt(menuImages[4], 54, row * 14, 0);
            }
            drawImageAt(menuImages[5], 0, 51, 0);
            drawImageAt(menuImages[0], 14, 2, 0);
            // blinking prompt
            if (frameCounter % 4 != 3) {
                drawImageAt(menuImages[1], 2, 150, 0);
            }
            frameCounter++;
        } else if (gameState == STATE_MAIN_MENU) {
            for (int row = 0; row < 16; row++) {
                drawImageAt(menuImages[4], 54, row * 14, 0);
            }
            drawImageAt(menuImages[5], 0, 51, 0);
            drawImageAt(menuImages[0], 14, 2, 0);
            // the option box slides in from the right, then shows the selected entry
            if (frameCounter < 10) {
                // During frames 0..9 the box moves left by 10 pixels per frame, from x = 157 to
                // 67, showing strip 0 whatever cursor holds. From frame 10 it sits at x = 35.
                drawImageAt(menuImages[2], 157 - frameCounter * 10, 160, 0);
                drawRegion(menuImages[3], 179 - frameCounter * 10, 164, 0, 0, 61, 16);
                frameCounter++;
            } else if (frameCounter >= 10) {
                drawImageAt(menuImages[2], 35, 160, 0);
                // Each entry is a 61x16 strip of menuImages[3] taken at y = cursor * 16, so cursor
                // 1 shows the strip starting at y = 16.
                drawRegion(menuImages[3], 57, 164, 0, cursor * 16, 61, 16);
            }
        }
    }

    /*
     * Draws the screens of a phone game on a Nokia full-screen canvas: the help and credit pages, the
     * sound setting, the town menu and its sub-screens, the scrolling ending text, a four-item pop-up
     * menu and the hero status panel. Each draw method paints from shared fields (gameState, subState,
     * cursor, cursorPosition, stage, hero) and from the static image arrays, using drawing helpers
     * such as fillRectColor, drawText and drawImageAt. Most of them only read that state.
     * drawStatus writes hero.level and nextLevelExp. drawEnding switches gameState to
     * STATE_MAIN_MENU and swaps image sets once its scroll ends. RepaintThread repaints the whole canvas
     * while holding the canvas lock.
     */
	// 游戏状态
	static final byte STATE_LOAD = 9, STATE_ABOUT = 5;
	int stepCounter = 0;
	int nextLevelExp;
	boolean pending = false;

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
	public final byte[][] elderSpeakers = new byte[][]{{0, 1, 1, 0, 1, 1, 0}, {0, 0, 1, 1, 0}, {1, 1, 0}, {0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0}};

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
			// opens drawSound.
			fillRectColor(0,0,0,screenWidth,screenHeight);
			drawRectColor(0xffffff,2,2,screenWidth-4,screenHeight-4);
			setColor(0xffffff);
			// State 3 pages through the game text. State 5, the value of STATE_ABOUT, pages through
			// the second block.
			if(gameState == STATE_HELP){
				for(int i = 0; i<9; i++) drawText(helpText[0][i+cursorPosition*9],10,10+i*21);
			}else if(gameState == STATE_ABOUT){
				drawRectColor(0xffffff,2,2,screenWidth-4,screenHeight-4);
				for(int i = 0; i<9; i++) drawText(helpText[1][i+cursorPosition*9], 10, 10+i*21);
			}
		}catch(Exception e){}
	}
	public void drawSound(){

		String str = "声音          ";
		fillRectColor(0,0,0,screenWidth,screenHeight);
		drawRectColor(0xffffff,2,2,screenWidth-4,screenHeight-4);
		setColor(0xffffff);

		// Appends off (关) when cursorPosition is 0 and on (开) otherwise; the padding keeps the
		// value clear of the label.
		if (cursorPosition == 0) str += "关";
		else str += "开";
		drawText(str, 40, 90);
	}
	public void drawTown(){
		// Until loadingProgress equals screenWidth exactly, only the slide animation is drawn.
		if(loadingProgress != screenWidth){
			drawLoadingBar();
			return;
		}
		
		drawImageAt(townImages[0],0,0,0);
		if(subState == 0){
			for(int i = 0; i<8; i++) drawImageAt(townImages[2],menuLayout[i][0],menuLayout[i][1],0);
			// The highlight goes on after all eight buttons but before the labels, so the selected
			// label stays on top.
			drawImageAt(townImages[3],menuLayout[cursor][0],menuLayout[cursor][1],0);
			for(int i = 0; i<8; i++) drawRegion(townImages[1],menuLayout[i][0]+4,menuLayout[i][1]+3,0,0+menuLayout[i][2]*15,35,15);
			// Reset each time the main menu shows, so sub-screen 7 starts on its first prompt,
			// townTexts[5][0].
			barGreeting = true;
			
		}else if(subState == 1){
			drawImageAt(townImages[6],0,90,0);
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			setColor(0xffffff);
			for(int i = 0; i<3; i++) drawText(townTexts[0][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22);
		}else if(subState == 2){
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			setColor(0xffffff);
			// 按主角方向选择对话组
			int index = 0;
			// Odd progress values 1 to 7 select group 1 and progress 9 selects group 2. newGame 1 with
			// progress 0 selects group 0, and any other case also stays at 0. bossEnabled
			// overrides everything with group 3.
			if (!bossEnabled){
				if (newGame == 1 && hero.progress == 0) index = 0;
				else if (hero.progress == 1 || hero.progress == 3 || hero.progress == 5 || hero.progress == 7) index = 1;
				else if (hero.progress == 9) index = 2;
			}
			else{
				index = 3;
			}
			// cur skips three pages (9 lines) of the group. For example, stage 2, progress 5 and
			// cursorPosition 1 make the first line elderTalk[1][3+0+9], index 12.
			int cur = 0;
			if(hero.progress != 0){
				if(stage == 1 && (hero.progress == 3 || hero.progress == 7 || hero.progress == 9)) cur = 9;
				else if(stage == 2 && (hero.progress == 5 || hero.progress == 7 || hero.progress == 9)) cur = 9;
			}
			// Three cases: newGame 1 before elderTalkDone shows elderTalk with the stage offset and a side
			// chosen by elderSpeakers. Stage 0 with a progress shows elderTalk without the
			// offset. Otherwise the left portrait is used, with offset elderTalk for stages 1 and 2
			// and elderHints for all other stages.
			if (newGame == 1 && !elderTalkDone){				
				if (elderSpeakers[index][cursorPosition] == 0) drawImageAt(townImages[4], screenWidth - townImages[4].getWidth(), (screenHeight - 70) - townImages[4].getHeight(), 0);
				else drawImageAt(townImages[5], 0, (screenHeight - 70 )- townImages[5].getHeight(), 0);
				for(int i = 0; i<3; i++) drawText(elderTalk[index][cursorPosition*3+i+cur],3, (screenHeight - 70 + 3) + i * 22);
			}
			else{
				if(hero.progress != 0 && stage == 0){
					if (elderSpeakers[index][cursorPosition] == 0) drawImageAt(townImages[4], screenWidth - townImages[4].getWidth(), (screenHeight - 70) - townImages[4].getHeight(), 0);
					else drawImageAt(townImages[5],0, (screenHeight - 70 )- townImages[5].getHeight(), 0);
					for(int i = 0; i<3; i++) drawText(elderTalk[index][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22);
				}
				else {
					drawImageAt(townImages[5],0, (screenHeight - 70 )- townImages[5].getHeight(), 0);
					for(int i = 0; i<3; i++){
						if(hero.progress != 0 && (stage == 1 || stage == 2))drawText(elderTalk[index][cursorPosition*3+i+cur],3, (screenHeight - 70 + 3) + i * 22);
						else drawText(elderHints[index][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22);
					}
				}
			}
		}else if(subState == 3){
			drawImageAt(townImages[7],0,90,0);
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			setColor(0xffffff);
			for(int i = 0; i<3; i++) drawText(townTexts[1][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22);
		}else if(subState == 4){
			drawImageAt(townImages[8],0,90,0);
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			setColor(0xffffff);
			// Line spacing here is 21, not 22.
			for(int i = 0; i<3; i++) drawText(townTexts[2][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 21);
		}else if(subState == 5){
			drawImageAt(townImages[9],0,(screenHeight - 70) - townImages[9].getHeight(),0);
			fillRoundRect(0xffffff, 0, (screenHeight - 70), screenWidth, 70, 5);
			fillRoundRect(0x000000, 2, (screenHeight - 70 + 2), screenWidth - 4, 70 - 2, 5);
			setColor(0xffffff);
			for(int i = 0; i<3; i++) drawText(townTexts[3][cursorPosition*3+i],3, (screenHeight - 70 + 3) + i * 22 );
		}else if(subState == 6){
			drawImageAt(townImages[10],4,3,0);
			fillRoundRect(0xffffff, 59, 3, 111, 48, 5);
			fillRoundRect(0x000000, 61, 5, 107, 44, 5);
			
			// While buying, drawInventory takes the place of the equipment list.
			if(isBuying){
				drawInventory();
			}else{
				drawPanelFrame(toolImages[0],8,52,165,142);
				
				fillRectColor(0x5f1013,21,66,24,115);
				fillRectColor(0xffc55b,45,66,107,115);
				fillRectColor(0xeb6f0b,44,66,2,115);
				// Four separators, 23 pixels apart, divide five rows. Each row crops a 14x13 icon
				// and a 96x22 name strip at i*13 and i*22, and the cursor frame moves 23 pixels
				// per row.
				for(int i = 0; i<4; i++) fillRectColor(0xeb6f0b,21,89+i*23,130,2);
				for(int i = 0; i<5; i++){
					drawRegion(toolImages[3],26,71+i*23,0,0+i*13,14,13);
					drawRegion(toolImages[4],48,68+i*23,0,0+i*22,96,22);}
				drawImageAt(toolImages[1],21,66+cursorPosition*23,0);
				}
			setColor(0xffffff);
				// Two message lines starting at townTexts[4][messageCode].
				for(int i = 0; i<2; i++) drawText(townTexts[4][messageCode+i],62,6+i*21);
		}else if(subState == 7){
			drawImageAt(townImages[11],7,7,0);
			fillRoundRect(0xffffff, 59, 3, 111, 48, 5);
			fillRoundRect(0x000000, 61, 5, 107, 44, 5);
			drawPanelFrame(toolImages[0],10,61,163,143);
			fillRectColor(0x5f1013,23,75,127,115);
			fillRectColor(0xc4630a,51,75,1,115);
			fillRectColor(0xc4630a,23,131,127,1);
			// Shows rows cursorPosition and cursorPosition+1, each with item image
			// itemImages[4+row] and two rewardTable values.
			for(int i = 0; i<2; i++){
				drawImageAt(toolImages[5],25,78+i*59,0);
				drawImageAt(toolImages[6],128,113+i*59,0);
				drawImageAt(toolImages[7],90,113+i*59,0);
				if(cursorPosition < 5){
					drawImageAt(itemImages[4+cursorPosition+i],75-itemImages[4+cursorPosition+i].getWidth()/2,108-itemImages[4+cursorPosition+i].getHeight()+i*59,0);
					for(int x = 0; x < 2; x++) drawNumber(rewardTable[cursorPosition+i][x], toolImages[8], 84+x*40,115+i*59, 5,11, 0, true);}
				else{
					// 最后一项之后回绕到第一项
					if(i==1)cursorPosition = -1;
					drawImageAt(itemImages[4+cursorPosition+i],75-itemImages[4+cursorPosition+i].getWidth()/2,108-itemImages[4+cursorPosition+i].getHeight()+i*59,0);
					for(int x = 0; x < 2; x++) drawNumber(rewardTable[cursorPosition+i][x], toolImages[8], 84+x*40,115+i*59, 5,11, 0, true);
					if(i==1)cursorPosition = 5;
				}
			}
			setColor(0xffffff);
			// Prompt order: barGreeting first, then cursorMoved, then townTexts[5][1] when not
			// buying, or the two lines [5][2] and [5][3] when buying.
			if(barGreeting) drawText(townTexts[5][0],62,6);
			else if(cursorMoved) drawText(townTexts[5][4],62,6);
			else for(int i = 0; i<2; i++) if(!isBuying) drawText(townTexts[5][1],62,6);
								else drawText(townTexts[5][2+i],62,6+i*21);
			if(!isBuying) drawCornerFrame(toolImages[1],23,76,127,56);
		}else if(subState == 8){
			drawPanelFrame(toolImages[0],5,35,165,142);
			fillRectColor(0x5f1013,18,49,134,114);
			// Four 78-pixel cells are cut side by side from townImages[12]. Row 0 of the image
			// holds the plain cells and y 23 the highlighted ones, used for cursorPosition.
			for(int i = 0; i<4; i++) drawRegion(townImages[12],50,58+i*24,0+i*78,0,78,22);
			drawRegion(townImages[12],50,58+cursorPosition*24,0+cursorPosition*78,23,78,22);
		}
	}
	public void drawEnding(){
		drawImageAt(townImages[0],0,0,0);
		setColor(0x0);
		for(int i = 0; i<9; i++) drawText(endingTexts[i+frameCounter/8],10,10+i*20);
		frameCounter++;
		// Runs on the 37th call. The old scenery and enemy sets are cleared before the menu images
		// are reloaded, and the counters are zeroed so the menu opens at its first item.
		if(frameCounter > 4*9){
			resetProgress();
			saveProgress();
			gameState = STATE_MAIN_MENU;
			clearImages(sceneryImages, 0, sceneryImages.length-1);
			clearImages(enemyImages, 0, enemyImages.length-1);
			clearImages(npcImages, 0, npcImages.length-1);
			clearImages(boardImages, 0, boardImages.length-1);
			loadImageSet(menuImages, 0, "menu", 0, 5);
			frameCounter = cursor = cursorPosition = 0;
		}
	}
	
	public void drawGameMenu(){
		String[] bonusMenuText = {"继续游戏","游戏设置","游戏说明","返回菜单"};
		// An 80x100 box centered on screen; three nested fills give a black, white, black border.
		// On a 176-pixel-wide screen it starts at x 48.
		fillRectColor(0, (this.screenWidth - 80) / 2, (this.screenHeight - 100) / 2, 80, 100);
		fillRectColor(0xffffff, (this.screenWidth - 80) / 2 + 1, (this.screenHeight - 100) / 2 + 1, 78, 98);
		fillRectColor(0, (this.screenWidth - 80) / 2 + 2, (this.screenHeight - 100) / 2 + 2, 76, 96);
		setColor(0xffffff);
		for(int i = 0; i < bonusMenuText.length; i++) drawText(bonusMenuText[i], (this.screenWidth - 80) / 2 +8, (this.screenHeight - 100) / 2 + 5 +i*24);
		setColor(0xeb6f0b);
		// The selected item is drawn again in orange at its own row, over the plain copy.
		drawText(bonusMenuText[cursor], (this.screenWidth - 80) / 2 +8, (this.screenHeight - 100) / 2 + 5 +cursor * 24);
	}
	
	public void drawStatus(){
		drawPanelFrame(toolImages[0],5,35,165,143);
		fillRectColor(0x5f1013,18,49,134,115);
		drawImageAt(battleImages[6],19,53,0);
		drawImageAt(battleImages[8],56,60,0);
		fillRectColor(0xa95700, 83, 65, 42, 5);
		fillRectColor(0x000000, 84, 66, 40, 3);
		fillRectColor(0x8aa900, 83, 79, 42, 5);
		fillRectColor(0x000000, 84, 80, 40, 3);
		fillRectColor(0x98a9, 58, 126, 60, 5);
		fillRectColor(0x000000, 59, 127, 58, 3);
		
		for(int i = 0; i<3;i++) drawRegion(battleImages[9],26,100+i*20,0,0+i*13,29,13);
		drawImageAt(battleImages[7],124,149,0);

		// heartCount guards the health division. maxEnergy is divided without a check of its own.
		// Bars are 40 pixels wide, so hearts 30 of heartCount 60 gives a 20-pixel bar and the
		// number 50.
		if(heartCount != 0) {
			fillRectColor(0xff0000, 84, 66, (40 * hero.hearts) / heartCount, 3);
			drawNumber((100 * hero.hearts) / heartCount, battleImages[10], 138, 65, 3, 5, 0, true);
			drawRegion(battleImages[10],142,65,40,0,5,5);
			
			fillRectColor(0xffd600, 84, 80, (40 * hero.energy) / maxEnergy, 3);
			drawNumber((100 * hero.energy) / maxEnergy, battleImages[10], 138, 79, 3, 5, 0, true);
			drawRegion(battleImages[10],142,79,40,0,5,5);
			
			// 由经验查出等级
			if(hero.exp < levelTable[levelTable.length-1][0]){
				for(byte i = 0; i < 20; i++){
					if(hero.exp < levelTable[i][0]){
						hero.level = (byte)(i+1);
						nextLevelExp = levelTable[i][0];
						break;
					}
				}
			}else{
				// the top level has no next threshold: its bar stays full
				hero.level = 20;
				nextLevelExp = hero.exp;
			}
			
			// Level 1 has no lower threshold, so progress counts from 0. Higher levels subtract
			// levelTable[level-2][0] and divide by the span up to nextLevelExp: 100*(150-100)/(200-100)
			// gives 50.
			if(hero.level != 1){
				drawNumber((100 * (hero.exp - levelTable[hero.level-2][0])) / (nextLevelExp - levelTable[hero.level-2][0]), 
										battleImages[10], 138, 126, 3, 5, 0, true);
												fillRectColor(0xffc1, 59, 127, (58 * (hero.exp - levelTable[hero.level-2][0])) / (nextLevelExp - levelTable[hero.level-2][0]), 3);
			}else{
				fillRectColor(0xffc1, 59, 127, (58 * hero.exp) / nextLevelExp, 3);
				drawNumber((100 * hero.exp) / nextLevelExp, 
						battleImages[10], 138, 126, 3, 5, 0, true);
			}
			drawRegion(battleImages[10],142,126,40,0,5,5);
			// Level and hit points use the 8x8 digits of battleImages[11] instead of the small
			// digits.
			drawNumber(hero.level, battleImages[11], 65, 104, 8, 8, 0, false);
			drawNumber(hero.money, battleImages[11], 60, 144, 8, 8, 0, false);
		}
	}

    /*
     * Draws the screens of a mobile game on a Nokia full-screen canvas: a dialogue panel along the
     * bottom edge, a two-row slot grid, a board of path points that is walked after a random roll, a
     * short-lived missile sprite, and the per-frame play update. drawPlay is the per-frame entry point:
     * it runs the menu slide until loadingProgress equals screenWidth, then either animates the board or runs
     * the play sequence in a fixed order. The byte cursor is shared and means something different on
     * each screen: dialogue page, slot index or board position. cameraX and cameraY turn world
     * positions into screen positions, and frameCounter and phase pace the board animation across
     * calls.
     */

    /**
     * Shared by every instance; the code below uses enemyImages[94], npcImages 0 to 2,
     * itemImages 4 to 9, toolImages 0, 1 and 3, and boardImages 0 to 2.
     * Holds 95 slots, 40 plus 55.
     * Sprite frames looked up through frameSequences.
     * Entry 94 also sets the projectile's hit-box size in updateMissile.
     */
    public static Image[] enemyImages = new Image[95];
    int dieRoll = 0;
    boolean returnToSound = false;
    byte bgOffsetX = 0;
    byte bgOffsetY = 0;
    /**
     * Centre points of the 12 grid slots, six per row, with rows at y 160 and 184.
     */
    public final int[][] slotPositions = {{28, 160}, {53, 160}, {76, 160}, {100, 160}, {124, 160}, {147, 160},
    {28, 184}, {53, 184}, {76, 184}, {100, 184}, {124, 184}, {147, 184}};

    /**
     * Draws a 70-pixel panel on the bottom edge with three lines of a script and a side arrow.
     * index 0 picks script 0 to 3 or 8 from stage, bossEnabled and hero.progress, and indexes 1 to 4
     * use scripts 4 to 7. cursor is the page, so page 2 shows dialogues entries 6, 7 and 8.
     */
    public void drawPanel(int index) {
        // Any case that matches no branch keeps script 0; for example, bossEnabled on stage 0 with
        // hero.progress 2 shows script 0.
        int slot = 0;
        // The outer rounded rectangle spans the full width, and the second one is inset 2 pixels
        // on each side to leave a border.
        fillRoundRect(16777215, 0, screenHeight - 70, screenWidth, 70, 5);
        fillRoundRect(0, 2, screenHeight - 68, screenWidth - 4, 68, 5);
        setColor(16777215);
        if (index == 0) {
            if (!bossEnabled) {
                if (stage == 0) {
                    slot = 0;
                } else if (stage == 1) {
                    slot = 1;
                } else if (stage == 2) {
                    slot = 2;
                }
            } else {
                // slot 8 marks a fixed single-page dialogue
                if (stage == 0 && (hero.progress == 1 || hero.progress == 3 || hero.progress == 5)) {
                    slot = 8;
                } else if (stage == 1 && hero.progress == 3) {
                    slot = 8;
                } else if (stage == 2 && hero.progress == 5) {
                    slot = 8;
                } else if (hero.progress == 7 || hero.progress == 9) {
                    slot = 3;
                }
            }
            if (slot != 8) {
                // dialogueSpeakers gives the arrow for the current page: 0 puts npcImages[1] at the
                // left edge, and any other value puts npcImages[0] at the right.
                if (dialogueSpeakers[slot][cursor] == 0) {
                    drawImageAt(npcImages[1], 0, screenHeight - 70 - npcImages[1].getHeight(), 0);
                } else {
                    drawImageAt(npcImages[0], screenWidth - npcImages[0].getWidth(), screenHeight - 70 - npcImages[0].getHeight(), 0);
                }
                for (int i = 0; i < 3; i++) {
                    // Lines start 67 pixels above the bottom and sit 22 apart, at 67, 45 and 23,
                    // so all three fit inside the 70-pixel panel.
                    drawText(dialogues[slot][cursor * 3 + i], 3, screenHeight - 67 + i * 22);
                }
            } else {
                // Script 8 ignores cursor and always shows its first three lines with the
                // right-hand arrow.
                drawImageAt(npcImages[0], screenWidth - npcImages[0].getWidth(), screenHeight - 70 - npcImages[0].getHeight(), 0);
                for (int i = 0; i < 3; i++) {
                    drawText(dialogues[slot][i], 3, screenHeight - 67 + i * 22);
                }
            }
        } else if (index == 1) {
            int s = 4;
            // Script 4 swaps sides: step 0 puts npcImages[1] at the right edge, and any other
            // value puts npcImages[0] at the left.
            if (dialogueSpeakers[s][cursor] == 0) {
                drawImageAt(npcImages[1], screenWidth - npcImages[1].getWidth(), screenHeight - 70 - npcImages[1].getHeight(), 0);
            } else {
                drawImageAt(npcImages[0], 0, screenHeight - 70 - npcImages[0].getHeight(), 0);
            }
            for (int j = 0; j < 3; j++) {
                drawText(dialogues[s][cursor * 3 + j], 3, screenHeight - 67 + j * 22);
            }
        } else if (index == 2) {
            int s = 5;
            // In scripts 5 to 7, step 2 shows a third arrow, at the right for script 5 and at the
            // left for scripts 6 and 7; a step value other than 0, 1 or 2 draws no arrow.
            if (dialogueSpeakers[s][cursor] == 0) {
                drawImageAt(npcImages[1], 0, screenHeight - 70 - npcImages[1].getHeight(), 0);
            } else if (dialogueSpeakers[s][cursor] == 1) {
                drawImageAt(npcImages[0], screenWidth - npcImages[0].getWidth(), screenHeight - 70 - npcImages[0].getHeight(), 0);
            } else if (dialogueSpeakers[s][cursor] == 2) {
                drawImageAt(npcImages[2], screenWidth - npcImages[2].getWidth(), screenHeight - 70 - npcImages[2].getHeight(), 0);
            }
            for (int j = 0; j < 3; j++) {
                drawText(dialogues[s][cursor * 3 + j], 3, screenHeight - 67 + j * 22);
            }
        } else if (index == 3) {
            int s = 6;
            if (dialogueSpeakers[s][cursor] == 0) {
                drawImageAt(npcImages[1], 0, screenHeight - 70 - npcImages[1].getHeight(), 0);
            } else if (dialogueSpeakers[s][cursor] == 1) {
                drawImageAt(npcImages[0], screenWidth - npcImages[0].getWidth(), screenHeight - 70 - npcImages[0].getHeight(), 0);
            } else if (dialogueSpeakers[s][cursor] == 2) {
                drawImageAt(npcImages[2], 0, screenHeight - 70 - npcImages[2].getHeight(), 0);
            }
            for (int j = 0; j < 3; j++) {
                drawText(dialogues[s][cursor * 3 + j], 3, screenHeight - 67 + j * 22);
            }
        } else if (index == 4) {
            int s = 7;
            if (dialogueSpeakers[s][cursor] == 0) {
                drawImageAt(npcImages[1], 0, screenHeight - 70 - npcImages[1].getHeight(), 0);
            } else if (dialogueSpeakers[s][cursor] == 1) {
                drawImageAt(npcImages[0], screenWidth - npcImages[0].getWidth(), screenHeight - 70 - npcImages[0].getHeight(), 0);
            } else if (dialogueSpeakers[s][cursor] == 2) {
                drawImageAt(npcImages[2], 0, screenHeight - 70 - npcImages[2].getHeight(), 0);
            }
            for (int j = 0; j < 3; j++) {
                drawText(dialogues[s][cursor * 3 + j], 3, screenHeight - 67 + j * 22);
            }
        }
    }

    /**
     * Draws the tool panel, then a 140 by 45 grid cut into two rows by a line at y 172 and into
     * six columns every 24 pixels from x 40. It then draws each slot's contents, shades the locked
     * cells of the lower row, and frames the selected slot.
     */
    public void drawInventory() {
        drawPanelFrame(toolImages[0], 4, 135, 170, 73);
        fillRectColor(6230035, 17, 149, 140, 45);
        fillRectColor(14968589, 17, 172, 140, 1);
        for (int i = 0; i < 5; i++) {
            fillRectColor(14968589, 40 + i * 24, 149, 1, 45);
        }
        for (int i = 0; i < 12; i++) {
            if (slots[i][0] == 1 && slots[i][1] == 3) {
                // The offsets of 9 and 8 centre the image on the slot point, and each value v from
                // 3 to 8 shows itemImages[v + 1].
                drawImageAt(itemImages[4], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 4) {
                drawImageAt(itemImages[5], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 5) {
                drawImageAt(itemImages[6], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 6) {
                drawImageAt(itemImages[7], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 7) {
                drawImageAt(itemImages[8], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 1 && slots[i][1] == 8) {
                drawImageAt(itemImages[9], slotPositions[i][0] - 9, slotPositions[i][1] - 8, 0);
            } else if (slots[i][0] == 2 && slots[i][1] == 1) {
                // toolImages[3] is a column of 14 by 13 frames, and value v selects the frame at y
                // (v - 1) * 13; for example, value 3 reads from y 26.
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 0, 14, 13);
            } else if (slots[i][0] == 2 && slots[i][1] == 2) {
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 13, 14, 13);
            } else if (slots[i][0] == 2 && slots[i][1] == 3) {
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 26, 14, 13);
            } else if (slots[i][0] == 2 && slots[i][1] == 4) {
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 39, 14, 13);
            } else if (slots[i][0] == 2 && slots[i][1] == 5) {
                drawRegion(toolImages[3], slotPositions[i][0] - 7, slotPositions[i][1] - 6, 0, 52, 14, 13);
            }
        }
        // grey out the slots that are still locked at the current level
        if (hero.level >= 4) {
            // The first shaded column is levelTable[hero.level - 2][3] - 6. An entry of 9 shades
            // columns 3 to 5, and an entry of 12 or more shades none. The last cell is 20 wide, so
            // it ends at x 157, the grid's right edge.
            for (int i = levelTable[hero.level - 2][3] - 6; i < 6; i++) {
                if (i < 5) {
                    fillRectColor(7104866, 17 + 24 * i, 173, 23, 21);
                } else {
                    fillRectColor(7104866, 17 + 24 * i, 173, 20, 21);
                }
            }
        } else {
            // Below level 4, all six cells of the lower row stay shaded.
            for (int i = 0; i < 6; i++) {
                if (i < 5) {
                    fillRectColor(7104866, 17 + 24 * i, 173, 23, 21);
                } else {
                    fillRectColor(7104866, 17 + 24 * i, 173, 20, 21);
                }
            }
        }
        // The selection frame is drawn only when fromPlay is set, with cursor used as a slot index
        // from 0 to 11.
        if (fromPlay) {
            drawCornerFrame(toolImages[1], slotPositions[cursor][0] - 11, slotPositions[cursor][1] - 11, 22, 22);
        }
    }

    /**
     * Animates the board through four phases held in phase: 0 idles with a blinking marker, 1
     * shows a die face and rolls dieRoll, 2 advances cursor one point at a time, and 3 waits. Phases
     * 1 and 2 move on by themselves; phase 3 waits for the confirm key in handlePlayKey.
     */
    public void drawMap() {
        try {
            if (phase != 1) {
                // keep the selected point inside the camera margins
                if (pathPoints[cursor][0] - cameraX < 60) {
                    cameraX = pathPoints[cursor][0] - 60;
                } else if (pathPoints[cursor][0] - cameraX > 100) {
                    cameraX = pathPoints[cursor][0] - 100;
                }
                if (pathPoints[cursor][1] - cameraY < 55) {
                    cameraY = pathPoints[cursor][1] - 55;
                } else if (pathPoints[cursor][1] - cameraY > 100) {
                    cameraY = pathPoints[cursor][1] - 100;
                }
                // The camera is clamped to the map bounds after the margin step, so the map edges
                // take priority over the margins.
                if (cameraX < 0) {
                    cameraX = 0;
                } else if (cameraX > mapWidth - screenWidth) {
                    cameraX = mapWidth - screenWidth;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                } else if (cameraY > mapHeight - screenHeight) {
                    cameraY = mapHeight - screenHeight;
                }
                fillRectColor(8289918, 0, 0, screenWidth, screenHeight);
                // A 4 by 4 tiling of boardImages[0] at 80-pixel spacing scrolls left and down; the
                // offsets wrap so the pattern repeats.
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {
                        drawImageIfVisible(boardImages[0], -42 + j * 80 - bgOffsetX, -68 + i * 80 + bgOffsetY, 0);
                    }
                }
                // Offsets grow 2 pixels on every other frame, and scrollPos cycles from 0 to 125.
                // The offsets take even values and reset to 0 on reaching 82.
                if (scrollPos % 2 == 0) {
                    bgOffsetX += 2;
                    bgOffsetY += 2;
                }
                if (bgOffsetX > 80) {
                    bgOffsetX = 0;
                }
                if (bgOffsetY > 80) {
                    bgOffsetY = 0;
                }
                scrollPos++;
                if (scrollPos > 125) {
                    scrollPos = 0;
                }
                for (int i = 0; i < pathPoints.length; i++) {
                    fillRectColor(16777215, pathPoints[i][0] - 2 - cameraX, pathPoints[i][1] - 2 - cameraY, 36, 39);
                    // Each point's frame row comes from pathPoints[i][2], in steps of 35 pixels
                    // down the strip.
                    drawRegionIfVisible(boardImages[2], pathPoints[i][0], pathPoints[i][1], 0, 0 + pathPoints[i][2] * 35, 32, 35);
                }
                // The selected point's marker is drawn only on even counter values, so it blinks.
                if (frameCounter % 2 == 0) {
                    drawImageIfVisible(boardImages[1], pathPoints[cursor][0] - 3, pathPoints[cursor][1] - 3, 0);
                }
            }
            if (phase == 0) {
                // frameCounter cycles from 0 to 11 while idle.
                if (frameCounter > 10) {
                    frameCounter = 0;
                } else {
                    frameCounter++;
                }
            } else if (phase == 1) {
                fillRectColor(0, 0, 0, screenWidth, screenHeight);
                drawRegion(boardImages[2], 71, 85, 0, 0, 32, 35);
                for (int i = 0; i < dieRoll; i++) {
                    // Row dieRoll - 1 of diePips holds an image index followed by x, y pairs, one
                    // pair for each pip.
                    drawImageAt(boardImages[diePips[dieRoll - 1][0]], diePips[dieRoll - 1][1 + i * 2], diePips[dieRoll - 1][2 + i * 2], 0);
                }
                if (frameCounter < 6) {
                    // The roll changes on each of the first six frames, so the die face flickers
                    // before it settles.
                    dieRoll = randomInt(1, 6);
                }
                if (frameCounter > 10) {
                    frameCounter = 0;
                    phase = 2;
                    // never move past the last point
                    if (cursor + dieRoll > 30) {
                        // For example, cursor 27 with dieRoll 5 becomes dieRoll 3, which lands on
                        // point 30.
                        dieRoll -= cursor + dieRoll - 30;
                    }
                } else {
                    frameCounter++;
                }
            } else if (phase == 2) {
                // cursor moves on frames 0, 5, 10 and so on, so dieRoll 3 takes 15 frames and then
                // switches to phase 3.
                if (frameCounter >= 5 * dieRoll) {
                    phase = 3;
                    frameCounter = 0;
                } else {
                    if (frameCounter % 5 == 0) {
                        cursor++;
                    }
                    frameCounter++;
                }
            } else if (phase == 3) {
                if (frameCounter > 10) {
                    frameCounter = 0;
                } else {
                    frameCounter++;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows enemyImages[94] at the missile position for lifetime + 1 frames counted from age 0, then
     * clears missile; for example, lifetime 3 is drawn on four frames.
     */
    public void drawMissile() {
        try {
            if (missile == null) {
                return;
            }
            drawSprite(enemyImages[94], missile.posX, missile.posY, missile.facing);
            if (missile.age >= missile.lifetime) {
                missile = null;
            } else {
                missile.age++;
            }
        } catch (Exception e) {
        }
    }

    public void drawPlay() {
        try {
            // Until the slide has brought loadingProgress to screenWidth, only the menu slide is painted.
            if (loadingProgress != screenWidth) {
                drawLoadingBar();
                return;
            }
            // Stage 3 with subMode 1 swaps the play update for the board animation.
            if (stage == 3 && subMode == 1) {
                drawMap();
            } else {
                if (repaintThread != null) {
                    repaintThread.drawScenery();
                }
                paintClouds();
                drawPickups();
                // Only the first enemyCount sprite indices are updated, moved and landed, in that
                // order.
                for (int i = 0; i < enemyCount; i++) {
                    updateSprite(i);
                    stepSprite(i);
                    landOnPlatform(i);
                }
                // The missile update and drawing run only while a missile exists; drawMissile may
                // clear it in the same frame.
                if (missile != null) {
                    updateMissile();
                    drawMissile();
                }
                updateGame();
                updatePlayerAnimation();
                movePlayer();
                paintHud();
                collectPickups();
                // Both flags switch to state 13 and clear fromPlay. returnToHelp is checked second,
                // so when both are set, cursor ends at 2.
                if (returnToSound) {
                    gameState = 13;
                    fromPlay = false;
                    returnToSound = false;
                    cursor = 1;
                }
                if (returnToHelp) {
                    gameState = 13;
                    fromPlay = false;
                    returnToHelp = false;
                    cursor = 2;
                }
                // The iris wipe is centred on the hero's screen position, found by subtracting the
                // camera offset.
                drawIris(hero.posX - cameraX, hero.posY - cameraY, 1);
            }
        } catch (Exception e) {
        }
    }

    /*
     * Draws one frame of a side-scrolling canvas. drawScenery paints the scenery for the current stage
     * and subMode, and paintClouds adds a sky layer for stage 0. paintHud draws the status overlay,
     * and updatePlayerAnimation draws and moves the hero sprite. All of them read images from the
     * static arrays, which must be filled before painting. Several paint calls also change state
     * (particles, blinkFrame, hero position and frame), so each call moves the animation forward one
     * step. Each method catches every exception and drops it, so an out-of-range index or a missing
     * image ends that method's drawing for the frame without stopping the others.
     */
    /**
     * Read and changed by paintHud and updatePlayerAnimation. If it is null, both methods stop at
     * their first access inside the catch and draw nothing further.
     * Single hero object; updateGame reads and writes its posX, posY, state, frame, facing, hearts,
     * energy, items, progress and attacking.
     */
    public GameData hero;
    /**
     * Fixed sizes. Every index built by the paint code must stay inside them. For example, stage 0
     * uses sceneryImages[20 + particles[i][0]], so particles[i][0] must be 0 or 1 to stay within 22
     * entries.
     * Index 3 is drawn twice above marked enemies whose action is 0.
     * Static image caches shared by every instance of the canvas; the sizes fix the highest valid
     * index (21, 12, 12, 8 and 2).
     * These static arrays are nulled and reallocated per stage by startStage and loadStageImages,
     * so the sizes here only hold until the first stage loads.
     */
    public static Image[] sceneryImages = new Image[22];
    /**
     * When keyHeld is 1 and the hero's state is already 1, state 1 survives the animation reset in
     * updatePlayerAnimation.
     * Set to 1 on a key press and to 0 on release, except while inputLocked is true.
     * movePlayer compares this with 1 to let the hero climb out of a hole and to keep state 1 on
     * landing.
     */
    byte keyHeld;
    /**
     * When true, every animation reset in updatePlayerAnimation forces hero.state to 7, ahead of
     * any keyHeld rule.
     * True while the hero is inside a hole; movePlayer then checks waterWalls instead of
     * landing on blocks.
     */
    boolean inWater = false;
    /**
     * Cycles 0, 1, 2, 3, 0 with one step per paintHud call. It picks the 13-pixel cell of
     * battleImages[4] that gets drawn.
     */
    int blinkFrame = 0;

    /**
     * Row of spriteParts used for the hero's animation.
     */
    int animSet = 0;
    /**
     * Number of frames in the current animation. Once hero.frame reaches it, the frame resets
     * to 0 and the state is chosen again.
     * The number of frames the hero must spend in a state before a landing or a fall can change
     * it; resetPlayer sets it to 4.
     */
    int heroAnimLength = 0;
    /**
     * heroDrawX and heroDrawY are the top-left corner of the hero sprite, recomputed on every
     * updatePlayerAnimation call.
     */
    int heroDrawX;
    int heroDrawY;

    /**
     * 100 particles with 5 ints each, all starting at zero. As used by stage 0: [0] is an offset
     * into sceneryImages from 20, [1] is x, [2] is y, [3] is the step size and [4] is a step counter
     * that grows each frame.
     * A pool of 100 records of five ints each. Java zero-fills the array at creation, so every
     * slot starts as all zeros until code writes to it.
     * Only startStage fills this, and only for stage 0: column 0 is 0 or 1, column 1 is 560 + 30
     * per row, column 2 is 500, column 3 is 1 or 2, column 4 is 0 to 30.
     * A hundred zero-filled rows of five ints.
     */
    public int[][] particles = new int[100][5];

    /**
     * Each row is {image index, x, y, count}. Stage 3 subMode 3 draws count copies of that image
     * in a row, each one image-width apart. For example, {2, 0, 177, 24} puts 24 copies of
     * sceneryImages[2] at x = 0, w, 2w, and so on, all at y 177.
     */
    int[][] sceneTiles2 = {
            {2, 0, 177, 24},
            {3, 40, 120, 2},
            {3, 271, 129, 5},
            {3, 271, 144, 5},
            {3, 271, 160, 5},
            {3, 239, 112, 7},
            {0, 302, 63, 1},
            {5, 255, 160, 1},
            {5, 271, 160, 1}
    };

    /**
     * Same row format as sceneTiles2, drawn by stage 3 subMode 5.
     */
    int[][] sceneTiles4 = {
            {2, 0, 176, 12},
            {3, 0, 125, 2},
            {3, 62, 108, 3},
            {3, 143, 125, 2}
    };

    /**
     * Paints the scenery for the current stage in world coordinates. drawImageIfVisible decides
     * what actually reaches the screen. Layers are painted back to front in call order, so a later
     * call covers an earlier one where they overlap.
     */
    public void drawScenery() {
        try {
            if (stage == 0) {
                // 19 copies spaced 176 pixels apart lay the first layer across the whole stage
                // width (the last copy starts at x 3168).
                for (int idx = 0; idx < 19; idx++) {
                    drawImageIfVisible(sceneryImages[0], 0 + (idx * 176), 0, 0);
                }

                // A fixed group of six images repeats every 400 pixels, eight times.
                for (int idx = 0; idx < 8; idx++) {
                    drawImageIfVisible(sceneryImages[5], 74 + (idx * 400), 63, 0);
                    drawImageIfVisible(sceneryImages[5], 99 + (idx * 400), 79, 0);
                    drawImageIfVisible(sceneryImages[5], 200 + (idx * 400), 52, 0);
                    drawImageIfVisible(sceneryImages[5], 220 + (idx * 400), 62, 0);
                    drawImageIfVisible(sceneryImages[5], 262 + (idx * 400), 57, 0);
                    drawImageIfVisible(sceneryImages[5], 334 + (idx * 400), 65, 0);
                }

                drawImageIfVisible(sceneryImages[1], 50, -51, 0);
                drawImageIfVisible(sceneryImages[1], 830, -46, 0);
                drawImageIfVisible(sceneryImages[1], 1210, 5, 0);
                drawImageIfVisible(sceneryImages[1], 1226, -35, 0);
                drawImageIfVisible(sceneryImages[1], 1185, -7, 0);
                drawImageIfVisible(sceneryImages[1], 1260, -60, 0);
                drawImageIfVisible(sceneryImages[1], 1580, 5, 0);
                drawImageIfVisible(sceneryImages[1], 2000, 3, 0);
                drawImageIfVisible(sceneryImages[1], 2348, 10, 0);
                drawImageIfVisible(sceneryImages[1], 2350, 25, 0);
                drawImageIfVisible(sceneryImages[1], 2324, -25, 0);
                drawImageIfVisible(sceneryImages[1], 2796, -25, 0);
                drawImageIfVisible(sceneryImages[1], 2850, -60, 0);
                drawImageIfVisible(sceneryImages[1], 3000, 5, 0);
                drawImageIfVisible(sceneryImages[1], 3120, -15, 0);
                drawImageIfVisible(sceneryImages[2], 295, -60, 0);
                drawImageIfVisible(sceneryImages[2], 330, -50, 0);
                drawImageIfVisible(sceneryImages[2], 570, 0, 0);
                drawImageIfVisible(sceneryImages[2], 590, -25, 0);
                drawImageIfVisible(sceneryImages[2], 975, -100, 0);
                drawImageIfVisible(sceneryImages[2], 1005, -50, 0);
                drawImageIfVisible(sceneryImages[2], 1085, -30, 0);
                drawImageIfVisible(sceneryImages[2], 1536, 12, 0);
                drawImageIfVisible(sceneryImages[2], 1554, -60, 0);
                drawImageIfVisible(sceneryImages[2], 1776, -94, 0);
                drawImageIfVisible(sceneryImages[2], 1926, 12, 0);
                drawImageIfVisible(sceneryImages[2], 2416, -70, 0);
                drawImageIfVisible(sceneryImages[2], 2650, 10, 0);
                drawImageIfVisible(sceneryImages[2], 2770, 10, 0);
                drawImageIfVisible(sceneryImages[2], 2820, 0, 0);
                drawImageIfVisible(sceneryImages[2], 2890, -25, 0);
                drawImageIfVisible(sceneryImages[2], 3020, -100, 0);
                drawImageIfVisible(sceneryImages[2], 3100, -50, 0);
                drawImageIfVisible(sceneryImages[12], 490, 140, 0);
                drawImageIfVisible(sceneryImages[12], 1795, 135, 0);
                drawImageIfVisible(sceneryImages[12], 2394, 124, 0);
                // 54 copies spaced 59 pixels apart. Their y cycles 160, 165, 170 through idx % 3;
                // for example, idx 4 lands at x 236, y 165.
                for (int idx = 0; idx < 54; idx++) {
                    drawImageIfVisible(sceneryImages[7], 0 + (59 * idx), 160 + (5 * (idx % 3)), 0);
                }

                // A group of six repeats every 500 pixels, seven times.
                for (int idx = 0; idx < 7; idx++) {
                    drawImageIfVisible(sceneryImages[9], 26 + (500 * idx), 168, 0);
                    drawImageIfVisible(sceneryImages[8], 116 + (500 * idx), 166, 0);
                    drawImageIfVisible(sceneryImages[8], 121 + (500 * idx), 164, 0);
                    drawImageIfVisible(sceneryImages[8], 123 + (500 * idx), 168, 0);
                    drawImageIfVisible(sceneryImages[9], 180 + (500 * idx), 168, 0);
                    drawImageIfVisible(sceneryImages[8], 475 + (500 * idx), 168, 0);
                }

                // 116 tiles spaced 13 pixels apart start at x 520, and the next loop adds 68 more
                // from x 2325. Both rows sit at y 210.
                for (int idx = 0; idx < 116; idx++) {
                    drawImageIfVisible(sceneryImages[15], 520 + (13 * idx), 210, 0);
                }

                for (int idx = 0; idx < 68; idx++) {
                    drawImageIfVisible(sceneryImages[15], 2325 + (13 * idx), 210, 0);
                }

                // Particle motion happens inside painting. A particle whose y has dropped below
                // 210 resets to y 500 with counter 0. Otherwise its counter grows and y falls by
                // counter times step. For example, with step 2 the y values go 500, 498, 494, 488,
                // and so on until y goes below 210 and the cycle restarts.
                for (int idx = 0; idx < particles.length; idx++) {
                    if (particles[idx][2] < 210) {
                        particles[idx][4] = 0;
                        particles[idx][2] = 500;
                    } else {
                        particles[idx][4]++;
                    }

                    particles[idx][2] -= particles[idx][4] * particles[idx][3];
                    drawImageIfVisible(sceneryImages[20 + particles[idx][0]], particles[idx][1], particles[idx][2], 0);
                }

                // The image variant is drawn from randomInt(0, 2) on each call, so these tiles can
                // change from frame to frame.
                for (int idx = 0; idx < 26; idx++) {
                    drawImageIfVisible(sceneryImages[17 + randomInt(0, 2)], 520 + (58 * idx), 484, 0);
                    drawImageIfVisible(sceneryImages[17 + randomInt(0, 2)], 2325 + (58 * idx), 484, 0);
                }

                // Two staggered rows sit 24 pixels apart horizontally and 8 pixels apart
                // vertically, measured up from mapHeight.
                for (int idx = 0; idx < 31; idx++) {
                    drawImageIfVisible(sceneryImages[16], 520 + (48 * idx), mapHeight - 12, 0);
                    drawImageIfVisible(sceneryImages[16], 544 + (48 * idx), mapHeight - 20, 0);
                }

                for (int idx = 0; idx < 31; idx++) {
                    drawImageIfVisible(sceneryImages[16], 2325 + (48 * idx), mapHeight - 12, 0);
                    drawImageIfVisible(sceneryImages[16], 2349 + (48 * idx), mapHeight - 20, 0);
                }

                // Two ground rows at y 188 and 204, with 189 columns spaced 17 pixels apart.
                for (int idx = 0; idx < 189; idx++) {
                    drawImageIfVisible(sceneryImages[4], 0 + (17 * idx), 188, 0);
                    drawImageIfVisible(sceneryImages[13], 0 + (17 * idx), 204, 0);
                }

                // This loop and the three below draw blocks of 17x16 tiles, with idx counting rows
                // down from y 204 and col counting columns. This block is 5 wide and 23 tall, so
                // its bottom row starts at y 204 + 22 * 16 = 556.
                for (int idx = 0; idx < 23; idx++) {
                    for (int col = 0; col < 5; col++) {
                        drawImageIfVisible(sceneryImages[13], 442 + (col * 17), 204 + (idx * 16), 0);
                    }
                }

                for (int idx = 0; idx < 5; idx++) {
                    for (int col = 0; col < 62; col++) {
                        drawImageIfVisible(sceneryImages[13], 783 + (col * 17), 204 + (idx * 16), 0);
                    }
                }

                for (int idx = 0; idx < 23; idx++) {
                    for (int col = 0; col < 18; col++) {
                        drawImageIfVisible(sceneryImages[13], 2024 + (col * 17), 204 + (idx * 16), 0);
                    }
                }

                for (int idx = 0; idx < 6; idx++) {
                    for (int col = 0; col < 41; col++) {
                        drawImageIfVisible(sceneryImages[13], 2519 + (col * 17), 204 + (idx * 16), 0);
                    }
                }

                // Rows of sceneryImages[14] spaced 34 pixels apart, drawn over the blocks above.
                for (int idx = 0; idx < 31; idx++) {
                    drawImageIfVisible(sceneryImages[14], 783 + (34 * idx), 275, 0);
                }

                for (int idx = 0; idx < 20; idx++) {
                    drawImageIfVisible(sceneryImages[14], 2520 + (34 * idx), 290, 0);
                }

                for (int idx = 0; idx < 124; idx++) {
                    drawImageIfVisible(sceneryImages[3], 0 + (26 * idx), 180, 0);
                }

                // Each group is one sceneryImages[10] at y 172 with two sceneryImages[11] below it at y
                // 204, the second 32 pixels to the right. Groups repeat every 64 pixels.
                for (int idx = 0; idx < 4; idx++) {
                    drawImageIfVisible(sceneryImages[10], 526 + (64 * idx), 172, 0);
                    drawImageIfVisible(sceneryImages[11], 526 + (64 * idx), 204, 0);
                    drawImageIfVisible(sceneryImages[11], 526 + (64 * idx) + 32, 204, 0);
                }

                // The first group starts at 1837 and the rest at 1832 + 64 * idx, giving 1837,
                // 1896, 1960. The first group therefore sits 5 pixels right of the regular
                // spacing.
                for (int idx = 0; idx < 3; idx++) {
                    if (idx == 0) {
                        drawImageIfVisible(sceneryImages[10], 1837 + (64 * idx), 172, 0);
                        drawImageIfVisible(sceneryImages[11], 1837 + (64 * idx), 204, 0);
                        drawImageIfVisible(sceneryImages[11], 1837 + (64 * idx) + 32, 204, 0);
                    } else {
                        drawImageIfVisible(sceneryImages[10], 1832 + (64 * idx), 172, 0);
                        drawImageIfVisible(sceneryImages[11], 1832 + (64 * idx), 204, 0);
                        drawImageIfVisible(sceneryImages[11], 1832 + (64 * idx) + 32, 204, 0);
                    }
                }

                for (int idx = 0; idx < 3; idx++) {
                    drawImageIfVisible(sceneryImages[10], 2329 + (64 * idx), 172, 0);
                    drawImageIfVisible(sceneryImages[11], 2329 + (64 * idx), 204, 0);
                    drawImageIfVisible(sceneryImages[11], 2329 + (64 * idx) + 32, 204, 0);
                }
            } else if (stage == 1) {
                for (int idx = 0; idx < 5; idx++) {
                    for (int row = 0; row < 6; row++) {
                        drawImageAt(sceneryImages[2], 0 + (43 * idx), 0 + (41 * row), 0);
                    }
                }

                for (int idx = 0; idx < 54; idx++) {
                    drawImageIfVisible(sceneryImages[1], 0 + (66 * idx), 0, 0);
                }

                for (int idx = 0; idx < stage1Spots.length; idx++) {
                    drawImageIfVisible(sceneryImages[6], stage1Spots[idx][0], stage1Spots[idx][1], 0);
                }

                // stage1TileRects rows read as {x, y, columns, rows}. Each row fills a rectangle with
                // 16-pixel sceneryImages[0] tiles.
                for (int idx = 0; idx < stage1TileRects.length; idx++) {
                    for (int col = 0; col < stage1TileRects[idx][2]; col++) {
                        for (int row = 0; row < stage1TileRects[idx][3]; row++) {
                            drawImageIfVisible(sceneryImages[0], stage1TileRects[idx][0] + col * 16, stage1TileRects[idx][1] + row * 16, 0);
                        }
                    }
                }

                // stage1TileRows rows read as {x, y, count, spacing flag}. A flag of 0 spaces the
                // copies 26 pixels apart, and any other value spaces them 16 apart.
                for (int idx = 0; idx < stage1TileRows.length; idx++) {
                    for (int col = 0; col < stage1TileRows[idx][2]; col++) {
                        if (stage1TileRows[idx][3] == 0) {
                            drawImageIfVisible(sceneryImages[7], stage1TileRows[idx][0] + col * 26, stage1TileRows[idx][1], 0);
                        } else {
                            drawImageIfVisible(sceneryImages[7], stage1TileRows[idx][0] + col * 16, stage1TileRows[idx][1], 0);
                        }
                    }
                }

                // stage1Sprites rows read as {x, y, image index}, one image per row.
                for (int idx = 0; idx < stage1Sprites.length; idx++) {
                    drawImageIfVisible(sceneryImages[stage1Sprites[idx][2]], stage1Sprites[idx][0], stage1Sprites[idx][1], 0);
                }
            } else if (stage == 2) {
                // stage2Tiles rows read as {image, x, y, horizontal count, vertical count, flag}.
                // The col loop counts vertically and the row loop counts horizontally. Vertical
                // steps always use the image height. Images 1 and 2 step 16 pixels horizontally.
                // Image 3 steps by its width when the flag is 0 and by 16 otherwise. All other
                // images step by their width.
                for (int idx = 0; idx < stage2Tiles.length; idx++) {
                    for (int col = 0; col < stage2Tiles[idx][4]; col++) {
                        for (int row = 0; row < stage2Tiles[idx][3]; row++) {
                            if ((stage2Tiles[idx][0] == 1) || (stage2Tiles[idx][0] == 2)) {
                                drawImageIfVisible(sceneryImages[stage2Tiles[idx][0]], stage2Tiles[idx][1] + row * 16, stage2Tiles[idx][2] + col * (sceneryImages[stage2Tiles[idx][0]]).getHeight(), 0);
                            } else if (stage2Tiles[idx][0] == 3) {
                                if (stage2Tiles[idx][5] == 0) {
                                    drawImageIfVisible(sceneryImages[3], stage2Tiles[idx][1] + row * (sceneryImages[stage2Tiles[idx][0]]).getWidth(), stage2Tiles[idx][2] + col * (sceneryImages[stage2Tiles[idx][0]]).getHeight(), 0);
                                } else {
                                    drawImageIfVisible(sceneryImages[3], stage2Tiles[idx][1] + row * 16, stage2Tiles[idx][2] + col * (sceneryImages[stage2Tiles[idx][0]]).getHeight(), 0);
                                }
                            } else {
                                drawImageIfVisible(sceneryImages[stage2Tiles[idx][0]], stage2Tiles[idx][1] + row * (sceneryImages[stage2Tiles[idx][0]]).getWidth(), stage2Tiles[idx][2] + col * (sceneryImages[stage2Tiles[idx][0]]).getHeight(), 0);
                            }
                        }
                    }
                }

                // 17 tiles spaced 60 pixels apart, each image drawn from randomInt(12, 14) on
                // every call.
                for (int idx = 0; idx < 17; idx++) {
                    drawImageIfVisible(sceneryImages[randomInt(12, 14)], 528 + (idx * 60), 720, 0);
                }
            } else if (stage == 3) {
                if (subMode == 0) {
                    for (int idx = 0; idx < 4; idx++) {
                        drawImageIfVisible(sceneryImages[8], 0 + (idx * 176), 0, 0);
                    }
                    for (int idx = 0; idx < 4; idx++) {
                        drawImageIfVisible(sceneryImages[9], 244 + (idx * 17), 159, 0);
                        drawImageIfVisible(sceneryImages[9], 244 + (idx * 17), 175, 0);
                    }

                    for (int idx = 0; idx < 4; idx++) {
                        for (int col = 0; col < 10; col++) {
                            drawImageIfVisible(sceneryImages[9], 309 + (col * 17), 129 + (idx * 16), 0);
                        }
                    }

                    for (int idx = 0; idx < 42; idx++) {
                        drawImageIfVisible(sceneryImages[9], 0 + (idx * 17), 189, 0);
                        drawImageIfVisible(sceneryImages[9], 0 + (idx * 17), 205, 0);
                    }

                    // 28 copies stacked upward 15 pixels apart from y 169, so the top one starts
                    // at 169 - 27 * 15 = -236.
                    for (int idx = 0; idx < 28; idx++) {
                        drawImageIfVisible(sceneryImages[1], 625, 169 - (idx * 15), 0);
                    }

                    drawImageIfVisible(sceneryImages[0], 655, 133, 0);
                    // A column three tiles wide (16 pixels apart) grows upward in 17-pixel steps
                    // from y 116.
                    for (int idx = 0; idx < 9; idx++) {
                        for (int col = 0; col < 3; col++) {
                            drawImageIfVisible(sceneryImages[3], 655 + (col * 16), 116 - (idx * 17), 0);
                        }
                    }

                    drawImageIfVisible(sceneryImages[5], 229, 165, 0);
                    drawImageIfVisible(sceneryImages[5], 311, 134, 0);
                    drawImageIfVisible(sceneryImages[5], 385, 165, 0);
                    drawImageIfVisible(sceneryImages[5], 423, 105, 0);
                    drawImageIfVisible(sceneryImages[5], 597, 166, 0);
                    drawImageIfVisible(sceneryImages[5], 617, 165, 0);

                    for (int idx = 0; idx < 28; idx++) {
                        drawImageIfVisible(sceneryImages[10], 0 + (26 * idx), 182, 0);
                    }

                    for (int idx = 0; idx < 7; idx++) {
                        drawImageIfVisible(sceneryImages[10], 305 + (26 * idx), 120, 0);
                        drawImageIfVisible(sceneryImages[10], 240 + (26 * idx), 150, 0);
                    }
                } else if (subMode == 1) {
                    // sub-mode 1 draws no backdrop
                } else if (subMode == 2) {
                    // SubModes 2 to 6 each clear the whole screen with color 0, then draw their
                    // own {image, x, y, count} table the same way sceneTiles2 is drawn.
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < sceneTiles1.length; idx++) {
                        for (int col = 0; col < sceneTiles1[idx][3]; col++) {
                            drawImageIfVisible(sceneryImages[sceneTiles1[idx][0]], sceneTiles1[idx][1] + col * (sceneryImages[sceneTiles1[idx][0]]).getWidth(), sceneTiles1[idx][2], 0);
                        }
                    }
                } else if (subMode == 3) {
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < sceneTiles2.length; idx++) {
                        for (int col = 0; col < sceneTiles2[idx][3]; col++) {
                            drawImageIfVisible(sceneryImages[sceneTiles2[idx][0]], sceneTiles2[idx][1] + col * (sceneryImages[sceneTiles2[idx][0]]).getWidth(), sceneTiles2[idx][2], 0);
                        }
                    }
                } else if (subMode == 4) {
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < sceneTiles3.length; idx++) {
                        for (int col = 0; col < sceneTiles3[idx][3]; col++) {
                            drawImageIfVisible(sceneryImages[sceneTiles3[idx][0]], sceneTiles3[idx][1] + col * (sceneryImages[sceneTiles3[idx][0]]).getWidth(), sceneTiles3[idx][2], 0);
                        }
                    }
                } else if (subMode == 5) {
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < sceneTiles4.length; idx++) {
                        for (int col = 0; col < sceneTiles4[idx][3]; col++) {
                            drawImageIfVisible(sceneryImages[sceneTiles4[idx][0]], sceneTiles4[idx][1] + col * (sceneryImages[sceneTiles4[idx][0]]).getWidth(), sceneTiles4[idx][2], 0);
                        }
                    }
                } else if (subMode == 6) {
                    fillRectColor(0, 0, 0, screenWidth, screenHeight);
                    for (int idx = 0; idx < sceneTiles5.length; idx++) {
                        for (int col = 0; col < sceneTiles5[idx][3]; col++) {
                            drawImageIfVisible(sceneryImages[sceneTiles5[idx][0]], sceneTiles5[idx][1] + col * (sceneryImages[sceneTiles5[idx][0]]).getWidth(), sceneTiles5[idx][2], 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Paints a second sky layer for stage 0 only; other stages get nothing. It adds fixed clouds
     * beyond those drawn in drawScenery.
     */
    public void paintClouds() {
        try {
            if (stage == 0) {
                drawImageIfVisible(sceneryImages[1], 352, -5, 0);
                drawImageIfVisible(sceneryImages[1], 694, 6, 0);
                drawImageIfVisible(sceneryImages[1], 830, -46, 0);
                drawImageIfVisible(sceneryImages[1], 1710, 3, 0);
                drawImageIfVisible(sceneryImages[1], 1855, 3, 0);
                drawImageIfVisible(sceneryImages[1], 1854, 66, 0);
                drawImageIfVisible(sceneryImages[1], 1880, -30, 0);
                drawImageIfVisible(sceneryImages[1], 2530, 10, 0);
                drawImageIfVisible(sceneryImages[1], 2510, 10, 0);
                drawImageIfVisible(sceneryImages[2], 240, 0, 0);
                drawImageIfVisible(sceneryImages[2], 310, -10, 0);
                drawImageIfVisible(sceneryImages[2], 615, 0, 0);
                drawImageIfVisible(sceneryImages[2], 1195, -20, 0);
                drawImageIfVisible(sceneryImages[2], 1250, 12, 0);
                drawImageIfVisible(sceneryImages[2], 1495, -74, 0);
                drawImageIfVisible(sceneryImages[2], 1660, -70, 0);
                drawImageIfVisible(sceneryImages[2], 1827, -10, 0);
                drawImageIfVisible(sceneryImages[2], 1916, -20, 0);
                drawImageIfVisible(sceneryImages[2], 1990, -4, 0);
                drawImageIfVisible(sceneryImages[2], 2350, -180, 0);
                drawImageIfVisible(sceneryImages[2], 2383, 10, 0);
                drawImageIfVisible(sceneryImages[2], 2416, -70, 0);
                drawImageIfVisible(sceneryImages[2], 2685, -60, 0);
                drawImageIfVisible(sceneryImages[2], 2705, -70, 0);

                // 73 copies spaced 44 pixels apart along y 0.
                for (int idx = 0; idx < 73; idx++) {
                    drawImageIfVisible(sceneryImages[6], 0 + (44 * idx), 0, 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the status overlay at fixed screen positions from heartCount, the hero's hearts, energy
     * and counts, and the blink cycle.
     */
    public void paintHud() {
        try {
            drawImageAt(battleImages[0], 6, 6, 0);

            // Hearts start at x 44, 5 pixels apart, and the cap goes right after the last one. For
            // example, heartCount 3 puts hearts at 44, 49 and 54 and the cap at 59. A heartCount
            // of 0 leaves only the cap at 44.
            for (int idx = 0; idx < heartCount; idx++) {
                drawImageAt(battleImages[2], 44 + (idx * 5), 25, 0);
            }

            drawImageAt(battleImages[1], 44 + (heartCount * 5), 25, 0);

            // One hearts icon per unit, 5 pixels apart from x 46. A zero or negative count draws
            // none.
            for (int idx = 0; idx < hero.hearts; idx++) {
                drawImageAt(battleImages[3], 46 + (idx * 5), 27, 0);
            }

            // Each bomb is two overlapping 2x3 rectangles, offset by one pixel, with 4 pixels
            // between bombs. The rectangles are drawn with direct fillRectColor calls, so no image
            // is needed.
            for (int idx = 0; idx < hero.energy; idx++) {
                fillRectColor(15792385, 39 + (idx * 4), 38, 2, 3);
                fillRectColor(5791201, 38 + (idx * 4), 37, 2, 3);
            }

            // Advance the blink cycle before drawing, so the first call after blinkFrame reaches 3
            // shows cell 0.
            if (blinkFrame >= 3) {
                blinkFrame = 0;
            } else {
                blinkFrame++;
            }

            // The source x is blinkFrame * 13, which selects one 13x13 cell from a horizontal
            // strip; blinkFrame 3 reads from x 39.
            drawRegion(battleImages[4], 50, 5, 0 + blinkFrame * 13, 0, 13, 13);
            drawImageAt(itemImages[0], 122, 5, 0);

            drawImageAt(itemImages[3], 117, 20, 0);

            // Each counter is drawn with battleImages[5] digit glyphs (9x9) only when it is
            // nonzero, so a zero leaves that spot empty.
            if (hero.counts[0] != 0) {
                drawNumber(hero.counts[0], battleImages[5], 139, 8, 9, 9, 0, false);
            }

            if (hero.counts[1] != 0) {
                drawNumber(hero.counts[1], battleImages[5], 139, 25, 9, 9, 0, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays one frame of the hero animation from spriteParts[animSet]. Each frame holds four ints:
     * image index, x anchor, x step and y step. Entries 24 to 41 hold {image, x offset, y offset}
     * triples for attack effects. The method resets the frame at the end of the cycle, draws,
     * moves the hero, adds attack effects, then advances the frame.
     */
    public void updatePlayerAnimation() {
        try {
            // The reset runs before drawing, so the frame used below stays under heroAnimLength. For
            // example, with heroAnimLength 6, frames 0 to 5 play and the call that finds 6 starts
            // again at 0 with the new state.
            if (hero.frame > (heroAnimLength - 1)) {
                if (inWater) {
                    hero.state = 7;
                    hero.frame = 0;
                } else if (keyHeld == 1) {
                    if (hero.state == 1) {
                        hero.state = 1;
                        hero.frame = 0;
                    } else {
                        hero.state = 0;
                        hero.frame = 0;
                    }
                } else {
                    hero.state = 0;
                    hero.frame = 0;
                }
            }

            // When facing is 0 the sprite is placed from its x anchor. Otherwise the anchor is
            // mirrored across the image width. For example, width 20 and anchor 6 give posX - 6
            // facing one way and posX - 14 facing the other. The draw position uses posX before
            // this frame's step is applied.
            if (hero.facing == 0) {
                heroDrawX = hero.posX - spriteParts[animSet][1 + (hero.frame * 4)];
                hero.posX = hero.posX + spriteParts[animSet][2 + (hero.frame * 4)];
            } else {
                heroDrawX = hero.posX - ((heroImages[spriteParts[animSet][hero.frame * 4]].getWidth()) - (spriteParts[animSet][1 + (hero.frame * 4)]));
                hero.posX = hero.posX - spriteParts[animSet][2 + (hero.frame * 4)];
            }

            // The sprite's bottom edge lands 2 pixels below posY. The y step is applied after
            // heroDrawY is taken, so it shows on the next frame.
            heroDrawY = hero.posY - (heroImages[spriteParts[animSet][(hero.frame * 4)]].getHeight()) + 2;
            hero.posY = hero.posY + spriteParts[animSet][3 + (hero.frame * 4)];
            drawSprite(heroImages[spriteParts[animSet][hero.frame * 4]], heroDrawX, heroDrawY, hero.facing);

            // Attack effects appear only in state 5 while attacking is 1, on frames 2 to 5. Each
            // of frames 2, 3 and 4 draws two triples (24 and 27, 30 and 33, 36 and 39), and frame
            // 5 draws one from 39. The positions use posX after this frame's step. When mirrored,
            // each one is shifted 6 more pixels left. hitX and hitY end up holding the last effect
            // drawn.
            if ((hero.state == 5) && (hero.attacking == 1)) {
                if (hero.frame == 2) {
                    for (int idx = 0; idx < 2; idx++) {
                        if (hero.facing == 0) {
                            hero.hitX = hero.posX + (spriteParts[animSet][25 + (idx * 3)]);
                        } else {
                            hero.hitX = hero.posX - (spriteParts[animSet][25 + (idx * 3)]) - 6;
                        }
                        hero.hitY = hero.posY + spriteParts[animSet][26 + (idx * 3)];
                        drawSprite(heroImages[spriteParts[animSet][24 + (idx * 3)]], hero.hitX, hero.hitY, hero.facing);
                    }
                } else if (hero.frame == 3) {
                    for (int idx = 0; idx < 2; idx++) {
                        if (hero.facing == 0) {
                            hero.hitX = hero.posX + (spriteParts[animSet][31 + (idx * 3)]);
                        } else {
                            hero.hitX = hero.posX - (spriteParts[animSet][31 + (idx * 3)]) - 6;
                        }
                        hero.hitY = hero.posY + spriteParts[animSet][32 + (idx * 3)];
                        drawSprite(heroImages[spriteParts[animSet][30 + (idx * 3)]], hero.hitX, hero.hitY, hero.facing);
                    }
                } else if (hero.frame == 4) {
                    for (int idx = 0; idx < 2; idx++) {
                        if (hero.facing == 0) {
                            hero.hitX = hero.posX + (spriteParts[animSet][37 + (idx * 3)]);
                        } else {
                            hero.hitX = hero.posX - (spriteParts[animSet][37 + (idx * 3)]) - 6;
                        }
                        hero.hitY = hero.posY + spriteParts[animSet][38 + (idx * 3)];
                        drawSprite(heroImages[spriteParts[animSet][36 + (idx * 3)]], hero.hitX, hero.hitY, hero.facing);
                    }
                } else if (hero.frame == 5) {
                    if (hero.facing == 0) {
                        hero.hitX = hero.posX + (spriteParts[animSet][40]);
                    } else {
                        hero.hitX = hero.posX - (spriteParts[animSet][40]) - 6;
                    }
                    hero.hitY = hero.posY + spriteParts[animSet][41];
                    drawSprite(heroImages[spriteParts[animSet][39]], hero.hitX, hero.hitY, hero.facing);
                    // Clearing the flag on the last effect frame means one attack shows its
                    // effects only once, even if the animation loops.
                    hero.attacking = 0;
                }
            }

            // Advancing last lets the next call's reset check see the frame just played plus one.
            hero.frame++;
        } catch (Exception e) {
        }
    }

    /*
     * Draws and advances enemy sprites, draws the item pickups, lets the hero collect them, and drops
     * one enemy action onto blocks. stepSprite picks a frame row and frame count from each enemy's
     * action and step, moves the enemy, and draws its current frame through drawImageIfVisible. It
     * then advances the frame and, when the animation wraps, picks the next step; it can also remove
     * the enemy, add experience and load NPC images. enemyAnimRow and frameCount are shared fields written
     * by stepSprite and read by landOnPlatform, so landOnPlatform should run after stepSprite for the
     * same enemy.
     */
	/** Item info: x, y, kind, state. */
	public int[][] pickups;
	/**
	 * Indices 24 and 25 are the flash drawn when the hero collects an item.
	 */
	public static Image[] heroImages = new Image[30];
	/** Item images. */
	public static Image[] itemImages = new Image[10];
	/** Table containing preloaded images for the NPCs. */
	public static Image[] npcImages = new Image[3];
	// Set while an enemy stands on a block.
	int standingFlag = 0;
	// Current animation and its number of frames.
	int enemyAnimRow = 0;
	/**
	 * The frame index wraps to 0 once it passes frameCount - 1. landOnPlatform reads the value
	 * left by the last stepSprite call.
	 */
	int frameCount = 0;
	// Number of items.
	int pickupCount = 0;
	// The (x, y) coordinate to draw images.
	int enemyDrawX = 0;
	/**
	 * Set to posY minus the image height, so posY is the bottom edge of the sprite.
	 */
	int enemyDrawY = 0;
	/**
	 * While slotCapacity <= itemCount, items of kinds other than 1 and 2 cannot be collected.
	 */
	public int itemCount = 0;

	/**
	 * Animates, moves and draws one enemy for one tick, then chooses its next step when the
	 * animation wraps. A step of -1 means the enemy is gone, so it is neither drawn nor updated.
	 * The result is left in enemyDrawX, enemyDrawY, enemyAnimRow and frameCount, and in the enemy's fields.
	 */
	public void stepSprite(int enemyIndex) 
	{
		// Move the sprite in enemy.
		if (enemies[enemyIndex].step == -1) return;
		// Any exception, such as a bad frame index or a missing image, silently skips the rest of
		// this enemy's tick.
		try {
		// Go through the frames of the animation and advance the curent frame.
			switch (enemies[enemyIndex].kind) {
			case 0: 
				enemyAnimRow = 0;
				frameCount = 1;
				break;
				
			case 1:
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 1;
					frameCount = 1;
					break;
				case 1: 
					enemyAnimRow = 6;
					frameCount = 3;
					break;
				}
				break;
				
			case 2: 
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 2;
					frameCount = 3;
					break;
				case 1:
					enemyAnimRow = 7;
					frameCount = 3;
					// While the hero is in phase 8, reaching step 1 moves it to phase 9 and
					// restarts its phase frame. The same pattern repeats in the other step-1
					// cases.
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				}
				break;
			
			case 3:
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 3;
					frameCount = 1;
					break;
				case 1: 
					enemyAnimRow = 7;
					frameCount = 3;
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				case 2: 
					enemyAnimRow = 3;
					frameCount = 3;
					break;
				}
				break;
				
			case 4:
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 4;
					frameCount = 1;
					break;
				case 2: 
					enemyAnimRow = 4;
					frameCount = 3;
					break;
				}
				break;
				
			case 5: 
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 5;
					frameCount = 3;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1: 
					enemyAnimRow = 7;
					frameCount = 3;
					break;
				}
				break;
				
			case 6:
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 8;
					frameCount = 4;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1: 
					enemyAnimRow = 7;
					frameCount = 3;
					// The enemy is pushed 24 px against its facing only while frame < 2. For
					// example, with facing 0, frames 0 and 1 each add 24, so posX gains 48 over
					// the animation.
					if ((enemies[enemyIndex].animFrame < (frameCount - 1)) &&
					(enemies[enemyIndex].dirX == 0)) {
						enemies[enemyIndex].posX += 24;
					} else if ((enemies[enemyIndex].animFrame < (frameCount - 1)) &&
					(enemies[enemyIndex].dirX == 1)) {
						enemies[enemyIndex].posX -= 24;
					}
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				case 2: 
					enemyAnimRow = 9;
					frameCount = 4;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 3: 
					enemyAnimRow = 10;
					frameCount = 6;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 4: 
					enemyAnimRow = 11;
					frameCount = 1;
					break;
				}
				break;
				
			case 7:
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 12;
					frameCount = 4;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 3;
					} else {
						enemies[enemyIndex].posX += 3;
					}
					break;
				case 1: 
					enemyAnimRow = 7;
					frameCount = 3;
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				}
				break;
				
			case 8:
				switch (enemies[enemyIndex].step) {
				case 0: case 2:
					enemyAnimRow = 13;
					frameCount = 2;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1: 
					enemyAnimRow = 13;
					frameCount = 2;
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				}
				break;
				
			case 9:
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 15;
					frameCount = 3;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;	
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1:
					enemyAnimRow = 16;
					frameCount = 3;
					if ((enemies[enemyIndex].animFrame < (frameCount - 1)) &&
					(enemies[enemyIndex].dirX == 0)) {
						enemies[enemyIndex].posX += 24;
					} else if ((enemies[enemyIndex].animFrame < (frameCount - 1)) &&
					(enemies[enemyIndex].dirX == 1)) {
						enemies[enemyIndex].posX -= 24;
					}
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				case 2: 
					enemyAnimRow = 17;
					frameCount = 4;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 3: 
					enemyAnimRow = 18;
					frameCount = 4;
					if (enemies[enemyIndex].dirX == 0) {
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
					enemyAnimRow = 18;
					frameCount = 3;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 3;
					} else {
						enemies[enemyIndex].posX += 3;
					}
					break;
				case 1: 
					enemyAnimRow = 7;
					frameCount = 3;
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				}
				break;
			
			case 11:
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 19;
					frameCount = 3;
					// Action 11 moves vertically: dir 0 moves down by 3 and any other value moves
					// up by 3.
					if (enemies[enemyIndex].dirY == 0) {
						enemies[enemyIndex].posY += 3;
					} else {
						enemies[enemyIndex].posY -= 3;
					}
					break;
				case 1: 
					enemyAnimRow = 7;
					frameCount = 3;
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				}
				break;

			case 12:
				switch (enemies[enemyIndex].step) {
				case 0:
					enemyAnimRow = 23;
					frameCount = 3;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;	
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1:
					enemyAnimRow = 22;
					frameCount = 3;
					if ((enemies[enemyIndex].animFrame < (frameCount - 1)) &&
					(enemies[enemyIndex].dirX == 0)) {
						enemies[enemyIndex].posX += 12;
					} else if ((enemies[enemyIndex].animFrame < (frameCount - 1)) &&
					(enemies[enemyIndex].dirX == 1)) {
						enemies[enemyIndex].posX -= 12;
					}
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				case 2: case 3:
					enemyAnimRow = 20;
					frameCount = 3;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					// The third entry of each frame triple is a per-frame vertical offset added to
					// posY.
					enemies[enemyIndex].posY +=
					frameSequences[enemyAnimRow][2 + (enemies[enemyIndex].animFrame * 3)];
					break;
				}
				break;
				
			case 13:
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 24;
					frameCount = 3;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 6;
					} else {
						enemies[enemyIndex].posX += 6;
					}
					break;
				case 1: 
					enemyAnimRow = 28;
					frameCount = 2;
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;
				case 2: case 3: 
					enemyAnimRow = 25;
					frameCount = 3;
					break;
				case 4: 
					enemyAnimRow = 27;
					frameCount = 3;
					break;
				}
				break;

			case 14:
				switch (enemies[enemyIndex].step) {
				case 0: 
					enemyAnimRow = 29;
					frameCount = 2;
					if (enemies[enemyIndex].dirX == 0) {
						enemies[enemyIndex].posX -= 4;
					} else {
						enemies[enemyIndex].posX += 4;
					}
					break;
				case 1: 
					enemyAnimRow = 31;
					frameCount = 3;
					if (hero.state == 8) {
						hero.state = 9;
						hero.frame = 0;
					}
					break;

				case 2: 
					enemyAnimRow = 30;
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
			if (enemies[enemyIndex].dirX == 0) {
				enemyDrawX = enemies[enemyIndex].posX -
				frameSequences[enemyAnimRow][1 + (enemies[enemyIndex].animFrame * 3)];
			} else {
				enemyDrawX = enemies[enemyIndex].posX - 
				(enemyImages[frameSequences[enemyAnimRow][enemies[enemyIndex].animFrame * 3]].getWidth()
				- frameSequences[enemyAnimRow][1 + (enemies[enemyIndex].animFrame * 3)]);
			}
			enemyDrawY = enemies[enemyIndex].posY - 
			enemyImages[frameSequences[enemyAnimRow][enemies[enemyIndex].animFrame * 3]].getHeight();
			drawImageIfVisible(enemyImages[frameSequences[enemyAnimRow][enemies[enemyIndex].animFrame * 3]], 
                            enemyDrawX, enemyDrawY, enemies[enemyIndex].dirX);
			// Marked enemies of action 0 get two extra images drawn above them.
			if ((enemies[enemyIndex].kind == 0) &&
			(enemies[enemyIndex].range == 1)) {
				drawImageIfVisible(sceneryImages[3], enemies[enemyIndex].posX - 16, 
				enemies[enemyIndex].posY - 33, 0);
				drawImageIfVisible(sceneryImages[3], enemies[enemyIndex].posX - 9, 
				enemies[enemyIndex].posY - 33, 0);
			}
			// The animation wraps here, and the code below picks the next step based on the step
			// that just ended.
			++enemies[enemyIndex].animFrame;
			if (enemies[enemyIndex].animFrame > (frameCount - 1)) {
				enemies[enemyIndex].animFrame = 0;
				// When step 1 ends, the enemy is removed only once its hits are 0 or less;
				// otherwise it returns to step 0 at frame 0 and replays.
				if ((enemies[enemyIndex].step == 1)) {
					if (enemies[enemyIndex].hits <= 0) {
						enemies[enemyIndex].step = -1;
						// Killing an enemy clears the hero's hit-effect position and gives 2 experience.
						hero.hitX = 0;
						hero.hitY = 0;
						hero.exp += 2;
						// Actions 6, 9, 12, 13 and 14 count as boss types: they also give 20 more
						// experience and load the NPC images.
						if ((enemies[enemyIndex].kind == 6) || (enemies[enemyIndex].kind == 9) ||
						(enemies[enemyIndex].kind == 12) || (enemies[enemyIndex].kind == 13) ||
						(enemies[enemyIndex].kind == 14)) {
							// In stage 3, sub-modes 0, 4 and 5 leave gameState unchanged; all
							// other cases switch it to 16.
							if (((stage == 3) && (subMode == 0)) ||
							((stage == 3) && (subMode == 4)) || 
							((stage == 3) && (subMode == 5))) {
							} else {
								gameState = 16;
							}
							// If an image fails to load, the exception is ignored, and npcImages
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
											npcImages[2] = 
											Image.createImage("/res/npc_005.png");
										}
									}
								} else {
									npcIndex = 5;
								}
								npcImages[0] = 
								Image.createImage("/res/npc_000.png");
								// The file name is built as "npc_00" plus one digit, which covers
								// indices 0 to 5.
								npcImages[1] = 
								Image.createImage("/res/npc_00" + npcIndex + ".png");
							} catch (Exception e) {
							}
							hero.exp += 20;
							cursor = 0;
						}
					} else {
						enemies[enemyIndex].step = 0;
						enemies[enemyIndex].animFrame = 0;
					}
				} else if ((enemies[enemyIndex].kind == 4) || 
				(enemies[enemyIndex].kind == 3)) {
					if (enemies[enemyIndex].step == 2) {
						enemies[enemyIndex].step = 0;
						enemies[enemyIndex].hold = 0;
						enemies[enemyIndex].animFrame = 0;
					}
				} else if (enemies[enemyIndex].kind == 6) {
					// A roll of 1 is turned into 0, so action 6 only ever continues in step 0 or
					// 2.
					enemies[enemyIndex].step = (byte)randomInt(0, 2);
					if (enemies[enemyIndex].step == 1) {
						enemies[enemyIndex].step = 0;
					}
					enemies[enemyIndex].animFrame = 0;
				} else if (enemies[enemyIndex].kind == 8) {
					// Action 8 rerolls its step only while the hero is within 20 px on both axes.
					// Choosing step 2 also turns the enemy toward the hero.
					if ((abs(hero.posX - enemies[enemyIndex].posX) < 20) &&
					(abs(hero.posY - enemies[enemyIndex].posY) < 20)) {
						enemies[enemyIndex].step = (byte)randomInt(0, 2);
						if (enemies[enemyIndex].step == 1) {
							enemies[enemyIndex].step = 0;
						} else if ((enemies[enemyIndex].step == 2) && 
						(hero.posX > enemies[enemyIndex].posX)) {
							enemies[enemyIndex].dirX = 1;
						} else if ((enemies[enemyIndex].step == 2) && 
						(hero.posX < enemies[enemyIndex].posX)) {
							enemies[enemyIndex].dirX = 0;
						}
						enemies[enemyIndex].animFrame = 0;
					}
				} else if (enemies[enemyIndex].kind == 12) {
					// Randomly alternate step.
					if (randomInt(0, 1) == 0) {
						enemies[enemyIndex].step = 0;
					} else {
						enemies[enemyIndex].step = 3;
					}
					enemies[enemyIndex].animFrame = 0;
				} else if (enemies[enemyIndex].kind == 13) {
					// Randomly alternate step.
					int step = randomInt(0, 2);
					if (step == 0) {
						enemies[enemyIndex].step = 0;
					} else if (step == 1) {
						enemies[enemyIndex].step = 2;
					} else {
						enemies[enemyIndex].step = 4;
					}
					enemies[enemyIndex].animFrame = 0;
				} else if (enemies[enemyIndex].kind == 14) {
					// Action 14 always returns to step 0 after any other step finishes.
					enemies[enemyIndex].step = 0;
					enemies[enemyIndex].animFrame = 0;
				}
			}
		} catch (Exception e) {
                    }
	}
	
	/**
	 * Draws only items whose state is 1. Kind 1 picks a random image each frame, 14 px above its
	 * position; kinds 2 to 8 use itemImages[kind + 1], 18 px above. Exceptions are ignored.
	 */
	public void drawPickups() {
		// Draw the item.
		try {
		if ((stage == 3) && (subMode != 6)) return;
		// Only the first pickupCount rows of pickups are drawn.
		for (int i = 0; i < pickupCount; ++i) {
			if (pickups[i][3] == 1) {
			if (pickups[i][2] == 1) {
				drawImageIfVisible(itemImages[0 + randomInt(0, 2)], pickups[i][0], 
				pickups[i][1] - 14, 0);
			} else if (pickups[i][2] == 2) {
			drawImageIfVisible(itemImages[3], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 3) {
				drawImageIfVisible(itemImages[4], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 4) {
				drawImageIfVisible(itemImages[5], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 5) {
				drawImageIfVisible(itemImages[6], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 6) {
				drawImageIfVisible(itemImages[7], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 7) {
				drawImageIfVisible(itemImages[8], pickups[i][0], pickups[i][1] - 18, 0);
			} else if (pickups[i][2] == 8) {
				drawImageIfVisible(itemImages[9], pickups[i][0], pickups[i][1] - 18, 0);
			}
			}
		}
		} catch (Exception e) {
		}
	}

	/**
	 * Collects every item that is still present (state not -1) and lies within 15 px horizontally
	 * and 30 px vertically of the hero, then updates the hero's counts and money.
	 */
	public void collectPickups() {
		// Pick up the item.
		try {
		if ((stage == 3) && (subMode != 6)) return;
		for (int i = 0; i < pickupCount; ++i) {
			if ((pickups[i][3] != -1) && 
			(abs(hero.posX - pickups[i][0]) < 15) && (abs(pickups[i][1] - hero.posY) < 30)) {
				// A gated item makes the method return rather than skip ahead, so later items are
				// not checked this tick.
				if ((pickups[i][2] != 1) && (pickups[i][2] != 2) && (slotCapacity <= itemCount)) {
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
				hero.money = hero.counts[0] + (100 * hero.counts[1]);
				// The flash is drawn once, at the hero's position, on the tick of collection.
				drawImageIfVisible(heroImages[24 + randomInt(0, 1)], hero.posX, hero.posY - 24, 0);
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
		if (enemies[enemyIndex].kind == 6) {
			for (int i = 0; i < blocks.length; ++i) {
				// A block spans [x, x + width) horizontally, and the enemy must be within 5 px of
				// its y.
				if ((enemies[enemyIndex].posX >= blocks[i][0]) && 
				(enemies[enemyIndex].posX < (blocks[i][0] + blocks[i][2])) && 
				(abs(enemies[enemyIndex].posY - blocks[i][1]) < 5)) {
					// The snap happens only on the transition to standing, and only when the frame
					// has passed the last frame index.
					if ((standingFlag != 1) && (enemies[enemyIndex].animFrame > (frameCount - 1))) {
						enemies[enemyIndex].step = 0;
						enemies[enemyIndex].animFrame = 0;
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
			// This compares hero.frame with the enemy's frameCount. For action 6, step 4 is
			// the single-frame still pose 11, with no movement.
			if ((hero.frame > (frameCount - 1)) && (standingFlag == 0)) {
				enemies[enemyIndex].step = 4;
				enemies[enemyIndex].animFrame = 0;
			}
		}
	}

    /*
     * A full-screen canvas that holds the play state: a fixed pool of enemies, a per-enemy spawns
     * table, spawn and layout tables, and the hero. updateSprite steers one enemy per call according
     * to its kind. Depending on the kind, an enemy turns toward hero.posX, counts frames before
     * switching to phase 2, or reverses between its two bounds. Kind 14 can also fire through
     * spawnMissile.
     */

	/**
	 * An enemy whose kind matches no branch is left unchanged.
	 */
	public void updateSprite(int id) {
		if (this.enemies[id].kind == 3) {
			// dir becomes 1 only while state is 1, so an enemy in another state that is left of
			// hero.posX keeps its old direction.
			if (this.enemies[id].posX > this.hero.posX)
				this.enemies[id].dirX = 0;
			else if ((this.enemies[id].range == 1)
					&& (this.enemies[id].posX < this.hero.posX))
				this.enemies[id].dirX = 1;
			// phase stays 0 for thirty increments; when frame reaches 30, the next call sets phase
			// 2 and restarts frame at 0.
			if ((this.enemies[id].step == 0)
					&& (this.enemies[id].hold < 30))
				this.enemies[id].hold++;
			else if ((this.enemies[id].step == 0)
					&& (this.enemies[id].hold >= 30)) {
				this.enemies[id].step = 2;
				this.enemies[id].hold = 0;
			}
		} else if (this.enemies[id].kind == 4) {
			// Each comparison draws its own threshold, so the frame at which the switch happens
			// varies from call to call.
			if ((this.enemies[id].step == 0)
					&& (this.enemies[id].hold < randomInt(10, 30)))
				this.enemies[id].hold++;
			else if ((this.enemies[id].step == 0)
					&& (this.enemies[id].hold >= randomInt(10, 30))) {
				this.enemies[id].step = 2;
				this.enemies[id].hold = 0;
			}
		} else if (this.enemies[id].kind == 5) {
			// Between the two limits dir is kept. For example, with limits 100 and 300, posX 99
			// gives dir 1 and posX 301 gives dir 0.
			if (this.enemies[id].posX < this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.spawns[id][3])
				this.enemies[id].dirX = 0;
		} else if (this.enemies[id].kind == 6) {
			if (this.enemies[id].posX < this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.spawns[id][3])
				this.enemies[id].dirX = 0;
		} else if (this.enemies[id].kind == 7) {
			if (this.enemies[id].posX < this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.spawns[id][3])
				this.enemies[id].dirX = 0;
		} else if (this.enemies[id].kind == 8) {
			if (this.enemies[id].posX < this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.spawns[id][3])
				this.enemies[id].dirX = 0;
		} else if (this.enemies[id].kind == 9) {
			if (this.enemies[id].posX < this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.spawns[id][3])
				this.enemies[id].dirX = 0;
			if (this.enemies[id].posX < this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.spawns[id][3])
				this.enemies[id].dirX = 0;
		} else if (this.enemies[id].kind == 10) {
			if (this.enemies[id].posX < this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.spawns[id][3])
				this.enemies[id].dirX = 0;
		} else if (this.enemies[id].kind == 11) {
			// vertical movers bounce between the two bounds
			if (this.enemies[id].posY < this.spawns[id][2])
				this.enemies[id].dirY = 0;
			else if (this.enemies[id].posY > this.spawns[id][3])
				this.enemies[id].dirY = 1;
		} else if (this.enemies[id].kind == 12) {
			if (this.enemies[id].posX < this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.spawns[id][3])
				this.enemies[id].dirX = 0;
			if (this.enemies[id].posX < this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.spawns[id][3])
				this.enemies[id].dirX = 0;
		} else if (this.enemies[id].kind == 13) {
			// When posX equals hero.posX, dir is unchanged.
			if (this.enemies[id].posX < this.hero.posX) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX > this.hero.posX)
				this.enemies[id].dirX = 0;
		} else if (this.enemies[id].kind == 14) {
			// In stage 3, subMode 3, this kind neither steers nor fires while the enemy at index
			// spawns.length - 2 has a positive cooldown.
			if ((this.stage == 3) && (this.subMode == 3)
					&& (this.enemies[(this.spawns.length - 2)].hits > 0))
				return;
			if (this.enemies[id].posX <= this.spawns[id][2]) {
				this.enemies[id].dirX = 1;
			} else if (this.enemies[id].posX >= this.spawns[id][3])
				this.enemies[id].dirX = 0;
			// occasionally fire when the hero is within reach
			if ((this.enemies[id].step != 2)
					&& (this.hero.posX - this.enemies[id].posX >= this.hero.posY
							- this.enemies[id].posY + 5)
					&& (randomInt(0, 6) == 5)) {
				this.enemies[id].step = 2;
				this.enemies[id].animFrame = 0;
				if (this.enemies[id].posX < this.spawns[id][2])
					this.enemies[id].dirX = 1;
				else if (this.enemies[id].posX > this.spawns[id][3]) {
					this.enemies[id].dirX = 0;
				}
				// The missile starts at the enemy's position and uses the direction set just
				// above.
				spawnMissile(this.enemies[id].posX, this.enemies[id].posY,
						this.enemies[id].dirX);
			}
		}
	}

    /*
     * Holds the game's world state (hero, up to 200 enemies, map grids, image caches, camera) in a
     * full-screen canvas and advances it one frame at a time through updateGame. Each call runs in a
     * fixed order: a death check that may return early, the return-to-town trigger, clamping of hero
     * and camera, selecting the animation set, then hero–enemy collision by enemy kind, the
     * hit-cooldown tick, and stage-specific triggers. Every step reads and writes the shared fields in
     * place. The death check reads the heroAnimLength set by the previous call, so its timing depends on
     * the animation switch further down.
     */
  /**
   * Off-screen image for double-buffered drawing; nothing in updateGame touches it.
   */
  Image backBuffer;
  /**
   * Named game-state and mode codes; updateGame writes raw numbers such as 7, 10 and 16 to
   * gameState instead of these constants.
   * Named values for gameState. stepSprite also writes 16, which has no name here.
   * The four state codes are distinct but not consecutive (2, 3, 6, 12), so they cannot be
   * walked as a range and must be compared one by one.
   */
  static final byte STATE_MAIN_MENU = 2, STATE_WIN = 12;
  /**
   * Y grows downward: a hero posY above mapHeight means the hero is below the map. cameraX and
   * cameraY are the top-left of the visible window in map pixels.
   * screenWidth and screenHeight size the black clear done by stage 3 subModes 2 to 6.
   * Stage 0 places the sceneryImages[16] rows relative to mapHeight, so those rows move when
   * mapHeight changes.
   */
  public int screenWidth, screenHeight, mapWidth, mapHeight, cameraX, cameraY; // screen size, map size, camera position offset
  // state variables and flags:
  public byte saveExists, soundOn;
  /**
   * The enemy kind 1 hit branch indexes this by the enemy's area and zeroes column 2 of that row,
   * so each row needs at least three columns.
   * Block info: x, y, width.
   * Rows are x, y and width of a standing surface; movePlayer skips rows whose width is 0.
   */
  public int blocks[][];
  /**
   * gameState is overwritten with 7 (town), 10 (game over), 16 (stage trigger) from updateGame;
   * subState is reset to 0 on the return to town.
   * On the town screen, 0 is the top row of eight entries and 1 to 8 are the sub-screens that
   * entries 0 to 7 open; entry 0 opens 8.
   */
  int subState;
  /**
   * animSet and heroAnimLength are recomputed every frame from hero.state; heroAnimLength is the frame
   * count of the current animation, and the death check waits for frame heroAnimLength - 1.
   * Chooses which scenery block drawScenery runs (0 to 3) and whether paintClouds draws anything
   * (only stage 0).
   * Used only when stage is 3. It picks one of the backdrops 0 to 6, and 1 draws nothing.
   * In stage 3, pickups are neither drawn nor collected unless subMode is 6; stage also picks
   * which NPC image loads after a boss-type death.
   * When stage is 3 and subMode is 1, both loading sequences skip releaseImages.
   */
  byte stage = 0, subMode = 0; 
  /**
   * heartCount and maxEnergy are the values the hero is refilled to when a spare item revives
   * them.
   * Ceiling for hero.hearts when a healing item is used in handleItemSelect.
   * Value that hero.energy is refilled to by the energy-restoring items.
   * Number of heart icons paintHud draws before it draws the end cap.
   */
  byte heartCount, maxEnergy; int enemyCount = 0; // max hearts, max energy, enemy count
  /**
   * bossEnabled gates the stage 0–2 triggers; passedMiddle is set once per run when the hero crosses half
   * the map width (never in stage 3) and, while set, returning near the left edge sends the game
   * to town.
   * When true, the NPC image index is always 5, whatever the stage.
   * When set, loadStage leaves out the extra pickups and takes the goal row from goalBounds[1],
   * and then only for hero kind 7 or 9.
   */
  public boolean bossEnabled = false, passedMiddle = false; // passedMiddle: the hero has passed the middle of the map
  /**
   * Set to 16 whenever the hero takes damage and counted down once per updateGame call; contact
   * damage is only applied while it is 0 or less.
   * updateMissile allows a hit only when this is 0 or less, and sets it to 10 after a hit.
   */
  public int hitCooldown = 0; // hit cooldown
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
            if (hero.hearts <= 0 && hero.frame == heroAnimLength - 1) {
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
            if (this.stage != 3 && !this.passedMiddle && this.hero.posX > this.mapWidth / 2) {
                // Set once and not cleared anywhere in this method; stage 3 never sets it, so
                // stage 3 never uses the town return below.
                this.passedMiddle = true;
            }

            // Reaching x below 40 after having crossed the middle takes the hero back to town:
            // gameState 7 is set, the town and tool images are loaded, slots are filled, the
            // screen is refreshed, images are released and the music changes.
            if (this.passedMiddle && this.hero.posX < 40) {
                saveProgress();
                this.gameState = 7;
                loadImageSet(townImages, 0, "town", 0, 12);
                loadImageSet(toolImages, 4, "tool", 4, 8);
                fillSlots();
                saveProgress();
                this.subState = 0;
                releaseImages();
                // The current track is stopped before track 5 starts looping, so the two tracks do
                // not overlap.
                stopMusic();
                playMusic(GAME_TOWN, true);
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
            if (!this.inWater) {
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
                    this.heroAnimLength = 4;
                    break;
                case 1:
                    this.animSet = 1;
                    this.heroAnimLength = 3;
                    break;
                case 2:
                    this.animSet = 2;
                    this.heroAnimLength = 8;
                    break;
                case 3:
                    this.animSet = 3;
                    this.heroAnimLength = 8;
                    break;
                case 5:
                    this.animSet = 4;
                    this.heroAnimLength = 6;
                    break;
                case 6:
                    this.animSet = 5;
                    this.heroAnimLength = 3;
                    break;
                case 7:
                    this.animSet = 8;
                    this.heroAnimLength = 3;
                    break;
                case 8:
                    this.animSet = 6;
                    this.heroAnimLength = 1;
                    break;
                case 9:
                    this.animSet = 7;
                    this.heroAnimLength = 3;
                    break;
                case 10:
                    this.animSet = 3;
                    this.heroAnimLength = 4;
                    break;
            }
            // Main enemy and hero interaction logic
            for (int idx = 0; idx < this.enemyCount; idx++) {
                // State -1 marks an unused or removed slot; state 1 is what every hit branch below
                // sets, so an enemy that was just hit is not tested again until its state changes
                // elsewhere.
                if (this.enemies[idx].step == -1 || this.enemies[idx].step == 1) {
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
                            this.enemies[idx].step = 1;
                            this.hero.attacking = 1;
                            this.enemies[idx].animFrame = 0;
                            // Besides damaging the enemy, a hit on kind 1 zeroes column 2 of the
                            // blocks row given by this enemy's area.
                            this.blocks[this.enemies[idx].range][2] = 0;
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
                            this.enemies[idx].step = 1;
                            this.hero.attacking = 1;
                            this.enemies[idx].animFrame = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 20 && this.enemies[idx].posY - 20 < this.hero.posY && this.enemies[idx].posY - 10 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                                this.animSet = 7;
                                this.hero.frame = 0;
                            }
                            break;
                    case 3:
                        // Enemy kind 3 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 45 && abs(this.hero.posY - this.enemies[idx].posY) < 10) {
                            this.enemies[idx].step = 1;
                            this.hero.attacking = 1;
                            this.enemies[idx].animFrame = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                            this.enemies[idx].step = 1;
                            this.enemies[idx].animFrame = 0;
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
                        if (this.hitCooldown <= 0 && this.hero.state != 6 && this.enemies[idx].step == 2 && abs(this.enemies[idx].posX - this.hero.posX) < 24 && abs(this.hero.posY - this.enemies[idx].posY) < 10) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                        }
                        break;
                    case 5:
                        // Enemy kind 5 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 30 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].step = 1;
                            this.hero.attacking = 1;
                            this.enemies[idx].animFrame = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 24 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            // Each time this enemy hurts the hero its phase flips: 0 becomes 1 and
                            // any other value becomes 0.
                            if (this.enemies[idx].dirX == 0) {
                                this.enemies[idx].dirX = 1;
                            } else {
                                this.enemies[idx].dirX = 0;
                            }
                        }
                        break;
                    case 6:
                        // Enemy kind 6 logic
                        if (abs(this.enemies[idx].posX - this.hero.posX) < 35 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            if (this.hero.state == 5) {
                                this.enemies[idx].step = 1;
                                this.hero.attacking = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                                this.hero.energy--;
                            } else if (this.hitCooldown <= 0 && this.hero.state != 6) {
                                this.hero.state = 6;
                                this.hero.frame = 0;
                                this.hero.hearts--;
                                this.hitCooldown = 16;
                                if (this.enemies[idx].dirX == 0) {
                                    this.enemies[idx].dirX = 1;
                                } else {
                                    this.enemies[idx].dirX = 0;
                                }
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 7:
                        // Enemy kind 7 logic
                        if (this.hero.state == 5 && abs(this.hero.posX - this.enemies[idx].posX) < 45 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].step = 1;
                            this.hero.attacking = 1;
                            this.enemies[idx].animFrame = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && (this.hero.facing == 0 && this.hero.posX < this.enemies[idx].posX && this.hero.posX > this.enemies[idx].posX - 30 || this.hero.facing == 1 && this.hero.posX > this.enemies[idx].posX && this.hero.posX < this.enemies[idx].posX + 30) && this.enemies[idx].posY >= this.hero.posY - 10 && this.enemies[idx].posY < this.hero.posY + 30) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            if (this.enemies[idx].dirX == 0) {
                                this.enemies[idx].dirX = 1;
                            } else {
                                this.enemies[idx].dirX = 0;
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 8:
                        // Enemy kind 8 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 25 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].step = 1;
                            this.hero.attacking = 1;
                            this.enemies[idx].animFrame = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 14 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            // After hurting the hero, kind 8 also resets its own state and facing
                            // to 0, on top of the phase flip.
                            this.enemies[idx].step = 0;
                            this.enemies[idx].animFrame = 0;
                            if (this.enemies[idx].dirX == 0) {
                                this.enemies[idx].dirX = 1;
                            } else {
                                this.enemies[idx].dirX = 0;
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 20 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 9:
                        // Enemy kind 9 logic
                        if (abs(this.enemies[idx].posX - this.hero.posX) < 35 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            if (this.hero.state == 5) {
                                this.enemies[idx].step = 1;
                                this.hero.attacking = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                                this.hero.energy--;
                            } else if (this.hitCooldown <= 0 && this.hero.state != 6) {
                                this.hero.state = 6;
                                this.hero.frame = 0;
                                this.hero.hearts--;
                                this.hitCooldown = 16;
                                if (this.enemies[idx].dirX == 0) {
                                    this.enemies[idx].dirX = 1;
                                } else {
                                    this.enemies[idx].dirX = 0;
                                }
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 10:
                        // Enemy kind 10 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 30 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].step = 1;
                            this.hero.attacking = 1;
                            this.enemies[idx].animFrame = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 24 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            if (this.enemies[idx].dirX == 0) {
                                this.enemies[idx].dirX = 1;
                            } else {
                                this.enemies[idx].dirX = 0;
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 11:
                        // Enemy kind 11 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 20 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].step = 1;
                            this.hero.attacking = 1;
                            this.enemies[idx].animFrame = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 14 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 12:
                        // Enemy kind 12 logic
                        if (abs(this.enemies[idx].posX - this.hero.posX) < 25 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            if (this.hero.state == 5) {
                                this.enemies[idx].step = 1;
                                this.hero.attacking = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                                this.hero.energy--;
                            } else if (this.hitCooldown <= 0 && this.hero.state != 6) {
                                this.hero.state = 6;
                                this.hero.frame = 0;
                                this.hero.hearts--;
                                this.hitCooldown = 16;
                                if (this.enemies[idx].dirX == 0) {
                                    this.enemies[idx].dirX = 1;
                                } else {
                                    this.enemies[idx].dirX = 0;
                                }
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                            }
                            break;
                    case 13:
                        // Enemy kind 13 logic
                        if (abs(this.enemies[idx].posX - this.hero.posX) < 25 && abs(this.hero.posY - this.enemies[idx].posY) < 5) {
                            if (this.hero.state == 5) {
                                this.enemies[idx].step = 1;
                                this.hero.attacking = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                                this.hero.energy--;
                            } else if (this.hitCooldown <= 0 && this.hero.state != 6) {
                                this.hero.state = 6;
                                this.hero.frame = 0;
                                this.hero.hearts--;
                                this.hitCooldown = 16;
                                if (this.enemies[idx].dirX == 0) {
                                    this.enemies[idx].dirX = 1;
                                } else {
                                    this.enemies[idx].dirX = 0;
                                }
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
                                this.enemies[idx].hits--;
                            }
                        break;
                    case 14:
                        // Enemy kind 14 logic
                        if (this.hero.state == 5 && abs(this.enemies[idx].posX - this.hero.posX) < 20 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.enemies[idx].step = 1;
                            this.hero.attacking = 1;
                            this.enemies[idx].animFrame = 0;
                            this.enemies[idx].hits--;
                            this.hero.energy--;
                        } else if (this.hitCooldown <= 0 && this.hero.state != 5 && this.hero.state != 6 && abs(this.enemies[idx].posX - this.hero.posX) < 14 && abs(this.hero.posY - this.enemies[idx].posY) < 20) {
                            this.hero.state = 6;
                            this.hero.frame = 0;
                            this.hero.hearts--;
                            this.hitCooldown = 16;
                            if (this.enemies[idx].dirX == 0) {
                                this.enemies[idx].dirX = 1;
                            } else {
                                this.enemies[idx].dirX = 0;
                            }
                        }
                        else if (this.hero.state == 8 && abs(this.enemies[idx].posX - this.hero.posX) < 15 && this.enemies[idx].posY - 45 < this.hero.posY && this.enemies[idx].posY - 15 >= this.hero.posY) {
                                this.enemies[idx].step = 1;
                                this.enemies[idx].animFrame = 0;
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
                    if (bossEnabled && (hero.progress == 1 || hero.progress == 3 || hero.progress == 5) && hero.posX > mapWidth - screenWidth / 2 && hero.posY > 160 && hero.posY < 200) 
                    {
                        gameState = 16; 
                        // Loading this image can throw an exception, which the outer catch
                        // absorbs; gameState is already 16 by then.
                        npcImages[0] = Image.createImage("/res/npc_000.png");
                    }
                    break;
                case 1:
                    // Stage 1 accepts only hero kind 3, with y strictly between 230 and 280.
                    if (bossEnabled && hero.progress == 3 && hero.posX > mapWidth - screenWidth / 2 && hero.posY > 230 && hero.posY < 280) 
                    {gameState = 16;
                    npcImages[0] = Image.createImage("/res/npc_000.png");}
                    break;
                case 2:
                    // Stage 2 accepts only hero kind 5, with y strictly between 450 and 490.
                    if (bossEnabled && hero.progress == 5 && hero.posX > mapWidth - screenWidth / 2 && hero.posY > 450 && hero.posY < 490) 
                    {gameState = 16; 
                    npcImages[0] = Image.createImage("/res/npc_000.png");}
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

    /*
     * A Nokia full-screen canvas that holds a side-scrolling game's state. loadStage copies the
     * collision, pickup, spawn and wall tables for the current stage and subMode into this object's
     * arrays. resetPlayer places the hero at that stage's start point and sets level and energy.
     * initEnemies, movePlayer and updateMissile then work from those arrays, so loadStage has to run
     * first for the same stage. A small shop uses cursorPosition, isBuying, slotCapacity, itemCount and
     * messageCode together, and purchaseItem depends on slotCapacity and itemCount as last set by
     * fillSlots.
     */
	/**
	 * initEnemies writes into the first enemyCount entries and never creates them, so those
	 * entries must already exist; a null entry throws, and the catch there silently ends setup for
	 * the rest.
	 * advanceEvent case 2 reads enemies[spawns.length-1], so spawns must have between 1 and 200
	 * rows and that slot must hold an Enemy.
	 * Enemies.
	 * updateSprite indexes enemies and spawns with the same id, so every id it is given needs a
	 * non-null enemy and a spawns row with at least four entries.
	 * Fixed capacity of 200 slots; updateGame walks only indices below enemyCount, so enemyCount
	 * must stay at most 200 and those slots must be non-null.
	 * startStage creates fresh Actors only for indices below enemyCount; higher slots keep
	 * whatever an earlier stage left there, or null.
	 */
	public Actor[] enemies = new Actor[200];
	public LevelTwo stage0Data;
	public LevelOne stage1Data;
	public MapData stage2Data;
	public LevelData stage3Data;
	/**
	 * The single live projectile, or null when there is none; spawnMissile replaces it and
	 * updateMissile clears it on a hit.
	 */
	public Effect missile;
	/**
	 * Each row feeds one enemy in initEnemies: column 0 is start x, 1 is start y, 3 is range and 4
	 * is kind. In stages 0 to 2, loadStage appends a goal row at the end.
	 * Entries 2 and 3 of each row are the low and high limits, compared against posX, or against
	 * posY for kind 11.
	 * Its length becomes enemyCount, so it must have at most 200 rows or the Actor loop in
	 * startStage runs past the end of enemies.
	 */
	public int[][] spawns; // enemy spawn data
	/**
	 * Rows are x, y, width and height; while canDive is set in stage 0 or 2, movePlayer uses
	 * them to move the hero into and out of inWater.
	 */
	public int[][] holes;
	/**
	 * Stays 1 while the hero stands on a block, so the landing code does not reset the state timer
	 * on every frame.
	 */
	int blockCollision = 0;
	/**
	 * purchaseItem sets 2 when no slot is free, 4 when money is short, and 0 when not in buying
	 * mode.
	 */
	public int messageCode = 0;

	/**
	 * Hero start x and y. Rows 0 to 2 belong to stages 0 to 2, and rows 3 to 8 belong to stage 3
	 * subModes 0, 2, 3, 4, 5 and 6.
	 * Nine rows of two ints. The first value is 30 in every row, and the second varies from 175 to
	 * 462.
	 */
	int[][] heroStarts = { { 30, 180 }, { 30, 248 }, { 30, 462 }, { 30, 183 }, { 30, 385 }, { 30, 177 }, { 30, 175 }, // coordinate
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
				enemies[i].posX = spawns[i][0];
				enemies[i].posY = spawns[i][1];
				enemies[i].kind = (byte) spawns[i][4];
				enemies[i].dirX = 0;
				enemies[i].animFrame = 0;
				enemies[i].step = 0;
				enemies[i].hits = 1;
				enemies[i].hold = 0;

				if (enemies[i].kind == 0) {
					enemies[i].range = (byte) spawns[i][3];
				} else if (enemies[i].kind == 1) {
					enemies[i].range = (byte) spawns[i][3];
				} else if (enemies[i].kind == 3) {
					// The patrol end is 170 pixels left of the start, so a posX of 900 gives an
					// endX of 730.
					enemies[i].endX = enemies[i].posX - 170;
					enemies[i].step = 2;
					enemies[i].range = (byte) spawns[i][3];
				} else if (enemies[i].kind == 4) {
					enemies[i].step = 2;
				} else if (enemies[i].kind == 5) {
				} else if (enemies[i].kind == 6) {
					enemies[i].hits = 5;
				} else if (enemies[i].kind == 7 || enemies[i].kind == 8) {
				} else {
					if (enemies[i].kind == 9) {
						enemies[i].hits = 5;
					} else if (enemies[i].kind == 10 || enemies[i].kind == 11) {
					} else {
						if (enemies[i].kind == 12) {
							enemies[i].hits = 5;
						} else if (enemies[i].kind == 13) {
							enemies[i].hits = 7;
						} else if (enemies[i].kind == 14) {
							enemies[i].hits = 10;
							enemies[i].endX = enemies[i].posX - 170;
							enemies[i].step = 2;
							enemies[i].range = (byte) spawns[i][3];
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces any current projectile with one that moves 5 pixels sideways and 5 pixels down per
	 * update and takes 1 heart on a hit. A facing of 0 sends it left.
	 */
	public void spawnMissile(int x, int y, int facing) {
		missile = new Effect();
		missile.posX = x;
		missile.posY = y;
		missile.facing = facing;
		missile.age = 0;
		missile.damage = 1;
		missile.lifetime = 12;
		missile.speedX = 5;
		missile.speedY = 5;
	}

	/**
	 * Resolves the hero's position for one frame. Normally it lands the hero on blocks or starts a
	 * fall. In hole mode it keeps the hero inside the waterWalls. Any exception ends the frame
	 * with no further change.
	 */
	public void movePlayer() {
		try {
			if (hero.state == -1)
				return;
			// A falling hero (state 8) inside a hole drops 20 pixels into state 7 and turns
			// inWater on. In state 7 with keyHeld 1, the hero rises 20 pixels into state 2 and turns
			// inWater off. The right edge of the hole test reaches 5 pixels past the hole's
			// width.
			if ((stage == 0 || stage == 2) && canDive) {
				for (int i = 0; i < holes.length; i++) {
					if (holes[i][0] < hero.posX && holes[i][0] + holes[i][2] + 5 > hero.posX && holes[i][1] < hero.posY
							&& holes[i][1] + holes[i][3] > hero.posY) {
						if (hero.state == 8) {
							hero.state = 7;
							hero.frame = 0;
							hero.posY = hero.posY + 20;
							inWater = true;
						} else if (hero.state == 7 && keyHeld == 1) {
							hero.state = 2;
							hero.frame = 0;
							hero.posY = hero.posY - 20;
							inWater = false;
						}
					}
				}
			}

			if (!inWater) {
				if (stage == 2) {
					// Two fixed walls in stage 2: a hero inside the first band is pushed back to x
					// 1263, and one inside the second band is pushed forward to x 2311.
					if (hero.posY > 338 && hero.posY < 626 & hero.posX > 1263 && hero.posX < 1287) {
						hero.posX = 1263;
					}
					if (hero.posY > 422 && hero.posY < 565 & hero.posX > 2299 && hero.posX < 2311) {
						hero.posX = 2311;
					}
				}
				// The hero lands when x is within the block's span (edges included) and y is less
				// than 7 pixels from its top; y then snaps to the top. For example, block {100,
				// 300, 50} with the hero at (120, 296) gives y = 300. The break skips the reset
				// below, so blockCollision stays 1 only when a block matched.
				for (int i = 0; i < blocks.length; i++) {
					if (blocks[i][2] != 0) {
						if (hero.posX >= blocks[i][0] && hero.posX <= blocks[i][0] + blocks[i][2]) {
							if (abs(hero.posY - blocks[i][1]) < 7) {
								if (blockCollision != 1) {
									// A state change waits until frame has reached
									// heroAnimLength, so landing cannot interrupt a state that has
									// just begun.
									if (hero.frame > (heroAnimLength) - 1) {
										if (hero.state != 1 || keyHeld != 1) {
											hero.state = 0;
										}
										hero.frame = 0;
										if (blocks[i][2] != 0) {
											hero.posY = blocks[i][1];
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
				if (hero.frame > (heroAnimLength) - 1 && blockCollision == 0) {
					hero.state = 8;
					hero.frame = 0;
				}
			} else {
				// Inside a hole, state 7 sinks 1 pixel per call.
				if (hero.state == 7) {
					hero.posY = hero.posY + 1;
				}
				// Within a wall's vertical span, a hero up to 12 pixels inside the left edge snaps
				// to that edge, and one up to 12 pixels past the right edge snaps to right edge +
				// 12. A hero just under the bottom is pushed to 15 pixels below it. For example,
				// wall {200, 100, 40, 60} with the hero at (205, 130) gives x = 200.
				for (int i = 0; i < waterWalls.length; i++) {
					if (hero.posY > waterWalls[i][1] && hero.posY < waterWalls[i][1] + waterWalls[i][3]) {
						if (hero.posX > waterWalls[i][0] && hero.posX < waterWalls[i][0] + 12) {
							hero.posX = waterWalls[i][0];
						} else if (hero.posX > waterWalls[i][0] + waterWalls[i][2]
								&& hero.posX < waterWalls[i][0] + waterWalls[i][2] + 12) {
							hero.posX = waterWalls[i][0] + waterWalls[i][2] + 12;
						}
					} else if (hero.posY >= waterWalls[i][1] + waterWalls[i][3]
							&& hero.posY < waterWalls[i][1] + waterWalls[i][3] + 15 && hero.posX > waterWalls[i][0]
							&& hero.posX < waterWalls[i][0] + waterWalls[i][2]) {
						hero.posY = waterWalls[i][1] + waterWalls[i][3] + 15;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Buys the upgrade under the cursor only if money covers the price and slotCapacity is greater than
	 * itemCount, both set by the last fillSlots call. playMusic runs whether or not the purchase
	 * succeeds.
	 */
	public void purchaseItem() {
		if (isBuying) {
			if (hero.money >= priceTable[0][cursorPosition]) {
				if (slotCapacity > itemCount) {
					hero.money -= priceTable[0][cursorPosition];
					// Entries 0 and 1 of counts hold money split into remainder and hundreds,
					// so 1234 money gives 34 and 12; item counts start at entry 2.
					hero.counts[0] = hero.money % 100;
					hero.counts[1] = hero.money / 100;

					hero.items[cursorPosition]++;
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
		saveProgress();
	}

	/**
	 * Computes slot capacity into slotCapacity and slots used into itemCount. It returns false without
	 * changing slots when the items do not fit. Otherwise it rebuilds slots, packing items and
	 * then items from slot 0.
	 */
	public boolean fillSlots() {
		itemCount = 0;
		int slot = 0;
		int count = 0;
		// Capacity comes from column 3 of the levelTable row at experience / 100, and from the last
		// row from 2000 upward, so both 1999 and 2500 use row 19, and 350 uses row 3.
		if (hero.exp >= 2000) {
			slotCapacity = levelTable[levelTable.length - 1][3];
		} else {
			slotCapacity = levelTable[hero.exp / 100][3];
		}
		for (int i = 2; i < hero.counts.length; i++) {
			itemCount += hero.counts[i];
		}
		for (int i = 0; i < hero.items.length; i++) {
			itemCount += hero.items[i];
		}
		if (itemCount > slotCapacity) {
			return false;
		}
		for (int i = 0; i < slots.length; i++) {
			for (int j = 0; j < 2; j++) {
				slots[i][j] = 0;
			}
		}

		// The last slotCapacity rows are pre-marked with index 1. Because the packed entries run from
		// the front, they stay inside the 12 rows only while slotCapacity is at most 12.
		for (int i = 12 - slotCapacity; i < 12; i++) {
			slots[i][1] = 1;
		}
		for (int i = 2; i < hero.counts.length; i++) {
			if (hero.counts[i] > 0) {
				count = hero.counts[i];
				for (int m = slot; m < slot + count; m++) {
					slots[m][0] = 1;
					slots[m][1] = (byte) (i + 1);
				}
				slot += count;
			}
		}

		for (int i = 0; i < hero.items.length; i++) {
			if (hero.items[i] > 0) {
				count = hero.items[i];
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
	 * Uses one consumable at counts[cursorPosition + 2] and adds its fixed money and experience;
	 * for example, cursor 2 adds 600 money and 150 experience. If the cursor's item is empty or the
	 * cursor is past 5, buying mode ends instead. The money split is then recomputed either way.
	 */
	public void applyItem() {
		if (isBuying) {
			if (cursorPosition == 0 && hero.counts[2] > 0) {
				hero.money += 20;
				hero.exp += 20;
				hero.counts[2]--;
			} else if (cursorPosition == 1 && hero.counts[3] > 0) {
				hero.money += 120;
				hero.exp += 40;
				hero.counts[3]--;
			} else if (cursorPosition == 2 && hero.counts[4] > 0) {
				hero.money += 600;
				hero.exp += 150;
				hero.counts[4]--;
			} else if (cursorPosition == 3 && hero.counts[5] > 0) {
				hero.money += 1200;
				hero.exp += 100;
				hero.counts[5]--;
			} else if (cursorPosition == 4 && hero.counts[6] > 0) {
				hero.money += 800;
				hero.exp += 80;
				hero.counts[6]--;
			} else if (cursorPosition == 5 && hero.counts[7] > 0) {
				hero.money += 50;
				hero.exp += 200;
				hero.counts[7]--;
			} else {
				isBuying = false;
			}
			hero.counts[0] = hero.money % 100;
			hero.counts[1] = hero.money / 100;
		}
	}

	/**
	 * Moves the projectile, then tests it against the hero: x must fall in [posX, posX + width)
	 * and the projectile's height band must overlap hero y ±10. A hit costs damage hearts, sets
	 * state 6, starts a 10-frame cooldown and removes the projectile. With no projectile, the
	 * first dereference throws and the catch ends the call.
	 */
	public void updateMissile() {
		try {
			if (missile.facing == 0) {
				missile.posX -= missile.speedX;
			} else {
				missile.posX += missile.speedX;
			}
			missile.posY += missile.speedY;
			int width = enemyImages[94].getWidth();
			int height = enemyImages[94].getHeight();

			if (missile.posX <= hero.posX && missile.posX + width > hero.posX && missile.posY < hero.posY + 10
					&& missile.posY + height > hero.posY - 10 && hitCooldown <= 0) {
				hero.hearts -= missile.damage;
				hero.state = 6;
				hero.frame = 0;
				hitCooldown = 10;
				missile = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the stage tables from a freshly created stage-data object, then drops that object.
	 * Clearing the tables first means a load that throws leaves them null, not filled with the
	 * previous stage's data. Stages 1 and 3 leave waterWalls null, and stage 3 leaves pickups null
	 * except in subMode 6.
	 */
	public void loadStage() {
		try {
			blocks = null;
			pickups = null;
			spawns = null;
			waterWalls = null;
			if (stage == 0) {

				stage0Data = new LevelTwo();
				blocks = new int[stage0Data.ground.length][3];
				if (!bossEnabled) {
					pickups = new int[stage0Data.pickups.length + stage0Data.bonusPickups.length][4];
				} else {
					pickups = new int[stage0Data.pickups.length][4];
				}
				spawns = new int[stage0Data.spawns.length + 1][5];
				waterWalls = new int[stage0Data.waterWalls.length][4];
				for (int i = 0; i < blocks.length; i++) {
					for (int j = 0; j < 3; j++) {
						blocks[i][j] = stage0Data.ground[i][j];
					}
				}
				for (int i = 0; i < stage0Data.pickups.length; i++) {
					for (int j = 0; j < 4; j++) {
						pickups[i][j] = stage0Data.pickups[i][j];
					}
				}

				if (!bossEnabled) {
					for (int i = 0; i < stage0Data.bonusPickups.length; i++) {
						for (int j = 0; j < 4; j++) {
							pickups[i + pickups.length - 1][j] = stage0Data.bonusPickups[i][j];
						}
					}
				}

				for (int i = 0; i < stage0Data.spawns.length; i++) {
					for (int j = 0; j < 5; j++) {
						spawns[i][j] = stage0Data.spawns[i][j];
					}
				}
				// The appended goal row stays all zeros when bossEnabled is set and hero kind is
				// neither 7 nor 9.
				for (int i = 0; i < 5; i++) {
					if (!bossEnabled) {
						spawns[stage0Data.spawns.length][i] = stage0Data.bosses[0][i];
					} else if (hero.progress == 7 || hero.progress == 9) {
						spawns[stage0Data.spawns.length][i] = stage0Data.bosses[1][i];
					}
				}
				for (int i = 0; i < stage0Data.waterWalls.length; i++) {
					for (int j = 0; j < 4; j++) {
						waterWalls[i][j] = stage0Data.waterWalls[i][j];
					}
				}
				// holes refers to the stage data's own array, while the other tables are copied
				// element by element.
				holes = stage0Data.holes;

				stage0Data = null;
			} else if (stage == 1) {

				stage1Data = new LevelOne();
				blocks = new int[stage1Data.platforms.length][3];
				// Two rows are reserved after the stage's own pickups, and extraPickups are
				// written from pickups.length - 2 onward.
				if (!bossEnabled) {
					pickups = new int[stage1Data.coins.length + 2][4];
				} else {
					pickups = new int[stage1Data.coins.length][4];
				}
				spawns = new int[stage1Data.enemies.length + 1][5];
				for (int i = 0; i < blocks.length; i++) {
					for (int j = 0; j < 3; j++) {
						blocks[i][j] = stage1Data.platforms[i][j];
					}
				}
				for (int i = 0; i < stage1Data.coins.length; i++) {
					for (int j = 0; j < 4; j++) {
						pickups[i][j] = stage1Data.coins[i][j];
					}
				}

				if (!bossEnabled) {
					for (int i = 0; i < stage1Data.bonusItems.length; i++) {
						for (int j = 0; j < 4; j++) {
							pickups[i + pickups.length - 2][j] = stage1Data.bonusItems[i][j];
						}
					}
				}

				for (int i = 0; i < stage1Data.enemies.length; i++) {
					for (int j = 0; j < 5; j++) {
						spawns[i][j] = stage1Data.enemies[i][j];
					}
				}
				for (int i = 0; i < 5; i++) {
					if (!bossEnabled) {
						spawns[stage1Data.enemies.length][i] = stage1Data.bosses[0][i];
					} else if (hero.progress == 7 || hero.progress == 9) {
						spawns[stage1Data.enemies.length][i] = stage1Data.bosses[1][i];
					}
				}
				stage1Data = null;
			} else if (stage == 2) {

				stage2Data = new MapData();
				blocks = new int[stage2Data.blocks.length][3];
				if (!bossEnabled) {
					pickups = new int[stage2Data.pickups.length + 2][4];
				} else {
					pickups = new int[stage2Data.pickups.length][4];
				}
				spawns = new int[stage2Data.spawns.length + 1][5];
				waterWalls = new int[stage2Data.waterWalls.length][4];
				for (int i = 0; i < blocks.length; i++) {
					for (int j = 0; j < 3; j++) {
						blocks[i][j] = stage2Data.blocks[i][j];
					}
				}
				for (int i = 0; i < stage2Data.pickups.length; i++) {
					for (int j = 0; j < 4; j++) {
						pickups[i][j] = stage2Data.pickups[i][j];
					}
				}

				if (!bossEnabled) {
					for (int i = 0; i < stage2Data.bonusPickups.length; i++) {
						for (int j = 0; j < 4; j++) {
							pickups[i + pickups.length - 2][j] = stage2Data.bonusPickups[i][j];
						}
					}
				}

				for (int i = 0; i < stage2Data.spawns.length; i++) {
					for (int j = 0; j < 5; j++) {
						spawns[i][j] = stage2Data.spawns[i][j];
					}
				}
				for (int i = 0; i < 5; i++) {
					if (!bossEnabled) {
						spawns[stage2Data.spawns.length][i] = stage2Data.bosses[0][i];
					} else if (hero.progress == 7 || hero.progress == 9) {
						spawns[stage2Data.spawns.length][i] = stage2Data.bosses[1][i];
					}
				}
				for (int i = 0; i < stage2Data.waterWalls.length; i++) {
					for (int j = 0; j < 4; j++) {
						waterWalls[i][j] = stage2Data.waterWalls[i][j];
					}
				}
				holes = stage2Data.holes;

				stage2Data = null;
			} else if (stage == 3) {

				stage3Data = new LevelData();
				// subMode picks the block and spawn sets; subMode 1 has no branch, so blocks and
				// spawns stay null.
				if (subMode == 0) {
					blocks = new int[stage3Data.blocks0.length][3];
					spawns = new int[stage3Data.spawns0.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = stage3Data.blocks0[i][j];
						}
					}
					for (int i = 0; i < spawns.length; i++) {
						for (int j = 0; j < 5; j++) {
							spawns[i][j] = stage3Data.spawns0[i][j];
						}
					}
				} else if (subMode == 2) {
					blocks = new int[stage3Data.blocks2.length][3];
					spawns = new int[stage3Data.spawns2.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = stage3Data.blocks2[i][j];
						}
					}
					for (int i = 0; i < spawns.length; i++) {
						for (int j = 0; j < 5; j++) {
							spawns[i][j] = stage3Data.spawns2[i][j];
						}
					}
				} else if (subMode == 3) {
					blocks = new int[stage3Data.blocks3.length][3];
					spawns = new int[stage3Data.spawns3.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = stage3Data.blocks3[i][j];
						}
					}
					for (int i = 0; i < spawns.length; i++) {
						for (int j = 0; j < 5; j++) {
							spawns[i][j] = stage3Data.spawns3[i][j];
						}
					}
				} else if (subMode == 4) {
					blocks = new int[stage3Data.blocks4.length][3];
					spawns = new int[stage3Data.spawns4.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = stage3Data.blocks4[i][j];
						}
					}
					for (int i = 0; i < spawns.length; i++) {
						for (int j = 0; j < 5; j++) {
							spawns[i][j] = stage3Data.spawns4[i][j];
						}
					}
				} else if (subMode == 5) {
					blocks = new int[stage3Data.blocks5.length][3];
					spawns = new int[stage3Data.spawns5.length][5];
					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = stage3Data.blocks5[i][j];
						}
					}
					for (int i = 0; i < spawns.length; i++) {
						for (int j = 0; j < 5; j++) {
							spawns[i][j] = stage3Data.spawns5[i][j];
						}
					}
				} else if (subMode == 6) {
					blocks = new int[stage3Data.blocks6.length][3];
					spawns = new int[stage3Data.spawns6.length][5];
					pickups = new int[stage3Data.pickups6.length][4];

					for (int i = 0; i < blocks.length; i++) {
						for (int j = 0; j < 3; j++) {
							blocks[i][j] = stage3Data.blocks6[i][j];
						}
					}
					for (int i = 0; i < spawns.length; i++) {
						for (int j = 0; j < 5; j++) {
							spawns[i][j] = stage3Data.spawns6[i][j];
						}
					}
					for (int i = 0; i < pickups.length; i++) {
						for (int j = 0; j < 4; j++) {
							pickups[i][j] = stage3Data.pickups6[i][j];
						}
					}
				}

				stage3Data = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the hero's per-life fields and moves the hero to the start point for the current
	 * stage and subMode; subMode 1 keeps the old position. It then derives level, energy and
	 * maximum energy from gold, copies them to the canvas fields, and re-splits money.
	 */
	public void resetPlayer() {
		hero.frame = 0;
		hero.facing = 0;
		hero.state = 0;
		hero.attacking = 0;
		hero.hitX = 0;
		hero.hitY = 0;

		if (stage == 0) {
			hero.posX = heroStarts[0][0];
			hero.posY = heroStarts[0][1];
		} else if (stage == 1) {
			hero.posX = heroStarts[1][0];
			hero.posY = heroStarts[1][1];
		} else if (stage == 2) {
			hero.posX = heroStarts[2][0];
			hero.posY = heroStarts[2][1];
		} else if (stage == 3) {
			if (subMode == 0) {
				hero.posX = heroStarts[3][0];
				hero.posY = heroStarts[3][1];
			} else if (subMode == 2) {
				hero.posX = heroStarts[4][0];
				hero.posY = heroStarts[4][1];
			} else if (subMode == 3) {
				hero.posX = heroStarts[5][0];
				hero.posY = heroStarts[5][1];
			} else if (subMode == 4) {
				hero.posX = heroStarts[6][0];
				hero.posY = heroStarts[6][1];
			} else if (subMode == 5) {
				hero.posX = heroStarts[7][0];
				hero.posY = heroStarts[7][1];
			} else if (subMode == 6) {
				hero.posX = heroStarts[8][0];
				hero.posY = heroStarts[8][1];
			}
		}

		// level from the first threshold not yet reached, capped at 20
		if (hero.exp < levelTable[levelTable.length - 1][0]) {
			// For example, gold below row 0's threshold gives level 1, and gold below row 4's but
			// not row 3's gives level 5. This relies on levelTable having at least 20 rows.
			for (byte levelIndex = 0; levelIndex < 20; levelIndex++) {
				if (hero.exp < levelTable[levelIndex][0]) {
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
		hero.hearts = (byte) levelTable[hero.level - 1][1];
		hero.energy = (byte) levelTable[hero.level - 1][2];

		heroAnimLength = 4;
		heartCount = hero.hearts;
		maxEnergy = hero.energy;
		hero.counts[0] = hero.money % 100;
		hero.counts[1] = hero.money / 100;
	}

    /*
     * Runs a full-screen game canvas that sets up each stage, draws through camera-relative helpers,
     * plays MIDI music and keeps progress in a record store. startStage clears per-stage state and
     * derives bossEnabled and canDive from stage and hero.progress. It then calls loadStage, sizes
     * the map, makes one Actor per spawns row, loads the stage's images and places player and enemies.
     * loadProgress and saveProgress pack hero values into the 23-byte saveBuffer, moving each int
     * through the shared four-byte intBytes buffer. All drawing goes through the shared graphics field,
     * and music is skipped whenever soundOn is zero.
     */

    Graphics graphics; // 绘制目标
    DirectGraphics directGraphics; // 直绘:用于翻转绘制
    public static Image[] boardImages = new Image[5]; // 死亡图
    /**
     * Holds the state of randomInt's generator; seeding from the clock gives a different sequence
     * each run.
     * Captured once, when the canvas is constructed.
     */
    long randomSeed = System.currentTimeMillis(); // 随机种子
    int counter2 = 0;
    public Player bgmPlayer; // 背景音乐播放器
    public boolean canDive = false;
    public boolean hasProgress = false;
    public int slotCapacity = 0;
    /**
     * Only indices 0 to 21 are ever written; a nonzero byte 0 marks the record as a real save.
     */
    public byte[] saveBuffer = new byte[23];
    /**
     * Scratch buffer shared by intToBytes, bytesToInt and loadProgress; every intToBytes call
     * overwrites it, so its bytes must be copied out before the next conversion.
     */
    public byte[] intBytes = new byte[4];

    // 新关卡初始化
    public void startStage() {
        // The whole setup shares one try with an empty catch, so any exception, such as more than
        // 200 spawns rows, stops setup partway with no signal.
        try {
            bossEnabled = false;
            canDive = false;
            hasProgress = false;
            passedMiddle = false;
            cameraX = 0;
            cameraY = 0;
            blinkFrame = 0;
            standingFlag = 0;
            frameCounter = 0;
            inWater = false;
            irisStep = 15;

            // The old stage's image arrays are dropped before the next set is allocated, so both
            // sets are never referenced at once.
            sceneryImages = null;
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
                canDive = true;
            } else if (stage == 0 && hero.progress == 7) {
                canDive = true;
            } else if (stage == 0 && hero.progress == 9) {
                canDive = true;
            } else if (stage == 2 && hero.progress == 5) {
                canDive = true;
            } else if (stage == 2 && hero.progress == 7) {
                canDive = true;
            } else if (stage == 2 && hero.progress == 9) {
                canDive = true;
            }
            if (hero.progress != 0) {
                hasProgress = true;
            }
            // Must run before the switch, because the switch reads pickups.length and
            // spawns.length.
            loadStage();
            switch (stage) {
                case 0:
                    mapWidth = 3200;
                    if (canDive == false) {
                        mapHeight = 208;
                    } else {
                        mapHeight = 524;
                    }
                    pickupCount = pickups.length;
                    enemyCount = spawns.length;
                    for (int idx = 0; idx < enemyCount; idx++) {
                        enemies[idx] = new Actor();
                    }
                    // Example: row 3 gets column 1 = 560 + 3 * 30 = 650, and columns 0, 3 and 4
                    // come from randomInt.
                    for (int idx = 0; idx < particles.length; idx++) {
                        particles[idx][0] = randomInt(0, 1);
                        particles[idx][1] = 560 + idx * 30;
                        particles[idx][2] = 500;
                        particles[idx][3] = randomInt(1, 2);
                        particles[idx][4] = randomInt(0, 30);
                    }
                    break;
                case 1:
                    mapWidth = 3500;
                    mapHeight = 435;
                    pickupCount = pickups.length;
                    enemyCount = spawns.length;
                    for (int idx = 0; idx < enemyCount; idx++) {
                        enemies[idx] = new Actor();
                    }
                    break;
                case 2:
                    mapWidth = 3000;
                    if (canDive == false) {
                        mapHeight = 480;
                    } else {
                        mapHeight = 740;
                    }
                    pickupCount = pickups.length;
                    enemyCount = spawns.length;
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
                            enemyCount = spawns.length;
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
                            enemyCount = spawns.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                        case 3:
                            mapWidth = 352;
                            mapHeight = 208;
                            enemyCount = spawns.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                        case 4:
                            mapWidth = 528;
                            mapHeight = 208;
                            enemyCount = spawns.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                        case 5:
                            mapWidth = 176;
                            mapHeight = 208;
                            enemyCount = spawns.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                        case 6:
                            mapWidth = 352;
                            mapHeight = 208;
                            pickupCount = pickups.length;
                            enemyCount = spawns.length;
                            for (int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx] = new Actor();
                            }
                            break;
                    }
            }
            // Runs after the flags are computed, because loadStageImages chooses its boss set from
            // bossEnabled.
            loadStageImages();
            // Stage 3 sub-scene 1 has no actors and loads only the board images, so placing the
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
        clearImages(sceneryImages, 0, sceneryImages.length - 1);
        clearImages(enemyImages, 0, enemyImages.length - 1);
        clearImages(npcImages, 0, npcImages.length - 1);
        clearImages(boardImages, 0, boardImages.length - 1);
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
     * Splits the value big-endian into intBytes. Example: 300 becomes 0, 0, 1, 44, and -1 becomes
     * four 0xFF bytes.
     */
    public void intToBytes(int value) {
        intBytes[0] = (byte) (value >> 24 & 0xFF);
        intBytes[1] = (byte) (value >> 16 & 0xFF);
        intBytes[2] = (byte) (value >> 8 & 0xFF);
        intBytes[3] = (byte) (value & 0xFF);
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
            saveExists = 0;
            soundOn = 1;
            hero.exp = 100;
            hero.money = 0;
            hero.progress = 0;
            for (int idx = 0; idx < hero.counts.length; idx++) {
                hero.counts[idx] = 0;
            }
            for (int idx = 0; idx < hero.items.length; idx++) {
                hero.items[idx] = 0;
            }
        } else {
            // Record layout: byte 0 saveExists, byte 1 the sound flag, bytes 2-5 exp, 6-9 money, 10
            // progress, 11-16 counts[2..7], 17-21 items[0..4]; byte 22 is never used.
            saveExists = saveBuffer[0];
            soundOn = saveBuffer[1];
            intBytes[0] = saveBuffer[2];
            intBytes[1] = saveBuffer[3];
            intBytes[2] = saveBuffer[4];
            intBytes[3] = saveBuffer[5];
            hero.exp = bytesToInt(intBytes);
            intBytes[0] = saveBuffer[6];
            intBytes[1] = saveBuffer[7];
            intBytes[2] = saveBuffer[8];
            intBytes[3] = saveBuffer[9];
            hero.money = bytesToInt(intBytes);
            hero.progress = saveBuffer[10];
            hero.counts[2] = saveBuffer[11];
            hero.counts[3] = saveBuffer[12];
            hero.counts[4] = saveBuffer[13];
            hero.counts[5] = saveBuffer[14];
            hero.counts[6] = saveBuffer[15];
            hero.counts[7] = saveBuffer[16];
            hero.items[0] = saveBuffer[17];
            hero.items[1] = saveBuffer[18];
            hero.items[2] = saveBuffer[19];
            hero.items[3] = saveBuffer[20];
            hero.items[4] = saveBuffer[21];
        }
        // counts[0] and counts[1] are never stored; they are always rebuilt from money as its last
        // two digits and its hundreds. Example: money 1234 gives 34 and 12.
        hero.counts[0] = hero.money % 100;
        hero.counts[1] = hero.money / 100;
    }

    public void saveProgress() {
        // Byte 0 is always written as 1 to mark the save as valid, so a reload sets saveExists to 1
        // whatever it held before.
        saveBuffer[0] = 1;
        saveBuffer[1] = soundOn;
        // exp and money each go through the shared intBytes buffer, so each must be copied into
        // saveBuffer before the next intToBytes call.
        intToBytes(hero.exp);
        saveBuffer[2] = intBytes[0];
        saveBuffer[3] = intBytes[1];
        saveBuffer[4] = intBytes[2];
        saveBuffer[5] = intBytes[3];
        intToBytes(hero.money);
        saveBuffer[6] = intBytes[0];
        saveBuffer[7] = intBytes[1];
        saveBuffer[8] = intBytes[2];
        saveBuffer[9] = intBytes[3];
        saveBuffer[10] = hero.progress;
        // The byte casts keep only the low 8 bits, so a count or slot above 127 comes back changed
        // after a reload.
        saveBuffer[11] = (byte) hero.counts[2];
        saveBuffer[12] = (byte) hero.counts[3];
        saveBuffer[13] = (byte) hero.counts[4];
        saveBuffer[14] = (byte) hero.counts[5];
        saveBuffer[15] = (byte) hero.counts[6];
        saveBuffer[16] = (byte) hero.counts[7];
        saveBuffer[17] = (byte) hero.items[0];
        saveBuffer[18] = (byte) hero.items[1];
        saveBuffer[19] = (byte) hero.items[2];
        saveBuffer[20] = (byte) hero.items[3];
        saveBuffer[21] = (byte) hero.items[4];
        saveRecord(saveBuffer);
    }

    /**
     * Applies the same defaults as a missing save but never touches the record store. It zeroes
     * saveBuffer, so the stored save stays until saveProgress overwrites it.
     */
    public void resetProgress() {
        for (int idx = 0; idx < saveBuffer.length; idx++) {
            saveBuffer[idx] = 0;
        }
        saveExists = 0;
        soundOn = 1;
        hero.exp = 100;
        hero.money = 0;
        hero.progress = 0;
        for (int idx = 0; idx < hero.counts.length; idx++) {
            hero.counts[idx] = 0;
        }
        for (int idx = 0; idx < hero.items.length; idx++) {
            hero.items[idx] = 0;
        }
    }

    public final void playMusic(int trackId, boolean loop) {
        // With the sound flag at zero it returns before stopMusic, so no player is created or
        // stopped.
        if (soundOn == 0) {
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
            if (soundOn == 0) {
                return;
            }
            // The player is released in any state, also one that never started or has ended.
            if (bgmPlayer != null) {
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
            sceneryImages = null;
            // Fixed enemyImages layout: monster 0-10, monster1 11-13, monster2 14-17, monster3
            // 18-19, monster5 20-22, monster4 23-25, monster6 26-28, monster7 29-31, boss1 32-44,
            // boss2 45-58, boss3 59-70, boss4 71-85, boss5 86-94.
            switch (stage) {
                case 0:
                    sceneryImages = new Image[22];
                    loadImageSet(sceneryImages, 0, "bg1", 0, 21);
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
                    sceneryImages = new Image[8];
                    loadImageSet(sceneryImages, 0, "bg2", 0, 7);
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
                    sceneryImages = new Image[19];
                    loadImageSet(sceneryImages, 0, "bg3", 0, 18);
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
                        sceneryImages = new Image[11];
                        loadImageSet(sceneryImages, 0, "bg4", 0, 10);
                        enemyImages = new Image[95];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        loadImageSet(enemyImages, 11, "monster1", 0, 2);
                        loadImageSet(enemyImages, 14, "monster2", 0, 3);
                        loadImageSet(enemyImages, 29, "monster7", 0, 2);
                        loadImageSet(enemyImages, 59, "boss3", 0, 11);
                        break;
                    } else if (subMode == 1) {
                        // This sub-scene loads only the board images and leaves sceneryImages and
                        // enemyImages null, so any draw call used here must accept null images.
                        boardImages = new Image[5];
                        loadImageSet(boardImages, 0, "die", 0, 4);
                        break;
                    } else if (subMode == 2) {
                        sceneryImages = new Image[8];
                        loadImageSet(sceneryImages, 0, "bg4", 0, 7);
                        enemyImages = new Image[11];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        break;
                    } else if (subMode == 3) {
                        sceneryImages = new Image[8];
                        loadImageSet(sceneryImages, 0, "bg4", 0, 7);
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
                        sceneryImages = new Image[8];
                        loadImageSet(sceneryImages, 0, "bg4", 0, 7);
                        enemyImages = new Image[95];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        loadImageSet(enemyImages, 23, "monster4", 0, 2);
                        loadImageSet(enemyImages, 20, "monster5", 0, 2);
                        loadImageSet(enemyImages, 26, "monster6", 0, 2);
                        loadImageSet(enemyImages, 45, "boss2", 0, 13);
                        break;
                    } else if (subMode == 5) {
                        sceneryImages = new Image[8];
                        loadImageSet(sceneryImages, 0, "bg4", 0, 7);
                        enemyImages = new Image[95];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        loadImageSet(enemyImages, 11, "monster1", 0, 2);
                        loadImageSet(enemyImages, 26, "monster6", 0, 2);
                        loadImageSet(enemyImages, 32, "boss1", 0, 12);
                        break;
                    } else if (subMode == 6) {
                        enemyImages = new Image[11];
                        loadImageSet(enemyImages, 0, "monster", 0, 10);
                        sceneryImages = new Image[8];
                        loadImageSet(sceneryImages, 0, "bg4", 0, 7);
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

    public final void drawPanelFrame(Image img, int x, int y, int w, int h) {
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

    public void drawNumber(int number, Image img, int x, int y, int digitWidth, int digitHeight, int sourceY,
            boolean alignRight) {
        // Digit d is cut from source x d * (digitWidth + 1) and source y sourceY, digitWidth wide
        // and digitHeight high. The sign is dropped, so -5 draws as 5.
        int digitCount = 0;
        int div = 10;
        int num = number < 0 ? -number : number;
        // Draws from the least significant digit leftward, ending at x. Example: 307 with
        // digitWidth 7 puts 7 at x-8, 0 at x-16 and 3 at x-24.
        if (alignRight) {
            int digit;
            int quotient;
            for (digit = num % 10, quotient = num / div; quotient != 0; quotient = num / div) {
                digitCount++;
                drawRegion(img, x - (digitWidth + 1) * digitCount, y, digit * (digitWidth + 1), sourceY, digitWidth,
                        digitHeight);
                digit = quotient % 10;
                div *= 10;
            }
            digitCount++;
            drawRegion(img, x - (digitWidth + 1) * digitCount, y, digit * (digitWidth + 1), sourceY, digitWidth, digitHeight);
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
                drawRegion(img, x + (digitWidth + 1) * idx, y, digit * (digitWidth + 1), sourceY, digitWidth, digitHeight);
                idx++;
            }
        }
    }

    public void drawText(String text, int x, int y) {
        // In MIDP an anchor of 0 behaves as TOP | LEFT.
        graphics.drawString(text, x, y, 0);
    }

    // 以左上角为锚点画图
    public void drawImageAt(Image img, int dx, int dy, int refWidth) {
        if (img == null) {
            return;
        }
        graphics.drawImage(img, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    // 只画图片中 (clipX, clipY) 起的一块区域,画完还原全屏剪裁
    public final void drawRegion(Image img, int dx, int dy, int clipX, int clipY, int clipW, int clipH) {
        graphics.setClip(dx, dy, clipW, clipH);
        Graphics gfx = graphics;
        // Shifting the whole image by (clipX, clipY) puts that source point at (dx, dy), and the
        // clip keeps only a clipW by clipH block. Example: clipX 16 at dx 50 draws the image from
        // 34.
        gfx.drawImage(img, dx - clipX, dy - clipY, Graphics.LEFT | Graphics.TOP);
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

    private void drawSprite(Image img, int worldX, int worldY, int flip) {
        if (img == null) {
            return;
        }
        // flip 1 draws through directGraphics with FLIP_HORIZONTAL; any other flip value
        // draws nothing.
        if (flip == 0) {
            graphics.drawImage(img, worldX - cameraX, worldY - cameraY, Graphics.TOP | Graphics.LEFT);
        } else if (flip == 1) {
            directGraphics.drawImage(img, worldX - cameraX, worldY - cameraY, Graphics.TOP | Graphics.LEFT,
                    DirectGraphics.FLIP_HORIZONTAL);
        }
    }

    private void drawImageIfVisible(Image img, int worldX, int worldY, int flip) {
        if (img == null) {
            return;
        }
        // Overlap test with inclusive edges. Example: cameraX 100 and a 20-wide image at x 80
        // passes, since 80 + 20 >= 100.
        if (worldX <= cameraX + screenWidth
                && worldX + img.getWidth() >= cameraX
                && worldY <= cameraY + screenHeight
                && worldY + img.getHeight() >= cameraY) {
            if (flip == 0) {
                drawImageAt(img, worldX - cameraX, worldY - cameraY, 0);
            } else if (flip == 1) {
                directGraphics.drawImage(img, worldX - cameraX, worldY - cameraY, Graphics.TOP | Graphics.LEFT,
                        DirectGraphics.FLIP_HORIZONTAL);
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

    public void setColor(int color) {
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
        randomSeed = (randomSeed * 214013L + 2531011L);
        // Takes bits 16 to 30, giving 0 to 32767, so results are slightly uneven when the range
        // size does not divide 32768.
        long r = randomSeed >> 16 & 32767L;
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

    /*
     * Runs the game's full-screen canvas: it draws through a Graphics field, holds static image banks
     * shared by all instances, the hero, and numeric tables for levels, prices and rewards. A loading
     * screen moves a progress value five pixels per frame and, at fixed progress points, does one
     * chunk of a restore, new-game or load-save sequence before switching state. A circular iris
     * transition blacks out everything outside a shrinking or growing circle. A nested thread repaints
     * under a lock, and two nested classes hold fixed coordinate tables for level and map layouts.
     */
   /**
    * RepaintThread holds this lock around repaint and serviceRepaints, so only one
    * repaint-and-flush runs at a time.
    */
   private Object lock = new Object();
   static final byte STEP_2 = 2;
   static final byte STEP_4 = 4;
   static final byte STEP_6 = 6;
   static final byte STEP_12 = 12;
   /**
    * Each drawIris call moves this by one, and the radius is 180 minus 12 per step.
    */
   int irisStep = 0;
   byte newGame = 0;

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
      if (this.loadingProgress > this.screenWidth - 10) {
         this.loadingProgress = this.screenWidth - 10;
      }

      // The filled part is loadingProgress + 4 wide, then a 3-pixel segment follows; the single-pixel
      // columns after it form the tip.
      drawBars(0, barY, this.loadingProgress + 4);
      drawBars(this.loadingProgress + 4, barY, 3);
      this.graphics.setColor(16777215);
      this.graphics.fillRect(this.loadingProgress + 7, barY, 1, 8);
      this.graphics.fillRect(this.loadingProgress + 8, barY + 1, 1, 6);
      this.graphics.setColor(7143424);
      this.graphics.fillRect(this.loadingProgress + 7, barY + 2, 1, 4);
      // Each loadMode is work split across frames so the bar keeps moving: mode 7 ends in
      // startStage, 18 clears hero data for a new game, and 19 reads a save.
      switch (this.loadMode) {
         case 7:
            switch (this.loadingProgress) {
               case 0:
                  // Copied on the first frame, so the finishing branch switches to cursorPosition's
                  // value as it stood when loading began.
                  this.stage = this.cursorPosition;
                  break;
               case 50:
                  if (this.stage == 3) {
                     this.subMode = 0;
                  }
                  break;
               case 100:
                  startStage();
                  break;
               default:
                  break;
            }
            break;
         case 18:
            switch (this.loadingProgress) {
               case 0:
                  // Marks a new game and zeroes the hero cursor and progress; items and flags are
                  // cleared on later frames.
                  this.newGame = 1;
                  this.hero.exp = 0;
                  this.hero.money = 0;
                  this.hero.progress = 0;
                  break;
               case 25:
                  for (int i = 0; i < this.hero.counts.length; i++) {
                     this.hero.counts[i] = 0;
                  }
                  break;
               case 50:
                  for (int i = 0; i < this.hero.items.length; i++) {
                     this.hero.items[i] = 0;
                  }
                  break;
               case 75:
                  saveProgress();
                  this.maxStageCursor = 0;
                  this.elderTalkDone = false;
                  break;
               case 100:
                  // With state 3 as target and subMode set, releaseImages is not called.
                  if (this.stage == 3 && this.subMode == 1) {
                     break;
                  }
                  releaseImages();
                  break;
               case 125:
                  this.subState = 0;
                  // Scene images are released before fillSlots on the same frame, and the menu
                  // index and scroll offset restart at zero.
                  clearImages(menuImages, 0, menuImages.length - 1);
                  fillSlots();
                  this.cursor = 0;
                  this.frameCounter = 0;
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
            switch (this.loadingProgress) {
               case 0:
                  this.newGame = 0;
                  this.subState = 0;
                  clearImages(menuImages, 0, menuImages.length - 1);
                  break;
               case 25:
                  // This must come before the 50 stage, which derives maxStageCursor from
                  // hero.progress.
                  loadProgress();
                  break;
               case 50:
                  // Progress 0 gives scene type 0, the odd values 1 to 7 give 2 and 9 gives 3; any
                  // other value, such as 2, leaves maxStageCursor as it was.
                  if (this.hero.progress == 0) {
                     this.maxStageCursor = 0;
                  } else if (this.hero.progress == 1 || this.hero.progress == 3 || this.hero.progress == 5 || this.hero.progress == 7) {
                     this.maxStageCursor = 2;
                  } else if (this.hero.progress == 9) {
                     this.maxStageCursor = 3;
                  }
                  break;
               case 75:
                  if (this.stage == 3 && this.subMode == 1) {
                     break;
                  }
                  releaseImages();
                  break;
               case 100:
                  fillSlots();
                  break;
               case 125:
                  this.cursor = 0;
                  this.frameCounter = 0;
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
      // switches to stage, and progress is pushed to screenWidth so it leaves this window.
      if (this.loadingProgress >= this.screenWidth - 10 && this.loadingProgress < this.screenWidth) {
         if (this.loadMode == 18 || this.loadMode == 19) {
            playMusic(GAME_TOWN, true);
         }
         if (this.loadMode == 7) {
            playMusic(this.stage, true);
         }
         this.loadingProgress = this.screenWidth;
      } else {
         // Five pixels per frame; e.g. 30 frames take the bar from 0 to 150.
         this.loadingProgress += 5;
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
               // sinTable holds band boundaries and cosTable half-widths, both scaled by radius
               // / 100000; the search finds the band k whose scaled bounds contain this row.
               if (this.sinTable[k] * radius / 100000 + cy > row || this.sinTable[k + 1] * radius / 100000 + cy <= row) {
                  // If none of the 45 bands contains the row, the full square width of that row
                  // and of its mirror is blacked out.
                  if (k == 44) {
                     this.graphics.drawLine(cx - radius, row, cx + radius, row);
                     this.graphics.drawLine(cx - radius, cy * 2 - row, cx + radius, cy * 2 - row);
                  }
                  continue;
               }

               int halfWidth = this.cosTable[k] * radius / 100000;
               // The remainder divided by 10000 is the first decimal digit of the scaled width;
               // e.g. 37500 * 100 gives 37 with digit 5, rounded up to 38.
               int fraction = this.cosTable[k] * radius % 100000 / 10000;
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
    * Fixed level coordinate tables; most rows hold three or five ints, while pickups6 rows hold
    * four ending in small values.
    */
   class LevelData {
      public int[][] blocks0 = new int[][]{
              {0,183,704},{243,152,162},{310,120,160},{103,152,33},{136,120,33},{169,152,33}
      };

      public int[][] blocks2 = new int[][]{
              {0,385,180},{0,312,95},{0,214,79},{0,133,48},{44,51,48},{99,111,32},
              {125,176,49},{123,257,64},{171,76,112},{255,121,63},{276,214,48},
              {276,306,65},{341,69,63},{357,171,31},{357,260,33},{437,100,80},
              {461,166,32},{460,350,33},{521,41,81},{562,202,47},{656,69,47},
              {640,133,63},{656,220,47},{624,303,79},{600,385,103}
      };

      public int[][] blocks3 = new int[][]{
              {0,176,352},{39,120,32},{239,112,113},{302,63,50}
      };

      public int[][] blocks4 = new int[][]{
              {0,175,528},{0,50,128},{129,111,64},{238,48,290}
      };

      public int[][] blocks5 = new int[][]{
              {0,177,176},{0,125,32},{62,108,48},{143,125,32}
      };

      public int[][] blocks6 = new int[][]{
              {0,175,63},{159,175,30},{288,175,63},{71,138,48},
              {239,138,48},{0,101,48},{304,101,48},{80,61,191}
      };

      public int[][] spawns0 = new int[][]{
              {67,127,60,105,11},{119,184,0,0,0},{153,120,0,0,2},{152,152,0,0,0},
              {185,184,0,5,1},{290,151,0,0,4},{318,182,0,0,3},{395,122,0,0,3},
              {500,182,0,0,4},{496,116,90,135,11},{590,182,540,660,12}
      };

      /**
       * Fourteen of these rows share y 416, with x stepping by 30 from 195 to 585.
       */
      public int[][] spawns2 = new int[][]{
              {65,312,0,0,4},{142,176,0,0,4},{188,75,0,0,4},{325,305,0,0,4},
              {373,171,0,0,4},{477,350,0,0,4},{538,42,0,0,4},{593,202,0,0,4},
              {656,134,0,0,4},{689,303,0,0,4},{195,416,0,0,4},{225,416,0,0,4},
              {255,416,0,0,4},{285,416,0,0,4},{315,416,0,0,4},{345,416,0,0,4},
              {375,416,0,0,4},{405,416,0,0,4},{435,416,0,0,4},{465,416,0,0,4},
              {495,416,0,0,4},{525,416,0,0,4},{555,416,0,0,4},{585,416,0,0,4}
      };

      public int[][] spawns3 = new int[][]{
              {55,121,0,0,2},{108,177,0,0,4},{102,110,70,140,8},{295,113,260,325,7},
              {180,177,145,290,13},{360,70,100,200,14}
      };

      public int[][] spawns4 = new int[][]{
              {85,177,20,100,7},{160,177,130,210,7},{90,50,30,100,10},{180,95,140,230,8},
              {320,49,270,380,10},{420,177,0,0,4},{430,49,0,0,4},{290,177,230,380,9}
      };

      public int[][] spawns5 = new int[][]{
              {70,178,40,80,10},{80,109,70,100,10},{155,125,0,0,2}
      };

      public int[][] spawns6 = new int[][]{
              {95,61,0,0,4},{160,61,0,0,4},{192,61,0,0,4},{255,61,0,0,4},{176,176,0,0,4},
              {80,208,0,0,4},{112,208,0,0,4},{144,208,0,0,4},{207,208,0,0,4},{240,208,0,0,4},
              {272,208,0,0,4}
      };

      public int[][] pickups6 = new int[][]{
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
      public int[][] blocks = new int[][]{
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
      public int[][] spawns = new int[][]{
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

      public int[][] bosses = new int[][]{
              {2865,466,2710,2970,12},{2800,426,2750,2930,14}
      };

      /**
       * Most rows end in 1, 1; a few carry 2 or 3 as the third value.
       */
      public int[][] pickups = new int[][]{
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

      public int[][] bonusPickups = new int[][]{
              {1515,670,4,1},{2275,380,7,1}
      };

      /**
       * Four-int rows; the first zone spans x 0 to 524, and the exit rows below fill the x gaps
       * between zones.
       */
      public int[][] waterWalls = new int[][]{
              {0,462,524,265},{1275,338,256,288},{1531,338,592,402},{2123,422,176,143},{2447,465,553,275}
      };

      /**
       * Each exit starts where one zone ends and reaches the next: 524 + 751 = 1275, the second
       * zone's start, and 2123 + 176 = 2299 up to 2299 + 148 = 2447, the last zone's start.
       */
      public int[][] holes = new int[][]{
              {524,462,751,30},{2299,462,148,30}
      };
   }

    /*
     * Holds the data for a full-screen Nokia canvas: byte state codes, soft-key codes, size and layout
     * tables, two level classes made only of fixed int tables, and three plain record classes. Every
     * table is a jagged int array whose rows are read by position, so each row's length and column
     * order are its format. The level and record classes are inner classes, so creating one needs an
     * enclosing GameCanvas instance. Each construction also allocates fresh copies of that class's
     * arrays, so changing a row in one instance never changes another.
     */

    /**
     * Starts at 0, which matches none of the STATE_ constants above.
     */
    byte gameState2 = 0;

    /**
     * The two rows have different lengths, 5 and 10. Read as pairs, the second row gives (800,80),
     * (1200,100), (600,150), (120,40), (20,20), which are the rewardTable rows at index 4 down to 0.
     * The first row has an odd length, so pairing its values would leave one over.
     * The two rows have different lengths (5 and 10 entries), so code that indexes this table must
     * bound each row by its own length.
     * Two rows of unequal length (5 and 10 entries), so any reader must check each row's own length.
     * Row 0 holds the shop prices that purchaseItem indexes by cursorPosition, so the cursor must
     * stay between 0 and 4 there.
     * Two rows of five and ten entries; the pairs 120/40, 600/150, 1200/100 and 800/80 in the
     * second row also appear as rows of rewardTable.
     */
    public int[][] priceTable =
            {
                    {20, 200, 500, 100, 100},
                    {800, 80, 1200, 100, 600, 150, 120, 40, 20, 20}
            };

    /**
     * Six rows of two ints. The trailing comma after {50, 200} is allowed by Java's array
     * initializer syntax and adds no empty seventh row, so rewardTable.length is 6.
     * Value pairs shown two rows at a time in sub-screen 7. There are six rows, indexed 0 to 5.
     * Six rows, each holding two values.
     * These rows match the point and gold amounts that applyItem adds for cursor positions 0 to 5.
     */
    public int[][] rewardTable =
            {
                    {20, 20},
                    {120, 40},
                    {600, 150},
                    {1200, 100},
                    {800, 80},
                    {50, 200},

            };


    /**
     * Has no initializer, so it stays null until assigned; indexing it before then throws
     * NullPointerException.
     * Rows are x, y, width and height of walls that movePlayer checks only while inWater is on.
     */
    public int[][] waterWalls;


    /**
     * The first three rows have lengths 3, 2 and 3, while the last seven are pairs built from
     * multiples of 176 and 208. For example, {704, 416} is 4×176 and 2×208, and {528, 208} is
     * 3×176 and 1×208. Rows 6 and 9 are both {352, 208}, so only their index tells them apart.
     * Ten rows, not all the same length. Rows 0 and 2 hold three ints and the rest hold two, so
     * reading index 2 is only valid for those two rows. The first three rows start with values in
     * the thousands; the others hold multiples of 176 paired with 208 or 416.
     * Rows have either two or three values, so readers must check each row's length.
     */
    int[][] layoutTable =
            {
                    {3200, 208, 524},
                    {3500, 435},
                    {3000, 740, 480},
                    {704, 208},
                    {352, 416},
                    {704, 416},
                    {352, 208},
                    {528, 208},
                    {176, 208},
                    {352, 208},
            };



    /**
     * Five instance tables with row widths of 3, 5, 2×5 and 4 ints. Because the arrays are
     * instance fields, each new LevelOne gets its own copies.
     */
    class LevelOne {
        /**
         * Every row holds three ints. Blank lines split the rows into groups only visually,
         * because the array is one flat sequence and indices count straight through those gaps.
         * Summing the first and third values, the row reaching farthest is {2855, 247, 650}, at
         * 2855+650=3505.
         */
        public int[][] platforms =
                {
                        {0, 248, 1007}, {1000, 289, 78}, {1065, 321, 78}, {1061, 395, 140},
                        {1240, 400, 43}, {1318, 342, 42}, {1318, 344, 42}, {1318, 346, 42},
                        {1412, 321, 78},
                        {280, 205, 576}, {472, 166, 320},
                        {543, 123, 176},
                        {35, 80, 48}, {115, 100, 96}, {233, 135, 48},
                        {465, 85, 48}, {770, 77, 48}, {865, 77, 48}, {875, 100, 96}, {992, 98, 48},
                        {1037, 118, 48},
                        {1143, 281, 96}, {1237, 247, 48},
                        {1090, 205, 96}, {1210, 125, 144}, {1376, 205, 144}, {1312, 247, 240}, {1465, 398, 64},
                        {1527, 336, 64}, {1590, 305, 650},
                        {1673, 247, 496}, {1815, 166, 312}, {1713, 130, 234}, {2195, 97, 48},
                        {2160, 132, 48}, {2195, 166, 48},
                        {2160, 205, 48}, {2195, 238, 48}, {2230, 338, 96},

                        {2364, 338, 42}, {2429, 338, 42}, {2509, 338, 42}, {2594, 338, 42},
                        {2665, 370, 100}, {2760, 299, 102}, {2855, 247, 650}, {2280, 120, 96},
                        {2385, 88, 48}, {2442, 120, 144},
                        {2562, 92, 96},
                        {2430, 176, 384},
                        {2800, 207, 96},

                        {3295, 175, 96},

                        {186, 217, 33}, {219, 185, 33}, {252, 217, 33}, {289, 174, 33},
                        {322, 142, 33}, {355, 110, 33}, {388, 110, 33}, {355, 174, 66},
                        {421, 142, 33},

                        {614, 60, 33}, {647, 92, 33}, {647, 28, 33}, {680, 60, 33},
                        {754, 134, 33},

                        {880, 216, 33},
                        {1109, 331, 33}, {1142, 363, 33},
                        {1481, 141, 33}, {1448, 109, 33}, {1514, 109, 33}, {1481, 77, 0}, {1481, 45, 33},
                        {1844, 98, 33}, {1877, 66, 33}, {1910, 66, 33}, {1910, 34, 33},
                        {2079, 135, 33},
                        {2284, 88, 33}, {2284, 56, 33}, {2317, 56, 33}, {2350, 56, 33},
                        {2750, 113, 33}, {2750, 81, 33},
                        {2698, 338, 33}, {2698, 306, 33}, {2731, 306, 33}
                };

        /**
         * Rows are five ints and fall into kinds by their fifth value. Where the fifth value is 1,
         * the fourth value is non-zero and rises down the table: 53, 58, 62, up to 87. Where it is
         * 0 or 4, the third and fourth values are 0. Where it is 7 or 8, the first value always
         * lies between the third and fourth; for example, {160,250,75,175,7} gives 75 ≤ 160 ≤ 175.
         * The final row comes after the fifth-value-4 group, so the kinds are not contiguous.
         */
        public int[][] enemies =
                {
                        {202, 249, 0, 53, 1}, {235, 217, 0, 0, 0}, {268, 249, 0, 0, 0},
                        {305, 206, 0, 0, 0}, {338, 206, 0, 0, 0}, {338, 174, 0, 0, 0},
                        {371, 142, 0, 58, 1}, {404, 206, 0, 0, 0}, {404, 142, 0, 0, 0},
                        {437, 206, 0, 0, 0}, {437, 174, 0, 0, 0},
                        {629, 92, 0, 62, 1}, {662, 124, 0, 0, 0}, {662, 60, 0, 64, 1},
                        {695, 124, 0, 0, 0}, {695, 92, 0, 0, 0},
                        {770, 166, 0, 66, 1}, {896, 248, 0, 0, 0},
                        {1125, 363, 0, 68, 1}, {1158, 395, 0, 0, 0},
                        {1497, 205, 0, 0, 0}, {1497, 173, 0, 0, 0}, {1464, 141, 0, 0, 0},
                        {1530, 141, 0, 0, 0}, {1497, 109, 0, 0, 0}, {1497, 77, 0, 0, 0},
                        {1860, 130, 0, 75, 1}, {1893, 98, 0, 76, 1}, {1926, 130, 0, 0, 0},
                        {1926, 98, 0, 0, 0}, {1926, 66, 0, 78, 1}, {2095, 167, 0, 0, 0},
                        {2300, 120, 0, 0, 0}, {2300, 88, 0, 81, 1}, {2333, 88, 0, 82, 1},
                        {2366, 88, 0, 0, 0}, {2766, 177, 0, 0, 0}, {2766, 145, 0, 0, 0},
                        {2766, 113, 0, 85, 1}, {2714, 370, 0, 86, 1}, {2714, 338, 0, 87, 1},
                        {2747, 338, 0, 0, 0},

                        {160, 250, 75, 175, 7}, {195, 103, 140, 210, 7},
                        {400, 250, 330, 445, 7}, {535, 207, 500, 650, 7}, {575, 168, 510, 720, 7},
                        {550, 70, 500, 590, 8}, {740, 250, 650, 830, 7}, {945, 102, 900, 960, 7},
                        {1120, 100, 1090, 1180, 8}, {1305, 127, 1235, 1335, 7},
                        {1180, 283, 1165, 1225, 7},
                        {1375, 325, 1355, 1400, 8}, {1450, 249, 1345, 1530, 7},
                        {1595, 230, 1565, 1650, 8}, {1650, 307, 1615, 1750, 7},
                        {2060, 307, 2000, 2170, 7},
                        {2060, 249, 1890, 2130, 7}, {2050, 168, 1980, 2050, 7},
                        {2050, 70, 2000, 2090, 8}, {1795, 131, 1735, 1810, 7}, {2265, 63, 2230, 2270, 8},
                        {2480, 122, 2460, 2540, 7}, {2590, 178, 2500, 2650, 7},
                        {2850, 87, 2815, 2900, 8}, {2945, 247, 2885, 2990, 7},

                        {261, 137, 0, 0, 4}, {840, 205, 0, 0, 4}, {1261, 400, 0, 0, 4},
                        {1692, 249, 0, 0, 4}, {2615, 340, 0, 0, 4}, {2882, 209, 0, 0, 4},
                        {371, 206, 0, 0, 0},
                };


        /**
         * Two rows in the same five-int shape as enemies. Both share the first value 3460 and
         * differ in the fifth value, 9 and 14.
         */
        public int[][] bosses =
                {
                        {3460, 247, 3280, 3460, 9}, {3460, 160, 3200, 3400, 14}
                };


        /**
         * Every row has four ints, and its fourth value is always 1. Nearly all rows have a third
         * value of 1. Six rows with 2 follow them, and the table ends with two rows with 3, so the
         * rarer kinds sit together at the end.
         */
        public int[][] coins =
                {
                        {100, 240, 1, 1}, {120, 240, 1, 1}, {230, 240, 1, 1},
                        {176, 80, 1, 1}, {191, 80, 1, 1}, {207, 80, 1, 1},
                        {369, 167, 1, 1}, {400, 167, 1, 1}, {369, 195, 1, 1},
                        {389, 55, 1, 1}, {389, 75, 1, 1},
                        {485, 70, 1, 1},
                        {475, 243, 1, 1}, {525, 243, 1, 1}, {575, 243, 1, 1},
                        {603, 162, 1, 1}, {633, 162, 1, 1}, {663, 162, 1, 1},
                        {660, 82, 1, 1}, {740, 52, 1, 1}, {755, 52, 1, 1},
                        {830, 147, 1, 1}, {850, 147, 1, 1},
                        {950, 68, 1, 1}, {967, 68, 1, 1}, {984, 68, 1, 1},
                        {980, 187, 1, 1}, {995, 187, 1, 1},
                        {1113, 60, 1, 1}, {1133, 80, 1, 1}, {1153, 100, 1, 1}, {1173, 80, 1, 1}, {1193, 60, 1, 1},
                        {1185, 346, 1, 1}, {1185, 376, 1, 1},
                        {1275, 206, 1, 1}, {1300, 206, 1, 1},
                        {1334, 320, 1, 1},
                        {1410, 375, 1, 1},
                        {1490, 375, 1, 1},
                        {1423, 303, 1, 1}, {1455, 303, 1, 1},
                        {1375, 135, 1, 1}, {1400, 135, 1, 1}, {1425, 135, 1, 1},
                        {1490, 130, 1, 1},
                        {1550, 315, 1, 1}, {1595, 210, 1, 1}, {1615, 210, 1, 1},
                        {1697, 299, 1, 1}, {1720, 299, 1, 1},
                        {1720, 105, 1, 1}, {1740, 105, 1, 1}, {1760, 105, 1, 1},
                        {1960, 155, 1, 1}, {1990, 155, 1, 1}, {2020, 155, 1, 1},
                        {2075, 124, 1, 1},
                        {2140, 215, 1, 1}, {2140, 239, 1, 1},
                        {2279, 260, 1, 1}, {2288, 277, 1, 1}, {2295, 260, 1, 1},
                        {2355, 293, 1, 1}, {2390, 293, 1, 1}, {2425, 293, 1, 1}, {2460, 293, 1, 1}, {2495, 293, 1, 1}, {2530, 293, 1, 1}, {2565, 293, 1, 1}, {2600, 293, 1, 1},
                        {2331, 112, 1, 1},
                        {2407, 80, 1, 1}, {2480, 50, 1, 1}, {2495, 50, 1, 1},
                        {2645, 85, 1, 1},
                        {2635, 155, 1, 1}, {2650, 155, 1, 1},
                        {2715, 165, 1, 1},
                        {2840, 125, 1, 1}, {2840, 145, 1, 1}, {2840, 166, 1, 1},
                        {2930, 188, 1, 1}, {2950, 188, 1, 1},
                        {3050, 127, 1, 1},
                        {3115, 163, 1, 1}, {3145, 163, 1, 1},
                        {3115, 190, 1, 1}, {3145, 190, 1, 1},
                        {3245, 200, 1, 1}, {3265, 200, 1, 1}, {3255, 220, 1, 1},
                        {603, 116, 2, 1},
                        {1275, 325, 2, 1},
                        {1884, 122, 2, 1},
                        {2288, 200, 2, 1},
                        {2736, 365, 2, 1},
                        {3045, 226, 2, 1},
                        {55, 81, 3, 1},
                        {2740, 370, 3, 1}
                };


        /**
         * Uses the same four-int shape as coins, but with third values 8 and 6, which never appear
         * in coins.
         */
        public int[][] bonusItems =
                {
                        {1115, 387, 8, 1},
                        {3474, 203, 6, 1}
                };
    }

    /**
     * Holds seven tables: ground, spawns, bosses, pickups, bonusPickups, holes and waterWalls. pickups is
     * indented like an outer field, but the braces place it inside LevelTwo, because this class
     * closes only after waterWalls.
     */
    class LevelTwo {


        /**
         * Rows are sorted by second value in ascending order, from 52 up to 180. The four rows at
         * 180, summed as first plus third, end at 533, 1824 (768+1056), 2327 (2007+320) and 3200
         * (2521+679).
         */
        public int[][] ground = {
                {1321, 52, 33},
                {2218, 52, 33},
                {372, 84, 33},
                {970, 84, 33},
                {1354, 84, 66},
                {1607, 84, 33},
                {2185, 84, 33},
                {2525, 84, 33},
                {2624, 84, 132},
                {437, 92, 66},
                {1955, 92, 66},
                {1478, 110, 66},
                {239, 116, 33},
                {801, 116, 33},
                {937, 116, 33},
                {1003, 116, 33},
                {1036, 116, 33},
                {1069, 116, 33},
                {1288, 116, 33},
                {1420, 116, 33},
                {2152, 116, 33},
                {2185, 116, 0},
                {2218, 116, 0},
                {2525, 116, 0},
                {2558, 116, 66},
                {2755, 116, 33},
                {2788, 116, 33},
                {2821, 116, 33},
                {669, 121, 66},
                {206, 148, 132},
                {571, 148, 66},
                {904, 148, 33},
                {1069, 148, 99},
                {1255, 148, 165},
                {1574, 148, 33},
                {1640, 148, 33},
                {1869, 148, 66},
                {2119, 148, 33},
                {2218, 148, 66},
                {2360, 148, 165},
                {2327, 148, 33},
                {2574, 148, 0},
                {2755, 148, 33},
                {2854, 148, 33},
                {0, 180, 533},
                {768, 180, 1056},
                {2007, 180, 320},
                {2521, 180, 679},
        };


        /**
         * Rows are five ints, and their fifth value runs from 0 to 5. Where it is 5, the first
         * value always lies between the third and fourth; for example, {655,243,550,750,5} gives
         * 550 ≤ 655 ≤ 750. In those rows the second values (243 to 463) are all larger than any
         * second value in ground, whose maximum is 180. Where it is 1, the fourth value holds
         * numbers from 12 to 42 that are not in order, since 40 appears before 23.
         */
        public int[][] spawns = {
                {165, 180, 0, 0, 2},
                {255, 149, 1, 12, 1},
                {222, 180, 0, 1, 0},
                {255, 180, 0, 1, 0},
                {288, 180, 0, 1, 0},
                {321, 180, 0, 1, 0},
                {305, 149, 0, 0, 2},
                {388, 180, 0, 0, 0},
                {388, 148, 0, 0, 0},
                {388, 116, 0, 1, 0},
                {455, 180, 0, 0, 2},
                {453, 124, 0, 1, 0},
                {486, 124, 0, 1, 0},
                {480, 92, 0, 0, 2},
                {587, 180, 0, 1, 0},
                {620, 180, 0, 1, 0},
                {685, 153, 0, 1, 0},
                {718, 153, 0, 1, 0},
                {700, 122, 0, 0, 2},
                {815, 120, 0, 1, 3},
                {817, 180, 0, 0, 0},
                {817, 148, 0, 1, 0},
                {870, 180, 0, 0, 2},
                {920, 180, 0, 1, 0},
                {953, 180, 0, 0, 0},
                {953, 148, 0, 1, 0},
                {986, 180, 0, 0, 0},
                {986, 148, 0, 0, 0},
                {986, 116, 0, 1, 0},
                {1019, 180, 0, 0, 0},
                {1019, 148, 0, 1, 0},
                {920, 150, 0, 0, 4},
                {1052, 148, 0, 16, 1},
                {1085, 180, 0, 1, 0},
                {1085, 148, 0, 17, 1},
                {1118, 180, 0, 1, 0},
                {1151, 180, 0, 1, 0},
                {1271, 180, 0, 1, 0},
                {1304, 180, 0, 1, 0},
                {1304, 148, 1, 18, 1},
                {1337, 180, 0, 1, 0},
                {1337, 116, 0, 0, 0},
                {1337, 84, 0, 1, 0},
                {1370, 180, 0, 1, 0},
                {1370, 116, 0, 1, 0},
                {1403, 116, 0, 1, 0},
                {1403, 180, 0, 1, 0},
                {1436, 180, 0, 0, 0},
                {1436, 148, 0, 1, 0},
                {1380, 84, 0, 0, 2},
                {1494, 142, 0, 1, 0},
                {1527, 142, 0, 1, 0},
                {1510, 180, 0, 0, 2},
                {1510, 110, 0, 0, 4},
                {1590, 180, 0, 1, 0},
                {1623, 180, 0, 0, 0},
                {1623, 148, 0, 0, 0},
                {1623, 116, 0, 1, 0},
                {1656, 180, 0, 1, 0},
                {1715, 180, 0, 0, 2},
                {1795, 180, 0, 0, 3},
                {1885, 180, 0, 1, 0},
                {1918, 180, 0, 1, 0},
                {1900, 148, 0, 0, 2},
                {1971, 127, 0, 1, 0},
                {2004, 127, 0, 1, 0},
                {2004, 95, 0, 0, 2},
                {2095, 180, 0, 0, 3},
                {2135, 180, 0, 1, 0},
                {2168, 180, 0, 0, 0},
                {2168, 148, 0, 1, 0},
                {2201, 116, 0, 1, 0},
                {2201, 148, 0, 21, 1},
                {2234, 180, 0, 1, 0},
                {2234, 148, 0, 22, 1},
                {2234, 116, 0, 0, 0},
                {2234, 84, 0, 1, 0},
                {2267, 180, 0, 1, 0},
                {2343, 180, 1, 40, 1},
                {2376, 180, 0, 1, 0},
                {2409, 180, 0, 1, 0},
                {2442, 180, 0, 1, 0},
                {2475, 180, 0, 1, 0},
                {2508, 180, 0, 1, 0},
                {2400, 148, 0, 0, 2},
                {2480, 148, 0, 0, 2},
                {2541, 148, 0, 23, 1},
                {2541, 116, 0, 1, 0},
                {2574, 148, 0, 1, 0},
                {2607, 180, 1, 41, 1},
                {2607, 148, 0, 1, 0},
                {2640, 116, 0, 1, 0},
                {2672, 116, 0, 1, 0},
                {2705, 116, 0, 1, 0},
                {2738, 116, 0, 1, 0},
                {2771, 180, 1, 42, 1},
                {2771, 148, 0, 25, 1},
                {2804, 148, 0, 26, 1},
                {2837, 180, 0, 0, 0},
                {2837, 148, 0, 1, 0},
                {2870, 180, 0, 1, 0},
                {2405, 2380, 0, 0, 2},
                {2480, 2465, 0, 0, 2},
                {2640, 180, 0, 0, 4},
                {2660, 84, 0, 0, 2},
                {2720, 84, 0, 0, 2},
                {2830, 116, 0, 1, 3},
                {655, 243, 550, 750, 5},
                {720, 313, 550, 750, 5},
                {655, 383, 550, 750, 5},
                {585, 463, 550, 750, 5},
                {860, 453, 780, 935, 5},
                {945, 375, 820, 1030, 5},
                {1070, 454, 980, 1160, 5},
                {1200, 370, 1095, 1305, 5},
                {1385, 430, 1370, 1575, 5},
                {1515, 370, 1370, 1580, 5},
                {1650, 350, 1580, 1680, 5},
                {1760, 375, 1700, 1830, 5},
                {1910, 285, 1845, 1970, 5},
                {2410, 395, 2350, 2470, 5},
                {2460, 450, 2350, 2550, 5},
                {2600, 350, 2500, 2700, 5},
                {2720, 410, 2600, 2780, 5},
                {2870, 450, 2700, 2900, 5},
        };

        /**
         * Two five-int rows in the same shape as LevelOne's bosses. They also end in 14, with the
         * other row ending in 6 here instead of 9.
         */
        public int[][] bosses = {
                {3180, 180, 2920, 3170, 6},
                {3100, 100, 2940, 3140, 14},
        };


    /**
     * Uses the same four-int format as coins: the fourth value is always 1 and the third is 1, 2
     * or 3. The two rows with third value 3 sit in the middle, and the rows whose second value is
     * above 180 follow them in small visual groups.
     */
    public int[][] pickups = {
                {95, 123, 1, 1},
                {110, 123, 1, 1},
                {250, 55, 1, 1},
                {265, 55, 1, 1},
                {280, 55, 1, 1},
                {355, 65, 1, 1},
                {355, 88, 1, 1},
                {432, 150, 1, 1},
                {447, 150, 1, 1},
                {482, 55, 1, 1},
                {497, 55, 1, 1},
                {551, 110, 1, 1},
                {551, 150, 1, 1},
                {610, 137, 1, 1},
                {598, 57, 2, 1},
                {785, 58, 1, 1},
                {800, 58, 1, 1},
                {910, 105, 1, 1},
                {925, 105, 1, 1},
                {1025, 60, 1, 1},
                {1040, 60, 1, 1},
                {1055, 60, 1, 1},
                {1043, 175, 2, 1},
                {1118, 78, 1, 1},
                {1133, 78, 1, 1},
                {1148, 96, 1, 1},
                {1163, 96, 1, 1},
                {1304, 85, 1, 1},
                {1304, 103, 1, 1},
                {1343, 45, 1, 1},
                {1470, 57, 1, 1},
                {1485, 57, 1, 1},
                {1500, 57, 1, 1},
                {1502, 157, 1, 1},
                {1517, 157, 1, 1},
                {1588, 122, 1, 1},
                {1655, 80, 1, 1},
                {1670, 98, 1, 1},
                {1685, 116, 1, 1},
                {1700, 135, 1, 1},
                {1892, 127, 1, 1},
                {1907, 127, 1, 1},
                {2015, 165, 1, 1},
                {2030, 165, 1, 1},
                {2120, 60, 1, 1},
                {2135, 60, 1, 1},
                {2150, 60, 1, 1},
                {2192, 170, 2, 1},
                {2072, 55, 1, 1},
                {2087, 73, 1, 1},
                {2102, 91, 1, 1},
                {2318, 109, 1, 1},
                {2113, 85, 1, 1},
                {2128, 85, 1, 1},
                {2143, 85, 1, 1},
                {2540, 167, 1, 1},
                {2555, 167, 1, 1},
                {2570, 167, 1, 1},
                {2595, 110, 1, 1},
                {2668, 40, 1, 1},
                {2683, 40, 1, 1},
                {2698, 40, 1, 1},
                {2643, 139, 1, 1},
                {2658, 139, 1, 1},
                {2673, 139, 1, 1},
                {2688, 139, 1, 1},
                {2770, 110, 1, 1},
                {2785, 110, 1, 1},
                {1400, 148, 3, 1},
                {2960, 180, 3, 1},

                {645, 260, 1, 1},
                {660, 260, 1, 1},

                {645, 300, 1, 1},
                {660, 300, 1, 1},

                {645, 400, 1, 1},
                {660, 400, 1, 1},

                {645, 440, 1, 1},
                {660, 440, 1, 1},

                {765, 380, 1, 1},
                {780, 380, 1, 1},
                {795, 380, 1, 1},

                {815, 475, 1, 1},
                {845, 475, 1, 1},
                {875, 475, 1, 1},
                {905, 475, 1, 1},

                {945, 340, 1, 1},
                {975, 340, 1, 1},
                {1005, 340, 1, 1},

                {1055, 420, 1, 1},
                {1085, 420, 1, 1},
                {1115, 420, 1, 1},
                {1055, 475, 1, 1},
                {1085, 475, 1, 1},

                {1145, 340, 1, 1},
                {1175, 340, 1, 1},
                {1205, 342, 2, 1},
                {1235, 340, 1, 1},
                {1265, 340, 1, 1},
                {1240, 498, 1, 1},
                {1270, 498, 1, 1},
                {1300, 498, 1, 1},

                {1405, 400, 1, 1},
                {1435, 400, 1, 1},
                {1465, 402, 2, 1},
                {1495, 400, 1, 1},
                {1525, 400, 1, 1},

                {1740, 340, 1, 1},
                {1770, 340, 1, 1},
                {1800, 340, 1, 1},
                {1765, 490, 1, 1},
                {1795, 490, 1, 1},
                {1810, 490, 1, 1},

                {1910, 315, 1, 1},
                {1925, 315, 1, 1},
                {1910, 350, 1, 1},
                {1925, 350, 1, 1},

                {2420, 260, 1, 1},
                {2435, 260, 1, 1},
                {2420, 280, 1, 1},
                {2435, 280, 1, 1},
                {2420, 300, 1, 1},
                {2435, 300, 1, 1},

                {2455, 275, 1, 1},
                {2470, 275, 1, 1},
                {2485, 275, 1, 1},

                {2585, 375, 1, 1},
                {2600, 375, 1, 1},
                {2615, 375, 1, 1},

                {2670, 425, 1, 1},
                {2685, 425, 1, 1},
                {2700, 425, 1, 1},

                {2725, 475, 1, 1},
                {2740, 475, 1, 1},
                {2755, 475, 1, 1},

                {2855, 475, 1, 1},
                {2870, 475, 1, 1},
                {2885, 475, 1, 1},

                {2910, 350, 1, 1},
                {2940, 350, 1, 1},
                {2970, 350, 1, 1},
                {2910, 382, 1, 1},
                {2970, 382, 1, 1},
                {2910, 415, 1, 1},
                {2940, 415, 1, 1},
                {2970, 415, 1, 1},

                {2924, 370, 2, 1},
                {2949, 370, 2, 1},
                {2924, 397, 2, 1},
                {2949, 397, 2, 1},
        };


        /**
         * Holds a single row, but it is still a two-dimensional array, so its length is 1 and the
         * row is bonusPickups[0].
         */
        public int[][] bonusPickups = {
                {2794, 172, 5, 1},
        };


        /**
         * Adding first and third values gives 528+240=768, 1824+178=2002 and 2327+165=2492. Each
         * total is exactly the first value of the next waterWalls row.
         */
        public int[][] holes = {
                {528, 180, 240, 30},
                {1824, 180, 178, 30},
                {2327, 180, 165, 30},
        };


        /**
         * Adding first and third values gives 0+528=528, 768+1056=1824, 2002+325=2327 and
         * 2492+508=3000. Each of the first three totals is the first value of a holes row. As a
         * result, waterWalls and holes alternate along second value 180 with no gap from 0 to 3000.
         * The fourth values alternate between 344 and 140.
         */
        public int[][] waterWalls = {
                {0, 180, 528, 344},
                {768, 180, 1056, 140},
                {2002, 180, 325, 344},
                {2492, 180, 508, 140},
        };

    }


    /**
     * A field-only record with no constructor, so every field starts at zero. As an inner class,
     * it can only be created through a GameCanvas instance.
     */
    class Effect {
        int facing;
        /**
         * damage, lifetime and age are bytes, so they hold only -128 to 127. Incrementing one past
         * 127 wraps it to -128.
         */
        byte damage;
        byte lifetime;
        byte age;
        int posX, posY;
        /**
         * Pixels moved each frame: speedX toward facing, speedY downward.
         */
        int speedX;
        int speedY;
    }


    /**
     * A field-only record like Effect. Position and kind are ints, while most per-actor counters
     * and flags are bytes.
     */
    class Actor {
        /**
         * Because this is a byte, counting up past 127 wraps it to -128 instead of growing
         * further.
         */
        byte age;
        byte range;
        int animFrame;
        int endX;
        byte step;
        byte hits;
        byte dirX;
        /**
         * The explicit 0 values on these three fields equal Java's default, so new actors start
         * with every field at zero, as they would without them.
         */
        byte animFrame2 = 0;
        byte hold = 0;
        byte dirY = 0;
        int posX, posY;
        int kind;
    }


    /**
     * Another field-only record. Its arrays are allocated once for each instance at construction,
     * with all elements set to 0.
     */
    class GameData {
        byte state;
        int posX;
        int posY;
        byte frame;
        byte level;
        byte hearts;
        byte energy;
        int exp;
        /**
         * progress and facing are separate byte fields, so setting one leaves the other unchanged.
         */
        byte progress;
        /**
         * Unlike the byte fields around it, this is an int, so it is not limited to 127.
         */
        int money;
        byte facing;
        byte attacking;
        int hitX;
        int hitY;
        /**
         * counts has eight elements and items has five, so an index shared by both is in range only
         * from 0 to 4. Indices 5 to 7 exist only in counts.
         */
        int[] counts = new int[8];
        int[] items = new int[5];
    }
}
