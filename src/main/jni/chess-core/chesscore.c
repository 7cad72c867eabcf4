/*
 * chess-core: the board natives of com.synerex.core.ChessCore. Rules are in rules.c; here are the
 * computer (iterative deepening alpha-beta on material and piece-square values, with a
 * quiescence search on captures), the opening book and the JNI entry points.
 *
 * Opening book (BOOK.DAT): a text file, one opening line per line, moves separated by blanks,
 * each move four characters: from-column letter a..i (column 0..8 of the Java array), from-row
 * digit 0..9 (row of the array, red at row 0), then to-column and to-row, e.g. "b2e2" moves the
 * red cannon on row 2 from column 1 to column 4. Lines start from the opening position with red
 * to move; '#' starts a comment.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "rules.h"

#define MATE 30000
#define MAXPLY 64
#define BOOK_MAX 4096
#define BOOK_END 255

static const int VALUE[8] = { 0, 0, 120, 120, 600, 300, 270, 30 };
static int pst[8][90];
static pthread_once_t pstOnce = PTHREAD_ONCE_INIT;

typedef struct {
	XqBoard b;
	long long deadline;
	long nodes;
	int abortGen, stop, rootDepth;
	XqMove killer[MAXPLY][2];
	int hist[90][90];
} Search;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static volatile int abortGen;
static XqMove lastRoot[XQ_MAX_MOVES];
static int lastRootCount;
static char *bookPath;
static unsigned char book[BOOK_MAX][2];
static int bookLen = -1;
static unsigned seed;

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Piece-square values from red's side (row counted from its own back rank, rr). */
static void init_pst(void)
{
	int i, rr, c, center;
	for (i = 0; i < 90; i++) {
		rr = i / 9; c = i % 9;
		center = 4 - abs(c - 4);
		pst[1][i] = c == 4 ? 6 : 0;
		pst[4][i] = center * 2 + (rr >= 5 ? 12 : 0) + (rr == 1 ? 4 : 0);
		pst[5][i] = (c == 4 ? 12 : center) + (rr == 2 ? 4 : 0);
		pst[6][i] = center * 5 + (rr < 7 ? rr * 5 : 20) - (c == 0 || c == 8 ? 10 : 0);
		pst[7][i] = rr < 5 ? (rr == 4 && (c == 2 || c == 4 || c == 6) ? 6 : 0)
				: rr == 9 ? 20 : 40 + (rr - 5) * 12 + center * 4;
	}
}

/* Score for side: material plus piece-square values, red minus black. */
static int evaluate(const XqBoard *b, int side)
{
	int i, v, k, s = 0;
	for (i = 0; i < 90; i++) {
		if (!(v = b->sq[i]))
			continue;
		if (v <= 7) {
			k = v;
			s += VALUE[k] + pst[k][i];
		} else {
			k = v - 7;
			s -= VALUE[k] + pst[k][89 - i];
		}
	}
	return side == XQ_RED ? s : -s;
}

static int tick(Search *S)
{
	if ((++S->nodes & 1023) == 0 && (abortGen != S->abortGen
			|| (S->rootDepth > 1 && now_ms() > S->deadline)))
		S->stop = 1;
	return S->stop;
}

static void order(Search *S, const XqMove *mv, int *sc, int n, int ply)
{
	int i, v, a;
	for (i = 0; i < n; i++) {
		v = S->b.sq[mv[i].to];
		a = S->b.sq[mv[i].from];
		if (v)
			sc[i] = 1000000 + VALUE[v > 7 ? v - 7 : v] * 16 + (v == 1 || v == 8 ? 100000 : 0)
					- VALUE[a > 7 ? a - 7 : a] / 16;
		else if (ply < MAXPLY && S->killer[ply][0].from == mv[i].from && S->killer[ply][0].to == mv[i].to)
			sc[i] = 900000;
		else if (ply < MAXPLY && S->killer[ply][1].from == mv[i].from && S->killer[ply][1].to == mv[i].to)
			sc[i] = 800000;
		else
			sc[i] = S->hist[mv[i].from][mv[i].to];
	}
}

