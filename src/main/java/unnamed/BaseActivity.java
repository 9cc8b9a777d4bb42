package unnamed;

import android.support.v7.app.AppCompatActivity;

/** Common base of the app's support-library screens. */
public class BaseActivity extends AppCompatActivity {
}
