// Stand-in for the host platform's com.talbero.services.business.rules.AutoUpdateRule: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class AutoUpdateRule {

    public static java.lang.Object findAutoUpdateRule(java.lang.String a0) { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
