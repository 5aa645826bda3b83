/*
 * Gate form view. It binds a GateFormController, registering itself as that controller's gate UI
 * processor, and a gate layout strategy. It builds the appointments, groups and transactions
 * tables from variform commands, using controllers that are created lazily and then reused. It
 * points the help buttons at help ids that depend on the stage. It opens one print dialog per
 * print request entry, each dialog the parent of the next. For finish-truck printing it tracks the
 * open dialogs so the controller can react as they close.
 */
package com.talbero.road.zk.view;

import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.command.BaseCommandEntityCommandWrapper;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.framework.zk.help.HelpManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.presentation.IGateFormLayoutStrategy;
import com.talbero.road.presentation.controller.GateFormController;
import com.talbero.road.presentation.controller.RoadPrintCommandFormController;
import com.talbero.road.presentation.util.GateFormUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Window;

public class GateZkForm extends AbstractGateZkForm {

    /**
     * Any other controller type is a programming failure. Registering this form lets the
     * controller call the redraw, help and print methods below.
     */
    @Override
    protected void configureGateFormController() {
        if (getFormController() instanceof GateFormController) {
            _gateFormController = (GateFormController) getFormController();
            _gateFormController.setGateUiProcessor(this);
        } else {
            throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to of type GateFormController");
        }
    }

    /**
     * With no layout strategy configured, the "gateFormLayoutStrategy" bean is fetched from the
     * request context. A configured strategy must implement IGateFormLayoutStrategy.
     */
    @Override
    protected void configureLayoutStrategy() {
        if (_layoutStrategy == null) {
            _gateFormLayoutStrategy = (IGateFormLayoutStrategy) PresentationContextUtils.getRequestContext().getBean("gateFormLayoutStrategy");
        } else if (_layoutStrategy instanceof IGateFormLayoutStrategy) {
            _gateFormLayoutStrategy = (IGateFormLayoutStrategy)_layoutStrategy;
        } else {
            throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to be an instance of IGateFormLayoutStrategy");
        }
    }

    @Override
    public void redrawTransactionDetailsPane(String inTranSubTypeKey) {
        _gateFormLayoutStrategy.redrawTransactionDetailsPane(inTranSubTypeKey);
    }


    /**
     * The trouble stage always uses the fixed help id "ROD058". Every other stage uses the
     * variform id. Nothing happens when the truck panel has no help button.
     */
    @Override
    public void setGateFormHelp(String inStageId) {
        CarinaButton helpButton = _gateFormController.getTruckPanelHelpButton();
        Window window = (Window)getSpaceOwner();

        if (helpButton != null) {
            // Set Help Manager
            if (TranStatusEnum.TROUBLE.getKey().equals(inStageId)) {
                HelpManager.enableHelpOnButton(helpButton, window, "ROD058");
            } else {
                HelpManager.enableHelpOnButton(helpButton, window, _gateFormController.getVariform().getId());
            }
        }
    }
    /**
     * For a transaction type key "RI" and stage "ingate", the help id becomes
     * "FORM_TRUCK_TRANSACTION_RI_INGATE". The trouble stage is checked first and gets "ROD058".
     * With no type or no stage, the button is disabled instead.
     */
    @Override
    public void updateTranHelpButton() {
        Window window = (Window)getSpaceOwner();

        // Set Help Manager
        if (TranStatusEnum.TROUBLE.getKey().equals(_gateFormController.getStageId())) {
          HelpManager.enableHelpOnButton(_gateFormController.getTranHelpButton(), window, "ROD058");
        } else if(_gateFormController.getSelectedTransactionType() != null && _gateFormController.getStageId() != null){
          String formId = "FORM_TRUCK_TRANSACTION_"+ _gateFormController.getSelectedTransactionType().getKey()+"_"+_gateFormController.getStageId().toUpperCase();
          HelpManager.enableHelpOnButton(_gateFormController.getTranHelpButton(), window, formId);
        } else {
          _gateFormController.getTranHelpButton().setEnabled(false);
        }
    }

  /**
   * Created on first use and reused afterwards, so configureAppointmentsTableCommand and any later
   * caller share the same controller.
   */
  @Override
  public ITableController getGateAppointmentsTableController() {
    if (_gateFormAppointmentsTableController == null) {
      _gateFormAppointmentsTableController = new DefaultTableController();
    }

    return _gateFormAppointmentsTableController;
  }

