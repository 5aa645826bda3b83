/*
 * Resolves the transaction's release number to a release document and records that document's
 * number in the matching field. The lookup uses the release number, a line operator and a
 * container number, each picked from the first available source. A group sets the group id, a
 * booking sets both the order and the order number, a bill of lading sets the bill number, and an
 * import delivery order sets its id. A null or other result sets nothing.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.api.IReleaseDocument;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.commons.lang.StringUtils;

public class ReadReleaseNbr extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	private static final String PLUS = "+" ;

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			execute(tran);
		}

	}

	@Override
	public void execute(IUnitBean inBean) throws BizViolation {
		String releaseNbr;
		// DE transactions use the export release number, and all others use the import release
		// number.
		if (TranSubTypeEnum.DE.equals(inBean.getTranSubType())) {
			releaseNbr = inBean.getTranExportReleaseNbr();
		} else {
			releaseNbr = inBean.getTranImportReleaseNbr();
			// Removes only one trailing plus, for example "R1+" becomes "R1" and "R1++" becomes
			// "R1+".
			if(releaseNbr != null && releaseNbr.endsWith(PLUS) )
			{
				releaseNbr = releaseNbr.substring(0, releaseNbr.length() - 1);
			}			
		}

		if (StringUtils.isNotEmpty(releaseNbr)) {
			// The line operator comes from the transaction's line, then its container operator,
			// then a lookup by line id. It may still be null when all three are missing.
			ScopedBizUnit lineOp = inBean.getTranLine() == null ? inBean.getTranCtrOperator() : inBean.getTranLine();
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			if (lineOp == null && inBean.getTranLineId() != null) {
				lineOp = LineOperator.findLineOperatorById(inBean.getTranLineId());
			}

			// The container number comes from the requested or current number, then the
			// transaction container number, then the assigned number. Empty strings count as
			// missing at each step.
			String cntrNbr = StringUtils.isNotEmpty(inBean.getCtrNbrOrRequested()) ? inBean.getCtrNbrOrRequested() : inBean
					.getTranCtrNbr();
			if (StringUtils.isEmpty(cntrNbr)) {
				cntrNbr = inBean.getTranCtrNbrAssigned();
			}
			IReleaseDocument releaseDoc = roadManager.findReleaseDocument(releaseNbr, lineOp, cntrNbr);
			// The first type check that matches wins, so a document that implements several of
			// these types is recorded under the earliest branch only.
			if (releaseDoc instanceof Group) {
				inBean.setTranGroupId(releaseDoc.getDocumentNbr());
			} else if (releaseDoc instanceof Booking) {
				inBean.setTranEqo((Booking) releaseDoc);
				inBean.setTranEqoNbr(((Booking) releaseDoc).getDocumentNbr());
			} else if (releaseDoc instanceof IBillOfLading) {
				inBean.setTranBlNbr(releaseDoc.getDocumentNbr());
			} else if (releaseDoc instanceof ImportDeliveryOrder) {
				inBean.setTranIdoId(releaseDoc.getDocumentNbr());
			}

		}
	}

}
