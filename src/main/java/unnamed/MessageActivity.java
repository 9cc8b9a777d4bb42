package unnamed;

import android.app.Activity;

/** Target of Activity_SelectImage for instaIndex 11, which nothing sets; nothing to show. */
public class MessageActivity extends Activity {
}