  @Override
  public ITableController getGateGroupsTableController() {
    if (_gateFormGroupsTableController == null) {
      _gateFormGroupsTableController = new DefaultTableController();
    }

    return _gateFormGroupsTableController;
  }

  /**
   * Unlike the other two tables, this uses GateTransactionDefaultTableController, built with the
   * gate form controller.
   */
  @Override
  public ITableController getGateTransactionsTableController() {
    if (_gateFormTransactionsTableController == null) {
      _gateFormTransactionsTableController = new GateTransactionDefaultTableController(_gateFormController);
    }

    return _gateFormTransactionsTableController;
  }

  /**
   * The table shows all rows on one page ("-1") with a fixed layout. A new view is created on each
   * call. The double-click command is attached only when the appointments tab is EDITABLE and a
   * command is available. The created window joins this form and stretches vertically.
   */
  @Override
  public void configureAppointmentsTableCommand(VariformUiCommand inAppointmentTableCommand) {
    inAppointmentTableCommand.setAttribute("controller", getGateAppointmentsTableController());
    _gateAppointmentsZTable = new GateAppointmentsZTable();
    inAppointmentTableCommand.setAttribute("view", _gateAppointmentsZTable);
    inAppointmentTableCommand.setAttribute("pageSize", "-1");
    inAppointmentTableCommand.setAttribute(FIXED_LAYOUT, "true");

    DisplayModeEnum displayMode = _gateFormController.getAppointmentTabDisplayMode();
    if(DisplayModeEnum.EDITABLE.equals(displayMode)) {
      IEntityCommand doubleClickCommand = GateFormUtil.getAppointmentsTableDoubleClickCommand(_gateFormController);
      if (doubleClickCommand != null) {
        inAppointmentTableCommand.setAttribute("doubleClickCommand", new BaseCommandEntityCommandWrapper(doubleClickCommand));
      }
    }

    _appointmentsTableWindow = (Window) inAppointmentTableCommand.createComponents(null);
    if (_appointmentsTableWindow != null) {
      _appointmentsTableWindow.setParent(this);
      _appointmentsTableWindow.setVflex("1");
    }
  }

  /**
   * Same setup as the appointments table, except that the groups tab display mode decides the
   * double-click command.
   */
  @Override
  public void configureGroupsTableCommand(VariformUiCommand inGroupTableCommand) {

    inGroupTableCommand.setAttribute("controller", getGateGroupsTableController());
    _gateGroupsZTable = new GateGroupsZTable();
    inGroupTableCommand.setAttribute("view", _gateGroupsZTable);
    inGroupTableCommand.setAttribute("pageSize", "-1");
    inGroupTableCommand.setAttribute(FIXED_LAYOUT, "true");

    DisplayModeEnum displayMode = _gateFormController.getGroupsTabDisplayMode();
    if(DisplayModeEnum.EDITABLE.equals(displayMode)) {
      IEntityCommand doubleClickCommand = GateFormUtil.getGroupsTableDoubleClickCommand(_gateFormController);
      if (doubleClickCommand != null) {
        inGroupTableCommand.setAttribute("doubleClickCommand", new BaseCommandEntityCommandWrapper(doubleClickCommand));
      }
    }

    _groupsTableWindow = (Window) inGroupTableCommand.createComponents(null);
    if (_groupsTableWindow != null) {
      _groupsTableWindow.setParent(this);
      _groupsTableWindow.setVflex("1");
    }
  }

  /**
   * Also supplies GateTransactionSharedUiTableManager as the table's UI manager. The double-click
   * command is attached whatever the display mode is, and the resulting window is not given this
   * form as parent here.
   */
  @Override
  public void configureTransactionsTableCommand(VariformUiCommand inTransactionTableCommand) {
    inTransactionTableCommand.setAttribute("controller", getGateTransactionsTableController());
    _gateTransactionsZTable = new GateTransactionsZTable();
    inTransactionTableCommand.setAttribute("uiManager", new GateTransactionSharedUiTableManager());
    inTransactionTableCommand.setAttribute("view", _gateTransactionsZTable);
    inTransactionTableCommand.setAttribute("pageSize", "-1");
    inTransactionTableCommand.setAttribute(FIXED_LAYOUT, "true");


    IEntityCommand doubleClickCommand = GateFormUtil.getTransactionsTableDoubleClickCommand((GateFormController)_gateFormController);
    if (doubleClickCommand != null) {
      inTransactionTableCommand.setAttribute("doubleClickCommand", new BaseCommandEntityCommandWrapper(doubleClickCommand));
    }

    _transactionsTableWindow = (Window) inTransactionTableCommand.createComponents(null);
    _transactionsTableWindow.setVflex("1");
  }

