// Stand-in for the host platform's com.talbero.argo.business.security.BizFieldList: a plain shell holding only the members the module calls.
package com.talbero.argo.business.security;

public class BizFieldList {

    public void add(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.atoms.BizRoleEnum a1) {}
}
