package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the LoadingFrame close button to its handler, which raises the cancel flag.
 */
class LoadingCloseActionListener implements ActionListener {
    
    final LoadingFrame owner;
    
    LoadingCloseActionListener(LoadingFrame o) {
        owner = o;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // The owner frame is passed explicitly because the handler it calls is static.
        LoadingFrame.onCloseAction(owner, evt);
    }
    
}
