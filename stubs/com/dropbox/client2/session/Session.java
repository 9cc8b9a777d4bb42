// Stand-in for the Dropbox SDK v1 Session.
package com.dropbox.client2.session;

public interface Session {
    enum AccessType {
        DROPBOX, APP_FOLDER
    }
}
