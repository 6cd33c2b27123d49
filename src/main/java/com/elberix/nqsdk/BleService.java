/*
 * Keeps a foreground notification showing for as long as this service is alive. onCreate creates a
 * quiet notification channel on Android 8.0 and later. It then builds the notification, taking
 * title and text from NQSdkManager when they are non-null and fixed defaults otherwise, and
 * promotes the service with startForeground. The other lifecycle methods only log, and binding
 * returns no binder.
 */
package com.elberix.nqsdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class BleService extends Service {
    private static String TAG = "BleService";

    private static final String ChannelId = "Soon_service";
    private static final String AppName = "Soon";


    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate invoke");
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26, so older releases skip channel creation and
        // use the builder's settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    ChannelId, AppName, NotificationManager.IMPORTANCE_DEFAULT);
            //关闭闪光灯
            channel.enableLights(false);
            //禁止显示角标
            channel.setShowBadge(false);
            //声音不响
            channel.setSound(null, null);
            //禁止震动
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }
        Context context = getApplicationContext();
        String packname = context.getPackageName();
        // Without a package name there is no launch intent to attach, so onCreate ends here before
        // startForeground is reached.
        if (packname == null) {
            return;
        }
        Intent nfIntent = getPackageManager().getLaunchIntentForPackage(packname);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12. Request code 0 with the
        // same intent makes the system reuse one PendingIntent across creations.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ChannelId)
                .setSmallIcon(R.drawable.icon)//设置在状态栏的通知图标
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))//通知栏大图标
                .setContentTitle(NQSdkManager.getInstance().getNotifyTitle() != null ? NQSdkManager.getInstance().getNotifyTitle() : AppName)//通知栏标题
                .setContentText(NQSdkManager.getInstance().getNotifyText() != null ? NQSdkManager.getInstance().getNotifyText() : "Soon正在为您提供翻译服务")//通知栏内容
                .setWhen(System.currentTimeMillis())//发送时间
                .setContentIntent(pendingIntent);  //PendingIntent处理点击行为，比如跳转到软件的首页，
        // Id 1 names this notification; startForeground rejects an id of 0.
        startForeground(1, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand invoke");
        // The default result is START_STICKY on current target levels, so the system may recreate
        // the service after killing its process.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy invoke");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients can start and stop the service but get no
        // interface.
        return null;
    }
}
