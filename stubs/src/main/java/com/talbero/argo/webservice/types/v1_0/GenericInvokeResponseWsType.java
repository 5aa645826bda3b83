// Stand-in for the host platform's com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.types.v1_0;

public class GenericInvokeResponseWsType {

    public com.talbero.argo.webservice.types.v1_0.ResponseType getCommonResponse() { return null; }
}
