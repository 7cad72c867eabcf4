/*
 * Xiangqi move rules, check and end of game, and the JNI helpers both libraries use.
 * Red stands on rows 0..4 (palace rows 0..2) and its soldiers advance toward row 9; black on
 * rows 5..9 (palace rows 7..9) advancing toward row 0. Palaces are columns 3..5.
 */
#include <stdlib.h>
#include <string.h>
#include "rules.h"

static const int XQ_START[90] = {
	4, 6, 3, 2, 1, 2, 3, 6, 4,
	0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 5, 0, 0, 0, 0, 0, 5, 0,
	7, 0, 7, 0, 7, 0, 7, 0, 7,
	0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0, 0,
	14, 0, 14, 0, 14, 0, 14, 0, 14,
	0, 12, 0, 0, 0, 0, 0, 12, 0,
	0, 0, 0, 0, 0, 0, 0, 0, 0,
	11, 13, 10, 9, 8, 9, 10, 13, 11
};

static const int ORTH[4][2] = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
static const int DIAG[4][2] = { { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 } };
static const int HORSE[8][2] = { { 2, 1 }, { 2, -1 }, { -2, 1 }, { -2, -1 }, { 1, 2 }, { -1, 2 }, { 1, -2 }, { -1, -2 } };

#define ON_BOARD(r, c) ((r) >= 0 && (r) <= 9 && (c) >= 0 && (c) <= 8)
#define BASE(k) ((k) > 7 ? (k) - 7 : (k))

XQ_API void xq_start(XqBoard *b)
{
	memcpy(b->sq, XQ_START, sizeof(b->sq));
}

XQ_API int xq_side(int v)
{
	if (v == 0)
		return -1;
	return abs(v) >= 8 ? XQ_BLACK : XQ_RED;
}

/* The piece type a square moves as: its own, or for a face-down piece its starting square's. */
XQ_API int xq_kind(const XqBoard *b, int i)
{
	int v = b->sq[i];
	if (v >= 0)
		return v;
	return XQ_START[i] ? XQ_START[i] : -v;
}

static int in_palace(int side, int r, int c)
{
	return c >= 3 && c <= 5 && (side == XQ_RED ? r >= 0 && r <= 2 : r >= 7 && r <= 9);
}

static int own_half(int side, int r)
{
	return side == XQ_RED ? r <= 4 : r >= 5;
}

#define ADD(rr, cc) do { int j_ = (rr) * 9 + (cc); \
	if (xq_side(b->sq[j_]) != s) to[n++] = j_; } while (0)

/* Squares the piece on from may move to, before the test for its own general's safety. */
XQ_API int xq_targets(const XqBoard *b, int from, int *to)
{
	int v = b->sq[from], k = xq_kind(b, from), s = xq_side(v), n = 0;
	int r = from / 9, c = from % 9, d, rr, cc, screen;
	int restricted = !b->coup || v < 0;

	if (!k)
		return 0;
	switch (BASE(k)) {
	case 1:
		for (d = 0; d < 4; d++) {
			rr = r + ORTH[d][0]; cc = c + ORTH[d][1];
			if (in_palace(s, rr, cc))
				ADD(rr, cc);
		}
		break;
	case 2:
		for (d = 0; d < 4; d++) {
			rr = r + DIAG[d][0]; cc = c + DIAG[d][1];
			if (ON_BOARD(rr, cc) && (!restricted || in_palace(s, rr, cc)))
				ADD(rr, cc);
		}
		break;
	case 3:
		for (d = 0; d < 4; d++) {
			rr = r + 2 * DIAG[d][0]; cc = c + 2 * DIAG[d][1];
			if (ON_BOARD(rr, cc) && !b->sq[(r + DIAG[d][0]) * 9 + c + DIAG[d][1]]
					&& (!restricted || own_half(s, rr)))
				ADD(rr, cc);
		}
		break;
	case 4:
	case 5:
		for (d = 0; d < 4; d++) {
			screen = 0;
			for (rr = r + ORTH[d][0], cc = c + ORTH[d][1]; ON_BOARD(rr, cc);
					rr += ORTH[d][0], cc += ORTH[d][1]) {
				if (!b->sq[rr * 9 + cc]) {
					if (!screen)
						to[n++] = rr * 9 + cc;
					continue;
				}
				if (BASE(k) == 4 || screen) {
					ADD(rr, cc);
					break;
				}
				screen = 1;
			}
		}
		break;
	case 6:
		for (d = 0; d < 8; d++) {
			rr = r + HORSE[d][0]; cc = c + HORSE[d][1];
			if (ON_BOARD(rr, cc) && !b->sq[(r + HORSE[d][0] / 2) * 9 + c + HORSE[d][1] / 2])
				ADD(rr, cc);
		}
		break;
	case 7:
		rr = r + (s == XQ_RED ? 1 : -1);
		if (ON_BOARD(rr, c))
			ADD(rr, c);
		if (!own_half(s, r)) {
			if (c > 0)
				ADD(r, c - 1);
			if (c < 8)
				ADD(r, c + 1);
		}
		break;
	}
	return n;
}

