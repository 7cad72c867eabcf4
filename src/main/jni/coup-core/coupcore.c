/*
 * coup-core: the rule natives of com.synerex.online.coup.core.CoUpCore, for Co Up (hidden pieces).
 * A face-down piece (negative value) stands on its starting square and moves and checks as the
 * piece the opening layout has there; once moved it is face up and moves as itself, revealed
 * advisors and elephants free of palace and river. Otherwise the rules of chess-core, whose
 * rules.c is compiled into this library.
 */
#define XQ_API static __attribute__((unused))
#include "../chess-core/rules.c"

JNIEXPORT jint JNICALL Java_com_synerex_online_coup_core_CoUpCore_getAllLegalMoves(JNIEnv *env, jclass cls, jobjectArray map, jint x, jint y, jobject validMoves)
{
	return xq_report_targets(env, map, x, y, validMoves, 1);
}

JNIEXPORT jboolean JNICALL Java_com_synerex_online_coup_core_CoUpCore_IsLegalMove(JNIEnv *env, jclass cls, jobjectArray map, jint srcX, jint srcY, jint desX, jint desY)
{
	return xq_is_legal(env, map, srcX, srcY, desX, desY, 1);
}

/* Is the general of black (isBlack) or of red attacked? */
JNIEXPORT jboolean JNICALL Java_com_synerex_online_coup_core_CoUpCore_isCheck(JNIEnv *env, jclass cls, jobjectArray map, jboolean isBlack)
{
	XqBoard b;
	xq_read_board(env, map, &b);
	b.coup = 1;
	return xq_in_check(&b, isBlack ? XQ_BLACK : XQ_RED) ? JNI_TRUE : JNI_FALSE;
}

/* The third argument is true when red is to move. */
JNIEXPORT jboolean JNICALL Java_com_synerex_online_coup_core_CoUpCore_IsGameFinished(JNIEnv *env, jclass cls, jobjectArray map, jobject validMoves, jboolean redToMove)
{
	XqBoard b;
	int redWins;
	xq_read_board(env, map, &b);
	b.coup = 1;
	if (!xq_finished(&b, redToMove ? XQ_RED : XQ_BLACK, &redWins))
		return JNI_FALSE;
	xq_set_red_win(env, validMoves, redWins);
	return JNI_TRUE;
}
