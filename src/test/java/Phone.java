import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Config;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts the real Boxit in MicroEmulator without a window (see HOST.md) and plays it
 * by the keys and commands the phone sends. The game's own classes live in the emulator's class
 * loader, so their fields are read by reflection.
 */
class Phone implements EmulatorContext, DisplayComponent {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = '*';

	private final InputMethod inputMethod = new J2SEInputMethod();
	private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
	private final FontManager fontManager = new J2SEFontManager();
	final MIDlet midlet;
	private static Phone last;

	/**
	 * Starts Boxit with its descriptor. The record stores are files, as on the phone: the memory
	 * ones are emptied at startApp, after the MIDlet's constructor has filled them.
	 */
	Phone(boolean keepRecordStores) {
		Object lastGame = last == null ? null : get(get(last.midlet, "main"), "game");
		if (lastGame != null) call(lastGame, "stop");		// the last test's game thread ends
		last = this;
		if (!keepRecordStores) delete(Config.getConfigPath());
		Common common = new Common(this);
		List params = new ArrayList(Arrays.asList("--device", "org/microemu/device/default/device.xml",
				"--rms", "file", "Boxit", "--propertiesjad", System.getProperty("boxit.jad")));
		Common.initParams(params);
		common.initDevice(params, null);
		common.initMIDlet(params, true);
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	Phone() {
		this(false);
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
		file.delete();
	}

	public DisplayComponent getDisplayComponent() { return this; }
	public InputMethod getDeviceInputMethod() { return inputMethod; }
	public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
	public FontManager getDeviceFontManager() { return fontManager; }
	public void addDisplayRepaintListener(DisplayRepaintListener l) { }
	public void removeDisplayRepaintListener(DisplayRepaintListener l) { }
	public MutableImage getDisplayImage() { return null; }
	public void repaintRequest(int x, int y, int width, int height) { }

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	void press(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	void release(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
	}

	/** A key pressed and released; the skin's * button releases with its keyboard code. */
	void key(int keyCode) {
		press(keyCode);
		release(keyCode == STAR ? java.awt.event.KeyEvent.VK_MULTIPLY : keyCode);
	}

	void command(Command command) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command);
	}

	/** The menu, reached from the logo and the splash by a key each. */
	javax.microedition.lcdui.List menu() {
		key(FIRE);
		key(FIRE);
		return (javax.microedition.lcdui.List) current();
	}

	/** Chooses entry index of the list shown. */
	void choose(int index) {
		((javax.microedition.lcdui.List) current()).setSelectedIndex(index, true);
		command(javax.microedition.lcdui.List.SELECT_COMMAND);
	}

	/** Raises the unlocked level in "levels", as clearing a level does, and lists it again. */
	void unlock(int level) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("levels", true);
		rs.setRecord(1, new byte[] { (byte) level }, 0, 1);
		rs.closeRecordStore();
		call(get(midlet, "main"), "loadLevels");
	}

	/** Chooses the entries given in turn (0 is New game; 1, n-1 is level n) and waits for play. */
	Object play(int... entries) {
		for (int entry : entries) choose(entry);
		Object game = current();
		assertTrue(waitFor(5000, () -> state(game) == 3 && (Boolean) get(game, "gameRunning")));
		release(FIRE);		// shortens the level's intro
		assertTrue(waitFor(2000, () -> state(game) == 4));
		return game;
	}

	static int state(Object game) {
		return (Integer) get(game, "GAME_STATE");
	}

	static Object player(Object game) {
		return get(game, "player");
	}

	static int steps(Object game) {
		return (Integer) call(player(game), "getSteps");
	}

	static int[] position(Object game) {
		Object player = player(game);
		return new int[] { (Integer) call(player, "getPosX"), (Integer) call(player, "getPosY") };
	}

	/** One move: the key is held until the move starts (or shortly, when nothing moves). */
	void step(Object game, int keyCode) {
		int before = steps(game);
		press(keyCode);
		waitFor(500, () -> steps(game) != before);
		release(keyCode);
		assertTrue(waitFor(1000, () -> !(Boolean) call(player(game), "getAction")));
	}

	/** Plays moves given as U, D, L, R. */
	void walk(Object game, String moves) {
		for (char c : moves.toCharArray()) {
			step(game, c == 'U' ? UP : c == 'D' ? DOWN : c == 'L' ? LEFT : RIGHT);
		}
	}

	static Object get(Object object, String name) {
		try {
			for (Class c = object.getClass(); ; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(object);
				} catch (NoSuchFieldException e) {
					if (c.getSuperclass() == null) throw e;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object object, String name, Object value) {
		try {
			Field f = object.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(object, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object call(Object object, String name, Object... args) {
		try {
			for (Method m : object.getClass().getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(object, args);
				}
			}
			throw new NoSuchMethodException(name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	interface Condition {
		boolean holds();
	}

	static boolean waitFor(long ms, Condition condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}
}
