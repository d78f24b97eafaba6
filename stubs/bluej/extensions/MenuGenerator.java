/* Stand-in for BlueJ's extension API (no registry serves BlueJ); not part of the extension jar. */
package bluej.extensions;

import javax.swing.JMenuItem;

/** Asked for its Tools menu item each time the host shows the Tools menu. */
public abstract class MenuGenerator {
    public JMenuItem getToolsMenuItem(BPackage bp) {
        return null;
    }

    public void notifyPostToolsMenu(BPackage bp, JMenuItem jmi) {
    }
}
