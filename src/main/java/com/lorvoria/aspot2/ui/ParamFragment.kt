/*
 * Settings screen that shows the values held in GVars as text fields and switches, lets the user
 * edit them, and stores them back. When the view is created, the three colour SeekBars are wired
 * to chg_color, then read_config fills the widgets and refresh_txt shows the raw config file and a
 * colour preview. Both buttons run saveConfigAndRefresh, which goes write_config, then
 * GVars.ton_DO, then refresh_txt. Every helper finds its widgets through rootView, and they share
 * state only through GVars, so the order of GVars updates decides what appears on screen.
 */
package com.lorvoria.aspot2.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.lorvoria.aspot2.GVars
import com.lorvoria.aspot2.R
import com.lorvoria.aspot2.databinding.FragmentParamBinding
import kotlin.math.max
import kotlin.math.min

class ParamFragment : Fragment( ){
    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding getter throws outside that
     * span.
     */
    private var _binding: FragmentParamBinding? = null


    // This property is only valid between onCreateView and  onDestroyView.
    private val binding get() = _binding!!
    /**
     * Assigned in onViewCreated. Each helper, including the public chg_color and write_config,
     * reads widgets through it, so calling one before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned root
     * itself.
     */
    override fun onCreateView(  inflater: LayoutInflater,  container: ViewGroup?,   savedInstanceState: Bundle?   ): View {      _binding = FragmentParamBinding.inflate(inflater, container, false) ;      return binding.root    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)   // requis
        rootView = view // Stocke le view pour utilisation pendant toute la vit√©
        val sb_red: SeekBar = rootView.findViewById<SeekBar>(R.id.seekRed)
        val sb_green: SeekBar = rootView.findViewById<SeekBar>(R.id.seekGreen)
        val sb_blue: SeekBar  = rootView.findViewById<SeekBar>(R.id.seekBlue)
        // fromUser is not checked, so programmatic progress changes also recompute the colour.
        sb_red.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int,fromUser: Boolean) {
                chg_color() // When Progress value changed
            }

            override fun onStartTrackingTouch(seek: SeekBar) {

                // When user first touches the SeekBar
            }

            override fun onStopTrackingTouch(seek: SeekBar)  {
                // When user finally stops touching the SeekBar
            }
        })
        sb_green.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                chg_color() // When Progress value changed
            }
            override fun onStartTrackingTouch(seek: SeekBar) {
                // When user first touches the SeekBar
            }
            override fun onStopTrackingTouch(seek: SeekBar) {
                // When user finally stops touching the SeekBar
            }
        })
        sb_blue.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                chg_color() // When Progress value changed
            }
            override fun onStartTrackingTouch(seek: SeekBar) {
                // When user first touches the SeekBar
            }
            override fun onStopTrackingTouch(seek: SeekBar) {
                // When user finally stops touching the SeekBar
            }
        })
        // read_config fills the fields before refresh_txt parses the colour and shows the file.
        // refresh_txt also calls read_config itself.
        read_config()
        refresh_txt(rootView)
        // Both buttons trigger the same save-and-refresh path.
        binding.button222.setOnClickListener { saveConfigAndRefresh(rootView) }
        binding.refresg.setOnClickListener { saveConfigAndRefresh(rootView) }

    }
    override fun onDestroyView() { super.onDestroyView() ; _binding = null }

    /**
     * Writing comes first so that ton_DO and the refreshed text see the values just saved.
     */
    private fun saveConfigAndRefresh(view: View) {
        write_config()
        GVars.ton_DO()
        refresh_txt(view)
    }

    fun write_config() {
        GVars.initAndCheck()
        // Rewrites ReadMe.txt with the current time in monFolder on every save. It runs after
        // initAndCheck, which precedes every other GVars call here.
        GVars.f_Write(GVars.monFolder, "ReadMe.txt", "To Do : place here a nice text \n" + GVars.joliCCtime(GVars.now()) + "\n")
        val debug_CC = rootView.findViewById<Switch>(R.id.debug_CC)
        val useAccelerometer = rootView.findViewById<Switch>(R.id.useAccelerometer)
        val debug_sound = rootView.findViewById<Switch>(R.id.debug_sound)
        val resend_live = rootView.findViewById<Switch>(R.id.resend_live)
        val usePressure = rootView.findViewById<Switch>(R.id.usePressure)
        val name = rootView.findViewById<TextView>(R.id.name)
        val clubURL = rootView.findViewById<TextView>(R.id.clubURL)
        val club = rootView.findViewById<TextView>(R.id.club)
        val phone = rootView.findViewById<TextView>(R.id.phone)
        val gps_dist_refresh_rate = rootView.findViewById<TextView>(R.id.gps_dist_refresh_rate)
        val gps_tim_refresh_rate = rootView.findViewById<TextView>(R.id.gps_tim_refresh_rate)
        val tick_ms = rootView.findViewById<TextView>(R.id.ticks_ms)
        val speedmin = rootView.findViewById<TextView>(R.id.speedmin)
        val distmin = rootView.findViewById<TextView>(R.id.distmin)
        val color = rootView.findViewById<TextView>(R.id.couleurSpots)
        GVars.CLIENT  = name.text.toString()
        GVars.club    = club.text.toString()
        GVars.clubURL = clubURL.text.toString()
        // compareTo is lexicographic, so an empty string or a lone space gives a result of 0 or
        // less and falls back to the first URL. " abc" compares greater than " " and is kept. The
        // shortcuts "1" and "0" each pick a fixed URL.
        if (GVars.clubURL.compareTo(" ") <= 0 ) GVars.clubURL = "https://www.aspot.example/2020/GD/ASpot2/"
        if ( GVars.clubURL == "1" ) GVars.clubURL = "https://home.aspot.example/GD/ASpot2/"
        if (GVars.clubURL == "0") GVars.clubURL = "https://www.aspot.example/2020/GD/ASpot2/"
        // Both endpoints are built by appending a script name to clubURL, so clubURL must end with
        // "/".
        GVars.url = GVars.clubURL + "collect_data2.php"
        GVars.urlUSER = GVars.clubURL + "collect_user.php"
        GVars.phone = phone.text.toString()
        // Text that is not a number gives the config file's fallbacks, 0 and 5000.
        try { GVars.gps_dist_refresh_rate = gps_dist_refresh_rate.text.toString().toFloat() }
        catch (e: Exception) { GVars.gps_dist_refresh_rate = 0f }
        try { GVars.gps_tim_refresh_rate  = gps_tim_refresh_rate.text.toString().toLong() }
        catch (e: Exception) { GVars.gps_tim_refresh_rate = 5000L }
        GVars.couleurSpots  = color.text.toString()
        GVars.useAccelerometer  = useAccelerometer.isChecked()
        GVars.debug_sound       = debug_sound.isChecked()
        GVars.resend_live       = resend_live.isChecked()
        GVars.usePressure       = usePressure.isChecked()
        GVars.debug_CC          = debug_CC.isChecked()
        // The three parses share one catch, so one bad field resets all three. For example, ticks
        // "3000" with speedmin "abc" yields tx_refresh 120000, not 3000.
        try {
            GVars.tx_refresh = tick_ms.text.toString().toLong()
            GVars.speedmin   = speedmin.text.toString().toDouble()
            GVars.distmin    = distmin.text.toString().toDouble()
        }catch (e: Exception) {  GVars.tx_refresh = 120000L;  GVars.speedmin   = 12.3456; GVars.distmin = .098765 }

        // Clamps after parsing, so even the defaults pass through it. tx_refresh stays in
        // 2500..600000 (1000 becomes 2500), speedmin in 1.1..60.1 and distmin in 0.015..2.005.
        GVars.tx_refresh =  max( GVars.tx_refresh, 2500L)
        GVars.tx_refresh =  min( GVars.tx_refresh, 600000L)
        GVars.speedmin = max( GVars.speedmin, 1.1)
        GVars.speedmin = min( GVars.speedmin, 60.1)
        GVars.distmin =  max( GVars.distmin, .015)
        GVars.distmin =  min( GVars.distmin, 2.005)
        GVars.url = GVars.clubURL + "collect_data2.php"
        GVars.urlUSER = GVars.clubURL + "collect_user.php"
        // A name under 2 characters gets a placeholder, and one over 17 keeps its first 17. For
        // example, "A" becomes "TestClub" and a 20-character club loses its last 3.
        if ( GVars.club.length < 2 ) GVars.club = "TestClub"
        if ( GVars.CLIENT.length < 2 ) GVars.CLIENT = "No name"
        if (GVars.club.length > 17 )  GVars.club = GVars.club.substring(0,17)
        if (GVars.CLIENT.length > 17 )  GVars.CLIENT = GVars.CLIENT.substring(0,17)

        // w_Config persists GVars, then read_config reloads it and pushes it back into the fields
        // so the user sees the clamped and defaulted values. sendUSER runs last, after the reload.
        GVars.w_Config()
        read_config()
        GVars.sendUSER()
    }
    /**
     * Shows the raw config file text and the folder, then tries to paint the colour preview from
     * GVars.couleurSpots.
     */
    private fun refresh_txt(view: View) {
        val txtcol = rootView.findViewById<TextView>(R.id.textView7color)
        val colvalue = rootView.findViewById<TextView>(R.id.couleurSpots)
        read_config()
        val s4 = GVars.file_Read(GVars.monFolder, GVars.fileConfigName)
        val sts = rootView.findViewById<TextView>(R.id.statusDuMachin)
        // Overwrites the directory text that read_config just wrote into the same view.
        sts.text = s4
        val sts2 = rootView.findViewById<TextView>(R.id.textView1)
        sts2.text = "config in : ${GVars.monFolder}"
        // On a colour Color.parseColor rejects, the preview turns grey #999999. GVars and the
        // field get "#AAAABF", which reaches the config file only on the next save.
        try { txtcol.setBackgroundColor(Color.parseColor(GVars.couleurSpots))  }
        catch (e: Exception) { txtcol.setBackgroundColor(Color.parseColor( "#999999" ));
            GVars.couleurSpots = "#AAAABF"
            colvalue.text = "#AAAABF"
        }

    }
    /**
     * Shows a toast only when debug_CC is on.
     */
    private fun toast(s: String) { if (GVars.debug_CC)    Toast.makeText(context, s, Toast.LENGTH_SHORT).show()  }
    /**
     * Loads the config into GVars and copies each value into its widget. This is the reverse of
     * write_config, with the same fields plus the status text. The SeekBars are never set from the
     * config, so moving any bar replaces the stored colour with one built from all three bar
     * positions.
     */
    private fun read_config(  ) { // ENVOI au U.I. !!!
        GVars.r_Config()
        val name = rootView.findViewById<TextView>(R.id.name)
        val clubURL = rootView.findViewById<TextView>(R.id.clubURL)
        val club = rootView.findViewById<TextView>(R.id.club)
        val phone = rootView.findViewById<TextView>(R.id.phone)
        val gps_dist_refresh_rate = rootView.findViewById<TextView>(R.id.gps_dist_refresh_rate)
        val gps_tim_refresh_rate = rootView.findViewById<TextView>(R.id.gps_tim_refresh_rate)
        val color = rootView.findViewById<TextView>(R.id.couleurSpots)
        val useAccelerometer = rootView.findViewById<Switch>(R.id.useAccelerometer)
        val debug_sound      = rootView.findViewById<Switch>(R.id.debug_sound)
        val resend_live      = rootView.findViewById<Switch>(R.id.resend_live)
        val usePressure      = rootView.findViewById<Switch>(R.id.usePressure)
        val debug_CC         = rootView.findViewById<Switch>(R.id.debug_CC)
        val tick_ms = rootView.findViewById<TextView>(R.id.ticks_ms)
        val dbgtext = rootView.findViewById<TextView>(R.id.statusDuMachin)
        val s1 = "${GVars.myDirectoryName}...${GVars.monFolder}"
        // This status text is replaced when refresh_txt runs afterwards.
        dbgtext.text = s1
        val speedmin = rootView.findViewById<TextView>(R.id.speedmin)
        val distmin  = rootView.findViewById<TextView>(R.id.distmin)
        GVars.r_Config()
        name.text   = GVars.CLIENT
        club.text   = GVars.club
        clubURL.text= GVars.clubURL
        phone.text  = GVars.phone
        gps_dist_refresh_rate.text = GVars.gps_dist_refresh_rate.toString()
        gps_tim_refresh_rate.text  = GVars.gps_tim_refresh_rate.toString()
        color.text  = GVars.couleurSpots
        useAccelerometer.isChecked = GVars.useAccelerometer
        debug_sound.isChecked = GVars.debug_sound
        resend_live.isChecked = GVars.resend_live
        usePressure.isChecked = GVars.usePressure
        debug_CC.isChecked = GVars.debug_CC
        club.text   = GVars.club
        tick_ms.text = GVars.tx_refresh.toString()
        distmin.text = GVars.distmin.toString()
        speedmin.text = GVars.speedmin.toString()
    }

    /**
     * Builds "#" plus GVars.to_hex of each bar's progress. Color.parseColor accepts only #RRGGBB
     * or #AARRGGBB, so to_hex must yield two hex digits per channel or this throws inside the
     * SeekBar listener.
     */
    fun chg_color( ) {
        val sb_red: SeekBar  = rootView.findViewById(R.id.seekRed)
        val sb_green: SeekBar = rootView.findViewById(R.id.seekGreen)
        val sb_blue: SeekBar = rootView.findViewById(R.id.seekBlue)
        val txt_zone_test = rootView.findViewById<TextView>(R.id.textView7color)
        val val_couleur   =  rootView.findViewById<TextView>(R.id.couleurSpots)
        val couleur = "#" + GVars.to_hex(sb_red.progress) + GVars.to_hex(sb_green.progress) + GVars.to_hex(sb_blue.progress)
        txt_zone_test.setBackgroundColor( Color.parseColor(couleur))
        // The text goes into the couleurSpots field, which write_config reads, so a bar-chosen
        // colour is persisted only when a save button is pressed.
        val_couleur.text = couleur
    }
}
