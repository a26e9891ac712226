/*
 * Stand-in for the framework's gamelib Platform: facts about the machine (OS, memory, a scratch folder, time)
 * and the system's quit request.
 */
package com.ralretia.gamelib;

import com.ralretia.application.GameApplication;

import java.awt.Desktop;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Locale;

public class Platform {
	private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

	public static boolean isLinux() {
		return OS.contains("linux");
	}

	public static boolean isMacOSX() {
		return OS.contains("mac");
	}

	public static boolean isWindows() {
		return OS.contains("windows");
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}

	/** the machine's physical memory in bytes (Long.MAX_VALUE when unknown) */
	public static long getPhysicalRAM() {
		java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if (os instanceof com.sun.management.OperatingSystemMXBean) {
			return ((com.sun.management.OperatingSystemMXBean)os).getTotalMemorySize();
		}
		return Long.MAX_VALUE;
	}

	/** a folder of the user's for the program's caches (created) */
	public static File getScratchDisk(String name) {
		String home = System.getProperty("user.home", ".");
		File dir;
		if (isWindows() && System.getenv("LOCALAPPDATA") != null) {
			dir = new File(System.getenv("LOCALAPPDATA"), name);
		} else if (isMacOSX()) {
			dir = new File(home, "Library/Caches/" + name);
		} else {
			String cache = System.getenv("XDG_CACHE_HOME");
			dir = new File(cache != null ? new File(cache) : new File(home, ".cache"), name);
		}
		dir.mkdirs();
		return dir;
	}

	/** the system's quit request (the macOS menu) goes to the application's handleQuit */
	public static void setQuitHandler(final GameApplication application) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
				Desktop.getDesktop().setQuitHandler((e, response) -> {
					application.handleQuit();
					response.cancelQuit();
				});
			}
		} catch (RuntimeException e) {
			// no desktop integration here
		}
	}
}
