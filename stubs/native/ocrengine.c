/*
 * Stand-in for the business-card OCR engine libocrengine (natives of scan.bcr.ch.NativeOcr),
 * whose source is not had, and the natives of com.fenvatia.aipim.m.engine.ImageEngine.
 * Images are decoded, scaled and written with Leptonica; recognition is done by tesseract
 * (libtesseract C API) and its text lines are sorted into card fields by simple rules.
 * Only the natives that the app's jobs reach are here. No licence key is checked.
 * Languages: those this product offers (1 English, 2 Chinese, 3 European). Field text is handed
 * back NUL-terminated in GBK (1, 2; Big5 after codeConvert 3) or ISO-8859-1 (3).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <iconv.h>
#include <leptonica/allheaders.h>
#include <tesseract/capi.h>

/* libgomp (tesseract's OpenMP): on a busy machine its spinning threads slow recognition a hundredfold */
extern void omp_set_num_threads(int n);

typedef struct Field { int id; char text[256]; struct Field *next; } Field;
typedef struct {
	TessBaseAPI *api; int lang; Field *fields;
	int progress, cancelled; ETEXT_DESC *monitor; JNIEnv *env; jclass cls;	/* of the recognition running */
} Engine;
typedef struct { PIX *pix; } Image;

#define BLUR_LIMIT 25	/* below it an image counts as blurred */
#define ENGINE(h) ((Engine *)(intptr_t)(h))
#define IMAGE(h) ((Image *)(intptr_t)(h))

static const char *tess_lang(int lang)
{
	switch (lang) {
	case 2: return "chi_sim+chi_tra+eng";
	case 3: return "Latin";	/* the European languages */
	default: return "eng";
	}
}

static const char *charset(int lang)
{
	return lang == 3 ? "ISO-8859-1//TRANSLIT" : "GBK//TRANSLIT";
}

/* Converts the NUL-terminated text in buf (size n) from one charset to another, in place. */
static int convert(char *buf, int n, const char *to, const char *from)
{
	char out[1024], *in = buf, *o = out;
	size_t il = strnlen(buf, n), ol = sizeof(out) - 1;
	iconv_t cd = iconv_open(to, from);
	if (cd == (iconv_t)-1)
		return -1;
	while (il > 0 && iconv(cd, &in, &il, &o, &ol) == (size_t)-1 && il > 0 && ol > 0) {
		in++; il--; *o++ = '?'; ol--;	/* a byte that is no character of the charset */
	}
	iconv_close(cd);
	*o = 0;
	n = (int)(o - out) < n - 1 ? (int)(o - out) : n - 1;
	memcpy(buf, out, n);
	buf[n] = 0;
	return n;
}

static void free_fields(Engine *e)
{
	while (e->fields) {
		Field *f = e->fields->next;
		free(e->fields);
		e->fields = f;
	}
}

/* ---- card field rules ---- */

static int has(const char *s, const char *const *words)
{
	for (; *words; words++) {
		const char *p = strcasestr(s, *words);
		size_t n = strlen(*words);
		/* a short word counts only standing alone ("tel" but not "hotel") */
		if (p && (n > 3 || !isalpha((unsigned char)**words)
				|| ((p == s || !isalpha((unsigned char)p[-1])) && !isalpha((unsigned char)p[n]))))
			return 1;
	}
	return 0;
}

static int digits(const char *s)
{
	int n = 0;
	for (; *s; s++)
		n += isdigit((unsigned char)*s) != 0;
	return n;
}

/* Removes a leading label such as "Tel:" or "地址：" from the line. */
static const char *value_of(const char *s)
{
	const char *c = strpbrk(s, ":;"), *w = strstr(s, "\xef\xbc\x9a");	/* ':' ';' or '：' */
	if (w && (!c || w < c))
		c = w + 2;
	if (c && c - s < 16)
		s = c + 1;
	while (*s == ' ')
		s++;
	return s;
}

/* Copies the word of s that holds mark ("@" for a mail address, "www." or "http" for a web address). */
static void word_with(const char *s, const char *mark, char *out, int n)
{
	const char *p = strcasestr(s, mark), *b, *e;
	for (b = p; b > s && b[-1] != ' ' && b[-1] != ':'; b--)
		;
	for (e = p; *e && *e != ' '; e++)
		;
	snprintf(out, n, "%.*s", (int)(e - b), b);
}

