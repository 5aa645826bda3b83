// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.DomainQueryLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

public class DomainQueryLov extends com.talbero.framework.presentation.lovs.Lov {

    public DomainQueryLov(com.talbero.framework.portal.query.DomainQuery a0, com.talbero.framework.presentation.lovs.Style a1) {
        }

    public DomainQueryLov(com.talbero.framework.portal.query.DomainQuery a0, java.lang.Object a1) {
        }

    public java.util.Collection getCollection(com.talbero.framework.presentation.context.RequestContext a0, com.talbero.framework.presentation.lovs.LovSearchCriteria a1) { return null; }

    public java.lang.Object getStyle() { return null; }

    public void setKeyFieldId(com.talbero.framework.metafields.MetafieldId a0) {}
}
