/*
 * Stand-in for the native media library "brmediaex" (libbrmediaex.so) that the project's JNI classes
 * com.galvetix.tel.sip.stack.jni.InviteHandler, RTPsenderExN, RTPreceiverExN and AudioExchangerN
 * load (the library is not in the tree and no registry serves it). It implements their 66 native
 * methods in a plain way:
 *  - one UDP socket per call leg (sid); the leg's sender and receiver share it, so RTP is symmetric,
 *    ports taken from net.rtp.port.min/max of the properties given to initStatic0 (else any port);
 *  - G.711 RTP, 20 ms / 160 byte packets, PCMU (0) and PCMA (8); files are raw 8 kHz mu-law (.ul);
 *  - playFile0 sends a file and returns when it ends, is prevented or the leg closes;
 *    recordFile0 appends the received audio to a file until time-out, prevent or close;
 *  - RFC 2833 DTMF sent on request and detected on receive, in-band DTMF tones sent and detected;
 *  - setMainExHandler0 relays a leg's received audio out of another leg, AudioExchangerN is a
 *    plain mixer, sender groups copy a leg's played audio to other legs, loopback echoes;
 *  - silence packets while idle, RTP time-out when nothing is received for net.rtp.timeout ms.
 * SRTP, ICE, DTLS, RTCP, video and other codecs are not supported; asking for them is reported
 * through InviteHandler.nativeEventDump. Events reach Java on the three Java threads that
 * InviteHandler keeps in workthread0 (the native-worker-threads its comments speak of).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <poll.h>
#include <netdb.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <fcntl.h>
#include <unistd.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <math.h>
#include <time.h>

#define FRAME 160             /* samples (= mu-law bytes) in 20 ms */
#define MAXPAY 480            /* largest audio payload taken: 60 ms */
#define TICK 20               /* ms */
#define MAXGROUP 32
#define QLEN 4

typedef struct sess {
	jlong sid;
	int fd, port;
	struct sockaddr_in target;
	int has_target, follow_source;
	int pt, te_pt;                       /* audio payload type sent, telephone-event type */
	int te_rl_have, te_rl_new;           /* relayed events: the ts in, and the ts out of this leg */
	uint32_t te_rl_in, te_rl_out;
	uint16_t seq;
	uint32_t ts, ssrc;
	int tx_mute, rx_mute, send_silent, loopback, dtmf_listen;
	int butt_in, send_start, closed;
	jlong main_ex;                       /* relay what this leg receives out of that leg */
	int exid, ex_listen;
	short ex_speak;
	int playing, play_prevent;
	FILE *rec;
	int rec_prevent;
	long long last_tx, last_rx, timeout;
	int te_have;
	uint32_t te_ts;
	int ib_digit, ib_count, ib_done;     /* in-band detector state */
	int16_t q[QLEN][FRAME];              /* received frames waiting for the mixer */
	int qhead, qn;
	jlong group[MAXGROUP];
	int ngroup;
	struct sess *next;
} sess;

enum { EV_RFC2833, EV_INBAND, EV_TIMEOUT, EV_DUMP };
typedef struct { int kind; jlong sid; int val; char msg[160]; } event;
#define EVQ 512

static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t evc = PTHREAD_COND_INITIALIZER;
static event evq[EVQ];
static int evh, evn;
static sess *sessions;
static int exids[256], nex;
static int port_min, port_max, port_next;
static long long rtp_timeout = 60000;
static jlong closed_sids[256];
static int nclosed;
static jclass clsIH;
static jmethodID midDtmf2833, midDtmfInband, midTimeout, midDump;
static pthread_once_t media_once = PTHREAD_ONCE_INIT;

static long long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return (long long)t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static void sleep_until(long long ms)
{
	struct timespec t;
	t.tv_sec = ms / 1000;
	t.tv_nsec = (ms % 1000) * 1000000;
	while (clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &t, NULL) == EINTR)
		;
}

/* ---- G.711 ---- */

static int16_t ulaw2lin(uint8_t u)
{
	int t;
	u = ~u;
	t = ((u & 0x0f) << 3) + 0x84;
	t <<= (u & 0x70) >> 4;
	return (u & 0x80) ? (0x84 - t) : (t - 0x84);
}

static uint8_t lin2ulaw(int v)
{
	int sign = 0, seg, m;
	if (v < 0) { v = -v; sign = 0x80; }
	if (v > 32635) v = 32635;
	v += 0x84;
	for (seg = 7; seg > 0 && !(v & (0x4000 >> (7 - seg))); seg--)
		;
	m = (v >> (seg + 3)) & 0x0f;
	return ~(sign | (seg << 4) | m);
}

static int16_t alaw2lin(uint8_t a)
{
	int t, seg;
	a ^= 0x55;
	t = (a & 0x0f) << 4;
	seg = (a & 0x70) >> 4;
	if (seg == 0) t += 8;
	else t = (t + 0x108) << (seg - 1);
	return (a & 0x80) ? t : -t;
}

static uint8_t lin2alaw(int v)
{
	static const int seg_end[8] = { 0x1f, 0x3f, 0x7f, 0xff, 0x1ff, 0x3ff, 0x7ff, 0xfff };
	int mask, seg, a;
	v >>= 3;
	if (v >= 0) mask = 0xd5; else { mask = 0x55; v = -v - 1; }
	for (seg = 0; seg < 8 && v > seg_end[seg]; seg++)
		;
	if (seg >= 8) return 0x7f ^ mask;
	a = seg << 4;
	a |= (seg < 2 ? v >> 1 : v >> seg) & 0x0f;
	return a ^ mask;
}

/* ---- events to Java ---- */

static void post(int kind, jlong sid, int val, const char *msg)
{
	event *e;
	if (evn == EVQ) return;               /* caller holds mx; drop when Java is not reading */
	e = &evq[(evh + evn) % EVQ];
	e->kind = kind;
	e->sid = sid;
	e->val = val;
	snprintf(e->msg, sizeof e->msg, "%s", msg ? msg : "");
	evn++;
	pthread_cond_signal(&evc);
}

static void dump(int type, const char *fmt, jlong sid)
{
	char b[160];
	snprintf(b, sizeof b, fmt, (long long)sid);
	post(EV_DUMP, 0, type, b);
}

/* ---- sessions ---- */

static sess *find(jlong sid)
{
	sess *s;
	for (s = sessions; s; s = s->next)
		if (s->sid == sid && !s->closed) return s;
	return NULL;
}

