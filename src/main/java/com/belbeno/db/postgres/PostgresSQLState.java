/*
 * Maps PostgreSQL SQLSTATE codes to named constants, each tagged with a coarse category, so
 * callers can turn a driver's state string into an enum value and then branch on its kind rather
 * than on raw codes. Each constant's code and category are set once by the private constructor,
 * and no method in the enum changes them. fromSQLStateCode does the string-to-constant lookup and
 * falls back to UNKNOWN, while getCode and getCategory read the stored pair back. Two constants
 * carry free text instead of a five-character code, and they can still be found through the same
 * lookup.
 */
package com.belbeno.db.postgres;

/**
 * The lookup walks constants in declaration order and returns the first code that matches, so if
 * two constants ever shared a code, the one declared earlier would win.
 */
public enum PostgresSQLState {
    /**
     * The first two characters of a SQLSTATE name its class, so "00" here is the success class.
     */
    SUCCESSFUL_COMPLETION("00000", PostgresSQLStateCategory.SUCCESS),

    /**
     * Every class "01" code maps to the WARNING category, which lets callers treat these states as
     * non-fatal by checking the category alone.
     */
    WARNING("01000", PostgresSQLStateCategory.WARNING),
    DYNAMIC_RESULT_SETS_RETURNED("0100C", PostgresSQLStateCategory.WARNING),
    IMPLICIT_ZERO_BIT_PADDING("01008", PostgresSQLStateCategory.WARNING),
    NULL_VALUE_ELIMINATED_IN_SET_FUNCTION("01003", PostgresSQLStateCategory.WARNING),
    PRIVILEGE_NOT_GRANTED("01007", PostgresSQLStateCategory.WARNING),
    PRIVILEGE_NOT_REVOKED("01006", PostgresSQLStateCategory.WARNING),
    STRING_DATA_RIGHT_TRUNCATION("01004", PostgresSQLStateCategory.WARNING),
    /**
     * A "P" in the third position marks a PostgreSQL-specific code rather than one from the SQL
     * standard, as in "01P01" here and "22P02" further down.
     */
    DEPRECATED_FEATURE("01P01", PostgresSQLStateCategory.WARNING),

    /**
     * This category constant is a separate type from the NO_DATA state constant that shares its
     * name, so a comparison must say which enum it means.
     */
    NO_DATA("02000", PostgresSQLStateCategory.NO_DATA),
    NO_ADDITIONAL_DYNAMIC_RESULT_SETS_RETURNED("02001", PostgresSQLStateCategory.NO_DATA),

    /**
     * OTHER collects classes that have no dedicated category, such as "03", "09", "0F", "21",
     * "24", "26", "34" and "44".
     */
    SQL_STATEMENT_NOT_YET_COMPLETE("03000", PostgresSQLStateCategory.OTHER),

    /**
     * Class "08" states are all grouped under CONNECTION, including the protocol violation
     * "08P01".
     */
    CONNECTION_EXCEPTION("08000", PostgresSQLStateCategory.CONNECTION),
    CONNECTION_DOES_NOT_EXIST("08003", PostgresSQLStateCategory.CONNECTION),
    CONNECTION_FAILURE("08006", PostgresSQLStateCategory.CONNECTION),
    SQLCLIENT_UNABLE_TO_ESTABLISH_SQLCONNECTIO("08001", PostgresSQLStateCategory.CONNECTION),
    SQLSERVER_REJECTED_ESTABLISHMENT_OF_SQLCONNECTION("08004", PostgresSQLStateCategory.CONNECTION),
    TRANSACTION_RESOLUTION_UNKNOWN("08007", PostgresSQLStateCategory.CONNECTION),
    PROTOCOL_VIOLATION("08P01", PostgresSQLStateCategory.CONNECTION),

    TRIGGERED_ACTION_EXCEPTION("09000", PostgresSQLStateCategory.OTHER),

    FEATURE_NOT_SUPPORTED("0A000", PostgresSQLStateCategory.UNSUPPORTED_FEATURE),