/* Moves the best remaining move to position i. */
static void pick(XqMove *mv, int *sc, int n, int i)
{
	int j, b = i, t;
	XqMove m;
	for (j = i + 1; j < n; j++)
		if (sc[j] > sc[b])
			b = j;
	m = mv[i]; mv[i] = mv[b]; mv[b] = m;
	t = sc[i]; sc[i] = sc[b]; sc[b] = t;
}

static int quiesce(Search *S, int side, int alpha, int beta, int ply)
{
	XqMove mv[XQ_MAX_MOVES];
	int sc[XQ_MAX_MOVES], n, m = 0, i, best, score, undo[2], check;

	if (tick(S))
		return 0;
	check = xq_in_check(&S->b, side);
	best = check ? -MATE + ply : evaluate(&S->b, side);
	if (best >= beta || ply >= MAXPLY - 1)
		return best;
	if (best > alpha)
		alpha = best;
	n = xq_gen(&S->b, side, mv);
	for (i = 0; i < n; i++)
		if (check || S->b.sq[mv[i].to])
			mv[m++] = mv[i];
	order(S, mv, sc, m, MAXPLY);
	for (i = 0; i < m; i++) {
		pick(mv, sc, m, i);
		xq_make(&S->b, mv[i].from, mv[i].to, undo);
		if (xq_in_check(&S->b, side)) {
			xq_unmake(&S->b, mv[i].from, mv[i].to, undo);
			continue;
		}
		score = -quiesce(S, 1 - side, -beta, -alpha, ply + 1);
		xq_unmake(&S->b, mv[i].from, mv[i].to, undo);
		if (S->stop)
			return 0;
		if (score > best) {
			best = score;
			if (score > alpha)
				alpha = score;
			if (alpha >= beta)
				break;
		}
	}
	return best;
}

static int alphabeta(Search *S, int side, int depth, int alpha, int beta, int ply)
{
	XqMove mv[XQ_MAX_MOVES];
	int sc[XQ_MAX_MOVES], n, i, best = -MATE, score, undo[2], legal = 0, ext;

	if (depth <= 0 || ply >= MAXPLY - 1)
		return quiesce(S, side, alpha, beta, ply);
	if (tick(S))
		return 0;
	n = xq_gen(&S->b, side, mv);
	order(S, mv, sc, n, ply);
	for (i = 0; i < n; i++) {
		pick(mv, sc, n, i);
		xq_make(&S->b, mv[i].from, mv[i].to, undo);
		if (xq_in_check(&S->b, side)) {
			xq_unmake(&S->b, mv[i].from, mv[i].to, undo);
			continue;
		}
		legal++;
		ext = ply < 2 * S->rootDepth && xq_in_check(&S->b, 1 - side);
		score = -alphabeta(S, 1 - side, depth - 1 + ext, -beta, -alpha, ply + 1);
		xq_unmake(&S->b, mv[i].from, mv[i].to, undo);
		if (S->stop)
			return 0;
		if (score > best) {
			best = score;
			if (score > alpha)
				alpha = score;
		}
		if (alpha >= beta) {
			if (!undo[1]) {
				S->killer[ply][1] = S->killer[ply][0];
				S->killer[ply][0] = mv[i];
				if ((S->hist[mv[i].from][mv[i].to] += depth * depth) > 500000)
					for (n = 0; n < 90 * 90; n++)
						S->hist[n / 90][n % 90] /= 2;
			}
			break;
		}
	}
	return legal ? best : -MATE + ply;
}

