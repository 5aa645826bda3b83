package com.talbero.road.presentation;

import com.talbero.framework.presentation.ui.ICarinaWidget;

import java.util.List;

/**
 * The view side of the appointment form (ULC or ZK): it shows the fields configured for the appointment's transaction type.
 */
public interface IAppointmentUiProcessor {

    /**
     * Puts the given widgets in the configured fields panel, in order.
     */
    void addComponentsToConfiguredPanel(List<ICarinaWidget> inCarinaWidgetList);

    /**
     * Empties the configured fields panel.
     */
    void clearConfiguredPanelWidgets();
}