/* Phone numbers: from the first digit, '+' or '(' after the label on. */
static void number_of(const char *s, char *out, int n)
{
	s = value_of(s);
	while (*s && !isdigit((unsigned char)*s) && *s != '+' && *s != '(')
		s++;
	snprintf(out, n, "%s", s);
}

static const char *const MAIL[] = { "@", NULL };
static const char *const DOMAIN[] = { ".com", ".net", ".org", ".cn", NULL };
/* 传真 傳真 */
static const char *const FAX[] = { "fax", "F:", "\xe4\xbc\xa0\xe7\x9c\x9f", "\xe5\x82\xb3\xe7\x9c\x9f", NULL };
/* 手机 手機 */
static const char *const MOBILE[] = { "mobile", "mob.", "mob:", "cell", "M:", "\xe6\x89\x8b\xe6\x9c\xba", "\xe6\x89\x8b\xe6\xa9\x9f", NULL };
/* 电话 電話 */
static const char *const PHONE[] = { "tel", "phone", "T:", "P:", "\xe7\x94\xb5\xe8\xaf\x9d", "\xe9\x9b\xbb\xe8\xa9\xb1", NULL };
/* 地址 路 街 号 號 层 樓 室 */
static const char *const ADDRESS[] = { "addr", "add:", "street", "road", "avenue", "ave.", " st.", " rd", "suite", "floor", "stra\xc3\x9f" "e",
	"strasse", "\xe5\x9c\xb0\xe5\x9d\x80", "\xe8\xb7\xaf", "\xe8\xa1\x97", "\xe5\x8f\xb7", "\xe8\x99\x9f", "\xe5\xb1\x82", "\xe6\xa8\x93", "\xe5\xae\xa4", NULL };
/* 公司 集团 集團 */
static const char *const COMPANY[] = { "co.", "ltd", "inc", "corp", "llc", "gmbh", "company", "limited", "group",
	"\xe5\x85\xac\xe5\x8f\xb8", "\xe9\x9b\x86\xe5\x9b\xa2", "\xe9\x9b\x86\xe5\x9c\x98", NULL };
/* 经理 經理 总监 總監 工程师 工程師 主任 总裁 總裁 董事 */
static const char *const TITLE[] = { "manager", "direct", "engineer", "president", "ceo", "cto", "cfo", "officer", "chief",
	"head of", "consultant", "designer", "developer", "assistant", "specialist", "representative", "sales",
	"\xe7\xbb\x8f\xe7\x90\x86", "\xe7\xb6\x93\xe7\x90\x86", "\xe6\x80\xbb\xe7\x9b\x91", "\xe7\xb8\xbd\xe7\x9b\xa3", "\xe5\xb7\xa5\xe7\xa8\x8b\xe5\xb8\x88", "\xe5\xb7\xa5\xe7\xa8\x8b\xe5\xb8\xab", "\xe4\xb8\xbb\xe4\xbb\xbb", "\xe6\x80\xbb\xe8\xa3\x81", "\xe7\xb8\xbd\xe8\xa3\x81", "\xe8\x91\xa3\xe4\xba\x8b", NULL };

/* Sorts one text line (UTF-8) into a field id and its value; returns 0 for a line that fits none. */
static int classify(const char *s, char *v, int n, int have_name)
{
	int d = digits(s);
	if (has(s, MAIL)) { word_with(s, "@", v, n); return 20; }
	if (d >= 6 && has(s, FAX)) { number_of(s, v, n); return 18; }
	if (d >= 6 && has(s, MOBILE)) { number_of(s, v, n); return 16; }
	if (d >= 6 && has(s, PHONE)) { number_of(s, v, n); return 14; }
	if (strcasestr(s, "www.") || strcasestr(s, "http")) { word_with(s, strcasestr(s, "www.") ? "www." : "http", v, n); return 21; }
	if (has(s, DOMAIN) && !strchr(value_of(s), ' ')) { snprintf(v, n, "%s", value_of(s)); return 21; }
	if (has(s, ADDRESS)) { snprintf(v, n, "%s", value_of(s)); return 8; }
	if (d >= 6 && d * 2 >= (int)strlen(value_of(s))) {
		number_of(s, v, n);
		return (v[0] == '1' && digits(v) == 11) || !strncmp(v, "+86 1", 5) ? 16 : 14;
	}
	if (has(s, COMPANY)) { snprintf(v, n, "%s", s); return 7; }
	if (has(s, TITLE)) { snprintf(v, n, "%s", s); return 4; }
	if (!have_name && d == 0 && strlen(s) >= 2 && strlen(s) <= 40) { snprintf(v, n, "%s", s); return 1; }
	return 0;
}