    /**
     * After the superclass lays out the components, the form is set to fill its parent both
     * horizontally and vertically.
     */
    @Override
    public void layoutComponents() {
        super.layoutComponents();

        setHflex("1");
        setVflex("1");
    }

  /**
   * Reads the "printRequestEntry" list and opens one print dialog per entry. Each dialog gets the
   * previous one as its parent: with two entries, the first opens with no uiParent and the second
   * under the first. Returns the last dialog, or null when there is no holder, no list or no
   * entries.
   */
  @Override
  public Window showSaveTransactionPrintCommandsIfNeeded(ValueHolder inValueHolder) {
    Window parent = null;
    
    if(inValueHolder != null){
      ArrayList beans = (ArrayList) inValueHolder.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
	  if(beans != null){
	      for(int i=0;i<beans.size();i++){
	        PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
	        parent = showPrintCommand(parent, bean);
	      }
	  }
    }
    return parent;
  }

  /**
   * Opens the dialogs in the same parent chain as save printing, and returns the last dialog or
   * null.
   */
  @Override
  public Object showFinishTruckPrintCommandsIfNeeded(ValueHolder inValueHolder) {
    Window parent = null;
    if(inValueHolder != null){
      ArrayList beans = (ArrayList) inValueHolder.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
      if(beans != null) {
        for(int i=0;i<beans.size();i++){
          PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
          Window printDialog = showPrintCommand(parent, bean);
          // Once the last open print dialog is closed, the controller can move on
          printDialog.addEventListener("onClose", new EventListener() {
            @Override
            public void onEvent(Event inEvent) throws Exception {
              Window dialog = (Window) inEvent.getTarget();
              _openPrintDialogs.remove(dialog);
              _gateFormController.startNewTruckIfNoOpenDialogs();
              _gateFormController.dispatchNotificationIfNoOpenDialogs();
            }
          });
          // The set holds each dialog opened here from the moment it opens until its onClose
          // event.
          _openPrintDialogs.add(printDialog);
          parent = printDialog;
        }
      }
    }

    return parent;
  }

  /**
   * Runs the "ROD032" variform with the entry and a new RoadPrintCommandFormController. uiParent
   * is set only when a parent exists. Returns the window the command stores under "parentWindow"
   * once it has executed.
   */
  protected Window showPrintCommand(Window inParent, PrintRequestEntry inBean) {
    VariformUiCommand printFormCommand = new VariformUiCommand("ROD032");
    printFormCommand.setAttribute("printRequestEntry", inBean);
    RoadPrintCommandFormController formController = new RoadPrintCommandFormController();
    printFormCommand.setAttribute("controller", formController);
    if(inParent != null){
      printFormCommand.setAttribute("uiParent", inParent);
    }
    printFormCommand.execute();
    
   return (Window)printFormCommand.getAttribute("parentWindow");
  }

  /**
   * Each of these windows is null until the matching configure method has run.
   */
  Window getAppointmentsTableWindow() {
    return _appointmentsTableWindow;
  }

  Window getGroupsTableWindow() {
    return _groupsTableWindow;
  }

  Window getTransactionsTableWindow() {
    return _transactionsTableWindow;
  }

    private static final Logger LOGGER = Logger.getLogger(GateZkForm.class);

    private EventListener _infoButtonListener;
    private GateTransactionDefaultTableController _gateFormTransactionsTableController;
    private DefaultTableController _gateFormGroupsTableController;
    private DefaultTableController _gateFormAppointmentsTableController;

    private GateAppointmentsZTable _gateAppointmentsZTable;
    private GateGroupsZTable _gateGroupsZTable;
    private GateTransactionsZTable _gateTransactionsZTable;

    private Window _appointmentsTableWindow;
    private Window _groupsTableWindow;
    private Window _transactionsTableWindow;

    /**
     * Attribute key set to "true" on all three tables.
     */
    public static final String FIXED_LAYOUT = "fixedLayout";

    /**
     * Dialogs opened for finish-truck printing that have not closed yet.
     */
    private Set<Window> _openPrintDialogs = new HashSet<Window>();

}
