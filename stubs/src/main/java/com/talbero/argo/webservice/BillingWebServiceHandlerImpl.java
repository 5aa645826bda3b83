// Stand-in for the host platform's com.talbero.argo.webservice.BillingWebServiceHandlerImpl: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice;

public class BillingWebServiceHandlerImpl {

    public java.lang.Object processUpdate(com.talbero.framework.util.message.MessageCollector a0, com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage a1, com.talbero.framework.portal.UserContext a2, org.jdom.Element a3, java.lang.Object a4) { return null; }
}
