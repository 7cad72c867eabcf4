/*
 * online-core: the network client of the game server, the natives of com.synerex.core.ChessCore that
 * talk to it. The library keeps its own state (the connection, the client context, the users it knows
 * and which of them are friends, the matches it was told about) under one mutex and answers lookups
 * from it (a match it does not hold is asked of the server); requests whose result is used wait for the
 * server's reply (7 after REPLY_SECONDS); a reader thread of its own takes the replies and passes the
 * server's pushes to ChessCore's static handlers (answering a ping by itself). That thread is attached
 * to the JVM and uses class references cached on a Java thread (under Robolectric the app's classes are
 * not seen by FindClass on a native thread).
 *
 * The protocol between online-core (src/main/jni/online-core) and the stand-in's TCP side
 * (stubs/server/stubserver/TcpSide.java), this project's own; the same text heads both files.
 *
 * One message a line, UTF-8, ended by \n: a command word, then its fields, each after a tab. Inside a
 * field a backslash, tab, newline and carriage return are written \\ \t \n \r.
 * - Request, client to server:  WORD seq field...   (seq: the client's own number, rising)
 * - Reply to it:                OK seq field...  or  ERR seq code text
 *   (code: the library's return code: 4 bad parameter or no such user, 6 wrong login or not logged in)
 * - Push, server to client:     WORD field...   (no seq)
 * A profile is 12 fields: userId accountType(0 e-mail, 1 Facebook) email facebookId fullname nickname
 * gender avatar statusText state score gameId. state: 0 offline, 1 available, 2 invisible, 3 busy (the
 * user's choice; others see 0 while the user is not logged in); gameId 2 (Chinese Chess).
 * A login id is the e-mail of an e-mail account, the Facebook id of a Facebook one.
 *
 * Requests                                     Reply
 * LOGIN seq email passwordHash                 OK seq profile(own) profile(friend)...   or ERR 6
 * LOGINFB seq facebookId name [fbId name]...   the same; the listed Facebook friends become friends
 *                                              (accounts made for ids not yet known)
 * PROFILE seq                                  OK seq profile(own)
 * STATUS seq state statusText nickname         OK seq profile(own); online friends get FRIEND
 * USER seq userId                              OK seq profile   or ERR 4
 * ADDFRIEND seq accountType loginId message    OK seq   or ERR 4; that user gets FRIENDREQ (at login if away)
 * ACCEPTFRIEND seq accountType loginId         OK seq profile(requester)   or ERR 4; requester gets FRIENDACCEPT
 * REJECTFRIEND seq accountType loginId         OK seq; the requester gets FRIENDREJECT
 * DELFRIEND seq userId                         OK seq; the other gets UNFRIEND
 * MSG seq userId text                          OK seq   or ERR 4; kept for the message centre; user gets MSG
 * MSGTO seq accountType loginId text           the same, to the user of that login id
 * LOGOUT seq                                   OK seq; online friends get FRIEND (state 0)
 *
 * Pushes
 * FRIEND profile                               a friend logged in or out, or changed status or profile
 * FRIENDREQ userId loginId message accountType a friend request (answered with its accountType loginId)
 * FRIENDACCEPT profile                         that user accepted our request
 * FRIENDREJECT loginId accountType             that user rejected it
 * UNFRIEND userId                              that user removed us from the friends
 * MSG profile(sender) time text                a private message; time yyyy-MM-dd HH:mm:ss
 * ERROR code                                   5: the server ends the session (same account logged in elsewhere)
 *
 * Matches. A match travels as the fields matchId name gameId visibility(0 public, 1 friends, 2 private,
 * 3 automatch) bMode(0 normal, 1 Cờ Úp) state(0 waiting, 1 playing, 3 stopped) metadata playerCount, then
 * per player its 6 fields: userId teamId(0 red, 1 black, 2 viewer) role(0 host, 1 any other member) score
 * state(0 connection lost, 1 connected) nickname. In a push the match comes last.
 *
 * Requests                                     Reply
 * MATCHES seq                                  OK seq match...   (the public ones, running automatches)
 * CREATE seq name bMode visibility             OK seq match; the creator is its host, on team 0
 * META seq matchId metadata                    OK seq   or ERR 4
 * GETMETA seq matchId                          OK seq metadata   or ERR 4
 * GETMATCH seq matchId                         OK seq match   or ERR 4
 * START seq matchId                            OK seq match; the other members get STARTED
 * STOP seq matchId                             OK seq match; the other members get STOPPED
 * JOINING seq hostId matchId team message      OK seq   or ERR 4; the host gets JOINING
 * JOINED seq userId matchId team               OK seq match: that user is seated (on team if it is free
 *                                              and the game not started, else 2); the others get JOINED.
 *                                              A tournament's match (visibility 1) numbers the teams 1 red
 *                                              player, 2 black player, 3 onlooker: a player takes the free
 *                                              seat of 0 and 1
 * NOTJOINED seq userId matchId                 OK seq; that user gets NOTJOINED
 * INVITE seq userId matchId team text          OK seq   or ERR 4 (not online); that user gets INVITE
 * ACCEPT seq inviterId matchId team            OK seq match (seated as by JOINED); the inviter gets ACCEPTED
 * REJECT seq inviterId matchId reason          OK seq; the inviter gets REJECTED
 * LEAVE seq matchId reason                     OK seq; the others get LEFT (a waiting match ends when
 *                                              its host leaves)
 * DATA seq userId matchId text                 OK seq; the text goes to that member, or with userId 0 to
 *                                              every other member: in order, never back to the sender
 * TEAM seq matchId redId blackId               OK seq match: those two on teams 0 and 1, the others on 2;
 *                                              the others get MATCH
 * SCORE seq matchId userId delta               OK seq score: the delta added to the user's score (not
 *                                              below 0)
 * AUTO seq bMode                               OK seq: queued; two users of one bMode make an automatch
 *                                              (the first its host, on team 0) and both get AUTOMATCH 1
 * AUTOACCEPT seq                               OK seq; the other gets AUTOMATCH 2, both 4 once both accepted
 * AUTOREJECT seq                               OK seq; the other gets AUTOMATCH 3, then 5: the match ends
 * AUTOCANCEL seq                               OK seq: out of the queue
 * PING seq userId matchId                      OK seq; that user gets PING (if online)
 * PONG seq userId matchId                      OK seq; that user gets PINGBACK
 * RESUME seq matchId                           OK seq match   or ERR 4: the seat kept after a lost
 *                                              connection is taken back (state 1); the others get STATE
 *
 * Pushes
 * STARTED match                                its host started the match
 * STOPPED match                                its host stopped it
 * MATCH match                                  it changed
 * JOINING userId nickname message team match   that user asks the host to join
 * JOINED userId match                          that user was seated
 * NOTJOINED hostId reason                      the host refused us ("Wrong match password!")
 * INVITE userId name text team match           an invitation
 * ACCEPTED userId match                        the invited user accepted
 * REJECTED name reason match                   the invited user rejected
 * LEFT player reason match                     that player left
 * DATA userId text match                       match data from that member
 * AUTOMATCH type match                         1 proposed, 2 accepted by the other, 3 rejected by the
 *                                              other, 4 ready, 5 ended
 * PING userId matchId                          that user pings us: the library answers PONG itself
 * PINGBACK userId matchId                      that user answered our PING
 * STATE userId match                           that player's state changed: when a connection drops, a
 *                                              seated player of a running match keeps the seat with state
 *                                              0 (the user leaves other matches) until RESUME
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define REPLY_SECONDS 10
#define CONNECT_MS 10000

/* the fields of a profile */
enum { P_ID, P_TYPE, P_EMAIL, P_FBID, P_FULL, P_NICK, P_GENDER, P_AVATAR, P_STATUS, P_STATE, P_SCORE, P_GAME, NPROF };

typedef struct {
	char *f[NPROF];
	int isfriend;
} user_t;

/* a request waiting for its reply (on the waiting thread's stack) */
struct waiter {
	int seq, done, n;
	char **f;
	struct waiter *next;
};

