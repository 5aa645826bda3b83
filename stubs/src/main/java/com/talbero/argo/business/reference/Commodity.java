// Stand-in for the host platform's com.talbero.argo.business.reference.Commodity: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Commodity {

    public java.lang.Object getCmdyGkey() { return null; }

    public java.lang.String getCmdyId() { return null; }

    public java.lang.Object getCmdyTempMax() { return null; }

    public java.lang.Object getCmdyTempMin() { return null; }

    public java.lang.Object getLifeCycleState() { return null; }
}
