/*
 * Builds, shows and removes a tutorial balloon: a solid-rectangle panel sized to the message, with
 * an HTML text control inside it, plus any extra controls a subclass supplies. setup measures the
 * text, creates the controls, lets the subclass place the panel through position, adds everything
 * to the view and fades it in. dismiss stops the fades, hides the tuto group and removes the
 * controls. The controls list and the animations set are the state these calls share.
 */
package com.ralretia.tt.application.tutorial;

import com.ralretia.applet.Control;
import com.ralretia.applet.ControlUI;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.HTMLControl;
import com.ralretia.applet.PanelControl;
import com.ralretia.applet.SolidRectangleControlUI;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.jdesktop.core.animation.timing.Animator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BalloonFactory {

	private static final Logger log = LoggerFactory.getLogger(BalloonFactory.class);
	
	protected final View	view;
	protected final String	msg;
	private final List<Control> controls = Lists.newArrayList();
	/**
	 * Identity set, so each fade Animator is tracked by reference; dismiss stops every one and
	 * then clears the set.
	 */
	protected Set<Animator> animations = Sets.newIdentityHashSet();
		
	protected BalloonFactory(View v, String msg) {
		view = v;
		this.msg = msg;
	}

	public void display(View v, GraphicContext g) {
	}

	
	
	public synchronized void setup() {
		
		
		// Removing the previous balloon's controls first keeps a repeated setup from adding them
		// twice.
		removeControls();
		
        PanelControl back = new PanelControl(view, "tuto-back", view.getProperties(), view.getStrings());
        
        HTMLControl h = new HTMLControl(view, "tuto-text", view.getProperties(), view.getStrings());
        Dimension s = computeTextDimension(msg, Toolkit.getDefaultToolkit().getFontMetrics(h.getTextStyle().getFont()));
        // Panel size is the text size plus 71 on each axis, e.g. text 300 by 60 gives 371 by 131.
        // The text constraints below inset the text 50 and 20 horizontally and 30 and 30
        // vertically inside it.
        s = new Dimension((int) s.getWidth() + 40 + 31, (int) s.getHeight() + 40 + 31);
        back.setPreferredDimensions(s);
        
        ControlUI cui = new SolidRectangleControlUI();
        cui.install(view, view.getProperties(), back);
        back.setControlUI(cui);
        
        h.setText(msg.replace("\n", "<br>"));
        
        h.setConstraints(ImmutableMap.of(
        		"left", "left, 50, tuto-back",
        		"right", "right, -20, tuto-back",
        		"top", "top, 30, tuto-back",
        		"bottom", "bottom, -30, tuto-back"));
        
        controls.add(back);
        controls.add(h);
        
        // Subclass controls are collected before position runs, because a subclass's position may
        // constrain controls it created in optionalControls.
        controls.addAll(optionalControls());
        
        position(back,s);
        
        for (Control c: controls)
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
        for (Control c: controls)
        {
        	// Alpha starts at 0 so each 250 ms fade-in begins fully transparent.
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
		for (Animator a: animations)
		{
			a.stop();
		}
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
		for (Control c: controls)
		{
			log.debug(">>> removing " + c);
			
			view.removeControl(c);
		}
		controls.clear();
	}
	
    /**
     * Height starts at one line and grows by one font line for each empty line and for each
     * wrapped piece of the other lines, wrapped at 900. Width is the widest piece plus 40. E.g.
     * with line height 15, "Hi", an empty line and "There", each wrapping to one piece, give
     * 15+15+15+15 = 60.
     */
    private Dimension computeTextDimension(String text, FontMetrics fm) {
    	Dimension size = new Dimension(0, fm.getHeight());
    	
    	Iterable<String> lines = Splitter.on("\n").split(text);
    	for (String l: lines)
    	{
    		Dimension s = new Dimension();
        	if (l.length() == 0) {
        		s.setSize(0, fm.getHeight());
        	} else {
        		
        		DOWList wordwrap = GraphicUtilities.wordwrap(l, 900, fm);
	    		for (DOWIterator e = wordwrap.iterator(); e.hasNext(); ) {
	    			String sub = (String) e.next();
	    			int len = SwingUtilities.computeStringWidth(fm, sub) + 40;
	    			s.setSize(len > s.getWidth() ? len : s.getWidth(), fm.getHeight() + s.getHeight());
	    		}
        	}
    		if (s.getWidth() > size.getWidth())
    		{
    			size.setSize(s.getWidth(), size.getHeight());
    		}
    		size.setSize(size.getWidth(), size.getHeight() + s.getHeight());
    	}
    	
        return size;
    }
	

	

	
	
}
