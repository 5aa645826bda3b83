// Stand-in for the host platform's com.talbero.argo.EdiCommodity: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiCommodity {

    public java.lang.Object getCommodityTemperature() { return null; }

    public java.lang.String getConsignee() { return null; }

    public java.lang.String getDestination() { return null; }

    public java.lang.String getOrigin() { return null; }

    public java.lang.String getShipper() { return null; }
}
