/*
 * Lets a user edit one gate stage's configuration and audits the business-task changes made in it.
 * configure() reads the "gateStage" form attribute and sets at most one stage flag. It points the
 * dyna-field picker at that stage's field list and finds the business-task widget. It also
 * registers a listener on the transaction-type widget, which reads the flags to load default tasks
 * and a filter entity into that widget's controller, so configure() must run before any type
 * change. After a successful save, the submit command marks the configuration changed, publishes
 * an event for the selected tree node, and writes one audit warning per flagged task row.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoFormsField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.BatchValueHolderFormController;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IValueHolderCollectorWidget;
import com.talbero.framework.presentation.ui.ValueHolderFormController;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.ICarinaUIEventManager;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.view.BatchVHSharedUiTableManager;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.road.presentation.GateConfigTreeNode;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.RoadFieldsLovFactory;
import com.talbero.road.presentation.RoadIFTLovFactory;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.presentation.RoadPresentationConstants;
import com.talbero.road.presentation.appointment.AppointmentLovFactory;
import com.talbero.road.presentation.preadvise.PreadviseLovFactory;
import com.talbero.road.presentation.ui.IGateBizTaskVariformButtonWidget;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class GateConfigStageTypeFormController extends GateConfigurationBaseFormController {

    /**
     * Collector widget for dyna fields, resolved in configure(); stays null when the form has no
     * DYNA_FIELD_VAO widget.
     */
    protected IValueHolderCollectorWidget _dynaVhcWidget;
    /**
     * Controller of the dyna-field collector; its DFIELD_ID widget gets a new LOV key per stage in
     * configure() and per transaction type in the listener.
     */
    protected BatchValueHolderFormController 				_dynaVhcWidgetFormController;
    /**
     * Business-task widget, unwrapped from a CarinaWidget when needed; the listener pushes default
     * task values into it.
     */
    protected IGateBizTaskVariformButtonWidget				_gateBizTasksVbWidget;
    /**
     * Controller wrapped by the business-task widget; it is only assigned from
     * _gateBizTasksVbWidget, so whenever it is non-null that widget is non-null too.
     */
    protected ValueHolderFormController 					_gateBizTasksWidgetFormController;
    private BatchVHSharedUiTableManager _dynaVhcWidgetSharedUiManager;
    private ValueHolder[] _defaultValues;
    private boolean _isForTruckVisit;
    private boolean _isForAppointment;
    private String _filterEntityId;
    /**
     * Value of the "gateStageLovKey" attribute; when null, the truck transaction field LOV is the
     * starting default.
     */
    private String _lovKey;
    /**
     * Stage flags: the if/else chain in configure() sets at most one of them to true, and no shown
     * code sets any back to false.
     */
    private boolean _isForAppointmentStage;
    private boolean _isForPreadviseVesselStage;
    private boolean _isForPreadviseRailStage;
    private boolean _isForTvStage;
    private boolean _isForTranStage;
    private boolean _isForApptTvStage;
    private boolean _isForIFTTranStage;
    private ICarinaWidget _gateBizTaskWidget;

    /**
     * Wraps the standard submit so that the post-save steps run after the record is stored.
     */
    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this, createSubmitFormListener()) {

            @Override
            @NotNull
      public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

        // The normal save happens here; every step below runs only when this response carries no
        // error.
        BizResponse resp = super.submit(inEntityName, inEntityGkey, inOutFieldChanges);
        if (!resp.hasError()) {
          // On create the passed gkey is null, so the key comes from the response; on update the
          // passed gkey is kept.
          Serializable entityGkey = (inEntityGkey == null) ? (Serializable) resp.getCreatedPrimaryKey()
                  : inEntityGkey;
          // Sends "rodMarkConfigurationChanged" with the entity name and key; its response is not
          // checked.
          BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
          req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(), inEntityName);
          req.setParameter(RoadBizMetafield.ENTITY_PK.getFieldId(), entityGkey);
          CrudDelegate.executeBizRequest(req, "rodMarkConfigurationChanged");

          // The tree node the form was opened for; when it is absent, no UI event is published.
          GateConfigTreeNode treeNode  = (GateConfigTreeNode) getFormController().getAttribute("selectedTreeNode");
          if(treeNode != null) {
              // The action is fixed to CREATE, so updates publish the same action as creates.
              final CarinaEntityUIEvent entityUIEvent = new CarinaEntityUIEvent(treeNode, FrameworkUserActions.CREATE, inEntityName, entityGkey);
              final ICarinaUIEventManager carinaUIEventManager = FrameworkPresentationUtils.getCarinaUIEventManager();
              if (carinaUIEventManager != null) {
                carinaUIEventManager.publishEvent(entityUIEvent);
              }
          }

          // ConfigPath only feeds the audit text, and GateStageId decides whether dispatch
          // include/exclude is also audited.
          BizResponse stageInfoResponse = RoadDelegate.getGateStageInfoByGkey(FrameworkPresentationUtils.getUserContext(), inEntityName, entityGkey);
          String configPath = (String) stageInfoResponse.getAttribute("ConfigPath");
          String gateStageId = (String) stageInfoResponse.getAttribute("GateStageId");

          // Without a business-task widget the audit is skipped and the save response is returned
          // unchanged.
          IGateBizTaskVariformButtonWidget gateBizTaskWidget = IGateBizTaskVariformButtonWidget.castGateBizTaskVariformButtonWidget(GateConfigStageTypeFormController.this.getFormWidget(RoadBizMetafield.GATE_BIZ_TASKS));
          if(gateBizTaskWidget == null) {
               return resp;
          }

          ValueHolder[] values = gateBizTaskWidget.getDefaultValues();
          // The null check in the condition lets a widget with no default values skip the loop.
          for(int count = 0; (values != null) && (count < values.length); count++) {
              ValueObject value = (ValueObject) values[count];
              // Set to true by an include or a dispatch include; only then are params, failure
              // action, filter and custom code added to the message.
              Boolean isTaskIncluded = false;
              StringBuilder logMessage  = new StringBuilder("Gate Business Task Audit:: user:").append(value.getFieldValue(RoadGuiMetafield.BIZTASK_CHANGER));
              // Only rows whose last field holds a Boolean are audited; any other row produces no
              // log line.
              if(value.getFieldValue(value.getFieldCount() -1) instanceof Boolean) {
                  logMessage.append(" changed BizTask: "+configPath+"->"+value.getFieldValue(RoadField.BIZTASK_ID)+")");
                  // Compared by identity with the enum constants, so a selection that is neither
                  // INCLUDE nor EXCLUDE adds no tag.
                  if(value.getFieldValue(RoadBizMetafield.BIZTASK_SELECT) == IncludeExcludeEnum.INCLUDE) {
                      logMessage.append("[Included]");
                      isTaskIncluded = true;
                  } else if(value.getFieldValue(RoadBizMetafield.BIZTASK_SELECT) == IncludeExcludeEnum.EXCLUDE){
                      logMessage.append("[Excluded]");
                  }

                  // The dispatch selection counts only when the stage id is exactly "Appointment";
                  // then either the normal or the dispatch include marks the task as included.
                  if("Appointment".equals(gateStageId) && value.getFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT) == IncludeExcludeEnum.INCLUDE){
                      logMessage.append("[Included(Dispatch)]");
                      isTaskIncluded = true;
                  } else if("Appointment".equals(gateStageId) && value.getFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT) == IncludeExcludeEnum.EXCLUDE){
                      logMessage.append("[Excluded(Dispatch)]");
                  }

                  if(isTaskIncluded) {
                      Object fieldValue = value.getFieldValue(RoadBizMetafield.BIZTASK_DEFINED_PARAMS);
                      // Params are added only when the defined-params value is a non-empty List
                      // and BIZTASK_PARAMS is set; the value is cast to List.
                      if(fieldValue != null && value.getFieldValue(RoadGuiMetafield.BIZTASK_PARAMS) != null && !((List) fieldValue).isEmpty()) {
                          logMessage.append(", Params: " + getParam(value));
                      }

                      if(value.getFieldValue(RoadGuiMetafield.BIZTASK_TRUCK_ACTION_ON_FAIL) != null ) {
                          logMessage.append(", Failure Action: " + getFailureAction(value));
                      }
                      if(value.getFieldValue(RoadField.BIZTASK_FILTER) != null) {
                          logMessage.append(", Filter: " + getFilter(value));
                      }

                      if(value.getFieldValue(RoadField.BIZTASK_CUSTOM_CODE)!=null){
                        logMessage.append(", Custom Code Changed");
                      }
                  }
                  // One WARN line per audited row, for example "Gate Business Task Audit:: user:U
                  // changed BizTask: P->T)[Included], Failure Action: A".
                  LOGGER.warn(logMessage.toString());
              }
          }
        }
        return resp;
      }
        };
    }

    /**
     * Returns parameters for the gatebiztask.
     */
    private String getParam(ValueObject inValue) {
        // Returns the toString() of BIZTASK_PARAMS, or null when unset.
        Object fieldValue = inValue.getFieldValue(RoadGuiMetafield.BIZTASK_PARAMS);
        if(fieldValue != null) {
            return fieldValue.toString();
        }
        return null;
    }

    /**
     * Returns filter for the gatebiztask.
     */
    private String getFilter(ValueObject inValue) {
        // The caller guards on BIZTASK_FILTER but this reads BIZTASK_FILTER_ID, so a null here is
        // appended to the message as the text "null".
        Object fieldValue = inValue.getFieldValue(RoadBizMetafield.BIZTASK_FILTER_ID);
        if(fieldValue != null) {
            return fieldValue.toString();
        }
        return null;
    }


    /**
     * Returns failure Action for the gatebiztask.
     */
    private String getFailureAction(ValueObject inValue) {
        // Returns the truck action id as text, or null; the caller only calls it when
        // BIZTASK_TRUCK_ACTION_ON_FAIL is set.
        Object fieldValue = inValue.getFieldValue(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID);
        if(fieldValue != null) {
            return fieldValue.toString();
        }
        return null;
    }

    @Override
    protected void configure() {

        // The superclass must build the form widgets first, because every lookup below uses
        // getFormWidget.
        super.configure();

        setAttribute("enableTheEnablers", Boolean.TRUE);
        // Get the stage from the wrapped treenode
        final String stage = (String) getAttribute("gateStage");
        _lovKey = (String) getAttribute("gateStageLovKey");

        // The starting LOV is kept for "trucktran" and for unknown stages; each other known stage
        // replaces it below.
        LovKey lovKeyForDynaFields = (_lovKey == null) ? RoadFieldsLovFactory.LOV_KEY_TRUCK_TRANSACTION_FIELD : LovKeyFactory.valueOf(_lovKey);
        ICarinaWidget dynaFieldWidget = getFormWidget(ArgoBizMetafield.DYNA_FIELD_VAO);
        // Comparing with the literal first means a null or unknown stage matches no branch and
        // leaves every flag false.
        if ("appt".equals(stage)){
            _isForAppointmentStage = true;
            lovKeyForDynaFields = LovKeyFactory.valueOf("appointmentsLov.appointmentFieldIds");
        } else if ("padv_vessel".equals(stage)) {
            _isForPreadviseVesselStage = true;
            lovKeyForDynaFields = PreadviseLovFactory.PREADV_EXPORT_FIELDS_VESSEL;
        } else if ("padv_rail".equals(stage)) {
            _isForPreadviseRailStage = true;
            lovKeyForDynaFields = PreadviseLovFactory.PREADV_EXPORT_FIELDS_RAIL;
        } else if ("tv".equals(stage)){
            _isForTvStage = true;
            lovKeyForDynaFields = RoadFieldsLovFactory.LOV_KEY_TRUCK_VISIT_FIELD;
        } else if("trucktran".equals(stage)) {
          _isForTranStage = true;
        } else if("apptTv".equals(stage)) {
            _isForApptTvStage = true;
            lovKeyForDynaFields = LovKeyFactory.valueOf(RoadPresentationConstants.APPOINTMENT_TV_CONF_FIELDS_LOV);
        } else if("ifttran".equals(stage)) {
            _isForIFTTranStage = true;
            lovKeyForDynaFields = LovKeyFactory.valueOf("roadiftLov.receiveExportFieldsForIFT");
        }

        _dynaVhcWidget = null;
        // A CarinaWidget wraps the real collector as its native component; otherwise the widget
        // itself is cast to the collector interface.
        if (dynaFieldWidget != null){
            dynaFieldWidget.getNativeComponent();
            if (dynaFieldWidget instanceof CarinaWidget){
                _dynaVhcWidget = (IValueHolderCollectorWidget)((CarinaWidget)dynaFieldWidget).getNativeComponent();
            } else {
                _dynaVhcWidget = (IValueHolderCollectorWidget)dynaFieldWidget;
            }
            if (_dynaVhcWidget != null){
                _dynaVhcWidgetFormController = (BatchValueHolderFormController)_dynaVhcWidget.getFormController();
                _dynaVhcWidgetSharedUiManager = (BatchVHSharedUiTableManager)_dynaVhcWidget.getSharedUiTableManager();

                // Points the field-id picker at the stage's field list; for "ifttran" and
                // preadvise stages the listener may change it again.
                ICarinaLovWidget fieldIdWidget = (ICarinaLovWidget) _dynaVhcWidgetFormController.getFormWidget(ArgoFormsField.DFIELD_ID);
                if (fieldIdWidget != null){
                    fieldIdWidget.setLovKey(lovKeyForDynaFields);
                }

            }
        }
        // The transaction-type widget and its listener are set up only inside the branch below, so
        // a form without business tasks gets no type-change handling.
        _gateBizTaskWidget = getFormWidget(RoadBizMetafield.GATE_BIZ_TASKS);

        _gateBizTasksVbWidget = null;
        if(_gateBizTaskWidget != null) {
            if (_gateBizTaskWidget instanceof CarinaWidget){
                _gateBizTasksVbWidget = (IGateBizTaskVariformButtonWidget)((CarinaWidget)_gateBizTaskWidget).getNativeComponent();
            } else {
                _gateBizTasksVbWidget = (IGateBizTaskVariformButtonWidget)_gateBizTaskWidget;
            }
            if (_gateBizTasksVbWidget != null){
                _gateBizTasksWidgetFormController = _gateBizTasksVbWidget.getWrappedFormController();
            }

            ICarinaWidget widget = getFormWidget(RoadCompoundField.TRAN_TYPE_FORM_ID);
            if (widget != null) {
                // Only the TV and appointment-TV stages swap the type LOV; other stages keep the
                // form's own list.
                if (_isForTvStage) {//TV config change
                    ((ICarinaLovWidget) widget).setLovKey(RoadLovFactory.TV_TYPE);
                } else if(_isForApptTvStage){
                    ((ICarinaLovWidget) widget).setLovKey(AppointmentLovFactory.APPOINTMENT_TV_TYPES);
                }

                // Runs on each transaction-type change and refreshes the default tasks and the
                // filter entity for that type.
                widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                        String value = (String) widget.getValue();

                        // The field-id widget is null when configure() found no dyna-field
                        // collector controller.
                        ICarinaLovWidget  fieldIdWidget = (_dynaVhcWidgetFormController == null) ? null
                                : (ICarinaLovWidget) _dynaVhcWidgetFormController.getFormWidget(ArgoFormsField.DFIELD_ID);
                        // For IFT stages, type RE selects the receive-export fields and DI the
                        // deliver-import fields; any other type leaves the current LOV.
                        if ("ifttran".equals(stage) && fieldIdWidget != null) {
                          if(TranSubTypeEnum.RE.getKey().equals(value)) {
                            fieldIdWidget.setLovKey(RoadIFTLovFactory.IFT_RECEIVE_EXPORT_FIELDS);
                          } else if(TranSubTypeEnum.DI.getKey().equals(value)) {
                            fieldIdWidget.setLovKey(RoadIFTLovFactory.IFT_DELIVER_IMPORT_FIELDS);
                          }
                        }

                        // The TV branch runs even when the type value is null; the other stages
                        // need a value, otherwise null defaults and a null filter entity are
                        // pushed.
                        ValueHolder[] defaultValues = null;
                        String filterEntityId = null;
                        if(_isForTvStage) {
                            defaultValues = GateTasksMasterConfiguration.getTVBizTasksAsValueHolder(value);
                            filterEntityId = "TruckVisitDetails";
                        } else if(value != null){
                            if(_isForTranStage) {
                                defaultValues = GateTasksMasterConfiguration.getBizTasksAsValueHolder(value);
                                filterEntityId = "TruckTransaction";
                            } else if(_isForAppointmentStage) {
                                defaultValues = GateTasksMasterConfiguration.getBizTasksForAppointmentAsValueHolder(value);
                                filterEntityId = "GateAppointment";
                            } else if(_isForPreadviseVesselStage) {
                                // RM switches the field picker to the empty-container fields and
                                // RE to the export fields; other types keep the current list.
                                if (fieldIdWidget != null){
                                    if(TranSubTypeEnum.RM.getKey().equals(value)){
                                        fieldIdWidget.setLovKey(PreadviseLovFactory.PREADV_EMPTY_FIELDS_VESSEL);
                                    }else if(TranSubTypeEnum.RE.getKey().equals(value)){
                                        fieldIdWidget.setLovKey(PreadviseLovFactory.PREADV_EXPORT_FIELDS_VESSEL);
                                    }
                                }
                                defaultValues = GateTasksMasterConfiguration.getBizTasksForPreadviseVesAsValueHolder(value);
                                filterEntityId = "UnitFacilityVisit";
                            } else if(_isForPreadviseRailStage) {
                                if (fieldIdWidget != null){
                                    if(TranSubTypeEnum.RM.getKey().equals(value)){
                                        fieldIdWidget.setLovKey(PreadviseLovFactory.PREADV_EMPTY_FIELDS_RAIL);
                                    }else if(TranSubTypeEnum.RE.getKey().equals(value)){
                                        fieldIdWidget.setLovKey(PreadviseLovFactory.PREADV_EXPORT_FIELDS_RAIL);
                                    }
                                }
                                defaultValues = GateTasksMasterConfiguration.getBizTasksForPreadviseRailAsValueHolder(value);
                                filterEntityId = "UnitFacilityVisit";
                            }else if(_isForApptTvStage) {
                                defaultValues = GateTasksMasterConfiguration.getApptTvBizTasksAsValueHolder(value);
                                filterEntityId = "TruckVisitAppointment";
                            }else if(_isForIFTTranStage) {
                                defaultValues = GateTasksMasterConfiguration.getBizTasksForIFTAsValueHolder(value);
                                filterEntityId = "UnitFacilityVisit";
                            }
                        }

                        // Guarding on the controller also covers the widget, since the controller
                        // only exists when the widget was resolved.
                        if (_gateBizTasksWidgetFormController != null){
                            _gateBizTasksVbWidget.setDefaultValues(defaultValues);
                            _gateBizTasksWidgetFormController.setAttribute(RoadBizMetafield.DEFAULT_BIZ_TASK_VALUES.getFieldId(), defaultValues);
                            _gateBizTasksWidgetFormController.setAttribute(RoadBizMetafield.BIZ_TASK_FILTER_ENTITY_ID.getFieldId(), filterEntityId);
                            // The TV and appointment flags go to the task controller so it can
                            // tell which kind of tasks it is showing.
                            _gateBizTasksWidgetFormController.setAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_TRUCK_VISIT.getFieldId(), _isForTvStage);
                            _gateBizTasksWidgetFormController.setAttribute(RoadBizMetafield.IS_BIZ_TASK_FOR_APPOINTMENT.getFieldId(), _isForAppointmentStage);
                            // Passes the gkey of the record being edited; it is null for an
                            // unsaved record.
                            _gateBizTasksWidgetFormController.setAttribute("entityGkey", getEntityGkey());
                        }
                    }

                });
            }
        }
    }

	/**
	 * Receives the business-task audit lines written after each successful save.
	 */
	private static final Logger LOGGER = Logger.getLogger(GateConfigStageTypeFormController.class);
}
