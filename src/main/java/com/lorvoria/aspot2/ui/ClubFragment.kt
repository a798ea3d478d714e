/*
 * Fetches the positions of a club's aircraft from a server and lists them, one row per aircraft,
 * with distance and heading, altitude, course, speed and time. displaxclubmap5 clears the parallel
 * club_ arrays, posts the club and hour count through HTTPAsyncTask2, then polls GVars.lareponse2
 * until the background task fills it or the wait runs out. depiottereponse cuts the reply into
 * lines, depiotteligne cuts each line into KEY=value fields, and dispatch_P stores each field at
 * the line's index. display_interface then turns the first lines into a SimpleAdapter. Two other
 * buttons show a map page in the WebView or open a page in an external viewer.
 */
package com.lorvoria.aspot2.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.lorvoria.aspot2.GVars
import com.lorvoria.aspot2.R
import com.lorvoria.aspot2.databinding.FragmentClubBinding

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.net.URLEncoder

import javax.net.ssl.HttpsURLConnection

class ClubFragment : Fragment() {

    private var _binding: FragmentClubBinding? = null
    private lateinit var v2: View
    private lateinit var mycontext : Context
    private lateinit var lstv: ListView
    /**
     * Original background of the hours field, kept so displaxclubmap5 can restore it after tinting
     * the field for a reply with no aircraft.
     */
    private var heuresBackground: Drawable? = null

    /**
     * Parallel per-aircraft arrays: index i of every club_ array describes the same aircraft. They
     * start with two slots and grow only through add_one_line_to_array, which extends all eleven
     * together; init_arrays relies on them sharing club_ID's size.
     */
    private var club_LAT= arrayOf<Double?>(0.0,0.0)
    private var club_LON= arrayOf<Double?>(0.0,0.0)
    private var club_CAP= arrayOf<Double?>(0.0,0.0)
    private var club_ALT= arrayOf<Double?>(0.0,0.0)
    private var club_SPD= arrayOf<Double?>(0.0,0.0)
    private var club_ID= arrayOf<String?>("","")
    private var club_COLOR= arrayOf<String?>("","")
    private var club_TIM= arrayOf<String?>("","")
    private var club_COMMENT= arrayOf<String?>("","")
    private var club_COMMENT2= arrayOf<String?>("","")
    private var club_COMMENT3= arrayOf<String?>("","")


    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentClubBinding.inflate(inflater, container, false)

        val root: View = binding.root

