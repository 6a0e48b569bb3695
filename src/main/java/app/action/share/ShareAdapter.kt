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
import app.action.ShareUtil
import cn.obrevan.app.R

class ShareAdapter(private val context: Context, private val shareItems: List<ShareItem>) :
        RecyclerView.Adapter<ShareAdapter.ShareViewHolder>() {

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

        when (item.shareType) {
            ShareUtil.TARGET_WX -> holder.iconButton.background = ContextCompat.getDrawable(context, R.drawable.wechat_session)
            ShareUtil.TARGET_WXF -> holder.iconButton.background = ContextCompat.getDrawable(context, R.drawable.wechat_timeline)
            ShareUtil.TARGET_QQ -> holder.iconButton.background = ContextCompat.getDrawable(context, R.drawable.qq)
            ShareUtil.TARGET_QZ -> holder.iconButton.background = ContextCompat.getDrawable(context, R.drawable.qq_space)
            ShareUtil.TARGET_REFRESH -> {
                holder.iconButton.background = null
                holder.iconButton.setImageDrawable(d.e.a.e_2(context).apply {
                    a('\ue642', IconFontProvider.getIconTypeface())
                    a(d.e.a.c_2.a.a(R.color.colorPrimary))
                    b(d.e.a.g_2.a.a(20))
                })
            }
            ShareUtil.TARGET_OPEN_BROWSER -> {
                holder.iconButton.background = null
                holder.iconButton.setImageDrawable(d.e.a.e_2(context).apply {
                    a('\ue73a', IconFontProvider.getIconTypeface())
                    a(d.e.a.c_2.a.a(R.color.colorPrimary))
                    b(d.e.a.g_2.a.a(20))
                })
            }
            ShareUtil.TARGET_SHARE_LINK -> {
                holder.iconButton.background = null
                holder.iconButton.setImageDrawable(d.e.a.e_2(context).apply {
                    a('\ue879', IconFontProvider.getIconTypeface())
                    a(d.e.a.c_2.a.a(R.color.colorPrimary))
                    b(d.e.a.g_2.a.a(20))
                })
            }
            else -> {
            }
        }

        if (listener != null) {
            holder.iconButton.setOnClickListener{
                view -> listener?.onItemClick(view, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
        return ShareViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.share_dialog_share_item, parent, false))
    }

    override fun getItemCount(): Int {
        return shareItems.size
    }

}
