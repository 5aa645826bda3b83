/*
 * Guards deletion of a gate configuration. Before asking anything, it queries Gate rows whose
 * GATE_CONFIG equals the selected key and whose life cycle state is ACTIVE. If any exist, an error
 * naming one of them is shown and the method stops. The query runs through the crud delegate bean,
 * taken from the tree view controller's request context. Only when no active gate is found does
 * the yes/no question appear, with its answer going to a GateConfigDeleteAnswerCommand that holds
 * this command and the keys.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

/**
 * Delete command for gate configurations. It refuses before asking if an active gate still uses
 * the configuration.
 */
class ShowGateConfigDeleteFormCommand extends ShowDeleteFormCommand {

	/**
	 * Gives access to the tree view controller, which supplies both the request context and the
	 * selected node used in the error message.
	 */
	final GateConfigTreeNodeController nodeController;

    ShowGateConfigDeleteFormCommand(GateConfigTreeNodeController nodeController, String inFormId) {
        super( inFormId );
        this.nodeController = nodeController;
    }

    /**
     * Only the first key is checked for referencing gates.
     */
    protected void show(Form inForm, Serializable[] inPrimaryKeys) {
		final GateConfigTreeViewController treeViewController = nodeController.treeViewController;
        // Refuse deletion while active gates still use this configuration
		final DomainQuery dq = QueryUtils.createDomainQuery("Gate").addDqField(RoadField.GATE_ID)
				.addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG, inPrimaryKeys[0]))
				.addDqPredicate(PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
		// The query runs through the crud delegate bean taken from the request context.
		final CrudBizDelegate crudDelegate = (CrudBizDelegate) (treeViewController.getRequestContext().getBean("crudBizDelegate"));
		// processQuery gets the same request context the delegate came from. The query selects
		// only GATE_ID, because that is the only value the error message reads.
		final BizResponse br = crudDelegate.processQuery(treeViewController.getRequestContext(), dq);
		final QueryResult qr = br.getQueryResult();
		// A null query result counts as no references, and the question is shown.
		if (qr != null && qr.getTotalResultCount() > 0) {
			// Only the first matching gate is named in the message, even when several reference
			// the configuration.
			final String gateId = (String) qr.getValue(0, RoadField.GATE_ID);
			// The message arguments are the selected node name, or an empty string when nothing is
			// selected, followed by the gate id.
			final PropertyKey messageKey = PropertyKeyFactory
					.valueOf(RoadPropertyKeys.GATE_CONFIG_HAS_REFERENCE_GATES, new String[]{treeViewController.getSelectedNode() != null ? treeViewController.getSelectedNode().getNodeName() : "", gateId});
			// The same property key constant is passed twice: once wrapped with the node name and
			// gate id as the message, and once as the second argument.
			OptionDialog.showError(messageKey, RoadPropertyKeys.GATE_CONFIG_HAS_REFERENCE_GATES);
			// Returning here skips the yes/no question, so nothing is deleted.
			return;
		}

        // Reached only when no active gate uses the first key. For example, a configuration used
        // only by inactive gates gives a count of zero, so the question is shown.
        OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys),
                getTitleMessage(),
                ButtonTypes.YES_NO, new GateConfigDeleteAnswerCommand(this, inPrimaryKeys));
    }
}