static int open_socket(int *port)
{
	struct sockaddr_in a;
	socklen_t len = sizeof a;
	int fd = socket(AF_INET, SOCK_DGRAM, 0), i, n;
	if (fd < 0) return -1;
	fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
	memset(&a, 0, sizeof a);
	a.sin_family = AF_INET;
	a.sin_addr.s_addr = htonl(INADDR_ANY);
	if (port_min > 0 && port_max >= port_min) {
		n = (port_max - port_min) / 2 + 1;
		for (i = 0; i < n; i++) {
			if (port_next < port_min || port_next > port_max) port_next = port_min + (port_min & 1);
			a.sin_port = htons(port_next);
			port_next += 2;
			if (bind(fd, (struct sockaddr *)&a, sizeof a) == 0) break;
		}
		if (i == n) { close(fd); return -1; }
	} else if (bind(fd, (struct sockaddr *)&a, sizeof a) != 0) {
		close(fd);
		return -1;
	}
	getsockname(fd, (struct sockaddr *)&a, &len);
	*port = ntohs(a.sin_port);
	return fd;
}

static void *media_thread(void *arg);

static void start_media(void)
{
	pthread_t t;
	pthread_create(&t, NULL, media_thread, NULL);
	pthread_detach(t);
}

/* the leg of sid, made on first use (init0, initialize0); a closed sid starts a new leg only from
 * init0 (the Java handler opens its media once; MiniService.go counts sids from 0 again) */
static sess *get_new(jlong sid, int reopen)
{
	sess *s = find(sid);
	int i;
	if (s) return s;
	for (i = 0; i < nclosed && i < 256; i++)
		if (closed_sids[i] == sid) {
			if (!reopen) return NULL;
			closed_sids[i] = 0;
		}
	s = calloc(1, sizeof *s);
	if (!s) return NULL;
	s->sid = sid;
	s->fd = -1;
	s->te_pt = 101;
	s->send_silent = 1;
	s->main_ex = -1;
	s->ex_speak = 1;
	s->ex_listen = 1;
	s->ib_digit = -1;
	s->ssrc = (uint32_t)rand() ^ (uint32_t)sid;
	s->seq = (uint16_t)rand();
	s->ts = (uint32_t)rand();
	s->timeout = rtp_timeout;
	s->last_rx = now_ms();
	s->next = sessions;
	sessions = s;
	pthread_once(&media_once, start_media);
	return s;
}

static sess *get(jlong sid)
{
	return get_new(sid, 0);
}

/* audio of a leg (index 1); video (index 2) and others have none */
static sess *leg(jlong sid, jshort index)
{
	return index == 1 ? find(sid) : NULL;
}

static void send_rtp(sess *s, int pt, int marker, uint32_t ts, const uint8_t *p, int n)
{
	uint8_t b[12 + MAXPAY];
	if (s->fd < 0 || !s->has_target || n > MAXPAY) return;
	b[0] = 0x80;
	b[1] = (marker ? 0x80 : 0) | (pt & 0x7f);
	b[2] = s->seq >> 8; b[3] = s->seq & 0xff;
	b[4] = ts >> 24; b[5] = ts >> 16; b[6] = ts >> 8; b[7] = ts;
	b[8] = s->ssrc >> 24; b[9] = s->ssrc >> 16; b[10] = s->ssrc >> 8; b[11] = s->ssrc;
	memcpy(b + 12, p, n);
	sendto(s->fd, b, 12 + n, 0, (struct sockaddr *)&s->target, sizeof s->target);
	s->seq++;
}

/* sends mu-law audio out of leg s in its payload type (mx held) */
static void send_audio(sess *s, const uint8_t *ul, int n)
{
	uint8_t a[MAXPAY];
	int i;
	if (s->tx_mute || n > MAXPAY) return;
	if (s->pt == 8) {
		for (i = 0; i < n; i++) a[i] = lin2alaw(ulaw2lin(ul[i]));
		ul = a;
	}
	send_rtp(s, s->pt == 8 ? 8 : 0, 0, s->ts, ul, n);
	s->ts += n;
	s->last_tx = now_ms();
}

/* played audio goes to the leg and to its sender group */
static void send_played(sess *s, const uint8_t *ul, int n)
{
	int i;
	sess *g;
	send_audio(s, ul, n);
	for (i = 0; i < s->ngroup; i++)
		if ((g = find(s->group[i])) && !g->playing) send_audio(g, ul, n);
}

/* ---- in-band DTMF ---- */

static const int dtmf_row[4] = { 697, 770, 852, 941 };
static const int dtmf_col[4] = { 1209, 1336, 1477, 1633 };
static const char dtmf_keys[] = "123A456B789C*0#D";

static char code2char(int code)
{
	static const char c[] = "0123456789*#ABCD";
	return code >= 0 && code < 16 ? c[code] : 0;
}

static int char2code(int c)
{
	const char *p = strchr("0123456789*#ABCD", c >= 'a' && c <= 'd' ? c - 32 : c);
	return c && p ? (int)(p - "0123456789*#ABCD") : -1;
}

static double goertzel(const int16_t *x, int n, int f)
{
	double c = 2 * cos(2 * M_PI * f / 8000.0), s0, s1 = 0, s2 = 0;
	int i;
	for (i = 0; i < n; i++) {
		s0 = x[i] + c * s1 - s2;
		s2 = s1;
		s1 = s0;
	}
	return s1 * s1 + s2 * s2 - c * s1 * s2;
}

/* one 20 ms frame; a digit is reported once after two frames in a row show it (mx held) */
static void inband_detect(sess *s, const int16_t *x, int n)
{
	double e = 0, pr[4], pc[4];
	int i, r = 0, c = 0, d = -1;
	for (i = 0; i < n; i++) e += (double)x[i] * x[i];
	if (n >= 100 && e / n > 40000.0) {
		for (i = 0; i < 4; i++) {
			pr[i] = goertzel(x, n, dtmf_row[i]);
			pc[i] = goertzel(x, n, dtmf_col[i]);
			if (pr[i] > pr[r]) r = i;
			if (pc[i] > pc[c]) c = i;
		}
		d = 16;
		for (i = 0; i < 4; i++)
			if ((i != r && pr[i] * 4 > pr[r]) || (i != c && pc[i] * 4 > pc[c])) d = -1;
		if (pr[r] > pc[c] * 6.3 || pc[c] > pr[r] * 6.3) d = -1;
		if ((pr[r] + pc[c]) < 0.5 * e * n / 2) d = -1;
		if (d == 16) d = r * 4 + c;
	}
	if (d < 0) {
		s->ib_digit = -1;
		s->ib_count = 0;
		s->ib_done = 0;
		return;
	}
	if (d != s->ib_digit) {
		s->ib_digit = d;
		s->ib_count = 0;
		s->ib_done = 0;
	}
	if (++s->ib_count >= 2 && !s->ib_done) {
		s->ib_done = 1;
		post(EV_INBAND, s->sid, dtmf_keys[d], NULL);
	}
}

