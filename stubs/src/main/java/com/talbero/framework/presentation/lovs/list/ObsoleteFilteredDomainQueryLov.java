// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.ObsoleteFilteredDomainQueryLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

/** A domain query list whose key carries a filter (e.g. active entities only); the filter is kept with the list. */
public class ObsoleteFilteredDomainQueryLov extends com.talbero.framework.presentation.lovs.list.DomainQueryLov {

    public ObsoleteFilteredDomainQueryLov(com.talbero.framework.portal.query.DomainQuery a0, com.talbero.framework.presentation.lovs.Style a1, java.lang.Object a2) {
        super(a0, a1);
        _filter = a2;
    }

    public java.lang.Object getFilter() { return _filter; }

    private final java.lang.Object _filter;
}
