/*
 * Shows a title and a block of text passed in the launching intent's "title" and "info" extras,
 * under a toolbar coloured to match the app's title bar, whose back icon closes the screen.
 */
package com.obrevan.hello

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.action.IconFontProvider
import app.action.getTitleBarBackgroundColor
import app.action.getTitleBarForegroundColor
import cn.obrevan.app.R
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class ShowTextActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_text)
        
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.backgroundColor = getTitleBarBackgroundColor()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val toolbartitle = findViewById<TextView>(R.id.toolbar_title)
        toolbartitle.textColor = getTitleBarForegroundColor()
        // The intent must carry extras and a String "title"; without extras the !! throws, and a
        // missing or non-String value fails the cast.
        toolbartitle.text = intent.extras!!.get("title") as String
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val navDrawable = IconicsDrawable(this).apply {
            icon('\uE62D', IconFontProvider.iconTypeface)
            color(IconicsColor.colorInt(getTitleBarForegroundColor()))
            size(IconicsSize.dp(24))
        }
        toolbar.navigationIcon = navDrawable
        // The navigation icon is the only way out besides the system back action, and it just
        // finishes the activity.
        toolbar.setNavigationOnClickListener { v -> finish() }     
        
        // "info" has the same requirement as "title": it must be present and be a String, or the
        // cast throws.
        val info = intent.extras!!.get("info") as String
        val text_info = findViewById<TextView>(R.id.text_info)
        text_info.text = info
    }

    
}
