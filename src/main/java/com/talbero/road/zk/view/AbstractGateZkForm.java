/*
 * Adapts a ZK form to the gate UI processor contract. During pre-composition it reads the layout
 * strategy and controller from the arg map, then lets subclasses configure the gate controller and
 * the layout strategy before the base form composes. Table work is looked up by key through the
 * controller's map of table commands, then each command's table controller, then its ZTable.
 * Lookup, model replacement, base-query replacement and field listing all share that path.
 * Listeners wire the info button to a diagnostics dialog, chain focus between widgets on blur, and
 * toggle the restart button from the truck transaction table's rows.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.NullDomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.IAdapterWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.IVariformUiCommandLayoutStrategy;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.diagnostic.DiagnosticUtils;
import com.talbero.framework.zk.command.ShowFormInfoDiagnosticsCommand;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.framework.zk.model.ZInMemorySortQueryTableModel;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.model.ZTableModel;
import com.talbero.framework.zk.model.ZValueHolderTableModel;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZForm;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.framework.zk.view.ZViewField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.IGateFormLayoutStrategy;
import com.talbero.road.presentation.IGateUiProcessor;
import com.talbero.road.presentation.controller.ConfigurableGateFormController;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;
import org.zkoss.zul.impl.InputElement;

/**
 * Abstract gate form
 */
public abstract class AbstractGateZkForm extends ZForm implements IGateUiProcessor {

    /**
     * Receives the transaction pane redraw and dispose calls, and answers isInitialized when the
     * default button is chosen.
     */
    protected IGateFormLayoutStrategy _gateFormLayoutStrategy;
    /**
     * Supplies the buttons, the message label, the gate and stage ids, and the key-to-command map
     * used for every table lookup. addInfoButtonListener, setDefaultButton and the table helpers
     * dereference it directly, so it must be set before they run.
     */
    protected ConfigurableGateFormController _gateFormController;
    protected Window _dialog;

    //==========================================================================
    //                             ZK Event Listeners
    //==========================================================================
    protected EventListener _infoButtonListener;

    /**
     * Order matters here. The arg-map values are installed first, then the two abstract hooks run,
     * and only then does super.doPreCompose compose the form. A missing arg-map key installs null;
     * a value of another type fails its cast.
     */
    @Override
    public void doPreCompose() throws BizViolation {
        final IVariformUiCommandLayoutStrategy layoutStrategy = (IVariformUiCommandLayoutStrategy) getArgMap()
                .get("layoutStrategy");
        setLayoutStrategy(layoutStrategy);
        final IFormController formController = (IFormController) getArgMap()
                .get("controller");
        setFormController(formController);

        configureGateFormController();
        configureLayoutStrategy();
        // A parent Window is stretched vertically with vflex 1 before the base form composes.
        if(getParent() instanceof Window) {
            ((Window) getParent()).setVflex("1");
        }
        super.doPreCompose();
    }

    public UserContext getUserContext() {
        return FrameworkPresentationUtils.getUserContext();
    }

    /**
     * Subclass hook, run in doPreCompose after the arg-map controller is installed and before
     * configureLayoutStrategy.
     */
    abstract void configureGateFormController();

    /**
     * Subclass hook, run in doPreCompose after configureGateFormController and before the base
     * form composes.
     */
    abstract void configureLayoutStrategy();


    /**
     * Redraw the transaction panel.
     *
     * @param inTranSubTypeKey The type.
     */
    @Override
    public void redrawTransactionDetailsPane(final String inTranSubTypeKey) {
        // Delegates straight to the layout strategy, so _gateFormLayoutStrategy must be set before
        // this is called.
        _gateFormLayoutStrategy.redrawTransactionDetailsPane(inTranSubTypeKey);
    }

    /**
     * Set the form help for a specific stage
     *
     * @param inStageId
     */
    @Override
    public void setGateFormHelp(String inStageId) {

    }

    /**
     * This and the next two table controller getters return null at this level; subclasses can
     * override them.
     */
    @Override
    public ITableController getGateTransactionsTableController() {
        return null;
    }

    @Override
    public ITableController getGateAppointmentsTableController() {
        return null;
    }

    @Override
    public ITableController getGateGroupsTableController() {
        return null;
    }

    /**
     * Request focus on a table
     *
     * @param inTableKey
     */
    @Override
    public void requestFocus(String inTableKey) {
        // An unknown key, or a command without a controller, yields null, and then no focus
        // request is made.
        ZTable table = getTable(inTableKey);
        if (table != null) {
            table.focus();
        }
    }