/* tesseract puts spaces between CJK characters: drops a space that has a non-ASCII byte on both sides. */
static void join_cjk(char *s)
{
	char *o = s, *p;
	for (p = s; *p; p++)
		if (!(*p == ' ' && o > s && (o[-1] & 0x80) && (p[1] & 0x80)))
			*o++ = *p;
	*o = 0;
}

static Field *fields_of(char *text, int lang)
{
	Field *head = NULL, **tail = &head;
	int have_name = 0;
	char *line, *save = NULL;
	for (line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
		char v[256];
		int id, len;
		while (*line == ' ')
			line++;
		len = strlen(line);
		while (len > 0 && line[len - 1] == ' ')
			line[--len] = 0;
		if (len == 0)
			continue;
		join_cjk(line);
		id = classify(line, v, sizeof(v), have_name);
		if (id == 0 || !v[0])
			continue;
		have_name |= id == 1;
		*tail = calloc(1, sizeof(Field));
		(*tail)->id = id;
		snprintf((*tail)->text, sizeof((*tail)->text), "%s", v);
		convert((*tail)->text, sizeof((*tail)->text), charset(lang), "UTF-8");
		tail = &(*tail)->next;
	}
	return head;
}

/* ---- NativeOcr ---- */

/* Hands the progress to the static NativeOcr.Progress; its 0 answer cancels the recognition. */
static int progress(Engine *e, int value)
{
	jmethodID m;
	if (!e->progress || !e->env)
		return 1;
	m = (*e->env)->GetStaticMethodID(e->env, e->cls, "Progress", "(II)I");
	return (*e->env)->CallStaticIntMethod(e->env, e->cls, m, value, 0);
}

static bool cancel(void *self, int words)
{
	Engine *e = self;
	e->cancelled |= progress(e, TessMonitorGetProgress(e->monitor)) == 0;
	return e->cancelled;
}

JNIEXPORT jint JNICALL Java_scan_bcr_ch_NativeOcr_startBCR___3J_3B_3BI_3B(JNIEnv *env, jobject self,
	jlongArray pp, jbyteArray dataPath, jbyteArray options, jint lang, jbyteArray license)
{
	Engine *e = calloc(1, sizeof(Engine));
	jlong h = (jlong)(intptr_t)e;
	e->api = TessBaseAPICreate();
	e->lang = lang;
	if (TessBaseAPIInit3(e->api, NULL, tess_lang(lang)) != 0) {
		TessBaseAPIDelete(e->api);
		free(e);
		return 0;
	}
	TessBaseAPISetVariable(e->api, "debug_file", "/dev/null");
	(*env)->SetLongArrayRegion(env, pp, 0, 1, &h);
	return 1;
}

JNIEXPORT jint JNICALL Java_scan_bcr_ch_NativeOcr_closeBCR(JNIEnv *env, jobject self, jlongArray pp)
{
	jlong h = 0;
	(*env)->GetLongArrayRegion(env, pp, 0, 1, &h);
	if (h) {
		free_fields(ENGINE(h));
		TessBaseAPIEnd(ENGINE(h)->api);
		TessBaseAPIDelete(ENGINE(h)->api);
		free(ENGINE(h));
		h = 0;
		(*env)->SetLongArrayRegion(env, pp, 0, 1, &h);
	}
	return 1;
}

JNIEXPORT void JNICALL Java_scan_bcr_ch_NativeOcr_setProgressFunc(JNIEnv *env, jobject self, jlong h, jboolean go)
{
	ENGINE(h)->progress = go;
}

JNIEXPORT jint JNICALL Java_scan_bcr_ch_NativeOcr_setoption(JNIEnv *env, jobject self, jlong h, jbyteArray name, jbyteArray value)
{
	return 1;	/* the engine's own options have no counterpart in tesseract */
}

/* The data is the image handle of ImageEngine (a Leptonica PIX of the given size). */
JNIEXPORT jlong JNICALL Java_scan_bcr_ch_NativeOcr_loadImageMem(JNIEnv *env, jobject self, jlong h, jlong data,
	jint width, jint height, jint channel)
{
	PIX *pix = (PIX *)(intptr_t)data;
	Image *img;
	if (!h || !pix || pixGetWidth(pix) != width || pixGetHeight(pix) != height)
		return 0;
	img = malloc(sizeof(Image));
	img->pix = pixClone(pix);
	return (jlong)(intptr_t)img;
}

