// Stand-in for the Dropbox SDK v1 DropboxAPI: no Dropbox service here, so no account is ever linked.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

public class DropboxAPI<SESSION extends Session> {
    private final SESSION session;

    public static class Account {
        public String displayName;
    }

    public DropboxAPI(SESSION session) {
        this.session = session;
    }

    public SESSION getSession() {
        return session;
    }

    public Account accountInfo() throws DropboxException {
        throw new DropboxException("No Dropbox account is linked");
    }
}
