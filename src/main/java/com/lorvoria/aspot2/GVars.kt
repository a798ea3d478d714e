/*
 * Holds the app's shared mutable state in one singleton object, plus the helpers that act on it:
 * settings, files in a folder on external storage, HTTPS POSTs to the club server, debug tones,
 * text formatting and geographic math. Startup goes through initAndCheck, which resolves
 * monFolder, assigns a USRID, registers the user through sendUSER and loads the lines kept for
 * resending. r_Config and w_Config read and write a key:value settings file, and dispatch_parse
 * applies each line to the matching field. Every file helper resolves names against monFolder and
 * retries creating it while it still holds the "NoDIR" sentinel. Network calls run sndHttp on an
 * AsyncTask while the caller polls lareponse3, a plain field that carries the reply between
 * threads with no locking.
 */
package com.lorvoria.aspot2

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import javax.net.ssl.HttpsURLConnection

// Global variables are defined here so that they can be accessed unchanged for the whole program
// note that the object will be set here and in the calling activity ("package com.lorvoria.aspot2.GVars.*")

object GVars {
    // .............................. les params du programme
    // .............................. user-config ............ variables de configuration - rarement modifiées
    var clubURL:String = "https://www.aspot-club.example/2020/GD/ASpot2/"     // get the info from here
    /**
     * Built from clubURL here, and again wherever clubURL changes (config file, PRM screen).
     */
    var url:String = clubURL + "collect_data2.php"                  // lines (data to send )
    /**
     * Derived from clubURL at object initialization, which works only because clubURL is declared
     * above. The "clubURL:" case of dispatch_parse rebuilds it, so it stays in step with url.
     */
    var urlUSER:String = clubURL + "collect_user.php"               // user definitions
    /**
     * r_Config replaces this with the toString of the whole list of config lines, for example
     * "[client:Bob, club:X]".
     */
    var one_line_config: String = "...";

    /**
     * Set by sendUSER from the server reply. It stays true when the reply is missing, times out or
     * fails.
     */
    var userGranted: Boolean = true;
    var pos_club: String = "";
    /**
     * Combines a fixed label with the manufacturer/model/hardware text from getDeviceName.
     * build_POST_stringUSER sends it in SOFT_VERSION, joined with version_os.
     */
    var version: String = "ASpot2 V2.16 2023-02-16 (J.Doe)\n"+getDeviceName()
    /**
     * Starts as the bare SDK number. initAndCheck overwrites it with a longer description of the
     * OS and device.
     */
    var version_os: String = Build.VERSION.SDK_INT.toString()
    var ccDebug_String: String = ""
    var debug_string: String = "...debug..."
    /**
     * Radius in km used by distance, so distance returns kilometres.
     */
    var earth_radius: Double = 6378.137

    var CLIENT:String =   "NickName"    // too long , used also in USERS format, do not forget this info is public and will be exposed in USERS page
    var USRID:String =    ""
    var club:String =     "TestClub"
    var phone:String =    "+41 79 111 222 33"
    /**
     * Read from the config file with a floor of 1000 ms. Text that does not parse falls back to
     * 5000 ms.
     */
    var gps_tim_refresh_rate: Long = 5000L      //  millisecondes           GPS tracking value
    var couleurSpots:String = "#00BB00"         //                         GPS CLI_COL for users
    /**
     * Read from the config file with a floor of 10000 ms. Text that does not parse falls back to
     * 60000 ms, not to this initial 30000.
     */
    var tx_refresh: Long = 30000L               //  millisecondes           transmission time
    var stopYet: Boolean = true
    /**
     * Written to and read from the config file under the key "speed:". Text that does not parse
     * falls back to 21.3.
     */
    var speedmin: Double = 15.0                 //  Km/h  ?????             GPS stopp if speed too low
    /**
     * Stored in the config file under the key "dist:". Text that does not parse falls back to
     * .123456.
     */
    var distmin: Double = 0.15                  //  Km    ?????             GPS record if distance delta
    var useAccelerometer: Boolean = true           //                            accelero data available
    /**
     * Set from the "usePressure:" config key and written back by w_Config.
     */
    var usePressure: Boolean = true             //    turn on/off BARO

    var time_last_line_posted: Long = 0L

    // .............................. user manageable
    var last_POST_string: String =     ""
    var last_POST_stringUSER: String = ""

    /**
     * "NoDIR" is the sentinel for an unresolved folder. initAndCheck, r_Config, writeDebugCC and
     * the f_ helpers each call testORcreateDirectory while it holds that value, and return
     * "file_Crash" if it still does.
     */
    var monFolder: String = "NoDIR"
    var myDirectoryName: String = "aSpot2"

    /**
     * Name of the key:value settings file inside monFolder. w_Config rewrites it and r_Config
     * parses it.
     */
    var fileConfigName: String = "config.txt"

    var lareponse: String = ""                  // from site-POST
    var lareponse2: String = "not used"
    /**
     * Shared slot for the HTTP reply. doSomeNetworkStuff sets it to "wait", sndHttp overwrites it
     * from the background thread, and sendUSER searches it for the grant text.
     */
    var lareponse3: String = "reponse trois"    // from sndHttp or thread of sndHttp
    var lastURLused: String = "lastURL"
    var tN: Long = 0                            // FROM INTERNET MACHINE

    /**
     * Rebuilt by load_lines_to_resend, one entry per line of data_REJECT.txt.
     */
    var toresendList1: java.util.ArrayList<String> = arrayListOf<String>()
    var toresendNB: Long = 0
    var snd_fail: Int = 0;
    var snd_success: Int = 0;