/* mu-law frames of a DTMF tone for ms milliseconds (caller frees) */
static uint8_t *dtmf_tone(int code, int ms, int *len)
{
	char c = code2char(code);
	const char *p = c ? strchr(dtmf_keys, c) : NULL;
	int i, n, k;
	uint8_t *b;
	if (!p) return NULL;
	k = (int)(p - dtmf_keys);
	n = (ms * 8 + FRAME - 1) / FRAME * FRAME;
	b = malloc(n + 2 * FRAME);
	if (!b) return NULL;
	for (i = 0; i < n; i++)
		b[i] = lin2ulaw((int)(7000 * sin(2 * M_PI * dtmf_row[k / 4] * i / 8000.0)
				+ 7000 * sin(2 * M_PI * dtmf_col[k % 4] * i / 8000.0)));
	memset(b + n, 0xff, 2 * FRAME);       /* 40 ms pause after the tone */
	*len = n + 2 * FRAME;
	return b;
}

/* ---- received packets (media thread, mx held) ---- */

static void on_packet(sess *s, uint8_t *b, int n, struct sockaddr_in *from)
{
	int hl, pt, i;
	uint32_t ts;
	uint8_t ul[MAXPAY];
	int16_t pcm[MAXPAY];
	sess *m;
	if (n < 12 || (b[0] >> 6) != 2) return;
	hl = 12 + 4 * (b[0] & 0x0f);
	if ((b[0] & 0x10) && n >= hl + 4) hl += 4 + 4 * ((b[hl + 2] << 8) | b[hl + 3]);
	if ((b[0] & 0x20) && n > 12) n -= b[n - 1];
	if (n <= hl) return;
	pt = b[1] & 0x7f;
	ts = ((uint32_t)b[4] << 24) | (b[5] << 16) | (b[6] << 8) | b[7];
	s->last_rx = now_ms();
	if (s->follow_source || !s->has_target) {
		s->target = *from;
		s->has_target = 1;
	}
	if (pt == s->te_pt || pt == 101) {
		/* RFC 2833: one event per timestamp, reported on its first packet */
		if (n - hl >= 4 && b[hl] < 16 && (!s->te_have || ts != s->te_ts)) {
			s->te_have = 1;
			s->te_ts = ts;
			post(EV_RFC2833, s->sid, b[hl], NULL);
		}
		/* relayed like the audio (to the main_ex leg, or to the other legs of its exchanger); an
		 * event keeps one timestamp of the stream it goes out in */
		if (n - hl >= 4) {
			sess *o;
			if (!s->te_rl_have || ts != s->te_rl_in) {
				s->te_rl_have = 1;
				s->te_rl_in = ts;
				s->te_rl_new = 1;
			}
			for (o = sessions; o; o = o->next) {
				if (o == s || o->closed || o->playing) continue;
				if (s->exid ? (o->exid != s->exid || !s->ex_speak) : (o->sid != s->main_ex || o->exid)) continue;
				if (s->te_rl_new) o->te_rl_out = o->ts;
				send_rtp(o, o->te_pt, b[1] & 0x80, o->te_rl_out, b + hl, 4);
			}
			s->te_rl_new = 0;
		}
		return;
	}
	if ((pt != 0 && pt != 8) || s->rx_mute) return;
	n -= hl;
	if (n > MAXPAY) n = MAXPAY;
	for (i = 0; i < n; i++) {
		pcm[i] = pt == 8 ? alaw2lin(b[hl + i]) : ulaw2lin(b[hl + i]);
		ul[i] = pt == 8 ? lin2ulaw(pcm[i]) : b[hl + i];
	}
	if (s->rec && fwrite(ul, 1, n, s->rec) != (size_t)n)
		s->rec_prevent = 2;
	if (s->dtmf_listen) inband_detect(s, pcm, n);
	if (s->loopback) send_audio(s, ul, n);
	if (s->main_ex != -1 && (m = find(s->main_ex)) && !m->playing && !m->exid)
		send_audio(m, ul, n);
	if (s->exid) {
		int k = (s->qhead + s->qn) % QLEN;
		if (s->qn == QLEN) s->qhead = (s->qhead + 1) % QLEN; else s->qn++;
		for (i = 0; i < FRAME; i++) s->q[k][i] = i < n ? pcm[i] : 0;
	}
}

/* ---- 20 ms clock: mixer, silence, time-out (mx held) ---- */

static void tick(long long now)
{
	sess *s, *o;
	int e, i, v, has;
	uint8_t ul[FRAME], silence[FRAME];

	memset(silence, 0xff, FRAME);

	for (e = 0; e < nex; e++) {
		for (s = sessions; s; s = s->next) {
			if (s->closed || s->exid != exids[e] || !s->ex_listen || s->playing) continue;
			has = 0;
			for (i = 0; i < FRAME; i++) {
				v = 0;
				for (o = sessions; o; o = o->next)
					if (o != s && !o->closed && o->exid == exids[e] && o->ex_speak && o->qn) {
						v += o->q[o->qhead][i];
						has = 1;
					}
				ul[i] = lin2ulaw(v > 32767 ? 32767 : v < -32768 ? -32768 : v);
			}
			send_audio(s, has ? ul : silence, FRAME);
		}
		for (s = sessions; s; s = s->next)
			if (s->exid == exids[e] && s->qn) {
				s->qhead = (s->qhead + 1) % QLEN;
				s->qn--;
			}
	}
	for (s = sessions; s; s = s->next) {
		if (s->closed || s->fd < 0) continue;
		if (s->send_silent && !s->playing && !s->exid && now - s->last_tx >= 2 * TICK) {
			long long t = s->last_tx;     /* last_tx keeps the time of real audio only */
			send_audio(s, silence, FRAME);
			s->last_tx = t;
		}
		/* reported again every time-out while nothing comes in; a muted receiver (direct media,
		   hold) does not time out */
		if (s->rx_mute) s->last_rx = now;
		if (s->timeout > 0 && now - s->last_rx > s->timeout) {
			s->last_rx = now;
			post(EV_TIMEOUT, s->sid, 0, NULL);
		}
	}
}

