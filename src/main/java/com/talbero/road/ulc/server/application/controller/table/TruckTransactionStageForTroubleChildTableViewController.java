/*
 * Shows the child rows of transaction stages restricted to trouble status and strips the update
 * and view actions from this table. The status filter is added on top of the query built by the
 * parent class, and the action removal runs after the parent has configured the table view.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStageStatusEnum;

public class TruckTransactionStageForTroubleChildTableViewController extends ArgoDefaultVariformChildTableViewController {

	public TruckTransactionStageForTroubleChildTableViewController(String inTableVariformId,
	                                                               String inFormVariformId,
	                                                               String inMasterRefFieldId) {
		super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
	}

	@Override
	protected DataQuery createQuery() {
		// The parent query is cast to DomainQuery so an extra predicate can be added; a different
		// DataQuery type would fail this cast.
		DomainQuery dq = (DomainQuery) super.createQuery();
		// Keeps only stages whose status equals TROUBLE, in addition to whatever the parent query
		// already restricts.
		dq.addDqPredicate(PredicateFactory.eq(RoadField.TTSTAGE_STATUS, TranStageStatusEnum.TROUBLE));
		return dq;
	}

	@Override
	protected void configureTableView(IMetafieldTableView inTableView) {
		super.configureTableView(inTableView);
		// One list holds button pane, context menu, keyboard shortcut and double-click, so each
		// removal below clears the action from all four places at once.
		final TableLocation asButtonAndPopupDefault = new TableLocation.TableLocationList()
				.add(TableLocation.BUTTON_PANE).add(TableLocation.CONTEXT_MENU).add(TableLocation.KEYBOARD_SHORTCUT).add(TableLocation.DOUBLE_CLICK);

		removeActionElement(FrameworkUserActions.UPDATE, asButtonAndPopupDefault);
		removeActionElement(FrameworkUserActions.VIEW, asButtonAndPopupDefault);
	}

}