XQ_API int xq_gen(const XqBoard *b, int side, XqMove *out)
{
	int i, j, n = 0, m, to[20];
	for (i = 0; i < 90; i++) {
		if (xq_side(b->sq[i]) != side)
			continue;
		m = xq_targets(b, i, to);
		for (j = 0; j < m && n < XQ_MAX_MOVES; j++) {
			out[n].from = i;
			out[n++].to = to[j];
		}
	}
	return n;
}

XQ_API int xq_general(const XqBoard *b, int side)
{
	int g = side == XQ_RED ? 1 : 8, i;
	int r0 = side == XQ_RED ? 0 : 7, r, c;
	for (r = r0; r < r0 + 3; r++)
		for (c = 3; c <= 5; c++)
			if (b->sq[r * 9 + c] == g)
				return r * 9 + c;
	for (i = 0; i < 90; i++)
		if (b->sq[i] == g)
			return i;
	return -1;
}

static int reaches(const XqBoard *b, int from, int target)
{
	int to[20], n = xq_targets(b, from, to);
	while (n-- > 0)
		if (to[n] == target)
			return 1;
	return 0;
}

/* Is side's general attacked, a general facing the other on an open file included? */
XQ_API int xq_in_check(const XqBoard *b, int side)
{
	int g = xq_general(b, side), o = 1 - side, r, c, d, rr, cc, i, k, seen;
	static const int NEAR[12][2] = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 }, { 1, 1 }, { 1, -1 },
		{ -1, 1 }, { -1, -1 }, { 2, 2 }, { 2, -2 }, { -2, 2 }, { -2, -2 } };

	if (g < 0)
		return 0;
	r = g / 9; c = g % 9;
	for (d = 0; d < 4; d++) {
		seen = 0;
		for (rr = r + ORTH[d][0], cc = c + ORTH[d][1]; ON_BOARD(rr, cc);
				rr += ORTH[d][0], cc += ORTH[d][1]) {
			i = rr * 9 + cc;
			if (!b->sq[i])
				continue;
			k = BASE(xq_kind(b, i));
			if (xq_side(b->sq[i]) == o && (seen ? k == 5 : (k == 4 || (k == 1 && ORTH[d][1] == 0))))
				return 1;
			if (seen++)
				break;
		}
	}
	for (d = 0; d < 8; d++) {
		rr = r + HORSE[d][0]; cc = c + HORSE[d][1];
		if (!ON_BOARD(rr, cc))
			continue;
		i = rr * 9 + cc;
		if (xq_side(b->sq[i]) == o && BASE(xq_kind(b, i)) == 6
				&& !b->sq[(HORSE[d][0] == 2 || HORSE[d][0] == -2)
						? (r + HORSE[d][0] / 2) * 9 + cc : rr * 9 + c + HORSE[d][1] / 2])
			return 1;
	}
	/* soldiers, advisors and elephants: only squares from which such a piece could step here */
	for (d = 0; d < 12; d++) {
		rr = r + NEAR[d][0]; cc = c + NEAR[d][1];
		if (!ON_BOARD(rr, cc))
			continue;
		i = rr * 9 + cc;
		k = BASE(xq_kind(b, i));
		if (xq_side(b->sq[i]) == o && k == (d < 4 ? 7 : d < 8 ? 2 : 3) && reaches(b, i, g))
			return 1;
	}
	return 0;
}

/* A moved piece is always stored face up (its absolute value), as ChessBoard does. */
XQ_API void xq_make(XqBoard *b, int from, int to, int *undo)
{
	undo[0] = b->sq[from];
	undo[1] = b->sq[to];
	b->sq[to] = abs(undo[0]);
	b->sq[from] = 0;
}

XQ_API void xq_unmake(XqBoard *b, int from, int to, const int *undo)
{
	b->sq[from] = undo[0];
	b->sq[to] = undo[1];
}

static int safe_after(XqBoard *b, int from, int to)
{
	int undo[2], side = xq_side(b->sq[from]), ok;
	xq_make(b, from, to, undo);
	ok = !xq_in_check(b, side);
	xq_unmake(b, from, to, undo);
	return ok;
}

