/*
 * Builds an undecorated, always-on-top popup with a localized message label, a red hand-cursor
 * label linking to the log, and an icon-only close button. initComponents, run once from the
 * constructor, takes text from MetaCleanContextMenu.messages and lays the widgets out with nested
 * GroupLayouts. It registers MessageLabelListener, LogLinkListener and CloseButtonHoverListener,
 * which call back through the static on* hooks. openLogAndExit opens MetaCleanCM.log from
 * MetaCleanContextMenu.tempDir with the desktop's default application and exits; closeAndExit
 * disposes the window, calls MetaCleanContextMenu.cleanup and exits. Each System.exit stops the
 * whole JVM.
 */
package view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class WarningFrame extends JFrame {
    
    private JButton placeholderButton;
    private JButton closeButton;
    private JLabel infoLabel;
    /**
     * Public and static, so every new frame rebinds it and outside code can reach it; changing its
     * text disables the open-log branch of openLogAndExit.
     */
    public static JLabel logLinkLabel;
    public static JPanel contentPanel;
    
    public WarningFrame() {
        initComponents();
    }
    
    private void initComponents() {
        placeholderButton = new JButton();
        contentPanel = new JPanel();
        infoLabel = new JLabel();
        logLinkLabel = new JLabel();
        closeButton = new JButton();
        placeholderButton.setText("jButton1");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setAlwaysOnTop(true);
        // Equal minimum and maximum sizes fix the frame at 395 by 125 pixels.
        setMaximumSize(new Dimension(395, 125));
        setMinimumSize(new Dimension(395, 125));
        setName("aviso");
        setUndecorated(true);
        setResizable(false);
        setType(Window.Type.POPUP);
        contentPanel.setBorder(BorderFactory.createEtchedBorder());
        contentPanel.setMaximumSize(new Dimension(395, 125));
        contentPanel.setMinimumSize(new Dimension(395, 125));
        contentPanel.setPreferredSize(new Dimension(395, 125));
        infoLabel.setFont(new Font("Tahoma", 0, 14));
        infoLabel.setIcon(new ImageIcon(getClass().getResource("/img/iconos/16x16/logos_productos.png")));
        // MetaCleanContextMenu.messages must be loaded before a WarningFrame is built;
        // ResourceBundle.getString throws MissingResourceException for an absent key.
        infoLabel.setText(MetaCleanContextMenu.messages.getString("BorrandoMetadatos"));
        infoLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        infoLabel.setIconTextGap(12);
        infoLabel.setMaximumSize(new Dimension(370, 77));
        infoLabel.setMinimumSize(new Dimension(370, 77));
        infoLabel.setPreferredSize(new Dimension(370, 77));
        infoLabel.addMouseListener(new MessageLabelListener(this));
        logLinkLabel.setFont(new Font("Arial", 0, 11));
        logLinkLabel.setForeground(new Color(255, 0, 51));
        logLinkLabel.setHorizontalAlignment(SwingConstants.CENTER);
        logLinkLabel.setIcon(new ImageIcon(getClass().getResource("/img/iconos/16x16/search.png")));
        logLinkLabel.setText(MetaCleanContextMenu.messages.getString("ErroresAvisosContextMenu"));
        logLinkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        logLinkLabel.setMaximumSize(new Dimension(370, 19));
        logLinkLabel.setMinimumSize(new Dimension(370, 19));
        logLinkLabel.setPreferredSize(new Dimension(370, 19));
        logLinkLabel.addMouseListener(new LogLinkListener(this));
        closeButton.setIcon(new ImageIcon(getClass().getResource("/img/iconos/24x24/close.png")));
        closeButton.setToolTipText("");
        closeButton.setBorder(null);
        closeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        closeButton.setFocusPainted(false);
        closeButton.addMouseListener(new CloseButtonHoverListener(this));
        closeButton.addActionListener(new WarningCloseActionListener(this));
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally there are 10 pixels, then a column holding the log label pinned to 370 and
        // a row of the info label pinned to 370, 4 pixels and the close button, then 4 pixels.
        // That gives a width of 388 plus the button's width.
        contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(logLinkLabel, GroupLayout.PREFERRED_SIZE, 370, GroupLayout.PREFERRED_SIZE).addGroup(contentPanelLayout.createSequentialGroup().addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, 370, GroupLayout.PREFERRED_SIZE).addGap(4, 4, 4).addComponent(closeButton))).addGap(4, 4, 4)));
        // Vertically the info label sits 10 pixels down at its preferred 77, beside the close
        // button 2 pixels down. Below the taller column come the look-and-feel's related gap, the
        // log label pinned to 19, and 5 pixels.
        contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout.createSequentialGroup().addGap(10, 10, 10).addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(contentPanelLayout.createSequentialGroup().addGap(2, 2, 2).addComponent(closeButton))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(logLinkLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).addGap(5, 5, 5)));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel is pinned to 415 pixels wide; the trailing gap can grow without limit and
        // takes up any extra frame width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 415, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        pack();
        setLocationRelativeTo(null);
    }
    
    private void openLogAndExit(MouseEvent evt) {
        // contentEquals compares exactly and case-sensitively; with any other text the click does
        // nothing, not even exit.
        if(logLinkLabel.getText().contentEquals(MetaCleanContextMenu.messages.getString("ErroresAvisosContextMenu"))) {
            // Without desktop support the log is not opened, yet the frame still closes and the
            // program exits.
            if(Desktop.isDesktopSupported()) {
                try {
                    File file = new File(MetaCleanContextMenu.tempDir + File.separator + "MetaCleanCM.log");
                    Desktop.getDesktop().open(file);
                } catch (IOException e) {
                    // The modal dialog blocks until the user dismisses it, so exiting waits for
                    // that.
                    JOptionPane.showMessageDialog(this, MetaCleanContextMenu.messages.getString("AbreFicheroError") + " " + MetaCleanContextMenu.tempDir + File.separator + "MetaCleanCM.log", MetaCleanContextMenu.messages.getString("errorLecturaMsg"), JOptionPane.WARNING_MESSAGE);
                }
            }
            // Exit status is 0 whether or not the log opened, and this path does not call
            // MetaCleanContextMenu.cleanup.
            dispose();
            System.exit(0);
        }
    }
    
    private void handleInfoLabelClick(MouseEvent evt) {
    }
    
    private void resetCloseIcon(MouseEvent evt) {
        closeButton.setIcon(new ImageIcon(getClass().getResource("/img/iconos/24x24/close.png")));
    }
    
    private void setCloseHoverIcon(MouseEvent evt) {
        closeButton.setIcon(new ImageIcon(getClass().getResource("/img/iconos/24x24/closeOver.png")));
    }
    
    /**
     * dispose removes the window first, cleanup runs next, and System.exit ends the JVM; if
     * cleanup throws, the exception leaves this method before exit is reached.
     */
    private void closeAndExit(ActionEvent evt) {
        dispose();
        MetaCleanContextMenu.cleanup();
        System.exit(0);
    }
    
    public final void setCloseTooltip(String msg) {
        closeButton.setToolTipText(msg);
    }
    
    // Entry points used by the listener classes
    static final void onInfoLabelClick(WarningFrame frame, MouseEvent evt) {
        frame.handleInfoLabelClick(evt);
    }
    
    static final void onLogLinkClick(WarningFrame frame, MouseEvent evt) {
        frame.openLogAndExit(evt);
    }
    
    static final void onCloseExit(WarningFrame frame, MouseEvent evt) {
        frame.resetCloseIcon(evt);
    }
    
    static final void onCloseHover(WarningFrame frame, MouseEvent evt) {
        frame.setCloseHoverIcon(evt);
    }
    
    static final void onCloseAction(WarningFrame frame, ActionEvent evt) {
        frame.closeAndExit(evt);
    }
    
}
