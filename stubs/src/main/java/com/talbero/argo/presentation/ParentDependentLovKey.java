// Stand-in for the host platform's com.talbero.argo.presentation.ParentDependentLovKey: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation;

public class ParentDependentLovKey {

    public ParentDependentLovKey(java.lang.String a0, java.io.Serializable a1) {
        }
}
