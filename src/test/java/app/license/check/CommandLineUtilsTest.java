/*
 * Calls CommandLineUtils' static methods directly instead of running the program. Argument parsing
 * and folder search work on temporary folders. The trial counter test edits the counter file in
 * the system temp directory and restores it afterwards. The expiry and output checks compare the
 * returned status words, such as "correcto", "excedido" or "ficheroCorrupto".
 */
package app.license.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import view.MetaCleanContextMenu;

/**
 * The rules the jobs rest on: arguments, folders, the trial counter, expiry and the output move.
 */
public class CommandLineUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * parseArgs takes this bundle as an argument and builds its error text from it, so it is
     * loaded once before any test runs.
     */
    @BeforeClass
    public static void loadMessages() {
        MetaCleanContextMenu.messages = ResourceBundle.getBundle("properties.MyResources", new Locale("en", "US"));
    }

    @Test
    public void parseArgsMapsOptionsAndRefusesBadOnes() throws Exception {
        File folder = tmp.newFolder("in");
        // Plain files are joined with File.pathSeparator under "inputFiles", with the folder kept
        // apart under "inputDirectorios"; for example "a.pdf" and "b.doc" become "a.pdf" +
        // separator + "b.doc".
        LinkedHashMap args = CommandLineUtils.parseArgs(new String[] {"-o", "out", "-t", "pdf", "-r", "-m", "export", "a.pdf", folder.getPath(), "b.doc"}, MetaCleanContextMenu.messages);
        assertEquals("out", args.get("outputDirectory"));
        assertEquals("pdf", args.get("type"));
        assertEquals("true", args.get("recursive"));
        assertEquals("export", args.get("metadata"));
        assertEquals("a.pdf" + File.pathSeparator + "b.doc", args.get("inputFiles"));
        assertEquals(folder.getPath(), args.get("inputDirectorios"));

        // No arguments gives null, and "-version" wins even after a file: it is the first key of
        // the returned map.
        assertNull(CommandLineUtils.parseArgs(new String[0], MetaCleanContextMenu.messages));
        assertEquals("version", CommandLineUtils.parseArgs(new String[] {"a.pdf", "-version"}, MetaCleanContextMenu.messages).keySet().iterator().next());
        // Each bad case returns a map with just an "error" entry naming the offending token. The
        // index picks "-m" for the three-item case and the last token, "-o" or "-r", for the other
        // two.
        for (String[] bad : new String[][] {{"-m", "delete", "a.pdf"}, {"a.pdf", "-o"}, {"-r"}}) {
            LinkedHashMap error = CommandLineUtils.parseArgs(bad, MetaCleanContextMenu.messages);
            assertEquals(1, error.size());
            assertTrue(((String) error.get("error")).contains(bad[bad.length == 3 ? 0 : bad.length - 1]));
        }
    }

    @Test
    public void findFilesFiltersByTypeIgnoringCaseAndRecursesOnlyWhenAsked() throws Exception {
        File folder = tmp.newFolder("in");
        new File(folder, "sub").mkdir();
        for (String name : new String[] {"a.PDF", "b.docx", "sub/c.pdf"}) {
            new File(folder, name).createNewFile();
        }
        HashMap args = new HashMap();
        args.put("inputDirectorios", folder.getPath());
        args.put("type", "pdf");
        // Without recursion only a.PDF counts: case is ignored, b.docx has the wrong type and sub
        // is not entered. With recursion sub/c.pdf is added, giving 2. With no type, all 3 files
        // are returned.
        assertEquals(1, CommandLineUtils.findFiles(args).length);
        args.put("recursive", "true");
        assertEquals(2, CommandLineUtils.findFiles(args).length);
        args.remove("type");
        assertEquals(3, CommandLineUtils.getBatchFiles(args).length);
    }

    @Test
    public void trialCounterAddsRefusesAtLimitAndDetectsTampering() throws Exception {
        // This is the machine's real counter file. Its content is saved first, or "0" if absent,
        // and written back in finally so the test leaves the count as it found it.
        File counter = new File(System.getProperty("java.io.tmpdir"), "MetaCleanCM.dat");
        String saved = counter.exists() ? Files.readString(counter.toPath()) : "0";
        try {
            Files.writeString(counter.toPath(), "97");
            // 97 plus 2 gives 99, which is accepted and written back; adding 1 more at 99 is
            // refused with "excedido".
            assertEquals("correcto", CommandLineUtils.getStatusCode(2, false));
            assertEquals("99", Files.readString(counter.toPath()));
            assertEquals("excedido", CommandLineUtils.registerProcessedFiles(1, false));
            // A non-numeric count is reported as tampering even when nothing is added.
            Files.writeString(counter.toPath(), "ten");
            assertEquals("manipulado", CommandLineUtils.getStatusCode(0, false));
        } finally {
            Files.writeString(counter.toPath(), saved);
        }
    }

    @Test
    public void expiryCodeIsValidUntilItsDate() {
        // A date in the future is valid; a past date or text that is not a date is not.
        assertTrue(CommandLineUtils.isValidCode("2999-01-01"));
        assertFalse(CommandLineUtils.isValidCode("2000-01-01"));
        assertFalse(CommandLineUtils.isValidCode("not a date"));
    }

    @Test
    public void verifyOutputRefusesEmptyOutputAndMovesAGoodOne() throws Exception {
        File original = tmp.newFile("doc.pdf");
        File output = tmp.newFile("doc_1.pdf");
        // An empty output is refused. Once it has content it replaces the original, and the output
        // then no longer exists, so a second replace reports "ficheroNoExiste".
        assertEquals("ficheroCorrupto", CommandLineUtils.verifyOutput(output.getPath(), original.getPath()));
        Files.writeString(output.toPath(), "clean");
        assertEquals("correcto", CommandLineUtils.verifyOutput(output.getPath(), original.getPath()));
        assertEquals("clean", Files.readString(original.toPath()));
        assertEquals("ficheroNoExiste", CommandLineUtils.replaceOriginal(output.getPath(), original.getPath()));
    }
}
