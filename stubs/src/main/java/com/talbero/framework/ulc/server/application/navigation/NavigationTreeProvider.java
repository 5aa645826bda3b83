// Stand-in for the host platform's navigation tree of a session: an in-memory tree of DynamicNavigation nodes.
package com.talbero.framework.ulc.server.application.navigation;

public class NavigationTreeProvider implements com.talbero.framework.ulc.server.application.navigation.IMutableNavigationTreeProvider {

    public NavigationTreeProvider(com.talbero.framework.ulc.server.application.navigation.DynamicNavigation inRoot) {
        _root = inRoot;
    }

    public void addNavigation(IDynamicNavigationTemplate inTemplate, NavigationId inParentId, AnchorEnum inAnchor, NavigationId inSiblingId) {
        addNavigation(inTemplate, inParentId, inAnchor, inSiblingId, true);
    }

    /** Adds a node made from the template under the parent, before or after the sibling (at the end without one). */
    public void addNavigation(IDynamicNavigationTemplate inTemplate, NavigationId inParentId, AnchorEnum inAnchor, NavigationId inSiblingId,
                              boolean inCheckSecurity) {
        INavigation parent = _root == null ? null : _root.find(inParentId);
        if (!(parent instanceof DynamicNavigation)) {
            return;
        }
        int index = -1;
        java.util.List<INavigation> siblings = parent.getChildren();
        for (int i = 0; i < siblings.size(); i++) {
            if (siblings.get(i).getId() != null && siblings.get(i).getId().equals(inSiblingId)) {
                index = AnchorEnum.BEFORE.equals(inAnchor) ? i : i + 1;
                break;
            }
        }
        ((DynamicNavigation) parent).addChild(new DynamicNavigation(inTemplate), index);
    }

    public INavigation getRoot() { return _root; }

    public void removeNavigation(NavigationId inId, INavigation inParent) {
        if (inParent != null) {
            java.util.Iterator<INavigation> it = inParent.getChildren().iterator();
            while (it.hasNext()) {
                INavigation child = it.next();
                if (child.getId() != null && child.getId().equals(inId)) {
                    it.remove();
                }
            }
        }
    }

    private final DynamicNavigation _root;
}
