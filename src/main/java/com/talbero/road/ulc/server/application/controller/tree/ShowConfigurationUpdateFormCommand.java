/*
 * Opens an update form for a gate configuration entity and, after each submit that returns no
 * error, sends a follow-up business request that marks the configuration as changed. The
 * constructor stores an optional lov id and stage type id. When either one is set,
 * createFormViewFactory uses a GateConfigStageTypeFormViewFactory that receives both ids;
 * otherwise it uses the superclass factory. The command built in createCommand wraps the normal
 * submit, so the marking request runs only after the submitter's response reports no error.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.road.RoadBizMetafield;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * ShowUpdateFormCommand subclass for gate configuration entities. Successful updates mark the configuration
 * as changed.
 */
public class ShowConfigurationUpdateFormCommand extends ShowUpdateFormCommand {

	/**
	 * Either id may be null; createFormViewFactory falls back to the superclass factory only when
	 * both are null.
	 */
	private String _lovId;
	private String _stageTypeId;

	/**
	 * Constructor
	 *
	 * @param inFormId form id
	 * @param inIsModal is modal window
	 * @param inLov lov id
	 * @param inStage stage type id
	 */
	public ShowConfigurationUpdateFormCommand(String inFormId, boolean inIsModal, String inLov, String inStage) {
		super(inFormId, inIsModal);
		_lovId = inLov;
		_stageTypeId = inStage;
	}

	@Override
	protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
		// One non-null id is enough to take the else branch: for example, a null lov id with a
		// stage type id of "X" still uses the stage type factory and passes the null lov id along.
		if (_lovId == null && _stageTypeId == null) {
			return super.createFormViewFactory(inForm, inFormAction);
		} else {
			return new GateConfigStageTypeFormViewFactory(inForm, inFormAction, _lovId, _stageTypeId);
		}
	}

	protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
		return new UpdateFormDataCommand(inMetafieldFormView, inFormWindow) {
			@Override
			protected BizResponse submitChanges(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
				// The marking request is sent only after this submit returns without error, so a
				// failed update leaves the configuration unmarked; the submit's response is
				// returned either way.
				BizResponse response = getSubmitter().submit(inEntityName, inPrimaryKey, inChanges);
				if (!response.hasError()) {
					// The request reuses the user context of the enclosing command's request
					// context and carries the entity name and primary key that were just updated.
					BizRequest req = new BizRequest(ShowConfigurationUpdateFormCommand.this.getUlcRequestContext().getUserContext());
					req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(), inEntityName);
					req.setParameter(RoadBizMetafield.ENTITY_PK.getFieldId(), inPrimaryKey);
					CrudDelegate.executeBizRequest(req, "rodMarkConfigurationChanged");
				}

				return response;
			}
		};
	}

	/**
	 * @return the lov id passed to the constructor
	 */
	protected String getLovId() {
		return _lovId;
	}

	/**
	 * @return the stage type id passed to the constructor
	 */
	protected String getStageTypeId() {
		return _stageTypeId;
	}
}
