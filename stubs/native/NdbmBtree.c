/*
 * Stand-in for the product's native btree library, which can't be had: the JNI side of
 * com.ibm.wca.IdResGen.PersistentContainers.NdbmBtree, handing on to GNU dbm.
 * The GDBM_FILE is kept in the Java object's handle field, 0 when closed.
 */
#include <jni.h>
#include <gdbm.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static jfieldID handleField(JNIEnv *env, jobject self)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "J");
}

static GDBM_FILE getFile(JNIEnv *env, jobject self)
{
    return (GDBM_FILE) (intptr_t) (*env)->GetLongField(env, self, handleField(env, self));
}

static void setFile(JNIEnv *env, jobject self, GDBM_FILE file)
{
    (*env)->SetLongField(env, self, handleField(env, self), (jlong) (intptr_t) file);
}

/* the datum points into the string's UTF chars, which the caller releases */
static datum toDatum(const char *text)
{
    datum aDatum;
    aDatum.dptr = (char *) text;
    aDatum.dsize = (int) strlen(text);
    return aDatum;
}

JNIEXPORT void JNICALL Java_com_ibm_wca_IdResGen_PersistentContainers_NdbmBtree_close(JNIEnv *env, jobject self)
{
    GDBM_FILE file = getFile(env, self);

    if (file != NULL)
    {
        gdbm_close(file);
        setFile(env, self, NULL);
    }
}

/* starts a new, empty file */
JNIEXPORT jboolean JNICALL Java_com_ibm_wca_IdResGen_PersistentContainers_NdbmBtree_open(JNIEnv *env, jobject self, jstring location)
{
    GDBM_FILE file;
    const char *name;

    /* a file still open is closed first, so that its lock doesn't stop the new open */
    Java_com_ibm_wca_IdResGen_PersistentContainers_NdbmBtree_close(env, self);
    name = (*env)->GetStringUTFChars(env, location, NULL);
    file = gdbm_open(name, 0, GDBM_NEWDB, 0644, NULL);
    (*env)->ReleaseStringUTFChars(env, location, name);
    setFile(env, self, file);
    return file != NULL;
}

JNIEXPORT void JNICALL Java_com_ibm_wca_IdResGen_PersistentContainers_NdbmBtree_store(JNIEnv *env, jobject self, jstring key, jstring value)
{
    GDBM_FILE file = getFile(env, self);
    const char *keyText;
    const char *valueText;

    if (file == NULL)
    {
        return;
    }
    keyText = (*env)->GetStringUTFChars(env, key, NULL);
    valueText = (*env)->GetStringUTFChars(env, value, NULL);
    gdbm_store(file, toDatum(keyText), toDatum(valueText), GDBM_REPLACE);
    (*env)->ReleaseStringUTFChars(env, key, keyText);
    (*env)->ReleaseStringUTFChars(env, value, valueText);
}

JNIEXPORT jstring JNICALL Java_com_ibm_wca_IdResGen_PersistentContainers_NdbmBtree_fetch(JNIEnv *env, jobject self, jstring key)
{
    GDBM_FILE file = getFile(env, self);
    const char *keyText;
    datum found;
    char *text;
    jstring result;

    if (file == NULL)
    {
        return NULL;
    }
    keyText = (*env)->GetStringUTFChars(env, key, NULL);
    found = gdbm_fetch(file, toDatum(keyText));
    (*env)->ReleaseStringUTFChars(env, key, keyText);
    if (found.dptr == NULL)
    {
        return NULL;
    }
    /* the stored text has no terminating 0 */
    text = malloc(found.dsize + 1);
    memcpy(text, found.dptr, found.dsize);
    text[found.dsize] = 0;
    result = (*env)->NewStringUTF(env, text);
    free(text);
    free(found.dptr);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_wca_IdResGen_PersistentContainers_NdbmBtree_erase(JNIEnv *env, jobject self, jstring key)
{
    GDBM_FILE file = getFile(env, self);
    const char *keyText;
    int status;

    if (file == NULL)
    {
        return JNI_FALSE;
    }
    keyText = (*env)->GetStringUTFChars(env, key, NULL);
    status = gdbm_delete(file, toDatum(keyText));
    (*env)->ReleaseStringUTFChars(env, key, keyText);
    return status == 0;
}

JNIEXPORT void JNICALL Java_com_ibm_wca_IdResGen_PersistentContainers_NdbmBtree_sync(JNIEnv *env, jobject self)
{
    GDBM_FILE file = getFile(env, self);

    if (file != NULL)
    {
        gdbm_sync(file);
    }
}

JNIEXPORT void JNICALL Java_com_ibm_wca_IdResGen_PersistentContainers_NdbmBtree_reorganize(JNIEnv *env, jobject self)
{
    GDBM_FILE file = getFile(env, self);

    if (file != NULL)
    {
        gdbm_reorganize(file);
    }
}
