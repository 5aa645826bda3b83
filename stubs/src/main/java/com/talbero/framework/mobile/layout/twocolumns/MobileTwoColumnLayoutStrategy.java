// Stand-in for the host platform's com.talbero.framework.mobile.layout.twocolumns.MobileTwoColumnLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.layout.twocolumns;

public class MobileTwoColumnLayoutStrategy {
}
