// Stand-in for the Mobiprobe analytics SDK: activate records and sends nothing.
package com.mobiprobe;

import android.content.Context;

public final class Mobiprobe {
	private Mobiprobe() {
	}

	public static void activate(Context context, String appId) {
	}
}