    /**
     * Shown in the status text built by un_petit_peu_de_log_pour_affichage, together with the next
     * three fields.
     */
    var pseudo_distance: Double = .001          // console display ( no use )
    var pseudo_distance_calc: Double = .001     // console display ( from dist(lat,lon) )
    var pseudo_distance_calc2: Double = .001    // console display ( from dist((lat,lon) )
    var pseudo_speed_calc: Double = .001        // console display ( from dist(lat,lon)/delta_t_s )

    // .............................. FROM DEVICE MACHINE
    var use_sensors: Boolean = true             //   MASTER use  for barometer AND accelerometer   // do not use
    var lat_N: Double = 0.0
    var lon_N: Double = 0.0
    var alti_N: Double = 0.0
    var speed_N: Float = 0.0f                   // GPS_N ( float ) from device
    var speed_N_previous: Float = 0.0f          // GPS_N ( float ) from device
    var cap_N: Float = 0.0f                     // bearing_N from device
    var cap_N_previous: Float = 0.0f            // bearing_N from device
    var elapsedRealtimeNanos: Long = 0L
    var lat_NPrev: Double = 0.0
    var lon_NPrev: Double = 0.0
    var lat_S: String = "notset"                // String tobetransmitted
    var lon_S: String = "7.0"                   // String tobetransmitted
    var alti_S: String = "400.0"                // String tobetransmitted
    var tim_S: String = "0"                     // String tobetransmitted
    var speed_S: String = "notset"              // String tobetransmitted
    var cap_S: String = "999"                   // String tobetransmitted

    var correction_pitch = 0f                   // accelero correction
    var correction_roll = 0f                    // accelero correction
    var correction_compas = 0f                  // accelero correction
    var sensor_update_ctr: Long = 0L
    var sensor_pRESS_ctr: Long = 0L
    var sensor_aCC_ctr: Long = 0L
    var sensor_TIME: Long = 0L

    var last_writeOK_TIME: Long = 0L            // TO MANAGE CRASHES
    var last_writeNotOK_TIME: Long = 0L         // TO MANAGE CRASHES

    var gps_fn_getlocation_counter: Int = 0     // To find out that GPS is on....
    var gps_status_CTR: Long = 0L                        // DISPLAY STATUTS GPS
    var gps_work_cout: Long = 0L
    var TIME_to_write:Long = 0L       // CC fait RIEN
    /**
     * A flag that lets a caller tell whether that routine is already running.
     */
    var DoTheStuff_BUSY: Boolean = false        // Is DoTheStuff is busy
    var DoTheStuff_BUSY_CTR: Int = 0            // console display ( no use )
    var DoThe_Stuff_COUNTER: Int = 0            // console display ( no use )
    var DoThe_Stuff_COUNTER_W: Int = 0          // console display ( no use )
    var DoThe_Stuff_ENTER_TIME:Long = 9999999999999
    var DoThe_Stuff_last_log_TIME:Long = 0

    var criteres_str: String = ""
    var badCtr: Int = 0
    var start_write_TIME: Long = 0
    var last_location_TIME: Long = 0
    var CLI_TIM: String = ""                    // tim_S to give to the tx function
    var CLI_DAY: String = ""                    // formatted date like 2022.12.25

    var CLI_ORI_X: Float = 0.0f
    var CLI_ORI_Y: Float = 0.0f
    var CLI_ORI_Z: Float = 0.0f
    var CLI_PRESSURE: Float = 0.0f              // record the pressure
    var CLI_PRESSURE_ACCURACY: Int = 0

    var CLI_ACCEL_X: Float = 0.0f               //SENSOR CLI_ACCEL X
    var CLI_ACCEL_Y: Float = 0.0f               //SENSOR CLI_ACCEL Y
    var CLI_ACCEL_Z: Float = 0.0f               //SENSOR CLI_ACCEL Z
    var CLI_ACCEL_M: Float = 0.0f               // ?for console?

    var CLI_TYP_DATA: String = "GPS_ANDROID"
    var provider: String = ""
    var CLI_TXT: String = "to do TXT"
    var CLI_TXT1: String = "TO DO TXT1"
    var CLI_TXT2: String = "TO DO TXT2"
    var CLI_TEMPERATURE: Float = -0.1f

    var gps_dist_refresh_rate: Float = 0.0f     // meters

    var resend_live = false           // renvoyer live les sticky points if sndHttp => ok

    var mydbgctr: Int = 0

    var CLI_ACCEL_M_max: Float = 9.81f

    var debug_sound: Boolean = false
    var tonebusy: Boolean = false

    /**
     * Turns on both the Log.d calls in this object and the writes made by writeDebugCC. It can be
     * changed through the "debug_CC:" config key.
     */
    var debug_CC: Boolean = true
    /**
     * Post-incremented by writeDebugCC. It counts appended lines up to 200 and is reset to 0 when
     * the file is overwritten.
     */
    var debug_CC_ctr: Int = 0

    /**
     * Debug log file kept in monFolder. Its length is capped by writeDebugCC.
     */
    var File_debug_CC_Name: String = "debug_CC.txt"
    var timer_status: String = "nil"
    var big_char_size: Float = 40.0F

    /**
     * Both hold the time of the first access to GVars, because the init block below sets them.
     */
    var t1: Long = 0L
    var t2: Long = 0L
    var trestart_timer: Long = 0L

    /**
     * Runs once, after every property initializer above it, when the object is first accessed.
     */
    init {
        t1 = now()
        t2 = t1
    } // timer 3 ---------------------------------

