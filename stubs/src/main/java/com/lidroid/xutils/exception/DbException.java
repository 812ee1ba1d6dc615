package com.lidroid.xutils.exception;

/**
 * Replaces xUtils' database exception (outside code that cannot be had): thrown by DbUtils when
 * SQLite or the entity mapping fails.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
