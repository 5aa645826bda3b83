/*
 * Turns an ordered widget map into columns of labelled fields above a single row of buttons.
 * Widgets whose component is a button go to the button row, and all others are counted to choose
 * the column count. Text fields are given a common width first. The remaining widgets are then cut
 * into consecutive runs of at most maxRows, one run per column, in the map's order.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.GenericLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCTextField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ILayoutStrategy extension that creates a multi-column form. This strategy splits the
 * fields to be displayed into one to three columns depending on their number (but at least
 * the minimum column count). The form is then assembled as a list of columns horizontally,
 * followed by a row of buttons at the bottom of the form.
 *
 */
public class MultiColumnLayoutStrategy extends GenericLayoutStrategy {
  /**
   * Floor on the column count; the size rule below can only raise the count above it.
   */
  private int _minColumnCount;
  /**
   * Column width applied to every text field by makeWidgetWidthUniform.
   */
  private int _minFieldWidth;

  public MultiColumnLayoutStrategy(int inMinColumnCount, int inMinFieldWidth) {
    _minColumnCount = inMinColumnCount;
    _minFieldWidth = inMinFieldWidth;
  }

  protected ULCComponent safeLayout(Map inOrderedFormWidgets) {

    Collection<IFormWidget> buttons = new ArrayList<IFormWidget>();
    Collection<IFormWidget> widgets = new ArrayList<IFormWidget>();
    for (Object value : inOrderedFormWidgets.values()) {
      IFormWidget widget = (IFormWidget) value;
      if (widget.getComponent() instanceof ULCButton) {
        buttons.add(widget);
      } else {
        widgets.add(widget);
      }
    }

    int widgetCount = widgets.size();
    int columnCount;
    // Thresholds: 0 to 7 widgets give 1 column, 8 to 14 give 2, 15 or more give 3, before the
    // minimum is applied.
    if (widgetCount < 8) {
      // Smaller the size 1 column.
      columnCount = 1;
    } else if (widgetCount < 15) {
      // Medium sized forms are 2 columns
      columnCount = 2;
    } else {
      // Large form use 3 column
      columnCount = 3;
    }
    if (columnCount < _minColumnCount) {
      columnCount = _minColumnCount;
    }
    // Ceiling division: 20 widgets in 3 columns gives (20 + 2) / 3 = 7 rows, so the columns
    // receive 7, 7 and 6 widgets.
    int maxRows = (widgetCount + columnCount - 1) / columnCount;

    // Every slot starts as an empty box pane, so a column that receives no widgets still appears
    // as an empty pane; with a minimum of 2 and a single widget, maxRows is 1 and the second
    // column stays empty.
    ULCComponent[] panes = new ULCComponent[columnCount];
    for (int i = 0; i < panes.length; i++) {
      panes[i] = new ULCBoxPane(2, maxRows);
    }

    makeWidgetWidthUniform(widgets);

    int row = 0;
    int column = 0;
    Map<MetafieldId, IFormWidget> widgetMap = new LinkedHashMap<MetafieldId, IFormWidget>();
    for (IFormWidget widget : widgets) {
      // Widgets are keyed by metafield id, so a repeated id within one column replaces the earlier
      // widget.
      widgetMap.put(widget.getMetafieldId(), widget);
      row++;

      // When a column reaches maxRows it is turned into a pane and the next widgets start a new
      // column.
      if (row == maxRows) {
        panes[column] = createOnePane(widgetMap);
        widgetMap.clear();
        row = 0;
        column++;
      }
    }

    // Builds the last, partly filled column; with 20 widgets this is the third column of 6.
    if (widgetMap.size() > 0) {
      panes[column] = createOnePane(widgetMap);
    }

    ULCBoxPane widgetsPane = new ULCBoxPane(columnCount, 1);
    // Puts 30 pixels between columns.
    widgetsPane.setHorizontalGap(30);
    for (ULCComponent pane : panes) {
      widgetsPane.add(ULCBoxPane.BOX_LEFT_TOP, pane);
    }

    // All buttons share one row in the order the map produced them.
    ULCBoxPane buttonsPane = new ULCBoxPane(buttons.size(), 1);
    for (IFormWidget button : buttons) {
      buttonsPane.add(button.getComponent());
    }

    ULCBorderLayoutPane outer = new ULCBorderLayoutPane(10, 20);
    outer.add(widgetsPane, ULCBorderLayoutPane.CENTER);
    outer.add(buttonsPane, ULCBorderLayoutPane.SOUTH);
    return outer;
  }

  private void makeWidgetWidthUniform(Collection<IFormWidget> inWidgets) {
    int maxFieldLength = 0;

    for (IFormWidget widget : inWidgets) {
      ULCComponent comp = widget.getComponent();
      if (comp instanceof ULCTextField) {
        ULCTextField tc = (ULCTextField) comp;
        // Only text fields count toward the widest width; other widget types are ignored and left
        // unchanged.
        maxFieldLength = Math.max(maxFieldLength, tc.getColumns());
      }
    }
    int fieldWidth = Math.max(maxFieldLength, _minFieldWidth);

    for (IFormWidget widget : inWidgets) {
      ULCComponent comp = widget.getComponent();
      if (comp instanceof ULCTextField) {
        ULCTextField tc = (ULCTextField) comp;
        // Because fieldWidth is never below _minFieldWidth, this always yields _minFieldWidth: a
        // widest field of 25 with a minimum of 20 gives 20, and a widest of 10 gives 20 as well.
        int width = fieldWidth <= _minFieldWidth ? fieldWidth : _minFieldWidth;
        tc.setColumns(width);
      }
    }
  }

  private ULCComponent createOnePane(Map<MetafieldId, IFormWidget> inWidgets) {
    // Each column is its own panel, with a label beside every field in map order.
    MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);

    for (IFormWidget iFormWidget : inWidgets.values()) {
      panel.addFieldAndLabel(iFormWidget.getMetafieldId());
    }
    return panel.getComponent();
  }

}
