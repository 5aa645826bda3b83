// Stand-in for the host platform's com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.types.v1_0;

public class ScopeCoordinateIdsWsType {

    public java.lang.Object getComplexId() { return null; }

    public java.lang.Object getFacilityId() { return null; }

    public java.lang.String getOperatorId() { return null; }

    public java.lang.Object getYardId() { return null; }

    public void setComplexId(java.lang.String a0) {}

    public void setFacilityId(java.lang.String a0) {}

    public void setOperatorId(java.lang.String a0) {}

    public void setYardId(java.lang.String a0) {}
}
