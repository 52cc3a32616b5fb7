/*
 * Plays levels 1 and 3 with the keys and checks the player's tile, the step count and the drawn
 * board. colour() samples the screen image at a tile centre to find the player and to tell a box
 * that is off a marker from one pushed onto it. Further tests cover stepping back with fire and
 * the 5 key, the limit of eight moves that can be taken back, and the number keys.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Jobs 2, 3 and 4 on levels 1 and 3:
 * <pre>
 * level 1   level 3
 * ######    #######
 * #@ . #    #    @#
 * # $  #    ###$$ #
 * ###  #    #     #
 *   ####    #   ..#
 *           #######
 * </pre>
 */
public class PlayTest {
	/**
	 * Expected colours at a tile centre, compared without the alpha byte.
	 */
	static final int BOX_DARK = 0x785014, BOX_LIGHT = 0xfadc50, BARKLEY = 0x1e5ae6;

	static void assertAt(Object game, int x, int y, int steps) {
		assertArrayEquals(new int[] { x, y }, Phone.position(game));
		assertEquals(steps, Phone.steps(game));
	}

	/** The colour drawn at the centre of tile x, y. */
	static int colour(Object game, int x, int y) {
		// Tiles are drawn 14 pixels square from the board's origin in fields x and y, so the
		// centre of tile 2 lies 2*14+7 = 35 pixels from that origin.
		int[] rgb = new int[1];
		((Image) Phone.get(game, "img")).getRGB(rgb, 0, 1, (Integer) Phone.get(game, "x") + x * 14 + 7,
				(Integer) Phone.get(game, "y") + y * 14 + 7, 1, 1);
		// getRGB returns alpha in the top byte, which the mask drops.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void newGameStartsLevelOneWithItsBoardAndClock() throws Exception {
		Phone phone = new Phone();
		phone.menu();
		Object game = phone.play(0);
		assertEquals(1, Phone.get(game, "iLevel"));
		assertEquals(6, Phone.get(game, "iCols"));
		assertEquals(5, Phone.get(game, "iRows"));
		assertEquals(1, ((Object[]) Phone.get(game, "boxes")).length);
		assertAt(game, 1, 1, 0);
		int time = (Integer) Phone.get(game, "timeLeft");
		assertTrue(time > 50);
		// The clock must fall by at least two within three seconds of play.
		assertTrue(Phone.waitFor(3000, () -> (Integer) Phone.get(game, "timeLeft") < time - 1));
		assertTrue(Phone.waitFor(500, () -> colour(game, 1, 1) == BARKLEY && colour(game, 2, 2) == BOX_DARK));
	}

	@Test
	public void barkleyWalksPushesAndIsStoppedByWallsAndBoxes() throws Exception {
		Phone phone = new Phone();
		phone.unlock(3);
		phone.menu();
		// Entry 1 opens the level list, and entry 2 there is level 3, where the player starts at
		// 5,1 as the map above shows.
		Object game = phone.play(1, 2);
		phone.step(game, Phone.DOWN);
		assertAt(game, 5, 2, 1);
		phone.step(game, Phone.LEFT);		// a box behind the box
		assertAt(game, 5, 2, 1);
		phone.walk(game, "UU");			// a wall
		assertAt(game, 5, 1, 2);
		phone.walk(game, "LD");
		assertAt(game, 4, 2, 4);
		assertTrue(Phone.waitFor(500, () -> colour(game, 4, 3) == BOX_DARK && colour(game, 4, 2) == BARKLEY));
		phone.step(game, Phone.DOWN);		// onto the marker
		assertAt(game, 4, 3, 5);
		assertTrue(Phone.waitFor(500, () -> colour(game, 4, 4) == BOX_LIGHT && colour(game, 3, 2) == BOX_DARK));
		phone.step(game, Phone.DOWN);		// a wall behind the box
		assertAt(game, 4, 3, 5);
	}

	@Test
	public void fireStepsBackPushesAndOnlyTheEightLatestMoves() {
		Phone phone = new Phone();
		phone.menu();
		Object game = phone.play(0);
		// D then R pushes the box from 2,2 to 3,2; fire takes back the push, returning the player
		// to 1,2 and the box to 2,2, and removes one step.
		phone.walk(game, "DR");
		Object box = ((Object[]) Phone.get(game, "boxes"))[0];
		assertEquals(3, Phone.call(box, "getX"));
		phone.step(game, Phone.FIRE);
		assertAt(game, 1, 2, 1);
		assertEquals(2, Phone.call(box, "getX"));
		assertEquals(2, Phone.call(box, "getY"));
		// Nine more moves end at 1,1 with 10 steps; only the eight latest can be taken back, so
		// nine fires leave 2 steps at the tile reached by the first U, and the last fire does
		// nothing.
		phone.walk(game, "UDUDUDUDU");
		assertAt(game, 1, 1, 10);
		for (int i = 0; i < 9; i++) {
			phone.step(game, Phone.FIRE);
		}
		assertAt(game, 1, 1, 2);
	}

	@Test
	public void numberKeysMoveAndStepBackLikeArrowsAndFire() {
		Phone phone = new Phone();
		phone.menu();
		Object game = phone.play(0);
		// On the number keys, 8 moves down, 2 up, 6 right, 4 left and 5 steps back, as the checks
		// after each key show.
		phone.step(game, '8');
		assertAt(game, 1, 2, 1);
		phone.step(game, '2');
		assertAt(game, 1, 1, 2);
		phone.step(game, '6');
		assertAt(game, 2, 1, 3);
		phone.step(game, '4');
		assertAt(game, 1, 1, 4);
		phone.step(game, '5');
		assertAt(game, 2, 1, 3);
	}
}
