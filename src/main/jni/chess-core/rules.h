/*
 * Xiangqi rules shared by chess-core and coup-core (coup-core compiles rules.c by #include).
 * Board: 90 squares, index = row * 9 + col, values as in the Java array: 0 empty, 1..7 red,
 * 8..14 black, negative = a face-down Co Up piece that moves as the piece whose starting square
 * it stands on.
 */
#ifndef XQ_RULES_H
#define XQ_RULES_H

#include <jni.h>

#ifndef XQ_API
#define XQ_API __attribute__((visibility("hidden")))
#endif

#define XQ_RED 0
#define XQ_BLACK 1
#define XQ_MAX_MOVES 160

typedef struct {
	int sq[90];
	int coup; /* 1: revealed advisors and elephants may leave palace and cross the river */
} XqBoard;

typedef struct {
	unsigned char from, to;
} XqMove;

XQ_API void xq_start(XqBoard *b);
XQ_API int xq_side(int v);
XQ_API int xq_kind(const XqBoard *b, int i);
XQ_API int xq_targets(const XqBoard *b, int from, int *to);
XQ_API int xq_gen(const XqBoard *b, int side, XqMove *out);
XQ_API int xq_in_check(const XqBoard *b, int side);
XQ_API void xq_make(XqBoard *b, int from, int to, int *undo);
XQ_API void xq_unmake(XqBoard *b, int from, int to, const int *undo);
XQ_API int xq_legal(XqBoard *b, int from, int to);
XQ_API int xq_legal_targets(XqBoard *b, int from, int *to);
XQ_API int xq_has_legal_move(XqBoard *b, int side);
XQ_API int xq_general(const XqBoard *b, int side);
XQ_API int xq_finished(XqBoard *b, int sideToMove, int *redWins);

XQ_API int xq_read_board(JNIEnv *env, jobjectArray map, XqBoard *b);
XQ_API jint xq_report_targets(JNIEnv *env, jobjectArray map, jint col, jint row, jobject board, int coup);
XQ_API jboolean xq_is_legal(JNIEnv *env, jobjectArray map, jint fx, jint fy, jint tx, jint ty, int coup);
XQ_API void xq_set_red_win(JNIEnv *env, jobject board, int redWins);

#endif
