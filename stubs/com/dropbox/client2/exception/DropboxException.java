// Stand-in for the Dropbox SDK v1 DropboxException.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
