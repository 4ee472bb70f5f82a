/*
 * Enumerates three authentication choices: TRUST, MD5 and REJECT.
 */
package com.belbeno.db.postgres;

/**
 * Authentication approach
 *
 */
public enum AuthMethod
{
    TRUST,
    MD5,
    REJECT
}