    INVALID_TRANSACTION_INITIATION("0B000", PostgresSQLStateCategory.TRANSACTION),

    LOCATOR_EXCEPTION("0F000", PostgresSQLStateCategory.OTHER),
    INVALID_LOCATOR_SPECIFICATION("0F001", PostgresSQLStateCategory.OTHER),

    INVALID_GRANTOR("0L000", PostgresSQLStateCategory.PERMISSIONS),
    INVALID_GRANT_OPERATION("0LP01", PostgresSQLStateCategory.PERMISSIONS),

    INVALID_ROLE_SPECIFICATION("0P000", PostgresSQLStateCategory.PERMISSIONS),

    CARDINALITY_VIOLATION("21000", PostgresSQLStateCategory.OTHER),

    /**
     * Class "22" codes all map to DATA, and several end in letters, such as "2202E" and "2200L";
     * matching compares whole strings, so letters and digits need no special handling.
     */
    DATA_EXCEPTION("22000", PostgresSQLStateCategory.DATA),
    ARRAY_SUBSCRIPT_ERROR("2202E", PostgresSQLStateCategory.DATA),
    CHARACTER_NOT_IN_REPERTOIRE("22021", PostgresSQLStateCategory.DATA),
    DATETIME_FIELD_OVERFLOW("22008", PostgresSQLStateCategory.DATA),
    DIVISION_BY_ZERO("22012", PostgresSQLStateCategory.DATA),
    ERROR_IN_ASSIGNMENT("22005", PostgresSQLStateCategory.DATA),
    ESCAPE_CHARACTER_CONFLICT("2200B", PostgresSQLStateCategory.DATA),
    INDICATOR_OVERFLOW("22022", PostgresSQLStateCategory.DATA),
    INTERVAL_FIELD_OVERFLOW("22015", PostgresSQLStateCategory.DATA),
    INVALID_ARGUMENT_FOR_LOGARITHM("2201E", PostgresSQLStateCategory.DATA),
    INVALID_ARGUMENT_FOR_POWER_FUNCTION("2201F", PostgresSQLStateCategory.DATA),
    INVALID_ARGUMENT_FOR_WIDTH_BUCKET_FUNCTION("2201G", PostgresSQLStateCategory.DATA),
    INVALID_CHARACTER_VALUE_FOR_CAST("22018", PostgresSQLStateCategory.DATA),
    INVALID_DATETIME_FORMAT("22007", PostgresSQLStateCategory.DATA),
    INVALID_ESCAPE_CHARACTER("22019", PostgresSQLStateCategory.DATA),
    INVALID_ESCAPE_OCTET("2200D", PostgresSQLStateCategory.DATA),
    INVALID_ESCAPE_SEQUENCE("22025", PostgresSQLStateCategory.DATA),
    NONSTANDARD_USE_OF_ESCAPE_CHARACTER("22P06", PostgresSQLStateCategory.DATA),
    INVALID_INDICATOR_PARAMETER_VALUE("22010", PostgresSQLStateCategory.DATA),
    INVALID_LIMIT_VALUE("22020", PostgresSQLStateCategory.DATA),
    INVALID_PARAMETER_VALUE("22023", PostgresSQLStateCategory.DATA),
    INVALID_REGULAR_EXPRESSION("2201B", PostgresSQLStateCategory.DATA),
    INVALID_TIME_ZONE_DISPLACEMENT_VALUE("22009", PostgresSQLStateCategory.DATA),
    INVALID_USE_OF_ESCAPE_CHARACTER("2200C", PostgresSQLStateCategory.DATA),
    MOST_SPECIFIC_TYPE_MISMATCH("2200G", PostgresSQLStateCategory.DATA),
    NULL_VALUE_NOT_ALLOWED("22004", PostgresSQLStateCategory.DATA),
    NULL_VALUE_NO_INDICATOR_PARAMETER("22002", PostgresSQLStateCategory.DATA),
    NUMERIC_VALUE_OUT_OF_RANGE("22003", PostgresSQLStateCategory.DATA),
    STRING_DATA_LENGTH_MISMATCH("22026", PostgresSQLStateCategory.DATA),
    /**
     * The _DATA suffix keeps this constant apart from STRING_DATA_RIGHT_TRUNCATION, the class "01"
     * warning "01004", because enum names must be unique while the two states share a meaning.
     */
    STRING_DATA_RIGHT_TRUNCATION_DATA("22001", PostgresSQLStateCategory.DATA),
    SUBSTRING_ERROR("22011", PostgresSQLStateCategory.DATA),
    TRIM_ERROR("22027", PostgresSQLStateCategory.DATA),
    UNTERMINATED_C_STRING("22024", PostgresSQLStateCategory.DATA),
    ZERO_LENGTH_CHARACTER_STRING("2200F", PostgresSQLStateCategory.DATA),
    FLOATING_POINT_EXCEPTION("22P01", PostgresSQLStateCategory.DATA),
    INVALID_TEXT_REPRESENTATION("22P02", PostgresSQLStateCategory.DATA),
    INVALID_BINARY_REPRESENTATION("22P03", PostgresSQLStateCategory.DATA),
    BAD_COPY_FILE_FORMAT("22P04", PostgresSQLStateCategory.DATA),
    UNTRANSLATABLE_CHARACTER("22P05", PostgresSQLStateCategory.DATA),
    NOT_AN_XML_DOCUMENT("2200L", PostgresSQLStateCategory.DATA),
    INVALID_XML_DOCUMENT("2200M", PostgresSQLStateCategory.DATA),
    INVALID_XML_CONTENT("2200N", PostgresSQLStateCategory.DATA),
    INVALID_XML_COMMENT("2200S", PostgresSQLStateCategory.DATA),
    INVALID_XML_PROCESSING_INSTRUCTION("2200T", PostgresSQLStateCategory.DATA),

