/*
 * Stand-in for the SyncML engine libHcSyncml_1_0_3 (natives of com.ixletra.singlepim.SyncOperater),
 * whose source is not had. Its wire protocol is not in the Java code, so this stand-in exchanges
 * nothing with a server: a contact sync ends at once and reports through the Java side's
 * SyncOperater.setSyncDatas that no record was sent, received or changed.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_ixletra_singlepim_SyncOperater_setContentResolver(JNIEnv *env, jclass c, jint isDebug)
{
	/* nothing to keep: this engine reads no contacts */
}

JNIEXPORT void JNICALL Java_com_ixletra_singlepim_SyncOperater_syncContacts(JNIEnv *env, jclass c)
{
	jmethodID m = (*env)->GetStaticMethodID(env, c, "setSyncDatas", "(IIIIIIIIIIIIIII)V");
	(*env)->CallStaticVoidMethod(env, c, m, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_ixletra_singlepim_SyncOperater_cancelSyncContacts(JNIEnv *env, jclass c)
{
	/* a sync here ends at once: nothing runs to cancel */
}
