/*
 * Relays mouse enter and exit on the close button to WarningFrame's static hooks, which swap the
 * button between its hover and normal icons.
 */
package view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CloseButtonHoverListener extends MouseAdapter {
    final WarningFrame owner;
    
    CloseButtonHoverListener(WarningFrame o) {
        super();
        owner = o;
    }
    
    @Override
    public final void mouseExited(MouseEvent evt) {
        WarningFrame.onCloseExit(owner, evt);
    }
    
    @Override
    public final void mouseEntered(MouseEvent evt) {
        WarningFrame.onCloseHover(owner, evt);
    }
}