typedef struct {
	char *s;
	size_t n, cap;
} buf_t;

/* the fields of a match, then of each of its players */
enum { M_ID, M_NAME, M_GAME, M_VIS, M_MODE, M_STATE, M_META, M_COUNT, NMATCH };
enum { Q_ID, Q_TEAM, Q_ROLE, Q_SCORE, Q_STATE, Q_NICK, NPLAYER };

typedef struct {
	int id, team, role, score, state;
	char *nick;
} player_t;

typedef struct {
	int id, game, vis, mode, state, np;
	char *name, *meta;
	player_t *p;
} match_t;

static JavaVM *jvm;
static pthread_mutex_t cmu = PTHREAD_MUTEX_INITIALIZER;
static jclass cCore, cFriend, cContext, cMatch, cPlayer, cTeam;
static jmethodID mFriend, mContext, mMatch, mPlayer, mTeam;

/* mu guards everything below but fd; wmu guards fd and the writes. Lock order: mu, then wmu. */
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER, wmu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static char host[256];
static int port, fd = -1, gen, connected, server_closed, seq;
static struct waiter *waiters;
static user_t me;
static user_t *users;
static int nusers;
static char **fbpend; /* Facebook friends for the next LOGINFB: id, name, id, name... */
static int nfbpend;
static match_t *matches; /* every match the user created, joined or was told about */
static int nmatches;

/* ---------------------------------------------------------------- text */

