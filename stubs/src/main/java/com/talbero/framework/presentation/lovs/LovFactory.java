// Stand-in for the host platform's com.talbero.framework.presentation.lovs.LovFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

public interface LovFactory {

    com.talbero.framework.presentation.lovs.Lov fetchLov(com.talbero.framework.presentation.lovs.key.LovKey a0, com.talbero.framework.presentation.context.RequestContext a1);
}
