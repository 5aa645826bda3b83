/*
 * Opens and closes the navigation panel for one gate stage. The constructor asks the road facade
 * for the stage's menu id and title and turns the menu id into a navigation id. openGateStage
 * resolves the node and opens it. At complex scope it reuses an open panel with that id, or else
 * creates a dynamic node hosting the truck visit edit form, which it drops if the role decision
 * manager denies access. At other scopes it looks the node up by id. The result is kept in _node,
 * which closeGateStage and isNodeOpened read, so both only act on a node after openGateStage has
 * resolved one.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.navigation.NavigationUtils;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.navigation.INavigator;
import com.talbero.framework.ulc.server.application.navigation.DynamicNavigation;
import com.talbero.framework.ulc.server.application.navigation.DynamicNavigationTemplate;
import com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.security.SecurableNode;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadField;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.securable.ISecurableObject;

import org.apache.log4j.Logger;

public class OpenCloseGateTabController {

	/**
	 * Null until getNode runs, and also null when no node is found or access is refused.
	 */
	private INavigation _node;
	private NavigationId _navigationId;
	private Long _gateGkey;
	private String _stageId;
	private String _title;

	/**
	 * The facade is queried once, here, so the menu id and title stay fixed for this controller's
	 * lifetime.
	 */
	public OpenCloseGateTabController(Long inGateGkey, String inStageId) {
		_gateGkey = inGateGkey;
		_stageId = inStageId;
		deriveGateMenuId();

	}

	/**
	 * Returns null, and opens nothing, when no node could be resolved or the user may not see it.
	 */
	public INavigation openGateStage() {
		_node = getNode();
		if (_node != null) {
			getNavigator().openPanel(_node, true);
		}
		return _node;
	}

	/**
	 * Builds a throwaway template carrying only the navigation id and title, then asks the role
	 * decision manager whether the current user may access it.
	 */
	private boolean isNodeAllowed() {
		IDynamicNavigationTemplate dynaNode1 = new DynamicNavigationTemplate(_navigationId, _title, null, null, null, null, null, null, null);
		ISecurableObject node = SecurableNode.valueOf(dynaNode1);
		IDecisionManager accessDecisionManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");
		return accessDecisionManager
				.isAllowed(FrameworkPresentationUtils.getUserContext(), node, null);
	}

	public void closeGateStage() {
		if (_node != null) {
			getNavigator().closePanel(_node);
		}
	}

	private void deriveGateMenuId() {

		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
		// A fresh collector is passed to both facade calls; its messages are not inspected
		// afterwards.
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		UserContext uc = FrameworkPresentationUtils.getUserContext();
		String menuId = roadBizFacade.getMenuTextForGateStage(uc, mc, _gateGkey, _stageId);
		_title = roadBizFacade.getGateMenuTitle(uc, mc, _gateGkey, _stageId);
		_navigationId = NavigationId.getInstance(menuId);
	}

	private INavigator getNavigator() {
		return ControllerHelper.getNavigator();
	}

	public boolean isNodeOpened() {
		INavigation[] openNodes = getNavigator().getOpenNodes();
		for (INavigation navigation : openNodes) {
			if (navigation.equals(_node)) {
				return true;
			}
		}
		return false;
	}

	private INavigation getNode() {
		// A node left from an earlier call is kept unless an open panel with the same id replaces
		// it; a new node is created only when _node is still null.
		if (isLoggedInAtComplexLevel()) {
			MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{RoadField.GATE_ID});
			ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("Gate",
			                                                                       _gateGkey,
			                                                                       fields,
			                                                                       false);
			String gateId = fieldVao.getFieldAsString(RoadField.GATE_ID);

			INavigation[] openNodes = getNavigator().getOpenNodes();
			// Every open node is checked, so if several share the id, the last one wins.
			for (INavigation navigation : openNodes) {
				if (navigation.getId().equals(_navigationId)) {
					_node = navigation;
				}
			}

			if (_node == null) {
				final String form = "FORM_TRUCK_VISIT_EDIT";
				_node = DynamicNavigation.create(_navigationId, _title, new GateFormViewController(form, _stageId, gateId));
				// The access check runs after creation and discards the new node when denied.
				if (!isNodeAllowed()) {
					_node = null;
				}
			}
		} else {
			// Outside complex scope the node comes from the static navigation lookup, with no
			// access check here.
			_node = NavigationUtils.getNode(_navigationId);
		}
		return _node;
	}

	private static boolean isLoggedInAtComplexLevel() {
		UserContext uc = FrameworkPresentationUtils.getUserContext();

		// True only when the user's most specific scope level equals the complex scope level.
		Long scopeLevel = new Long(uc.getScopeCoordinate().getMostSpecificScopeLevel());
		return ScopeEnum.COMPLEX.getScopeLevel().equals(scopeLevel);
	}

	private static final Logger LOGGER = Logger.getLogger(OpenCloseGateTabController.class.getName());
}
