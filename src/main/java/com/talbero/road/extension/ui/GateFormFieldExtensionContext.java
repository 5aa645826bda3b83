/*
 * Carries the inputs for one gate form field interceptor call: the metafield id of the field
 * involved, gate and stage ids, the transaction subtype and the form's field changes, plus the
 * user context held by the base class. GateFormFieldInterceptionHandler passes the whole context
 * to the interceptor and uses the metafield id to choose between its field call and its action
 * call.
 */
package com.talbero.road.extension.ui;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import org.jetbrains.annotations.NotNull;

/**
 * Gate Form Field Extension Context.
 *
 */
public class GateFormFieldExtensionContext extends AbstractExtensionContext {

	private MetafieldId _metafieldId;
	private String _gateId;
	private String _stageId;
	private TranSubTypeEnum _tranSubTypeEnum;
	private FieldChanges _fieldChanges;

	/**
	 * Static factory for callers outside the package; only the user context is annotated non-null
	 * and no other argument is checked, and a null metafield id makes the handler call
	 * executeAction instead of execute.
	 */
	public static GateFormFieldExtensionContext createExtensionContext(@NotNull UserContext inUserContext,
																	  MetafieldId inMetafieldId, String inGateId, String inStageId, TranSubTypeEnum inTranSubTypeEnum, FieldChanges inFieldChanges) {

		return new GateFormFieldExtensionContext(inUserContext,inMetafieldId, inGateId, inStageId, inTranSubTypeEnum, inFieldChanges);
	}

	GateFormFieldExtensionContext(@NotNull UserContext inUserContext, MetafieldId inMetafieldId
			, String inGateId, String inStageId, TranSubTypeEnum inTranSubTypeEnum, FieldChanges inFieldChanges) {
		super(inUserContext);
		_metafieldId = inMetafieldId;
		_gateId = inGateId;
		_stageId = inStageId;
		_tranSubTypeEnum = inTranSubTypeEnum;
		_fieldChanges = inFieldChanges;
	}

	public String getBriefDescription() {
		return this.getClass().getName();
	}

	/**
	 * Return the field changes.
	 */
	public FieldChanges getFieldChanges() {
		return _fieldChanges;
	}

	/**
	 * Return the MetafieldId.
	 */
	public MetafieldId getMetafieldId() {
		return _metafieldId;
	}

	/**
	 * Return the TranSubTypeEnum.
	 */
	public TranSubTypeEnum getTranSubTypeEnum() {
		return _tranSubTypeEnum;
	}

	/**
	 * Return the Stage id.
	 */
	public String getStageId() {
		return _stageId;
	}

	/**
	 * Return the Gate id.
	 */
	public String getGateId() {
		return _gateId;
	}

}
