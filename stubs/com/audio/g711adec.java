// Stand-in for the audio SDK's G.711 A-law encoder (com.audio.g711adec), which no registry serves:
// not library code. Encodes 16-bit little-endian mono PCM to G.711 A-law, one byte a sample.
package com.audio;

import java.nio.ByteBuffer;

public class g711adec {

	/**
	 * Encodes the PCM bytes from in's position to its limit into out (cleared first, flipped after:
	 * position 0, limit = the returned byte count). Returns the number of A-law bytes.
	 */
	public int EncodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int start = in.position();
		int samples = in.remaining() / 2;
		out.clear();
		for (int i = 0; i < samples; i++) {
			int lo = in.get(start + 2 * i) & 0xff;
			int hi = in.get(start + 2 * i + 1);
			out.put(linearToAlaw((short) ((hi << 8) | lo)));
		}
		out.flip();
		return samples;
	}

	/**
	 * G.711 A-law of one sample: the 13 top bits of the sample, sign bit set for positive values,
	 * a 3-bit segment (chord) and a 4-bit step, then every even bit inverted (XOR 0x55).
	 */
	static byte linearToAlaw(short pcm) {
		int mag = pcm >> 3;
		int sign = 0x80;
		if (mag < 0) {
			sign = 0;
			mag = -mag - 1;
		}
		int seg;
		int step;
		if (mag < 32) {
			seg = 0;
			step = mag >> 1;
		} else {
			seg = 31 - Integer.numberOfLeadingZeros(mag) - 4;
			step = (mag >> seg) & 0x0f;
		}
		return (byte) ((sign | (seg << 4) | step) ^ 0x55);
	}
}
