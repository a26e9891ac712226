/*
 * Preferences subclass stored through JavaPreferences for a given class. It also offers one lazily
 * created, process-wide ApplicationPreferencesDelegate that wraps the shared instance from
 * getInstance.
 */
package com.ralretia.tt.application;

import com.ralretia.application.ApplicationPreferences;
import com.ralretia.application.ApplicationPreferencesDelegate;
import com.ralretia.application.JavaPreferences;

public class TTApplicationPreferences extends TTAppPreferences {
	
	public TTApplicationPreferences(Class<?> classType) {
		super(new JavaPreferences(classType));
	}

	private static ApplicationPreferences desktopDelegate;
	
	private static ApplicationPreferences getDesktopDelegate() {
		// Created on the first request and reused afterwards, so it wraps whatever getInstance
		// returned at that moment.
		if (desktopDelegate == null) {
			desktopDelegate = new ApplicationPreferencesDelegate(getInstance());
		}
		return desktopDelegate;
	}

	public static ApplicationPreferences getDesktopPreferences() {
		return getDesktopDelegate();
	}
	
}
