// Stand-in for the host platform's com.talbero.security.business.organization.Organization: a plain shell holding only the members the module calls.
package com.talbero.security.business.organization;

public class Organization extends com.talbero.framework.persistence.HibernatingEntity {

    public static com.talbero.security.business.organization.Organization findOrCreateOrganization(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }

    public java.lang.Long getOrgGkey() { return null; }

    public java.io.Serializable getPrimaryKey() { return getOrgGkey(); }
}
