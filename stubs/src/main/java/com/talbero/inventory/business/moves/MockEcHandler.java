// Stand-in for the host platform's com.talbero.inventory.business.moves.MockEcHandler: the equipment control handler of the gate's test mode, answering XPS requests with the test values the gate gave it instead of asking XPS; holding only the members the module calls.
package com.talbero.inventory.business.moves;

/**
 * Each request is kept (getBentoRequestLog). An assign-position request is answered as XPS answers it: result 0,
 * the test position as the position planned (eqPosId) and the test exchange area (exchangeAreaId) when one was given.
 * Other requests are not answered (null).
 */
public class MockEcHandler implements com.talbero.inventory.business.moves.IEcHandler {

    private static final java.util.List<com.talbero.community.bento.BentoNode> REQUESTS = new java.util.ArrayList<com.talbero.community.bento.BentoNode>();

    private java.lang.String _testPosId;
    private java.lang.String _testEqId;
    private java.lang.String _testExchangeAreaId;
    private com.talbero.inventory.business.units.Unit _unit;
    private boolean _createWi;

    public static void clearBentoRequestLog() {
        synchronized (REQUESTS) {
            REQUESTS.clear();
        }
    }

    public static java.util.List<com.talbero.community.bento.BentoNode> getBentoRequestLog() {
        synchronized (REQUESTS) {
            return new java.util.ArrayList<com.talbero.community.bento.BentoNode>(REQUESTS);
        }
    }

    private static void keep(com.talbero.community.message.Message inRequest) {
        try {
            inRequest.getData().prepareToRead();
            com.talbero.community.bento.BentoNode node = new com.talbero.community.bento.BentoNode(inRequest);
            synchronized (REQUESTS) {
                REQUESTS.add(node);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public com.talbero.community.message.Message adviseUnit(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) {
        keep(a0);
        return null;
    }

    @Override
    public com.talbero.community.message.Message assignPosition(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) {
        keep(a0);
        com.talbero.community.bento.BentoNode reply = new com.talbero.community.bento.BentoNode("assignPositionResponse");
        reply.addInteger("result", 0);
        reply.addString("eqPosId", _testPosId);
        if (_testExchangeAreaId != null && !_testExchangeAreaId.isEmpty()) {
            reply.addString("exchangeAreaId", _testExchangeAreaId);
        }
        com.talbero.community.message.Message message = new com.talbero.community.message.Message(a0.getMessageID());
        try {
            reply.writeToStream(message);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return message;
    }

    public java.lang.Object getTestExchangeArea() { return _testExchangeAreaId; }

    public void setCreateWi(boolean a0) { _createWi = a0; }

    public void setTestEqId(java.lang.String a0) { _testEqId = a0; }

    public void setTestExchangeAreaId(java.lang.String a0) { _testExchangeAreaId = a0; }

    public void setTestPosId(java.lang.String a0) { _testPosId = a0; }

    public void setUnit(com.talbero.inventory.business.units.Unit a0) { _unit = a0; }
}
