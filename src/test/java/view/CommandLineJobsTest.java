/*
 * Each test calls run with options and paths and checks what was printed, what went to the log,
 * the exported text files or the state of a PDF. The export test uses the inherited xls, docx and
 * pdf samples. The option test clears the log handler and processing flag, and the verbose test
 * resets its flag afterwards.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.odftoolkit.simple.TextDocument;
import org.odftoolkit.simple.meta.Meta;

import app.license.check.CommandLineUtils;
import app.license.check.LicenseChecker;

/**
 * Jobs 9 to 12 and 18: export, version, machine ID, a wrong option, verbose and the log.
 */
public class CommandLineJobsTest extends JobTestSupport {

    /**
     * Reads the "file.metadata.txt" file that export writes beside each input, as UTF-8.
     */
    static String exported(File file) throws Exception {
        return new String(Files.readAllBytes(new File(file.getPath() + ".metadata.txt").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportWritesOneLinePerPropertyBesideEachFile() throws Exception {
        File xls = xls("a.xls");
        File docx = docx("b.docx");
        File pdf = pdf("c.pdf", false);
        run("-m", "export", xls.getPath(), docx.getPath(), pdf.getPath());
        for (File file : new File[] {xls, docx, pdf}) {
            // Each format writes "name: value" lines; only the value part is checked, since
            // property names differ between formats.
            assertTrue(file.getName(), exported(file).contains(": Secret plan\n"));
            assertTrue(file.getName(), exported(file).contains(": Alice\n"));
        }
        // A custom docx property is exported under its own name.
        assertTrue(exported(docx).contains("project: X\n"));
        // Export only reads: the PDF keeps its author.
        assertEquals("Alice", pdfInfo(pdf).get("Author"));

        File odt = new File(tmp.getRoot(), "d.odt");
        TextDocument doc = TextDocument.newTextDocument();
        new Meta(doc.getMetaDom()).setTitle("Secret plan");
        doc.save(odt);
        doc.close();
        run("-m", "export", odt.getPath());
        assertTrue(exported(odt).contains(": Secret plan\n"));
    }

    @Test
    public void versionPrintsProductNameAndTrial() {
        // run returns what the program printed; trimming drops the trailing newline.
        assertEquals(LicenseChecker.productName + " -Trial License-", run("-version").trim());
    }

    @Test
    public void metaCleanIdPrintsThisMachine() throws Exception {
        String id = run("-MetaCleanID").trim();
        assertTrue(id.length() > 0);
        // The printed ID must equal what getMetaCleanId computes in this JVM.
        assertEquals(CommandLineUtils.getMetaCleanId(), id);
    }

    @Test
    public void wrongOptionPrintsOneMessageAndProcessesNothing() throws Exception {
        File pdf = pdf("a.pdf", false);
        // A fresh process has no log open yet, so the message goes to the console, and has
        // processed no files before
        java.util.logging.FileHandler log = MetaCleanContextMenu.logFileHandler;
        // The handler is put back in finally, so later tests still log to the file.
        MetaCleanContextMenu.logFileHandler = null;
        MetaCleanContextMenu.needsProcessing = false;
        String output;
        try {
            output = run("-x", pdf.getPath());
        } finally {
            MetaCleanContextMenu.logFileHandler = log;
        }
        // Exactly one line of output, naming the bad option, and the PDF is left with its author.
        assertEquals(1, output.trim().split("\n").length);
        assertTrue(output.contains("-x"));
        assertEquals("Alice", pdfInfo(pdf).get("Author"));
    }

    @Test
    public void verboseLogsOneLinePerSavedFile() throws Exception {
        File pdf = pdf("verbose.pdf", false);
        try {
            run("-v", pdf.getPath());
        } finally {
            // verbose is static and stays on after the run, so it is reset here for the tests that
            // follow.
            MetaCleanContextMenu.verbose = false;
        }
        // In verbose mode each saved file gets a log line of the form "path saved ::::
        // Successful".
        assertTrue(log().contains(pdf.getPath() + " saved :::: Successful"));
    }
}
