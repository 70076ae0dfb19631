/*
 * Provides shared helpers for end-to-end tests that drive the program through its main entry
 * point. The factories build PDF, DOCX and XLS files inside a per-test temporary folder, with
 * known author, title and company values that later assertions can check for removal. run captures
 * what main prints, showing polls for windows the program opens, log reads the program's log file,
 * and pdfInfo and exiftool inspect the resulting files.
 */
package view;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Runs the program as a user does, on documents made here.
 */
public abstract class JobTestSupport {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so every generated
     * file is private to one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs main and returns what it printed. */
    static String run(String... args) {
        // The real stream is kept so the finally block can restore it even when main throws;
        // otherwise later output would keep going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The autoflush flag makes each println reach the buffer at once.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            MetaCleanContextMenu.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Builds a one-paragraph PDF with title and author set; with ownerPassword it is encrypted
     * with an empty user password, owner password "owner", printing allowed and 128-bit standard
     * encryption.
     */
    File pdf(String name, boolean ownerPassword) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Document doc = new Document();
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
        if (ownerPassword) {
            writer.setEncryption(null, "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        }
        // Metadata must be added before open, because an open document refuses elements that carry
        // no content.
        doc.addTitle("Secret plan");
        doc.addAuthor("Alice");
        doc.open();
        doc.add(new Paragraph("text"));
        doc.close();
        return file;
    }

    /**
     * Returns the PDF info dictionary, keyed by names such as "Author" and "Creator".
     */
    static Map pdfInfo(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        Map info = reader.getInfo();
        reader.close();
        return info;
    }

    /**
     * Builds a DOCX with core, extended and custom properties filled, so core, app and custom
     * metadata can each be checked.
     */
    File docx(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
            doc.createParagraph().createRun().setText("text");
            doc.getProperties().getCoreProperties().setCreator("Alice");
            doc.getProperties().getCoreProperties().setTitle("Secret plan");
            doc.getProperties().getExtendedProperties().getUnderlyingProperties().setCompany("ACME");
            doc.getProperties().getCustomProperties().addProperty("project", "X");
            doc.write(out);
        }
        return file;
    }

    /**
     * Custom properties are included by default.
     */
    File xls(String name) throws Exception {
        return xls(name, true);
    }

    /** Without custom properties the document summary has no second property section. */
    File xls(String name, boolean custom) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            wb.createSheet("s");
            // Creates the summary and document-summary property sets so that the getters below
            // return objects to fill.
            wb.createInformationProperties();
            wb.getSummaryInformation().setAuthor("Alice");
            wb.getSummaryInformation().setTitle("Secret plan");
            DocumentSummaryInformation dsi = wb.getDocumentSummaryInformation();
            dsi.setCompany("ACME");
            if (custom) {
                CustomProperties properties = new CustomProperties();
                properties.put("project", "X");
                dsi.setCustomProperties(properties);
            }
            wb.write(out);
        }
        return file;
    }

    /** Returns the first showing window of the type, waiting up to ten seconds. */
    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        // A null result means nothing matching appeared within 100 polls of 100 ms; callers check
        // this with assertNotNull.
        return null;
    }

    static String log() throws Exception {
        // Reads the whole log, so assertions match substrings anywhere in it.
        return new String(Files.readAllBytes(Paths.get(MetaCleanContextMenu.tempDir, "MetaCleanCM.log")), StandardCharsets.UTF_8);
    }

    /** Runs exiftool and returns what it printed. */
    static String exiftool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "exiftool";
        System.arraycopy(args, 0, command, 1, args.length);
        // Standard error is merged into standard output, so error messages appear in the returned
        // text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so the process cannot block on a full pipe
        // while this thread waits for it.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }
}
