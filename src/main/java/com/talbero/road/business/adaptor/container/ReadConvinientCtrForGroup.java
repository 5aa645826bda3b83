/*
 * When the import release number names an existing group, sets a fixed container number on the
 * transaction. A null or empty release number, or no matching group, leaves the transaction
 * unchanged.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Group;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.commons.lang.StringUtils;

/**
 * if the group exists the container number should be given
 * 
 */
public class ReadConvinientCtrForGroup extends BaseGateTaskAdaptor {

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();

		String releaseNbr = tran.getTranImportReleaseNbr();
		if (StringUtils.isNotEmpty(releaseNbr)) {
			Group group = Group.findGroup(releaseNbr);
			if (group != null) {
				tran.setTranCtrNbr("CTR001");
			}

		}

	}

}
