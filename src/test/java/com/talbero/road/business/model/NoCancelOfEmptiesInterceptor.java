/*
 * Vetoes a truck transaction cancel before it runs: preExecute throws a BizViolation when the
 * transaction's sub-type is RM, so the cancel never goes ahead for that transaction.
 */
package com.talbero.road.business.model;

import com.talbero.external.road.AbstractTruckTransactionActionInterceptor;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.road.business.atoms.TranSubTypeEnum;

/**
 * A terminal's truck transaction cancel interceptor (named TruckTransactionCancelInterceptor): a receive-empty
 * transaction may not be cancelled at the gate.
 */
public class NoCancelOfEmptiesInterceptor extends AbstractTruckTransactionActionInterceptor {

    @Override
    public void preExecute(TruckTransaction inTran) throws BizViolation {
        // Comparing from the constant's side means a null sub-type fails the test and lets the
        // cancel go on.
        if (TranSubTypeEnum.RM.equals(inTran.getTranSubType())) {
            // The container number is the message parameter, so the report reads
            // TERMINAL_EMPTY_MAY_NOT_BE_CANCELLED [TCLU1000001] in the cancel test.
            throw BizViolation.create(PropertyKeyFactory.valueOf("TERMINAL_EMPTY_MAY_NOT_BE_CANCELLED"), null, inTran.getTranCtrNbr());
        }
    }
}
