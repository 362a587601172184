/*
 * Holds the fixed data tables for a full-screen canvas game. They are story dialogue text, short
 * tip messages, step codes, coordinate lists, size and level tables, rectangle tables, spawn
 * records, and a zero-filled pool of 100 five-slot records. Every table is an instance field with
 * an array initializer, so each GameCanvas object builds its own copy when it is constructed.
 * Every array stays mutable: the String and int tables are public or package-private, and none is
 * final.
 */
import com.nokia.mid.ui.FullCanvas;

/**
 * Extends the Nokia FullCanvas, which draws over the whole screen. The class body holds only field
 * declarations with their initial values.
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
     * Nine rows of step codes, the same row count as dialogues and spriteSizes. Every value is 0,
     * 1 or 2. Row lengths range from 1 (the last row) to 13 (the eighth row), so each row's own
     * length is the only bound.
     */
    public int[][] scriptSteps = { { 0, 1, 0, 1, 0, 1, 0, 0, 0 }, {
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
    public int[][] animFrames = { { 4, 80, 94 },
            { 3, 83, 94, 83, 105 },
            { 3, 76, 93, 84, 100, 92, 106 },
            { 3, 78, 94, 89, 94, 78, 105, 89, 105 },
            { 3, 78, 94, 89, 94, 78, 105, 89, 105, 84, 99 },
            { 3, 79, 91, 88, 91, 79, 99, 88, 99, 79, 107, 88, 107 } };
    /**
     * A pool of 100 records of five ints each. Java zero-fills the array at creation, so every
     * slot starts as all zeros until code writes to it.
     */
    public int[][] bullets = new int[100][5];
    /**
     * Nine rows of two ints. The first value is 30 in every row, and the second varies from 175 to
     * 462.
     */
    int[][] spriteSizes = { { 30, 180 }, { 30, 248 }, { 30, 462 },
            { 30, 183 }, { 30, 385 }, { 30, 177 }, { 30, 175 },
            { 30, 177 }, { 30, 176 } };
    /**
     * Ten rows, not all the same length. Rows 0 and 2 hold three ints and the rest hold two, so
     * reading index 2 is only valid for those two rows. The first three rows start with values in
     * the thousands; the others hold multiples of 176 paired with 208 or 416.
     */
    int[][] layoutTable = { { 3200, 208, 524 }, { 3500, 435 }, {
            3000, 740, 480 }, { 704, 208 },
            { 352, 416 }, { 704, 416 }, { 352, 208 }, { 528, 208 },
            { 176, 208 }, { 352, 208 } };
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
    int[][] hitBoxes = { { 0, 257, 63, 12 }, { 1008, 289, 4, 9 }, {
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
     * Fifty-one rows of four ints, one more than hitBoxes, so the two tables do not share indexes
     * one to one. The fourth value is always 0 or 1. Many rows sit a few units left of and above a
     * hitBoxes row; for example (280, 205) here sits near (286, 217) there.
     */
    int[][] collisionRects = { { 0, 248, 39, 0 }, { 1000,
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
    int[][] spriteFrames = { { 58, 213, 4 }, { 368, 206, 3 }, {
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
    int[][] waypoints = { { 30, 202 }, { 75, 210 }, { 123,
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
    int[][] spawnData = { { 16, 0, 0, 188, 18 }, { 15, 0, 415, 300, 1 },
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

}
