/*
 * Each test builds sample files in the temporary folder and runs the program on them through run,
 * as from the command line. It then reopens the results with POI, ODF Toolkit, the com.lowagie
 * PdfReader or exiftool. The checks are that identifying properties come back empty and the
 * application, generator or creator field carries the trial mark. Archive tests also extract
 * entries by their "docs/" path to check the cleaned copies inside.
 */
package view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.odftoolkit.odfdom.doc.OdfDocument;
import org.odftoolkit.simple.TextDocument;
import org.odftoolkit.simple.meta.Meta;

/**
 * Jobs 1 to 7: cleaning each kind of file in place, inside archives and into a folder.
 */
public class CleaningJobsTest extends JobTestSupport {

    /**
     * Every cleaned file must carry this text in its application, generator or creator field.
     */
    private static final String TRIAL = "-Trial License-";

    @Test
    public void office97FileLosesItsPropertiesAndGetsTheTrialApplication() throws Exception {
        File xls = xls("a.xls");
        File plain = xls("plain.xls", false);
        // Both workbooks go through one run and the loop checks them alike; the second is built
        // with the false flag.
        run(xls.getPath(), plain.getPath());
        for (File file : new File[] {xls, plain}) {
            try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file))) {
                SummaryInformation si = wb.getSummaryInformation();
                assertTrue(StringUtils.isEmpty(si.getAuthor()) && StringUtils.isEmpty(si.getTitle()));
                assertTrue(si.getApplicationName().contains(TRIAL));
                DocumentSummaryInformation dsi = wb.getDocumentSummaryInformation();
                assertTrue(StringUtils.isEmpty(dsi.getCompany()));
                // Custom properties may come back as null or as an empty set; either counts as
                // cleaned.
                assertTrue(dsi.getCustomProperties() == null || dsi.getCustomProperties().isEmpty());
            }
        }
    }

    /**
     * Shared with the archive and output folder tests, so a docx taken out of a zip is judged by
     * the same rules as a loose one.
     */
    static void assertCleanDocx(File file) throws Exception {
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(file))) {
            POIXMLProperties props = doc.getProperties();
            assertTrue(StringUtils.isEmpty(props.getCoreProperties().getCreator()));
            assertTrue(StringUtils.isEmpty(props.getCoreProperties().getTitle()));
            assertTrue(StringUtils.isEmpty(props.getExtendedProperties().getCompany()));
            assertTrue(props.getExtendedProperties().getApplication().contains(TRIAL));
            assertEquals(0, props.getCustomProperties().getUnderlyingProperties().sizeOfPropertyArray());
        }
    }

    @Test
    public void office2007FileLosesCoreExtendedAndCustomProperties() throws Exception {
        File docx = docx("a.docx");
        run(docx.getPath());
        assertCleanDocx(docx);
    }

    @Test
    public void odfFileLosesItsMetadataAndGetsTheTrialGenerator() throws Exception {
        // The ODT gets a title, an initial creator and a user-defined field, and is saved and
        // closed before the run so the program reads the file from disk.
        File odt = new File(tmp.getRoot(), "a.odt");
        TextDocument doc = TextDocument.newTextDocument();
        Meta meta = new Meta(doc.getMetaDom());
        meta.setTitle("Secret plan");
        meta.setInitialCreator("Alice");
        meta.setUserDefinedData("project", "String", "X");
        doc.save(odt);
        doc.close();

        run(odt.getPath());
        OdfDocument cleaned = OdfDocument.loadDocument(odt);
        meta = new Meta(cleaned.getMetaDom());
        assertTrue(StringUtils.isEmpty(meta.getTitle()) && StringUtils.isEmpty(meta.getInitialCreator()));
        assertTrue(meta.getGenerator().contains(TRIAL));
        assertTrue(meta.getUserDefinedDataNames() == null || meta.getUserDefinedDataNames().isEmpty());
        cleaned.close();
    }

    @Test
    public void pdfAndOwnerPasswordPdfKeepOnlyTheTrialCreator() throws Exception {
        File plain = pdf("a.pdf", false);
        // The second PDF is built with the true flag, the owner password case of the test name;
        // after cleaning it must still be encrypted.
        File locked = pdf("locked.pdf", true);
        run(plain.getPath(), locked.getPath());
        for (File file : new File[] {plain, locked}) {
            assertTrue(file.getName(), StringUtils.isEmpty((String) pdfInfo(file).get("Author")));
            assertTrue(StringUtils.isEmpty((String) pdfInfo(file).get("Title")));
            assertTrue(((String) pdfInfo(file).get("Creator")).contains(TRIAL));
        }
        // XMP is checked through exiftool on the plain PDF only, since the Info dictionary checks
        // above do not cover it.
        assertFalse(exiftool("-XMP:all", plain.getPath()).contains("Alice"));
        assertTrue(new com.lowagie.text.pdf.PdfReader(locked.getPath()).isEncrypted());
    }

    File image(String name, String format) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // An 8 by 8 blank image is written with ImageIO, then exiftool adds the artist, XMP
        // creator and comment in place.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), format, file);
        exiftool("-overwrite_original", "-Artist=Alice", "-XMP-dc:Creator=Alice", "-Comment=Secret", file.getPath());
        return file;
    }

    static void assertCleanImage(File file) throws Exception {
        String left = exiftool(file.getPath());
        // The whole exiftool dump is the failure message, so a failing run shows what was left.
        assertFalse(left, left.contains("Alice") || left.contains("Secret"));
    }

    @Test
    public void imagesLoseExifXmpAndComments() throws Exception {
        File jpg = image("a.jpg", "jpg");
        File png = image("b.png", "png");
        // Proves the sample really carries the name before cleaning; without this the later checks
        // could pass on a file that never had it.
        assertTrue(exiftool(jpg.getPath()).contains("Alice"));

        run(jpg.getPath(), png.getPath());
        assertCleanImage(jpg);
        assertCleanImage(png);
        // No live child process of the JVM may remain after the run, so any external tool started
        // for the images must have exited.
        assertEquals(0, ProcessHandle.current().children().filter(ProcessHandle::isAlive).count());
    }

    File zip(String name, File... files) throws Exception {
        File zip = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                // Entries go under "docs/", the same path unzip is later asked for.
                out.putNextEntry(new ZipEntry("docs/" + file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        return zip;
    }

    static File unzip(File zip, String entry, File folder) throws Exception {
        // The entry is extracted under its last path segment, for example "docs/in.docx" becomes
        // folder/in.docx. Files.copy refuses an existing target, so each name is extracted once
        // per folder.
        File target = new File(folder, new File(entry).getName());
        try (ZipFile file = new ZipFile(zip)) {
            Files.copy(file.getInputStream(file.getEntry(entry)), target.toPath());
        }
        return target;
    }

    @Test
    public void zipIsRebuiltWithCleanedFiles() throws Exception {
        File pack = zip("pack.zip", docx("in.docx"), pdf("in.pdf", false));
        // The archive is the only argument and is rewritten in place, so its entries are read back
        // from the same path.
        run(pack.getPath());
        File out = tmp.newFolder("unzipped");
        assertCleanDocx(unzip(pack, "docs/in.docx", out));
        assertTrue(((String) pdfInfo(unzip(pack, "docs/in.pdf", out)).get("Creator")).contains(TRIAL));

        // No file of the chosen type: the extraction folder goes all the same
        run("-t", "pdf", zip("images.zip", image("in.jpg", "jpg")).getPath());
        assertFalse(new File(MetaCleanContextMenu.tempZipDir).exists());
    }

    @Test
    public void outputFolderGetsCleanedCopiesAndOriginalsStay() throws Exception {
        File pdf = pdf("a.pdf", false);
        File pack = zip("pack.zip", docx("in.docx"), image("in.jpg", "jpg"));
        // Kept to show byte for byte that with -o the source archive is not touched.
        byte[] zipBefore = Files.readAllBytes(pack.toPath());
        File out = tmp.newFolder("out");
        run("-o", out.getPath(), pdf.getPath(), pack.getPath());

        // With -o the original keeps its author, and the cleaned copy lands in the output folder
        // under the same name.
        assertEquals("Alice", pdfInfo(pdf).get("Author"));
        assertArrayEquals(zipBefore, Files.readAllBytes(pack.toPath()));
        assertTrue(StringUtils.isEmpty((String) pdfInfo(new File(out, "a.pdf")).get("Author")));
        File unzipped = tmp.newFolder("unzipped");
        assertCleanDocx(unzip(new File(out, "pack.zip"), "docs/in.docx", unzipped));
        // An image from the archive is cleaned inside it, not copied out beside it
        assertCleanImage(unzip(new File(out, "pack.zip"), "docs/in.jpg", unzipped));
        assertFalse(new File(out, "in.jpg").exists());
    }

    @Test
    public void failureInsideSecondZipNamesThatZip() throws Exception {
        File readme = tmp.newFile("README");
        Files.writeString(readme.toPath(), "text");
        // first.zip holds a good PDF and a README without an extension; second.zip holds an empty
        // PDF that cannot be cleaned.
        File first = zip("first.zip", pdf("in.pdf", false), readme);
        File empty = tmp.newFile("empty.pdf");
        File second = zip("second.zip", empty);
        run(first.getPath(), second.getPath());
        // The failing entry must be reported with the archive it came from, here second.zip rather
        // than the first one processed.
        assertTrue(log().contains("empty.pdf (in the archive " + second.getPath() + ")"));
        // A file without an extension is reported, and the rest of the batch still runs
        assertTrue(log().contains("README (in the archive " + first.getPath() + ")"));
        // The PDF in first.zip is still cleaned despite the README failure beside it.
        assertTrue(((String) pdfInfo(unzip(first, "docs/in.pdf", tmp.newFolder("unzipped"))).get("Creator")).contains(TRIAL));
    }
}
