/*
 * Shows the configured introduction as a sequence of slides, with each configured page becoming an
 * IntroPageFragment tinted with the introduction's background and foreground colours. Either Done
 * or Skip closes the activity.
 */
package com.obrevan.hello

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.action.AppState
import app.action.IntroPageFragment
import com.github.paolorotolo.appintro.AppIntro

class IntroActivity: AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an introduction config, no slides are added, but the activity stays open because
        // super.onCreate has already run.
        if (AppState.config?.introduction == null) return

        // Both colours are parsed again for every page, and Color.parseColor throws
        // IllegalArgumentException on a string it does not recognise, which aborts onCreate.
        AppState.config!!.introduction!!.pages.forEach { page ->
            addSlide(IntroPageFragment(page,
                Color.parseColor(AppState.config!!.introduction!!.backgroundColor),
                Color.parseColor(AppState.config!!.introduction!!.foregroundColor)))
        }

        setBarColor(Color.parseColor(AppState.config!!.introduction!!.backgroundColor))
        setSeparatorColor(Color.parseColor(AppState.config!!.introduction!!.backgroundColor))
        showSkipButton(true)
        progressButtonEnabled = true
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finish()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        finish()
    }

    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)
    }
}
