/*
 * Ends a game by running out its clock and checks where the score leads: a low one goes back to
 * the menu, and a high one goes through the name box into the stored table, which a restart reads
 * back. The table's score check is also called directly to pin its boundary and its handling of an
 * empty name.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Jobs 6 and 11, and the high score rules they rest on. */
public class GameOverTest {

	/** Plays a new game with the score given until its time runs out. */
	static Object timeUp(Phone phone, int score) {
		phone.menu();
		Object game = phone.play(0);
		Phone.set(game, "score", score);
		// One unit left lets the clock run out well within the two second wait below.
		Phone.set(game, "timeLeft", 1);
		assertTrue(Phone.waitFor(2000, () -> Phone.state(game) == 6));
		assertEquals(true, Phone.get(game, "timeUp"));
		phone.release(Phone.FIRE);		// shortens the game over screen
		return game;
	}

	@Test
	public void timeUpEndsTheGameAndALowScoreReturnsToTheMenu() {
		Phone phone = new Phone();
		timeUp(phone, 0);
		assertTrue(Phone.waitFor(2000, () -> phone.current() instanceof List));
		assertEquals("Menu", ((List) phone.current()).getTitle());
	}

	@Test
	public void aHighScoreIsNamedStoredAtItsRowAndKeptBetweenStarts() {
		Phone phone = new Phone();
		timeUp(phone, 14000);
		assertTrue(Phone.waitFor(2000, () -> phone.current() instanceof TextBox));
		TextBox box = (TextBox) phone.current();
		assertEquals("Enter name", box.getTitle());
		assertEquals(10, box.getMaxSize());
		box.setString("Ann");
		Object table = Phone.get(Phone.get(phone.midlet, "main"), "highScores");
		phone.command((Command) Phone.get(table, "okCommand"));
		assertSame(table, phone.current());
		// 14000 falls between the default 15000 and 13000, so it takes the second row and the
		// lowest default, 3000, drops off the end.
		String[] names = { "Robin", "Ann", "Morgan", "Casey", "Jordan", "Taylor", "Quinn" };
		int[] scores = { 15000, 14000, 13000, 11000, 9000, 7000, 5000 };
		// A second Phone that keeps the record store files starts the MIDlet again, so this table
		// is read back from storage.
		table = Phone.get(Phone.get(new Phone(true).midlet, "main"), "highScores");
		assertArrayEquals(names, (String[]) Phone.get(table, "names"));
		assertArrayEquals(scores, (int[]) Phone.get(table, "scores"));
	}

	@Test
	public void onlyAHigherScoreQualifiesAndAnEmptyNameIsASpace() {
		Phone phone = new Phone();
		Object table = Phone.get(Phone.get(phone.midlet, "main"), "highScores");
		// The lowest default is 3000: an equal score does not qualify, and one point more takes
		// the last row, index 6.
		assertEquals(false, Phone.call(table, "checkScore", 3000));
		assertEquals(true, Phone.call(table, "checkScore", 3001));
		assertEquals(6, Phone.get(table, "row"));
		// 15000 equals the top score, so it goes below it, at row 1.
		assertEquals(true, Phone.call(table, "checkScore", 15000));
		assertEquals(1, Phone.get(table, "row"));
		// moveScores shifts the rows from the chosen one down, as the names checked below show;
		// the ok command then stores the name in the freed row.
		Phone.call(table, "moveScores");
		TextBox box = (TextBox) Phone.get(table, "txtField");
		box.setString("");
		Display.getDisplay(phone.midlet).setCurrent(box);
		phone.command((Command) Phone.get(table, "okCommand"));
		String[] names = (String[]) Phone.get(table, "names");
		assertEquals(" ", names[1]);
		assertEquals("Morgan", names[2]);
		assertEquals("Quinn", names[6]);
		assertEquals(15000, ((int[]) Phone.get(table, "scores"))[1]);
	}
}
