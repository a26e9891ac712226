/*
 * Stand-in for the framework's JDKProjectVersion: the version as the JDK knows it, from the package's
 * Implementation-Version (a jar manifest), else "dev"; the build is the date of the code's jar or folder.
 */
package com.ralretia.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JDKProjectVersion implements ProjectVersion {
	private final String fVersion;
	private final String fBuild;

	private JDKProjectVersion(String version, String build) {
		fVersion = version;
		fBuild = build;
	}

	public static ProjectVersion newVersion(Class<?> clazz) {
		Package p = clazz.getPackage();
		String version = p != null ? p.getImplementationVersion() : null;
		if (version == null) {
			version = "dev";
		}
		String build = null;
		try {
			File code = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (code.exists()) {
				build = new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date(code.lastModified()));
			}
		} catch (Exception e) {
			Log.logDebug(e);
		}
		return new JDKProjectVersion(version, build);
	}

	public String getVersion() {
		return fVersion;
	}

	public String getFullVersion() {
		return fBuild == null ? fVersion : fVersion + " build " + fBuild;
	}

	@Override
	public String toString() {
		return getFullVersion();
	}
}
