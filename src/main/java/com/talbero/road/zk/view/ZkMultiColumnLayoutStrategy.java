/*
 * Splits a map of form widgets into buttons (dialog-opening or variform-backed components) and
 * fields, then lays the fields out column by column in side-by-side grids, with the buttons
 * centered in a row below. The column count comes from the number of fields and is raised to a
 * configured minimum. The rows per column are the rounded-up quotient of fields over columns.
 * Before placement, every HTML field gets one shared pixel width. Each field becomes one grid row
 * built by addWidgetToRow.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.IAdapterWidgetLabel;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.zk.view.ZComponentLabel;
import com.talbero.framework.zk.view.ZkOpenInDialogWidget;
import com.talbero.framework.zk.view.ZkVariformBackedButtonAdapterWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Html;
import org.zkoss.zul.Label;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Vbox;

/**
 * Lays out form widgets in up to three columns of grids, with button widgets centered below them.
 * Respects an existing field width if it is larger than the minimum field width.
 */
public class ZkMultiColumnLayoutStrategy {

	/**
	 * Lower bound on the column count, applied only when there are at least two fields.
	 */
	private int _minColumnCount;
	/**
	 * Minimum field width in the same units as numeric widget widths; it is multiplied by 10 to
	 * get pixels.
	 */
	private int _minFieldWidth;

	private static final String LABEL_DELIMETER = ":";

	public ZkMultiColumnLayoutStrategy(int inMinColumnCount, int inMinFieldWidth) {
		_minColumnCount = inMinColumnCount;
		_minFieldWidth = inMinFieldWidth;
	}

	/**
	 * Iteration order of the map decides placement. Every value must be an ICarinaWidget, or the
	 * cast fails.
	 */
	public Component layout(Map inOrderedFormWidgets) {
		int column;
		Collection<ICarinaWidget> buttons = new ArrayList<ICarinaWidget>();
		Collection<ICarinaWidget> widgets = new ArrayList<ICarinaWidget>();
		for (Object value : inOrderedFormWidgets.values()) {
			ICarinaWidget widget = (ICarinaWidget) value;
			if (widget.getNativeComponent() instanceof ZkOpenInDialogWidget || widget.getNativeComponent() instanceof ZkVariformBackedButtonAdapterWidget) {
				buttons.add(widget);
			} else {
				widgets.add(widget);
			}
		}
		int widgetCount = widgets.size();

		// For example, 10 fields give 2 columns.
		if (widgetCount < 8) {
			column = 1; // make format for 1-7 fields
		} else if (widgetCount < 15) {
			column = 2; // make format for 8-14 fields
		} else {
			column = 3; // 15+ fields
		}

		// For example, 5 fields with a minimum of 2 get 2 columns, while a single field stays in 1
		// column whatever the minimum.
		if (column < _minColumnCount && widgetCount > 1) {
			column = _minColumnCount;
		}

		// For example, 10 fields in 3 columns give (10+2)/3 = 4 rows, so the columns hold 4, 4 and
		// 2 fields.
		int maxRows = (widgetCount + column - 1) / column; // just a nasty way to round up widgetCount/column
		Grid[] grids = new Grid[column];
		// Pre-filling means a column that gets no fields still renders as an empty grid; for
		// example, 5 fields in 4 columns take 2 rows and fill only 3 grids.
		for (int i = 0; i < grids.length; i++) {
			grids[i] = new Grid();
		}

		makeWidgetWidthUniform(widgets);

		int row = 0;
		column = 0;
		// Keyed by metafield id, so a second widget with the same id replaces the first. The row
		// counter still advances, leaving that column one row short.
		Map<MetafieldId, ICarinaWidget> widgetMap = new LinkedHashMap<MetafieldId, ICarinaWidget>();
		for (ICarinaWidget widget : widgets) {
			widgetMap.put(widget.getMetafieldId(), widget);
			row++;
			// A full column becomes a grid, and filling moves on to the next column.
			if (row == maxRows) {
				grids[column] = createOnePane(widgetMap);
				widgetMap.clear();
				row = 0;
				column++;
			}
		}
		// Places the last, partly filled column.
		if (widgetMap.size() > 0) {
			grids[column] = createOnePane(widgetMap);
		}

		Hbox widgetsHbox = new Hbox();
		widgetsHbox.setHflex("1");

		for (Grid grid : grids) {
			Vbox vbox = new Vbox();
			//so they would pack next to each other
			vbox.setHflex("min");
			vbox.setHeight("100%");
			grid.setHflex("min");
			vbox.appendChild(grid);
			widgetsHbox.appendChild(vbox);
			//space them apart
			Vbox vboxFiller = new Vbox();
			vboxFiller.setWidth("30px");
			widgetsHbox.appendChild(vboxFiller);
		}
		if(widgetsHbox.getChildren() != null && widgetsHbox.getChildren().size() > 0) {
			// Only the trailing filler is removed, so the 30px gaps sit between grids and never
			// after the last one.
			widgetsHbox.getLastChild().detach(); // remove vbox filler width after last grid
		}

		Hbox widgetButtonsHbox = new Hbox();
		widgetButtonsHbox.setHflex("1");
		widgetButtonsHbox.setAlign("center");
		widgetButtonsHbox.setPack("center");

		for (ICarinaWidget buttonWidget : buttons) {
			widgetButtonsHbox.appendChild((Component) buttonWidget.getNativeComponent());
		}
		widgetsHbox.setAlign("center");
		widgetsHbox.setPack("center");

		final Vbox outer = new Vbox();
		outer.setHflex("1");
		outer.appendChild(widgetsHbox);
		outer.appendChild(widgetButtonsHbox);
		return outer;
	}

