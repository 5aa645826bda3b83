// Stand-in for the host platform's com.talbero.argo.TvdtlsRequiredStagesDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TvdtlsRequiredStagesDocument {

    public static class TvdtlsRequiredStages {

        public void setStageDescription(java.lang.String a0) {}

        public void setStageId(java.lang.String a0) {}

        public void setStageOrder(int a0) {}
    }
}
