// Stand-in for the host platform's com.talbero.argo.TranRequiredStagesDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranRequiredStagesDocument {

    public static class TranRequiredStages {

        public void setStageDescription(java.lang.String a0) {}

        public void setStageId(java.lang.String a0) {}

        public void setStageSequence(int a0) {}

        public void setStageStartTime(java.lang.Object a0) {}

        public void setStageType(java.lang.String a0) {}
    }
}
