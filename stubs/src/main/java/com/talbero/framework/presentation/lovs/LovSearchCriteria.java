// Stand-in for the host platform's com.talbero.framework.presentation.lovs.LovSearchCriteria: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

public class LovSearchCriteria {
}
