/*
 * Validates an own-chassis transaction in three steps, each stopping at the first failure. First,
 * the chassis type must be known. Second, the visit's pickup containers must fit on their chassis
 * by TEU. Third, the container's nominal length must suit the chassis type. Length fitting accepts
 * an exact nominal-length match, and otherwise asks the chassis type's fits flag for the
 * container's length.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Adaptor to verify if the customer's own chassis type is compatible with the container type.
 */
public class RejectOwnChassisTypeMismatch extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectOwnChassisTypeMismatch";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran.getTranChsIsOwners()) {
            // The chassis type comes from the type id on the transaction, so a missing or
            // unmatched id yields null. The container type is null when no container is attached.
            EquipType chsEqType = getChsEquipType(tran);
            EquipType ctrEqType = getCtrEquipType(tran);
            if (chsEqType == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE_UNKNOWN_CHASSIS_TYPE, null,
                        new Object[]{tran.getTranChsTypeId()});
                return;
            }
            //Make sure the customer's own chassis can accommodate all pickup containers of the visit,
            // including the current one for which we are validating.
            boolean isAvailable = isSpaceAvailableInChassis(tran);
            if (!isAvailable) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE_NO_SPACE_ON_CHS_FOR_CTR, null,
                        new Object[]{tran.getTranCtrNbr() != null ? tran.getTranCtrNbr() : tran.getTranCtrNbrAssigned()});
            } else {
                boolean fits = doesCtrFits(chsEqType, ctrEqType);
                if (!fits) {
                    // With no container type, doesCtrFits returns false, so this message is added
                    // with a null length.
                    EquipNominalLengthEnum nomLength = ctrEqType != null ? ctrEqType.getEqtypNominalLength() : null;
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE_CHS_TYPE_CANNOT_ACCOMMODATE_CTR_NOM_LENGTH, null,
                            new Object[]{chsEqType.getEqtypId(), tran.getTranCtrNbr() != null ? tran.getTranCtrNbr() : tran.getTranCtrNbrAssigned(), nomLength});
                }
            }
        }
    }

    private boolean isSpaceAvailableInChassis(TruckTransaction inTran) {
        TruckVisitDetails tvdtls = inTran.getTranTruckVisit();
        //Deduct the TEU of every active PICKUP container from the TEU of the chassis it is placed on,
        //then check that the chassis of the current transaction still has room.
        Map<String, Integer> chsNbrs = new HashMap<String, Integer>();
        // The current chassis is keyed the same way the loop keys each pickup, taken number first,
        // so its entry can be found after the loop.
        String tranChsNbr = inTran.getTranChsNbr() != null ? inTran.getTranChsNbr() : inTran.getTranChsNbrAssigned();
        for (TruckTransaction tran : tvdtls.getActiveTransactions(TransactionClassEnum.PICKUP)) {
            String chsNbr = tran.getTranChsNbr() != null ? tran.getTranChsNbr() : tran.getTranChsNbrAssigned();
            Integer availableTeu;
            // The first pickup on a chassis starts from the chassis type's full TEU, and later
            // pickups continue from the remainder. Example: a length-40 chassis type gives 2 TEU.
            // Two 20-length containers leave 1 and then 0, which still fits. A third leaves -1, so
            // the check fails.
            if (chsNbrs.containsKey(chsNbr)) {
                availableTeu = chsNbrs.get(chsNbr);
            } else {

                EquipType chsEqTyp = getChsEquipType(tran);
                availableTeu = getTeuFromEquipType(chsEqTyp);
            }
            EquipType ctrEqType = getCtrEquipType(tran);
            // A pickup whose container or chassis type is unknown counts as 0 TEU.
            int ctrTeu = getTeuFromEquipType(ctrEqType);
            chsNbrs.put(chsNbr, availableTeu - ctrTeu);
        }
        // Only the current transaction's chassis is judged. Other chassis on the visit can go
        // negative without failing this check.
        return chsNbrs.get(tranChsNbr) >= 0;
    }

    private int getTeuFromEquipType(EquipType inEqType) {
        int teu = 0;
        if (inEqType == null) {
            return teu;
        }
        // The first three characters of the nominal-length key are dropped and the rest is parsed
        // as an integer. Integer division by 20 gives 20, 24 and 30 as 1 TEU, and 40, 45, 48 and
        // 53 as 2.
        String equipNomLength = inEqType.getEqtypNominalLength().getKey().substring(3);
        int length = Integer.parseInt(equipNomLength);
        teu = length / 20;
        return teu;
    }

    @Nullable
    private EquipType getChsEquipType(TruckTransaction inTran) {
        String chsTypeId = inTran.getTranChsTypeId();
        EquipType chsEqType = null;
        if (chsTypeId != null) {
            chsEqType = EquipType.findEquipType(chsTypeId);
        }
        return chsEqType;
    }

    @Nullable
    private EquipType getCtrEquipType(TruckTransaction inTran) {
        EquipType ctrEqType = null;
        if (inTran.getTranContainer() != null) {
            ctrEqType = inTran.getTranContainer().getEqEquipType();
        }
        return ctrEqType;
    }

    /**
     * An equal nominal length fits without consulting the flags. A container length outside the
     * listed cases leaves the result false.
     */
    private boolean doesCtrFits(EquipType inChsEqType, EquipType inCtrEqType) {
        boolean compatible = false;
        if (inCtrEqType == null) {
            return false;
        }
        if (inChsEqType.getEqtypNominalLength().equals(inCtrEqType.getEqtypNominalLength())) {
            return true;
        }
        String equipNomLength = inCtrEqType.getEqtypNominalLength().getKey().substring(3);
        int length = Integer.parseInt(equipNomLength);
        switch (length) {
            case 20:
                compatible = inChsEqType.fits20();
                break;
            case 24:
                compatible = inChsEqType.fits24();
                break;
            case 30:
                compatible = inChsEqType.fits30();
                break;
            case 40:
                compatible = inChsEqType.fits40();
                break;
            case 45:
                compatible = inChsEqType.fits45();
                break;
            case 48:
                compatible = inChsEqType.fits48();
                break;
            case 53:
                compatible = inChsEqType.fits53();
                break;
        }
        return compatible;
    }
}
