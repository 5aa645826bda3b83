package com.talbero.road.business.adaptor.interchange;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.springframework.util.StringUtils;

/**
 * Sets the configured exchange area on receival or delivery transactions that have none.
 */
public class SetDefaultExchangeArea extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	// Spring constants
	/**
	 * Spring bean identifier to use for this template.
	 */
	public static final String BEAN_ID = "setDefaultExchangeArea";

	/**
	 * @param inDao  : gate tran holder Dao
	 */
	@Override
	public void execute(final TransactionAndVisitHolder inDao) {

		TruckTransaction tran = inDao.getTran();

		// An existing area id, even one not of receival or delivery, is never overwritten. A null
		// or empty id counts as missing.
		if (!StringUtils.hasLength(inDao.getTran().getTranExchangeAreaId()) && (tran.isReceival() || tran.isDelivery())) {

			// The value comes from the task parameter "exchangeAreaId".
			inDao.getTran().setTranExchangeAreaId((String) inDao.get("exchangeAreaId"));
		}
	}
}
