// Stand-in for the host platform's com.talbero.argo.TranRequiredStagesDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranRequiredStagesDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranRequiredStages extends com.talbero.argo.XmlBeanElement {

        public void setStageDescription(java.lang.String a0) { setAttr("stageDescription", a0); }

        public void setStageId(java.lang.String a0) { setAttr("stageId", a0); }

        public void setStageSequence(int a0) { setAttr("stageSequence", a0); }

        public void setStageStartTime(java.lang.Object a0) { setAttr("stageStartTime", a0); }

        public void setStageType(java.lang.String a0) { setAttr("stageType", a0); }
    }
}
