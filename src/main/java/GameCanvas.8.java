/*
 * A full-screen canvas that holds the play state: a fixed pool of enemies, a per-enemy bounds
 * table, spawn and layout tables, and the hero. updateSprite steers one enemy per call according
 * to its kind. Depending on the kind, an enemy turns toward hero.elapsed, counts frames before
 * switching to phase 2, or reverses between its two bounds. Kind 14 can also fire through
 * spawnMissile.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
	static final byte STATE_PLAY = 2;
	Image backBuffer;
	static final byte STATE_OVER = 6;

	static final byte STATE_WIN = 12;

	public int mapWidth;
	public GameState hero;
	/**
	 * updateSprite indexes enemies and bounds with the same id, so every id it is given needs a
	 * non-null enemy and a bounds row with at least four entries.
	 */
	public Enemy[] enemies = new Enemy[200];
	/**
	 * Entries 2 and 3 of each row are the low and high limits, compared against posX, or against
	 * posY for kind 11.
	 */
	public int[][] bounds;
	byte stage = 0;
	byte subMode = 0;
	byte heartCount;
	byte cursor = 0;
	public int[][] spawnTable = { { 20, 200, 500, 100, 100 },
			{ 800, 80, 1200, 100, 600, 150, 120, 40, 20, 20 } };
	int[][] layoutTable = { { 3200, 208, 524 }, { 3500, 435 },
			{ 3000, 740, 480 }, { 704, 208 }, { 352, 416 }, { 704, 416 },
			{ 352, 208 }, { 528, 208 }, { 176, 208 }, { 352, 208 }, };

	/**
	 * An enemy whose kind matches no branch is left unchanged.
	 */
	public void updateSprite(int id) {
		if (this.enemies[id].kind == 3) {
			// dir becomes 1 only while state is 1, so an enemy in another state that is left of
			// hero.elapsed keeps its old direction.
			if (this.enemies[id].posX > this.hero.elapsed)
				this.enemies[id].dir = 0;
			else if ((this.enemies[id].state == 1)
					&& (this.enemies[id].posX < this.hero.elapsed))
				this.enemies[id].dir = 1;
			// phase stays 0 for thirty increments; when frame reaches 30, the next call sets phase
			// 2 and restarts frame at 0.
			if ((this.enemies[id].phase == 0)
					&& (this.enemies[id].frame < 30))
				this.enemies[id].frame++;
			else if ((this.enemies[id].phase == 0)
					&& (this.enemies[id].frame >= 30)) {
				this.enemies[id].phase = 2;
				this.enemies[id].frame = 0;
			}
		} else if (this.enemies[id].kind == 4) {
			// Each comparison draws its own threshold, so the frame at which the switch happens
			// varies from call to call.
			if ((this.enemies[id].phase == 0)
					&& (this.enemies[id].frame < randomInt(10, 30)))
				this.enemies[id].frame++;
			else if ((this.enemies[id].phase == 0)
					&& (this.enemies[id].frame >= randomInt(10, 30))) {
				this.enemies[id].phase = 2;
				this.enemies[id].frame = 0;
			}
		} else if (this.enemies[id].kind == 5) {
			// Between the two limits dir is kept. For example, with limits 100 and 300, posX 99
			// gives dir 1 and posX 301 gives dir 0.
			if (this.enemies[id].posX < this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.bounds[id][3])
				this.enemies[id].dir = 0;
		} else if (this.enemies[id].kind == 6) {
			if (this.enemies[id].posX < this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.bounds[id][3])
				this.enemies[id].dir = 0;
		} else if (this.enemies[id].kind == 7) {
			if (this.enemies[id].posX < this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.bounds[id][3])
				this.enemies[id].dir = 0;
		} else if (this.enemies[id].kind == 8) {
			if (this.enemies[id].posX < this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.bounds[id][3])
				this.enemies[id].dir = 0;
		} else if (this.enemies[id].kind == 9) {
			if (this.enemies[id].posX < this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.bounds[id][3])
				this.enemies[id].dir = 0;
			if (this.enemies[id].posX < this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.bounds[id][3])
				this.enemies[id].dir = 0;
		} else if (this.enemies[id].kind == 10) {
			if (this.enemies[id].posX < this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.bounds[id][3])
				this.enemies[id].dir = 0;
		} else if (this.enemies[id].kind == 11) {
			// vertical movers bounce between the two bounds
			if (this.enemies[id].posY < this.bounds[id][2])
				this.enemies[id].facing = 0;
			else if (this.enemies[id].posY > this.bounds[id][3])
				this.enemies[id].facing = 1;
		} else if (this.enemies[id].kind == 12) {
			if (this.enemies[id].posX < this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.bounds[id][3])
				this.enemies[id].dir = 0;
			if (this.enemies[id].posX < this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.bounds[id][3])
				this.enemies[id].dir = 0;
		} else if (this.enemies[id].kind == 13) {
			// When posX equals hero.elapsed, dir is unchanged.
			if (this.enemies[id].posX < this.hero.elapsed) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX > this.hero.elapsed)
				this.enemies[id].dir = 0;
		} else if (this.enemies[id].kind == 14) {
			// In stage 3, subMode 3, this kind neither steers nor fires while the enemy at index
			// bounds.length - 2 has a positive cooldown.
			if ((this.stage == 3) && (this.subMode == 3)
					&& (this.enemies[(this.bounds.length - 2)].cooldown > 0))
				return;
			if (this.enemies[id].posX <= this.bounds[id][2]) {
				this.enemies[id].dir = 1;
			} else if (this.enemies[id].posX >= this.bounds[id][3])
				this.enemies[id].dir = 0;
			// occasionally fire when the hero is within reach
			if ((this.enemies[id].phase != 2)
					&& (this.hero.elapsed - this.enemies[id].posX >= this.hero.limit
							- this.enemies[id].posY + 5)
					&& (randomInt(0, 6) == 5)) {
				this.enemies[id].phase = 2;
				this.enemies[id].active = 0;
				if (this.enemies[id].posX < this.bounds[id][2])
					this.enemies[id].dir = 1;
				else if (this.enemies[id].posX > this.bounds[id][3]) {
					this.enemies[id].dir = 0;
				}
				// The missile starts at the enemy's position and uses the direction set just
				// above.
				spawnMissile(this.enemies[id].posX, this.enemies[id].posY,
						this.enemies[id].dir);
			}
		}
	}
}
