/*
 * Drives the gate appointment table and its create and update forms. Both form commands build
 * their form through GateAppointmentFormViewFactory, whose value listeners rebuild the form when
 * the transaction type changes, list time slot openings for the requested date, and fill order and
 * equipment fields from server lookups. The listeners write _eqoGkey and _eqTypeGkey on the
 * controller, and the submit commands read them back into the field changes sent to the
 * "rodApptSubmitGateAppointment" business operation. The factory's _openSlots and _openSlotMapper
 * are filled by getAvailableOpenings and read when a slot opening is picked. On the table, a
 * selection listener asks the appointment facade whether cancel and close may be enabled for the
 * selected rows.
 */
package com.talbero.road.ulc.server.application.appointment.controller.table;

import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.argo.presentation.ParentDependentLovKey;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.argo.ulc.server.application.view.form.DefaultHiddenMetafieldFormViewFactory;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaListSelectionListener;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel;
import com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LookupFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.message.MessageType;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorImpl;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.portal.IAppointmentBizFacade;
import com.talbero.road.presentation.appointment.AppointmentDelegate;
import com.talbero.road.presentation.appointment.DependentEqOrderLovKey;
import com.talbero.road.ulc.server.application.appointment.view.form.GateAppointmentLayoutStrategy;
import com.talbero.road.ulc.server.application.controller.RoadUiEntityCommandProvider;
import com.talbero.road.ulc.server.application.controller.form.GateFormUtil;
import com.talbero.road.web.RoadApptsGuiMetafield;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCListSelectionModel;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.enabler.ULCHasChangedEnabler;
import com.ulcjava.base.application.event.ListSelectionEvent;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Holds two values shared between form listeners and submit commands, so each form opened from
 * this controller resets them when its view is configured.
 */
public class GateAppointmentTableViewController extends ArgoDefaultVariformTableViewController {
    private static final Logger LOGGER = Logger.getLogger(GateAppointmentTableViewController.class);
    /**
     * Order gkey found by the order number listener. It is null unless that lookup found an order.
     * It is cleared in defineListenerForStaticFields and whenever the order LOV widget changes.
     * When non-null, both the create and update submits write it into GAPPT_ORDER.
     */
    private Long _eqoGkey;
    /**
     * Container equipment type gkey, stored by the container id popup only when the form has no
     * container equipment type widget. It is reset in configureView and read only by the create
     * submit.
     */
    private Long _eqTypeGkey;

