/*
 * Stand-in for the 5250 emulator's interface library (a device: the Windows emulator can't be had
 * here), loaded by Native5250 over JNI as libNative5250.so. Each session holds one screen, read
 * from the text file that NATIVE5250_SCREENS names, each time the sessions are asked for:
 *
 *   session A
 *   field ROW COL LENGTH input|output TEXT
 *
 * Sends type text into the input fields; a bracketed name such as [enter], [tab] or [pf3] is a
 * key. Every key and every field that a send changes is printed.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SESSIONS 26
#define MAX_FIELDS 64
#define MAX_LENGTH 256

typedef struct
{
    int row, col, length, input;
    char text[MAX_LENGTH + 1];
    char shown[MAX_LENGTH + 1];
} Field;

typedef struct
{
    char name;
    int fieldCount;
    Field fields[MAX_FIELDS];
    int cursorField, cursorOffset;
} Session;

static Session sessions[MAX_SESSIONS];
static int sessionCount = 0;

static void throwException(JNIEnv *env, const char *message)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), message);
}

/* Reads the screen file; a missing file or one without sessions gives no sessions. */
static void loadScreens(void)
{
    char line[1024];
    const char *path = getenv("NATIVE5250_SCREENS");
    FILE *file = path == NULL ? NULL : fopen(path, "r");
    sessionCount = 0;
    if (file == NULL)
    {
        return;
    }
    while (fgets(line, sizeof line, file) != NULL)
    {
        char kind[16];
        int consumed = 0;
        line[strcspn(line, "\r\n")] = '\0';
        if (strncmp(line, "session ", 8) == 0 && sessionCount < MAX_SESSIONS)
        {
            Session *session = &sessions[sessionCount++];
            memset(session, 0, sizeof *session);
            session->name = line[8];
            session->cursorField = -1;
        }
        else if (sessionCount > 0 && strncmp(line, "field ", 6) == 0)
        {
            Session *session = &sessions[sessionCount - 1];
            Field *field = &session->fields[session->fieldCount];
            if (session->fieldCount == MAX_FIELDS
                || sscanf(line + 6, "%d %d %d %15s %n", &field->row, &field->col, &field->length, kind, &consumed) < 4
                || field->length < 1 || field->length > MAX_LENGTH)
            {
                continue;
            }
            field->input = strcmp(kind, "input") == 0;
            memset(field->text, ' ', field->length);
            field->text[field->length] = '\0';
            if (consumed > 0)
            {
                size_t n = strlen(line + 6 + consumed);
                memcpy(field->text, line + 6 + consumed, n < (size_t) field->length ? n : (size_t) field->length);
            }
            strcpy(field->shown, field->text);
            if (field->input && session->cursorField == -1)
            {
                session->cursorField = session->fieldCount;
            }
            session->fieldCount++;
        }
    }
    fclose(file);
}

static Session *findSession(JNIEnv *env, jchar name)
{
    int i;
    for (i = 0; i < sessionCount; i++)
    {
        if (sessions[i].name == name)
        {
            return &sessions[i];
        }
    }
    throwException(env, "No such 5250 session");
    return NULL;
}

static int findField(Session *session, int row, int col)
{
    int i;
    for (i = 0; i < session->fieldCount; i++)
    {
        Field *field = &session->fields[i];
        if (field->row == row && col >= field->col && col < field->col + field->length)
        {
            return i;
        }
    }
    return -1;
}

/* Moves the cursor to the next (step 1) or previous (step -1) input field. */
static void moveToInputField(Session *session, int step)
{
    int i, index = session->cursorField;
    for (i = 0; i < session->fieldCount; i++)
    {
        index = (index + step + session->fieldCount) % session->fieldCount;
        if (session->fields[index].input)
        {
            session->cursorField = index;
            session->cursorOffset = 0;
            return;
        }
    }
}

static void printChangedFields(Session *session)
{
    int i;
    for (i = 0; i < session->fieldCount; i++)
    {
        Field *field = &session->fields[i];
        if (strcmp(field->text, field->shown) != 0)
        {
            printf("5250 %c: field %d,%d = '%s'\n", session->name, field->row, field->col, field->text);
            strcpy(field->shown, field->text);
        }
    }
    fflush(stdout);
}

