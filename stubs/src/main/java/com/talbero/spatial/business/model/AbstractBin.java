// Stand-in for the host platform's com.talbero.spatial.business.model.AbstractBin: a plain shell holding only the members the module calls.
package com.talbero.spatial.business.model;

public class AbstractBin {

    public com.talbero.spatial.business.model.AbstractBin findAncestorBinAtLevel(long a0) { return null; }

    public java.lang.Long getAbnGkey() { return null; }

    public java.lang.String getAbnName() { return null; }

    public static boolean isBinInstanceOf(com.talbero.spatial.business.model.AbstractBin a0, java.lang.Class<com.talbero.spatial.business.model.block.AbstractSection> a1) { return false; }
}
