/*
 * Base for trucker-facing sub type enums that map to and from internal TranSubTypeEnum values
 * through TransactionTypeUtil: the instance method maps trucker-facing to internal, and the static
 * method maps internal to trucker-facing.
 */
package com.talbero.road.business.appointment.api;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.road.business.api.ITransactionType;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;

public class AbstractTruckerFriendlyTranSubTypeEnum extends AtomizedEnum implements ITransactionType {
    /**
     * Fixed abbreviations exposed for callers; this class itself never reads them.
     */
    public final static String DROPOFF_FULL = "DOF";
    public final static String PICKUP_FULL = "PUF";

    public AbstractTruckerFriendlyTranSubTypeEnum(String inAbbrevation, String inDescriptivePropertyKey, String inCodePropertyKey,
                                                  String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inAbbrevation, inDescriptivePropertyKey, inCodePropertyKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public TranSubTypeEnum getInternalTranSubTypeEnum() {
        // The cast requires this object to be a TruckerFriendlyTranSubTypeEnum; any other subclass
        // fails with ClassCastException before the lookup runs.
        return TransactionTypeUtil.getTranSubTypeEnum((TruckerFriendlyTranSubTypeEnum) this);
    }

    public static TruckerFriendlyTranSubTypeEnum getTruckerFriendlyTranSubTypeEnum(TranSubTypeEnum inInternalTranType) {
        return TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inInternalTranType);
    }
}
