/*
 * Builds a panel whose content is a multi-column layout of widgets. The widgets come in as a list
 * or an array, and an array is copied into a new list. Each time content is created, a
 * ZkMultiColumnLayoutStrategy is made from the minimum column count and the minimum field width of
 * the gate form controller. The widget list is then turned into a position-keyed map for that
 * strategy.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.zk.view.AbstractZkFormPanel;
import com.talbero.road.presentation.IGateFormLayoutStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;

public class GateSubFormsZkFormPanel extends AbstractZkFormPanel {

	/**
	 * Stores the caller's list itself, not a copy, and keeps the default minimum of one column.
	 */
	public GateSubFormsZkFormPanel(IGateFormLayoutStrategy inZkGateFormLayoutStrategy, List<ICarinaWidget> inCarinaWidgets) {
		_zkGateFormLayoutStrategy = inZkGateFormLayoutStrategy;
		_carinaWidgets = inCarinaWidgets;
	}
	
	public GateSubFormsZkFormPanel(IGateFormLayoutStrategy inZkGateFormLayoutStrategy, List<ICarinaWidget> inCarinaWidgets, int inMinColumnCount) {
		_zkGateFormLayoutStrategy = inZkGateFormLayoutStrategy;
		_carinaWidgets = inCarinaWidgets;
		_minColumnCount = inMinColumnCount;
	}

	/**
	 * Copies the array into a list sized to the array, so later changes to the array do not reach
	 * the panel.
	 */
	public GateSubFormsZkFormPanel(IGateFormLayoutStrategy inZkGateFormLayoutStrategy, ICarinaWidget[] inCarinaWidgets) {
		_zkGateFormLayoutStrategy = inZkGateFormLayoutStrategy;
		_carinaWidgets = new ArrayList<ICarinaWidget>(inCarinaWidgets.length);
		Collections.addAll(_carinaWidgets, inCarinaWidgets);
	}
	
	public GateSubFormsZkFormPanel(IGateFormLayoutStrategy inZkGateFormLayoutStrategy, ICarinaWidget[] inCarinaWidgets, int inMinColumnCount) {
		_zkGateFormLayoutStrategy = inZkGateFormLayoutStrategy;
		// A null array leaves the widget list null, which convertToMap turns into an empty map, so
		// the layout gets no widgets.
		if (inCarinaWidgets != null) {
			_carinaWidgets = new ArrayList<ICarinaWidget>(inCarinaWidgets.length);
			Collections.addAll(_carinaWidgets, inCarinaWidgets);
		}
		_minColumnCount = inMinColumnCount;
	}

    /**
     * The layout strategy is rebuilt on every call, so the minimum field width is read again from
     * the gate form controller each time content is created.
     */
    protected Component createContentComponent() {
        ZkMultiColumnLayoutStrategy columnLayoutStrategy = new ZkMultiColumnLayoutStrategy(_minColumnCount,
                _zkGateFormLayoutStrategy.getGateFormController().getMinFieldWidth());

        return columnLayoutStrategy.layout(convertToMap(_carinaWidgets));
	}

  /**
   * Keys are the widget positions in list order: for [a, b, c] the map is {0=a, 1=b, 2=c}. A null
   * list gives an empty map.
   */
  private Map convertToMap(List<ICarinaWidget> inWidgets) {
    Map<Integer, ICarinaWidget> carinaWidgetMap = new HashMap<Integer, ICarinaWidget>();
    if(inWidgets!=null){
      Integer index = 0;
      for (ICarinaWidget widget : inWidgets) {
        carinaWidgetMap.put(index++, widget);
      }
    }
    return carinaWidgetMap;
  }

  /**
   * Stays at 1 unless one of the constructors taking a column count sets it.
   */
  private int _minColumnCount = 1;
	private List<ICarinaWidget> _carinaWidgets;
    private IGateFormLayoutStrategy _zkGateFormLayoutStrategy;
	
}