static void put(buf_t *b, const char *s, size_t n)
{
	if (b->n + n + 1 > b->cap) {
		b->cap = (b->n + n + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->n, s, n);
	b->n += n;
	b->s[b->n] = 0;
}

/* a tab and the field, escaped */
static void field(buf_t *b, const char *s)
{
	put(b, "\t", 1);
	for (; *s; s++) {
		const char *e = *s == '\\' ? "\\\\" : *s == '\t' ? "\\t" : *s == '\n' ? "\\n" : *s == '\r' ? "\\r" : NULL;
		put(b, e ? e : s, e ? 2 : 1);
	}
}

/* the unescaped fields of a line, NULL-ended, in one block to free */
static char **split(const char *line, int *nf)
{
	size_t len = strlen(line);
	const char *p;
	char **f, *d;
	int n = 1, k = 0;

	for (p = line; *p; p++)
		n += *p == '\t';
	f = malloc((n + 1) * sizeof(char *) + len + 1);
	d = (char *)(f + n + 1);
	f[k++] = d;
	for (p = line; *p; p++) {
		if (*p == '\t') {
			*d++ = 0;
			f[k++] = d;
		} else if (*p == '\\' && p[1]) {
			p++;
			*d++ = *p == 't' ? '\t' : *p == 'n' ? '\n' : *p == 'r' ? '\r' : *p;
		} else
			*d++ = *p;
	}
	*d = 0;
	f[n] = NULL;
	*nf = n;
	return f;
}

/* a Java string as UTF-8 (malloc'd; "" for null) */
static char *jstr(JNIEnv *env, jstring s)
{
	const jchar *c;
	jsize n, i;
	char *out, *p;

	if (!s)
		return strdup("");
	n = (*env)->GetStringLength(env, s);
	c = (*env)->GetStringChars(env, s, NULL);
	p = out = malloc(n * 3 + 1);
	for (i = 0; i < n; i++) {
		unsigned u = c[i];
		if (u >= 0xD800 && u < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
			u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00);
		if (u < 0x80)
			*p++ = u;
		else if (u < 0x800) {
			*p++ = 0xC0 | u >> 6;
			*p++ = 0x80 | (u & 63);
		} else if (u < 0x10000) {
			*p++ = 0xE0 | u >> 12;
			*p++ = 0x80 | (u >> 6 & 63);
			*p++ = 0x80 | (u & 63);
		} else {
			*p++ = 0xF0 | u >> 18;
			*p++ = 0x80 | (u >> 12 & 63);
			*p++ = 0x80 | (u >> 6 & 63);
			*p++ = 0x80 | (u & 63);
		}
	}
	*p = 0;
	(*env)->ReleaseStringChars(env, s, c);
	return out;
}

/* a Java string from UTF-8 (NULL gives "") */
static jstring newstr(JNIEnv *env, const char *s)
{
	const unsigned char *p = (const unsigned char *)(s ? s : "");
	jchar *c = malloc((strlen((const char *)p) + 1) * sizeof(jchar));
	jsize k = 0;
	jstring r;

	while (*p) {
		unsigned u = *p++;
		int more = u >= 0xF0 ? 3 : u >= 0xE0 ? 2 : u >= 0xC0 ? 1 : 0;
		u &= more == 3 ? 7 : more == 2 ? 15 : more == 1 ? 31 : 0xFF;
		while (more-- && (*p & 0xC0) == 0x80)
			u = u << 6 | (*p++ & 63);
		if (u >= 0x10000) {
			u -= 0x10000;
			c[k++] = 0xD800 + (u >> 10);
			c[k++] = 0xDC00 + (u & 0x3FF);
		} else
			c[k++] = u;
	}
	r = (*env)->NewString(env, c, k);
	free(c);
	return r;
}

/* ---------------------------------------------------------------- users (call with mu held) */

static const char *uf(const user_t *u, int i)
{
	return u->f[i] ? u->f[i] : "";
}

static int ui(const user_t *u, int i)
{
	return atoi(uf(u, i));
}

static void set_profile(user_t *u, char **f)
{
	int i;

	for (i = 0; i < NPROF; i++) {
		free(u->f[i]);
		u->f[i] = strdup(f[i]);
	}
}

static user_t *find_user(int id)
{
	int i;

	for (i = 0; i < nusers; i++)
		if (ui(&users[i], P_ID) == id)
			return &users[i];
	return NULL;
}

/* keeps the profile f (NPROF fields); isfriend < 0 leaves that mark as it is */
static void store_user(char **f, int isfriend)
{
	user_t *u = find_user(atoi(f[P_ID]));

	if (!u) {
		users = realloc(users, (nusers + 1) * sizeof(user_t));
		u = &users[nusers++];
		memset(u, 0, sizeof *u);
	}
	set_profile(u, f);
	if (isfriend >= 0)
		u->isfriend = isfriend;
}

static void clear_user(user_t *u)
{
	int i;

	for (i = 0; i < NPROF; i++) {
		free(u->f[i]);
		u->f[i] = NULL;
	}
}

static void clear_users(void)
{
	while (nusers)
		clear_user(&users[--nusers]);
}

/* ---------------------------------------------------------------- matches (call with mu held) */

static match_t *find_match(int id)
{
	int i;

	for (i = 0; i < nmatches; i++)
		if (matches[i].id == id)
			return &matches[i];
	return NULL;
}

static player_t *find_player(match_t *m, int id)
{
	int i;

	for (i = 0; m && i < m->np; i++)
		if (m->p[i].id == id)
			return &m->p[i];
	return NULL;
}

static void read_player(player_t *p, char **f)
{
	p->id = atoi(f[Q_ID]);
	p->team = atoi(f[Q_TEAM]);
	p->role = atoi(f[Q_ROLE]);
	p->score = atoi(f[Q_SCORE]);
	p->state = atoi(f[Q_STATE]);
	p->nick = strdup(f[Q_NICK]);
}

static void free_match(match_t *m)
{
	while (m->np)
		free(m->p[--m->np].nick);
	free(m->p);
	free(m->name);
	free(m->meta);
}

/* keeps the match of the n fields at f (replacing the one of its id); NULL when they are too few */
static match_t *store_match(char **f, int n)
{
	match_t m, *c;
	int i;

	if (n < NMATCH || (m.np = atoi(f[M_COUNT])) < 0 || n < NMATCH + m.np * NPLAYER)
		return NULL;
	m.id = atoi(f[M_ID]);
	m.name = strdup(f[M_NAME]);
	m.game = atoi(f[M_GAME]);
	m.vis = atoi(f[M_VIS]);
	m.mode = atoi(f[M_MODE]);
	m.state = atoi(f[M_STATE]);
	m.meta = strdup(f[M_META]);
	m.p = calloc(m.np + 1, sizeof(player_t));
	for (i = 0; i < m.np; i++)
		read_player(&m.p[i], f + NMATCH + i * NPLAYER);
	if ((c = find_match(m.id)))
		free_match(c);
	else {
		matches = realloc(matches, (nmatches + 1) * sizeof(match_t));
		c = &matches[nmatches++];
	}
	*c = m;
	return c;
}

static void drop_match(int id)
{
	match_t *m = find_match(id);

	if (m) {
		free_match(m);
		*m = matches[--nmatches];
	}
}

/* ---------------------------------------------------------------- Java */

static jclass global_class(JNIEnv *env, const char *name)
{
	jclass c = (*env)->FindClass(env, name);
	jclass g = (*env)->NewGlobalRef(env, c);

	(*env)->DeleteLocalRef(env, c);
	return g;
}

/* caches the classes; called from natives that Java threads call */
static void cache(JNIEnv *env)
{
	pthread_mutex_lock(&cmu);
	if (!cCore) {
		cFriend = global_class(env, "com/synerex/data/Friend");
		mFriend = (*env)->GetMethodID(env, cFriend, "<init>", "(ILjava/lang/String;Ljava/lang/String;"
				"Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIII)V");
		cContext = global_class(env, "com/synerex/data/ClientContext");
		mContext = (*env)->GetMethodID(env, cContext, "<init>", "(ILjava/lang/String;Ljava/lang/String;"
				"Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)V");
		cMatch = global_class(env, "com/synerex/data/MatchInfo");
		mMatch = (*env)->GetMethodID(env, cMatch, "<init>", "()V");
		cPlayer = global_class(env, "com/synerex/data/Player");
		mPlayer = (*env)->GetMethodID(env, cPlayer, "<init>", "()V");
		cTeam = global_class(env, "com/synerex/data/Team");
		mTeam = (*env)->GetMethodID(env, cTeam, "<init>", "(ILjava/lang/String;)V");
		cCore = global_class(env, "com/synerex/core/ChessCore");
	}
	pthread_mutex_unlock(&cmu);
}

/* a new Friend of the profile fields (NULL fields are "") */
static jobject new_friend(JNIEnv *env, char **f)
{
	jstring s[7];
	jobject o;
	int i;

	for (i = 0; i < 7; i++)
		s[i] = newstr(env, f[(int[]){ P_EMAIL, P_FBID, P_FULL, P_NICK, P_GENDER, P_AVATAR, P_STATUS }[i]]);
	o = (*env)->NewObject(env, cFriend, mFriend, atoi(f[P_ID] ? f[P_ID] : "0"), s[0], s[1], s[2], s[3], s[4],
			s[5], s[6], atoi(f[P_SCORE] ? f[P_SCORE] : "0"), atoi(f[P_STATE] ? f[P_STATE] : "0"),
			atoi(f[P_GAME] ? f[P_GAME] : "0"), atoi(f[P_TYPE] ? f[P_TYPE] : "0"));
	for (i = 0; i < 7; i++)
		(*env)->DeleteLocalRef(env, s[i]);
	return o;
}

/* calls a void method of o */
static void vcall(JNIEnv *env, jobject o, jclass c, const char *name, const char *sig, ...)
{
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	va_list ap;

	va_start(ap, sig);
	(*env)->CallVoidMethodV(env, o, m, ap);
	va_end(ap);
}

static void vcall_str(JNIEnv *env, jobject o, jclass c, const char *name, const char *v)
{
	jstring s = newstr(env, v);

	vcall(env, o, c, name, "(Ljava/lang/String;)V", s);
	(*env)->DeleteLocalRef(env, s);
}

/* a new Player, with the Friend of that user when its profile is known (mu held) */
static jobject new_player(JNIEnv *env, const player_t *p)
{
	jobject o = (*env)->NewObject(env, cPlayer, mPlayer), fr;
	user_t *u = p->id == ui(&me, P_ID) ? &me : find_user(p->id);

	vcall(env, o, cPlayer, "setUserId", "(I)V", p->id);
	vcall(env, o, cPlayer, "setTeamId", "(I)V", p->team);
	vcall(env, o, cPlayer, "setMatchRole", "(I)V", p->role);
	vcall(env, o, cPlayer, "setScore", "(I)V", p->score);
	vcall(env, o, cPlayer, "setPlayerState", "(I)V", p->state);
	vcall_str(env, o, cPlayer, "setNickname", p->nick);
	if (u) {
		fr = new_friend(env, u->f);
		vcall(env, o, cPlayer, "setFriend", "(Lcom/synerex/data/Friend;)V", fr);
		(*env)->DeleteLocalRef(env, fr);
	}
	return o;
}

/* the player of that id in m, else one with only the id (mu held) */
static jobject player_of(JNIEnv *env, match_t *m, int id)
{
	player_t none = { id, 2, 1, 0, 1, "" }, *p = find_player(m, id);

	return new_player(env, p ? p : &none);
}

/* fills the MatchInfo o with m (mu held) */
static void fill_match(JNIEnv *env, jobject o, const match_t *m)
{
	const char *teams[] = { "Red", "Black", "Viewer" };
	jobject x;
	jstring s;
	int i;

	vcall(env, o, cMatch, "setMatchId", "(I)V", m->id);
	vcall(env, o, cMatch, "setGameId", "(I)V", m->game);
	vcall_str(env, o, cMatch, "setMatchName", m->name);
	vcall(env, o, cMatch, "setVisibility", "(I)V", m->vis);
	vcall(env, o, cMatch, "setbMode", "(I)V", m->mode);
	vcall(env, o, cMatch, "setMatchState", "(I)V", m->state);
	if (*m->meta) /* MatchInfo tells "no metadata" by its own "" */
		vcall_str(env, o, cMatch, "setMetaData", m->meta);
	for (i = 0; i < m->np; i++) {
		x = new_player(env, &m->p[i]);
		vcall(env, o, cMatch, "AddAPlayerToList", "(Lcom/synerex/data/Player;)V", x);
		(*env)->DeleteLocalRef(env, x);
	}
	for (i = 0; i < 3; i++) {
		s = newstr(env, teams[i]);
		x = (*env)->NewObject(env, cTeam, mTeam, i, s);
		vcall(env, o, cMatch, "AddATeamToList", "(Lcom/synerex/data/Team;)V", x);
		(*env)->DeleteLocalRef(env, x);
		(*env)->DeleteLocalRef(env, s);
	}
}

/* a new MatchInfo of m; an empty one (id 0) for NULL (mu held) */
static jobject new_match(JNIEnv *env, const match_t *m)
{
	jobject o = (*env)->NewObject(env, cMatch, mMatch);

	if (m)
		fill_match(env, o, m);
	return o;
}

/* calls a static void method of ChessCore */
static void call(JNIEnv *env, const char *name, const char *sig, ...)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cCore, name, sig);
	va_list ap;

	if (m) {
		va_start(ap, sig);
		(*env)->CallStaticVoidMethodV(env, cCore, m, ap);
		va_end(ap);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* ---------------------------------------------------------------- connection */

/* wakes every waiting request with no reply (mu held) */
static void wake_all(void)
{
	struct waiter *w;

	for (w = waiters; w; w = w->next)
		w->done = 1;
	pthread_cond_broadcast(&cv);
}

/* ends the connection silently; its reader thread closes the socket */
static void close_conn(void)
{
	pthread_mutex_lock(&mu);
	connected = 0;
	gen++;
	wake_all();
	pthread_mutex_lock(&wmu);
	if (fd >= 0)
		shutdown(fd, SHUT_RDWR);
	fd = -1;
	pthread_mutex_unlock(&wmu);
	pthread_mutex_unlock(&mu);
}

/* a connected socket, or minus the error code (1 refused, 2 unknown host, 7 timeout) */
static int open_socket(const char *h, int p)
{
	struct addrinfo hints, *res, *a;
	char ps[16];
	int s = -1, code = 1;

	memset(&hints, 0, sizeof hints);
	hints.ai_socktype = SOCK_STREAM;
	snprintf(ps, sizeof ps, "%d", p);
	if (getaddrinfo(h, ps, &hints, &res) != 0)
		return -2;
	for (a = res; a && s < 0; a = a->ai_next) {
		int r, err = 0;
		socklen_t len = sizeof err;
		struct pollfd pf;

		s = socket(a->ai_family, a->ai_socktype | SOCK_CLOEXEC | SOCK_NONBLOCK, a->ai_protocol);
		if (s < 0)
			continue;
		r = connect(s, a->ai_addr, a->ai_addrlen);
		if (r < 0 && errno == EINPROGRESS) {
			pf.fd = s;
			pf.events = POLLOUT;
			r = poll(&pf, 1, CONNECT_MS);
			if (r == 0)
				code = 7;
			getsockopt(s, SOL_SOCKET, SO_ERROR, &err, &len);
			r = r > 0 && !err ? 0 : -1;
		}
		if (r == 0)
			fcntl(s, F_SETFL, fcntl(s, F_GETFL) & ~O_NONBLOCK);
		else {
			close(s);
			s = -1;
		}
	}
	freeaddrinfo(res);
	return s >= 0 ? s : -code;
}

/* hands a reply to its waiting request (or drops it) */
static void deliver(char **f, int n)
{
	int s = n > 1 ? atoi(f[1]) : 0;
	struct waiter *w;

	pthread_mutex_lock(&mu);
	for (w = waiters; w && w->seq != s; w = w->next)
		;
	if (w && !w->done) {
		w->f = f;
		w->n = n;
		w->done = 1;
		f = NULL;
		pthread_cond_broadcast(&cv);
	}
	pthread_mutex_unlock(&mu);
	free(f);
}

static int request(char ***rep, int *nrep, const char *word, const char *fmt, ...);

#define SIG_M "Lcom/synerex/data/MatchInfo;"
#define SIG_P "Lcom/synerex/data/Player;"
#define SIG_S "Ljava/lang/String;"

/* a push that carries a match (after the fields before it): keeps the match, then calls Java */
static void on_match_push(JNIEnv *env, char **f, int n, int at)
{
	const char *w = f[0];
	jobject mo, po;
	player_t left;
	match_t *m;

	pthread_mutex_lock(&mu);
	if (!(m = store_match(f + at, n - at))) {
		pthread_mutex_unlock(&mu);
		return;
	}
	mo = new_match(env, m);
	if (!strcmp(w, "LEFT")) {
		read_player(&left, f + 1);
		po = new_player(env, &left);
		free(left.nick);
	} else
		po = player_of(env, m, atoi(f[1]));
	pthread_mutex_unlock(&mu);
	if (!strcmp(w, "STARTED"))
		call(env, "handleStartMatch", "(" SIG_M ")V", mo);
	else if (!strcmp(w, "STOPPED"))
		call(env, "handlerStopMatch", "(" SIG_M ")V", mo);
	else if (!strcmp(w, "JOINING"))
		call(env, "handlerJoiningMatch", "(I" SIG_M SIG_S SIG_S "S)V", atoi(f[1]), mo, newstr(env, f[2]),
				newstr(env, f[3]), atoi(f[4]));
	else if (!strcmp(w, "JOINED"))
		call(env, "handleJoinedMatch", "(" SIG_M SIG_P ")V", mo, po);
	else if (!strcmp(w, "INVITE"))
		call(env, "handlerInviteMatch", "(I" SIG_S SIG_S SIG_M "S)V", atoi(f[1]), newstr(env, f[2]),
				newstr(env, f[3]), mo, atoi(f[4]));
	else if (!strcmp(w, "ACCEPTED"))
		call(env, "handleAcceptedMatch", "(" SIG_M SIG_P ")V", mo, po);
	else if (!strcmp(w, "REJECTED"))
		call(env, "handlerRejectedMatch", "(" SIG_M SIG_S SIG_S ")V", mo, newstr(env, f[1]), newstr(env, f[2]));
	else if (!strcmp(w, "LEFT"))
		call(env, "handleLeaveMatch", "(" SIG_M SIG_P SIG_S ")V", mo, po, newstr(env, f[1 + NPLAYER]));
	else if (!strcmp(w, "DATA"))
		call(env, "handleMatchData", "(" SIG_M SIG_P SIG_S "I)V", mo, po, newstr(env, f[2]), (int)strlen(f[2]));
	else if (!strcmp(w, "AUTOMATCH"))
		call(env, "handleAutoMatch", "(" SIG_M "I)V", mo, atoi(f[1]));
	else if (!strcmp(w, "STATE"))
		call(env, "handlePlayerState", "(" SIG_M SIG_P ")V", mo, po);
}

/* a push from the server, on the reader thread */
static void on_push(JNIEnv *env, char **f, int n)
{
	static const char *words[] = { "STARTED", "STOPPED", "MATCH", "JOINED", "ACCEPTED", "STATE", "AUTOMATCH",
			"DATA", "REJECTED", "JOINING", "INVITE", "LEFT" };
	static const int at[] = { 1, 1, 1, 2, 2, 2, 2, 3, 3, 5, 5, 2 + NPLAYER };
	const char *w = f[0];
	const char *name;
	int i;

	for (i = 0; i < (int)(sizeof at / sizeof *at); i++)
		if (!strcmp(w, words[i])) {
			if (n > at[i])
				on_match_push(env, f, n, at[i]);
			return;
		}
	if (!strcmp(w, "PING") && n > 2)
		request(NULL, NULL, "PONG", "ii", atoi(f[1]), atoi(f[2]));
	else if (!strcmp(w, "PINGBACK") && n > 2)
		call(env, "handlerPingBack", "(II)V", atoi(f[1]), atoi(f[2]));
	else if (!strcmp(w, "NOTJOINED") && n > 2)
		call(env, "handleNotJoinedMatch", "(I" SIG_S SIG_S ")V", atoi(f[1]), newstr(env, ""), newstr(env, f[2]));
	else if (!strcmp(w, "FRIEND") && n > NPROF) {
		pthread_mutex_lock(&mu);
		if (find_user(atoi(f[1 + P_ID])))
			store_user(f + 1, -1);
		pthread_mutex_unlock(&mu);
		call(env, "handleFriendStatusChanged", "(Lcom/synerex/data/Friend;)V", new_friend(env, f + 1));
	} else if (!strcmp(w, "FRIENDREQ") && n > 4) {
		call(env, "handleFriendRequest", "(ILjava/lang/String;Ljava/lang/String;I)V", atoi(f[1]),
				newstr(env, f[2]), newstr(env, f[3]), atoi(f[4]));
	} else if (!strcmp(w, "FRIENDACCEPT") && n > NPROF) {
		pthread_mutex_lock(&mu);
		store_user(f + 1, 1);
		pthread_mutex_unlock(&mu);
		call(env, "handleFriendAccept", "(Lcom/synerex/data/Friend;)V", new_friend(env, f + 1));
	} else if (!strcmp(w, "FRIENDREJECT") && n > 2) {
		call(env, "handleFriendReject", "(Ljava/lang/String;I)V", newstr(env, f[1]), atoi(f[2]));
	} else if (!strcmp(w, "UNFRIEND") && n > 1) {
		user_t *u;
		pthread_mutex_lock(&mu);
		if ((u = find_user(atoi(f[1]))))
			u->isfriend = 0;
		pthread_mutex_unlock(&mu);
	} else if (!strcmp(w, "MSG") && n > NPROF + 2) {
		pthread_mutex_lock(&mu);
		store_user(f + 1, -1);
		pthread_mutex_unlock(&mu);
		name = *f[1 + P_NICK] ? f[1 + P_NICK] : *f[1 + P_FULL] ? f[1 + P_FULL] : f[1 + P_EMAIL];
		call(env, "handleFriendMessage", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)V",
				newstr(env, name), newstr(env, f[NPROF + 1]), newstr(env, f[NPROF + 2]), 0, atoi(f[1 + P_ID]));
	} else if (!strcmp(w, "ERROR") && n > 1) {
		pthread_mutex_lock(&mu);
		server_closed = atoi(f[1]) == 5;
		pthread_mutex_unlock(&mu);
		call(env, "handleError", "(I)V", atoi(f[1]));
	}
}

