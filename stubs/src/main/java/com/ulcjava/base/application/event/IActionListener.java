// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.IActionListener: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public interface IActionListener extends java.util.EventListener {

    void actionPerformed(ActionEvent inEvent);
}