static void *media_thread(void *arg)
{
	struct pollfd *pf = NULL;
	jlong *sids = NULL;
	int cap = 0, n, i, r;
	long long next = now_ms() + TICK, now;
	uint8_t b[2048];
	struct sockaddr_in from;
	socklen_t fl;
	sess *s, **pp;
	(void)arg;
	for (;;) {
		pthread_mutex_lock(&mx);
		/* free legs closed by close0 once no play or record uses them */
		for (pp = &sessions; (s = *pp);) {
			if (s->closed && !s->playing && !s->rec) {
				*pp = s->next;
				if (s->fd >= 0) close(s->fd);
				free(s);
			} else
				pp = &s->next;
		}
		n = 0;
		for (s = sessions; s; s = s->next) {
			if (s->closed || s->fd < 0) continue;
			if (n == cap) {
				cap = cap ? cap * 2 : 64;
				pf = realloc(pf, cap * sizeof *pf);
				sids = realloc(sids, cap * sizeof *sids);
			}
			pf[n].fd = s->fd;
			pf[n].events = POLLIN;
			pf[n].revents = 0;
			sids[n++] = s->sid;
		}
		pthread_mutex_unlock(&mx);

		now = now_ms();
		r = poll(pf, n, next > now ? (int)(next - now) : 0);

		pthread_mutex_lock(&mx);
		for (i = 0; r > 0 && i < n; i++) {
			if (!(pf[i].revents & POLLIN) || !(s = find(sids[i]))) continue;
			for (;;) {
				int len;
				fl = sizeof from;
				len = recvfrom(s->fd, b, sizeof b, 0, (struct sockaddr *)&from, &fl);
				if (len < 0) break;
				on_packet(s, b, len, &from);
			}
		}
		now = now_ms();
		if (now >= next) {
			tick(now);
			next += TICK;
			if (next < now) next = now + TICK;
		}
		pthread_mutex_unlock(&mx);
	}
	return NULL;
}

/* ---- helpers for Java objects ---- */

static int call_int(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
	if (!m) { (*env)->ExceptionClear(env); return 0; }
	if (sig[2] == 'Z') return (*env)->CallBooleanMethod(env, o, m);
	if (sig[2] == 'B') return (*env)->CallByteMethod(env, o, m);
	return (*env)->CallIntMethod(env, o, m);
}

/* a String method's result into buf */
static int call_str(JNIEnv *env, jobject o, const char *name, const char *sig, jstring arg, char *buf, int size)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
	jstring s;
	const char *c;
	buf[0] = 0;
	if (!m) { (*env)->ExceptionClear(env); return 0; }
	s = arg ? (*env)->CallObjectMethod(env, o, m, arg) : (*env)->CallObjectMethod(env, o, m);
	if ((*env)->ExceptionCheck(env) || !s) { (*env)->ExceptionClear(env); return 0; }
	c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return 1;
}

