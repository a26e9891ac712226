/*
 * Stand-in for Program D's Core: the bots of core.xml and their replies. A reply comes from the first category
 * whose pattern matches the input (the bot's own categories, then the shared ones). Patterns are words, case
 * ignored, with * for one or more words; a template is text with <star index="n"/> (the n-th *),
 * <get name=".." default=".."/> and <set name="..">..</set> (the user's predicates, kept by the Multiplexor
 * that the settings name) and <think>..</think> (evaluated, not said).
 */
package org.aitools.programd;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aitools.programd.bot.Bot;
import org.aitools.programd.multiplexor.Multiplexor;
import org.aitools.programd.multiplexor.PredicateMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Core {

	private static final Logger log = LoggerFactory.getLogger(Core.class);

	private static class Category {
		private final String[] fPattern;
		private final Element fTemplate;

		private Category(Element category) {
			Element pattern = child(category, "pattern");
			fTemplate = child(category, "template");
			if (pattern == null || fTemplate == null)
				throw new IllegalArgumentException("a category needs a <pattern> and a <template>");
			fPattern = pattern.getTextContent().trim().split("\\s+");
		}
	}

	private final CoreSettings fSettings;
	private final Multiplexor fMultiplexor;
	private final Map<String, Bot> fBots = new HashMap<>();
	private final Map<String, List<Category>> fCategories = new HashMap<>();

	/**
	 * @param base the chatbot directory; everything this Core reads is in the settings' core.xml
	 */
	public Core(URL base, CoreSettings settings) {
		fSettings = settings;
		fMultiplexor = createMultiplexor(settings.getMultiplexorClassname());
		fMultiplexor.initialize();

		Element core = settings.getCoreElement();
		List<Category> shared = categories(core);
		for (Element bot : children(core, "bot")) {
			String id = bot.getAttribute("id");
			List<Category> categories = categories(bot);
			categories.addAll(shared);
			fBots.put(id, new Bot(id, fMultiplexor));
			fCategories.put(id, categories);
		}
		log.info("Program D core from {}: bots {}, {} shared categories", base, fBots.keySet(), shared.size());
	}

	public CoreSettings getSettings() {
		return fSettings;
	}

	public Bot getBot(String botid) {
		Bot bot = fBots.get(botid);
		if (bot == null)
			throw new IllegalArgumentException("no bot " + botid + " in core.xml");
		return bot;
	}

	public synchronized String getResponse(String input, String userid, String botid) {
		PredicateMap predicates = getBot(botid).predicatesFor(userid);
		List<String> words = new ArrayList<>(Arrays.asList(input.trim().split("[^\\p{L}\\p{N}']+")));
		words.removeIf(String::isEmpty);
		// Categories are tried in document order, the bot's own before the shared ones, and the
		// first match wins; Program D instead matches through its Graphmaster, which ranks words
		// and wildcards regardless of file position and also takes that and topic into account.
		for (Category category : fCategories.get(botid)) {
			List<String> stars = new ArrayList<>();
			if (match(category.fPattern, 0, words, 0, stars))
				return evaluate(category.fTemplate, stars, predicates).replaceAll("\\s+", " ").trim();
		}
		return "";
	}

	private Multiplexor createMultiplexor(String className) {
		try {
			return (Multiplexor) Class.forName(className).getConstructor(Core.class).newInstance(this);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("multiplexor " + className + " failed: " + e.getCause(), e.getCause());
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IllegalStateException("no multiplexor " + className + ": " + e, e);
		}
	}

	private static boolean match(String[] pattern, int p, List<String> words, int w, List<String> stars) {
		if (p == pattern.length)
			return w == words.size();
		// Only * acts as a wildcard in this stub, so an AIML _ in a pattern is compared as a
		// literal word.
		if (!pattern[p].equals("*"))
			return w < words.size() && pattern[p].equalsIgnoreCase(words.get(w))
					&& match(pattern, p + 1, words, w + 1, stars);
		for (int end = w + 1; end <= words.size(); end++) {
			stars.add(String.join(" ", words.subList(w, end)));
			if (match(pattern, p + 1, words, end, stars))
				return true;
			stars.remove(stars.size() - 1);
		}
		return false;
	}

	private static String evaluate(Node template, List<String> stars, PredicateMap predicates) {
		StringBuilder out = new StringBuilder();
		for (Node node = template.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				out.append(node.getNodeValue());
				continue;
			}
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) node;
			switch (element.getTagName()) {
			case "star":
				String index = element.getAttribute("index");
				int i = index.isEmpty() ? 1 : Integer.parseInt(index);
				out.append(i >= 1 && i <= stars.size() ? stars.get(i - 1) : "");
				break;
			case "get":
				String value = predicates.get(element.getAttribute("name"));
				out.append(value != null ? value : element.getAttribute("default"));
				break;
			case "set":
				String set = evaluate(element, stars, predicates).replaceAll("\\s+", " ").trim();
				predicates.put(element.getAttribute("name"), set);
				out.append(set);
				break;
			case "think":
				evaluate(element, stars, predicates);
				break;
			// Any other tag, such as srai, random or condition, only has its children evaluated as
			// plain text here, unlike Program D, which carries out these AIML elements.
			default:
				out.append(evaluate(element, stars, predicates));
			}
		}
		return out.toString();
	}

	private static List<Category> categories(Element parent) {
		List<Category> categories = new ArrayList<>();
		for (Element category : children(parent, "category"))
			categories.add(new Category(category));
		return categories;
	}

	static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node.getNodeType() == Node.ELEMENT_NODE && ((Element) node).getTagName().equals(name))
				children.add((Element) node);
		return children;
	}
}