JNIEXPORT jint JNICALL Java_scan_bcr_ch_NativeOcr_freeImage(JNIEnv *env, jobject self, jlong h, jlongArray state)
{
	jlong i = 0;
	(*env)->GetLongArrayRegion(env, state, 0, 1, &i);
	if (i) {
		pixDestroy(&IMAGE(i)->pix);
		free(IMAGE(i));
		i = 0;
		(*env)->SetLongArrayRegion(env, state, 0, 1, &i);
	}
	return 1;
}

/* 2 for a blurred (or empty) image, 1 otherwise: variance of the Laplacian of the gray image at about 1000 pixels. */
JNIEXPORT jint JNICALL Java_scan_bcr_ch_NativeOcr_imageChecking(JNIEnv *env, jobject self, jlong h, jlong i, jint id)
{
	PIX *g = pixConvertTo8(IMAGE(i)->pix, 0), *s;
	int w = pixGetWidth(g), ht = pixGetHeight(g), x, y, wpl;
	float f = 1000.0f / (w > ht ? w : ht);
	double sum = 0, sq = 0, n;
	l_uint32 *d;
	s = f < 1 ? pixScale(g, f, f) : pixClone(g);
	pixDestroy(&g);
	w = pixGetWidth(s); ht = pixGetHeight(s); wpl = pixGetWpl(s); d = pixGetData(s);
	for (y = 1; y < ht - 1; y++)
		for (x = 1; x < w - 1; x++) {
			l_uint32 *r = d + y * wpl;
			int l = GET_DATA_BYTE(r - wpl, x) + GET_DATA_BYTE(r + wpl, x) + GET_DATA_BYTE(r, x - 1) + GET_DATA_BYTE(r, x + 1)
				- 4 * GET_DATA_BYTE(r, x);
			sum += l;
			sq += (double)l * l;
		}
	pixDestroy(&s);
	n = (double)(w - 2) * (ht - 2);
	return n > 0 && sq / n - (sum / n) * (sum / n) >= BLUR_LIMIT ? 1 : 2;
}

/* Straightens the image (its skew angle); the corrected image replaces the one of the handle. */
JNIEXPORT jlong JNICALL Java_scan_bcr_ch_NativeOcr_GetBcrPerspectiveImg(JNIEnv *env, jobject self, jlong h, jbyteArray xml, jlong i)
{
	PIX *p = pixDeskew(IMAGE(i)->pix, 0);
	if (p) {
		pixDestroy(&IMAGE(i)->pix);
		IMAGE(i)->pix = p;
	}
	return i;
}

JNIEXPORT jint JNICALL Java_scan_bcr_ch_NativeOcr_doImageBCR__JJ_3J_3B(JNIEnv *env, jobject self, jlong h, jlong i,
	jlongArray result, jbyteArray path)
{
	Engine *e = ENGINE(h);
	jlong first;
	char *text;
	int ret;
	if (!h || !i)
		return 0;
	free_fields(e);
	e->env = env;
	e->cls = (*env)->GetObjectClass(env, self);
	e->cancelled = progress(e, 0) == 0;
	e->monitor = TessMonitorCreate();
	TessMonitorSetCancelFunc(e->monitor, cancel);
	TessMonitorSetCancelThis(e->monitor, e);
	TessBaseAPISetImage2(e->api, IMAGE(i)->pix);
	omp_set_num_threads(1);	/* for the parallel parts started from this thread */
	ret = e->cancelled ? -1 : TessBaseAPIRecognize(e->api, e->monitor);
	TessMonitorDelete(e->monitor);
	if (ret != 0) {
		e->env = NULL;
		return e->cancelled ? 3 : 0;
	}
	text = TessBaseAPIGetUTF8Text(e->api);
	e->fields = fields_of(text, e->lang);
	TessDeleteText(text);
	TessBaseAPIClear(e->api);
	first = (jlong)(intptr_t)e->fields;
	(*env)->SetLongArrayRegion(env, result, 0, 1, &first);
	progress(e, 100);
	e->env = NULL;
	return 1;
}

/* Writes the image as a JPEG file to the NUL-terminated path. */
JNIEXPORT jlong JNICALL Java_scan_bcr_ch_NativeOcr_SaveImage__JJ_3BII(JNIEnv *env, jobject self, jlong h, jlong i,
	jbyteArray path, jint id, jint color)
{
	jbyte *p = (*env)->GetByteArrayElements(env, path, NULL);
	int ret = pixWriteJpeg((const char *)p, IMAGE(i)->pix, 90, 0);
	(*env)->ReleaseByteArrayElements(env, path, p, JNI_ABORT);
	return ret == 0;
}

