// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

/** A key whose list is the result of a domain query. */
public interface IDomainQueryLovKey extends com.talbero.framework.presentation.lovs.key.LovKey {

    com.talbero.framework.portal.query.DomainQuery getDomainQuery();

    com.talbero.framework.presentation.lovs.Style getStyle();

    void setStyle(com.talbero.framework.presentation.lovs.Style inStyle);
}
