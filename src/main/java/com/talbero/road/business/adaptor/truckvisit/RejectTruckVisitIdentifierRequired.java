/*
 * Adds a severe message when the truck visit has none of four identifiers: license number, truck
 * id, AEI tag id or driver card id.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.commons.lang.StringUtils;

public class RejectTruckVisitIdentifierRequired extends BaseGateTaskAdaptor {
  public static final String BEAN_ID = "rejectTruckVisitIdentifierRequired";

  @Override
  public void execute(TransactionAndVisitHolder inDao) {
    // StringUtils.isBlank treats null, empty and whitespace-only values as missing, so a single
    // non-blank identifier is enough to pass.
    if (StringUtils.isBlank(inDao.getTv().getTvdtlsTruckLicenseNbr())
        && StringUtils.isBlank(inDao.getTv().getTvdtlsTruckId())
        && StringUtils.isBlank(inDao.getTv().getTvdtlsTruckAeiTagId())
        && StringUtils.isBlank(inDao.getTv().getTvdtlsDriverCardId())
    ) {
      RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_VISIT_IDENTIFIER_REQUIRED);
    }
  }
}
