/*
 * Exposes the native audio-processing library through one shared instance whose methods are all
 * native. The static block loads the library before that instance exists, so any call through
 * getInstance reaches loaded native code.
 */
package com.welmevel.trackhand;

public class AudioProcCJni {
	private static AudioProcCJni instance;
	
	static{
		// Runs once at class initialization. If the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("AudioProcC-lib");
		instance = new AudioProcCJni();
	}
	
	private AudioProcCJni(){
		
	}
	
	public static AudioProcCJni getInstance(){
		return instance;
	}
	
	public native int init(int state, double[] s, double[] i, double[] q);
	public native int start();
	public native int stop();
	
	public native double getPower();
	public native int getGesture();
	public native int getState();
	public native int getTapStep();
	public native int getMaxTap();
	public native void getDists(double[] dists);
	public native double getDist();
	public native void getCirDiff(double[] re, double[] im);
	
	public native boolean setB(int b);
	public native int getB();
	public native boolean setFc(int fc);
	public native int getFc();
	public native boolean setUseFile(boolean b);
	public native boolean setRecordAudio(boolean b);
	public native boolean setSkipTime(double t);
	
	public native boolean setSeq(int ss, int zz, int dd);
	public native boolean setNSeq(int i);
	public native boolean setNSeqUp(int i);
	public native boolean setTapStep(int s);
	public native boolean setMaxTap(int m);
}
