/*
 * Compares the container's safe weight on a truck transaction with the minimum safe weight set on
 * the transaction's equipment order item, and appends a SEVERE gate message when the container
 * falls short. execute gathers both numbers and hands them to the static validateSafeWeight. A
 * missing transaction skips the check, and a missing order item or value becomes 0.0.
 * validateSafeWeight can also be called directly with plain doubles.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.metafields.DefaultMetafieldAwareNumber;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.apache.log4j.Logger;

/**
 * This Adaptor class will reject transaction if container safe weight is less than the minimum safe weight requested in the equipment order item.
 */
public class RejectEqSafeWeightTooLow  extends BaseGateTaskAdaptor
      implements GateConfigurationParameterConstants {
   public static final String BEAN_ID = "rejectEqSafeWeightTooLow";


   public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
         TruckTransaction tran = inDao.getTran();
         if (tran != null) {
            // A missing safe weight becomes 0.0, so it still fails against any positive minimum:
            // 0.0 against a minimum of 25000 produces the message.
            double wtSafe = (tran.getTranCtrSafeWeight() != null) ?
                  tran.getTranCtrSafeWeight().doubleValue() : 0.0;
            // Stays 0.0 when there is no order item or no minimum on it. Because the comparison
            // uses >=, any non-negative safe weight then passes.
            double wtRequestedInOrderItem = 0.0;
            EquipmentOrderItem eqoi = inDao.getTran().getTranEqoItem();
            if (eqoi != null) {
               wtRequestedInOrderItem = (eqoi.getEqoiSafeWeightMin() != null) ? eqoi.getEqoiSafeWeightMin().doubleValue() : 0.0;
            }
                     validateSafeWeight(wtSafe,wtRequestedInOrderItem);
         }

      }



   public static void  validateSafeWeight(double inWtSafe,double inWtRequestedInOrderItem)
   {
      if (inWtSafe >= inWtRequestedInOrderItem )
      {
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("succesfully validated safeweight of the container");
         }

      }
      else
      {
         // Each value is wrapped together with its field, so the message arguments carry the
         // actual and the required weight. For example, 20000 against a minimum of 25000 lands
         // here and reports those two numbers.
         DefaultMetafieldAwareNumber actualSafeWeight = new DefaultMetafieldAwareNumber(RoadField.TRAN_CTR_SAFE_WEIGHT,new Double(inWtSafe))  ;
         DefaultMetafieldAwareNumber minSafeWeight = new DefaultMetafieldAwareNumber(OrdersField.EQOI_SAFE_WEIGHT_MIN,new Double(inWtRequestedInOrderItem));
         RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                         RoadPropertyKeys.GATE__SAFE_WEIGHT_TOO_LOW,
                                                         null,
                                                         new Object[] { actualSafeWeight,minSafeWeight});
      }

   }
   private static final Logger LOGGER = Logger.getLogger(RejectEqSafeWeightTooLow.class);

}
