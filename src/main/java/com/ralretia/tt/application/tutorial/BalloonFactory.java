/*
 * Builds a tutorial balloon from a message. setup removes any earlier controls and sizes a
 * background panel from the measured text. It adds the panel, an HTML text control and any
 * subclass extras to the view, lets the subclass place the panel, fades every control in and shows
 * the "tuto" group. dismiss stops the fades, hides the group and removes the controls. The base
 * position and optionalControls place nothing and add nothing.
 */
package com.ralretia.tt.application.tutorial;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ControlUI;
import com.ralretia.ui.controls.HTMLControl;
import com.ralretia.ui.controls.PanelControl;
import com.ralretia.ui.controls.SolidRectangleControlUI;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates tutorial balloons.
 * 
 */
public class BalloonFactory
{
	private static final Logger log = LoggerFactory.getLogger(BalloonFactory.class);
	
	protected final View view;
	protected final String msg;
	/**
	 * Holds the controls currently added to the view; it is cleared after removal so a later setup
	 * or dismiss does not remove them again.
	 */
	private final List<Control> controls = Lists.newArrayList();
	/**
	 * Identity-based, so each Animator instance is tracked separately whatever its equals does.
	 */
	protected Set<Animator> animations = Sets.newIdentityHashSet();


	protected BalloonFactory(View v, String msg)
	{
		this.view = v;
		this.msg = msg;
	}
	
	public void display(View v, GraphicContext g)
	{
		
	}

	public synchronized void setup()
	{
		// Clearing first lets setup run again without leaving the previous balloon's controls in
		// the view.
		removeControls();
		final PanelControl back = new PanelControl(view, "tuto-back", view.getProperties(), view.getStrings());
		final HTMLControl h = new HTMLControl(view, "tuto-text", view.getProperties(), view.getStrings()); 
		Dimension s = computeTextDimension(msg, view.getFontMetrics(h.getTextStyle().getFont()));
		// Adds 71 of padding on each axis, so text measured at 300 by 60 gives a 371 by 131 panel.
		s = new Dimension(s.getWidth() + 40 + 31, s.getHeight() + 40 + 31);
		back.setPreferredDimensions(s);
		ControlUI cui = new SolidRectangleControlUI();
		cui.install(view, view.getProperties(), back);
		back.setControlUI(cui);
		// The text is shown as HTML, so newlines become line breaks; measurement above used the
		// raw "\n" splits.
		h.setText(msg.replace("\n", "<br>"));
		// Insets the text 50 from the panel's left, 20 from its right and 30 from its top and
		// bottom, by naming the panel "tuto-back".
		h.setConstraintsFromSpecs(ImmutableMap.of(AttributeType.left, "left, 50, tuto-back", AttributeType.right, "right, -20, tuto-back", AttributeType.top, "top, 30, tuto-back", AttributeType.bottom, "bottom, -30, tuto-back"));
		controls.add(back);
		controls.add(h);
		controls.addAll(optionalControls());
		// Only the panel is positioned; the text follows it through its constraints.
		position(back, s);
		for(Control c: controls)
		{
			log.debug(">>> adding " + c);
			view.addControl(c);
		}
		
		view.invalidateLayout();
		startAnimation();
		view.setGroupVisible("tuto", true);
	}

	protected void startAnimation()
	{
		for(Control c: controls)
		{
			// Alpha starts at 0 so each control becomes visible only through its 250 ms fade.
			c.setAlpha(0);
			Animator anim = ControlAnimations.fadeIn(c, 250, TimeUnit.MILLISECONDS);
			animations.add(anim);
			anim.start();
		}
	}

	protected Collection<Control> optionalControls()
	{
		return Collections.emptyList();
	}

	public void dismiss()
	{
		// Running fades are stopped before the set is cleared so none keeps changing a removed
		// control.
		for(Animator a: animations) a.stop();
		animations.clear();
		view.setGroupVisible("tuto", false);
		removeControls();
		view.invalidateLayout();
	}

	protected void position(Control base, Dimension size)
	{
		
	}

	private void removeControls()
	{
		for(Control c: controls)
		{
			log.debug(">>> removing " + c);
			view.removeControl(c);
		}
		controls.clear();
	}

	private Dimension computeTextDimension(String text, FontMetrics fm)
	{
		// Height starts at one line. For a single line "ab" of width w with line height h, the
		// result is (w+40, 2h).
		Dimension size = new Dimension(0, fm.getHeight());
		/* cut at new lines */
		Iterable<String> lines = Splitter.on("\n").split(text);
		for(String l: lines)
		{
			Dimension s = new Dimension();
			if (l.length() == 0)
				s.setSize(0, fm.getHeight());
			else
			{
				// Each line wraps at width 900. Each wrapped piece adds one line height, and its
				// width plus 40 competes for the widest. An empty line counts one line height.
				DOWList wordwrap = GraphicUtilities.wordwrap(l, 900, fm);
				DOWIterator e = wordwrap.iterator();
				while(e.hasNext())
				{
					String sub = (String)e.next();
					int len = fm.stringWidth(sub) + 40;
					s.setSize(len > s.getWidth() ? len : s.getWidth(), fm.getHeight() + s.getHeight());
				}
			}
			if (s.getWidth() > size.getWidth())
				size.setSize(s.getWidth(), size.getHeight());
			size.setSize(size.getWidth(), size.getHeight() + s.getHeight());
		}
		return size;
	}

}
