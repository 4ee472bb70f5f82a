/*
 * Converts PostgreSQL driver exceptions, or plain messages, into one checked exception that keeps
 * the server's message, error position, severity and SQL state. Each constructor fills all four
 * fields, either from the driver's server error message or from the fixed values in
 * setMessageWithDefaultTranslation. getMessage then formats them into a single multi-line text.
 */
package com.belbeno.db.postgres;

import java.sql.SQLException;

import org.postgresql.util.PSQLException;
import org.postgresql.util.ServerErrorMessage;

public class PostgresTranslatedException extends Exception {

    protected String m_message;
    protected int m_position;
    protected String m_severity;
    protected PostgresSQLState m_sqlState;

    public PostgresTranslatedException(PSQLException exc) {
        super(exc);

        // Without a server error message only the exception text survives. The state is UNKNOWN,
        // the position stays 0 and the severity is ERROR.
        ServerErrorMessage psqlErr = exc.getServerErrorMessage();
        if (psqlErr != null) {
            m_message = psqlErr.getMessage();
            m_position = psqlErr.getPosition();
            m_severity = psqlErr.getSeverity();
            m_sqlState = PostgresSQLState.fromSQLStateCode(psqlErr.getSQLState());
        } else {
            m_message = exc.getMessage();
            m_severity = "ERROR";
            m_sqlState = PostgresSQLState.UNKNOWN;
        }
    }

    /**
     * No cause is attached, and the message gets position 0, severity ERROR and state UNKNOWN.
     */
    public PostgresTranslatedException(String message) {
        setMessageWithDefaultTranslation(message);
    }

    public PostgresTranslatedException(String message, Exception exc) {
        super(exc);
        setMessageWithDefaultTranslation(message);
    }

    public PostgresTranslatedException(SQLException exc) {
        super(exc);
        // The exception may be a PSQLException loaded by another class loader,
        // so a direct cast is not possible; its data is read using reflection.
        translateExceptionFromNonNativePSQLException(exc);
    }

    public int getErrorPosition() {
        return m_position;
    }

    /**
     * Negative positions are clamped, so -3 is stored as 0, the same value used when no position
     * is known.
     */
    public void setErrorPosition(int position) {
        m_position = Math.max(0, position);
    }

    public String getErrorMessage() {
        return m_message;
    }

    public PostgresSQLState getErrorState() {
        return m_sqlState;
    }

    @Override
    public String getMessage() {
        // Replaces the cause's text with all four fields: for example "ERROR: bad input\nColumn:
        // 0\nState: " followed by the state's string form.
        return String.format(
                "%s: %s\nColumn: %d\nState: %s",
                m_severity,
                m_message,
                m_position,
                m_sqlState
        );
    }

    private void setMessageWithDefaultTranslation(String message) {
        m_message = message;
        m_position = 0;
        m_severity = "ERROR";
        m_sqlState = PostgresSQLState.UNKNOWN;
    }

    private void translateExceptionFromNonNativePSQLException(SQLException exc) {
        try {
            // Matching by class name rather than instanceof lets a PSQLException from another
            // class loader qualify. Any other SQLException takes the default translation.
            if (exc.getClass().getName().equals(PSQLException.class.getName())) {
                Object se = exc.getClass().getMethod("getServerErrorMessage").invoke(exc);
                // If the driver returns no server error message, se is null and this call throws,
                // so the catch below falls back to the default translation.
                Class<?> sec = se.getClass();

                m_message = (String)sec.getMethod("getMessage").invoke(se);
                m_position = (Integer)sec.getMethod("getPosition").invoke(se);
                m_severity = (String)sec.getMethod("getSeverity").invoke(se);

                m_sqlState = PostgresSQLState.fromSQLStateCode(
                    (String)sec.getMethod("getSQLState").invoke(se)
                );
            } else {
                setMessageWithDefaultTranslation(exc.getMessage());
            }
        } catch (Exception inner) {
            setMessageWithDefaultTranslation(exc.getMessage());
        }
    }
}
