// Stand-in for Umeng feedback (com.umeng.fb), which no registry serves: sync does nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	/**
	 * Does nothing; Umeng's sync fetches conversation replies.
	 */
	public void sync() {
	}
}
