package view;

import javax.swing.JLabel;

/**
 * Holds the shared status label that shows how many files were found while folders are searched.
 */
public class StatusView {
    
    /**
     * Created once when the class loads and shared by every window that shows it.
     */
    public static JLabel statusLabel;
    
    static {
        statusLabel = new JLabel();
    }
    
}
