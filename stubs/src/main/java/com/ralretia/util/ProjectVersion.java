/*
 * Stand-in for the framework's ProjectVersion: the program's version, short and full (with its build).
 */
package com.ralretia.util;

public interface ProjectVersion {
	/** e.g. "1.0-SNAPSHOT" */
	String getVersion();

	/** the version with its build, e.g. "1.0-SNAPSHOT build 20240101-1200" */
	String getFullVersion();
}
