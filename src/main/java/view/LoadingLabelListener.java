package view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the LoadingFrame loading label to its handler.
 */
class LoadingLabelListener extends MouseAdapter {
    
    final LoadingFrame owner;
    
    LoadingLabelListener(LoadingFrame o) {
        super();
        owner = o;
    }
    
    @Override
    public final void mouseClicked(MouseEvent evt) {
        // Only clicks are handled; MouseAdapter leaves every other mouse event empty.
        LoadingFrame.onLoadingLabelClick(owner, evt);
    }
    
}
