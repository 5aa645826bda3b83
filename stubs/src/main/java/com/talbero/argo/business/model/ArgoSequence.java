// Stand-in for the host platform's com.talbero.argo.business.model.ArgoSequence: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class ArgoSequence {
}
