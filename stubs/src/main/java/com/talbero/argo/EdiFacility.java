// Stand-in for the host platform's com.talbero.argo.EdiFacility: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiFacility {
}
