/*
 * Sets the activity's content from a resource id, finds an EmojiTextView in it by id, and passes
 * it a fixed string for emoji conversion.
 */
package jp.obmenix.android.emoji;

import android.app.Activity;
import android.os.Bundle;

import cn.quavero.cubinote.R;

public class EmojiTextViewSampleActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.array.Constellation);

		EmojiTextView tv = (EmojiTextView) findViewById(com.facebook.R.bool.abc_action_bar_embed_tabs);
		tv.setEmojiText("\ufffdG\ufffd\ufffd\ufffd\ufffd\ufffde\ufffdX\ufffdg%%i:3%%\ufffdA\ufffd\ufffd\ufffd\ufffd\u01c2\u0341A%%i:85%%");
	}
}