    /**
     * Prefixes the text with a formatted timestamp and only acts when debug_CC is true. Calls 1 to
     * 200 append (counter values 0 to 199). The next call sees 200, overwrites the file with just
     * its own line and resets the counter. The file therefore holds at most about 201 lines before
     * it starts over.
     */
    fun writeDebugCC(s4: String):Unit {
        if ( debug_CC )      {
            var s = joliCCtime(now()) + s4
            if ( debug_CC_ctr++ < 200 ) {
                f_Append(monFolder, File_debug_CC_Name, s)
            }
            else              {
                f_Write( monFolder, File_debug_CC_Name, s)
                debug_CC_ctr = 0
            }
        }
        return
    }

    /**
     * Reloads the resend list from data_REJECT.txt in monFolder and returns the number of lines
     * read. A missing or unreadable file raises an IOException, which leaves the list empty and
     * the count at 0. The list is cleared first, so repeated calls do not duplicate entries.
     */
    fun load_lines_to_resend():Long  {
        var r_size:Long = 0          // lines of the "back up" File written when network is down
        toresendNB  =  0
        toresendList1.clear()
        try {
            File(monFolder, "data_REJECT.txt").readLines().forEach { s ->
                r_size = r_size + 1L
                toresendNB = toresendNB + 1L

                toresendList1.add( s )
            }

        } catch (ioe: IOException) {
            ioe.toString()
        }
        toresendNB = toresendList1.lastIndex.toLong()
        // retourne /////
        return ( r_size )
    }

    /**
     * Returns text of the form "maker/model:X/hard:Y" built from Build constants. It is used in
     * version.
     */
    fun getDeviceName():String {
        return ( Build.MANUFACTURER + "/model:" + Build.MODEL + "/hard:" + Build.HARDWARE )
    }

    fun now( ):Long {
        return System.currentTimeMillis()
    } // now()

    /**
     * Formats epoch milliseconds in the device's default time zone. For example, a time on 25 Dec
     * 2022 at 14:03:09 gives "2022.12.25 14:03:09". A new SimpleDateFormat is built per call.
     */
    fun joliCCtime( inst: Long ) : String  {
        return SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(Date(inst))
    } // joliCCtime
    fun joliCCday( inst: Long ) : String  {
        return SimpleDateFormat("yyyy.MM.dd").format(Date(inst))
    } // joliCCday

    fun joliCChour( inst: Long ) : String  {
        return SimpleDateFormat("HH:mm:ss").format(Date(inst))
    } // joliCChour

    /**
     * Chooses fewer decimals as the magnitude grows, which keeps the width short. For example,
     * 12.345 gives "12.35" (padded to 5 wide), 1234.5 gives "1234.5" and 56789.0 gives "56789". A
     * negative value is formatted as positive and gets a leading "-".
     */
    fun joliCCdec32( x: Double) : String {
        var s: String
        if    ( x < 0.0 ) { s  = "-" + joliCCdec32(-x)   }
        else if ( x < 1000.0 ) { s  = String.format("%5.2f", x)  }
        else if ( x < 10000.0 ) { s  = String.format("%6.1f", x) }
        else if ( x < 100000.0 ) { s  = String.format("%7.0f", x) }
        else                    { s  = String.format("%.0f", x) }
        return ( s )
    } // joliCCdec32

    /**
     * Keeps about three significant digits for small values: 0.5 gives "0.500", 3.14159 gives
     * "3.14", 42.7 gives "42.7" and 512.4 gives "512". Negative input goes through joliCCdec32
     * instead, so -3.14159 gives "- 3.14" with that method's padding.
     */
    fun joliCCnum( x: Double) : String {
        var s: String
        if      ( x < 0.0 ) { s  = "-" + joliCCdec32(-x)   }
        else if ( x < 1.0 ) { s  = String.format("%1.3f", x)   }
        else if ( x < 10.0 ) { s  = String.format("%1.2f", x)   }
        else if ( x < 100.0 ) { s  = String.format("%2.1f", x)   }
        else if ( x < 1000.0 ) { s  = String.format("%3.0f", x)   }
        else if ( x < 10000.0 ) { s  = String.format("%4.0f", x)   }
        else if ( x < 100000.0 ) { s  = String.format("%5.0f", x)  }
        else                    { s  = String.format("%.0f", x) }
        return ( s )
    } // joliCCnum

    //                      C O D E

    var myList1: ArrayList<String> = ArrayList<String>()
    /**
     * Each call adds one more identical entry to myList1, so repeated calls pile up duplicates.
     */
    fun init_Arrylist1() {
        myList1.add( "ligne 1 ")
    } // setup

    /**
     * The order is required. The folder must be resolved before anything touches files. A USRID,
     * made from the current millis when empty, must exist before sendUSER posts it. The resend
     * list is loaded last. On success it returns the folder path, otherwise "file_Crash".
     */
    fun initAndCheck():String {
        // ****************   start       si pas deja fait
        version_os = "version_os:" + Build.VERSION.SDK_INT + "//" + Build.MANUFACTURER + "// model :" + Build.MODEL +
                "//version" + Build.VERSION.SDK_INT + "//release:" + Build.VERSION.RELEASE

        if ( monFolder == "NoDIR")         { monFolder = testORcreateDirectory( myDirectoryName ) }
        if ( monFolder == "NoDIR")          { return  "file_Crash" }
        if ( USRID == "")                   { USRID = now().toString() }

        // Blocks the caller for up to about 5 s while the registration POST runs, and sets
        // userGranted from the reply.
        sendUSER( )
        // load the points still to be resent
        load_lines_to_resend()

        return ( monFolder )
    }

