/*
 * Reuses AddFriendActivity but forces its start page and forwards the launching intent's extras to
 * the page that is created.
 */
package cn.quavero.cubinote.gugucircle;

import android.os.Bundle;

import cn.quavero.cubinote.friend.AddFriendActivity;

/**
 * The add-friend page opened from a scanned "AF#&lt;userId&gt;" code: AddFriendActivity on its
 * verify page, which gets the scan screen's extras (userId, activity_add_friend) as arguments.
 */
public class GGQAddFriendActivity extends AddFriendActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs super.onCreate to have set currentFragment first; getExtras can be null, which
        // leaves the fragment with no arguments.
        currentFragment.setArguments(getIntent().getExtras());
    }

    @Override
    protected void getStartFragement(int fragmentNumber) {
        // The requested number is ignored, and page 2 is always used.
        super.getStartFragement(2);
    }
}
