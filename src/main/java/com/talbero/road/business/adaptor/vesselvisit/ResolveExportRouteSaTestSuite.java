/*
 * Tests invalidTranForResolvingRoute on six new transactions inside a Hibernate session started at
 * yard 1111 and ended at the end. The first two fail the subtype or line condition and expect a
 * skip. The next two add a line and then a carrier visit and expect resolution. The last two add a
 * discharge point that is first non-placeholder (skip) and then placeholder (resolve).
 */
package com.talbero.road.business.adaptor.vesselvisit;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;

/**
 * Tests for ResolveExportRoute.
 */
public class ResolveExportRouteSaTestSuite extends BaseArgoTestCase {

	/**
	 * Fetched from the bean container by BEAN_ID rather than constructed, so the method runs on
	 * the configured bean.
	 */
	private ResolveExportRoute _resolveExportRoute = (ResolveExportRoute) Roastery.getBean(ResolveExportRoute.BEAN_ID);

	public ResolveExportRouteSaTestSuite(String inS) {
		super(inS);
	}

	public void testInvalidTranForResolvingRoute() {

		startHibernateAtYard1111();

		TruckTransaction tran1 = new TruckTransaction();
		tran1.setTranSubType(TranSubTypeEnum.DC);
		// DC is not RE, so the method returns true.
		assertTrue(_resolveExportRoute.invalidTranForResolvingRoute(tran1));

		TruckTransaction tran2 = new TruckTransaction();
		tran2.setTranSubType(TranSubTypeEnum.RE);
		// RE without a line still returns true.
		assertTrue(_resolveExportRoute.invalidTranForResolvingRoute(tran2));

		TruckTransaction tran3 = new TruckTransaction();
		tran3.setTranSubType(TranSubTypeEnum.RE);
		LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(getTestLineOp1());
		tran3.setTranLine(line);
		// RE with a line but no visit or discharge point must be resolved.
		assertFalse(_resolveExportRoute.invalidTranForResolvingRoute(tran3));

		TruckTransaction tran4 = new TruckTransaction();
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "ITRR01");
		tran4.setTranSubType(TranSubTypeEnum.RE);
		tran4.setTranLine(line);
		tran4.setTranCarrierVisit(cv);
		// A visit alone does not skip, because skipping also needs a non-placeholder discharge
		// point.
		assertFalse(_resolveExportRoute.invalidTranForResolvingRoute(tran4));

		TruckTransaction tran5 = new TruckTransaction();
		RoutingPoint testPod = RoutingPoint.findOrCreateRoutingPoint("ITR", "00001");
		// A null placeholder flag is expected to count as non-placeholder, so with a visit set
		// tran5 returns true.
		testPod.setFieldValue(ArgoRefField.POINT_IS_PLACEHOLDER_POINT, null);
		tran5.setTranSubType(TranSubTypeEnum.RE);
		tran5.setTranLine(line);
		tran5.setTranCarrierVisit(cv);
		tran5.setTranDischargePoint1(testPod);
		assertTrue(_resolveExportRoute.invalidTranForResolvingRoute(tran5));

		TruckTransaction tran6 = new TruckTransaction();
		// tran5 and tran6 share this routing point, so setting the flag here runs after tran5's
		// assertion; as a placeholder it makes tran6 resolvable.
		testPod.setFieldValue(ArgoRefField.POINT_IS_PLACEHOLDER_POINT, Boolean.TRUE);
		tran6.setTranSubType(TranSubTypeEnum.RE);
		tran6.setTranLine(line);
		tran6.setTranCarrierVisit(cv);
		tran6.setTranDischargePoint1(testPod);
		assertFalse(_resolveExportRoute.invalidTranForResolvingRoute(tran6));

		endHibernate();
	}
}
