// Stand-in for the host platform's com.talbero.argo.business.reference.Agent: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Agent extends com.talbero.argo.business.reference.ScopedBizUnit {

    public static com.talbero.argo.business.reference.Agent findAgentByName(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Agent findOrCreateAgent(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Agent findOrCreateAgent(java.lang.String a0, java.lang.String a1) { return null; }


}
