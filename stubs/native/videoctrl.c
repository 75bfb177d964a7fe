/*
 * Stand-in for the native video engine (libVideoCtrl: call signalling, video codec and the voice
 * engine), a device-level engine that is not rebuilt. It carries the natives that VcControllerImpl
 * and NativeGipsVoiceEngine declare and the app calls, and calls back the Java methods the app
 * expects. A call is signalled, and its frames are passed uncoded, through the channel the app
 * gives it (callbackTcpSend): IM packets of command 0x98, framed and encrypted with the key the
 * app hands over (updateImKey) by the app's own ImMsgPkger. The plain body is the buddy's uin (4),
 * a kind (1) and its data; the IM server passes it to the buddy with the sender's uin in its place,
 * or sends kind 8 back when the buddy is not online. Kinds are the engine's event codes: 1 request,
 * 2 accept, 3 reject, 4 close, 5 a piece of a frame (angle (1), frame size (4), offset (4), bytes),
 * 8 not online, 9 request cancelled. There is no audio: the audio settings are taken and ignored.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define CMD_VIDEO 0x98
#define PIECE 16000
#define SLOTS 8

enum { IDLE, CALLING, RINGING, TALKING };
enum { K_REQUEST = 1, K_ACCEPT = 2, K_REJECT = 3, K_CLOSE = 4, K_DATA = 5, K_READY = 6,
	K_OFFLINE = 8, K_CANCEL = 9 };

typedef struct {
	jobject impl;       /* the VcControllerImpl (global ref), NULL when free */
	jobject packer;     /* its ImMsgPkger (global ref) */
	jlong self, peer;
	int state;
	short seq;
	unsigned char *frame;
	int frameSize;
} Engine;

static Engine engines[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jmethodID tcpSend, onEvent, packerNew, buildPacket, decrypt;
static jfieldID sessionKey;
static jclass packerClass;

static Engine *find(JNIEnv *env, jobject impl) {
	for (int i = 0; i < SLOTS; i++) {
		if (engines[i].impl != NULL && (*env)->IsSameObject(env, engines[i].impl, impl)) {
			return &engines[i];
		}
	}
	return NULL;
}

static void event(JNIEnv *env, Engine *e, int code, jbyteArray data, jlong len, jlong uin) {
	(*env)->CallVoidMethod(env, e->impl, onEvent, code, data, len, uin);
}

/* Sends kind and data (two parts, either may be empty) to the buddy uin. */
static void sendKind(JNIEnv *env, Engine *e, jlong to, int kind, const void *a, int alen,
		const void *b, int blen) {
	int len = 5 + alen + blen;
	unsigned char *body = malloc(len);
	body[0] = (unsigned char) (to >> 24);
	body[1] = (unsigned char) (to >> 16);
	body[2] = (unsigned char) (to >> 8);
	body[3] = (unsigned char) to;
	body[4] = (unsigned char) kind;
	if (alen > 0) memcpy(body + 5, a, alen);
	if (blen > 0) memcpy(body + 5 + alen, b, blen);
	jbyteArray dat = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, dat, 0, len, (jbyte *) body);
	free(body);
	pthread_mutex_lock(&lock);
	short seq = ++e->seq;
	pthread_mutex_unlock(&lock);
	jobject pkt = (*env)->CallObjectMethod(env, e->packer, buildPacket, e->self, (jshort) seq,
			(jshort) CMD_VIDEO, len, dat);
	if (pkt != NULL) {
		(*env)->CallVoidMethod(env, e->impl, tcpSend, pkt);
		(*env)->DeleteLocalRef(env, pkt);
	}
	(*env)->DeleteLocalRef(env, dat);
}

JNIEXPORT void JNICALL Java_com_tencent_qq_video_VcControllerImpl_cacheMethodIds(JNIEnv *env,
		jclass cls) {
	tcpSend = (*env)->GetMethodID(env, cls, "callbackTcpSend", "([B)V");
	onEvent = (*env)->GetMethodID(env, cls, "callbackOnEvent", "(I[BJJ)V");
	jclass p = (*env)->FindClass(env, "com/tencent/gqq2010/core/comm/ImMsgPkger");
	packerClass = (*env)->NewGlobalRef(env, p);
	packerNew = (*env)->GetMethodID(env, p, "<init>", "()V");
	buildPacket = (*env)->GetMethodID(env, p, "buildPacket", "(JSSI[B)[B");
	decrypt = (*env)->GetMethodID(env, p, "decryptWithSessionKey", "([B)[B");
	sessionKey = (*env)->GetFieldID(env, p, "sessionKey", "[B");
}

