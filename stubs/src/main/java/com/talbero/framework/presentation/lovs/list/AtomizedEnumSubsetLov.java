// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.AtomizedEnumSubsetLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

public class AtomizedEnumSubsetLov extends com.talbero.framework.presentation.lovs.Lov {

    public AtomizedEnumSubsetLov(java.lang.Object a0, com.talbero.framework.util.AtomizedEnum[] a1) {
        }
}