    /**
     * Class "23" maps to CONSTRAINT; for example, a duplicate key reported as "23505" resolves to
     * UNIQUE_VIOLATION, whose category is CONSTRAINT.
     */
    INTEGRITY_CONSTRAINT_VIOLATION("23000", PostgresSQLStateCategory.CONSTRAINT),
    RESTRICT_VIOLATION("23001", PostgresSQLStateCategory.CONSTRAINT),
    NOT_NULL_VIOLATION("23502", PostgresSQLStateCategory.CONSTRAINT),
    FOREIGN_KEY_VIOLATION("23503", PostgresSQLStateCategory.CONSTRAINT),
    UNIQUE_VIOLATION("23505", PostgresSQLStateCategory.CONSTRAINT),
    CHECK_VIOLATION("23514", PostgresSQLStateCategory.CONSTRAINT),

    INVALID_CURSOR_STATE("24000", PostgresSQLStateCategory.OTHER),

    /**
     * Class "25" transaction-state errors, including "25P02" for statements sent after a failed
     * transaction, share the TRANSACTION category with the "2D", "3B" and "40" classes below.
     */
    INVALID_TRANSACTION_STATE("25000", PostgresSQLStateCategory.TRANSACTION),
    ACTIVE_SQL_TRANSACTION("25001", PostgresSQLStateCategory.TRANSACTION),
    BRANCH_TRANSACTION_ALREADY_ACTIVE("25002", PostgresSQLStateCategory.TRANSACTION),
    HELD_CURSOR_REQUIRES_SAME_ISOLATION_LEVEL("25008", PostgresSQLStateCategory.TRANSACTION),
    INAPPROPRIATE_ACCESS_MODE_FOR_BRANCH_TRANSACTION("25003", PostgresSQLStateCategory.TRANSACTION),
    INAPPROPRIATE_ISOLATION_LEVEL_FOR_BRANCH_TRANSACTION("25004", PostgresSQLStateCategory.TRANSACTION),
    NO_ACTIVE_SQL_TRANSACTION_FOR_BRANCH_TRANSACTION("25005", PostgresSQLStateCategory.TRANSACTION),
    READ_ONLY_SQL_TRANSACTION("25006", PostgresSQLStateCategory.TRANSACTION),
    SCHEMA_AND_DATA_STATEMENT_MIXING_NOT_SUPPORTED("25007", PostgresSQLStateCategory.TRANSACTION),
    NO_ACTIVE_SQL_TRANSACTION("25P01", PostgresSQLStateCategory.TRANSACTION),
    IN_FAILED_SQL_TRANSACTION("25P02", PostgresSQLStateCategory.TRANSACTION),