struct conn {
	int fd, gen;
};

/* reads the lines of one connection; a connection lost (not closed by this side) calls handleError(1) */
static void *reader(void *arg)
{
	struct conn cn = *(struct conn *)arg;
	JNIEnv *env = NULL;
	buf_t in = { NULL, 0, 0 };
	char chunk[4096], *nl;
	ssize_t r;
	int lost;

	free(arg);
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL);
	while ((r = recv(cn.fd, chunk, sizeof chunk, 0)) > 0) {
		size_t start = 0;
		put(&in, chunk, r);
		while ((nl = memchr(in.s + start, '\n', in.n - start))) {
			int n, current;
			char **f;

			*nl = 0;
			f = split(in.s + start, &n);
			start = nl - in.s + 1;
			if (!strcmp(f[0], "OK") || !strcmp(f[0], "ERR")) {
				deliver(f, n);
				continue;
			}
			pthread_mutex_lock(&mu);
			current = gen == cn.gen;
			pthread_mutex_unlock(&mu);
			if (current && (*env)->PushLocalFrame(env, 32) == 0) {
				on_push(env, f, n);
				(*env)->PopLocalFrame(env, NULL);
			}
			free(f);
		}
		memmove(in.s, in.s + start, in.n - start);
		in.n -= start;
	}
	free(in.s);
	pthread_mutex_lock(&mu);
	lost = gen == cn.gen && !server_closed;
	if (gen == cn.gen) {
		connected = 0;
		gen++;
		wake_all();
	}
	pthread_mutex_unlock(&mu);
	pthread_mutex_lock(&wmu);
	if (fd == cn.fd)
		fd = -1;
	close(cn.fd);
	pthread_mutex_unlock(&wmu);
	if (lost)
		call(env, "handleError", "(I)V", 1);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

