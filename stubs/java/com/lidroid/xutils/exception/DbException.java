// Stand-in for xUtils 2 (not served from Maven Central): the checked exception of the DB part.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