/* Types the script at the cursor: text goes into the input field there, keys act. */
static void type(Session *session, const char *script, int length)
{
    int i = 0;
    while (i < length)
    {
        const char *close = script[i] == '[' ? memchr(script + i, ']', length - i) : NULL;
        if (close != NULL)
        {
            int keyLength = (int) (close - (script + i)) + 1;
            printChangedFields(session);
            printf("5250 %c: key %.*s\n", session->name, keyLength, script + i);
            fflush(stdout);
            if (strncmp(script + i, "[tab]", keyLength) == 0 || strncmp(script + i, "[fldext]", keyLength) == 0)
            {
                moveToInputField(session, 1);
            }
            else if (strncmp(script + i, "[backtab]", keyLength) == 0)
            {
                moveToInputField(session, -1);
            }
            i += keyLength;
        }
        else
        {
            if (session->cursorField != -1)
            {
                Field *field = &session->fields[session->cursorField];
                if (field->input && session->cursorOffset < field->length)
                {
                    field->text[session->cursorOffset++] = script[i];
                }
            }
            i++;
        }
    }
    printChangedFields(session);
}

static void typeBytes(JNIEnv *env, Session *session, jbyteArray script)
{
    jsize length = (*env)->GetArrayLength(env, script);
    jbyte *bytes = (*env)->GetByteArrayElements(env, script, NULL);
    type(session, (const char *) bytes, length);
    (*env)->ReleaseByteArrayElements(env, script, bytes, JNI_ABORT);
}

JNIEXPORT jcharArray JNICALL Java_com_calravio_iseries5250_workflow_iflowcustom_Native5250__1getConnections(JNIEnv *env, jobject self)
{
    jchar names[MAX_SESSIONS];
    jcharArray result;
    int i;
    loadScreens();
    for (i = 0; i < sessionCount; i++)
    {
        names[i] = sessions[i].name;
    }
    result = (*env)->NewCharArray(env, sessionCount);
    (*env)->SetCharArrayRegion(env, result, 0, sessionCount, names);
    return result;
}

JNIEXPORT void JNICALL Java_com_calravio_iseries5250_workflow_iflowcustom_Native5250__1sendByteScriptToConnection(JNIEnv *env, jobject self,
    jchar name, jbyteArray script)
{
    Session *session = findSession(env, name);
    if (session != NULL)
    {
        typeBytes(env, session, script);
    }
}

JNIEXPORT void JNICALL Java_com_calravio_iseries5250_workflow_iflowcustom_Native5250__1sendRowColByteScriptToConnection(JNIEnv *env,
    jobject self, jchar name, jint row, jint col, jbyteArray script)
{
    Session *session = findSession(env, name);
    if (session != NULL)
    {
        int index = findField(session, row, col);
        session->cursorField = index;
        session->cursorOffset = index == -1 ? 0 : col - session->fields[index].col;
        typeBytes(env, session, script);
    }
}

JNIEXPORT jboolean JNICALL Java_com_calravio_iseries5250_workflow_iflowcustom_Native5250__1isHomeState(JNIEnv *env, jobject self,
    jchar name, jint row, jint col, jstring searchString)
{
    Session *session = findSession(env, name);
    int index = session == NULL ? -1 : findField(session, row, col);
    jboolean result = JNI_FALSE;
    if (index != -1)
    {
        const char *search = (*env)->GetStringUTFChars(env, searchString, NULL);
        const char *text = session->fields[index].text + (col - session->fields[index].col);
        result = strncmp(text, search, strlen(search)) == 0;
        (*env)->ReleaseStringUTFChars(env, searchString, search);
    }
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_calravio_iseries5250_workflow_iflowcustom_Native5250__1isInputCapable(JNIEnv *env, jobject self,
    jchar name, jint row, jint col)
{
    Session *session = findSession(env, name);
    int index = session == NULL ? -1 : findField(session, row, col);
    return index != -1 && session->fields[index].input;
}

JNIEXPORT jint JNICALL Java_com_calravio_iseries5250_workflow_iflowcustom_Native5250__1getFieldLength(JNIEnv *env, jobject self,
    jchar name, jint row, jint col)
{
    Session *session = findSession(env, name);
    int index = session == NULL ? -1 : findField(session, row, col);
    return index == -1 ? 0 : session->fields[index].length;
}

JNIEXPORT jbyteArray JNICALL Java_com_calravio_iseries5250_workflow_iflowcustom_Native5250__1getFieldBytes(JNIEnv *env, jobject self,
    jchar name, jint row, jint col)
{
    Session *session = findSession(env, name);
    int index = session == NULL ? -1 : findField(session, row, col);
    jbyteArray result;
    if (index == -1)
    {
        return NULL;
    }
    result = (*env)->NewByteArray(env, session->fields[index].length);
    (*env)->SetByteArrayRegion(env, result, 0, session->fields[index].length, (const jbyte *) session->fields[index].text);
    return result;
}
