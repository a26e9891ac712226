/*
 * Rules menu view that loads the "rules" UI and message files and maps button ids to workflow
 * states. A rule-set id selects GAME_RULE, and both "video" and "tutorial" select VIDEO, in each
 * case with the id attached as data. Each recognized id wakes threads waiting on this view's
 * monitor; the method is synchronized because notifyAll needs that monitor. Every id, recognized
 * or not, is then passed to the superclass.
 */
package com.ralretia.tt.application;

import com.ralretia.tt.applet.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.google.common.collect.ImmutableSet;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RulesView extends OutOfGameView
{
	private static final Logger	log				= LoggerFactory.getLogger(RulesView.class);
	/**
	 * Ids accepted as rule sets; any other id apart from "video" and "tutorial" leaves fMenuItem
	 * unchanged here.
	 */
	private static final Set<String>	KNOWN_RULES = ImmutableSet.of("us", "eu", "ch","u1","u2","u3");
	
	public RulesView(Dimension gameSize, Dimension uiSize, ImageLibrary imageLibrary, SoundManager soundManager)
	{
		super(gameSize,uiSize,imageLibrary, soundManager);
	}
	
	@Override
	public String getUIFile()
	{
		return getUIFile("rules");
	}
	
	@Override
	public String getMessageFile()
	{
		return getMessageFile("rules");
	}

	@Override
	public synchronized void actionPerformed(Object source, String id, InputEvent e)
	{
		if (KNOWN_RULES.contains(id))
		{
      fMenuItem = ApplicationWorkflow.State.GAME_RULE;
      fMenuItem.setData(id);
			notifyAll();
		}
		else if ("video".equals(id))
		{
      fMenuItem = ApplicationWorkflow.State.VIDEO;
			fMenuItem.setData(id);
			
			notifyAll();
		}
		else if ("tutorial".equals(id))
		{
      // The tutorial shares the VIDEO state, and only the attached id tells it apart from "video".
      fMenuItem = ApplicationWorkflow.State.VIDEO;
			fMenuItem.setData(id);
			
			notifyAll();
		}
		
		// Threads woken by notifyAll cannot continue until this synchronized method, including
		// this super call, returns.
		super.actionPerformed(source, id, e);
	}

}
