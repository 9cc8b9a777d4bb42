// Stand-in for the Instagram sign-in helper: sign-in is not available here, so authorize() always reports failure.
package unnamed;

import android.app.Activity;

public class InstagramAuth {

    public interface Callback {
        void onSuccess();

        void onFail(String error);
    }

    private Callback listener;
    private String userName;

    // The four option values configure the real sign-in dialog; nothing here uses them.
    public InstagramAuth(Activity activity, String clientId, String clientSecret, String callbackUrl,
                         boolean option1, long option2, long option3, boolean option4) {
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void resetAccessToken() {
        userName = null;
    }

    public void authorize() {
        listener.onFail("Instagram sign-in is not available");
    }

    public String getUserName() {
        return userName;
    }
}