    INVALID_SQL_STATEMENT_NAME("26000", PostgresSQLStateCategory.OTHER),

    TRIGGERED_DATA_CHANGE_VIOLATION("27000", PostgresSQLStateCategory.TRIGGER),

    /**
     * Authentication failures in class "28" are filed under PERMISSIONS alongside grant and role
     * errors.
     */
    INVALID_AUTHORIZATION_SPECIFICATION("28000", PostgresSQLStateCategory.PERMISSIONS),
    INVALID_PASSWORD("28P01", PostgresSQLStateCategory.PERMISSIONS),

    /**
     * Class "2B" dependency states are also placed under PERMISSIONS, not under a category of
     * their own.
     */
    DEPENDENT_PRIVILEGE_DESCRIPTORS_STILL_EXIST("2B000", PostgresSQLStateCategory.PERMISSIONS),
    DEPENDENT_OBJECTS_STILL_EXIST("2BP01", PostgresSQLStateCategory.PERMISSIONS),

    INVALID_TRANSACTION_TERMINATION("2D000", PostgresSQLStateCategory.TRANSACTION),

    /**
     * Classes "2F", "38" and "39" all map to SQL_ROUTINE.
     */
    SQL_ROUTINE_EXCEPTION("2F000", PostgresSQLStateCategory.SQL_ROUTINE),
    FUNCTION_EXECUTED_NO_RETURN_STATEMENT("2F005", PostgresSQLStateCategory.SQL_ROUTINE),
    MODIFYING_SQL_DATA_NOT_PERMITTED("2F002", PostgresSQLStateCategory.SQL_ROUTINE),
    PROHIBITED_SQL_STATEMENT_ATTEMPTED("2F003", PostgresSQLStateCategory.SQL_ROUTINE),
    READING_SQL_DATA_NOT_PERMITTED("2F004", PostgresSQLStateCategory.SQL_ROUTINE),

    INVALID_CURSOR_NAME("34000", PostgresSQLStateCategory.OTHER),

    EXTERNAL_ROUTINE_EXCEPTION("38000", PostgresSQLStateCategory.SQL_ROUTINE),
    CONTAINING_SQL_NOT_PERMITTED("38001", PostgresSQLStateCategory.SQL_ROUTINE),
    /**
     * The _EXTERNAL suffixes keep class "38" names distinct from the class "2F" constants with the
     * same wording.
     */
    MODIFYING_SQL_DATA_NOT_PERMITTED_EXTERNAL("38002", PostgresSQLStateCategory.SQL_ROUTINE),
    PROHIBITED_SQL_STATEMENT_ATTEMPTED_EXTERNAL("38003", PostgresSQLStateCategory.SQL_ROUTINE),
    READING_SQL_DATA_NOT_PERMITTED_EXTERNAL("38004", PostgresSQLStateCategory.SQL_ROUTINE),

    EXTERNAL_ROUTINE_INVOCATION_EXCEPTION("39000", PostgresSQLStateCategory.SQL_ROUTINE),
    INVALID_SQLSTATE_RETURNED("39001", PostgresSQLStateCategory.SQL_ROUTINE),
    NULL_VALUE_NOT_ALLOWED_EXTERNAL("39004", PostgresSQLStateCategory.SQL_ROUTINE),
    TRIGGER_PROTOCOL_VIOLATED("39P01", PostgresSQLStateCategory.SQL_ROUTINE),
    SRF_PROTOCOL_VIOLATED("39P02", PostgresSQLStateCategory.SQL_ROUTINE),