    public GateAppointmentTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }

    /**
     * @see ArgoDefaultVariformTableViewController#createCreateCommand(String, IMetafieldTableView)
     */
    @Override
    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        // Overrides three hooks of the create command: the view factory that wires the form
        // listeners, a success listener that announces the new appointment number, and the data
        // command that submits the appointment.
        return new ShowCreateFormCommand(inFormId) {
            /**
             * @see ShowCreateFormCommand#createFormViewFactory(Form, FormAction)
             */
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                // Using the gate appointment factory here is what attaches the dynamic-field and
                // slot listeners to the create form.
                return new GateAppointmentFormViewFactory(inForm, inFormAction);
            }

            /**
             * @see ShowCreateFormCommand#createListener(IMetafieldFormView)
             */
            @Override
            protected CreateFormDataCommand.ICreateListener createListener(final IMetafieldFormView inMetafieldFormView) {
                return new CreateFormExecutionListener(inMetafieldFormView) {
                    /**
                     * @see CreateFormExecutionListener#createSuccessful(CreateFormDataCommand, BizResponse)
                     */
                    @Override
                    public void createSuccessful(CreateFormDataCommand inSource, BizResponse inResponse) {
                        // The base success handling runs before the confirmation dialog is shown.
                        super.createSuccessful(inSource, inResponse);
                        // The response carries the primary key of the new row, and the appointment
                        // number is then read back by that key with one extra entity read.
                        Serializable appointmentGkey = inResponse.getCreatedPrimaryKey();
                        Object apptNbr = ViewHelper.getEntityFieldValue("GateAppointment", appointmentGkey, RoadApptsField.GAPPT_NBR);
                        MessageTranslator translator = getRequestContext().getMessageTranslator();
                        // The number is passed as a String argument into the translated
                        // INFO_APPOINTMENT_ID message.
                        String message = translator.getMessage(
                            RoadApptsPropertyKeys.INFO_APPOINTMENT_ID,
                            new Object[]{String.valueOf(apptNbr)}
                        );
                        String tilte = translator.getMessage(RoadApptsPropertyKeys.LABEL_APPT_CREATED);
                        // Informational dialog with a single OK button, shown after the base
                        // handling has run.
                        OptionDialog.showMessage(message, tilte, ButtonTypes.OK, MessageType.INFORMATION_MESSAGE, null);
                    }
                };
            }

            /**
             * @see ShowCreateFormCommand#createCommand(ULCRootPane, IMetafieldFormView)
             */
            @Override
            protected ICreateFormDataCommand createCommand(final ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
                return new CreateFormDataCommand(inMetafieldFormView, inFormWindow) {
                    /**
                     * @see CreateFormDataCommand#submitChanges(String, FieldChanges)
                     */
                    @Override
                    protected BizResponse submitChanges(String inEntityName, FieldChanges inFieldChanges) {
                        // Each create sends one BizRequest holding a single CrudOperation on
                        // "GateAppointment". It goes to the named operation rather than a plain
                        // CRUD call, and uses the numeric code 1, where the update path uses 2
                        // with the primary key.
                        BizRequest req = new BizRequest(getUserContext());
                        CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", inFieldChanges, null);
                        req.addCrudOperation(crud);
                        return CrudDelegate.executeBizRequest(req, "rodApptSubmitGateAppointment");
                    }


                    /**
                     * @see CreateFormDataCommand#getFieldChanges()
                     */
                    @Override
                    protected FieldChanges getFieldChanges() throws BizViolation {
                        // Starts from the form's own changes and then overlays values that
                        // listeners resolved outside the form widgets. For example, if the order
                        // number lookup found order gkey 42, GAPPT_ORDER is sent as 42 even when
                        // no order widget is on the form.
                        FieldChanges fcs = super.getFieldChanges();
                        if (_eqoGkey != null) {
                            //noinspection unchecked
                            fcs.setFieldChange(RoadApptsField.GAPPT_ORDER, _eqoGkey);
                        }
                        // Only the create path adds the container equipment type, and only when
                        // the popup stored it because the type widget was absent.
                        if (_eqTypeGkey != null) {
                            //noinspection unchecked
                            fcs.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, _eqTypeGkey);
                        }
                        return fcs;
                    }

                };
            }
        };
    }

    /**
     * @see ArgoDefaultVariformTableViewController#createUpdateCommand(String, IMetafieldTableView)
     */
    @Override
    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        // Overrides the update command so that the form is checked before opening, fetches the
        // configured dynamic fields, fills order values, and submits through the appointment
        // operation.
        return new ShowUpdateFormCommand(inFormId) {
            /**
             * @see ShowUpdateFormCommand#createFormViewFactory(Form, FormAction)
             */
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new GateAppointmentFormViewFactory(inForm, inFormAction);
            }

            /**
             * @see ShowUpdateFormCommand#execute(String, Serializable[])
             */
            @Override
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                // Validates the gate configuration of the first selected appointment only. If any
                // SEVERE message is collected and displayed, the method returns and the form is
                // never opened.
                MessageCollector messageCollector = new MessageCollectorImpl();
                AppointmentDelegate.validateAppointmentGateConfiguration(getUserContext(), inPrimaryKeys[0], messageCollector);
                if (ViewHelper.displayMessagesIfNeeded(messageCollector, MessageLevel.SEVERE, null, RoadApptsPropertyKeys.LABEL_APPT_LOAD_PROBLEM)) {
                    return;
                }
                super.execute(inEntityName, inPrimaryKeys);
            }

            /**
             * @see ShowUpdateFormCommand#getMetafieldsToFetch(Form)
             */
            @Override
            protected MetafieldIdList getMetafieldsToFetch(Form inForm) {
                // The gate and transaction type of the appointment must be read before the form
                // loads, because they decide which configurable fields must be fetched too.
                Serializable apptGkey = getMostRecentPrimaryKeys()[0];
                MetafieldIdList list = new MetafieldIdList(
                    new MetafieldId[]{
                        RoadApptsField.GAPPT_GATE, RoadApptsField.GAPPT_TRAN_TYPE
                    }
                );
                // Reads both fields in one call for the most recent primary key, which is the
                // appointment being opened.
                ValueObject vao = ViewHelper.getEntityFieldValues("GateAppointment", apptGkey, list, false);
                Serializable gateGkey = ((Serializable) vao.getFieldValue(RoadApptsField.GAPPT_GATE));
                Object tranType = vao.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
                // The stored transaction type is cast to the trucker-friendly enum expected by the
                // delegate. A null result means no configurable fields, so the loop below adds
                // nothing.
                ValueHolder[] dynamicFieldVh = AppointmentDelegate.getGateAppointmentTTFormFields(getRequestContext().getUserContext(), gateGkey, (TruckerFriendlyTranSubTypeEnum) tranType);
                if (dynamicFieldVh == null) {
                    dynamicFieldVh = new ValueHolder[0];
                }
                // Extends the base fetch list with each configured field id. For example, a
                // configuration of GAPPT_CTR_ID and GAPPT_EQO_NBR adds those two ids plus
                // GAPPT_ORDER and the compound order number.
                MetafieldIdList fieldList = super.getMetafieldsToFetch(inForm);
                for (ValueHolder vh : dynamicFieldVh) {
                    String metafieldIdString = ((String) vh.getFieldValue(ArgoFormsField.DFIELD_ID));
                    MetafieldId metafieldId = MetafieldIdFactory.valueOf(metafieldIdString);
                    fieldList.add(metafieldId);
                    // The order number field has no value of its own on the entity, so the order
                    // gkey and the compound order number are fetched for populateOrderAndOrderItem
                    // to fill it.
                    if (RoadApptsGuiMetafield.GAPPT_EQO_NBR.getFieldId().equals(metafieldIdString)) {
                        fieldList.add(RoadApptsField.GAPPT_ORDER);
                        fieldList.add(RoadCompoundField.GAPPT_APPT_ORDER_NBR);
                    }
                }
                return fieldList;
            }

            /**
             * @see ShowUpdateFormCommand#populateForm(ValueHolder, IMetafieldFormView)
             */
            @Override
            protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
                //Passing null values to populate form, before doing it for real
                inFormView.getForm().setValues(null);
                // The base populate fills the ordinary widgets. The order number and order item
                // are then set separately, because they need a derived value and a rebuilt LOV.
                super.populateForm(inCurrentValues, inFormView);
                populateOrderAndOrderItem(inCurrentValues, inFormView);
            }

            /**
             * @see ShowUpdateFormCommand#configureView(IMetafieldFormView)
             */
            @Override
            protected void configureView(IMetafieldFormView inFormView) {
                // After the base configuration, the Execute button is tied to widget changes and
                // the stored slot start date is shown in the openings widget.
                super.configureView(inFormView);
                setEnablerForExecuteButton(inFormView);
                populateSlotOpening(inFormView);
            }

            /**
             * @see ShowUpdateFormCommand#createCommand(ULCRootPane, IMetafieldFormView)
             */
            @Override
            protected IUpdateFormDataCommand createCommand(final ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
                // Update submit that targets the existing appointment by its primary key.
                return new UpdateFormDataCommand(inMetafieldFormView, inFormWindow) {
                    /**
                     * @see UpdateFormDataCommand#submitChanges(String, Serializable, FieldChanges)
                     */
                    @Override
                    protected BizResponse submitChanges(String inEntityName, Serializable inPrimaryKey, FieldChanges inFieldChanges) {
                        BizRequest req = new BizRequest(getUserContext());
                        // Uses code 2 with the primary key array, and also passes the key as the
                        // GAPPT_GKEY request parameter for the business operation.
                        CrudOperation crud = new CrudOperation(null, 2, "GateAppointment", inFieldChanges, new Object[]{inPrimaryKey});
                        req.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), inPrimaryKey);
                        req.addCrudOperation(crud);
                        return CrudDelegate.executeBizRequest(req, "rodApptSubmitGateAppointment");
                    }

                    /**
                     * @see UpdateFormDataCommand#getFieldChanges()
                     */
                    @Override
                    protected FieldChanges getFieldChanges() throws BizViolation {
                        // Unlike the create path, only the order override is applied here, and the
                        // equipment type gkey is never added.
                        FieldChanges fcs = super.getFieldChanges();
                        if (_eqoGkey != null) {
                            //noinspection unchecked
                            fcs.setFieldChange(RoadApptsField.GAPPT_ORDER, _eqoGkey);
                        }
                        return fcs;
                    }

                };
            }
        };
    }

    /**
     * Fills the order number widget from the compound order number fetched in
     * getMetafieldsToFetch. Then, if the order item widget exists, it rebuilds that LOV for the
     * stored order gkey before setting the item value. The item value is therefore applied against
     * that order's item list.
     */
    private void populateOrderAndOrderItem(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
        IFormWidget bkgNbr = inFormView.getForm().getFormWidget(RoadApptsGuiMetafield.GAPPT_EQO_NBR);
        if (bkgNbr != null) {
            bkgNbr.setValue(inCurrentValues.getFieldValue(RoadCompoundField.GAPPT_APPT_ORDER_NBR));
        }
        IFormWidget orderItem = inFormView.getForm().getFormWidget(RoadApptsField.GAPPT_ORDER_ITEM);
        if (orderItem != null) {
            Serializable orderGkey = ((Serializable) inCurrentValues.getFieldValue(RoadApptsField.GAPPT_ORDER));
            GateFormUtil.setEqoiLov(getUserContext(), inFormView.getForm(), RoadApptsField.GAPPT_ORDER_ITEM, orderGkey);
            orderItem.setValue(inCurrentValues.getFieldValue(RoadApptsField.GAPPT_ORDER_ITEM));
        }
    }

    /**
     * Shows the slot start date as text in the openings widget. It uses Date.toString, the same
     * form getAvailableOpenings uses for its mapper keys, so a shown value matches the keys a
     * later slot lookup builds. It does nothing when the date is null or the openings widget is
     * missing.
     */
    private static void populateSlotOpening(IMetafieldFormView inFormView) {
        IMetafieldForm form = inFormView.getForm();
        IFormWidget startDateWidget = form.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE);
        Date startDate = ((Date) startDateWidget.getValue());
        IFormWidget slotOpeningWidget = form.getFormWidget(RoadApptsBizMetafield.GAPPT_TIME_SLOT_OPENINGS);
        if (startDate != null && slotOpeningWidget != null) {
            slotOpeningWidget.setValue(startDate.toString());
        }
    }

    /**
     * Enables Execute only once some widget reports a change. Every current widget is attached to
     * one ULCHasChangedEnabler. This is also called after a transaction type rebuild, so the
     * replaced field set gets attached too. Nothing happens when the view has no Execute button.
     */
    private static void setEnablerForExecuteButton(IMetafieldFormView inFormView) {
        ULCButton executeButton = inFormView.getButton(FrameworkUserActions.EXECUTE);
        if (executeButton != null) {
            ULCHasChangedEnabler hasChangedEnabler = new ULCHasChangedEnabler();
            IFormWidget[] formWidgets = inFormView.getForm().getFormWidgets();
            for (int i = 0; i < formWidgets.length; i++) {
                IFormWidget formWidget = formWidgets[i];
                formWidget.attachHasChangedSource(hasChangedEnabler);
            }
            executeButton.setEnabler(hasChangedEnabler);
        }
    }

    /**
     * @see ArgoDefaultVariformTableViewController#configureTableView(IMetafieldTableView)
     */
    @Override
    protected void configureTableView(IMetafieldTableView inTableView) {
        // The base configuration runs first, then the selection listener for cancel and close,
        // then action placement.
        super.configureTableView(inTableView);
        configureUserActions(inTableView);
        // Inspect is registered on the context menu and on double click, and update and view are
        // removed from double click, so a double click opens the inspect action.
        TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DOUBLE_CLICK);
        removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
        removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);
        addRegisteredActionElement(ArgoUserActions.ROD_INSPECT_GATE_APPOINTMENT, tableLocations);
        // A new list is built for the appointment actions, which go on the drop-down button pane
        // and the context menu.
        tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
        tableLocations.add(TableLocation.CONTEXT_MENU);
        // Each action from the provider's appointment list is registered in the same two places.
        final List actions = RoadUiEntityCommandProvider.getApptActions();
        for (final Iterator iterator = actions.iterator(); iterator.hasNext(); ) {
            UserAction userAction = ((UserAction) iterator.next());
            addRegisteredActionElement(userAction, tableLocations);

        }
    }

    /**
     * Configure user actions (with tableView)
     *
     * @param inTableView views
     */
    private void configureUserActions(IMetafieldTableView inTableView) {
        // On every selection change, the selected row indices are mapped to appointment primary
        // keys. The facade then decides one flag that drives both cancel and close.
        final IMetafieldTableModel tableModel = inTableView.getTable().getMetafieldTableModel();
        final ULCListSelectionModel selectionModel = inTableView.getTable().getSelectionModel();
        inTableView.getTable().getSelectionModel().addListSelectionListener(new AbstractCarinaListSelectionListener() {
            protected void safeValueChanged(ListSelectionEvent inEvent) {
                // The array is sized by the selected count and filled index by index. For example,
                // with rows 0 and 3 selected, it holds the primary keys of those two rows. With no
                // selection, an empty array is sent.
                Long[] apptGkeys = new Long[selectionModel.getSelectedIndicesCount()];
                int[] selectedIndices = selectionModel.getSelectedIndices();
                for (int index = 0; index < apptGkeys.length; index++) {
                    apptGkeys[index] = (Long) tableModel.getPrimaryKey(selectedIndices[index]);
                }
                // The facade is looked up from the portal application context by bean name on each
                // selection event.
                IAppointmentBizFacade apptBizFacade = (IAppointmentBizFacade) PortalApplicationContext.getBean("appointmentBizFacade");
                MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                Boolean canEnable = apptBizFacade.isCancelOrCloseAllowedForGateAppointment(getUserContext(), mc, apptGkeys);
                enableDisableCancelCloseAction(ArgoUserActions.ROD_CANCEL_APPOINTMENT, canEnable);
                enableDisableCancelCloseAction(ArgoUserActions.ROD_CLOSE_APPOINTMENT, canEnable);
            }
        });
    }

    /**
     * Skips actions the user is not granted. Otherwise it toggles both the drop-down entry under
     * SELECT_ACTION and the context menu entry, so the two stay in step.
     */
    private void enableDisableCancelCloseAction(UserAction inUserAction, boolean inIsEnabled) {
        if (isGrantedBySecurity(inUserAction)) {
            ULCComponent element = getActionElement(FrameworkUserActions.SELECT_ACTION, inUserAction, TableLocation.DROP_DOWN_BUTTON_PANE);
            element.setEnabled(inIsEnabled);
            element = getActionElement(inUserAction, TableLocation.CONTEXT_MENU);
            element.setEnabled(inIsEnabled);
        }
    }

    /**
     * @see ArgoDefaultVariformTableViewController#getPopupMenuGroupCategory()
     */
    @Override
    protected String getPopupMenuGroupCategory() {
        // Category string used to group this table's popup menu entries.
        return "appointment";
    }

    /**
     * This factory created new form factory GateAppointmentLayoutStrategy.
     */
    private class GateAppointmentFormViewFactory extends DefaultHiddenMetafieldFormViewFactory {
        /**
         * Delegate result mapping slot keys to TimeSlotBean. It is replaced on every requested
         * date lookup and read when an opening is chosen.
         */
        private Map _openSlots;
        /**
         * TreeMap from slot start date text to the _openSlots key. The openings LOV stores this
         * text as its value. Two slots with the same start date text keep only the key put last.
         */
        private Map _openSlotMapper;

        /**
         * Set in createLayout and used to repaint the dynamic field panel.
         * renderFormWithConfigurableFields checks it for null.
         */
        private GateAppointmentLayoutStrategy _layout;

        GateAppointmentFormViewFactory(Form inForm, FormAction inFormAction) {
            super(inForm, inFormAction);
        }

        /**
         * @see DefaultHiddenMetafieldFormViewFactory#createLayout()
         */
        @Override
        protected ILayoutStrategy createLayout() {
            // Keeps the layout created here so that listeners can later repaint its dynamic panel.
            _layout = new GateAppointmentLayoutStrategy();
            return _layout;
        }

        @Override
        protected void configureView(IMetafieldFormView inView) {
            // The base configuration runs first, so the widgets exist before listeners are
            // attached. The equipment type gkey is cleared so a value from an earlier form is
            // never submitted.
            super.configureView(inView);
            _eqTypeGkey = null;
            defineListenerForStaticFields(inView);
        }

        /**
         * Listeners for static fields available anytime selected.
         *
         * @param inFormView form view object
         */
        private void defineListenerForStaticFields(final IMetafieldFormView inFormView) {
            // Attaches listeners to the fixed widgets. It runs from configureView and again after
            // each transaction type rebuild, and at its end it clears _eqoGkey and disables the
            // requested date and openings widgets.
            final IMetafieldForm form = inFormView.getForm();
            final IFormWidget gateWidget = form.getFormWidget(RoadApptsField.GAPPT_GATE);
            if (gateWidget != null) {
                // A gate change empties the dynamic field panel and re-keys the transaction type
                // LOV to the new gate, keeping the selected type.
                gateWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    public void safeValueChanged(FormValueEvent inEvent) {
                        _layout.repaintDynamicFieldPanel(new ValueHolder[0], new MetafieldIdList());
                        Serializable gateKey = (Serializable) gateWidget.getValue();
                        setTransactionTypeLovKey(form, gateKey);
                    }
                });
            }

            final IFormWidget requestedDateWidget = form.getFormWidget(RoadApptsField.GAPPT_REQUESTED_DATE);
            final IFormWidget lineOpWidget = form.getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR);
            final IFormWidget transTypeWidget = form.getFormWidget(RoadApptsField.GAPPT_TRAN_TYPE);
            // The transaction type listener rebuilds the whole form. It fetches configured fields
            // for the gate and type, replaces the model fields, re-keys the order and type LOVs,
            // restores earlier values, re-attaches listeners and resets the requested date.
            if (transTypeWidget != null) {
                transTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    public void safeValueChanged(FormValueEvent inEvent) {
                        Object transactionType = transTypeWidget.getValue();
                        // Configured fields are fetched only when a type is chosen. Otherwise
                        // gateKey stays null and the form shrinks to its static fields.
                        boolean transTypeSelected = transactionType != null;
                        Serializable gateKey = null;
                        ValueHolder[] dynamicFieldVh = null;
                        if (transTypeSelected) {
                            gateKey = ((Serializable) gateWidget.getValue());
                            dynamicFieldVh = AppointmentDelegate.getGateAppointmentTTFormFields(getRequestContext().getUserContext(), gateKey, (TruckerFriendlyTranSubTypeEnum) transactionType);
                        }
                        if (dynamicFieldVh == null) {
                            dynamicFieldVh = new ValueHolder[0];
                        }
                        // Returns the field changes captured before the model was replaced, so
                        // values typed so far can be put back.
                        FieldChanges fcs = renderFormWithConfigurableFields(dynamicFieldVh, form);
                        // The order LOV depends on both line operator and transaction type, so it
                        // is re-keyed after every type change.
                        IFormWidget bookingWidget = form.getFormWidget(RoadApptsField.GAPPT_ORDER);
                        if (bookingWidget != null) {
                            bookingWidget.accept(new AbstractFormWidgetVisitor() {
                                public void visit(AbstractLovFormWidget inTarget) {
                                    setBookingKeyToTarget(inTarget, lineOpWidget, transTypeWidget);
                                }
                            });
                        }
                        // With no type selected, gateKey is null here, so the transaction type LOV
                        // is keyed with a null gate.
                        setTransactionTypeLovKey(form, gateKey);
                        rePopulateValueForStaticFields(form, fcs);
                        // The rebuilt widgets need listeners again. Calling
                        // defineListenerForStaticFields clears _eqoGkey and disables the date and
                        // openings, and the lines below then re-enable the requested date when a
                        // type is selected.
                        defineListenerForStaticFields(inFormView);
                        defineListenersForConfigurableFields(form);
                        addCtrIdPopup(form);
                        // Any requested date from before the type change is cleared, so openings
                        // must be fetched again for the new type.
                        IFormWidget widget = form.getFormWidget(RoadApptsField.GAPPT_REQUESTED_DATE);
                        widget.setValue(null);
                        widget.setEnabled(transTypeSelected);
                        // Re-attaches the Execute enabler to the rebuilt widget set.
                        setEnablerForExecuteButton(inFormView);
                    }
                });
            }
            final IFormWidget slotStartDateWidget = form.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE);
            final IFormWidget openingsWidget = form.getFormWidget(RoadApptsBizMetafield.GAPPT_TIME_SLOT_OPENINGS);
            final IFormWidget truckCoWidget = form.getFormWidget(RoadApptsField.GAPPT_TRUCKING_COMPANY);
            // Each requested date change rebuilds the openings LOV. Openings are fetched only when
            // both date and type are set. Otherwise the LOV is emptied and disabled.
            if (requestedDateWidget != null) {
                requestedDateWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    public void safeValueChanged(FormValueEvent inEvent) {
                        final Date requestedDate = ((Date) requestedDateWidget.getValue());
                        openingsWidget.accept(new AbstractFormWidgetVisitor() {
                            public void visit(AbstractLovFormWidget inTarget) {
                                LinkedHashMap openings;
                                if (requestedDate != null && transTypeWidget.getValue() != null) {
                                    Serializable originalSlot = null;
                                    ValueHolder values = form.getValues();
                                    // For a saved appointment, the current slot is passed so it
                                    // can be offered again. This happens only while gate, type and
                                    // date all equal the stored ones. For example, reopening with
                                    // the stored date keeps the slot, and picking the next day
                                    // passes null.
                                    if (values.getEntityPrimaryKey() != null) {
                                        Object currentGateValue = gateWidget.getValue();
                                        Object currentTransTypeValue = transTypeWidget.getValue();
                                        Timestamp persistedRequestedTimestamp = (Timestamp) values.getFieldValue(RoadApptsField.GAPPT_REQUESTED_DATE);
                                        // The stored Timestamp is turned into a plain Date,
                                        // because Timestamp.equals only accepts another Timestamp.
                                        // Date.equals compares millisecond values, so it can match
                                        // the widget's Date.
                                        Date persistedRequestedDate = new Date(persistedRequestedTimestamp.getTime());
                                        Object persistedGate = values.getFieldValue(RoadApptsField.GAPPT_GATE);
                                        Object persitedTransType = values.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
                                        if (persistedGate.equals(currentGateValue) && persitedTransType.equals(currentTransTypeValue)
                                                && persistedRequestedDate.equals(requestedDate)) {
                                            originalSlot = (Serializable) values.getFieldValue(RoadApptsField.GAPPT_TIME_SLOT);
                                        }
                                    }

                                    // The trucking company narrows the openings only when that
                                    // widget exists and has a value, and null is passed otherwise.
                                    Serializable truckCoGkey = truckCoWidget == null ? null : (Serializable) truckCoWidget.getValue();
                                    openings = getAvailableOpenings(requestedDate, (Serializable) gateWidget.getValue()
                                            , (TruckerFriendlyTranSubTypeEnum) transTypeWidget.getValue(), originalSlot, truckCoGkey);
                                    // An empty or null result warns the user but still enables the
                                    // widget, which then lists no entries.
                                    if (openings == null || openings.isEmpty()) {
                                        OptionDialog.showWarning(RoadApptsPropertyKeys.WARNING_NO_SLOTS_FOR_DATE_MESSAGE, RoadApptsPropertyKeys.ERROR_NO_SLOTS_FOR_DATE);
                                    }
                                    openingsWidget.setEnabled(true);
                                } else {
                                    openings = new LinkedHashMap();
                                    openingsWidget.setEnabled(false);
                                }
                                // The dynamic LOV maps the slot's display text to its mapper key.
                                // The insertion order from getAvailableOpenings is kept.
                                DynamicLovKey lovKey = new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", openings);
                                inTarget.setLovKey(lovKey);
                            }
                        });

                    }
                });
            }

            // Picking an opening resolves the stored text through both maps to a TimeSlotBean. It
            // then fills the hidden slot gkey, quota rule gkey, start date and end date. Clearing
            // the selection leaves those four values as they were.
            if (openingsWidget != null) {
                openingsWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    public void safeValueChanged(FormValueEvent inEvent) {
                        openingsWidget.accept(new AbstractFormWidgetVisitor() {
                            public void visit(AbstractLovFormWidget inTarget) {
                                IFormWidget slotKeyWidget = form.getFormWidget(RoadApptsField.GAPPT_TIME_SLOT);
                                IFormWidget ruleKeyWidget = form.getFormWidget(RoadApptsBizMetafield.GAPPT_RULE_GKEY);
                                IFormWidget slotEndDateWidget = form.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE);
                                Object mapperKey = openingsWidget.getValue();
                                if (mapperKey != null) {
                                    // The two-step lookup goes from start date text to the
                                    // _openSlots key and then to the bean. Both maps come from the
                                    // latest getAvailableOpenings call.
                                    Object key = _openSlotMapper.get(mapperKey);
                                    TimeSlotBean selectedSlot = ((TimeSlotBean) _openSlots.get(key));
                                    slotKeyWidget.setValue(selectedSlot.getSlotGkey());
                                    ruleKeyWidget.setValue(selectedSlot.getQuotaRuleGkey());
                                    slotStartDateWidget.setValue(selectedSlot.getStartDate());
                                    slotEndDateWidget.setValue(selectedSlot.getEndDate());
                                }
                            }
                        });
                    }
                });
            }

            // A line operator change re-keys the order LOV, because orders are listed per line and
            // transaction sub type.
            if (lineOpWidget != null) {
                lineOpWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    public void safeValueChanged(FormValueEvent inEvent) {
                        IFormWidget bookingWidget = form.getFormWidget(RoadApptsField.GAPPT_ORDER);
                        if (bookingWidget != null) {
                            bookingWidget.accept(new AbstractFormWidgetVisitor() {
                                public void visit(AbstractLovFormWidget inTarget) {
                                    setBookingKeyToTarget(inTarget, lineOpWidget, transTypeWidget);
                                }
                            });
                        }
                    }
                });
            }
            // These resets run on every call, including the one after a type change.
            _eqoGkey = null;
            requestedDateWidget.setEnabled(false);
            openingsWidget.setEnabled(false);
        }

        /**
         * 1. Render form with configurable fields
         * 2. Repaint layout with static and dynamic fields
         * @param inDynamicFieldVh list of configured field
         * @param inForm form object
         * @return changed field
         */
        private FieldChanges renderFormWithConfigurableFields(ValueHolder[] inDynamicFieldVh, IMetafieldForm inForm) {
            // Turns each configured value holder into a FormFieldItem. The metafield id comes from
            // the DFIELD_ID string, and the display mode is found from the DFIELD_MODE enum key.
            List<FieldUsage> dynaFieldUsage = new ArrayList<FieldUsage>();
            for (ValueHolder vh : inDynamicFieldVh) {
                String metafieldIdString = ((String) vh.getFieldValue(ArgoFormsField.DFIELD_ID));
                DisplayModeEnum displayModeEnum = (DisplayModeEnum) vh.getFieldValue(ArgoFormsField.DFIELD_MODE);
                MetafieldId metafieldId = MetafieldIdFactory.valueOf(metafieldIdString);

                dynaFieldUsage.add(
                    new FormFieldItem(metafieldId, getRequestContext().getIMetafieldDictionary(),
                        DisplayMode.findDisplayMode(displayModeEnum.getKey()))
                );
            }
            // Static fields come first and configured fields follow. This list replaces all of the
            // model's fields.
            List<FieldUsage> fieldUsage = new ArrayList<FieldUsage>();
            fieldUsage.addAll(getStaticFieldUsage(inForm));
            fieldUsage.addAll(dynaFieldUsage);
            // The changes are read before setFields, because replacing the fields would otherwise
            // lose the values entered so far.
            FieldChanges fcs = inForm.getFieldChanges();
            inForm.getModel().setFields(fieldUsage.toArray(new FieldUsage[fieldUsage.size()]));
            if (_layout != null) {
                // Repaints the dynamic panel with the fields configured now and the full set of
                // configurable fields, so the layout can handle every field outside the current
                // configuration.
                MetafieldIdList allFields = AppointmentDelegate.getAllConfigurableAppointmentFields(getRequestContext().getUserContext());
                _layout.repaintDynamicFieldPanel(inDynamicFieldVh, allFields);
            }
            return fcs;
        }

        /**
         * obtain static field usage for into variform
         * @param inForm form object
         * @return field usage list
         */
        private List<FieldUsage> getStaticFieldUsage(IMetafieldForm inForm) {
            // Keeps only the current model fields that the variform itself lists for this form
            // action. This drops any configured fields added by an earlier rebuild. For example, a
            // model of [gate, tranType, ctrId] with variform fields [gate, tranType] yields [gate,
            // tranType].
            Form form = ViewHelper.findForm(getForm().getId());
            MetafieldIdList variformFields = form.getMetafieldIdList(getFormAction());
            IMetafieldFormModel model = inForm.getModel();
            List<FieldUsage> formFieldUsages = model.getFields();
            List<FieldUsage> staticFieldUsage = new ArrayList<FieldUsage>();
            for (FieldUsage fu : formFieldUsages) {
                if (variformFields.contains(fu.getMetafieldId())) {
                    staticFieldUsage.add(fu);
                }
            }
            return staticFieldUsage;
        }

        /**
         * @param inTarget target form widget object
         * @param inLineOpWidget line operator widget
         * @param inTransTypeWidget transaction type widget
         */
        private void setBookingKeyToTarget(AbstractLovFormWidget inTarget, IFormWidget inLineOpWidget, IFormWidget inTransTypeWidget) {
            // Builds the order LOV key from the line operator gkey and the internal sub type of
            // the trucker-friendly type. With no type selected, the sub type is passed as null.
            Serializable lineOpGkey = (Serializable) inLineOpWidget.getValue();
            TruckerFriendlyTranSubTypeEnum transType = (TruckerFriendlyTranSubTypeEnum) inTransTypeWidget.getValue();
            TranSubTypeEnum tranSubType = null;
            if (transType != null) {
                tranSubType = transType.getInternalTranSubTypeEnum();
            }
            DependentEqOrderLovKey lovKey = new DependentEqOrderLovKey(lineOpGkey, tranSubType);
            inTarget.setLovKey(lovKey);
        }

        /**
         * Get open Slot
         *
         * @param inRequestedDate      request date
         * @param inGateGkey           gate gkey
         * @param inTransactionType    transaction type
         * @param inPrimarySlotGkey    primary slot gkey
         * @param inTruckCoGkey        trucking company gkey
         * @return open slot openings
         */
        private LinkedHashMap getAvailableOpenings(Date inRequestedDate, Serializable inGateGkey
            , TruckerFriendlyTranSubTypeEnum inTransactionType, Serializable inPrimarySlotGkey, Serializable inTruckCoGkey) {
            // Returns a map from display text to start date text. A null delegate result gives an
            // empty map and leaves _openSlotMapper from the previous call in place.
            LinkedHashMap openings = new LinkedHashMap();
            _openSlots = AppointmentDelegate.getTimeslotOpenings(
                getUserContext(), inRequestedDate, inGateGkey, inTransactionType, inPrimarySlotGkey, inTruckCoGkey
            );
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Amount of slot openings found is: " + (_openSlots == null ? 0 : _openSlots.size()));
            }
            if (_openSlots != null) {
                Set keys = _openSlots.keySet();
                // A new TreeMap is built on each non-null result, so keys from an earlier date
                // never resolve.
                _openSlotMapper = new TreeMap();
                for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                    Object key = iterator.next();
                    TimeSlotBean slot = ((TimeSlotBean) _openSlots.get(key));
                    // The start date's toString is the link between the LOV value and the slot.
                    // The same text is used as the mapper key and as the LOV value.
                    String mapperKey = slot.getStartDate().toString();
                    _openSlotMapper.put(mapperKey, key);
                    openings.put(slot.toString(), mapperKey);
                }
            }
            return openings;
        }

        private void rePopulateValueForStaticFields(IMetafieldForm inForm, FieldChanges inFcs) {
            // Puts the captured values back on the rebuilt form. Null new values and fields that
            // no longer have a widget are skipped.
            List<MetafieldId> fields = inFcs.getFieldIds().getFields();
            for (MetafieldId field : fields) {
                IFormWidget widget = inForm.getFormWidget(field);
                if (inFcs.getFieldChange(field).getNewValue() != null && widget != null) {
                    widget.setValue(inFcs.getFieldChange(field).getNewValue());
                }
            }
        }

        /**
         * set transaction type key based on input
         * @param inForm   form object
         * @param inGateGkey   gate gkey
         */
        private void setTransactionTypeLovKey(IMetafieldForm inForm, final Serializable inGateGkey) {
            // Re-keys the transaction type LOV to the gate and puts the previous value back, so a
            // gate change keeps the selected type when it is still listed.
            IFormWidget transTypeWidget = inForm.getFormWidget(RoadApptsField.GAPPT_TRAN_TYPE);
            transTypeWidget.accept(new AbstractFormWidgetVisitor() {
                public void visit(AbstractLovFormWidget inTarget) {
                    Object value = inTarget.getValue();
                    ParentDependentLovKey lovKey = new ParentDependentLovKey(
                        "appointmentsLov.gateApptTransactionTypes", inGateGkey
                    );
                    inTarget.setLovKey(lovKey);
                    inTarget.setValue(value);
                }
            });
        }

        /**
         * 1. Define Listener for configurable field (ctrid, chassis Id, order and order nubmer, and from vessel visit)
         *
         * @param inForm form object
         */
        @SuppressWarnings("unchecked")
        private void defineListenersForConfigurableFields(IMetafieldForm inForm) {
            // Attaches lookups to the configured container, chassis, order, order number and
            // vessel visit widgets, when each is present after a rebuild.
            final IFormWidget ctrIdWidget = inForm.getFormWidget(RoadApptsField.GAPPT_CTR_ID);
            if (ctrIdWidget != null) {
                ctrIdWidget.addFormValueListener(
                    new AbstractCarinaFormValueListener() {
                        public void safeValueChanged(FormValueEvent inEvent) {
                            // Looks up the typed container id as CONTAINER class equipment and
                            // copies its equipment type into the container type widget.
                            ValueHolder equipFieldsVh = getEquipmentProperties((String) ctrIdWidget.getValue(), EquipClassEnum.CONTAINER);
                            populateFieldsForCtr(equipFieldsVh, inForm);
                        }
                    }
                );
            }
            final IFormWidget chassisIdWidget = inForm.getFormWidget(RoadApptsField.GAPPT_CHASSIS_ID);
            if (chassisIdWidget != null) {
                chassisIdWidget.addFormValueListener(
                    new AbstractCarinaFormValueListener() {
                        public void safeValueChanged(FormValueEvent inEvent) {
                            // Same lookup for the chassis class. The equipment type is copied only
                            // into a lookup-style chassis type widget.
                            ValueHolder equipFieldsVh = getEquipmentProperties((String) chassisIdWidget.getValue(), EquipClassEnum.CHASSIS);
                            if (equipFieldsVh != null) {
                                final Long eqtypeGkey = (Long) equipFieldsVh.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
                                if (eqtypeGkey != null) {
                                    IFormWidget chassisTypeWidget = inForm.getFormWidget(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE);
                                    if (chassisTypeWidget != null) {
                                        // The visitor overrides only the LookupFormWidget case, so
                                        // other widget kinds are left unchanged.
                                        chassisTypeWidget.accept(new AbstractFormWidgetVisitor() {
                                            public void visit(LookupFormWidget inTarget) {
                                                inTarget.setValue(eqtypeGkey);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                );
            }
            final IFormWidget eqoWidget = inForm.getFormWidget(RoadApptsField.GAPPT_ORDER);
            if (eqoWidget != null) {
                eqoWidget.addFormValueListener(
                    new AbstractCarinaFormValueListener() {
                        protected void safeValueChanged(FormValueEvent inEvent) {
                            // Choosing an order from the LOV fills the order-derived fields and
                            // rebuilds the order item LOV. _eqoGkey is cleared here, because
                            // the widget value itself is submitted.
                            _eqoGkey = null;
                            final Long eqoGkey = (Long) eqoWidget.getValue();
                            if (eqoGkey != null) {
                                // Fills the fields derived from the order found by its gkey, then
                                // restricts the order item LOV to that order.
                                populateFieldsForOrder(findOrderByBookingGkey(eqoGkey), inForm);
                                GateFormUtil.setEqoiLov(getUserContext(), inForm, RoadApptsField.GAPPT_ORDER_ITEM, eqoGkey);
                            }
                        }
                    }
                );
            }
            final IFormWidget eqoNbrWidget = inForm.getFormWidget(RoadApptsGuiMetafield.GAPPT_EQO_NBR);
            final IFormWidget lineWidget = inForm.getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR);
            if (eqoNbrWidget != null) {
                eqoNbrWidget.addFormValueListener(
                    new AbstractCarinaFormValueListener() {
                        protected void safeValueChanged(FormValueEvent inEvent) {
                            final String eqoNbr = (String) eqoNbrWidget.getValue();
                            // The line operator gkey is turned into its BZU_ID string, because the
                            // lookup by order number matches on line id. Without a line operator,
                            // null is sent.
                            final Long lineOp = (Long) (lineWidget != null ? lineWidget.getValue() : null);
                            String lineId = null;
                            if (lineOp != null) {
                                lineId = (String) ViewHelper.getEntityFieldValue("ScopedBizUnit", lineOp, ArgoRefField.BZU_ID);
                            }
                            // When the number is cleared, _eqoGkey keeps its previous value.
                            if (eqoNbr != null) {
                                Long eqoGkey = populateFieldsForOrder(findOrderByOrderNbrAndLine(eqoNbr, lineId), inForm);
                                // The gkey is null when no order was found. When set, on submit
                                // it overrides the order field.
                                _eqoGkey = eqoGkey;
                                if (eqoGkey != null) {
                                    GateFormUtil.setEqoiLov(getUserContext(), inForm, RoadApptsField.GAPPT_ORDER_ITEM, eqoGkey);
                                }
                            }
                        }
                    }
                );
            }
            IFormWidget vesselVisitWidget = inForm.getFormWidget(RoadApptsField.GAPPT_VESSEL_VISIT);
            if (vesselVisitWidget != null) {
                vesselVisitWidget.addFormValueListener(
                    new AbstractCarinaFormValueListener() {
                        protected void safeValueChanged(FormValueEvent inEvent) {
                            // A chosen vessel visit re-keys the POL and POD1 LOVs to that visit's
                            // itinerary.
                            Long cvGkey = (Long) vesselVisitWidget.getValue();
                            if (cvGkey != null) {
                                setPOLLov(cvGkey, RoadApptsField.GAPPT_POL, inForm);
                                setPODLov(cvGkey, RoadApptsField.GAPPT_POD1, inForm);
                            }
                        }
                    }
                );
            }
        }

        /**
         * On form, ctr id metafield have ctr id/eq type autocomplete popup. We have to wrap this functionality
         * out from default equipment id. Because this text field custom editor, collide with autopopulate popups
         *
         * @param inMetafieldForm form object
         */
        private void addCtrIdPopup(final IMetafieldForm inMetafieldForm) {
            // Adds a second listener on the container id, next to the one from
            // defineListenersForConfigurableFields. EquipmentIdListener calls
            // populateAdditionalFields with the equipment found.
            IFormWidget widget = inMetafieldForm.getFormWidget(RoadApptsField.GAPPT_CTR_ID);
            if (widget != null) {
                widget.addFormValueListener(new EquipmentIdListener(true, false) {
                    protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
                        // When the container type widget exists it is filled directly. Otherwise
                        // the gkey is kept in _eqTypeGkey for the create submit.
                        IFormWidget eqTypeWidget = inMetafieldForm.getFormWidget(RoadApptsField.GAPPT_CTR_EQUIP_TYPE);
                        if (eqTypeWidget != null) {
                            eqTypeWidget.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
                        }
                        else {
                            Long eqtypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
                            _eqTypeGkey = eqtypeGkey;
                        }
                    }
                });
            }
        }
        /**
         * @param inValues values
         * @param inForm form object
         */
        private void populateFieldsForCtr(ValueHolder inValues, IMetafieldForm inForm) {
            // Does nothing for a null result or a missing type, and sets the value only on a
            // lookup-style type widget.
            if (inValues != null) {
                final Long eqtypeGkey = ((Long) inValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
                if (eqtypeGkey != null) {
                    IFormWidget ctrTypeWidget = inForm.getFormWidget(RoadApptsField.GAPPT_CTR_EQUIP_TYPE);
                    if (ctrTypeWidget != null) {
                        ctrTypeWidget.accept(new AbstractFormWidgetVisitor() {
                            public void visit(LookupFormWidget inTarget) {
                                inTarget.setValue(eqtypeGkey);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Obtain equipment property through API
         *
         * @param inId         equipment id
         * @param inClassType  class type
         * @return equipment object
         */
        private ValueHolder getEquipmentProperties(String inId, EquipClassEnum inClassType) {
            // Sends the equipment class and full id to "argGetEquipmentProperties" and returns the
            // first value holder of the query result.
            BizRequest request = new BizRequest(getUserContext());
            request.setParameter(ArgoRefField.EQ_CLASS.toString(), inClassType);
            request.setParameter(ArgoRefField.EQ_ID_FULL.toString(), inId);
            BizResponse response = CrudDelegate.executeBizRequest(request, "argGetEquipmentProperties");
            QueryResult queryResult = response.getQueryResult();
            return queryResult.getValueHolder(0);
        }

        /**
         * Find order by booking GKEY
         *
         * @param inEqoGkey booking GKEY
         * @return BizResponse object
         */
        private BizResponse findOrderByBookingGkey(Long inEqoGkey) {
            // Asks the "rodAutoPopulate" operation to find an order by gkey, with the API named by
            // "autoApiToCall". A null gkey returns null without a server call.
            if (inEqoGkey == null) {
                return null;
            }
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TRAN_EQO.getFieldId(), inEqoGkey);
            req.setParameter("autoApiToCall", "findByBkgGkey");
            return CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
        }

        /**
         * Find order by Id and line
         *
         * @param inEqoNbr     booking Id
         * @param inLine       line Id
         * @return BizResponse object
         */
        private BizResponse findOrderByOrderNbrAndLine(String inEqoNbr, String inLine) {
            // Same auto-populate operation, searching by order number and line id. The line id may
            // be null.
            if (inEqoNbr == null) {
                return null;
            }
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
            req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), inLine);
            req.setParameter("autoApiToCall", "findByBkgNbrAndLine");
            return CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
        }

        /**
         * Populate for order by biz response
         *
         * @param inResponse biz response
         * @param inForm form object
         * @return order gkey, or null if no order was found
         */
        private Long populateFieldsForOrder(BizResponse inResponse, IMetafieldForm inForm) {
            // Checks the response for order kinds in a fixed order: Booking, then delivery order,
            // then receive order, then rail order. The first one present wins. For example, a
            // response with both a Booking and a delivery order fills from the Booking.
            if (inResponse == null) {
                return null;
            }
            Long eqoGkey = null;
            // Check and set value for order types
            ValueObject bkgVao = inResponse.getValueObject("Booking");
            ValueObject edoVao = inResponse.getValueObject("EquipmentDeliveryOrder");
            ValueObject eroVao = inResponse.getValueObject("EquipmentReceiveOrder");
            ValueObject roVao = inResponse.getValueObject("RailOrder");
            // A booking fills vessel visit, ports, parties, origin, destination and line operator.
            // The other order kinds fill only the line operator. Each value is set with the
            // suppress flag true.
            if (bkgVao != null) {
                eqoGkey = bkgVao.getFieldLong(InventoryField.EQBO_GKEY);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_VESSEL_VISIT), bkgVao.getFieldValue(OrdersField.EQO_VESSEL_VISIT), true);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_POL), bkgVao.getFieldValue(OrdersField.EQO_POL), true);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_POD1), bkgVao.getFieldValue(OrdersField.EQO_POD1), true);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_POD2), bkgVao.getFieldValue(OrdersField.EQO_POD2), true);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_POD1_OPTIONAL), bkgVao.getFieldValue(OrdersField.EQO_POD_OPTIONAL), true);
                // Set shipper/consignee
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_SHIPPER), bkgVao.getFieldValue(OrdersField.EQO_SHIPPER), true);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_CONSIGNEE), bkgVao.getFieldValue(OrdersField.EQO_CONSIGNEE), true);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_ORIGIN), bkgVao.getFieldValue(OrdersField.EQO_ORIGIN), true);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_DESTINATION), bkgVao.getFieldValue(OrdersField.EQO_DESTINATION), true);
                // Set shipping line value
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR), bkgVao.getFieldValue(OrdersField.EQO_LINE), true);
            }
            else if (edoVao != null) {
                eqoGkey = edoVao.getFieldLong(InventoryField.EQBO_GKEY);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR), edoVao.getFieldValue(OrdersField.EQO_LINE), true);
            }
            else if (eroVao != null) {
                eqoGkey = eroVao.getFieldLong(InventoryField.EQBO_GKEY);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR), eroVao.getFieldValue(OrdersField.EQO_LINE), true);
            }
            else if (roVao != null) {
                eqoGkey = roVao.getFieldLong(InventoryField.EQBO_GKEY);
                setWidgetValue(inForm.getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR), roVao.getFieldValue(OrdersField.EQO_LINE), true);
            }
            // Returns null when the response holds none of the four order kinds.
            return eqoGkey;
        }

        /**
         * @param inFormWidget widget object
         * @param inValue value
         * @param inSuppressNotification suppress notification
         */
        private void setWidgetValue(IFormWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
            // A missing widget is ignored, so order kinds can fill fields that the current
            // configuration may not show.
            if (inFormWidget != null) {
                inFormWidget.setValue(inValue, inSuppressNotification);
            }
        }

        /**
         * Set POD LOV from the vessel visit itinerary
         *
         * @param inCvGkey   vessel visit GKEY
         * @param inPod      POD field
         * @param inForm     form object
         */
        private void setPODLov(final Serializable inCvGkey, MetafieldId inPod, IMetafieldForm inForm) {
            // Re-keys the field's LOV to the visit's outbound POD itinerary. It returns early for
            // a null visit or a missing widget.
            final IFormWidget podWidget = inForm.getFormWidget(inPod);
            if (inCvGkey == null) {
                return;
            }
            if (podWidget == null) {
                return;
            }
            podWidget.accept(new AbstractFormWidgetVisitor() {
                public void visit(AbstractLovFormWidget inFormWidget) {
                    // The displayed text is read before the LOV changes. It is then looked up in
                    // the new LOV and reselected only when found there.
                    String value = inFormWidget.getUiValue();
                    inFormWidget.setLovKey(new ItineraryLovKey(inCvGkey, "OB_POD"));
                    String valueExists = inFormWidget.getLov().findValue(getRequestContext(),value);
                    if(value !=null && valueExists!=null){
                        inFormWidget.setValue(valueExists);
                    }
                }
            });

        }

        /**
         * Set POL LOV from the vessel visit itinerary
         *
         * @param inCvGkey   vessel visit GKEY
         * @param inPod      POL field
         * @param inForm     form object
         */
        private void setPOLLov(final Serializable inCvGkey, MetafieldId inPod, IMetafieldForm inForm) {
            // Same steps as setPODLov, but for the outbound POL itinerary. The field passed in
            // from the vessel visit listener is GAPPT_POL.
            final IFormWidget podWidget = inForm.getFormWidget(inPod);
            if (inCvGkey == null) {
                return;
            }
            if (podWidget == null) {
                return;
            }
            podWidget.accept(new AbstractFormWidgetVisitor() {
                public void visit(AbstractLovFormWidget inFormWidget) {
                    // Keeps the previous displayed text and reselects it only if the itinerary LOV
                    // still has it.
                    String value = inFormWidget.getUiValue();
                    inFormWidget.setLovKey(new ItineraryLovKey(inCvGkey, "OB_POL"));
                    String valueExists = inFormWidget.getLov().findValue(getRequestContext(),value);
                    if(value !=null && valueExists!=null){
                        inFormWidget.setValue(valueExists);
                    }
                }
            });

        }
    }
}
