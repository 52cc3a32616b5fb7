/*
 * Opens the pause list during play with the star key and checks the back command and each entry.
 * The clock holds while paused and runs again after back; restart costs 200 points but never goes
 * below zero and replays the level from its intro at the start tile; exit level ends the game
 * without the time-up flag; exit game closes the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7: the pause list and its entries. */
public class PauseTest {

	static List pause(Phone phone, Object game) {
		// The helper waits for state 4, which play reaches after the intro, before pressing star.
		assertTrue(Phone.waitFor(2000, () -> Phone.state(game) == 4));
		phone.key(Phone.STAR);
		List pause = (List) phone.current();
		assertEquals("Game paused", pause.getTitle());
		return pause;
	}

	@Test
	public void starPausesTheClockAndBackResumes() throws Exception {
		Phone phone = new Phone();
		phone.menu();
		Object game = phone.play(0);
		List pause = pause(phone, game);
		assertEquals(3, pause.size());
		int time = (Integer) Phone.get(game, "timeLeft");
		// timeLeft must stay the same over two paused seconds, and it must drop within a similar
		// time after back.
		Thread.sleep(2100);
		assertEquals(time, Phone.get(game, "timeLeft"));
		phone.command((Command) Phone.get(pause, "backCommand"));
		assertSame(game, phone.current());
		assertTrue(Phone.waitFor(2100, () -> (Integer) Phone.get(game, "timeLeft") < time));
	}

	@Test
	public void restartCosts200NeverBelowZeroAndReplaysTheLevelFromItsIntro() {
		Phone phone = new Phone();
		phone.menu();
		Object game = phone.play(0);
		// One move first, so that the restart is seen to put the player back at 1,1 with no steps.
		phone.walk(game, "D");
		Phone.set(game, "score", 1000);
		pause(phone, game);
		phone.choose(0);
		assertSame(game, phone.current());
		assertEquals(3, Phone.state(game));
		assertEquals(800, Phone.get(game, "score"));
		PlayTest.assertAt(game, 1, 1, 0);
		assertTrue(Phone.waitFor(1000, () -> (Boolean) Phone.get(game, "gameRunning")));
		phone.release(Phone.FIRE);
		// 150 less 200 would be below zero, so the restart leaves the score at 0.
		Phone.set(game, "score", 150);
		pause(phone, game);
		phone.choose(0);
		assertEquals(0, Phone.get(game, "score"));
	}

	@Test
	public void exitLevelEndsTheGameWithoutTimeUp() {
		Phone phone = new Phone();
		phone.menu();
		Object game = phone.play(0);
		pause(phone, game);
		phone.choose(1);
		assertSame(game, phone.current());
		assertEquals(6, Phone.state(game));
		assertEquals(false, Phone.get(game, "timeUp"));
		phone.release(Phone.FIRE);
		assertTrue(Phone.waitFor(2000, () -> phone.current() instanceof List));
		assertEquals("Menu", ((List) phone.current()).getTitle());
	}

	@Test
	public void exitGameClosesTheMidlet() {
		Phone phone = new Phone();
		phone.menu();
		Object game = phone.play(0);
		pause(phone, game);
		phone.choose(2);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
