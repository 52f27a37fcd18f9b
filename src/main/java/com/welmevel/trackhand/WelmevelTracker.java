/*
 * Wraps the native tracker in static calls guarded by a Java-side state that moves from stopped to
 * inited on initTracker, to running on start, and back to stopped on stop, each change only on a
 * native result of 1. Live-result getters return fixed values unless running, and setters return
 * false in the states where they are refused.
 */
package com.welmevel.trackhand;

public class WelmevelTracker {
	private static final int STATE_STOPPED = 0;
	private static final int STATE_INITED = 1;
	private static final int STATE_RUNNING = 2;

	/**
	 * Static, so every instance and static caller shares it; it reflects only the transitions made
	 * through this class.
	 */
	private static int state;
	
	public WelmevelTracker(){
		state = STATE_STOPPED;
	}
	
	public static int getB(){
		return	AudioProcCJni.getInstance().getB();
	}
	
	public static void getCirDiff(double[] re, double[] im){
		if (state == STATE_RUNNING)
			AudioProcCJni.getInstance().getCirDiff(re, im);
	}
	
	/**
	 * Returns -1 unless running; the native call is made only in that state.
	 */
	public static double getDist(){
		if (state == STATE_RUNNING)
			return	AudioProcCJni.getInstance().getDist();
		else
			return	-1.;
	}
	
	public static void getDists(double[] dists){
		if (state == STATE_RUNNING)
			 AudioProcCJni.getInstance().getDists(dists);
	}
	
	public static int getFc(){
		return	AudioProcCJni.getInstance().getFc();
	}
	
	public static int getGesture(){
		if (state == STATE_RUNNING)
			return AudioProcCJni.getInstance().getGesture();
		else
			return 0;
	}
	
	public static int getMaxTap(){
		if (state != STATE_STOPPED)
			return	AudioProcCJni.getInstance().getMaxTap();
		else
			return	-1;
	}
	
	public static double getPower(){
		if (state == STATE_RUNNING)
			return	AudioProcCJni.getInstance().getPower();
		else
			return	0.;
	}
	
	/**
	 * Asks the native side directly rather than reading the state field, so the two can differ.
	 */
	public static int getState(){
		return AudioProcCJni.getInstance().getState();
	}
	
	public static int getTapStep(){
		if (state != STATE_STOPPED)
			return	AudioProcCJni.getInstance().getTapStep();
		else
			return	-1;
	}
	
	/**
	 * Callable in any state, even while running; only a native result of 1 sets the state to
	 * inited.
	 */
	public static int initTracker(int initState, double[] s, double[] i, double[] q){
		int ret	= AudioProcCJni.getInstance().init(initState, s, i, q);
		if (ret == 1)
			state = STATE_INITED;
		return ret;
	}
	
	public static boolean setB(int b){
		if (state == STATE_RUNNING)
			return	false;
		else
			return	AudioProcCJni.getInstance().setB(b);
	}
	
	public static boolean setFc(int fc){
		if (state == STATE_RUNNING)
			return	false;
		else
			return	AudioProcCJni.getInstance().setFc(fc);
	}
	
	/**
	 * This and the other sequence and tap setters work only while inited, unlike setB and setFc,
	 * which also work while stopped.
	 */
	public static boolean setMaxTap(int m){
		if (state != STATE_INITED)
			return	false;
		else
			return	AudioProcCJni.getInstance().setMaxTap(m);
	}
	
	public static boolean setNSeq(int i){
		if (state != STATE_INITED)
			return	false;
		else
			return	AudioProcCJni.getInstance().setNSeq(i);
	}
	
	public static boolean setNSeqUp(int i){
		if (state != STATE_INITED)
			return	false;
		else
			return	AudioProcCJni.getInstance().setNSeqUp(i);
	}
	
	public static boolean setRecordAudio(boolean b){
		if (state != STATE_RUNNING)
			return	AudioProcCJni.getInstance().setRecordAudio(b);
		else
			return	false;
	}

	public static boolean setSeq(int ss, int zz, int dd){
		if (state != STATE_INITED)
			return	false;
		else
			return	AudioProcCJni.getInstance().setSeq(ss, zz, dd);
	}

	public static boolean setSkipTime(double t){
		if (state == STATE_RUNNING)
			return	false;
		else
			return	AudioProcCJni.getInstance().setSkipTime(t);
	}
	
	public static boolean setTapStep(int s){
		if (state != STATE_INITED)
			return	false;
		else
			return	AudioProcCJni.getInstance().setTapStep(s);
	}
	
	public static boolean setUseFile(boolean b){
		if (state != STATE_RUNNING)
			return	AudioProcCJni.getInstance().setUseFile(b);
		else
			return	false;
	}
	
	/**
	 * Returns 3 without a native call unless inited; otherwise it passes on the native result.
	 */
	public static int start(){
		int ret;
		if (state == STATE_INITED){
			ret	= AudioProcCJni.getInstance().start();
			if (ret == 1)
				state = STATE_RUNNING;
		}
		else
			// not initialized or already running
			ret = 3;

		return ret;
	}
	
	/**
	 * Calls native stop in any state; the state drops to stopped only when the native side returns
	 * 1.
	 */
	public static int stop(){
		int ret	= AudioProcCJni.getInstance().stop();
		if (ret == 1)
			state = STATE_STOPPED;
		return ret;
	}
}
