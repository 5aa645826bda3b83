// Stand-in for the host platform's com.talbero.argo.presentation.ItineraryLovKey: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation;

public class ItineraryLovKey {

    public ItineraryLovKey(java.io.Serializable a0, java.lang.String a1) {
        }
}