    /**
     * Add into button listener to i button
     */
    @Override
    public void addInfoButtonListener() {
        // The controller's info button must be present, and its adapter must be a ZButton or the
        // cast fails.
        ZButton infoButton = (ZButton) _gateFormController.getInfoButton().getAdapterButton();

        if (infoButton != null) {
            // Anonymous diagnostics command. Its text lists the gate and stage ids, the
            // controller, its UI processor, this layout strategy and the controller's detailed
            // diagnostics.
            IBaseCommand infoCommand = new ShowFormInfoDiagnosticsCommand() {
                @Override
                @NotNull
                protected String getTextString(final Map<String, Object> inArguments) {
                    return "Gate Form Diagnostics for " + _gateFormController.getGateId() + " - " +
                            _gateFormController.getStageId() + "\n\n\nForm Controller Class: " +
                            _gateFormController + "\nForm native UI processing Class: " +
                            _gateFormController.getGateUiProcessor() + "\nForm native UI layout strategy Class: " +
                            _gateFormLayoutStrategy + "\n\n" + _gateFormController.getDetailedDiagnostics();
                }
            };
            if (infoCommand != null) {
                // Shown in a dialog with label Info, user action INFO and the info icon.
                infoCommand.setDestination(DestinationEnum.DIALOG);
                infoCommand.setLabel("Info");
                infoCommand.setUserAction("INFO");
                infoCommand.setIconId("images/newicons/info_16x16.png");
                // Kept in a field so removeInfoListener can drop the reference.
                _infoButtonListener = new org.zkoss.zk.ui.event.EventListener() {
                    @Override
                    public void onEvent(final Event inEvent) throws Exception {

                        // The command receives this form under the key ZForm and returns the
                        // dialog component it built.
                        Map contextAttrs = createAttrsForMenuButtons();
                        Component comp = (Component) infoCommand.execute(contextAttrs);
                        comp.setPage(getParent().getPage()); //attach the dialog to the page of the form's parent
                    }
                };
                infoButton.addEventListener("onClick", _infoButtonListener);
            }
            infoButton.setEnabled(infoCommand != null);
        }
    }

    /**
     * Sets the default button depending on whether the truck can be completed.
     *
     * @param inCanCompleteTruck
     */
    @Override
    public void setDefaultButton(boolean inCanCompleteTruck) {
        // Nothing is chosen until the layout strategy reports it is initialized. When the truck
        // can be completed the finish truck button becomes the default; otherwise the save
        // transaction button does.
        if (_gateFormLayoutStrategy.isInitialized()) {
            if (inCanCompleteTruck) {
                // explicitly set the default button on the container if the finish truck button can be enabled
                setDefaultButton(_gateFormController.getFinishTruckButton());
            } else {
                setDefaultButton(_gateFormController.getSaveTransactionButton());
            }
        }
    }

    /**
     * setDefaultButton method sets the CarinaButton that needs to set by default
     *
     * @param inCarinaButton
     */
    @Override
    public void setDefaultButton(CarinaButton inCarinaButton) {
        super.setDefaultButton(inCarinaButton);
    }