    SAVEPOINT_EXCEPTION("3B000", PostgresSQLStateCategory.TRANSACTION),
    INVALID_SAVEPOINT_SPECIFICATION("3B001", PostgresSQLStateCategory.TRANSACTION),

    /**
     * Invalid catalog ("3D") and schema ("3F") names are filed under DATA, not SYNTAX.
     */
    INVALID_CATALOG_NAME("3D000", PostgresSQLStateCategory.DATA),

    INVALID_SCHEMA_NAME("3F000", PostgresSQLStateCategory.DATA),

    /**
     * Class "40" rollbacks, including serialization failure "40001" and deadlock "40P01", fall
     * under TRANSACTION like the other transaction classes.
     */
    TRANSACTION_ROLLBACK("40000", PostgresSQLStateCategory.TRANSACTION),
    TRANSACTION_INTEGRITY_CONSTRAINT_VIOLATION("40002", PostgresSQLStateCategory.TRANSACTION),
    SERIALIZATION_FAILURE("40001", PostgresSQLStateCategory.TRANSACTION),
    STATEMENT_COMPLETION_UNKNOWN("40003", PostgresSQLStateCategory.TRANSACTION),
    DEADLOCK_DETECTED("40P01", PostgresSQLStateCategory.TRANSACTION),

    /**
     * Class "42" is mostly SYNTAX, but "42501" on the next entry but one is PERMISSIONS, so a
     * category cannot be derived from the first two characters and must come from getCategory.
     */
    SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION("42000", PostgresSQLStateCategory.SYNTAX),
    SYNTAX_ERROR("42601", PostgresSQLStateCategory.SYNTAX),
    INSUFFICIENT_PRIVILEGE("42501", PostgresSQLStateCategory.PERMISSIONS),
    CANNOT_COERCE("42846", PostgresSQLStateCategory.SYNTAX),
    GROUPING_ERROR("42803", PostgresSQLStateCategory.SYNTAX),
    INVALID_FOREIGN_KEY("42830", PostgresSQLStateCategory.SYNTAX),
    INVALID_NAME("42602", PostgresSQLStateCategory.SYNTAX),
    NAME_TOO_LONG("42622", PostgresSQLStateCategory.SYNTAX),
    RESERVED_NAME("42939", PostgresSQLStateCategory.SYNTAX),
    DATATYPE_MISMATCH("42804", PostgresSQLStateCategory.SYNTAX),
    INDETERMINATE_DATATYPE("42P18", PostgresSQLStateCategory.SYNTAX),
    WRONG_OBJECT_TYPE("42809", PostgresSQLStateCategory.SYNTAX),
    UNDEFINED_COLUMN("42703", PostgresSQLStateCategory.SYNTAX),
    UNDEFINED_FUNCTION("42883", PostgresSQLStateCategory.SYNTAX),
    UNDEFINED_TABLE("42P01", PostgresSQLStateCategory.SYNTAX),
    UNDEFINED_PARAMETER("42P02", PostgresSQLStateCategory.SYNTAX),
    UNDEFINED_OBJECT("42704", PostgresSQLStateCategory.SYNTAX),
    DUPLICATE_COLUMN("42701", PostgresSQLStateCategory.SYNTAX),
    DUPLICATE_CURSOR("42P03", PostgresSQLStateCategory.SYNTAX),
    DUPLICATE_DATABASE("42P04", PostgresSQLStateCategory.SYNTAX),
    DUPLICATE_FUNCTION("42723", PostgresSQLStateCategory.SYNTAX),
    DUPLICATE_PREPARED_STATEMENT("42P05", PostgresSQLStateCategory.SYNTAX),
    DUPLICATE_SCHEMA("42P06", PostgresSQLStateCategory.SYNTAX),
    DUPLICATE_TABLE("42P07", PostgresSQLStateCategory.SYNTAX),
    DUPLICATE_ALIAS("42712", PostgresSQLStateCategory.SYNTAX),
    DUPLICATE_OBJECT("42710", PostgresSQLStateCategory.SYNTAX),
    AMBIGUOUS_COLUMN("42702", PostgresSQLStateCategory.SYNTAX),
    AMBIGUOUS_FUNCTION("42725", PostgresSQLStateCategory.SYNTAX),
    AMBIGUOUS_PARAMETER("42P08", PostgresSQLStateCategory.SYNTAX),
    AMBIGUOUS_ALIAS("42P09", PostgresSQLStateCategory.SYNTAX),
    INVALID_COLUMN_REFERENCE("42P10", PostgresSQLStateCategory.SYNTAX),
    INVALID_COLUMN_DEFINITION("42611", PostgresSQLStateCategory.SYNTAX),
    INVALID_CURSOR_DEFINITION("42P11", PostgresSQLStateCategory.SYNTAX),
    INVALID_DATABASE_DEFINITION("42P12", PostgresSQLStateCategory.SYNTAX),
    INVALID_FUNCTION_DEFINITION("42P13", PostgresSQLStateCategory.SYNTAX),
    INVALID_PREPARED_STATEMENT_DEFINITION("42P14", PostgresSQLStateCategory.SYNTAX),
    INVALID_SCHEMA_DEFINITION("42P15", PostgresSQLStateCategory.SYNTAX),
    INVALID_TABLE_DEFINITION("42P16", PostgresSQLStateCategory.SYNTAX),
    INVALID_OBJECT_DEFINITION("42P17", PostgresSQLStateCategory.SYNTAX),

