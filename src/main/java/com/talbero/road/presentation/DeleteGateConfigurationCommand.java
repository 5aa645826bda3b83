/*
 * Guards deletion of a gate configuration. Before asking for confirmation, it queries the active
 * gates whose configuration is the first selected key. If any exist, it shows an error naming the
 * node description and the first such gate ID, and nothing is deleted. Otherwise it shows a YES/NO
 * question. ConfirmDeleteGateConfigurationOption handles the answer and reaches back through
 * gateConfigurationNode.
 */
package com.talbero.road.presentation;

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

/** Command for deleting a gate configuration. */
class DeleteGateConfigurationCommand extends ShowDeleteFormCommand {

  /**
   * Tree node the command acts on; ConfirmDeleteGateConfigurationOption also reads it for the user
   * context, the status bar and node removal.
   */
  final GateConfigurationTreeNode gateConfigurationNode;
    
	DeleteGateConfigurationCommand(GateConfigurationTreeNode inGateConfigurationNode, String inVariformId) {
		super(inVariformId);
		gateConfigurationNode = inGateConfigurationNode;
	}
	
  @Override
	protected void show(Form inForm, Serializable[] inPrimaryKeys) {
		//First lookup gate identifier that depends upon this gate configuration
		DomainQuery dq = QueryUtils.createDomainQuery("Gate")
				.addDqField(RoadField.GATE_ID)
				.addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG, inPrimaryKeys[0]))
				.addDqPredicate(PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
		
		CrudBizDelegate crudDelegate = (CrudBizDelegate)gateConfigurationNode.getRequestContext().getBean("crudBizDelegate");
		BizResponse br = crudDelegate.processQuery(gateConfigurationNode.getRequestContext(), dq);
		QueryResult qr = br.getQueryResult();
    // A null query result counts as no referencing gates, so the question is still shown. Only row
    // 0's gate ID goes into the message, even when several active gates match.
    if (qr != null && qr.getTotalResultCount() > 0) {
			final String gateId = (String) qr.getValue(0, RoadField.GATE_ID);
    	// A null node description becomes an empty string, so the message always gets two
    	// arguments: description, then gate ID.
    	final PropertyKey messageKey
          = PropertyKeyFactory.valueOf(RoadPropertyKeys.GATE_CONFIG_HAS_REFERENCE_GATES, new String[] {
              gateConfigurationNode.getNodeDescription() == null ? "" : gateConfigurationNode.getNodeDescription(),
              gateId
          });
    	OptionDialog.showError(messageKey, messageKey);
      return;
  	}
		OptionDialog.showQuestion(
                getPromptMessage(inPrimaryKeys),
        		getTitleMessage(),
				ButtonTypes.YES_NO,
                new ConfirmDeleteGateConfigurationOption(this, inPrimaryKeys)
            );
	}
}
