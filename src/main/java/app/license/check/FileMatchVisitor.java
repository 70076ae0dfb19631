package app.license.check;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashSet;

import view.StatusView;

/**
 * Collects the regular files whose name matches a regex during a file tree walk, and shows a
 * running count in the status label.
 */
public class FileMatchVisitor extends SimpleFileVisitor {

	private final PathMatcher matcher;

	private LinkedHashSet foundFiles;

    private String message;

    private boolean stopRequested = false;

	public FileMatchVisitor(final String pattern, final String message, final LinkedHashSet paths){

        // A "regex:" pattern must match the whole file name, not just part of it. An invalid
        // pattern throws PatternSyntaxException here.
        matcher = FileSystems.getDefault().getPathMatcher("regex:"+pattern);

        // The set is shared, not copied. Matches go into the caller's set, which keeps insertion
        // order and ignores duplicates.
        this.foundFiles = paths;

        this.message = message;
	}

	private final void recordMatch(final Path path) {
        // Only the last path element is matched. A root path has no file name and is skipped.
        final Path name = path.getFileName();

        if ( name != null && matcher.matches(name) ) {
            foundFiles.add(path);

            if( this.message != null && this.message.length() > 0 ) {

                // The count is the set size, so entries the caller put in the set beforehand are
                // counted too.
                StatusView.statusLabel.setText( this.message + " " + foundFiles.size() );
            }
        }
    }

	/**
	 * Returns the same set that was passed to the constructor.
	 */
	public final LinkedHashSet getFoundFiles() {
        return foundFiles;
    }

	/**
     * Asks the traversal to stop: afterwards, entering a directory or visiting
     * an entry that is not a regular file ends the walk.
     */
	public final void requestStop() {
        stopRequested = true;
    }

	/**
     * Handles a visited file: a regular file is recorded if its name matches and
     * the walk continues; any other entry ends the walk once a stop was requested.
     */
    public final FileVisitResult checkFile(final Path file, final BasicFileAttributes attributes) {

        if (attributes.isRegularFile()) {
            recordMatch(file);
        } else

        if (stopRequested) {
            return FileVisitResult.TERMINATE;
        }

        return FileVisitResult.CONTINUE;
    }

    /**
     * Handles a directory before it is entered: ends the walk once a stop was
     * requested (CONTINUE otherwise).
     */
    public final FileVisitResult checkDirectory(final Path directory, final BasicFileAttributes attributes) {

        if (stopRequested) {
            return FileVisitResult.TERMINATE;
        }

        return FileVisitResult.CONTINUE;
    }

    /**
     * Handles a directory after its entries were visited: always CONTINUE.
     */
    public final FileVisitResult onPostVisit(final Path directory, final IOException exception) {

        return FileVisitResult.CONTINUE;
    }

    /**
     * Handles an entry that could not be visited: ignores it, CONTINUE.
     */
    public final FileVisitResult onVisitFailed(final Path file, final IOException exception) {

        return FileVisitResult.CONTINUE;
    }

	/**
	 * The class extends the raw SimpleFileVisitor, so these overrides take Object and cast it to
	 * Path before delegating.
	 */
	@Override
    public final FileVisitResult postVisitDirectory(Object directory, IOException exception) {

        return onPostVisit( (Path) directory, exception);
    }

    @Override
    public final FileVisitResult visitFileFailed(Object file, IOException exception) {

        return onVisitFailed( (Path) file, exception);
    }

    @Override
    public final FileVisitResult visitFile(Object file, BasicFileAttributes attributes) {

        return checkFile( (Path) file, attributes);
    }

    @Override
    public final FileVisitResult preVisitDirectory(Object directory, BasicFileAttributes attributes) {

        return checkDirectory( (Path) directory, attributes);
    }
}
