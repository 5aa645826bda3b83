/*
 * Atomized enum for transaction subtypes that is also an ITransactionType. It adds no behaviour
 * and passes all six key and display values straight to AtomizedEnum.
 */
package com.talbero.road.business.model;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.road.business.api.ITransactionType;

import org.apache.log4j.Logger;

public class AbstractTranSubTypeEnum extends AtomizedEnum implements ITransactionType {

    public AbstractTranSubTypeEnum(String inAbbrevation, String inDescriptivePropertyKey, String inCodePropertyKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inAbbrevation, inDescriptivePropertyKey, inCodePropertyKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    private static final Logger LOGGER = Logger.getLogger(AbstractTranSubTypeEnum.class);
}
