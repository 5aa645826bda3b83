// Stand-in for the host platform's com.talbero.inventory.business.imdg.ImdgClass: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class ImdgClass {

    public static com.talbero.inventory.business.imdg.ImdgClass IMDG_1;

    public static com.talbero.inventory.business.imdg.ImdgClass IMDG_11;

    public static com.talbero.inventory.business.imdg.ImdgClass IMDG_12;

    public static com.talbero.inventory.business.imdg.ImdgClass IMDG_13;

    public static java.lang.Object IMDG_14;

    public static java.lang.Object IMDG_15;

    public static java.lang.Object IMDG_2;

    public static com.talbero.inventory.business.imdg.ImdgClass IMDG_22;

    public static java.lang.Object IMDG_3;

    public static com.talbero.inventory.business.imdg.ImdgClass IMDG_31;

    public static java.lang.Object IMDG_32;

    public static java.lang.Object IMDG_41;

    public static java.lang.Object IMDG_42;

    public static com.talbero.inventory.business.imdg.ImdgClass IMDG_51;

    public static java.lang.Object IMDG_52;

    public static com.talbero.inventory.business.imdg.ImdgClass IMDG_61;

    public static com.talbero.inventory.business.imdg.ImdgClass IMDG_62;

    public static java.lang.Object IMDG_8;

    public static java.lang.Object IMDG_X;

    public java.lang.Object getDescriptionPropertyKey() { return null; }

    public static com.talbero.inventory.business.imdg.ImdgClass getEnum(java.lang.String a0) { return null; }

    public java.lang.String getKey() { return null; }
}
