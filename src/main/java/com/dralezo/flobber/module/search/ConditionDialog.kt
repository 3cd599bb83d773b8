/*
 * Dialog for advanced search filters: three grids of toggleable labels (area, tag, cate) plus a
 * year field. ConfigManager stores each grid as a decimal string whose binary digits mark which
 * labels are checked. onViewCreated decodes these into AreaBean lists, one per ConditionAdapter.
 * Item clicks flip the checked flag on those shared beans. submitCondition re-encodes the beans,
 * saves all four values, passes them to the listener and dismisses. Because the views are
 * lateinit, onClick and submitCondition depend on onViewCreated having run first;
 * setConditionListener should be called before the dialog is shown.
 */
package com.dralezo.flobber.module.search

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralezo.flobber.R
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.AnalyticsTracker
import com.dralezo.flobber.helper.PaginationHelper
import com.dralezo.flobber.helper.RegexUtil
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager
import com.google.android.material.textfield.TextInputEditText

class ConditionDialog : DialogFragment(), View.OnClickListener {
    private var cache: HashMap<Any, Any>? = null
    private var listener: ConditionListener? = null

    private lateinit var conditionRecyclerView: RecyclerView
    private lateinit var conditionRecyclerManager: RecyclerManager
    private val conditionAdapter = ConditionAdapter()

    private lateinit var cateRecyclerView: RecyclerView
    private lateinit var cateRecyclerManager: RecyclerManager
    private val cateAdapter = ConditionAdapter()

    private lateinit var tagRecyclerView: RecyclerView
    private lateinit var tagRecyclerManager: RecyclerManager
    private val tagAdapter = ConditionAdapter()

    private lateinit var editYear: TextInputEditText

    private lateinit var btnCancel: Button
    private lateinit var btnSave: Button
    /**
     * Returns this so the call can be chained onto construction; with no listener set, submit
     * still saves but reports to no one.
     */
    fun setConditionListener(conditionListener: ConditionListener): ConditionDialog {
        listener = conditionListener
        return this
    }

