// Stand-in for the host platform's com.talbero.argo.zk.DefaultArgoConfigurableTreeAwareForm: a plain shell holding only the members the module calls.
package com.talbero.argo.zk;

public class DefaultArgoConfigurableTreeAwareForm {

    public void doPostCompose() {}
}