    WITH_CHECK_OPTION_VIOLATION("44000", PostgresSQLStateCategory.OTHER),

    /**
     * Classes "53" and "54" share RESOURCE_LIMIT, covering both server resources and program
     * limits.
     */
    INSUFFICIENT_RESOURCES("53000", PostgresSQLStateCategory.RESOURCE_LIMIT),
    DISK_FULL("53100", PostgresSQLStateCategory.RESOURCE_LIMIT),
    OUT_OF_MEMORY("53200", PostgresSQLStateCategory.RESOURCE_LIMIT),
    TOO_MANY_CONNECTIONS("53300", PostgresSQLStateCategory.RESOURCE_LIMIT),

    PROGRAM_LIMIT_EXCEEDED("54000", PostgresSQLStateCategory.RESOURCE_LIMIT),

    STATEMENT_TOO_COMPLEX("54001", PostgresSQLStateCategory.RESOURCE_LIMIT),
    TOO_MANY_COLUMNS("54011", PostgresSQLStateCategory.RESOURCE_LIMIT),
    TOO_MANY_ARGUMENTS("54023", PostgresSQLStateCategory.RESOURCE_LIMIT),

    /**
     * Classes "55" and "57" map to PROCESS, which covers locks, cancelled queries and shutdowns.
     */
    OBJECT_NOT_IN_PREREQUISITE_STATE("55000", PostgresSQLStateCategory.PROCESS),
    OBJECT_IN_USE("55006", PostgresSQLStateCategory.PROCESS),

    CANT_CHANGE_RUNTIME_PARAM("55P02", PostgresSQLStateCategory.PROCESS),
    LOCK_NOT_AVAILABLE("55P03", PostgresSQLStateCategory.PROCESS),

    OPERATOR_INTERVENTION("57000", PostgresSQLStateCategory.PROCESS),
    QUERY_CANCELED("57014", PostgresSQLStateCategory.PROCESS),
    ADMIN_SHUTDOWN("57P01", PostgresSQLStateCategory.PROCESS),
    CRASH_SHUTDOWN("57P02", PostgresSQLStateCategory.PROCESS),
    CANNOT_CONNECT_NOW("57P03", PostgresSQLStateCategory.PROCESS),

    /**
     * Class "58" system errors go to INTERNAL, as do the "P0" and "XX" classes below.
     */
    IO_ERROR("58030", PostgresSQLStateCategory.INTERNAL),
    UNDEFINED_FILE("58P01", PostgresSQLStateCategory.INTERNAL),
    DUPLICATE_FILE("58P02", PostgresSQLStateCategory.INTERNAL),


