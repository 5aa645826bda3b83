// Stand-in for the host platform's com.talbero.argo.GateLaneType: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class GateLaneType {

    public void setLaneId(java.lang.String a0) {}
}
