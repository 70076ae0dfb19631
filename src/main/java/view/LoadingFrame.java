/*
 * Builds a small undecorated, always-on-top popup with a message label, a one-line status label
 * below it and an icon-only close button at the upper right. The constructor runs initComponents
 * once. It creates the widgets, lays them out with a GroupLayout on an etched inner panel nested
 * in another GroupLayout on the content pane, then packs and centres the window. cancelOperation
 * only raises the shared MetaCleanContextMenu.cancelled flag and leaves the window open. The
 * public setters update label text and the tooltip later.
 */
package view;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LoadingFrame extends JFrame {
    
    private JButton closeButton;
    private JLabel loadingLabel, messageLabel;
    /**
     * Static, so every new LoadingFrame rebinds it to its own panel; until the first frame is
     * built it is null.
     */
    public static JPanel contentPanel;
	
    public LoadingFrame() {
        initComponents();
    }
    
	private void initComponents() {
		contentPanel = new JPanel();
		messageLabel = new JLabel();
		loadingLabel = new JLabel();
		closeButton = new JButton();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setAlwaysOnTop(true);
		setMaximumSize(new Dimension(395, 120));
		setName("portada");
		setUndecorated(true);
		setResizable(false);
		setType(Window.Type.POPUP);
		contentPanel.setBorder(BorderFactory.createEtchedBorder());
		contentPanel.setMaximumSize(new Dimension(395, 120));
		contentPanel.setPreferredSize(new Dimension(395, 120));
		messageLabel.setFont(new Font("Tahoma", 0, 14));
		// getResource returns null when the image is not on the classpath, and the ImageIcon
		// constructor then throws, so building the frame fails.
		messageLabel.setIcon(new ImageIcon(getClass().getResource("/img/iconos/16x16/logos_productos.png")));
		messageLabel.setText("Borrando metadatos con MetaClean OneClick");
		messageLabel.setIconTextGap(12);
		messageLabel.setMaximumSize(new Dimension(370, 77));
		messageLabel.setMinimumSize(new Dimension(370, 77));
		messageLabel.setPreferredSize(new Dimension(370, 77));		
		loadingLabel.setFont(new Font("Arial", 0, 10));
		loadingLabel.setHorizontalAlignment(SwingConstants.LEFT);
		loadingLabel.setText("Cargando fichero, espere ...");
		loadingLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		loadingLabel.setMaximumSize(new Dimension(370, 13));
		loadingLabel.setMinimumSize(new Dimension(370, 13));
		loadingLabel.setPreferredSize(new Dimension(370, 13));
		loadingLabel.addMouseListener(new LoadingLabelListener(this));
		closeButton.setIcon(new ImageIcon(getClass().getResource("/img/iconos/24x24/close.png")));
		closeButton.setToolTipText("");
		closeButton.setBorder(null);
		closeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		closeButton.setFocusPainted(false);
		closeButton.addMouseListener(new LoadingCloseHoverListener(this));
		closeButton.addActionListener(new LoadingCloseActionListener(this));
		GroupLayout group = new GroupLayout(contentPanel);
		contentPanel.setLayout(group);
		// Horizontally both labels share one column: the status label comes after a fixed 10
		// pixels and the message label after the default container gap, each pinned to 494 - 124 =
		// 370 pixels. Then come 4 pixels, the close button at its own width, and 4 more.
		group.setHorizontalGroup(group.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(group.createSequentialGroup()
			.addGroup(group.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(group.createSequentialGroup()
				.addGap(10, 10, 10)
				.addComponent(loadingLabel, GroupLayout.PREFERRED_SIZE,
				(494 - 124), GroupLayout.PREFERRED_SIZE))
				.addGroup(group.createSequentialGroup()
				.addContainerGap()
				.addComponent(messageLabel, GroupLayout.PREFERRED_SIZE,
				(494 - 124), GroupLayout.PREFERRED_SIZE)))
				.addGap(4, 4, 4)
				.addComponent(closeButton)
				.addGap(4, 4, 4))
		);
		// Vertically the close button sits 2 pixels from the top, beside the message label at 10
		// pixels and 77 tall. After the taller column come 6 pixels, the status label pinned to
		// 19, and 10 pixels, so the content needs 10 + 77 + 6 + 19 + 10 = 122 when the button is
		// at most 85 tall.
		group.setVerticalGroup(group.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(group.createSequentialGroup()
			.addGroup(group.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(group.createSequentialGroup()
				.addGap(2, 2, 2)
				.addComponent(closeButton))
				.addGroup(group.createSequentialGroup()
				.addGap(10, 10, 10)
				.addComponent(messageLabel, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)))
				.addGap(6, 6, 6)
				.addComponent(loadingLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
				.addGap(10, 10, 10)
			)
		);
		GroupLayout frameLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(frameLayout);
		frameLayout.setHorizontalGroup(frameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 415, GroupLayout.PREFERRED_SIZE)
		);
		frameLayout.setVerticalGroup(frameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		);
		pack();
		setLocationRelativeTo(null);
	}
    
    private void handleLoadingLabelClick(MouseEvent evt) {
    }
    
    private void cancelOperation(ActionEvent evt) {
        // Only sets the static flag and returns; the window is neither hidden nor disposed here.
        MetaCleanContextMenu.cancelled = true;
    }
    
    private void setCloseHoverIcon(MouseEvent evt) {
        closeButton.setIcon(new ImageIcon(getClass().getResource("/img/iconos/24x24/closeOver.png")));
    }
    
    private void resetCloseIcon(MouseEvent evt) {
        closeButton.setIcon(new ImageIcon(getClass().getResource("/img/iconos/24x24/close.png")));
    }
    
    /**
     * The layout pins this row to 370 by 19 pixels, so longer text is cut off with an ellipsis
     * instead of widening the window.
     */
    public final void setLoadingText(String msg) {
        loadingLabel.setText(msg);
    }
    
    public final void setMessageText(String msg) {
        messageLabel.setText(msg);
    }
    
    public final void setCloseTooltip(String msg) {
        closeButton.setToolTipText(msg);
    }
    
    // Entry points used by the listener classes
    static final void onLoadingLabelClick(LoadingFrame frame, MouseEvent evt) {
        frame.handleLoadingLabelClick(evt);
    }
    
    static final void onCloseExit(LoadingFrame frame, MouseEvent evt) {
        frame.resetCloseIcon(evt);
    }
    
    static final void onCloseHover(LoadingFrame frame, MouseEvent evt) {
        frame.setCloseHoverIcon(evt);
    }
    
    static final void onCloseAction(LoadingFrame frame, ActionEvent evt) {
        frame.cancelOperation(evt);
    }
    
}
