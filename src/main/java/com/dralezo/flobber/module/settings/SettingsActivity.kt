/*
 * Shows a preference screen inside the activity's own layout and toolbar. onCreate sets the
 * layout, wires the toolbar through ToolbarUtil, and puts a SettingsFragment into the container;
 * the fragment builds its preferences from R.xml.settings. Other code opens the screen through
 * Launcher.launch.
 */
package com.dralezo.flobber.module.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.helper.ToolbarUtil
import com.eldevik.framework.base.BaseView
import java.util.HashMap

class SettingsActivity : BaseActivity(), BaseView {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_settings)
    ToolbarUtil.setupNavigation(this, findViewById<Toolbar>(R.id.toolbar), true)

    // Uses replace rather than add, so the container holds only this fragment. After recreation
    // this also swaps any restored fragment for a fresh one.
    supportFragmentManager.beginTransaction().replace(R.id.container, SettingsFragment()).commit()
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  class SettingsFragment : PreferenceFragmentCompat() {
    private var cache: HashMap<*, *>? = null

    fun clearCache() {
      cache?.clear()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
      // When rootKey is non-null, the library uses the nested PreferenceScreen with that key as
      // the root.
      setPreferencesFromResource(R.xml.settings, rootKey)
    }

    override fun onDestroyView() {
      super.onDestroyView()
      clearCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // Paints the fragment's root view white, so the preferences sit on an opaque background
      // whatever the activity layout shows behind them.
      view.setBackgroundColor(resources.getColor(android.R.color.white))
    }
  }

  override fun onEnd() {
  }

  companion object Launcher {
    /**
     * Starts the screen with an explicit intent that carries no extras.
     */
    fun launch(context: Context) {
      context.startActivity(Intent(context, SettingsActivity::class.java))
    }
  }
}
