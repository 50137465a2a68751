/*
 * Keeps an ongoing progress notification alive through a foreground service and also posts a
 * separate, dismissible alert notification. Callers work only through the companion object.
 * start() launches the service with title and text extras, update() reposts the progress
 * notification while the running flag is set, and stop() clears that flag, stops the service once
 * foreground is confirmed, and cancels the notification. The companion's volatile flags are shared
 * between these static calls and the service instance. onStartCommand promotes the service to
 * foreground, sets foregroundConfirmed, and shuts itself down if a stop() arrived before that
 * point.
 */
package com.ixtelor.mp3gain

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

class ProcessingService : Service() {

    /**
     * Binding is not supported, so the service can only be started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_PROC = "ixtelor_proceso"
        private const val CHANNEL_AVISOS = "ixtelor_avisos"
        /**
         * The foreground notification and update() both use this id, so each update replaces the
         * foreground notification in place, and the cancel in stop() removes it.
         */
        private const val NOTIF_ID_PROGRESS = 4801
        /**
         * Every alert uses this single id, so a new notify() replaces the previous alert instead
         * of stacking with it.
         */
        private const val NOTIF_ID_AVISO = 4802
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_TEXT = "text"
        private const val EXTRA_PCT = "pct"
        private const val TAG = "ProcessingService"

        /**
         * Set by start() only after the start request is accepted, and cleared by stop(),
         * onTimeout and a failed startForeground. update() posts only while it is true.
         */
        @Volatile
        private var running = false

        // Hubo un stop() solicitado antes de que el servicio llegara a
        // foreground, así que stopService no se llamó. El servicio se baja
        // solo apenas termina de arrancar.
        @Volatile
        private var stopRequested = false

        // Confirma que se llegó a ejecutar startForeground de verdad, sin
        // depender de `running` (que es una flag de intención, no de estado real).
        @Volatile
        private var foregroundConfirmed = false

        // El texto del título de la notificación se conoce recién cuando se inicia
        // el procesamiento (start(title)), no se puede adivinar de antemano.
        @Volatile
        private var lastTitle: String = ""

        /**
         * Snapshots all three flags so they can be rolled back if the system throws on the start
         * request. stopRequested and foregroundConfirmed are cleared before the request. This way
         * a stale stop from an earlier run cannot make the new onStartCommand shut down, and
         * confirmation must come from the new start.
         */
        fun start(context: Context, title: String, text: String) {
            val previousRunning = running
            val previousStopRequested = stopRequested
            val previousConfirmed = foregroundConfirmed
            // Stored before launching because update() always uses lastTitle, and onStartCommand
            // falls back to it when its intent is null.
            lastTitle = title
            stopRequested = false
            foregroundConfirmed = false
            try {
                // Siempre recrearlo, aunque ya haya corrido antes (aunque `running`
                // sea true).
                ContextCompat.startForegroundService(
                    context,
                    Intent(context, ProcessingService::class.java).apply {
                        putExtra(EXTRA_TITLE, title)
                        putExtra(EXTRA_TEXT, text)
                        putExtra(EXTRA_PCT, 0.0)
                    },
                )
                // Set only after the request returns, so update() calls made before this point are
                // ignored.
                running = true
            } catch (e: Exception) {
                // Si el SO rechaza el inicio, se restaura el estado previo.
                Log.w(TAG, "start() falló: ${e.message}")
                running = previousRunning
                stopRequested = previousStopRequested
                foregroundConfirmed = previousConfirmed
            }
        }

        fun update(context: Context, text: String, pct: Double) {
            if (!running) return
            try {
                // The notification is built outside the lock, so only the flag check and the
                // notify are serialized with stop(). The pct value is converted by
                // NotificationProgress.toPercent before reaching setProgress, which has a max of
                // 100.
                val notif = buildProgressNotification(context, lastTitle, text, NotificationProgress.toPercent(pct))
                // Checked again under the lock that stop() takes, so a stop() that lands after the
                // check above can't have its cancel undone by this notify.
                synchronized(this) {
                    if (running) NotificationManagerCompat.from(context).notify(NOTIF_ID_PROGRESS, notif)
                }
            } catch (e: Exception) {
                Log.w(TAG, "update() falló: ${e.message}")
            }
        }

        fun stop(context: Context) {
            // Taking the same lock as update() means an update already inside its locked block
            // finishes its notify first. cancelProgressNotification below then removes that
            // notification.
            synchronized(this) { running = false }
            // Read by onStartCommand after startForeground succeeds. It is reset only by the next
            // start().
            stopRequested = true
            // Solo pedirle al framework que frene el servicio si startForeground
            // llegó a confirmarse de verdad; si no, el servicio se baja solo en
            // cuanto onStartCommand ve stopRequested.
            if (foregroundConfirmed) {
                try {
                    context.stopService(Intent(context, ProcessingService::class.java))
                } catch (e: Exception) {
                    Log.w(TAG, "stop() falló: ${e.message}")
                }
            }
            // Siempre cancelar la notificación directamente, estuvo o no confirmado el
            // foreground.
            cancelProgressNotification(context)
        }

        /** Notificación no-ongoing y descartable. */
        fun notify(context: Context, title: String, text: String) {
            // Channels are ensured here because this path can run without the service's onCreate
            // having run.
            try {
                ensureChannels(context)
                val nm = NotificationManagerCompat.from(context)
                // When the user has disabled notifications, the alert is dropped and only logged.
                if (!nm.areNotificationsEnabled()) {
                    Log.i(TAG, "notify(): notificaciones deshabilitadas, se omite")
                    return
                }
                val notif = NotificationCompat.Builder(context, CHANNEL_AVISOS)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                    .setSmallIcon(smallIcon(context))
                    .setAutoCancel(true)
                    .setContentIntent(launchPendingIntent(context))
                    .build()
                nm.notify(NOTIF_ID_AVISO, notif)
            } catch (e: Exception) {
                Log.w(TAG, "notify() falló: ${e.message}")
            }
        }

