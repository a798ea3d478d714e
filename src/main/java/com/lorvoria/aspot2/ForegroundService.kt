/*
 * A foreground Android service that tracks the device's position and sensors and posts readings as
 * URL-encoded form data to GVars.url over HTTPS. onStartCommand shows the notification and
 * registers sensor listeners and GPS updates on a worker thread's handler. It also schedules a
 * heartbeat runnable that re-posts itself every GVars.tx_refresh ms until GVars.stopYet is set.
 * Three sources call DoTheStuff: the heartbeat ("T"), a strong accelerometer peak ("G") and each
 * GPS fix ("L"); it decides from distance, speed, heading, take-off or landing, a call counter and
 * the G-meter peak whether to post, then waits on GVars.lareponse for the reply. State is shared
 * through GVars, and failed posts can be kept in GVars.toresendList1 and retried one per run.
 */
package com.lorvoria.aspot2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ForegroundService : Service(), SensorEventListener, LocationListener {

    /**
     * Notification channel id used both when creating the channel and when building the
     * notification; on API 26+ the two must match or the notification has no channel.
     */
    private val CHANNEL_ID = "ForegroundService ASpot2"
    /**
     * Counts heartbeats since the last start: set to 1 in onStartCommand and incremented in
     * startHeartJob.
     */
    private var nMachins = 0
    /**
     * Last POST body built by DoTheStuff, kept so the failure path stores exactly the string that
     * was sent.
     */
    private var postData = "***"
    /**
     * Counts location callbacks received through onLocationChanged.
     */
    var ctr_GPS = 0L
    /**
     * Result of the last GPS provider check made in fn_getlocation.
     */
    var isGPSEnable = false

    /**
     * Coordinates of the last-known fix read in fn_getlocation; live fixes are stored in GVars
     * instead.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * Assigned in fn_getlocation; stopHeartJob and resetGPS dereference it with !!, so
     * fn_getlocation must have run first, as onStartCommand ensures before any heartbeat is
     * scheduled.
     */
    var locationManager: LocationManager? = null
    var location: Location? = null

    /**
     * Rebuilt on each start around the worker looper; heartbeats, sensor events and location
     * updates are all delivered through it, so they run one after another on that thread.
     */
    private lateinit var mHandler: Handler
    // The heartbeat, sensor and GPS callbacks run here: DoTheStuff waits for each post's reply,
    // which must not hold the main thread.
    private val worker = HandlerThread("ForegroundService").apply { start() }
    /**
     * Whether this is initialized tells onStartCommand and onDestroy that a previous start
     * registered listeners that stopHeartJob must release.
     */
    private lateinit var mRunnable: Runnable
    /**
     * Assigned only when GVars.use_sensors is true; stopHeartJob reaches it only through a
     * non-null sensor field.
     */
    private lateinit var mSensorManager: SensorManager
    /**
     * Each sensor field stays null when sensors are disabled or the device has no default sensor
     * of that type.
     */
    private var mAccelerometer: Sensor? = null
    private var mPressure: Sensor? = null
    private var mOrientation: Sensor? = null
    private var mTemp: Sensor? = null

    companion object {
        /**
         * Clears the stop flag before starting so the first heartbeat does not stop itself;
         * startForegroundService obliges the service to call startForeground soon, which
         * onStartCommand does.
         */
        fun startService(context: Context, message: String) {
            GVars.stopYet = false
            val startIntent = Intent(context, ForegroundService::class.java)
            startIntent.putExtra("inputExtra", message)
            ContextCompat.startForegroundService(context, startIntent)
        }

        /**
         * Setting GVars.stopYet makes a heartbeat that is already running skip its repost;
         * stopping the service then runs onDestroy, which releases listeners.
         */
        fun stopService(context: Context) {
            GVars.stopYet = true
            val stopIntent = Intent(context, ForegroundService::class.java)
            context.stopService(stopIntent)
            if (GVars.debug_CC) Log.d("StopService...", GVars.joliCCtime(GVars.now()))
            GVars.stopYet = true
        }

        private fun stopHeartJob() {
            TODO("Not yet implemented")
        }
    }

    /**
     * Undoes what onStartCommand registered (sensor listeners, GPS updates, the pending heartbeat)
     * and zeroes the orientation values; the accelerometer, pressure and temperature values are
     * left as they were.
     */
    fun stopHeartJob() {
        if (mAccelerometer != null) {
            mSensorManager.unregisterListener(this, mAccelerometer)
        }

        if (mOrientation != null) {
            mSensorManager.unregisterListener(this, mOrientation)
        }
        if (mPressure != null) {
            mSensorManager.unregisterListener(this, mPressure)
        }
        if (mTemp != null) {
            mSensorManager.unregisterListener(this, mTemp)
        }
        locationManager!!.removeUpdates(this)
        mHandler.removeCallbacks(mRunnable)

        GVars.CLI_ORI_X = 0F
        GVars.CLI_ORI_Y = 0F
        GVars.CLI_ORI_Z = 0F
    }

    /**
     * Order matters: the old registration is released, the handler is bound, sensors and GPS are
     * registered through it, startForeground is called, and only then is the first heartbeat
     * scheduled.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val input = intent?.getStringExtra("inputExtra")
        // A second start releases the first one's heartbeat, sensors and GPS before registering again.
        if (::mRunnable.isInitialized) stopHeartJob()
        // A new Handler on the same worker looper, so every callback still runs on one thread.
        mHandler = Handler(worker.looper)
        createNotificationChannel()
        val notificationIntent = Intent(this, MainActivity::class.java)
        // FLAG_IMMUTABLE fixes the mutability of the PendingIntent, which Android 12 and later
        // require to be stated.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Service pour : " + GVars.CLIENT + "/" + GVars.club)
            .setContentText(input)
            .setSmallIcon(R.drawable.ic_stat_name)
            .setContentIntent(pendingIntent)
            .build()

        // The last argument of registerListener is the handler, so sensor events arrive on the
        // worker thread; the numeric argument is the requested sampling period in microseconds,
        // which the system treats as a hint.
        if (GVars.use_sensors) {
            mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)
            mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)
            mTemp = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)
            if (GVars.useAccelerometer) mSensorManager.registerListener(
                this,
                mAccelerometer,
                2000000000,
                mHandler
            )
            // Orientation is registered under the same useAccelerometer switch as the
            // accelerometer.
            if (GVars.useAccelerometer) mSensorManager.registerListener(
                this,
                mOrientation,
                2000000000,
                mHandler
            )
            if (GVars.usePressure) mSensorManager.registerListener(
                this,
                mPressure,
                2000000000,
                mHandler
            )
            // Temperature is registered whenever sensors are enabled, without a switch of its own.
            mSensorManager.registerListener(this, mTemp, 2000000000, mHandler)
        }
        // fn_getlocation passes mHandler.looper to the location manager, so it must come after the
        // handler assignment above.
        fn_getlocation()
        startForeground(1, notification)

        nMachins = 1
        // The first heartbeat fires 12220 ms after start; startHeartJob then schedules each
        // following one.
        mRunnable = Runnable { startHeartJob() }
        if (GVars.debug_CC) Log.d("startFore...", "xxxxxx" + GVars.joliCCtime(GVars.now()))
        mHandler.postDelayed(mRunnable, 12220)

// Heart beat :  refresh each GVars.tx_refresh[ms]
        return START_NOT_STICKY
    }

    /**
     * Listeners are released before the worker quits; quitSafely runs messages already due and
     * drops those scheduled for later.
     */
    override fun onDestroy() {
        if (::mRunnable.isInitialized) stopHeartJob()
        worker.quitSafely()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        if (GVars.debug_CC) Log.d("onBind", GVars.joliCCtime(GVars.now()))
        return null
    }

    /**
     * Channels exist only from API 26; calling this on each start with the same id does not create
     * a second channel.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Foreground Service Channel", // name
                NotificationManager.IMPORTANCE_DEFAULT // importance
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager!!.createNotificationChannel(serviceChannel)
            if (GVars.debug_CC)
                Log.d("createNotific...", GVars.joliCCtime(GVars.now()))
        }
    }

    /**
     * Runs on the worker thread: it counts the tick, reloads configuration through r_Config,
     * copies t2 into t1 and runs DoTheStuff("T") synchronously. Because DoTheStuff can block for
     * several seconds waiting on a reply, the real period is tx_refresh plus that time.
     */
    private fun startHeartJob() {
        GVars.tN = GVars.tN + 1
        nMachins = nMachins + 1
        GVars.r_Config()
        GVars.t1 = GVars.t2
        DoTheStuff("T")
        if (GVars.debug_CC) Log.d("startHeartJob()", GVars.joliCCtime(GVars.now()))
        // The stop flag is checked after the work, so a stop requested during DoTheStuff still
        // prevents the repost.
        if (GVars.stopYet) {
            stopHeartJob()
        }
        if (!GVars.stopYet) {
            mHandler.postDelayed(mRunnable, GVars.tx_refresh) //toutes le GVars.tx_refresh millisec.
        }

    }

    /**
     * Runs on the worker thread and stores each reading in GVars, where build_POST_string and the
     * status text read it.
     */
    override fun onSensorChanged(event: SensorEvent) {
        GVars.sensor_update_ctr = GVars.sensor_update_ctr + 1L
        if (event.sensor.type == Sensor.TYPE_PRESSURE) {
            GVars.CLI_PRESSURE = event.values[0]
            GVars.sensor_pRESS_ctr = GVars.sensor_pRESS_ctr + 1L
        }
        if (event.sensor.type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            GVars.CLI_TEMPERATURE = event.values[0]
        }

        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) { //accelero
            // at most one G-meter log per second (timestamps in ns)
            val its_time_to_log = (event.timestamp - GVars.sensor_TIME) >= 1000000000
            GVars.sensor_aCC_ctr = GVars.sensor_aCC_ctr + 1L
            val acc0 = event.values[0]
            val acc1 = event.values[1]
            val acc2 = event.values[2]
            // Vector magnitude in m/s²; a device at rest reads close to gravity, the same value
            // DoTheStuff resets the peak to after a post.
            val accm = sqrt(acc0 * acc0 + acc1 * acc1 + acc2 * acc2)
            GVars.CLI_ACCEL_X = acc0
            GVars.CLI_ACCEL_Y = acc1
            GVars.CLI_ACCEL_Z = acc2
            GVars.CLI_ACCEL_M = accm
            // Running peak since the last post; DoTheStuff sends it as CLI_ACCEL_M and then resets
            // it.
            if (accm > GVars.CLI_ACCEL_M_max) GVars.CLI_ACCEL_M_max = accm

            // A "G" run needs both a peak above this threshold and one second since the last "G"
            // run; the peak is copied into CLI_ACCEL_M first so the debug line shows it.
            if (GVars.CLI_ACCEL_M_max > 20.601000000000003 && its_time_to_log) {
                GVars.CLI_ACCEL_M = GVars.CLI_ACCEL_M_max
                GVars.sensor_TIME = event.timestamp
                DoTheStuff("G")
            }
        }

        if (event.sensor.type == Sensor.TYPE_ORIENTATION) { //orientation
            // Orientation events are counted in the same counter as accelerometer events.
            GVars.sensor_aCC_ctr = GVars.sensor_aCC_ctr + 1L
            val ori0 = event.values[0]
            val ori1 = event.values[1]
            val ori2 = event.values[2]
            GVars.CLI_ORI_X = ori0
            GVars.CLI_ORI_Y = ori1
            GVars.CLI_ORI_Z = ori2

        }
    }

    /**
     * Records the accuracy reported for whichever sensor changed, not only the pressure sensor.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        GVars.sensor_update_ctr = GVars.sensor_update_ctr + 1L
        GVars.CLI_PRESSURE_ACCURACY = accuracy
    }

    /**
     * Blocking HTTPS POST of s2 to s1. Returns the reply lines joined, an error text with the
     * status code for non-200 replies, or the exception text. The result is also stored in
     * GVars.lareponse, which DoTheStuff polls to see that the reply arrived.
     */
    fun sndHttp(s1: String, s2: String): String {
        var httpsCon: HttpsURLConnection? = null
        var osw: OutputStream? = null
        var lareponse: String
        lareponse = ""
        GVars.lastURLused = s1

        try {
            val url = URL(s1)//attention on ne traite que le https:
            // A non-https URL fails this cast; the exception is caught below and its text becomes
            // the reply.
            httpsCon = url.openConnection() as HttpsURLConnection

            // Timeouts are in ms: up to 3 s to connect and 2 s between reads.
            httpsCon.readTimeout = 2000
            httpsCon.connectTimeout = 3000
            httpsCon.requestMethod = "POST"
            httpsCon.doInput = true
            httpsCon.doOutput = true
            osw = httpsCon.outputStream

            // The body is written as UTF-8, matching the UTF8 form encoding applied in
            // build_POST_string.
            val writer = BufferedWriter(OutputStreamWriter(osw, "UTF-8"))
            writer.write(s2)
            writer.flush()
            writer.close()
            osw.close()

            // Reading responseCode sends the request and waits for the status line.
            val responseCode = httpsCon.responseCode
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                val br = BufferedReader(InputStreamReader(httpsCon.inputStream))
                var line: String?
                while (br.readLine().also { line = it } != null) {
                    lareponse += line
                }
                br.close()
            } else {
                lareponse = "aie loupé...code :$responseCode"
            }

        } catch (e: Exception) {
            lareponse = e.toString()
        }
        GVars.lareponse = lareponse
        Log.d("reponse :", lareponse)

        return lareponse
    }

    /**
     * The result of build_POST_string is discarded; the call refreshes GVars.CLI_TIM, CLI_DAY and
     * last_POST_string, but s2 is what gets sent. The 4800 ms sleep blocks the calling thread
     * while the task posts, so the logged status is RUNNING or FINISHED.
     */
    @Throws(UnsupportedEncodingException::class, InterruptedException::class)
    fun doSomeNetworkStuff(s1: String, s2: String) {
        build_POST_string()
        val task = HTTPAsyncTask().execute(s1, s2)
        Thread.sleep(4800)
        GVars.writeDebugCC(task.status.toString())
    }

    /**
     * Builds an application/x-www-form-urlencoded body from GVars fields in a fixed order.
     * URLEncoder turns spaces into '+' and percent-encodes other reserved characters, so the
     * CLI_TXT " (T)T" becomes "+%28T%29T".
     */
    @Throws(UnsupportedEncodingException::class)
    fun build_POST_string(): String {
        val POST_String: String
        GVars.CLI_TIM = GVars.joliCCtime(GVars.now())
        GVars.CLI_DAY = GVars.joliCCday(GVars.now())

        val data = StringBuilder()
        data.append("CLI_ID=").append(URLEncoder.encode(GVars.CLIENT, "UTF8"));
        data.append("&CLI_TIM=").append(URLEncoder.encode(GVars.CLI_TIM, "UTF8"));
        data.append("&CLI_DAY=").append(URLEncoder.encode(GVars.CLI_DAY, "UTF8"));
        data.append("&CLI_CLUB=").append(URLEncoder.encode(GVars.club, "UTF8"))
        data.append("&USRID=").append(URLEncoder.encode(GVars.USRID, "UTF8"));
        data.append("&CLI_TYP_DATA=").append(URLEncoder.encode(GVars.CLI_TYP_DATA, "UTF8"))
        data.append("&CLI_X=").append(URLEncoder.encode(GVars.lat_S, "UTF8"))
        data.append("&CLI_Y=").append(URLEncoder.encode(GVars.lon_S, "UTF8"))
        data.append("&CLI_ALT=").append(URLEncoder.encode(GVars.alti_S, "UTF8"))
        data.append("&CLI_HEAD=").append(URLEncoder.encode(GVars.cap_S, "UTF8"))
        data.append("&CLI_SPEED=").append(URLEncoder.encode(GVars.speed_S, "UTF8"))
        data.append("&CLI_TXT=")
        data.append(URLEncoder.encode(GVars.CLI_TXT, "UTF8"))
        data.append("&CLI_TXT1=")
        data.append(URLEncoder.encode(GVars.CLI_TXT1, "UTF8"))
        data.append("&CLI_TXT2=")
        data.append(URLEncoder.encode(GVars.CLI_TXT2, "UTF8"))
        data.append("&CLI_GPS_TIME=")
        data.append(URLEncoder.encode(GVars.tim_S, "UTF8"))
        data.append("&CLI_TEMPERATURE=")
        data.append(URLEncoder.encode(GVars.CLI_TEMPERATURE.toString(), "UTF8"))
        data.append("&CLI_PRESSURE=")
        data.append(URLEncoder.encode(GVars.CLI_PRESSURE.toString(), "UTF8"))
        data.append("&CLI_ACCEL_X=")
        data.append(URLEncoder.encode(GVars.CLI_ACCEL_X.toString(), "UTF8"))
        data.append("&CLI_ACCEL_Y=")
        data.append(URLEncoder.encode(GVars.CLI_ACCEL_Y.toString(), "UTF8"))
        data.append("&CLI_ACCEL_Z=")
        data.append(URLEncoder.encode(GVars.CLI_ACCEL_Z.toString(), "UTF8"))
        data.append("&CLI_ACCEL_M=")
        // CLI_ACCEL_M carries the peak since the last post, not the latest magnitude.
        data.append(URLEncoder.encode(GVars.CLI_ACCEL_M_max.toString(), "UTF8"))
        data.append("&CLI_VALID=")
        data.append(URLEncoder.encode(GVars.mydbgctr.toString(), "UTF8"))

        POST_String = data.toString()
        // A copy is kept in GVars.last_POST_string.
        GVars.last_POST_string = POST_String
        return POST_String
    }

    /**
     * Blocks for about 4.8 s inside doSomeNetworkStuff before time_last_line_posted is stamped.
     */
    @Throws(UnsupportedEncodingException::class, InterruptedException::class)
    fun sendoneline(postdataS: String) {

        doSomeNetworkStuff(GVars.url, postdataS)
        GVars.time_last_line_posted = GVars.now()
    }

    /**
     * Prepends "txt: time" to the log file so the newest event comes first, then shows a toast in
     * debug mode; the position and speed arguments are not written.
     */
    fun record_takeoff_or_landing(
        txt: String,
        lat: Double,
        lon: Double,
        speed1: Float,
        speed2: Float
    ) {
        var monstr: String
        monstr = GVars.file_Read(GVars.monFolder, "TakeOFF_Langings.txt")
        monstr = txt + ": " + GVars.joliCCtime(GVars.now()) + "\n" + monstr
        // The file is trimmed only once it passes 5005 characters: 5006 characters are cut to the
        // first 5000, dropping the oldest tail even mid-line.
        if (monstr.length > 5005) monstr = monstr.substring(0, 5000)
        GVars.f_Write(GVars.monFolder, "TakeOFF_Langings.txt", monstr)
        toast(txt)

    }

    /**
     * Flat-earth approximation in km: the longitude difference is scaled by cos(latitudeA).
     * Example: A (0,0), B (0,1) gives betA 0 and alphA 0.017453 rad, so 6371 × 0.017453 ≈ 111.2
     * km.
     */
    fun calc_short_distance(
        latitudeA: Double,
        longitudeA: Double,
        latitudeB: Double,
        longitudeB: Double
    ): Double {
        val earth_radius = 6371.00     //en Km
        val k_lat: Double = abs(cos(Math.toRadians(latitudeA)))
        val betA = abs(Math.toRadians(latitudeA) - Math.toRadians(latitudeB))
        val alphA = abs(Math.toRadians(longitudeA) - Math.toRadians(longitudeB)) * k_lat
        return (earth_radius * sqrt(betA * betA + alphA * alphA))
    }

    /**
     * Sums the two components instead of combining them, so the result is never below
     * calc_short_distance. Example: A (0,0), B (1,1) gives 6371 × 0.034907 ≈ 222.4 km, against
     * about 157.2 km.
     */
    fun calc_hyper_speed_distance(
        latitudeA: Double,
        longitudeA: Double,
        latitudeB: Double,
        longitudeB: Double
    ): Double {
        val earth_radius = 6371.00     //en Km
        val k_lat: Double = abs(cos(Math.toRadians(latitudeA)))
        val betA = abs(Math.toRadians(latitudeA) - Math.toRadians(latitudeB))
        val alphA = abs(Math.toRadians(longitudeA) - Math.toRadians(longitudeB)) * k_lat
        return (earth_radius * (betA + alphA))
    }

    /**
     * Decides whether to post a reading and posts it. Steps: retry one pending line, stop if there
     * is no fix yet, detect take-off or landing, measure distance from the last posted point,
     * evaluate the criteria, fill the text fields, post and wait for "OK". While
     * GVars.DoTheStuff_BUSY is set, further calls only count themselves and return.
     */
    fun DoTheStuff(sfrom: String) {
        var stype = ""

        GVars.DoThe_Stuff_ENTER_TIME = GVars.now()
        GVars.DoThe_Stuff_COUNTER = GVars.DoThe_Stuff_COUNTER + 1
        if (GVars.DoTheStuff_BUSY) {
            GVars.DoTheStuff_BUSY_CTR = GVars.DoTheStuff_BUSY_CTR + 1
            GVars.writeDebugCC(
                "do the stuff is BUSY counter " + GVars.DoTheStuff_BUSY_CTR + " dist=" + GVars.pseudo_distance
                        + "G_meter=" + GVars.CLI_ACCEL_M + " speed=" + GVars.speed_N
            )
            return
        }
        GVars.DoTheStuff_BUSY = true
/*****  RESENT MANAGEMENT *************************************************************************/
        if (GVars.resend_live) {
            if (GVars.toresendList1.lastIndex >= 0) {
                GVars.lareponse = "wait"
                GVars.start_write_TIME = GVars.now()
                val storesend = GVars.toresendList1.get(GVars.toresendList1.lastIndex)
                sendoneline(storesend)
                while (GVars.lareponse == "wait" && (GVars.now() - GVars.start_write_TIME) < 2000) {
                    Thread.sleep(15)
                }
                // Success means "OK" found at index 1 to 5: "1 OK" gives 2 and is accepted, while
                // a reply that starts with "OK" gives -1 because the search starts at index 1.
                val ixOK = GVars.lareponse.indexOf("OK", startIndex = 1)
                if ((ixOK >= 1) && (ixOK < 6)) {
                    GVars.toresendList1.removeAt(GVars.toresendList1.lastIndex)
                    GVars.f_Append(GVars.monFolder, "data_RESENT.txt", storesend)
                    refresh_data_to_resend()
                    GVars.toresendNB = GVars.toresendList1.lastIndex.toLong()
                }
            }
        }

        // No fix has been stored yet: the busy flag is cleared, the GPS request is restarted and
        // nothing is posted.
        if (GVars.lat_S == "notset") {
            GVars.DoTheStuff_BUSY = false
            GVars.DoTheStuff_BUSY_CTR = GVars.DoTheStuff_BUSY_CTR - 1
            resetGPS()
            return
        }
/// tentative detection take off
        if ((GVars.speed_N > GVars.speedmin) && (GVars.speed_N_previous < GVars.speedmin)) {
            stype = stype + "TakeOFF"
            record_takeoff_or_landing(
                "TakeOFF",
                GVars.lat_N,
                GVars.lon_N,
                GVars.speed_N,
                GVars.speed_N_previous
            )
        }
//// tentative detection landing
        if ((GVars.speed_N < GVars.speedmin) && (GVars.speed_N_previous > GVars.speedmin)) {
            stype = stype + "Landing"
            record_takeoff_or_landing(
                "Landing",
                GVars.lat_N,
                GVars.lon_N,
                GVars.speed_N,
                GVars.speed_N_previous
            )
        }
        // Updated on every run that has a fix, including "T" and "G" runs, so the crossing
        // compares with the last run, not the last GPS fix.
        GVars.speed_N_previous = GVars.speed_N
        // Distance in km from the last posted position; lat_NPrev and lon_NPrev move only when a
        // post is sent.
        GVars.pseudo_distance = calc_short_distance(
            GVars.lat_N,
            GVars.lon_N,
            GVars.lat_NPrev,
            GVars.lon_NPrev
        )
        // An unchanged position with no location callback for more than 200000 ms restarts the GPS
        // request and, in debug mode, beeps twice.
        if (GVars.lat_NPrev == GVars.lat_N && GVars.lon_NPrev == GVars.lon_N) {
            if ((GVars.now() - GVars.last_location_TIME) > 200000) {
                resetGPS()
                toast("is GPS sleeping ?")
                ton1()
                ton2()
            }
        }

        // critere_time and critere_Gmeter only add letters to criteres_str; the send test below
        // does not check them.
        val critere_distance = GVars.pseudo_distance >= GVars.distmin
        val critere_Gmeter = sfrom == "G"
        val critere_vitesse = GVars.speed_N > GVars.speedmin
        val critere_time = sfrom == "T"
        // The heading change is wrapped into [-180, 180): previous 350 and now 10 gives (10 - 350
        // + 540) % 360 - 180 = 20, above 15, so C is set.
        val critere_CAP =
            (abs((GVars.cap_N - GVars.cap_N_previous + 540f) % 360f - 180f) > 15.0f)
        val critere_TKOFFLAND = stype.length > 0

        GVars.cap_N_previous = GVars.cap_N

        // The label is the source in brackets followed by one letter per criterion met, for
        // example "(L)DV" for a GPS run that passed the distance and speed tests.
        GVars.criteres_str = "($sfrom)"
        if (critere_distance) GVars.criteres_str = GVars.criteres_str + "D"
        if (critere_vitesse) GVars.criteres_str = GVars.criteres_str + "V"
        if (critere_time) GVars.criteres_str = GVars.criteres_str + "T"
        if (critere_Gmeter) GVars.criteres_str = GVars.criteres_str + "G"
        if (critere_CAP) GVars.criteres_str = GVars.criteres_str + "C"
        if (critere_TKOFFLAND) GVars.criteres_str = GVars.criteres_str + "tl"


/*****   Formattage du  POST request  ***************************************************************************************************/
        GVars.CLI_TIM = GVars.joliCCtime(GVars.now())
        GVars.CLI_TXT = stype + " " + GVars.criteres_str
        // Characters 11 to 18 of CLI_TIM; if the string is shorter, "..." is used instead.
        val timeOfDay = try {
            GVars.CLI_TIM.substring(11, 19)
        } catch (e: Exception) {
            "..."
        }
        GVars.CLI_TXT2 =
            timeOfDay + "Alt=" + GVars.alti_S + "[m]spd=" + GVars.speed_S + "[m/s]QFE=" + GVars.CLI_PRESSURE + "[hPa]" + "bearing=" + GVars.cap_S + "[d]accel=" + GVars.CLI_ACCEL_M_max + "[m/s2]" + "dis=" + GVars.pseudo_distance + "cri=" + GVars.criteres_str
        GVars.CLI_TYP_DATA =
            GVars.criteres_str + "deltaT:" + (GVars.now() - GVars.DoThe_Stuff_last_log_TIME) + "pseudo_dist:" + GVars.pseudo_distance

        GVars.CLI_TXT1 =
            timeOfDay + "Alt=" + GVars.alti_S + "[m]spd=" + GVars.speed_S + "[m/s]QFE=" + GVars.CLI_PRESSURE + "[hPa]" + "bearing=" + GVars.cap_S + "[d]dis=" + GVars.pseudo_distance

        postData = build_POST_string()
        // DoThe_Stuff_COUNTER counts every call, busy ones included, so a counter of 65 also
        // forces a post. The peak test here uses 20.0, lower than the sensor trigger, so a smaller
        // peak is still sent on the next run.
        if (critere_distance || critere_TKOFFLAND || critere_vitesse || critere_CAP
            || ((GVars.DoThe_Stuff_COUNTER % 60) == 5)
            || (GVars.CLI_ACCEL_M_max > 20.0f)
        ) {
            GVars.lareponse = "wait"
            GVars.start_write_TIME = GVars.now()
            // start_write_TIME is stamped before the 4.8 s block in sendoneline, so the 5000 ms
            // wait below adds at most about 0.2 s.
            sendoneline(postData)
            GVars.DoThe_Stuff_last_log_TIME = GVars.now()
            // Moves the reference point for the distance criterion to the position just posted.
            GVars.lat_NPrev = GVars.lat_N
            GVars.lon_NPrev = GVars.lon_N // pour le critère distance dépassé

            // Resets the peak to about gravity so the next G-meter peak is measured from here.
            GVars.CLI_ACCEL_M_max = 9.81F // pour attendre la prochaine joute de G Meter
//retest and eventually resend
            while (GVars.lareponse == "wait" && (GVars.now() - GVars.start_write_TIME) < 5000) {
                Thread.sleep(15) // timeout = 5000
            }
            // Time from before the send until the reply or timeout, shown in the debug text.
            GVars.TIME_to_write = GVars.now() - GVars.start_write_TIME
            val ixOK = GVars.lareponse.indexOf("OK", startIndex = 1)
            if ((ixOK >= 1) && (ixOK < 6)) {
                GVars.last_writeOK_TIME = GVars.now()
                GVars.snd_success = GVars.snd_success + 1
            } else {
                // A failed post is kept for retry only when resend_live is set; each one is
                // appended both to data_REJECT.txt and to the list.
                if (GVars.resend_live) {
                    GVars.f_Append(GVars.monFolder, "data_REJECT.txt", postData)
                    GVars.toresendList1.add(postData)
                    GVars.last_writeNotOK_TIME = GVars.now()
                }
            }
        }

        GVars.f_Write(
            GVars.monFolder,
            "Status.txt",
            GVars.timer_status
        )
        un_petit_peu_de_log_pour_debug("Normal return :" + GVars.criteres_str)
        GVars.DoThe_Stuff_COUNTER_W = GVars.DoThe_Stuff_COUNTER_W + 1
        GVars.DoTheStuff_BUSY = false
    }

    /**
     * Truncates data_REJECT.txt and writes the pending lines back in list order, so the file
     * mirrors toresendList1.
     */
    fun refresh_data_to_resend() {
        GVars.f_Write(GVars.monFolder, "data_REJECT.txt", "")
        for (s1 in GVars.toresendList1) {
            GVars.f_Append(GVars.monFolder, "data_REJECT.txt", s1)
        }
    }

