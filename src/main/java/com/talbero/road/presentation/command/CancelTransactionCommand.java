/*
 * Launches the transaction cancel form for the selected transactions. It wraps a widget-values
 * collector for the ROD_TRAN_CANCEL_FORM form inside a context-switch command, and that wrapper is
 * what actually runs.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.ContextSwitchEnabledCommand;
import com.talbero.framework.presentation.command.WidgetValuesCollectorCommand;
import com.talbero.road.presentation.util.GateFormUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A Command that executes the cancel transaction
 *
 */
public class CancelTransactionCommand extends AbstractBaseCommand {


    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        AbstractBaseCommand cancelTranCommand = new WidgetValuesCollectorCommand("ROD_TRAN_CANCEL_FORM");
        // Copies this command's attributes so whatever the caller set on it reaches the collector.
        cancelTranCommand.setAttributes(this.getAttributes());
        ContextSwitchEnabledCommand contextSwitchEnabledCommand = new ContextSwitchEnabledCommand(cancelTranCommand, true);
        contextSwitchEnabledCommand.setAttribute("source", Arrays.asList(inPrimaryKeys));
        contextSwitchEnabledCommand.setAttribute("entityname", inEntityName);
        if (GateFormUtil.isLoggedInAtComplexLevel()) {
            //Switch context to the transaction's yard when logged in at complex level
            contextSwitchEnabledCommand.setAttribute("switchContextIdRequired", Boolean.TRUE);
            // Only the first primary key decides the yard context; an empty key array fails here
            // with an index exception.
            contextSwitchEnabledCommand.setAttribute("newUserContext", GateFormUtil.getYardContextForTransaction(inPrimaryKeys[0]));
            // The wrapper is registered as its own action command.
            contextSwitchEnabledCommand.setAttribute("actionCommand", contextSwitchEnabledCommand);
        }
        contextSwitchEnabledCommand.execute();
    }



}
