/*
 * A dialog that lists time-limited activities through ActivityAdapter and closes from its close
 * button. setActivities may run before or after initViews. It always stores the list, but pushes
 * it only to an adapter that already exists, and initViews hands the stored list over once it
 * creates the adapter. Views come from a per-id cache that onDestroyView empties, so a recreated
 * view never gets views from the old one.
 */
package com.calmevex.stu.ui.main.tablet

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ResourceIds
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.bean.ListActivityBean
import com.calmevex.stu.ui.main.phone.hometab.adapter.ActivityAdapter
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView
import java.util.ArrayList
import java.util.HashMap

class TimeLimitedDialog : BaseDialogFragment() {

  private var adapter: ActivityAdapter? = null
  private var viewCache: HashMap<Int, View?>? = null


  private val activities = ArrayList<ListActivityBean>()


  /**
   * Null leaves the stored list as it was, but it is still sent again to the adapter.
   */
  fun setActivities(activities: List<ListActivityBean>?) {
    if (activities != null) {
      this.activities.clear()
      this.activities.addAll(activities)
    }
    adapter?.setActivities(this.activities)
  }

  override fun initViews(view: View) {
    // Throws if the fragment has no context, because of the non-null assertion.
    val context = context!!
    adapter = ActivityAdapter(context)

    (getCachedView(ResourceIds.rvTimeLimited) as RecyclerView).layoutManager = LinearLayoutManager(context)
    (getCachedView(ResourceIds.rvTimeLimited) as RecyclerView).adapter = adapter
    (getCachedView(ResourceIds.rvTimeLimited) as RecyclerView).setHasFixedSize(true)

    adapter?.setActivities(activities)
    (getCachedView(ResourceIds.ivClose) as MultiFunctionImageView).setOnClickListener {
      dismiss()
    }
    (getCachedView(ResourceIds.ivClose) as MultiFunctionImageView).isActivated = true
  }

  // Looks views up once per id and caches the result until clearCachedViews().
  fun getCachedView(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var cached = viewCache!![id]
    // A null entry also covers an id that was not found earlier, so that id is looked up again on
    // every call.
    if (cached == null) {
      // Returns null without caching while the fragment has no view.
      val root = view ?: return null
      cached = root.findViewById(id)
      viewCache!![id] = cached
    }
    return cached
  }

  override fun clearCachedViews() {
    viewCache?.clear()
  }

  override fun getLayoutId(): Int {
    return R.layout.dialog_time_limited_act
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearCachedViews()
  }

}