/*
 * Sends WORD seq fields; fmt gives the fields: i an int, s a string, v an int count and that many
 * strings (const char **). With rep NULL it returns once the line is written (0, or 1 with no
 * connection); else it waits for the reply: 0 with the reply's fields in *rep (free them), the ERR
 * code, 1 when the connection is gone, 7 when no reply comes in time.
 */
static int vrequest(char ***rep, int *nrep, const char *word, const char *fmt, va_list ap)
{
	struct waiter w = { 0, 0, 0, NULL, NULL }, **pw;
	buf_t b = { NULL, 0, 0 };
	struct timespec t;
	char num[16];
	const char *p;
	size_t off = 0;
	int code;

	pthread_mutex_lock(&mu);
	if (!connected) {
		pthread_mutex_unlock(&mu);
		return 1;
	}
	w.seq = ++seq;
	if (rep) {
		w.next = waiters;
		waiters = &w;
	}
	pthread_mutex_unlock(&mu);
	put(&b, word, strlen(word));
	snprintf(num, sizeof num, "%d", w.seq);
	field(&b, num);
	for (p = fmt; *p; p++) {
		if (*p == 'i') {
			snprintf(num, sizeof num, "%d", va_arg(ap, int));
			field(&b, num);
		} else if (*p == 's')
			field(&b, va_arg(ap, const char *));
		else {
			int k = va_arg(ap, int);
			const char **a = va_arg(ap, const char **);
			while (k-- > 0)
				field(&b, *a++);
		}
	}
	put(&b, "\n", 1);
	pthread_mutex_lock(&wmu);
	while (fd >= 0 && off < b.n) {
		ssize_t r = send(fd, b.s + off, b.n - off, MSG_NOSIGNAL);
		if (r > 0)
			off += r;
		else if (r == 0 || errno != EINTR)
			break;
	}
	code = off < b.n;
	pthread_mutex_unlock(&wmu);
	free(b.s);
	if (!rep)
		return code;
	pthread_mutex_lock(&mu);
	clock_gettime(CLOCK_REALTIME, &t);
	t.tv_sec += REPLY_SECONDS;
	while (!code && !w.done && pthread_cond_timedwait(&cv, &mu, &t) != ETIMEDOUT)
		;
	for (pw = &waiters; *pw != &w; pw = &(*pw)->next)
		;
	*pw = w.next;
	pthread_mutex_unlock(&mu);
	if (code)
		return code;
	if (!w.done)
		return 7;
	if (!w.f)
		return 1;
	if (!strcmp(w.f[0], "ERR")) {
		code = w.n > 2 && atoi(w.f[2]) ? atoi(w.f[2]) : 3;
		free(w.f);
		return code;
	}
	*rep = w.f;
	*nrep = w.n;
	return 0;
}

static int request(char ***rep, int *nrep, const char *word, const char *fmt, ...)
{
	va_list ap;
	int r;

	va_start(ap, fmt);
	r = vrequest(rep, nrep, word, fmt, ap);
	va_end(ap);
	return r;
}

/* a request whose reply is a profile: keeps it (and sets the friend mark unless isfriend < 0) */
static int request_user(JNIEnv *env, jobject *out, int isfriend, const char *word, const char *fmt, int a, const char *s)
{
	char **f;
	int n, r = request(&f, &n, word, fmt, a, s);

	if (r)
		return r;
	if (n < 2 + NPROF)
		r = 3;
	else {
		pthread_mutex_lock(&mu);
		store_user(f + 2, isfriend);
		pthread_mutex_unlock(&mu);
		if (out)
			*out = new_friend(env, f + 2);
	}
	free(f);
	return r;
}

/* the reply of a login: the own profile, then the friends' */
static int login(char **f, int n)
{
	int i;

	if (n < 2 + NPROF) {
		free(f);
		return 3;
	}
	pthread_mutex_lock(&mu);
	clear_users();
	set_profile(&me, f + 2);
	for (i = 2 + NPROF; i + NPROF <= n; i += NPROF)
		store_user(f + i, 1);
	pthread_mutex_unlock(&mu);
	free(f);
	return 0;
}

