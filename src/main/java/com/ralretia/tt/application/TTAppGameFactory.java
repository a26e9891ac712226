/*
 * Supplies the application's game factory: setup stores a new instance in the inherited static
 * fInstance, and animation requests get an AppAnimationFactory.
 */
package com.ralretia.tt.application;

import com.ralretia.tt.appcore.AnimationFactory;
import com.ralretia.tt.appcore.TTGameFactory;
import com.ralretia.tt.application.animation.AppAnimationFactory;

public class TTAppGameFactory extends TTGameFactory
{
	public static void setup() 
	{
		fInstance = new TTAppGameFactory();
	}
	
	@Override
	protected AnimationFactory createAnimationFactory() 
	{
		return new AppAnimationFactory();
	}
}
