/*
 * Switches a reply row between its collapsed and expanded text, using the views and line count
 * saved in the ExpandTextRunnable that created it.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.view.View;

import cn.pelderix.meetoftuhao.Strings;

class ExpandToggleListener implements View.OnClickListener {
	final ExpandTextRunnable runnable;

	ExpandToggleListener(ExpandTextRunnable r) {
		runnable = r;
	}

	@Override
	public void onClick(View v) {
		if (runnable.moreText.getText().equals(Strings.text(""))) {// 点击了展开按钮

			runnable.messageText.setLines(runnable.lineCount);
			runnable.messageText.setVisibility(View.VISIBLE);
			runnable.message0Text.setVisibility(View.GONE);
			runnable.moreText.setText(Strings.text(""));
		} else {
			runnable.messageText.setLines(2);
			runnable.message0Text.setVisibility(View.VISIBLE);
			runnable.messageText.setVisibility(View.GONE);
			runnable.moreText.setText(Strings.text(""));

			// Only the collapse path redraws the whole list, through the owning ReplyListAdapter.
			runnable.outer.notifyDataSetChanged();
		}
	}
}
