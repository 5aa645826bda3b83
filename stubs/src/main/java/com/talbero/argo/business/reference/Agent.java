// Stand-in for the host platform's com.talbero.argo.business.reference.Agent: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Agent {

    public java.lang.String getBzuId() { return null; }
}
