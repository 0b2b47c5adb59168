import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Boots the real MIDlet once per test JVM in MicroEmulator's headless host and drives its canvas
 * with the key codes that the canvas reads.
 */
public final class MidletRunner {
	/**
	 * UP to FIRE are the MIDP keypad codes for 2, 8, 4, 6 and 5.
	 */
	public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private MidletRunner() {}

	/** Starts the MIDlet if needed and waits until the main menu takes keys; returns the canvas. */
	public static synchronized HeartsScreen boot() throws Exception {
		// Boots only once. Later tests get the same canvas, so each test leaves it on the main
		// menu.
		if (HeartsScreen.instance == null) {
			// Headless AWT, so no window is needed.
			System.setProperty("java.awt.headless", "true");
			Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Hearts"}));
			// A daemon thread, so the JVM can end when the tests finish.
			host.setDaemon(true);
			host.start();
			waitFor("splash", 30000, () -> HeartsScreen.instance != null && HeartsScreen.instance.screenState == 99);
			// A late splash timer can put the splash (112, then 99) back after the first key, so
			// FIRE goes to every splash that takes keys until the menu has held past one timer.
			long[] menuSince = {System.currentTimeMillis()};
			waitFor("the main menu to hold for 3 s", 40000, () -> {
				long now = System.currentTimeMillis();
				if (HeartsScreen.instance.screenState != 0) {
					menuSince[0] = now;
				}
				if (HeartsScreen.instance.screenState == 99 && !(Boolean) get(HeartsScreen.instance, "keysBlocked")) {
					key(FIRE);
				}
				// The menu must hold for 3000 ms before boot returns.
				return now - menuSince[0] >= 3000;
			});
		}
		return HeartsScreen.instance;
	}

	public static void key(int code) {
		// Calls the handler directly on the calling thread, so the state it sets can be asserted
		// right after.
		HeartsScreen.instance.KEYPRESSED(code);
	}

	public static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Polls every 20 ms until the condition holds or the deadline passes.
			Thread.sleep(20);
		}
	}

	/** Sets a field of the object, private ones included. */
	public static void set(Object target, String name, Object value) {
		try {
			// Looks only at the object's own class, not its superclasses.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a field of the object, private ones included. */
	public static Object get(Object target, String name) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