    /**
     * Class "F0" is the only class with the CONFIGURATION category.
     */
    CONFIG_FILE_ERROR("F0000", PostgresSQLStateCategory.CONFIGURATION),
    LOCK_FILE_EXISTS("F0001", PostgresSQLStateCategory.CONFIGURATION),

    /**
     * PL/pgSQL states, including a user RAISE ("P0001"), are grouped as INTERNAL, so a caller
     * cannot tell a raised application error from a server fault by category alone.
     */
    PLPGSQL_ERROR("P0000", PostgresSQLStateCategory.INTERNAL),

    RAISE_EXCEPTION("P0001", PostgresSQLStateCategory.INTERNAL),
    NO_DATA_FOUND("P0002", PostgresSQLStateCategory.INTERNAL),
    TOO_MANY_ROWS("P0003", PostgresSQLStateCategory.INTERNAL),

    /**
     * Class "XX" holds internal errors and corruption reports.
     */
    INTERNAL_ERROR("XX000", PostgresSQLStateCategory.INTERNAL),
    DATA_CORRUPTED("XX001", PostgresSQLStateCategory.INTERNAL),
    INDEX_CORRUPTED("XX002", PostgresSQLStateCategory.INTERNAL),

    /**
     * Fallback returned by fromSQLStateCode when nothing matches; since its code is the word
     * "Unknown", passing "unknown" in any letter case also lands here through a real match.
     */
    UNKNOWN("Unknown", PostgresSQLStateCategory.OTHER),
    /**
     * Its code is free text, not a SQLSTATE, so fromSQLStateCode("INVALID QUERY") returns this
     * constant, and its category is SYNTAX.
     */
    INVALID_QUERY("Invalid query", PostgresSQLStateCategory.SYNTAX);
    
    /**
     * Returns the category chosen in this constant's declaration, for grouping states without
     * listing codes.
     */
    public PostgresSQLStateCategory getCategory() {
        return m_category;
    }

    /**
     * Categories are declared in alphabetical order, so their ordinals and any sorting by them
     * follow that order rather than severity.
     */
    public enum PostgresSQLStateCategory {
        CONFIGURATION, CONNECTION, CONSTRAINT, DATA, INTERNAL, NO_DATA, OTHER, PERMISSIONS, PROCESS,
        RESOURCE_LIMIT, SQL_ROUTINE, SUCCESS, SYNTAX, TRANSACTION, TRIGGER, UNSUPPORTED_FEATURE, WARNING;
    }

    /**
     * Returns the code exactly as declared, with letters in upper case (for example "22P02"),
     * whatever case was passed to fromSQLStateCode.
     */
    public String getCode() {
        return m_code;
    }

    private String m_code;
    private PostgresSQLStateCategory m_category;

    /**
     * Scans every constant linearly, so each call costs time in proportion to the number of
     * constants. Case is ignored, so "22p02" resolves to INVALID_TEXT_REPRESENTATION. A null code
     * matches nothing, because equalsIgnoreCase returns false for null, and neither does an empty
     * string, so both yield UNKNOWN.
     */
    public static PostgresSQLState fromSQLStateCode(String code) {
        for (PostgresSQLState value : PostgresSQLState.values()) {
            if (value.m_code.equalsIgnoreCase(code)) {
                return value;
            }
        }
        // Reached only when no declared code matches, so this method never returns null.
        return UNKNOWN;
    }

    /**
     * Stores the pair given in each constant's declaration.
     */
    private PostgresSQLState(String code, PostgresSQLStateCategory category) {
        m_code = code;
        m_category = category;
    }

    /**
     * Gives the lower-cased constant name, not the code; UNIQUE_VIOLATION prints as
     * "unique_violation", so passing this text to fromSQLStateCode would return UNKNOWN rather
     * than the same constant.
     */
    @Override public String toString() {
        return name().toLowerCase();
    }
}