static int prop_int(JNIEnv *env, jobject p, const char *key, int def)
{
	char b[64];
	jstring k;
	if (!p) return def;
	k = (*env)->NewStringUTF(env, key);
	call_str(env, p, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;", k, b, sizeof b);
	return b[0] ? atoi(b) : def;
}

/* event code (0-15) and duration (ms) of a telephony.Dtmf: int fields code and duration,
   or the first character of toString() */
static int dtmf_of(JNIEnv *env, jobject d, int *ms)
{
	jclass c;
	jfieldID f;
	char b[16];
	int code = -1;
	*ms = 100;
	if (!d) return -1;
	c = (*env)->GetObjectClass(env, d);
	if ((f = (*env)->GetFieldID(env, c, "duration", "I")) && (*env)->GetIntField(env, d, f) > 0)
		*ms = (*env)->GetIntField(env, d, f);
	(*env)->ExceptionClear(env);
	if ((f = (*env)->GetFieldID(env, c, "code", "I")))
		code = (*env)->GetIntField(env, d, f);
	(*env)->ExceptionClear(env);
	if (code < 0 && call_str(env, d, "toString", "()Ljava/lang/String;", NULL, b, sizeof b))
		code = char2code(b[0]);
	return code;
}

static jmethodID static_method(JNIEnv *env, jclass c, const char *name, const char *sig)
{
	jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
	(*env)->ExceptionClear(env);
	return m;
}

/* ===================== InviteHandler ===================== */

#define IH(name) Java_com_galvetix_tel_sip_stack_jni_InviteHandler_##name
#define TX(name) Java_com_galvetix_tel_sip_stack_jni_RTPsenderExN_##name
#define RX(name) Java_com_galvetix_tel_sip_stack_jni_RTPreceiverExN_##name
#define AX(name) Java_com_galvetix_tel_sip_stack_jni_AudioExchangerN_##name
#define LEGARGS JNIEnv *env, jobject self, jlong sid, jshort index, jshort type

JNIEXPORT void JNICALL IH(initStatic0)(JNIEnv *env, jclass cls, jobject pd, jobject pdd)
{
	(void)pdd;
	pthread_mutex_lock(&mx);
	if (!clsIH) {
		clsIH = (*env)->NewGlobalRef(env, cls);
		midDtmf2833 = static_method(env, cls, "nativeEventDtmfRFC2833", "(JI)V");
		midDtmfInband = static_method(env, cls, "nativeEventDtmfInband", "(JC)V");
		midTimeout = static_method(env, cls, "nativeEventRtpSessionTimeout", "(J)V");
		midDump = static_method(env, cls, "nativeEventDump", "(Ljava/lang/String;I)V");
	}
	pthread_mutex_unlock(&mx);
	port_min = prop_int(env, pd, "net.rtp.port.min", 0);
	port_max = prop_int(env, pd, "net.rtp.port.max", 0);
	rtp_timeout = prop_int(env, pd, "net.rtp.timeout", 60000);
	srand((unsigned)time(NULL) ^ (unsigned)getpid());
	pthread_once(&media_once, start_media);
}

JNIEXPORT jboolean JNICALL IH(workthread0)(JNIEnv *env, jclass cls, jint idx)
{
	event e;
	struct timespec t;
	jstring s;
	(void)idx;
	pthread_mutex_lock(&mx);
	if (!evn) {
		clock_gettime(CLOCK_REALTIME, &t);
		t.tv_sec += 1;
		pthread_cond_timedwait(&evc, &mx, &t);
	}
	if (!evn) {
		pthread_mutex_unlock(&mx);
		return JNI_TRUE;
	}
	e = evq[evh];
	evh = (evh + 1) % EVQ;
	evn--;
	pthread_mutex_unlock(&mx);
	switch (e.kind) {
	case EV_RFC2833:
		if (midDtmf2833) (*env)->CallStaticVoidMethod(env, cls, midDtmf2833, e.sid, e.val);
		break;
	case EV_INBAND:
		if (midDtmfInband) (*env)->CallStaticVoidMethod(env, cls, midDtmfInband, e.sid, (jchar)e.val);
		break;
	case EV_TIMEOUT:
		if (midTimeout) (*env)->CallStaticVoidMethod(env, cls, midTimeout, e.sid);
		break;
	case EV_DUMP:
		if (midDump && (s = (*env)->NewStringUTF(env, e.msg))) {
			(*env)->CallStaticVoidMethod(env, cls, midDump, s, e.val);
			(*env)->DeleteLocalRef(env, s);
		}
		break;
	}
	return JNI_TRUE;                      /* a Java exception, if any, reaches the thread's catch */
}

JNIEXPORT void JNICALL IH(initialize0)(JNIEnv *env, jobject self, jlong sid, jboolean b1, jboolean b2,
		jboolean talker, jshort suppl, jbyte ami, jbyte vmi)
{
	(void)env; (void)self; (void)b1; (void)b2; (void)talker; (void)ami;
	pthread_mutex_lock(&mx);
	get(sid);
	if (suppl & 1) dump(0, "brmediaex stand-in: SRTP is not supported (sid=%lld)", sid);
	if (suppl & 2) dump(0, "brmediaex stand-in: ICE is not supported (sid=%lld)", sid);
	if (suppl & 4) dump(0, "brmediaex stand-in: DTLS-SRTP is not supported (sid=%lld)", sid);
	if (vmi) dump(0, "brmediaex stand-in: video is not supported (sid=%lld)", sid);
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL IH(close0)(JNIEnv *env, jobject self, jlong sid)
{
	sess *s, *o;
	int i;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	if ((s = find(sid))) {
		s->closed = 1;
		for (o = sessions; o; o = o->next) {
			if (o->main_ex == sid) o->main_ex = -1;
			for (i = 0; i < o->ngroup; i++)
				if (o->group[i] == sid) o->group[i--] = o->group[--o->ngroup];
		}
	}
	closed_sids[nclosed++ % 256] = sid;
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL IH(setExSpeak0)(JNIEnv *env, jobject self, jlong sid, jshort speak)
{
	sess *s;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	if ((s = find(sid))) s->ex_speak = speak;   /* 2 (speak filter) mixes like 1: no filters */
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL IH(setExListen0)(JNIEnv *env, jobject self, jlong sid, jboolean listen)
{
	sess *s;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	if ((s = find(sid))) s->ex_listen = listen;
	pthread_mutex_unlock(&mx);
}

JNIEXPORT jboolean JNICALL IH(getExListen0)(JNIEnv *env, jobject self, jlong sid)
{
	sess *s;
	jboolean r;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	r = (s = find(sid)) ? (jboolean)s->ex_listen : JNI_FALSE;
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT jshort JNICALL IH(getExSpeak0)(JNIEnv *env, jobject self, jlong sid)
{
	sess *s;
	jshort r;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	r = (s = find(sid)) ? s->ex_speak : 0;
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT void JNICALL IH(changePhase0)(JNIEnv *env, jobject self, jlong sid, jint phase)
{
	(void)env; (void)self; (void)sid; (void)phase;
}

JNIEXPORT void JNICALL IH(setMainExHandler0)(JNIEnv *env, jobject self, jlong sid, jlong other, jshort type)
{
	sess *s;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = find(sid))) s->main_ex = other;
	pthread_mutex_unlock(&mx);
}

/* (internal type, the peer's number): only telephone-event (101) matters here */
JNIEXPORT void JNICALL IH(setPayloadMapping0)(JNIEnv *env, jobject self, jlong sid, jbyte internal, jbyte actual)
{
	sess *s;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	if ((s = find(sid)) && internal == 101) s->te_pt = actual & 0x7f;
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL IH(setPayloadMappingVideo0)(JNIEnv *env, jobject self, jlong sid, jint pt,
		jbyteArray remote, jbyteArray local)
{
	(void)env; (void)self; (void)sid; (void)pt; (void)remote; (void)local;
}

JNIEXPORT jstring JNICALL IH(getInfo0)(JNIEnv *env, jclass cls, jstring key)
{
	char b[256];
	int n = 0, play = 0, rec = 0;
	sess *s;
	(void)cls; (void)key;
	pthread_mutex_lock(&mx);
	for (s = sessions; s; s = s->next)
		if (!s->closed) { n++; play += s->playing > 0; rec += s->rec != NULL; }
	snprintf(b, sizeof b, "brmediaex stand-in\nsessions=%d\nplaying=%d\nrecording=%d\nexchangers=%d\nrtp.port=%d-%d\n",
			n, play, rec, nex, port_min, port_max);
	pthread_mutex_unlock(&mx);
	return (*env)->NewStringUTF(env, b);
}

JNIEXPORT void JNICALL IH(setExInfo0)(JNIEnv *env, jobject self, jlong sid, jstring key, jstring val)
{
	(void)env; (void)self; (void)sid; (void)key; (void)val;
}

/* ===================== RTPsenderExN / RTPreceiverExN ===================== */

static void leg_init(JNIEnv *env, jlong sid, jshort index)
{
	sess *s;
	int bad = 0;
	pthread_mutex_lock(&mx);
	if (index == 1 && (s = get_new(sid, 1)) && s->fd < 0) {
		s->fd = open_socket(&s->port);
		bad = s->fd < 0;
	}
	pthread_mutex_unlock(&mx);
	if (bad) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), "brmediaex: no free RTP port");
}

static jint leg_port(jlong sid, jshort index)
{
	sess *s;
	jint r;
	pthread_mutex_lock(&mx);
	r = (s = leg(sid, index)) ? s->port : 0;
	pthread_mutex_unlock(&mx);
	return r;
}

static void leg_target(JNIEnv *env, jlong sid, jshort index, jstring host, jint port)
{
	struct addrinfo hints, *ai = NULL;
	const char *h;
	sess *s;
	if (!host || port <= 0) return;
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_DGRAM;
	h = (*env)->GetStringUTFChars(env, host, NULL);
	{
		/* "<$if:addr>": the PBX's interface tag (MediaInfo.TAG_INTERFACE) that nothing on the
		 * way replaced (PBX and media server talk directly): its default address */
		char b[256];
		const char *a = h;
		if (!strncmp(h, "<$if:", 5)) {
			snprintf(b, sizeof b, "%s", h + 5);
			b[strcspn(b, ">")] = 0;
			a = b;
		}
		if (getaddrinfo(a, NULL, &hints, &ai) != 0) ai = NULL;
	}
	(*env)->ReleaseStringUTFChars(env, host, h);
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index)) && ai) {
		s->target = *(struct sockaddr_in *)ai->ai_addr;
		s->target.sin_port = htons(port);
		s->has_target = 1;
	}
	pthread_mutex_unlock(&mx);
	if (ai) freeaddrinfo(ai);
}

