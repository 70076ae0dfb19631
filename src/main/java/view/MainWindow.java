package view;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Window shown when the program starts without arguments: lets the user choose files and folders
 * and then runs the program on them as from the command line.
 */
public class MainWindow extends JFrame {
    
    private JLabel messageLabel;
    private JButton selectButton;
    
    public MainWindow() {
        initComponents();
    }
    
    private void initComponents() {
        messageLabel = new JLabel();
        selectButton = new JButton();
        // Closing the window exits the whole application.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle(MetaCleanContextMenu.messages.getString("ScheduledTaskTitle"));
        setIconImage(new ImageIcon(getClass().getResource("/img/iconos/16x16/logos_productos.png")).getImage());
        // Fixed size, because the layout below gives the label fixed dimensions.
        setResizable(false);
        messageLabel.setFont(new Font("Tahoma", 0, 14));
        messageLabel.setIcon(new ImageIcon(getClass().getResource("/img/iconos/16x16/logos_productos.png")));
        messageLabel.setText(MetaCleanContextMenu.messages.getString("ventanaPrincipalMensaje"));
        // 12 pixels between the logo icon and the message text.
        messageLabel.setIconTextGap(12);
        selectButton.setText(MetaCleanContextMenu.messages.getString("seleccionarFicheros"));
        selectButton.addActionListener(new MainWindowActionListener(this));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Width: 10 gap, label 400 above the button aligned right, 10 gap.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(messageLabel, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .addComponent(selectButton))
                .addGap(10, 10, 10))
        );
        // Height: 10 gap, label 40, 10 gap, button, 10 gap.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(messageLabel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(selectButton)
                .addGap(10, 10, 10))
        );
        // pack() before centring so the location uses the final size.
        pack();
        setLocationRelativeTo(null);
    }
    
    /**
     * Lets the user choose files and folders; on approval closes this window and runs the program
     * on a new thread with the chosen absolute paths as its arguments.
     */
    private void selectFiles(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(MetaCleanContextMenu.messages.getString("seleccionarFicheros"));
        // Folders can be chosen as well; the run receives them as arguments just like files.
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        // On cancel or close nothing happens, and this window stays open.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File[] selected = chooser.getSelectedFiles();
            String[] paths = new String[selected.length];
            for (int i = 0; i < selected.length; i++) {
                // Absolute paths, so the run does not depend on the working directory.
                paths[i] = selected[i].getAbsolutePath();
            }
            // dispose() skips EXIT_ON_CLOSE, so the application keeps running.
            dispose();
            // Runs off the event dispatch thread, so the chooser and window system are not
            // blocked.
            new Thread(() -> MetaCleanContextMenu.main(paths)).start();
        }
    }
    
    // Entry points used by the listener classes
    static final void onSelectAction(MainWindow frame, ActionEvent evt) {
        frame.selectFiles(evt);
    }
    
}
