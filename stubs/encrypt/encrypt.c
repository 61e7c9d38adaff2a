/*
 * Stand-in for the native library libencrypt that the app loads for com.obvaren.encrypt,
 * written for this project (it is not the original library).
 * Ciphers: two-key triple DES ECB without padding, RSA PKCS#1 v1.5 (OpenSSL libcrypto).
 * Handles: one text line to the handle server and one line back (see shared/PROTOCOL.md).
 * The environment variable ENCRYPT_HOST, when set and not empty, replaces the host to connect to.
 */
#define _GNU_SOURCE
#include <jni.h>

#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <sys/types.h>
#include <unistd.h>

#include <openssl/evp.h>
#include <openssl/x509.h>

#define SYM_KEY_SIZE	16
#define RSA_INPUT_SIZE	100
#define NET_TIMEOUT_SEC	10
#define MAX_LINE	4096

static EVP_PKEY *g_pPubKey = NULL;
static pthread_mutex_t g_KeyLock = PTHREAD_MUTEX_INITIALIZER;

/* Triple DES (K1, K2, K1) in ECB mode without padding; null when the key or length does not fit. */
static jbyteArray SymCrypt(JNIEnv *env, jbyteArray jKey, jbyteArray jData, int bEncrypt)
{
	jbyteArray jResult = NULL;
	jsize iKeyLen, iLen;
	unsigned char byaKey[SYM_KEY_SIZE];
	unsigned char *pIn, *pOut;
	EVP_CIPHER_CTX *ctx;
	int iOut = 0, iFinal = 0;

	if (jKey == NULL || jData == NULL)
		return NULL;
	iKeyLen = (*env)->GetArrayLength(env, jKey);
	iLen = (*env)->GetArrayLength(env, jData);
	if (iKeyLen < SYM_KEY_SIZE || iLen % 8 != 0)
		return NULL;
	if (iLen == 0)
		return (*env)->NewByteArray(env, 0);

	(*env)->GetByteArrayRegion(env, jKey, 0, SYM_KEY_SIZE, (jbyte *) byaKey);
	pIn = malloc(iLen);
	pOut = malloc(iLen + 8);
	ctx = EVP_CIPHER_CTX_new();
	if (pIn != NULL && pOut != NULL && ctx != NULL) {
		(*env)->GetByteArrayRegion(env, jData, 0, iLen, (jbyte *) pIn);
		if (EVP_CipherInit_ex(ctx, EVP_des_ede_ecb(), NULL, byaKey, NULL, bEncrypt) == 1
				&& EVP_CIPHER_CTX_set_padding(ctx, 0) == 1
				&& EVP_CipherUpdate(ctx, pOut, &iOut, pIn, iLen) == 1
				&& EVP_CipherFinal_ex(ctx, pOut + iOut, &iFinal) == 1
				&& iOut + iFinal == iLen) {
			jResult = (*env)->NewByteArray(env, iLen);
			if (jResult != NULL)
				(*env)->SetByteArrayRegion(env, jResult, 0, iLen, (jbyte *) pOut);
		}
	}
	EVP_CIPHER_CTX_free(ctx);
	free(pIn);
	free(pOut);
	return jResult;
}