static jobject leg_get_target(JNIEnv *env, jlong sid, jshort index)
{
	char ip[INET_ADDRSTRLEN] = "";
	int port = 0;
	sess *s;
	jclass c;
	jmethodID m;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index)) && s->has_target) {
		inet_ntop(AF_INET, &s->target.sin_addr, ip, sizeof ip);
		port = ntohs(s->target.sin_port);
	}
	pthread_mutex_unlock(&mx);
	if (!port || !(c = (*env)->FindClass(env, "com/galvetix/net/AddrPort"))) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	m = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;I)V");
	if (!m) {
		(*env)->ExceptionClear(env);
		m = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/Object;I)V");
	}
	if (!m) { (*env)->ExceptionClear(env); return NULL; }
	return (*env)->NewObject(env, c, m, (*env)->NewStringUTF(env, ip), port);
}

static void leg_mute(jlong sid, jshort index, int tx, int on)
{
	sess *s;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) {
		if (tx) s->tx_mute = on; else s->rx_mute = on;
	}
	pthread_mutex_unlock(&mx);
}

static jboolean leg_get_mute(jlong sid, jshort index, int tx)
{
	sess *s;
	jboolean r = JNI_FALSE;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) r = tx ? s->tx_mute : s->rx_mute;
	pthread_mutex_unlock(&mx);
	return r;
}

static void leg_timeout(jlong sid, jshort index, jlong ms)
{
	sess *s;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) {
		s->timeout = ms;
		s->last_rx = now_ms();
	}
	pthread_mutex_unlock(&mx);
}

static void leg_payload(JNIEnv *env, jlong sid, jshort index, jint pt)
{
	sess *s;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) {
		if (pt != 0 && pt != 8) dump(0, "brmediaex stand-in: only G.711 is supported, sending PCMU (sid=%lld)", sid);
		s->pt = pt == 8 ? 8 : 0;
	}
	pthread_mutex_unlock(&mx);
	(void)env;
}

JNIEXPORT void JNICALL TX(init0)(LEGARGS, jobject envrnmt)
{
	(void)self; (void)type; (void)envrnmt;
	leg_init(env, sid, index);
}

JNIEXPORT void JNICALL TX(setSendSilentPacket0)(LEGARGS, jboolean send)
{
	sess *s;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) s->send_silent = send;
	pthread_mutex_unlock(&mx);
}

JNIEXPORT jboolean JNICALL TX(getSendSilentPacket0)(LEGARGS)
{
	sess *s;
	jboolean r;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	r = (s = leg(sid, index)) ? (jboolean)s->send_silent : JNI_FALSE;
	pthread_mutex_unlock(&mx);
	return r;
}

/* paces mu-law audio out of the leg from the calling thread; 1 if prevented, -1 if closed */
static int send_paced(sess *s, const uint8_t *b, int n, int preventable)
{
	int off, r = 0;
	long long next = now_ms();
	for (off = 0; off < n; off += FRAME) {
		pthread_mutex_lock(&mx);
		if (s->closed) r = -1;
		else if (preventable && s->play_prevent) r = 1;
		else send_played(s, b + off, n - off < FRAME ? n - off : FRAME);
		pthread_mutex_unlock(&mx);
		if (r) break;
		next += TICK;
		sleep_until(next);
	}
	return r;
}

JNIEXPORT void JNICALL TX(sendDtmfInBand0)(LEGARGS, jobject dtmf)
{
	int ms, n = 0, code = dtmf_of(env, dtmf, &ms);
	uint8_t *b = dtmf_tone(code, ms, &n);
	sess *s;
	(void)self; (void)type;
	if (!b) return;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) s->playing++;
	pthread_mutex_unlock(&mx);
	if (s) {
		send_paced(s, b, n, 0);
		pthread_mutex_lock(&mx);
		s->playing--;
		pthread_mutex_unlock(&mx);
	}
	free(b);
}

JNIEXPORT void JNICALL TX(sendDtmfRfc28330)(LEGARGS, jobject dtmf)
{
	int ms, code = dtmf_of(env, dtmf, &ms), i, steps, closed = 0;
	uint32_t ts;
	uint8_t p[4];
	long long next = now_ms();
	sess *s;
	(void)self; (void)type;
	if (code < 0) return;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) s->playing++;
	pthread_mutex_unlock(&mx);
	if (!s) return;
	ts = s->ts;
	steps = (ms + TICK - 1) / TICK;
	for (i = 1; i <= steps + 3 && !closed; i++) {
		int dur = (i < steps ? i : steps) * FRAME;
		p[0] = code;
		p[1] = (i >= steps ? 0x80 : 0) | 10;      /* end bit on the last three, volume -10 dBm0 */
		p[2] = dur >> 8;
		p[3] = dur;
		pthread_mutex_lock(&mx);
		closed = s->closed;
		if (!closed && !s->tx_mute) send_rtp(s, s->te_pt, i == 1, ts, p, 4);
		pthread_mutex_unlock(&mx);
		if (i < steps) {
			next += TICK;
			sleep_until(next);
		}
	}
	pthread_mutex_lock(&mx);
	s->ts = ts + steps * FRAME;
	s->last_tx = now_ms();
	s->playing--;
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL TX(setPriority0)(LEGARGS, jint priority)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type; (void)priority;
}

JNIEXPORT jint JNICALL TX(getLocalPort0)(LEGARGS)
{
	(void)env; (void)self; (void)type;
	return leg_port(sid, index);
}

JNIEXPORT void JNICALL TX(setPayloadType0)(LEGARGS, jint pt)
{
	(void)self; (void)type;
	leg_payload(env, sid, index, pt);
}