JNIEXPORT jboolean JNICALL Java_com_tencent_qq_video_NativeGipsVoiceEngine_NativeInit(
		JNIEnv *env, jclass cls, jobject ctx) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_qq_video_NativeGipsVoiceEngine_NativeTerminate(
		JNIEnv *env, jclass cls) {
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_ini(JNIEnv *env, jobject obj) {
	jobject packer = (*env)->NewObject(env, packerClass, packerNew);
	pthread_mutex_lock(&lock);
	Engine *e = find(env, obj);
	for (int i = 0; e == NULL && i < SLOTS; i++) {
		if (engines[i].impl == NULL) {
			e = &engines[i];
			memset(e, 0, sizeof(Engine));
			e->impl = (*env)->NewGlobalRef(env, obj);
			e->packer = (*env)->NewGlobalRef(env, packer);
		}
	}
	pthread_mutex_unlock(&lock);
	return e == NULL ? -101 : 0;
}

JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_unIni(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&lock);
	Engine *e = find(env, obj);
	if (e != NULL) {
		(*env)->DeleteGlobalRef(env, e->impl);
		(*env)->DeleteGlobalRef(env, e->packer);
		free(e->frame);
		e->impl = NULL;
	}
	pthread_mutex_unlock(&lock);
	return e == NULL ? -102 : 0;
}

JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_setAppid(JNIEnv *env,
		jobject obj, jstring s) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_setTerminalID(JNIEnv *env,
		jobject obj, jstring s) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_updateImKey(JNIEnv *env,
		jobject obj, jbyteArray key) {
	Engine *e = find(env, obj);
	if (e == NULL) return -102;
	(*env)->SetObjectField(env, e->packer, sessionKey, key);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_request(JNIEnv *env,
		jobject obj, jlong self, jlong friendUin, jlong ip) {
	Engine *e = find(env, obj);
	if (e == NULL) return -102;
	pthread_mutex_lock(&lock);
	int busy = e->state != IDLE;
	if (!busy) {
		e->self = self;
		e->peer = friendUin;
		e->state = CALLING;
	}
	pthread_mutex_unlock(&lock);
	if (busy) return -1;
	sendKind(env, e, friendUin, K_REQUEST, NULL, 0, NULL, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_accept(JNIEnv *env,
		jobject obj, jlong self, jlong friendUin, jlong ip) {
	Engine *e = find(env, obj);
	if (e == NULL) return -102;
	pthread_mutex_lock(&lock);
	int ringing = e->state == RINGING && e->peer == friendUin;
	if (ringing) {
		e->self = self;
		e->state = TALKING;
	}
	pthread_mutex_unlock(&lock);
	if (!ringing) return -1;
	sendKind(env, e, friendUin, K_ACCEPT, NULL, 0, NULL, 0);
	event(env, e, K_READY, NULL, 0, friendUin);
	return 0;
}

/* Ends the call with friendUin: a refusal only while it rings, else a cancel or close. */
static jint end(JNIEnv *env, jobject obj, jlong self, jlong friendUin, int reject) {
	Engine *e = find(env, obj);
	if (e == NULL) return -102;
	pthread_mutex_lock(&lock);
	int state = e->peer == friendUin ? e->state : IDLE;
	if (state != IDLE && (!reject || state == RINGING)) {
		e->self = self;
		e->state = IDLE;
	} else {
		state = IDLE;
	}
	pthread_mutex_unlock(&lock);
	if (state != IDLE) {
		sendKind(env, e, friendUin, reject ? K_REJECT : state == CALLING ? K_CANCEL : K_CLOSE,
				NULL, 0, NULL, 0);
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_reject(JNIEnv *env,
		jobject obj, jlong self, jlong friendUin) {
	return end(env, obj, self, friendUin, 1);
}

JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_close(JNIEnv *env,
		jobject obj, jlong self, jlong friendUin) {
	return end(env, obj, self, friendUin, 0);
}

/* A frame goes to the buddy of the call that runs, in pieces that fit an IM packet. */
JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_sendVideoData(JNIEnv *env,
		jobject obj, jlong self, jlong friendUin, jbyteArray data, jint angle, jlong stamp) {
	Engine *e = find(env, obj);
	if (e == NULL) return -102;
	if (e->state != TALKING || data == NULL) return -1;
	int size = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	for (int off = 0; off < size; off += PIECE) {
		unsigned char head[9] = { (unsigned char) angle,
			(unsigned char) (size >> 24), (unsigned char) (size >> 16),
			(unsigned char) (size >> 8), (unsigned char) size,
			(unsigned char) (off >> 24), (unsigned char) (off >> 16),
			(unsigned char) (off >> 8), (unsigned char) off };
		int n = size - off < PIECE ? size - off : PIECE;
		sendKind(env, e, e->peer, K_DATA, head, 9, bytes + off, n);
	}
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return 0;
}

static int readInt(const unsigned char *p) {
	return (p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3];
}

/* A packet of command 0x98 from the server; 1 when it was one the engine reads. */
JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_onRecvVideoCallBytes(
		JNIEnv *env, jobject obj, jbyteArray pkt) {
	Engine *e = find(env, obj);
	if (e == NULL) return -102;
	jbyteArray plain = (*env)->CallObjectMethod(env, e->packer, decrypt, pkt);
	int len = plain == NULL ? 0 : (*env)->GetArrayLength(env, plain);
	if (len < 5) return 0;
	unsigned char *b = malloc(len);
	(*env)->GetByteArrayRegion(env, plain, 0, len, (jbyte *) b);
	jlong from = (unsigned int) readInt(b);
	int kind = b[4];
	int code = 0;
	jbyteArray frame = NULL;
	int angle = 0;
	pthread_mutex_lock(&lock);
	int ours = e->state != IDLE && e->peer == from;
	if (kind == K_REQUEST && e->state == IDLE) {
		e->peer = from;
		e->state = RINGING;
		code = K_REQUEST;
	} else if (kind == K_ACCEPT && ours && e->state == CALLING) {
		e->state = TALKING;
		code = K_ACCEPT;
	} else if ((kind == K_REJECT || kind == K_CLOSE || kind == K_CANCEL || kind == K_OFFLINE)
			&& ours) {
		e->state = IDLE;
		code = kind;
	} else if (kind == K_DATA && ours && e->state == TALKING && len >= 14) {
		int size = readInt(b + 6);
		int off = readInt(b + 10);
		int n = len - 14;
		if (off == 0 && size != e->frameSize) {
			free(e->frame);
			e->frame = malloc(size);
			e->frameSize = size;
		}
		if (e->frame != NULL && size == e->frameSize && off >= 0 && off + n <= size) {
			memcpy(e->frame + off, b + 14, n);
			if (off + n == size) {
				frame = (*env)->NewByteArray(env, size);
				(*env)->SetByteArrayRegion(env, frame, 0, size, (jbyte *) e->frame);
				angle = b[5];
				code = K_DATA;
			}
		}
	}
	pthread_mutex_unlock(&lock);
	free(b);
	if (code != 0) {
		/* for a frame the length argument carries its angle, which the listener turns by */
		event(env, e, code, frame, code == K_DATA ? angle : 0, from);
	}
	if (code == K_ACCEPT) {
		event(env, e, K_READY, NULL, 0, from);
	}
	return 1;
}

#define AUDIO(name, ...) \
	JNIEXPORT jint JNICALL Java_com_tencent_qq_video_VcControllerImpl_##name(JNIEnv *env, \
			jobject obj, __VA_ARGS__) { return 0; }

AUDIO(setAudioInputMute, jboolean mute)
AUDIO(setAudioOutputMute, jboolean mute)
AUDIO(setAudioLoudspeakerStatus, jboolean enable)
AUDIO(setAudioECStatus, jboolean enable, jint mode)
AUDIO(setAudioNSStatus, jboolean enable, jint mode)
AUDIO(setAudioAGCStatus, jboolean enable, jint mode)
AUDIO(setAudioVolume, jint volume)
AUDIO(setAudioMicVolume, jint volume)
