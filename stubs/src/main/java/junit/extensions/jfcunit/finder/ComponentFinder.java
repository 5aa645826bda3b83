// Stand-in for the jfcUnit test library's junit.extensions.jfcunit.finder.ComponentFinder (outside code that no registry serves): a plain shell holding only the members the module calls.
package junit.extensions.jfcunit.finder;

/**
 * The constructor ignores its class; jfcUnit's finder uses it to match components of that type.
 */
public class ComponentFinder {

    public ComponentFinder(java.lang.Class<javax.swing.JTabbedPane> a0) {
        }
}
