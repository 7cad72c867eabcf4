/* online-core: the network client of the game server (the natives of com.synerex.core.ChessCore
 * that talk to the server). */
#include <jni.h>
