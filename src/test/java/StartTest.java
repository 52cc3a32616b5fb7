import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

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
		Thread.sleep(1500);
		assertEquals("LogoScreen", phone.current().getClass().getName());
		assertTrue(Phone.waitFor(5000, () -> phone.current().getClass().getName().equals("Main")));
	}
}
