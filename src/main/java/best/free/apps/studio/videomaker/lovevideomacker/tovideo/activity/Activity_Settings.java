/*
 * Runs a settings screen that links Instagram and Dropbox accounts and stores a black or white
 * background colour, all through PreferenceManager. A Dropbox tap clears the saved login and
 * starts OAuth2, which leaves the activity. onResume then uses awaitingDropboxAuth to finish that
 * login, saves the token, and loads the display name in a background task. Instagram login goes
 * through InstagramAuth, whose callback saves and shows the user name. The colour radio group
 * writes the chosen colour as soon as it changes.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.images.tovideo.slider.ImagePagerActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.CustomTextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import unnamed.AppData;
import unnamed.InstagramAuth;

public class Activity_Settings extends Activity {

    Toolbar toolbar;
    ImageButton backButton;
    ImageButton nextButton;
    CustomTextView titleView;
    LinearLayout instagramLoginLayout;
    LinearLayout dropboxLoginLayout;
    Context context;

    RadioButton blackRadio;
    RadioButton whiteRadio;
    RadioGroup colorGroup;

    /**
     * Static, and replaced on every Dropbox tap. onResume only uses it when awaitingDropboxAuth is
     * true, which that same tap sets after assigning this field.
     */
    static DropboxAPI<AndroidAuthSession> dropboxApi;
    private InstagramAuth instagramAuth;
    /**
     * Set just before the Dropbox login leaves this screen, and cleared at the end of the next
     * onResume whether or not the login worked, so each attempt is checked once.
     */
    boolean awaitingDropboxAuth = false;
    private boolean authInProgress;
    boolean pending = false;
    private static final Session.AccessType accessType = Session.AccessType.DROPBOX;
    TextView instagramUserName;
    TextView dropboxUserName;
    /**
     * Passed as the fourth argument of every InstagramAuth built here.
     */
    public static String instagramUrl = "instagram://connect";

    InstagramAuth.Callback instagramListener = new InstagramAuth.Callback() {
        @Override
        public void onSuccess() {
            // Copies the name from the auth object into preferences, then shows the stored value.
            PreferenceManager.setInstagramUserName(instagramAuth.getUserName());
            instagramUserName.setText(PreferenceManager.getInstagramUserName());
        }

        @Override
        public void onFail(String error) {
            // A failed Instagram login closes the whole settings screen.
            finish();
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            onBackPressed();

        }
    };

    View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (AppData.isNetworkAvailable(Activity_Settings.this)) {
                startActivity(new Intent(Activity_Settings.this, ImagePagerActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), "Please Connect to Internet...", Toast.LENGTH_SHORT);
            }

        }
    };

    View.OnClickListener dropboxLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            // Clears the saved Dropbox account before logging in, so an abandoned login leaves no
            // old name on screen.
            PreferenceManager.setDropboxLoggedIn(false);
            PreferenceManager.setDropboxAccessToken("");
            PreferenceManager.setDropboxUserName("");

            dropboxUserName.setText(PreferenceManager.getDropboxUserName());

            // Must be set before the OAuth2 activity starts, because onResume only finishes the
            // login while this is true.
            awaitingDropboxAuth = true;

            AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
            AndroidAuthSession session = new AndroidAuthSession(appKeys, accessType);
            dropboxApi = new DropboxAPI<AndroidAuthSession>(session);

            if (!authInProgress) {
                // The logged-in flag was cleared above, so while authInProgress is false this
                // reaches the else branch and starts OAuth2.
                if (PreferenceManager.isDropboxLoggedIn()) {
                    session.setOAuth2AccessToken(PreferenceManager.getDropboxAccessToken());
                } else {
                    dropboxApi.getSession().startOAuth2Authentication(Activity_Settings.this);
                }
            }

        }
    };

    class DropboxUserNameLoader extends AsyncTask<Void, Void, Boolean> {

        String userName = "";

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                // If this throws, userName stays "" and that empty name is what gets stored.
                userName = dropboxApi.accountInfo().displayName.toString();

            } catch (DropboxException e) {
                e.printStackTrace();
            }

            // The result is ignored; onPostExecute only uses the userName field.
            return null;

        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread, so it can update the text view after saving the name.
            PreferenceManager.setDropboxUserName(userName);
            dropboxUserName.setText(PreferenceManager.getDropboxUserName());
        }
    }

    View.OnClickListener instagramLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            PreferenceManager.setInstagramUserName("");

            instagramAuth = new InstagramAuth(Activity_Settings.this,
                    "YOUR_INSTAGRAM_CLIENT_ID",
                    "YOUR_INSTAGRAM_CLIENT_SECRET",
                    instagramUrl,
                    true,
                    0L,
                    0L,
                    false);

            instagramAuth.setListener(instagramListener);
            // Drops any stored token before authorize(), so each tap starts a new login.
            instagramAuth.resetAccessToken();
            instagramAuth.authorize();

        }
    };

    private void initViews() {

        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(R.string.action_settings));

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backListener);

        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        // This screen has no next step, so the next button is hidden.
        nextButton.setVisibility(View.GONE);

        instagramLoginLayout = (LinearLayout) findViewById(R.id.llLoginInstagram);
        instagramLoginLayout.setOnClickListener(instagramLoginListener);
        instagramUserName = (CustomTextView) findViewById(R.id.tvInstaUserName);

        instagramUserName.setText(PreferenceManager.getInstagramUserName());

        dropboxLoginLayout = (LinearLayout) findViewById(R.id.llLoginDropbox);
        dropboxLoginLayout.setOnClickListener(dropboxLoginListener);
        dropboxUserName = (CustomTextView) findViewById(R.id.tvDropboxUserName);

        dropboxUserName.setText(PreferenceManager.getDropboxUserName());

        blackRadio = (RadioButton) findViewById(R.id.radiobtnBlack);
        whiteRadio = (RadioButton) findViewById(R.id.radiobtnWhite);
        colorGroup = (RadioGroup) findViewById(R.id.radiobgColor);

        // Saves the colour as soon as the selection changes. onCreate's setChecked call also fires
        // this once, writing the saved colour back unchanged.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                switch (checkedId) {
                    case R.id.radiobtnBlack:
                        PreferenceManager.setBackgroundColor(Color.BLACK);
                        break;
                    case R.id.radiobtnWhite:
                        PreferenceManager.setBackgroundColor(Color.WHITE);
                        break;
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_settings);
        context = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initViews();

        // Any saved colour other than black shows the white option as selected.
        if(PreferenceManager.getBackgroundColor() != Color.BLACK) {
            whiteRadio.setChecked(true);
        }
        else {
            blackRadio.setChecked(true);
        }

    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (awaitingDropboxAuth) {
            // The Dropbox session reports success only after its OAuth2 activity has returned with
            // a result.
            if (dropboxApi.getSession().authenticationSuccessful()) {

                try {

                    // Throws IllegalStateException when the login cannot be completed; the catch
                    // shows an error toast instead.
                    dropboxApi.getSession().finishAuthentication();

                    String accessToken = dropboxApi.getSession().getOAuth2AccessToken();
                    PreferenceManager.setDropboxAccessToken(accessToken);
                    PreferenceManager.setDropboxLoggedIn(true);

                    // The account name needs a network call, so it is fetched off the UI thread.
                    new DropboxUserNameLoader().execute();

                } catch (IllegalStateException e) {
                    Toast.makeText(this, "Authentication Error", Toast.LENGTH_SHORT).show();
                }
            }
            awaitingDropboxAuth = false;
        }
    }

}
