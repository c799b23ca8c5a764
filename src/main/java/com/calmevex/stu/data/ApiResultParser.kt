/*
 * Checks ApiResult error codes.
 */
package com.calmevex.stu.data

import com.calmevex.stu.base.LawApplication

class ApiResultParser {
    companion object {
        fun <T> checkResult(result: ApiResult<T>): Boolean {
            // Code 102 redirects once; the shared flag is set here but not reset.
            if (result.errorCode == 102 && !LawApplication.isLoginExpiredShown) {
                LawApplication.isLoginExpiredShown = true
                LawApplication.redirectToLogin()
            }

            // Only errorCode 0 counts; success is ignored.
            return (result.errorCode == 0)
        }

        fun needHandleError(result: ApiResult<Any>): Boolean {
            // For example, 80080050 gives false, while 80080100 gives true.
            return !(result.errorCode in 80080001..80080099)
        }

    }

}
