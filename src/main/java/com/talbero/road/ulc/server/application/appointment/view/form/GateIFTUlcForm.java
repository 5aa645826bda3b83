/*
 * Binds an IFT gate form to its GateIFTFormController and maps the controller's Carina buttons,
 * widgets and table controllers to ULC components for the default button, focus order and help.
 * The groups and transactions tables get their controllers through table commands, while the
 * appointment-table hooks do nothing. Print requests carried in a ValueHolder are shown as a chain
 * of dialogs, each opened with the previous one as its parent. On the finish-truck path the open
 * dialogs are tracked in _openPrintDialogs so the controller can be notified as each one closes.
 * The help, print-notification and dispatch paths rely on _gateFormController, which is set only
 * in configureGateFormController.
 */
package com.talbero.road.ulc.server.application.appointment.view.form;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.presentation.controller.GateIFTFormController;
import com.talbero.road.presentation.controller.RoadPrintCommandFormController;
import com.talbero.road.ulc.server.application.controller.table.GateFormGroupsTableViewController;
import com.ulcjava.base.application.ULCAbstractButton;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.event.WindowEvent;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class GateIFTUlcForm extends AbstractGateUlcForm {

    @Override
    protected void configureGateFormController() {

        // Any other controller type is rejected with a programming failure, so later uses of
        // _gateFormController can rely on an IFT controller that has this form as its UI
        // processor.
        if (getFormController() instanceof GateIFTFormController) {

            _gateFormController = (GateIFTFormController)getFormController();
            _gateFormController.setGateUiProcessor(this);
        } else {

            throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to of type GateIFTFormController");
        }
    }

    @Override
    public void updateTranHelpButton()
    {
        // The Carina button's adapter is cast to the ULC button type that HelpManager binds help
        // to.
        ULCAbstractButton ulcTranHelpButton = (ULCAbstractButton) (Object) _gateFormController.getTranHelpButton().getAdapterButton();

        // Help is bound only once both a stage and a transaction type are selected; if either is
        // null the button is disabled instead.
        if (_gateFormController.getStageId() != null && _gateFormController.getSelectedTransactionType() != null) {

            if (!_gateFormController.getTranHelpButton().isEnabled()) {

            }

            HelpManager.getHelp().enableHelpOnButton(ulcTranHelpButton, "FORM_IFT_HELP");
        } else {

            _gateFormController.getTranHelpButton().setEnabled(false);
        }
    }

    @Override
    public void setDefaultButton(CarinaButton inCarinaButton) {

        ULCButton ulcButton = null;

        // Nothing happens while the form's component has no root pane; otherwise the button
        // becomes the default button of the layout strategy's main component root pane.
        if (getComponent().getRootPane() != null) {

            ulcButton = (ULCButton) (Object) inCarinaButton.getAdapterButton();
            _gateFormLayoutStrategy.getMainComponent().getRootPane().setDefaultButton(ulcButton);
        }
    }

    @Override
    public void setNextFocusableComponent(Object inFirstComponent, Object inNextComponent) {

        ULCComponent firstComponent = null;
        ULCComponent nextComponent = null;

        // Each argument is resolved the same way: a CarinaButton to its adapter button, otherwise
        // an ICarinaWidget to its native component, or a table view controller to its table; any
        // other type leaves the slot null.
        if (inFirstComponent instanceof CarinaButton) {

            firstComponent = (ULCComponent) (Object) ((CarinaButton) inFirstComponent).getAdapterButton();

        } else if (inFirstComponent instanceof ICarinaWidget) {

            firstComponent = (ULCComponent)((ICarinaWidget) inFirstComponent).getNativeComponent();
        } else if (inFirstComponent instanceof ITableViewController) {

            firstComponent = ((ITableViewController)inFirstComponent).getTableView().getTable();
        }

        if (inNextComponent instanceof CarinaButton) {

            nextComponent = (ULCComponent) (Object) ((CarinaButton) inNextComponent).getAdapterButton();

        } else if (inNextComponent instanceof ICarinaWidget) {

            nextComponent = (ULCComponent)((ICarinaWidget) inNextComponent).getNativeComponent();
        } else if (inNextComponent instanceof ITableViewController) {

            nextComponent = ((ITableViewController)inNextComponent).getTableView().getTable();
        }

        // Focus order is linked only when both sides resolved, so an unsupported argument makes
        // the call do nothing.
        if (firstComponent != null && nextComponent != null) {

            firstComponent.setNextFocusableComponent(nextComponent);
        }
    }

    @Override
    public VariformTableViewController getGateAppointmentsTableController() {

        // This form supplies no appointments table controller; callers get null.
        return null;
    }

    @Override
    public VariformTableViewController getGateGroupsTableController() {

        // Created on first request and cached, so the groups table command and later callers share
        // one controller instance.
        if (_gateFormGroupsTableViewController == null) {

            _gateFormGroupsTableViewController = new GateFormGroupsTableViewController("GATE_FORM_GROUPS_TABLE");
        }

        return _gateFormGroupsTableViewController;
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
    public void configureAppointmentsTableCommand(VariformUiCommand inAppointmentTableCommand) {

    }

    @Override
    public void configureGroupsTableCommand(VariformUiCommand inGroupTableCommand) {

        // The command gets the same cached controller under the controller attribute key.
        inGroupTableCommand.setAttribute("controller", getGateGroupsTableController());
    }

    @Override
    public void configureTransactionsTableCommand(VariformUiCommand inTransactionTableCommand) {

        // The transactions table command receives its controller under the same attribute key used
        // for groups.
        inTransactionTableCommand.setAttribute("controller", getGateTransactionsTableController());
    }

    @Override
    public boolean noOpenDialogsPresent() {

        // Only dialogs registered by showFinishTruckPrintCommandsIfNeeded are counted; the save
        // path never adds to this set.
        return _openPrintDialogs.isEmpty();
    }

    @Override
    public boolean openModalDialogPresent() {

        return false;
    }

    @Override
    public ULCDialog showSaveTransactionPrintCommandsIfNeeded(final ValueHolder inValueHolder) {

        ULCDialog parent = null;

        // A null holder, or one without a printRequestEntry list, yields null. With two entries,
        // dialog B is parented to dialog A and B is returned; if a call returns null, the next
        // dialog starts without a parent again.
        if (inValueHolder != null) {

            ArrayList beans = (ArrayList)inValueHolder.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));

            if (beans != null) {

                for (int i = 0; i < beans.size(); i++) {

                    PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
                    parent = showPrintCommand(parent, bean);
                }
            }
        }

        return parent;
    }

    @Override
    public ULCDialog showFinishTruckPrintCommandsIfNeeded(final ValueHolder inValueHolder) {

        ULCDialog parent = null;

        if (inValueHolder != null) {

            // Unlike the save path, a null dialog keeps the previous parent, so entries that
            // produced no window are skipped in the chain.
            ArrayList beans = (ArrayList)inValueHolder.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));

            if (beans != null) {

                for (int i = 0; i < beans.size(); i++) {

                    PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
                    ULCDialog printDialog = showPrintCommand(parent, bean);

                    if (printDialog != null) {

                        // On close the dialog removes itself from _openPrintDialogs, then asks the
                        // controller to dispatch its notification if no dialogs remain open.
                        printDialog.addWindowListener(new AbstractCarinaWindowListener() {

                            protected void safeWindowClosing(WindowEvent inEvent) {

                                // DO NOTHING
                            }

                            protected void safeWindowClosed(WindowEvent inEvent) {

                                ULCDialog dialog = (ULCDialog)inEvent.getSource();
                                _openPrintDialogs.remove(dialog);
                                _gateFormController.dispatchNotificationIfNoOpenDialogs();
                            }
                        });

                        // The dialog is registered right after the listener is attached, so it
                        // counts as open until its close event removes it.
                        _openPrintDialogs.add(printDialog);
                        parent = printDialog;
                    }
                }
            }
        }

        return parent;
    }

    private ULCDialog showPrintCommand(ULCDialog inParent, PrintRequestEntry inBean) {

        // Each entry gets a fresh RoadPrintCommandFormController; the print request and, if
        // present, the parent dialog are passed as command attributes.
        VariformUiCommand printFormCommand = new VariformUiCommand("ROD032");
        printFormCommand.setAttribute("printRequestEntry", inBean);
        RoadPrintCommandFormController formController = new RoadPrintCommandFormController();
        printFormCommand.setAttribute("controller", formController);

        if (inParent != null) {

            printFormCommand.setAttribute("parent", inParent);
        }

        printFormCommand.execute();
        // After execute, the created window is read back from the parentWindow attribute; it may
        // be null, and both callers check for that.
        ULCDialog dialog = (ULCDialog)printFormCommand.getAttribute("parentWindow");

        if (dialog != null) {

            dialog.setName("printDialog");
        }

        return dialog;
    }

    @Override
    public void dispose() {

        // The superclass is disposed first, then the layout strategy; the null check lets dispose
        // run when no strategy was set.
        super.dispose();

        if (_gateFormLayoutStrategy != null) {

            _gateFormLayoutStrategy.dispose();
        }
    }

    @Override
    public void disposeTransactionDetailsPane() {

        // Skipped when no layout strategy exists, so the call is harmless before layout.
        if (_gateFormLayoutStrategy != null) {

           _gateFormLayoutStrategy.disposeTransactionDetailsPane();
        }
    }

    private static final Logger LOGGER = Logger.getLogger(GateIFTUlcForm.class);
}