    private fun doNothing() {}
    /**
     * Any other registered view is one of the three year buttons, and its label text is copied
     * into the year field.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSave -> submitCondition()
            R.id.btnCancel -> this.dismiss()
            else -> editYear.setText((v as TextView).text)
        }
    }

    /**
     * Each grid becomes a binary string with one digit per bean in list order, the first bean
     * being the most significant bit, and is then parsed to a decimal string. Area beans checked
     * as [false, true, false, true] give "0101", which is saved as "5". An empty list or more than
     * 31 beans makes parseInt throw. The catch only prints the exception, so nothing is saved and
     * the dialog stays open.
     */
    private fun submitCondition() {
        try {
            var cate = ""
            var tag = ""
            var year = ""
            var area = ""
            var cateStr = ""
            for (bean in cateAdapter.getDataList()) {
                cateStr += if (bean.checked) "1" else "0"
            }
            cate = Integer.parseInt(cateStr, 2).toString()
            var tagStr = ""
            for (bean in tagAdapter.getDataList()) {
                tagStr += if (bean.checked) "1" else "0"
            }
            tag = Integer.parseInt(tagStr, 2).toString()
            year = editYear!!.text.toString()
            // A non-empty year must match a pattern starting with four digits. On mismatch a toast
            // is shown and nothing is saved or dismissed; an empty year is accepted as is.
            if (!TextUtils.isEmpty(year) && !RegexUtil.matches(year, "^\\d{4}")) {
                Toast.makeText(context, getString(R.string.aidearn_info1), Toast.LENGTH_SHORT).show()
                return
            }
            var areaString = ""
            for (bean in conditionAdapter.getDataList()) {
                areaString += if (bean.checked) "1" else "0"
            }
            area = java.lang.Integer.parseInt(areaString, 2).toString()

            // 保存配置
            ConfigManager.getInstance().saveAdvancedSearch(cate, tag, year, area)

            // 回掉数据
            if (listener != null) {
                // The listener gets the same four strings that were just saved, so the caller and
                // the stored configuration agree.
                listener!!.onConditionConfirmed(cate, tag, year, area)
            }
            // Dismissal happens only after both saving and the callback finish without throwing.
            this.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearCache() {
        cache?.clear()
    }

    /**
     * One toggleable label in a grid. It is used for tags and categories as well as areas, and the
     * checked field is the only selection state until submit reads it.
     */
    class AreaBean(// 地区选择
        var checked: Boolean,
        // 地区名称
        val name: String
    ) {
        /**
         * Equality and hash include the mutable checked flag, so toggling a bean changes its hash.
         */
        override fun equals(other: Any?): Boolean {
            return if (this === other) true else other is AreaBean && checked == other.checked && name == other.name
        }

        override fun hashCode(): Int {
            var result = if (checked) 1 else 0
            result = 31 * result + name.hashCode()
            return result
        }

        override fun toString(): String {
            return "AreaBean(checked=$checked, name=$name)"
        }

    }



    /**
     * Binds each AreaBean in the adapter's data list to an inflated condition cell. The same class
     * serves all three grids.
     */
    class ConditionAdapter : BaseAdapter<BaseViewHolder<AreaBean>, AreaBean>() {
        override fun onBindViewHolder(holder: BaseViewHolder<AreaBean>, position: Int) {
            holder.bind(getData(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AreaBean> {
            return ConditionViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.aidearn_holder_condition, parent, false)
            )
        }
    }

    class ConditionViewHolder(v: View) : BaseViewHolder<AreaBean>(v) {
        private val btCater: CheckedTextView

        init {
            btCater = v.findViewById<CheckedTextView>(R.id.btCater)!!
        }

        /**
         * The cell shows the label and mirrors checked. Clicks change the bean, not the view,
         * which is why the click handlers refresh the whole grid afterwards.
         */
        override fun bind(data: AreaBean) {
            btCater.text = data.name
            btCater.isChecked = data.checked
        }
    }

    /**
     * 设置搜索筛选回调监听
     */
    interface ConditionListener {
        /**
         * Values are decimal bitmask strings for cate, tag and area, plus the raw year text.
         */
        fun onConditionConfirmed(
            cate: String?, tag: String?,
            year: String?, area: String?
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title bar must be removed before the layout is inflated, so it happens here, not in
        // onStart.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.aidearn_dialog_condition, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Window sizing runs in onStart because the dialog window exists by then. The background is
     * made transparent, the dialog is centred, and the width is set to the screen width minus 128
     * pixels. Any exception only prints, leaving the default window size.
     */
    override fun onStart() {
        super.onStart()
        try {
            val dialog = dialog
            val window = dialog!!.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val dm = DisplayMetrics()
            val activity = activity
            val wm = activity!!.windowManager
            wm.defaultDisplay.getMetrics(dm)
            val p = window.attributes
            p.gravity = Gravity.CENTER
            p.width = dm.widthPixels - 128
            p.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = p
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        editYear = view.findViewById(R.id.editYear)
        btnCancel = view.findViewById(R.id.btnCancel)
        btnSave = view.findViewById(R.id.btnSave)
        val config: ConfigManager = ConfigManager.getInstance()
        // Decode the stored area mask. An empty value falls back to "0". Example: stored "5" with
        // four area labels gives "101", which is left-padded to "0101", so labels 1 and 3
        // (0-based) start checked. The string is padded only up to the label count, so a mask with
        // more bits than labels keeps its extra leading digits.
        var areaStr = if (!TextUtils.isEmpty(config.getArea())) config.getArea() else "0"
        var areaNum = Integer.parseInt(areaStr).toString(2)
        val areaConfig: List<String> = ConfigManager.getAreaConfig(context!!.applicationContext)
        while (areaNum.length < areaConfig.size)
            areaNum = "0$areaNum"
        val areaArray: IntArray = PaginationHelper.parseDigits(areaNum)
        val areaBeans: MutableList<AreaBean> = ArrayList()
        // Position i of the digit array pairs with label i of the area config; a digit of 1 marks
        // the label checked.
        for (i in 0 until areaConfig.size) {
            if (areaArray[i] == 1) {
                areaBeans.add(AreaBean(true, areaConfig[i]))
            } else {
                areaBeans.add(AreaBean(false, areaConfig[i]))
            }
        }
        btnCancel!!.setOnClickListener(this)

        conditionAdapter.setDataList(areaBeans)
        conditionRecyclerView = view.findViewById(R.id.conditionRecyclerView)
        conditionRecyclerView!!.isNestedScrollingEnabled = false
        conditionRecyclerView!!.addItemDecoration(EdgeSpacingDecoration(8))
        conditionRecyclerManager = RecyclerManager(conditionRecyclerView)
        // Areas use a four-column grid; the tag and category grids below use five columns.
        conditionRecyclerManager!!.setLayoutManager(GridLayoutManager(context, 4))
        conditionRecyclerManager!!.setAdapter(conditionAdapter)
        conditionRecyclerManager!!.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(
                recyclerView: RecyclerView,
                position: Int,
                v: View
            ) {
                // The click toggles the bean shared with the adapter's list and refreshes the
                // grid. Any exception is printed and reported through AnalyticsTracker with a
                // label naming this grid.
                try {
                    val item: AreaBean = conditionAdapter.getDataList()[position]
                    item.checked = !item.checked
                    conditionRecyclerManager!!.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                    AnalyticsTracker.trackScreen("ConditionFragment", "setOnItemClickListener")
                }
            }
        }
        )

        // The three preset year buttons route through onClick's fallback branch, which copies
        // their text into the year field.
        view.findViewById<TextView>(R.id.btnYear1).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btnYear2).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btnYear3).setOnClickListener(this)
        btnSave!!.setOnClickListener(this)
        // The saved year is shown as is, with no validation until submit.
        editYear!!.text = SpannableStringBuilder(config.getYear())

        // Tags are decoded the same way as areas: decimal to binary, left-padded with zeros to the
        // tag label count, and one bean per label.
        var tagStr = if (!TextUtils.isEmpty(config.getTags())) config.getTags() else "0"
        var tagNum = Integer.parseInt(tagStr).toString(2)
        val tagConfig: List<String> = ConfigManager.getTagConfig(context!!.applicationContext)
        while (tagNum.length < tagConfig.size)
            tagNum = "0$tagNum"
        val tagArray = PaginationHelper.parseDigits(tagNum)
        val tagBeans: MutableList<AreaBean> = ArrayList()
        for (i in 0 until tagConfig.size) {
            if (tagArray[i] == 1) {
                tagBeans.add(AreaBean(true, tagConfig[i]))
            } else {
                tagBeans.add(AreaBean(false, tagConfig[i]))
            }
        }
        tagAdapter.setDataList(tagBeans)

        tagRecyclerView = view.findViewById(R.id.tagRecyclerView)
        tagRecyclerManager = RecyclerManager(tagRecyclerView)
        tagRecyclerManager!!.setLayoutManager(GridLayoutManager(context, 5))
        tagRecyclerView!!.addItemDecoration(EdgeSpacingDecoration(8))
        tagRecyclerView!!.isNestedScrollingEnabled = false
        tagRecyclerManager!!.setAdapter(tagAdapter)
        tagRecyclerManager!!.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(
                recyclerView: RecyclerView,
                position: Int,
                v: View
            ) {
                // The toggle works as in the area grid, but a failure is reported through
                // AnalyticsTracker without printing the stack trace.
                try {
                    val item: AreaBean = tagAdapter.getDataList()[position]
                    item.checked = !item.checked
                    tagRecyclerManager!!.notifyDataSetChanged()
                } catch (e: Exception) {
                    AnalyticsTracker.trackScreen("ConditionFragment", "tagRecyclerManager.setOnItemClickListener")
                }
            }
        })

        doNothing()

        // Categories repeat the same decode; submitCondition encodes them back in the same label
        // order, so each saved value round-trips.
        var cateStr = if (!TextUtils.isEmpty(config.getCate())) config.getCate() else "0"
        var cateNum = Integer.parseInt(cateStr).toString(2)
        val cateConfig: List<String> = ConfigManager.getCateConfig(context!!.applicationContext)
        while (cateNum.length < cateConfig.size)
            cateNum = "0$cateNum"
        val cateArray = PaginationHelper.parseDigits(cateNum)

        val beans: MutableList<AreaBean> = ArrayList()
        for (i in 0 until cateConfig.size) {
            if (cateArray[i] == 1) {
                beans.add(AreaBean(true, cateConfig[i]))
            } else {
                beans.add(AreaBean(false, cateConfig[i]))
            }
        }
        cateAdapter.setDataList(beans)

        cateRecyclerView = view.findViewById(R.id.cateRecyclerView)
        cateRecyclerManager = RecyclerManager(cateRecyclerView)
        cateRecyclerManager!!.setLayoutManager(GridLayoutManager(context, 5))
        cateRecyclerView!!.addItemDecoration(EdgeSpacingDecoration(8))
        cateRecyclerView!!.isNestedScrollingEnabled = false
        cateRecyclerManager!!.setAdapter(cateAdapter)
        cateRecyclerManager!!.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(
                recyclerView: RecyclerView,
                position: Int,
                v: View
            ) {
                // Category clicks toggle and refresh the same way as tag clicks.
                try {
                    val item: AreaBean = cateAdapter.getDataList()[position]
                    item.checked = !item.checked
                    cateRecyclerManager!!.notifyDataSetChanged()
                } catch (e: Exception) {
                    AnalyticsTracker.trackScreen("ConditionFragment", "cateRecyclerManager.setOnItemClickListener")
                }
            }
        })
    }
}