        // If the fragment has no context here, mycontext stays uninitialised and the lateinit read
        // in display_interface would throw.
        if (context != null) mycontext = context!!

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    /*
    Après que la vue soit créée et maintenant que l'on est certain d'avoir un context
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // displaxclubmap5 and the other click handlers look up their views through v2, so it must
        // be set before the first refresh below.
        v2 = view // the view is needed by all the click bouttons.
        heuresBackground = view.findViewById<TextView>(R.id.heures).background

        // Loads the list once as soon as the view exists, before any button is pressed.
        displaxclubmap5()

        // button1
        binding.clubmap1.setOnClickListener {
            displaxclubmap1()
        }

        // button4
        binding.clubmap4.setOnClickListener {
            displaxclubmap4()
        }

        // button5
        binding.clubmap5.setOnClickListener {
            displaxclubmap5()
        }

    }

    fun build_ligne1(i: Int):String{
        // Distance and heading run from GVars.lat_N/GVars.lon_N to this row's position; the GVars
        // calls take both latitudes first, then both longitudes.
        val target_LA = club_LAT[i]!!
        val target_LO = club_LON[i]!!
        val d = GVars.distance(GVars.lat_N, target_LA, GVars.lon_N, target_LO)!!
        val h2 = GVars.heading(GVars.lat_N, target_LA, GVars.lon_N, target_LO)!!
        return "TO: " + GVars.joliCCnum(d) + " [Km] CAP :" + GVars.joliCCnum(h2) + "°"
    }
    fun build_ligne2(i: Int):String{
        val alt = club_ALT[i]!!
        val cap = club_CAP[i]!!
        val spd = club_SPD[i]!!
        // Example: alt 523.4, cap 275.6, spd 12.0 give "Alt:  523[m] cap: 276° spd: 12.0[m/s]";
        // String.format uses the default locale, so the decimal mark may differ.
        val h1 = String.format("%5.0f", alt)
        val cap1 = String.format("%3.0f", cap)
        val spd1 = String.format("%3.1f", spd)
        return "Alt:$h1[m] cap: $cap1° spd: $spd1[m/s]"
    }

    fun build_ligne3(i: Int):String{
        // TIM is read as whole seconds and multiplied by 1000 before formatting, so "1700" becomes
        // 1700000; text that is not an integer makes toLong throw.
        val unixTime = club_TIM[i]!!.toLong()
        return GVars.joliCCtime(unixTime * 1000L)
    }

    fun display_interface(nb_lines: Int) {
        // display the club, with their comments
        lstv = v2.findViewById(R.id.lstv);

        //--adictionnaire de correspondance champ à champ...
        var dico_keys = arrayOf("club_ID", "club_COMMENT", "club_COMMENT2", "club_COMMENT3");
        // Keys and view ids pair by position: club_ID goes to tv1, club_COMMENT to tv2, and so on
        // up to tv4 in list_row.
        var dico_champs = intArrayOf(R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4);

        var maliste = ArrayList<HashMap<String, String?>>()

        // -- construction des lignes à partir des informations...
        for (i in 0 until nb_lines) {
            var item = HashMap<String, String?>()
            // The three comment slots are overwritten with text built from the parsed numbers, so
            // the placeholder comments from init_arrays never reach the screen.
            club_COMMENT[i] = build_ligne1(i)
            club_COMMENT2[i]= build_ligne2(i)
            club_COMMENT3[i]= build_ligne3(i)
            item["club_ID"] = club_ID[i]
            item["club_COMMENT"] = club_COMMENT[i]
            item["club_COMMENT2"] = club_COMMENT2[i]
            item["club_COMMENT3"] = club_COMMENT3[i]

            maliste.add(item)
        }

        //--adaptater et envoi de tout cela dans la listview
        var sa = SimpleAdapter(mycontext, maliste, R.layout.list_row, dico_keys, dico_champs);
        lstv.setAdapter(sa);

    }

    fun appendElement(arr: Array<Double?>): Array<Double?> {
        // sert à agrandir les tableaux de facon symétrique Double
        val array2 = arr.copyOf(arr.size + 1)
        // copyOf pads the new last slot with null; setting it to 0.0 keeps the !! reads in
        // build_ligne1 and build_ligne2 from failing on a newly added row.
        array2[arr.size] = 0.0
        return array2
    }

    fun appendElementS(arr: Array<String?>): Array<String?> {
        // sert à agrandir les tableaux de facon symétrique String
        val array2 = arr.copyOf(arr.size + 1)
        // The new slot holds "--- " plus the old size, e.g. growing from 2 slots puts "--- 2" at
        // index 2.
        array2[arr.size] = "--- " + arr.size
        return array2
    }

    fun add_one_line_to_array(){
        // All eleven arrays grow in one call, keeping every index valid across them.
        club_ID = appendElementS(club_ID)
        club_COMMENT = appendElementS(club_COMMENT)
        club_COMMENT2 = appendElementS(club_COMMENT2)
        club_COMMENT3 = appendElementS(club_COMMENT3)
        club_COLOR = appendElementS(club_COLOR)
        club_TIM = appendElementS(club_TIM)

        club_CAP = appendElement(club_CAP)
        club_LAT = appendElement(club_LAT)
        club_LON = appendElement(club_LON)
        club_ALT = appendElement(club_ALT)
        club_SPD = appendElement(club_SPD)
    }

    fun init_arrays(){
        // Every slot is reset but the arrays never shrink, so they keep the largest size any
        // earlier reply required.
        var i = 0
        while (i < club_ID.size){
            club_ID[i] = "... " + i
            club_COMMENT[i] = "ToFILL... "+i
            club_COMMENT2[i] = "comment2 ToDo"
            club_COMMENT3[i] = "comment2 ToDo"
            club_COLOR[i] = "#556677"
            club_TIM[i]= "0"
            club_LAT[i]= 0.0
            club_LON[i]= 0.0
            club_CAP[i]= 0.0
            club_ALT[i]= 0.0
            club_SPD[i]= 0.0
            i++
        }

    }

    fun displaxclubmap5(){
        val spost = GVars.clubURL+"get_club1h.php"
        val nbh = v2.findViewById<TextView>(R.id.heures)
        val result = v2.findViewById<TextView>(R.id.resultat)
        // Protection: ne sont considérées que les valeurs entre 1 et 680 heures
        var nbhn = nbh.getText().toString()

        try {
            // Examples: "0" or "700" become "12", "abc" (toInt throws) becomes "25", "48" is kept;
            // the corrected value is then written back into the field.
            if (nbhn.toInt() <1 || nbhn.toInt() > 680) nbhn = "12"
        }catch (e: Exception){
            nbhn = "25"
        }
        nbh.setText(nbhn)

        val trigeT = GVars.now()
        // Clearing before the request keeps values of the previous reply out of rows whose fields
        // the new reply leaves out.
        init_arrays() // nettoyage des tableaux globaux...

        // "wait" is the marker the loop below watches; the task replaces it only if it is still
        // the latest one started.
        GVars.lareponse2 = "wait"
        // Envoyé les valeurs
        val s9 =  "CLUB=" + URLEncoder.encode( GVars.club, "UTF8") +
                "&HOURS=" + URLEncoder.encode( nbhn, "UTF8")

        // The body is form-encoded as CLUB=...&HOURS=... and sent by POST in sndHttp2.
        sendUSER(spost, s9 )
        var stopT = GVars.now()
        //Attendre que ça réponde...
        while (GVars.lareponse2 == "wait" && stopT - trigeT <  5000){
            Thread.sleep(45)
            stopT = GVars.now()
        }

        val nb_lines = depiottereponse( GVars.lareponse2)
        result.setText( nb_lines.toString() +" " + "machines en vol sur " + nbhn + "heures")

        // With 0 lines the adapter is not replaced, so the list keeps its previous rows. With more,
        // only the lines of this reply are shown, not the slots left from a longer earlier one.
        if (nb_lines > 0){
            nbh.background = heuresBackground
            display_interface(nb_lines)
        }else{
            // petit signal pour bien indiquer qu'il n'y a personne dans le club...
            nbh.setBackgroundColor(Color.parseColor("#fa11aa"))
        }
    }

    //------------------------------------------------------------
    // depiottereponse()
    // décortique la réponse du séveur en ses différents avions...
    //------------------------------------------------------------
    fun depiottereponse(s: String): Int {
        var nb = 0
        var s4: String
        var start = 0
        // A line counts only when a '§' follows it: "ID=A/§ID=B/§" yields 2, text after the last
        // '§' is dropped, and an empty segment such as "§§" ends the loop because end must exceed
        // start.
        var end = s.indexOf('§')

        // pos_club is rebuilt from scratch on each parse; depiotteligne appends to it.
        GVars.pos_club =""
        while (end > start) {

            // When the reply has more lines than slots, all arrays grow by one before line nb is
            // written.
            if (club_ID.size < nb + 1) add_one_line_to_array()

            s4 = s.substring(start, end)
            depiotteligne(s4, nb) // analyse du contenu de la ligne..

            nb = nb + 1
            start = end + 1
            end = s.indexOf('§', start)
        }
        return nb
    }
    //------------------------------------------------------------
    // fin de depiottereponse()
    //------------------------------------------------------------

    fun depiotteligne( s: String, no_ligne: Int): String {
        // analyse des éléments composants la ligne
        var s4 = ""
        var start = 0
        // Same rule as for lines: a field is read only if a '/' follows it, so "ID=A/ALT=5" stores
        // only ID, and an empty field stops the loop. Returns the last field read, or "" if none.
        var end = s.indexOf('/')

        while (end > start) {
            s4 = s.substring(start, end)
            // Each field's value, or "empty" when it has no usable key, is added to GVars.pos_club
            // followed by "\n\r".
            GVars.pos_club = GVars.pos_club + dispatch_P(s4,no_ligne) + "\n\r"

            start = end + 1
            end = s.indexOf('/', start)
        }

        return s4
    }

    fun dispatch_P(sinput: String,  no_ligne: Int): String {
        // décortique et dispatch les éléments de contenu de la ligne
        var clef=""
        var contenu = "empty"
        val i_egal = sinput.indexOf("=")
        // The '=' must sit at index 2 or later, so keys need at least two letters: "ID=" passes,
        // "A=5" returns "empty".
        if (i_egal < 2) return contenu

        try {
            // The key keeps its '=' to match the labels below; keys not listed are ignored, but
            // their value is still returned.
            clef = sinput.substring(0, 1 + i_egal)
        } catch (e: Exception) {
            clef = "toto"
        }
        contenu = sinput.substring(1 + i_egal)
        when (clef) {
            "ID=" ->
                club_ID[ no_ligne] = contenu

            "ALT=" ->
                try {
                    // On parse failure each numeric field gets a fixed fallback value instead of
                    // keeping the 0.0 from init_arrays.
                    club_ALT[ no_ligne] = contenu.toDouble()
                } catch (e: Exception) {
                    club_ALT[ no_ligne] = 14.444
                }

            "CAP=" ->
                try {
                    // Course is capped at 360: "400" stores 360.0, while negative values pass
                    // unchanged.
                    club_CAP[ no_ligne] = Math.min(360.0, contenu.toDouble())
                } catch (e: Exception) {
                    club_CAP[ no_ligne] = 13.33
                }

            "LAT=" ->
                try {
                    club_LAT[ no_ligne] = contenu.toDouble()
                } catch (e: Exception) {
                    club_LAT[ no_ligne] = 11.11
                }

            "LON=" ->
                try {
                    club_LON[ no_ligne] = contenu.toDouble()
                } catch (e: Exception) {
                    club_LON[ no_ligne] = 12.22
                }

            "SPD=" ->
                try {
                    club_SPD[ no_ligne] = contenu.toDouble()
                } catch (e: Exception) {
                    club_SPD[ no_ligne] = 14.444
                }

            "TIM=" ->
                club_TIM[ no_ligne] = contenu

            "COLOR=" ->
                club_COLOR[ no_ligne] = contenu
        }
        return contenu
    }

    //------------------------------------------------------------
    // Pour displaxclubmap1()
    // affichera la carte du club dans la webView...
    //------------------------------------------------------------
    fun displaxclubmap1(){
        val nbh = v2.findViewById<TextView>(R.id.heures)
        // The map page is requested by GET; HOURS takes the field's current text without the range
        // check of displaxclubmap5, and Time from GVars.now() changes the URL on every press.
        val spost = GVars.clubURL+"get_club1hOnMAP.php?CLUB=" + URLEncoder.encode( GVars.club, "UTF8")+
                "&HOURS=" +
                URLEncoder.encode( nbh.getText().toString(), "UTF8") +
                "&Time=" +
                URLEncoder.encode( GVars.now().toString(), "UTF8")
        // Shows the full URL to the user before it loads.
        toast( spost )
        val webv = v2.findViewById<WebView>(R.id.webv)
        webv.loadUrl( spost)

    }
    //------------------------------------------------------------
    // Pour displaxclubmap4()
    // See WEB page in a browser rather than in the webview...
    //------------------------------------------------------------
    fun displaxclubmap4(){
        val spost = GVars.clubURL+"EntryClub3.php"
        toast( spost )
        // ACTION_VIEW hands the page to whichever app handles the URL, outside the WebView.
        startActivity( Intent(Intent.ACTION_VIEW, Uri.parse(spost )))

    }

    fun toast( message: String) { Toast.makeText(  context, message, Toast.LENGTH_LONG).show() }
    fun t1( v3: View){
        GVars.ton_test()
    }


    private fun doSomeNetworkStuff( spost: String, s9: String, cnt: String){
        // The three strings arrive as urls[0], urls[1] and urls[2] in doInBackground.
        HTTPAsyncTask2().execute(spost, s9, cnt) //-- envoi sur le thread HTTPAsyncTask()
    }
    /**
     * Returns "" at once; the reply arrives later in GVars.lareponse2, which the caller polls.
     */
    fun sendUSER(u: String, post_string: String): String {

        //-- debuggage...
        if (GVars.debug_CC) {
            Log.d("sendUSER:", u)
            Log.d("sendUSER:", post_string)
        }
        doSomeNetworkStuff(u, post_string, "0")
        return ""
    }

