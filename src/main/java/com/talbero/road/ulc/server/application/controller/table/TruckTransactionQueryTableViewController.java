/*
 * Sets up the truck transaction query table: it sorts rows newest key first and adds reprint,
 * resolve-trouble, unit-charges, save-view and inspect actions to the context menu, drop-down pane
 * or double-click. A selection listener keeps resolve-trouble enabled only for a single selected
 * row whose transaction is in trouble status, reading that status from the entity. Reprint needs a
 * console key from the user context; without one, the command and keys go to ConsoleProvider
 * instead. Resolve-trouble asks the road facade for a navigation id, opens that panel and, when it
 * is a gate form, loads the transaction into it.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ConsoleProvider;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.framework.presentation.navigation.NavigationUtils;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaListSelectionListener;
import com.talbero.framework.ulc.server.application.controller.navigation.INavigator;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel;
import com.talbero.framework.ulc.server.application.model.table.IQueryTableModel;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableViewConfiguration;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.RoadMiscPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.ulc.server.application.RoadUiUtil;
import com.talbero.road.ulc.server.application.controller.form.GateFormViewController;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCListSelectionModel;
import com.ulcjava.base.application.event.ListSelectionEvent;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;

public class TruckTransactionQueryTableViewController extends ArgoDefaultVariformTableViewController {
	public TruckTransactionQueryTableViewController(String inTableVariformId) {
		super(inTableVariformId);
	}

	@Override
	protected IMetafieldTableViewConfiguration createTableViewConfiguration() {
		return super.createTableViewConfiguration();
	}

	/**
	 * Adds one entry to a grouping map: the key is the column's short field name for the current
	 * request context, the value is the translated group label; a second call for the same column
	 * replaces the earlier label, as Map.put does.
	 */
	private void addToGrouping(Map inGrouping, MetafieldId inColumn, PropertyKey inGroupName) {
		String menuItemText = MetafieldPresentationUtils.getFieldShortName(
				getRequestContext(),
				inColumn);
		String subMenuText = ViewHelper.getTranslation(inGroupName);
		inGrouping.put(menuItemText, subMenuText);
	}

	/**
	 * The parent configuration runs first so the table and its model exist before the listener,
	 * orderings and actions below are attached to them.
	 */
	protected void configureTableView(final IMetafieldTableView inTableView) {
		super.configureTableView(inTableView);
		// Registered before the actions exist; it works because the listener only looks up the
		// resolve-trouble elements when the selection changes, by which time they are added.
		configureUserActions(inTableView);
		IMetafieldTableView tblview = inTableView;

		IQueryTableModel tableModel = (IQueryTableModel) getTableView().getTable().getMetafieldTableModel();
		// Descending on the transaction key, so the highest key is listed first.
		SortSequence sort = new SortSequence(Ordering.desc(RoadField.TRAN_GKEY));
		tableModel.setOrderings(sort);

		// This one location list is shared by the reprint, resolve-trouble, unit-charges and
		// save-view actions.
		TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);

		TableActionDescription reprintTran = new TableActionDescription();
		reprintTran.setName(RoadMiscPropertyKeys.LABEL_REPRINT_MOST_RECENT_DOCUMENT.getKey());
		reprintTran.setText(RoadMiscPropertyKeys.LABEL_REPRINT_MOST_RECENT_DOCUMENT);

		addActionElement(
				FrameworkUserActions.SELECT_ACTION,
				ArgoUserActions.ROD_REPRINT_TRANSACTION,
				reprintTran,
				tableLocations,
				new AbstractEntityCommand() {
					@Override
					public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
						// Stays an empty response when no console key is set, so the message
						// display below then has nothing from a reprint to show.
						BizResponse res = new BizResponse();
						UserContext userContext = UlcRequestContextFactory.getUlcRequestContextFactory()
								.getUlcRequestContext()
								.getUserContext();
						// The console key is held as a String in the Argo user context and parsed
						// to Long only when present; a non-numeric value would make Long.valueOf
						// throw NumberFormatException.
						String consoleId = (String) ((ArgoUserContext) userContext).getConsoleGkey();
						if (consoleId == null) {
							ConsoleProvider.getConsole(this, inPrimaryKeys);
						} else {
							Long consoleGkey = Long.valueOf(consoleId);
							res = reprintTransactions(userContext, consoleGkey, inPrimaryKeys);
						}

						ViewHelper.displayMessagesIfNeeded(
								res,
								MessageLevel.SEVERE,
								RoadPropertyKeys.REPRINT_TRANSACTION_FAILED,
								RoadPropertyKeys.REPRINT_TRANSACTION);
					}

					@Override
					public int getPrimaryKeySupport() {
						return 2;
					}
				});

		TableActionDescription resolveTrouble = new TableActionDescription();
		resolveTrouble.setName(RoadPropertyKeys.RESOLVE_TROUBLE.getKey());
		resolveTrouble.setText(RoadPropertyKeys.RESOLVE_TROUBLE);

		addActionElement(
				FrameworkUserActions.SELECT_ACTION,
				ArgoUserActions.ROD_RESOLVE_TROUBLE,
				resolveTrouble,
				tableLocations,
				new AbstractEntityCommand() {
					@Override
					public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
						// Only the first selected key is used; it is cast to Long, so keys of any
						// other type fail here with ClassCastException.
						Long tranGkey = (Long) inPrimaryKeys[0];
						// The menu text from the facade serves as the navigation id of the gate
						// stage panel to open.
						openGateStage(getMenuText(tranGkey), tranGkey);
					}

					@Override
					public int getPrimaryKeySupport() {
						return 2;
					}
				});

		addRegisteredActionElement(ArgoUserActions.ROD_QUERY_UNIT_CHARGES, tableLocations);

		TableActionDescription saveViewDesc = new TableActionDescription();
		saveViewDesc.setName(InventoryPropertyKeys.SAVE_VIEW.getKey());
		saveViewDesc.setText(InventoryPropertyKeys.SAVE_VIEW);
		addActionElement(
				FrameworkUserActions.SELECT_DISPLAY,
				ArgoUserActions.ROD_SAVE_VIEW,
				saveViewDesc,
				tableLocations,
				new AbstractEntityCommand() {
					@Override
					public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
						OptionDialog.showInformation(RoadPropertyKeys.UNDER_CONSTRUCTION, InventoryPropertyKeys.SAVE_VIEW);
					}

					@Override
					public int getPrimaryKeySupport() {
						return 1;
					}
				});

		// A new list is built for the inspect action so the shared list above keeps its drop-down
		// location.
		tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DOUBLE_CLICK);
		// UPDATE and VIEW are removed from double-click before inspect is registered there,
		// leaving double-click to inspect alone.
		removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
		removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);
		addRegisteredActionElement(ArgoUserActions.ROD_INSPECT_TRUCK_TRANSACTION, tableLocations);

	}

	/**
	 * Only the first key of the array is sent, together with the console key, to the
	 * rodReprintDocuments operation; the returned "Document" value object goes to the print dialog
	 * before the response is handed back for message display.
	 */
	private BizResponse reprintTransactions(UserContext inUserContext, Long inConsoleGkey, Serializable[] inTranGkeys) {

		BizRequest request = new BizRequest(inUserContext);
		Serializable tranGkey = inTranGkeys[0];

		request.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), inConsoleGkey);
		request.setParameter(RoadField.TRAN_GKEY.toString(), tranGkey);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodReprintDocuments");

		ValueObject vao = response.getValueObject("Document");
		RoadUiUtil.showPrintDialog(vao);

		return response;
	}

	/**
	 * Unlike reprint, the whole key array is passed as the single TRAN_GKEY parameter to
	 * rodCloseTransactions.
	 */
	private BizResponse closeTransactions(UserContext inUserContext, Serializable[] inTranGkeys) {

		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkeys);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodCloseTransactions");

		return response;
	}

	private void configureUserActions(final IMetafieldTableView inTableView) {
		final IMetafieldTableModel tableModel = inTableView.getTable().getMetafieldTableModel();
		final ULCListSelectionModel selectionModel = inTableView.getTable().getSelectionModel();

		// The model and selection model are read once into finals captured by the listener.
		inTableView.getTable().getSelectionModel().addListSelectionListener(new AbstractCarinaListSelectionListener() {
			@Override
			protected void safeValueChanged(final ListSelectionEvent inEvent) {
				// With nothing selected this index is -1, but it is read only when exactly one row
				// is selected; with zero or several rows the action's enabled state is left as it
				// was.
				int index = selectionModel.getMinSelectionIndex();
				if (selectionModel.getSelectedIndicesCount() == 1) {
					Long tranGkey = (Long) tableModel.getPrimaryKey(index);
					enableDisableResolveTroubleAction(ArgoUserActions.ROD_RESOLVE_TROUBLE, isTroubleTran(tranGkey));

				}
			}
		});
	}

	private void enableDisableResolveTroubleAction(UserAction inUserAction, boolean inIsEnabled) {
		// Nothing is touched when security does not grant the action, since its elements would
		// then not be looked up here.
		if (isGrantedBySecurity(inUserAction)) {
			// The drop-down element is looked up under the SELECT_ACTION group; the context menu
			// element below is looked up by action and location alone; both must be updated to
			// keep the two in step.
			ULCComponent element = getActionElement(
					FrameworkUserActions.SELECT_ACTION,
					inUserAction,
					TableLocation.DROP_DOWN_BUTTON_PANE);
			element.setEnabled(inIsEnabled);

			element = getActionElement(inUserAction, TableLocation.CONTEXT_MENU);
			element.setEnabled(inIsEnabled);
		}
	}

	private boolean isTroubleTran(Long inTranGkey) {
		// equals is called on the enum constant, so a null status from the entity read gives false
		// rather than an exception.
		return TranStatusEnum.TROUBLE.equals(ViewHelper.getEntityFieldValue(
				"TruckTransaction",
				inTranGkey,
				RoadField.TRAN_STATUS));
	}

	private String getMenuText(Long inTranGkey) {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
		// Messages from the facade call go into a collector made fresh on each call.
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		return roadBizFacade.getMenuTextForTroubleTransaction(getUserContext(), mc, inTranGkey);
	}

	private void openGateStage(String inGateStageText, Long inTranGkey) {
		NavigationId navigationId = NavigationId.getInstance(inGateStageText);
		INavigation node = NavigationUtils.getNode(navigationId);

		// When no navigation node matches the text, nothing opens.
		if (node != null) {
			INavigator navigator = ControllerHelper.getNavigator();
			navigator.openPanel(node, true);
			// The controller is checked after openPanel, so the check sees it as the panel was
			// opened; the trouble transaction is loaded only into a gate form controller whose
			// view is non-null.
			if (node.getController() instanceof GateFormViewController) {
				GateFormViewController controller = (GateFormViewController) node.getController();
				if (controller.getGateFormView() != null) {
					controller.loadTroubleTransaction(inTranGkey);
				}
			}

		}
	}

	private UlcRequestContext getUlcRequestContext() {
		return UlcRequestContextFactory.currentUlcRequestContext();
	}

	private static final Logger LOGGER = Logger.getLogger(TruckTransactionQueryTableViewController.class);

}
