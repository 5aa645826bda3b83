// Stand-in for the host platform's com.talbero.argo.TranCargoLotDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranCargoLotDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranCargoLot extends com.talbero.argo.XmlBeanElement {

        public void setLotColor(java.lang.String a0) { setAttr("lotColor", a0); }

        public void setLotId(java.lang.String a0) { setAttr("lotId", a0); }

        public void setLotModel(java.lang.String a0) { setAttr("lotModel", a0); }

        public void setLotQuantity(java.lang.Double a0) { setAttr("lotQuantity", a0); }
    }
}
