/*
 * Runs the application in a second JVM from the app folder with "-fs on", and echoes its merged
 * output on a reader thread until a line containing "view: Main Menu" opens a latch. It then
 * drives the real mouse with java.awt.Robot: a screenshot, a click on the menu's Quit point,
 * another screenshot, and a click on the dialog's Yes point. The process must exit with 0 within
 * 30 seconds. Points are given on the 2560x1440 canvas and mapped to the screen by onScreen. The
 * finally block kills the process and joins the reader, so a failing assertion leaves no
 * application running.
 */
package com.ralretia.tt.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Starts the application as its README says (its main, from its working folder, full screen), waits for the
 * main menu, then quits through the menu's Quit button and the confirmation's Yes.
 */
public class TTApplicationStartTest {

	/** a point of the 2560x1440 canvas on the full-screen window */
	private static int[] onScreen(double x, double y) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The smaller ratio makes the whole canvas fit, and no offset is added, so the canvas is
		// taken to start at the screen's top-left corner; on 1920x1080 both ratios are 0.75 and
		// (220, 115) becomes (165, 86), the cast truncating 86.25.
		double scale = Math.min(screen.width / 2560.0, screen.height / 1440.0);
		return new int[] { (int)(x * scale), (int)(y * scale) };
	}

	private static void click(Robot robot, int[] p) throws InterruptedException {
		// The pauses make the move, the press and the release reach the window as separate events.
		robot.mouseMove(p[0], p[1]);
		Thread.sleep(200);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(100);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	@Test
	public void startsShowsTheMenuAndQuits() throws Exception {
		// An assumption, so a machine with no display skips the test instead of failing it.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display: run under Xvfb");
		// Prefers the classpath that Maven Surefire sets for the tests, falling back to this JVM's
		// own.
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// A fresh preferences root keeps the started application from reading or writing the
		// user's saved preferences.
		File prefs = Files.createTempDirectory("tt-prefs").toFile();
		Process app = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.util.prefs.userRoot=" + prefs,
				"-cp", classpath, TTApplication.class.getName(), "-fs", "on")
				.directory(new File("app")).redirectErrorStream(true).start();
		CountDownLatch menu = new CountDownLatch(1);
		// The reader ends when the stream closes, which happens when the application exits or is
		// destroyed; the exception that closing can raise is swallowed.
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(app.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;) {
					System.out.println("app: " + line);
					if (line.contains("view: Main Menu")) {
						menu.countDown();
					}
				}
			} catch (Exception e) {
				// the application ended
			}
		});
		reader.start();
		try {
			assertTrue(menu.await(60, TimeUnit.SECONDS), "the main menu shows");
			Thread.sleep(2000);
			Robot robot = new Robot();
			new File("target").mkdirs();
			// The screenshots go to target, for inspection after a run.
			ImageIO.write(robot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())), "png", new File("target/main-menu.png"));
			click(robot, onScreen(220, 115));
			Thread.sleep(2000);
			ImageIO.write(robot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())), "png", new File("target/quit-dialog.png"));
			// The Yes point is the canvas centre (1280, 720) plus (370, 195); on 1920x1080 that is
			// (1237, 686).
			click(robot, onScreen(1280 + 370, 720 + 195));
			assertTrue(app.waitFor(30, TimeUnit.SECONDS), "the application ends");
			assertEquals(0, app.exitValue());
		} finally {
			// Forcing the process down here kills it when an assertion failed before it quit.
			app.destroyForcibly();
			reader.join(5000);
		}
	}
}
