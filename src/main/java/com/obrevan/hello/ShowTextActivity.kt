package com.obrevan.hello

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.action.IconFontProvider
import app.action.titleBarBackgroundColor
import app.action.titleBarForegroundColor
import cn.obrevan.app.R
import d.e.a.c_2
import d.e.a.e_2
import d.e.a.g_2
import g.a.a.m

class ShowTextActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_text)
        
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        m.a(toolbar, titleBarBackgroundColor)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val toolbartitle = findViewById<TextView>(R.id.toolbar_title)
        m.a(toolbartitle, titleBarForegroundColor)
        // The starting Intent must carry string extras "title" and "info"; if the extras are
        // absent the !! throws, and a non-String value fails the cast.
        toolbartitle.text = intent.extras!!.get("title") as String
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val navDrawable = e_2(this).apply {
            a('\uE62D', IconFontProvider.iconTypeface)
            a(c_2.a.a(titleBarForegroundColor))
            b(g_2.a.a(24))
        }
        toolbar.navigationIcon = navDrawable
        // The back arrow simply closes the screen; nothing is returned to the caller.
        toolbar.setNavigationOnClickListener { v -> finish() }     
        
        val info = intent.extras!!.get("info") as String
        val text_info = findViewById<TextView>(R.id.text_info)
        text_info.text = info
    }

    
}
