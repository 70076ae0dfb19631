package view;

/**
 * Declared as a field type of MetaCleanContextMenu and never used.
 */
public class ArchiveHelper {
}
