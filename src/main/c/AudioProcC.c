// AudioProcC-lib: plays the frame, correlates what is heard with it and tracks the hand
#include <jni.h>
#include <complex.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define J(t, n) JNIEXPORT t JNICALL Java_com_welmevel_trackhand_AudioProcCJni_##n(JNIEnv *e, jobject o
#define GET(n, t, v) J(t, get##n)){ return v; }
#define SET(n, t, v, c) J(jboolean, set##n), t x){ if (!(c)) return 0; v = x; return 1; }
#define MIN(a, b) ((a) < (b) ? (a) : (b))
#define LK(f) pthread_mutex_##f(&mx)

void audioIO(const double *play, double *rec, int n);

static volatile int st;
static int B = 4000, fc = 18000, nSeq = 8, nSeqUp = 1, tapStep = 1, maxTap = 128, useFile, rec;
static int ns, ss, zz, dd, nt, nd, gest;
static double skip, pw, dist = -1, S[4800], Ri[4800], Rq[4800], H[64];
static double complex D[512], G[512];
static FILE *in, *out;
static pthread_t th;
static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;

GET(B, jint, B)
GET(Fc, jint, fc)
GET(TapStep, jint, tapStep)
GET(MaxTap, jint, maxTap)
GET(State, jint, st)
GET(Power, jdouble, pw)
GET(Dist, jdouble, dist)
GET(Gesture, jint, gest)
SET(B, jint, B, x > 0 && x <= 24000)
SET(Fc, jint, fc, x > 0 && x < 24000)
SET(UseFile, jboolean, useFile, 1)
SET(RecordAudio, jboolean, rec, 1)
SET(SkipTime, jdouble, skip, x >= 0)
SET(NSeq, jint, nSeq, x >= 1 && x <= 64)
SET(NSeqUp, jint, nSeqUp, x >= 1)
SET(TapStep, jint, tapStep, x >= 1)
SET(MaxTap, jint, maxTap, x >= 1 && x <= 512)

J(jboolean, setSeq), jint s, jint z, jint d){
	if (s < 1 || s > ns || z < 0 || s + z > 4800 || d < 0)
		return 0;
	ss = s; zz = z; dd = d;
	return 1;
}

J(jint, init), jint state, jdoubleArray s, jdoubleArray i, jdoubleArray q){
	int n = (*e)->GetArrayLength(e, s);
	if (st == 2)
		return 3;
	if (n < 1 || n > 4800 || (*e)->GetArrayLength(e, i) != n || (*e)->GetArrayLength(e, q) != n)
		return 2;
	memset(S, 0, sizeof S);
	(*e)->GetDoubleArrayRegion(e, s, 0, n, S);
	(*e)->GetDoubleArrayRegion(e, i, 0, n, Ri);
	(*e)->GetDoubleArrayRegion(e, q, 0, n, Rq);
	ns = ss = n; zz = dd = 0; st = 1;
	return 1;
}

// reads n samples of input into r; 0 when the file has run out, which ends the run
static int rd(double *r, int n){
	short w[4800];
	int k;
	if (in){
		if (fread(w, 2, n, in) < n)
			return st = 0;
		for (k = 0; k < n; k++)
			r[k] = w[k] / 32768.;
	} else {
		audioIO(S, r, n);
		for (k = 0; k < n; k++)
			w[k] = fmax(-32768, fmin(32767, r[k] * 32768));
		if (out)
			fwrite(w, 2, n, out);
	}
	return 1;
}

static void *run(void *u){
	double r[4800], m, c;
	double complex z[4800], h;
	long n = skip * 48000 + dd;
	int L = ss + zz, f, j, k, t, b;
	for (; n > 0 && st == 2; n -= L)
		if (!rd(r, MIN(n, L)))
			return 0;
	for (f = 0; st == 2 && rd(r, L); f++){
		LK(lock);
		for (c = j = 0; j < L; j++){
			c += r[j] * r[j];
			z[j] = r[j] * cexp(-I * 2 * M_PI * fc * j / 48000);
		}
		pw = c / L;
		// the response at each tap, less the background of the last update
		for (m = -1, t = k = 0; k < maxTap; k += tapStep, t++){
			for (h = j = 0; j < ss; j++)
				h += z[(j + k) % L] * (Ri[j] - I * Rq[j]);
			D[t] = f ? h - G[t] : 0;
			if (f % nSeqUp == 0)
				G[t] = h;
			if (cabs(D[t]) > m)
				m = cabs(D[t]), b = k;
		}
		nt = t;
		if (f){
			if (nd == 64)
				memmove(H, H + 1, 63 * sizeof *H), nd--;
			H[nd++] = dist = b * 343. / 96000;
			c = dist - H[nd > nSeq ? nd - 1 - nSeq : 0];
			gest = c <= -343. / 2 / B ? 1 : c >= 343. / 2 / B ? 2 : 0;
		}
		LK(unlock);
	}
	return 0;
}

J(jint, start)){
	if (st != 1)
		return 3;
	in = useFile ? fopen("audio.pcm", "rb") : 0;
	if (useFile && !in)
		return 2;
	out = rec && !useFile ? fopen("audio.pcm", "wb") : 0;
	dist = -1; pw = nd = nt = gest = 0;
	st = 2;
	pthread_create(&th, 0, run, 0);
	return 1;
}

J(jint, stop)){
	st = 0;
	if (th)
		pthread_join(th, 0);
	if (in)
		fclose(in);
	if (out)
		fclose(out);
	in = out = 0; th = 0;
	return 1;
}

J(void, getCirDiff), jdoubleArray re, jdoubleArray im){
	double x[512], y[512];
	int t;
	LK(lock);
	for (t = 0; t < nt; t++)
		x[t] = creal(D[t]), y[t] = cimag(D[t]);
	(*e)->SetDoubleArrayRegion(e, re, 0, MIN((*e)->GetArrayLength(e, re), nt), x);
	(*e)->SetDoubleArrayRegion(e, im, 0, MIN((*e)->GetArrayLength(e, im), nt), y);
	LK(unlock);
}

J(void, getDists), jdoubleArray dists){
	LK(lock);
	int m = MIN((*e)->GetArrayLength(e, dists), nd);
	(*e)->SetDoubleArrayRegion(e, dists, 0, m, H + nd - m);
	LK(unlock);
}