    class HTTPAsyncTask2 : AsyncTask<String, Void, String>() {
        /**
         * Each new task becomes latest, so a slower earlier task that finishes afterwards cannot
         * overwrite the reply.
         */
        init { latest = this }

        override fun doInBackground(vararg urls: String): String {
            return sndHttp2(urls[0], urls[1], urls[2])
        }

        fun sndHttp2(goal: String, post_data: String, cnt: String): String {

            var response = ""

            try {
                val urlgoal = URL(goal)
                // The cast requires an https URL; anything else throws, and the exception text
                // becomes the response.
                val conn = urlgoal.openConnection() as HttpsURLConnection
                // Connecting and reading each give up after 3000 ms, and the timeout's exception
                // text then becomes the response.
                conn.readTimeout = 3000 // milliseconds
                conn.connectTimeout = 3000 // milliseconds
                conn.requestMethod = "POST"
                conn.doInput = true
                conn.doOutput = true

                val os = conn.outputStream
                val writer = BufferedWriter(
                    OutputStreamWriter(os, "UTF-8")
                )
                writer.write(post_data)

                writer.flush()
                writer.close()
                os.close()
                val responseCode = conn.responseCode

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    val br = BufferedReader(InputStreamReader(conn.inputStream))
                    while (true) {
                        // Lines are joined without separators, so line breaks in the body are
                        // lost, and the '§' and '/' separators must be in the text itself.
                        val line = br.readLine() ?: break
                        response += line
                    }
                } else {
                    response = "aie loupé...code :$responseCode"
                }
            } catch (e: Exception) {
                response = e.toString()
            }

            // The HTTP body, the "aie loupé" error text and the exception text all land here
            // alike. The caller parses whichever one arrives, and an error text without '§' gives
            // 0 lines. A late reply to an earlier request is dropped.
            if (latest === this) GVars.lareponse2 = response

            return response
        }

        override fun onPostExecute(result: String?) {
            // Only logs; the reply was already handed over in sndHttp2 on the background thread.
            if (result == null) {
                if (GVars.debug_CC) Log.d("result finaaaal (main):", "null")
            } else {
                if (GVars.debug_CC) Log.d("result finaaaal(main):", result)
            }
        }

        /**
         * Volatile because latest is written by the thread that creates a task and read in
         * sndHttp2 on the background thread.
         */
        companion object { @Volatile private var latest: HTTPAsyncTask2? = null }
    }
}