    /**
     * Uses the public external-storage root. mkdir creates only the last path element. "NoDIR" is
     * the failure value checked everywhere else.
     */
    fun testORcreateDirectory(folderName: String) : String {
        val sx = Environment.getExternalStorageDirectory().getAbsolutePath()
        val sdmain = File("$sx/$folderName")
        if ( sdmain.exists() ) return  sdmain.getAbsolutePath()
        if( sdmain.mkdir()  ) return  sdmain.getAbsolutePath()
        return "NoDIR"
    }

    fun dispatch_parse(sinput: String) {
        val i_devide:Int = sinput.indexOf(":")
        var extract_1: String
        var extract_2: String
        var ii: Int = 0

        if ( 2 < i_devide ) { // au moins 3 chars avant ':'
            ii = i_devide+1
            // substring(0, i_devide+1) cannot throw here because the colon index lies inside the
            // string, so extract_1 always ends with ':'.
            try {   extract_1 = sinput.substring(0, ii ) }
            catch (    e: Exception) { extract_1 = "toto" }

            extract_2 = sinput.substring(i_devide+1)

            when  (extract_1)
            {
                "gps_tim_refresh_rate:" -> {
                    // For example, "gps_tim_refresh_rate:200" parses to 200 and is raised to 1000.
                    // "abc" throws and falls back to 5000.
                    try {   gps_tim_refresh_rate = extract_2.toLong().coerceAtLeast(1000L) }
                    catch ( e: Exception) { gps_tim_refresh_rate = 5000L }
                }
                "USRID:" -> { USRID   = extract_2 }
                "phone:" -> { phone   = extract_2 }
                "couleurSpots:" -> { couleurSpots   = extract_2 }
                "speed:" -> {
                    try {    speedmin = extract_2.toDouble() }
                    catch (  e: Exception) {    speedmin = 21.3 } }
                "tx_refresh:" -> {
                    try {    tx_refresh = extract_2.toLong().coerceAtLeast(10000L) }
                    catch (  e: Exception) {    tx_refresh = 60000L } }
                "debug_CC:" -> {
                    // Kotlin's toBoolean does not throw: any text other than "true" (case ignored)
                    // gives false. The same holds for the other boolean keys below, so their catch
                    // values are not reached by bad text.
                    try {    debug_CC = extract_2.toBoolean() }
                    catch (  e: Exception) {    debug_CC = false } }
                "club:" -> { club     = extract_2 }
                "dist:" -> {
                    try {  distmin = extract_2.toDouble() }
                    catch (  e: Exception) {  distmin = .123456 } }
                "usePressure:" -> {
                    try {   usePressure = extract_2.toBoolean() }
                    catch (  e: Exception) {    usePressure = true } }
                "client:" -> { CLIENT = extract_2 }
                "debug_sound:" -> {
                    try {   debug_sound = extract_2.toBoolean()   }
                    catch (e: Exception) {   debug_sound = false  } }
                "clubURL:" -> { clubURL = extract_2
                    // url and urlUSER are rebuilt here because they only take clubURL into account
                    // when they are assigned.
                    url = clubURL + "collect_data2.php"
                    urlUSER = clubURL + "collect_user.php" }
                "resend_live:" -> {
                    try {   resend_live = extract_2.toBoolean() }
                    catch (e: Exception) {  resend_live = false  } }
                "gps_dist_refresh_rate:" -> {
                    try {   gps_dist_refresh_rate = extract_2.toFloat().coerceAtLeast(0.0f) }
                    catch (e: Exception) {  gps_dist_refresh_rate = 0f  } }
                "useAccelerometer:" -> {
                    try {   useAccelerometer = extract_2.toBoolean() }
                    catch (e: Exception) {  useAccelerometer = false  } }

            } // when param:
        }
    } // dispatch_parse(config_line)

    /**
     * Parses every line of the settings file through dispatch_parse, so later duplicate keys win.
     * It returns "ok", "file_Crash" when the folder cannot be resolved, or the exception text when
     * the file is missing or unreadable. In that case the current field values stay in place.
     */
    fun r_Config():String {
        var r: String = "ok"
        if ( monFolder == "NoDIR")      { monFolder = testORcreateDirectory( myDirectoryName ) }
        if ( monFolder == "NoDIR") { return "file_Crash" }

        try {
            val lines = File(monFolder + "/" + fileConfigName).readLines()
            one_line_config = lines.toString()
            lines.forEach  { dispatch_parse(it) }
        }
        catch(ioe: IOException) {   r = ioe.toString() }
        return(r)
    } // r_Config():String {

    /**
     * f_Write first truncates the file and writes the header. Each f_Append then adds one
     * key:value line. Together they write the same 16 keys that dispatch_parse recognises, so
     * r_Config can reload them. Write errors are not checked, and the method always returns "ok".
     */
    fun w_Config():String {

        var sALL   : String = "#Configuration du "
        sALL += joliCCtime( now())  + "\n"

        f_Write( monFolder, fileConfigName, sALL )
        f_Append( monFolder, fileConfigName, "client:"          + CLIENT )
        f_Append( monFolder, fileConfigName, "USRID:"           + USRID )
        f_Append( monFolder, fileConfigName, "club:"            + club )
        f_Append( monFolder, fileConfigName, "clubURL:"         + clubURL )
        f_Append( monFolder, fileConfigName, "phone:"           + phone )
        f_Append( monFolder, fileConfigName, "gps_dist_refresh_rate:"   + gps_dist_refresh_rate )
        f_Append( monFolder, fileConfigName, "gps_tim_refresh_rate:"    + gps_tim_refresh_rate )
        f_Append( monFolder, fileConfigName, "couleurSpots:"    + couleurSpots  )
        f_Append( monFolder, fileConfigName, "useAccelerometer:"    + useAccelerometer)
        f_Append( monFolder, fileConfigName, "debug_sound:"     + debug_sound  )
        f_Append( monFolder, fileConfigName, "resend_live:"     + resend_live  )
        f_Append( monFolder, fileConfigName, "usePressure:"     + usePressure  )
        f_Append( monFolder, fileConfigName, "debug_CC:"        + debug_CC  )
        f_Append( monFolder, fileConfigName, "tx_refresh:"      + tx_refresh  )
        f_Append( monFolder, fileConfigName, "speed:"           + speedmin )
        f_Append( monFolder, fileConfigName, "dist:"            + distmin )

        return ( "ok" )
    } //******** w_Config

