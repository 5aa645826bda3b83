// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.MessageView: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.view;

/** Shows messages under a title. */
public class MessageView {

    private final com.talbero.framework.util.internationalization.PropertyKey _title;
    private final com.ulcjava.base.application.ULCBoxPane _component = new com.ulcjava.base.application.ULCBoxPane(true);

    public MessageView(com.talbero.framework.util.internationalization.PropertyKey a0) {
        _title = a0;
    }

    public com.ulcjava.base.application.ULCBoxPane getComponent() {
        return _component;
    }
}
