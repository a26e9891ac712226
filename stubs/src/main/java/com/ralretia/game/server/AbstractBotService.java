/*
 * Stand-in for the framework's AbstractBotService: a BotService that reaches the server's beans through its Spring
 * context.
 */
package com.ralretia.game.server;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class AbstractBotService implements BotService, ApplicationContextAware {

	protected ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}
}
