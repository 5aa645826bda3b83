package com.talbero.road.presentation;

import com.talbero.framework.presentation.ui.ICarinaWidget;

import java.util.List;

/**
 * The view side of the gate task parameters form: it shows the parameter fields of the selected task.
 */
public interface IBizTaskUiProcessor {

    /**
     * Puts the given widgets in the configured fields panel, in order.
     */
    void addComponentsToConfiguredPanel(List<ICarinaWidget> inCarinaWidgetList);

    /**
     * Empties the configured fields panel.
     */
    void clearConfiguredPanelWidgets();
}
