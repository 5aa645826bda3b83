/*
 * Flags an empty container (freight kind MTY), or a transaction of subtype RM, as SEVERE when its
 * gross weight differs from its tare by more than the toleranceKg task parameter. The holder
 * overload forwards the truck transaction to the IUnitBean overload. Tare comes from the
 * transaction first, then from the container record, then from the equipment type of the
 * transaction's type id. If no tare is found, no container matches the number, or the gross weight
 * is absent or zero, no check is made.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.metafields.DefaultMetafieldAwareNumber;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.springframework.util.StringUtils;

public class RejectContainerOverWeightEmpty extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor,
                                                    GateConfigurationParameterConstants {
	public static final String BEAN_ID = "rejectContainerOverWeightEmpty";

	public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            execute(tran);
        }
	}

    /**
     * Execute the business logic using the unit bean abstraction.  This will be used by both
     * streams.
     * @param inTran
     */
    public void execute(IUnitBean inTran) {
        if( inTran != null ){
            IBizTaskParm param = inTran.getBizTaskParm();
            String tolerance = null;
            if( param != null ){
                tolerance = (String) param.get("toleranceKg");
            }
            // A missing, empty or non-numeric toleranceKg yields 0, so any difference at all
            // between gross and tare is then flagged.
            double toleranceKg = getToleranceKg(tolerance);

            String ctrId = inTran.getTranCtrNbr();
            Container ctr = Container.findContainer(ctrId);
            if (ctr != null) {
                Double wtGross = inTran.getTranCtrGrossWeight();
                // A null gross becomes 0, and the condition below treats that as unweighed and
                // skips the check.
                double wtGrossDble = (wtGross!= null)? wtGross: 0;
                Double wtTare= null;
                wtTare = inTran.getTranCtrTareWeight();
                // Each later tare source is consulted only when the earlier one gave null.
                if (wtTare == null) {
                    wtTare = ctr.getBestTareWeightKq();
                    if (wtTare == null) {
                        EquipType eqType = EquipType.findEquipType(inTran.getTranCtrTypeId());
                        if ( eqType != null ) {
                            wtTare = eqType.getTareWeightKg();
                        }
                    }
                }
                // Only empty freight or the RM subtype is checked; other transactions pass through
                // untouched.
                if(wtTare != null && wtGrossDble > 0 && (
                        FreightKindEnum.MTY.equals(inTran.getTranCtrFreightKind()) ||
                        TranSubTypeEnum.RM.equals(inTran.getTranSubType()) )
                        ){
                    // The difference is absolute, so a container lighter than its tare also fails.
                    // With tare 2200 and tolerance 100, gross 2350 (off by 150) is flagged, 2250
                    // (off by 50) passes, and 2050 (off by 150) is flagged.
                    if( Math.abs( wtGrossDble - wtTare.doubleValue()  ) > toleranceKg ) {
                        // Both values are wrapped with the gross weight field. The message
                        // receives the tolerance first and the tare second.
                        DefaultMetafieldAwareNumber number = new DefaultMetafieldAwareNumber
                            (RoadField.TRAN_CTR_GROSS_WEIGHT, new Double(toleranceKg));
                        DefaultMetafieldAwareNumber number1 = new DefaultMetafieldAwareNumber
                            (RoadField.TRAN_CTR_GROSS_WEIGHT, new Double(wtTare.doubleValue()));
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__MTY_GROSS_WEIGHT_EXCEEDS_TARE_WT_TOLERANCE,
                                null, new Object[]{number,number1});
                    }
                }
            }
        }
    }

    /**
     * Spring's hasLength rejects null and empty text, and a parse failure is discarded. Both cases
     * leave the tolerance at 0.
     */
    private double getToleranceKg(String inToleranceKg){
        Double dToleranceKg = new Double(0);
        if(StringUtils.hasLength(inToleranceKg)){
          try {
                dToleranceKg = Double.valueOf(inToleranceKg);
          } catch (NumberFormatException e) {
                //swallow
            }
        }
        return dToleranceKg;
    }

}
