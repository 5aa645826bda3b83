// Stand-in for the host platform's com.talbero.argo.business.model.IYardPosition: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public interface IYardPosition {

    default java.lang.String getRow() { return null; }
}
