/*
 * Sets up a gate configuration form and its save command. During configure, the allowed-stages
 * list is narrowed to the owning gate configuration of the stage being edited, and a listener ties
 * the transaction-not-mandatory widget to the stage type. After a save with no errors, the submit
 * command sends the entity name and key to the "rodMarkConfigurationChanged" business request. It
 * then publishes a create event on the tree node stored in the "selectedTreeNode" form attribute.
 * Both the configure step and the command rely on state the framework holds: the entity key, the
 * user context and form attributes.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.presentation.GateConfigTreeNode;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.presentation.RoadPresentationUtils;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class GateConfigurationBaseFormController  extends FormController  {

  @Override
  protected void configure() {
    super.configure();

    ICarinaLovWidget stageStagesAllowed = (ICarinaLovWidget) getFormWidget(RoadField.STAGE_STAGES_ALLOWED);
    // Filtering needs both the widget on the form and a stage key to look up its gate
    // configuration; if either is missing, the widget keeps whatever list it already had.
    if (stageStagesAllowed != null && getEntityGkey() != null) {
      Serializable stageGkey = getEntityGkey();
      // Resolves the gate configuration that owns this stage, which becomes the parent key of the
      // dependent list.
      Serializable gateConfigGkey = RoadPresentationUtils.getGateConfigKeyForGateStage(FrameworkPresentationUtils.getUserContext(), stageGkey);
      if(gateConfigGkey != null && stageGkey != null) {
        ParentDependentLovKey lovKey = new ParentDependentLovKey(RoadLovFactory.GATE_STAGES_ALLOWED.getKey(), gateConfigGkey);
        // Clearing first makes the stage key the only parameter sent with the list request,
        // whatever the key object started with.
        lovKey.getParameterMap().clear();
        lovKey.getParameterMap().put(RoadField.STAGE_GKEY, stageGkey);
        stageStagesAllowed.setLovKey(lovKey);
      }
      else {
        // If no gate configuration can be found, the unfiltered gate stage list is used instead.
        stageStagesAllowed.setLovKey(RoadLovFactory.GATE_STAGES);
      }
    }

    final ICarinaWidget stagetypeWidget = getFormWidget(RoadField.STAGE_TYPE);
    if (stagetypeWidget != null) {
      stagetypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        public void safeValueChanged(CarinaFormValueEvent inEvent) {
          ICarinaWidget stageTranNotMandatoryWidget = getFormWidget(RoadField.STAGE_IS_TRAN_NOT_MANDATORY);
          if (stageTranNotMandatoryWidget != null) {
            // Only IN stages may mark the transaction as not mandatory; any other type, including
            // a null value, unticks the flag and locks it so a stale true cannot be saved.
            GateStageTypeEnum stageType = (GateStageTypeEnum) stagetypeWidget.getValue();
            if (GateStageTypeEnum.IN.equals(stageType)) {
              stageTranNotMandatoryWidget.setEnabled(Boolean.TRUE);
            } else {
              stageTranNotMandatoryWidget.setValue(Boolean.FALSE);
              stageTranNotMandatoryWidget.setEnabled(Boolean.FALSE);
            }
          }
        }
      });
    }
  }

  public ISubmitFormCommand getCreateUpdateDataCommand() {
    return new SubmitFormCommand(this, createSubmitFormListener()) {

      @NotNull
      @Override
      public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse resp = super.submit(inEntityName, inEntityGkey, inOutFieldChanges);

        if (!resp.hasError()) {
          // For a create the caller passes no key, so the key comes from the response; for an
          // update the passed key is used.
          Serializable entityGkey = inEntityGkey == null ? resp.getCreatedPrimaryKey() : inEntityGkey;
          BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
          req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(), inEntityName);
          req.setParameter(RoadBizMetafield.ENTITY_PK.getFieldId(), entityGkey);
          // Runs only after the save succeeded, so a failed save never marks the configuration as
          // changed.
          CrudDelegate.executeBizRequest(req, "rodMarkConfigurationChanged");

          // The tree node is optional; without it no UI event is sent, but the change mark above
          // still happens.
          GateConfigTreeNode treeNode = (GateConfigTreeNode) getFormController().getAttribute("selectedTreeNode");
          if(treeNode != null){
            // The CREATE action is published for both creates and updates.
            CarinaEntityUIEvent entityUIEvent = new CarinaEntityUIEvent(treeNode, FrameworkUserActions.CREATE, inEntityName, entityGkey);
            FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(entityUIEvent);
          }
        }
        return resp;
      }
    };
  }

  private static final Logger LOGGER = Logger.getLogger(GateConfigurationBaseFormController.class);
}
