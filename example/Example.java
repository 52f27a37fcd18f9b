/*
 * Starts the tracker on random ±1 chips over an 18 kHz carrier, with zero q and recording on, then
 * prints its readings five times, 200 ms apart.
 */
import static com.welmevel.trackhand.WelmevelTracker.*;

// Tracks on the device for a second, recording what it hears.
public class Example {
	public static void main(String[] args) throws Exception {
		int fc = 18000, b = 4000, n = 960;
		double[] s = new double[n], i = new double[n], q = new double[n];
		setFc(fc);
		setB(b);
		for (int k = 0; k < n; k++){
			// A new chip is drawn every 12 samples (48000/4000); k=0 always draws, so i[-1] is
			// never read.
			i[k] = k % (48000 / b) == 0 ? Math.signum(Math.random() - .5) : i[k - 1];
			s[k] = 0.5 * i[k] * Math.cos(2 * Math.PI * fc * k / 48000);
		}
		initTracker(0, s, i, q);
		setRecordAudio(true);
		start();
		for (int k = 0; k < 5; k++){
			Thread.sleep(200);
			System.out.println("state " + getState() + " power " + getPower()
				+ " distance " + getDist() + " gesture " + getGesture());
		}
		System.out.println("stop " + stop());
	}
}
