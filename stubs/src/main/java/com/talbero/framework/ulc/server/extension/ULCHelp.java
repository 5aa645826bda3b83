// Stand-in for the host platform's com.talbero.framework.ulc.server.extension.ULCHelp: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.extension;

import java.util.HashMap;
import java.util.Map;

/** The help topics of buttons: a help button opens its topic. */
public class ULCHelp {

    private final Map<com.ulcjava.base.application.ULCAbstractButton, String> _topics = new HashMap<com.ulcjava.base.application.ULCAbstractButton, String>();

    public void enableHelpOnButton(com.ulcjava.base.application.ULCAbstractButton inButton, String inTopic) {
        if (inButton != null) {
            _topics.put(inButton, inTopic);
        }
    }

    public String getTopic(com.ulcjava.base.application.ULCAbstractButton inButton) { return _topics.get(inButton); }
}
