package view;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * Window shown instead of the loading window when folders are given: lists the files found and
 * runs the program on them when the user presses Clean.
 */
public class BatchWindow extends JFrame {
    
    private JList<String> fileList;
    private JScrollPane scrollPane;
    private JButton cleanButton;
    private DefaultListModel<String> model;
    
    public BatchWindow() {
        initComponents();
    }
    
    private void initComponents() {
        model = new DefaultListModel<>();
        fileList = new JList<>(model);
        scrollPane = new JScrollPane();
        cleanButton = new JButton();
        // Closing the window exits the whole application.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // MetaCleanContextMenu.messages must be loaded before this window is built, or getString
        // is called on null.
        setTitle(MetaCleanContextMenu.messages.getString("ScheduledTaskTitle"));
        setIconImage(new ImageIcon(getClass().getResource("/img/iconos/16x16/logos_productos.png")).getImage());
        scrollPane.setViewportView(fileList);
        cleanButton.setText(MetaCleanContextMenu.messages.getString("botonLimpiar"));
        cleanButton.addActionListener(new BatchCleanActionListener(this));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Width: container gaps around the list (480), the shared status label and the button
        // aligned right.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                    .addComponent(StatusView.statusLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cleanButton))
                .addContainerGap())
        );
        // Height: list 300, status label, button, with related gaps between them.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(StatusView.statusLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cleanButton)
                .addContainerGap())
        );
        // pack() before centring so the location uses the final size.
        pack();
        setLocationRelativeTo(null);
    }
    
    /**
     * Lists the files found in the folders, then the other input files, and shows the total count
     * in the status label.
     *
     * @param files the files found in the given folders
     * @param args the other input files, may be null or empty
     */
    public void loadFiles(String[] files, String[] args) {
        // Cleared first, so a second call replaces the list instead of adding to it.
        model.clear();
        // files must not be null; only args may be.
        for (int i = 0; i < files.length; i++) {
            model.addElement(files[i]);
        }
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                model.addElement(args[i]);
            }
        }
        // Counts both arrays, duplicates included. For example, 3 found files and 2 arguments show
        // 5.
        StatusView.statusLabel.setText(MetaCleanContextMenu.messages.getString("ficherosEncontrados") + " " + model.getSize());
    }
    
    /**
     * Closes this window and runs the program on a new thread with the -o and -m options of the
     * first run followed by the listed files.
     */
    private void cleanFiles(ActionEvent evt) {
        // Reads the options of the first run, so MetaCleanContextMenu.instance must already be
        // set.
        HashMap parsedArgs = MetaCleanContextMenu.instance.parsedArgs;
        ArrayList<String> runArgs = new ArrayList<>();
        // Only -o and -m are passed on. The list already holds single files, so the other options
        // of the first run are not repeated.
        if (parsedArgs.containsKey("outputDirectory")) {
            runArgs.add("-o");
            runArgs.add((String) parsedArgs.get("outputDirectory"));
        }
        if (parsedArgs.containsKey("metadata")) {
            runArgs.add("-m");
            runArgs.add((String) parsedArgs.get("metadata"));
        }
        // Files go after the options, in the order they are listed.
        for (int i = 0; i < model.getSize(); i++) {
            runArgs.add(model.getElementAt(i));
        }
        String[] paths = runArgs.toArray(new String[0]);
        // dispose() does not go through the close operation, so this does not exit the
        // application.
        dispose();
        // Runs off the event dispatch thread, so the window system is not blocked while files are
        // processed.
        new Thread(() -> MetaCleanContextMenu.main(paths)).start();
    }
    
    // Entry points used by the listener classes
    static final void onCleanAction(BatchWindow frame, ActionEvent evt) {
        frame.cleanFiles(evt);
    }
    
}
