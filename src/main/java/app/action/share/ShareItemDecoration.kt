/*
 * Spaces rows of four items apart: positions 4 and up get a 30 px top offset, while positions 0–3
 * and NO_POSITION (-1/4 = 0) get none.
 */
package app.action.share

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ShareItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val line = parent.getChildAdapterPosition(view) / 4
        if (line >= 1) outRect.top = 30
    }
}
