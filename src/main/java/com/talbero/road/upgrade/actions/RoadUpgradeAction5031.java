/*
 * Rewrites dynamic form field ids inside a persistence callback run with the system user context.
 * It loads every DynaForm and walks each form's field set. Any field whose id equals that of
 * TRAN_EQO_NBR or TRAN_EQO gets the id of the TRAN_EQO_NBR_AND_GKEY metafield. Fields are changed
 * in place through their setter, with no explicit save in the loops. The collector returned by
 * invoke is logged and returned.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.variform.DynaForm;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.GateStageTranType;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/* 
 * Change the dynaform fields TRAN_EQO_NBR and TRAN_EQO to the combo eqo metafield TRAN_EQO_NBR_AND_GKEY.
*/

public class RoadUpgradeAction5031 extends AbstractUpgradeAction {
	public Integer getBuildNumber() {
		return _buildNumber;                   
	}

	public MessageCollector upgradeTask() {

		PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		MessageCollector messageCollector = (MessageCollector) cb.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				DomainQuery dq = QueryUtils.createDomainQuery("DynaForm");
				List forms = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
				for (Iterator it = forms.iterator(); it.hasNext();) {
					DynaForm form = (DynaForm) it.next();
					Set fields = form.getDformFields();


					for (Iterator fieldsIt = fields.iterator(); fieldsIt.hasNext();) {
						DynaFormField field = (DynaFormField) fieldsIt.next();
						String fieldId = field.getDfieldId();
						// Skips every field that matches neither old id. Both old ids map to the
						// single combined id, so a form holding both ends with two fields carrying
						// the same id.
						if(!RoadField.TRAN_EQO_NBR.getFieldId().equals(fieldId) && !RoadField.TRAN_EQO.getFieldId().equals(fieldId))
						continue;

						field.setDfieldId(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.getFieldId());
						}

					}
				}

		});

		LOGGER.info("At the end of upgrade action 5031 : " + messageCollector);
		return messageCollector;
	}

	/**
	 * Builds a log line naming the gate config and stage of the given stage transaction type, plus
	 * the field's current id. It reads the id when called, so a call made after setDfieldId would
	 * report the new id.
	 */
	private void logUpgrade(GateStageTranType inStageTran, DynaFormField inField) {
		String stageId = inStageTran.getTrantypeStage().getStageId();
		String configId = inStageTran.getTrantypeStage().getStageGateConfig().getGateConfigId();
		LOGGER.info("Config: " + configId + " Stage: " + stageId + " replaced " + inField.getDfieldId());
	}

	private Integer _buildNumber = new Integer(5031);
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction5031.class);
}
