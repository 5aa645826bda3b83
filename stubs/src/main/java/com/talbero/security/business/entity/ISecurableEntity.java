// Stand-in for the host platform's com.talbero.security.business.entity.ISecurableEntity: a plain shell holding only the members the module calls.
package com.talbero.security.business.entity;

public interface ISecurableEntity {

    default java.lang.Object getEntity() { return null; }
}
