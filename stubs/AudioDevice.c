/* Stand-in for the phone's speaker and microphone, which this machine lacks: plays n samples and
   records n in real time, and the microphone hears exactly what the speaker plays. */
#include <string.h>
#include <unistd.h>

void audioIO(const double *play, double *rec, int n){
	memcpy(rec, play, n * sizeof *rec);
	usleep(n * 1000000L / 48000);
}