    /**
     * Appends the text followed by a line separator, so each call adds exactly one line. The path
     * argument is not used: the file is always resolved inside monFolder. It returns "ok",
     * "file_Crash" or the IOException text.
     */
    fun f_Append(path: String, fileName:String, dataToWrite: String): String {
        var s_resu:String
        if ( monFolder == "NoDIR") {  monFolder = testORcreateDirectory( myDirectoryName ) }
        if ( monFolder == "NoDIR") { return "file_Crash" }

        val f1 = File(monFolder, fileName)
        try {
            val f = BufferedWriter(FileWriter(f1, true))
            f.append(dataToWrite)
            f.flush()
            f.newLine()
            f.close()
            s_resu = "ok"
        }  catch(ioe: IOException) {
            s_resu = ioe.toString()
        }
        return ( s_resu )
    } // f_Append

    /**
     * Reads the whole file in 1024-char chunks and joins them. It returns "" when the file cannot
     * be read, because the exception text is discarded. Like the other helpers it resolves the
     * name inside monFolder.
     */
    fun file_Read(path: String, fileName:String): String {
        var s_resu:String
        var ii:Int

        if ( monFolder == "NoDIR") { monFolder = testORcreateDirectory( myDirectoryName ) }
        if ( monFolder == "NoDIR") { return "file_Crash" }

        val tch: CharArray = CharArray(1024)
        s_resu = ""
        val f1 = File(monFolder, fileName)
        try {
            val f = FileReader(f1)
            ii = f.read(tch)
            while ( ii > 0   )
            {  s_resu    +=  String(tch, 0, ii)
                ii = f.read(tch)
            }
            f.close()
        }  catch(ioe: IOException) {
            ioe.toString()
        }
        return ( s_resu )
    } // file_Read

    /**
     * Replaces the whole file content with the given text and adds no trailing newline. Callers
     * such as w_Config rely on this truncation to start the file over.
     */
    fun f_Write(path: String, fileName:String?, dataToWrite: String): String {
        var s_resu:String
        if ( monFolder == "NoDIR") {  monFolder = testORcreateDirectory( myDirectoryName ) }
        if ( monFolder == "NoDIR") { return "file_Crash" }
        val f1 = File(monFolder, fileName)
        try {
            val f = FileWriter(f1)
            f.write(dataToWrite)
            f.flush()
            f.close()
            s_resu = "ok"
        } catch(ioe: IOException) { // afficher un msg d'erreur ...genre mkDir comment_Error
            s_resu = ioe.toString()
        }
        return ( s_resu )
    } //******** f_Write

    /**
     * Plays four tones one after another. Each ton call blocks for its duration, and nothing
     * sounds unless debug_sound is true.
     */
    fun ton_test() {
        ton_DO() ;  ton_MI() ; ton_SOL() ; ton_DO4()
    }

    fun ton_DO() {
        ton( 261 , 1.0F , .5F , 100)
    }

    fun ton_MI() {
        ton( 329 , 1.0F , .5F , 100)
    }

    fun ton_SOL() {
        ton( 390 , 1.0F , .5F , 100)
    }

    fun ton_DO4() {
        ton( 523 , 1.0F , .5F , 100)
    }


