// Stand-in for XUpdate's UpdateError (com.xuexiang.xupdate.entity): a failed update step.
package com.xuexiang.xupdate.entity

class UpdateError(val code: Int, message: String?) : Throwable(message)
