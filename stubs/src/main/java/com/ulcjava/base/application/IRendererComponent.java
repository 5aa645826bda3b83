// Stand-in for the ULC toolkit's com.ulcjava.base.application.IRendererComponent: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public interface IRendererComponent {
}
