/*
 * Declares what the gate form controller asks of the view. Tables are named by a string key for
 * focus, field lists, model and base-query changes and content updates. The transactions,
 * appointments and groups tables also have their own controller getters and command hooks. Dialog
 * checks and print prompts let the controller decide what to do after a save or finish.
 */
package com.talbero.road.presentation;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.List;

/**
 * The view side of the gate form (ULC or ZK): the truck visit, transaction, appointment and group
 * panels and tables, focus, default buttons, help and the print prompts. The gate form controller
 * drives it.
 */
public interface IGateUiProcessor {

    /**
     * Redraw the transaction panel.
     *
     * @param inTranSubTypeKey The type.
     */
    void redrawTransactionDetailsPane(String inTranSubTypeKey);

    /**
     * Set the form help for a specific stage
     *
     * @param inStageId
     */
    void setGateFormHelp(String inStageId);

    /**
     * The transactions, appointments and groups tables each have a controller getter here, beside
     * the string-keyed calls below.
     */
    ITableController getGateTransactionsTableController();

    ITableController getGateAppointmentsTableController();

    ITableController getGateGroupsTableController();

    /**
     * Request focus on a table
     *
     * @param inTableKey
     */
    void requestFocus(String inTableKey);

    /**
     * Add into button listener to i button
     */
    void addInfoButtonListener();

    /**
     * Sets the default button depending on whether the truck can be completed.
     *
     * @param inCanCompleteTruck
     */
    void setDefaultButton(boolean inCanCompleteTruck);

    /**
     * setDefaultButton method sets the CarinaButton that needs to set by default
     *
     * @param inCarinaButton
     */
    void setDefaultButton(CarinaButton inCarinaButton);

    /**
     * Set focus on the component that comes next in the workflow.
     *
     * @param inFirstComponent  - the first component
     * @param inSecondComponent - the second component
     */
    void setNextFocusableComponent(Object inFirstComponent, Object inSecondComponent);

    /**
     * Takes no argument, unlike requestFocus, so the view chooses which component gets focus.
     */
    void requestFocusOnComponent();

    void addTransactionTableModelListener();

    /**
     * Get the fields displayed in a table
     *
     * @param inTableKey
     */
    MetafieldIdList getTableFields(String inTableKey);

    /**
     * Swaps in a list of value holders, whereas replaceBaseQuery changes the query the table loads
     * from.
     */
    void replaceTableModel(String inTableKey, List<ValueHolder> inValueHolderList);

    void replaceBaseQuery(String inTableKey, DataQuery inDataQuery);

    /**
     * Update the content of a table
     *
     * @param inEntity
     * @param inGkeys
     */
    void updateModels(String inEntity, Serializable[] inGkeys);

    /**
     * Returned as Object, so callers must cast it to the toolkit's model type.
     */
    Object getTableModel(String inTableKey);

    void disposeTransactionDetailsPane();

    void updateTranHelpButton();

    /**
     * Collects the diagnostic details of the embedded tables.
     */
    String getDetailedDiagnosticsForTables();

    /**
     * Each of these two calls adds an action element to one table; there is no such call for the
     * transactions table.
     */
    void addActionElementForAppointmentTable();

    void addActionElementForGroupsTable();

    void removeInfoListener();

    boolean noOpenDialogsPresent();

    boolean openModalDialogPresent();

    /**
     * The three print prompts each take a value holder and return an untyped Object, so callers
     * must check what they got before using it.
     */
    Object showSaveTransactionPrintCommandsIfNeeded(ValueHolder inValueHolder);

    Object showSaveTroubleTruckVisitPrintCommandsIfNeeded(ValueHolder inValueHolder);

    /**
     * Sets message under the Truck Transaction MsgLabel
     *
     * @param inMessage -text to be displayed in the Msg label
     */
    void showMessage(String inMessage);

    Object showFinishTruckPrintCommandsIfNeeded(ValueHolder inValueHolder);

    /**
     * One configure call per table, matching the three table controller getters above.
     */
    void configureAppointmentsTableCommand(VariformUiCommand inAppointmentTableCommand);

    void configureGroupsTableCommand(VariformUiCommand inGroupTableCommand);

    void configureTransactionsTableCommand(VariformUiCommand inTransactionTableCommand);
}
