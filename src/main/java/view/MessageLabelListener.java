/*
 * Forwards clicks on the warning window's message label to WarningFrame.onInfoLabelClick, together
 * with the frame passed at construction.
 */
package view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MessageLabelListener extends MouseAdapter{
    
    final WarningFrame owner;
    
    MessageLabelListener(WarningFrame o) {
        super();
        owner = o;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {
        WarningFrame.onInfoLabelClick(owner, evt);
    }
    
}
