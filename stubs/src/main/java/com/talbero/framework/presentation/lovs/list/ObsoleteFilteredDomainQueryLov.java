// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.ObsoleteFilteredDomainQueryLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

public class ObsoleteFilteredDomainQueryLov extends com.talbero.framework.presentation.lovs.Lov {

    public ObsoleteFilteredDomainQueryLov(com.talbero.framework.portal.query.DomainQuery a0, java.lang.Object a1, java.lang.Object a2) {
        }

    public void setKeyFieldId(com.talbero.framework.metafields.MetafieldId a0) {}
}
