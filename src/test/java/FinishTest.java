/*
 * Plays level 20's solution from the level list and follows the game from the clear through the
 * added score and three bonus pages to the name entry box.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Job 8: clearing level 20 finishes the game. */
public class FinishTest {
	static final String LEVEL20 = "UULULUURRLLDDLLURDRDDLURRRRRUULLULLDDULLDRDRRRLLLUURDLDRDRRURURUULDD";

	@Test
	public void clearingTheLastLevelAdds20000ShowsTheEndPagesThenTheNameEntry() throws Exception {
		Phone phone = new Phone();
		phone.unlock(20);
		phone.menu();
		// Entry 1 opens the level list, and entry 19 there is level 20.
		Object game = phone.play(1, 19);
		phone.walk(game, LEVEL20);
		assertTrue(Phone.waitFor(1000, () -> Phone.state(game) == 5));
		int score = (Integer) Phone.get(game, "score");
		// The score is read in state 5, before the 20000 is added on the way to state 7.
		assertTrue(Phone.waitFor(6000, () -> Phone.state(game) == 7));
		assertEquals(score + 20000, Phone.get(game, "score"));
		for (int page = 1; page <= 3; page++) {
			final int bonus = page;
			assertTrue(Phone.waitFor(6000, () -> (Integer) Phone.get(game, "bonus") == bonus));
		}
		assertTrue(Phone.waitFor(6000, () -> phone.current() instanceof TextBox));
	}
}
