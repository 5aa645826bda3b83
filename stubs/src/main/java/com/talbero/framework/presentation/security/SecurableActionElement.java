// Stand-in for the host platform's com.talbero.framework.presentation.security.SecurableActionElement: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.security;

public class SecurableActionElement {
}