static void load_book(void)
{
	FILE *f;
	char tok[8];
	int ch, len = 0, n = 0, comment = 0;

	bookLen = 0;
	if (!bookPath || !(f = fopen(bookPath, "r")))
		return;
	do {
		ch = fgetc(f);
		if (ch == '#')
			comment = 1;
		if (comment || (ch != EOF && ch > ' ')) {
			if (!comment && len < 7)
				tok[len++] = ch;
			if (ch != '\n')
				continue;
		}
		if (len == 4 && tok[0] >= 'a' && tok[0] <= 'i' && tok[1] >= '0' && tok[1] <= '9'
				&& tok[2] >= 'a' && tok[2] <= 'i' && tok[3] >= '0' && tok[3] <= '9' && n < BOOK_MAX - 1) {
			book[n][0] = (tok[1] - '0') * 9 + tok[0] - 'a';
			book[n++][1] = (tok[3] - '0') * 9 + tok[2] - 'a';
		}
		len = 0;
		if ((ch == '\n' || ch == EOF) && n > 0 && book[n - 1][0] != BOOK_END) {
			book[n][0] = book[n][1] = BOOK_END;
			n++;
		}
		if (ch == '\n')
			comment = 0;
	} while (ch != EOF);
	fclose(f);
	bookLen = n;
}

/* A book move for this position, chosen at random among the lines that reach it; 0 if none. */
static int book_move(XqBoard *b, int side, XqMove *out)
{
	XqBoard t;
	XqMove cand[32];
	int i, ply = 0, n = 0, undo[2], skip = 0;

	pthread_mutex_lock(&lock);
	if (bookLen < 0)
		load_book();
	xq_start(&t);
	t.coup = 0;
	for (i = 0; i < bookLen; i++) {
		if (book[i][0] == BOOK_END) {
			xq_start(&t);
			ply = skip = 0;
			continue;
		}
		if (skip)
			continue;
		if (ply % 2 == side && n < 32 && !memcmp(t.sq, b->sq, sizeof(t.sq)) && xq_legal(b, book[i][0], book[i][1])) {
			cand[n].from = book[i][0];
			cand[n++].to = book[i][1];
		}
		if (!xq_legal(&t, book[i][0], book[i][1]))
			skip = 1;
		else
			xq_make(&t, book[i][0], book[i][1], undo);
		ply++;
	}
	if (n) {
		seed = seed * 1103515245u + 12345u + (unsigned) now_ms();
		*out = cand[(seed >> 16) % n];
	}
	pthread_mutex_unlock(&lock);
	return n > 0;
}

/* Best move for side; ranks the root moves into lastRoot for AvoidLoopMove. 0 when none. */
static int think(XqBoard *b, int side, int depth, long long ms, XqMove *best)
{
	Search *S = calloc(1, sizeof(Search));
	XqMove root[XQ_MAX_MOVES], m;
	int score[XQ_MAX_MOVES], n = 0, all, i, j, d, alpha, s, undo[2], t, ext;
	long long start = now_ms();

	pthread_once(&pstOnce, init_pst);
	if (!S)
		return 0;
	S->b = *b;
	S->abortGen = abortGen;
	S->deadline = start + (ms > 0 ? ms : 1);
	all = xq_gen(&S->b, side, root);
	for (i = 0; i < all; i++)
		if (xq_legal(&S->b, root[i].from, root[i].to))
			root[n++] = root[i];
	if (n > 1 && book_move(&S->b, side, &m)) {
		for (i = 0; i < n && (root[i].from != m.from || root[i].to != m.to); i++);
		if (i < n) {
			root[i] = root[0];
			root[0] = m;
		}
	} else if (n > 1) {
		if (depth > MAXPLY - 4)
			depth = MAXPLY - 4;
		for (d = 1; d <= depth; d++) {
			S->rootDepth = d;
			alpha = -MATE - 1;
			for (i = 0; i < n; i++) {
				xq_make(&S->b, root[i].from, root[i].to, undo);
				ext = xq_in_check(&S->b, 1 - side);
				s = -alphabeta(S, 1 - side, d - 1 + ext, -MATE - 1, -alpha, 1);
				xq_unmake(&S->b, root[i].from, root[i].to, undo);
				if (S->stop)
					break;
				score[i] = s;
				if (s > alpha)
					alpha = s;
			}
			if (S->stop)
				break;
			for (i = 1; i < n; i++)
				for (j = i; j > 0 && score[j] > score[j - 1]; j--) {
					m = root[j]; root[j] = root[j - 1]; root[j - 1] = m;
					t = score[j]; score[j] = score[j - 1]; score[j - 1] = t;
				}
			if (score[0] > MATE - MAXPLY || score[0] < -MATE + MAXPLY || (now_ms() - start) * 5 > ms * 2)
				break;
		}
	}
	free(S);
	pthread_mutex_lock(&lock);
	memcpy(lastRoot, root, n * sizeof(XqMove));
	lastRootCount = n;
	pthread_mutex_unlock(&lock);
	if (n)
		*best = root[0];
	return n > 0;
}

