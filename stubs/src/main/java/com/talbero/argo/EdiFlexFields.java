// Stand-in for the host platform's com.talbero.argo.EdiFlexFields: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiFlexFields {

    public java.lang.Object getUfvFlexDate01() { return null; }

    public java.lang.Object getUfvFlexDate02() { return null; }

    public java.lang.Object getUfvFlexString01() { return null; }

    public java.lang.Object getUfvFlexString02() { return null; }

    public java.lang.Object getUfvFlexString03() { return null; }

    public java.lang.Object getUfvFlexString04() { return null; }

    public java.lang.Object getUfvFlexString05() { return null; }

    public java.lang.Object getUfvFlexString06() { return null; }

    public java.lang.Object getUfvFlexString07() { return null; }

    public java.lang.Object getUfvFlexString08() { return null; }

    public java.lang.Object getUfvFlexString09() { return null; }

    public java.lang.Object getUfvFlexString10() { return null; }

    public java.lang.Object getUnitFlexString01() { return null; }

    public java.lang.Object getUnitFlexString02() { return null; }

    public java.lang.Object getUnitFlexString03() { return null; }

    public java.lang.Object getUnitFlexString04() { return null; }

    public java.lang.Object getUnitFlexString05() { return null; }

    public java.lang.Object getUnitFlexString06() { return null; }

    public java.lang.Object getUnitFlexString07() { return null; }

    public java.lang.Object getUnitFlexString08() { return null; }

    public java.lang.Object getUnitFlexString09() { return null; }

    public java.lang.Object getUnitFlexString10() { return null; }

    public java.lang.Object getUnitFlexString11() { return null; }

    public java.lang.Object getUnitFlexString12() { return null; }

    public java.lang.Object getUnitFlexString13() { return null; }

    public java.lang.Object getUnitFlexString14() { return null; }

    public java.lang.Object getUnitFlexString15() { return null; }
}
