/*
 * Shows a grid of flight readings taken from the shared GVars state: ground speed, altitude,
 * heading, position, g-load, clock and send status, pressure with flight level, and orientation.
 * While a timer runs, the readings refresh once per second. Buttons toggle the timer through
 * startStop, force a single refresh through goDisplay, or resize the big text. Each timer tick is
 * posted to the UI thread, where goDisplay runs the eight fill functions against the view saved in
 * onViewCreated. Pause, stop, view destruction and a hidden visibility hint all cancel the timer.
 */
package com.lorvoria.aspot2.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvoria.aspot2.GVars
import com.lorvoria.aspot2.R
import com.lorvoria.aspot2.databinding.FragmentFlyBinding
import java.util.Timer
import java.util.TimerTask
import kotlin.math.floor

class FlyFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentFlyBinding? = null
    /**
     * Each stopwatch call replaces this task and timer, so cancelStopwatch reaches only the most
     * recent pair.
     */
    private var tt: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Counts ticks that reached the UI thread.
     */
    var tim_ctr: Int = 0
    /**
     * Set to true by stopwatch and to false by cancelStopwatch; startStop reads it to decide
     * whether to start or stop.
     */
    var timer_active: Boolean = false
    /**
     * Root view stored in onViewCreated; every findViewById lookup goes through it, so using these
     * methods earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var  v2: View

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentFlyBinding.inflate(inflater, container, false)
        val root: View = binding.root


        return root
    }


    override fun onDestroyView() {

        super.onDestroyView()
        _binding = null
        // Runs after the binding is cleared because it touches only tt, timer and timer_active.
        cancelStopwatch()

    }

    /**
     * onPause and onStop both cancel the timer; cancelling TimerTask and Timer twice is harmless.
     */
    override fun onStop() {
        super.onStop()
        cancelStopwatch()
    }

    override fun onPause() {
        super.onPause()
        cancelStopwatch()
    }

    /**
     * A visible hint starts a fresh timer, and a hidden one cancels it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            stopwatch()
            GVars.writeDebugCC("setUserVisibleHint IS visible")
        } else {
            cancelStopwatch()
            GVars.writeDebugCC("setUserVisibleHint NOT  visible")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        v2 = view

        // homeStart and img1d both toggle the periodic refresh.
        binding.homeStart.setOnClickListener {

            startStop()

        }


        // img1g performs one refresh without starting the timer.
        binding.img1g.setOnClickListener {


                 goDisplay()


        }

        binding.img1d.setOnClickListener {


                startStop()


        }

        // plus and img22d grow the text by one unit; img21g and moins shrink it by one.
        binding.plus.setOnClickListener {

                chg_Big_char_size('+')

        }

        binding.img21g.setOnClickListener {

                chg_Big_char_size('-')

        }

        binding.img22d.setOnClickListener {

                chg_Big_char_size('+')

        }

        binding.moins.setOnClickListener {

                chg_Big_char_size('-')

        }
    }


/*
 * Grows or shrinks the big display characters
 *
 */

    fun chg_Big_char_size(p: Char){
    if (p=='+') {  GVars.big_char_size+=1 }else{  GVars.big_char_size-=1}

        val tv11m: TextView = v2.findViewById(R.id.tv11m)
        // setTextSize(float) works in sp. Secondary lines scale down, so a size of 40 gives 24 sp
        // at 0.6 and 22 sp at 0.55.
        tv11m.setTextSize(GVars.big_char_size)
        val tv12m: TextView = v2.findViewById(R.id.tv12m)
        tv12m.setTextSize(GVars.big_char_size)
        val tv22m: TextView = v2.findViewById(R.id.tv22m)
        tv22m.setTextSize(GVars.big_char_size*.6f)
        val tv22b: TextView = v2.findViewById(R.id.tv22b)
        tv22b.setTextSize(GVars.big_char_size*.6f)
        val tv21m: TextView = v2.findViewById(R.id.tv21m)
        tv21m.setTextSize(GVars.big_char_size)
        val tv31m: TextView = v2.findViewById(R.id.tv31m)
        tv31m.setTextSize(GVars.big_char_size)
        val tv32m: TextView = v2.findViewById(R.id.tv32m)
        tv32m.setTextSize(GVars.big_char_size)
        val tv41m: TextView = v2.findViewById(R.id.tv41m)
        tv41m.setTextSize(GVars.big_char_size)
        val tv41b: TextView = v2.findViewById(R.id.tv41b)
        tv41b.setTextSize(GVars.big_char_size*.55f)
        // Shows the new size as feedback until the next fill_11 overwrites it.
        tv11m.text = ("${GVars.big_char_size}")

    }

    fun goDisplay() {
        fill_11(v2)
        fill_12(v2)
        fill_21(v2)
        fill_22(v2)
        fill_31(v2)
        fill_32(v2)
        fill_41(v2)
        fill_42(v2)
        GVars.writeDebugCC("goDisplay bosse")
    }

    fun fill_11(v3: View) {
       val tv11t: TextView = v3.findViewById(R.id.tv11t)
        val tv11m: TextView = v3.findViewById(R.id.tv11m)
        val tv11b: TextView = v3.findViewById(R.id.tv11b)
        // speed_N is shown in m/s here; multiplying by 3.6 gives km/h for the main line, so 10 m/s
        // shows 36.
        tv11b.text = (GVars.joliCCnum(GVars.speed_N.toDouble()) + "m/s" +
                "[" + GVars.joliCCnum(GVars.pseudo_distance) + "Km]")
        tv11t.text = (("Ground_speed"))
        tv11m.text = (GVars.joliCCnum(GVars.speed_N * 3.6))
    }

    fun fill_12(v3: View) {
        val tv12t: TextView = v3.findViewById(R.id.tv12t)
        val tv12m: TextView = v3.findViewById(R.id.tv12m)
        val tv12b: TextView = v3.findViewById(R.id.tv12b)
        tv12m.text = (GVars.joliCCnum(GVars.alti_N))
        // Dividing by 0.3048 converts metres to feet, so 1000 m shows about 3281.
        tv12b.text = (GVars.joliCCnum(GVars.alti_N / 0.3048) + "[feet]")
        tv12t.text = (("Altitude"))
    }


    fun fill_21(v3: View) {
        val tv21t: TextView = v3.findViewById(R.id.tv21t)
        val tv21m: TextView = v3.findViewById(R.id.tv21m)
        val tv21b: TextView = v3.findViewById(R.id.tv21b)
        // floor drops the fraction, so 359.7 shows as 359; %3d pads the bottom line to three
        // characters.
        val cap3: Int = floor(GVars.cap_N).toInt()
        tv21m.text = (String.format("%d", cap3) + "°")
        tv21b.text = (String.format("%3d", cap3) + "°")
        tv21t.text = (("Heading"))

    }

    fun fill_22(v3: View) {
        val tv22t: TextView = v3.findViewById(R.id.tv22t)
        val tv22m: TextView = v3.findViewById(R.id.tv22m)
        val tv22b: TextView = v3.findViewById(R.id.tv22b)
        tv22t.text = (("position lat/lon"))
        tv22m.text = (String.format("%3.6f", GVars.lat_N))
        tv22b.text = (String.format("%3.6f", GVars.lon_N))

    }

    fun fill_32(v3: View) {
        val tv32t: TextView = v3.findViewById(R.id.tv32t)
        val tv32m: TextView = v3.findViewById(R.id.tv32m)
        val tv32b: TextView = v3.findViewById(R.id.tv32b)
        tv32m.text = (GVars.joliCChour(GVars.now()))
        tv32b.text = (GVars.CLIENT + "/" + GVars.club)
        // Top line shows the time of the last successful write and the success count.
        tv32t.text = ("OK:" + GVars.joliCChour(GVars.last_writeOK_TIME) + "/" + GVars.snd_success)
    }



    fun fill_31(v3: View) {
        val tv31t: TextView = v3.findViewById(R.id.tv31t)
        val tv31m: TextView = v3.findViewById(R.id.tv31m)
        val tv31b: TextView = v3.findViewById(R.id.tv31b)
        tv31t.text = (("Gmeter"))
        // Dividing by 9.8 expresses acceleration in g, so 19.6 shows as 2.0; the bottom line shows
        // the stored maximum.
        tv31m.text =  GVars.joliCCnum(GVars.CLI_ACCEL_M / 9.8)
        tv31b.text =  GVars.joliCCnum(GVars.CLI_ACCEL_M_max / 9.8)

    }

    fun fill_41(v3: View) {
        val tv41t: TextView = v3.findViewById(R.id.tv41t)
        val tv41m: TextView = v3.findViewById(R.id.tv41m)
        val tv41b: TextView = v3.findViewById(R.id.tv41b)
        tv41t.text = (("QFE(pressure)"))
        // A pressure of 1 or below is treated as no reading, and both lines show placeholders.
        if (GVars.CLI_PRESSURE>1){
        tv41m.text = ( GVars.joliCCnum(GVars.CLI_PRESSURE.toDouble())+"HPa")
        tv41b.text = ("FL : " + GVars.joliCCnum(GVars.flight_level(GVars.CLI_PRESSURE.toDouble())))
        }else{
            tv41m.text = ( "N/A")
            tv41b.text = ("FL : ---")
        }
    }

    fun fill_42(v3: View) {
        val tv42t: TextView = v3.findViewById(R.id.tv42t)
        val tv42m: TextView = v3.findViewById(R.id.tv42m)
        val tv42b: TextView = v3.findViewById(R.id.tv42b)
        tv42t.text = ("Azimuth:" + GVars.joliCCdec32(GVars.CLI_ORI_X.toDouble()))
        tv42m.text = ("Pitch: " + GVars.joliCCdec32(GVars.CLI_ORI_Y.toDouble()))

        tv42b.text = ("Roll:" + GVars.joliCCdec32(GVars.CLI_ORI_Z.toDouble()))
    }


    fun startStop(){

        val bt: Button =v2.findViewById(R.id.homeStart)
        // When stopping, the button switches to the inverted spot colour; when starting, it uses
        // the spot colour itself.
        if (timer_active) {cancelStopwatch()
            bt.text = ("Start_refresh")
            bt.setBackgroundColor(Color.parseColor(GVars.invert_color(GVars.couleurSpots)))
        }else{
            stopwatch()
            bt.text = ("Stop_refresh")
            bt.setBackgroundColor(Color.parseColor(GVars.couleurSpots))
        }

    }


    private fun stopwatch() {


        // A cancelled Timer cannot schedule again, so every start builds a new one.
        val s: Timer = Timer()
        timer = s
        timer_active = true;
        tt = object : TimerTask() {
            override fun run() {

                // run executes on the Timer's background thread, so view work is posted to the UI
                // thread; the tick is skipped when the fragment has no activity.
                activity?.runOnUiThread {
                    // Stuff that updates the UI
                    tim_ctr++;
                    goDisplay()
                }
            }
        }
        // Zero delay with a 1000 ms period refreshes immediately and then every second.
        s.schedule(tt, 0, 1000)


    }

    /**
     * A tick already posted to the UI thread can still run after these cancels.
     */
    private fun cancelStopwatch() {
        timer_active = false
        tt?.cancel()
        timer?.cancel()
    }

}
