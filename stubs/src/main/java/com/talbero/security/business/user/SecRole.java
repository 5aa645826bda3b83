// Stand-in for the host platform's com.talbero.security.business.user.SecRole: a plain shell holding only the members the module calls.
package com.talbero.security.business.user;

public class SecRole extends com.talbero.framework.persistence.HibernatingEntity {

    private Long roleGkey;
    private String roleSecName;

    public java.io.Serializable getRoleGkey() { return roleGkey; }

    public void setRoleGkey(Long inRoleGkey) { roleGkey = inRoleGkey; }

    public String getRoleSecName() { return roleSecName; }

    public void setRoleSecName(String inRoleSecName) { roleSecName = inRoleSecName; }

    @Override
    public java.io.Serializable getPrimaryKey() { return roleGkey; }
}
