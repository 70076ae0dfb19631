package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the BatchWindow clean button to its handler, which starts the run on the listed files.
 */
class BatchCleanActionListener implements ActionListener {
    
    final BatchWindow owner;
    
    BatchCleanActionListener(BatchWindow o) {
        owner = o;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // Goes through the static entry point because cleanFiles is private to BatchWindow.
        BatchWindow.onCleanAction(owner, evt);
    }
    
}
