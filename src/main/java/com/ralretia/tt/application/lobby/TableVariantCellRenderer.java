/*
 * Maps each MapSettings value to a one-image IconList, loaded through the parent's view at
 * construction. Each list cell is drawn by swapping the cell's value for that icon list and
 * passing it to the inherited icon-list drawing.
 */
package com.ralretia.tt.application.lobby;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.application.MapSettings;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.IconList;
import com.ralretia.ui.renderers.IconListCellRenderer;

import java.util.EnumMap;

/**
 * Cell renderer for the list of table variants.
 * 
 */
public class TableVariantCellRenderer extends IconListCellRenderer
{
	/**
	 * Filled once in the constructor and only read afterwards, in render.
	 */
	private final EnumMap<MapSettings, IconList> icons = new EnumMap<MapSettings, IconList>(MapSettings.class);
	/**
	 * Constructor
	 */
	public TableVariantCellRenderer(Control parent)
	{
		super(parent);	
		
		// Each image loads once per renderer instance through the parent's view. MapSettings
		// values not put here have no entry.
		icons.put(MapSettings.US, IconList.of(parent.getView().loadImage("img/T2R-lobby-icon-usa.png")));
		icons.put(MapSettings.EU, IconList.of(parent.getView().loadImage("img/T2R-lobby-icon-europe.png")));
		icons.put(MapSettings.CH, IconList.of(parent.getView().loadImage("img/T2R-lobby-icon-swiss.png")));
		icons.put(MapSettings.U1, IconList.of(parent.getView().loadImage("img/T2R-lobby-icon-1910classic.png")));
		icons.put(MapSettings.U2, IconList.of(parent.getView().loadImage("img/T2R-lobby-icon-1910mega.png")));
		icons.put(MapSettings.U3, IconList.of(parent.getView().loadImage("img/T2R-lobby-icon-1910cities.png")));
		icons.put(MapSettings.AS, IconList.of(parent.getView().loadImage("img/T2R-lobby-icon-asia.png")));
	}
	
	/**
	 * Render a cell with a single icon.
	 */
	@Override
	public void render(GraphicContext g, Object l, Object obj, int index, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation)
	{
		// The cell value is used as the map key. A value with no entry, including null or a
		// non-MapSettings object, makes EnumMap.get return null, and that null is passed to the
		// superclass.
		super.render(g, l, icons.get(obj), index, column, selected, bounds, orientation);
	}
}
