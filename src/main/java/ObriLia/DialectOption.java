package ObriLia;

/** The keys of the dialect options (DialectOptions) a dialect sets, with the value each holds. */
public enum DialectOption {
  /** String: the dialect's name. */
  Dialect,
  /** String: the catalog tables belong to when none is named. */
  DefaultCatalog,
  /** String: the quote before a quoted identifier. */
  IdentifierOpenQuote,
  /** String: the quote after a quoted identifier. */
  IdentifierCloseQuote,
  /** String[]: the rewrites applied to a statement before it runs, such as "Distinct". */
  NormalizationOptions,
  /** SqlCapabilities flags: the kinds of WHERE criteria the source evaluates. */
  SQLCapabilityCriteria,
  /** Class: the class that stands for the dialect's query evaluation. */
  QueryEvaluation,
  /** Boolean: tables are grouped in more than one schema. */
  SupportsMultipleSchemas,
  /** Boolean: the source takes many rows in one write. */
  IsBulkModeSupport,
  /** Boolean: the source resolves column aliases itself. */
  SourceResolvesAliases,
  /** Boolean: a table's columns may change from row to row. */
  FlexibleSchema,
  /** Boolean: requests go through the source's newer HTTP API. */
  UseNewHttpApi,
  /** String[]: the procedures that write a table's schema. */
  CreateSchemaProcedures,
  /** Boolean: SELECT * is expanded into the table's columns. */
  ExpandAsteriskColumn,
  /** String[]: the date formats the source prefers, such as "UNIX". */
  PreferredDateFormats,
  /** String[]: the functions the source evaluates. */
  ServerSideFunctions,
  /** String: which functions are left for the source; "UnregisteredFunction" = those not registered. */
  SourceResolvesFunctions,
  /** Boolean: table metadata lookups may filter on an exact table name. */
  SupportsMetadataTableExactFilter,
  /** Boolean: scripts see the connection under "connection" (MetadataCatalog). */
  UseICoreConnectionInProvider,
  /** String[]: the script engine's optimizations turned off, such as "COMPLEX_RSBSCRIPT". */
  DisableEngineOptimization,
  /** Class: the OperationSet of the ops scripts call, in place of the driver's own. */
  RSBKnownOperations
}