    /**
     * Builds a tone in memory and plays it synchronously, blocking the calling thread for duration
     * ms. For 100 ms at 44100 Hz that is 4410 16-bit samples. Each sample sums a sine at
     * freq*harmon and a sine at freq scaled by volh. The samples are then divided by the largest
     * positive value (at least 1.0) so the peak maps to Short.MAX_VALUE.
     */
    fun ton( freq: Int, harmon: Float, volh: Float, duration: Int  ) {

        if ( debug_sound == false  )   { return }

        if (debug_CC ) { Log.d( "Ton:", freq.toString() + "dureé:" + duration.toString( )) }
        val sampleRate = 44100

        val numSamples = (duration * sampleRate / 1000)
        val samples    = DoubleArray(numSamples)
        val buffer     = ShortArray(numSamples)

        val val_wi_hrm = 2.0 * Math.PI / (sampleRate / (freq * harmon))
        val val_wn_hrm2 = 2.0 * Math.PI / (sampleRate / (1.0*freq))

        var maxvol = 1.0

        for (i in 0 until numSamples) {
            samples[i]    += Math.sin(val_wi_hrm*i) + volh*Math.sin(val_wn_hrm2*i)
            if ( samples[i] > maxvol ) { maxvol = samples[i] }
        }

        for (i in 0 until numSamples) { buffer[i] = (samples[i] * Short.MAX_VALUE / maxvol).toInt().toShort() }

        try {
            // MODE_STATIC needs the whole clip up front, and its buffer size is given in bytes,
            // which is two per 16-bit sample.
            val audioTrack = AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                buffer.size*2,
                AudioTrack.MODE_STATIC
            )
            // write to bufferIndex 0 in AudioBuffer
            audioTrack.write(buffer, 0, buffer.size);
            audioTrack.play()

            // Holds the track until the clip has had time to play, then frees it. Any audio error
            // is swallowed silently.
            Thread.sleep(duration.toLong());
            audioTrack.release()

        } catch ( e: Exception ) {		}
    } // ton

    /**
     * Counts the lines of data_REJECT.txt by reading the whole file. A missing or unreadable file
     * gives 0.
     */
    fun nb_lines_to_resend(): Long {
        var r = 0L
        try {
            val lines = File(monFolder, "data_REJECT.txt").readLines()
            lines.forEach { r += 1 }
        } catch(ioe: IOException) { ioe.toString() }
        return ( r )
    } // nb_lines_to_resend

    /**
     * POSTs s2 as the UTF-8 body to s1, with 3 s connect and read timeouts. On HTTP 200 it returns
     * the reply lines joined without newlines. Another status gives a message with the code. Any
     * exception, including a failed cast when the URL is not HTTPS, gives the exception text. The
     * result is also stored in lareponse3, which is how doSomeNetworkStuff learns it finished.
     */
    fun sndHttp(s1: String, s2: String,    cnt: String  ):String
    {
        var response  =  ""
        var conn: HttpsURLConnection?

        var os: OutputStream?
        var br: BufferedReader
        try {
            var urlgoal: URL
            urlgoal = URL(s1)
            conn = urlgoal.openConnection() as HttpsURLConnection
            conn.readTimeout  = 3000
            conn.connectTimeout  = 3000
            conn.requestMethod  = "POST"

            conn.doInput  = true
            conn.doOutput  = true
            os      = conn.outputStream
            var writer  = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
            writer.write(s2)
            writer.flush()
            // The body is fully written and the stream closed before getResponseCode, which sends
            // the request and waits for the status.
            writer.close()
            os.close()

            val responseCode = conn.getResponseCode()
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                br  = BufferedReader(InputStreamReader(conn.inputStream))
                var line: String? = ""
                while (true)
                { line = br.readLine()
                    if (line == null) break else { response += line }
                }
            } else {
                response = "aie loupé...code :" + responseCode
            }
        } catch(e: Exception ) {
            response = e.toString()
        }
        lareponse3 = response
        return ( response )
    } // sndHttp

    @Throws(InterruptedException::class)
    private fun doSomeNetworkStuff(s1: String,    s2: String, cnt: String  )
    {
        // "wait" is the sentinel that the polling loop below watches. It must be set before the
        // task starts, or a stale reply would end the wait at once.
        lareponse3 = "wait"

        // Starts sndHttp on a background thread. The loop then polls every 25 ms. If 5 s pass,
        // lareponse3 stays "wait" and the task keeps running, overwriting the field later.
        HTTPAsyncTask().execute( s1,    s2,    cnt )
        var t0 = now()
        // wait at most 5 s for the background POST to set lareponse3
        while ( lareponse3 == "wait" &&   (( now() - t0 ) < 5000L) ) {
            Thread.sleep( 25 )      }
    } // doSomeNetworkStuff

    /**
     * A Context extension, so it is called on a context, for example activity.toast("saved"), from
     * code with GVars members in scope.
     */
    fun Context.toast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    @Throws(UnsupportedEncodingException::class)
    private fun build_POST_stringUSER( ) : String {
        file_Read (monFolder, fileConfigName)

        var s5: String
        s5    = "USRID="        + URLEncoder.encode(USRID  ,"UTF8")
        s5 += "&CLI_NAME="    + URLEncoder.encode(CLIENT    ,"UTF8")
        s5 += "&CLUB="        + URLEncoder.encode(club      ,"UTF8")
        s5 += "&MAIL="        + URLEncoder.encode(clubURL  ,"UTF8")
        s5 += "&PHONE="       + URLEncoder.encode(phone       ,"UTF8")
        s5 += "&COLOR="       + URLEncoder.encode(couleurSpots  ,"UTF8")
        s5 += "&CLI_STATUS="  + URLEncoder.encode(nb_lines_to_resend().toString() + " sticky  points in phone"  ,"UTF8")
        s5 += "&PASS="        + URLEncoder.encode( "NoPassword",                 "UTF8")
        s5 += "&SOFT_VERSION=" + URLEncoder.encode( version + version_os,                  "UTF8")
        // This call uses the single-argument encode, which picks the platform default charset
        // instead of naming one.
        s5 += "&CLI_parms="   + URLEncoder.encode( "s_Config")

        last_POST_stringUSER = s5
        return ( s5 )
    }  // build_POST_stringUSER()

    /**
     * Sends the user record to urlUSER and waits up to about 5 s. Access is refused only when "is
     * NOT granted" appears at an index from 4 to 555 in the reply; in that case it plays a falling
     * four-note sequence with 15 ms pauses. Any other outcome, including a timeout left as "wait"
     * or an error text, sets userGranted to true.
     */
    fun sendUSER( )  {
        doSomeNetworkStuff( urlUSER,  build_POST_stringUSER(),  "0" )
        if (debug_CC) { Log.d("reponse3 de sendUSER", lareponse3)   }
        // The search starts at index 1. For example, the reply "User is NOT granted" gives idx 5,
        // which falls inside the range.
        var idx = lareponse3.indexOf(  "is NOT granted",1)
        if (  4 <= idx && idx < 556   )  { userGranted = false
            ton_DO4()
            Thread.sleep(3L*5L);    ton_SOL()
            Thread.sleep(3L*5L);    ton_MI()
            Thread.sleep(3L*5L);    ton_DO()
            Thread.sleep(3L*5L);
        }
        else { userGranted = true
        }
    }  // sendUSER

    /**
     * File.length returns 0 for a missing file, so -1 comes back only if an exception is thrown.
     */
    fun file_size(filename: String): Long {
        var s_resu: Long = -1
        try {
            val f1 = File(monFolder, filename)
            s_resu = f1.length()
        } catch(e: Exception) {
        }
        return ( s_resu )
    }

    /**
     * Counts lines in any file inside monFolder. A missing or unreadable file gives 0.
     */
    fun nb_lines_in_file(filename: String): Long {
        var r = 0L
        try {
            val lines = File(monFolder, filename).readLines()
            lines.forEach { r += 1 }
        } catch(ioe: IOException) { ioe.toString() }
        return ( r )
    } // nb_lines_in_file

    /**
     * Maps each hex digit d to 15-d: '0' gives 'F' and 'B' gives '4'. Lower-case letters give
     * upper-case results, and any other character gives '8'.
     */
    fun invert_color_byte(c: Char):Char {
        var cinv: Char
        if      (  c == '0' ) { cinv = 'F' }
        else if (  c == '1' ) { cinv = 'E' }
        else if (  c == '2' ) { cinv = 'D' }
        else if (  c == '3' ) { cinv = 'C' }
        else if (  c == '4' ) { cinv = 'B' }
        else if (  c == '5' ) { cinv = 'A' }
        else if (  c == '6' ) { cinv = '9' }
        else if (  c == '7' ) { cinv = '8' }
        else if (  c == '8' ) { cinv = '7' }
        else if (  c == '9' ) { cinv = '6' }
        else if (  c == 'A' ) { cinv = '5' }
        else if (  c == 'B' ) { cinv = '4' }
        else if (  c == 'C' ) { cinv = '3' }
        else if (  c == 'D' ) { cinv = '2' }
        else if (  c == 'E' ) { cinv = '1' }
        else if (  c == 'F' ) { cinv = '0' }
        else if (  c == 'a' ) { cinv = '5' }
        else if (  c == 'b' ) { cinv = '4' }
        else if (  c == 'c' ) { cinv = '3' }
        else if (  c == 'd' ) { cinv = '2' }
        else if (  c == 'e' ) { cinv = '1' }
        else if (  c == 'f' ) { cinv = '0' }
        else { cinv = '8'}
        return ( cinv )
    } // invert_color_byte

    /**
     * Reads the six characters after index 0, so it expects at least "#RRGGBB". For example,
     * "#00BB00" becomes "#FF44FF". A string shorter than 7 characters throws
     * StringIndexOutOfBoundsException.
     */
    fun invert_color(  color_str : String )  : String {
        var si     = "#"
        var i:Int = 1
        while ( i < 7   )
        { si = si + invert_color_byte( color_str[i])
            i = i+ 1
        }
        return ( si  )
    } // invert_color

    /**
     * Covers 0 to 15 only. Any other value gives '-'.
     */
    fun hexDigit(i:Int):Char {
        var d: Char
        when(i) {
            0 -> { d = '0'}
            1 -> { d = '1'}
            2 -> { d = '2'}
            3 -> { d = '3'}
            4 -> { d = '4'}
            5 -> { d = '5'}
            6 -> { d = '6'}
            7 -> { d = '7'}
            8 -> { d = '8'}
            9 -> { d = '9'}
            10 -> { d = 'A'}
            11 -> { d = 'B'}
            12 -> { d = 'C'}
            13 -> { d = 'D'}
            14 -> { d = 'E'}
            15 -> { d = 'F'}
            else -> { d = '-'}
        }
        return ( d )
    } // hexdigit

    /**
     * Splits a value into two base-16 digits: 171 gives 10 and 11, so "AB". Values from 0 to 255
     * give two hex digits. 300 gives 18 and 12, which becomes "-C".
     */
    fun to_hex(i:Int):String {
        var d1: Char
        var d2: Char
        var z0 = i/(16)
        var z1 = i%16
        d1 = hexDigit(z0)
        d2 = hexDigit(z1)
        return (""+d1+d2)
    } // to_hex

    /**
     * Builds a multi-line status report from the current field values. It only reads state.
     */
    fun un_petit_peu_de_log_pour_affichage( ):String {
        return ( StringBuilder()
            .append("Time= " ).append(
                ( joliCCtime( now()  ))).append(  "\n"  )
            .append("clubURL: " ).append( clubURL).append(  "\n"  )
            .append("url    : " ).append( url ).append(  "\n"  )
            .append("urlUSER: " ).append( urlUSER  ).append(  "\n"  )
            .append("lastURL: " ).append( lastURLused  ).append(  "\n"  )
            .append("reponse site :"  ).append( lareponse  ).append(  "\n"  )
            .append("Latitude= " ).append( lat_N   ).append(  "\n"  )
            .append("Longitude= ").append(  lon_N   ).append(  "\n"  )
            .append("Altitude= ").append( alti_S    ).append(  "[m]\n"    )
            .append("bearing= ").append( cap_S    ).append(  "\n"    )
            .append("speed_(GPS)= ").append( speed_S  ).append(  "[m/s]\n")
            .append("speed_(CALC)= ").append( pseudo_speed_calc  ).append(  "[m/s]\n")
            .append("dist= ").append( pseudo_distance  ).append(  "[Km]\n\n")
            .append("dist(last)= ").append( pseudo_distance_calc  ).append(  "[Km]\n\n")
            .append("QFE= ").append( CLI_PRESSURE ).append(  "[hPa]\n")
            .append("GmeterMAX= ").append( CLI_ACCEL_M ).append(  "[m/s2]\n")
            .append("GmeterMAX= ").append( CLI_ACCEL_M_max ).append(  "[m/s2]\n")
            .append("...\nnb_send_Pts_OK = ").append( snd_success ).append("\n")
            .append("nb_send_Pts_toResend = ").append( toresendNB  ).append(  "\n"  )
            .append("nb_TicksSensors= ").append( sensor_update_ctr  ).append(  "\n"  )
            .append("DoTheStuff_CTR : ").append( DoTheStuff_BUSY_CTR)
            .toString() )   }

    /**
     * Works in radians, takes atan2 of the latitude and scaled longitude differences, then adds
     * 450 and takes the result mod 360. B due north of A gives atan2(negative, 0) = -90°, which
     * becomes 0. B due east gives atan2(0, positive) = 0°, which becomes 90. The result is always
     * a number from 0 up to 360.
     */
    fun heading(latitudeA: Double, latitudeB: Double, longitudeA: Double, longitudeB: Double): Double? {
        val la1 = ToRadians(latitudeA)
        val la2 = ToRadians(latitudeB)
        val lo1 = ToRadians(longitudeA)
        val lo2 = ToRadians(longitudeB)

        var y = Math.cos(la2) * (lo2 - lo1)
        var x = (la1 - la2)
        var angle = Math.atan2(x,y)  // y,x    xy inversés ????
        var degres = (ToDegres(angle) + 450.0 ) % 360.0
        return ( degres )
    } // bearing

    private fun ToRadians(degrees: Double): Double {
        return ( degrees * Math.PI / 180 )
    }

    private fun ToDegres(r: Double): Double {
        return ( 180 * r / Math.PI )
    }

    /**
     * A flat-plane estimate. The longitude difference is scaled by cos(latA), both differences are
     * squared and summed, and the sum is multiplied by k. For example, a latitude change of 0.01°
     * gives 0.0001*k ≈ 1.239 and a result ≈ 1.113. Any sum over 5000, so any result over about
     * 70.7, is replaced by 99999.0.
     */
    fun Speed_Calc_Distance(latitudeA: Double, latitudeB: Double, longitudeA: Double, longitudeB: Double): Double? {
        var k: Double            = 12391.49668
        var k_lat: Double = Math.cos( ToRadians(latitudeA)    )       // charchgement latitude

        var betA = (latitudeA  - latitudeB)
        var alphA = (longitudeA - longitudeB)*k_lat
        var hYpo    = k*( alphA*alphA + betA*betA)
        var result  = 99999.0
        // Both branches overwrite the 99999.0 set just above. The value being square-rooted is
        // never negative here.
        if ( hYpo > 5000.0) { result  = 99999.0 } else { result  = Math.sqrt(Math.abs( hYpo  )  ) }

        return ( result )
    } // Speed_Calc_Distance   {

    /**
     * The haversine formula on a sphere of earth_radius km. For example, one degree of latitude
     * along a meridian gives a ≈ 7.615e-5, c ≈ 0.017453 rad and d ≈ 111.32 km. The abs calls keep
     * the square roots defined if rounding pushes a slightly outside 0..1.
     */
    fun  distance( latitudeA   : Double,     // depart
                   latitudeB   : Double,     //arrivee
                   longitudeA  : Double,     // depart
                   longitudeB : Double ): Double? {

        var dLat: Double = ToRadians(latitudeB - latitudeA )
        var dLong : Double = ToRadians(longitudeB - longitudeA )

        var a: Double = kotlin.math.sin(dLat / 2) * kotlin.math.sin(dLat / 2) +
                    kotlin.math.cos(ToRadians(latitudeA)) *
                    kotlin.math.cos(ToRadians( latitudeB )) *
                    kotlin.math.sin(dLong / 2) *  kotlin.math.sin(dLong / 2)

        var c: Double = 2 * kotlin.math.atan2( kotlin.math.sqrt(kotlin.math.abs(a)),  kotlin.math.sqrt(kotlin.math.abs(1 - a)))
        var d: Double = earth_radius * c
        return ( d ) // returns the distance in km
    } // Distance()

    /**
     * Converts the pressure ratio P/1013.25 to a height through the log, power and scaling steps
     * below, then divides by 100. At P = 1013.25 the ratio is 1, the log is 0, the power minus one
     * is 0, and the level is 0. Lower pressures give a ratio below 1, a negative power term, and
     * after division by the negative constant a positive level.
     */
    fun flight_level( P: Double): Double {
        var lvl = 0.0
        var PF = P
        var PS = 1013.25

        lvl = (PF/PS)
        lvl = Math.log10(lvl)
        lvl = lvl/5.25588
        lvl = Math.pow(10.0,lvl) - 1.0
        lvl = lvl / (-6.875585768284509e-06)
        lvl = lvl/100.0

        return ( lvl ) // returns the flight level in Hundred of feet
    } // flight_level

    /**
     * A nested class. It uses no outer instance and reaches sndHttp and debug_CC directly through
     * the GVars object.
     */
    class HTTPAsyncTask( ) : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg urls: String?  ): String {
            // The arguments must be passed in the order URL, body, counter. A null argument
            // becomes the text "null" through toString.
            return sndHttp(urls[0].toString(), urls[1].toString(), urls[2].toString() )
        }    // end of async

        /**
         * Runs on the main thread after the POST and only logs the reply when debug_CC is on. The
         * reply itself has already been stored in lareponse3 by sndHttp.
         */
        override fun onPostExecute(result: String?) {
            if (result == null) { if (debug_CC) { Log.d("result finaaaal (main):", "null" )} }
            else {                if (debug_CC) { Log.d("result finaaaal(main):", result )} }
        }
    } // HTTPAsyncTask
} // GVars
