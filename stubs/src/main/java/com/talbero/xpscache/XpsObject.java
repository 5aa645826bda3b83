// Stand-in for the host platform's com.talbero.xpscache.XpsObject: a plain shell holding only the members the module calls.
package com.talbero.xpscache;

public class XpsObject {

    public void writeExternalClientStream(com.talbero.community.message.Message a0) throws java.io.IOException {}
}