static void set_point(JNIEnv *env, jobject p, int x, int y)
{
	jmethodID mid;
	if (!p)
		return;
	mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p), "set", "(II)V");
	if (mid)
		(*env)->CallVoidMethod(env, p, mid, x, y);
}

static int get_point(JNIEnv *env, jobject p, const char *field)
{
	jfieldID fid = p ? (*env)->GetFieldID(env, (*env)->GetObjectClass(env, p), field, "I") : 0;
	return fid ? (*env)->GetIntField(env, p, fid) : -1;
}

static void computer_move(JNIEnv *env, jobjectArray map, jint depth, jlong ms, jobject from, jobject to, int side)
{
	XqBoard b;
	XqMove m;
	xq_read_board(env, map, &b);
	b.coup = 0;
	if (think(&b, side, depth < 1 ? 1 : depth, ms, &m)) {
		set_point(env, from, m.from / 9, m.from % 9);
		set_point(env, to, m.to / 9, m.to % 9);
	} else {
		set_point(env, from, -1, -1);
		set_point(env, to, -1, -1);
	}
}

JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_SetBookPath(JNIEnv *env, jclass cls, jstring path)
{
	const char *s = path ? (*env)->GetStringUTFChars(env, path, 0) : 0;
	pthread_mutex_lock(&lock);
	free(bookPath);
	bookPath = s ? strdup(s) : 0;
	bookLen = -1;
	pthread_mutex_unlock(&lock);
	if (s)
		(*env)->ReleaseStringUTFChars(env, path, s);
}

/* No side-to-move argument: it is read from chessBoard.getChessController().isRedTurn(). */
JNIEXPORT jboolean JNICALL Java_com_synerex_core_ChessCore_IsGameFinished(JNIEnv *env, jclass cls, jobjectArray map, jobject board)
{
	XqBoard b;
	jobject ctl = 0;
	jmethodID mid;
	int redTurn = 1, redWins;

	xq_read_board(env, map, &b);
	b.coup = 0;
	if (board && (mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, board), "getChessController",
			"()Lcom/synerex/chess_engine/ChessController;")))
		ctl = (*env)->CallObjectMethod(env, board, mid);
	if (ctl && (mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ctl), "isRedTurn", "()Z")))
		redTurn = (*env)->CallBooleanMethod(env, ctl, mid);
	if ((*env)->ExceptionCheck(env))
		return JNI_FALSE;
	if (!xq_finished(&b, redTurn ? XQ_RED : XQ_BLACK, &redWins))
		return JNI_FALSE;
	xq_set_red_win(env, board, redWins);
	return JNI_TRUE;
}

/* In: the refused move as (row, col). Out: the next best move of the last search, or all zero. */
JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_AvoidLoopMove(JNIEnv *env, jclass cls, jobject from, jobject to)
{
	int f = get_point(env, from, "x") * 9 + get_point(env, from, "y");
	int t = get_point(env, to, "x") * 9 + get_point(env, to, "y");
	int i;
	XqMove m = { 0, 0 };

	pthread_mutex_lock(&lock);
	for (i = 0; i < lastRootCount; i++)
		if (lastRoot[i].from != f || lastRoot[i].to != t) {
			m = lastRoot[i];
			break;
		}
	pthread_mutex_unlock(&lock);
	set_point(env, from, m.from / 9, m.from % 9);
	set_point(env, to, m.to / 9, m.to % 9);
}

/* The declared names iTurn and iSmartLevel carry the column and row of the selected piece. */
JNIEXPORT jint JNICALL Java_com_synerex_core_ChessCore_getAllLegalMoves(JNIEnv *env, jclass cls, jobjectArray map, jint col, jint row, jobject board)
{
	return xq_report_targets(env, map, col, row, board, 0);
}

