// Stand-in for the host platform's com.talbero.argo.webservice.external.ServiceSoap: the port of the external (GOS) web service at one address, sending basicInvoke as a plain SOAP 1.1 request over HTTP; holding only the members the module calls.
package com.talbero.argo.webservice.external;

/**
 * basicInvoke posts a SOAP envelope whose body is &lt;basicInvoke&gt; with &lt;scopeCoordinateIds&gt; and
 * &lt;xmlDoc&gt; to the port's address (with the stub's user and password as HTTP basic authentication and its
 * timeout), and answers the text of the reply body's element (its &lt;basicInvokeResult&gt;). A failed connection
 * or a timeout is a RemoteException whose detail is the I/O exception, as the SOAP client gives it.
 */
public class ServiceSoap extends org.apache.axis.client.Stub {

    private final java.net.URL _address;

    public ServiceSoap(java.net.URL inAddress) {
        _address = inAddress;
    }

    public java.lang.String basicInvoke(java.lang.String a0, java.lang.String a1) throws java.rmi.RemoteException {
        org.jdom.Element invoke = new org.jdom.Element("basicInvoke");
        invoke.addContent(new org.jdom.Element("scopeCoordinateIds").setText(a0));
        invoke.addContent(new org.jdom.Element("xmlDoc").setText(a1));
        org.jdom.Namespace soap = org.jdom.Namespace.getNamespace("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        org.jdom.Element envelope = new org.jdom.Element("Envelope", soap).addContent(new org.jdom.Element("Body", soap).addContent(invoke));
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) _address.openConnection();
            connection.setConnectTimeout(getTimeout());
            connection.setReadTimeout(getTimeout());
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            connection.setRequestProperty("SOAPAction", "\"basicInvoke\"");
            if (getUsername() != null) {
                String user = getUsername() + ":" + (getPassword() == null ? "" : getPassword());
                connection.setRequestProperty("Authorization", "Basic "
                        + java.util.Base64.getEncoder().encodeToString(user.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            }
            java.io.OutputStream out = connection.getOutputStream();
            new org.jdom.output.XMLOutputter().output(new org.jdom.Document(envelope), out);
            out.close();
            if (connection.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) {
                throw new java.rmi.RemoteException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            org.jdom.Element reply = new org.jdom.input.SAXBuilder().build(connection.getInputStream()).getRootElement();
            org.jdom.Element body = reply.getChild("Body", reply.getNamespace());
            java.util.List<?> children = body == null ? java.util.Collections.emptyList() : body.getChildren();
            if (children.isEmpty()) {
                throw new java.rmi.RemoteException("no reply in the SOAP body from " + _address);
            }
            org.jdom.Element answer = (org.jdom.Element) children.get(0);
            return answer.getChildren().isEmpty() ? answer.getText() : ((org.jdom.Element) answer.getChildren().get(0)).getText();
        } catch (java.io.IOException e) {
            throw new java.rmi.RemoteException(e.getMessage(), e);
        } catch (org.jdom.JDOMException e) {
            throw new java.rmi.RemoteException("the reply from " + _address + " is no SOAP envelope", e);
        }
    }
}
