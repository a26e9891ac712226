/*
 * Starts the application as an installed copy of version 1.0 in a separate JVM and waits for it to
 * find version 2.0. In a temporary folder it writes an install4j parameter file, an update
 * descriptor and a copy of config.properties whose url.updatesxml points at that descriptor. The
 * child runs from the app folder with temporary preference roots, while a reader thread scans its
 * merged output for the new-version line. However the wait ends, the child is killed and the
 * reader given time to stop.
 */
package com.ralretia.tt.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Starts the application as an installed copy of version 1.0 (install4j's runtime beside its i4jparams.conf),
 * with settings whose update descriptor lists version 2.0: the start goes to the new version's screen.
 */
public class NewVersionTest {

	@Test
	public void aNewerVersionInTheUpdateDescriptorIsShownAtStart() throws Exception {
		// Without an X display the test is skipped rather than failed.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display: run under Xvfb");
		Path dir = Files.createTempDirectory("tt-update");
		Path i4j = Files.createDirectories(dir.resolve("i4j"));
		Files.writeString(i4j.resolve("i4jparams.conf"), "<config install4jVersion=\"11.0.5\"><general applicationName=\"Ticket to Ride\""
				+ " applicationVersion=\"1.0\" mediaSetId=\"59\" applicationId=\"7771-2261-3331-9011\"/></config>");
		Files.writeString(dir.resolve("updates.xml"), "<updateDescriptor baseUrl=\"\"><entry targetMediaFileId=\"59\" updatableVersionMin=\"\""
				+ " updatableVersionMax=\"\" fileName=\"tt_2_0.sh\" newVersion=\"2.0\" newMediaFileId=\"59\" fileSize=\"1000\" bundledJre=\"\""
				+ " archive=\"false\" singleBundle=\"false\"/></updateDescriptor>");
		Files.writeString(dir.resolve("config.properties"), Files.readString(Path.of("app/config.properties")) + "\nurl.updatesxml = "
				+ dir.resolve("updates.xml").toUri() + "\n");
		Files.createDirectories(dir.resolve("system/.systemPrefs"));
		List<String> classpath = new ArrayList<String>();
		// surefire.test.class.path is used when set, otherwise the JVM's own class path.
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			// A matching jar is copied into the i4j folder as i4jruntime.jar, beside
			// i4jparams.conf, and the copy takes its place on the class path.
			if (entry.contains("install4j-runtime")) {
				entry = Files.copy(Path.of(entry), i4j.resolve("i4jruntime.jar")).toString();
			}
			classpath.add(entry);
		}
		// Standard error is merged into standard output, so the reader sees both streams on one
		// pipe.
		Process app = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dconfig=" + dir.resolve("config.properties"),
				"-Djava.util.prefs.userRoot=" + dir.resolve("prefs"), "-Djava.util.prefs.systemRoot=" + dir.resolve("system"), "-cp",
				String.join(File.pathSeparator, classpath), TTApplication.class.getName(), "-fs", "off")
				.directory(new File("app")).redirectErrorStream(true).start();
		CountDownLatch shown = new CountDownLatch(1);
		// Reading until end of stream also drains the pipe, so the child doesn't block on a full
		// output buffer.
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(app.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;) {
					if (line.contains("found a new version: 2.0")) {
						shown.countDown();
					}
				}
			} catch (Exception e) {
				// the application ended
			}
		});
		reader.start();
		try {
			// The child has up to 60 seconds to print the line.
			assertTrue(shown.await(60, TimeUnit.SECONDS), "the new version's screen shows");
		} finally {
			// The child is killed even when the assertion fails; the reader then sees end of
			// stream and gets 5 seconds to finish.
			app.destroyForcibly();
			reader.join(5000);
		}
	}
}