JNIEXPORT jboolean JNICALL Java_com_synerex_core_ChessCore_IsLegalMove(JNIEnv *env, jclass cls, jobjectArray map, jint fromX, jint fromY, jint toX, jint toY)
{
	return xq_is_legal(env, map, fromX, fromY, toX, toY, 0);
}

/* Would the move (column, row) -> (column, row) give check to the mover's opponent? */
JNIEXPORT jboolean JNICALL Java_com_synerex_core_ChessCore_isCheck(JNIEnv *env, jclass cls, jobjectArray map, jint fromX, jint fromY, jint toX, jint toY)
{
	XqBoard b;
	int undo[2], side;
	if (fromX < 0 || fromX > 8 || fromY < 0 || fromY > 9 || toX < 0 || toX > 8 || toY < 0 || toY > 9)
		return JNI_FALSE;
	xq_read_board(env, map, &b);
	b.coup = 0;
	side = xq_side(b.sq[fromY * 9 + fromX]);
	if (side < 0)
		return JNI_FALSE;
	xq_make(&b, fromY * 9 + fromX, toY * 9 + toX, undo);
	return xq_in_check(&b, 1 - side) ? JNI_TRUE : JNI_FALSE;
}

/*
 * A posture is valid with one general a side in its palace, no more pieces of a kind than the
 * game has, advisors, elephants and soldiers only on squares they can reach, black (not to move)
 * not in check nor facing red's general, and red (to move first) with a legal move.
 */
JNIEXPORT jboolean JNICALL Java_com_synerex_core_ChessCore_IsBoardValid(JNIEnv *env, jclass cls, jobjectArray map, jboolean bIsRed)
{
	static const int MAX[8] = { 0, 1, 2, 2, 2, 2, 2, 5 };
	XqBoard b;
	int count[15] = { 0 }, i, v, k, s, rr, c;

	if (!xq_read_board(env, map, &b))
		return JNI_FALSE;
	b.coup = 0;
	for (i = 0; i < 90; i++) {
		if (!(v = b.sq[i]))
			continue;
		if (v < 0 || ++count[v] > MAX[v > 7 ? v - 7 : v])
			return JNI_FALSE;
		s = xq_side(v);
		k = v > 7 ? v - 7 : v;
		rr = s == XQ_RED ? i / 9 : 9 - i / 9;
		c = i % 9;
		if ((k <= 2 && (rr > 2 || c < 3 || c > 5)) || (k == 2 && (rr + c) % 2 == 0)
				|| (k == 3 && (rr > 4 || rr % 2 || c % 2 || (rr / 2 + c / 2) % 2 == 0))
				|| (k == 7 && (rr < 3 || (rr < 5 && c % 2))))
			return JNI_FALSE;
	}
	if (count[1] != 1 || count[8] != 1 || xq_in_check(&b, XQ_BLACK) || !xq_has_legal_move(&b, XQ_RED))
		return JNI_FALSE;
	return JNI_TRUE;
}

/* Best move for red, written as (row, col) into from and to; (-1,-1) when red has none. */
JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_LetComputerThink(JNIEnv *env, jclass cls, jobjectArray map, jint depth, jlong ms, jobject from, jobject to)
{
	computer_move(env, map, depth, ms, from, to, XQ_RED);
}

/* The same for black. */
JNIEXPORT void JNICALL Java_com_synerex_core_ChessCore_LetComputerThinkForHint(JNIEnv *env, jclass cls, jobjectArray map, jint depth, jlong ms, jobject from, jobject to)
{
	computer_move(env, map, depth, ms, from, to, XQ_BLACK);
}

/* Stops every search running now; later searches are not affected. */
JNIEXPORT jboolean JNICALL Java_com_synerex_core_ChessCore_quitGame(JNIEnv *env, jclass cls)
{
	__sync_fetch_and_add(&abortGen, 1);
	return JNI_TRUE;
}
