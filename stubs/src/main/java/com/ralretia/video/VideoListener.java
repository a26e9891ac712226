/*
 * Stand-in for the framework's video VideoListener: told of a video's state changes.
 */
package com.ralretia.video;

public interface VideoListener {
	void stateChanged(VideoEvent event);
}
