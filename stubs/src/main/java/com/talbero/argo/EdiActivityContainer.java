// Stand-in for the host platform's com.talbero.argo.EdiActivityContainer: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiActivityContainer extends com.talbero.argo.EdiContainer {

    public java.lang.String getContainerNbr() { return null; }

    public com.talbero.argo.EdiOperator getContainerOperator() { return null; }

    public java.lang.Object getContainerOwner() { return null; }

    public java.lang.Object getContainerPreviousOperator() { return null; }

    public java.lang.Object getDamageArray() { return null; }

    public java.lang.Object getDimension() { return null; }

    public java.lang.Object getEdiAttachedEquipmentArray() { return null; }

    public java.lang.Object getTemperature() { return null; }
}
