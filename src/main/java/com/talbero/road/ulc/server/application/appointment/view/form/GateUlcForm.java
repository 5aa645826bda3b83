/*
 * Builds the ULC side of a truck gate form and serves as the UI processor that a
 * GateFormController calls back into. doPreCompose resolves the layout strategy and binds the
 * controller, so it must run before any other method here, because they all read
 * _gateFormController or _gateFormLayoutStrategy. After composition the controller drives help
 * buttons, default buttons, focus order, table controllers created on first use, and print
 * handling. Print requests arrive as a list of PrintRequestEntry beans in a ValueHolder. Entries
 * with a printer and no popup flag print directly, and the rest open RoadPrintCommand dialogs.
 * Finish-truck dialogs are tracked in _openPrintDialogs until they close, which is what
 * noOpenDialogsPresent reports on.
 */
package com.talbero.road.ulc.server.application.appointment.view.form;

import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.table.IQueryTableModel;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.extension.ULCCarinaComboBox;
import com.talbero.framework.ulc.server.extension.ULCHelp;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.presentation.controller.GateFormController;
import com.talbero.road.presentation.util.GateFormUtil;
import com.talbero.road.ulc.server.application.controller.form.RoadPrintCommand;
import com.talbero.road.ulc.server.application.controller.table.GateFormAppointmentsTableViewController;
import com.talbero.road.ulc.server.application.controller.table.GateFormGroupsTableViewController;
import com.talbero.road.ulc.server.application.view.form.UlcGateFormLayoutStrategy;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCAbstractButton;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.event.ITableModelListener;
import com.ulcjava.base.application.event.TableModelEvent;
import com.ulcjava.base.application.event.WindowEvent;
import com.ulcjava.base.application.table.ITableModel;
import com.ulcjava.base.application.util.Dimension;

import java.util.ArrayList;

/**
 * State shared by the methods lives in fields: the gate controller, the layout strategy, three
 * table controllers built on first request, and the set of print dialogs still open.
 */
public class GateUlcForm extends AbstractGateUlcForm {

	/**
	 * Checks if we got a Gate Form controller
	 */
	protected void configureGateFormController() {
		// Any other controller type throws a programming failure immediately instead of failing on
		// a later cast. Registering this form as the UI processor is what lets the controller call
		// the methods below.
		if (getFormController() instanceof GateFormController) {
			_gateFormController = (GateFormController) getFormController();
			_gateFormController.setGateUiProcessor(this);
		} else {
			throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to of type GateFormController");
		}
	}
	
	/**
	 * Retrieves the gate layout strategy and stores it in the form attributes
	 */
	public void doPreCompose() {
		super.doPreCompose();
        // A strategy the caller has already put under "layoutStrategy" wins. Otherwise the
        // "gateFormLayoutStrategy" bean is fetched from the request context and stored back under
        // the same key, so later reads of the attribute get the same instance.
        Object layoutStrategy = _attributes.get("layoutStrategy");
        if (layoutStrategy == null) {
        	_gateFormLayoutStrategy = (UlcGateFormLayoutStrategy)PresentationContextUtils.getRequestContext().getBean("gateFormLayoutStrategy");
        	_attributes.put("layoutStrategy", _gateFormLayoutStrategy);
        	
        }else if (layoutStrategy instanceof UlcGateFormLayoutStrategy) {
        	_gateFormLayoutStrategy = (UlcGateFormLayoutStrategy)layoutStrategy;
        }
        else {
            // Anything else stored under the key is rejected, so _gateFormLayoutStrategy is never
            // left holding an unexpected type.
            throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to be an instance of IGateFormLayoutStrategy");
        }

        
        // Binding happens here during composition, so _gateFormController is non-null by the time
        // doPostCompose and the callback methods use it.
        if (getFormController() instanceof GateFormController) {
			_gateFormController = (GateFormController) getFormController();
			_gateFormController.setGateUiProcessor(this);
		} else {
			throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to of type GateFormController");
		}
    }

