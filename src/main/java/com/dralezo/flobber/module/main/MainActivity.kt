/*
 * Keeps three tab fragments in one container, showing one and hiding the rest, and switches
 * between them from the bottom navigation while swapping the toolbar menu to match. As MainView it
 * receives the presenter's results through the show* callbacks and passes each to the home or cate
 * fragment, found by tag. On the cate tab the toolbar search view sends the keyword, with the
 * filter conditions held by ConfigManager, to the presenter, and a dropdown popup lists up to five
 * recent keywords. That history is read from historyStore as JSON in onResume and written back in
 * onPause, so between those two calls it changes only in memory.
 */
package com.dralezo.flobber.module.main

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralezo.flobber.App
import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.common.Checker
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.Notice
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.response.ConfigResponse
import com.dralezo.flobber.common.response.RecResponse
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.DeviceInfo
import com.dralezo.flobber.helper.NoticeStore
import com.dralezo.flobber.helper.ProxyDetector
import com.dralezo.flobber.module.search.ConditionDialog
import com.dralezo.flobber.module.settings.SettingsActivity
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.framework.utils.KeyboardUtil
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.gson.GsonBuilder

class MainActivity : BaseActivity(),
        NavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        MainView {

    private lateinit var bottomNavigation: BottomNavigationView

    /**
     * The fragment currently shown; switchFragment hides it before showing another, so at most one
     * tab is visible.
     */
    private var currentFragment: Fragment? = null

    private var searchView: SearchView? = null
    private var searchPopup: PopupWindow? = null
    private var searchAdapter: SearchHistoryAdapter? = null
    private var recyclerManager: RecyclerManager? = null
    private var historyStore = SearchHistoryCache()
    /**
     * Most recent keyword first, capped at five by onQueryTextSubmit; refilled in onResume and
     * saved in onPause.
     */
    private var historyList = ArrayList<String>()
    /**
     * Index 0 is set to 1 when recommendations reach the home tab and index 1 when the TV list
     * reaches the cate tab; onEnd sets both back to 0.
     */
    private var loadedFlags = arrayOf(0, 0) // home and cate

    /**
     * Tracks the search text on every change, so the condition dialog can search with whatever is
     * typed even if it was never submitted.
     */
    var keyword = ""

    lateinit var presenter: MainPresenter

    override fun shouldShowInterstitialAd(): Boolean {
        return ConfigManager.getConfig().adConfig.ad_main_interstitial
    }

    /**
     * The tag must be one of the three listed below: any other maps to null and the non-null
     * assertion at ft.add throws. The first call for a tag creates and adds its fragment, and
     * later calls only show it; either way the previous current fragment is hidden in the same
     * transaction. Calling with the tag already current does nothing.
     */
    private fun switchFragment(tag: String) {
        val fm = supportFragmentManager
        var fragment = fm.findFragmentByTag(tag)

        if (fragment == null) {
            val ft = fm.beginTransaction()
            fragment = when (tag) {
                "tag_home" -> HomeFragment()
                "tag_cate" -> CateFragment()
                "tag_my" -> MainFragment()
                else -> null
            }
            if (currentFragment != null) {
                ft.hide(currentFragment!!)
            }
            ft.add(R.id.container, fragment!!, tag)
            currentFragment = fragment
            ft.commit()
        } else if (fragment != currentFragment) {
            val ft = fm.beginTransaction()
            ft.show(fragment)
            if (currentFragment != null) {
                ft.hide(currentFragment!!)
            }
            currentFragment = fragment
            ft.commit()
        }
    }

    private fun dismissPopup() {
        searchPopup?.let {
            it.dismiss()
            searchPopup = null
        }
    }

    /**
     * Asserts the fragment exists, so a missing tag throws; every caller wraps this in try/catch.
     */
    private fun findFragment(tag: String): Fragment {
        return supportFragmentManager.findFragmentByTag(tag)!!
    }

    /**
     * Binds the search view found in the current toolbar menu and sets its listeners. It is called
     * each time the cate menu is inflated, because clearing and inflating the menu gives a new
     * view.
     */
    private fun initSearchView() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The "pinyin" preference only picks which hint string the field shows.
        val usePinyin = prefs.getBoolean("pinyin", false)

        searchView = toolbar.findViewById(R.id.searchView)
        searchView!!.setIconified(true)
        val searchText = searchView!!
                .findViewById<SearchView.SearchAutoComplete>(androidx.preference.R.id.search_src_text)
                .apply {
                    setTextColor(Color.WHITE)
                    setMaxLines(1)
                    maxEms = 16
                    hint = getString(if (usePinyin) R.string.search_hint_2 else R.string.search_hint_1)
                }
        searchView!!.setSubmitButtonEnabled(false)
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                keyword = newText
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                keyword = query
                // Paging restarts from the start so the new query's results do not continue an
                // earlier result set.
                presenter.page.reset()
                var condition = ConfigManager.getInstance()
                presenter.submitSearch(
                        keyword,
                        condition.cate,
                        condition.tags,
                        condition.year,
                        condition.area
                )
                dismissPopup()
                KeyboardUtil.hideKeyboard(this@MainActivity)
                try {
                    // Moves a repeated keyword to the front instead of adding it twice. With
                    // [a,b,c,d,e], submitting c gives [c,a,b,d,e]; submitting f gives
                    // [f,a,b,c,d,e], then e is dropped.
                    if (historyList.contains(keyword)) {
                        historyList.removeAt(historyList.indexOf(keyword))
                    }
                    historyList.add(0, keyword)
                    if (historyList.size > 5) {
                        historyList.removeAt(historyList.lastIndex)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        })
        // Returning true consumes the close event; the popup is dismissed and the keyword cleared
        // by hand.
        searchView!!.setOnCloseListener {
            dismissPopup()
            keyword = ""
            true
        }
        // Focus opens the history popup; losing focus closes it and collapses the search view.
        searchText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            try {
                if (hasFocus) {
                    showHistoryPopup()
                } else {
                    dismissPopup()
                    searchView!!.onActionViewCollapsed()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds a new RecyclerManager, adapter and PopupWindow on every call, replacing the fields
     * from the previous call. The list is filled from historyList as it stands at this moment.
     */
    private fun showHistoryPopup() {
        val contentView = View.inflate(this, R.layout.popup_search_history, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerManager = RecyclerManager(recyclerView)
        recyclerView.addItemDecoration(EdgeSpacingDecoration(4))
        recyclerManager!!.setLayoutManager(LinearLayoutManager(this))
        searchAdapter = SearchHistoryAdapter()
        searchAdapter!!.setDataList(historyList)
        recyclerManager!!.setAdapter(searchAdapter)
        searchPopup = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // A background drawable is set here, together with outside touch, so a tap outside the
            // popup dismisses it.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isTouchable = true
        }
        // Picking an entry only copies the keyword into the search field; the search still has to
        // be submitted.
        recyclerManager!!.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView1: RecyclerView, position: Int, view: View) {
                try {
                    if (searchView == null) {
                        return
                    }
                    val search = searchView!!
                        .findViewById<SearchView.SearchAutoComplete>(androidx.preference.R.id.search_src_text)
                    search.setText(SpannableStringBuilder(searchAdapter!!.getData(position)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Shown as a dropdown under the toolbar at zero offset.
        PopupWindowCompat.showAsDropDown(searchPopup!!, toolbar!!, 0, 0, Gravity.CENTER)
    }

    /**
     * Removes the entry from the adapter's own data list and animates its removal. A stale
     * position, such as -1 from a detached holder, throws and is only logged.
     */
    private fun removeAdapterItem(position: Int) {
        try {
            searchAdapter!!.dataList.removeAt(position)
            recyclerManager!!.notifyItemRemoved(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Adding home last leaves it current and visible, while my and cate are added first and
        // end up hidden.
        switchFragment("tag_my")
        switchFragment("tag_cate")
        switchFragment("tag_home")

        bottomNavigation = findViewById(R.id.bottomNavigationView)
        toolbar = findViewById<Toolbar>(R.id.toolbar).apply {
            inflateMenu(R.menu.main_toolbar_menu_1)
            setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.action_settings -> {
                            SettingsActivity.launch(this@MainActivity)
                        }
                        // Opens the filter dialog; on confirm paging is always reset, but a search
                        // runs only while the cate tab is current, using its chosen filters and
                        // the current keyword.
                        R.id.action_condition -> {
                            var dialog = ConditionDialog()
                            dialog.setConditionListener(object : ConditionDialog.ConditionListener {
                                override fun onConditionConfirmed(
                                        cate: String?,
                                        tags: String?,
                                        year: String?,
                                        area: String?
                                ) {
                                    presenter.page.reset()
                                    if (currentFragment != null && currentFragment is CateFragment) {
                                        presenter.submitSearch(keyword, cate, tags, year, area)
                                    }
                                }
                            })
                            dialog.show(supportFragmentManager, "condition")
                        }
                    }
                    return true
                }
            })
        }
        bottomNavigation.setOnNavigationItemSelectedListener(this)
        // Recommendations and the update check are requested at once; their results come back
        // through showRecommendations and showUpdateCheck.
        presenter.refreshRecommendations()
        presenter.checkUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetachView()
    }

    override fun onResume() {
        super.onResume()
        App.getInstance().showDialog()
        try {
            // Cleared first so the stored JSON fully replaces the list; if nothing is stored Gson
            // yields null and the list stays empty.
            historyList.clear()
            val type = HistoryListToken().type
            val list = GsonBuilder().create().fromJson<List<String>>(
                historyStore.searchHistory,
                type
            )
            if (list != null) {
                historyList.addAll(list)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when loading finishes: the home tab refreshes, the cate tab hides its refresh
     * indicator, and both loaded flags go back to 0. If the home fragment is missing, the
     * exception skips the cate step too.
     */
    override fun onEnd() {
        try {
            var fragment = findFragment("tag_home")
            if (fragment is HomeFragment) {
                fragment.refresh()
                loadedFlags[0] = 0
            }
            fragment = findFragment("tag_cate")
            if (fragment is CateFragment) {
                fragment.hideRefresh()
                loadedFlags[1] = 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Saves the whole in-memory history, so changes since onResume survive a restart.
            val json = GsonBuilder().create().toJson(historyList)
            historyStore.setSearchHistory(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back first collapses an expanded search view; only when it is iconified or absent does the
     * default back handling run.
     */
    override fun onBackPressed() {
        if (searchView != null && !searchView!!.isIconified) {
            searchView!!.onActionViewCollapsed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each tab clears the toolbar menu and inflates its own menu. Only the cate tab calls
     * initSearchView, so the other tabs keep whatever searchView was bound last. Unknown items are
     * consumed without switching.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val tag: String
        when (item.itemId) {
            R.id.action_home -> {
                tag = "tag_home"
                toolbar.menu.clear()
                toolbar.inflateMenu(R.menu.main_toolbar_menu_1)
            }
            R.id.action_cate -> {
                tag = "tag_cate"
                toolbar.menu.clear()
                toolbar.inflateMenu(R.menu.main_toolbar_menu_2)
                initSearchView()
            }
            R.id.action_my -> {
                tag = "tag_my"
                toolbar.menu.clear()
                toolbar.inflateMenu(R.menu.main_toolbar_menu_3)
            }
            else -> {
                return true
            }
        }
        switchFragment(tag)
        return true
    }

    override fun showUpdateCheck(result: Checker) {
        val localNotice = NoticeStore.getInstance().lastNotice
        // Loads the notice only when the check reports a non-zero notice value that differs from
        // the stored notice's updated_at, or when no notice is stored. A value of 0 always skips
        // it.
        if (result.notice != 0L && (localNotice == null || result.notice != localNotice.updated_at)) {
            presenter.loadNotice()
        }
        // The config is reloaded only when the check reports an update.
        if (ConfigManager.getInstance().hasUpdate(result)) {
            presenter.loadConfig()
        }
    }

    override fun showConfig(result: ConfigResponse) {
        try {
            // Closes the activity if the config marks emulators with 2 and the device reports an
            // Intel or AMD CPU, or marks proxies with 2 and a proxy is in use. Any other value
            // lets it continue.
            if ((result.emulator == 2 && DeviceInfo.getInstance().isIntelOrAmd)
                    || (result.proxy == 2 && ProxyDetector.getInstance().isUsingProxy)) {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showRecommendations(result: List<RecResponse>) {
        try {
            // The flag is set before the cast, so it stays 1 even if the home fragment is missing
            // or of another type and the exception is only logged.
            loadedFlags[0] = 1
            (findFragment("tag_home") as HomeFragment).updateList(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showNotice(result: Notice) {
        try {
            (findFragment("tag_home") as HomeFragment).bindNotice(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showTvList(result: List<TVInfo>) {
        try {
            // As with recommendations, the flag is set before the cate fragment is looked up.
            loadedFlags[1] = 1
            (findFragment("tag_cate") as CateFragment).updateList(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inner class, so view holders can reach the activity's removeAdapterItem.
     */
    inner class SearchHistoryAdapter : BaseAdapter<SearchHistoryViewHolder, String>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SearchHistoryViewHolder {
            return SearchHistoryViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_keyword_popup, parent, false)
            )
        }

        override fun onBindViewHolder(holder: SearchHistoryViewHolder, position: Int) {
            holder.bind(getData(position))
        }
    }

    /**
     * Each row shows a keyword, and a separate clickable view inside it deletes that row.
     */
    inner class SearchHistoryViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {

        private var titleView: TextView = itemView.findViewById<TextView>(R.id.textView)!!
        private var clickView: View = itemView.findViewById<View>(R.id.clickView)!!

        override fun bind(data: String) {
            titleView.text = data
            // Reads adapterPosition at click time rather than at bind time, so removals above this
            // row do not make it delete the wrong entry.
            clickView.setOnClickListener { removeAdapterItem(adapterPosition) }
        }
    }
}
