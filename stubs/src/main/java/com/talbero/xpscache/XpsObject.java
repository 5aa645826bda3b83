// Stand-in for the host platform's com.talbero.xpscache.XpsObject: an object sent to XPS, as a Bento node written to the message; holding only the members the module calls.
package com.talbero.xpscache;

public class XpsObject {

    private final com.talbero.community.bento.BentoNode _node;

    public XpsObject() {
        this(null);
    }

    public XpsObject(com.talbero.community.bento.BentoNode inNode) {
        _node = inNode;
    }

    public void writeExternalClientStream(com.talbero.community.message.Message a0) throws java.io.IOException {
        if (_node != null) {
            _node.writeToStream(a0);
        }
    }
}
