/*
 * Copies a set of field changes into new DataSourceAwareFieldChange objects that all carry one
 * data source, keeping each change's field id, prior value and new value.
 */
package com.talbero.road.portal;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;

import java.util.Iterator;

public class FieldChangesUtil {

	public static FieldChanges getDataSourceAwareFieldChanges(FieldChanges inFieldChanges, DataSourceEnum inDataSourceEnum) {
		
		// With no data source the input object itself is returned, not a copy, so the caller gets
		// plain FieldChanges.
		if (null == inDataSourceEnum) {
			return inFieldChanges;
		}
		
		final FieldChanges dataSourceAwareFieldChanges = new FieldChanges(inFieldChanges.getFieldChangeCount());
		
		Iterator iter = inFieldChanges.getIterator();
		while (iter.hasNext()) {
			FieldChange change = (FieldChange) iter.next();
			FieldChange fc = new DataSourceAwareFieldChange(change.getMetafieldId(),
															change.getPriorValue(),
															change.getNewValue(),
															inDataSourceEnum);
			dataSourceAwareFieldChanges.setFieldChange(fc);
		}
		
		return dataSourceAwareFieldChanges;
	}

}
