// Stand-in for the host platform's com.talbero.argo.webservice.ArgoWebServicesFacade: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice;

public class ArgoWebServicesFacade implements com.talbero.argo.webservice.IArgoWebService {

    public ArgoWebServicesFacade(com.talbero.framework.portal.UserContext a0) {
        _userContext = a0;
    }

    /**
     * Hands the request to the handler bean of its root element ({@code <gate>} goes to gateWebservice) and answers
     * with an {@code <argo-response>}: its status (the worst message level's value, 0 when none), the collected
     * messages under {@code <messages>} and the handler's response documents.
     */
    public java.lang.String basicInvoke(java.lang.String a0, java.lang.String a1) {
        org.jdom.Element request = com.talbero.argo.util.XmlUtil.parse(a1).getRootElement();
        ArgoGenericWebServiceHandler handler = (ArgoGenericWebServiceHandler)
                com.talbero.framework.business.Roastery.getBean(request.getName() + "Webservice");
        com.talbero.framework.util.message.MessageCollector mc = com.talbero.framework.util.message.MessageCollectorFactory.createMessageCollector();
        com.talbero.argo.webservice.types.v1_0.QueryResultType[] results = handler.processUpdate(mc, null, _userContext, (org.jdom.Element) request.detach(), null);
        org.jdom.Namespace argo = com.talbero.argo.util.XmlUtil.ARGO_NAMESPACE;
        org.jdom.Element response = new org.jdom.Element("argo-response", argo);
        int status = 0;
        org.jdom.Element messages = new org.jdom.Element("messages", argo);
        for (java.lang.Object o : mc.getMessages()) {
            com.talbero.framework.util.internationalization.UserMessage message = (com.talbero.framework.util.internationalization.UserMessage) o;
            org.jdom.Element eMessage = new org.jdom.Element("message", argo);
            eMessage.setAttribute("message-id", message.getMessageKey().getKey());
            eMessage.setAttribute("message-text", new com.talbero.framework.presentation.internationalization.MessageTranslator()
                    .getMessage(message.getMessageKey(), message.getParms()));
            eMessage.setAttribute("message-severity", message.getSeverity().getName());
            messages.addContent(eMessage);
            status = java.lang.Math.max(status, message.getSeverity().getValue());
        }
        response.setAttribute("status", java.lang.String.valueOf(status));
        response.addContent(messages);
        for (com.talbero.argo.webservice.types.v1_0.QueryResultType result : results) {
            if (result.getResult() != null) {
                response.addContent((org.jdom.Element) com.talbero.argo.util.XmlUtil.parse(result.getResult()).getRootElement().detach());
            }
        }
        return com.talbero.argo.util.XmlUtil.toString(response, false);
    }

    private final com.talbero.framework.portal.UserContext _userContext;
}
