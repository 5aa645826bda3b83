/*
 * Fills in the carrier visit and first discharge point of a receive-export transaction by calling
 * the routeResolver bean. The call passes the thread facility, the current visit and line, the
 * final POD, the freight kind, and the live-reefer, OOG and hazard flags. The returned visit
 * replaces the current one only when it is non-null, but the returned POD always replaces
 * discharge point 1. invalidTranForResolvingRoute decides beforehand whether to resolve at all.
 */
package com.talbero.road.business.adaptor.vesselvisit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.IRouteResolver;
import com.talbero.inventory.business.api.RouteResult;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Resolves the carrier visit and discharge point of a receive-export transaction via the route resolver.
 */
public class ResolveExportRoute extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    public final static String BEAN_ID = "resolveExportRoute";

  @Override
  public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
      // A holder with no transaction passes without resolving.
      if (inOutDao.getTran() == null) {
          return;
      }
    execute(inOutDao.getTran());
  }

  @Override
  public void execute(IUnitBean inUnitBean) throws BizViolation {

      if (invalidTranForResolvingRoute(inUnitBean)) {
          return;
      }

      IRouteResolver routeResolver = (IRouteResolver) Roastery.getBean("routeResolver");

      // Discharge point 2 is the final POD when set; otherwise discharge point 1 is used.
      RoutingPoint finalPod = inUnitBean.getTranDischargePoint2();

      if (finalPod == null) {
          finalPod = inUnitBean.getTranDischargePoint1();
      }

      // Null OOG or hazard flags count as false.
      boolean isOog = inUnitBean.getTranIsOog() != null && inUnitBean.getTranIsOog();
      boolean isHazard = inUnitBean.getTranIsHazard() != null && inUnitBean.getTranIsHazard();

      RouteResult result = routeResolver.resolveRoute(ContextHelper.getThreadFacility(),
                                                      inUnitBean.getTranCarrierVisit(), inUnitBean.getTranLine(), finalPod,
                                                      inUnitBean.getTranCtrFreightKind(), inUnitBean.isLiveReefer(), isOog, isHazard);

      CarrierVisit resolvedCarrierVisit = result.getCarrierVisit();
      // If the resolver returns no visit, the transaction keeps the visit it had.
      if (resolvedCarrierVisit != null) {
          inUnitBean.setTranCarrierVisit(resolvedCarrierVisit);
      }
      // Unlike the visit, discharge point 1 is replaced with the resolver's POD without a null
      // check.
      inUnitBean.setTranDischargePoint1(result.getPod());
  }

    /**
     * Package-private, so the same-package test can call it. Returns true, meaning skip, when the
     * subtype is not RE, when the line is null, or when a carrier visit is set and discharge point
     * 1 is a non-placeholder point. For example, an RE transaction with a line, a visit and a
     * placeholder POD returns false and is resolved.
     */
    boolean invalidTranForResolvingRoute(IUnitBean inUnitBean) {
        CarrierVisit tranCarrierVisit = inUnitBean.getTranCarrierVisit();
        boolean isTranLineNull = inUnitBean.getTranLine() == null;
        boolean isNotReTran = !TranSubTypeEnum.RE.equals(inUnitBean.getTranSubType());

        RoutingPoint tranDischargePoint = inUnitBean.getTranDischargePoint1();
        boolean isNotPlaceHolder = tranDischargePoint != null && !tranDischargePoint.isPointPlaceholderPoint();

        return (isNotReTran || isTranLineNull || ((isNotPlaceHolder) && (tranCarrierVisit != null)));
    }
  
}