	/**
	 * This method tries to figure out the max field width and tries to use that for all the fields.
	 *
	 * @param inWidgets the widgets to resize
	 */
	private void makeWidgetWidthUniform(Collection<ICarinaWidget> inWidgets) {
		int maxFieldLength = 0;

		for (ICarinaWidget widget : inWidgets) {
			Component comp = (Component) widget.getNativeComponent();
			if (comp instanceof HtmlBasedComponent) {
				HtmlBasedComponent tc = (HtmlBasedComponent) comp;
				String widthStr = tc.getWidth();
				int width = 0;
				try {
					// Widths such as "120px", or a null width, fail to parse and count as 0.
					width = Integer.valueOf(widthStr);
				} catch (NumberFormatException e) {
					// non-numeric widths are ignored
				}
				if (width > maxFieldLength) {
					maxFieldLength = width;
				}
			}
		}

		// For example, a widest width of 15 with a minimum of 20 gives 20, which becomes "200px".
		int fieldWidth = Math.max(maxFieldLength, _minFieldWidth);

		if (fieldWidth > 0) {
			for (ICarinaWidget widget : inWidgets) {
				Component comp = (Component) widget.getNativeComponent();
				if (comp instanceof HtmlBasedComponent) {
					HtmlBasedComponent tc = (HtmlBasedComponent) comp;
					if (tc.getWidth() ==  null) {
						tc.setHflex(null);
					}
					// Overwrites every existing width, including non-numeric ones.
					tc.setWidth((fieldWidth * 10) + "px");
				}
			}
		}
	}

	private Grid createOnePane(Map<MetafieldId, ICarinaWidget> inWidgets) {
		Grid grid = new Grid();
		Rows rows = new Rows();
		grid.appendChild(rows);

		for (ICarinaWidget widget : inWidgets.values()) {
			Row row = new Row();
			addWidgetToRow(widget, row);
			rows.appendChild(row);
		}
		return grid;
	}

	@Nullable
	private Component addWidgetToRow(ICarinaWidget inCarinaWidget, Row inRow) {
		HtmlBasedComponent component = null;
		IAdapterWidgetLabel labelWithHelp = null;
		Component leadingComponent = null;
		ICarinaWidget widget = inCarinaWidget;
		if (widget != null) {
			component = (HtmlBasedComponent) widget.getNativeComponent();
			labelWithHelp = (IAdapterWidgetLabel) widget.getWidgetLabel();
			leadingComponent = (Component) widget.getAttribute("leadingComponent");
		}

		if (leadingComponent != null && leadingComponent instanceof Checkbox) {
			Cell cell = new Cell();
			cell.appendChild(leadingComponent);
			inRow.appendChild(cell);
		}

		String label = null;
		if (!(component instanceof Checkbox) ) {
			if (labelWithHelp != null && labelWithHelp instanceof Component) {
				Cell cell = new Cell();
				cell.setAlign("right");
				cell.appendChild((Component) labelWithHelp);
				inRow.appendChild(cell);
			}
			if (component != null) {
				Cell cell = new Cell();
				//make the field little wider by having it span two cells (header->field)
				if (labelWithHelp == null) {
					// Spanning two cells lets an unlabelled field fill both the label and field
					// columns.
					cell.setColspan(2);
				} else {
					cell.setColspan(1);
				}
				cell.appendChild(component);
				inRow.appendChild(cell);
			}
		} else { //Checkbox
			// The empty cell fills the label column, since a checkbox carries its own label.
			Cell cell = new Cell();
			cell.appendChild(new Label());
			inRow.appendChild(cell);
			if (labelWithHelp != null && labelWithHelp instanceof ZComponentLabel) {
				label = ((ZComponentLabel) labelWithHelp).getLabel().getValue();
				String tooltip = ((ZComponentLabel) labelWithHelp).getLabel().getTooltip();
				// For example, "Hazardous:" becomes the checkbox label "Hazardous"; a label
				// without a trailing colon is not applied.
				if (StringUtils.isNotEmpty(label) && label.endsWith(LABEL_DELIMETER)) {
					label = label.substring(0, label.length() - 1);//removing :
					((Checkbox) component).setLabel(label);
				}

				// Tooltips starting with "uuid" are not copied to the checkbox.
				if (StringUtils.isNotEmpty(tooltip) && !tooltip.startsWith("uuid")) {
					Popup popup = new Popup();
					Html html = new Html();
					html.setContent(tooltip);
					html.setParent(popup);
					((Checkbox) component).setTooltip(tooltip);
				}
			}

			cell = new Cell();
			cell.appendChild(component);
			inRow.appendChild(cell);
		}

		return component;
	}
}
