// Stand-in for the host platform's com.talbero.spatial.business.model.AbstractBin: a stored yard bin (key and name) holding only the members the module calls.
package com.talbero.spatial.business.model;

public class AbstractBin extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long abnGkey;
    private java.lang.String abnName;

    public java.io.Serializable getPrimaryKey() { return abnGkey; }

    public com.talbero.spatial.business.model.AbstractBin findAncestorBinAtLevel(long a0) { return null; }

    public java.lang.Long getAbnGkey() { return abnGkey; }

    public void setAbnGkey(java.lang.Long a0) { abnGkey = a0; }

    public java.lang.String getAbnName() { return abnName; }

    public void setAbnName(java.lang.String a0) { abnName = a0; }

    public static boolean isBinInstanceOf(com.talbero.spatial.business.model.AbstractBin a0, java.lang.Class<com.talbero.spatial.business.model.block.AbstractSection> a1) { return false; }
}
