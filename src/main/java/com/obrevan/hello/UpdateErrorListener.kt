/*
 * The XUpdate failure listener registered in MainApplication; onFailure receives each UpdateError
 * and branches on its code.
 */
package com.obrevan.hello

import com.xuexiang.xupdate.entity.UpdateError
import com.xuexiang.xupdate.listener.OnUpdateFailureListener

/**
 * 更新版本的异常请求处理
 *
 */
object UpdateErrorListener : OnUpdateFailureListener {
    override fun onFailure(error: UpdateError) {
        when (error.code) {
        }
    }
}
