package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the MainWindow select button to its handler, which opens the file chooser.
 */
class MainWindowActionListener implements ActionListener {
    
    final MainWindow owner;
    
    MainWindowActionListener(MainWindow o) {
        owner = o;
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // Goes through the static entry point because selectFiles is private to MainWindow.
        MainWindow.onSelectAction(owner, evt);
    }
    
}