        /**
         * Cancels by id. Called from stop(), onTimeout and a failed startForeground.
         */
        private fun cancelProgressNotification(context: Context) {
            try {
                NotificationManagerCompat.from(context).cancel(NOTIF_ID_PROGRESS)
            } catch (e: Exception) {
                Log.w(TAG, "no se pudo cancelar la notificación de progreso: ${e.message}")
            }
        }

        /**
         * Used by both update() and onStartCommand. The notification is ongoing, alerts only once
         * and has low priority, so repeated reposts replace it quietly. Progress is determinate
         * against a max of 100.
         */
        private fun buildProgressNotification(
            context: Context,
            title: String,
            text: String,
            progress: Int,
        ): Notification = NotificationCompat.Builder(context, CHANNEL_PROC)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(smallIcon(context))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setProgress(100, progress, false)
            .setContentIntent(launchPendingIntent(context))
            .build()

        private fun smallIcon(context: Context): Int {
            // Ícono monocromo dedicado para notificaciones.
            return R.drawable.ic_stat_ixtelor
        }

        /**
         * Returns null when the package has no launch intent; the builders then get a null content
         * intent. Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse and
         * refresh the same PendingIntent. FLAG_IMMUTABLE supplies the mutability flag that Android
         * 12 and later require.
         */
        private fun launchPendingIntent(context: Context): PendingIntent? {
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: return null
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
            // brings an existing instance forward instead of stacking a new one.
            launch.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            return PendingIntent.getActivity(
                context,
                0,
                launch,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }

        private fun ensureChannels(context: Context) {
            // Notification channels only exist from Android O onward, so older versions skip this
            // entirely.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val nm = context.getSystemService(NotificationManager::class.java) ?: return
            // Each channel is created only when absent, so repeated calls from onCreate and
            // notify() do nothing after the first.
            if (nm.getNotificationChannel(CHANNEL_PROC) == null) {
                nm.createNotificationChannel(
                    NotificationChannel(CHANNEL_PROC, "Procesamiento", NotificationManager.IMPORTANCE_LOW).apply {
                        description = "Progreso del procesamiento en curso"
                        // The progress channel has no sound, so frequent updates stay silent.
                        setSound(null, null)
                    },
                )
            }
            if (nm.getNotificationChannel(CHANNEL_AVISOS) == null) {
                nm.createNotificationChannel(
                    NotificationChannel(CHANNEL_AVISOS, "Avisos", NotificationManager.IMPORTANCE_DEFAULT),
                )
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before onStartCommand, so CHANNEL_PROC exists when the foreground notification is
        // posted.
        ensureChannels(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With a null intent, the title falls back to lastTitle, the text to empty and the
        // progress to 0.
        val title = intent?.getStringExtra(EXTRA_TITLE) ?: lastTitle
        val text = intent?.getStringExtra(EXTRA_TEXT) ?: ""
        val pct = intent?.getDoubleExtra(EXTRA_PCT, 0.0) ?: 0.0
        lastTitle = title

        // startForeground is attempted on every start command, even when a stop is pending,
        // because a service started with startForegroundService must call it. The && short-circuit
        // means the pending stop is honoured only if promotion succeeded. On failure,
        // startForegroundCompat has already called stopSelf.
        if (startForegroundCompat(buildProgressNotification(this, title, text, NotificationProgress.toPercent(pct))) && stopRequested) {
            // Se pidió cancelar mientras todavía no había llegado a foreground:
            // se baja ya.
            stopForegroundCompat()
            // stopSelfResult stops only if startId is the latest start request, so a newer start()
            // already delivered keeps the service alive.
            stopSelfResult(startId)
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Called by the system when the foreground service type's time limit runs out. Clearing both
     * flags makes update() a no-op and keeps stop() from calling stopService.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        Log.w(TAG, "onTimeout(): el SO cortó el tiempo del foreground service, se detiene")
        stopForegroundCompat()
        cancelProgressNotification(this)
        running = false
        foregroundConfirmed = false
        stopSelf()
    }

    /**
     * Returns true only when startForeground returned without throwing. That result sets
     * foregroundConfirmed, which stop() checks.
     */
    private fun startForegroundCompat(notif: Notification): Boolean {
        return try {
            // From Q onward, a foreground service type is passed through ServiceCompat. Older
            // versions use the untyped call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(
                    this,
                    NOTIF_ID_PROGRESS,
                    notif,
                    foregroundServiceType(),
                )
            } else {
                @Suppress("DEPRECATION")
                startForeground(NOTIF_ID_PROGRESS, notif)
            }
            foregroundConfirmed = true
            true
        } catch (e: Exception) {
            // Primero cortar el flag de intención y la notificación, y recién
            // después stopSelf().
            Log.w(TAG, "startForeground falló: ${e.message}")
            running = false
            foregroundConfirmed = false
            cancelProgressNotification(this)
            stopSelf()
            false
        }
    }

    private fun stopForegroundCompat() {
        try {
            // STOP_FOREGROUND_REMOVE also removes the notification shown by startForeground.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        } catch (e: Exception) {
            Log.w(TAG, "stopForeground falló: ${e.message}")
        }
    }

    override fun onDestroy() {
        // Cleared so that a later stop() does not call stopService for a service that is already
        // gone.
        foregroundConfirmed = false
        stopForegroundCompat()
        super.onDestroy()
    }

    private fun foregroundServiceType(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING or ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        } else {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        }
}
