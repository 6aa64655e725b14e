// Stand-in for the audio SDK's ADPCM encoder (com.audio.junjiadpcmdec), which no registry serves:
// not library code. Encodes 16-bit little-endian mono PCM to IMA (DVI) ADPCM, 4 bits a sample,
// two samples a byte with the first sample in the high nibble (as RFC 3551 DVI4). The predictor
// and step index carry over from one frame to the next, starting at 0.
package com.audio;

import java.nio.ByteBuffer;

public class junjiadpcmdec {

	private static final int[] INDEX_TABLE = {
		-1, -1, -1, -1, 2, 4, 6, 8,
		-1, -1, -1, -1, 2, 4, 6, 8
	};

	private static final int[] STEP_TABLE = {
		7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
		19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
		50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
		130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
		337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
		876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
		2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
		5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
		15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
	};

	private int predictor;
	private int index;

	/**
	 * Encodes the PCM bytes from in's position to its limit into out (cleared first, flipped after:
	 * position 0, limit = the returned byte count). An odd last sample fills a high nibble alone.
	 * Returns the number of ADPCM bytes.
	 */
	public int EncodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int start = in.position();
		int samples = in.remaining() / 2;
		out.clear();
		int packed = 0;
		for (int i = 0; i < samples; i++) {
			int lo = in.get(start + 2 * i) & 0xff;
			int hi = in.get(start + 2 * i + 1);
			int code = encodeSample((short) ((hi << 8) | lo));
			if (i % 2 == 0) {
				packed = code << 4;
			} else {
				out.put((byte) (packed | code));
			}
		}
		if (samples % 2 == 1) {
			out.put((byte) packed);
		}
		out.flip();
		return (samples + 1) / 2;
	}

	/** One 4-bit IMA ADPCM code; updates the predictor and the step index. */
	int encodeSample(short sample) {
		int step = STEP_TABLE[index];
		int diff = sample - predictor;
		int code = 0;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		int vpdiff = step >> 3;
		if (diff >= step) {
			code |= 4;
			diff -= step;
			vpdiff += step;
		}
		step >>= 1;
		if (diff >= step) {
			code |= 2;
			diff -= step;
			vpdiff += step;
		}
		step >>= 1;
		if (diff >= step) {
			code |= 1;
			vpdiff += step;
		}
		predictor += (code & 8) != 0 ? -vpdiff : vpdiff;
		if (predictor > 32767) {
			predictor = 32767;
		} else if (predictor < -32768) {
			predictor = -32768;
		}
		index += INDEX_TABLE[code];
		if (index < 0) {
			index = 0;
		} else if (index > 88) {
			index = 88;
		}
		return code;
	}
}
