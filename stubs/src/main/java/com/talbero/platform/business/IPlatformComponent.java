// Stand-in for the host platform's com.talbero.platform.business.IPlatformComponent: a plain shell holding only the members the module calls.
package com.talbero.platform.business;

public interface IPlatformComponent {
}
