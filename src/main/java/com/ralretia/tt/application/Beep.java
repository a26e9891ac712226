package com.ralretia.tt.application;

public abstract class Beep {

	/**
	 * This stays null until a subclass assigns it.
	 */
	protected static Beep instance;
	
	public static Beep getInstance()
	{
		return instance;
	}
	
	/**
	 * Plays a system-dependent sound.
	 * Implement that method.
	 */
	public abstract void beep();
}
