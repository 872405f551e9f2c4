/*
 * Measures a reply's text after layout and, when it wraps to three or more lines, hides the full
 * text and shows a toggle whose ExpandToggleListener reads the stored lineCount.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.Strings;

class ExpandTextRunnable implements Runnable {
	final TextView messageText, moreText, message0Text;
	int lineCount;
	final ReplyListAdapter outer;

	ExpandTextRunnable(ReplyListAdapter adapter,TextView msg, TextView more, TextView msg0) {
		outer = adapter;
		messageText = msg;
		moreText = more;
		message0Text = msg0;
		lineCount = 0;
	}

	@Override
	public void run() {
		// Runs through View.post, so the line count comes from laid-out text; before layout
		// getLineCount returns 0.
		lineCount = messageText.getLineCount();
		if (lineCount >= 3) {
			messageText.setLines(2);
			messageText.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
			moreText.setText(Strings.text(""));
			moreText.setOnClickListener(new ExpandToggleListener(this));
		} else {
			messageText.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}
	}
}
