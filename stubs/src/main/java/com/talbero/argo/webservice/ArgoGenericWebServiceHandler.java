// Stand-in for the host platform's com.talbero.argo.webservice.ArgoGenericWebServiceHandler: a handler of one root element of the generic web service.
package com.talbero.argo.webservice;

import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import org.jdom.Element;

public interface ArgoGenericWebServiceHandler {

    /**
     * Handles the request whose root is inERoot and answers with the response document(s), as text.
     */
    QueryResultType[] processUpdate(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage,
                                    UserContext inUserContext, Element inERoot, Long inWslogGkey);
}
