/*
 * libdata-calc: the running calculation behind TrainingActivity.addToCalculation.
 *
 * In:  {current, last, prev RR interval in ms, smoothedA, score, smoothedB}
 * Out: {smoothedA, score, smoothedB}
 *
 * smoothedA is the running mean RR interval, smoothedB the running mean change from beat to
 * beat. The score follows their ratio: steady beats bring it to 0, and swings of a tenth of the
 * interval bring it to 10000. All arithmetic is integer.
 */
#include <jni.h>

JNIEXPORT jintArray JNICALL
Java_com_brivitro_main_TrainingActivity_addToCalculation(JNIEnv *env, jobject thiz, jintArray values)
{
	jint in[6];
	jint out[3];
	jint current, last, a, b, d, score, target;
	jintArray result;

	(*env)->GetIntArrayRegion(env, values, 0, 6, in);

	current = in[0];
	last = in[1];
	/* in[2], the interval before last, is not used by the formula */
	a = in[3];
	score = in[4];
	b = in[5];

	/* running mean of the interval; the first beat starts it */
	a = (a == 0) ? current : a + (current - a) / 8;

	/* running mean of the change from the last beat */
	d = (last > 0) ? (current > last ? current - last : last - current) : 0;
	b = b + (d - b) / 8;

	/* 10000 when the mean change is a tenth of the mean interval */
	if (a > 0) {
		long long t = (long long) b * 100000 / a;
		target = (jint) (t > 10000 ? 10000 : t);
	} else {
		target = 0;
	}

	score = score + (target - score) / 4;
	if (score < 0)
		score = 0;
	if (score > 10000)
		score = 10000;

	out[0] = a;
	out[1] = score;
	out[2] = b;

	result = (*env)->NewIntArray(env, 3);
	if (result == NULL)
		return NULL;
	(*env)->SetIntArrayRegion(env, result, 0, 3, out);
	return result;
}
