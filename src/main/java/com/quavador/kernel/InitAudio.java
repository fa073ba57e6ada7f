package com.quavador.kernel;

import com.quavador.e_2;

public class InitAudio {

	private e_2 mUtil;

	public InitAudio(int type) {
		mUtil = new e_2(type);
	}

	/**
	 * Returns mUtil's output for this chunk, or null when mUtil is unset.
	 */
	public byte[] syncFeed(byte[] data) {
		if (mUtil != null) {
			return mUtil.a(data);
		}
		return null;
	}

	public void start() {
		if (mUtil != null) {
			mUtil.a();
		}
	}

	public void stop() {
		if (mUtil != null) {
			mUtil.b();
		}
	}

	public void release() {
		if (mUtil != null) {
			mUtil.d();
		}
	}
}
