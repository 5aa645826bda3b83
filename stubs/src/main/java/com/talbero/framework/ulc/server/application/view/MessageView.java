// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.MessageView: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view;

public class MessageView {

    public MessageView(com.talbero.framework.util.internationalization.PropertyKey a0) {
        }

    public java.lang.Object getComponent() { return null; }
}
