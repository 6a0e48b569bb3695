/*
 * Renders one introduction page. It inflates intro_page_view, paints its background and both text
 * views with the colours passed in, sets the page's title and content, and loads its image URL
 * with Glide. All shown data comes from the constructor arguments.
 */
package app.action

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.obrevan.app.R
import com.bumptech.glide.Glide
import com.obrevan.hello.IntroductionPage

/**
 * 引导页-Fragment
 */
class IntroPageFragment(private val page: IntroductionPage, private val backgroundColor: Int, private val textColor: Int) : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.intro_page_view, container, false)

        view.setBackgroundColor(backgroundColor)

        val introTitleView = view.findViewById<TextView>(R.id.intro_title)

        introTitleView.text = page.title

        introTitleView.setTextColor(textColor) // 设置文字颜色

        val introImage = view.findViewById<ImageView>(R.id.intro_image)

        // Glide.with(this) ties the image request to this fragment's lifecycle.
        Glide.with(this).load(page.imageUrl).into(introImage)

        val introDesc = view.findViewById<TextView>(R.id.intro_desc)

        introDesc.text = page.content

        introDesc.setTextColor(textColor)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