    public void doPostCompose() {
    	// The superclass runs first so the mid panel widgets exist before they are looked up.
    	super.doPostCompose();
    	
    	// need to set preferred size when data first loaded for exchange lane combo
    	if (_gateFormController.getMidPanelFormController() != null) {
    		// Both the mid panel controller and the exchange lane widget may be absent, and each
    		// level is checked so a form without them composes normally.
    		ICarinaWidget exchangeLaneWidget =  _gateFormController.getMidPanelFormController().getFormWidget(RoadGuiMetafield.TVDTLS_EXCHANGE_LANE);
    		if (exchangeLaneWidget != null) {
    			Object exchangeLaneDropDownComponent = exchangeLaneWidget.getNativeComponent();
    	        // Only the ULCCarinaComboBox implementation gets the fixed 125 by 25 size; any
    	        // other native component keeps its own sizing.
    	        if (exchangeLaneDropDownComponent != null && exchangeLaneDropDownComponent instanceof ULCCarinaComboBox) {
    	        	((ULCCarinaComboBox) exchangeLaneDropDownComponent).setPreferredSize(new Dimension(125, 25));
    	        }
    		}
    		
    	}
    	
    	
    }

	/**
	 * The TROUBLE stage always maps to the fixed help id "ROD058". Every other stage, including
	 * null, uses the current variform id. The adapter button is cast through Object, so the
	 * compiler accepts the cast whatever its declared type; a wrong runtime type still throws
	 * ClassCastException.
	 */
	public void setGateFormHelp(final String inStageId) {
		final ULCHelp ulcHelp = HelpManager.getHelp();
		final ULCAbstractButton adapterButton = (ULCAbstractButton) (Object) _gateFormController.getTruckPanelHelpButton().getAdapterButton();
		if (TranStatusEnum.TROUBLE.getKey().equals(inStageId)) {
			ulcHelp.enableHelpOnButton(adapterButton, "ROD058");	
		}
		else {
			ulcHelp.enableHelpOnButton(adapterButton, _gateFormController.getVariform().getId());
		}
		
	}
	
	public void updateTranHelpButton() {
		final ULCAbstractButton ulcTranHelpButton = (ULCAbstractButton) (Object) _gateFormController.getTranHelpButton().getAdapterButton();
		// The button is enabled up front and switched off only in the last branch, when no help id
		// can be built.
		_gateFormController.getTranHelpButton().setEnabled(true);
		if (TranStatusEnum.TROUBLE.getKey().equals(_gateFormController.getStageId())) {
			HelpManager.getHelp().enableHelpOnButton(ulcTranHelpButton, "ROD058");	
		}
		else if (_gateFormController.getSelectedTransactionType() != null && _gateFormController.getStageId() != null) {
			// The help id is derived from type and stage. For example, a transaction type key K
			// and stage id "ingate" give "FORM_TRUCK_TRANSACTION_K_INGATE", because the stage is
			// upper-cased and the key is used as is.
			final String formId = "FORM_TRUCK_TRANSACTION_" + _gateFormController.getSelectedTransactionType().getKey() + "_" + _gateFormController.getStageId().toUpperCase();
			HelpManager.getHelp().enableHelpOnButton(ulcTranHelpButton, formId);
		} else {
			_gateFormController.getTranHelpButton().setEnabled(false);
		}
	}
		
	/**
	 * When the truck can be completed, Enter triggers Finish Truck; otherwise it triggers Save
	 * Transaction. If the form component has no root pane yet, nothing changes.
	 */
	public void setDefaultButton(final boolean inCanCompleteTruck) {
		ULCButton ulcButton = null;

		// sometimes root pane is null, just ignore this
		if (getComponent().getRootPane() != null) {
			if (inCanCompleteTruck) {
				ulcButton = (ULCButton) (Object) _gateFormController.getFinishTruckButton().getAdapterButton();
				_gateFormLayoutStrategy.getMainComponent().getRootPane().setDefaultButton(ulcButton);
			}
			else {
				ulcButton = (ULCButton) (Object) _gateFormController.getSaveTransactionButton().getAdapterButton();
				_gateFormLayoutStrategy.getMainComponent().getRootPane().setDefaultButton(ulcButton);
			}	
		}

	}

	/**
	 * Same root-pane guard as the boolean overload, but any CarinaButton can be made the default.
	 */
	public void setDefaultButton(final CarinaButton inCarinaButton) {
		ULCButton ulcButton = null;
		// sometimes root pane is null, just ignore this
		if (getComponent().getRootPane() != null) {
				ulcButton = (ULCButton) (Object) inCarinaButton.getAdapterButton();
				_gateFormLayoutStrategy.getMainComponent().getRootPane().setDefaultButton(ulcButton);
		}

	}
	
