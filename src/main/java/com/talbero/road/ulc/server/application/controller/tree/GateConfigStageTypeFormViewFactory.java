/*
 * Builds the form view for a gate stage's transaction or visit type, adding two custom widgets and
 * wiring field rules. The stage string passed to the constructor sets at most one stage flag.
 * createView registers a widget factory that makes a dynamic-field widget and a business-task
 * widget, and keeps the task widget in a field. configureView then points the transaction-type
 * list at a stage-specific list, and on each change of that field refills the stored task widget
 * with default tasks for the chosen type. A poll-scale flag also controls whether its interval
 * field is enabled.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ulc.server.application.view.component.DynaFieldWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.presentation.appointment.AppointmentLovFactory;
import com.talbero.road.ulc.server.application.view.component.GateBizTaskWidget;

public class GateConfigStageTypeFormViewFactory extends DefaultMetafieldFormViewFactory {
    
    /**
     * List key handed to each dynamic-field widget this factory creates.
     */
    private String _lovKey;
    private boolean _isForAppointmentStage;
    private boolean _isForPreadviseVesselStage;
    private boolean _isForPreadviseRailStage;
    private boolean _isForTvStage;
    private boolean _isForTranStage;
    private boolean _isForApptTvStage;
    /**
     * Set by createBizTaskFieldWidget and read by the transaction-type listener; it stays null
     * until the form builds a gateBizTasks widget, and the listener does nothing while it is null.
     */
    private GateBizTaskWidget _gateBizTaskWidget;

    public GateConfigStageTypeFormViewFactory(Form inForm, FormAction inFormAction, String inLovKey, String inStage) {
        super(inForm, inFormAction);
        _lovKey = inLovKey;

        // A recognised stage string sets exactly one flag. Any other value, including null, leaves
        // every flag false, and the listener below then changes nothing when a type is selected.
        if ("appt".equals(inStage)) {
            _isForAppointmentStage = true;
        } else if ("padv_vessel".equals(inStage)) {
            _isForPreadviseVesselStage = true;
        } else if ("padv_rail".equals(inStage)) {
            _isForPreadviseRailStage = true;
        } else if ("tv".equals(inStage)) {
            _isForTvStage = true;
        } else if ("trucktran".equals(inStage)) {
            _isForTranStage = true;
        } else if ("apptTv".equals(inStage)) {
            _isForApptTvStage = true;
        }
    }

    @Override
    protected IMetafieldFormView createView() {
        final IMetafieldFormView view = super.createView();
        //Create custom dyna field and business task widgets
        view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
            @Override
            public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
                MetafieldId metafieldId = inFieldUsage.getMetafieldId();

                if (ArgoBizMetafield.DYNA_FIELD_VAO.equals(metafieldId)) {
                    return createDynaFieldWidget(inFieldUsage);
                } else if ("gateBizTasks".equals(metafieldId.getFieldId())) {
                    final OpenInDialogFormWidget wdgt = (OpenInDialogFormWidget)createBizTaskFieldWidget(inFieldUsage);
                    wdgt.setHelpContext("ROD059");
                    return wdgt;
                }
                return null;
            }
        });
        return view;
    }

    @Override
    protected void configureView(IMetafieldFormView inView) {
        final IFormWidget widget = inView.getForm().getFormWidget(RoadCompoundField.TRAN_TYPE_FORM_ID);
        if (widget != null) {
            // Only TV and appointment-TV stages replace the transaction-type list; other stages
            // keep the list the form already defines.
            if (widget instanceof AbstractLovFormWidget) {
                if (_isForTvStage) {
                    ((AbstractLovFormWidget) widget).setLovKey(RoadLovFactory.TV_TYPE);
                } else if (_isForApptTvStage) {
                    ((AbstractLovFormWidget) widget).setLovKey(AppointmentLovFactory.APPOINTMENT_TV_TYPES);
                }
            }
            // Each change of the transaction type reloads the task widget's defaults from the
            // master configuration and sets the entity its tasks filter on. For example, choosing
            // a type on a truck transaction stage loads that type's tasks and filters on
            // TruckTransaction.
            widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {
                    final String value = (String) widget.getValue();
                    if (_gateBizTaskWidget != null) {
                        // The TV branch is checked before the null test, so it also runs for a
                        // null type; all other stages act only once a type is chosen.
                        if (_isForTvStage) {
                            _gateBizTaskWidget.setDefaultValues(GateTasksMasterConfiguration.getTVBizTasksAsValueHolder(value));
                            _gateBizTaskWidget.setFilterEntityId("TruckVisitDetails");
                        } else if (value != null) {
                            if (_isForTranStage) {
                                _gateBizTaskWidget.setDefaultValues(GateTasksMasterConfiguration.getBizTasksAsValueHolder(value));
                                _gateBizTaskWidget.setFilterEntityId("TruckTransaction");
                            } else if (_isForAppointmentStage) {
                                _gateBizTaskWidget.setDefaultValues(GateTasksMasterConfiguration.getBizTasksForAppointmentAsValueHolder(value));
                                _gateBizTaskWidget.setFilterEntityId("GateAppointment");
                            } else if (_isForPreadviseVesselStage) {
                                // Both pre-advise stages filter tasks on UnitFacilityVisit and
                                // differ only in which default task set is loaded.
                                _gateBizTaskWidget.setDefaultValues(GateTasksMasterConfiguration.getBizTasksForPreadviseVesAsValueHolder(value));
                                _gateBizTaskWidget.setFilterEntityId("UnitFacilityVisit");
                            } else if (_isForPreadviseRailStage) {
                                _gateBizTaskWidget.setDefaultValues(GateTasksMasterConfiguration.getBizTasksForPreadviseRailAsValueHolder(value));
                                _gateBizTaskWidget.setFilterEntityId("UnitFacilityVisit");
                            } else if (_isForApptTvStage) {
                                _gateBizTaskWidget.setDefaultValues(GateTasksMasterConfiguration.getApptTvBizTasksAsValueHolder(value));
                                _gateBizTaskWidget.setFilterEntityId("TruckVisitAppointment");
                            }
                        }
                    }
                }
            });
        }

        IFormWidget pollScaleWidget = inView.getForm().getFormWidget(RoadField.TRANTYPE_POLL_SCALE);
        final IFormWidget pollScaleIntervalWidget = inView.getForm().getFormWidget(RoadField.TRANTYPE_POLL_SCALE_INTERVAL);
        // Follows the same pattern as the poll-truck rule: the visitor sets the interval field's
        // enabled state for the initial flag value and the listener keeps it in step afterwards,
        // so the interval is editable only while scale polling is on.
        if (pollScaleWidget != null) {
            pollScaleWidget.accept(new AbstractFormWidgetVisitor() {
                @Override
                public void visit(IFormWidget inFormWidget) {
                    pollScaleIntervalWidget.setEnabled((Boolean) pollScaleWidget.getValue());
                }
            });
            pollScaleWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {
                    pollScaleIntervalWidget.setEnabled((Boolean) pollScaleWidget.getValue());
                }
            });
        }
    }

    private IFormWidget createDynaFieldWidget(FieldUsage inField) {
        DynaFieldWidget fieldWidget = new DynaFieldWidget(inField);
        fieldWidget.setFieldLLovKey(_lovKey);
        return fieldWidget;
    }

    private IFormWidget createBizTaskFieldWidget(FieldUsage inField) {

        // Replaces any earlier task widget, so the transaction-type listener always updates the
        // most recently created one; the appointment flag is copied in at creation time.
        _gateBizTaskWidget = new GateBizTaskWidget(inField);
        _gateBizTaskWidget.setIsForAppointment(_isForAppointmentStage);

        // The task widget is shown through a dialog opener whose button reads as add while the
        // field is empty and as edit once it holds a value.
        OpenInDialogFormWidget widget = new OpenInDialogFormWidget(_gateBizTaskWidget);
        widget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_BIZ_TASKS);
        widget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_BIZ_TASKS);
        return widget;
    }
}
