/*
 * Shows a list of share targets in a RecyclerView, one row per ShareItem, each with a label and an
 * icon button. onCreateViewHolder inflates the item layout, and onBindViewHolder fills in the
 * label and the icon from the item's ShareType. Taps on the button go to the single
 * OnShareItemClickListener, along with the bound position. The listener is read at bind time, so
 * it must be set before rows are bound for their taps to reach it.
 */
package app.action.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.action.IconFontProvider
import app.action.ShareType
import cn.obrevan.app.R
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize

class ShareAdapter(private val context: Context, private val shareItems: List<ShareItem>) :
        RecyclerView.Adapter<ShareAdapter.ShareViewHolder>() {

    /**
     * Null until setOnShareItemClickListener is called; while it is null, newly bound buttons get
     * no click handler.
     */
    private var listener: OnShareItemClickListener? = null

    interface OnShareItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnShareItemClickListener(listener: OnShareItemClickListener) {
        this.listener = listener
    }

    class ShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconButton: ImageButton = itemView.findViewById(R.id.share_icon)
        val nameView: TextView = itemView.findViewById(R.id.share_type_name)
    }

    override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
        val item = shareItems[position]
        holder.nameView.text = item.label

        // The four account-based types use a drawable as the button background. more,
        // open_in_browser and copy_link clear the background and draw a glyph from
        // IconFontProvider's typeface, tinted colorPrimary at 20 dp. Any other type changes
        // neither the background nor the image.
        when (item.shareType) {
            ShareType.wechat_session -> holder.iconButton.background = ContextCompat.getDrawable(context, R.drawable.wechat_session)
            ShareType.wechat_timeline -> holder.iconButton.background = ContextCompat.getDrawable(context, R.drawable.wechat_timeline)
            ShareType.qq -> holder.iconButton.background = ContextCompat.getDrawable(context, R.drawable.qq)
            ShareType.qzone -> holder.iconButton.background = ContextCompat.getDrawable(context, R.drawable.qq_space)
            ShareType.more -> {
                holder.iconButton.background = null
                holder.iconButton.setImageDrawable(IconicsDrawable(context).apply {
                    icon('\ue642', IconFontProvider.iconTypeface)
                    color(IconicsColor.colorRes(R.color.colorPrimary))
                    size(IconicsSize.dp(20))
                })
            }
            ShareType.open_in_browser -> {
                holder.iconButton.background = null
                holder.iconButton.setImageDrawable(IconicsDrawable(context).apply {
                    icon('\ue73a', IconFontProvider.iconTypeface)
                    color(IconicsColor.colorRes(R.color.colorPrimary))
                    size(IconicsSize.dp(20))
                })
            }
            ShareType.copy_link -> {
                holder.iconButton.background = null
                holder.iconButton.setImageDrawable(IconicsDrawable(context).apply {
                    icon('\ue879', IconFontProvider.iconTypeface)
                    color(IconicsColor.colorRes(R.color.colorPrimary))
                    size(IconicsSize.dp(20))
                })
            }
            else -> {
            }
        }

        // The position is captured when the row is bound and is passed unchanged to onItemClick,
        // together with the tapped view.
        if (listener != null) {
            holder.iconButton.setOnClickListener{
                view -> listener?.onItemClick(view, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        return ShareViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.share_dialog_share_item, parent, false))
    }

    override fun getItemCount(): Int {
        return shareItems.size
    }

}
