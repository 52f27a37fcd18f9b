/*
 * Tests drive the static tracker through init, settings, start and stop on one seeded 480-sample
 * chip frame. run writes audio.pcm frames, each being the frame plus a delayed half-strength echo,
 * replays them, and waits for state 0. reset stops the tracker and restores defaults before every
 * test.
 */
package com.welmevel.trackhand;

import static com.welmevel.trackhand.WelmevelTracker.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.util.Random;
import org.junit.*;

public class WelmevelTrackerTest {
	static final int N = 480;
	/**
	 * Distance getDist reports per sample of echo delay, as the tracking tests compare it.
	 */
	static final double TAP = 343 / 96000.;
	static double[] s = new double[N], i = new double[N], q = new double[N];
	static File pcm = new File("audio.pcm");
	static {
		Random r = new Random(1);
		for (int k = 0; k < N; k++){
			// Seed 1 gives every run the same chips, 12 samples each.
			i[k] = k % 12 == 0 ? r.nextInt(2) * 2 - 1 : i[k - 1];
			s[k] = 0.5 * i[k] * Math.cos(2 * Math.PI * 18000 * k / 48000);
		}
	}

	// sample k of the frame and of a hand d samples away (none for 0)
	static double heard(int k, int d){
		// Circular delay: k=0 with d=80 reads s[400].
		return s[k] + (d > 0 ? .5 * s[(k + N - d) % N] : 0);
	}

	// writes audio.pcm with the hand at d[f] in frame f, and runs from it to its end
	static void run(int nSeqUp, int... d) throws Exception {
		// With no frames given, the existing audio.pcm, such as a recording, is replayed
		// unchanged.
		if (d.length > 0){
			ByteBuffer b = ByteBuffer.allocate(d.length * N * 2).order(ByteOrder.LITTLE_ENDIAN);
			for (int f : d)
				for (int k = 0; k < N; k++)
					b.putShort((short) (heard(k, f) * 32768));
			Files.write(pcm.toPath(), b.array());
		}
		initTracker(0, s, i, q);
		setNSeqUp(nSeqUp);
		setUseFile(true);
		assertEquals(1, start());
		// Waits at most 5 s (500×10 ms) for the file to run out.
		for (int n = 0; n < 500 && getState() != 0; n++)
			Thread.sleep(10);
		assertEquals(0, getState());
	}

	@Before
	public void reset(){
		// Stopping first keeps a tracker left running by an earlier test from making initTracker
		// return 3.
		stop();
		setFc(18000);
		setB(4000);
		setUseFile(false);
		setRecordAudio(false);
		setSkipTime(0);
		pcm.delete();
	}

	@Test
	public void initialises(){
		assertEquals(1, initTracker(0, s, i, q));
		assertEquals(2, initTracker(0, s, new double[1], q));
		assertEquals(1, getState());
		assertEquals(1, start());
		assertEquals(3, initTracker(0, s, i, q));
	}

	@Test
	public void startsAndStops() throws Exception {
		assertEquals(3, start());
		initTracker(0, s, i, q);
		setUseFile(true);
		// reset deleted audio.pcm, and start gives 2 here.
		assertEquals(2, start());
		run(1, 0, 0);
		assertEquals(1, stop());
		assertEquals(3, start());
	}

	@Test
	public void setsCarrierAndBandwidth(){
		assertTrue(setFc(20000) && setB(2000));
		assertEquals(20000, getFc());
		assertEquals(2000, getB());
		assertFalse(setFc(24000) || setFc(0) || setB(24001) || setB(0));
	}

	@Test
	public void takesSettingsBetweenInitAndStart(){
		assertFalse(setNSeq(8));
		assertEquals(-1, getTapStep());
		assertEquals(-1, getMaxTap());
		initTracker(0, s, i, q);
		assertTrue(setSeq(N - 80, 80, 10) && setNSeq(8) && setNSeqUp(1) && setTapStep(1) && setMaxTap(128));
		assertEquals(128, getMaxTap());
		assertFalse(setSeq(N + 1, 0, 0) || setSeq(0, 0, 0) || setSeq(N, -1, 0) || setSeq(N, 4801 - N, 0) || setSeq(N, 0, -1)
			|| setNSeq(65) || setNSeq(0) || setNSeqUp(0) || setTapStep(0) || setMaxTap(513) || setMaxTap(0));
	}

	@Test
	public void recordsAndReplays() throws Exception {
		initTracker(0, s, i, q);
		setRecordAudio(true);
		start();
		Thread.sleep(300);
		stop();
		long n = pcm.length();
		assertTrue(n > 20 * N);
		run(1);
		assertEquals(0, getDist(), 0);
		assertEquals(n, pcm.length());
		stop();
		setSkipTime(1);
		run(1);
		assertEquals(-1, getDist(), 0);
	}

	@Test
	public void tracksMovingHand() throws Exception {
		run(1, 0, 100, 96, 92, 88, 84, 80);
		assertEquals(80 * TAP, getDist(), 3 * TAP);
		double[] d = new double[3], a = new double[N], b = new double[N];
		getDists(d);
		assertTrue(d[0] > d[1] && d[1] > d[2] && d[2] == getDist());
		assertEquals(1, getGesture());
		getCirDiff(a, b);
		// Tap index of the reported distance, 80 for the hand's last position.
		int m = (int) Math.round(getDist() / TAP);
		// p becomes the mean power of the last frame, which getPower must match.
		double p = 0;
		for (int k = 0; k < N; k++){
			p += Math.pow(heard(k, 80), 2) / N;
			// The energy of the difference must peak at the hand's tap.
			assertTrue(a[k] * a[k] + b[k] * b[k] <= a[m] * a[m] + b[m] * b[m]);
		}
		assertEquals(p, getPower(), 1e-4);
		stop();
		run(1, 0, 80, 84, 88, 92, 96, 100);
		assertEquals(2, getGesture());
	}

	@Test
	public void findsStillHandAgainstFirstBackground() throws Exception {
		// A hand held still at 60 samples, with nSeqUp 100, must be found exactly and give gesture
		// 0.
		run(100, 0, 60, 60, 60, 60);
		assertEquals(60 * TAP, getDist(), 1e-9);
		assertEquals(0, getGesture());
	}
}
