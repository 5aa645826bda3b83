/*
 * Adds a duplicate natural key check to batch editing before the inherited field-change processing
 * runs. When the id field is among the changes, its new value is compared with the id of every
 * value holder in the current list. Any match throws a field violation that names the clashing
 * holder's label, and then the base processing is never reached.
 */
package com.talbero.road.zk.controller;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoFormsField;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.controller.ZkBatchValueHolderComposer;

import java.io.Serializable;
import java.util.List;

public class GateBatchValueHolderComposer extends ZkBatchValueHolderComposer {

	@Override
	protected void processFieldChanges(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges)
			throws BizViolation {
		// check duplicate natural key violation for changed natural key
		FieldChange inId = inOutFieldChanges.getFieldChange(ArgoFormsField.DFIELD_ID);
		// Only an edit that changes the id is checked, and other edits go straight to the base
		// processing.
		if (inId != null) {
			List<ValueHolder> valueHolders = getCurrentValueHolderList();
			for (ValueHolder valueHolder : valueHolders) {
				Object existId = valueHolder.getFieldValue(ArgoFormsField.DFIELD_ID);
				// For example, with existing ids A and B, a new id of B throws with B's label,
				// while a null new value never matches because the existing id must be non-null.
				if (existId != null && existId.equals(inId.getNewValue())) {
					throw BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, null,
							ArgoBizMetafield.DFIELD_LABEL, valueHolder.getFieldValue(ArgoBizMetafield.DFIELD_LABEL));
				}
			}
		}
		super.processFieldChanges(inEntityName, inEntityGkey, inOutFieldChanges);
	}

}
