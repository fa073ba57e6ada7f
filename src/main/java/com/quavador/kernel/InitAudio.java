/*
 * Wraps a SpeexCodec created from the given type and forwards start, feed, stop and release to it.
 * syncFeed returns whatever bytes the codec's feed produces.
 */
package com.quavador.kernel;

import com.quavador.SpeexCodec;

public class InitAudio {

	private SpeexCodec mUtil;

	public InitAudio(int type) {
		mUtil = new SpeexCodec(type);
	}

	public byte[] syncFeed(byte[] data) {
		if (mUtil != null) {
			return mUtil.feed(data);
		}
		return null;
	}

	public void start() {
		if (mUtil != null) {
			mUtil.start();
		}
	}

	public void stop() {
		if (mUtil != null) {
			mUtil.stop();
		}
	}

	public void release() {
		if (mUtil != null) {
			mUtil.release();
		}
	}
}
