/*
 * Stand-in for the framework's video VideoEvent: a change of a video's state (4 = buffering, 5 = finished,
 * others = playing).
 */
package com.ralretia.video;

public class VideoEvent {
	public static final int PLAYING = 1;
	public static final int PAUSED = 2;
	public static final int BUFFERING = 4;
	public static final int FINISHED = 5;

	private final Object fSource;
	private final int fType;

	public VideoEvent(Object source, int type) {
		fSource = source;
		fType = type;
	}

	public Object getSource() {
		return fSource;
	}

	public int getType() {
		return fType;
	}
}
