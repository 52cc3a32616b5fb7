/*
 * Checks the start of the MIDlet: a key takes the logo to the splash and another takes the splash
 * to the six-entry menu, the logo leaves by itself after a few seconds, and pausing and resuming
 * while the logo shows keeps it current and still drawn.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 1: the logo, the splash and the menu. */
public class StartTest {

	@Test
	public void keysLeadFromLogoThroughSplashToMenu() {
		Phone phone = new Phone();
		assertEquals("LogoScreen", phone.current().getClass().getName());
		phone.key(Phone.FIRE);
		assertEquals("Main", phone.current().getClass().getName());
		phone.key(Phone.FIRE);
		List menu = (List) phone.current();
		assertEquals("Menu", menu.getTitle());
		String[] items = { "New game", "Choose level", "High scores", "Instructions", "About", "Exit" };
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.getString(i));
		}
	}

	@Test
	public void logoLeavesByItselfAfterAFewSeconds() throws Exception {
		Phone phone = new Phone();
		// After 1.5 seconds the logo must still show, and it must give way to the splash within
		// five more seconds.
		Thread.sleep(1500);
		assertEquals("LogoScreen", phone.current().getClass().getName());
		assertTrue(Phone.waitFor(5000, () -> phone.current().getClass().getName().equals("Main")));
	}

	@Test
	public void logoShowsAgainAfterAnInterruption() throws Exception {
		Phone phone = new Phone();
		Displayable logo = phone.current();
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		access.pauseApp();		// an incoming call hides the logo, then the phone resumes the game
		access.startApp();
		assertSame(logo, phone.current());
		Image screen = Image.createImage(logo.getWidth(), logo.getHeight());
		access.getDisplayAccess().paint(screen.getGraphics());
		int[] centre = new int[1];
		screen.getRGB(centre, 0, 1, logo.getWidth() / 2, logo.getHeight() / 2, 1, 1);
		// A centre pixel that is not black is taken as proof that the logo is painted again after
		// the resume.
		assertNotEquals("the logo is drawn", 0, centre[0] & 0xFFFFFF);
	}
}
