// Stand-in for the host platform's com.talbero.spatial.business.model.block.AbstractSection: a plain shell holding only the members the module calls.
package com.talbero.spatial.business.model.block;

public class AbstractSection {

    public java.lang.String getRowName(com.talbero.spatial.business.atoms.BinNameTypeEnum a0) { return null; }
}
