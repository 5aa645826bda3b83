// Stand-in for the host platform's com.talbero.argo.business.ArgoPurgeBeanExecutor: a plain shell holding only the members the module calls.
package com.talbero.argo.business;

public class ArgoPurgeBeanExecutor {

    public ArgoPurgeBeanExecutor(java.lang.String a0, com.talbero.framework.portal.UserContext a1, java.lang.Object a2, java.io.Serializable a3, java.util.HashMap<java.lang.String,java.lang.Long> a4) {
        }

    public ArgoPurgeBeanExecutor(java.lang.String a0, com.talbero.framework.portal.UserContext a1, java.lang.Object a2, java.lang.Long a3, java.util.HashMap<java.lang.String,java.lang.Long> a4) {
        }

    public void call() {}
}
