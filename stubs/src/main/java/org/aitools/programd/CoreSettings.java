/*
 * Stand-in for Program D's CoreSettings: the settings read from core.xml, which the Core then reads its bots
 * from; the setting kept here is the Multiplexor class (<multiplexor class="..."/>).
 */
package org.aitools.programd;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class CoreSettings {

	private final Element fCore;
	private final String fMultiplexor;

	public CoreSettings(URL core) {
		try (InputStream in = core.openStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			fCore = factory.newDocumentBuilder().parse(in, core.toString()).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read " + core + ": " + e, e);
		}
		Element multiplexor = Core.child(fCore, "multiplexor");
		if (multiplexor == null || multiplexor.getAttribute("class").isEmpty())
			throw new IllegalArgumentException(core + " names no <multiplexor class=\"...\"/>");
		fMultiplexor = multiplexor.getAttribute("class");
	}

	Element getCoreElement() {
		return fCore;
	}

	String getMultiplexorClassname() {
		return fMultiplexor;
	}
}
