// Stand-in for AppIntro (com.github.paolorotolo.appintro.AppIntro): fragment slides in a pager over
// a separator and a bottom bar with skip and next (done on the last slide); views built in code.
package com.github.paolorotolo.appintro

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

abstract class AppIntro : AppCompatActivity() {
    private val slides = mutableListOf<Fragment>()
    private lateinit var pager: ViewPager
    private lateinit var bottomBar: FrameLayout
    private lateinit var separator: View
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    private var skipButtonEnabled = true
    private var currentPosition = 0

    /** Whether the next/done button is shown. */
    var progressButtonEnabled: Boolean = true
        set(value) {
            field = value
            updateButtons()
        }

    private val adapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = slides[position]
            override fun getCount(): Int = slides.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = resources.displayMetrics.density

        pager = ViewPager(this)
        pager.id = View.generateViewId()
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val old = slides.getOrNull(currentPosition)
                currentPosition = position
                updateButtons()
                onSlideChanged(old, slides.getOrNull(position))
            }
        })

        separator = View(this)
        separator.setBackgroundColor(0x55FFFFFF)

        skipButton = barButton("SKIP", Gravity.START or Gravity.CENTER_VERTICAL)
        skipButton.setOnClickListener { onSkipPressed(slides.getOrNull(pager.currentItem)) }
        nextButton = barButton("NEXT", Gravity.END or Gravity.CENTER_VERTICAL)
        nextButton.setOnClickListener {
            if (pager.currentItem < slides.size - 1) {
                pager.currentItem = pager.currentItem + 1
            } else {
                onDonePressed(slides.getOrNull(pager.currentItem))
            }
        }

        bottomBar = FrameLayout(this)
        bottomBar.setBackgroundColor(Color.DKGRAY)
        bottomBar.addView(skipButton)
        bottomBar.addView(nextButton)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(separator, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, density.toInt())))
        root.addView(bottomBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (56 * density).toInt()))
        setContentView(root)
        updateButtons()
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        adapter.notifyDataSetChanged()
        updateButtons()
    }

    fun setBarColor(color: Int) {
        bottomBar.setBackgroundColor(color)
    }

    fun setSeparatorColor(color: Int) {
        separator.setBackgroundColor(color)
    }

    fun showSkipButton(showButton: Boolean) {
        skipButtonEnabled = showButton
        updateButtons()
    }

    /** Called when the done button is pressed on the last slide. */
    open fun onDonePressed(currentFragment: Fragment?) {
    }

    /** Called when the skip button is pressed. */
    open fun onSkipPressed(currentFragment: Fragment?) {
    }

    /** Called when the pager settles on another slide. */
    open fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
    }

    private fun barButton(text: String, gravity: Int): Button = Button(this).apply {
        this.text = text
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.TRANSPARENT)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, gravity)
    }

    private fun updateButtons() {
        if (!::nextButton.isInitialized) return
        val lastSlide = currentPosition >= slides.size - 1
        nextButton.text = if (lastSlide) "DONE" else "NEXT"
        nextButton.visibility = if (progressButtonEnabled) View.VISIBLE else View.GONE
        skipButton.visibility = if (skipButtonEnabled && !lastSlide) View.VISIBLE else View.INVISIBLE
    }
}
