// Stand-in for the host platform's com.talbero.external.argo.EXpsMsgInterceptor: a plain shell holding only the members the module calls.
package com.talbero.external.argo;

public class EXpsMsgInterceptor {

    public void postProcessXpsRequest(com.talbero.community.bento.BentoNode a0) {}

    public void preProcessXpsResponse(com.talbero.community.bento.BentoNode a0) {}
}
