/*
 * Lov key that carries a line operator gkey and a transaction subtype, which a lov factory can
 * read to filter dependent equipment orders. The key string is fixed, so every instance reports
 * the same key, and only the two fields tell instances apart.
 */
package com.talbero.road.presentation.appointment;

import com.talbero.framework.presentation.lovs.key.AbstractLovKey;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;

public class DependentEqOrderLovKey extends AbstractLovKey {
    
    /**
     * Both values are stored as given, and either may be null.
     */
    public DependentEqOrderLovKey( Serializable inLineOperatorGkey, TranSubTypeEnum inTranSubType ) {
        _lineOperatorGkey = inLineOperatorGkey;
        _tranSubType =  inTranSubType;
    }
    
    @Override
    public String getKey() {
        return _loveKey;
    }
    
    public Serializable getLineOperatorGkey() {
        return _lineOperatorGkey;
    }
    
    public TranSubTypeEnum getTranSubType() {
        return _tranSubType;
    }

    /**
     * The same key string is used for every instance, whatever its operator and subtype.
     */
    private String _loveKey = "appointmentsLov.gateApptDependentEqOrders";
    private Serializable _lineOperatorGkey;
    private TranSubTypeEnum _tranSubType;
}
