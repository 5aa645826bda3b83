// Stand-in for the host platform's com.talbero.argo.business.model.ICallBack: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public interface ICallBack {

    void execute();
}
