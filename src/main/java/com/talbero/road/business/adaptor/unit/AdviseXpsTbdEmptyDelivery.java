/*
 * Creates a to-be-determined empty unit for the holder's truck transaction and advises the
 * equipment control handler about it, unless earlier gate tasks already logged severe errors. The
 * transaction is persisted first if it has no key. createTbdUnit then picks an order item and
 * equipment archetype, links the unit to the transaction, fills gaps in the truck visit and
 * flushes. Only then are the advise message built and sent with the gate's default yard. Failures
 * inside that sequence become messages in the road message collector instead of exceptions.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.community.message.Message;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class AdviseXpsTbdEmptyDelivery
    extends XpsAdaptor {
    /**
     * The Spring bean id.
     */
    public static final String BEAN_ID = "adviseXpsTbdEmptyDelivery";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        // The whole task is skipped when severe errors are already collected, so no unit is
        // created for a transaction that has already failed.
        if (RoadBizUtil.haveNoSevereErrors()) {
            TruckTransaction tran = inOutDao.getTran();
            if (tran == null) {
                throw BizFailure.create("AdviseXpsTbdEmptyDelivery: TruckTransaction is null");
            }
            // The transaction must be saved first so that createTbdUnit can link the new unit to
            // its key through updateTruckTransactionGkey.
            if (tran.getTranGkey() == null) {
                HibernateApi.getInstance().saveOrUpdate(tran);
            }

            // Every exception below is caught and reported to the message collector, so none of
            // them escapes execute. Only the null-transaction failure above is thrown to the
            // caller.
            try {
                 //Create a TBD EMPTY unit for the transaction.
                 TbdUnit tbdUnit = createTbdUnit(inOutDao);

                //Advise XPS about the TBD EMPTY unit.
                Message adviseXpsMsg = XpsMsgFactory.adviseTbdUnitRequest(inOutDao, tbdUnit);

                IEcHandler ec = getEcHandler(tran);

                Yard yrd = inOutDao.getGate().getDefaultYard();

                // A null response from the handler is accepted, and the parse step is then
                // skipped.
                Message response = ec.adviseUnit(adviseXpsMsg, yrd);
                if(response != null) {
                    XpsMsgParser.extractNode(response);
                }
            }
            catch (BizViolation bizv) {
                RoadBizUtil.appendExceptionChain(bizv);
            }
            catch (BizFailure bfe) {
                // A failure with the FAILURE__NAVIS key is reported as the generic XPS error
                // message without its chain. Any other BizFailure, including "there was no EDO
                // Item" from createTbdUnit, has its exception chain appended.
                if (FrameworkPropertyKeys.FAILURE__NAVIS.equals(bfe.getMessageKey())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            ArgoPropertyKeys.XPS_TPC_ERROR, null, null);
                } else {
                    RoadBizUtil.appendExceptionChain(bfe);
                }
            }
            catch (Exception e) {
                // The stack trace goes only to the log. The user-facing message carries just the
                // task name and the exception text.
                LOGGER.error(ExceptionUtils.getStackTrace(e));
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__ERROR_IN_TASK, null,
                        new String[]{"AdviseXpsTbdEmptyDelivery", e.getMessage()});
            }
        }
    }

    private TbdUnit createTbdUnit(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();
        TruckVisitDetails tv = inOutDao.getTv();
        ScopedBizUnit lineBzu = tran.getTranLine();
        EquipmentOrder eqo = tran.getTranEqo();
        // Use the transaction's order item, otherwise the order's first item
        EquipmentOrderItem eqoi = tran.getTranEqoItem();
        // When the transaction has no item of its own, the first element of the order's item
        // collection is taken, in that collection's iteration order.
        if (eqoi == null && eqo != null && eqo.getEqboOrderItems() != null && !eqo.getEqboOrderItems().isEmpty()) {
            eqoi = (EquipmentOrderItem) eqo.getEqboOrderItems().toArray()[0];
        }
        if (eqoi == null) {
            throw BizFailure.create("there was no EDO Item");
        }
        EquipNominalHeightEnum eqHeight = eqoi.getEqoiEqHeight();
        EquipNominalLengthEnum eqSize = eqoi.getEqoiEqSize();
        EquipIsoGroupEnum eqIsoGroup = eqoi.getEqoiEqIsoGroup();
        EquipType archeType = null;
        // The order item's sample equipment type takes precedence over the lookup by height, ISO
        // group and size.
        if (eqoi.getEqoiSampleEquipType() != null) {
            archeType = eqoi.getEqoiSampleEquipType();
        } else {
            archeType = EquipType.findEquipArcheType(eqHeight, eqIsoGroup, eqSize, EquipClassEnum.CONTAINER);
        }
        if (archeType == null) {
            // The violation carries size, ISO group and height so the message can show which
            // combination had no archetype.
            throw BizViolation.create(RoadPropertyKeys.GATE__NO__EQ__ARCHETYPE, null, eqSize, eqIsoGroup, eqHeight);
        }

        TbdUnit tbdUnit = TbdUnit.createTbdEmptyForDelivery(ContextHelper.getThreadFacility(), tv.getCvdCv(), archeType, lineBzu);
        tbdUnit.updateTruckTransactionGkey(tran.getTranGkey());
        tbdUnit.updateDepartureOrderItem(eqoi);
        TruckVisitDetails tvdtls = tran.getTranTruckVisit();
        if(tvdtls != null) {
            // The visit's batch number and license number are filled only when they are empty, and
            // values already set are never overwritten.
            if(tvdtls.getTruckBatNbr() == null && tran.getTranNbr() != null)
                tvdtls.setTvdtlsBatNbr(String.valueOf(tran.getTranNbr()));
            Truck truck = tvdtls.getTvdtlsTruck();
            if(tvdtls.getTvdtlsTruckLicenseNbr() == null && truck != null && truck.getTruckLicenseNbr() != null)
                tvdtls.setTvdtlsTruckLicenseNbr(truck.getTruckLicenseNbr());
        }
        tbdUnit.updateSerialRanges(eqoi.getEqoiSerialRanges());

        // The flush writes the new unit and its links before execute builds the advise message
        // from it.
        HibernateApi.getInstance().flush();
        return tbdUnit;
    }

    private static final Logger LOGGER = Logger.getLogger(AdviseXpsTbdEmptyDelivery.class);
}
