/*
 * Stand-in for the framework's ui.controls EventListControl: a table over a glazedlists list: a header row with
 * the column names (a click sorts), the rows drawn by each column's cell renderer, a selection, wheel scrolling.
 * A click on a row selects it and sends the control's action; a double click also tells the action listeners.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.ui.renderers.CellRenderer;
import com.ralretia.ui.renderers.DefaultCellRenderer;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.HashMap;
import java.util.Map;

public class EventListControl extends Control {

	/** a renderer of numbers, right-aligned */
	public static class NumberCellRenderer extends DefaultCellRenderer {
		public NumberCellRenderer(EventListControl parent) {
			super(parent);
		}

		@Override
		public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation) {
			super.render(g, list, value, row, column, selected, bounds, orientation == EventListModel.Orientation.LEFT ? EventListModel.Orientation.RIGHT : orientation);
		}
	}

	private EventListModel<?> fModel;
	private ListSelectionModel fSelection;
	private final Map<Integer, CellRenderer> fRenderers = new HashMap<Integer, CellRenderer>();
	private final CellRenderer fDefaultRenderer;
	private TableComparatorChooser<?> fChooser;
	private final TextStyle fStyle;
	private final boolean fHeader;
	private final Color fSelectionColor;
	private int fFirstRow;

	public EventListControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fStyle = new TextStyle(father, name, fUI, getType());
		fHeader = fUI.getBoolean(name + ".header", true);
		Color c = Color.parse(fUI.getPropertyOrDefault("selection", name, getType()));
		fSelectionColor = c != null ? c : new Color(255, 220, 120, 90);
		fDefaultRenderer = new DefaultCellRenderer(this);
		if (fUI.getProperty(name + ".img") != null) {
			PixmapUI pui = new PixmapUI();
			pui.install(father, fUI, this);
			setControlUI(pui);
		}
	}

	@Override
	public String getType() {
		return "EventListControl";
	}

	public TextStyle getTextStyle() {
		return fStyle;
	}

	public void setModel(EventListModel<?> model, ListSelectionModel selection) {
		fModel = model;
		fSelection = selection;
		fFirstRow = 0;
	}

	public EventListModel<?> getModel() {
		return fModel;
	}

	public void setModelColumnRenderer(int column, CellRenderer renderer) {
		fRenderers.put(column, renderer);
	}

	void setComparatorChooser(TableComparatorChooser<?> chooser) {
		fChooser = chooser;
	}

	private int rowHeight() {
		return Math.max(8, Math.round(fStyle.getSize() * 1.5f * fView.getScaleRatio()));
	}

	private int headerHeight() {
		return fHeader ? rowHeight() : 0;
	}

	/** the rows that fit */
	public int getNrOfVisibleLines() {
		return Math.max(1, (fZone.height - headerHeight()) / rowHeight());
	}

	/** selects a row and shows it */
	public void select(Integer row) {
		if (fSelection != null && row != null) {
			fSelection.setSelectionInterval(row, row);
			if (row < fFirstRow || row >= fFirstRow + getNrOfVisibleLines()) {
				fFirstRow = Math.max(0, row - getNrOfVisibleLines() / 2);
			}
		}
	}

	/** the columns' x and width */
	private int[][] columns() {
		int n = fModel.getColumnCount();
		int[][] cols = new int[n][2];
		float s = fView.getScaleRatio();
		int total = 0;
		int fixed = 0;
		for (int i = 0; i < n; i++) {
			total += fModel.getColumnSize(i);
			if (fModel.getColumnSize(i) == 0) {
				fixed += Math.round(fModel.getMinColumnSize(i) * s);
			}
		}
		int rest = Math.max(0, fZone.width - fixed);
		int x = fZone.x;
		for (int i = 0; i < n; i++) {
			int size = fModel.getColumnSize(i);
			cols[i][1] = total == 0 ? fZone.width / n : size == 0 ? Math.round(fModel.getMinColumnSize(i) * s) : rest * size / total;
			cols[i][0] = x;
			x += cols[i][1];
		}
		return cols;
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (fModel == null || !fEnabled) {
			return false;
		}
		int y = e.getPoint().y - fZone.y;
		if (y < headerHeight()) {
			int[][] cols = columns();
			for (int i = 0; i < cols.length; i++) {
				if (e.getPoint().x >= cols[i][0] && e.getPoint().x < cols[i][0] + cols[i][1] && fChooser != null) {
					fChooser.columnClicked(i, 1, false, false);
				}
			}
			return true;
		}
		int row = fFirstRow + (y - headerHeight()) / rowHeight();
		if (row < fModel.getRowCount() && fSelection != null) {
			fSelection.setSelectionInterval(row, row);
			fireAction(e);
			if (e.getClickCount() >= 2) {
				fireActionListeners(getName());
			}
		}
		return true;
	}

	@Override
	public boolean mouseWheelMoved(MouseWheelEvent e) {
		if (fModel == null) {
			return false;
		}
		fFirstRow = Math.max(0, Math.min(fFirstRow + e.getWheelRotation(), Math.max(0, fModel.getRowCount() - getNrOfVisibleLines())));
		return true;
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		super.paint(g);
		if (fModel == null) {
			return;
		}
		installAlpha(g);
		g.setClip(fZone.x, fZone.y, fZone.width, fZone.height);
		int[][] cols = columns();
		int rh = rowHeight();
		g.setFont(fStyle.getScaledFont());
		FontMetrics fm = g.getFontMetrics();
		if (fHeader) {
			g.setColor(fStyle.getColor());
			for (int i = 0; i < cols.length; i++) {
				String name = fModel.getColumnName(i);
				if (name != null) {
					g.drawString(name, cols[i][0] + 2, fZone.y + (rh + fm.getAscent()) / 2 - 1);
				}
			}
		}
		int rows = fModel.getRowCount();
		int visible = getNrOfVisibleLines();
		for (int r = fFirstRow; r < rows && r < fFirstRow + visible; r++) {
			int y = fZone.y + headerHeight() + (r - fFirstRow) * rh;
			boolean selected = fSelection != null && fSelection.isSelectedIndex(r);
			if (selected) {
				g.setColor(fSelectionColor);
				g.fillRect(fZone.x, y, fZone.width, rh);
			}
			for (int c = 0; c < cols.length; c++) {
				CellRenderer renderer = fRenderers.getOrDefault(c, fDefaultRenderer);
				renderer.render(g, fModel, fModel.getValueAt(r, c), r, c, selected, new Rectangle(cols[c][0], y, cols[c][1], rh), fModel.getOrientation(c));
			}
		}
		g.setClip(null);
		uninstallAlpha(g);
	}
}
