package com.lorvoria.aspot2

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.lorvoria.aspot2.ui.PageAdapter

/**
 * Start of the app: the six tabs of PageAdapter in a ViewPager, with the saved settings read first.
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GVars.r_Config()
        setContentView(R.layout.activity_main)
        findViewById<ViewPager>(R.id.pager).adapter = PageAdapter(supportFragmentManager, this)
    }
}
