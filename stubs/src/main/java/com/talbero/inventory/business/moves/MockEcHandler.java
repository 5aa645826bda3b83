// Stand-in for the host platform's com.talbero.inventory.business.moves.MockEcHandler: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public class MockEcHandler implements com.talbero.inventory.business.moves.IEcHandler {

    public static void clearBentoRequestLog() {}

    public static java.util.List<com.talbero.community.bento.BentoNode> getBentoRequestLog() { return null; }

    public java.lang.Object getTestExchangeArea() { return null; }

    public void setCreateWi(boolean a0) {}

    public void setTestEqId(java.lang.String a0) {}

    public void setTestExchangeAreaId(java.lang.String a0) {}

    public void setTestPosId(java.lang.String a0) {}

    public void setUnit(com.talbero.inventory.business.units.Unit a0) {}
}
