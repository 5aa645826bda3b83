// Stand-in for the host platform's com.talbero.argo.portal.snx.SnxResultBean: a plain shell holding only the members the module calls.
package com.talbero.argo.portal.snx;

public class SnxResultBean {

    public com.talbero.framework.util.message.MessageCollector getMc() { return null; }
}
