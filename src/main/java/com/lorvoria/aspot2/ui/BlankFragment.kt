/*
 * Shows an attitude-style display: a 360 by 360 bitmap is redrawn from orientation, pressure,
 * speed and altitude values held in GVars and pushed into an ImageView. onViewCreated wires the
 * buttons and calls startStop, which starts a Timer that posts dessine to the UI thread every 250
 * ms. dessine clears the bitmap and calls drawGyro, which paints the horizon, pitch scale and text
 * lines. The reset buttons copy current readings into GVars correction fields, which dessine
 * subtracts on later frames, and onDestroyView cancels the timer so ticks stop with the view.
 */
package com.lorvoria.aspot2.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.lorvoria.aspot2.GVars
import com.lorvoria.aspot2.R

import java.util.Timer
import java.util.TimerTask
import kotlin.math.floor

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [BlankFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BlankFragment : Fragment() {

    private lateinit var v2:  View
    lateinit var mCanvas:   Canvas
    lateinit var IMG:       ImageView
    lateinit var bmp:       Bitmap
    lateinit var myContext: Context

    var myRect  =  RectF(0f, 0f, 360f, 360f)
    /**
     * Shared by every draw call; drawGyro changes its color, stroke width, text size and spacing,
     * and those settings carry over into the next frame.
     */
    var myPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xff00ffff.toInt()
        letterSpacing=0.15f
        textSize=22f
    }

    var x1=0f
    var y1=0f
    var x2=0f
    var y2=0f
    /**
     * True between stopwatch and cancelStopwatch; startStop reads it to choose which way to
     * toggle.
     */
    var timer_active=false
    private var tt: TimerTask? = null
    private var timer: Timer? = null
    var tim_ctr=0

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gyro, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelStopwatch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        v2=view
        myContext=requireContext()
        bmp = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)
        IMG=v2.findViewById(R.id.myimg)

        val tv=v2.findViewById<TextView>(R.id.editTextTextPersonName)
        val bt_reset_compas=v2.findViewById<Button>(R.id.reset_compas)
        bt_reset_compas.setOnClickListener {
            // Zero reference for the compass: current azimuth minus the mean of the two GPS
            // headings. With azimuth 100, cap_N 30 and cap_N_previous 34 the correction is 68, so
            // that reading then shows COMPAS: 32.
            GVars.correction_compas=GVars.CLI_ORI_X-(GVars.cap_N+GVars.cap_N_previous)/2
        }
        val bt=v2.findViewById<Button>(R.id.startStopGyro)
        bt.setOnClickListener {
            startStop()
        }

        val bt1reset=v2.findViewById<Button>(R.id.bt1reset)
        bt1reset.setOnClickListener {
            tv.setText("reset"+ GVars.joliCCtime(GVars.now()))
            val edpitch=v2.findViewById<TextView>(R.id.edpitch)
            val edroll=v2.findViewById<TextView>(R.id.edroll)
            edpitch.setText(GVars.CLI_ORI_Y.toString())
            edroll.setText(GVars.CLI_ORI_Z.toString())
            // Stores the current roll and pitch as the level reference, so drawGyro receives 0 for
            // both until the device moves.
            GVars.correction_roll=GVars.CLI_ORI_Z
            GVars.correction_pitch=GVars.CLI_ORI_Y
        }

        // timer_active starts false, so this call starts the refresh as soon as the view exists.
        startStop()
        // start
    }

    fun dessine(){
        //----------- mise à jour des valeurs
        val xAzimuth=GVars.CLI_ORI_X
        val xPitch=  GVars.CLI_ORI_Y
        val xRoll=   GVars.CLI_ORI_Z
        val tv=v2.findViewById<TextView>(R.id.editTextTextPersonName)
        // All three exactly zero is taken as no sensor data; the bitmap is not redrawn and keeps
        // its last image.
        if (xAzimuth==0f && xPitch==0f && xRoll==0f){
            tv.setText ("No gyro or service dont run")
        }else {
            tv.setText ("wrk : = ${GVars.sensor_update_ctr}")
            //--------------------------------------
            mCanvas =  Canvas(bmp)
            myRect=RectF(0f, 0f, 360f, 360f)
            myPaint.color=Color.parseColor("#122132")
            mCanvas.drawRect(myRect,myPaint)
            // Pitch is correction minus reading while roll and azimuth are reading minus
            // correction; a pitch reading 10 above its reference gives -10, moving the horizon
            // oval up 10 px.
            drawGyro(GVars.correction_pitch-xPitch, xRoll-GVars.correction_roll,xAzimuth-GVars.correction_compas)
            IMG.setImageBitmap(bmp)
         }
    }

    fun drawGyro(pitch:Float,roll:Float,ori:  Float){
       // Truncates toward zero, then floorMod wraps into 0..359, so -30.7 becomes -30 and prints
       // 330.
       val north_string="COMPAS: ${Math.floorMod(ori.toInt(),360)}"
        myPaint.color=ContextCompat.getColor(myContext,R.color.ccbrown);
        // Both half discs use one oval shifted down by pitch pixels and start at roll degrees
        // clockwise from 3 o'clock; at roll 0 brown sweeps through 6 o'clock (bottom) and blue
        // through 12 o'clock (top).
        mCanvas.drawArc(0f,pitch,360f,pitch+360f,roll,180f,false,myPaint)
        myPaint.color= ContextCompat.getColor(myContext, R.color.ccblue)
        mCanvas.drawArc(0f,pitch,360f,pitch+360f,roll,-180f,true,myPaint)
        myPaint.color=0xffffff00.toInt()
        myPaint.strokeWidth=6f
        // Fixed wing marks at the centre height 180, leaving a gap from 150 to 210.
        mCanvas.drawLine(60f,180f,150f,180f,myPaint)
        mCanvas.drawLine(210f,180f,300f,180f,myPaint)
        //  échelle
        myPaint.color=0xffffff00.toInt()
        myPaint.strokeWidth=3f
        // Scale lines sit 20 px apart around centre 180, and the labels 20 to 80 count those
        // pixels; the red lines mark 80 at y 100 and 260.
        mCanvas.drawLine(140f,160f,220f,160f,myPaint)
        mCanvas.drawLine(140f,140f,220f,140f,myPaint)
        mCanvas.drawLine(140f,120f,220f,120f,myPaint)
        mCanvas.drawLine(140f,200f,220f,200f,myPaint)
        mCanvas.drawLine(140f,220f,220f,220f,myPaint)
        mCanvas.drawLine(140f,240f,220f,240f,myPaint)
        myPaint.color=0xffff0000.toInt()
        mCanvas.drawLine(140f,260f,220f,260f,myPaint)
        mCanvas.drawLine(140f,100f,220f,100f,myPaint)
        myPaint.textSize=10f
        myPaint.letterSpacing=0.10f
        myPaint.color=0xff000000.toInt()
        // Each label baseline is 4 px below its line.
        mCanvas.drawText("80",222f,264f,myPaint)
        mCanvas.drawText("80",222f,104f,myPaint)
        myPaint.color=0xffffffff.toInt()
        mCanvas.drawText("60",222f,244f,myPaint)
        mCanvas.drawText("60",222f,124f,myPaint)
        mCanvas.drawText("40",222f,224f,myPaint)
        mCanvas.drawText("40",222f,144f,myPaint)
        mCanvas.drawText("20",222f,204f,myPaint)
        mCanvas.drawText("20",222f,164f,myPaint)

// ******** text up *******************************
        val itxt= floor(GVars.cap_N).toInt()
        // The GPS heading is floored and padded to three characters before the degree sign.
        val stxt="/CAP_GPS"+String.format("%3d",itxt)+ Typography.degree
        myPaint.textSize=20f
        myPaint.letterSpacing=0.2f
        mCanvas.drawText(north_string+stxt,1f,25f,myPaint)
        mCanvas.drawText(txt_pressure(),1f,50f,myPaint)
        //*********** text bottom *******************************
        val sspeed=GVars.joliCCnum(GVars.speed_N*3.6)+"Km/h"
        mCanvas.drawText(sspeed,1f,330f,myPaint)
        val ssalt="Alt GPS " + GVars.joliCCnum(GVars.alti_N) + "[m]"
        mCanvas.drawText(ssalt,1f,350f,myPaint)
        //***********************************************************


    }

    fun startStop(){
        val bt=v2.findViewById<Button>(R.id.startStopGyro)
        // The button shows the inverse of couleurSpots while stopped and couleurSpots while
        // running.
        if(timer_active){
            cancelStopwatch()
            bt.setText("Start")
            bt.setBackgroundColor(Color.parseColor(GVars.invert_color(GVars.couleurSpots)))



        } else {
            stopwatch()
            bt.setText("Stop")
            bt.setBackgroundColor(Color.parseColor(GVars.couleurSpots))


        }
    }

    private fun stopwatch() {
        // démarre un timer de rafraîchissement
        val timer = Timer()
        this.timer = timer
        val periode_refresh=250L
        timer_active=true
        tt= object : TimerTask() {

            override fun run() {
                // run executes on the timer thread while views must change on the UI thread; once
                // the fragment is detached activity is null and the tick is skipped.
                activity ?.runOnUiThread {
                    tim_ctr++
                    dessine()
                }
            }
        }
        // Delay 0 draws the first frame at once, then every 250 ms.
        timer.schedule(tt!!, 0,periode_refresh)
    }

    /**
     * Both are null when nothing was started, so then only the flag changes.
     */
    private fun cancelStopwatch() {
        timer_active=false
        tt?.cancel()
        timer?.cancel()
    }

    fun txt_pressure():String{
        // A pressure of 1 or less counts as no reading and prints N/A.
        return if (GVars.CLI_PRESSURE > 1f) {
            "QFE:" + GVars.joliCCnum(GVars.CLI_PRESSURE.toDouble()) + "HPa" +
                    "_FL:" + GVars.joliCCnum(GVars.flight_level(GVars.CLI_PRESSURE.toDouble()))
        } else {
              "QFE : _N/A_"
    }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment BlankFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BlankFragment().apply {
                // Arguments are saved with the fragment, so onCreate reads the values back after
                // recreation too.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
