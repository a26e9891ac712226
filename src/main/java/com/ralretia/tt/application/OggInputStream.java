/*
 * Turns an Ogg Vorbis stream into raw 16-bit PCM bytes that callers read like any InputStream. The
 * constructor reads the three Vorbis header packets and only then starts the decoder, so the rate
 * and channel count are known before the first read. Each read that finds no unread bytes pulls
 * data along one path: raw bytes into fSync, whole pages into fStream, packets into fBlock and
 * fDsp, and float samples into fPcm. fPcmPos and fPcmLen mark the unread part of fPcm, and read
 * returns -1 once decode can add nothing more.
 */
package com.ralretia.tt.application;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An Ogg Vorbis stream decoded into 16-bit signed PCM, in the platform's byte order (JOrbis).
 */
public class OggInputStream extends InputStream {

	/**
	 * Number of bytes requested from the wrapped stream each time the sync buffer is filled.
	 */
	private static final int CHUNK = 4096;

	private final InputStream fIn;
	private final SyncState fSync = new SyncState();
	private final StreamState fStream = new StreamState();
	private final Page fPage = new Page();
	private final Packet fPacket = new Packet();
	private final Info fInfo = new Info();
	private final Comment fComment = new Comment();
	private final DspState fDsp = new DspState();
	private final Block fBlock = new Block(fDsp);
	private final boolean fBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
	/**
	 * Decoded bytes waiting to be read; only the range from fPcmPos up to fPcmLen is unread.
	 */
	private byte[] fPcm = new byte[0];
	private int fPcmPos;
	private int fPcmLen;
	/**
	 * Set once the last page has been handled or the input has run out; after that, decode only
	 * reports what is left in fPcm.
	 */
	private boolean fEos;

	public OggInputStream(InputStream in) throws IOException {
		fIn = in;
		fSync.init();
		fInfo.init();
		fComment.init();
		// The headers fill fInfo, which synthesis_init reads, so this order cannot change.
		readHeaders();
		fDsp.synthesis_init(fInfo);
		fBlock.init(fDsp);
	}

	/** the sample rate */
	public int getRate() {
		return fInfo.rate;
	}

	/** the number of channels */
	public int getFormat() {
		return fInfo.channels;
	}

	private boolean fillSync() throws IOException {
		int index = fSync.buffer(CHUNK);
		int n = fIn.read(fSync.data, index, CHUNK);
		// A read of zero bytes is treated the same as the end of input.
		if (n <= 0) {
			return false;
		}
		fSync.wrote(n);
		return true;
	}

	private boolean nextPage() throws IOException {
		while (true) {
			// A result of 1 means a whole page is ready and 0 means more bytes are needed; any
			// other result skips bad data and tries again without reading.
			int r = fSync.pageout(fPage);
			if (r == 1) {
				return true;
			}
			if (r == 0 && !fillSync()) {
				return false;
			}
		}
	}

	private void readHeaders() throws IOException {
		if (!nextPage()) {
			throw new IOException("not an Ogg stream");
		}
		fStream.init(fPage.serialno());
		fStream.pagein(fPage);
		int headers = 0;
		// Every Vorbis stream opens with exactly three header packets, and each one must be
		// accepted before any audio can be decoded.
		while (headers < 3) {
			int r = fStream.packetout(fPacket);
			if (r == 1) {
				if (fInfo.synthesis_headerin(fComment, fPacket) < 0) {
					throw new IOException("not a Vorbis stream");
				}
				headers++;
			} else if (r == 0) {
				if (!nextPage()) {
					throw new IOException("truncated Vorbis headers");
				}
				fStream.pagein(fPage);
			} else {
				throw new IOException("corrupt Vorbis headers");
			}
		}
	}

	/** decodes more PCM; false at the end of the stream */
	private boolean decode() throws IOException {
		while (!fEos) {
			int r = fStream.packetout(fPacket);
			if (r == 1) {
				// Only a block that decoded without error is passed on to the decoder state.
				if (fBlock.synthesis(fPacket) == 0) {
					fDsp.synthesis_blockin(fBlock);
				}
				// Returns as soon as one packet has produced samples; packets that produce none
				// just lead to the next one.
				if (pcmout()) {
					return true;
				}
			} else if (r == 0) {
				if (!nextPage()) {
					fEos = true;
					break;
				}
				fStream.pagein(fPage);
				// The pages that follow this end-of-stream page are never read.
				if (fPage.eos() != 0) {
					// the last page's packets are still read before the end
					while (fStream.packetout(fPacket) == 1) {
						if (fBlock.synthesis(fPacket) == 0) {
							fDsp.synthesis_blockin(fBlock);
						}
						pcmout();
					}
					fEos = true;
					return fPcmLen > 0;
				}
			}
		}
		return fPcmLen > fPcmPos;
	}

	private boolean pcmout() {
		float[][][] pcmBuffer = new float[1][][];
		int[] index = new int[fInfo.channels];
		boolean any = false;
		int samples;
		while ((samples = fDsp.synthesis_pcmout(pcmBuffer, index)) > 0) {
			int channels = fInfo.channels;
			// Two bytes per sample per channel, so 1024 stereo samples need 4096 bytes.
			int needed = samples * channels * 2;
			// Builds a new array that holds the bytes not yet read followed by the new ones, so no
			// unread data is lost.
			byte[] out = new byte[fPcmLen - fPcmPos + needed];
			System.arraycopy(fPcm, fPcmPos, out, 0, fPcmLen - fPcmPos);
			int pos = fPcmLen - fPcmPos;
			for (int i = 0; i < samples; i++) {
				for (int c = 0; c < channels; c++) {
					// Scales a float sample to the 16-bit range and clamps it; 1.2f gives 39320,
					// which is clamped to 32767.
					int v = (int)(pcmBuffer[0][c][index[c] + i] * 32767.0f);
					v = Math.max(-32768, Math.min(32767, v));
					if (fBigEndian) {
						out[pos++] = (byte)(v >> 8);
						out[pos++] = (byte)v;
					} else {
						out[pos++] = (byte)v;
						out[pos++] = (byte)(v >> 8);
					}
				}
			}
			fPcm = out;
			fPcmPos = 0;
			fPcmLen = pos;
			// Tells the decoder how many samples were taken, so its next pcmout returns only new
			// ones.
			fDsp.synthesis_read(samples);
			any = true;
		}
		return any;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		// The mask turns the byte into 0 to 255, so a byte of 0xFF is not mistaken for the -1 that
		// marks the end.
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		// Decodes only when nothing is left, so a call can return fewer than len bytes.
		if (fPcmPos >= fPcmLen && !decode()) {
			return -1;
		}
		int n = Math.min(len, fPcmLen - fPcmPos);
		System.arraycopy(fPcm, fPcmPos, buffer, off, n);
		fPcmPos += n;
		return n;
	}

	public int read(ByteBuffer buffer, int off, int len) throws IOException {
		byte[] b = new byte[len];
		int n = read(b, 0, len);
		if (n > 0) {
			// Puts the data at index off; the buffer's position ends at off + n.
			buffer.position(off);
			buffer.put(b, 0, n);
		}
		return n;
	}

	@Override
	public int available() throws IOException {
		// Counts only bytes already decoded, not the rest of the stream.
		return fPcmLen - fPcmPos;
	}

	@Override
	public void close() throws IOException {
		fStream.clear();
		fBlock.clear();
		fDsp.clear();
		fInfo.clear();
		fSync.clear();
		fIn.close();
	}
}
