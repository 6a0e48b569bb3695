/*
 * Shows long-click actions as list rows. getView fills the action_desc text view of each row with
 * the item's itemDesc.
 */
package app.action

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import cn.obrevan.app.R

class ActionItemAdapter(context: Context, private val layoutRes: Int,
                        private val items: Array<LongClickActionItem>)
    : ArrayAdapter<LongClickActionItem>(context, layoutRes, items) {

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        // A new row is inflated on every call and convertView is never reused, which is why the
        // ViewHolder lint warning is suppressed.
        val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
        val desc = view.findViewById<TextView>(R.id.action_desc)
        desc.text = item.itemDesc
        return view
    }
}
