/*
 * Stand-in for the framework's ui.controls Popup: a menu shown at a point by the view; its content comes from a
 * PopupContent, and choosing an item sends the popup's action to the view with the item as the source.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.Collections;
import java.util.Vector;

public class Popup extends Control {

	/** an entry of a popup */
	public static class Item {
		public boolean isSelectable() {
			return false;
		}

		public String getText() {
			return null;
		}
	}

	/** a line between entries */
	public static class Separator extends Item {
	}

	/** a choosable entry: its text, a code and what it refers to */
	public static class Label extends Item {
		private final String fItem;
		private final int fCode;
		private final Object fReference;

		public Label(String item) {
			this(item, 0, null);
		}

		public Label(String item, int code, Object reference) {
			fItem = item;
			fCode = code;
			fReference = reference;
		}

		public String getItem() {
			return fItem;
		}

		public int getCode() {
			return fCode;
		}

		public Object getReference() {
			return fReference;
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		public String getText() {
			return fItem;
		}
	}

	/** an entry with a tick */
	public static class CheckItem extends Label {
		private boolean fState;

		public CheckItem(String item, int code, Object reference, boolean state) {
			super(item, code, reference);
			fState = state;
		}

		public boolean getState() {
			return fState;
		}

		public void setState(boolean state) {
			fState = state;
		}

		@Override
		public String getText() {
			return (fState ? "\u2713 " : "   ") + getItem();
		}
	}

	/** where a popup's entries come from */
	public interface PopupContent {
		Vector<Item> getContent(Object ref);

		Vector<Item> getAction();

		void contentRelease();
	}

	private PopupContent fContent;
	private Object fRef;
	private Vector<Item> fItems = new Vector<Item>();
	private final TextStyle fStyle;
	private int fItemHeight = 24;

	public Popup(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fStyle = new TextStyle(father, name, fUI, getType());
		fVisible = false;
	}

	@Override
	public String getType() {
		return "Popup";
	}

	public void setController(PopupContent content, Object ref) {
		fContent = content;
		fRef = ref;
	}

	/** shows the entries at a point (mode 1 opens upwards) */
	public void show(int x, int y, int width, int mode) {
		Vector<Item> items = fContent != null ? fContent.getContent(fRef) : null;
		fItems = items != null ? items : new Vector<Item>();
		fItemHeight = Math.max(12, Math.round(fStyle.getSize() * 1.4f * fView.getScaleRatio()));
		int h = fItemHeight * fItems.size();
		setBounds(x, mode == 1 ? y - h : y, width, h);
		fVisible = true;
	}

	public void hide() {
		fVisible = false;
		if (fContent != null) {
			fContent.contentRelease();
		}
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		if (!fVisible) {
			return false;
		}
		if (!fZone.contains(e.getPoint())) {
			hide();
			return false;
		}
		int i = (e.getPoint().y - fZone.y) / Math.max(1, fItemHeight);
		hide();
		if (i >= 0 && i < fItems.size() && fItems.get(i).isSelectable()) {
			fView.actionPerformed(fItems.get(i), action(), e);
		}
		return true;
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		installAlpha(g);
		g.setColor(new Color(30, 30, 30, 230));
		g.fillRect(fZone.x, fZone.y, fZone.width, fZone.height);
		g.setColor(Color.white);
		g.drawRect(fZone.x, fZone.y, fZone.width - 1, fZone.height - 1);
		FontMetrics fm = g.getFontMetrics(fStyle.getScaledFont());
		for (int i = 0; i < fItems.size(); i++) {
			Rectangle r = new Rectangle(fZone.x + fm.getHeight() / 3, fZone.y + i * fItemHeight, fZone.width, fItemHeight);
			Item it = fItems.get(i);
			if (it instanceof Separator) {
				g.drawLine(fZone.x + 4, r.y + r.height / 2, fZone.x + fZone.width - 4, r.y + r.height / 2);
			} else if (it.getText() != null) {
				fStyle.draw(g, Collections.singletonList(it.getText()), r, null);
			}
		}
		uninstallAlpha(g);
	}
}
