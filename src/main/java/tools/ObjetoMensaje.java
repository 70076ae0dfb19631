package tools;

/**
 * Declared as a field type of MetaCleanContextMenu and never used.
 */
public class ObjetoMensaje {
}
