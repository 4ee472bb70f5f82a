/*
 * Lists five control commands: start, stop, reload, restart and status.
 */
package com.belbeno.db.postgres;

public enum CtlCommand
{
    START,
    STOP,
    RELOAD,
    RESTART,
    STATUS
}
