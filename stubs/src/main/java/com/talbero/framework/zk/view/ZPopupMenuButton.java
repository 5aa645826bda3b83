// Stand-in for the host platform's com.talbero.framework.zk.view.ZPopupMenuButton: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

import com.talbero.framework.presentation.command.IBaseCommand;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

/**
 * A button with a menu of commands: each command has a menu item that runs it. In single command mode a click runs
 * the only command at once.
 */
public class ZPopupMenuButton extends org.zkoss.zul.Button {

    public ZPopupMenuButton() {
        addEventListener(Events.ON_CLICK, new EventListener<Event>() {
            public void onEvent(Event inEvent) {
                if (_singleCommandMode && _commandMap.size() == 1) {
                    _commandMap.keySet().iterator().next().execute();
                }
            }
        });
    }

    public void setCommands(List<IBaseCommand> a0) {
        for (final IBaseCommand command : a0) {
            Object label = command.getAttribute("label");
            Menuitem item = new Menuitem(label == null ? command.getUserAction() : label.toString());
            item.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
                public void onEvent(Event inEvent) {
                    command.execute();
                }
            });
            _popup.appendChild(item);
            _commandMap.put(command, item);
        }
    }

    public void removeCommands() {
        _commandMap.clear();
        _popup.getChildren().clear();
    }

    /** @return each command and the menu item that runs it */
    public Map<IBaseCommand, Component> getCommandMap() { return _commandMap; }

    public Menupopup getCommandPopup() { return _popup; }

    public boolean isSingleCommandMode() { return _singleCommandMode; }

    public void setSingleCommandMode(boolean a0) { _singleCommandMode = a0; }

    private final Map<IBaseCommand, Component> _commandMap = new LinkedHashMap<IBaseCommand, Component>();
    private final Menupopup _popup = new Menupopup();
    private boolean _singleCommandMode;
}
