package ai.velvatro.sdk.utils

import java.io.InputStream

object VelvaTroUtil {
    /** The whole stream as UTF-8 text; the stream is closed. */
    fun getInputStreamString(stream: InputStream): String = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
}
