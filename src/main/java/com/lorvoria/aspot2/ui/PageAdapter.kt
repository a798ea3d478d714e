/*
 * Supplies six fixed tabs to a FragmentPagerAdapter. getItem builds a new fragment for each
 * position and getPageTitle gives its short label, and both use the same positions 0 to 5. Any
 * other position falls back to StartStopFragment for the page and to the superclass for the title.
 */
package com.lorvoria.aspot2.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PageAdapter(fm: FragmentManager, // Mémorisation du contexte pour y accéder plus tard
                  val context: Context?
) : FragmentPagerAdapter(fm) {

	private lateinit var mycontext: Context

	override fun getCount(): Int {
		// Nombre d'onglets à afficher
		return 6
	}

	/**
	 * Position 5 gets BlankFragment while its title is "GYR". Positions outside 0..5 still return
	 * StartStopFragment.
	 */
	override fun getItem(position: Int): Fragment {

		// Instanciation d'un fragment adapté à la position actuelle
		return when (position) {
			0    ->

				return StartStopFragment()
			1    -> FlyFragment();
			2    -> ParamFragment();
			3    -> ClubFragment();
			4    -> UtilitiesFragment();
            5    ->return BlankFragment();
			else -> return StartStopFragment()
		}
	}

	override fun getPageTitle(position: Int): CharSequence? {
		when (position ){
			0 -> return "CTL"
			1 -> return "FLY"
			2 -> return "PRM"
			3 -> return "CLB"
			4 -> return "UTL"
			5 -> return "GYR"
			else -> return super.getPageTitle(position)
		}

	}
}
