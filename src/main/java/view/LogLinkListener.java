/*
 * Passes clicks on the log link label to WarningFrame.onLogLinkClick, which may open the log file
 * and exit.
 */
package view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LogLinkListener extends MouseAdapter {
    
    final WarningFrame owner;
    
    LogLinkListener(WarningFrame o) {
        super();
        owner = o;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {
        WarningFrame.onLogLinkClick(owner, evt);
    }
    
}