/* ---------------------------------------------------------------- natives: connection and login */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	jvm = vm;
	return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_ConfigServer(JNIEnv *env, jclass cls, jstring h, jint p)
{
	char *s = jstr(env, h);

	cache(env);
	pthread_mutex_lock(&mu);
	snprintf(host, sizeof host, "%s", s);
	port = p;
	pthread_mutex_unlock(&mu);
	free(s);
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_ConnectServer(JNIEnv *env, jclass cls)
{
	char h[sizeof host];
	struct conn *cn;
	pthread_t t;
	int p, s;

	cache(env);
	close_conn();
	pthread_mutex_lock(&mu);
	memcpy(h, host, sizeof h);
	p = port;
	pthread_mutex_unlock(&mu);
	s = open_socket(h, p);
	if (s < 0)
		return -s;
	cn = malloc(sizeof *cn);
	cn->fd = s;
	pthread_mutex_lock(&mu);
	pthread_mutex_lock(&wmu);
	fd = s;
	pthread_mutex_unlock(&wmu);
	connected = 1;
	server_closed = 0;
	cn->gen = ++gen;
	pthread_mutex_unlock(&mu);
	if (pthread_create(&t, NULL, reader, cn) != 0) {
		free(cn);
		close_conn();
		close(s);
		return 1;
	}
	pthread_detach(t);
	return 0;
}

JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_Disconnect(JNIEnv *env, jclass cls)
{
	close_conn();
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_LoginMDC(JNIEnv *env, jclass cls, jstring id, jstring pass)
{
	char *a = jstr(env, id), *b = jstr(env, pass), **f;
	int n, r = request(&f, &n, "LOGIN", "ss", a, b);

	free(a);
	free(b);
	return r ? r : login(f, n);
}

/* (facebookId, facebookName), whatever the declared names say */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_LoginFacebook(JNIEnv *env, jclass cls, jstring id, jstring name)
{
	char *a = jstr(env, id), *b = jstr(env, name), **f, **fb;
	int n, r, k, i;

	pthread_mutex_lock(&mu);
	fb = fbpend;
	k = nfbpend;
	fbpend = NULL;
	nfbpend = 0;
	pthread_mutex_unlock(&mu);
	r = request(&f, &n, "LOGINFB", "ssv", a, b, k, (const char **)fb);
	for (i = 0; i < k; i++)
		free(fb[i]);
	free(fb);
	free(a);
	free(b);
	return r ? r : login(f, n);
}

/* one Facebook friend for the next LoginFacebook; by position the app passes its id as "phone" and its
 * name as "avatar" (and again as "name") */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_AddFacebookFriend(JNIEnv *env, jclass cls, jint userId,
		jstring facebookId, jstring email, jstring nickName, jstring phone, jstring avatar, jstring name,
		jstring contactNumber, jint state, jfloat score, jstring message, jint command, jint type)
{
	pthread_mutex_lock(&mu);
	fbpend = realloc(fbpend, (nfbpend + 2) * sizeof(char *));
	fbpend[nfbpend++] = jstr(env, phone);
	fbpend[nfbpend++] = jstr(env, avatar);
	pthread_mutex_unlock(&mu);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_Logout(JNIEnv *env, jclass cls)
{
	char **f;
	int n;

	if (request(&f, &n, "LOGOUT", "") == 0)
		free(f);
	close_conn();
	pthread_mutex_lock(&mu);
	clear_users();
	clear_user(&me);
	pthread_mutex_unlock(&mu);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_GetProtocolVersion(JNIEnv *env, jclass cls)
{
	return 1;
}

/* ---------------------------------------------------------------- natives: client context */

JNIEXPORT jobject JNICALL Java_com_synerex_core_ChessCore_getClientContext(JNIEnv *env, jclass cls)
{
	jstring s[6];
	jobject o;
	int i;

	cache(env);
	pthread_mutex_lock(&mu);
	s[0] = newstr(env, uf(&me, ui(&me, P_TYPE) == 1 ? P_FBID : P_EMAIL));
	for (i = 1; i < 6; i++)
		s[i] = newstr(env, uf(&me, (int[]){ 0, P_FULL, P_NICK, P_GENDER, P_STATUS, P_AVATAR }[i]));
	o = (*env)->NewObject(env, cContext, mContext, ui(&me, P_TYPE), s[0], s[1], s[2], s[3], s[4], s[5],
			ui(&me, P_STATE), ui(&me, P_SCORE));
	pthread_mutex_unlock(&mu);
	return o;
}

/* rereads the own profile from the server */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_UpdateClientContext(JNIEnv *env, jclass cls)
{
	char **f;
	int n, r = request(&f, &n, "PROFILE", "");

	if (r)
		return r;
	if (n >= 2 + NPROF) {
		pthread_mutex_lock(&mu);
		set_profile(&me, f + 2);
		pthread_mutex_unlock(&mu);
	}
	free(f);
	return n >= 2 + NPROF ? 0 : 3;
}

static int me_int(int i)
{
	int v;

	pthread_mutex_lock(&mu);
	v = ui(&me, i);
	pthread_mutex_unlock(&mu);
	return v;
}

static jstring me_str(JNIEnv *env, int i)
{
	jstring s;

	pthread_mutex_lock(&mu);
	if (i == P_ID) /* the login id */
		i = ui(&me, P_TYPE) == 1 ? P_FBID : P_EMAIL;
	s = newstr(env, uf(&me, i));
	pthread_mutex_unlock(&mu);
	return s;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_GetClientContextAccountType(JNIEnv *env, jclass cls)
{
	return me_int(P_TYPE);
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_GetClientContextGameID(JNIEnv *env, jclass cls)
{
	return me_int(P_GAME);
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_GetClientContextScore(JNIEnv *env, jclass cls)
{
	return me_int(P_SCORE);
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_GetClientContextIUserID(JNIEnv *env, jclass cls)
{
	return me_int(P_ID);
}

JNIEXPORT jstring JNICALL Java_com_synerex_core_ChessCore_GetClientContextNickName(JNIEnv *env, jclass cls)
{
	return me_str(env, P_NICK);
}

JNIEXPORT jstring JNICALL Java_com_synerex_core_ChessCore_GetClientContextSzId(JNIEnv *env, jclass cls)
{
	return me_str(env, P_ID);
}

JNIEXPORT jstring JNICALL Java_com_synerex_core_ChessCore_GetClientContextSzAvatar(JNIEnv *env, jclass cls)
{
	return me_str(env, P_AVATAR);
}

/* (state 0..3, status text, nickname), whatever the declared names say */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_SetStatus(JNIEnv *env, jclass cls, jint state,
		jstring message, jstring nickname)
{
	char *a = jstr(env, message), *b = jstr(env, nickname), **f;
	int n, r = request(&f, &n, "STATUS", "iss", state, a, b);

	free(a);
	free(b);
	if (r)
		return r;
	if (n >= 2 + NPROF) {
		pthread_mutex_lock(&mu);
		set_profile(&me, f + 2);
		pthread_mutex_unlock(&mu);
	}
	free(f);
	return 0;
}

/* ---------------------------------------------------------------- natives: friends */

/* hands each friend to ChessCore.InsertAFriendIntoArrayList before it returns */
JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_getFriendInfoArray(JNIEnv *env, jclass cls)
{
	jmethodID m;
	jobjectArray a;
	jobject o;
	int i, k = 0;

	cache(env);
	m = (*env)->GetStaticMethodID(env, cCore, "InsertAFriendIntoArrayList", "(Lcom/synerex/data/Friend;)V");
	pthread_mutex_lock(&mu);
	a = (*env)->NewObjectArray(env, nusers, cFriend, NULL); /* one local ref however many friends */
	for (i = 0; a && i < nusers; i++)
		if (users[i].isfriend) {
			o = new_friend(env, users[i].f);
			(*env)->SetObjectArrayElement(env, a, k++, o);
			(*env)->DeleteLocalRef(env, o);
		}
	pthread_mutex_unlock(&mu);
	for (i = 0; i < k && !(*env)->ExceptionCheck(env); i++) {
		o = (*env)->GetObjectArrayElement(env, a, i);
		(*env)->CallStaticVoidMethod(env, cCore, m, o);
		(*env)->DeleteLocalRef(env, o);
	}
	(*env)->DeleteLocalRef(env, a);
}

/* a known user, else the server's answer, else a Friend with only the id: never null */
JNIEXPORT jobject JNICALL Java_com_synerex_core_ChessCore_getFriendInfo(JNIEnv *env, jclass cls, jint id)
{
	char num[16], *blank[NPROF] = { num };
	jobject o = NULL;
	user_t *u;

	cache(env);
	pthread_mutex_lock(&mu);
	if ((u = find_user(id)))
		o = new_friend(env, u->f);
	pthread_mutex_unlock(&mu);
	if (!o && request_user(env, &o, -1, "USER", "i", id, NULL) != 0) {
		snprintf(num, sizeof num, "%d", id);
		o = new_friend(env, blank);
	}
	return o;
}

/* asks the server for any user's profile; null when it has none */
JNIEXPORT jobject JNICALL Java_com_synerex_core_ChessCore_QueryFriendInfo(JNIEnv *env, jclass cls, jint id)
{
	jobject o = NULL;

	cache(env);
	request_user(env, &o, -1, "USER", "i", id, NULL);
	return o;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_AddNewFriendToList(JNIEnv *env, jclass cls, jint id)
{
	return request_user(env, NULL, 1, "USER", "i", id, NULL);
}

/* (login id of the user, its account type, request text) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestAddFriend__Ljava_lang_String_2ILjava_lang_String_2(
		JNIEnv *env, jclass cls, jstring id, jint type, jstring message)
{
	char *a = jstr(env, id), *b = jstr(env, message), **f;
	int n, r = request(&f, &n, "ADDFRIEND", "iss", type, a, b);

	if (!r)
		free(f);
	free(a);
	free(b);
	return r;
}

/* (login id, account type) of the requester, as handleFriendRequest gave them */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestAcceptFriend(JNIEnv *env, jclass cls, jstring id, jint type)
{
	char *a = jstr(env, id);
	int r = request_user(env, NULL, 1, "ACCEPTFRIEND", "is", type, a);

	free(a);
	return r;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestRejectFriend(JNIEnv *env, jclass cls, jstring id, jint type)
{
	char *a = jstr(env, id);
	int r = request(NULL, NULL, "REJECTFRIEND", "is", type, a);

	free(a);
	return r;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestDeleteFriend(JNIEnv *env, jclass cls, jint id)
{
	int r = request(NULL, NULL, "DELFRIEND", "i", id);
	user_t *u;

	pthread_mutex_lock(&mu);
	if (!r && (u = find_user(id)))
		u->isfriend = 0;
	pthread_mutex_unlock(&mu);
	return r;
}

/* ---------------------------------------------------------------- natives: messages */

/* (e-mail of the user, 0, text) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_SendMessage(JNIEnv *env, jclass cls, jstring id, jint type,
		jstring message)
{
	char *a = jstr(env, id), *b = jstr(env, message), **f;
	int n, r = request(&f, &n, "MSGTO", "iss", type, a, b);

	if (!r)
		free(f);
	free(a);
	free(b);
	return r;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_SendMessageByID(JNIEnv *env, jclass cls, jint id, jstring message)
{
	char *a = jstr(env, message);
	int r = request(NULL, NULL, "MSG", "is", id, a);

	free(a);
	return r;
}

/* ---------------------------------------------------------------- natives: matches */

/* a request whose reply is a match: keeps it, and fills out (when not NULL) */
static int request_match(JNIEnv *env, jobject out, const char *word, const char *fmt, ...)
{
	match_t *m;
	va_list ap;
	char **f;
	int n, r;

	va_start(ap, fmt);
	r = vrequest(&f, &n, word, fmt, ap);
	va_end(ap);
	if (r)
		return r;
	pthread_mutex_lock(&mu);
	if ((m = store_match(f + 2, n - 2)) && out)
		fill_match(env, out, m);
	pthread_mutex_unlock(&mu);
	free(f);
	return m ? 0 : 3;
}

/* s as a JSON string */
static void json_str(buf_t *b, const char *s)
{
	char u[8];

	put(b, "\"", 1);
	for (; *s; s++) {
		if (*s == '"' || *s == '\\') {
			put(b, "\\", 1);
			put(b, s, 1);
		} else if ((unsigned char)*s < 0x20) {
			snprintf(u, sizeof u, "\\u%04x", *s);
			put(b, u, 6);
		} else
			put(b, s, 1);
	}
	put(b, "\"", 1);
}

/* the server's list of matches, as the JSON text that AfterLoginLayout parses; null on error */
JNIEXPORT jstring JNICALL Java_com_synerex_core_ChessCore_GetMatchListEx(JNIEnv *env, jclass cls)
{
	buf_t b = { NULL, 0, 0 };
	char **f, num[160];
	int n, i, k, np;
	jstring r;

	if (request(&f, &n, "MATCHES", ""))
		return NULL;
	put(&b, "{\"Matches\":[", 12);
	for (i = 2; i + NMATCH <= n; i += NMATCH + np * NPLAYER) {
		np = atoi(f[i + M_COUNT]);
		snprintf(num, sizeof num, "%s{\"MatchId\":%d,\"MatchName\":", i > 2 ? "," : "", atoi(f[i + M_ID]));
		put(&b, num, strlen(num));
		json_str(&b, f[i + M_NAME]);
		snprintf(num, sizeof num, ",\"GameId\":%d,\"Visibility\":%d,\"State\":%d,\"MatchMode\":%d,\"Metadata\":",
				atoi(f[i + M_GAME]), atoi(f[i + M_VIS]), atoi(f[i + M_STATE]), atoi(f[i + M_MODE]));
		put(&b, num, strlen(num));
		json_str(&b, f[i + M_META]);
		put(&b, ",\"Players\":[", 12);
		for (k = 0; k < np && i + NMATCH + (k + 1) * NPLAYER <= n; k++) {
			char **p = f + i + NMATCH + k * NPLAYER;
			snprintf(num, sizeof num, "%s{\"UserId\":%d,\"TeamId\":%d,\"Role\":%d,\"Score\":%d,\"State\":%d,\"Nickname\":",
					k ? "," : "", atoi(p[Q_ID]), atoi(p[Q_TEAM]), atoi(p[Q_ROLE]), atoi(p[Q_SCORE]), atoi(p[Q_STATE]));
			put(&b, num, strlen(num));
			json_str(&b, p[Q_NICK]);
			put(&b, "}", 1);
		}
		put(&b, "]}", 2);
	}
	put(&b, "]}", 2);
	free(f);
	r = newstr(env, b.s);
	free(b.s);
	return r;
}

/* the cached match, asked of the server (and kept) when it is not cached; an empty MatchInfo (id 0) when
 * it is not known */
JNIEXPORT jobject JNICALL Java_com_synerex_core_ChessCore_GetMatchInfo(JNIEnv *env, jclass cls, jint id)
{
	jobject o;
	int cached;

	cache(env);
	pthread_mutex_lock(&mu);
	cached = find_match(id) != NULL;
	pthread_mutex_unlock(&mu);
	if (!cached && id > 0)
		request_match(env, NULL, "GETMATCH", "i", id);
	pthread_mutex_lock(&mu);
	o = new_match(env, find_match(id));
	pthread_mutex_unlock(&mu);
	return o;
}

JNIEXPORT jobject JNICALL Java_com_synerex_core_ChessCore_FindMatchById(JNIEnv *env, jclass cls, jint id)
{
	return Java_com_synerex_core_ChessCore_GetMatchInfo(env, cls, id);
}

/* (name, bMode, "Team A", visibility, the MatchInfo to fill) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestCreateMatch(JNIEnv *env, jclass cls, jstring name,
		jint mode, jstring password, jint vis, jobject out)
{
	char *a = jstr(env, name);
	int r;

	cache(env);
	r = request_match(env, out, "CREATE", "sii", a, mode, vis);
	free(a);
	return r;
}

/* keeps the metadata in the cache (and with the server when ask is a word) */
static int set_meta(JNIEnv *env, int id, jstring data, const char *ask)
{
	char *a = jstr(env, data), **f;
	int n, r = ask ? request(&f, &n, ask, "is", id, a) : 0;
	match_t *m;

	if (ask && !r)
		free(f);
	pthread_mutex_lock(&mu);
	if (!r && (m = find_match(id))) {
		free(m->meta);
		m->meta = a;
		a = NULL;
	}
	pthread_mutex_unlock(&mu);
	free(a);
	return r;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_setMatchMetaData(JNIEnv *env, jclass cls, jint id, jstring data)
{
	return set_meta(env, id, data, "META");
}

JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_setMatchMetaDataOffline(JNIEnv *env, jclass cls, jint id,
		jstring data)
{
	set_meta(env, id, data, NULL);
}

/* (the MatchInfo to fill, the match id): its metadata from the server */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_getMatchMetaData(JNIEnv *env, jclass cls, jobject out, jint id)
{
	char **f;
	int n, r = request(&f, &n, "GETMETA", "i", id);
	jstring s;

	if (r)
		return r;
	if (n > 2) {
		s = newstr(env, f[2]);
		(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "setMetaData",
				"(Ljava/lang/String;)V"), s);
		set_meta(env, id, s, NULL);
	}
	free(f);
	return n > 2 ? 0 : 3;
}

/* the cached match has a player on team 0 and one on team 1 */
JNIEXPORT jboolean JNICALL Java_com_synerex_core_ChessCore_CheckMatchLegal(JNIEnv *env, jclass cls, jint id)
{
	match_t *m;
	int i, red = 0, black = 0;

	pthread_mutex_lock(&mu);
	for (m = find_match(id), i = 0; m && i < m->np; i++) {
		red |= m->p[i].team == 0;
		black |= m->p[i].team == 1;
	}
	pthread_mutex_unlock(&mu);
	return red && black;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_StartMatch(JNIEnv *env, jclass cls, jint id)
{
	return request_match(env, NULL, "START", "i", id);
}

JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_StopMatch(JNIEnv *env, jclass cls, jint id)
{
	request(NULL, NULL, "STOP", "i", id);
}

/* (host's user id, match id, team asked for, message) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestJoiningMatch(JNIEnv *env, jclass cls, jint host, jint id,
		jshort team, jstring message)
{
	char *a = jstr(env, message);
	int r = request(NULL, NULL, "JOINING", "iiis", host, id, team, a);

	free(a);
	return r;
}

/* the host admits (joiner's user id, match id, team, joiner's nickname) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestJoinedMatch(JNIEnv *env, jclass cls, jint user, jint id,
		jshort team, jstring nickname)
{
	return request_match(env, NULL, "JOINED", "iii", user, id, team);
}

/* the host refuses (joiner's user id, match id, team) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestNotJoinedMatch(JNIEnv *env, jclass cls, jint user, jint id,
		jshort team)
{
	return request(NULL, NULL, "NOTJOINED", "ii", user, id);
}

/* (friend's user id, invitation text, match id, team) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestInviteFriend(JNIEnv *env, jclass cls, jint user,
		jstring text, jint id, jshort team)
{
	char *a = jstr(env, text), **f;
	int n, r = request(&f, &n, "INVITE", "iiis", user, id, team, a);

	if (!r)
		free(f);
	free(a);
	return r;
}

/* (inviter's user id, match id, team) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestAcceptMatch(JNIEnv *env, jclass cls, jint user, jint id,
		jshort team)
{
	return request_match(env, NULL, "ACCEPT", "iii", user, id, team);
}

/* (inviter's user id, reason, match id, team) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestRejectMatch(JNIEnv *env, jclass cls, jint user,
		jstring reason, jint id, jshort team)
{
	char *a = jstr(env, reason);
	int r = request(NULL, NULL, "REJECT", "iis", user, id, a);

	free(a);
	return r;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RequestLeaveMatch(JNIEnv *env, jclass cls, jint id, jstring reason)
{
	char *a = jstr(env, reason), **f;
	int n, r = request(&f, &n, "LEAVE", "is", id, a);

	free(a);
	if (r)
		return r;
	free(f);
	pthread_mutex_lock(&mu);
	drop_match(id);
	pthread_mutex_unlock(&mu);
	return 0;
}

/* (the member's user id, or 0 for every other member; match id; the data) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_SendMatchData(JNIEnv *env, jclass cls, jint user, jint id,
		jstring data)
{
	char *a = jstr(env, data);
	int r = request(NULL, NULL, "DATA", "iis", user, id, a);

	free(a);
	return r;
}

/* (2, bMode) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_AutoMatch(JNIEnv *env, jclass cls, jint team, jint mode)
{
	cache(env);
	return request(NULL, NULL, "AUTO", "i", mode);
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_AcceptAutoMatch(JNIEnv *env, jclass cls)
{
	return request(NULL, NULL, "AUTOACCEPT", "");
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_RejectAutoMatch(JNIEnv *env, jclass cls)
{
	return request(NULL, NULL, "AUTOREJECT", "");
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_CancelAutomatch(JNIEnv *env, jclass cls)
{
	return request(NULL, NULL, "AUTOCANCEL", "");
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_findUserIdByTeam(JNIEnv *env, jclass cls, jint id, jint team)
{
	match_t *m;
	int i, user = 0;

	pthread_mutex_lock(&mu);
	for (m = find_match(id), i = 0; m && i < m->np && !user; i++)
		if (m->p[i].team == team)
			user = m->p[i].id;
	pthread_mutex_unlock(&mu);
	return user;
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_findTeamOfUserId(JNIEnv *env, jclass cls, jint id, jint user)
{
	player_t *p;
	int team;

	pthread_mutex_lock(&mu);
	p = find_player(find_match(id), user);
	team = p ? p->team : -1;
	pthread_mutex_unlock(&mu);
	return team;
}

JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_setTeamForUser(JNIEnv *env, jclass cls, jint id, jint user,
		jint team)
{
	player_t *p;

	pthread_mutex_lock(&mu);
	if ((p = find_player(find_match(id), user)))
		p->team = team;
	pthread_mutex_unlock(&mu);
}

/* (match id, red player's user id, black player's user id) */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_setPostureMatchTeam(JNIEnv *env, jclass cls, jint id, jint red,
		jint black)
{
	return request_match(env, NULL, "TEAM", "iii", id, red, black);
}

/* fetches the profile of each player of the match not yet known, then has the screens redrawn */
JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_UpdateFriendInfoForMatch(JNIEnv *env, jclass cls, jint id)
{
	char num[16], *blank[NPROF];
	int *ids, k = 0, i, n;
	match_t *m;
	jobject o;

	cache(env);
	pthread_mutex_lock(&mu);
	m = find_match(id);
	ids = malloc(((m ? m->np : 0) + 1) * sizeof(int));
	for (i = 0; m && i < m->np; i++)
		if (m->p[i].id != ui(&me, P_ID) && !find_user(m->p[i].id))
			ids[k++] = m->p[i].id;
	pthread_mutex_unlock(&mu);
	for (i = 0; i < k; i++)
		if (request_user(env, NULL, -1, "USER", "i", ids[i], NULL) != 0) {
			/* no profile: keep the id and the match's nickname, so that the user counts as known */
			memset(blank, 0, sizeof blank);
			snprintf(num, sizeof num, "%d", ids[i]);
			blank[P_ID] = num;
			pthread_mutex_lock(&mu);
			blank[P_NICK] = find_player(find_match(id), ids[i]) ? find_player(find_match(id), ids[i])->nick : "";
			for (n = 0; n < NPROF; n++)
				blank[n] = blank[n] ? blank[n] : "";
			store_user(blank, -1);
			pthread_mutex_unlock(&mu);
		}
	free(ids);
	if (!k)
		return;
	pthread_mutex_lock(&mu);
	o = new_match(env, find_match(id));
	pthread_mutex_unlock(&mu);
	call(env, "updateFriendInfoForMatch", "(" SIG_M ")V", o);
}

static void set_score(user_t *u, int delta)
{
	char num[16];

	snprintf(num, sizeof num, "%d", ui(u, P_SCORE) + delta > 0 ? ui(u, P_SCORE) + delta : 0);
	free(u->f[P_SCORE]);
	u->f[P_SCORE] = strdup(num);
}

/* (match id, user id, signed delta, whether to tell the server): the caches always take the delta */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_SetScore(JNIEnv *env, jclass cls, jint id, jint user, jint delta,
		jboolean server)
{
	user_t *u;
	player_t *p;

	pthread_mutex_lock(&mu);
	if ((u = user == ui(&me, P_ID) ? &me : find_user(user)))
		set_score(u, delta);
	if ((p = find_player(find_match(id), user)))
		p->score = p->score + delta > 0 ? p->score + delta : 0;
	pthread_mutex_unlock(&mu);
	return server ? request(NULL, NULL, "SCORE", "iii", id, user, delta) : 0;
}

/* asks the server to ping the user; 0 once asked */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_pingUser(JNIEnv *env, jclass cls, jint user, jint id)
{
	return request(NULL, NULL, "PING", "ii", user, id);
}

JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_resumeMatch(JNIEnv *env, jclass cls, jint id)
{
	return request_match(env, NULL, "RESUME", "i", id);
}
