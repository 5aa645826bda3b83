/*
 * Turns an array of gate widgets into a form panel laid out in columns. The constructor copies the
 * array into a list and casts the controller. createContentComponent then numbers the widgets from
 * zero in list order and passes that map to MultiColumnLayoutStrategy, together with the minimum
 * column count and the controller's minimum field width. GateFormLayoutStrategy.getPanelComponent
 * builds one of these per subtype card and calls initComponents and then layoutComponents.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.ulc.server.application.ui.AbstractULCFormPanel;
import com.talbero.road.presentation.controller.ConfigurableGateFormController;
import com.ulcjava.base.application.ULCComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GateSubFormsULCFormPanel extends AbstractULCFormPanel {

    //~ Members ----------------------------------------------------------------
    private ConfigurableGateFormController _gateFormController;
    private List<ICarinaWidget> _carinaWidgets;
    /**
     * The default of 1 is always overwritten, because the only constructor assigns the argument
     * unconditionally.
     */
    private int _minColumnCount = 1;

    //~ Constructors -----------------------------------------------------------

    @SuppressWarnings("unchecked")
    public GateSubFormsULCFormPanel(FormController inFormController,
                                    ICarinaWidget[] inCarinaWidgets,
                                    final int inMinColumnCount) {

        // A null array leaves the list null. convertToMap then yields an empty map and
        // getCarinaWidgets an empty list.
        if (inCarinaWidgets != null) {
            _carinaWidgets = new ArrayList<ICarinaWidget>(inCarinaWidgets.length);
            Collections.addAll(_carinaWidgets, inCarinaWidgets);

        }
        _minColumnCount = inMinColumnCount;
        // A controller that is not a ConfigurableGateFormController throws ClassCastException
        // here, at construction.
        _gateFormController = (ConfigurableGateFormController) inFormController;
    }

    //~ Methods ----------------------------------------------------------------
    protected ULCComponent createContentComponent() {
        // The minimum field width is read from the controller on each call, so the controller must
        // be non-null.
        MultiColumnLayoutStrategy columnLayoutStrategy = new MultiColumnLayoutStrategy(_minColumnCount, _gateFormController.getMinFieldWidth());
        return columnLayoutStrategy.layout(convertToMap(_carinaWidgets));
    }

    private static Map<Integer, ICarinaWidget> convertToMap(List<ICarinaWidget> inWidgets) {
        Map<Integer, ICarinaWidget> carinaWidgetMap = new HashMap<Integer, ICarinaWidget>();
        if (inWidgets != null) {
            // Keys are positions in the list: widgets [a, b, c] become {0=a, 1=b, 2=c}. A null
            // element is still stored under its index.
            Integer index = 0;
            for (ICarinaWidget widget : inWidgets) {
                carinaWidgetMap.put(index, widget);
                index++;
            }
        }
        return carinaWidgetMap;
    }

    public ConfigurableGateFormController getGateFormController() {
        return _gateFormController;
    }

    public List<ICarinaWidget> getCarinaWidgets() {
        // Callers get a read-only view and cannot change the widget list; a panel built with no
        // widget array has none.
        return _carinaWidgets == null ? Collections.<ICarinaWidget>emptyList() : Collections.unmodifiableList(_carinaWidgets);
    }

    public int getMinColumnCount() {
        return _minColumnCount;
    }

}
