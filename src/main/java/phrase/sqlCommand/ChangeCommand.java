package phrase.sqlCommand;

/**
 * Istruzione che modifica i dati di una tabella (INSERT, UPDATE).
 */
public abstract class ChangeCommand extends SQLCommand {
}
