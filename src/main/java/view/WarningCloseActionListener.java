package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the WarningFrame close button to its handler, which cleans up and exits.
 */
class WarningCloseActionListener implements ActionListener {
    
    final WarningFrame owner;
    
    WarningCloseActionListener(WarningFrame o) {
        owner = o;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // The owner frame is passed explicitly because the handler it calls is static.
        WarningFrame.onCloseAction(owner, evt);
    }
    
}
