// Stand-in for the host platform's com.talbero.argo.util.BatchResult: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class BatchResult {

    public static com.talbero.argo.util.BatchResult EMPTY;

    public void addResult(com.talbero.argo.util.BatchResult a0) {}

    public java.lang.Long getBatchId() { return null; }

    public int getExtractCount() { return 0; }

    public void setBatchId(java.lang.Long a0) {}

    public void setExtractCount(int a0) {}
}
