/*
 * Gate task that checks a transaction against an order item not booked as out-of-gauge. If the
 * transaction's OOG flag is TRUE, it appends a SEVERE message. When the task parameter
 * oogValidateOogDetailsNow is YES and isTranReallyOog reports true, it appends another. An invalid
 * parameter value is appended as a message instead of stopping the task, and the item checks still
 * run afterwards.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectTranNotMatchingNonOOGBooking extends BaseGateTaskAdaptor  implements IGateTaskUnitAdaptor {

   public static final String BEAN_ID = "rejectTranNotMatchingNonOOGBooking";
   /**
    * Accepted parameter values, compared ignoring case.
    */
   private static final String YES = "YES";
   private static final String NO = "NO";

   @Override
   public void execute(TransactionAndVisitHolder inOutDao) {

      TruckTransaction tran = inOutDao.getTran();

      if (tran != null) {
         execute(tran);
      }
   }

   @Override
   public void execute(IUnitBean inTran) {
      // Stays false when the parameter is absent, empty, NO or invalid, so detail validation only
      // happens on an explicit YES.
      boolean validateOOGDetails = false;

      try {
         IBizTaskParm param = inTran.getBizTaskParm();
         String oogCompare = null;
         if (param != null) {
            oogCompare = (String) param.get("oogValidateOogDetailsNow");
         }

         if (oogCompare != null) {
            // Empty, YES and NO pass; any other value throws and skips the line below.
            checkIfValidParameterValue(oogCompare);
         }

         if (oogCompare != null && oogCompare.equalsIgnoreCase(YES)) {
            validateOOGDetails = true;
         }
      } catch (BizViolation inBizViolation) {
         // The bad value is reported here and validateOOGDetails stays false. Execution continues
         // with the item checks that follow the try block.
         RoadBizUtil.getMessageCollector().appendMessage(inBizViolation);
      }


      EquipmentOrderItem eoi = inTran.getTranEqoItem();
      // A null OOG flag on the item counts as not OOG. With no item at all, both checks are
      // skipped.
      if (eoi != null && (eoi.getEqoiIsOog() == null || eoi.getEqoiIsOog().equals(Boolean.FALSE))) {

         if (inTran.getTranIsOog() != null && inTran.getTranIsOog().equals(Boolean.TRUE)) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                  RoadPropertyKeys.GATE__NON_OOG_BOOKING_OOG_FLAG, null,
                  new String[]{eoi.getEqboiOrder().getEqboNbr()});
         }

         // Independent of the flag check above, so a transaction both flagged and really OOG gets
         // two messages.
         if (validateOOGDetails && inTran.isTranReallyOog()) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                  RoadPropertyKeys.GATE__NON_OOG_BOOKING, null,
                  new String[]{eoi.getEqboiOrder().getEqboNbr()});
         }
      }
   }

   private void checkIfValidParameterValue(String inParameterValue) throws BizViolation {
      // The empty string is accepted, as are YES and NO in any case. For example, "yes" passes and
      // "Y" throws.
      if (!"".equals(inParameterValue) && !YES.equalsIgnoreCase(inParameterValue) && !NO.equalsIgnoreCase(inParameterValue))
         throw BizViolation.create(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER, null, inParameterValue, RejectTranNotMatchingOOGBooking.class.getSimpleName(),
               YES + "," + NO);
   }
}
