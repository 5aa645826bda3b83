// Stand-in for the host platform's com.ulcjava.base.application.IRendererComponent: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public interface IRendererComponent {
}
