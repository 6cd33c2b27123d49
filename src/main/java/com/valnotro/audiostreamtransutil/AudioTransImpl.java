/*
 * Records microphone audio on its own thread and passes every chunk to
 * AudioTransHandle.streamCallBack, with progress sent to AudioTransHandle.ProjectLog. startRecord
 * runs initRecord, which creates and starts the AudioRecord and sets isRecording, then starts a
 * thread on run. run reads until isRecording turns false or a read fails, then calls stopRecord,
 * which AudioTransHandle can also call; stopRecord clears the recorder, the buffer and the flag
 * under this object's lock.
 */
package com.valnotro.audiostreamtransutil;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;

import androidx.core.app.ActivityCompat;

import com.taobao.weex.common.WXModule;

import java.util.Arrays;

public class AudioTransImpl extends  WXModule implements Runnable
{
//    变量区


    //录音
    private  int rate = 16000; // 采样率
    /**
     * Any value other than 1 selects stereo in initRecord.
     */
    private  int channel = 1;  // 声道 单声道
    /**
     * Passed as the encoding argument to getMinBufferSize and AudioRecord, so it must be an
     * AudioFormat encoding constant rather than a bit count.
     */
    private  int bit = 2;      // 采样格式

    /**
     * Shared between threads: initRecord sets it true after startRecording, stopRecord sets it
     * false, and run loops only while it is true.
     */
    Boolean isRecording =false;
    private Thread recordingThread;



    private byte[] mData;                     //音频mData数组

    private AudioRecord audioRecordInstance;

    /**
     * Twice the minimum buffer size; run asks for half of it per read.
     */
    int bufferSize ;

    private Context uniContext;

//    音源变量

    int audioSource;

    /**
     * 变量初始化
     * @param uniContext uniappweex的context环境
     */
    public AudioTransImpl(int rate, int channel, int bit, Context uniContext, int audioSource){
        this.rate = rate;
        this.channel = channel;
        this.bit = bit;
        this.uniContext = uniContext;
        this.audioSource = audioSource;
    }

    /**
     * 变量初始化
     */
    public AudioTransImpl(){
    }

    /**
     * 启动录音

     */
    public void startRecord() {


        AudioTransHandle.ProjectLog("startRecord正在初始化");


        try{
            initRecord();//音频申请初始化

            AudioTransHandle.ProjectLog("startRecord初始化完成，正在开启新线程录音");
            //录音创建新线程
            recordingThread = new Thread(this);
            recordingThread.start();
            AudioTransHandle.ProjectLog("startRecord开启新线程成功");



        }catch(Exception e){
            AudioTransHandle.ProjectLog("录音线程开启失败:" + e);
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {

        AudioTransHandle.ProjectLog("stopRecord停止录音");
        // run's finally and AudioTransHandle may both call this; the second caller finds
        // audioRecordInstance null and only logs.
        synchronized(this){
            //    停止录音
            if (audioRecordInstance != null) {
                try {
                    audioRecordInstance.setRecordPositionUpdateListener(null);
                    audioRecordInstance.stop();
                    audioRecordInstance.release();
                }catch(Exception e){
                    AudioTransHandle.ProjectLog("stopRecord停止录音err:"+e);
                }
                audioRecordInstance = null;
                mData = null;
                // Ends run's loop once its current read returns.
                isRecording=false;
            }
        }
        AudioTransHandle.ProjectLog("stopRecord停止录音success");


    }

//    开线录音

    @Override
    public void run(){
        try{
            AudioTransHandle.ProjectLog("录音新线程起始点");
            // (当正在录音状态）
            //读录音并赋予mData数组
            mData = new byte[bufferSize/2];
            while (isRecording ) {

                int length = audioRecordInstance.read(mData, 0, bufferSize/2 );
                AudioTransHandle.ProjectLog("录音read此次数组大小:"+length);

                // A negative length is an error code, which ends the recording. Otherwise
                // streamCallBack gets the bytes this read filled.
                if (length < 0) break;
                if (length < mData.length) mData = Arrays.copyOf(mData, length);
                AudioTransHandle.streamCallBack(mData);

                // A fresh array each pass, so the next read does not write into the array just
                // given to streamCallBack.
                mData = new byte[bufferSize/2 ];

            }
        }
        catch(Exception e){
            AudioTransHandle.ProjectLog("录音线程异常:"+e);
        }
        finally {
            //结束录音释放资源
            stopRecord();
            AudioTransHandle.ProjectLog("录音结束");

        }
    }

    //    创建音频初始化

    private void initRecord(){
        //    判断是否在录制
        if(isRecording){
            // Stops an earlier recording on this same instance before its fields are overwritten.
            stopRecord();
        }

        //    前置操作结束

        int channelConfig;

        //声道编码格式
        if (channel==1){
            channelConfig = AudioFormat.CHANNEL_IN_MONO;
        }else{
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }

//        创建录音实例 -- 录音缓冲区大小

        bufferSize =  2 * AudioRecord.getMinBufferSize(rate, channelConfig, bit);//音频录音缓冲区大小
        try{
//            检验权限许可

            if (ActivityCompat.checkSelfPermission(this.uniContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                AudioTransHandle.ProjectLog("创建录音实例info"+"音源"+this.audioSource+"rate:"+rate+"channelConfig"+channelConfig+"format:"+bit+"buff:"+bufferSize);
                //        创建录音实例
                this.audioRecordInstance =  new AudioRecord(this.audioSource,rate,channelConfig,bit, bufferSize);




//        创建状态
                AudioTransHandle.ProjectLog("audioRecordInstance实例状态状态（1可用 0不可用 期望1）:"+audioRecordInstance.getState());



//        请求焦点
                AudioManager audioManager = (AudioManager) this.uniContext.getSystemService(Context.AUDIO_SERVICE);
                // The focus result is only logged; recording goes ahead whatever it returns.
                int result = audioManager.requestAudioFocus(
                        null,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN
                );
                AudioTransHandle.ProjectLog("audioRecordInstance录音请求焦点结果（期望1）:"+result);



                audioRecordInstance.stop();
                //    开始录音
                audioRecordInstance.startRecording();
                // Set only after startRecording, since run reads from the recorder for as long as
                // this is true.
                isRecording=true;
                AudioTransHandle.ProjectLog("audioRecordInstance录音状态（1可用 0不可用 期望1）:"+audioRecordInstance.getRecordingState());



            }else{
                AudioTransHandle.ProjectLog("无录音权限");
            }





        }catch(Exception e){
            //            如果创建失败
            AudioTransHandle.ProjectLog("创建录音实例异常,系统err_info:"+e);
        }


    }
}
