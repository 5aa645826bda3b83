// Stand-in for the host platform's com.talbero.argo.business.api.Guardian: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface Guardian {
}