	/**
	 * Sets the next component that will get focus
	 */
	public void setNextFocusableComponent(final Object inFirstComponent, final Object inNextComponent) {
		// Each argument is resolved to its ULC component from one of three kinds: button adapter,
		// widget native component, or table view table. Any other type, including null, leaves the
		// local null.
		ULCComponent firstComponent = null;
		ULCComponent nextComponent = null;
		
		if (inFirstComponent instanceof CarinaButton) {
			firstComponent = (ULCComponent) (Object) ((CarinaButton)inFirstComponent).getAdapterButton();
		} else if (inFirstComponent instanceof ICarinaWidget) {
			firstComponent = (ULCComponent) ((ICarinaWidget)inFirstComponent).getNativeComponent();
		} else if (inFirstComponent instanceof ITableViewController) {
			firstComponent = (ULCComponent) ((ITableViewController)inFirstComponent).getTableView().getTable();
		}
		
		if (inNextComponent instanceof CarinaButton) {
			nextComponent = (ULCComponent) (Object) ((CarinaButton)inNextComponent).getAdapterButton();
		} else if (inNextComponent instanceof ICarinaWidget) {
			nextComponent = (ULCComponent) ((ICarinaWidget)inNextComponent).getNativeComponent();
		} else if (inNextComponent instanceof ITableViewController) {
			nextComponent = (ULCComponent) ((ITableViewController)inNextComponent).getTableView().getTable();
		}
		
		// skip when either component could not be resolved
		if (firstComponent != null && nextComponent != null) {
			firstComponent.setNextFocusableComponent(nextComponent);
		}
		
	}

	public VariformTableViewController getGateAppointmentsTableController() {
		  // Created once and cached. The filter id is read from the controller only at creation,
		  // so later changes to it do not reach an existing table controller.
		  if (_gateFormAppointmentsTableViewController == null) {
			
			  _gateFormAppointmentsTableViewController = new GateFormAppointmentsTableViewController("GATE_FORM_APPOINTMENT_TABLE");
			  _gateFormAppointmentsTableViewController.setFilterId(_gateFormController.getAppointmentsTabFilterId());
		}
		return _gateFormAppointmentsTableViewController;
	}

	public VariformTableViewController getGateGroupsTableController() {
		// Cached after the first call, so repeated configure calls share one controller.
		if (_gateFormGroupsTableViewController == null) {
			
			_gateFormGroupsTableViewController = new GateFormGroupsTableViewController("GATE_FORM_GROUPS_TABLE");
		}
		return _gateFormGroupsTableViewController;
	}

	public VariformTableViewController getGateTransactionsTableController() {
		// The transaction table controller is built around the gate controller and cached like the
		// other two.
		if (_gateTransactionsTableViewController == null) {
			
			_gateTransactionsTableViewController = new GateTransactionTableViewController(_gateFormController);
		}
		return _gateTransactionsTableViewController;
	}

	public void addActionElementForAppointmentTable() {
		// Nothing happens until getGateAppointmentsTableController has created the controller. The
		// double-click update action is added only when the appointments tab is EDITABLE.
		if (_gateFormAppointmentsTableViewController == null) {
			return;
		}
	    DisplayModeEnum displayMode = _gateFormController.getAppointmentTabDisplayMode();
	    
	    if (DisplayModeEnum.EDITABLE.equals(displayMode)) {
			_gateFormAppointmentsTableViewController.addActionElement(FrameworkUserActions.UPDATE, new TableActionDescription(), 
					TableLocation.DOUBLE_CLICK, GateFormUtil.getAppointmentsTableDoubleClickCommand(_gateFormController));
	    } 
	}

	public void addActionElementForGroupsTable() {
		// Nothing happens until the groups controller exists. Double-click update is wired only
		// for an EDITABLE groups tab.
		if (_gateFormGroupsTableViewController == null) {
			return;
		}
	    DisplayModeEnum displayMode = _gateFormController.getGroupsTabDisplayMode();

	    if (DisplayModeEnum.EDITABLE.equals(displayMode)) {
	    	_gateFormGroupsTableViewController.addActionElement(FrameworkUserActions.UPDATE, new TableActionDescription(), 
					TableLocation.DOUBLE_CLICK, GateFormUtil.getGroupsTableDoubleClickCommand(_gateFormController));
	    }
	}
	    
