/*
 * Builds a TTClient for each new connection and gives it the serverContext bean from the Spring
 * application context. Spring must call setApplicationContext before create is used, because
 * create looks the bean up in that context.
 */
package com.ralretia.tt.server;

import com.ralretia.game.Client;
import com.ralretia.game.server.ServerContext;
import com.ralretia.server.ClientFactory;
import com.ralretia.server.Server;

import java.net.InetAddress;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class TTClientFactory implements ClientFactory, ApplicationContextAware {
    private ApplicationContext context;

    public Client create(InetAddress address, int port, Object sock, Server server) {
        TTClient client = new TTClient(address, port, sock, server);
        client.setContext(context.getBean("serverContext", ServerContext.class));
        return client;
    }

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}
}
