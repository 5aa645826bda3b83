// Stand-in for the host platform's com.talbero.community.bento.BentoNode: a plain shell holding only the members the module calls.
package com.talbero.community.bento;

public class BentoNode {

    private java.lang.String _name;

    public BentoNode(com.talbero.community.message.Message a0) throws java.io.IOException {
        }

    public BentoNode(java.lang.String a0) {
        _name = a0;
    }

    public void addBoolean(java.lang.String a0, java.lang.Boolean a1) {}

    public void addChildNode(com.talbero.community.bento.BentoNode a0) {}

    public void addChildNode(java.lang.Object a0) {}

    public void addInstant(java.lang.String a0, java.util.Date a1) {}

    public void addInteger(java.lang.String a0, java.lang.Integer a1) {}

    public void addLong(java.lang.String a0, java.lang.Long a1) {}

    public com.talbero.community.bento.BentoNode addNewChildNode(java.lang.String a0) { return null; }

    public void addString(java.lang.String a0, java.lang.String a1) {}

    public int getInteger(java.lang.String a0) { return 0; }

    public java.lang.String getName() { return _name; }

    public java.lang.String getString(java.lang.String a0) { return null; }

    public java.lang.String getString(java.lang.String a0, java.lang.Object a1) { return null; }

    public java.lang.String getString(java.lang.String a0, java.lang.String a1) { return null; }

    public java.lang.Object writeToBentoTextString() { return null; }

    public void writeToStream(com.talbero.community.message.Message a0) throws java.io.IOException {}
}
