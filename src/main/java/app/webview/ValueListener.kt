/*
 * Listener that is handed a value of type T through onValue.
 */
package app.webview

interface ValueListener<T> {
    fun onValue(value: T)
}
