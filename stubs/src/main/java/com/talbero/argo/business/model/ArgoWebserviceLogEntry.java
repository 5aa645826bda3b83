// Stand-in for the host platform's com.talbero.argo.business.model.ArgoWebserviceLogEntry: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class ArgoWebserviceLogEntry {

    public static com.talbero.argo.business.model.ArgoWebserviceLogEntry create(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, boolean a4, java.lang.String a5) { return null; }

    public java.lang.Long getWslogGkey() { return null; }

    public java.lang.Object getWslogMessageId() { return null; }

    public java.lang.String getWslogRequest() { return null; }

    public java.lang.String getWslogResponse() { return null; }

    public java.lang.Object getWslogServiceId() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}

    public void setResponse(java.lang.String a0, com.talbero.framework.util.message.MessageCollector a1) {}
}
