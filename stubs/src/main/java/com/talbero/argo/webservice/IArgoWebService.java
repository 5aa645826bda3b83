// Stand-in for the host platform's com.talbero.argo.webservice.IArgoWebService: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice;

public interface IArgoWebService {

    default java.lang.String basicInvoke(java.lang.String a0, java.lang.String a1) { return null; }

    default com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType genericInvoke(com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType a0, java.lang.String a1) { return null; }
}