XQ_API int xq_legal(XqBoard *b, int from, int to)
{
	return b->sq[from] && reaches(b, from, to) && safe_after(b, from, to);
}

XQ_API int xq_legal_targets(XqBoard *b, int from, int *to)
{
	int all[20], n = xq_targets(b, from, all), i, m = 0;
	for (i = 0; i < n; i++)
		if (safe_after(b, from, all[i]))
			to[m++] = all[i];
	return m;
}

XQ_API int xq_has_legal_move(XqBoard *b, int side)
{
	XqMove mv[XQ_MAX_MOVES];
	int n = xq_gen(b, side, mv), i;
	for (i = 0; i < n; i++)
		if (safe_after(b, mv[i].from, mv[i].to))
			return 1;
	return 0;
}

/* A lost general, or no legal move for the side to move (checkmate or stalemate), ends the game. */
XQ_API int xq_finished(XqBoard *b, int sideToMove, int *redWins)
{
	if (xq_general(b, XQ_RED) < 0 || xq_general(b, XQ_BLACK) < 0) {
		*redWins = xq_general(b, XQ_RED) >= 0;
		return 1;
	}
	if (xq_has_legal_move(b, sideToMove))
		return 0;
	*redWins = sideToMove == XQ_BLACK;
	return 1;
}

/* Copies the Java int[10][9]; returns 0 when its shape or a value is wrong (bad values read as 0). */
XQ_API int xq_read_board(JNIEnv *env, jobjectArray map, XqBoard *b)
{
	int ok = 1, r, c, rows, n;
	jint row[9];
	jintArray a;

	memset(b->sq, 0, sizeof(b->sq));
	if (!map)
		return 0;
	rows = (*env)->GetArrayLength(env, map);
	if (rows != 10)
		ok = 0;
	for (r = 0; r < rows && r < 10; r++) {
		a = (jintArray) (*env)->GetObjectArrayElement(env, map, r);
		if (!a) {
			ok = 0;
			continue;
		}
		n = (*env)->GetArrayLength(env, a);
		if (n != 9)
			ok = 0;
		(*env)->GetIntArrayRegion(env, a, 0, n < 9 ? n : 9, row);
		for (c = 0; c < n && c < 9; c++) {
			if (row[c] < -14 || row[c] > 14)
				ok = 0;
			else
				b->sq[r * 9 + c] = row[c];
		}
		(*env)->DeleteLocalRef(env, a);
	}
	return ok;
}

/* getAllLegalMoves: the targets of the piece at (col, row) go to ChessBoard.addLegalPoint(cols, rows). */
XQ_API jint xq_report_targets(JNIEnv *env, jobjectArray map, jint col, jint row, jobject board, int coup)
{
	XqBoard b;
	int to[20], n = 0, i;
	jint cols[20], rows[20];
	jintArray ja, jb;
	jmethodID mid;

	xq_read_board(env, map, &b);
	b.coup = coup;
	if (ON_BOARD(row, col))
		n = xq_legal_targets(&b, row * 9 + col, to);
	for (i = 0; i < n; i++) {
		cols[i] = to[i] % 9;
		rows[i] = to[i] / 9;
	}
	if (!board)
		return n;
	mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, board), "addLegalPoint", "([I[I)V");
	if (!mid)
		return n;
	ja = (*env)->NewIntArray(env, n);
	jb = (*env)->NewIntArray(env, n);
	if (!ja || !jb)
		return n;
	(*env)->SetIntArrayRegion(env, ja, 0, n, cols);
	(*env)->SetIntArrayRegion(env, jb, 0, n, rows);
	(*env)->CallVoidMethod(env, board, mid, ja, jb);
	return n;
}

/* IsLegalMove: coordinates are (column, row, column, row). */
XQ_API jboolean xq_is_legal(JNIEnv *env, jobjectArray map, jint fx, jint fy, jint tx, jint ty, int coup)
{
	XqBoard b;
	if (!ON_BOARD(fy, fx) || !ON_BOARD(ty, tx))
		return JNI_FALSE;
	xq_read_board(env, map, &b);
	b.coup = coup;
	return xq_legal(&b, fy * 9 + fx, ty * 9 + tx) ? JNI_TRUE : JNI_FALSE;
}

XQ_API void xq_set_red_win(JNIEnv *env, jobject board, int redWins)
{
	jmethodID mid;
	if (!board)
		return;
	mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, board), "setRedWin", "(Z)V");
	if (mid)
		(*env)->CallVoidMethod(env, board, mid, redWins ? JNI_TRUE : JNI_FALSE);
}
