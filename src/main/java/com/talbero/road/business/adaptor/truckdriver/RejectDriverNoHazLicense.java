/*
 * For a transaction that carries hazard data, appends a SEVERE message naming the driver when the
 * visit's driver has no hazard license number.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectDriverNoHazLicense extends BaseGateTaskAdaptor {
	// -------------------------------------------------------------------------
	public static final String BEAN_ID = "rejectDriverNoHazLicense";

	// -------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see com.talbero.road.business.adaptor.BaseGateTaskAdaptor#execute(com.talbero.road.business.workflow.TransactionAndVisitHolder)
	 */
	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckVisitDetails tv = inDao.getTv();
		TruckTransaction tran = inDao.getTran();
		// The visit details must be non-null here; when the transaction or the driver is absent,
		// no message is added.
		TruckDriver driver = tv.getTvdtlsDriver();

		// Only a null license number fails; an empty string counts as present. The expiry date is
		// not looked at here.
		if (tran != null && tran.getTranHaz() != null && driver != null && driver.getDriverHazLicenseNbr() == null) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__DRIVER_HAS_NO_HAZARD_LICENSE,
					null, new Object[]{driver.getDriverName()});
		}

	}

}