	public void addTransactionTableModelListener() {
		// The listener is added to the model registered as "TABLE_TRUCK_TRANSACTION" and
		// re-evaluates the Restart button on every model change.
		final ITableModel tableModel = getTableModel("TABLE_TRUCK_TRANSACTION");

		// Add a table model listener to the transaction table model
		tableModel.addTableModelListener(new ITableModelListener() {
			@Override
			public void tableChanged(TableModelEvent inEvent) {
				// Restart stays enabled only if every row's sub type equals UK. An empty table
				// leaves it enabled. Rows UK, UK enable it; rows UK then any other value, or a
				// null sub type, disable it and stop the loop at the first mismatch.
				boolean enabled = true;
				// The event source is assumed to be an IQueryTableModel so that row values can be
				// read as ValueHolders.
				IQueryTableModel tableModel = (IQueryTableModel) inEvent.getSource();
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					ValueHolder vh = tableModel.getValues(i);
					TranSubTypeEnum subType = (TranSubTypeEnum) vh.getFieldValue(RoadField.TRAN_SUB_TYPE);
					if (!TranSubTypeEnum.UK.equals(subType)) {
						enabled = false;
						break;
					}
				}

				_gateFormController.getRestartButton().setEnabled(enabled);

			}

		});
	}
	
	public void configureAppointmentsTableCommand(final VariformUiCommand inAppointmentTableCommand) {
		// Fetching through the getter creates and caches the controller if needed before it is
		// attached to the command under "controller".
		inAppointmentTableCommand.setAttribute("controller", getGateAppointmentsTableController());
	}
	
	public void configureGroupsTableCommand(final VariformUiCommand inGroupTableCommand) {
		inGroupTableCommand.setAttribute("controller", getGateGroupsTableController());		
	}
	
	public void configureTransactionsTableCommand(final VariformUiCommand inTransactionTableCommand) {
		inTransactionTableCommand.setAttribute("controller", getGateTransactionsTableController());
	}
	
	
	/**
	 * True exactly when no finish-truck print dialog has been added without yet being closed.
	 */
	public boolean noOpenDialogsPresent() {
		// print dialogs opened on finishing a truck are tracked until they are closed
		return _openPrintDialogs.isEmpty();
	}
	
	/**
	 * Always reports no modal dialog.
	 */
	public boolean openModalDialogPresent() {
		// DO nothing by default.
		return false;
	}
	
	
	/**
	 * Decides and shows print Command Dialog.
	 * 
	 * @param inValueHolder
	 *            - holder containing the request to display the dialog
	 */
	public ULCDialog showSaveTransactionPrintCommandsIfNeeded(final ValueHolder inValueHolder) {
		// Popup dialogs are chained: each one is created with the previous popup as its parent.
		// The method returns the last popup, or null when none was shown.
		ULCDialog parent = null;
		RoadPrintCommand command = null;
	    
	    if (inValueHolder != null) {
	        // The request list is read under the "printRequestEntry" key. A null holder or a
	        // missing list prints nothing and returns null.
	        ArrayList beans = (ArrayList)inValueHolder.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
	    	
	        if (beans != null) {
	        	for (int i = 0; i < beans.size(); i++) {
	        		PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
	        		
	        		// An entry with a printer gkey and the popup flag off prints without a dialog.
	        		// An entry lacking a gkey, or with the flag on, opens a dialog.
	        		if (bean.getPrinterGkey() != null && !bean.getDisplayPrintPopup()) {
	        			command = new RoadPrintCommand(bean);
	        			// Only the exact setting "SERVER" prints on the server with the entry's
	        			// printer and copy count; any other value prints on the client.
	        			if("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(getUserContext()))) {
	        				command.printOnServer(bean, bean.getPrintNoOfCopies(), bean.getPrinterGkey(), getUserContext());
	        			} else {
	        				command.printOnClient(bean, bean.getPrintNoOfCopies(), null);
	        			}
	        			
	        			// The GOS output is sent in addition to, not instead of, the server or
	        			// client print.
	        			if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(getUserContext())) {
	        				command.printToGos(bean, bean.getPrinterGkey(), getUserContext());
	        			}
		        	} else {
		        		command = new RoadPrintCommand(bean, parent);
		        		command.show();
		        		parent = command.getComponent();
		        	}
	        	}
	        }
	    }
	    
	    return parent;
	}
	
	/**
	 * Uses the same per-entry decision as the save-transaction variant, but popup dialogs get no
	 * parent and are not tracked, and the method returns null.
	 */
	public Object showSaveTroubleTruckVisitPrintCommandsIfNeeded(
			final ValueHolder inValueHolder) {
		ULCDialog parent = null;
		RoadPrintCommand command = null;

		if (inValueHolder != null) {
			ArrayList beans = (ArrayList) inValueHolder
					.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));

			if (beans != null) {
				if (beans != null) {
					for (int i = 0; i < beans.size(); i++) {
						PrintRequestEntry bean = (PrintRequestEntry) beans
								.get(i);

						if (bean.getPrinterGkey() != null
								&& !bean.getDisplayPrintPopup()) {
							
							command = new RoadPrintCommand(bean);
							
							if ("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(getUserContext()))) {
								command.printOnServer(bean,
										bean.getPrintNoOfCopies(),
										bean.getPrinterGkey(),
										getUserContext());
							} else {
								command.printOnClient(bean,
										bean.getPrintNoOfCopies(), null);
							}
							if (RoadConfig.GOS_OUTBOUND_ENABLED
									.isOn(getUserContext())) {
								command.printToGos(bean, bean.getPrinterGkey(),
										getUserContext());
							}
						} else {
							command = new RoadPrintCommand(bean);
							command.show();
						}
					}
				}
			}
		}

		return parent;
	}
	
	/**
	 * Decides and shows print Command Dialog.
	 * 
	 * @param inValueHolder
	 *            - holder containing the request to display the dialog
	 */
	public ULCDialog showFinishTruckPrintCommandsIfNeeded(final ValueHolder inValueHolder) {
		// Unlike save-transaction printing, direct printing here also requires
		// TICKET_PRINTING_ENABLED. The GOS output is still sent whenever GOS outbound is on, even
		// with ticket printing off.
		ULCDialog parent = null;

	    if (inValueHolder != null) {
	        ArrayList beans = (ArrayList)inValueHolder.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
	        RoadPrintCommand command = null;
	        
	        if (beans != null) {
	        	for (int i = 0; i < beans.size(); i++) {
	        		PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
	        		
	        		if (bean.getPrinterGkey() != null && !bean.getDisplayPrintPopup()) {
	        			command = new RoadPrintCommand(bean);
	        			if (RoadConfig.TICKET_PRINTING_ENABLED.isOn(getUserContext())) {
	        				if ("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(getUserContext()))) {
				        	    command.printOnServer(bean, bean.getPrintNoOfCopies(), bean.getPrinterGkey(), getUserContext());
				        	} else {
				        	    command.printOnClient(bean, bean.getPrintNoOfCopies(), null);
				        	}					
	        			}
	        			
	        			if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(getUserContext())) {
	        				command.printToGos(bean, bean.getPrinterGkey(), getUserContext());
	        			}
	        		} else {
						// track the open print dialog; once it closes, start a new truck or dispatch
						// notifications if no other dialogs remain open
	        			command = new RoadPrintCommand(bean, parent);
	        			command.show();
	        			// Every popup opened here gets a close listener and joins
	        			// _openPrintDialogs, so starting the next truck can wait until all of them
	        			// are closed.
	        			final ULCDialog printDialog = command.getComponent();
		        		printDialog.addWindowListener(new AbstractCarinaWindowListener() {
							protected void safeWindowClosing(WindowEvent inEvent) {
								// do nothing
							}
		        			protected void safeWindowClosed(WindowEvent inEvent) {
		        				ULCDialog dialog = (ULCDialog)inEvent.getSource();
		        				// The dialog is removed before the controller is asked to
		        				// continue, so a check of noOpenDialogsPresent made during those
		        				// calls no longer counts it.
		        				_openPrintDialogs.remove(dialog);
		        				
		        				_gateFormController.startNewTruckIfNoOpenDialogs();
		        				_gateFormController.dispatchNotificationIfNoOpenDialogs();					
		        			}
		        		});
		        		
		        		// The dialog is added after show. The returned value is the same dialog as
		        		// printDialog, which also becomes the parent of the next popup.
		        		_openPrintDialogs.add(command.getComponent());
		        		
		        		parent = printDialog;
	        		}
	        	}
	        }
	    }
	    
	    return parent;
	}
	
	
	
	public void dispose() {
		// The superclass is disposed first. The null check covers a form disposed before
		// doPreCompose set the strategy.
		super.dispose();
		if (_gateFormLayoutStrategy != null) {
			_gateFormLayoutStrategy.dispose();
		}
	}
	
	
	public void disposeTransactionDetailsPane() {
		// Delegates to the strategy and does nothing when no strategy has been resolved yet.
		if (_gateFormLayoutStrategy != null) {
			_gateFormLayoutStrategy.disposeTransactionDetailsPane();
		}
	}
}
