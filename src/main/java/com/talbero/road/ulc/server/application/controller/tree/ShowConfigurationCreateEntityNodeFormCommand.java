/*
 * Create-form command for configuration entities that links the new record to its parent and flags
 * the configuration as changed after a successful save. It replaces the framework data command
 * with one that adds the parent field change before submitting. When the submit reports no error,
 * it sends a business request naming the created entity.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateEntityNodeFormCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadBizMetafield;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

public class ShowConfigurationCreateEntityNodeFormCommand extends ShowCreateEntityNodeFormCommand {


    private String _lovId;
    private String _stageTypeId;

    /**
     * @param inFormId          the id of the form to show
     * @param inParentPrimaryKey
     * @param inMfId
     */
    public ShowConfigurationCreateEntityNodeFormCommand(String inFormId, Serializable inParentPrimaryKey, MetafieldId inMfId) {
        super(inFormId, inParentPrimaryKey, inMfId);

    }


    protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new CreateFormDataCommand(inMetafieldFormView, inFormWindow) {
            @Override
            protected FieldChanges getFieldChanges() throws BizViolation {
                // Adds the parent link to the user's edits, so the new entity is saved under the
                // node whose key was given to the constructor.
                final FieldChanges fieldChanges = super.getFieldChanges();
                fieldChanges.setFieldChange(ShowConfigurationCreateEntityNodeFormCommand.this.getParentMetafieldId(),
                        ShowConfigurationCreateEntityNodeFormCommand.this.getParentPrimaryKey());
                return fieldChanges;
            }

            // Marks the configuration as changed once the new entity has been created
            protected BizResponse submitChanges(String inEntityName, FieldChanges inChanges) {
                // Submits directly through the submitter. The follow-up request is sent only when
                // the response carries no error, so a failed create leaves the configuration flag
                // untouched, and the failed response is still returned to the caller.
                final BizResponse response = getSubmitter().submit(inEntityName, inChanges);


                if (!response.hasError()) {
                    // The request carries the entity name and the new primary key, and runs as the
                    // current user through the rodMarkConfigurationChanged operation.
                    BizRequest req = new BizRequest(ShowConfigurationCreateEntityNodeFormCommand.this.getUlcRequestContext().getUserContext());
                    req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(), inEntityName);
                    req.setParameter(RoadBizMetafield.ENTITY_PK.getFieldId(), response.getCreatedPrimaryKey());
                    CrudDelegate.executeBizRequest(req, "rodMarkConfigurationChanged");
                }
                return response;
            }
        };
    }


    protected String getLovId() {
        return _lovId;
    }

    protected String getStageTypeId() {
        return _stageTypeId;
    }
}
