// Stand-in for the host platform's com.talbero.argo.EdiAgent: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiAgent {

    public java.lang.String getAgentCode() { return null; }
}