    /**
     * Set focus on the component that comes next in the workflow.
     *
     * @param inFirstComponent  - the first component
     * @param inSecondComponent - the second component
     */
    @Override
    public void setNextFocusableComponent(Object inFirstComponent,
                                          Object inSecondComponent) {
        // Resolves the first argument to its ZK component. A CarinaButton resolves via its adapter
        // button, an ICarinaWidget only when its native component is an InputElement, and a
        // DefaultTableController via its table. Any other type leaves it null, and then no
        // listener is added.
        HtmlBasedComponent previousComponent = null;
        if (inFirstComponent instanceof CarinaButton) {
            previousComponent = (ZButton) ((CarinaButton) inFirstComponent).getAdapterButton();
        } else if (inFirstComponent instanceof ICarinaWidget) {
            ICarinaWidget carinaWidget = (ICarinaWidget) inFirstComponent;
            IAdapterWidget nativeWidget = (IAdapterWidget) carinaWidget.getNativeComponent();
            if (nativeWidget instanceof InputElement) {
                previousComponent = (InputElement) nativeWidget;
            }
        } else if (inFirstComponent instanceof DefaultTableController) {
            DefaultTableController controller = (DefaultTableController) inFirstComponent;
            ZTable zTable = controller.getTable();
            if (zTable != null) {
                previousComponent = zTable;
            }
        }

        // The second argument is resolved the same way and receives focus whenever the first one
        // fires onBlur. For example, tabbing out of a text field can land on the chosen button.
        if (previousComponent != null) {
            if (inSecondComponent instanceof CarinaButton) {
                ZButton zButton = (ZButton) ((CarinaButton) inSecondComponent).getAdapterButton();
                addLoseFocusListener(previousComponent, zButton);
            } else if (inSecondComponent instanceof ICarinaWidget) {
                ICarinaWidget carinaWidget = (ICarinaWidget) inSecondComponent;
                IAdapterWidget nativeWidget = (IAdapterWidget) carinaWidget.getNativeComponent();
                if (nativeWidget instanceof InputElement) {
                    addLoseFocusListener(previousComponent, (InputElement) nativeWidget);
                }
            } else if (inSecondComponent instanceof DefaultTableController) {
                DefaultTableController controller = (DefaultTableController) inSecondComponent;
                ZTable zTable = controller.getTable();
                if (zTable != null) {
                    addLoseFocusListener(previousComponent, zTable);
                }
            }
        }
    }

    @Override
    public void requestFocusOnComponent() {
        // Focuses the form component itself rather than any child.
        focus();
    }

    @Override
    public void addTransactionTableModelListener() {
        // The truck transaction table must exist here. getTableModel returns null for a missing
        // table, and that would break the listener registration.
        ListModel tableModel = getTableModel("TABLE_TRUCK_TRANSACTION");
        tableModel.addListDataListener(new ListDataListener() {
            @Override
            public void onChange(ListDataEvent inListDataEvent) {
                // Restart is enabled only when every row's sub type is UK. A row with another sub
                // type, a missing sub type or a null row disables it, and the scan stops at the
                // first such row. An empty table leaves restart enabled. For example, rows UK, UK,
                // X end disabled at the third row.
                boolean enabled = true;
                ListModel listModel = inListDataEvent.getModel();
                for (int i = 0; i < listModel.getSize(); i++) {
                    // For a primary-key query model, initializeIfNeeded runs on the row provider
                    // before each element is read.
                    if (listModel instanceof ZPrimaryKeyQueryTableModel) {
                        ((ZPrimaryKeyQueryTableModel) listModel).getRowProvider().initializeIfNeeded();
                    }
                    ValueHolder vh = (ValueHolder) listModel.getElementAt(i);
                    TranSubTypeEnum subType = (vh != null) ? (TranSubTypeEnum) vh.getFieldValue(RoadField.TRAN_SUB_TYPE) : null;
                    if (!TranSubTypeEnum.UK.equals(subType)) {
                        enabled = false;
                        break;
                    }
                }
                _gateFormController.getRestartButton().setEnabled(enabled);
            }
        });

    }

    /**
     * Get the fields displayed in a table
     *
     * @param inTableKey
     */
    @Override
    public MetafieldIdList getTableFields(String inTableKey) {
        // Visible fields come from the table's variform for the current request context. The
        // method returns null when the key resolves to no table.
        ZTable table = getTable(inTableKey);
        if (table != null) {
            return table.getTableVariform().getVisibleFields(getRequestContext());
        }
        return null;
    }

