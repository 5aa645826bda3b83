// Stand-in for the host platform's com.talbero.argo.business.api.IArgoYardUtils: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface IArgoYardUtils {

    default java.lang.String getTrafficDirection(com.talbero.spatial.business.model.AbstractBin a0) { return null; }
}
