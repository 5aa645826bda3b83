// Stand-in for the host platform's com.talbero.framework.web.context.WebRequestContext: a plain shell holding only the members the module calls.
package com.talbero.framework.web.context;

public class WebRequestContext {
}
