/*
 * Gate task that rejects a delivery truck carrying a reefer that is still powered. It labels the
 * visit with the first non-empty field among truck license, truck id, driver card and driver
 * license, falling back to the primary key. Then, for each active delivery transaction that is
 * underway and has no trouble, it aborts the holder if the unit is powered. It also adds a severe
 * message and logs a line.
 */
package com.talbero.road.business.adaptor.staging;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Used to block delivery truck if it contains any reefer containers that are not unplugged.
 */
public class RejectReeferNotUnpluggedForDelivery extends BaseGateTaskAdaptor {

	private static final Logger LOGGER = Logger.getLogger(RejectReeferNotUnpluggedForDelivery.class);

	public static final String BEAN_ID = "rejectReeferNotUnpluggedForDelivery";

	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		String tvIdentifier = null;
		TruckVisitDetails tvdtls = inOutDao.getTv();
		if (tvdtls != null) {
			// hasLength treats both null and "" as absent, so an empty licence falls through to
			// the next identifier.
			if (StringUtils.hasLength(tvdtls.getTvdtlsTruckLicenseNbr())) {
				tvIdentifier = "with truck license " + tvdtls.getTvdtlsTruckLicenseNbr();
			} else if (StringUtils.hasLength(tvdtls.getTvdtlsTruckId())) {
				tvIdentifier = "with truck id " + tvdtls.getTvdtlsTruckId();
			} else if (StringUtils.hasLength(tvdtls.getTvdtlsDriverCardId())) {
				tvIdentifier = "with driver card " + tvdtls.getTvdtlsDriverCardId();
			} else if (StringUtils.hasLength(tvdtls.getTvdtlsDriverLicenseNbr())) {
				tvIdentifier = "with driver license " + tvdtls.getTvdtlsDriverLicenseNbr();
			} else {
				tvIdentifier = "identifier " + tvdtls.getPrimaryKey().toString();
			}

			if (tvdtls.getActiveTransactions() != null) {
				Iterator<TruckTransaction> transItr = tvdtls.getActiveTransactions().iterator();
				while (transItr.hasNext()) {
					TruckTransaction tran = transItr.next();
					// Troubled, not-yet-underway and non-delivery transactions are skipped. A
					// visit with no unit on its transaction passes as well.
					if (!tran.hasTrouble() && tran.isUnderway() && tran.isDelivery()) {
						Unit unit = tran.getTranUnit();
						if (unit != null && unit.getUnitIsPowered()) {
							// The loop does not stop after aborting, so every powered unit on the
							// visit gets its own message naming the unit and the truck identifier.
							inOutDao.setAborted(true);
							RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__REJECT_REEFER_CONTAINER_NOT_UNPLUGGED, null, new Object[] {unit.getUnitId(), tvIdentifier});
                            LogUtils.forceLogAtInfo(LOGGER,
                                                     "Reefer container unit " + unit.getUnitId() + " not unplugged for the truck visit " + tvIdentifier);
                        }
                    }
                }
            }
        }
    }
}
