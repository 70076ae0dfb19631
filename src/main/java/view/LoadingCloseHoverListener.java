/*
 * Forwards mouse enter and exit to the static LoadingFrame handlers, passing the frame it was
 * built with; all other mouse events keep MouseAdapter's empty defaults.
 */
package view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Swaps the LoadingFrame close icon on mouse enter and exit.
 */
class LoadingCloseHoverListener extends MouseAdapter {
    final LoadingFrame owner;
    
    LoadingCloseHoverListener(LoadingFrame o) {
        super();
        owner = o;
    }
    
    @Override
    public final void mouseExited(MouseEvent evt) {
        LoadingFrame.onCloseExit(owner, evt);
    }
    
    @Override
    public final void mouseEntered(MouseEvent evt) {
        LoadingFrame.onCloseHover(owner, evt);
    }
}
