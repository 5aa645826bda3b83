// Stand-in for the host platform's com.talbero.inventory.business.imdg.HazardItem: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class HazardItem {

    public java.util.List<com.talbero.inventory.business.imdg.Placard> getAllPlacards() { return null; }

    public java.lang.Long getHzrdiGkey() { return null; }

    public com.talbero.inventory.business.imdg.ImdgClass getHzrdiImdgClass() { return null; }

    public java.lang.Object getHzrdiLtdQty() { return null; }

    public java.lang.Object getHzrdiMarinePollutants() { return null; }

    public boolean getHzrdiSecondaryIMO1() { return false; }

    public boolean getHzrdiSecondaryIMO2() { return false; }

    public java.lang.Object getHzrdiSeq() { return null; }

    public java.lang.Object getHzrdiUNnum() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject() { return null; }
}