JNIEXPORT jbyteArray JNICALL Java_com_obvaren_encrypt_Sym_1Encrypt(JNIEnv *env, jclass cls, jbyteArray jKey, jbyteArray jData)
{
	(void) cls;
	return SymCrypt(env, jKey, jData, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_obvaren_encrypt_Sym_1Decrypt(JNIEnv *env, jclass cls, jbyteArray jKey, jbyteArray jData)
{
	(void) cls;
	return SymCrypt(env, jKey, jData, 0);
}

/* Takes a DER SubjectPublicKeyInfo RSA public key; 0 when it was accepted. */
JNIEXPORT jint JNICALL Java_com_obvaren_encrypt_SetPubKey(JNIEnv *env, jclass cls, jbyteArray jDer)
{
	jsize iLen;
	unsigned char *pDer;
	const unsigned char *p;
	EVP_PKEY *pKey;

	(void) cls;
	if (jDer == NULL)
		return -1;
	iLen = (*env)->GetArrayLength(env, jDer);
	if (iLen <= 0)
		return -1;
	pDer = malloc(iLen);
	if (pDer == NULL)
		return -1;
	(*env)->GetByteArrayRegion(env, jDer, 0, iLen, (jbyte *) pDer);
	p = pDer;
	pKey = d2i_PUBKEY(NULL, &p, iLen);
	free(pDer);
	if (pKey == NULL)
		return -1;
	if (EVP_PKEY_get_base_id(pKey) != EVP_PKEY_RSA) {
		EVP_PKEY_free(pKey);
		return -1;
	}

	pthread_mutex_lock(&g_KeyLock);
	EVP_PKEY_free(g_pPubKey);
	g_pPubKey = pKey;
	pthread_mutex_unlock(&g_KeyLock);
	return 0;
}

/* RSA PKCS#1 v1.5 over 100-byte chunks, one modulus-sized block each; null without a key. */
JNIEXPORT jbyteArray JNICALL Java_com_obvaren_encrypt_RSA_1Encrypt(JNIEnv *env, jclass cls, jbyteArray jData)
{
	jbyteArray jResult = NULL;
	EVP_PKEY *pKey;
	EVP_PKEY_CTX *ctx = NULL;
	jsize iLen, iPos;
	size_t iBlock, iChunks, iTotal = 0, iOut;
	unsigned char *pIn = NULL, *pOut = NULL;
	int bOk = 1;

	(void) cls;
	if (jData == NULL)
		return NULL;

	pthread_mutex_lock(&g_KeyLock);
	pKey = g_pPubKey;
	if (pKey != NULL)
		EVP_PKEY_up_ref(pKey);
	pthread_mutex_unlock(&g_KeyLock);
	if (pKey == NULL)
		return NULL;

	iLen = (*env)->GetArrayLength(env, jData);
	iBlock = (size_t) EVP_PKEY_get_size(pKey);
	iChunks = ((size_t) iLen + RSA_INPUT_SIZE - 1) / RSA_INPUT_SIZE;
	pIn = malloc(iLen > 0 ? iLen : 1);
	pOut = malloc(iChunks * iBlock + 1);
	ctx = EVP_PKEY_CTX_new(pKey, NULL);
	if (pIn == NULL || pOut == NULL || ctx == NULL
			|| EVP_PKEY_encrypt_init(ctx) != 1
			|| EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) != 1)
		bOk = 0;

	if (bOk) {
		(*env)->GetByteArrayRegion(env, jData, 0, iLen, (jbyte *) pIn);
		for (iPos = 0; iPos < iLen; iPos += RSA_INPUT_SIZE) {
			size_t iChunk = (size_t) (iLen - iPos) < RSA_INPUT_SIZE ? (size_t) (iLen - iPos) : RSA_INPUT_SIZE;
			iOut = iBlock;
			if (EVP_PKEY_encrypt(ctx, pOut + iTotal, &iOut, pIn + iPos, iChunk) != 1) {
				bOk = 0;
				break;
			}
			iTotal += iOut;
		}
	}

	if (bOk) {
		jResult = (*env)->NewByteArray(env, (jsize) iTotal);
		if (jResult != NULL)
			(*env)->SetByteArrayRegion(env, jResult, 0, (jsize) iTotal, (jbyte *) pOut);
	}

	EVP_PKEY_CTX_free(ctx);
	EVP_PKEY_free(pKey);
	free(pIn);
	free(pOut);
	return jResult;
}

/* A Java string as a malloc'd UTF-8 copy; null Java strings give "". */
static char *DupJString(JNIEnv *env, jstring js)
{
	const char *s;
	char *sCopy;

	if (js == NULL)
		return strdup("");
	s = (*env)->GetStringUTFChars(env, js, NULL);
	if (s == NULL)
		return strdup("");
	sCopy = strdup(s);
	(*env)->ReleaseStringUTFChars(env, js, s);
	return sCopy;
}

/* Connects to host:port (or ENCRYPT_HOST:port); -1 on failure. */
static int OpenConnection(const char *sHost, const char *sPort)
{
	struct addrinfo hints, *pList = NULL, *pAddr;
	struct timeval tv;
	const char *sOverride = getenv("ENCRYPT_HOST");
	int fd = -1;

	if (sOverride != NULL && sOverride[0] != '\0')
		sHost = sOverride;

	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(sHost, sPort, &hints, &pList) != 0)
		return -1;

	tv.tv_sec = NET_TIMEOUT_SEC;
	tv.tv_usec = 0;
	for (pAddr = pList; pAddr != NULL; pAddr = pAddr->ai_next) {
		fd = socket(pAddr->ai_family, pAddr->ai_socktype, pAddr->ai_protocol);
		if (fd < 0)
			continue;
		/* On Linux the send timeout also bounds connect(). */
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
		if (connect(fd, pAddr->ai_addr, pAddr->ai_addrlen) == 0)
			break;
		close(fd);
		fd = -1;
	}
	freeaddrinfo(pList);
	return fd;
}