    @Override
    public void replaceTableModel(String inTableKey, List<ValueHolder> inValueHolderList) {
        // getTableModel returns null for an unknown key or a missing table, and this method then
        // does nothing. For a known key, getTableModel has already thrown if the model type is
        // wrong.
        ListModel tableModel = getTableModel(inTableKey);
        if(tableModel == null) {
            return;
        }

        // Accepted models are cleared and then appended to. For example, a 5-row model given 3
        // holders ends with exactly those 3 rows.
        if (tableModel instanceof ZInMemorySortQueryTableModel || tableModel instanceof ZValueHolderTableModel) {
            ZTableModel model = (ZTableModel) tableModel;
            int rows = tableModel.getSize();
            model.removeRange(0, rows);
            model.addAll(inValueHolderList);
        }
        else {
            //nothing else is accepted at this time
            throw BizFailure.createProgrammingFailure(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) +'<' + tableModel.getClass().getName() + '>');
        }
    }

    /**
     * Replaces the Base Query for the specified table.
     * @param inTableKey : key of the table.
     * @param inDataQuery : Base Query of the table.
     */

    @Override
    public void replaceBaseQuery(String inTableKey, final DataQuery inDataQuery) {
        getTable(inTableKey);
        // Only the primary-key query model is accepted; any other model raises a programming
        // failure naming its class.
        ListModel tableModel = getTableModel(inTableKey);
        if (tableModel == null) {
            return;
        }
        if (tableModel instanceof ZPrimaryKeyQueryTableModel) {
            ZPrimaryKeyQueryTableModel tableDbModel = (ZPrimaryKeyQueryTableModel) tableModel;
            // A DomainQuery replaces the base query as given. A NullDataQuery empties only the
            // truck transaction table. Any other query type, or a NullDataQuery for another key,
            // leaves the model unchanged.
            if (inDataQuery instanceof DomainQuery) {
                tableDbModel.replaceBaseQuery(inDataQuery);
            } else if (inDataQuery instanceof NullDataQuery) {
                /*
                If the table needs to be purposefully zeroed out, it should be sent as NullDataQueries.
                So forming a query which would not return any results.
                 */
                if ("TABLE_TRUCK_TRANSACTION".equals(inTableKey)) {
                    DomainQuery domainQuery = QueryUtils.createDomainQuery("TruckTransaction");
                    tableDbModel.replaceBaseQuery(NullDomainQuery.wrap(domainQuery));
                }
            }
        } else {
            //nothing else is accepted at this time
            throw BizFailure.createProgrammingFailure(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) +'<' + tableModel.getClass().getName() + '>');
        }
    }

    /**
     * Update the content of a table
     *
     * @param inEntity
     * @param inGkeys
     */
    @Override
    public void updateModels(String inEntity, Serializable[] inGkeys) {

    }

    @Override
    public ListModel getTableModel(String inTableKey) {
        // Each known key allows only certain model types. The appointment and groups tables allow
        // an in-memory sort or value holder model, and the truck transaction table allows the
        // primary-key query model. A mismatch raises a programming failure naming the class, and
        // any other key returns null.
        ZTable table = getTable(inTableKey);
        if(table == null) {
            return null;
        }

        ZTableModel model = table.getModel();
        if ("GATE_FORM_APPOINTMENT_TABLE".equals(inTableKey) || "GATE_FORM_GROUPS_TABLE".equals(inTableKey)) {
            if (model instanceof ZInMemorySortQueryTableModel || model instanceof ZValueHolderTableModel) {
                return (ListModel) model;
            }
            else {
                throw BizFailure.createProgrammingFailure(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) +'<' + model.getClass().getName() + '>');
            }
        }
        else if ("TABLE_TRUCK_TRANSACTION".equals(inTableKey)) {
            if (model instanceof ZPrimaryKeyQueryTableModel) {
                return (ListModel) model;
            }
            else {
                throw BizFailure.createProgrammingFailure(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__ERROR_UNEXPECTED_CLASS) +'<' + model.getClass().getName() + '>');
            }
        }
        //Other tables sub table info needs to be added here
        return null;
    }

    @Override
    public void disposeTransactionDetailsPane() {
        // Unlike redrawTransactionDetailsPane, this call is skipped when no layout strategy has
        // been set.
        if (_gateFormLayoutStrategy != null) {
            _gateFormLayoutStrategy.disposeTransactionDetailsPane();
        }
    }

    @Override
    public void updateTranHelpButton() {

    }

    /**
     * Collects the diagnostic details of the embedded tables.
     */
    @Override
    public String getDetailedDiagnosticsForTables() {
        // The report has a header with the table count, then one separator and the controller's
        // diagnostic details per table command. For example, two commands give the line "Embedded
        // Table Views - 2" followed by two sections.
        Map<String, VariformUiCommand> commandMap = _gateFormController.getTableVariformUiCommandMap();
        final Collection<VariformUiCommand> variformUiCommands = commandMap.values();
        StringBuilder buf = new StringBuilder("Gate Form Child Table Diagnostics \n\n");
        buf.append("\n\nEmbedded Table Views - " + variformUiCommands.size());
        try {
            for (VariformUiCommand variformUiCommand : variformUiCommands) {
                final DefaultTableController tableController =
                        (DefaultTableController) variformUiCommand.getAttribute("controller");
                buf.append("\n-----------------------------------------------------\n\n");
                buf.append(DiagnosticUtils.getDiagnosticDetails(tableController, false));


            }
        } catch (Exception e) {
            // Any exception, including a failed cast of a controller attribute, is appended as
            // text, and the partial report is still returned.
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
    public void removeInfoListener() {
        // null out the listener
        this._infoButtonListener = null;
    }

    @Override
    public boolean noOpenDialogsPresent() {
        // Reads _openPrintDialogs, which starts empty in this class.
        return _openPrintDialogs.isEmpty();

    }

    @Override
    public boolean openModalDialogPresent() {
        // Scans the fellows in the form's ID space for a visible window in modal mode. Hidden
        // windows and non-modal windows do not count.
        Collection<Component> fellows = getFellows();
        for (Component comp : fellows) {
            if (comp instanceof Window) {
                Window win = (Window) comp;
                if (win.isVisible() && win.inModal()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Object showSaveTransactionPrintCommandsIfNeeded(ValueHolder inValueHolder) {
        return null;
    }

    @Override
    public Object showSaveTroubleTruckVisitPrintCommandsIfNeeded(ValueHolder inValueHolder) {
        return null;
    }

    /**
     * Sets message under the Truck Transaction MsgLabel
     *
     * @param inMessage -text to be displayed in the Msg label
     */
    @Override
    public void showMessage(final String inMessage) {
        // Does nothing without a message label. When a label is present, its native component must
        // be a ZViewField for the cast to succeed.
        ICarinaWidget msgLabel = _gateFormController.getMsgLabel();
        if (msgLabel != null) {
            ZViewField textbox = (ZViewField) msgLabel.getNativeComponent();
            if (textbox != null) {
                // The blue bold style is applied before the value is set, and then the form is
                // redrawn so the new text and style appear.
                textbox.setStyle("color:blue;font-weight:bold;");
            }
            msgLabel.setValue(inMessage);
            redrawForm();
        }
    }

    @Override
    //This method will be overridden by required forms
    public Object showFinishTruckPrintCommandsIfNeeded(ValueHolder inValueHolder) {
        return null;
    }

    @Override
    public void configureAppointmentsTableCommand(final VariformUiCommand inAppointmentTableCommand) {

    }

    @Override
    public void configureGroupsTableCommand(final VariformUiCommand inGroupTableCommand) {

    }

    @Override
    public void configureTransactionsTableCommand(final VariformUiCommand inTransactionTableCommand) {

    }

    /**
     * Returns null when the key has no command or the command has no controller.
     */
    private ZTable getTable(final String inTableKey) {
        DefaultTableController tableController = getTableController(inTableKey);
        if (tableController == null) {
            return null;
        }
        return tableController.getTable();
    }


    private DefaultTableController getTableController(String inTableKey) {
        // The command map is keyed by table key; the command's controller attribute must be a
        // DefaultTableController.
        Map<String, VariformUiCommand> commandMap = _gateFormController.getTableVariformUiCommandMap();
        VariformUiCommand variformUiCommand = commandMap.get(inTableKey);
        if(variformUiCommand != null) {
            return (DefaultTableController) variformUiCommand.getAttribute("controller");
        }
        return null;
    }

    /**
     * Raw map passed to the info command, holding this form under the key ZForm.
     */
    private Map createAttrsForMenuButtons() {
        Map attrs = new HashMap();
        attrs.put("ZForm", this);
        return attrs;
    }



    //=======================================================
    //        Helpers for setNextFocusableComponent
    //=======================================================

    private void addLoseFocusListener(@NotNull final HtmlBasedComponent inPreviousComponent, @NotNull final HtmlBasedComponent inNextComponent) {
        if (inPreviousComponent != null) {
            // Each call registers a new onBlur listener, and it sets focus on the next component
            // every time the previous one loses focus.
            inPreviousComponent.addEventListener("onBlur", new EventListener<Event>() {
                @Override
                public void onEvent(final Event inEvent) throws Exception {
                    inNextComponent.setFocus(true);
                }
            });
        }
    }

    private RequestContext getRequestContext() {
        return PresentationContextUtils.getRequestContext();
    }

    /**
     * Print dialog windows tracked for noOpenDialogsPresent; the field is protected, so subclasses
     * can reach it.
     */
    protected Set<Window> _openPrintDialogs = new HashSet<Window>();
    private static final Logger LOGGER = Logger.getLogger(AbstractGateZkForm.class);

}
