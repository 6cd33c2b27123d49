/*
 * Declares a streamed upload's calls: start with a URL, token and callback, send byte chunks, then
 * end it or abort it.
 */
package uts.sdk.modules.sheSdk

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback

interface ISheSdk {

    /**
     * 开始流式处理
     */
    fun startStream(requrl: String, token: String, callbackFunc: UTSCallback)

    /**
     * 发送数据块
     */
    fun sendChunk(data: UTSArray<Number>)


    /**
     * 结束流式处理
     */
    fun endStream(callbackFunc: UTSCallback)

    /**
     * 中止流式处理
     */
    fun abortStream()
}
