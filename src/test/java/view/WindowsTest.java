/*
 * Checks which window the program opens for each kind of input: none, a folder, missing or broken
 * files, and a cancelled run. Each test calls run, then polls for the expected window type. Where
 * cleaning should happen, the PDF Creator field is polled for the trial marker.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Jobs 8, 13, 15 and 16: the batch, main, warning and loading windows.
 */
public class WindowsTest extends JobTestSupport {

    @Test
    public void noArgumentsOpensTheMainWindow() throws Exception {
        run();
        MainWindow window = showing(MainWindow.class);
        assertNotNull(window);
        window.dispose();
    }

    @Test
    public void folderOpensBatchWindowWhoseCleanButtonCleans() throws Exception {
        File folder = tmp.newFolder("batch");
        File top = pdf("batch/top.pdf", false);
        new File(folder, "sub").mkdir();
        File deep = pdf("batch/sub/deep.pdf", false);
        // The text file sits beside the PDFs, so the count of 2 below shows it was not picked up.
        Files.write(new File(folder, "sub/notes.txt").toPath(), "x".getBytes());

        run("-r", "-t", "pdf", folder.getPath());
        BatchWindow window = showing(BatchWindow.class);
        assertNotNull(window);
        assertTrue(StatusView.statusLabel.getText().endsWith(" 2"));

        // The handler is called directly with a null event; cleaning runs in the background, so
        // deep.pdf is polled for up to 300 × 100 ms.
        BatchWindow.onCleanAction(window, null);
        for (int i = 0; i < 300 && !String.valueOf(pdfInfo(deep).get("Creator")).contains("Trial"); i++) {
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(pdfInfo(top).get("Creator")).contains("Trial"));
        assertTrue(String.valueOf(pdfInfo(deep).get("Creator")).contains("Trial"));
    }

    @Test
    public void missingAndBrokenFilesOpenTheWarningWindow() throws Exception {
        File broken = tmp.newFile("broken.docx");
        Files.write(broken.toPath(), "not a zip".getBytes());
        String missing = new File(tmp.getRoot(), "missing.pdf").getPath();
        run(missing, broken.getPath());
        WarningFrame window = showing(WarningFrame.class);
        assertNotNull(window);
        window.dispose();
        assertTrue(log().contains("The file " + missing + " does not exist"));
        assertTrue(log().contains("Error saving " + broken.getPath()));
    }

    @Test
    public void loadingCloseButtonStopsBeforeTheNextFile() throws Exception {
        File pdf = pdf("a.pdf", false);
        // Closing a fresh loading window before run means the run starts already cancelled.
        LoadingFrame.onCloseAction(new LoadingFrame(), null);
        try {
            run(pdf.getPath());
        } finally {
            // cancelled is static, so it is cleared here or every later run would stop too.
            MetaCleanContextMenu.cancelled = false;
        }
        assertEquals("Alice", pdfInfo(pdf).get("Author"));
    }
}
