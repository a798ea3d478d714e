/*
 * Provides a control page that starts and stops a foreground service and shows log text. When the
 * view is created, it first runs a write-then-read check on storage, then initialises GVars and
 * wires click listeners on five views. Start and stop each add a timestamped line to
 * TakeOFF_Langings.txt by reading the whole file and writing it back with the line appended. They
 * then call ForegroundService. The v1 to v3 views fill the status TextView from GVars or stored
 * files.
 */
package com.lorvoria.aspot2.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.lorvoria.aspot2.ForegroundService
import com.lorvoria.aspot2.GVars
import com.lorvoria.aspot2.R
import com.lorvoria.aspot2.databinding.FragmentStartStopBinding

class StartStopFragment : Fragment() {

	// This property is only valid between onCreateView and
	// onDestroyView.
	private var _binding: FragmentStartStopBinding? = null
	/**
	 * The !! turns any access after onDestroyView into a NullPointerException rather than a silent
	 * null.
	 */
	private val binding get() = _binding!!

	lateinit private var mycontext : Context //la fenetre de l'activité principale
	lateinit private var myactivity: Activity //la fenetre de l'activité principale

	private var rootView: View? = null


	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		_binding = FragmentStartStopBinding.inflate(inflater, container, false)


		val root: View = binding.root

		// mycontext is lateinit and is assigned only when getContext() is non-null. If it was
		// never assigned, the first toast or service call that uses it throws
		// UninitializedPropertyAccessException.
		getContext()?.let {
			mycontext = it
		}
		getActivity()?.let {
			myactivity = it
		}

		return root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)


		//pour la debuggation .. :)
		mini_check()

		//make sure global var are initialized
		GVars.initAndCheck()

		binding.buttonStart2.setOnClickListener {
			button_start(view)

		}

		binding.buttonstop2.setOnClickListener {
			button_stop(view)
		}

		binding.v1.setOnClickListener {
			// v1 is the only option that also opens the system settings page, right after
			// refreshing the text.
			refresh_txt(view,"1")
			execute_ui_app_info()

		}

		binding.v2.setOnClickListener {
			refresh_txt(view,"2")

		}


		binding.v3.setOnClickListener {
			refresh_txt(view,"3")
		}
	}

	/**
	 * Writes a timestamped string to test_file.txt and reads it back. If the two differ, it opens
	 * this app's details page in system settings.
	 */
	fun mini_check() {

		var s3: String

// Check write and read on storage
		s3 = "test file at :" + GVars.joliCCtime(GVars.now())
		GVars.f_Write(GVars.monFolder, "test_file.txt", s3)
		var s2: String = GVars.file_Read(GVars.monFolder, "test_file.txt")
		if (s3.equals(s2) == false) {
			execute_ui_app_info()
		}



	}



	/**
	 * The log is read and the START line is built before the userGranted check, so the read runs
	 * either way. When userGranted is false, only a toast is shown, and neither the write nor the
	 * service start happens.
	 */
	fun button_start(view: View) {

		val txtPath = GVars.file_Read(GVars.monFolder, "TakeOFF_Langings.txt")
		var s2 = txtPath + "START App : " + GVars.joliCCtime(GVars.now()) + "\n"

		if (!GVars.userGranted) {
			Toast.makeText(
				mycontext,
				"user disabled",
				Toast.LENGTH_LONG
			).show()

		} else {
			GVars.f_Write(GVars.monFolder, "TakeOFF_Langings.txt", s2)
			// on utilise un foregroundservice



				Toast.makeText(
					mycontext,
					"Start service...",
					Toast.LENGTH_LONG
				).show()

				val s3 = "GEOLOCALISATION  : " + GVars.joliCCtime(GVars.now())
				ForegroundService.startService(mycontext, s3)



		}
	}


	/**
	 * Unlike button_start, stopping does not check GVars.userGranted. The STOP line is always
	 * appended, and stopService is always called.
	 */
	fun button_stop(view: View) {
		//arrêt du Forground Service

		val txtPath = GVars.file_Read(GVars.monFolder, "TakeOFF_Langings.txt")
		val s2 = txtPath + "STOP App : " + GVars.joliCCtime(GVars.now()) + "\n"
		GVars.f_Write(GVars.monFolder, "TakeOFF_Langings.txt", s2)

		ForegroundService.stopService(mycontext)

	}


	/**
	 * str1 starts as the GVars display log. Option "1" recomputes it, "2" replaces it with
	 * TakeOFF_Langings.txt, and "3" appends the debug string, a separator and Status.txt to it.
	 * Any other value keeps the initial text, which then goes into the status TextView inside the
	 * given view.
	 */
	private fun refresh_txt(view: View, opt: String) {

		var str1 = GVars.un_petit_peu_de_log_pour_affichage()

		when (opt) {
			"1" -> {
				str1 = GVars.un_petit_peu_de_log_pour_affichage()
			}
			"2" -> {
				str1 = GVars.file_Read(GVars.monFolder, "TakeOFF_Langings.txt")
			}
			"3" -> {
				str1 = str1 + GVars.ccDebug_String + "\n----\n" + GVars.file_Read(
					GVars.monFolder,
					"Status.txt"
				)
			}
		}
		val stat: TextView = view.findViewById(R.id.status)
		stat.text = str1

	}


	/**
	 * Opens the system application-details screen for this app. FLAG_ACTIVITY_NEW_TASK launches it
	 * as a new task.
	 */
	fun execute_ui_app_info() {

		val intent=Intent()
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

		var url: String = "com.lorvoria.aspot2"
		// Builds the URI "package:com.lorvoria.aspot2" that this settings action expects.
		var uri : Uri = Uri.fromParts("package", url, null)
		intent.data=uri;
		intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK;
		startActivity(intent)
	}

}
