// Stand-in for the host platform's com.talbero.argo.webservice.external.ServiceSoap: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.external;

public class ServiceSoap extends org.apache.axis.client.Stub {

    public java.lang.String basicInvoke(java.lang.String a0, java.lang.String a1) throws java.rmi.RemoteException { return null; }
}
