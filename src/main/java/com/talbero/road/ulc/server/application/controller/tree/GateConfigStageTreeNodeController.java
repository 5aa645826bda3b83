/*
 * Tree node controller for inbound and outbound gate stages that also supplies the create and
 * update form commands for them. Its query and its membership check both restrict stages to the IN
 * or OUT types. Both commands swap in a nested form view factory, which wires three rules into the
 * stage form. The poll-interval field follows the poll-next-truck flag, and the appointments-tab
 * filter follows the tab's display mode. The stages-allowed list is scoped to the gate
 * configuration that owns the currently selected stage node.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateEntityNodeFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.presentation.RoadPresentationUtils;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class GateConfigStageTreeNodeController extends EntityTreeNodeController {

    public GateConfigStageTreeNodeController(IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent) {
        // Stage nodes are keyed by STAGE_ID, take STAGE_ORDER in the field slot before the parent
        // link, and hang off their gate configuration through STAGE_GATE_CONFIG; ROD043 and ROD044
        // are passed as the table and form ids.
        super(inTreeController, inNodeParent, RoadField.STAGE_ID, RoadField.STAGE_ORDER, RoadField.STAGE_GATE_CONFIG,
                "ROD043", "ROD044");

    }


    @Override
    protected DomainQuery createQueryForAllEntities() {
        // Narrows the parent's query with an IN predicate, so only stages of type IN or OUT are
        // listed under this node.
        DomainQuery dq = super.createQueryForAllEntities();
        Object[] stageTypes = {GateStageTypeEnum.IN, GateStageTypeEnum.OUT};
        dq.addDqPredicate(PredicateFactory.in(RoadField.STAGE_TYPE, stageTypes));
        return dq;
    }

    /**
     * Mirrors the query filter: the entity type must match this node's entity, and the STAGE_TYPE
     * read for the primary key must be IN or OUT; a null type, PREADVVES, or a different entity
     * returns false.
     */
    protected boolean doesEntityBelong(final EntityId inEntityId, final Serializable inPrimaryKey) {
        boolean belongs = false;
        if (inEntityId.equals(getEntityId())) {
            final GateStageTypeEnum stageType = (GateStageTypeEnum) ViewHelper.getEntityFieldValue(inEntityId.getEntityName(), inPrimaryKey, RoadField.STAGE_TYPE);
            if (stageType != null && (GateStageTypeEnum.IN.equals(stageType) || GateStageTypeEnum.OUT.equals(stageType))) {
                belongs = true;
            }
        }
        return belongs;
    }


    //Override the commands in order to change the form factory
    @Nullable
    protected IEntityCommand createCreateCommand(String inFormId, Serializable inParentPrimaryKey, MetafieldId inPathToParent) {
        // Returns null when no form id is given, so the node then has no create command; otherwise
        // the framework create command is used unchanged except for its form view factory.
        return inFormId != null ? new ShowCreateEntityNodeFormCommand(inFormId, inParentPrimaryKey, inPathToParent) {
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new GateConfigStageMetafieldFormViewFactory(inForm, inFormAction);
            }
        } : null;
    }

    @Nullable
    protected IEntityCommand createUpdateCommand(String inFormId) {
        // Follows the same pattern as create: a null form id gives no command, and the other
        // constructor arguments go straight to ShowConfigurationUpdateFormCommand.
        return inFormId != null ? new ShowConfigurationUpdateFormCommand(inFormId, true, null, null) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new GateConfigStageMetafieldFormViewFactory(inForm, inFormAction);
            }
        } : null;
    }

    /**
     * Kept as an inner, non-static class so configureView can reach the enclosing controller's
     * tree selection and user context.
     */
    class GateConfigStageMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {

        GateConfigStageMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
            super(inForm, inFormAction);
        }

        @Override
        protected void configureView(final IMetafieldFormView inView) {
            // Runs the default configuration before the stage-specific rules are added.
            super.configureView(inView);

            IFormWidget pollTruckWidget = inView.getForm().getFormWidget(RoadField.STAGE_POLL_NEXT_TRUCK);
            final IFormWidget pollTruckIntervalWidget = inView.getForm().getFormWidget(RoadField.STAGE_POLL_TRUCK_INTERVAL);
            // When the form has a poll-next-truck field, the visitor applies the enable rule once
            // for the value the form opens with, and the listener reapplies it on every change, so
            // the interval field is editable only while the flag is true.
            if (pollTruckWidget != null) {
                pollTruckWidget.accept(new AbstractFormWidgetVisitor() {
                    @Override
                    public void visit(IFormWidget inFormWidget) {
                        pollTruckIntervalWidget.setEnabled((Boolean) pollTruckWidget.getValue());
                    }
                });
                pollTruckWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(FormValueEvent inEvent) {
                        pollTruckIntervalWidget.setEnabled((Boolean) pollTruckWidget.getValue());
                    }
                });
            }

            IFormWidget includeApptTabWidget = inView.getForm().getFormWidget(RoadField.STAGE_INCLUDE_APPOINTMENTS_TAB);
            final IFormWidget apptTabFilter  = inView.getForm().getFormWidget(RoadField.STAGE_APPOINTMENTS_TAB_FILTER);
            // The appointments tab uses the same two-step wiring: the filter is enabled only for
            // display mode VIEW_ONLY or EDITABLE, and any other mode, including no value, disables
            // it. For example, switching the tab away from EDITABLE greys out the filter at once.
            if (includeApptTabWidget != null) {
                includeApptTabWidget.accept(new AbstractFormWidgetVisitor() {
                    @Override
                    public void visit(IFormWidget inFormWidget) {
                        DisplayModeEnum displayMode = (DisplayModeEnum) includeApptTabWidget.getValue();
                        Boolean   canEnable = Boolean.FALSE;
                        if (DisplayModeEnum.VIEW_ONLY.equals(displayMode) || DisplayModeEnum.EDITABLE.equals(displayMode)) {
                            canEnable = Boolean.TRUE;
                        }
                        apptTabFilter.setEnabled(canEnable);

                    }
                });
                includeApptTabWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(FormValueEvent inEvent) {
                        DisplayModeEnum displayMode = (DisplayModeEnum) includeApptTabWidget.getValue();
                        Boolean   canEnable = Boolean.FALSE;
                        if (DisplayModeEnum.VIEW_ONLY.equals(displayMode) || DisplayModeEnum.EDITABLE.equals(displayMode)) {
                            canEnable = Boolean.TRUE;
                        }
                        apptTabFilter.setEnabled(canEnable);
                    }
                });
            }

            final AbstractLovFormWidget stageStagesAllowed = (AbstractLovFormWidget) inView.getForm().getFormWidget(RoadField.STAGE_STAGES_ALLOWED);
            //Get the gate config gkey for the stage gkey
            final Serializable stageGkey = GateConfigStageTreeNodeController.this.getEntityTreeController().getSelectedNode().getPrimaryKey();
            // The selected tree node is treated as the stage being edited, and its primary key is
            // resolved to the owning gate configuration's key through the user context.
            final Serializable gateConfigGkey = RoadPresentationUtils.getGateConfigKeyForGateStage(GateConfigStageTreeNodeController.this.getUserContext(), stageGkey);
            // With both keys known, the allowed-stages list becomes a parent-dependent list scoped
            // to the gate configuration, with the stage key as its single parameter; clearing the
            // map first means no other parameter rides along. If either key is null, the list
            // falls back to all gate stages.
            if (gateConfigGkey != null && stageGkey != null) {
                ParentDependentLovKey lovKey = new ParentDependentLovKey(RoadLovFactory.GATE_STAGES_ALLOWED.getKey(), gateConfigGkey);
                lovKey.getParameterMap().clear();
                lovKey.getParameterMap().put(RoadField.STAGE_GKEY, stageGkey);
                stageStagesAllowed.setLovKey(lovKey);
            } else {
                stageStagesAllowed.setLovKey(RoadLovFactory.GATE_STAGES);
            }
        }
    }
}
