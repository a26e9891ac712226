/*
 * Stand-in for the framework's application AppCoreView: the base of the application's out-of-game views, laid
 * out over the whole window.
 */
package com.ralretia.application;

import com.ralretia.views.AbstractView;
import com.ralretia.views.ViewConfig;

public class AppCoreView extends AbstractView {

	public AppCoreView(ViewConfig config) {
		super(config);
	}
}
