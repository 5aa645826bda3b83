// Stand-in for the host platform's com.talbero.inventory.business.imdg.ImdgClass: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class ImdgClass {

    public java.lang.Object getDescriptionPropertyKey() { return null; }

    public static com.talbero.inventory.business.imdg.ImdgClass getEnum(java.lang.String a0) { return null; }

    public java.lang.Object getKey() { return null; }
}