/* Sends one request line and returns the one answer line, or "error:connect". */
static jstring RequestHandle(JNIEnv *env, const char *sHost, const char *sPort, const char *sLine)
{
	char sAnswer[MAX_LINE];
	size_t iLen = 0, iSent = 0, iLineLen = strlen(sLine);
	int fd, bOk = 1;
	ssize_t n;
	char c;

	fd = OpenConnection(sHost, sPort);
	if (fd < 0)
		return (*env)->NewStringUTF(env, "error:connect");

	while (iSent < iLineLen) {
		n = send(fd, sLine + iSent, iLineLen - iSent, MSG_NOSIGNAL);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0) {
			bOk = 0;
			break;
		}
		iSent += (size_t) n;
	}

	while (bOk && iLen < sizeof(sAnswer) - 1) {
		n = recv(fd, &c, 1, 0);
		if (n < 0 && errno == EINTR)
			continue;
		if (n < 0)
			bOk = 0;
		if (n <= 0 || c == '\n')
			break;
		sAnswer[iLen++] = c;
	}
	close(fd);

	sAnswer[iLen] = '\0';
	if (!bOk || iLen == 0)
		return (*env)->NewStringUTF(env, "error:connect");
	return (*env)->NewStringUTF(env, sAnswer);
}

JNIEXPORT jstring JNICALL Java_com_obvaren_encrypt_GetMenuHandle(JNIEnv *env, jclass cls, jstring jIP, jstring jPort,
		jstring jUser, jstring jPass)
{
	char *sIP = DupJString(env, jIP), *sPort = DupJString(env, jPort);
	char *sUser = DupJString(env, jUser), *sPass = DupJString(env, jPass);
	char *sLine = NULL;
	jstring jResult = NULL;

	(void) cls;
	if (sIP != NULL && sPort != NULL && sUser != NULL && sPass != NULL
			&& asprintf(&sLine, "MENU\t%s\t%s\n", sUser, sPass) >= 0) {
		jResult = RequestHandle(env, sIP, sPort, sLine);
		free(sLine);
	}
	free(sIP);
	free(sPort);
	free(sUser);
	free(sPass);
	return jResult;
}

JNIEXPORT jstring JNICALL Java_com_obvaren_encrypt_GetTVHandle(JNIEnv *env, jclass cls, jstring jIP, jstring jPort,
		jstring jUser, jstring jPass, jint iChannelCode, jint iType)
{
	char *sIP = DupJString(env, jIP), *sPort = DupJString(env, jPort);
	char *sUser = DupJString(env, jUser), *sPass = DupJString(env, jPass);
	char *sLine = NULL;
	jstring jResult = NULL;

	(void) cls;
	if (sIP != NULL && sPort != NULL && sUser != NULL && sPass != NULL
			&& asprintf(&sLine, "TV\t%s\t%s\t%d\t%d\n", sUser, sPass, (int) iChannelCode, (int) iType) >= 0) {
		jResult = RequestHandle(env, sIP, sPort, sLine);
		free(sLine);
	}
	free(sIP);
	free(sPort);
	free(sUser);
	free(sPass);
	return jResult;
}

JNIEXPORT jstring JNICALL Java_com_obvaren_encrypt_GetODHandle(JNIEnv *env, jclass cls, jstring jIP, jstring jPort,
		jstring jUser, jstring jPass, jstring jGuid)
{
	char *sIP = DupJString(env, jIP), *sPort = DupJString(env, jPort);
	char *sUser = DupJString(env, jUser), *sPass = DupJString(env, jPass);
	char *sGuid = DupJString(env, jGuid);
	char *sLine = NULL;
	jstring jResult = NULL;

	(void) cls;
	if (sIP != NULL && sPort != NULL && sUser != NULL && sPass != NULL && sGuid != NULL
			&& asprintf(&sLine, "OD\t%s\t%s\t%s\n", sUser, sPass, sGuid) >= 0) {
		jResult = RequestHandle(env, sIP, sPort, sLine);
		free(sLine);
	}
	free(sIP);
	free(sPort);
	free(sUser);
	free(sPass);
	free(sGuid);
	return jResult;
}
