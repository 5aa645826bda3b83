/*
 * Base for ULC gate forms: it carries out the gate UI processor callbacks on top of a server-side
 * ULC form. During pre-composition it reads a layout strategy from the form attributes, checks its
 * type and then calls a hook that subclasses may override. Table operations look up a table view
 * controller by key in the gate form controller's map of variform commands, using each command's
 * "controller" attribute. They then cast that controller's model and pass the call on to it. The
 * three table view controllers are created lazily and cached. Most methods dereference
 * _gateFormController, which is never assigned here, so it must be set before they run.
 */
package com.talbero.road.ulc.server.application.appointment.view.form;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.table.IQueryTableModel;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.controller.IParentWindowAware;
import com.talbero.framework.ulc.server.application.controller.form.ShowFormInfoCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController;
import com.talbero.framework.ulc.server.application.event.EntityUiEvent;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.application.ui.UlcForm;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.diagnostic.DiagnosticUtils;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.IGateUiProcessor;
import com.talbero.road.presentation.controller.ConfigurableGateFormController;
import com.talbero.road.ulc.server.application.controller.table.GateFormAppointmentsTableViewController;
import com.talbero.road.ulc.server.application.controller.table.GateFormGroupsTableViewController;
import com.talbero.road.ulc.server.application.view.form.GateFormLayoutStrategy;
import com.talbero.road.ulc.server.application.view.form.UlcGateFormLayoutStrategy;
import com.talbero.road.ulc.server.application.view.form.UlcIFTGateFormLayoutStrategy;
import com.talbero.road.ulc.server.application.view.form.UlcPreadviseGateFormLayoutStrategy;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.table.ITableModel;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGateUlcForm
		extends UlcForm implements IGateUiProcessor {

	/**
	 * Set only in doPreCompose, to one of three accepted ULC strategy types. Methods that delegate
	 * to it without a null check fail if they are called before pre-composition.
	 */
	protected GateFormLayoutStrategy _gateFormLayoutStrategy;
	/**
	 * Read by the info button, default-button, table lookup, lazy table getter and message
	 * methods, but never assigned in this class.
	 */
	protected ConfigurableGateFormController _gateFormController;
	protected ULCDialog _dialog;
	/**
	 * This and the next two controllers start null and are each created once, on the first call to
	 * their getter.
	 */
	protected GateTransactionTableViewController _gateTransactionsTableViewController;
	protected GateFormGroupsTableViewController _gateFormGroupsTableViewController;
	protected GateFormAppointmentsTableViewController _gateFormAppointmentsTableViewController;
	/**
	 * Set by addInfoButtonListener after the listener is registered on the info button;
	 * removeInfoListener only nulls this field.
	 */
	protected AbstractCarinaActionListener _infoButtonListener;



	@Override
	public void doPreCompose()  {
		// The parent pre-composition runs before the strategy is read from _attributes.
		super.doPreCompose();

		// The strategy must be supplied under the "layoutStrategy" attribute; when it is absent,
		// composition stops with a programming failure.
		Object layoutStrategy = _attributes.get("layoutStrategy");
		if (layoutStrategy == null)  {
			throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy needs to be defined");
		}
		else if (layoutStrategy instanceof UlcGateFormLayoutStrategy) {
			_gateFormLayoutStrategy = (UlcGateFormLayoutStrategy)layoutStrategy;
		}
		else if (layoutStrategy instanceof UlcIFTGateFormLayoutStrategy) {
			_gateFormLayoutStrategy = (UlcIFTGateFormLayoutStrategy)layoutStrategy;
		}
		else if (layoutStrategy instanceof UlcPreadviseGateFormLayoutStrategy) {
			_gateFormLayoutStrategy = (UlcPreadviseGateFormLayoutStrategy)layoutStrategy;
		}
		else {
			throw  BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to be an instance of IGateFormLayoutStrategy");
		}
		// Runs only after _gateFormLayoutStrategy is set, so overrides of the hook can rely on it.
		configureGateFormController();
	}

	public UserContext getUserContext() {
		return FrameworkPresentationUtils.getUserContext();
	}

	/**
	 * Empty hook that subclasses may override to prepare the gate form controller, called at the
	 * end of doPreCompose.
	 */
	protected void configureGateFormController() {
	}

	@Override
	public void redrawTransactionDetailsPane(String inTranSubTypeKey) {
		// Delegates to the layout strategy chosen in doPreCompose.
		_gateFormLayoutStrategy.redrawTransactionDetailsPane(inTranSubTypeKey);
	}

	@Override
	public void setGateFormHelp(String inStageId) {
	}

	@Override
	public void requestFocus(String inTableKey) {
		// An unknown key yields a null view, and then focus is left unchanged.
		IMetafieldTableView tableView = getTable(inTableKey);
		if (tableView != null)  {
			tableView.getTable().requestFocus();
		}
	}
	
	@Override
	public void addInfoButtonListener() {		
		// getInfoButton() must be non-null; the null check below covers only a missing adapter
		// button.
		final ULCCarinaButton infoButton = (ULCCarinaButton) _gateFormController.getInfoButton().getAdapterButton();
		if (infoButton != null) {
			// The anonymous command replaces the info text with a header naming gate id and stage
			// id. The controller, the UI processor and the layout strategy follow, each through
			// toString(), and the controller's detailed diagnostics come last.
			ICommand doInfoCommand = new ShowFormInfoCommand(null, this, _gateFormController.getVariform(), _gateFormController) {
				public String getInfoMessageString() {
					StringBuilder buf = new StringBuilder("Gate Form Diagnostics for " + _gateFormController.getGateId() + " - " + _gateFormController.getStageId() + "\n\n");
					buf.append("\nForm Controller Class: ").append(_gateFormController).append("\n");
					buf.append("Form native UI processing Class: ").append(_gateFormController.getGateUiProcessor()).append("\n");
					buf.append("Form native UI layout strategy Class: ").append(_gateFormLayoutStrategy).append("\n\n");
					buf.append(_gateFormController.getDetailedDiagnostics());
					return buf.toString();												
				}
			};

			if (doInfoCommand != null) {
				// The listener only runs the command; it is kept in _infoButtonListener so
				// removeInfoListener can reach it.
				_infoButtonListener = new AbstractCarinaActionListener() {
					protected void safeActionPerformed(ActionEvent inEvent) {
						doInfoCommand.execute();
					}
				};
				
				infoButton.addActionListener(_infoButtonListener);
				
				// Commands that implement IParentWindowAware are given this form's parent window.
				if (doInfoCommand instanceof IParentWindowAware)  {
					((IParentWindowAware)doInfoCommand).setParentWindow(getParentWindow());	
				}
				
			}

			infoButton.setEnabled(doInfoCommand != null);									
		}
	}

	@Override
	public void setDefaultButton(boolean inCanCompleteTruck) {
		ULCButton ulcButton = null;
		// The root pane is checked on this form's component, but the default button is set on the
		// layout strategy's main component. For example, inCanCompleteTruck true with no
		// finish-truck button falls back to the save-transaction button.
		if (getComponent().getRootPane() != null)  {
            if (inCanCompleteTruck && _gateFormController.getFinishTruckButton() != null) {
                ulcButton = (ULCButton) _gateFormController.getFinishTruckButton().getAdapterButton();
                _gateFormLayoutStrategy.getMainComponent().getRootPane().setDefaultButton(ulcButton);
            }
            else {
                ulcButton = (ULCButton) _gateFormController.getSaveTransactionButton().getAdapterButton();
                _gateFormLayoutStrategy.getMainComponent().getRootPane().setDefaultButton(ulcButton);
            }
		}
	}

    @Override
    public void setDefaultButton(CarinaButton inCarinaButton) {
        // Same root-pane guard as the boolean variant; the caller's button is cast to a ULCButton
        // and installed directly.
        ULCButton ulcButton = null;
        if (getComponent().getRootPane() != null)  {
            ulcButton = (ULCButton) inCarinaButton.getAdapterButton();
            _gateFormLayoutStrategy.getMainComponent().getRootPane().setDefaultButton(ulcButton);
        }
    }

	// Meant to be fired by form controllers which have more knowledge about components than the form class.
    @Override
    public void setNextFocusableComponent(Object inFirstComponent, Object inNextComponent) {
        // Each argument is resolved in this order: a button to its adapter, a widget to its native
        // component, a table view controller to its table; the first matching type wins. Other
        // types stay null.
        ULCComponent firstComponent = null;
        ULCComponent nextComponent = null;

        if (inFirstComponent instanceof CarinaButton) {
            firstComponent = (ULCComponent)((CarinaButton)inFirstComponent).getAdapterButton();
        }
        else if (inFirstComponent instanceof ICarinaWidget) {
            firstComponent = (ULCComponent)((ICarinaWidget)inFirstComponent).getNativeComponent();
        }
        else if (inFirstComponent instanceof ITableViewController) {
            firstComponent = (ULCComponent)((ITableViewController)inFirstComponent).getTableView().getTable();
        }

        if (inNextComponent instanceof CarinaButton) {
            nextComponent = (ULCComponent)((CarinaButton)inNextComponent).getAdapterButton();
        }
        else if (inNextComponent instanceof ICarinaWidget) {
            nextComponent = (ULCComponent)((ICarinaWidget)inNextComponent).getNativeComponent();
        }
        else if (inNextComponent instanceof ITableViewController) {
            nextComponent = (ULCComponent)((ITableViewController)inNextComponent).getTableView().getTable();
        }

        // Focus chaining happens only when both ends resolved; otherwise the call has no effect.
        if (firstComponent != null && nextComponent != null) {
            firstComponent.setNextFocusableComponent(nextComponent);
        }

    }


	@Override
	public VariformTableViewController getGateAppointmentsTableController() {
		// The appointments filter id is read from the controller only when the table controller is
		// created, so later changes to it are not applied to the cached instance.
		if (_gateFormAppointmentsTableViewController == null) {
			_gateFormAppointmentsTableViewController = new GateFormAppointmentsTableViewController("GATE_FORM_APPOINTMENT_TABLE");
			_gateFormAppointmentsTableViewController.setFilterId(_gateFormController.getAppointmentsTabFilterId());
		}
		return _gateFormAppointmentsTableViewController;
	}

	@Override
	public VariformTableViewController getGateGroupsTableController() {
		if (_gateFormGroupsTableViewController == null) {
			_gateFormGroupsTableViewController = new GateFormGroupsTableViewController("GATE_FORM_GROUPS_TABLE");
		}
		return _gateFormGroupsTableViewController;
	}

	@Override
	public VariformTableViewController getGateTransactionsTableController() {
		if (_gateTransactionsTableViewController == null) {
			// Unlike the other two tables, the transactions controller is built around the gate
			// form controller itself.
			_gateTransactionsTableViewController = new GateTransactionTableViewController(_gateFormController);
		}
		return _gateTransactionsTableViewController;
	}

	@Override
	public void requestFocusOnComponent() {
		// _component is the form's root component inherited from UlcForm.
		_component.requestFocus();
	}

	@Override
	public AbstractMetafieldTableModel getTableModel(String inTableKey) {
		// Null when the key has no registered table or the view has no table. A model that is not
		// an AbstractMetafieldTableModel makes the cast below throw a ClassCastException.
		IMetafieldTableView tableView = getTable(inTableKey);

		if (tableView == null || tableView.getTable() == null) {
			return null;
		}

		AbstractMetafieldTableModel model = (AbstractMetafieldTableModel) tableView.getTable().getModel();

		// Appointment and group tables must hold a QueryResultTableModel, and the truck
		// transaction table an IQueryTableModel; a mismatch raises a programming failure. Any
		// other key returns null even if such a table exists.
		if ("GATE_FORM_APPOINTMENT_TABLE".equals(inTableKey) || "GATE_FORM_GROUPS_TABLE".equals(inTableKey)) {
			if (model instanceof QueryResultTableModel)
				return (QueryResultTableModel) model;
			else
				throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + model.getClass().getName() + '>');
		}
		else if ("TABLE_TRUCK_TRANSACTION".equals(inTableKey)) {
			if (model instanceof IQueryTableModel)
				return model;
			else
				throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + model.getClass().getName() + '>');
		}
		else {
			return null;
		}
	}

	@Override
	public MetafieldIdList getTableFields(String inTableKey) {
		// Takes the null and failure behaviour of getTableModel; QueryResultTableModel is tested
		// before IQueryTableModel, so a model that is both uses the first branch.
		ITableModel tableModel = getTableModel(inTableKey);

		if (tableModel == null) {
			return null;
		}

		if (tableModel instanceof QueryResultTableModel) {
			return ((QueryResultTableModel)tableModel).getColumns();
		}
		else if (tableModel instanceof IQueryTableModel) {
			return ((IQueryTableModel)tableModel).getColumns();
		}
		else {
			throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + tableModel.getClass().getName() + '>');
		}
	}

	@Override
	public void replaceTableModel(String inTableKey, List<ValueHolder> inValueHolderList) {
		// Only QueryResultTableModel tables can be replaced; the rows are wrapped in a new
		// QueryResultImpl. A transaction table whose model is an IQueryTableModel but not a
		// QueryResultTableModel raises a programming failure.
		ITableModel tableModel = getTableModel(inTableKey);

		if (tableModel == null) {
			return;
		}

		if (tableModel instanceof QueryResultTableModel) {
			((QueryResultTableModel)tableModel).replaceQueryResult(new QueryResultImpl(inValueHolderList));
		}
		else {
			throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + tableModel.getClass().getName() + '>');
		}
	}

	/**
	 * Replaces the base query of a query-backed table.
	 *
	 * @param inTableKey     the table identifier
	 * @param inDataQuery    query with which to replace the table's base query
	 */
	@Override
	public void replaceBaseQuery(String inTableKey, DataQuery inDataQuery) {
		// Needs an IQueryTableModel, so an appointment or group table passes only if its
		// QueryResultTableModel also implements that interface; otherwise it fails.
		ITableModel tableModel = getTableModel(inTableKey);

		if (tableModel == null) {
			return;
		}

		if (tableModel instanceof IQueryTableModel) {
			((IQueryTableModel)tableModel).replaceBaseQuery(inDataQuery);
		}
		else {
			throw BizFailure.createProgrammingFailure(ViewHelper.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) + '<' + tableModel.getClass().getName() + '>');
		}
	}


	@Override
	public void updateModels(String inEntity, Serializable[] inGkeys) {
		// Publishes an UPDATE entity event, with this form as source, on the current request's UI
		// event manager; the entity name and gkeys are passed unchanged.
		final UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
		EntityUiEvent entityEvent = new EntityUiEvent(this, FrameworkUserActions.UPDATE, inEntity, inGkeys);
		ulcRequestContext.getUiEventManager().publishEvent(entityEvent);	
	}		
	
	@Override
	public void disposeTransactionDetailsPane() {
		// The null check lets this run before doPreCompose has set a strategy.
		if (_gateFormLayoutStrategy != null) {
			_gateFormLayoutStrategy.disposeTransactionDetailsPane();		
		}
	}

	@Override
	public void updateTranHelpButton() {
		//Not used in Ulc version
	}

	@Override
	public String getDetailedDiagnosticsForTables() {
		// Produces one separator and diagnostic block per table command, after the table count.
		Map<String, VariformUiCommand> commandMap = _gateFormController.getTableVariformUiCommandMap();
		Collection<VariformUiCommand> variformUiCommands = commandMap.values();
		StringBuilder buf = new StringBuilder("Gate Form Child Table Diagnostics \n\n");
		buf.append("\n\nEmbedded Table Views - ").append(variformUiCommands.size());
		// Any exception, including a failed cast of a "controller" attribute, ends the loop; the
		// message is appended and the text built so far is still returned.
		try {
			for (VariformUiCommand variformUiCommand : variformUiCommands) {
				ITableViewController tableViewController = (ITableViewController) variformUiCommand.getAttribute("controller");
				buf.append("\n-----------------------------------------------------\n\n");
				buf.append(DiagnosticUtils.getDiagnosticDetails(tableViewController, false));
			}
		} catch (Exception e) {
			buf.append("\n Error encountered while pulling diagnostics due to \n" + e);
		}
		return buf.toString();
	}

	@Override
	public void addActionElementForAppointmentTable() {
	}

	@Override
	public void addActionElementForGroupsTable() {
	}

	@Override
	public void addTransactionTableModelListener() {
	}

	@Override
	public void removeInfoListener() {
		// Clears the field only; nothing here removes the listener from the button.
		_infoButtonListener = null;
	}

	@Override
	public boolean noOpenDialogsPresent() {
		// Always false here; _openPrintDialogs is not consulted.
		return false;
	}

	@Override
	public boolean openModalDialogPresent() {
		// Always false here, whatever dialogs are open.
		return false;
	}

	@Override
	public Object showSaveTransactionPrintCommandsIfNeeded(ValueHolder inValueHolder) {
		// This and the next two print-command methods always return null in this class.
		return null;
	}

	@Override
	public Object showSaveTroubleTruckVisitPrintCommandsIfNeeded(ValueHolder inValueHolder) {
		return null;
	}

	@Override
	public Object showFinishTruckPrintCommandsIfNeeded(ValueHolder inValueHolder) {
		return null;
	}

	@Override
	public void configureAppointmentsTableCommand(VariformUiCommand inAppointmentTableCommand) {
		//Do nothing in this version.
	}

	@Override
	public void configureGroupsTableCommand(VariformUiCommand inGroupTableCommand) {
		//Do nothing in this version.
	}

	@Override
	public void configureTransactionsTableCommand(VariformUiCommand inTransactionTableCommand) {
		//Do nothing in this version.
	}

	@Override
	public void showMessage(String inMessage) {
		// Messages are shown by setting the value of the controller's message label.
		_gateFormController.getMsgLabel().setValue(inMessage);
	}

	@Nullable
	private IMetafieldTableView getTable(String inTable)  {
	    // Null when the key has no registered table view controller.
	    ITableViewController tableViewController = getTableViewController(inTable);
        if (tableViewController == null) {
		    return null;
        }
        return tableViewController.getTableView();
	}

    private ITableViewController getTableViewController(String inTable)  {
		// Tables are registered as variform commands keyed by table key, with their table view
		// controller stored under the "controller" attribute.
		Map<String, VariformUiCommand> commandMap = _gateFormController.getTableVariformUiCommandMap();
		VariformUiCommand variformUiCommand = commandMap.get(inTable);
		if (variformUiCommand != null) {
			return (ITableViewController) variformUiCommand.getAttribute("controller");
		}
		return null;
    }



	protected Set<ULCDialog> _openPrintDialogs = new HashSet<ULCDialog>();

	private static final Logger LOGGER = Logger.getLogger(AbstractGateUlcForm.class);


}
