/*
 * Checks the level files and the scoring around a cleared level. One test loads all twenty levels
 * into a Game built by reflection and checks each map's size, tile codes, closed border, box and
 * marker counts and step and time values. The others clear level 1 or level 7 by their solutions
 * and check the level score, the step bonus, the unlocked level kept in the "levels" record store,
 * the start-level bonus flags and the 500 bonus on reaching level 8.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 5 and the level files, the level score and the bonus rules it rests on. */
public class LevelTest {
	/**
	 * Move strings that walk() plays as arrow keys, one per letter; each one clears its level.
	 */
	static final String LEVEL1 = "DRURRDDLU", LEVEL7 = "URRDDRURULLLLDRRDRURULLLDLLDDRR";

	/** A Game of the running MIDlet's own, with no thread started. */
	static Object game(Phone phone) throws Exception {
		// The game's classes come from the emulator's class loader, so Game is loaded through the
		// MIDlet's own loader and built with its first constructor, without starting its thread.
		Class game = phone.midlet.getClass().getClassLoader().loadClass("Game");
		Object main = Phone.get(phone.midlet, "main");
		return game.getConstructors()[0].newInstance(phone.midlet, main);
	}

	@Test
	public void everyLevelLoadsClosedWithAMarkerPerBoxAndFitsTheScreen() throws Exception {
		Object game = game(new Phone());
		for (int level = 1; level <= 20; level++) {
			Phone.call(game, "initlevel", level);
			int cols = (Integer) Phone.get(game, "iCols"), rows = (Integer) Phone.get(game, "iRows");
			byte[] tiles = (byte[]) Phone.get(game, "bTiles");
			Object[] boxes = (Object[]) Phone.get(game, "boxes"), markers = (Object[]) Phone.get(game, "markers");
			String name = "level " + level;
			// Each map fits 9 by 8 tiles, and bTiles holds it row by row, so tile x, y is at
			// y*cols+x.
			assertTrue(name, cols <= 9 && rows <= 8 && tiles.length == cols * rows);
			// A marker must exist at the last box's index, so there are at least as many markers
			// as boxes.
			assertTrue(name, boxes.length > 0 && markers[boxes.length - 1] != null);
			int floors = 0, great = (Integer) Phone.get(game, "great");
			for (int i = 0; i < tiles.length; i++) {
				int x = i % cols, y = i / cols, tile = tiles[i];
				// Only four tile codes may occur; the player and the boxes must stand on a code of
				// 4 or less, and code 4 is counted to match the number of boxes.
				assertTrue(name, tile == 0 || tile == 4 || tile == 5 || tile == 127);
				if (tile == 4) floors++;
				if (tile <= 4) {
					// A tile of code 4 or less must lie inside the border with no 127 tile on any
					// side; being inside the border also keeps i-1, i+1 and i±cols within the
					// array.
					assertTrue(name + " is open at " + x + "," + y, x > 0 && y > 0 && x < cols - 1 && y < rows - 1);
					assertTrue(name, tiles[i - 1] != 127 && tiles[i + 1] != 127 && tiles[i - cols] != 127 && tiles[i + cols] != 127);
				}
			}
			assertEquals(name, boxes.length, floors);
			int[] player = Phone.position(game);
			assertTrue(name, tiles[player[1] * cols + player[0]] <= 4);
			for (Object box : boxes) {
				int x = (Integer) Phone.call(box, "getX"), y = (Integer) Phone.call(box, "getY");
				assertTrue(name, tiles[y * cols + x] <= 4 && (x != player[0] || y != player[1]));
			}
			// great and good are step counts for the step bonus: great must be positive and below
			// good, and the level's starting time must exceed great.
			assertTrue(name, great > 0 && great < (Integer) Phone.get(game, "good"));
			assertTrue(name, (Integer) Phone.get(game, "timeLeft") > great);
		}
	}

	/** Plays level 1's solution in a new game whose great and good steps are set as given. */
	static Object clearLevelOne(int great, int good, int unlocked) throws Exception {
		Phone phone = new Phone();
		phone.unlock(unlocked);
		phone.menu();
		Object game = phone.play(0);
		// With great 0 the level's own values stay, and level 1's nine-move solution then earns
		// the full step bonus of 400.
		if (great > 0) {
			Phone.set(game, "great", great);
			Phone.set(game, "good", good);
		}
		phone.walk(game, LEVEL1);
		assertTrue(Phone.waitFor(1000, () -> Phone.state(game) == 5));
		return game;
	}

