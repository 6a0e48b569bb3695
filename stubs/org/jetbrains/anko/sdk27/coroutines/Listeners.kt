// Stand-in for Anko's View.onClick (org.jetbrains.anko.sdk27.coroutines); no coroutines library
// is served, so the handler is a plain lambda run by a click listener on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