// Affichage DEBUG
    private fun toast(s: String){
        if (GVars.debug_CC) Toast.makeText(applicationContext, s, Toast.LENGTH_SHORT).show()
    }

    /**
     * Rebuilds GVars.timer_status as multi-line text of counters, GPS and sensor values, with s7
     * as the heading, and overwrites Status.txt with it.
     */
    fun un_petit_peu_de_log_pour_debug(s7: String) {

        GVars.timer_status =
                "un_petit_peu_de_log_pour_debug" + "\n" +

                s7 + "\n" +
                        "CLIENT= " + GVars.CLIENT + "  ID= " + GVars.USRID + "\n" +
                        "sensor usage=" + GVars.sensor_update_ctr + " timespamp:" + GVars.sensor_TIME + "\n" +
                        "sensor aCC=" + GVars.sensor_aCC_ctr + "\n" +
                        "sensor pRESS=" + GVars.sensor_pRESS_ctr + "\n" +
                        "Time= " + GVars.joliCCtime(GVars.now()) + "\n" +
                        "BUSY_CTR= " + GVars.DoTheStuff_BUSY_CTR + "\n" +
                        "---counters---" + "\n" +
                        "nbTicks1= " + GVars.tN + "\n" +
                        "nb_NbPtsOK= " + GVars.snd_success + "\n" +
                        "nb_NbPtsFail_= " + GVars.snd_fail + "\n" +
                        "---GPS---" + "\n" +
                        "GPS_calc_GPS = " + GVars.gps_work_cout +
                        " deltaT: " + (GVars.now() - GVars.last_location_TIME) + "\n" +
                        "Latitude= " + GVars.lat_N + "\n" +
                        "Longitude= " + GVars.lon_N + "\n" +
                        "Altitude= " + GVars.alti_S + "[m]" + "\n" +
                        "speed_(GPS)= " + GVars.speed_S + "[m/s]" + "\n" +
                        "speed_(PSEUDO)= " + GVars.pseudo_speed_calc + "[m/s]" + "\n" +
                        "bearing= " + GVars.cap_S + "\n" +
                        "pseudo dist= " + GVars.pseudo_distance + "[Km]" + "\n" +
                        "---Sensors---" + "\n" +
                        "nbTicksSensor= " + GVars.sensor_update_ctr + "\n" +
                        "QFE= " + GVars.CLI_PRESSURE + "[hPa]" + "\n" +
                        "Gmeter= " + GVars.CLI_ACCEL_M_max + "[m/s2]" + "\n" +
                        "Triggers= " + GVars.criteres_str + "\n"

        GVars.f_Write(GVars.monFolder, "Status.txt", GVars.timer_status)
    }

    /**
     * ton0, ton1 and ton2 each play a 100 ms tone, at 400, 440 and 540 Hz.
     */
    fun ton0() {
        ton(400, 1.0F, .5F, 100)
    }

    fun ton1() {
        ton(440, 1.0F, .5F, 100)
    }

    fun ton2() {
        ton(540, 1.0F, .5F, 100)
    }

    /**
     * Synthesizes a tone of two sines, one at freq × harmon and one at freq scaled by volh, and
     * plays it only in debug mode. It blocks for duration ms and ignores any playback error. A
     * duration of 100 ms gives 4410 samples.
     */
    fun ton(freq: Int, harmon: Float, volh: Float, duration: Int) {
        if (!GVars.debug_CC) return


        val sampleRate = 44100 // Hz
        val numSamples = duration * sampleRate / 1000
        val samples = DoubleArray(numSamples)
        val buffer = ShortArray(numSamples)

        // sampleRate / (freq * harmon) is float division, so a period such as 44100 / 440 ≈ 100.23
        // samples keeps its fraction.
        val coef: Double = 2 * PI / (sampleRate / (freq * harmon))
        val coef2: Double = 2 * PI / (sampleRate / (freq.toDouble()))

        // maxvol starts at 1.0, so quiet signals are never boosted and louder ones are scaled down
        // to fit.
        var maxvol = 1.0
        for (i in 0 until numSamples) {                      // Fill the samples array
            samples[i] += sin(i * coef) + volh * sin(i * coef2)
            if (samples[i] > maxvol) maxvol = samples[i]
        }
        for (i in 0 until numSamples)                       // Converts to 16 bit pcm sound array
        {                                                   // scaled by the peak value
            // Dividing by the peak keeps samples within 16 bits: with harmon 1 and volh 0.5 the
            // peak is near 1.5, and 1.5 × 32767 / 1.5 = 32767.
            buffer[i] = (samples[i] * Short.MAX_VALUE / maxvol).toInt().toShort()
        }
        try {
            // The buffer size is in bytes: two per 16-bit sample.
            val audioTrack = AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffer.size * 2, AudioTrack.MODE_STATIC
            )
            audioTrack.write(buffer, 0, buffer.size)
            audioTrack.play()
            Thread.sleep(duration.toLong())
            audioTrack.release()
        } catch (e: Exception) {
        }

    }

    /**
     * Stores a new fix in GVars as strings for the POST and as numbers for the criteria. In debug
     * mode it first compares the fix with the previous one: km per ms × 1e6 gives m/s, so 0.05 km
     * in 5000 ms is 10 m/s.
     */
    fun inject_coarse_location(loc: Location) {
        GVars.gps_work_cout = GVars.gps_work_cout + 1;
        GVars.ccDebug_String = "no debug in parms"
        if (GVars.debug_CC) {
            GVars.pseudo_distance_calc = calc_short_distance(
                GVars.lat_N, GVars.lon_N, loc.latitude,
                loc.longitude
            )
            GVars.pseudo_distance_calc2 = calc_hyper_speed_distance(
                GVars.lat_N, GVars.lon_N, loc.latitude,
                loc.longitude
            )
            try {
                GVars.pseudo_speed_calc =
                        1000000 * GVars.pseudo_distance_calc / (GVars.now() - GVars.last_location_TIME)
            } catch (e: Exception) {
                GVars.pseudo_speed_calc = 999.999
            }
            var debugstring = "now :" + GVars.joliCCtime(GVars.now()) + "\n" +
                    "write time :" + GVars.TIME_to_write + "\n" +
                    "elapsed    :" + (GVars.now() - GVars.last_location_TIME) + "\n" +
                    "lat0       :" + GVars.lat_N + "\n" +
                    "lon0       :" + GVars.lon_N + "\n" +
                    "lat1       :" + loc.latitude + "\n" +
                    "lon1       :" + loc.longitude + "\n" +
                    "disthyper  :" + GVars.pseudo_distance_calc2 + "\n" +
                    "dist normal:" + GVars.pseudo_distance_calc + "\n" +
                    "dist cumul :" + GVars.pseudo_distance + "[Km]" + "\n" +
                    "\n" +
                    "speed CC   :" + GVars.pseudo_speed_calc + "\n" +
                    "speed GPS  :" + loc.speed + "\n" +
                    "------------"
            GVars.ccDebug_String = debugstring
            GVars.writeDebugCC(GVars.ccDebug_String)
        }
        // Stamped before the fields are overwritten; DoTheStuff uses it to detect a stalled GPS.
        GVars.last_location_TIME = GVars.now()
        GVars.lat_S = loc.latitude.toString()
        GVars.lon_S = loc.longitude.toString()
        GVars.alti_S = loc.altitude.toString()
        GVars.speed_S = loc.speed.toString()
        GVars.tim_S = loc.time.toString()
        GVars.cap_S = loc.bearing.toString()
        GVars.elapsedRealtimeNanos = loc.elapsedRealtimeNanos
        GVars.provider = loc.provider

        GVars.lat_N = loc.latitude
        GVars.lon_N = loc.longitude
        GVars.speed_N = loc.speed
        GVars.alti_N = loc.altitude
        GVars.cap_N = loc.bearing
    }
