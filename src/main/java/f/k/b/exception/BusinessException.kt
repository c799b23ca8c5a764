/*
 * Exception carrying a message for display; the integer-code constructor discards the code and
 * keeps only the message.
 */
package f.k.b.exception

class BusinessException: Exception {
    val errorMessage: String?

    constructor(errorMessage: String?): super() {
        this.errorMessage = errorMessage
    }

    constructor(cause: Throwable?): this(cause?.toString())

    constructor(errorCode: Int?, errorMessage: String?): this(errorMessage)

}
