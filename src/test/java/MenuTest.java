/*
 * Goes through the menu entries other than New game: the level list and how the unlocked level in
 * the record store limits it, the high score table with its defaults, the Instructions and About
 * forms with their back command, and the two ways to exit. A new Phone that keeps the record store
 * files acts as a restart of the phone.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 9, 10, 12 and 13: the menu's entries other than New game. */
public class MenuTest {

	@Test
	public void chooseLevelListsTheUnlockedLevelsKeptBetweenStarts() throws Exception {
		Phone phone = new Phone();
		phone.menu();
		// With nothing unlocked, the list offers only level 1.
		phone.choose(1);
		assertEquals(1, ((List) phone.current()).size());
		phone.unlock(3);
		// Starting again with the stored files keeps the unlock, so three levels are listed, entry
		// n-1 being level n.
		phone = new Phone(true);
		phone.menu();
		phone.choose(1);
		List levels = (List) phone.current();
		assertEquals(3, levels.size());
		assertEquals("Level 3", levels.getString(2));
		Object game = phone.play(2);
		assertEquals(3, Phone.get(game, "iLevel"));
		// clearing level 20 stores 21, yet only the 20 levels that exist are offered
		phone.unlock(21);
		phone = new Phone(true);
		phone.menu();
		phone.choose(1);
		assertEquals(20, ((List) phone.current()).size());
	}

	@Test
	public void highScoresShowTheDefaultTableAndAnyKeyReturns() {
		Phone phone = new Phone();
		List menu = phone.menu();
		phone.choose(2);
		Object table = phone.current();
		assertEquals("HighScore", table.getClass().getName());
		String[] names = (String[]) Phone.get(table, "names");
		int[] scores = (int[]) Phone.get(table, "scores");
		// The default table runs down from 15000 in steps of 2000, so row 6 holds 3000.
		String[] defaults = { "Robin", "Morgan", "Casey", "Jordan", "Taylor", "Quinn", "Avery" };
		assertArrayEquals(defaults, names);
		for (int i = 0; i < 7; i++) {
			assertEquals(15000 - 2000 * i, scores[i]);
		}
		Phone.call(table, "hideNotify");		// the phone may paint before showNotify loads the title
		// Painting into an off-screen 128 by 128 image checks that paint works before showNotify
		// has run.
		Phone.call(table, "paint", Image.createImage(128, 128).getGraphics());
		// Any key, here '1', leaves the table for the same menu object.
		phone.key('1');
		assertSame(menu, phone.current());
	}

	@Test
	public void instructionsAndAboutReturnWithBack() {
		Phone phone = new Phone();
		List menu = phone.menu();
		// Both forms use the back command held by the main object, so that one command is sent
		// each time.
		Command back = (Command) Phone.get(Phone.get(phone.midlet, "main"), "backCommand");
		phone.choose(3);
		Form form = (Form) phone.current();
		assertEquals("Instructions", form.getTitle());
		assertTrue(((StringItem) form.get(0)).getText().contains("key 5 to step back"));
		phone.command(back);
		assertSame(menu, phone.current());
		phone.choose(4);
		form = (Form) phone.current();
		assertEquals("About", form.getTitle());
		assertTrue(((StringItem) form.get(0)).getText().startsWith("Box it! v1.0.0\n"));
		phone.command(back);
		assertSame(menu, phone.current());
	}

	@Test
	public void exitEntryAndExitCommandCloseTheMidlet() {
		Phone phone = new Phone();
		phone.menu();
		phone.choose(5);
		// Once the MIDlet has been closed, it is no longer the emulator's current MIDlet.
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		phone = new Phone();
		phone.menu();
		// The exit command attached to the menu closes the MIDlet just as the Exit entry does.
		phone.command((Command) Phone.get(Phone.get(phone.midlet, "main"), "exitCommand"));
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