	static int levelScore(Object game, int stepBonus) {
		// A clear scores 100 per level number, 2 per unit of timeLeft and the step bonus; level 1
		// with timeLeft 60 and a bonus of 400 gives 100 + 120 + 400 = 620.
		return 100 * (Integer) Phone.get(game, "iLevel") + 2 * (Integer) Phone.get(game, "timeLeft") + stepBonus;
	}

	static int unlocked() throws Exception {
		RecordStore levels = RecordStore.openRecordStore("levels", false);
		// The first byte of record 1 is the highest level unlocked.
		int level = levels.getRecord(1)[0];
		levels.closeRecordStore();
		return level;
	}

	@Test
	public void clearingLevelOneScoresUnlocksLevelTwoAndShowsItsIntro() throws Exception {
		Object game = clearLevelOne(0, 0, 1);
		assertEquals(levelScore(game, 400), Phone.get(game, "score"));
		// The clear raises the unlocked level from 1 to 2, and the game goes on to level 2's intro
		// in state 3.
		assertEquals(2, unlocked());
		assertTrue(Phone.waitFor(6000, () -> Phone.state(game) == 3));
		assertEquals(2, Phone.get(game, "iLevel"));
	}

	/** The step bonus below great steps; and a clear never lowers the unlocked level. */
	@Test
	public void stepBonusIs180UpToGoodStepsAnd50BeyondAndNoLevelIsLocked() throws Exception {
		// Nine moves against great 8 and good 9 earn 180, and with level 5 already unlocked the
		// clear leaves it at 5.
		Object game = clearLevelOne(8, 9, 5);
		assertEquals(levelScore(game, 180), Phone.get(game, "score"));
		assertEquals(5, unlocked());
		// With good also 8, nine moves pass both limits and earn 50.
		game = clearLevelOne(8, 8, 1);
		assertEquals(levelScore(game, 50), Phone.get(game, "score"));
	}

	@Test
	public void bonusFlagsFollowTheStartLevel() throws Exception {
		Object game = game(new Phone());
		// Each row holds the start level and the expected bonusA and bonusB: only a start at level
		// 1 sets bonusA, and bonusB holds for starts up to level 7.
		int[][] cases = { { 1, 1, 1 }, { 2, 0, 1 }, { 7, 0, 1 }, { 8, 0, 0 }, { 20, 0, 0 } };
		for (int[] c : cases) {
			Phone.call(game, "initgame", c[0]);
			assertEquals("start " + c[0], c[1] == 1, Phone.get(game, "bonusA"));
			assertEquals("start " + c[0], c[2] == 1, Phone.get(game, "bonusB"));
		}
	}

	@Test
	public void reachingLevelEightFromLevelOneShowsThe500Bonus() throws Exception {
		Phone phone = new Phone();
		phone.menu();
		Object game = phone.play(0);
		// The star key brings up the pause list; level 7 is loaded behind it, and the list's back
		// command returns to play.
		phone.key(Phone.STAR);
		Phone.call(game, "stop");		// as restartLevel does, the thread ends before the level changes
		Thread.sleep(100);
		Phone.call(game, "initlevel", 7);
		Phone.call(game, "start");
		phone.command((javax.microedition.lcdui.Command) Phone.get(phone.current(), "backCommand"));
		phone.walk(game, LEVEL7);
		assertTrue(Phone.waitFor(1000, () -> Phone.state(game) == 5));
		int score = (Integer) Phone.get(game, "score");
		// Having started at level 1, the game passes through state 8 on its way from level 7 to
		// level 8, and the score rises by 500 there.
		assertTrue(Phone.waitFor(6000, () -> Phone.state(game) == 8));
		assertEquals(score + 500, Phone.get(game, "score"));
		assertEquals(8, Phone.get(game, "iLevel"));
		// Releasing fire ends the bonus screen early, as it does the intro, leading to level 8's
		// intro in state 3.
		phone.release(Phone.FIRE);
		assertTrue(Phone.waitFor(1000, () -> Phone.state(game) == 3));
	}
}
