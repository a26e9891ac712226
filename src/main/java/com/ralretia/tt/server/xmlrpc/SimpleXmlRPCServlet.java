/*
 * Serves XML-RPC over a servlet and sends every call to a fresh Handler. Spring supplies the
 * application context through setApplicationContext. The mapping captures that context when it is
 * created, so the context has to be set before newXmlRpcHandlerMapping runs.
 */
package com.ralretia.tt.server.xmlrpc;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.XmlRpcServlet;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SimpleXmlRPCServlet extends XmlRpcServlet implements ApplicationContextAware {
    protected XmlRpcHandlerMapping newXmlRpcHandlerMapping() throws XmlRpcException
    {
        return new StaticXmlRpcHandlerMapping(context);
    }
    
    private ApplicationContext context;

    private static class StaticXmlRpcHandlerMapping implements XmlRpcHandlerMapping
    {
        private ApplicationContext context;

		public StaticXmlRpcHandlerMapping(ApplicationContext context) {
			this.context = context;
		}

		/**
		 * The handler name is ignored; every name gets a new Handler, and the Handler checks the
		 * "server." prefix itself.
		 */
		public XmlRpcHandler getHandler(String pHandlerName)
                throws XmlRpcNoSuchHandlerException, XmlRpcException
        {
            return new Handler(context);
        }
    }

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.context = applicationContext;
	}
}
