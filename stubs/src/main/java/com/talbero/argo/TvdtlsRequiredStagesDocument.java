// Stand-in for the host platform's com.talbero.argo.TvdtlsRequiredStagesDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TvdtlsRequiredStagesDocument extends com.talbero.argo.XmlBeanElement {

    public static class TvdtlsRequiredStages extends com.talbero.argo.XmlBeanElement {

        public void setStageDescription(java.lang.String a0) { setAttr("stageDescription", a0); }

        public void setStageId(java.lang.String a0) { setAttr("stageId", a0); }

        public void setStageOrder(int a0) { setAttr("stageOrder", a0); }
    }
}
