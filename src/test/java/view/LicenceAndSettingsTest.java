/*
 * Covers the trial limits and the settings file. One test runs main with four PDFs and expects a
 * refusal dialog with every file left unchanged. Another rewrites the trial counter file to drive
 * each licence state, restoring it afterwards. A third writes a properties file in a private home
 * folder that picks the look and feel, an exclusion pattern and an office tool, then checks which
 * files were cleaned.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import app.license.check.LicenseChecker;

/**
 * Jobs 14 and 17: the trial licence and the settings file.
 */
public class LicenceAndSettingsTest extends JobTestSupport {

    @Test
    public void moreThanThreeFilesAreRefusedAsATrial() throws Exception {
        File[] pdfs = {pdf("1.pdf", false), pdf("2.pdf", false), pdf("3.pdf", false), pdf("4.pdf", false)};
        // main runs on its own thread, so this thread stays free to find the dialog and dispose of
        // it.
        Thread thread = new Thread(() -> run(pdfs[0].getPath(), pdfs[1].getPath(), pdfs[2].getPath(), pdfs[3].getPath()));
        thread.start();
        JDialog dialog = showing(JDialog.class);
        assertNotNull(dialog);
        // Assumes the dialog's first content component is the option pane that holds the message.
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        assertTrue(pane.getMessage().toString().contains("at most 3 files at a time; 4 were selected"));
        dialog.dispose();
        thread.join(10000);
        // An author that is still set shows the refused run cleaned nothing.
        assertEquals("Alice", pdfInfo(pdfs[0]).get("Author"));
    }

    @Test
    public void licenceCheckerFollowsKeyFileAndTrialCounter() throws Exception {
        File counter = new File(MetaCleanContextMenu.tempDir, "MetaCleanCM.dat");
        // The counter file must already exist; its contents are restored in the finally block so
        // other runs keep their trial state.
        String saved = Files.readString(counter.toPath());
        try {
            // Each write is followed by a new checker, so every state is read from the file: "abc"
            // gives unknown status, "100" exceeds the quota and "0" leaves a report pending.
            Files.writeString(counter.toPath(), "abc");
            assertTrue(new LicenseChecker().isUnknownStatus());
            Files.writeString(counter.toPath(), "100");
            assertTrue(new LicenseChecker().isQuotaExceeded());
            Files.writeString(counter.toPath(), "0");
            LicenseChecker trial = new LicenseChecker();
            assertTrue(trial.isReportPending() && !trial.isQuotaExceeded() && !trial.isUnknownStatus());

            // Pointing the home property at the empty temporary folder changes the checker's error
            // key.
            System.setProperty("metaclean.home", tmp.getRoot().getPath());
            assertEquals("ScheduledTaskMsg18", new LicenseChecker().getErrorKey());
        } finally {
            System.clearProperty("metaclean.home");
            Files.writeString(counter.toPath(), saved);
        }
    }

    @Test
    public void settingsChooseLookAndFeelExclusionsAndOfficeTool() throws Exception {
        File home = tmp.newFolder("home");
        String tool = new File("stubs/office-tool").getAbsolutePath();
        // Written as ISO-8859-1, the default encoding of java.util.Properties files.
        Files.writeString(new File(home, "MetaClean.properties").toPath(),
                "lookAndFeel=motif\nexclusions=keep*.pdf\nofficeTool=" + tool + "\n", StandardCharsets.ISO_8859_1);
        File kept = pdf("keep-me.pdf", false);
        File readOnly = xls("read-only.xls");
        // Clearing write permission for all users must make saving this file fail and be logged.
        readOnly.setWritable(false, false);
        File writable = xls("writable.xls");
        System.setProperty("metaclean.home", home.getPath());
        try {
            run(kept.getPath(), readOnly.getPath(), writable.getPath());
            assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
        } finally {
            System.clearProperty("metaclean.home");
            // The look and feel is global, so it is reset for later tests.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        // keep-me.pdf matches the exclusion keep*.pdf, so its author stays.
        assertEquals("Alice", pdfInfo(kept).get("Author"));
        assertTrue(log().contains("Error: no permission to write " + readOnly.getPath()));
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(writable))) {
            assertTrue(StringUtils.isEmpty(wb.getSummaryInformation().getAuthor()));
        }
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(readOnly))) {
            assertFalse(StringUtils.isEmpty(wb.getSummaryInformation().getAuthor()));
        }
    }
}
