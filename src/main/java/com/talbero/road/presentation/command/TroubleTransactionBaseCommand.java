/*
 * Reopens the gate form for a trouble truck transaction. The transaction gkey comes from the
 * command's first source item. The road facade turns it into the stage menu text, which is used
 * both to find open navigation nodes to close and as the navigation id of the new gate form. The
 * transaction's gate id, stage id and stage menu id are then read and passed, with the gkey, to a
 * gateFormCommand bean, which is executed last.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.navigation.INavigationManager;
import com.talbero.framework.presentation.navigation.NavigationUtils;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.portal.IRoadBizFacade;

import java.util.Map;

import org.apache.log4j.Logger;

public class
		TroubleTransactionBaseCommand extends AbstractBaseCommand {



	@Override
	public Object execute(Map<String, Object> inAttributes) {
		

		// Assumes at least one selected row whose key is a Long; otherwise the index or the cast
		// throws.
		Long tranGkey = (Long) getSourceAsArray()[0];

		INavigationManager navigationManager = (INavigationManager) FrameworkPresentationUtils.getSessionLocalBean("navigationManager");
		// Read once before the loop below, which walks this array while closing nodes.
		INavigation[] openNodes = navigationManager.getOpenNodes();

		String tranMenuText = (String) FrameworkPresentationUtils.getEntityFieldValue("TruckTransaction", tranGkey, RoadBizMetafield.TRAN_STAGE_MENU_TEXT);

		// close any open node for the transaction's gate stage before reopening the gate form
		String stageMenuText = getMenuText(tranGkey);
		NavigationId navigationId = NavigationId.getInstance(stageMenuText);
		INavigation gateNode = NavigationUtils.getNode(navigationId);

		// If no node is registered for the menu text, nothing is closed and the form still opens.
		if (gateNode != null) {
			for (INavigation node : openNodes) {
				// Matches by displayed text rather than identity, so every open node showing the
				// gate node's text is closed, not just one.
				if (node.getText().equals(gateNode.getText())) {
					navigationManager.closeNode(node);
				}
			}
		}
		MetafieldIdList tranFields = new MetafieldIdList(new MetafieldId[]{RoadCompoundField.TRAN_TVDTLS_GATE_ID,
				RoadCompoundField.TRAN_STAGE_ID, RoadBizMetafield.TRAN_STAGE_MENU_ID});
		ValueObject tranVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey, tranFields, true);
		String gateId = (String) tranVao.getFieldValue(RoadCompoundField.TRAN_TVDTLS_GATE_ID);
		String stageId = (String) tranVao.getFieldValue(RoadCompoundField.TRAN_STAGE_ID);
		String stageMenuId = (String) tranVao.getFieldValue(RoadBizMetafield.TRAN_STAGE_MENU_ID);


		// The bean arguments are positional: FORM_TRUCK_VISIT, gate id, stage id, stage menu id,
		// null, the transaction gkey in sixth place, then three nulls. Reordering them changes
		// which value each slot receives.
		ConfigurableGateFormCommand gateCmd = (ConfigurableGateFormCommand) getRequestContext().getListableBeanFactory().getBean(
				"gateFormCommand",
				new Object[] {"FORM_TRUCK_VISIT",
				gateId,
				stageId,
				stageMenuId,
				null,
				tranGkey,
				null,
				null,
				null});

		// Set before execute, so the form command receives the same stage menu text that was used
		// for the node lookup above.
		gateCmd.setAttribute("nodeNavigationId", stageMenuText);
		gateCmd.execute();

		return null;

	}

	private static String getMenuText(Long inTranGkey) {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		return roadBizFacade.getMenuTextForTroubleTransaction(FrameworkPresentationUtils.getUserContext(), mc, inTranGkey);
	}

	private static ValueObject getTranVao(Long inTranGkey) {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		return roadBizFacade.getVaoFromTransaction(FrameworkPresentationUtils.getUserContext(), mc, inTranGkey);
	}


	private static final Logger LOGGER = Logger.getLogger(TroubleTransactionBaseCommand.class);

}
