/*
 * Exposes SheSdk's companion stream calls under ByJs names, each forwarding its arguments
 * unchanged, so the stream state stays in SheSdk.
 */
package uts.sdk.modules.sheSdk

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback

import java.io.BufferedOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection

abstract class SheSdkByJs : SheSdk() {

    companion object {
        /**
         * Each field holds what SheSdk's field held when this companion object was first loaded;
         * later startStream or endStream calls do not update it.
         */
        var connection: HttpURLConnection? = SheSdk.connection
        var outputStream: OutputStream? = SheSdk.outputStream
        var bufferedOutputStream: BufferedOutputStream? = SheSdk.bufferedOutputStream



        fun startStreamByJs(requrl: String, token: String, callbackFunc: UTSCallback): Unit {
            SheSdk.startStream(requrl, token, callbackFunc)
        }

        fun sendChunkByJs(data: UTSArray<Number>): Unit {
            SheSdk.sendChunk(data)
        }

        fun endStreamByJs(callbackFunc: UTSCallback): Unit {
            SheSdk.endStream(callbackFunc)
        }

        /**
         * 中止流式处理
         */
        fun abortStreamByJs(): Unit {
            SheSdk.abortStream()
        }
    }
}
