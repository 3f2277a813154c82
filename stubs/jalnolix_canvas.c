/*
 * Stand-in for the host program's native canvas, which the host loads for 001's
 * JalnolixCanvasJniImpl; the library itself never loads it. It fills rectangles into an RGB
 * pixel buffer and returns it as a PNG file made with zlib. draw_text draws nothing: the 2D
 * beans never draw text. Colours are read as "#RRGGBB"; null or unreadable means black bars on
 * a white background.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

typedef struct {
    int width, height, orientation;
    unsigned char bar[3];
    unsigned char *rgb;
} canvas;

static void read_colour(JNIEnv *env, jstring s, unsigned char out[3], unsigned int dflt)
{
    unsigned int v = dflt;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        char *end;
        if (c != NULL && c[0] == '#' && strlen(c) == 7) {
            unsigned long parsed = strtoul(c + 1, &end, 16);
            if (*end == '\0') v = (unsigned int)parsed;
        }
        if (c != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
    }
    out[0] = v >> 16 & 0xFF; out[1] = v >> 8 & 0xFF; out[2] = v & 0xFF;
}

static jlong JNICALL create_obj(JNIEnv *env, jclass cls, jfloat resolution, jint width, jint height,
        jfloat orientation, jboolean antiAlias, jstring col, jstring colText, jstring colBackground)
{
    unsigned char bg[3];
    canvas *c;
    int o = ((int)orientation % 360 + 360) % 360;
    if (width <= 0 || height <= 0 || o % 90 != 0 || (c = calloc(1, sizeof(canvas))) == NULL) return 0;
    c->rgb = malloc((size_t)width * height * 3);
    if (c->rgb == NULL) { free(c); return 0; }
    c->width = width; c->height = height; c->orientation = o;
    read_colour(env, col, c->bar, 0x000000);
    read_colour(env, colBackground, bg, 0xFFFFFF);
    for (size_t i = 0; i < (size_t)width * height; i++) memcpy(c->rgb + 3 * i, bg, 3);
    return (jlong)(intptr_t)c;
}

static void JNICALL release_obj(JNIEnv *env, jclass cls, jlong base)
{
    canvas *c = (canvas *)(intptr_t)base;
    if (c != NULL) { free(c->rgb); free(c); }
}

/* Turns the rectangle as barcode4j's bitmap canvas turns its image, counter-clockwise, then fills
   the pixels between its edges, each rounded to a whole pixel. */
static void JNICALL fill_rect(JNIEnv *env, jclass cls, jlong base, jdouble x, jdouble y, jdouble w, jdouble h)
{
    canvas *c = (canvas *)(intptr_t)base;
    double x0 = x, y0 = y, rw = w, rh = h;
    if (c == NULL) return;
    switch (c->orientation) {
    case 90:  x0 = y; y0 = c->height - x - w; rw = h; rh = w; break;
    case 180: x0 = c->width - x - w; y0 = c->height - y - h; break;
    case 270: x0 = c->width - y - h; y0 = x; rw = h; rh = w; break;
    }
    int left = (int)fmax(0, floor(x0 + 0.25)), right = (int)fmin(c->width, floor(x0 + rw + 0.25));
    int top = (int)fmax(0, floor(y0 + 0.25)), bottom = (int)fmin(c->height, floor(y0 + rh + 0.25));
    for (int py = top; py < bottom; py++)
        for (int px = left; px < right; px++) memcpy(c->rgb + 3 * ((size_t)py * c->width + px), c->bar, 3);
}

static void JNICALL draw_text(JNIEnv *env, jclass cls, jlong base, jstring text, jdouble x, jdouble y,
        jdouble sx, jstring fontName, jfloat fontSize, jint align)
{
}

static void put32(unsigned char *p, unsigned long v)
{
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

/* Appends one PNG chunk: length, type, data and the CRC of type and data. */
static unsigned char *chunk(unsigned char *p, const char *type, const unsigned char *data, unsigned long len)
{
    put32(p, len);
    memcpy(p + 4, type, 4);
    if (len > 0) memcpy(p + 8, data, len);
    put32(p + 8 + len, crc32(0, p + 4, len + 4));
    return p + 12 + len;
}

static jbyteArray JNICALL finish_and_save(JNIEnv *env, jclass cls, jlong base, jstring ft)
{
    canvas *c = (canvas *)(intptr_t)base;
    if (c == NULL) return NULL;
    size_t row = (size_t)c->width * 3 + 1, rawLen = row * c->height;
    unsigned char *raw = malloc(rawLen);
    uLongf zLen = compressBound(rawLen);
    unsigned char *out = malloc(8 + 25 + 12 + zLen + 12);
    jbyteArray result = NULL;
    if (raw != NULL && out != NULL) {
        for (int y = 0; y < c->height; y++) {
            raw[y * row] = 0; /* no filter */
            memcpy(raw + y * row + 1, c->rgb + (size_t)y * c->width * 3, row - 1);
        }
        unsigned char ihdr[13] = {0};
        put32(ihdr, c->width);
        put32(ihdr + 4, c->height);
        ihdr[8] = 8; /* bit depth */
        ihdr[9] = 2; /* RGB */
        memcpy(out, "\x89PNG\r\n\x1a\n", 8);
        unsigned char *p = chunk(out + 8, "IHDR", ihdr, 13);
        if (compress2(p + 8, &zLen, raw, rawLen, Z_BEST_COMPRESSION) == Z_OK) {
            p = chunk(p, "IDAT", p + 8, zLen);
            p = chunk(p, "IEND", NULL, 0);
            result = (*env)->NewByteArray(env, (jsize)(p - out));
            if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, (jsize)(p - out), (jbyte *)out);
        }
    }
    free(raw);
    free(out);
    return result;
}

static JNINativeMethod methods[] = {
    {"create_obj", "(FIIFZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)J", (void *)create_obj},
    {"release_obj", "(J)V", (void *)release_obj},
    {"fill_rect", "(JDDDD)V", (void *)fill_rect},
    {"draw_text", "(JLjava/lang/String;DDDLjava/lang/String;FI)V", (void *)draw_text},
    {"finish_and_save", "(JLjava/lang/String;)[B", (void *)finish_and_save},
};

/* Binds the natives when the host loads this file, whichever class loader it loads it from. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass cls;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    cls = (*env)->FindClass(env, "com/jalnolix/extensions/barcode/output/JalnolixCanvasJniImpl");
    if (cls == NULL || (*env)->RegisterNatives(env, cls, methods, sizeof methods / sizeof methods[0]) != 0)
        return JNI_ERR;
    return JNI_VERSION_1_6;
}
