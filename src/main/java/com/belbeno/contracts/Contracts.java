package com.belbeno.contracts;

import java.util.Collections;
import java.util.List;

/**
 * Argument checks shared by the database helpers.
 */
public final class Contracts
{
    /**
     * Returns the value when it is not null.
     *
     * @param value the value to check
     * @param name the name of the value, used in the exception message
     * @return the value
     * @throws NullPointerException if {@code value} is null
     */
    public static <T> T nonNullValue(T value, String name)
    {
        if( value == null ) {
            throw new NullPointerException(name + " cannot be null");
        }
        return value;
    }

    /**
     * Returns a view of the list that its caller cannot change.
     *
     * @param list the list to wrap
     * @return an unmodifiable view of {@code list}
     * @throws NullPointerException if {@code list} is null
     */
    public static <T> List<T> nonNullImmutableList(List<T> list)
    {
        return Collections.unmodifiableList(nonNullValue(list, "list"));
    }

    private Contracts()
    {
    }
}
