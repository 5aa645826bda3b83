// Stand-in for the host platform's com.talbero.framework.webservice.AbstractWebservice: a plain shell holding only the members the module calls.
package com.talbero.framework.webservice;

public class AbstractWebservice {

    public java.lang.Object callupService(java.lang.Object a0, java.lang.String a1, java.lang.String a2) { return null; }

    public java.lang.Object callupServiceClient(java.lang.Object a0, java.lang.Object a1) { return null; }

    public java.lang.Object cancelTruckTransaction(java.lang.Object a0, long a1) { return null; }

    public java.lang.Object cancelTruckVisit(java.lang.Object a0, long a1) { return null; }

    public java.lang.Object createTruckVisit(java.lang.Object a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, java.lang.String a4, java.lang.String a5, java.lang.String a6) { return null; }

    public java.lang.Object deliveryOrderItemLov(java.lang.Object a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, boolean a4) { return null; }

    public java.lang.Object deliveryOrderLov(java.lang.Object a0, java.lang.String a1) { return null; }

    public com.talbero.framework.portal.UserContext getUserContext() { return null; }

    public java.lang.Object readTruckVisit(java.lang.Object a0, long a1) { return null; }

    public java.lang.Object resolveBooking(java.lang.Object a0, java.lang.String a1) { return null; }

    public java.lang.Object resolveChassis(java.lang.Object a0, java.lang.String a1, java.lang.String a2) { return null; }

    public java.lang.Object resolveContainer(java.lang.Object a0, java.lang.String a1, java.lang.String a2, java.lang.Boolean a3) { return null; }

    public java.lang.Object submitStageDone(java.lang.Object a0, long a1, java.lang.String a2, java.lang.String a3) { return null; }

    public java.lang.Object submitTransaction(java.lang.Object a0, java.lang.Object a1) { return null; }

    public java.lang.Object truckingCompanyLov(java.lang.Object a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, java.lang.String a4) { return null; }
}