JNIEXPORT jint JNICALL Java_scan_bcr_ch_NativeOcr_getFieldId(JNIEnv *env, jobject self, jlong f)
{
	return ((Field *)(intptr_t)f)->id;
}

JNIEXPORT jint JNICALL Java_scan_bcr_ch_NativeOcr_getFieldText(JNIEnv *env, jobject self, jlong f, jbyteArray buf, jint len)
{
	const char *t = ((Field *)(intptr_t)f)->text;
	int n = strlen(t) < (size_t)len ? (int)strlen(t) : len - 1;
	(*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *)t);
	(*env)->SetByteArrayRegion(env, buf, n, 1, (const jbyte *)"");
	return n;
}

JNIEXPORT jlong JNICALL Java_scan_bcr_ch_NativeOcr_getNextField(JNIEnv *env, jobject self, jlong f)
{
	return (jlong)(intptr_t)((Field *)(intptr_t)f)->next;
}

/* 3: GBK text to Big5, in place (a character Big5 lacks becomes '?'). */
JNIEXPORT jint JNICALL Java_scan_bcr_ch_NativeOcr_codeConvert(JNIEnv *env, jobject self, jlong h, jbyteArray buf, jint code)
{
	jsize n = (*env)->GetArrayLength(env, buf);
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	int ret = code == 3 ? convert((char *)b, n, "BIG5//TRANSLIT", "GBK") : (int)strnlen((char *)b, n);
	(*env)->ReleaseByteArrayElements(env, buf, b, 0);
	return ret;
}

/* ---- ImageEngine ---- */

/* Decodes the image data (or, with data null, the file) into a PIX of 8 (component 1) or 32 bits a pixel. */
JNIEXPORT jlong JNICALL Java_com_fenvatia_aipim_m_engine_ImageEngine_read(JNIEnv *env, jclass c, jbyteArray data, jstring path,
	jint component, jintArray size)
{
	PIX *pix, *p;
	jint wh[2];
	if (data) {
		jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
		pix = pixReadMem((const l_uint8 *)b, (*env)->GetArrayLength(env, data));
		(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
	} else {
		const char *s = (*env)->GetStringUTFChars(env, path, NULL);
		pix = pixRead(s);
		(*env)->ReleaseStringUTFChars(env, path, s);
	}
	if (!pix)
		return 0;
	p = component == 1 ? pixConvertTo8(pix, 0) : pixConvertTo32(pix);
	pixDestroy(&pix);
	wh[0] = pixGetWidth(p);
	wh[1] = pixGetHeight(p);
	(*env)->SetIntArrayRegion(env, size, 0, 2, wh);
	return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_fenvatia_aipim_m_engine_ImageEngine_free(JNIEnv *env, jclass c, jlong image)
{
	PIX *p = (PIX *)(intptr_t)image;
	pixDestroy(&p);
}

/* Writes src scaled to fit in width x height as a JPEG file dst. */
JNIEXPORT jboolean JNICALL Java_com_fenvatia_aipim_m_engine_ImageEngine_resize(JNIEnv *env, jclass c, jstring src, jstring dst,
	jint width, jint height, jint quality)
{
	const char *s = (*env)->GetStringUTFChars(env, src, NULL), *d = (*env)->GetStringUTFChars(env, dst, NULL);
	PIX *pix = pixRead(s), *p = NULL, *q = NULL;
	int ok = 0;
	if (pix && (p = pixConvertTo32(pix))) {
		float fx = (float)width / pixGetWidth(p), fy = (float)height / pixGetHeight(p);
		q = pixScale(p, fx < fy ? fx : fy, fx < fy ? fx : fy);
		ok = q && pixWriteJpeg(d, q, quality, 0) == 0;
	}
	pixDestroy(&pix);
	pixDestroy(&p);
	pixDestroy(&q);
	(*env)->ReleaseStringUTFChars(env, src, s);
	(*env)->ReleaseStringUTFChars(env, dst, d);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_com_fenvatia_aipim_m_engine_ImageEngine_header(JNIEnv *env, jclass c, jstring path, jintArray size)
{
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	l_int32 format, wh[2], bps, spp, cmap;
	int ok = pixReadHeader(s, &format, &wh[0], &wh[1], &bps, &spp, &cmap) == 0;
	(*env)->ReleaseStringUTFChars(env, path, s);
	if (ok)
		(*env)->SetIntArrayRegion(env, size, 0, 2, (jint *)wh);
	return ok;
}
