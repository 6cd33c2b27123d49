/*
 * Exposes recording to JavaScript as a Weex module: initLog registers a log callback, and
 * startRecord builds an AudioTransImpl and registers the callback that receives audio chunks.
 * AudioTransImpl calls the static streamCallBack and ProjectLog from its own recording thread, so
 * both callbacks live in static fields shared by every module instance. Call initLog first, or
 * earlier log lines are dropped.
 */
package com.valnotro.audiostreamtransutil;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class AudioTransHandle extends WXModule
{
    AudioTransImpl audioTrans=null;

    /**
     * Static so AudioTransImpl can reach them without a reference to this module; each new
     * registration replaces the previous one for all instances.
     */
    static JSCallback logCallback;
    static JSCallback audioStreamCallback;


    @JSMethod(uiThread = true)
    public void initLog(JSCallback callback){
        logCallback = callback;
        ProjectLog("初始化日志成功");
    }

    //todo     录制控制
    @JSMethod(uiThread = true)
    public void startRecord(int sampleRate, int channels, int bit ,int audioSource, JSCallback stream){
        synchronized(this){
            // Stops the recorder this module already holds; without this its AudioRecord would
            // stay open and its thread would keep sending chunks to the replaced callback.
            if (audioTrans!=null&&audioTrans.isRecording) {
                audioTrans.stopRecord();
            }
            audioTrans = new AudioTransImpl(sampleRate,channels,bit,mUniSDKInstance.getContext(),audioSource);

            //数据流回调
            audioStreamCallback = stream;

            //启动资源
            audioTrans.startRecord();
        }
    }

    @JSMethod(uiThread = true)
    public void stopRecord(){


        synchronized (this) {

            if (audioTrans!=null) {
                audioTrans.stopRecord();
                // TODO: 增加是否能关闭成功的快速判断
                // TODO: 增加是否关闭过程中，失败后重启的可能
            }

        }
    }


    //        数据流回调js
    public static void streamCallBack(byte[] stream){
        // Chunks arriving before any startRecord, or after the callback is cleared, are discarded.
        if (audioStreamCallback == null) {
            return;
        }

        JSONObject streamobj = new JSONObject();

        streamobj.put("stream", stream);

        // invokeAndKeepAlive leaves the Weex callback usable, so the same JS function receives
        // every chunk.
        audioStreamCallback.invokeAndKeepAlive(streamobj);
    }

    public static void ProjectLog(String message) {
        if (logCallback == null) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("Audio_Util_Java_Log", message);
        logCallback.invokeAndKeepAlive(data);
    }


}
