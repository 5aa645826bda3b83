/*
 * Base for atomized enum values that also act as transaction types; it passes its six display and
 * lookup arguments straight to AtomizedEnum, and its static helper maps an internal sub type to
 * its general transaction type.
 */
package com.talbero.road.business.appointment.api;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.road.business.api.ITransactionType;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;

public class AbstractGeneralTransactionTypeEnum extends AtomizedEnum implements ITransactionType {
    public AbstractGeneralTransactionTypeEnum(String inAbbrevation, String inDescriptivePropertyKey, String inCodePropertyKey,
                                              String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inAbbrevation, inDescriptivePropertyKey, inCodePropertyKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Delegates wholly to TransactionTypeUtil, so how a null or unmapped sub type is handled is
     * decided there, not here.
     */
    public static GeneralTransactionTypeEnum mapInternalTransTypeToGeneralTransactionType(TranSubTypeEnum inInternalTranType) {
        return TransactionTypeUtil.getGeneralTranTypeEnum(inInternalTranType);
    }
}
