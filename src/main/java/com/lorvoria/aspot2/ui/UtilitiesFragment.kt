/*
 * Provides a utilities page that reports storage and power conditions and clears stored data.
 * storage_summary calls one_file_storage for five fixed files, and each call adds that file's size
 * in KB to local_sum, so local_sum is only meaningful right after a summary. t0 counts problems
 * from power saving, battery optimisation and total size, then colours its report red or green.
 * ClearHist records the summary, empties four files, and empties the takeoff log only above a size
 * limit. Both write into the multi-line TextView under rootView, which onViewCreated sets before
 * any click.
 */
package com.lorvoria.aspot2.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvoria.aspot2.GVars
import com.lorvoria.aspot2.R
import com.lorvoria.aspot2.databinding.FragmentUtilitiesBinding

class UtilitiesFragment : Fragment() {



	private lateinit var mycontext : Context
	private lateinit var myactivity: Activity

	/**
	 * Holds the running KB total. storage_summary zeroes it before refilling it, and t0 reads it
	 * straight after.
	 */
	var local_sum = 0

	private var _binding: FragmentUtilitiesBinding? = null
	private val binding get() = _binding!!

	private lateinit var rootView: View

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		_binding = FragmentUtilitiesBinding.inflate (inflater, container, false)

		getContext()?.let {
			mycontext = it
		}
		getActivity()?.let {
			myactivity = it
		}



		val root: View = binding.root
		return root
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		rootView = view

		// Every time the view is created, test_file.txt is overwritten with fixed text.
		GVars.f_Write(GVars.monFolder, "test_file.txt", "just 4 test : empty file\n ")

		binding.utbtTaille.setOnClickListener {
			t0()
		}

		binding.cleardata.setOnClickListener {
			ClearHist(rootView)
		}

		binding.appinfo.setOnClickListener {
			execute_ui_app_info()
		}

	}


	/**
	 * The byte size is converted with toInt and then integer-divided by 1024, so files under 1024
	 * bytes count as 0 KB. For example, 3000 bytes gives 2 KB, and that 2 is also added to
	 * local_sum.
	 */
	fun one_file_storage (fnam: String) :String {

		var taille =(GVars.file_size(fnam)).toInt()/1024
		local_sum+=taille

		var rep = fnam + " :" + GVars.nb_lines_in_file(fnam) + " lines/ " +taille + "KB :"

		return rep
	}

	fun storage_summary() : String {

		// The reset must come before the five calls, or totals from earlier summaries would pile
		// up.
		local_sum =0

		var rep = one_file_storage("dataOnWEB.txt") + "\n"+
				one_file_storage(GVars.File_debug_CC_Name) + "\n"+
				one_file_storage("data_REJECT.txt") + "\n"+
				one_file_storage("data_RESENT.txt") + "\n"+
				one_file_storage("TakeOFF_Langings.txt") + "\n"

		return rep
	}

	fun ClearHist ( v2: View) {

		var txt: TextView = v2.findViewById(R.id.editTextTextMultiLine)

		// The summary is built before the files are emptied, so the text shows the sizes from
		// before clearing.
		val s2 = "storage_summary(): \n" + storage_summary() + "\n___\n"

		GVars.f_Write(GVars.monFolder,"dataOnWEB.txt","")
		GVars.f_Write(GVars.monFolder,GVars.File_debug_CC_Name,"")
		GVars.f_Write(GVars.monFolder,"data_REJECT.txt","")
		GVars.f_Write(GVars.monFolder,"data_RESENT.txt","")


		//Takeoff eet landings
		var siz =     (GVars.file_size("TakeOFF_Langings.txt")).toInt()/1024
		// The takeoff log is emptied only above 550 KB. For example, 600 KB clears it, while
		// exactly 550 KB keeps it.
		if (siz>550) {
			GVars.f_Write(GVars.monFolder,"TakeOFF_Langings.txt","")
		}


		//gvars
		GVars.initAndCheck()
		txt.setText(s2)

	}



	/**
	 * Below API 23, true is returned, so t0 never counts battery optimisation as a problem on
	 * those versions.
	 */
	fun isIgnoringOptimizations(context: Context): Boolean {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
			return pm.isIgnoringBatteryOptimizations(context.getPackageName())
		}
		return true
	}

	/**
	 * Each of these adds one to probl: power-save mode on (API 21 and up), no exemption from
	 * battery optimisation, or the five files totalling more than 3500 KB. The location power-save
	 * mode is shown but never counted. For example, power saving on with 4000 KB stored gives
	 * "problème(s) : 2" in red.
	 */
	fun t0() {

		var pm: PowerManager = requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager
		var probl =0


		var txt: TextView = rootView.findViewById(R.id.editTextTextMultiLine)

		var rep="\n"
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			rep += "isPowerSaveMode=" + pm.isPowerSaveMode
			if (pm.isPowerSaveMode) {
				probl++;
			}
		} else	{
			rep+= "isPowerSaveMode not available"
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			rep+= "\ngetLocationPowerSaveMode= " + pm.locationPowerSaveMode + "\n"
		}
		else	{
			rep+= "\ngetLocationPowerSaveMode: function not available\n"
		}

		//battery
		rep+= "isIgnoringOptimizations=" + isIgnoringOptimizations(mycontext)+"\n"
		if (!isIgnoringOptimizations(mycontext)) {
			probl++;
		}


		rep+= "\nstorage_summary():\n" + storage_summary() + "\n___\n"

		if (local_sum > 3500) {
			probl++;
		}

		rep+="\nsum files sizes= "+ local_sum +"KB\n"

		// The count is added in front only after all checks, so it heads the text, and
		// GVars.version closes it.
		rep ="problème(s) : " + probl + "\n" + rep

		rep = "\n\n"+ rep+ GVars.version

		txt.setText(rep)

		if (probl >0) {
			txt.setTextColor(Color.parseColor("#EE1133"));
		} else {
			txt.setTextColor(Color.parseColor("#11FF33"));
		}

	}

	/**
	 * This is the same settings launch as in StartStopFragment. It is preceded by a debug log when
	 * GVars.debug_CC is set and by a call to GVars.ton_test.
	 */
	fun execute_ui_app_info() {
		if (GVars.debug_CC) Log.d ( "acces AppInfo:", "no comment..."  )
		GVars.ton_test()
		val intent = Intent()
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

		var url: String = "com.lorvoria.aspot2"
		var uri : Uri = Uri.fromParts("package", url, null)
		intent.data=uri;
		intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK;
		startActivity(intent)
	}

}
