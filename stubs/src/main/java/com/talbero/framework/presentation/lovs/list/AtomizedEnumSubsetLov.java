// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.AtomizedEnumSubsetLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

/** A list of some constants of an atomized enum: value the key, label the translated description. */
public class AtomizedEnumSubsetLov extends com.talbero.framework.presentation.lovs.list.BasicLov {

    public AtomizedEnumSubsetLov(com.talbero.framework.presentation.lovs.Style a0, com.talbero.framework.util.AtomizedEnum[] a1) {
        setStyle(a0);
        if (a1 != null) {
            for (com.talbero.framework.util.AtomizedEnum atom : a1) {
                addLovEntry(new com.talbero.framework.presentation.lovs.value.LocalizedLovValue(
                        com.talbero.framework.presentation.FrameworkPresentationUtils.getTranslation(atom.getDescriptionPropertyKey()), atom.getKey()));
            }
        }
    }
}
