/*
 * Receives a single result value of type T through onResult.
 */
package app.webview

interface ResultCallback<T> {
    fun onResult(result: T)
}
