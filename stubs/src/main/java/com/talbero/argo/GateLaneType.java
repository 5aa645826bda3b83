// Stand-in for the host platform's com.talbero.argo.GateLaneType: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class GateLaneType extends com.talbero.argo.XmlBeanElement {

    public void setLaneId(java.lang.String a0) { setAttr("laneId", a0); }
}
