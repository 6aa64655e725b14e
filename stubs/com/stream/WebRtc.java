// Stand-in for the stream SDK's WebRTC echo canceller (com.stream.WebRtc), which no registry
// serves: not library code. Echo cancelling is a plain pass-through; it is always usable.
package com.stream;

public class WebRtc {

	public static boolean enbaleUse = true;

	private static WebRtc instance;

	public static synchronized WebRtc getInstance() {
		if (instance == null) {
			instance = new WebRtc();
		}
		return instance;
	}

	/** Copies the near-end PCM in to out unchanged. */
	public void AecmProcess(byte[] in, byte[] out) {
		System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
	}
}
