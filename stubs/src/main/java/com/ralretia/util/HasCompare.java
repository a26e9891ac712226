/*
 * Stand-in for the framework's util HasCompare: an object that orders itself against another of its kind,
 * for the framework's sorted collections (the pre-generics Comparable).
 */
package com.ralretia.util;

public interface HasCompare {

	/** negative, zero or positive as this object comes before, with or after the other */
	int compareTo(Object o);
}
