// Stand-in for the host platform's com.talbero.argo.business.xps.TpcClient: a plain shell holding only the members the module calls.
package com.talbero.argo.business.xps;

public class TpcClient {

    public TpcClient(java.net.InetAddress a0, int a1) {
        }

    public com.talbero.community.message.Message sendMessageAndSwallowErrors(com.talbero.community.message.Message a0, boolean a1) { return null; }
}