///// LOCATION LISTENER ********************************************************************

    override fun onLocationChanged(loca: Location) {
        // Each fix resets badCtr, updates GVars through inject_coarse_location and then runs
        // DoTheStuff("L") on the worker thread.
        ctr_GPS += 1
        GVars.badCtr = 0
        GVars.writeDebugCC("Loc Chg." + loca)
        inject_coarse_location(loca)
        DoTheStuff("L")
    }

    /**
     * Only logged and counted; the status does not change any tracking state.
     */
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        GVars.gps_status_CTR = GVars.gps_status_CTR + 1;
        GVars.writeDebugCC(
            "StatusChanged. provider :$provider/status: $status Nb = " + GVars.gps_status_CTR
                    + " extras :" + extras
        )
    }

    override fun onProviderEnabled(provider: String) {
        GVars.writeDebugCC("Provider_Enabled. provider :$provider")
    }

    override fun onProviderDisabled(provider: String) {
        GVars.writeDebugCC("ProviderDisabled. provider :$provider")
    }

    /**
     * When the GPS provider is enabled, it requests updates on mHandler's looper at GVars' minimum
     * time and distance, then seeds GVars from the last known GPS fix if there is one. When the
     * provider is disabled, nothing is registered until resetGPS calls this again.
     */
    private fun fn_getlocation() {
        GVars.gps_fn_getlocation_counter = GVars.gps_fn_getlocation_counter + 1;
        locationManager = applicationContext.getSystemService(LOCATION_SERVICE) as LocationManager


        isGPSEnable = (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER))
        if (!isGPSEnable) {
            GVars.writeDebugCC("fn_getlocatio -->  NoGPS :")
        } else if (isGPSEnable) {

            GVars.writeDebugCC("fn_getlocation GPS available:")
            location = null

            // GPS updates every gps_tim_refresh_rate [ms] / gps_dist_refresh_rate [m]
            locationManager!!.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                GVars.gps_tim_refresh_rate,
                GVars.gps_dist_refresh_rate,
                this,
                mHandler.looper
            )
            if (locationManager != null) {
                var lastKnown =
                    locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                location = lastKnown

                if (lastKnown != null) {
                    latitude = lastKnown.getLatitude()
                    longitude = lastKnown.getLongitude()
                    inject_coarse_location(lastKnown)
                    GVars.writeDebugCC("*** work or not *** $latitude")
                } else
                    GVars.writeDebugCC("here is a problem:")
            }
        }
    }

    /**
     * Called when there is no fix or the position has stalled: it writes Status.txt with a warning
     * prefix, drops the current GPS request and registers a new one.
     */
    fun resetGPS() {
        un_petit_peu_de_log_pour_debug("Reset GPS")
        GVars.writeDebugCC(" ****   try reset GPS **** ")
        GVars.f_Write(GVars.monFolder, "Status.txt", "warning GPS \n" + GVars.timer_status)
        locationManager!!.removeUpdates(this)
        fn_getlocation()
    }

    /**
     * Runs sndHttp on AsyncTask's background thread with urls[0] as the URL and urls[1] as the
     * body; onPostExecute runs on the main thread, counts a failure when the result is null and
     * otherwise logs it.
     */
    inner class HTTPAsyncTask : AsyncTask<String?, Void?, String>() {
        override fun doInBackground(vararg urls: String?): String {
            return sndHttp(urls[0].toString(), urls[1].toString())
        }


        override fun onPostExecute(result: String?) {
            if (result == null) {
                GVars.writeDebugCC("onPostExecute result is null")
                GVars.snd_fail = GVars.snd_fail + 1
            } else {
                GVars.writeDebugCC("onPostExecute " + "...result = " + result)
            }
        }

    }
}
