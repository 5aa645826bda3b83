/*
 * Pairs a redraw keyed by transaction sub type with a dispose that drops the built panes, so a
 * dispose followed by a redraw builds the pane afresh.
 */
package com.talbero.road.presentation;

import com.talbero.road.presentation.controller.ConfigurableGateFormController;

/**
 * Lays out the configurable gate form (ULC or ZK), including the transaction details pane that
 * changes with the transaction type.
 */
public interface IGateFormLayoutStrategy {

    /**
     * Shows the transaction details pane of the given transaction sub type, building it if needed.
     */
    void redrawTransactionDetailsPane(String inTranSubTypeKey);

    /**
     * Drops the transaction details panes, so they are built again on the next redraw.
     */
    void disposeTransactionDetailsPane();

    /**
     * @return true once the form's components are built
     */
    boolean isInitialized();

    /**
     * Returns the concrete ConfigurableGateFormController class rather than an interface, which
     * ties every layout to that controller.
     */
    ConfigurableGateFormController getGateFormController();
}
