/*
 * Holds the data for a full-screen Nokia canvas: byte state codes, soft-key codes, size and layout
 * tables, two level classes made only of fixed int tables, and three plain record classes. Every
 * table is a jagged int array whose rows are read by position, so each row's length and column
 * order are its format. The level and record classes are inner classes, so creating one needs an
 * enclosing GameCanvas instance. Each construction also allocates fresh copies of that class's
 * arrays, so changing a row in one instance never changes another.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

// Game canvas: holds the canvas state, the level layout tables, and the nested classes
// for level data, effects, actors and game state.
public class GameCanvas extends FullCanvas implements Runnable {
    Image backBuffer;

    /**
     * The four state codes are distinct but not consecutive (2, 3, 6, 12), so they cannot be
     * walked as a range and must be compared one by one.
     */
    static final byte STATE_PLAY = 2;
    static final byte STATE_MENU = 3;
    static final byte STATE_OVER = 6;
    static final byte STATE_WIN = 12;

    // 场景相关
    public int mapWidth;

    // Soft key codes
    static final int SOFT_KEY_LEFT = -6;
    /**
     * Together with SOFT_KEY_LEFT this gives two different codes, -6 and -7, the values FullCanvas
     * names KEY_SOFTKEY1 and KEY_SOFTKEY2; a full-screen canvas receives soft-key presses as
     * ordinary negative key codes.
     */
    static final int KEY_LEFT_SOFT = -7;

    /**
     * Starts at 0, which matches none of the STATE_ constants above.
     */
    byte gameState2 = 0;

    /**
     * The two rows have different lengths, 5 and 10. Read as pairs, the second row gives (800,80),
     * (1200,100), (600,150), (120,40), (20,20), which are the areaSizes rows at index 4 down to 0.
     * The first row has an odd length, so pairing its values would leave one over.
     */
    public int[][] spawnTable =
            {
                    {20, 200, 500, 100, 100},
                    {800, 80, 1200, 100, 600, 150, 120, 40, 20, 20}
            };

    /**
     * Six rows of two ints. The trailing comma after {50, 200} is allowed by Java's array
     * initializer syntax and adds no empty seventh row, so areaSizes.length is 6.
     */
    public int[][] areaSizes =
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
     */
    public int[][] areaGrid;


    /**
     * The first three rows have lengths 3, 2 and 3, while the last seven are pairs built from
     * multiples of 176 and 208. For example, {704, 416} is 4×176 and 2×208, and {528, 208} is
     * 3×176 and 1×208. Rows 6 and 9 are both {352, 208}, so only their index tells them apart.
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
        public int[][] goals =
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
     * Holds seven tables: ground, items, exits, blocks, spikes, doors and springs. blocks is
     * indented like an outer field, but the braces place it inside LevelTwo, because this class
     * closes only after springs.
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
        public int[][] items = {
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
         * Two five-int rows in the same shape as LevelOne's goals. They also end in 14, with the
         * other row ending in 6 here instead of 9.
         */
        public int[][] exits = {
                {3180, 180, 2920, 3170, 6},
                {3100, 100, 2940, 3140, 14},
        };


    /**
     * Uses the same four-int format as coins: the fourth value is always 1 and the third is 1, 2
     * or 3. The two rows with third value 3 sit in the middle, and the rows whose second value is
     * above 180 follow them in small visual groups.
     */
    public int[][] blocks = {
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
         * row is spikes[0].
         */
        public int[][] spikes = {
                {2794, 172, 5, 1},
        };


        /**
         * Adding first and third values gives 528+240=768, 1824+178=2002 and 2327+165=2492. Each
         * total is exactly the first value of the next springs row.
         */
        public int[][] doors = {
                {528, 180, 240, 30},
                {1824, 180, 178, 30},
                {2327, 180, 165, 30},
        };


        /**
         * Adding first and third values gives 0+528=528, 768+1056=1824, 2002+325=2327 and
         * 2492+508=3000. Each of the first three totals is the first value of a doors row. As a
         * result, springs and doors alternate along second value 180 with no gap from 0 to 3000.
         * The fourth values alternate between 344 and 140.
         */
        public int[][] springs = {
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
        int cost;
        /**
         * level, kind and count are bytes, so they hold only -128 to 127. Incrementing one past
         * 127 wraps it to -128.
         */
        byte level;
        byte kind;
        byte count;
        int posX, posY;
        /**
         * An int rather than a boolean, so it can hold any number and not just two states.
         */
        int doFlag;
        int damage;
    }


    /**
     * A field-only record like Effect. Position and kindId are ints, while most per-actor counters
     * and flags are bytes.
     */
    class Actor {
        /**
         * Because this is a byte, counting up past 127 wraps it to -128 instead of growing
         * further.
         */
        byte age;
        byte flags;
        int animFrame;
        int attackTimer;
        byte alive;
        byte armor;
        byte active;
        /**
         * The explicit 0 values on these three fields equal Java's default, so new actors start
         * with every field at zero, as they would without them.
         */
        byte animFrame2 = 0;
        byte animDelay = 0;
        byte hitFlag = 0;
        int posX, posY;
        int kindId;
    }


    /**
     * Another field-only record. Its arrays are allocated once for each instance at construction,
     * with all elements set to 0.
     */
    class GameData {
        byte active;
        int count;
        int offset;
        byte isVisible;
        byte onGround;
        byte jumping;
        byte falling;
        int scrollX;
        /**
         * direction and dir are separate byte fields, so setting one leaves the other unchanged.
         */
        byte direction;
        /**
         * Unlike the byte fields around it, this is an int, so it is not limited to 127.
         */
        int hitPoints;
        byte dir;
        byte alive;
        int animStep;
        int actionTimer;
        /**
         * pathX has eight elements and pathY has five, so an index shared by both is in range only
         * from 0 to 4. Indices 5 to 7 exist only in pathX.
         */
        int[] pathX = new int[8];
        int[] pathY = new int[5];
    }

}
