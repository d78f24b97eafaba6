/*
 * Listens for a component being hidden and then makes the frame's tool separator visible exactly
 * when the panel's toolbar is visible, logging that state at debug level.
 */
package com.sshtools.common.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SshToolsApplicationFrame$1
    extends ComponentAdapter {
    private final SshToolsApplicationPanel panel;
    private final SshToolsApplicationFrame frame;

    SshToolsApplicationFrame$1(SshToolsApplicationFrame frame, SshToolsApplicationPanel panel) {
        this.frame = frame;
        this.panel = panel;
    }

    public void componentHidden(ComponentEvent event) {
        this.frame.log.debug("Tool separator is now " + this.panel.getToolBar().isVisible());
        frame.toolSeparator.setVisible( (panel.getToolBar().isVisible()));
    }
}