JNIEXPORT void JNICALL TX(setTarget0)(LEGARGS, jstring host, jint port, jboolean nat)
{
	(void)self; (void)type; (void)nat;
	leg_target(env, sid, index, host, port);
}

JNIEXPORT jobject JNICALL TX(getTarget0)(LEGARGS)
{
	(void)self; (void)type;
	return leg_get_target(env, sid, index);
}

JNIEXPORT jboolean JNICALL TX(isReady0)(LEGARGS)
{
	sess *s;
	jboolean r;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	r = (s = leg(sid, index)) && s->fd >= 0 && s->has_target;
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT void JNICALL TX(start0)(LEGARGS)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type;
}

JNIEXPORT void JNICALL TX(toDie0)(LEGARGS)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type;
}

JNIEXPORT void JNICALL TX(join0)(LEGARGS, jlong millis)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type; (void)millis;
}

JNIEXPORT void JNICALL TX(muteOn0)(LEGARGS)
{
	(void)env; (void)self; (void)type;
	leg_mute(sid, index, 1, 1);
}

JNIEXPORT void JNICALL TX(muteOff0)(LEGARGS)
{
	(void)env; (void)self; (void)type;
	leg_mute(sid, index, 1, 0);
}

JNIEXPORT jboolean JNICALL TX(getMute0)(LEGARGS)
{
	(void)env; (void)self; (void)type;
	return leg_get_mute(sid, index, 1);
}

JNIEXPORT void JNICALL TX(setTimeoutSessionTimer0)(LEGARGS, jlong timeout)
{
	(void)env; (void)self; (void)type;
	leg_timeout(sid, index, timeout);
}

JNIEXPORT jlong JNICALL TX(getTimeoutSessionInitial0)(LEGARGS)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type;
	return rtp_timeout;
}

JNIEXPORT void JNICALL TX(addSenderGroup0)(LEGARGS, jlong other)
{
	sess *s;
	int i;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index)) && other != sid) {
		for (i = 0; i < s->ngroup && s->group[i] != other; i++)
			;
		if (i == s->ngroup && i < MAXGROUP) s->group[s->ngroup++] = other;
	}
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL TX(removeSenderGroup0)(LEGARGS, jlong other)
{
	sess *s;
	int i;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index)))
		for (i = 0; i < s->ngroup; i++)
			if (s->group[i] == other) s->group[i--] = s->group[--s->ngroup];
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL TX(setButtIn0)(LEGARGS, jboolean on)
{
	sess *s;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) s->butt_in = on;
	pthread_mutex_unlock(&mx);
}

JNIEXPORT jboolean JNICALL TX(isButtIn0)(LEGARGS)
{
	sess *s;
	jboolean r;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	r = (s = leg(sid, index)) ? (jboolean)s->butt_in : JNI_FALSE;
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT jint JNICALL TX(getCurrentPayload0)(LEGARGS)
{
	sess *s;
	jint r;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	r = (s = leg(sid, index)) ? s->pt : 0;
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT void JNICALL TX(setSendStart0)(LEGARGS, jboolean start)
{
	sess *s;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) s->send_start = start;
	pthread_mutex_unlock(&mx);
}

/* payload change from the SDP; crypto (option 1/2 with a key), DTLS and ICE are refused */
JNIEXPORT void JNICALL TX(changePayload0)(JNIEnv *env, jobject self, jlong sid, jshort index, jobject handler,
		jshort type, jint pt, jshort option, jbyteArray data, jboolean flag1, jstring value1,
		jstring value2, jstring value3, jboolean flag2, jobjectArray values)
{
	(void)self; (void)handler; (void)type; (void)value3; (void)flag2;
	if (index != 1) return;
	leg_payload(env, sid, index, pt);
	pthread_mutex_lock(&mx);
	if (option > 0 || data || flag1 || value1)
		dump(0, "brmediaex stand-in: SRTP/DTLS is not supported, media stays plain RTP (sid=%lld)", sid);
	if (value2 || values)
		dump(0, "brmediaex stand-in: ICE is not supported (sid=%lld)", sid);
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL TX(preventPlay0)(LEGARGS)
{
	sess *s;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) s->play_prevent = 1;
	pthread_mutex_unlock(&mx);
}

/* plays param's .ul file from its pointer. Result (code, pointer): 0 played to the end (pointer
   -1), 1 prevented (pointer = byte position reached), -1 leg closed, 2 file not readable */
JNIEXPORT jobject JNICALL TX(playFile0)(LEGARGS, jobject param, jobject tem)
{
	char name[4096];
	uint8_t b[FRAME];
	FILE *f = NULL;
	int code = 0, ptr, n, clear;
	long long next;
	sess *s;
	jclass c;
	jmethodID m;
	(void)self; (void)type; (void)tem;
	if (!param) return NULL;
	call_str(env, param, "getFileName", "()Ljava/lang/String;", NULL, name, sizeof name);
	ptr = call_int(env, param, "getPointer", "()I");
	if (ptr < 0) ptr = 0;
	clear = call_int(env, param, "getPreventClear", "()Z");
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) {
		s->playing++;
		if (clear) s->play_prevent = 0;
	}
	pthread_mutex_unlock(&mx);
	if (!s) code = -1;
	else if (!name[0] || !(f = fopen(name, "rb")) || fseek(f, ptr, SEEK_SET) != 0) {
		code = 2;
		usleep(FRAME * 1000 / 8); /* an unreadable prompt still takes a frame's time, as a device would */
	}
	next = now_ms();
	while (code == 0 && (n = (int)fread(b, 1, FRAME, f)) > 0) {
		if (n < FRAME) memset(b + n, 0xff, FRAME - n);
		pthread_mutex_lock(&mx);
		if (s->closed) code = -1;
		else if (s->play_prevent) code = 1;
		else {
			send_played(s, b, FRAME);
			ptr += n;
		}
		pthread_mutex_unlock(&mx);
		if (code) break;
		next += TICK;
		sleep_until(next);
	}
	if (f) fclose(f);
	if (s) {
		pthread_mutex_lock(&mx);
		s->playing--;
		if (code == 1) s->play_prevent = 0;
		pthread_mutex_unlock(&mx);
	}
	c = (*env)->FindClass(env, "com/galvetix/tel/PlayResult");
	if (!c || !(m = (*env)->GetMethodID(env, c, "<init>", "(II)V"))) return NULL;
	return (*env)->NewObject(env, c, m, code, code == 0 ? -1 : code == 1 ? ptr : 0);
}

