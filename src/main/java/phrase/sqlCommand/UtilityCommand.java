package phrase.sqlCommand;

/**
 * Istruzione di servizio: definizione di viste, connessione a un database.
 */
public abstract class UtilityCommand extends SQLCommand {
}