JNIEXPORT void JNICALL TX(setRTCP0)(LEGARGS, jboolean on)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type; (void)on;   /* no RTCP */
}

JNIEXPORT void JNICALL TX(setRtpResponsePort0)(LEGARGS, jboolean on)
{
	sess *s;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) s->follow_source = on;
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL RX(init0)(LEGARGS, jobject envrnmt)
{
	(void)self; (void)type; (void)envrnmt;
	leg_init(env, sid, index);
}

JNIEXPORT void JNICALL RX(setPriority0)(LEGARGS, jint priority)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type; (void)priority;
}

JNIEXPORT jint JNICALL RX(getLocalPort0)(LEGARGS)
{
	(void)env; (void)self; (void)type;
	return leg_port(sid, index);
}

JNIEXPORT void JNICALL RX(setPayloadType0)(LEGARGS, jint pt)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type; (void)pt;   /* PCMU and PCMA are both taken */
}

JNIEXPORT void JNICALL RX(setTarget0)(LEGARGS, jstring host, jint port, jboolean origin)
{
	(void)self; (void)type; (void)origin;
	leg_target(env, sid, index, host, port);
}

JNIEXPORT jobject JNICALL RX(getTarget0)(LEGARGS)
{
	(void)self; (void)type;
	return leg_get_target(env, sid, index);
}

JNIEXPORT void JNICALL RX(toDie0)(LEGARGS)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type;
}

JNIEXPORT void JNICALL RX(join0)(LEGARGS, jlong millis)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type; (void)millis;
}

JNIEXPORT void JNICALL RX(muteOn0)(LEGARGS)
{
	(void)env; (void)self; (void)type;
	leg_mute(sid, index, 0, 1);
}

JNIEXPORT void JNICALL RX(muteOff0)(LEGARGS)
{
	(void)env; (void)self; (void)type;
	leg_mute(sid, index, 0, 0);
}

JNIEXPORT jboolean JNICALL RX(getMute0)(LEGARGS)
{
	(void)env; (void)self; (void)type;
	return leg_get_mute(sid, index, 0);
}

JNIEXPORT void JNICALL RX(setTimeoutSessionTimer0)(LEGARGS, jlong timeout)
{
	(void)env; (void)self; (void)type;
	leg_timeout(sid, index, timeout);
}

JNIEXPORT jlong JNICALL RX(getTimeoutSessionInitial0)(LEGARGS)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type;
	return rtp_timeout;
}

JNIEXPORT void JNICALL RX(setDtmfListen0)(LEGARGS, jboolean on)
{
	sess *s;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) s->dtmf_listen = on;
	pthread_mutex_unlock(&mx);
}

/* appends the received audio (mu-law) to param's file. Result: 0 time-out reached, 1 prevented,
   -1 leg closed, 2 file not writable or a write failed */
JNIEXPORT jint JNICALL RX(recordFile0)(LEGARGS, jobject param, jobject tem)
{
	char name[4096];
	FILE *f;
	int timeout, code = 0;
	long long end;
	sess *s;
	(void)self; (void)type; (void)tem;
	if (!param) return 2;
	call_str(env, param, "getRecordFileName", "()Ljava/lang/String;", NULL, name, sizeof name);
	timeout = call_int(env, param, "getTimeout", "()I");
	if (!name[0] || !(f = fopen(name, "ab"))) return 2;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index)) && !s->rec) {
		s->rec = f;
		s->rec_prevent = 0;
	} else
		code = s ? 2 : -1;
	pthread_mutex_unlock(&mx);
	if (code) {
		fclose(f);
		return code;
	}
	end = now_ms() + timeout;
	for (;;) {
		sleep_until(now_ms() + TICK);
		pthread_mutex_lock(&mx);
		if (s->closed) code = -1;
		else if (s->rec_prevent) code = s->rec_prevent;
		else if (timeout > 0 && now_ms() >= end) code = 0;
		else code = 3;
		if (code != 3) s->rec = NULL;
		pthread_mutex_unlock(&mx);
		if (code != 3) break;
	}
	if (fclose(f) != 0 && code == 0) code = 2;
	return code;
}

JNIEXPORT jint JNICALL RX(preventRecord0)(LEGARGS)
{
	sess *s;
	jint r = -1;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index)) && s->rec) {
		if (!s->rec_prevent) s->rec_prevent = 1;
		r = 0;
	}
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT void JNICALL RX(setG729License0)(LEGARGS, jboolean on)
{
	(void)env; (void)self; (void)sid; (void)index; (void)type; (void)on;   /* no G.729 */
}

JNIEXPORT void JNICALL RX(setLoopback0)(LEGARGS, jboolean on)
{
	sess *s;
	(void)env; (void)self; (void)type;
	pthread_mutex_lock(&mx);
	if ((s = leg(sid, index))) s->loopback = on;
	pthread_mutex_unlock(&mx);
}

/* ===================== AudioExchangerN ===================== */

static int ex_index(int exid)
{
	int i;
	for (i = 0; i < nex; i++)
		if (exids[i] == exid) return i;
	return -1;
}

JNIEXPORT void JNICALL AX(close0)(JNIEnv *env, jobject self, jint exid)
{
	sess *s;
	int i;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	if ((i = ex_index(exid)) >= 0) exids[i] = exids[--nex];
	for (s = sessions; s; s = s->next)
		if (s->exid == exid) s->exid = 0;
	pthread_mutex_unlock(&mx);
}

JNIEXPORT jboolean JNICALL AX(isActive0)(JNIEnv *env, jobject self, jint exid)
{
	sess *s;
	jboolean r = JNI_FALSE;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	for (s = sessions; s; s = s->next)
		if (!s->closed && s->exid == exid) r = JNI_TRUE;
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT void JNICALL AX(addHandler0)(JNIEnv *env, jobject self, jint exid, jlong sid)
{
	sess *s;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	if ((s = find(sid)) && exid > 0 && (ex_index(exid) >= 0 || nex < 256)) {
		if (ex_index(exid) < 0) exids[nex++] = exid;
		s->exid = exid;
		s->qn = 0;
	}
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL AX(removeHandler0)(JNIEnv *env, jobject self, jint exid, jlong sid)
{
	sess *s;
	(void)env; (void)self;
	pthread_mutex_lock(&mx);
	if ((s = find(sid)) && s->exid == exid) s->exid = 0;
	pthread_mutex_unlock(&mx);
}
